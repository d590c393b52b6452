/*
 * Robolectric tests of the two first-run screens that Home opens: choosing or typing an access
 * number, then saving the user's own number. Each test starts Home through HomeRun, drives the
 * shown fragment's views, confirms dialogs with ok(), and checks what landed in the "mypref"
 * preferences and which fragment comes next. Server replies arrive asynchronously, so tests wait
 * for a preference or a dialog message before asserting. Some tests stop OperatorServer or take
 * the network away to check the saved-list path and the default-number path.
 */
package icl.global.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import icl.global.dialer.fragments.CallFragment;
import icl.global.dialer.fragments.MyNumberFragment;
import icl.global.dialer.fragments.SettingFragments;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import operator.OperatorServer;

public class AccessAndMyNumberTest extends HomeRun {

    @Test
    public void theServersCountriesAreListedAndThePickedOneIsSaved() throws Exception {
        start();
        Spinner country = countries();
        // Position 2 is expected to be the country whose access number the next wait looks for.
        assertEquals("United Kingdom", country.getItemAtPosition(2));
        country.setSelection(2);
        // The chosen country's access number is saved asynchronously, so this polls the preference
        // rather than asserting at once.
        waitFor(() -> "02035550100".equals(pref.getString("accessno", "")));
        view(R.id.set_access_value).performClick();
        ok();
        assertEquals("02035550100", pref.getString("accessno", ""));
        assertEquals("uk1.dialer.example", pref.getString("countryUrl", ""));
        assertTrue(shown() instanceof MyNumberFragment);
    }

    private Spinner countries() throws InterruptedException {
        Spinner country = (Spinner) view(R.id.country_name);
        // Four entries means the list has loaded. Returning earlier would let setSelection act on
        // a spinner that is only partly filled.
        waitFor(() -> country.getCount() == 4);
        return country;
    }

    /**
     * Copies the access-number list file into accessno_result, as if an earlier run had saved the
     * server's reply, and returns its text for comparison.
     */
    private String savedList() throws IOException {
        String saved = new String(Files.readAllBytes(Paths.get("stubs", "server", "access_numbers.json")),
                StandardCharsets.UTF_8);
        pref.edit().putString("accessno_result", saved).commit();
        return saved;
    }

    @Test
    public void aPickedCountryIsShownAgainWhenTheScreenReopens() throws Exception {
        start();
        countries().setSelection(2);
        waitFor(() -> "02035550100".equals(pref.getString("accessno", "")));
        home.send(1, null);
        idle();
        // Reopening the screen through send(1) must select the saved country again rather than the
        // first entry.
        assertEquals(2, countries().getSelectedItemPosition());
    }

    @Test
    public void setOnAReopenedScreenKeepsTheSavedNumber() throws Exception {
        setUp("N");
        savedList();
        // With both flags saved and no network, pressing Set must leave ACCESS as the saved
        // number.
        pref.edit().putBoolean("setCurrentAccessNo", true).putBoolean("isckeck", true).commit();
        offline();
        start();
        home.send(1, null);
        idle();
        view(R.id.set_access_value).performClick();
        ok();
        assertEquals(ACCESS, pref.getString("accessno", ""));
    }

    @Test
    public void whenTheServerCannotBeReachedTheSavedCountriesAreKeptAndListed() throws Exception {
        String saved = savedList();
        // With the server stopped, the saved list must fill the spinner and also stay unchanged in
        // preferences.
        OperatorServer.stop();
        start();
        assertEquals("United Kingdom", countries().getItemAtPosition(2));
        assertEquals(saved, pref.getString("accessno_result", ""));
    }

    @Test
    public void offlineWithNoListTheDefaultAccessNumberIsSetAndTheSetUpGoesOn() {
        offline();
        start();
        view(R.id.set_access_value).performClick();
        ok();
        // Offline with no list saved, the screen still saves a built-in access number and moves on
        // to MyNumberFragment.
        assertEquals("5550100100", pref.getString("accessno", ""));
        assertTrue(shown() instanceof MyNumberFragment);
    }

    @Test
    public void aTypedAccessNumberIsSavedAndAnEmptyOneRefused() {
        start();
        // Selecting the typed-number option and pressing Set with an empty field shows a toast,
        // saves nothing and stays on this screen.
        view(R.id.rb_access).performClick();
        assertTrue(((RadioButton) view(R.id.rb_access)).isChecked());
        view(R.id.set_access_value).performClick();
        ok();
        assertEquals("Please enter the access number", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref.getString("accessno", ""));
        assertTrue(shown() instanceof SettingFragments);
        view(R.id.rb_access).performClick();
        ((EditText) view(R.id.user_access_no)).setText("0201234567");
        view(R.id.set_access_value).performClick();
        ok();
        assertEquals("0201234567", pref.getString("accessno", ""));
        assertTrue(shown() instanceof MyNumberFragment);
    }

    @Test
    public void anAcceptedNumberIsSavedAndTheCallScreenFollows() throws Exception {
        // enable_dialer is saved so that after My Number, Home's send(0) opens the call screen and
        // not the intercept offer.
        pref.edit().putString("accessno", ACCESS).putString("enable_dialer", "N").commit();
        start();
        ((EditText) view(R.id.editNumber)).setText(MY_NUMBER);
        view(R.id.btnSave).performClick();
        // The number is saved only once the server's acceptance is handled, so this polls for the
        // key.
        waitFor(() -> pref.contains("my_number"));
        assertEquals(MY_NUMBER, pref.getString("my_number", ""));
        assertEquals("Your number " + MY_NUMBER + " is accepted and saved, Setup complete Thank you", message());
        ok();
        assertTrue(shown() instanceof CallFragment);
    }

    @Test
    public void aRefusedNumberShowsTheServersMessageAndIsNotSaved() throws Exception {
        pref.edit().putString("accessno", ACCESS).commit();
        start();
        // An empty field is refused with a toast before any reply is waited for.
        view(R.id.btnSave).performClick();
        assertEquals("Please enter CountryCodeNumber", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.editNumber)).setText("12ab");
        view(R.id.btnSave).performClick();
        // A malformed number is refused with the server's text shown in a dialog, and my_number
        // stays unsaved.
        waitFor(() -> message().toString().startsWith("The value cli"));
        assertEquals("The value cli is not a phone number in the format +CountryCodeNumber", message());
        assertFalse(pref.contains("my_number"));
    }
}
