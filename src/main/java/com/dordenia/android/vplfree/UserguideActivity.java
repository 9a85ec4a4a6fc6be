/*
 * Multi-page user guide. Workspace reports each page change through PageListener, which highlights
 * the matching dot in a row of indicator views. The activity finishes when the position equals the
 * number of dots. Portrait orientation is requested in onCreate and again in onResume.
 */
package com.dordenia.android.vplfree;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dordenia.android.vplfree.widget.PageListener;
import com.dordenia.android.vplfree.widget.Workspace;

public class UserguideActivity extends Activity implements PageListener{
    private Workspace workspace;
    private LinearLayout dotsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        setContentView(R.layout.userguide);

        //鎖定畫面直
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        workspace = (Workspace)findViewById(R.id.workspace);
        workspace.setPageListener(this);
        dotsLayout = (LinearLayout)findViewById(R.id.llayout);
        highlightDot(0);
    }

	/**
	 * Disables every dot, then enables the one at index. An index past the last dot makes
	 * getChildAt return null, so all dots stay disabled.
	 */
	private void highlightDot(int index){
        int count = dotsLayout.getChildCount();
        for( int i = 0 ;i<count;i++ ){
            View page = dotsLayout.getChildAt(i);
            page.setEnabled(false);
        }
        View page = dotsLayout.getChildAt(index);
        if(page != null){
            page.setEnabled(true);
        }
    }
	
	@Override
    public final void onPageSelected(int position)
    {
        highlightDot(position);

        // A position equal to the child count is the page after the last dot; with 4 dots,
        // position 4 closes the guide.
        if(position == dotsLayout.getChildCount()){
            finish();
        }
    }
	
	@Override
    public final void onPageIdle(int currentPage)
    {
    }
	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Portrait is requested again on each resume.
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
