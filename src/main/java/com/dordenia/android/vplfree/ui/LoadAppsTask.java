/*
 * Runs loadApps on a background thread, then, on the UI thread, builds fresh parallel arrays,
 * publishes them through the static iconLoader and listView fields and shows them in a dialog.
 * Item clicks copy each list check into checkedStates. OK joins the checked entryValues, stores
 * them and hands them to the preference's callback.
 */
package com.dordenia.android.vplfree.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordenia.android.vplfree.R;

/**
 * Loads the launcher apps in the background, then shows them in a multi-choice list with icons.
 * OK stores the checked packages, comma-joined, as SoftwareProtection.
 */
final class LoadAppsTask extends AsyncTask<Void, Void, Void> implements
		DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	private IconDialogListPreference preference;

	LoadAppsTask(final IconDialogListPreference preference) {
		this.preference = preference;
	}

	@Override
	protected final Void doInBackground(final Void... params) {
		// Only the loading runs off the UI thread; views and the dialog are built in
		// onPostExecute.
		preference.appItems = preference.loadApps();
		return null;
	}

	@Override
	protected final void onPostExecute(final Void result) {
		// 依載入的 app 建立清單資料
		final int count = preference.appItems.size();
		final IconDialogListData data = new IconDialogListData(preference);
		data.entries = new String[count];
		data.entryValues = new String[count];
		data.icons = new android.graphics.drawable.Drawable[count];
		data.checkedStates = new boolean[count];
		// AppEntry reads the arrays through this static field, so it must be set before the
		// adapter is attached.
		IconDialogListPreference.iconLoader = data;
		IconDialogListPreference.fillEntries(preference, data.entries, data.entryValues,
				data.icons, data.checkedStates);

		preference.adapter = new AppEntry(preference);
		final ListView listView = new ListView(preference.getContext());
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(preference.adapter);
		// The ListView keeps its own check state and applies it to checkable rows, so it is seeded
		// here; otherwise preselected apps would show unchecked.
		for (int i = 0; i < count; i++) listView.setItemChecked(i, data.checkedStates[i]);
		listView.setOnItemClickListener(this);
		IconDialogListPreference.listView = listView;

		new AlertDialog.Builder(preference.getContext())
				.setTitle(preference.getTitle())
				.setView(listView)
				.setPositiveButton(R.string.ok, this)
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	// 勾選狀態跟著清單
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// The ListView toggles the item before calling this listener, so isItemChecked already
		// gives the new state.
		IconDialogListPreference.iconLoader.checkedStates[position] =
				IconDialogListPreference.listView.isItemChecked(position);
	}

	// OK: 儲存勾選的套件
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final IconDialogListData data = IconDialogListPreference.iconLoader;
		final StringBuilder packages = new StringBuilder();
		// E.g. values a, b, c with b and c checked give "b,c"; with none checked the result is
		// empty.
		for (int i = 0; i < data.entryValues.length; i++) {
			if (!data.checkedStates[i]) continue;
			if (packages.length() > 0) packages.append(',');
			packages.append(data.entryValues[i]);
		}
		final String selected = packages.toString();
		IconDialogListPreference.setSelectedPackages(selected);
		// commit writes synchronously; the same string then goes to the callback, which in
		// SettingActivity copies it into the JSON settings.
		IconDialogListPreference.sharedPrefs.edit().putString("SoftwareProtection", selected).commit();
		preference.callback.onResult(selected);
	}
}
