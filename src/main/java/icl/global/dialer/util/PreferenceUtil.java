/*
 * Process-wide wrapper over the private "mypref" preference file, created once by a synchronized
 * getter and kept in a static field. It writes the native-dialer flag through one shared editor,
 * and reads that flag, the stored own and access numbers and two toggle booleans.
 */
package icl.global.dialer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private static PreferenceUtil preferenceUtil;

	/**
	 * The Context passed on the first call is kept for the life of the process, and later Contexts
	 * are ignored.
	 */
	public static synchronized PreferenceUtil getPreferences(Context context) {
		if (preferenceUtil == null)
			preferenceUtil = new PreferenceUtil(context);
		return preferenceUtil;
	}

	private Context context;

	private PreferenceUtil(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("mypref",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public void setNativeDialerDisable() {
		editor.putString("enable_dialer", "N");
		editor.commit();
	}

	public void setNativeDialerEnable() {
		editor.putString("enable_dialer", "Y");
		editor.commit();
	}

	public boolean is_Native_dialer_Enable() {
		// Only an exact "Y" counts as enabled; a missing key reads as "" and so as disabled.
		if (preferences.getString("enable_dialer", "")
				.equals("Y")) {
			return true;
		} else
			return false;
	}

	public boolean isUSorCanadaNumber()
	{
		// A stored number beginning with the digit 1 gives true; an empty one, or one stored with
		// a leading "+", gives false.
		if (preferences.getString("my_number", "").startsWith("1")) {
			return true;
		}
		return false;
	}
	
	public String getMyNumber()
	{
		return preferences.getString("my_number", "");
	}

	public String getAccessNumber()
	{
		return preferences.getString("accessno", "");
	}
	
	public boolean isQuickDialEnable() {
		return preferences.getBoolean("ENABLE_QUICK_TOGGLE", false);
	}
	public boolean isCallBackEnable() {
		return preferences.getBoolean("CALL_BACK_TOGGLE", false);
	}
}
