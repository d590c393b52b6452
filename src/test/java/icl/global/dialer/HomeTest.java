/*
 * Tests Home's start-up routing and bottom bar. A new user lands on the access-number screen and a
 * set-up user on the call screen. The tabs open their screens, and the intercept offer appears
 * only while enable_dialer is unsaved and only once for each Home instance.
 */
package icl.global.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import icl.global.dialer.fragments.CallFragment;
import icl.global.dialer.fragments.ContactListFragment;
import icl.global.dialer.fragments.EnableNativeDialerFragment;
import icl.global.dialer.fragments.HomeSettingFragment;
import icl.global.dialer.fragments.MyNumberFragment;
import icl.global.dialer.fragments.RecentFragment;
import icl.global.dialer.fragments.SettingFragments;

import org.junit.Test;

public class HomeTest extends HomeRun {

    @Test
    public void aNewUserStartsOnTheAccessNumberScreenWithTheBottomBar() {
        start();
        assertTrue(shown() instanceof SettingFragments);
        assertTrue(home.findViewById(R.id.call).isSelected());
    }

    @Test
    public void eachTabOpensItsScreen() {
        // enable_dialer "N" is saved, so send(0) skips the intercept offer.
        setUp("N");
        start();
        assertTrue(shown() instanceof CallFragment);
        tab(R.id.recent_call);
        assertTrue(shown() instanceof RecentFragment);
        assertTrue(home.findViewById(R.id.recent_call).isSelected());
        tab(R.id.contact_tab);
        assertTrue(shown() instanceof ContactListFragment);
        tab(R.id.settings);
        assertTrue(shown() instanceof HomeSettingFragment);
        tab(R.id.call);
        assertTrue(shown() instanceof CallFragment);
    }

    @Test
    public void setUpGoesOnToMyNumberThenOffersInterceptOnce() {
        // The access number is saved but not the user's own number, so Home opens
        // MyNumberFragment.
        pref.edit().putString("accessno", ACCESS).commit();
        start();
        assertTrue(shown() instanceof MyNumberFragment);

        setUp(null);
        // Removing enable_dialer makes the next start show the intercept screen.
        pref.edit().remove("enable_dialer").commit();
        start();
        assertTrue(shown() instanceof EnableNativeDialerFragment);
        // A second send(0) on the same Home shows the call screen because dialerAsked is now set,
        // even though nothing was saved.
        home.send(0, null);
        idle();
        assertTrue(shown() instanceof CallFragment);
        assertEquals(false, pref.contains("enable_dialer"));
    }
}
