/*
 * Binds PackageInfo2 items into rows of the given layout, filling an icon and three text views for
 * each item. getView reuses a recycled row when one is passed in, otherwise it inflates layoutId.
 * It reads the item from the same list that was handed to the ArrayAdapter superclass.
 */
package com.welvirio.pakagedisablefree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvirio.pakagedisablefree.R;
import com.welvirio.pakagedisablefree.filter.PackageInfo2;

import java.util.List;

/**
 * Shows PackageInfo2 entries with an icon, name, data and date.
 */
public class InfoListAdapter extends ArrayAdapter {
	private Context context;
	private int layoutId;
	/**
	 * The same list object that was passed to super, so getItemAt and getView see items added or
	 * removed through the adapter.
	 */
	private List<PackageInfo2> items;

	/**
	 * Overrides ArrayAdapter's getItem to read straight from items.
	 */
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public InfoListAdapter(Context context, int layoutId,
			List items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
	}

	public PackageInfo2 getItemAt(int position) {
		return items.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutId, null);

		}
		final PackageInfo2 item = items.get(position);
		// A null entry leaves a recycled row showing whatever it held before.
		if (item != null) {
			TextView nameView = (TextView) row.findViewById(R.id.TextView01);
			TextView dataView = (TextView) row
					.findViewById(R.id.TextView02);

			TextView dateView = (TextView) row
					.findViewById(R.id.TextViewDate);
			ImageView icon = (ImageView) row.findViewById(R.id.fd_Icon1);

			// The icon is looked up by name as "drawable/" plus getImage(). getIdentifier
			// returns 0 when no such drawable exists, and getDrawable(0) then throws, so each
			// image must name an existing drawable.
			int iconId = context.getResources().getIdentifier(
					"drawable/" + item.getImage(), null,
					context.getPackageName());

			icon.setImageDrawable(context.getResources().getDrawable(iconId));

			// A text view missing from the layout comes back null, and that field is simply
			// skipped.
			if (nameView != null) {
				nameView.setText(item.getName());
			}

			if (dataView != null) {
				dataView.setText(item.getData());
			}

			if (dateView != null) {
				dateView.setText(item.getDate());
			}
		}
		return row;
	}
}
