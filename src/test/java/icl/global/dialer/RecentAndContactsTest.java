/*
 * Tests the recent-calls list and the contact list and detail screens. Contacts are added with
 * phone.addContact, giving numbers as type:number strings, and Home is started as a set-up user
 * before a tab is opened. The assertions cover row text, letter avatars drawn as TextDrawable,
 * search filtering, redialling from a row, logging a detail call with the contact's name and type,
 * and quick-dial replies that arrive after recreate.
 */
package icl.global.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import icl.global.dialer.fragments.ContactDetailFragment;
import icl.global.dialer.fragments.ContactListFragment;
import icl.global.dialer.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecentAndContactsTest extends HomeRun {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Adds three contacts, one of them with two numbers, and waits for the list adapter, which is
     * set asynchronously.
     */
    private ListView contacts() throws InterruptedException {
        phone.addContact("Bob Smith", "", "2:+447911123456");
        phone.addContact("Anna Rossi", "Andes Ltd", "2:+393331234567", "3:+390612345678");
        phone.addContact("Joanna Lee", "", "2:+447911000000");
        setUp("N");
        start();
        tab(R.id.contact_tab);
        ListView list = (ListView) view(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void placedCallsAreListedNewestFirstAndATapRedials() throws Exception {
        setUp("N");
        start();
        // Places two calls. nextCall takes each started call off the queue, so the later check
        // sees only the redial.
        for (String number : new String[] { "+447911123456", "+14155550123" }) {
            ((EditText) view(R.id.digitsText)).setText(number);
            view(R.id.call).performClick();
            nextCall();
        }
        tab(R.id.recent_call);
        ListView recent = (ListView) view(R.id.recentCallListView);
        assertEquals(2, recent.getCount());
        View newest = recent.getAdapter().getView(0, null, recent);
        // The newest call comes first, so the second call placed is row 0. With no contact name,
        // the name line shows the number and the number line shows Unknown.
        assertEquals("+14155550123", text(newest, R.id.tvContactName));
        assertEquals("Unknown", text(newest, R.id.tvCallNumber));
        // logged() returns the oldest call first, so index 1 holds the date of the newest call.
        assertEquals(logged().get(1).getDateTime(), text(newest, R.id.tvCallDate));
        recent.performItemClick(null, 1, 1);
        // Row 1 is the older call. Its redial drops the leading + from the destination.
        assertEquals(ACCESS + ",,447911123456#", nextCall().getData().getSchemeSpecificPart());
    }

    @Test
    public void contactsAreListedOncePerNameAndSearchedByNameOrCompanyPrefix() throws Exception {
        ListView list = contacts();
        // Anna Rossi has two numbers but gets one row. She was added second and is expected first.
        assertEquals(3, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Anna Rossi", text(first, R.id.txt_name));
        assertTrue(((ImageView) first.findViewById(R.id.thumbIcon)).getDrawable() instanceof TextDrawable);
        EditText search = (EditText) view(R.id.edt_search);
        // "and" matches the start of Anna's company, Andes Ltd, and none of the other names.
        search.setText("and");
        waitFor(() -> list.getCount() == 1);
        assertEquals("Anna Rossi", text(list.getAdapter().getView(0, null, list), R.id.txt_name));
        search.setText("jo");
        // The name is checked too, because the list can still show the previous filter's single
        // row for a moment.
        waitFor(() -> list.getCount() == 1
                && text(list.getAdapter().getView(0, null, list), R.id.txt_name).startsWith("Jo"));
        assertEquals("Joanna Lee", text(list.getAdapter().getView(0, null, list), R.id.txt_name));
    }

    @Test
    public void aTapOpensTheDetailWhoseNumbersDialAndAreLoggedWithTheNameAndBackReturns() throws Exception {
        contacts().performItemClick(null, 0, 0);
        idle();
        assertTrue(shown() instanceof ContactDetailFragment);
        assertEquals("Anna Rossi", ((TextView) view(R.id.txtContactName)).getText().toString());
        assertEquals("Andes Ltd", ((TextView) view(R.id.txtCompanyName)).getText().toString());
        assertTrue(((ImageView) view(R.id.ImageTitle)).getDrawable() instanceof TextDrawable);
        ListView numbers = (ListView) view(R.id.myList);
        assertEquals(2, numbers.getCount());
        numbers.performItemClick(null, 0, 0);
        // Dialling from the detail screen drops the + as the recent redial does. The log keeps the
        // contact's name and the number's type label.
        assertEquals(ACCESS + ",,393331234567#", nextCall().getData().getSchemeSpecificPart());
        assertEquals("Anna Rossi", logged().get(0).getName());
        assertEquals("(Mobile)", logged().get(0).getType());

        tab(R.id.recent_call);
        ListView recent = (ListView) view(R.id.recentCallListView);
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("Anna Rossi", text(row, R.id.tvContactName));
        assertEquals("+393331234567", text(row, R.id.tvCallNumber));
        assertEquals("(Mobile)", text(row, R.id.tvContactType));

        // send(10) opens a new detail screen. Back must return to the contact list through the
        // fragment's own handling.
        home.send(10, null);
        idle();
        home.onBackPressed();
        idle();
        assertTrue(shown() instanceof ContactListFragment);
    }

    @Test
    public void withNoContactsTheSearchBoxStillTakesText() throws Exception {
        setUp("N");
        start();
        tab(R.id.contact_tab);
        // Waits until the latest dialog has closed before typing into the search box.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) view(R.id.edt_search)).setText("an");
        idle();
        assertEquals(0, ((ListView) view(R.id.list)).getCount());
    }

    @Test
    public void quickDialFromAContactAndFromRecentSendsTheWholeNumber() throws Exception {
        ListView list = contacts();
        // Quick dial is turned on after the list loads. Both the detail path and the recent path
        // must send the full +393331234567 to the server.
        pref.edit().putBoolean("ENABLE_QUICK_TOGGLE", true).commit();
        String toServer = "Call from " + MY_NUMBER + " to +393331234567 is set up, dialling the access number";
        list.performItemClick(null, 0, 0);
        idle();
        ((ListView) view(R.id.myList)).performItemClick(null, 0, 0);
        assertEquals("tel:" + ACCESS, nextCall().getDataString());
        assertEquals(toServer, ShadowToast.getTextOfLatestToast());

        tab(R.id.recent_call);
        // Resetting here stops the second assertion from passing on the first toast.
        ShadowToast.reset();
        ((ListView) view(R.id.recentCallListView)).performItemClick(null, 0, 0);
        assertEquals("tel:" + ACCESS, nextCall().getDataString());
        assertEquals(toServer, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuickDialReplyAfterTheDetailOrRecentScreenTurnsDialsNothing() throws Exception {
        contacts().performItemClick(null, 0, 0);
        idle();
        pref.edit().putBoolean("ENABLE_QUICK_TOGGLE", true).commit();
        holdRequests();
        ((ListView) view(R.id.myList)).performItemClick(null, 0, 0);
        home.recreate();
        releaseRequests();
        // After recreate, the held reply must not dial and must not leave the number in
        // Utils.CONTACT_NUMBER.
        assertEquals("", Utils.CONTACT_NUMBER);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Requests are still held, so the reply from the recent list also arrives after recreate.
        start();
        tab(R.id.recent_call);
        ((ListView) view(R.id.recentCallListView)).performItemClick(null, 0, 0);
        home.recreate();
        releaseRequests();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
