/*
 * Lays out a single row of CircleView children. The number of children comes from a styled integer
 * attribute, and their size comes from the display height. The constructor creates and adds every
 * child and works out the row size. onMeasure reports that fixed size whatever the parent's specs
 * are. onLayout measures each child against the group's bounds and places it along the row.
 */
package com.dordenia.android.vplfree;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dordenia.android.vplfree.ui.CircleView;

public class CircleViewGroup extends ViewGroup{
	
	private int totalWidth;
	private int rowHeight;
	private CircleView[] views;
	private int viewCount;
	private int index ;
	private WindowManager windowManager;
	
	public CircleViewGroup(Context context, AttributeSet attrs) {
		super(context,attrs);
		windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.attrGroupA);
        // Falls back to 1 when the attribute is absent. A negative value would make the array
        // allocation below throw.
        viewCount = attributes.getInteger(0, 1);
        attributes.recycle();
         views = new CircleView[viewCount];
		index=0;
		while(index<viewCount)
		{
			// Only the child at index 1 is created with true as its third argument.
			views[index]=new CircleView(context,windowManager.getDefaultDisplay().getHeight(),index==1);
			addView(views[index]);
			index++;
		}
		rowHeight= windowManager.getDefaultDisplay().getHeight()/36;
		// Example: a display height of 1800 gives rowHeight 50, and with 3 children totalWidth is
		// 50*2*3 = 300.
		totalWidth = rowHeight*2*viewCount;
	}
			
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for(index=0;index<viewCount;index++)
		{
			views[index].measure(r-l, b-t);
		// With measured width w, child i spans w*(i+1)/2 to w*(i+1) using integer division. For
		// w=100, child 0 spans 50–100 and child 1 spans 100–200.
		views[index].layout(views[index].getMeasuredWidth()*(index+1)/2, 0, views[index].getMeasuredWidth()*(index+1), views[index].getMeasuredHeight());
		}
	}
	 @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        setMeasuredDimension(totalWidth, rowHeight);
	    }
}
