/*
 * Stand-in for the outside ad SDK (com.google.ads), written from this app's callers: no network,
 * no click-through. The banner is a plain visible placeholder. See README.md.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private final AdSize size;

	public AdView(Activity activity, AdSize size, String unitId) {
		super(activity);
		this.size = size;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 236, 153));
		setTextColor(Color.BLACK);
	}

	/** Shows the placeholder banner for a ready request. */
	public void loadAd(AdRequest request) {
		if (request.ready)
			setText("Ad (" + request.keywords.size() + " keywords)");
	}

	/** Destroys the banner. */
	public void a() {
		setText("");
		setVisibility(GONE);
	}
}
