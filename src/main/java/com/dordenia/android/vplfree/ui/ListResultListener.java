/*
 * Callback that receives an untyped List once a result is ready.
 */
package com.dordenia.android.vplfree.ui;

import java.util.List;

public interface ListResultListener {

	void onResult(List result);
}
