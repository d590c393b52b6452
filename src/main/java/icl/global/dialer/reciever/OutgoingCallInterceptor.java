/*
 * Decides, for each outgoing-call broadcast, whether the dialed number is international for the
 * user. If it is, the call is recorded in the local database and then either cancelled in favour
 * of a server request or rerouted through the access number. onReceive skips boot actions and
 * calls to the stored access number, and resets the shared Utils.CONTACT_* fields. It stops unless
 * the native dialer is enabled and the user's own number is stored. Country codes come from
 * libphonenumber. When online with the callback or quick-dial preference on, it clears the result
 * data and starts InterceptService; otherwise it rewrites the result data to an access-number dial
 * string.
 */
package icl.global.dialer.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import icl.global.dialer.database.DatabaseHandler;
import icl.global.dialer.model.Contact;
import icl.global.dialer.util.PreferenceUtil;
import icl.global.dialer.util.Utils;

import java.lang.reflect.Method;

public class OutgoingCallInterceptor extends BroadcastReceiver {

    public static final String TAG = "Voice_RECIEVER";
    /**
     * Assigned at the start of every onReceive. addCallDetail builds its database handler from it,
     * so addCallDetail must only run from within onReceive.
     */
    Context myContext = null;
    private SharedPreferences pref;
    private static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(final Context context, Intent intent) {
        myContext = context;
        pref = myContext.getSharedPreferences("mypref", Context.MODE_PRIVATE);

        // Takes the outgoing-number extra first. It falls back to "incoming_number" when that
        // extra is empty or the literal text "null".
        String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        if (TextUtils.isEmpty(number) || number.equalsIgnoreCase("null")) {
            number = intent.getStringExtra("incoming_number");
        }
        Log.d(TAG, "Outgoing onReceive: " + number);

        // Boot actions are only logged; no number handling happens for them.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
            Log.d(TAG, "onReceive: Boot Completed");
        } else {
            String accessNumber = pref.getString("accessno", "0");

            // A call to the stored access number (default "0") passes through unchanged.
            if (!accessNumber.equals(number)) {

                String userDialedNumber = number;
                // Shared static fields: the dialed number is stored and name, type and photo are
                // cleared. addCallDetail reads them later, so the record it writes carries blank
                // name, type and photo.
                Utils.CONTACT_NUMBER = userDialedNumber;
                Utils.CONTACT_NAME = "";
                Utils.CONTACT_TYPE = "";
                Utils.CONTACT_USER_PHOTO = "";

                // If the native dialer preference is off, or the own number is empty, the method
                // returns with the result data untouched, so the call proceeds as dialed.
                if (!PreferenceUtil.getPreferences(context).is_Native_dialer_Enable()) {
                    return;
                } else {
                    String myNumber = PreferenceUtil.getPreferences(context).getMyNumber();
                    if (TextUtils.isEmpty(myNumber)) {
                        return;
                    }
                    Log.d(TAG, "onReceive: userDialedNumber :" + userDialedNumber);
                    // First branch: the number is explicitly international, starting with + or 00.
                    if (userDialedNumber.startsWith("+") || userDialedNumber.startsWith("00")) {

                        String dialedNumberCountryCode;
                        String myActualCountryCode;

                        String userDialedNumberWithPlus = userDialedNumber;
                        // Both numbers are normalised to a leading + so they parse without a
                        // region. For example, 00447911123456 becomes +447911123456, and
                        // 14155550100 becomes +14155550100.
                        if (userDialedNumber.startsWith("00")) {
                            userDialedNumberWithPlus = userDialedNumber.substring(2);
                            userDialedNumberWithPlus = "+" + userDialedNumberWithPlus;
                        }

                        String myNumberWithPlus = myNumber;
                        if (!myNumber.startsWith("+")) {
                            myNumberWithPlus = "+" + myNumber;
                        }

                        dialedNumberCountryCode = getCountryCodeFromNumber(userDialedNumberWithPlus);
                        myActualCountryCode = getCountryCodeFromNumber(myNumberWithPlus);

                        // If either parse failed, or both codes match, nothing is done and the
                        // call goes out unchanged. For example, own code 1 against dialed code 44
                        // is intercepted.
                        if (!TextUtils.isEmpty(dialedNumberCountryCode) && !TextUtils.isEmpty(myActualCountryCode)) {

                            if (!dialedNumberCountryCode.equals(myActualCountryCode)) {

                                // Only a leading + is stripped. A 00 number keeps its 00, so
                                // 00447911123456 goes into the rewritten string as is.
                                String userDialednumberWithoutPlus = userDialedNumber.startsWith("+") ? userDialedNumber.substring(1) : userDialedNumber;

                                boolean isQuickDialToggle = PreferenceUtil.getPreferences(context).isQuickDialEnable();
                                boolean isCallbackToggle = PreferenceUtil.getPreferences(context).isCallBackEnable();
                                // Connectivity is checked first. The callback preference wins over
                                // quick-dial when both are on.
                                if (isOnline(context)) {
                                    // Internet Connection is Present
                                    // make HTTP requests
                                    if (isCallbackToggle) {
                                        addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                        Log.d(TAG, "onReceive: isCallbackToggleEnable");
                                        // Cancels the original call, so only the server callback
                                        // follows.
                                        abortBroadcastReceiver();
                                        // InterceptService sends "callbackToggle" to callback.php
                                        // and any other mode string, such as this branch's
                                        // "quickDailToggle", to call.php.
                                        Intent iIntent = new Intent(context, InterceptService.class);
                                        iIntent.putExtra("start", "callbackToggle");
                                        iIntent.putExtra("dialednumber", userDialedNumber);
                                        context.startService(iIntent);
                                    } else if (isQuickDialToggle) {
                                        addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                        Log.d(TAG, "onReceive: isQuickDialToogle");
                                        abortBroadcastReceiver();
                                        Intent iIntent = new Intent(context, InterceptService.class);
                                        iIntent.putExtra("start", "quickDailToggle");
                                        iIntent.putExtra("dialednumber", userDialedNumber);
                                        context.startService(iIntent);
                                    } else {
                                        // Offline, or with neither toggle on, the call is recorded
                                        // and re-routed through the access number, and a toast
                                        // shows the old and the new number.
                                        addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                        // Example: access number 5550100 and dialed +447911123456
                                        // give the result data "5550100,,447911123456#", which the
                                        // toast then echoes back.
                                        String PIN = "#";
                                        String access = getInterterceptedNumber(context, userDialednumberWithoutPlus) + PIN;
                                        setResultData(access);
                                        Toast toast = Toast.makeText(context, "Intercepted outgoing call. Old number " + number + ", new number " + getResultData(), Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } else {
                                    // Offline, the call is always rewritten through the access
                                    // number, whatever the toggles say.
                                    addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                    String PIN = "#";
                                    String access = getInterterceptedNumber(context, userDialednumberWithoutPlus) + PIN;
                                    setResultData(access);
                                    Toast toast = Toast.makeText(context, "Intercepted outgoing call. Old number " + number + ", new number " + getResultData(), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                    } else if (myNumber.startsWith("+1") || myNumber.startsWith("1")) {
                        boolean dialingfromOtherCountry = false;

                        String myActualCountryCode;
                        String userDialedCountryCode;

                        String userDialedNumberWithPlus = userDialedNumber;
                        // A + is prepended whatever the length, so the number parses as if its
                        // leading digits were a country code.
                        if (!userDialedNumber.startsWith("+")) {
                            userDialedNumberWithPlus = "+" + userDialedNumber;
                        }

                        String myNumberWithPlus = myNumber;
                        if (!myNumber.startsWith("+")) {
                            myNumberWithPlus = "+" + myNumber;
                        }

                        userDialedCountryCode = getCountryCodeFromNumber(userDialedNumberWithPlus);
                        myActualCountryCode = getCountryCodeFromNumber(myNumberWithPlus);

                        // A number of up to 10 digits counts as domestic unless it has 10 and starts
                        // with 0. Otherwise a different parsed code means foreign. E.g. 5550123 and
                        // 4155550100 are domestic, 0412345678 is foreign, and 447911123456 becomes
                        // +447911123456, code 44 ≠ 1, so foreign. A failed parse gives "", which
                        // also counts as foreign.
                        if (userDialedNumber.length() <= 10 || userDialedCountryCode.equals(myActualCountryCode)) {
                            if (userDialedNumber.length() == 10 && userDialedNumber.startsWith("0")) {
                                dialingfromOtherCountry = true;

                            } else {
                                dialingfromOtherCountry = false;
                            }
                        } else {
                            dialingfromOtherCountry = true;
                        }

                        if (dialingfromOtherCountry) {
                            // From here on, each case is handled exactly as in the first branch.
                            String userDialednumberWithoutPlus = userDialedNumber.startsWith("+") ? userDialedNumber.substring(1) : userDialedNumber;

                            boolean isQuickDialToggle = PreferenceUtil.getPreferences(context).isQuickDialEnable();
                            boolean isCallbackToggle = PreferenceUtil.getPreferences(context).isCallBackEnable();
                            if (isOnline(context)) {
                                // Internet Connection is Present
                                // make HTTP requests
                                if (isCallbackToggle) {
                                    Log.d(TAG, "onReceive: isCallbackToggleEnable");
                                    addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                    abortBroadcastReceiver();
                                    Intent iIntent = new Intent(context, InterceptService.class);
                                    iIntent.putExtra("start", "callbackToggle");
                                    iIntent.putExtra("dialednumber", userDialedNumber);
                                    context.startService(iIntent);
                                } else if (isQuickDialToggle) {
                                    addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                    Log.d(TAG, "onReceive: isQuickDialToogle");
                                    abortBroadcastReceiver();
                                    Intent iIntent = new Intent(context, InterceptService.class);
                                    iIntent.putExtra("start", "quickDailToggle");
                                    iIntent.putExtra("dialednumber", userDialedNumber);
                                    context.startService(iIntent);
                                } else {
                                    addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                    String PIN = "#";
                                    String access = getInterterceptedNumber(context, userDialednumberWithoutPlus) + PIN;
                                    setResultData(access);
                                    Toast toast = Toast.makeText(context, "Intercepted outgoing call. Old number " + number + ", new number " + getResultData(), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } else {
                                addCallDetail(userDialedNumber, Utils.getCurrentSystemDateTime());
                                String PIN = "#";
                                String access = getInterterceptedNumber(context, userDialednumberWithoutPlus) + PIN;
                                setResultData(access);
                                Toast toast = Toast.makeText(context, "Intercepted outgoing call. Old number " + number + ", new number " + getResultData(), Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the display name of the first contact matching the number. Returns null when there
     * is no match or the query returns no cursor.
     */
    public String getContactName(Context myContext, String number) {
        Cursor cursor = myContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return contactName;
    }

    /**
     * Returns the first match's phone type mapped to a label: Home, Mobile, Work or Other.
     * Any other code is returned as its digits, and null means no match.
     */
    public String getContactType(Context myContext, String number) {
        Cursor cursor = myContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.TYPE}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactType = null;
        if (cursor.moveToFirst()) {
            contactType = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));

            // Spaces are stripped so Integer.valueOf below can parse the stored type code.
            contactType = contactType.replaceAll(" ", "");
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (contactType != null) {
            switch (Integer.valueOf(contactType)) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    contactType = "(Home)";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    contactType = "(Mobile)";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    contactType = "(Work)";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                    contactType = "(Other)";
                    break;
                default:
                    break;
            }
        }

        return contactType;
    }

    /**
     * Returns the first match's photo thumbnail URI as text. Returns null when there is no match,
     * no thumbnail, or no cursor.
     */
    public String getContactThumbnail(Context myContext, String number) {
        Cursor cursor = myContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String photoThumb = null;
        if (cursor.moveToFirst()) {
            photoThumb = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return photoThumb;
    }

    /**
     * Opens a new DatabaseHandler on each call and passes id 0 with the date-time string. The
     * name, photo and type come from the shared Utils fields when Utils.CONTACT_NUMBER equals the
     * number, ignoring case; otherwise they are empty strings.
     */
    private void addCallDetail(String userDialedNumber, String currentDateTime) {
        DatabaseHandler db = new DatabaseHandler(myContext);
        Log.d("Insert: ", "Inserting ..");
        if (Utils.CONTACT_NUMBER.equalsIgnoreCase(userDialedNumber)) {
            db.addContact(new Contact(0, Utils.CONTACT_NAME, userDialedNumber, currentDateTime, Utils.CONTACT_USER_PHOTO, Utils.CONTACT_TYPE));
        } else {
            db.addContact(new Contact(0, "", userDialedNumber, currentDateTime, "", ""));
        }
    }

    /**
     * Adds a + only to numbers longer than 11 characters: a 00 prefix is replaced by +, otherwise
     * + is prepended. For example, 00447911123456 becomes +447911123456 (code 44), and own
     * 14155550100 becomes +14155550100 (code 1), so the result is true. Shorter numbers keep their
     * form, and without a + they fail to parse, giving "" and therefore false. The result is also
     * false when both codes match.
     */
    public boolean isDialingFromOtherCountry(Context context, String userDialedNumber) {
        Log.d(TAG, "isDialingFromOtherCountry: userDialedNumber : " + userDialedNumber);
        String myNumber = PreferenceUtil.getPreferences(context).getMyNumber();


        // add Plus sign if User dials 00
        if (userDialedNumber.startsWith("00") && userDialedNumber.length() > 11) {
            userDialedNumber = userDialedNumber.substring(2);
            userDialedNumber = "+" + userDialedNumber;
            Log.d(TAG, "isDialingFromOtherCountry: userDialedNumber : " + userDialedNumber);
        } else if (!userDialedNumber.startsWith("+") && userDialedNumber.length() > 11) {
            userDialedNumber = "+" + userDialedNumber;
        }


        if (!myNumber.startsWith("+")) {
            myNumber = "+" + myNumber;
            Log.d(TAG, "isDialingFromOtherCountry: My Number : " + myNumber);
        }
        String userDialedCountryCode = getCountryCodeFromNumber(userDialedNumber);
        String myNumberCountryCode = getCountryCodeFromNumber(myNumber);

        Log.d(TAG, "isDialingFromOtherCountry: UserDialedCountryCode : " + userDialedCountryCode);
        Log.d(TAG, "isDialingFromOtherCountry: myNumberCountryCode : " + myNumberCountryCode);

        if (!TextUtils.isEmpty(userDialedCountryCode) && !TextUtils.isEmpty(myNumberCountryCode)) {

            if (!userDialedCountryCode.equals(myNumberCountryCode)) {
                return true;
            } else {
                return false;
            }
        } else return false;
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. Returns
     * false when there is no active network.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * No region is given, so only numbers starting with + parse. The result is the calling code as
     * decimal text, for example "+447911123456" gives "44". A parse failure is printed to stderr
     * and "" is returned.
     */
    public String getCountryCodeFromNumber(String number) {
        String countryCode = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber phoneNumberProto = phoneUtil.parse(number, "");
            countryCode = String.valueOf(phoneNumberProto.getCountryCode());
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return countryCode;
    }

    /**
     * Puts two commas between the access number from PreferenceUtil and the dialed number. The
     * caller appends the trailing #.
     */
    public String getInterterceptedNumber(Context context, String userDialedNumber) {
        PreferenceUtil prefsUtil = PreferenceUtil.getPreferences(context);
        return (prefsUtil.getAccessNumber() + ",," + userDialedNumber);
    }

    /**
     * Cancels the original call: null result data ends an ordered outgoing-call broadcast's call.
     */
    public void abortBroadcastReceiver() {
        setResultData(null);
    }

    /**
     * Uses reflection to reach the telephony interface behind the "phone" service and invoke its
     * endCall. Any failure, such as a missing class or method, is caught and its stack trace
     * printed, so the call simply stays up.
     */
    public void endCall(Context context) {

        try {

            String serviceManagerName = "android.os.ServiceManager";
            String serviceManagerNativeName = "android.os.ServiceManagerNative";
            String telephonyName = "com.android.internal.telephony.ITelephony";
            Class<?> telephonyClass;
            Class<?> telephonyStubClass;
            Class<?> serviceManagerClass;
            Class<?> serviceManagerStubClass;
            telephonyClass = Class.forName(telephonyName);
            telephonyStubClass = telephonyClass.getClasses()[0];
            serviceManagerClass = Class.forName(serviceManagerName);
            serviceManagerStubClass = Class.forName(serviceManagerNativeName);
            Method getServiceMethod = serviceManagerClass.getMethod(
                    "getService", new Class[]{String.class});
            Method tempInterfaceMethod = serviceManagerStubClass.getMethod(
                    "asInterface", new Class[]{IBinder.class});
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            IBinder retbinder = (IBinder) getServiceMethod.invoke(
                    tempInterfaceMethod.invoke(null, tmpBinder), new Object[]{"phone"});
            Method serviceMethod = telephonyStubClass.getMethod("asInterface",
                    new Class[]{IBinder.class});
            Object telephonyObject = serviceMethod.invoke(null,
                    new Object[]{retbinder});
            Method telephonyEndCall = telephonyClass.getMethod("endCall");
            telephonyEndCall.invoke(telephonyObject);

        } catch (Exception e) {
            e.printStackTrace();

        }


    }

}
