/*
 * Declares no members; only the type itself can be used.
 */
package com.dordenia.android.vplfree.mic;

public interface VoiceMarker {

}
