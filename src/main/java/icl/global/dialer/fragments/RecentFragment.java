/*
 * Shows the stored recent calls newest first and dials the one the user taps. A tap cleans the
 * stored number into selectNumber, then CallingAndApiFunctionality picks a route from two saved
 * toggles and the network state. With a connection and the callback or quick-dial toggle on,
 * CallbackAndQickDialApi sends an HTTP GET built from saved preferences and reacts to the JSON
 * reply. In every other case except offline callback, the phone dials the saved access number
 * followed by the callee. selectNumber and callBackEnable are fields shared by the click handler
 * and the background task, and pref must be set in onCreateView before any of these paths run.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import icl.global.dialer.R;
import icl.global.dialer.database.DatabaseHandler;
import icl.global.dialer.model.Contact;
import icl.global.dialer.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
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

public class RecentFragment extends Fragment {

    //list for the holding my recent list
    private List<Contact> contactsList;
    //list view for binding the adapter
    private ListView recentCallListView;
    //String for storing the specific number
    private String selectNumber;
    //progress dialog shown while the API call runs
    private ProgressDialog pdial;
    /**
     * Holds the toggles, access number, server URL and own numbers read by every call path;
     * assigned in onCreateView.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Mode string of the last request, written in doInBackground and read in onPostExecute to
     * decide whether a successful reply also dials.
     */
    private String callBackEnable = "";

    public RecentFragment() {
        // Required empty public constructor
    }

    /*
    * create the view for the fragment and holding initialization while inflating the layout
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container,false);
        // Must be assigned before any click, because every call path reads pref without a null
        // check.
        pref = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = pref.edit();

        DatabaseHandler db = new DatabaseHandler(getActivity());

        Log.d("Reading: ", "Reading all contacts..");
        contactsList = db.getAllContacts();
        // reverse the recent calls so the latest comes first
        Collections.reverse(contactsList);

        recentCallListView = (ListView) view.findViewById(R.id.recentCallListView);
        // The adapter and the click handler share contactsList, so a clicked position indexes the
        // same entry that is displayed.
        recentCallListView.setAdapter(new RecentCallAdapter(getActivity(),contactsList));
        recentCallListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selectNumber= contactsList.get(position).getPhoneNumber();
                //trimming the string for removing white spaces
                selectNumber=selectNumber.trim();
                // Removes inner spaces too, e.g. " +1 555 0100 " becomes "+15550100".
                selectNumber=selectNumber.replaceAll(" ","");

                // Removes every literal "+++---" sequence; the plus signs are escaped because
                // replaceAll takes a regex.
                selectNumber = selectNumber.replaceAll("\\+\\+\\+---","");
                // The routing method reads the number from the selectNumber field, not from a
                // parameter.
                CallingAndApiFunctionality();
            }
        });




        return view;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Method for calling the specific user and generating the API IF POSSIBLE
     *
     */
    private void CallingAndApiFunctionality() {
        // Called from the click handler, which already runs on the UI thread, so the Runnable runs
        // immediately there.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A number that is empty after cleaning does nothing.
                    if (!TextUtils.isEmpty(selectNumber)) {
                        boolean quick_dial_button = pref.getBoolean("ENABLE_QUICK_TOGGLE", false);
                        boolean callBackToggleOn = pref.getBoolean("CALL_BACK_TOGGLE", false);

                        if (isOnline()) {
                            String did_number, tempNumber, finalNumber;
                            if (callBackToggleOn) {
                                // Callback wins over quick dial when both toggles are on.
                                new CallbackAndQickDialApi().execute("callbackToggle");
                            } else if (quick_dial_button) {

                                new CallbackAndQickDialApi().execute("quickDailToggle");
                            } else {
                                    // Falls back to "0" when no access number is saved.
                                    did_number = pref.getString("accessno", "0");

                                    tempNumber = selectNumber;
                                    // Drops one leading "+", so "+15550100" becomes "15550100".
                                    if (tempNumber.startsWith("+")) {
                                        tempNumber = tempNumber.substring(1);
                                    }

                                    // Example: access number "18005550100" and callee "15550100"
                                    // give "18005550100,,15550100#".
                                    finalNumber = getDIDFormatedString(did_number, tempNumber);
                                    finalNumber = finalNumber + "#";

                                    // fromParts encodes the scheme-specific part, so the trailing
                                    // "#" is sent as part of the number instead of being read as a
                                    // URI fragment.
                                    Uri number = Uri.fromParts("tel", finalNumber, null);
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);

                                    // ACTION_CALL places the call without a confirmation screen
                                    // and needs the CALL_PHONE permission.
                                    startActivity(callIntent);
                            }

                        } else if (callBackToggleOn) {
                            // Offline with callback on only shows a message; no call is placed.
                            showMessage("Please check your Internet Connection.");
                        } else {
                            // Offline, the quick-dial and plain branches build the same
                            // direct-dial number.
                            if (quick_dial_button){
                                String did_number, tempNumber, finalNumber;

                                did_number = pref.getString("accessno", "0");

                                tempNumber = selectNumber;
                                if (tempNumber.startsWith("+")) {
                                    tempNumber = tempNumber.substring(1);
                                }

                                finalNumber = getDIDFormatedString(did_number, tempNumber);
                                finalNumber = finalNumber + "#";

                                Uri number = Uri.fromParts("tel", finalNumber, null);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, number);

                                startActivity(callIntent);
                            }else {
                                String did_number, tempNumber, finalNumber;

                                did_number = pref.getString("accessno", "0");

                                tempNumber = selectNumber;
                                if (tempNumber.startsWith("+")) {
                                    tempNumber = tempNumber.substring(1);
                                }

                                finalNumber = getDIDFormatedString(did_number, tempNumber);
                                finalNumber = finalNumber + "#";

                                Uri number = Uri.fromParts("tel", finalNumber, null);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, number);

                                startActivity(callIntent);
                            }
                }
            }
            } catch(Exception e){
                // Any failure while routing or dialing is only printed; the user sees nothing.
                e.printStackTrace();
            }
        }
    }

    );

}




    /**
     * Method for show the message on dialog
     * @param message: message content
     */
    public void showMessage(String message) {

        // Needs an attached activity, since getActivity() supplies the dialog context.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle("                 Message");
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alert, int whichButton) {
                alert.dismiss();
            }
        });
        AlertDialog messageAlert = dialog.create();
        messageAlert.show();


    }

    /**
     * Method for checking whether the internet is available or not
     * @return boolean true or false according to the required condition
     */
    public boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // No active network gives false; a network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * method to format numbers to DID format (i.e.,
     * <AccessNumber>,,<UserNumber>)
     */
    private String getDIDFormatedString(String accessno, String number) {
        // Joins the parts without checking them; "123" and "456" give "123,,456".
        return accessno + ",," + number;
    }


    /**
     * params[0] selects the request: "callbackToggle" (any case) builds a callback request, any
     * other value a quick-dial request. A progress dialog is shown in onPreExecute and dismissed
     * in onPostExecute.
     */
    public class CallbackAndQickDialApi extends AsyncTask<String, Integer, String> {


        /**
         * Reads the response body in 4096-byte chunks and joins them as text.
         */
        protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
            InputStream in = entity.getContent();
            StringBuffer out = new StringBuffer();
            int n = 1;
            // n starts at 1 so the loop runs at least once, and it ends when read returns -1 at
            // the end of the stream.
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
            // Not cancelable, so the user waits until the reply is handled.
            pdial.setCancelable(false);
            pdial.setCanceledOnTouchOutside(false);
            pdial.setMessage("Loading...");
            pdial.show();

        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println("1");
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();

            String responseString = "";
            String countryUrl = Utils.buildBaseUrl(pref.getString("countryUrl", ""));
            String url_select = countryUrl;

            // Set on the background thread and read later in onPostExecute.
            callBackEnable = params[0];
            if (params[0].equalsIgnoreCase("callbackToggle")) {
                String cbnum = pref.getString("CALL_BACK_LOCAL_NO", "");

                String username = pref.getString("CALL_BACK_USER_NAME", "");
                // Each value is percent-encoded, so "+" and spaces reach the server as they are.
                url_select += "callback.php?cbnum=" + Uri.encode(cbnum) + "&dest=" + Uri.encode(selectNumber) + "&username=" + Uri.encode(username);
            } else {

                String mynumber = pref.getString("my_number", "");

                // Quick dial sends the saved own number as cli and the tapped number as phone,
                // each percent-encoded.
                url_select += "call.php?cli=" + Uri.encode(mynumber) + "&phone=" + Uri.encode(selectNumber);
            }
            Log.e("quick dial", url_select);

            try {
                // Blocks this background thread until the server answers.
                HttpResponse response = httpClient.execute(new HttpGet(
                        url_select), localContext);
                System.out.println("3");

                responseString = getASCIIContentFromEntity(response
                        .getEntity());

                System.out.println("the result is " + responseString);


            } catch (Exception e) {
                e.printStackTrace();
                // On failure the exception text becomes the result; it is not JSON, so parsing in
                // onPostExecute throws and is only printed.
                responseString = e.getLocalizedMessage();
            }


            return responseString;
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
                // Dismissed before parsing, so the dialog also closes when the reply is malformed.
                pdial.dismiss();

                if (result != null) {


                    // Expects an array whose first object has "status" and "msg", e.g.
                    // [{"status":"1","msg":"Done"}]; a missing key throws JSONException, which is
                    // caught below.
                    JSONArray array = new JSONArray(result);
                    JSONObject object = array.getJSONObject(0);

                    String status = object.getString("status");
                    if (status != null && status.equalsIgnoreCase("1")) {

                        // A successful callback request only shows the server message and does not
                        // dial.
                        if (callBackEnable.equalsIgnoreCase("callbackToggle")) {
                            if (object.getString("msg").length() > 0){
                                Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_LONG).show();}
                        } else {

                            if (object.getString("msg").length() > 0)
                            Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_LONG).show();
                            // A successful quick dial dials just the access number, without the
                            // callee digits.
                            Uri number = Uri.parse("tel:" + pref.getString("accessno", "0"));
                            Intent callIntent = new Intent(Intent.ACTION_CALL, number);

                            startActivity(callIntent);
                        }
                    }


                    // Status "0" shows the server message in a dialog whose two buttons both just
                    // close it; any other status shows nothing.
                    if (status != null && status.equalsIgnoreCase("0")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

                        dialog.setTitle("                 Message");
                        dialog.setMessage(object.getString("msg"));
                        dialog.setPositiveButton("Contact Support", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface alert, int whichButton) {
                                alert.dismiss();
                            }
                        });
                        dialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface alert, int whichButton) {
                                alert.dismiss();
                            }
                        });
                        AlertDialog messageAlert = dialog.create();
                        messageAlert.show();
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
