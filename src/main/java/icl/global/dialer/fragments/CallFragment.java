/*
 * A dialer screen: digits come from the on-screen dialpad, hardware keys or the contact picker,
 * and the call button cleans the number, logs it in the local database and starts the call.
 * Offline, or with neither callback nor quick dial enabled, it dials the stored access number
 * followed by the number, as "accessno,,number#". Online with callback or quick dial enabled, the
 * inner AsyncTask sends an HTTP request, and its JSON reply decides whether a toast, an alert or a
 * dial of the bare access number follows. When a dialer started with Utils.ACCESS_CALL returns,
 * call-log rows recorded under the access number are rewritten to show the dialed number. The
 * static digits field, dialNumberStr and callBackEnable are shared between click handling, the
 * background task and the result handler, and pref must have been set in onCreateView before any
 * of them run.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import icl.global.dialer.Home;
import icl.global.dialer.R;
import icl.global.dialer.database.DatabaseHandler;
import icl.global.dialer.dialpad.Dialpad;
import icl.global.dialer.dialpad.Dialpad.OnDialKeyListener;
import icl.global.dialer.model.Contact;
import icl.global.dialer.util.ContactsList;
import icl.global.dialer.util.Selector;
import icl.global.dialer.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object acts as the click, long-click, dialpad, text-change and key listener for its own
 * views, so each callback switches on the view id or key code.
 */
public class CallFragment extends Fragment implements OnClickListener,
		OnLongClickListener, OnDialKeyListener, TextWatcher, OnKeyListener {

	/**
	 * Static, so it is shared by every instance and stays set after the view is gone;
	 * onTextChanged reads it through the class name.
	 */
	public static EditText digits;

	private Dialpad dialPad;

	private Button call;
	private ImageView btnDelete;

	/**
	 * Set only by placeCall, to the trimmed field text with its inner spaces kept.
	 */
	private String LAST_CALLED_NUMBER = "";

	/**
	 * True while the fragment is in digit (dialpad) mode; saved and restored under TEXT_MODE_KEY.
	 */
	public static boolean isDigit;

	/**
	 * Assigned only when a contact pick returns, so createList needs that branch to have run
	 * first.
	 */
	ContactsList contactsList;

	private static final String TEXT_MODE_KEY = "text_mode";

	private final int[] buttonsToAttach = { R.id.button0 };

	private boolean mDualPane;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Number taken from the call button with spaces and "+++---" removed. It is read by the
	 * background request and by the Utils.ACCESS_CALL result.
	 */
	private String dialNumberStr = "";
	/**
	 * Holds the mode string given to the background task ("callbackToggle" or "quickDailToggle");
	 * onPostExecute reads it to choose between the callback and quick-dial outcomes.
	 */
	private String callBackEnable = "";

	/**
	 * Shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog pdial;

	/**
	 * Created for each view in onCreateView and released in onDestroyView.
	 */
	ToneGenerator mToneGenerator = null;

	NotificationManager NM;

	AudioManager am = null;

	// Places the call when the keyboard's "Go" action is pressed.
	private TextView.OnEditorActionListener keyboardActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				placeCall();
				return true;
			}
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		View view = inflater.inflate(R.layout.call, container, false);

		digits = (EditText) view.findViewById(R.id.digitsText);
		call = (Button) view.findViewById(R.id.call);
		dialPad = (Dialpad) view.findViewById(R.id.dialPad);
		ImageView contact = (ImageView) view.findViewById(R.id.contact);
		btnDelete = (ImageView) view.findViewById(R.id.deleteButton);
		contact.setOnClickListener(this);
		dialPad.setOnDialKeyListener(this);

		am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int volumeLevel = am.getStreamVolume(AudioManager.STREAM_RING);
		// ToneGenerator takes a volume from 0 to 100, so the ring-stream level is scaled by 14;
		// for example, a ring level of 5 gives a tone volume of 70.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volumeLevel * 14);

		isDigit = true;
		// Forced, so it runs even though isDigit is already true: it clears the field and makes
		// the dialpad visible.
		setTextDialing(!isDigit, true);

		call.setOnClickListener(this);

		if (savedInstanceState != null) {
			// The restored value only updates the flag; the dialpad visibility set just above is
			// not recomputed.
			isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY, isDigit);
		}
		digits.setOnClickListener(this);
		digits.setKeyListener(DialerKeyListener.getInstance());
		digits.addTextChangedListener(this);
		digits.setOnEditorActionListener(keyboardActionListener);
		// Applies the cursor rule once to the text the field starts with, before any edit fires
		// the watcher.
		afterTextChanged(digits.getText());
		btnDelete.setOnClickListener(this);
		btnDelete.setOnLongClickListener(this);
		// The private "mypref" file holds the access number, the callback and quick-dial toggles,
		// the server URL and the user's numbers used by every call path.
		pref = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		editor = pref.edit();
		System.out.println("the onlie " + isOnline());
		Log.d("Call", "onCreate");

		System.out.println("the set access no " + pref.getBoolean("setAccessNo", false));

		view.setOnKeyListener(this);

		dialPad.setOnLongClickListener(this);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The generator is tied to the view's lifetime because onCreateView builds a new one each
		// time the view is created.
		mToneGenerator.release();
	}

	@Override
	public void onResume() {
		super.onResume();

		// This reads the app's default preferences, not the "mypref" file held in the pref field.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(CallFragment.this.getActivity());

		// When the flag is set, the field is prefilled with the stored "NumberValue"; otherwise it
		// is cleared on every resume, so text typed before leaving the screen is lost. The call
		// button sets the flag to false.
		if (Home.contactFlag) {
			String dialNumber = pref.getString("NumberValue", "");
			digits.setText(dialNumber);
		} else {
			digits.setText("");
		}
	}

	public boolean isOnline() {

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means no connection; a network that is only connecting still
		// counts as online.
		return activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();
	}

	public void notifys() {

		// Title and message come from the "mypref" file.
		String title = pref.getString("msgtitle", "");

		String msg = pref.getString("msg", "");
		try {

			NM = (NotificationManager) getActivity().getSystemService(
					Context.NOTIFICATION_SERVICE);

			Notification notify = new Notification(
					android.R.drawable.stat_notify_more, title,
					System.currentTimeMillis());

			PendingIntent pending = PendingIntent.getActivity(getActivity(), 0,
					new Intent(), 0);

			// Always posted with id 0, so each new notification replaces the previous one.
			NM.notify(0, notify);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView to restore the mode.
		outState.putBoolean(TEXT_MODE_KEY, isDigit);
		super.onSaveInstanceState(outState);
	}

	private void keyPressed(int keyCode) {
		// A synthetic ACTION_DOWN is fed to the field, so the DialerKeyListener inserts or deletes
		// at the cursor exactly as a hardware key would.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		digits.onKeyDown(keyCode, event);

		try {
			// Stopping first lets a quick second press cut off the previous tone instead of
			// overlapping it.
			mToneGenerator.stopTone();
			// Each digit, star and pound key plays its DTMF tone for 100 ms. Other keys, such as DEL
			// and PLUS, only edit the text.
			if (keyCode == KeyEvent.KEYCODE_0) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_1) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_2) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_3) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_4) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_5) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_6) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_7) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_8) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_9) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_POUND) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
			}

			if (keyCode == KeyEvent.KEYCODE_STAR) {
				mToneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
			}
		} catch (Exception ex) {
		}
	}

	private void createList(String number, String type) {
		// Each entry maps "contact" to the number and "type" to its label; the chooser and the
		// single-number branch below read "contact".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("contact", number);
		map.put("type", type);
		contactsList.addContacts(map);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {

		case Utils.SELECT_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				// The list is a shared singleton, so it is cleared so that numbers from an earlier
				// pick do not mix with this one.
				contactsList = ContactsList.getInstance();
				contactsList.getContacts().clear();

				Cursor cursor = getActivity().getContentResolver().query(
						intent.getData(), null, null, null, null);
				// The picked contact's URI yields one row, whose display name and _ID are read
				// next.
				cursor.moveToFirst();
				contactsList.setContactName(cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME)));

				// phone numbers of the picked contact
				Cursor phoneCursor = getActivity().getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = "
								+ cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID)),
						null, null);

				phoneCursor.moveToFirst();

				// Closed only after its _ID has been used to build the phone query.
				cursor.close();
				try {
					// The count check is needed because the do-while reads the current row before
					// testing moveToNext.
					if (phoneCursor.getCount() != 0) {
						do {
							String number = phoneCursor
									.getString(phoneCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

							// to add contact which has number in contact list.
							switch (phoneCursor
									.getInt(phoneCursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
							case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
								this.createList(number, "ASSISTANT");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
								this.createList(number, "CALLBACK");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
								this.createList(number, "CAR");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
								this.createList(number, "COMPANY_MAIN");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
								this.createList(number, "CUSTOM");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
								this.createList(number, "FAX_HOME");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
								this.createList(number, "FAX_WORK");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
								this.createList(number, "HOME");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
								this.createList(number, "ISDN");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
								this.createList(number, "MAIN");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
								this.createList(number, "MMS");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								this.createList(number, "MOBILE");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
								this.createList(number, "OTHER");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
								this.createList(number, "OTHER FAX");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
								this.createList(number, "PAGER");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
								this.createList(number, "RADIO");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
								this.createList(number, "TELEX");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
								this.createList(number, "TTY TDD");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
								this.createList(number, "WORK");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
								this.createList(number, "WORK MOBILE");
								break;

							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
								this.createList(number, "WORK PAGER");
								break;
							}

						} while (phoneCursor.moveToNext());
					}
				} catch (Exception ex) {
					// A failure while reading a row stops the loop, but numbers collected before
					// it are kept.
					ex.printStackTrace();
				}
				phoneCursor.close();

				// A phone type not matched by any case above is not added, so a contact can end up
				// here with numbers but an empty list.
				if (!contactsList.getContacts().isEmpty()) {

					// With more than one number, the chooser returns the pick as the "result"
					// extra under Utils.SELECT_CONTACT_FROM_SELECTOR. With exactly one, it is used
					// directly.
					if (contactsList.getContacts().size() != 1) {
						Intent selectorIntent = new Intent(getActivity(), Selector.class);
						startActivityForResult(selectorIntent, Utils.SELECT_CONTACT_FROM_SELECTOR);
					} else {
						// If only one number is present for the selected
						// contact then set that number on Call
						// Screen.
						digits.setText(contactsList.getContacts().get(0)
								.get("contact"));
					}
				} else {
					Toast.makeText(getActivity(),
							"No number found for "
									+ contactsList.getContactName(),
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		// Reply from the chooser started above; nothing changes when it was cancelled.
		case Utils.SELECT_CONTACT_FROM_SELECTOR:
			if (resultCode == Activity.RESULT_OK) {
				digits.setText(intent.getStringExtra("result"));
			}
			break;
		// Runs whenever a dialer started with this code returns, whatever the result code. The
		// first update rewrites rows stored as the bare access number, the second rows stored as
		// "accessno,,number"; with access number "0" and number "123", rows "0" and "0,,123" both
		// become "123". Neither update runs for a row stored with the trailing "#". dialNumberStr
		// is not reset here.
		case Utils.ACCESS_CALL:
			if (!dialNumberStr.equals("")) {
				digits.setText("");
				updateNumber(pref.getString("accessno", "0"), dialNumberStr);
				updateNumber(
						getDIDFormatedString(
								pref.getString("accessno", "0"),
								dialNumberStr), dialNumberStr);
			}

			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A comma in a dial string is a pause, so the dialer connects to the access number, waits,
	 * then sends the number: "0" and "123" give "0,,123".
	 */
	private String getDIDFormatedString(String accessNo, String number) {
		return accessNo + ",," + number;
	}

	/**
	 * Sets the number, label and name columns to newNumber on every call-log row whose number
	 * equals oldNumber, passing it as a selection argument; any failure, such as a refused write,
	 * is only printed.
	 */
	private void updateNumber(String oldNumber, String newNumber) {
		try {

			String[] values = { oldNumber };

			ContentValues cv = new ContentValues();
			cv.put("number", newNumber);
			cv.put("numberlabel", newNumber);
			cv.put("name", newNumber);
			getActivity().getContentResolver().update(CallLog.Calls.CONTENT_URI, cv, CallLog.Calls.NUMBER + " = ?", values);
		} catch (Exception e) {
			System.out.print("Exception here ");
		}
	}

	/**
	 * Unlike the call button, this neither strips spaces nor appends "#", and it leaves
	 * dialNumberStr unchanged, so the ACCESS_CALL result uses whatever number the call button last
	 * stored.
	 */
	public void placeCall() {
		if (!TextUtils.isEmpty(digits.getText().toString().trim())) {
			LAST_CALLED_NUMBER = digits.getText().toString().trim();
			// Place the call through access number
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:"
							+ getDIDFormatedString(
									pref.getString("accessno", "0"),
									LAST_CALLED_NUMBER)));
			startActivityForResult(callIntent, Utils.ACCESS_CALL);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			// Cleaning example: " +++---98 76 " trims to "+++---98 76", loses its spaces to become
			// "+++---9876", then loses the "+++---" run to become "9876".
			dialNumberStr = digits.getText().toString().trim();
			dialNumberStr = dialNumberStr.replaceAll(" ", "");

			dialNumberStr = dialNumberStr.replaceAll("\\+\\+\\+---", "");
			if (!dialNumberStr.equals("")) {
				// Cleared so that the next onResume empties the field rather than refilling it
				// from "NumberValue".
				Home.contactFlag = false;
				boolean isQuickDial = pref.getBoolean("ENABLE_QUICK_TOGGLE",
						false);
				boolean isCallback = pref.getBoolean("CALL_BACK_TOGGLE", false);
				// The call is logged before any route is chosen, so it is recorded even if the
				// request or dial that follows fails.
				addCallDetail(dialNumberStr, Utils.getCurrentSystemDateTime());
				if (isOnline()) {
					// Callback takes precedence when both toggles are on; either one defers
					// dialing to the server's reply.
					if (isCallback) {
						new CallbackAndQickDialApi()
								.execute(new String[] { "callbackToggle" });
					} else if (isQuickDial) {
						new CallbackAndQickDialApi()
								.execute(new String[] { "quickDailToggle" });
					} else {
						// Direct dial string. With access number "0" and number "123", this gives
						// "0,,123#", encoded so that "#" stays part of the number.
						String platforms_nos = getDIDFormatedString(
								pref.getString("accessno", "0"), dialNumberStr)
								+ "#";
						Intent callIntent = new Intent(Intent.ACTION_CALL,
								Uri.fromParts("tel", platforms_nos, null));
						startActivityForResult(callIntent, Utils.ACCESS_CALL);
					}
				} else {
					// Without a network, all three branches build the same direct-dial intent as
					// the online direct case.
					if (isCallback) {
						// no callback call
						Intent callIntent = new Intent(
								Intent.ACTION_CALL,
								Uri.fromParts("tel", getDIDFormatedString(
												pref.getString("accessno", "0"),
												dialNumberStr) + "#", null));
						startActivityForResult(callIntent, Utils.ACCESS_CALL);
					} else if (isQuickDial) {
						// no quickdial call
						Intent callIntent = new Intent(
								Intent.ACTION_CALL,
								Uri.fromParts("tel", getDIDFormatedString(
												pref.getString("accessno", "0"),
												dialNumberStr) + "#", null));
						startActivityForResult(callIntent, Utils.ACCESS_CALL);
					} else {
						Intent callIntent = new Intent(
								Intent.ACTION_CALL,
								Uri.fromParts("tel", getDIDFormatedString(
												pref.getString("accessno", "0"),
												dialNumberStr) + "#", null));
						startActivityForResult(callIntent, Utils.ACCESS_CALL);
					}
				}

			} else {
				// Nothing is logged or dialed for an empty number.
				Toast.makeText(getActivity(), getString(R.string.empty_txt), Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.contact: {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(Contacts.CONTENT_URI);
			// The result arrives in onActivityResult under Utils.SELECT_CONTACT.
			startActivityForResult(intent, Utils.SELECT_CONTACT);
		}
			break;
		case R.id.button0:

			keyPressed(KeyEvent.KEYCODE_0);
			break;
		case R.id.deleteButton:
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		case R.id.digitsText:
			// Tapping the field shows the cursor only when it already holds text.
			if (digits.length() != 0)
				digits.setCursorVisible(true);
			break;
		}
	}

	/**
	 * A plain alert with the given text and an Ok button that only closes it.
	 */
	public void showMessage(String mytext) {
		AlertDialog.Builder msg = new AlertDialog.Builder(getActivity());
		msg.setTitle("                 Message");
		msg.setMessage(mytext);
		msg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = msg.create();
		alertDialog.show();
	}

	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.button0: {
			// Long-pressing zero types "+"; keyPressed plays no tone for KEYCODE_PLUS.
			keyPressed(KeyEvent.KEYCODE_PLUS);
			return true;
		}
		case R.id.deleteButton: {
			// Long-pressing delete clears the whole field at once, where a short press removes one
			// character.
			Editable editable = digits.getText();
			editable.clear();
			// Returning true consumes the long press so no click is handled after it.
			return true;
		}

		}
		return false;
	}

	public void afterTextChanged(Editable input) {
		// The cursor is only ever made visible here, never hidden; it shows when the field is
		// empty in digit mode.
		final boolean notEmpty = digits.length() != 0;
		if (!notEmpty && isDigit) {
			digits.setCursorVisible(true);
		}
	}

	public void setTextDialing(boolean forTextDialing) {
		// Not forced, so it does nothing when the requested mode is already active.
		setTextDialing(forTextDialing, false);
	}

	public void setTextDialing(boolean forTextDialing, boolean force) {
		// Returns early when the mode already matches, unless force is set.
		if (!force && isDigit == !forTextDialing) {
			return;
		}
		isDigit = !forTextDialing;
		// A real mode change clears the field and hides the dialpad in text mode.
		digits.getText().clear();
		final int visibility = isDigit ? View.VISIBLE : View.GONE;
		dialPad.setVisibility(visibility);

	}

	public void setTextFieldValue(CharSequence value) {
		digits.setText(value);

		Editable editable = digits.getText();
		// Moves the caret to the end of the new text so further keys append.
		Selection.setSelection(editable, editable.length());
	}

	@Override
	public void onTrigger(int keyCode, int viewId) {
		// Dialpad keys go through the same path as the zero and delete buttons; viewId is not
		// used.
		keyPressed(keyCode);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		System.out.println("bhjhj");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs the cursor rule on every change as well, so it is applied twice per edit, which has
		// no further effect since it only sets visibility.
		afterTextChanged(CallFragment.digits.getText());
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		// A key pressed on the root view is sent to the field as a new ACTION_DOWN; its release is
		// not, so each key types once.
		return event.getAction() == KeyEvent.ACTION_DOWN && digits.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * The Utils.CONTACT_* values are static and set outside this code; they are attached only when
	 * Utils.CONTACT_NUMBER matches the dialed number, ignoring case.
	 */
	private void addCallDetail(String phoneNumber, String callDateTime) {
		DatabaseHandler db = new DatabaseHandler(getActivity());
		Log.d("Insert: ", "Inserting ..");

		// contact details
		if (Utils.CONTACT_NUMBER != null
				&& Utils.CONTACT_NUMBER.equalsIgnoreCase(phoneNumber)) {
			// Name
			if (Utils.CONTACT_NAME != null && Utils.CONTACT_NAME.length() > 1) {
				// photo
				if (Utils.CONTACT_USER_PHOTO != null
						&& Utils.CONTACT_USER_PHOTO.length() > 1) {
					db.addContact(new Contact(0, Utils.CONTACT_NAME,
							phoneNumber, callDateTime,
							Utils.CONTACT_USER_PHOTO, Utils.CONTACT_TYPE));
				} else {
					db.addContact(new Contact(0, Utils.CONTACT_NAME,
							phoneNumber, callDateTime, "", Utils.CONTACT_TYPE));
				}
			} else
				db.addContact(new Contact(0, "", phoneNumber, callDateTime, "",
						""));
		} else {
			// Numbers typed by hand, or differing from the last picked contact, are stored with
			// only number and time.
			db.addContact(new Contact(0, "", phoneNumber, callDateTime, "", ""));
		}
	}

	// Quick dial / callback API call
	public class CallbackAndQickDialApi extends
			AsyncTask<String, Integer, String> {

		/**
		 * Reads the body in 4096-byte chunks until read returns zero or less, decoding each chunk
		 * with the platform default charset.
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
			pdial = new ProgressDialog(getActivity());
			// Not cancelable by back or an outside touch, so the screen stays blocked until
			// onPostExecute dismisses it.
			pdial.setCancelable(false);
			pdial.setCanceledOnTouchOutside(false);
			pdial.setMessage("Loading...");
			pdial.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			System.out.println("1");

			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			String url = Utils.buildBaseUrl(pref.getString("countryUrl", ""));
			// The mode is stored in a field because onPostExecute receives only the response text.
			callBackEnable = arg0[0];

			if (arg0[0].equalsIgnoreCase("callbackToggle")) {

				String Callbacknumber = pref.getString("CALL_BACK_LOCAL_NO", "");
				String Callbackuser = pref.getString("CALL_BACK_USER_NAME", "");

				// Callback request, e.g. base + "callback.php?cbnum=<local
				// number>&dest=9876&username=<user>", with each value passed through Uri.encode.
				url = url + "callback.php?cbnum=" + Uri.encode(Callbacknumber) + "&dest="
						+ Uri.encode(dialNumberStr) + "&username=" + Uri.encode(Callbackuser);
			} else {
				String userMob = pref.getString("my_number", "");
				// Any mode other than callback sends a call.php request with the user's own number
				// as cli and the dialed number as phone.
				url = url + "call.php?cli=" + Uri.encode(userMob) + "&phone="
						+ Uri.encode(dialNumberStr);
			}

			Log.e("quick dial", url);
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = httpClient.execute(httpGet,
						localContext);

				System.out.println("3");
				String fetched_Response = getASCIIContentFromEntity(response
						.getEntity());
				System.out.println("the result is " + fetched_Response);
				return fetched_Response;
			} catch (Exception ex) {
				// On failure the exception message is returned in place of a body; a null message
				// skips parsing, and any other text fails as JSON and is caught below.
				return ex.getLocalizedMessage();
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("4");
			System.out.println("the result is " + result);
			Log.e("mynumber res", String.valueOf(result));
			// The screen was left (for example, it turned) while the request ran: nothing is shown
			// or dialed.
			if (getActivity() == null)
				return;
			try {
				pdial.dismiss();

				if (result != null) {
					// The reply must be a JSON array whose first object carries "status" and
					// "msg"; any other status value only dismisses the progress dialog.
					JSONArray jsonArray = new JSONArray(result);
					JSONObject rootObj = jsonArray.getJSONObject(0);
					
					String myStatus = rootObj.getString("status");

					if ((myStatus != null)
							&& (myStatus.equalsIgnoreCase("1"))) {

						/** for quick call and call back **/
						if (!callBackEnable
								.equalsIgnoreCase("callbackToggle")) {

							if (rootObj.getString("msg").length() > 0) {
								Toast.makeText(getActivity(),
										rootObj.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
							// For quick dial the server already holds the destination, so only the
							// bare access number is dialed, and its return still triggers the
							// ACCESS_CALL handling.
							Intent callIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:"
											+ pref.getString("accessno", "0")));

							startActivityForResult(callIntent, Utils.ACCESS_CALL);
							digits.setText("");
						} else { // for call back call.
							if (rootObj.getString("msg").length() > 0) {
								Toast.makeText(getActivity(),
										rootObj.getString("msg"),
										Toast.LENGTH_LONG).show();

							}
							digits.setText("");
						}
						/** for quick call and call back END here **/

					}

					if (myStatus != null && myStatus.equalsIgnoreCase("0")) {
						/** Show the call status messge here ********* **/
						digits.setText("");
						AlertDialog.Builder msg = new AlertDialog.Builder(
								getActivity());
						msg.setTitle("                 Message");
						msg.setMessage(rootObj.getString("msg"));
						msg.setPositiveButton("Contact Support",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Both buttons only close the alert.
										dialog.dismiss();
									}
								});
						msg.setNegativeButton("Dismiss",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog alertDialog = msg.create();
						alertDialog.show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
