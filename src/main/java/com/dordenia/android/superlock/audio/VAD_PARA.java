/*
 * Plain data holder for endpoint detection parameters: thirteen int fields and one short array,
 * with no behaviour of its own.
 */
package com.dordenia.android.superlock.audio;

/**
 * 语音端点检测参数。ps1 至少 25 个元素（VoiceProcess 打印前 25 个）。
 */
public class VAD_PARA {
	public int n1;
	public int n2;
	public int n3;
	public int n4;
	public int n5;
	public int n6;
	public int n7;
	public int n8;
	public int n9;
	public int n10;
	public int n11;
	public int n12;
	public int n13;
	public short[] ps1;

	public VAD_PARA() {
	}
}
