/*
 * Serves the protected-apps list from the static IconDialogListPreference.iconLoader arrays:
 * entries gives the count, getItem gives the package value, and each row is a recycled
 * CheckedTextView showing label, check state and an icon scaled to one size.
 */
package com.dordenia.android.vplfree.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Adapter of the protected-apps list: one row per loaded app, icon + title + check box.
 */
final class AppEntry extends BaseAdapter {

	private IconDialogListPreference preference;
	private int iconSize;

	AppEntry(final IconDialogListPreference preference) {
		this.preference = preference;
		// 圖示統一縮成 40dp
		iconSize = (int) (40 * preference.getContext().getResources().getDisplayMetrics().density);
	}

	@Override
	public final int getCount() {
		// Requires iconLoader to be set and its entries, entryValues, icons and checkedStates
		// arrays to have the same length.
		return IconDialogListPreference.iconLoader.entries.length;
	}

	@Override
	public final Object getItem(final int position) {
		return IconDialogListPreference.iconLoader.entryValues[position];
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		// The arrays are read on every bind, so rows follow whatever iconLoader holds at that
		// moment.
		final IconDialogListData data = IconDialogListPreference.iconLoader;
		row.setText(data.entries[position]);
		row.setChecked(data.checkedStates[position]);
		final android.graphics.drawable.Drawable icon = data.icons[position];
		// setCompoundDrawables draws with the bounds already set, so the icon must get them first;
		// a null icon just leaves the row without one.
		if (icon != null) icon.setBounds(0, 0, iconSize, iconSize);
		row.setCompoundDrawables(icon, null, null, null);
		// The gap is a quarter of the icon; e.g. density 2 gives 80 px icons and a 20 px gap.
		row.setCompoundDrawablePadding(iconSize / 4);
		return row;
	}
}
