/*
 * Lets the user switch native-dialer interception on or off with a toggle and confirm it with a
 * Save button. onCreate opens the "mypref" preferences, and onCreateView inflates the layout and
 * routes Save clicks to onClick. onClick writes the toggle's state through PreferenceUtil and then
 * shows an info dialog. Pressing OK in that dialog sends code 3 to the hosting activity, so the
 * host must implement IMessanger or the cast throws ClassCastException.
 */
package icl.global.dialer.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import icl.global.dialer.R;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.util.PreferenceUtil;

public class EnableNativeDialerFragment extends Fragment implements View.OnClickListener {

	SharedPreferences pref;
	SharedPreferences.Editor editor;

	private ToggleButton toogle_Enable_Dialer;
	private Button btn_Save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = getActivity().getSharedPreferences("mypref", getActivity().MODE_PRIVATE);
		editor = pref.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enable_native_dialer, container, false);

		// The toggle is only read when Save is pressed; this fragment never sets it from stored
		// preferences.
		toogle_Enable_Dialer = (ToggleButton) view.findViewById(R.id.toggleButton);
		btn_Save = (Button) view.findViewById(R.id.btnSave);

		btn_Save.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSave) {
			// Both branches write a value, so every Save overwrites the stored choice.
			if (toogle_Enable_Dialer.isChecked()) {
				PreferenceUtil.getPreferences(getActivity()).setNativeDialerEnable();
				showAlertDialog("Now the gsm2go dialer app will intercept all international calls. You can always change this setting on the Settings page.");

			} else {
				PreferenceUtil.getPreferences(getActivity()).setNativeDialerDisable();
				showAlertDialog("Disabled Auto Dialer, You can also enable this later with Settings screen");
			}

		}
	}

	/**
	 * Builds a one-button info dialog whose OK notifies the host activity and then closes it.
	 */
	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("                 Info");
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				((IMessanger) getActivity()).send(3, null);

				// The host is notified before the dialog is dismissed.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
