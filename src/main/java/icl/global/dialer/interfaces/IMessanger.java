/*
 * Contract for passing an integer event type plus a Bundle of extras to a receiver.
 */
package icl.global.dialer.interfaces;

import android.os.Bundle;

public interface IMessanger {

	public void send(int eventType, Bundle extras);
}
