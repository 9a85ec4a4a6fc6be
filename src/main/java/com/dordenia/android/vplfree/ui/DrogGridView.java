/*
 * A GridView that, once expand() has been called, measures its height against a huge AT_MOST
 * limit. It therefore reports the full height of all its rows instead of the height it was
 * offered. Before expand() it measures like a plain GridView.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class DrogGridView extends GridView
{
	/**
	 * Once set by expand() it stays true for this instance.
	 */
	private boolean expanded = false;

	final public void expand() {
		expanded = true;
	}

	public DrogGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        if (expanded) {
            // HACK ALERT
            // Calculate entire height by providing a very large height hint.
            final int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
