/*
 * Lets the user choose the access number the dialer uses, either from a country list served over
 * HTTP or typed by hand, and stores the choice in the "mypref" SharedPreferences. onCreateView
 * wires the views and reads the cached list under "accessno_result". When online, it starts
 * GetAccessNoAPI, whose onPostExecute caches the response and calls fillCountryAndAccessNo to fill
 * the country spinner; when offline, it fills the spinner straight from the cache. Picking a
 * country writes the number, server URL and positions to preferences at once. The set button opens
 * a confirmation dialog whose OK runs accessNumberSaveFuctionality, which saves by radio mode and
 * connectivity, replaces the container with CallFragment and notifies the host through IMessanger.
 * countryList, accessno, countryName and the pref/editor pair are shared across these methods, and
 * pref and editor exist only after onCreateView has run.
 */
package icl.global.dialer.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import icl.global.dialer.R;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.util.CountryData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class SettingFragments extends Fragment implements
		OnCheckedChangeListener {
	/**
	 * Mode switches: rb_country selects from the fetched list and rb_access takes a typed number;
	 * onCheckedChanged enables the inputs of whichever one gets checked.
	 */
	RadioButton rb_country, rb_access;
	ProgressDialog pdial;
	Spinner country, access_value;
	/**
	 * Cached JSON text read from preferences in onCreateView; doInBackground falls back to it when
	 * the request throws.
	 */
	String accessNumberList = null;
	final HashMap<String, String> hm = new HashMap<String, String>();
	private ImageButton btn_back;
	/**
	 * Labels shown by the country spinner, appended alongside the countryList entries so a spinner
	 * position picks the matching CountryData.
	 */
	List<String> spinnerArray = new ArrayList<String>();
	private static final String Country_value_ = null;
	TextView current_access_no;
	EditText user_access_value, edit_access_value;
	/**
	 * Host activity as IMessanger, set once in onAttach; this class sends it the codes 0, 3 and 6.
	 */
	IMessanger messanger;
	Button set;
	Button setAccessNo;
	List<String> spinnerAccessNo = new ArrayList<String>();
	/**
	 * Counts country spinner selection callbacks since onCreateView reset it, so the first
	 * callback can be told apart from later picks.
	 */
	int check = 0;
	int i = 0;
	String accessno, user_acc_no;
	/**
	 * Built by fillCountryAndAccessNo with a placeholder at index 0 whose number and URL are empty
	 * strings; it stays null until a non-empty list has been parsed.
	 */
	ArrayList<CountryData> countryList = null;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	int country_pos, acc_no;
	/**
	 * Name of the last country picked, used in the confirmation message; empty until a pick is
	 * made.
	 */
	private String countryName = "";
	private ImageButton imgBtnAccessHelp;

	/**
	 * Stores the host only when no messenger is set yet; the cast throws ClassCastException if the
	 * activity does not implement IMessanger.
	 */
	@SuppressLint("Recycle")
	@Override
	public void onAttach(Activity activity) {
		if (messanger == null)
			messanger = (IMessanger) activity;
		super.onAttach(activity);
	}

	/**
	 * Wires views and listeners, loads or fetches the access number list, and installs the country
	 * spinner listener that persists each pick.
	 */
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflator.inflate(R.layout.settings, container, false);
		// Keeps the soft keyboard hidden when the screen opens, even though it contains text
		// fields.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		rb_country = (RadioButton) view.findViewById(R.id.rb_country);
		rb_access = (RadioButton) view.findViewById(R.id.rb_access);
		country = (Spinner) view.findViewById(R.id.country_name);
		access_value = (Spinner) view.findViewById(R.id.access_value);
		user_access_value = (EditText) view.findViewById(R.id.user_access_no);
		edit_access_value = (EditText) view
				.findViewById(R.id.edit_access_value);
		current_access_no = (TextView) view.findViewById(R.id.access_no);
		setAccessNo = (Button) view.findViewById(R.id.set_access_value);
		rb_country.setOnCheckedChangeListener(this);
		rb_access.setOnCheckedChangeListener(this);
		// All settings here share one editor; each put is followed by its own commit, so every
		// value is written at once.
		pref = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		editor = pref.edit();

		btn_back = (ImageButton) view.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new OnClickListener() {

			// Code 3 asks the host to leave this screen; what the host does with it is up to its
			// send implementation.
			@Override
			public void onClick(View v) {
				((IMessanger) getActivity()).send(3, null);
			}
		});
		imgBtnAccessHelp = (ImageButton) view
				.findViewById(R.id.imgBtnAccessHelp);
		imgBtnAccessHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popAccessNumber();
			}

		});
		// An empty string means no list was ever cached.
		accessNumberList = pref.getString("accessno_result", "");

		// The fetch is asynchronous, so when online the spinner stays empty until onPostExecute
		// fills it.
		if (isOnline()) {
			new GetAccessNoAPI().execute();

		} else {

			// With no network, a cached list longer than one character is shown directly;
			// otherwise the cache is reset to empty so later checks see no list.
			if (accessNumberList != null && accessNumberList.length() > 1) {
				country.setEnabled(true);
				fillCountryAndAccessNo();
			} else {
				Toast.makeText(getActivity(), "No Internet Access",
						Toast.LENGTH_LONG).show();
				editor.putString("accessno_result", "").commit();
			}
		}
		// Reset before the listener is attached, so the first callback counts as 1 and takes the
		// else branch.
		check = 0;
		// Both listener bodies match; the one here is attached when online, the one below only
		// when offline with a cached list, so with neither the spinner gets no listener.
		if (isOnline()) {

			country.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					check = check + 1;
					// From the second callback on, every pick is saved. country_pos gets the
					// country id, which equals the spinner position because fillCountryAndAccessNo
					// numbers entries i + 1 after the placeholder at 0: position 2 stores 2.
					if (check > 1) {
						String item_name = countryList.get(position)
								.getCountryName();
						System.out.println("the value is " + item_name);
						accessno = countryList.get(position)
								.getCountryAccessNumber();
						countryName = item_name;

						System.out.println("the value issss " + accessno);
						edit_access_value.setText(accessno);
						System.out.println("onclick");
						current_access_no.setText(accessno);
						editor.putString("accessno", accessno);
						editor.commit();
						editor.putString("countryUrl",
								countryList.get(position).getCountrySErverUrl())
								.commit();
						editor.putBoolean("setAccessNo", true).commit();
						editor.putBoolean("setRadioButton1", true).commit();
						editor.putInt("country_pos",
								countryList.get(position).getCountryid())
								.commit();
						editor.putInt("acc_no",
								access_value.getSelectedItemPosition())
								.commit();
					} else {
						// The first callback saves only while "isckeck" is false and then sets it,
						// so this happens once per install. If that callback reports position 0,
						// the placeholder's empty number and URL are what get stored. The try
						// catches any exception thrown while reading countryList or writing.
						if (pref.getBoolean("isckeck", false) == false) {
							try {
								String item_name = countryList.get(position)
										.getCountryName();
								System.out.println("the value is " + item_name);
								accessno = countryList.get(position)
										.getCountryAccessNumber();
								countryName = item_name;

								System.out.println("the value issss "
										+ accessno);
								edit_access_value.setText(accessno);
								System.out.println("onclick");
								editor.putBoolean("isckeck", true).commit();
								current_access_no.setText(accessno);
								editor.putString("accessno", accessno);
								editor.commit();
								editor.putBoolean("setAccessNo", true).commit();
								editor.putBoolean("setRadioButton1", true)
										.commit();
								editor.putString("countryUrl",
										countryList.get(position)
												.getCountrySErverUrl())
										.commit();
								// Here the position comes from the spinner rather than from the
								// country id; the two hold the same value.
								editor.putInt("country_pos",
										country.getSelectedItemPosition())
										.commit();
								editor.putInt("acc_no",
										access_value.getSelectedItemPosition())
										.commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} else if (!isOnline()) {
			// The same selection handling is used offline, but only when a list is cached.
			if (!pref.getString("accessno_result", "").equals("")) {
				country.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						check = check + 1;
						if (check > 1) {
							String item_name = countryList.get(position)
									.getCountryName();
							System.out.println("the value is " + item_name);
							accessno = countryList.get(position)
									.getCountryAccessNumber();
							countryName = item_name;

							System.out.println("the value issss "
									+ accessno);
							edit_access_value.setText(accessno);
							System.out.println("onclick");
							current_access_no.setText(accessno);
							editor.putString("accessno", accessno);
							editor.commit();

							editor.putString("countryUrl",
									countryList.get(position)
											.getCountrySErverUrl())
									.commit();
							editor.putBoolean("setAccessNo", true).commit();
							editor.putBoolean("setRadioButton1", true)
									.commit();
							editor.putInt("country_pos",
									countryList.get(position).getCountryid())
									.commit();
							editor.putInt("acc_no",
									access_value.getSelectedItemPosition())
									.commit();
						} else {
							if (pref.getBoolean("isckeck", false) == false) {
								try {
									String item_name = countryList.get(position)
											.getCountryName();
									System.out.println("the value is "
											+ item_name);
									accessno = countryList.get(position)
											.getCountryAccessNumber();
									countryName = item_name;

									System.out.println("the value issss "
											+ accessno);
									edit_access_value.setText(accessno);
									System.out.println("onclick");
									editor.putBoolean("isckeck", true).commit();
									current_access_no.setText(accessno);
									editor.putString("accessno", accessno);
									editor.commit();
									editor.putBoolean("setAccessNo", true)
											.commit();
									editor.putBoolean("setRadioButton1", true)
											.commit();
									editor.putString(
											"countryUrl",
											countryList.get(position)
													.getCountrySErverUrl())
											.commit();
									editor.putInt("country_pos",
											country.getSelectedItemPosition())
											.commit();
									editor.putInt(
											"acc_no",
											access_value
													.getSelectedItemPosition())
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
			}
		}
		// Offline, the screen starts in country mode with the typed-number field disabled.
		if (!isOnline()) {
			country.setEnabled(true);
			rb_access.setChecked(false);
			rb_country.setChecked(true);
			user_access_value.setEnabled(false);
			user_access_value.setCursorVisible(false);
			access_value.setEnabled(true);
		}
		// Pressing Enter or the IME Done action saves a typed number directly, with no
		// confirmation dialog, and sets "setRadioButton2" instead of "setRadioButton". Returning
		// false leaves the event unconsumed, so the editor's default action still runs. An empty
		// field only shows a toast.
		user_access_value
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
								|| (actionId == EditorInfo.IME_ACTION_DONE)) {
							if (!user_access_value.getText().toString()
									.equals("")) {
								current_access_no.setText(user_access_value
										.getText().toString());
								editor.putString("accessno", user_access_value
										.getText().toString());
								editor.commit();
								editor.putBoolean("setAccessNo", true).commit();
								editor.putBoolean("setRadioButton2", true)
										.commit();
								messanger.send(0, null);
								// Moves the highlight in the static navigation items from settings
								// to call, matching the host switch that code 0 triggers.
								NevigationFragment.call.setSelected(true);
								NevigationFragment.setting.setSelected(false);

								return false;
							} else {
								Toast.makeText(getActivity(),
										"Please enter the access number",
										Toast.LENGTH_LONG).show();
							}
						}
						return false;
					}
				});
		// Builds a mode-specific message and opens the confirmation dialog; nothing is saved until
		// OK is pressed there.
		setAccessNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (rb_country.isChecked()) {
					String message = "Access number " + countryName + " ("
							+ edit_access_value.getText().toString()
							+ ") is now selected.";
					selectAccessNumber(message);
				}
				if (rb_access.isChecked()) {
					String message = "Access number "
							+ user_access_value.getText().toString()
							+ "- is selected and saved. Thank you";
					selectAccessNumber(message);
				}

			}
		});

		return view;

	}

	/**
	 * Reports true when the active network is connected or connecting; it is called many times, so
	 * connectivity can change between two calls in the same method.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs for both checking and unchecking; only the button that became checked changes state.
	 * Online and offline branches differ only in that offline country mode leaves the typed-number
	 * field's enabled state as it was.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		System.out.println("onchange");
		if (!isOnline()) {

			if ((buttonView.getId() == R.id.rb_country) && isChecked) {

				country.setEnabled(true);
				user_access_value.setCursorVisible(false);
				user_access_value.setCursorVisible(false);
				access_value.setEnabled(true);
				System.out.println("onchange1");
			} else if ((buttonView.getId() == R.id.rb_access) && isChecked) {

				System.out.println("onchange2");
				user_access_value.setEnabled(true);
				user_access_value.setCursorVisible(true);
				country.setEnabled(false);

				access_value.setEnabled(false);
			}
		} else {

			if ((buttonView.getId() == R.id.rb_country) && isChecked) {

				System.out.println("onchange1");
				user_access_value.setEnabled(false);
				country.setEnabled(true);
				access_value.setEnabled(true);
				user_access_value.setCursorVisible(false);

			} else if ((buttonView.getId() == R.id.rb_access) && isChecked) {

				System.out.println("onchange2");
				user_access_value.setEnabled(true);
				user_access_value.setCursorVisible(true);
				country.setEnabled(false);

				access_value.setEnabled(false);
			}
		}
	}

	/**
	 * Parses a cached JSON object of the form {"accessnumbers":[{"country","number","server"}]}
	 * into countryList, then sets the spinner adapter. On the first fill it shows the fixed
	 * default number and sets "setCurrentAccessNo"; on later fills it restores the saved number,
	 * with "0" if none is stored, and when online also restores the spinner position. An empty
	 * cache gives a single "USA" entry and leaves countryList untouched. A JSONException or
	 * NullPointerException is printed, and whatever was filled before it stays.
	 */
	public void fillCountryAndAccessNo() {
		try {
			String cResponse = pref.getString("accessno_result", "");
			Log.e("cResponse", cResponse);
			if (cResponse != null && !cResponse.equals("")) {
				countryList = new ArrayList<CountryData>();
				JSONObject accessnoList = new JSONObject(cResponse);
				CountryData cData = new CountryData();
				cData.setCountryid(0);
				cData.setCountryName("Click here to select a local access number");
				cData.setCountryAccessNumber("");
				cData.setCountrySErverUrl("");
				countryList.add(cData);
				spinnerArray
						.add("Click here to select a local access number");
				JSONArray countryArray = accessnoList
						.getJSONArray("accessnumbers");
				for (int i = 0; i < countryArray.length(); i++) {
					JSONObject c = countryArray.getJSONObject(i);
					CountryData countryData = new CountryData();

					// Ids match spinner positions, after the placeholder at 0.
					countryData.setCountryid(i + 1);
					countryData.setCountryName(c.getString("country"));
					countryData.setCountryAccessNumber(c.getString("number"));
					countryData.setCountrySErverUrl(c.getString("server"));
					countryList.add(countryData);

					spinnerArray.add(c.getString("country"));

				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item,
						spinnerArray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				country.setAdapter(adapter);
				// ArrayAdapter item ids equal positions, and right after setAdapter the selection
				// is 0, so this shows the placeholder's empty number.
				edit_access_value
						.setText(countryList.get((int) country.getSelectedItemId()).getCountryAccessNumber());

				if (pref.getBoolean("setCurrentAccessNo", false) != true) {
					current_access_no.setText("5550100100");
					editor.putBoolean("setCurrentAccessNo", true).commit();
					System.out.println("if");
				} else {
					current_access_no.setText("");
					current_access_no.setText(pref.getString("accessno", "0"));
					// The saved number stays selected until another country is picked.
					accessno = pref.getString("accessno", "0");
					System.out.println("the country postion is "+pref.getInt("country_pos", 0));
					if (isOnline()) {
						user_access_value.setEnabled(false);
						// country_pos is the saved spinner position, or 0 (the placeholder) when
						// none was stored.
						country.setSelection(pref.getInt("country_pos", 0));
						edit_access_value.setText(pref.getString("accessno", "0"));
					}

					System.out.println("the ttttt "
							+ pref.getString("accessno", "0"));

					System.out.println("else");
				}
			} else {
				System.out.println("else");
				// Empties the label list from the end, so no stale countries remain before the
				// single default entry is added.
				for (int i = spinnerArray.size() - 1; i >= 0; i--) {
					spinnerArray.remove(i);
				}
				spinnerArray.add("USA");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), android.R.layout.simple_spinner_item,
						spinnerArray);

				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				country.setAdapter(adapter);
				edit_access_value.setText("5550100100");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		}
	}

	/**
	 * Shows the title and message stored under "msgtitle" and "msg" with a single OK button that
	 * only dismisses the dialog.
	 */
	public void openAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(pref.getString("msgtitle", ""));
		builder.setMessage(pref.getString("msg", ""));
		builder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Alerts only when "ver" differs from the recorded "previous_ver". The first call just records
	 * it: with previous "" and ver "2", "2" is stored with no alert; a later ver "3" stores "3"
	 * and opens the alert.
	 */
	public void Notification() {

		System.out.println("the ver value is " + pref.getString("ver", ""));
		if (pref.getString("previous_ver", "").equals("")) {
			editor.putString("previous_ver", pref.getString("ver", ""));
			editor.commit();
		} else if (!pref.getString("previous_ver", "").equals(
				pref.getString("ver", ""))) {
			editor.putString("previous_ver", pref.getString("ver", ""));
			editor.commit();
			openAlert();
		}
	}

	/**
	 * Saving happens only when the user presses OK; any exception from the save is printed and the
	 * dialog is dismissed anyway.
	 */
	private void selectAccessNumber(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("                 Info");
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				try {
					accessNumberSaveFuctionality();
				} catch (Exception e) {
					e.printStackTrace();
				}

				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Saves by mode in one of three cases: online, offline with a cached list, and offline with no
	 * list. Each successful save replaces R.id.container with a new CallFragment. An empty typed
	 * number returns before the host is notified.
	 */
	private void accessNumberSaveFuctionality() {
		if (isOnline()) {
			if (rb_country.isChecked()) {
				current_access_no.setText(accessno);
				editor.putString("accessno", accessno);
				editor.commit();
				editor.putBoolean("setAccessNo", true).commit();
				editor.putBoolean("setRadioButton", false).commit();
				// Position 0 is the placeholder, so with no country picked the stored server URL
				// is an empty string.
				editor.putString("countryUrl",
						countryList.get(country.getSelectedItemPosition())
								.getCountrySErverUrl()).commit();
				editor.putInt("country_pos",
						country.getSelectedItemPosition()).commit();
				editor.putInt("acc_no",
						access_value.getSelectedItemPosition()).commit();

				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.container, new CallFragment());
				fragmentTransaction.commit();
			}
			if (rb_access.isChecked()) {
				if (!user_access_value.getText().toString().equals("")) {
					current_access_no.setText(user_access_value.getText()
							.toString());
					editor.putString("accessno", user_access_value.getText()
							.toString());
					editor.commit();
					// This URL has no commit of its own; it is written by the commit on the next
					// line, since both use the same editor.
					editor.putString("countryUrl",
							"http://uk1.dialer.example/android/");
					editor.putBoolean("setAccessNo", true).commit();
					editor.putBoolean("setRadioButton", true).commit();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.container,
							new CallFragment());
					fragmentTransaction.commit();
				} else {
					Toast.makeText(getActivity(),
							"Please enter the access number", Toast.LENGTH_LONG).show();
					// Nothing was saved, so the set-up stays on this screen.
					return;
				}
			}
		} else if (!isOnline()
				&& !pref.getString("accessno_result", "").equals("")) {
			if (rb_country.isChecked()) {
				current_access_no.setText(accessno);
				editor.putString("accessno", accessno);
				editor.commit();
				editor.putBoolean("setAccessNo", true).commit();
				editor.putBoolean("setRadioButton", false).commit();
				editor.putString("countryUrl",
						countryList.get(country.getSelectedItemPosition())
								.getCountrySErverUrl()).commit();
				editor.putInt("country_pos",
						country.getSelectedItemPosition()).commit();
				editor.putInt("acc_no",
						access_value.getSelectedItemPosition()).commit();

				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.container,
						new CallFragment());
				fragmentTransaction.commit();
			}
			if (rb_access.isChecked()) {
				if (!user_access_value.getText().toString().equals("")) {
					current_access_no.setText(user_access_value.getText()
							.toString());
					editor.putString("accessno", user_access_value.getText()
							.toString());
					editor.commit();
					editor.putBoolean("setAccessNo", true).commit();
					editor.putString("countryUrl",
							"http://customer.dialer.example/android/")
							.commit();
					editor.putBoolean("setRadioButton", true).commit();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.container,
							new CallFragment());
					fragmentTransaction.commit();
				}else {
					Toast.makeText(getActivity(),
							"Please enter the access number", Toast.LENGTH_LONG).show();
					// Nothing was saved, so the set-up stays on this screen.
					return;
				}

			}
		} else {
			// Offline with no cached list, country mode always stores the fixed default number,
			// whatever the spinner shows.
			if (rb_country.isChecked()) {

				accessno="5550100100";
				current_access_no.setText(accessno);
				editor.putString("accessno", accessno);
				editor.commit();
				editor.putBoolean("setAccessNo", true).commit();
				editor.putBoolean("setRadioButton", false).commit();
				// No list was fetched: the default number goes with the default server.
				editor.putString("countryUrl", "").commit();
				editor.putInt("country_pos",
						country.getSelectedItemPosition()).commit();
				editor.putInt("acc_no",
						access_value.getSelectedItemPosition()).commit();

				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.container, new CallFragment());
				fragmentTransaction.commit();
			}
			if (rb_access.isChecked()) {
				if (!user_access_value.getText().toString().equals("")) {
					current_access_no.setText(user_access_value.getText()
							.toString());
					System.out.println("the user value is "+user_access_value.getText()
							.toString());
					editor.putString("accessno", user_access_value.getText()
							.toString()).commit();
					editor.putString("countryUrl",
							"http://customer.dialer.example/android/")
							.commit();
					editor.putBoolean("setAccessNo", true).commit();
					editor.putBoolean("setRadioButton", true).commit();
					FragmentTransaction fragmentTransaction = getFragmentManager()
							.beginTransaction();
					fragmentTransaction.replace(R.id.container,
							new CallFragment());
					fragmentTransaction.commit();
				} else {
					Toast.makeText(getActivity(),
							"Please enter the access number", Toast.LENGTH_LONG).show();
					// Nothing was saved, so the set-up stays on this screen.
					return;
				}
			}
		}
		// Code 0 is sent when "my_number" holds more than one character, and code 6 otherwise.
		if (pref.getString("my_number", "") != null
				&& pref.getString("my_number", "").length() > 1)
			((IMessanger) getActivity()).send(0, null);
		else
			((IMessanger) getActivity()).send(6, null);
	}

	/**
	 * Fetches the access number list on a background thread; onPostExecute then caches it and
	 * fills the spinner on the UI thread.
	 */
	public class GetAccessNoAPI extends AsyncTask<Void, Integer, String> {

		/**
		 * Reads the body in 4096-byte chunks until read returns zero or -1. Each chunk is turned
		 * into a String with the platform default charset.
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
		}

		@Override
		protected String doInBackground(Void... params) {
			System.out.println("1");
			HttpClient httpclient = new DefaultHttpClient();

			HttpContext localContext = new BasicHttpContext();
			System.out.println("2");

			HttpGet httpget = new HttpGet(
					"http://customer.dialer.example/android/access_number.php");
			HttpResponse response;
			String text = "";
			try {
				// The response status is not checked, so any body returned by the server is passed
				// on as the list text.
				response = httpclient.execute(httpget, localContext);
				System.out.println("3");

				HttpEntity entity = response.getEntity();
				text = getASCIIContentFromEntity(entity);
				System.out.println("the result is " + text);
			} catch (Exception e) {
				// The server can't be reached: the saved list, if any, is kept and shown.
				return accessNumberList.length() > 1 ? accessNumberList : null;
			}
			return text;
		}

		protected void onPostExecute(String results) {

			super.onPostExecute(results);
			System.out.println("4");

			System.out.println("the result is " + results);
			// A null result, from a failed request with nothing cached, leaves the spinner empty.
			// Otherwise the text is cached, which on the fallback path rewrites the same value,
			// and is then parsed.
			if (results != null) {

				try {
					editor.putString("accessno_result", results);
					editor.commit();
					// fill Country & Accessno from SharedPrefs
					fillCountryAndAccessNo();

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

		}
	}

	/**
	 * Help dialog for the typed-number field, opened from the help button; OK only dismisses it.
	 */
	private void popAccessNumber() {


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("                 Info");
		builder.setMessage("Please enter in local dial format");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
			}
		});

		final AlertDialog alert = builder.create();
		alert.show();
	}

}
