/*
 * Centered dialog with a title, a message and one button. Its views are looked up in initViews,
 * which the base constructor runs first, so the constructor body can then fill them. The button,
 * the button's surrounding layout and a back press all close it.
 */
package com.dordenia.android.vplfree.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ThemeManager;
import com.dordenia.android.vplfree.ui.UiResourceKey;

public final class AboutDialog extends BaseDialog {
    
    private TextView titleText;
    private TextView messageText;
	
	public AboutDialog(Context context, String title, String text, View contentView) {
		super(context, R.layout.dlg_about, contentView, DialogButtons.SINGLE_BUTTON);
		
		// Null and empty titles are treated alike: the view is cleared and hidden so it takes no
		// space.
		if (title == null || "".equals(title)) {
			titleText.setText("");
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
		}
		
        messageText.setText(text);
	}

	@Override
	protected int getDialogId() {
		return 0;
	}

	@Override
	protected void initViews(DialogButtons buttonsSetup) {
		super.initViews(buttonsSetup);
		
		getWindow().setGravity(Gravity.CENTER);
		
		titleText = (TextView) contentView.findViewById(R.id.aboutTitle);
		titleText.setTypeface(ThemeManager.getTypeface(UiResourceKey.GENERAL_FONT_DIN_DISPLAY_THIN));
		messageText = (TextView) contentView.findViewById(R.id.aboutText);
		messageText.setTypeface(ThemeManager.getTypeface(UiResourceKey.GENERAL_FONT_ARIAL));
		
		setSingleButtonListener(this);
	}
	@Override
	protected void dismissDialog() {
		if (getOwnerActivity() != null) {
			super.dismissDialog();
		} else {
			dismiss();
		}
	}

	/**
	 * Goes through dismissDialog, so the dialog closes whether or not an owner activity manages
	 * it.
	 */
	@Override
	public void onClick(View v) {
		dismissDialog();
	}

}
