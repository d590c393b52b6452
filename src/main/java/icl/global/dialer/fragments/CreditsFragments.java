/*
 * Shows the credits layout with one tappable link whose address and label come from the trial_url
 * and trial string resources.
 */
package icl.global.dialer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import icl.global.dialer.R;

public class CreditsFragments extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.credits, container, false);		
		TextView tv = (TextView) v.findViewById(R.id.tv_credits0);

		tv.setClickable(true);
		// Makes the anchor built by Html.fromHtml open its URL when tapped.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		String text = "<br/> <a href=\""+getString(R.string.trial_url)+"\">"+getString(R.string.trial)+"</a><br/>";
		
		tv.setText(Html.fromHtml(text));
		
		return v;
	}
}
