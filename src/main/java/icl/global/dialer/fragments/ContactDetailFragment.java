/*
 * Shows the numbers of one contact and calls whichever number is tapped. getContacts copies
 * Utils.tempListMulitpleContacts, fills the header from the first entry and gives the list to
 * ContactAdapter, which shows each entry's type and number. A tap copies the entry into static
 * Utils fields and logs the call through DatabaseHandler. Depending on the CALL_BACK_TOGGLE and
 * ENABLE_QUICK_TOGGLE preferences and on connectivity, it then either dials the access number
 * followed by the contact number, or runs CallbackAndQickDialApi to ask the server for a callback
 * or quick dial. Those Utils fields are the state shared by all these steps, and they are cleared
 * once a call or server reply has been handled.
 */
package icl.global.dialer.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

import icl.global.dialer.R;
import icl.global.dialer.database.DatabaseHandler;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.interfaces.OnBackPressed;
import icl.global.dialer.model.Contact;
import icl.global.dialer.model.Contact_Model;
import icl.global.dialer.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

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
 * The host activity must implement IMessanger, because both the back button and the back key cast
 * getActivity() to it.
 */
public class ContactDetailFragment extends Fragment implements OnBackPressed {
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ProgressDialog pdial;
    /**
     * Rows are mapped to this list by position when tapped; Contact_Task also sorts it in place.
     */
    private ArrayList<Contact_Model> contactList;
    private ContactAdapter adapter;
    private ListView listView;
    /**
     * The list the adapter actually shows: the constructor points it at contactList and
     * publishResults replaces it with filter output.
     */
    private ArrayList<Contact_Model> mDisplayedValues;
    Button back_contact_detail = null;
    ImageView ImageTitle = null;
    TextView txtContactName = null;
    TextView txtCompanyName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "mypref" holds the toggles, access number and server settings read below.
        pref = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = pref.edit();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        listView = (ListView) view.findViewById(R.id.myList);
        ImageTitle = (ImageView) view.findViewById(R.id.ImageTitle);
        txtContactName = (TextView) view.findViewById(R.id.txtContactName);
        txtCompanyName = (TextView) view.findViewById(R.id.txtCompanyName);
        back_contact_detail = (Button) view.findViewById(R.id.back_contact_detail);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getContacts writes to the header views and listView, and setListeners attaches to them,
        // so both need the views bound in onCreateView first.
        initData();
        setListeners();
    }

    void initData() {
        getContacts();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a connecting network already
        // counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    void setListeners() {
        back_contact_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IMessanger) getActivity()).send(9, null);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long id) {

                // The position indexes contactList, which matches the rows while mDisplayedValues
                // is still the same list, as the adapter constructor sets it.
                Contact_Model contact = contactList.get(pos);
                // These static fields carry the chosen contact to CallingAndApiFunctionality,
                // addCallDetail and the background request, which read them instead of taking
                // parameters.
                Utils.CONTACT_NUMBER = contact.get_phone_number();
                Utils.CONTACT_NAME = contact.get_name();
                Utils.CONTACT_USER_PHOTO = contact.get_photo();
                Utils.CONTACT_TYPE = contact.get_type();
                CallingAndApiFunctionality();

            }
        });

    }

    public void getContacts() {
        contactList = new ArrayList<Contact_Model>();
        if (contactList != null && contactList.size() > 1) {
            contactList.clear();
        }
        // addAll copies references into a new list, so sorting contactList later leaves the order
        // of Utils.tempListMulitpleContacts unchanged.
        contactList.addAll(Utils.tempListMulitpleContacts);

        // Requires at least one contact whose name is non-empty; otherwise get(0) or charAt(0)
        // throws. The round header badge shows the name's first character on a color chosen by
        // ColorGenerator for that contact object.
        int color1 = ColorGenerator.MATERIAL.getColor(contactList.get(0));
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(String.valueOf(contactList.get(0).get_name().charAt(0)), color1);
        ImageTitle.setImageDrawable(drawable);
        txtContactName.setText(contactList.get(0).get_name());
        // A null or empty company name blanks the field so no old text stays visible.
        if (contactList.get(0).getComp_name() != null && contactList.get(0).getComp_name().length() > 0) {
            txtCompanyName.setText(contactList.get(0).getComp_name());
        } else {
            txtCompanyName.setText("");
        }


        adapter = new ContactAdapter(contactList);
        // set the adapter properties
        listView.setAdapter(adapter);
    }


    /**
     * Returns a photo URI only if the contacts provider holds a Photo data row for this contact
     * id; a null cursor, no rows or any query exception gives null. For id "42" the result is the
     * Contacts content URI with "42" and then the photo directory appended. Long.parseLong runs
     * outside the try, so an id that is not numeric throws NumberFormatException.
     */
    private Uri getPhotoUriFromID(String contactId) {
        try {
            Cursor cursor = getActivity()
                    .getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=?"
                                    + " AND "

                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                    + "'", new String[]{contactId}, null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI,
                Long.parseLong(contactId));

        return Uri.withAppendedPath(person,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    @Override
    public void onBackPressed() {
        ((IMessanger) getActivity()).send(9,
                null);
    }

    private void CallingAndApiFunctionality() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a null or empty number nothing happens: no log entry and no call.
                    if (!TextUtils.isEmpty(Utils.CONTACT_NUMBER)) {
                        // The call is logged before any branch runs, so it is also logged when the
                        // offline callback path only shows a toast.
                        addCallDetail(Utils.CONTACT_NUMBER, Utils.getCurrentSystemDateTime());
                        boolean quick_dial = pref.getBoolean("ENABLE_QUICK_TOGGLE", false);
                        boolean callBack_toggle = pref.getBoolean("CALL_BACK_TOGGLE", false);
                        if (isOnline()) {
                            // Callback takes priority: when both toggles are on, only the callback
                            // request is sent.
                            if (callBack_toggle == true) {
                                new CallbackAndQickDialApi().execute("callbackToggle");
                            } else if (quick_dial == true) {
                                new CallbackAndQickDialApi().execute("quickDailToggle");
                            } else {
                                // Direct dial example: number "+222" and access number "111"
                                // become "222", then "111,,222", then "111,,222#", dialed as a
                                // tel: URI. Without a stored access number, "0" is used.
                                String contactNumber = Utils.CONTACT_NUMBER;
                                if (contactNumber.startsWith("+")) {
                                    contactNumber = contactNumber.substring(1);
                                }
                                String didStr = pref.getString("accessno", "0");
                                String callHash = "#";
                                didStr = getDIDFormatedString(didStr, contactNumber);
                                didStr = didStr + callHash;
                                Uri inUri = Uri.fromParts("tel", didStr, null);
                                Intent inIntent = new Intent(Intent.ACTION_CALL, inUri);
                                startActivity(inIntent);
                                // Only this online direct-dial branch clears the Utils fields
                                // here; the offline dial branches leave them set.
                                ClearValueOnSuccess();
                            }

                        } else {

                            if (callBack_toggle == true) {
                                // When offline with callback on, only a toast is shown, since the
                                // callback needs the server.
                                Toast.makeText(getActivity(), "Please check your Internet Connection.", Toast.LENGTH_SHORT).show();
                            } else if (quick_dial == true) {
                                // When offline, quick dial falls back to the same direct dial as
                                // the default branch, without the server request.
                                String contactNumber = Utils.CONTACT_NUMBER;
                                if (contactNumber.startsWith("+")) {
                                    contactNumber = contactNumber.substring(1);
                                }
                                String didStr = pref.getString("accessno", "0");
                                String callHash = "#";
                                didStr = getDIDFormatedString(didStr, contactNumber);
                                didStr = didStr + callHash;
                                Uri inUri = Uri.fromParts("tel", didStr, null);
                                Intent inIntent = new Intent(Intent.ACTION_CALL, inUri);
                                startActivity(inIntent);
                            } else {
                                String contactNumber = Utils.CONTACT_NUMBER;
                                if (contactNumber.startsWith("+")) {
                                    contactNumber = contactNumber.substring(1);
                                }
                                String didStr = pref.getString("accessno", "0");
                                String callHash = "#";
                                didStr = getDIDFormatedString(didStr, contactNumber);
                                didStr = didStr + callHash;
                                Uri inUri = Uri.fromParts("tel", didStr, null);
                                Intent inIntent = new Intent(Intent.ACTION_CALL, inUri);
                                startActivity(inIntent);
                            }
                        }

                    }


                } catch (Exception e) {
                    // Every failure is only printed, including a SecurityException from
                    // ACTION_CALL when the app lacks call permission.
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Joins the access number and the contact number with a pause (",,").
     */
    private String getDIDFormatedString(String str, String contactNumber) {
        // Example: "111" and "222" give "111,,222"; the caller then appends "#".
        return str + ",," + contactNumber;
    }


    private void addCallDetail(String number, String time) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        Log.d("Insert: ", "Inserting ..");

        // Called from CallingAndApiFunctionality with Utils.CONTACT_NUMBER itself, so this
        // comparison succeeds and the name, photo and type are stored; other numbers get blank
        // details.
        if (Utils.CONTACT_NUMBER.equalsIgnoreCase(number)) {
            db.addContact(new Contact(0, Utils.CONTACT_NAME, number, time, Utils.CONTACT_USER_PHOTO, Utils.CONTACT_TYPE));
        } else {
            db.addContact(new Contact(0, "", number, time, "", ""));
        }
    }

    /**
     * Clear value on successfully fire call
     */
    private void ClearValueOnSuccess() {
        // Empty strings rather than null, so a later TextUtils.isEmpty check treats the number as
        // absent and equalsIgnoreCase in addCallDetail cannot fail on null.
        Utils.CONTACT_NUMBER = "";
        Utils.CONTACT_NAME = "";
        Utils.CONTACT_USER_PHOTO = "";
        Utils.CONTACT_TYPE = "";
    }

    /**
     * Requests a callback or quick dial from the server and handles its reply.
     */
    public class CallbackAndQickDialApi extends AsyncTask<String, Integer, String> {
        /**
         * Reads the body in 4096-byte chunks until read returns 0 or -1, decoding each chunk with
         * the platform default charset.
         */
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
            // The dialog cannot be cancelled by the user; onPostExecute is where it gets
            // dismissed.
            pdial = new ProgressDialog(getActivity());
            pdial.setCancelable(false);
            pdial.setCanceledOnTouchOutside(false);
            pdial.setMessage("Loading...");
            pdial.show();
        }

        @Override
        protected String doInBackground(String... params) {
            System.out.println("1");
            String url;
            HttpClient httpClient = new DefaultHttpClient();
            HttpContext localContext = new BasicHttpContext();
            // Both request URLs start from this base, built by Utils.buildBaseUrl from the stored
            // countryUrl, which is "" if unset.
            String countryUrl = Utils.buildBaseUrl(pref.getString("countryUrl",""));

            // "callbackToggle" selects the callback request; any other argument, including
            // "quickDailToggle", selects call.php.
            if (params[0].equalsIgnoreCase("callbackToggle")) {
                String cbLocalNo = pref.getString("CALL_BACK_LOCAL_NO", "");
                String userName = pref.getString("CALL_BACK_USER_NAME", "");
                // Utils.CONTACT_NUMBER is read here on the worker thread, so it must not be
                // cleared until onPostExecute; each value is encoded, so "+" reaches the server.
                url = countryUrl + "callback.php?cbnum=" + Uri.encode(cbLocalNo) + "&dest=" + Uri.encode(Utils.CONTACT_NUMBER) + "&username=" + Uri.encode(userName);
            } else {
                // Sends the user's own stored number as cli and the chosen contact as phone, each
                // URI-encoded.
                url = countryUrl + "call.php?cli=" + Uri.encode(pref.getString("my_number", "")) + "&phone=" + Uri.encode(Utils.CONTACT_NUMBER);
            }

            Log.e("quick dial", url);
            try {
                // Runs on the worker thread; AsyncTask hands the return value to onPostExecute on
                // the main thread.
                HttpResponse response = httpClient.execute(new HttpGet(url), localContext);


                System.out.println("3");
                String result = getASCIIContentFromEntity(response.getEntity());
                System.out.println("the result is " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception message becomes the result, so onPostExecute tries to parse it as
                // JSON; text that is not JSON ends in the JSONException handler, while a null
                // message skips all handling.
                return e.getLocalizedMessage();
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
            if (getActivity() == null) {
                ClearValueOnSuccess();
                return;
            }
            try {
                pdial.dismiss();
                if (result != null) {

                    // The reply must be a JSON array whose first object has a "status" string and
                    // a "msg" string; a missing key throws JSONException and reaches the catch
                    // below.
                    JSONArray ja = new JSONArray(result);
                    JSONObject jobj = ja.getJSONObject(0);
                    String status = jobj.getString("status");
                    if (status != null && status.equalsIgnoreCase("1")) {
                        // The toggle is read again at reply time rather than taken from the
                        // request argument.
                        boolean callBack_toggle = pref.getBoolean("CALL_BACK_TOGGLE", false);
                        if (callBack_toggle != true) {
                            if (jobj.getString("msg").length() > 0)
                                Toast.makeText(getActivity(), jobj.getString("msg"), Toast.LENGTH_LONG).show();
                            // Dials only the access number: the contact number was already sent to
                            // the server in the request.
                            Uri inUri = Uri.parse("tel:" + pref.getString("accessno", "0"));
                            Intent inIntent = new Intent(Intent.ACTION_CALL, inUri);
                            startActivity(inIntent);
                        } else {
                            if (jobj.getString("msg").length() > 0)
                                Toast.makeText(getActivity(), jobj.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }

                    // Status "0" shows the server's message in a dialog; any other status shows
                    // nothing.
                    if (status != null && status.equalsIgnoreCase("0")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("                 Message");
                        alertDialog.setMessage(jobj.getString("msg"));
                        alertDialog.setPositiveButton("Contact Support", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();


                            }
                        });
                        alertDialog.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.create().show();
                    }
                    // Cleared for every parsed reply whatever its status, so the next tap starts
                    // with empty fields.
                    ClearValueOnSuccess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Also runs when the reply is not JSON, such as an exception message from
                // doInBackground.
                ClearValueOnSuccess();
            }
        }
    }


    public class NameComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            // Case-sensitive UTF-16 order, so uppercase names sort before lowercase: "Zed" comes
            // before "apple". A null name throws NullPointerException.
            return ((Contact_Model) obj1).get_name().compareTo(((Contact_Model) obj2).get_name());
        }
    }

    /**
     * Shows one row per entry of mDisplayedValues and filters by name prefix, writing the result
     * into the fragment's mDisplayedValues field.
     */
    public class ContactAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Contact_Model> mOriginalValues;

        public ContactAdapter(ArrayList<Contact_Model> contacts) {
            this.mOriginalValues = contacts;
            // Both fields refer to the same list object, so changes to contactList show up here
            // without a copy.
            mDisplayedValues = this.mOriginalValues;
        }

        @Override
        public int getCount() {
            return (mDisplayedValues != null) ? mDisplayedValues.size() : 0;

        }

        @Override
        public Object getItem(int position) {
            return mDisplayedValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, ignoring convertView.
            convertView = getActivity().getLayoutInflater().inflate(
                    R.layout.item_contact_detail, parent, false);

            Contact_Model c = mDisplayedValues.get(position);
            int color1 = ColorGenerator.MATERIAL.getColor(c);


            TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
            TextView txtContact = (TextView) convertView.findViewById(R.id.txt_contact);

            LinearLayout main_view = (LinearLayout) convertView.findViewById(R.id.contact_parent_layout);
            if (c != null) {
                // Shows the entry's type label beside its number; the name appears only in the
                // header.
                txtName.setText(c.get_type());
                txtContact.setText(c.get_phone_number());

            }
            return convertView;
        }


        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Contact_Model> filteredArrayList = new ArrayList<Contact_Model>();
                    // This is null only when the adapter was built with a null list; the current
                    // display list is then saved as the full set.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Contact_Model>(mDisplayedValues); // saves the original data in mOriginalValues
                    }
                    /********************
                     *
                     * If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     * else does the Filtering and returns filteredArrayList(Filtered)
                     *
                     ********************/
                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is a case-insensitive prefix test on the name: "Jo" becomes
                        // "jo", which matches "John" but not "Ajoy".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).get_name();
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                filteredArrayList.add(mOriginalValues.get(i));
                            }
                        }
                        results.count = filteredArrayList.size();
                        results.values = filteredArrayList;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the displayed list and redraws; an empty or null constraint
                    // restores the full list.
                    mDisplayedValues = (ArrayList<Contact_Model>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

    }




    /**
     * Reloads the contacts, sorts them by name off the main thread and then rebuilds the adapter,
     * showing a progress dialog meanwhile.
     */
    public class Contact_Task extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "Loading",
                    "Please wait...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            getContacts();

            if (contactList != null && contactList.size() > 0) {
                // Sorting works on contactList only, because getContacts copied the entries into a
                // new list.
                Collections.sort(contactList, new NameComparator());
            }

            return null;


        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                // Guarded by the isShowing check, so a dialog that is already closed is not closed
                // again.
                dialog.cancel();
                dialog.dismiss();
            }

            if (contactList != null && contactList.size() > 0) {

                // An empty list keeps the adapter set up earlier instead of replacing it.
                adapter = new ContactAdapter(contactList);
                // set the adapter properties
                listView.setAdapter(adapter);
            }


        }
    }


    /**
     * Progress dialog for Contact_Task, separate from pdial, which CallbackAndQickDialApi uses.
     */
    ProgressDialog dialog;


}
