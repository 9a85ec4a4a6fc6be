package com.dordenia.android.timepage;

/**
 * The screen a clock belongs to (the lock screen). TimeContainer.start(listener) keeps the clocks
 * shown on that screen current.
 */
public interface TimeListener {
}
