/*
 * Base for themed dialogs. The constructor takes the supplied content view or inflates the layout
 * id, then calls initViews, which sets up the window and the buttons chosen by DialogButtons and
 * installs the content. Subclasses override initViews to find their own views and must call super
 * first. Because initViews runs inside the base constructor, subclass fields set there must have
 * no initializers, or those initializers would reset them afterwards. Closing goes through
 * dismissDialog, which also drops the dialog from its owner activity's managed dialogs under
 * getDialogId.
 */
package com.dordenia.android.vplfree.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ThemeManager;
import com.dordenia.android.vplfree.ui.UiResourceKey;

/**
 * Base for themed dialogs that an owner activity manages by their dialog ids.
 *
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
	  
	private Bundle savedState = null;
	protected View contentView = null;
	protected Button leftButton = null;
	protected Button rightButton = null;
	private Button singleButton;
	private ViewGroup singleButtonLayout;
	private Context context;
	
	protected abstract int getDialogId();
	
	public BaseDialog(Context context, int layoutId, View contentView, DialogButtons buttonsSetup) {
		super(context, R.style.anydo_dialog);
		this.context = context;
		if (contentView != null) {
			this.contentView = contentView;
		} else {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.contentView = inflater.inflate(layoutId, null);
		}

		savedState = null;
		// Called from the constructor, so overrides run before the subclass constructor body and
		// before its field initializers.
		initViews(buttonsSetup);
	}

	public final void setLeftButtonListener(View.OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
	}
	
	public final void setRightButtonListener(View.OnClickListener onClickListener) {
        rightButton.setOnClickListener(onClickListener);
    }
	
	public final void setSingleButtonListener(View.OnClickListener onClickListener) {
        singleButton.setOnClickListener(onClickListener);
        // The listener is set on the layout as well, so a tap anywhere in the button's area counts
        // as a click.
        singleButtonLayout.setOnClickListener(onClickListener);
    }
	
	protected void initViews(DialogButtons buttonsSetup) {
		Window wnd = getWindow();
		wnd.setBackgroundDrawableResource(android.R.color.transparent);
		// Must run before setContentView below, since Android throws when a window feature is
		// requested after content is set.
		wnd.requestFeature(Window.FEATURE_NO_TITLE); // não exibe o titulo do dialogo
		
        wnd.setGravity(Gravity.TOP);
        
        switch (buttonsSetup) {
        case SINGLE_BUTTON:
            singleButton = (Button) contentView.findViewById(R.id.singleButton);
            singleButtonLayout = (ViewGroup) contentView.findViewById(R.id.singleButtonLayout);  
            
            Typeface singleButtonTypeFace = ThemeManager.getTypeface(
                    UiResourceKey.GENERAL_FONT_DIN_DISPLAY_THIN);
            singleButton.setTypeface(singleButtonTypeFace);
            
            setSingleButtonListener(this);
            break;
        case TWO_BUTTONS:
            leftButton = (Button) contentView.findViewById(R.id.leftBtn);
            rightButton = (Button) contentView.findViewById(R.id.rightBtn);
            
            Typeface leftButtonTypeFace = ThemeManager.getTypeface(
                    UiResourceKey.GENERAL_FONT_DIN_DISPLAY_THIN);
            leftButton.setTypeface(leftButtonTypeFace);
            
            Typeface rightButtonTypeFace = ThemeManager.getTypeface(
                    UiResourceKey.GENERAL_FONT_DIN_DISPLAY_LIGHT);
            rightButton.setTypeface(rightButtonTypeFace);
            
            // Only the right button gets this dialog as its listener; the left one keeps whatever
            // the caller sets.
            setRightButtonListener(this);
            break;
        case OTHER:
            break;
        }
		
		setContentView(contentView);
		// offset the top-aligned dialog from the top of the screen
		getWindow().getAttributes().y = ThemeManager.getTenDpInPixels();
	}
	
	/**
	 * removeDialog makes the owner activity drop its managed instance for this id, so a later
	 * showDialog builds a new one; dismiss then closes this instance in either case.
	 */
	protected void dismissDialog() {
	    if (getOwnerActivity() != null) {
            getOwnerActivity().removeDialog(this.getDialogId());
	    }
	    
	    dismiss();
	}

	@Override
	public void onBackPressed() {
		dismissDialog();
	}
	
	@Override
	public void onClick(View v) {
		this.getOwnerActivity().removeDialog(this.getDialogId());
	}
}
