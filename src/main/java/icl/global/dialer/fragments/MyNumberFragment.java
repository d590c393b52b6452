/*
 * Collects the user's own phone number, submits it to the server's cli.php endpoint, and stores it
 * under "my_number" only when the server accepts it. onClick rejects empty input with a toast;
 * otherwise it trims the text into myNo and starts PostMyNumber. That AsyncTask shows a blocking
 * progress dialog, performs an HTTP GET in the background, and on the UI thread parses the reply
 * as a JSON array whose first object carries "status" and "msg". Status "1" saves the number and
 * shows a dialog whose OK sends code 0 to the host. Status "0" shows the server message and offers
 * to send code 5.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import icl.global.dialer.R;
import icl.global.dialer.interfaces.IMessanger;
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

public class MyNumberFragment extends Fragment implements View.OnClickListener {

	IMessanger iMessanger;
	Button btnSave = null;
	EditText editNumber = null;
	/**
	 * Shared between onClick and PostMyNumber: it is set before execute() and read in both
	 * doInBackground and onPostExecute.
	 */
	String myNo = null;
	Button btn_back = null;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute.
	 */
	ProgressDialog pdial = null;
	String savedNumber, enableDialer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_number, container, false);
		btn_back = (Button) view.findViewById(R.id.btn_back);
		btnSave = (Button) view.findViewById(R.id.btnSave);
		editNumber = (EditText) view.findViewById(R.id.editNumber);
		pref = getActivity().getSharedPreferences("mypref", getActivity().MODE_PRIVATE);
		editor = pref.edit();
		savedNumber = pref.getString("my_number", "");
		enableDialer = pref.getString("enable_dialer", "");
		// Pre-fills the field only when the stored number is longer than one character.
		if (pref.getString("my_number", "") != null && pref.getString("my_number", "").length() > 1) {
			editNumber.setText(pref.getString("my_number", ""));
		} else {
			editNumber.setText("");
		}
		btn_back.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		iMessanger = (IMessanger) activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_back) {
			iMessanger.send(3, null);
		}
		if (id == R.id.btnSave) {
			if (editNumber.getText().toString() != null && editNumber.getText().toString().length() >= 1) {

				// The keyboard is hidden before the request so it does not cover the progress
				// dialog.
				Utils.hideKeyboard(v, getActivity());
				myNo = editNumber.getText().toString().trim();
				new PostMyNumber().execute();
			} else {
				Toast.makeText(getActivity(), "Please enter CountryCodeNumber", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("                 Info");
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				((IMessanger) getActivity()).send(0, null);

				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	public class PostMyNumber extends AsyncTask<Void, Integer, String> {

		// reads the whole response body into a string
		protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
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
			// Non-cancelable, so the user cannot act until onPostExecute dismisses it.
			pdial = new ProgressDialog(getActivity());

			pdial.setCancelable(false);
			pdial.setCanceledOnTouchOutside(false);
			pdial.setMessage("Loading...");
			pdial.show();

		}

		@Override
		protected String doInBackground(Void... params) {

			System.out.println("1");
			HttpClient client = new DefaultHttpClient();
			BasicHttpContext localContext = new BasicHttpContext();
			// The host comes from the stored "countryUrl" value as formatted by
			// Utils.buildBaseUrl.
			String baseUrl = Utils.buildBaseUrl(pref.getString("countryUrl", ""));
			// Example: myNo "+123" gives baseUrl followed by "cli.php?cli=%2B123".
			String URL = baseUrl + "cli.php?cli=" + Uri.encode(myNo);
			System.out.println("2");
			Log.e("mynumber", "" + URL);

			String result = null;
			HttpGet get = new HttpGet(URL);

			try {
				HttpResponse httpResponse = client.execute(get, localContext);
				System.out.println("3");

				result = getASCIIContentFromEntity(httpResponse.getEntity());
				System.out.println("the result is " + result);

			} catch (Exception e) {
				// On any failure the exception message is returned in place of a body.
				// onPostExecute then fails to parse it as JSON, so only the progress dialog
				// closes.
				return e.getLocalizedMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			System.out.println("4");
			System.out.println("the result is " + result);
			Log.e("mynumber res", "" + result);
			try {
				// Dismissed first, so it closes even when parsing throws.
				pdial.dismiss();
				if (result != null) {

					// Expected shape: [{"status":"1"}]. A missing element or key throws
					// JSONException, which is caught below.
					JSONArray jArray = new JSONArray(result);
					JSONObject obj = jArray.getJSONObject(0);
					String status = obj.getString("status");
					// Statuses other than "1" and "0" show nothing.
					if (status != null && status.equalsIgnoreCase("1")) {

						editor.putString("my_number", myNo);
						editor.commit();
						showAlertDialog("Your number " + myNo + " is accepted and saved, Setup complete Thank you");
					}

					if (status != null && status.equalsIgnoreCase("0")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("                 Message");
						// The server's own "msg" text is shown as is.
						builder.setMessage(obj.getString("msg"));
						builder.setPositiveButton("Contact Support", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								// Contact Support dismisses first and then sends code 5, the same
								// code HomeSettingFragment sends for its contact row.
								iMessanger.send(5, null);
							}
						});
						builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			} catch (JSONException e) {
				// unparseable response, nothing to show
			}
		}
	}

}
