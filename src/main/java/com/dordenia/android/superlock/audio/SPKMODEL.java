/*
 * Plain data holder: a model count and a two-dimensional FEATURE array.
 */
package com.dordenia.android.superlock.audio;

/**
 * 说话人模型：nModelNum 个模型，每个模型一行特征。
 */
public class SPKMODEL {
	public int nModelNum;
	public FEATURE[][] ppFeature;

	public SPKMODEL() {
	}
}
