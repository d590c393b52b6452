/*
 * Runs the bottom tab bar and places a call for a contact picked by the host activity. Each tab
 * click clears all four tab selections, marks one, and sends a numeric code to the host through
 * IMessanger. onActivityResult copies the picked contact into static Utils fields, then
 * CallingAndApiFunctionality logs the call and either dials the access number with the contact
 * number appended or starts CallbackAndQickDialApi, whose server reply decides whether to dial.
 * Those Utils fields are shared state and are emptied after a direct dial or a parsed reply. The
 * pref field is assigned only in onActivityResult, so both dialing routes depend on it running
 * first.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import icl.global.dialer.R;
import icl.global.dialer.database.DatabaseHandler;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.model.Contact;
import icl.global.dialer.util.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NevigationFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so each onCreateView replaces the tabs that onClick, onActivityResult and the
	 * dialing code later select.
	 */
	public static ImageView call, setting, recent_call, contact_tab;
	private IMessanger iMessanger;
	private static final String TAG = NevigationFragment.class.getSimpleName();
	private static final int REQUEST_CODE = 10;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private ProgressDialog pdial; 

	public NevigationFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement IMessanger, so every
		// host must.
		iMessanger = (IMessanger) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.bottom_bar, container, false);
		call = (ImageView) views.findViewById(R.id.call);
		setting = (ImageView) views.findViewById(R.id.settings);
		recent_call = (ImageView) views.findViewById(R.id.recent_call);
		contact_tab = (ImageView) views.findViewById(R.id.contact_tab);
		call.setOnClickListener(this);
		setting.setOnClickListener(this);
		recent_call.setOnClickListener(this); 
		contact_tab.setOnClickListener(this);
		// Requires arguments holding a COMING_FROM string, otherwise a NullPointerException;
		// "Home" in any letter case selects the call tab, any other value selects settings.
		if (getArguments().getString("COMING_FROM").equalsIgnoreCase("Home"))
			call.setSelected(true);
		else
			setting.setSelected(true);
		return views;
	}

	private void selected(boolean isSelected) {
		call.setSelected(isSelected);
		setting.setSelected(isSelected);
		recent_call.setSelected(isSelected);
		contact_tab.setSelected(isSelected);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// All tabs are cleared first; the contacts tab sets no selection, so after sending code 9
		// no tab appears selected.
		selected(false);
		if (id == R.id.call) {
			iMessanger.send(0, null);
			call.setSelected(true);
		}
		if (id == R.id.settings) {
			setting.setSelected(true);
			iMessanger.send(3, null);
		}
		if (id == R.id.recent_call) {
			recent_call.setSelected(true);
			iMessanger.send(4, null);
		}
		if(id == R.id.contact_tab){ 
            iMessanger.send(9, null);
		}
	}

	@Override
	public void onActivityResult(int reqCode, final int resultCode, Intent data) {
		try {
			// Stored in a field because CallingAndApiFunctionality and the AsyncTask read pref
			// later.
			pref = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
			editor = pref.edit();
			String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.Contacts.PHOTO_URI,
					ContactsContract.Contacts.Photo._ID };

			if (reqCode == REQUEST_CODE) {
				if (resultCode == getActivity().RESULT_OK) {
					Uri contactData = data.getData();
					Cursor cur = getActivity().getContentResolver().query(
							contactData, null, null, null, null);
					String number = "";
					String name = "";
					String photo = "";
					String type = "";
					String contactType = "";
					// Only the first row of the returned contact is read.
					cur.moveToFirst();
					number = cur.getString(cur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					type = cur
							.getString(cur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					photo = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
					cur.close();

					// A null or non-numeric type throws NumberFormatException, caught below, which
					// also skips dialing and the return to the call tab; a type outside the four
					// cases leaves contactType empty, e.g. TYPE_MOBILE gives "(Mobile)".
					switch (Integer.valueOf(type)) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						Log.d(TAG, name + "(home number)" + number);
						contactType = "(Home)";
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
						Log.d(TAG, name + "(other number)" + number);
						contactType = "(Other)";
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						Log.d(TAG, name + "(mobile number)" + number);
						contactType = "(Mobile)";
						break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						Log.d(TAG, name + "(work number)" + number);
						contactType = "(Work)";
						break;

					default:
						break;
					}

					// These statics hand the pick to CallingAndApiFunctionality, addCallDetail and
					// the AsyncTask.
					Utils.CONTACT_NUMBER = number;
					Utils.CONTACT_NAME = name;
					Utils.CONTACT_USER_PHOTO = photo;
					Utils.CONTACT_TYPE = contactType;

					Log.d(TAG, "ZZZ number : " + number + " , name : " + name
							+ "Type :" + type + " Photo: ");
				}
			}

			// Utils.ACCESS_CALL only returns to the call tab. Any other code, including a cancelled
			// pick, tries to call whatever Utils.CONTACT_NUMBER still holds.
			if (reqCode != Utils.ACCESS_CALL) {
				CallingAndApiFunctionality(); 

			}

			// Code 0 brings the host back to the call tab after every result that got this far
			// without an exception.
			iMessanger.send(0, null);

			call.setSelected(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * After this, a later result with no new pick finds an empty number and only returns to the
	 * call tab instead of redialing.
	 */
	private void ClearValueOnSuccess() {
		Utils.CONTACT_NUMBER = "";
		Utils.CONTACT_NAME = "";
		Utils.CONTACT_USER_PHOTO = "";
		Utils.CONTACT_TYPE = "";
	}

	private void CallingAndApiFunctionality() {
		// onActivityResult runs on the UI thread, so runOnUiThread executes this body at once
		// rather than queuing it.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// With no number, nothing is logged or dialed; the host just returns to the
					// call tab.
					if (!TextUtils.isEmpty(Utils.CONTACT_NUMBER)) {
						// The call is logged before the route is chosen, so it is recorded even if
						// the API route later fails.
						addCallDetail(
								Utils.CONTACT_NUMBER,
								Utils.getCurrentSystemDateTime());

						boolean isQuickDialEnable = pref.getBoolean(
								"ENABLE_QUICK_TOGGLE", false);

						boolean enableCallBack = pref.getBoolean(
								"CALL_BACK_TOGGLE", false);

						Uri uri;
						Intent callIntent;

						// The callback toggle wins when both toggles are on.
						if (enableCallBack) {
							new CallbackAndQickDialApi()
									.execute("callbackToggle");
						} else if (isQuickDialEnable) {
							new CallbackAndQickDialApi()
									.execute("quickDailToggle");

						} else {
							// With accessno "100" and number "200" this dials "tel:100,,200"; a
							// missing accessno defaults to "0".
							uri = Uri.parse("tel:" + getDIDFormatedString(pref.getString("accessno", "0"), Utils.CONTACT_NUMBER));
							callIntent = new Intent(Intent.ACTION_CALL, uri);
							startActivity(callIntent);

							// Only this direct route clears here; the API routes clear in
							// onPostExecute.
							ClearValueOnSuccess();
						}

					} else {
						iMessanger.send(0, null);
						call.setSelected(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	// Access number, then a dialer pause (",,") before the destination number
	private String getDIDFormatedString(String access, String number) {
		return access + ",," + number;
	}

	/**
	 * Opens a new DatabaseHandler on each call; when the number matches Utils.CONTACT_NUMBER, as
	 * it does from CallingAndApiFunctionality, the picked name, photo and type are saved,
	 * otherwise only number and time.
	 */
	private void addCallDetail(String number, String dateTime) {
		DatabaseHandler db = new DatabaseHandler(getActivity());
		Log.d("Insert: ", "Inserting ..");
		if (Utils.CONTACT_NUMBER.equalsIgnoreCase(number)) {

			db.addContact(new Contact(0, Utils.CONTACT_NAME, number, dateTime,
					Utils.CONTACT_USER_PHOTO, Utils.CONTACT_TYPE));
		} else {

			db.addContact(new Contact(0, "", number, dateTime, "", ""));
		}
	}

	/**
	 * The single parameter picks the endpoint; the result passed to onPostExecute is the response
	 * body, or the exception message on failure.
	 */
	public class CallbackAndQickDialApi extends AsyncTask<String, Integer, String> {

		/**
		 * Reads up to 4096 bytes at a time until read returns zero or less, appending each chunk
		 * as text.
		 */
		protected String getASCIIContentFromEntity(HttpEntity entity)
				throws IllegalStateException, IOException {
			InputStream in = entity.getContent();
			StringBuffer out = new StringBuffer();
			int n = 1;
			while (n > 0) {
				byte[] b = new byte[4096];
				n = in.read(b);
				if (n > 0)
					out.append(new String(b, 0, n));
			}
			return out.toString();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so the user is held until onPostExecute dismisses it.
			pdial = new ProgressDialog(getActivity());
			pdial.setCancelable(false);
			pdial.setCanceledOnTouchOutside(false);
			pdial.setMessage("Loading...");

			pdial.show();
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("1");
			HttpClient client = new DefaultHttpClient();
			BasicHttpContext localcontext = new BasicHttpContext();
			String baseUrl = Utils.buildBaseUrl(pref
					.getString("countryUrl", ""));

			String responseText = null;
			// "callbackToggle" calls callback.php with the local callback number, destination and
			// user name. Anything else calls call.php with the user's own number as cli. Each
			// value is encoded.
			if (params[0].equalsIgnoreCase("callbackToggle")) {

				String localNo = pref.getString(
						"CALL_BACK_LOCAL_NO", "");
				String userName = pref.getString(
						"CALL_BACK_USER_NAME", "");
				baseUrl = baseUrl + "callback.php?cbnum=" + Uri.encode(localNo) + "&dest="
						+ Uri.encode(Utils.CONTACT_NUMBER) + "&username="
						+ Uri.encode(userName);
			} else {
				baseUrl = baseUrl + "call.php?cli="
						+ Uri.encode(pref.getString("my_number", "")) + "&phone="
						+  Uri.encode(Utils.CONTACT_NUMBER);
			}
			Log.e("quick dial", baseUrl);
			try {
				HttpGet httpget = new HttpGet(baseUrl);
				HttpResponse response = client.execute(httpget, localcontext);
				System.out.println("3");
				responseText = getASCIIContentFromEntity(response.getEntity());
				System.out.println("the result is " + responseText);
				return responseText;
			} catch (Exception e) {
				e.printStackTrace();
				// The message becomes the result; onPostExecute then fails to parse it as JSON and
				// clears the fields, while a null message skips both parsing and clearing.
				return e.getLocalizedMessage();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("4");
			System.out.println("the result is " + result);
			Log.e("mynumber res", String.valueOf(result));
			try {
				pdial.dismiss();
				if (result != null) {
					// Expects an array whose first object has "status", and "msg" when status is
					// "0"; an empty array or a missing key throws JSONException.
					JSONArray jsa = new JSONArray(result);
					JSONObject jso = jsa.getJSONObject(0);
					String status = jso.getString("status");
					// Status "1" dials only the access number, with no destination appended.
					if (status != null && status.equalsIgnoreCase("1")) {
						Uri uri = Uri.parse("tel:" + pref.getString("accessno", "0"));
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
					}
					// Status "0" shows the server message; both buttons only close the dialog.
					if (status != null && status.equalsIgnoreCase("0")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						builder.setTitle("                 Message");
						builder.setMessage(jso.getString("msg"));
						builder.setPositiveButton("Contact Support",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("Dismiss",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						AlertDialog dialog = builder.create();
						dialog.show();
					}
					// Reached for any status that parsed, including values other than "0" and "1",
					// which do nothing else.
					ClearValueOnSuccess();
					return;
				}
			} catch (JSONException e) {
				// Only JSON errors are caught here; an exception from startActivity escapes this
				// method.
				e.printStackTrace();
				ClearValueOnSuccess();
			}

		}

	}
}
