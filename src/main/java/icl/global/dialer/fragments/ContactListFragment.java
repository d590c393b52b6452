/*
 * Loads the device's phone-number rows into a searchable list and, when a row is tapped, gathers
 * every number whose contact name matches (ignoring case) into a shared static list before
 * signalling the host activity. Contact_Task drives loading: getContacts runs on a background
 * thread, makes two extra provider queries per row for the company name, fills contactList and
 * derives the de-duplicated mainList, and onPostExecute builds the adapter on the UI thread.
 * Typing in the search box filters by name or company prefix and replaces mDisplayedValues, which
 * the click handler indexes. The host activity must implement IMessanger, since onAttach casts it.
 * The remaining methods turn Utils.CONTACT_NUMBER and saved preferences into either a direct call
 * through an access number or an HTTP request followed by a call.
 */
package icl.global.dialer.fragments;

import android.app.Activity;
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import icl.global.dialer.model.Contact;
import icl.global.dialer.model.Contact_Model;
import icl.global.dialer.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListFragment extends Fragment {

    private ListView listView;
    private ContactAdapter adapter;
    private EditText edt_search;
    /**
     * Every phone row, so a person with several numbers appears several times; the click handler
     * searches this list to regroup them.
     */
    private ArrayList<Contact_Model> contactList;
    /**
     * The list currently on screen: the adapter constructor sets it and each filter result
     * replaces it, so click positions always refer to it.
     */
    private ArrayList<Contact_Model> mDisplayedValues;
    /**
     * One entry per display name, sorted by name; this is what the adapter is built from.
     */
    private ArrayList<Contact_Model> mainList;
    /**
     * Progress dialog for the HTTP request, separate from the contact-loading dialog below.
     */
    private ProgressDialog pdial;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    ProgressDialog dialog;
    /**
     * Set in onAttach from the host activity.
     */
    IMessanger iMessanger;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the dialing settings read later, such as ENABLE_QUICK_TOGGLE, CALL_BACK_TOGGLE,
        // accessno, countryUrl and my_number.
        pref = getActivity().getSharedPreferences("mypref", Context.MODE_PRIVATE);
        editor = pref.edit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        edt_search = (EditText) view.findViewById(R.id.edt_search);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView and edt_search are already bound when the task and
        // listeners use them.
        initData();
        setListeners();
    }

    void initData() {

        // The task skips the provider query when mainList is already filled, so a recreated view
        // on the same fragment instance reuses the loaded contacts.
        new Contact_Task().execute();

    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Connecting also counts as online; with no active network getActiveNetworkInfo returns
        // null and the result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    void setListeners() {


        //set listener to app ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A fresh list on each tap, so numbers from an earlier tap never carry over.
                Utils.tempListMulitpleContacts = new ArrayList<>();
                // The position refers to the filtered list on screen, so the right contact is
                // picked while a search is active.
                Contact_Model mContact = mDisplayedValues.get(position);
                // Example: "Ann" with a mobile and a work number has two rows in contactList but
                // one in mainList; tapping her row copies both rows into the shared list.
                for (int i = 0; i < contactList.size(); i++) {
                    if (mContact.get_name().equalsIgnoreCase(contactList.get(i).get_name())) {
                        Contact_Model model = new Contact_Model();
                        model.set_id(contactList.get(i).get_id());
                        model.set_name(contactList.get(i).get_name());
                        model.set_phone_number(contactList.get(i).get_phone_number());
                        model.set_photo(contactList.get(i).get_photo());
                        model.set_type(contactList.get(i).get_type());
                        model.setComp_name(contactList.get(i).getComp_name());
                        Utils.tempListMulitpleContacts.add(model);
                    }
                }

                //fall back to the tapped contact when no name matched
                if (Utils.tempListMulitpleContacts.size() < 1) {
                    Utils.tempListMulitpleContacts.add(mContact);
                }

                // The grouped numbers travel through Utils.tempListMulitpleContacts, so the
                // message itself carries no payload.
                iMessanger.send(10, null);

            }
        });


        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-filters on the whole current text, not only the changed
                // characters.
                // With no contacts there is no adapter, and nothing to filter.
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException when the host activity does not implement IMessanger.
        iMessanger = (IMessanger) activity;
        super.onAttach(activity);
    }


    /**
     * Maps an aggregate contact id to the _ID of the first raw contact the provider returns. It
     * returns "-1" when no raw contact matches and null when the query yields no cursor.
     */
    private String getRawContactId(String contactId) {
        String[] projection = new String[]{ContactsContract.RawContacts._ID};
        String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";
        String[] selectionArgs = new String[]{contactId};
        Cursor c = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, selectionArgs, null);
        if (c == null)
            return null;
        int rawContactId = -1;
        if (c.moveToFirst()) {
            int idColumnIndex = c.getColumnIndex(ContactsContract.RawContacts._ID);
            rawContactId = c.getInt(idColumnIndex);

        }
        c.close();

        return String.valueOf(rawContactId);
    }


    /**
     * Returns the organization's company value for one raw contact, or null when there is no
     * cursor, no organization row, or any exception. An id of "-1" matches no row, so it also
     * gives null.
     */
    private String getCompanyName(String rawContactId) {
        String orgWhere = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String companyName = null;

        try {
            String[] orgWhereParams = new String[]{rawContactId,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
            Cursor cur = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
            if (cur == null)
                return null;
            if (cur.moveToFirst()) {
                companyName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
            }
            cur.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return companyName;
    }


    /**
     * Phone.CONTENT_URI yields one row per phone number, sorted by display name. Each row costs
     * two more queries for the raw contact and company, which is why this runs inside
     * Contact_Task's doInBackground.
     */
    public void getContacts() {

        contactList = new ArrayList<Contact_Model>();


        Cursor contacts = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                "display_name ASC");

        while (contacts.moveToNext()) {


            String id = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String rawContactId = getRawContactId(id);
            String Compname = getCompanyName(rawContactId);
            String phoneNumber = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String image_uri = contacts.getString(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            int type = contacts.getInt(contacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));


            // Rows without a number are skipped and never reach either list.
            if (phoneNumber != null) {
                Contact_Model contact_model = new Contact_Model();
                contact_model.set_name(name);
                contact_model.set_phone_number(phoneNumber);
                // A missing company is stored as "", so the search filter can call toLowerCase on
                // it without a null check.
                if (Compname != null && Compname.length() > 0) {
                    contact_model.setComp_name(Compname);
                } else {
                    contact_model.setComp_name("");
                }
                contact_model.set_photo(image_uri);

                // Types other than these four leave the type unset.
                switch (type) {
                    case Phone.TYPE_HOME:
                        contact_model.set_type("(Home)");
                        break;
                    case Phone.TYPE_MOBILE:
                        contact_model.set_type("(Mobile)");
                        break;

                    case Phone.TYPE_WORK:
                        contact_model.set_type("(Work)");
                        break;


                    case Phone.TYPE_OTHER:
                        contact_model.set_type("(Other)");
                        break;


                }
                contactList.add(contact_model);
            }
        }
        contacts.close();
        mainList = new ArrayList<>();
        // mainList keeps one model per exact display name; contactList keeps all rows for the
        // click handler.
        mainList.addAll(clearListFromDuplicateFirstName(contactList));


    }


    // Keep one contact per display name (the last one seen), in first-seen order
    private ArrayList<Contact_Model> clearListFromDuplicateFirstName(ArrayList<Contact_Model> myList) {
        // Example: [Ann(111), Bob, Ann(222)] becomes [Ann(222), Bob]. Keys are compared exactly,
        // so "ann" and "Ann" stay separate here even though the click handler treats them as one.
        Map map = new LinkedHashMap();
        for (int i = 0; i < myList.size(); i++) {
            map.put(myList.get(i).get_name(), myList.get(i));
        }

        return new ArrayList(map.values());
    }


    /**
     * Returns the contact's photo directory URI only when a Photo data row exists for that
     * contact, and null otherwise or on any query exception. Parsing happens after the try, so a
     * non-numeric id throws to the caller.
     */
    private Uri getPhotoUriFromID(String contactId) {
        try {
            Cursor cursor = getActivity().getContentResolver()
                    .query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=? AND "
                                    + ContactsContract.Data.MIMETYPE + "=?",
                            new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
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
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }


    /**
     * mOriginalValues is the unfiltered list. The constructor points the fragment's
     * mDisplayedValues at the same list, so the display starts unfiltered.
     */
    public class ContactAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Contact_Model> mOriginalValues;

        public ContactAdapter(ArrayList<Contact_Model> myList) {
            this.mOriginalValues = myList;
            mDisplayedValues = myList;
        }

        @Override
        public int getCount() {
            if (mDisplayedValues != null) {
                return mDisplayedValues.size();
            } else {
                return 0;
            }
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

            // A new row view is inflated on every call; convertView is not reused.
            View v = getActivity().getLayoutInflater().inflate(R.layout.item_contact, parent, false);


            Contact_Model contactModel = mDisplayedValues.get(position);
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // The tile color is picked from the material palette using the model object as the
            // key.
            int color1 = generator.getColor(contactModel);

            TextView txt_contactName = (TextView) v.findViewById(R.id.txt_name);
            TextView txt_contact_number = (TextView) v.findViewById(R.id.txt_contact);
            ImageView thumbIcon = (ImageView) v.findViewById(R.id.thumbIcon);
            LinearLayout parentLayout = (LinearLayout) v.findViewById(R.id.contact_parent_layout);

            if (contactModel != null) {
                txt_contactName.setText(contactModel.get_name());
                txt_contact_number.setText(contactModel.get_phone_number());
                TextDrawable drawable = TextDrawable.builder()
                        .buildRoundRect(String.valueOf(contactModel.get_name().charAt(0)), color1, 5);
                thumbIcon.setImageDrawable(drawable);
            }


            return v;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<Contact_Model> FilteredArrList = new ArrayList<Contact_Model>();

                    // The constructor already sets mOriginalValues, so this branch matters only
                    // when the adapter was built with null.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Contact_Model>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

        /********
         *
         *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
         *  else does the Filtering and returns FilteredArrList(Filtered)
         *
         ********/
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Both sides are lowercased, so matching ignores case. Example: "jo"
                        // matches "John Smith" and a contact whose company is "Jones Ltd", but not
                        // "Mary Jo", because only prefixes count.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String Original = mOriginalValues.get(i).get_name();
                            String Comp_name = mOriginalValues.get(i).getComp_name();
                            if (Original.toLowerCase().startsWith(constraint.toString())||Comp_name.toLowerCase().startsWith(constraint.toString())) {

                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Runs on the UI thread and swaps the fragment's list, which keeps the click
                    // handler's positions aligned with what is shown.
                    mDisplayedValues = (ArrayList<Contact_Model>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }
            };
        }

    }




    /**
     * Uses String.compareTo, which is case-sensitive, so "Zed" sorts before "adam".
     */
    public class NameComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            return ((Contact_Model) arg0).get_name().compareTo(((Contact_Model) arg1).get_name());
        }

    }

    public class Contact_Task extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "        Fetching Contacts", "Please wait...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Loads only while mainList is null or empty.
            if (mainList == null || mainList.size() < 1) {
                getContacts();
            }

            if (contactList != null && contactList.size() > 0) {
                // mainList is built from contactList, so both are non-empty together. The sort
                // reorders it by the case-sensitive NameComparator.
                Collections.sort(mainList, new NameComparator());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            //dismiss dialog
            if (dialog != null && dialog.isShowing()) {
                // Guarded so a dialog that was never shown or is already closed is left alone.
                dialog.cancel();
                dialog.dismiss();
            }

            //Check and initialize application adapter
            if (mainList != null && mainList.size() > 0) {
                // With no contacts the adapter stays null, which the search listener checks before
                // filtering.
                adapter = new ContactAdapter(mainList);
                listView.setAdapter(adapter);
            }

        }


    }





    //callbackAndQuickdial API - BEGIN

    private void CallingAndApiFunctionality() {
        // Posts to the UI thread because it starts activities, shows toasts and may launch an
        // AsyncTask. An empty Utils.CONTACT_NUMBER does nothing at all.
        getActivity().runOnUiThread(new Runnable() {
            @Override
                public void run() {
                try {


                    if (!TextUtils.isEmpty(Utils.CONTACT_NUMBER)) {



                        //Adding calling details in to database
                        addCallDetail(Utils.CONTACT_NUMBER, Utils.getCurrentSystemDateTime());



                        // Online with callback calls callback.php; online with quick dial only
                        // calls call.php; online with neither dials directly. Offline with
                        // callback shows a toast; offline otherwise dials directly. Callback wins
                        // when both toggles are set.
                        boolean quickDial = pref.getBoolean("ENABLE_QUICK_TOGGLE", false);
                        boolean callBack = pref.getBoolean("CALL_BACK_TOGGLE", false);

                        if (isOnline()) {
                            if (callBack) {
                                new CallbackAndQickDialApi().execute("callbackToggle");
                            } else {
                                if (quickDial) {
                                    new CallbackAndQickDialApi().execute("quickDailToggle");
                                } else {

                                    String formattedMyNo = Utils.CONTACT_NUMBER;
                                    // Only one leading "+" is removed before the number is
                                    // appended to the access number.
                                    if (formattedMyNo.startsWith("+")) {
                                        formattedMyNo = formattedMyNo.substring(1);
                                    }
                                    // Example: accessno "5550100" and number "+447700900123" give
                                    // "5550100,,447700900123#". Without a saved accessno the
                                    // prefix is "0".
                                    String DialString = getDIDFormatedString(pref.getString("accessno", "0"), formattedMyNo) + "#";

                                    Uri number = Uri.fromParts("tel", DialString, null);
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                                    startActivity(callIntent);
                                    // Only this online direct-dial path clears the shared contact
                                    // values here; the offline dial paths leave them set.
                                    ClearValueOnSuccess();
                                }
                            }
                        } else {
                            if (callBack) {
                                Toast.makeText(getActivity(), "Please check your Internet Connection.", Toast.LENGTH_SHORT).show();
                            } else {
                                if (quickDial) {
                                    String formattedMyNo = Utils.CONTACT_NUMBER;
                                    if (formattedMyNo.startsWith("+")) {
                                        formattedMyNo = formattedMyNo.substring(1);
                                    }
                                    String DialString = getDIDFormatedString(pref.getString("accessno", "0"), formattedMyNo) + "#";

                                    Uri number = Uri.fromParts("tel", DialString, null);
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                                    startActivity(callIntent);
                                } else {
                                    String formattedMyNo = Utils.CONTACT_NUMBER;
                                    if (formattedMyNo.startsWith("+")) {
                                        formattedMyNo = formattedMyNo.substring(1);
                                    }
                                    String DialString = getDIDFormatedString(pref.getString("accessno", "0"), formattedMyNo) + "#";

                                    Uri number = Uri.fromParts("tel", DialString, null);
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                                    startActivity(callIntent);

                                }


                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Each comma is a dialer pause, so the destination is sent after the access number connects.
     */
    private String getDIDFormatedString(String accNo, String contactOrMobileNo) {
        return accNo + ",," + contactOrMobileNo;
    }


    /**
     * The caller above passes Utils.CONTACT_NUMBER itself, so that path always stores the shared
     * name, photo and type. Any other number is stored with blank details. The id argument is 0.
     */
    private void addCallDetail(String PhoneNumber, String DateTime) {
        DatabaseHandler db = new DatabaseHandler(getActivity());

        // Inserting Contacts
        Log.d("Insert: ", "Inserting ..");
        if (Utils.CONTACT_NUMBER.equalsIgnoreCase(PhoneNumber)) {
            db.addContact(new Contact(0, Utils.CONTACT_NAME, PhoneNumber, DateTime, Utils.CONTACT_USER_PHOTO, Utils.CONTACT_TYPE));
        } else {
            db.addContact(new Contact(0, "", PhoneNumber, DateTime, "", ""));
        }
    }

    /**
     * Resets the shared contact fields so the next call starts from an empty number.
     */
    private void ClearValueOnSuccess() {
        Utils.CONTACT_NUMBER = "";
        Utils.CONTACT_NAME = "";
        Utils.CONTACT_USER_PHOTO = "";
        Utils.CONTACT_TYPE = "";
    }


    /**
     * The string argument picks the endpoint. The result is the response body, or the exception's
     * message when the request fails.
     */
    public class CallbackAndQickDialApi extends AsyncTask<String, Integer, String> {

        /**
         * Reads the body in 4096-byte chunks until read returns no more bytes, then joins them
         * into one string.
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
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pdial = new ProgressDialog(getActivity());
            pdial.setCancelable(false);
            pdial.setCanceledOnTouchOutside(false);
            pdial.setMessage("Loading...");
            pdial.show();
        }


        @Override
        protected String doInBackground(String... params) {
            System.out.println("1");
            HttpClient httpClient = new DefaultHttpClient();
            BasicHttpContext localContext = new BasicHttpContext();

            String country = pref.getString("countryUrl", "");


            // The server base URL comes from the saved countryUrl preference.
            String URL = Utils.buildBaseUrl(country);


            // "callbackToggle" selects callback.php and any other value selects call.php. Each
            // value is percent-encoded.
            if (params[0].equalsIgnoreCase("callbackToggle")) {

                String localAccessNo = pref.getString("CALL_BACK_LOCAL_NO", "");
                String userName = pref.getString("CALL_BACK_USER_NAME", "");
                URL = URL + "callback.php?cbnum=" + Uri.encode(localAccessNo) + "&dest=" + Uri.encode(Utils.CONTACT_NUMBER) + "&username=" + Uri.encode(userName);
            } else {
                String myContact = pref.getString("my_number", "");
                URL = URL + "call.php?cli=" + Uri.encode(myContact) + "&phone=" + Uri.encode(Utils.CONTACT_NUMBER);
            }


            Log.e("quick dial", URL);

            try {
                HttpGet httpGet = new HttpGet(URL);
                HttpResponse response = httpClient.execute(httpGet, localContext);
                System.out.println("3");
                String result = getASCIIContentFromEntity(response.getEntity());
                System.out.println("the result is " + result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // The message is then parsed as JSON and fails, so the JSONException branch clears
                // the values. If the message is null, onPostExecute skips parsing and nothing is
                // cleared.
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
                // Dismissed first so the dialog closes whatever the response holds.
                pdial.dismiss();
                if (result != null) {
                    // Expects a JSON array whose first object has "status" and "msg". An empty
                    // array or a missing key throws JSONException, which is caught below.
                    JSONArray array = new JSONArray(result);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");

                    if (status != null && status.equalsIgnoreCase("1")) {

                        // The toggle is read again at response time, not when the request started.
                        boolean CallBack = pref.getBoolean("CALL_BACK_TOGGLE", false);
                        if (!CallBack) {
                            if (obj.getString("msg").length() > 0) {
                                Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                            // Dials only the access number, without the destination digits
                            // appended as in the direct-dial path.
                            Uri number = Uri.parse("tel:" + pref.getString("accessno", "0"));
                            Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                            startActivity(callIntent);
                        } else {
                            if (obj.getString("msg").length() > 0) {
                                Toast.makeText(getActivity(), obj.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }


                    }

                    // Both buttons only close the dialog.
                    if (status != null && status.equalsIgnoreCase("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("                 Message");
                        builder.setMessage(obj.getString("msg"));
                        builder.setPositiveButton("Contact Support", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    // Cleared for any parsed response, including status values other than "0" and
                    // "1".
                    ClearValueOnSuccess();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ClearValueOnSuccess();
            }

        }
    }

    //callbackAndQuickdial API - END

}
