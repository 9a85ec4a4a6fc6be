package com.dordenia.android.vplfree.widget;

/**
 * Page events of a {@link Workspace}.
 */
public interface PageListener {

	// 換到新的一頁時
	void onPageSelected(int position);

	// 捲動停止時
	void onPageIdle(int currentPage);
}
