/*
 * Broadcast receiver whose onReceive and onCallStateChanged do nothing. Its one working method
 * logs the contents of a Bundle.
 */
package icl.global.dialer.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Set;

public class CallReceiver extends BroadcastReceiver {
	private static String savedNumber;
	private static final String TAG = "Voice_CALL";
	private static boolean isIncoming;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * Returns at once for a null bundle. Otherwise it writes one debug line per key, in the
	 * bundle's key-set order, under the Voice_CALL tag.
	 */
	public void bundle2string(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		Set<String> bun_set = bundle.keySet();
		for (String key : bun_set) {
			Log.d(TAG, "KEY : " + key + "  : " + bundle.get(key));
		}
	}

	public void onCallStateChanged(Context context, int state, String number) {
	}
}
