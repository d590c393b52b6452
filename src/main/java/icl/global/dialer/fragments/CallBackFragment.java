/*
 * Edits the callback number and customer user name kept in the "mypref" preferences. The fields
 * are filled from CALL_BACK_LOCAL_NO and CALL_BACK_USER_NAME when the view is built. Save checks
 * both values, stores them with CALL_BACK_TOGGLE set to true, and returns to the settings screen
 * through the host's send(3). Back returns there without saving. The host must implement
 * IMessanger, because onAttach casts to it.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import icl.global.dialer.R;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.util.Utils;

/**
 * Callback set-up: the user's current callback number and customer user name, which every
 * callback.php request sends. Saving them turns callback on.
 */
public class CallBackFragment extends Fragment implements View.OnClickListener {

	IMessanger iMessanger;
	Button btnSave = null;
	Button btn_back = null;
	EditText editCallbackNumber = null;
	EditText editUserName = null;
	SharedPreferences pref;
	SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_callback, container, false);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		editCallbackNumber = (EditText) view.findViewById(R.id.editCallbackNumber);
		editUserName = (EditText) view.findViewById(R.id.editUserName);
		// This is the same preference file that Home reads, so values saved here are seen by the
		// rest of the app.
		pref = getActivity().getSharedPreferences("mypref", getActivity().MODE_PRIVATE);
		editor = pref.edit();
		editCallbackNumber.setText(pref.getString("CALL_BACK_LOCAL_NO", ""));
		editUserName.setText(pref.getString("CALL_BACK_USER_NAME", ""));
		btn_back.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement IMessanger.
		iMessanger = (IMessanger) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_back) {
			iMessanger.send(3, null);
		}
		if (id == R.id.btnSave) {
			// The input is trimmed, so a field holding only spaces counts as empty and is refused
			// with a toast.
			String callbackNumber = editCallbackNumber.getText().toString().trim();
			String userName = editUserName.getText().toString().trim();
			// The number is checked first, so when both fields are empty only the number toast
			// shows.
			if (callbackNumber.length() < 1) {
				Toast.makeText(getActivity(), "Please enter your current number as +CountryCodeNumber", Toast.LENGTH_SHORT).show();
			} else if (userName.length() < 1) {
				Toast.makeText(getActivity(), "Please enter your customer user name", Toast.LENGTH_SHORT).show();
			} else {
				Utils.hideKeyboard(v, getActivity());
				editor.putString("CALL_BACK_LOCAL_NO", callbackNumber);
				editor.putString("CALL_BACK_USER_NAME", userName);
				// Saving always turns callback on. Only a non-empty pair of values gets this far.
				editor.putBoolean("CALL_BACK_TOGGLE", true);
				// commit writes synchronously, so the settings screen opened next reads the new
				// values.
				editor.commit();
				iMessanger.send(3, null);
			}
		}
	}
}
