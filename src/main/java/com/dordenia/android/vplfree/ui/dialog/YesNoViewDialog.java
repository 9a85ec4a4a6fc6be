/*
 * Centered two-button dialog around a content view supplied by the caller, with yes and no button
 * texts. That view must hold the yesNoTitle, leftBtn and rightBtn ids, since initViews looks them
 * up during the base constructor; a null view inflates password_setting instead.
 */
package com.dordenia.android.vplfree.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ThemeManager;
import com.dordenia.android.vplfree.ui.UiResourceKey;

public final class YesNoViewDialog extends BaseDialog {

    private TextView titleText;
    
    public YesNoViewDialog(Context context, String title, View contentView) {
        // Delegates to the private constructor, whose extra byte only sets its signature apart;
        // the button texts are set afterwards, once the base has found both buttons.
        this(context, title, contentView, (byte)0);
        leftButton.setText(R.string.yes);
        rightButton.setText(R.string.no);
    }
    
    private YesNoViewDialog(Context context, String title, View contentView, byte extra) {
        super(context, R.layout.password_setting, contentView, DialogButtons.TWO_BUTTONS);
        
        if (title == null || "".equals(title)) {
            titleText.setText("");
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        
        // The left button is left without a listener; the right button and a back press close the
        // dialog.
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
    }
    
    @Override
    protected void dismissDialog() {
        if (getOwnerActivity() != null) {
            super.dismissDialog();
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
    }
    
    @Override
    public void onBackPressed() {
        dismissDialog();
    }
}
