/*
 * Centered dialog with a title, a message and a progress spinner, and no buttons. It is built with
 * DialogButtons.OTHER, so the base skips button setup. It closes on a back press, which the base
 * routes to dismissDialog, or when code calls dismissDialog. Its views are found in initViews
 * during the base constructor, and the title is hidden when null or empty.
 */
package com.dordenia.android.vplfree.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ProgressSpinner;
import com.dordenia.android.vplfree.ui.ThemeManager;
import com.dordenia.android.vplfree.ui.UiResourceKey;

public final class ProgressDialog extends BaseDialog {
    
    private TextView titleText;
    private TextView messageText;
    private ProgressSpinner spinner;
    
    public ProgressDialog(Context context, String title, String text) {
        super(context, R.layout.dlg_progress, null, DialogButtons.OTHER);
        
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
        messageText.setVisibility(View.VISIBLE);
        messageText.setTypeface(ThemeManager.getTypeface(UiResourceKey.GENERAL_FONT_ARIAL));
        spinner = (ProgressSpinner) contentView.findViewById(R.id.init_spinny);
    }
    
    @Override
    protected void dismissDialog() {
        // Closes with or without an owner activity; with one, the base also removes the managed
        // dialog for id 0.
        if (getOwnerActivity() != null) {
            super.dismissDialog();
        } else {
            dismiss();
        }
    }

    @Override
    public void show() {
        // The spinner is made visible each time the dialog is shown, before the window appears.
        spinner.setVisibility(View.VISIBLE);
        super.show();
    }

}
