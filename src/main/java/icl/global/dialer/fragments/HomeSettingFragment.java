/*
 * Settings home screen that shows the stored access number and the user's own number, three
 * toggles (quick dial, callback, intercept) and three info buttons. onAttach keeps the host
 * activity as IMessanger, and onCreateView opens "mypref", caches the callback credentials and
 * routes every click to onClick. onActivityCreated then sets the toggles and texts from stored
 * values, and onResume refreshes only the callback toggle. onClick either sends a numeric code to
 * the host for row taps or writes toggle states back: quick dial and callback go to "mypref", and
 * intercept goes through PreferenceUtil.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import icl.global.dialer.R;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.util.PreferenceUtil;

public class HomeSettingFragment extends Fragment implements View.OnClickListener {

	RelativeLayout layout_myno = null;
	RelativeLayout layout_accessno = null;
	RelativeLayout layout_toggle = null;
	RelativeLayout layout_contact = null;
	TextView txt_AccessNumber = null;
	TextView txt_MobileNo = null;
	/**
	 * Set in onAttach, which casts the activity, so a host that does not implement IMessanger
	 * fails there with ClassCastException.
	 */
	IMessanger iMessanger;
	SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private ToggleButton toggleButton;
	private ToggleButton callbackToggleButton;
	private ToggleButton interceptToggleButton;
	private RelativeLayout layout_callback_toggle;
	/**
	 * Assigned only in onCreateView, so credentials saved later are seen only when the view is
	 * recreated.
	 */
	private String callBackUserName, callLocalNo;
	private ImageButton imgBtnCallbackInfo, imgBtnQuickDailInfo, imgBtnInterceptDailInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home_setting, container, false);

		// Opened here because onActivityCreated and onResume, which use pref, always run after
		// onCreateView.
		pref = getActivity().getSharedPreferences("mypref", getActivity().MODE_PRIVATE);
		editor = pref.edit();
		callBackUserName = pref.getString("CALL_BACK_USER_NAME", "");
		callLocalNo = pref.getString("CALL_BACK_LOCAL_NO", "");

		layout_myno = (RelativeLayout) view.findViewById(R.id.layout_myno);
		layout_accessno = (RelativeLayout) view.findViewById(R.id.layout_accessno);
		layout_contact = (RelativeLayout) view.findViewById(R.id.layout_contact);
		txt_AccessNumber = (TextView) view.findViewById(R.id.txt_AccessNumber);
		txt_MobileNo = (TextView) view.findViewById(R.id.txt_MobileNo);
		toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
		callbackToggleButton = (ToggleButton) view.findViewById(R.id.callbackToggleButton);
		layout_callback_toggle = (RelativeLayout) view.findViewById(R.id.layout_callback_toggle);
		// A tap on this row always sends code 7, whatever the callback toggle's state.
		layout_callback_toggle.setOnClickListener(this);
		imgBtnCallbackInfo = (ImageButton) view.findViewById(R.id.imgBtnCallbackInfo);
		imgBtnQuickDailInfo = (ImageButton) view.findViewById(R.id.imgBtnQuickDailInfo);
		imgBtnInterceptDailInfo = (ImageButton) view.findViewById(R.id.imgBtnInterceptDailInfo);
		interceptToggleButton = (ToggleButton) view.findViewById(R.id.intercept_toogle_button);

		layout_accessno.setOnClickListener(this);
		layout_contact.setOnClickListener(this);
		layout_myno.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		callbackToggleButton.setOnClickListener(this);
		interceptToggleButton.setOnClickListener(this);
		imgBtnCallbackInfo.setOnClickListener(this);
		imgBtnQuickDailInfo.setOnClickListener(this);
		imgBtnInterceptDailInfo.setOnClickListener(this);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// checking is callback is enabled or not
		if (pref.getBoolean("CALL_BACK_TOGGLE", false)) {
			callbackToggleButton.setChecked(true);
		} else {
			callbackToggleButton.setChecked(false);
		}

		// The intercept state is read through PreferenceUtil, not from a "mypref" key.
		if (PreferenceUtil.getPreferences(getActivity()).is_Native_dialer_Enable()) {
			interceptToggleButton.setChecked(true);
		} else {
			interceptToggleButton.setChecked(false);
		}

		// checking is quick dail is enabled or not
		if (pref.getBoolean("ENABLE_QUICK_TOGGLE", true)) {
			// The default is true, so on a fresh install the missing key shows quick dial as on,
			// and the write-back stores that true explicitly.
			toggleButton.setChecked(true);
			editor.putBoolean("ENABLE_QUICK_TOGGLE", toggleButton.isChecked());
			editor.commit();

		} else {
			toggleButton.setChecked(false);
			editor.putBoolean("ENABLE_QUICK_TOGGLE", toggleButton.isChecked());
			editor.commit();
		}

		// The access number is shown only when it is longer than one character; an empty or
		// one-character value shows blank.
		if (pref.getString("accessno", "") != null && pref.getString("accessno", "").length() > 1) {
			txt_AccessNumber.setText(pref.getString("accessno", ""));
		} else {
			txt_AccessNumber.setText("");
		}

		if (pref.getString("my_number", "") != null && pref.getString("my_number", "").length() > 1) {
			txt_MobileNo.setText(pref.getString("my_number", ""));
		} else {
			txt_MobileNo.setText("");
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// The listener is captured before super.onAttach, so it is available to every later
		// callback.
		iMessanger = (IMessanger) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// checking is callback is enabled or not
		if (pref.getBoolean("CALL_BACK_TOGGLE", false)) {
			callbackToggleButton.setChecked(true);
		} else {
			callbackToggleButton.setChecked(false);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.layout_accessno) {
			iMessanger.send(1, null);
		}
		if (id == R.id.layout_contact) {
			iMessanger.send(5, null);
		}
		if (id == R.id.layout_myno) {
			iMessanger.send(6, null);
		}

		// A ToggleButton flips its checked state before the click listener runs, so isChecked
		// gives the new state.
		if (id == R.id.toggleButton) {

			editor.putBoolean("ENABLE_QUICK_TOGGLE", toggleButton.isChecked());
			editor.commit();

		}

		if (id == R.id.callbackToggleButton) {

			if (callbackToggleButton.isChecked()) {
				// no callback credentials stored yet, open the callback setup screen
				if (TextUtils.isEmpty(callBackUserName) && TextUtils.isEmpty(callLocalNo)) {
					iMessanger.send(7, null);

				} else {
					editor.putBoolean("CALL_BACK_TOGGLE", callbackToggleButton.isChecked());
					editor.commit();
				}

			} else {
				editor.putBoolean("CALL_BACK_TOGGLE", callbackToggleButton.isChecked());
				editor.commit();
			}

		}

		if (id == R.id.imgBtnQuickDailInfo) {
			String msg = "When Quick Dial is ON, we use a tiny little bit of data for setting up the call. This speeds up the connection process.\n"

					+ "We do not use data for the call itself. The call will be a pure cellular connection, not VoIP.\n"

					+ "This feature is only available with an active data connection";

			showAlertDialog(msg);
		}

		if (id == R.id.imgBtnCallbackInfo) {

			String msg = "We recommend enabling callback when there is no local access number available in your current location.\n"

					+ "You will need to enter your current SIM card number in the international format (+CountryCodeNumber) and your gsm2go customer number\n"

					+ "Please note that this feature is available only with a data connection (data is used for call setup, not for the call itself)";

			showAlertDialog(msg);

		}

		if (id == R.id.layout_callback_toggle) {
			iMessanger.send(7, null);
		}

		// Interception is written immediately with no confirmation dialog.
		if (id == R.id.intercept_toogle_button) {
			if (interceptToggleButton.isChecked()) {
				PreferenceUtil.getPreferences(getActivity()).setNativeDialerEnable();
			} else {
				PreferenceUtil.getPreferences(getActivity()).setNativeDialerDisable();
			}
		}

		if (id == R.id.imgBtnInterceptDailInfo) {
			// Unlike the other two info texts, this message comes from string resources.
			String msg = getResources().getString(R.string.intercept_dialer_message);

			showAlertDialog(msg);
		}
	}

	/**
	 * Shows the message in a dialog whose OK button only dismisses it.
	 */
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("                 Info");
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.create().show();

	}

}
