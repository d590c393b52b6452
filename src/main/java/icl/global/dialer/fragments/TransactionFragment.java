/*
 * Fragment whose view is just the inflated bottom_bar layout, with no state or behavior of its
 * own.
 */
package icl.global.dialer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import icl.global.dialer.R;

public class TransactionFragment extends Fragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bottom_bar, container, false);

		return view;

	}
}
