/*
 * Centered dialog with a title, a message, and left and right buttons. The right button and a back
 * press close it through dismissDialog. The left button has no listener after construction, so a
 * caller must set one with setLeftButtonListener for it to act. Views are found in initViews,
 * which the base constructor runs before this constructor's body.
 */
package com.dordenia.android.vplfree.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ThemeManager;
import com.dordenia.android.vplfree.ui.UiResourceKey;

public final class YesNoDialog extends BaseDialog {

    private TextView titleText;
    private TextView messageText;
    
    public YesNoDialog(Context context, String title, String text) {
        super(context, R.layout.dlg_yes_no, null, DialogButtons.TWO_BUTTONS);
        
        if (title != null && !"".equals(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("");
            titleText.setVisibility(View.GONE);
        }
        
        messageText.setText(text);
        
        // Clears any listener on the left button; callers set theirs after construction.
        setLeftButtonListener(null);
    }
    
    @Override
    protected int getDialogId() {
        return 1;
    }

    @Override
    protected void initViews(DialogButtons buttonsSetup) {
        super.initViews(buttonsSetup);
        getWindow().setGravity(Gravity.CENTER);
        
        titleText = (TextView) contentView.findViewById(R.id.yesNoTitle);
        titleText.setTypeface(ThemeManager.getTypeface(UiResourceKey.GENERAL_FONT_DIN_DISPLAY_THIN));
        messageText = (TextView) contentView.findViewById(R.id.yesNoText);
		messageText.setTypeface(ThemeManager.getTypeface(UiResourceKey.GENERAL_FONT_ARIAL));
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
     * Reached from the right button, whose listener the base sets to this dialog.
     */
    @Override
    public void onClick(View v) {
        dismissDialog();
    }
    
    @Override
    public void onBackPressed() {
        dismissDialog();
    }
}
