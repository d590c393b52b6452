/*
 * Fills each ListView row of recent calls from a Contact: name or number, call time, an optional
 * type label and an optional photo. Each getView inflates a new row, ignoring convertView, so no
 * image or visibility carries over between rows.
 */
package icl.global.dialer.fragments;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import icl.global.dialer.R;
import icl.global.dialer.model.Contact;

import java.util.List;

public class RecentCallAdapter extends BaseAdapter {

	List<Contact> result;
	Context context;

	/**
	 * Static, so each new adapter replaces the inflater for all instances.
	 */
	private static LayoutInflater inflater = null;
	String dateTime;

	public RecentCallAdapter(Context context, List<Contact> contacts) {
		result = contacts;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public class Holder {
		TextView tvCallNumber;
		TextView tvCallDate;
		TextView tvContactName;
		TextView tvContactType;
		ImageButton imgCall;
		ImageView imageView_round;

	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Contact; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		View rowView;

		rowView = inflater.inflate(R.layout.recent_call_row, null);
		holder.tvCallNumber = (TextView) rowView
				.findViewById(R.id.tvCallNumber);
		holder.tvCallDate = (TextView) rowView.findViewById(R.id.tvCallDate);
		holder.tvContactName = (TextView) rowView
				.findViewById(R.id.tvContactName);
		holder.tvContactType = (TextView) rowView
				.findViewById(R.id.tvContactType);
		holder.imageView_round = (ImageView) rowView
				.findViewById(R.id.imageView_round);
		// With no name, the number fills the name slot and the number slot reads "Unknown".
		if (TextUtils.isEmpty(result.get(position).getName())) {
			holder.tvContactName.setText(result.get(position).getPhoneNumber());
			holder.tvCallNumber.setText("Unknown");
		} else {
			holder.tvContactName.setText(result.get(position).getName());
			holder.tvCallNumber.setText(result.get(position).getPhoneNumber());
		}
		holder.tvCallDate.setText(result.get(position).getDateTime());
		// An empty type, as stored when the contact type was unknown or unpicked, hides the label
		// entirely.
		if (TextUtils.isEmpty(result.get(position).getType())) {
			holder.tvContactType.setVisibility(View.GONE);
		} else {
			holder.tvContactType.setVisibility(View.VISIBLE);
			holder.tvContactType.setText(result.get(position).getType());

		}
		// No photo leaves the layout's default image in place.
		if (!TextUtils.isEmpty(result.get(position).getPhoto()))
			holder.imageView_round.setImageURI(Uri.parse(result.get(position)
					.getPhoto()));

		return rowView;
	}
}
