/*
 * Bridges Java to a native library, loaded when the class initializes, whose calls take and return
 * VOICEPARA, SPKMODEL and VAD_PARA objects, with most results passed back through one-element int
 * arrays. The Init helpers fill existing array elements with values derived from each element's
 * index. Each print method then builds the inputs, fills them through those helpers, makes one
 * native call and writes the outcome to standard output, often through the two dump methods at the
 * end. If the library did not load, the class still initializes, but the first native call throws
 * UnsatisfiedLinkError.
 */
package com.dordenia.android.superlock.audio;

import com.dordenia.android.vplfree.cache.StoreStub;

public class VoiceProcess {

	static {
		try {
			// The runtime maps the base name to the platform's file name, such as libKeiFile.so on
			// Android.
			System.loadLibrary("KeiFile");
		} catch (UnsatisfiedLinkError e) {
			// Catching the error keeps class initialization from failing, so the helper and print
			// methods still run without the library.
			System.err.println("Cannot load KeiFile library:\n" + e.toString());
		}
	}

	private StoreStub mTxtFileToDB;

	/**
	 * Each slot must already hold an SPKMODEL, because fields are written straight into obj[i] and
	 * a null slot throws NullPointerException. nModelNum becomes 2*(i+1), so index 1 gets 4. Every
	 * model gets a 1x2 FEATURE grid holding the same fixed values.
	 */
	private void InitSPKMODEL_Array(SPKMODEL[] obj) {
		int nSize = obj.length;
		for (int i = 0; i < nSize; i++) {
			obj[i].nModelNum = (i + 1) * 2;
			// Replaces any feature grid the model already had.
			obj[i].ppFeature = new FEATURE[1][2];

			obj[i].ppFeature[0][0] = new FEATURE();
			obj[i].ppFeature[0][0].nFeatureNum = 1;
			obj[i].ppFeature[0][0].nOrder = 2;
			obj[i].ppFeature[0][0].pnFeature = new int[1];
			obj[i].ppFeature[0][0].pnFeature[0] = 4;

			obj[i].ppFeature[0][1] = new FEATURE();
			obj[i].ppFeature[0][1].nFeatureNum = 5;
			obj[i].ppFeature[0][1].nOrder = 6;
			obj[i].ppFeature[0][1].pnFeature = new int[1];
			obj[i].ppFeature[0][1].pnFeature[0] = 7;

		}

	}

	/**
	 * Slots must be non-null. Field nK gets (i+1)*K, so at index 2 n5 is 15 and n13 is 39.
	 */
	public void InitVAD_PARA_Array(VAD_PARA[] obj) {
		int nSize = obj.length;
		for (int i = 0; i < nSize; i++) {
			obj[i].n1 = (i + 1) * 1;
			obj[i].n2 = (i + 1) * 2;
			obj[i].n3 = (i + 1) * 3;
			obj[i].n4 = (i + 1) * 4;
			obj[i].n5 = (i + 1) * 5;
			obj[i].n6 = (i + 1) * 6;
			obj[i].n7 = (i + 1) * 7;
			obj[i].n8 = (i + 1) * 8;
			obj[i].n9 = (i + 1) * 9;
			obj[i].n10 = (i + 1) * 10;
			obj[i].n11 = (i + 1) * 11;
			obj[i].n12 = (i + 1) * 12;
			obj[i].n13 = (i + 1) * 13;
			// Only the first two of the 80000 entries are set; the rest keep Java's default of
			// zero. prinfVOICEPARA_Array reads entries 0 to 24, so ps1 needs at least 25 entries.
			obj[i].ps1 = new short[80000];
			obj[i].ps1[0] = 14;
			obj[i].ps1[1] = 15;
		}

	}

	/**
	 * Slots must be non-null. The scalar fields follow the (i+1)*K pattern, so index 0 gets Th 6
	 * and index 1 gets Th 12.
	 */
	public void InitVOICEPARA_Array(VOICEPARA[] obj) {
		int nSize = obj.length;
		for (int i = 0; i < nSize; i++) {
			obj[i].Fs = (i + 1) * 1;
			obj[i].ConsistenceTh = (i + 1) * 2;
			obj[i].IfDoCheck = (i + 1) * 3;
			obj[i].M = (i + 1) * 4;
			obj[i].nOrder = (i + 1) * 5;
			obj[i].Th = (i + 1) * 6;
			obj[i].UpdateSign = (i + 1) * 7;
			obj[i].UpdateTh = (i + 1) * 8;
			// Each element gets its own one-element VAD array. Because it is filled at index 0,
			// its VAD values are the same whatever i is.
			obj[i].pVadPara = new VAD_PARA[1];
			// The element is created here because InitVAD_PARA_Array only writes into existing
			// slots.
			obj[i].pVadPara[0] = new VAD_PARA();
			InitVAD_PARA_Array(obj[i].pVadPara);
		}

	}

	/**
	 * 
	 * @param pnResult
	 *            = int[1]
	 */
	public native VOICEPARA[] Voice_TDSVInit(int nSamplingRate, int[] pnResult);

	/**
	 * @param pVoicePara
	 *            =VOICEPARA[1]
	 */
	public native int Voice_TDSVUninit(VOICEPARA[] pVoicePara);

	public native int[] Voice_TDSVEncode(SPKMODEL[] pSpkModel, int[] nSpkNO);

	public native int Voice_TDSVGetNoise(VOICEPARA[] pVoicePara, short[] gpwEnrSamSen, int gnEnrSamSenLen);

	/**
	 * @param pVoicePara
	 *            =VOICEPARA[1]
	 */
	public native int Voice_TDSVResetDetect(VOICEPARA[] pVoicePara);

	/***
	 * 
	 * @param pVoicePara
	 *            =VOICEPARA[1]
	 * @param pSpkModel
	 *            =SPKMODEL[1]
	 * @param nSamplenum
	 *            =有效的数据
	 * @param pwSamples
	 *            short[num]
	 * @param pnResultNO
	 *            = int[1]
	 */
	public native int Voice_TDSVVerify(VOICEPARA[] pVoicePara, short[] pwSamples, int nSamplenum, SPKMODEL[] pSpkModel,
			int[] pnResultNO);

	/***
	 * 
	 * @param paramMSG
	 *            例如 float[]{3.23}
	 * @param type
	 *            paramMSG 的类型名, 例如 "float"
	 */
	public native int Voice_TDSVSetPara(VOICEPARA[] pVoicePara, int paramType, Object paramMSG, String type);

	/**
	 * Voice_TDSVDetect
	 * @param pVoicePara
	 *            = VOICEPARA[1]
	 * @param lRealSamplenum
	 *            = int[1] 有效数据长度
	 * @param FrameNum
	 *            = int[1] 帧号
	 * @param nResultNO
	 *            = int[1]
	 */
	public native short[] Voice_TDSVDetect(VOICEPARA[] pVoicePara, short[] pwSamples, int nSamplenum, int[] lRealSamplenum,
			int[] FrameNum, int[] nResultNO);

	/**
	 * 
	 * @param pVoicePara
	 *            =VOICEPARA[1]
	 * @param nSamplenum
	 *            数据大小
	 * @param pwSamples
	 *            short[data]
	 * @param gnRealSamplenum
	 *            有效数据int[1]
	 * @param nResultNO
	 *            int[1]
	 */
	public native short[] Voice_TDSVDenoise(VOICEPARA[] pVoicePara, short[] pwSamples, int nSamplenum, int[] gnRealSamplenum,
			int[] nResultNO);

	public native SPKMODEL[] Voice_TDSVEnroll(VOICEPARA[] pVoicePara, short[][] gpwEnrSamSen, int[] gpnEnrSamSen,
			int gnEnrSenNum, int[] gnResultNO);

	public native int Voice_TDSVDestroy(SPKMODEL[] pSpkModel);

	public native SPKMODEL[] Voice_TDSVDecode(int[] pnSpkModel, int pnSpkNO, int[] nResultNO);

	/**
	 * Passes five model ints, 2 to 10, with count 5 and a zeroed out-slot. It prints the returned
	 * models; a null return makes prinfSPKMODEL_Array throw NullPointerException at obj.length.
	 */
	public void printVoice_TDSVDecode() {
		int m_nSpkNO = 5;
		int[] m_pnSpkNO = new int[1];
		int[] pnSpkModel = new int[] { 2, 4, 6, 8, 10 };
		SPKMODEL[] mSPKMODEL = Voice_TDSVDecode(pnSpkModel, m_nSpkNO, m_pnSpkNO);
		prinfSPKMODEL_Array(mSPKMODEL);
	}

	/**
	 * Builds one initialized model, hands it to the native destroy call and prints only the status
	 * code.
	 */
	public void printVoice_TDSVDestroy() {
		SPKMODEL[] obj = new SPKMODEL[1];
		obj[0] = new SPKMODEL();
		InitSPKMODEL_Array(obj);
		int nResult = Voice_TDSVDestroy(obj);
		System.out.println(nResult);
	}

	/**
	 * Builds two initialized models; the second has nModelNum 4.
	 */
	public void printVoice_TDSVEncode() {
		int nnSize = 2;
		SPKMODEL pSpkModel[] = new SPKMODEL[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pSpkModel[i] = new SPKMODEL();
		}
		InitSPKMODEL_Array(pSpkModel);
		int nSpkNO[] = new int[1];
		nSpkNO[0] = 9;
		int pnSpkNO[] = new int[1];
		// The count passed in is the zeroed pnSpkNO array. Each returned int is printed, then the
		// array length.
		int[] a = Voice_TDSVEncode(pSpkModel, pnSpkNO);
		for (int i = 0; i < a.length; i++) {
			System.out.println(a[i]);
		}
		System.out.println(a.length);
	}

	/**
	 * Builds and fills one parameter set, passes it to the native uninit call and prints the
	 * returned code.
	 */
	public void printVoice_TDSVUninit() {
		int nnSize = 1;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int nResult = Voice_TDSVUninit(pVoicePara);
		System.out.println(nResult);
	}

	/**
	 * The second parameter set has doubled values, for example Fs 2 against 1.
	 */
	public void printVoice_TDSVVerify() {
		int nnSize = 2;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int nSamplenum = 10;
		// Only nine of the ten samples are assigned, so pwSamples[9] stays 0, yet nSamplenum still
		// reports all 10.
		short pwSamples[] = new short[nSamplenum];
		pwSamples[0] = 1;
		pwSamples[1] = 2;
		pwSamples[2] = 3;
		pwSamples[3] = 4;
		pwSamples[4] = 5;
		pwSamples[5] = 6;
		pwSamples[6] = 7;
		pwSamples[7] = 8;
		pwSamples[8] = 9;
		int nnSize2 = 1;
		SPKMODEL pSpkModel[] = new SPKMODEL[nnSize2];
		for (int i = 0; i < nnSize2; i++) {
			pSpkModel[i] = new SPKMODEL();
		}
		InitSPKMODEL_Array(pSpkModel);
		int pnResultNO[] = new int[1];
		int nResult = Voice_TDSVVerify(pVoicePara, pwSamples, nSamplenum, pSpkModel, pnResultNO);
		// Only the out-slot is printed, not the returned code.
		System.out.println(pnResultNO[0]);
	}

	/**
	 * Uses the same two parameter sets and ten-sample buffer as the verify test.
	 */
	public void printfVoice_TDSVDenoise() {
		int nnSize = 2;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int nSamplenum = 10;
		short pwSamples[] = new short[nSamplenum];
		pwSamples[0] = 1;
		pwSamples[1] = 2;
		pwSamples[2] = 3;
		pwSamples[3] = 4;
		pwSamples[4] = 5;
		pwSamples[5] = 6;
		pwSamples[6] = 7;
		pwSamples[7] = 8;
		pwSamples[8] = 9;
		int gnRealSamplenum[] = new int[1];
		int nResultNO[] = new int[1];
		short a[] = Voice_TDSVDenoise(pVoicePara, pwSamples, nSamplenum, gnRealSamplenum, nResultNO);
		for (int i = 0; i < a.length; i++) {
			System.out.println(a[i]);
		}
		// The returned samples are printed first, then the count the native call wrote into
		// gnRealSamplenum.
		System.out.println(gnRealSamplenum[0]);
	}

	/**
	 * Uses one parameter set and the same ten-sample buffer as the other tests. It prints each
	 * returned sample, then the sample count and frame number written back through the out-slots.
	 */
	public void printfVoice_TDSVDetect() {
		int nnSize = 1;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int nSamplenum = 10;
		short pwSamples[] = new short[nSamplenum];
		pwSamples[0] = 1;
		pwSamples[1] = 2;
		pwSamples[2] = 3;
		pwSamples[3] = 4;
		pwSamples[4] = 5;
		pwSamples[5] = 6;
		pwSamples[6] = 7;
		pwSamples[7] = 8;
		pwSamples[8] = 9;
		int lRealSamplenum[] = new int[1];
		int FrameNum[] = new int[1];
		int nResultNO[] = new int[1];
		short[] a = Voice_TDSVDetect(pVoicePara, pwSamples, nSamplenum, lRealSamplenum, FrameNum, nResultNO);
		for (int i = 0; i < a.length; i++) {
			System.out.println("short:" + a[i]);
		}
		System.out.println(lRealSamplenum[0]);
		System.out.println(FrameNum[0]);
	}

	public void printfVoice_TDSVEnroll() {
		int nnSize = 1;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int gnResultNO[] = new int[1];
		int nnSize2 = 2;
		int nnnSize2 = 10;
		// Two enrollment sentences of ten samples each. Sample j of sentence i is (i+1)*j, so
		// sentence 1, sample 3 is 6.
		short gpwEnrSamSen[][] = new short[nnSize2][nnnSize2];
		for (int i = 0; i < nnSize2; i++) {
			for (int j = 0; j < nnnSize2; j++) {
				gpwEnrSamSen[i][j] = (short) ((i + 1) * j);
			}
		}
		// Per-sentence lengths; each matches the row length of 10.
		int gpnEnrSamSen[] = new int[2];
		gpnEnrSamSen[0] = 10;
		gpnEnrSamSen[1] = 10;
		int gnEnrSenNum = 2;
		SPKMODEL[] OBJ = Voice_TDSVEnroll(pVoicePara, gpwEnrSamSen, gpnEnrSamSen, gnEnrSenNum, gnResultNO);
		prinfSPKMODEL_Array(OBJ);
	}

	public void printfVoice_TDSVGetNoise() {
		int nnSize = 1;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		int nSamplenum = 10;
		short pwSamples[] = new short[nSamplenum];
		pwSamples[0] = 1;
		pwSamples[1] = 2;
		pwSamples[2] = 3;
		pwSamples[3] = 4;
		pwSamples[4] = 5;
		pwSamples[5] = 6;
		pwSamples[6] = 7;
		pwSamples[7] = 8;
		pwSamples[8] = 9;
		// Parameters are filled after the sample buffer is built; the call sees the same values
		// either way.
		InitVOICEPARA_Array(pVoicePara);
		int nResult = Voice_TDSVGetNoise(pVoicePara, pwSamples, nSamplenum);
		// The parameter set is printed after the call, so any values the native code stored into
		// the passed objects show up in the output.
		prinfVOICEPARA_Array(pVoicePara);
		System.out.println("nResult:" + nResult);

	}

	/**
	 * Requests 8000 Hz. The returned array must be non-null, or the dump throws
	 * NullPointerException.
	 */
	public void printfVoice_TDSVInit() {
		int nSamplingRate = 8000;
		int pnResult[] = new int[1];
		VOICEPARA a[] = Voice_TDSVInit(nSamplingRate, pnResult);
		prinfVOICEPARA_Array(a);
		System.out.println("nResult:" + pnResult[0]);
	}

	public void printfVoice_TDSVResetDetect() {
		int nnSize = 1;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int a = Voice_TDSVResetDetect(pVoicePara);
		System.out.println(a);
	}

	public void printfVoice_TDSVSetPara() {
		float mfloat = (float) 3.23;
		float mfloat2[] = new float[1];
		mfloat2[0] = mfloat;
		// The float is wrapped in a one-element float[] and paired with the type name "float", in
		// the shape the native method's javadoc shows.
		Object paramMSG = mfloat2;
		int nnSize = 1;
		VOICEPARA pVoicePara[] = new VOICEPARA[nnSize];
		for (int i = 0; i < nnSize; i++) {
			pVoicePara[i] = new VOICEPARA();
		}
		InitVOICEPARA_Array(pVoicePara);
		int paramType = 0;
		int nResult = Voice_TDSVSetPara(pVoicePara, paramType, paramMSG, "float");
		System.out.println("输出结果:" + nResult);
		System.out.println("输出结果2:" + VoiceParam.DO_NOISE_REDUCTION.getValue());
	}

	/**
	 * Walks models, then feature rows, then features, then their int values, printing each level.
	 * The pnFeature label carries the feature index k, not the row index j. Any null model, grid,
	 * feature or pnFeature array throws NullPointerException.
	 */
	public void prinfSPKMODEL_Array(SPKMODEL[] obj) {
		System.out.println("SPKMODEL输出如下:");
		int nSize = obj.length;
		System.out.println("数组个数:" + nSize);
		for (int i = 0; i < obj.length; i++) {
			System.out.println("nModelNum:" + obj[i].nModelNum);
			int jLen = obj[i].ppFeature.length;
			for (int j = 0; j < jLen; j++) {
				int kLen = obj[i].ppFeature[j].length;
				for (int k = 0; k < kLen; k++) {
					System.out.println("ppFeature:nFeatureNum:" + obj[i].ppFeature[j][k].nFeatureNum);
					System.out.println("ppFeature:nOrder:" + obj[i].ppFeature[j][k].nOrder);
					int lLen = obj[i].ppFeature[j][k].pnFeature.length;
					for (int l = 0; l < lLen; l++) {
						System.out.println("ppFeature:pnFeature:" + k + ":" + obj[i].ppFeature[j][k].pnFeature[l]);

					}
				}
			}
		}
	}

	/**
	 * Prints every scalar field and each VAD entry. The loop reads exactly the first 25 ps1
	 * values, so a shorter ps1 throws ArrayIndexOutOfBoundsException and a null pVadPara throws
	 * NullPointerException.
	 */
	public void prinfVOICEPARA_Array(VOICEPARA[] obj) {

		System.out.println("以下输出:");
		System.out.println("数组个数:" + obj.length);
		for (int i = 0; i < obj.length; i++) {
			System.out.println("Fs:" + obj[i].Fs);
			System.out.println("ConsistenceTh:" + obj[i].ConsistenceTh);
			System.out.println("IfDoCheck:" + obj[i].IfDoCheck);
			System.out.println("M:" + obj[i].M);
			System.out.println("nOrder:" + obj[i].nOrder);
			System.out.println("Th:" + obj[i].Th);
			System.out.println("UpdateSign:" + obj[i].UpdateSign);
			System.out.println("UpdateTh:" + obj[i].UpdateTh);
			int j2Len = obj[i].pVadPara.length;
			for (int j2 = 0; j2 < j2Len; j2++) {
				System.out.println("VadPara:n1:" + obj[i].pVadPara[j2].n1);
				System.out.println("VadPara:n2:" + obj[i].pVadPara[j2].n2);
				System.out.println("VadPara:n3:" + obj[i].pVadPara[j2].n3);
				System.out.println("VadPara:n4:" + obj[i].pVadPara[j2].n4);
				System.out.println("VadPara:n5:" + obj[i].pVadPara[j2].n5);
				System.out.println("VadPara:n6:" + obj[i].pVadPara[j2].n6);
				System.out.println("VadPara:n7:" + obj[i].pVadPara[j2].n7);
				System.out.println("VadPara:n8:" + obj[i].pVadPara[j2].n8);
				System.out.println("VadPara:n9:" + obj[i].pVadPara[j2].n9);
				System.out.println("VadPara:n10:" + obj[i].pVadPara[j2].n10);
				System.out.println("VadPara:n11:" + obj[i].pVadPara[j2].n11);
				System.out.println("VadPara:n12:" + obj[i].pVadPara[j2].n12);
				System.out.println("VadPara:n13:" + obj[i].pVadPara[j2].n13);
				for (int j = 0; j < 25; j++) {
					System.out.println("VadPara:ps1:" + j + ":" + obj[i].pVadPara[j2].ps1[j]);

				}
			}
		}

	}

}
