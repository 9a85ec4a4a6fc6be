/*
 * Contract for a level display: feed it levels, and start, stop or reset it.
 */
package com.dordenia.android.vplfree.mic;

public interface LevelMeter {

	void setLevel(float level);

	void start();

	void stop();

	void reset();

}
