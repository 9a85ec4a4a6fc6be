package com.dordenia.android.superlock.audio;

/**
 * 一段语音的特征：nFeatureNum 帧，每帧 nOrder 阶，数据放在 pnFeature 中。
 */
public class FEATURE {
	public int nFeatureNum;
	public int nOrder;
	public int[] pnFeature;

	public FEATURE() {
	}
}
