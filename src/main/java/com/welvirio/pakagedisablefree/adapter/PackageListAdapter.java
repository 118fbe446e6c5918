/*
 * Shows installed applications as rows with a label, package name, icon and a checkbox that
 * disables or enables the package through SuperLockState. On every bind, getView sets the checkbox
 * from isPackageEnabled and installs a click listener. The listener applies the change, adjusts
 * SuperLockState.count and sends an empty message 0 to the supplied handler. Filtering uses
 * ListFilter, which snapshots the list on the first getFilter and matches toString text
 * case-insensitively. publishResults then clears and refills the adapter, which is the same list
 * that packages refers to.
 */
package com.welvirio.pakagedisablefree.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvirio.pakagedisablefree.R;
import com.welvirio.pakagedisablefree.config.SuperLockState;
import com.welvirio.pakagedisablefree.filter.DisableablePackages;

import java.util.ArrayList;
import java.util.List;

public class PackageListAdapter extends ArrayAdapter {

	private final Context context;
	private final PackageManager packageManager;

	private List<ApplicationInfo> packages = null;
	private final boolean[] checkedStates;

	private SuperLockState superLockState = null;

	/**
	 * Receives an empty message with what equal to 0 after every checkbox click, whether or not
	 * the change succeeded.
	 */
	private Handler handler;

	public Object getItem(int position) {

		return getApplicationAt(position);
	}

	private Filter filter;

	public PackageListAdapter(Context context, int listLayout,
			List<ApplicationInfo> packageItems, Handler handler) {
		super(context, listLayout, packageItems);

		this.context = context;
		this.packages = packageItems;

		packageManager = context.getPackageManager();

		superLockState = ((SuperLockState) context.getApplicationContext());
		checkedStates = new boolean[packageItems.size()];

		this.handler = handler;
	}

	/**
	 * packages is the adapter's own backing list, so the count follows each filter result.
	 */
	public int getCount() {
		if (packages != null) {
			return packages.size();
		}
		return 0;
	}

	public Filter getFilter() {
		if (filter == null) {
			// The snapshot is taken once, on the first request, and every later filter searches
			// it. Packages added to the adapter after that are never matched.
			filter = new ListFilter(packages);
		}

		return filter;
	}

	public ApplicationInfo getApplicationAt(final int position) {
		if (packages != null) {
			return packages.get(position);
		}
		return null;
	}

	/**
	 * The position doubles as the id, so ids shift whenever the list is filtered.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's four views in its tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView nameView;
		TextView packageView;
		ImageView iconView;
		CheckBox checkBox;
	}

	private class ListFilter<T> extends Filter {

		private final ArrayList<T> originalItems = new ArrayList<T>();

		public ListFilter(List<T> itemsToFilter) {
			synchronized (this) {
				originalItems.addAll(itemsToFilter);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// constraint must not be null. Matching is a lower-cased substring test on each item's
			// toString, so Cam matches any item whose lowered toString contains cam.
			String constraintString = constraint.toString().toLowerCase();

			FilterResults objFilterResult = new FilterResults();

			if (constraintString.length() > 0) {

				ArrayList<T> currentItems = new ArrayList<T>();

				for (T o : originalItems) {

					if (o.toString().toLowerCase().contains(constraintString)) {
						currentItems.add(o);
					}
				}

				objFilterResult.count = currentItems.size();
				objFilterResult.values = currentItems;

			} else {

				synchronized (this) {
					// An empty constraint returns the snapshot list itself, not a copy.
					objFilterResult.values = originalItems;
					objFilterResult.count = originalItems.size();
				}
			}

			return objFilterResult;
		}

		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// clear and add modify the list that packages refers to, so positions in getView index
			// the filtered list. An empty constraint puts every snapshot item back.
			ArrayList<Object> filteredApps = ((ArrayList<Object>) results.values);
			notifyDataSetChanged();
			clear();
			for (int i = 0; i < filteredApps.size(); i++) {
				add((ApplicationInfo) filteredApps.get(i));
			}
			notifyDataSetInvalidated();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.package_detail_row, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.app_name);
			holder.packageView = (TextView) convertView
					.findViewById(R.id.app_package);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.app_icon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new listener is set on each bind, replacing the one from the row's earlier position.
		// It captures this position and this row's holder.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final ApplicationInfo curItem = packages.get(position);
				// The box state after the click decides the action: checked disables the package,
				// unchecked enables it. count changes only when the call succeeds; a failed
				// disable unticks the box again and a failed enable ticks it again.
				if (holder.checkBox.isChecked()) {

					if (superLockState.disablePackage(curItem.packageName)) {
						Toast.makeText(
								context,
								context.getString(R.string.app_adapter_package_disabled)
										+ curItem.packageName,

								Toast.LENGTH_SHORT).show();

						holder.packageView.setTextColor(context.getResources()
								.getColor(R.color.disabled_package_color));
						superLockState.count++;
					} else {
						Toast.makeText(
								context,
								R.string.app_adapter_package_disable_error,

								Toast.LENGTH_SHORT).show();
						holder.checkBox.setChecked(false);

					}
				} else {
					if (superLockState.enablePackage(curItem.packageName)) {
						Toast.makeText(
								context,
								context.getString(R.string.app_adapter_package_enabled)
										+ curItem.packageName,

								Toast.LENGTH_SHORT).show();
						superLockState.count--;
						holder.packageView.setTextColor(context.getResources()
								.getColor(R.color.normal_package_color));
					} else {
						Toast.makeText(context, R.string.error_notify,
								Toast.LENGTH_SHORT).show();
						holder.checkBox.setChecked(true);
					}
				}
				// notify the handler of the change
				handler.sendEmptyMessage(0);
			}
		});

		// The listener is attached before setChecked runs, and setChecked does not fire an
		// OnClickListener, so binding a row never disables or enables a package.
		ApplicationInfo c = packages.get(position);
		if (c != null) {
			holder.nameView.setText(c.loadLabel(packageManager));
			// The name colour marks packages on the DisableablePackages list, while the package
			// colour and checkbox reflect the current enabled state.
			if (DisableablePackages.isDisableablePackage(c.packageName)) {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.bloatware_app_color));
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(
						R.color.normal_app_color));
			}

			// Checked means disabled, so an enabled package shows unchecked in the normal colour.
			if (superLockState.isPackageEnabled(c.packageName)) {
				holder.packageView.setTextColor(context.getResources()
						.getColor(R.color.normal_package_color));
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
				holder.packageView.setTextColor(context.getResources()
						.getColor(R.color.disabled_package_color));
			}

			holder.packageView.setText(c.packageName);

			holder.iconView.setImageDrawable(c.loadIcon(packageManager));
		}

		return convertView;
	}
}
