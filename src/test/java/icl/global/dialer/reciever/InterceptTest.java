/*
 * Tests outgoing-call interception by sending the phone's ordered new-outgoing-call broadcast and
 * reading the result data the app's receiver leaves. That result is either the number rewritten
 * through the access number, the number left as dialled, or null when the call is cancelled. For
 * cancelled calls the started InterceptService is run by hand. The tests then check what follows:
 * an InterceptorActivity that dials the access number and rewrites the call log, or a callback
 * toast with no activity.
 */
package icl.global.dialer.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import icl.global.dialer.HomeRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InterceptTest extends HomeRun {

    /**
     * An international destination. Routed through the access number it becomes ACCESS +
     * ",,447911123456#", with the plus dropped.
     */
    private static final String DEST = "+447911123456";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the phone's outgoing-call broadcast and returns the number the call goes out to. */
    private String outgoing(String number) {
        // The result stays "not delivered" if the final receiver never runs, so a lost broadcast
        // can't pass for a null result.
        String[] result = { "not delivered" };
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The initial result data is the number itself, as on a phone. The app's receiver may
        // replace or clear it, and the final receiver given here runs last and reads what is left.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // idle() lets the ordered broadcast pass through every receiver before result[0] is read.
        idle();
        return result[0];
    }

    /** Runs the service that the receiver started, as the phone would. */
    private void service(String mode) {
        // The next started service must carry the expected mode and DEST.
        // buildService(...).create() only creates the service, so onHandleIntent is called
        // directly to do its work.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(mode, started.getStringExtra("start"));
        assertEquals(DEST, started.getStringExtra("dialednumber"));
        Robolectric.buildService(InterceptService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void anInternationalCallIsLoggedAndRoutedThroughTheAccessNumber() {
        setUp("Y");
        // The expected result is the access number, two commas, the digits without their plus, and
        // a closing #.
        assertEquals(ACCESS + ",,447911123456#", outgoing(DEST));
        assertEquals(DEST, logged().get(0).getPhoneNumber());
    }

    @Test
    public void domesticCallsTheAccessNumberAndBootPassUntouched() {
        setUp("Y");
        assertEquals("+393339998888", outgoing("+393339998888"));
        assertEquals(ACCESS, outgoing(ACCESS));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(logged().isEmpty());
    }

    @Test
    public void withInterceptOffNothingIsRoutedOrLogged() {
        setUp("N");
        assertEquals(DEST, outgoing(DEST));
        assertTrue(logged().isEmpty());
    }

    @Test
    public void forAUsNumberTenDigitsOrFewerAreDomesticUnlessTenStartWithZero() {
        setUp("Y");
        // With my_number in the +1 plan, the ten-digit 4155550123 and the seven-digit 5550123 stay
        // as dialled. The ten-digit 0412345678, which starts with 0, is routed through the access
        // number with its digits kept as typed.
        pref.edit().putString("my_number", "+14155550100").commit();
        assertEquals("4155550123", outgoing("4155550123"));
        assertEquals("5550123", outgoing("5550123"));
        assertEquals(ACCESS + ",,0412345678#", outgoing("0412345678"));
    }

    @Test
    public void quickDialCancelsTheCallThenDialsTheAccessNumberAndRewritesTheCallLog() throws Exception {
        setUp("Y");
        pref.edit().putBoolean("ENABLE_QUICK_TOGGLE", true).commit();
        // Quick dial cancels the call at the broadcast, so the result is null, yet the destination
        // is already logged exactly once.
        assertNull(outgoing(DEST));
        assertEquals(1, logged().size());
        service("quickDailToggle");
        Intent[] started = new Intent[1];
        // The lambda stores each polled intent in started[0] as a side effect, so the activity
        // start that ends the wait is kept for the checks below.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(InterceptorActivity.class.getName(), started[0].getComponent().getClassName());

        InterceptorActivity interceptor = Robolectric.buildActivity(InterceptorActivity.class, started[0]).create().get();
        assertEquals("tel:" + ACCESS, shadowOf(interceptor).getNextStartedActivity().getDataString());
        // A row for the access-number call is put straight into the device call log, as the phone
        // would write it after dialling. The activity is expected to react by rewriting that
        // number to DEST and finishing.
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, ACCESS);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        phone.insert(CallLog.Calls.CONTENT_URI, row);
        idle();
        Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        log.moveToFirst();
        assertEquals(DEST, log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
        assertTrue(interceptor.isFinishing());
    }

    @Test
    public void callbackCancelsTheCallAndShowsTheServersMessage() throws Exception {
        setUp("Y");
        pref.edit().putBoolean("CALL_BACK_TOGGLE", true).putString("CALL_BACK_LOCAL_NO", "+393334445555")
                .putString("CALL_BACK_USER_NAME", "mario").commit();
        // Callback also cancels the call, but instead of starting an activity it shows the
        // server's reply as a toast.
        assertNull(outgoing(DEST));
        service("callbackToggle");
        assertEquals("We will call you back on +393334445555 and connect you to " + DEST, toastAfterReply());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
