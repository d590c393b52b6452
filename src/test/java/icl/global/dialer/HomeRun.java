package icl.global.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import icl.global.dialer.database.DatabaseHandler;
import icl.global.dialer.model.Contact;
import icl.global.dialer.util.PreferenceUtil;
import icl.global.dialer.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import operator.OperatorServer;
import phone.PhoneProvider;

/**
 * What the tests share: the operator and phone stand-ins, Home started from the beginning, and a
 * bounded wait for the replies that come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeRun {

    public static final String ACCESS = "0695550100";
    public static final String MY_NUMBER = "+393331112222";

    protected PhoneProvider phone;
    protected SharedPreferences pref;
    protected Home home;

    @Before
    public void standIns() throws Exception {
        OperatorServer.start();
        phone = PhoneProvider.install();
        // The app keeps these for the life of its process; each test is a new process here.
        Field preferenceUtil = PreferenceUtil.class.getDeclaredField("preferenceUtil");
        preferenceUtil.setAccessible(true);
        preferenceUtil.set(null, null);
        Utils.CONTACT_NUMBER = "";
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0);
    }

    /** Saves what the first-run screens save, as a user who has set the app up. */
    protected void setUp(String enableDialer) {
        pref.edit().putString("accessno", ACCESS).putString("my_number", MY_NUMBER)
                .putString("enable_dialer", enableDialer).commit();
    }

    /** Takes the phone off the network. */
    protected void offline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
    }

    protected void start() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, ten seconds at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
    }

    private final List<Runnable> heldRequests = new ArrayList<>();

    /** From here on, the app's background requests wait until releaseRequests(). */
    protected void holdRequests() {
        ShadowPausedAsyncTask.overrideExecutor(heldRequests::add);
    }

    /** Runs the held requests, then lets their replies reach the main looper. */
    protected void releaseRequests() {
        heldRequests.forEach(Runnable::run);
        heldRequests.clear();
        idle();
    }

    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected View view(int id) {
        return shown().getView().findViewById(id);
    }

    protected void tab(int id) {
        home.findViewById(R.id.navigation).findViewById(id).performClick();
        idle();
    }

    protected Intent nextCall() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        return started[0];
    }

    protected CharSequence message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage();
    }

    protected void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The first toast shown once the main looper runs again, as the server's reply comes in. */
    protected String toastAfterReply() throws InterruptedException {
        ShadowToast.reset();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected List<Contact> logged() {
        return new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllContacts();
    }
}
