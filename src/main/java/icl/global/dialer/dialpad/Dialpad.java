/*
 * Inflates the dial pad layout into a vertical LinearLayout and turns taps on its twelve keys into
 * key codes. BUTTON_IDS and KEY_CODES are parallel arrays: onClick finds the tapped view's
 * position in the first and reports the code at the same position, with the view id, to the
 * listener given to setOnDialKeyListener. Long presses reach the 0 key only.
 */
package icl.global.dialer.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import icl.global.dialer.R;

/**
 * The twelve keys of the dial screen. A tap on a key reports its key code and its view id to the
 * OnDialKeyListener.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {

	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int viewId);
	}

	/**
	 * Must keep the same length and order as KEY_CODES; for example index 10 pairs buttonstar with
	 * KEYCODE_STAR.
	 */
	private static final int[] BUTTON_IDS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3,
			R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9,
			R.id.buttonstar, R.id.buttonpound };

	private static final int[] KEY_CODES = { KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
			KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND };

	private OnDialKeyListener onDialKeyListener;

	public Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.dialpad, this, true);
		// Every key shares this view as its click listener, so onClick tells them apart by id.
		for (int id : BUTTON_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setOnDialKeyListener(OnDialKeyListener listener) {
		onDialKeyListener = listener;
	}

	/**
	 * A long press on the 0 key reaches the given listener.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// This replaces the layout-wide setter, so the pad itself gets no long-click listener and
		// button0 gets it instead.
		findViewById(R.id.button0).setOnLongClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			// With no listener set, taps are dropped; a view whose id is not in BUTTON_IDS matches
			// no index.
			if (v.getId() == BUTTON_IDS[i] && onDialKeyListener != null) {
				onDialKeyListener.onTrigger(KEY_CODES[i], v.getId());
			}
		}
	}
}
