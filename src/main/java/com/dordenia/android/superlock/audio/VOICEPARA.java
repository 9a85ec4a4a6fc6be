/*
 * Plain field holder for the voiceprint engine's parameters; it carries no logic, and pVadPara
 * nests VAD_PARA sets.
 */
package com.dordenia.android.superlock.audio;

/**
 * 声纹引擎参数，由本地库 Voice_TDSVInit 创建并填写。
 * 字段名和类型与本地库一一对应，不要改动。
 */
public class VOICEPARA {
	public int Fs;
	public int ConsistenceTh;
	public int IfDoCheck;
	public int M;
	public int nOrder;
	public int Th;
	public int UpdateSign;
	public int UpdateTh;
	public VAD_PARA[] pVadPara;

	public VOICEPARA() {
	}
}
