/*
 * Places the call through the stored access number and then rewrites the call log, so that entries
 * for the access number show the number the user dialed. onCreate reads the dialed number from the
 * intent, registers a call-log observer and starts ACTION_CALL to the "accessno" preference. On
 * the next change to the log, the observer checks whether the newest entry is an outgoing call
 * and, if so, calls updateNumber. It then unregisters itself and finishes the activity, so each
 * launch handles a single change.
 */
package icl.global.dialer.reciever;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

import icl.global.dialer.util.Utils;

public class InterceptorActivity extends Activity {
    private SharedPreferences pref;
    public static final String TAG = "InterceptorActivity";
    public static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";
    /**
     * Set true when the observer is registered and false when it unregisters itself.
     */
    private boolean isRegistered = false;
    String dialedNumber;
    ContentObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: created");
        Intent intro = getIntent();
        dialedNumber = intro.getStringExtra("dialednumber");
        // The Handler is created in onCreate, so it uses the main looper and callbacks arrive on
        // the main thread. The observer is built before pref is assigned, but it only fires after
        // registration, by which time pref is set.
        observer = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                // Delegates to the two-argument form, so both callback versions run the same
                // logic.
                onChange(selfChange, null);

            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {

                //When the call log changes and its newest entry is an outgoing call,
                //the entries for the access number are rewritten to show the dialed number
                Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
                // DEFAULT_SORT_ORDER sorts by date, newest first, so moveToFirst below lands on
                // the most recent call.
                int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                if (cursor.moveToFirst()) {

                    // TYPE is read as text and parsed. Only an outgoing newest entry triggers the
                    // rewrite, but the observer unregisters and finishes on any change.
                    if (Integer.parseInt(cursor.getString(type)) == CallLog.Calls.OUTGOING_TYPE) {
                        String accessNo = pref.getString("accessno", "0");
                        updateNumber(accessNo, dialedNumber);
                    }

                }
                cursor.close();
                getContentResolver().unregisterContentObserver(this);
                isRegistered = false;
                finish();
            }
        };
        pref = getSharedPreferences("mypref", MODE_PRIVATE);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
        isRegistered = true;
        // With no stored access number, the "0" default makes this dial tel:0.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pref.getString("accessno", "0")));
        startActivityForResult(callIntent, Utils.ACCESS_CALL);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Finds every call-log row whose number exactly equals accessNumber. For each row it sets the
     * number, cached label and cached name to the dialed number, updating by _ID. Because matching
     * is exact string equality, "+44…" and "0044…" are different numbers. Any exception is
     * swallowed after a console message.
     */
    private void updateNumber(String accessNumber, String userDialedNumber) {
        Log.d(TAG, "updateNumber: ");

        try {
            String[] str = { accessNumber };

            ContentValues content = new ContentValues();
            content.put(CallLog.Calls.NUMBER, userDialedNumber);
            content.put(CallLog.Calls.CACHED_NUMBER_LABEL, userDialedNumber);
            content.put(CallLog.Calls.CACHED_NAME, userDialedNumber);

            Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + " = ? ", str, "");

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                    Uri rowURI = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
                    getContentResolver().update(rowURI, content, "", null);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            System.out.print("Exception here ");
        }
    }

    /**
     * Joins the two values with two commas. For example, "5550100" and "447911123456" give
     * "5550100,,447911123456".
     */
    private String getDIDFormatedString(String DID, String number) {
        return DID + ",," + number;
    }
}
