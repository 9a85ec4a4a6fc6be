package com.dordenia.android.superlock.audio;

/**
 * Voice_TDSVSetPara 的参数类型。
 */
public enum VoiceParam {
	/** 降噪开关，参数 int[]{0 或 1} */
	DO_NOISE_REDUCTION(1),
	/** 匹配阈值，参数 int[]{阈值} */
	VOICE_MATCH_THRESHOLD(2);

	private final int value;

	private VoiceParam(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
