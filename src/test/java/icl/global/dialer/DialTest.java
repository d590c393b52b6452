/*
 * Robolectric tests of the call screen for a user who has finished set-up and declined the
 * intercept. They check digit editing from the pad, how a dial becomes an ACTION_CALL through the
 * access number, the quick-dial and callback modes that ask the server first, what happens offline
 * or when a reply lands after the activity is recreated, rewriting of call-log rows after a call,
 * and filling the number from a picked contact. nextCall() waits for the started call, and
 * logged() reads calls back from DatabaseHandler.
 */
package icl.global.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import icl.global.dialer.util.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class DialTest extends HomeRun {

    private static final String DEST = "+447911123456";

    /**
     * Saves set-up with enable_dialer "N" so that Home opens CallFragment directly, then types the
     * number into the digits field.
     */
    private EditText dial(String number) {
        setUp("N");
        start();
        EditText digits = (EditText) view(R.id.digitsText);
        digits.setText(number);
        return digits;
    }

    /**
     * Answers the picker started by the contact button with that contact's URI, as a picker would.
     */
    private void pickContact(long id) {
        view(R.id.contact).performClick();
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
    }

    @Test
    public void keysDeleteLongDeleteAndLongZeroEditTheNumber() {
        EditText digits = dial("");
        // A long press on 0 enters +, so the taps that follow build +447*#.
        view(R.id.button0).performLongClick();
        for (int key : new int[] { R.id.button4, R.id.button4, R.id.button7, R.id.buttonstar, R.id.buttonpound })
            view(key).performClick();
        assertEquals("+447*#", digits.getText().toString());
        // A tap on delete removes the last character, and a long press clears the whole field.
        view(R.id.deleteButton).performClick();
        assertEquals("+447*", digits.getText().toString());
        view(R.id.deleteButton).performLongClick();
        assertEquals("", digits.getText().toString());
    }

    @Test
    public void theCallButtonDialsThroughTheAccessNumberAndLogsTheCall() throws Exception {
        dial(DEST);
        view(R.id.call).performClick();
        Intent call = nextCall();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The commas are dialling pauses: the access number is dialled, then the destination and a
        // closing # follow.
        assertEquals(ACCESS + ",," + DEST + "#", call.getData().getSchemeSpecificPart());
        // Each placed call is also logged with the number as typed.
        assertEquals(DEST, logged().get(0).getPhoneNumber());
    }

    @Test
    public void anEmptyNumberIsRefused() {
        // Whitespace alone counts as empty, so a toast shows, no call starts and nothing is
        // logged.
        dial("  ");
        view(R.id.call).performClick();
        assertEquals(home.getString(R.string.empty_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(logged().isEmpty());
    }

    @Test
    public void quickDialAsksTheServerThenDialsTheBareAccessNumber() throws Exception {
        // With quick dial on, the server is told the caller and the destination, and once it
        // accepts only the bare access number is dialled.
        pref.edit().putBoolean("ENABLE_QUICK_TOGGLE", true).commit();
        dial(DEST);
        view(R.id.call).performClick();
        assertEquals("tel:" + ACCESS, nextCall().getDataString());
        assertEquals("Call from " + MY_NUMBER + " to " + DEST + " is set up, dialling the access number",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuickDialTheServerRefusesShowsItsMessageAndDialsNothing() throws Exception {
        pref.edit().putBoolean("ENABLE_QUICK_TOGGLE", true).commit();
        // The server refuses a two-digit destination, and its message is shown with no call
        // started.
        dial("12");
        view(R.id.call).performClick();
        waitFor(() -> message().toString().startsWith("The value phone"));
        assertEquals("The value phone, the number to call, is not a phone number", message());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aQuickDialReplyAfterTheScreenTurnsDialsNothing() throws Exception {
        pref.edit().putBoolean("ENABLE_QUICK_TOGGLE", true).commit();
        dial(DEST);
        // Requests are held so that the reply arrives after recreate. The old screen's reply must
        // not start a call.
        holdRequests();
        view(R.id.call).performClick();
        home.recreate();
        releaseRequests();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void callbackAsksTheServerAndShowsItsMessage() throws Exception {
        // With callback set, the call becomes a server request: the reply shows as a toast and the
        // phone dials nothing.
        pref.edit().putBoolean("CALL_BACK_TOGGLE", true).putString("CALL_BACK_LOCAL_NO", "+393334445555")
                .putString("CALL_BACK_USER_NAME", "mario").commit();
        dial(DEST);
        view(R.id.call).performClick();
        assertEquals("We will call you back on +393334445555 and connect you to " + DEST, toastAfterReply());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void offlineAToggledCallIsDialledDirectly() throws Exception {
        // Offline, the callback toggle is skipped and the usual access-number dial string is used.
        pref.edit().putBoolean("CALL_BACK_TOGGLE", true).commit();
        dial(DEST);
        offline();
        view(R.id.call).performClick();
        assertEquals(ACCESS + ",," + DEST + "#", nextCall().getData().getSchemeSpecificPart());
    }

    @Test
    public void afterTheCallTheCallLogsAccessNumberRowsShowTheDialledNumber() {
        // Rows holding the access number, with or without the destination, are expected to read as
        // the destination after the call, while an unrelated number stays as it is.
        for (String number : new String[] { ACCESS, ACCESS + ",," + DEST, "+15551234567" }) {
            ContentValues row = new ContentValues();
            row.put(CallLog.Calls.NUMBER, number);
            phone.insert(CallLog.Calls.CONTENT_URI, row);
        }
        EditText digits = dial(DEST);
        view(R.id.call).performClick();
        IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        // Returning from the call activity rewrites the log rows and clears the digits.
        shadowOf(home).receiveResult(call.intent, Activity.RESULT_OK, null);
        Cursor log = home.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "_id");
        StringBuilder numbers = new StringBuilder();
        while (log.moveToNext())
            numbers.append(log.getString(log.getColumnIndex(CallLog.Calls.NUMBER))).append(' ');
        assertEquals(DEST + " " + DEST + " +15551234567 ", numbers.toString());
        assertEquals("", digits.getText().toString());
    }

    @Test
    public void goOnTheKeyboardPlacesTheCall() throws Exception {
        EditText digits = dial(DEST);
        digits.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("tel:" + ACCESS + ",," + DEST, nextCall().getDataString());
    }

    @Test
    public void aContactWithOneNumberFillsItIn() {
        // A contact with one number fills it in directly, with no selector.
        long bob = phone.addContact("Bob Smith", "", "2:" + DEST);
        EditText digits = dial("");
        pickContact(bob);
        assertEquals(DEST, digits.getText().toString());
    }

    @Test
    public void aContactWithSeveralNumbersOpensTheSelectorWhoseTapFillsItIn() {
        // Two numbers make the app start Selector for a result. The test builds that activity from
        // the same intent, taps the second row and passes its result back to Home.
        long anna = phone.addContact("Anna Rossi", "Andes Ltd", "2:+393331234567", "3:+390612345678");
        EditText digits = dial("");
        pickContact(anna);
        IntentForResult choose = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Selector.class.getName(), choose.intent.getComponent().getClassName());
        Selector selector = Robolectric.buildActivity(Selector.class, choose.intent).setup().get();
        ListView numbers = (ListView) selector.findViewById(R.id.contects);
        assertEquals(2, numbers.getCount());
        shadowOf(numbers).performItemClick(1);
        shadowOf(home).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("+390612345678", digits.getText().toString());
    }
}
