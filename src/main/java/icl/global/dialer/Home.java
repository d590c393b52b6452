package icl.global.dialer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import icl.global.dialer.fragments.CallBackFragment;
import icl.global.dialer.fragments.CallFragment;
import icl.global.dialer.fragments.ContactDetailFragment;
import icl.global.dialer.fragments.ContactListFragment;
import icl.global.dialer.fragments.CreditsFragments;
import icl.global.dialer.fragments.EnableNativeDialerFragment;
import icl.global.dialer.fragments.HomeSettingFragment;
import icl.global.dialer.fragments.MyNumberFragment;
import icl.global.dialer.fragments.NevigationFragment;
import icl.global.dialer.fragments.RecentFragment;
import icl.global.dialer.fragments.SettingFragments;
import icl.global.dialer.interfaces.IMessanger;
import icl.global.dialer.interfaces.OnBackPressed;

/**
 * The launcher activity: holds the screen container and the bottom bar, and opens the screen for
 * each code the fragments send.
 */
public class Home extends FragmentActivity implements IMessanger {

	/**
	 * When set, the call screen preloads "NumberValue" from the default preferences on resume.
	 */
	public static boolean contactFlag;

	private SharedPreferences pref;
	private boolean dialerAsked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		pref = getSharedPreferences("mypref", MODE_PRIVATE);

		NevigationFragment navigation = new NevigationFragment();
		Bundle args = new Bundle();
		args.putString("COMING_FROM", "Home");
		navigation.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.navigation, navigation).commit();

		// First run: the access number, then the user's own number, then the call screen.
		if (pref.getString("accessno", "").length() < 1)
			send(1, null);
		else if (pref.getString("my_number", "").length() < 1)
			send(6, null);
		else
			send(0, null);
	}

	@Override
	public void send(int eventType, Bundle extras) {
		Fragment fragment = null;
		switch (eventType) {
		case 0:
			// The intercept choice is offered once, while it has never been saved.
			if (!dialerAsked && !pref.contains("enable_dialer")) {
				dialerAsked = true;
				fragment = new EnableNativeDialerFragment();
			} else {
				fragment = new CallFragment();
			}
			break;
		case 1:
			fragment = new SettingFragments();
			break;
		case 3:
			fragment = new HomeSettingFragment();
			break;
		case 4:
			fragment = new RecentFragment();
			break;
		case 5:
			fragment = new CreditsFragments();
			break;
		case 6:
			fragment = new MyNumberFragment();
			break;
		case 7:
			fragment = new CallBackFragment();
			break;
		case 9:
			fragment = new ContactListFragment();
			break;
		case 10:
			fragment = new ContactDetailFragment();
			break;
		}
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void onBackPressed() {
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
		if (shown instanceof OnBackPressed)
			((OnBackPressed) shown).onBackPressed();
		else
			super.onBackPressed();
	}
}
