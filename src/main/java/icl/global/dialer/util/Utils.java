/*
 * Static helpers and shared constants: call-type keys and values, fixed dial-out numbers, int
 * codes, a base-URL chooser, a cached default SharedPreferences, keyboard hiding, a formatted
 * timestamp and a long help text with HTML tags. The public static CONTACT_* strings and the two
 * contact lists are mutable, so they work as process-wide state, and any write changes what every
 * later reader sees. Apart from the cached preferences, none of the helper methods keeps state
 * between calls.
 */
package icl.global.dialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import icl.global.dialer.model.Contact_Model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils
{
	/**
	 * Key for a call type; CALL_TYPE_ACCESS_CALL and CALL_TYPE_CALL_BACK are the values declared
	 * with it.
	 */
	public static final String CALL_TYPE = "call_type";
	public static final String CALL_TYPE_ACCESS_CALL = "access_call";
	public static final String CALL_TYPE_CALL_BACK = "callback";

	// For Access Dial
	public static final String ACCESS_CALL_NUMBER = "+390000000037";

	/**
	 * Fixed number for call back, kept in international form with a leading "+", like
	 * ACCESS_CALL_NUMBER.
	 */
	public static final String CALL_BACK_NUMBER = "+390000000090";

	/**
	 * These four int codes are all distinct, so a value matches exactly one of them; a change to
	 * any one must keep it different from the rest.
	 */
	public static final int ACCESS_CALL = 20;
	public static final int CALL_BACK = 30;
	public static final int SELECT_CONTACT = 10;
	
	public static final int SELECT_CONTACT_FROM_SELECTOR = 11;
	
	/**
	 * Filled on first use by getPreferences and replaceable through setPreferences; one instance
	 * is shared by every caller.
	 */
	private static SharedPreferences preferences;

	/**
	 * Mutable global contact fields that start as empty strings, so a read before any assignment
	 * gives "" and not null.
	 */
	public static String CONTACT_NUMBER = "";
	
	public static String CONTACT_TYPE = "";
	public static String CONTACT_NAME = "";
	
	/**
	 * Also a mutable global that is empty until written; it holds a String, not image data.
	 */
	public static String CONTACT_USER_PHOTO = "";
	
	/**
	 * Stays null until some code assigns a list, so readers have to check for null first.
	 */
	public static ArrayList<Contact_Model> globalContactList;
	
	/**
	 * A second shared list that is likewise null until assigned; it is separate from
	 * globalContactList, so filling one leaves the other unchanged.
	 */
	public static ArrayList<Contact_Model> tempListMulitpleContacts;
	
	// Picks the server base URL for the given host; an empty host falls back to the default server
	public static String buildBaseUrl(String uri) {
		// The checks run in order and a later match overwrites an earlier one, so a uri containing
		// both host markers gets the second server. For "", both contains tests fail and the
		// length test picks the default. A non-empty uri matching neither marker returns "", and a
		// null uri throws NullPointerException at the first contains call.
		String baseUrl = "";
		if (uri.contains("uk1.dialer.example"))
			baseUrl = "http://uk1.dialer.example/android/";
		if (uri.contains("chicago.dialer.example"))
			baseUrl = "http://chicago.dialer.example/a2b/customer/android/";
		if (uri.length() < 1)
			baseUrl = "http://customer.dialer.example/android/";
		return baseUrl;
	}
	
	/**
	 * The first Context passed decides which default preferences are cached; every later call
	 * returns that same instance, whatever Context it passes.
	 */
	public static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return preferences;
	}
	
	/**
	 * This instance method writes the static cache, so calling it on any Utils object replaces the
	 * preferences that every later getPreferences call returns.
	 */
	public void setPreferences(SharedPreferences pref) {
		preferences = pref;
	}

	public static void hideKeyboard(View view, Context context) {
		// The InputMethodManager is looked up again on each call, and none is cached.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view supplies the window token that names the window whose input is closed;
		// HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String getCurrentSystemDateTime(){
		Date date = new Date();
		// getDateInstance uses the default style and the default locale, so the wording of the
		// date part follows the device language.
		DateFormat dateFormat=DateFormat.getDateInstance();
		String currentDate=dateFormat.format(date);
		Calendar c = Calendar.getInstance(); 
		// "hh" is the hour from 1 to 12, so half past noon prints as "12:30 PM".
		SimpleDateFormat df = new SimpleDateFormat("hh:mm a"); 
		String currentTime=df.format(c.getTime()); 
		
		// The result is the localized date, a comma and a space, then the time, for example with a
		// time part such as "03:07 PM".
		return currentDate+", "+currentTime;
	}
	
	/**
	 * Fixed help text on activation, how the service works, pricing, credit, the control panel and
	 * support. It mixes HTML tags (strong, b and a link whose href is "#") with "\n\n" paragraph
	 * breaks, so how it looks depends on how the view that shows it treats both.
	 */
	public static final String credit_txt="<strong>ACTIVATE THE SERVICE</strong>"+"\n\n"
			+"<b>How to join the offer and begin to use Live International services?\n\n</b>"
			+"Go to the Callwide web site "
			+"http://www.callwide.example/modulistica"
			+" and download the <b>Condizioni generali di" 
			+"Fornitura Live International</b> agreement to activate Live International service. Fill out the document in all its fields, sign it where requested and forward it to Callwide by e-mail (amministrazione@callwide.example) or fax"
			+" <a href=\"#\">(+39 0000 00 00 01) </a>together with a copy of a valid ID and your Italian fiscal code card (US SSN card or similar). Once Callwide has verified your documents correctness, your personal account will be created and you will receive the control panel credentials to access it. At the same time, Callwide will provide to you a courtesy credit in order to allow you to test quality of the service.\n\n"
			
			+"<b>What is Live International?</b>\n\n"
			+"Live International is the Callwide solution for international calls. Innovation, freedom, usability, comfort," +
			"quality of service, cost reduction and transparency are the most important aspects of Live International project." +
			" Live international will allow you to place international calls saving up to the 85% if you compare the cost of this " +
			"service to your mobile operator fees. Live International represents the Callwide’s contribution to business internationalization and " +
			"knowledge management implementation. Live International really makes being citizens of the world possible!\n\n"
			
			+"<b>How does Live International work?</b>\n\n"
			+"Live International does not require a data connection to work, as calls are placed in the traditional method. You will not need a Wi-Fi, UMTS, LTE, etc. connection. Live International doesn’t require Internet connection to work! Through the “SETTINGS” screen, you can choose to make Live International work with the Call Through (for abroad calls from Italy) or the Call Back (for abroad calls to Italy or abroad to abroad calls) option."
			+"If Live International is configured to work with the Call Through option, when you dial the desired international phone number, you’re not actually calling that number but the Callwide VoIP server farm that will dial for you the phone number that you selected in the “CALL” screen. In this way, your mobile operator won’t charge your call like it was an international call, but it will charge it like a local call (the cost of a local call is defined by your mobile operator). The total cost of the phone call is given by the sum of the local call to the Callwide VoIP server farm, plus a cost which depends on the country code associated with the number that you are calling. (Calls are charged by seconds, with no connection fee. Please check current costs on the Callwide’s price lists)."
			+"If Live International is configured to work with the Call Back option, when you dial the desired international phone number, you’re not actually calling that number but the Callwide VoIP server farm that will dial for you the phone number that you selected in the “CALL” screen. In this way, your mobile operator won’t charge you the cost of a roaming international call, but it will charge you just the SMS cost that the application automatically sends to the Callwide VoIP server farm when you start the call (this is a remarkably lower cost). After few moments, Callwide VoIP server farm will call you back and it will call your desired number at the same time, putting you in communication. The total cost of the phone call is given by the sum of three different costs: the cost of an SMS, the cost of the inbound international roaming call (remember that inbound international roaming costs are on average half the price of the outbound ones) and a cost which depends on the country code associated with the number that you are calling. (Calls are charged by seconds, with no connection fee. Please check current costs on the Callwide’s price lists).\n\n"
			
			+"<b>Callwide’s price lists </b>\n\n"
			+"Call placed by Live International are charged by seconds, with no connection fee, and have special fees for each nation. Using Live International you will notice a strong international calls costs reduction! Go to http://www.callwide.example/listini to download the updated price lists and find out the costs that will be applied to your calls.\n\n"
			
			
			+"<b>Remaining credit and refills\n\n</b>"
			+"You can check your Callwide remaining credit by calling this phone number: +39 0000 00 00 02. A recorded voice will also tell you how recharge your Callwide credit using Live card. You can also recharge it using PayPal or vouchers through the on line control panel. Alternatively, you can make a recharge with a bank transfer. Contact Callwide by calling +39 0000 00 00 03 or visiting the Callwide web site http://www.callwide.example to have more information.\n\n"
			
			
			+"<b>Live International control panel\n\n</b>"
			+"Callwide provides an on line control panel for users that activate VoIP and/or Live International services, which allows them to do many operations. You can access the control panel at https://voip.callwide.example with the credentials (username and password) that Callwide gives to you when you apply for this offer. You’ll be able to modify your personal data, to see your remaining credit and to recharge your account using PayPal. You’ll be able to see inbound/outbound calls detail records and their related costs, to see your payment history. If you have a voucher, you can also insert it there to recharge your account credit for free. You can also benefit of a call simulation function to discover how much Callwide credit you will need to place you call! Enter the phone number that you wish to call in the simulator, including the country code (i.e. +39, +44, etc) and start your research! You will see the cost per minute that will be applied to your call. Remember that your calls will be charged by seconds, with no connection fee. Furthermore, from the control panel you can start the Call Back procedure like you do from the application. Enter your phone number and the phone number of the person that you wish to call, both numbers with their own country code (i.e. +39, +44, etc.) and start the Call Back procedure directly from the on line control panel. The Callwide VoIP server farm acts like the Live International application and will put you and the called number in communication. Last but not least, you can modify your account password or ask for some technical support to our staff.\n\n"
			
			+"<b>Technical support\n\n</b>"
			+"Callwide provides to its VoIP and Live International customers a technical staff that will promptly answer to your request. You can open a support ticket at http://www.callwide-support.example/service/ticket/ or directly from your control panel. By opening a support ticket you can explain the problem that you’re encountering. The technicians will check it and they will contact you to provide to you the support you need. If you prefer, you can directly contact the Callwide customer service calling +39 0000 00 00 04 from Monday to Friday (9.00 a.m. – 1 p.m. | 2.30 p.m. – 6.30 p.m. CET+1).";
}
