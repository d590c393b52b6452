/*
 * Drives the settings tab of Home through the shared run helpers. Each test clicks rows, toggles
 * and buttons, then checks which fragment is shown, what landed in the shared preferences, or
 * which message or toast appeared. Clicks that swap fragments are followed by idle() before the
 * shown fragment is checked. The callback test goes on from the set-up screen to the call tab, so
 * the saved callback number and user name reach the operator's reply.
 */
package icl.global.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import icl.global.dialer.fragments.CallBackFragment;
import icl.global.dialer.fragments.CreditsFragments;
import icl.global.dialer.fragments.EnableNativeDialerFragment;
import icl.global.dialer.fragments.HomeSettingFragment;
import icl.global.dialer.fragments.MyNumberFragment;
import icl.global.dialer.fragments.SettingFragments;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends HomeRun {

    /**
     * Starts Home with "N" and opens the settings tab; this is the common start of the first three
     * tests.
     */
    private void settings() {
        setUp("N");
        start();
        tab(R.id.settings);
    }

    /**
     * Clicks the settings tab before each row because the previous row left its own screen shown,
     * so a row id would not be found without it.
     */
    private void row(int id, Class<?> screen) {
        tab(R.id.settings);
        view(id).performClick();
        idle();
        assertTrue(screen.isInstance(shown()));
    }

    @Test
    public void rowsOpenTheirScreens() {
        settings();
        // The access number row must already show ACCESS before any row is clicked.
        assertEquals(ACCESS, ((TextView) view(R.id.txt_AccessNumber)).getText().toString());
        row(R.id.layout_accessno, SettingFragments.class);
        row(R.id.layout_myno, MyNumberFragment.class);
        row(R.id.layout_contact, CreditsFragments.class);
        row(R.id.layout_callback_toggle, CallBackFragment.class);
    }

    @Test
    public void togglesAreSavedWhenClickedAndInfoButtonsExplain() {
        settings();
        // Quick dial is expected on after this start, so one click turns ENABLE_QUICK_TOGGLE to
        // false. The opposite defaults in the two reads make each assertion fail if the key is
        // absent rather than pass by default.
        assertTrue(pref.getBoolean("ENABLE_QUICK_TOGGLE", false));
        view(R.id.toggleButton).performClick();
        assertFalse(pref.getBoolean("ENABLE_QUICK_TOGGLE", true));
        // The intercept toggle starts off with "N", so its click stores "Y" in enable_dialer.
        view(R.id.intercept_toogle_button).performClick();
        assertEquals("Y", pref.getString("enable_dialer", ""));
        // The intercept message must equal the string resource exactly, while the quick dial
        // message only has to begin with the given words.
        view(R.id.imgBtnInterceptDailInfo).performClick();
        assertEquals(home.getString(R.string.intercept_dialer_message), message());
        view(R.id.imgBtnQuickDailInfo).performClick();
        assertTrue(message().toString().startsWith("When Quick Dial is ON"));
    }

    @Test
    public void callbackWithoutItsValuesOpensTheSetUpScreenWhichTurnsItOnForTheNextCall() throws Exception {
        settings();
        view(R.id.callbackToggleButton).performClick();
        idle();
        assertTrue(shown() instanceof CallBackFragment);
        // With no callback number or user name stored, the toggle opens the set-up screen and does
        // not write CALL_BACK_TOGGLE.
        assertFalse(pref.contains("CALL_BACK_TOGGLE"));

        ((EditText) view(R.id.editCallbackNumber)).setText("+393334445555");
        // A number without a user name is refused with a toast and keeps the set-up screen open.
        view(R.id.btnSave).performClick();
        assertEquals("Please enter your customer user name", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof CallBackFragment);
        ((EditText) view(R.id.editUserName)).setText("mario");
        view(R.id.btnSave).performClick();
        idle();
        // Once both values are given, saving returns to the home settings with the callback toggle
        // already checked.
        assertTrue(shown() instanceof HomeSettingFragment);
        assertTrue(((ToggleButton) view(R.id.callbackToggleButton)).isChecked());

        tab(R.id.call);
        ((EditText) view(R.id.digitsText)).setText("+447911123456");
        view(R.id.call).performClick();
        // The toast is the text that OperatorServer.callback builds from the saved number and the
        // dialled one, so the call took the callback route.
        assertEquals("We will call you back on +393334445555 and connect you to +447911123456", toastAfterReply());
    }

    @Test
    public void interceptIsOfferedOnceAndItsChoiceSaved() {
        setUp(null);
        // Removing enable_dialer after setUp makes Home start as if the choice was never made,
        // which is what brings up the intercept offer first.
        pref.edit().remove("enable_dialer").commit();
        start();
        assertTrue(shown() instanceof EnableNativeDialerFragment);
        view(R.id.toggleButton).performClick();
        view(R.id.btnSave).performClick();
        assertEquals("Y", pref.getString("enable_dialer", ""));
        // After the choice is saved and confirmed, the home settings show the intercept toggle
        // checked, matching the stored "Y".
        ok();
        assertTrue(shown() instanceof HomeSettingFragment);
        assertTrue(((ToggleButton) view(R.id.intercept_toogle_button)).isChecked());
    }

    @Test
    public void infoShowsTheTrialLink() {
        setUp("N");
        start();
        home.send(5, null);
        idle();
        Spanned text = (Spanned) ((TextView) view(R.id.tv_credits0)).getText();
        // links[0] throws if the credits text carries no URLSpan, so the text must hold at least
        // one link and its first must point at trial_url.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(home.getString(R.string.trial_url), links[0].getURL());
        assertTrue(text.toString().contains(home.getString(R.string.trial)));
    }
}
