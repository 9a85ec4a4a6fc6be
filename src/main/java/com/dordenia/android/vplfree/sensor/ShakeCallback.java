/*
 * Receives one notification from ShakeDetector after it detects a shake.
 */
package com.dordenia.android.vplfree.sensor;

/**
 * 晃动Callback
 * 
 */
public interface ShakeCallback {
  public void onShake();
}
