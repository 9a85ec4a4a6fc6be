/*
 * Records 8 kHz mono 16-bit audio and feeds it to the VoiceProcess engine to collect up to four
 * utterances for speaker enrollment, then encodes the resulting model and writes it to the pBuf
 * store. The Thread body does nothing; the calling thread must run initRecorder() and
 * setVoiceParams() before captureLoop(), call captureLoop() once per step, then call
 * enrollAndSave() and release(). Each captureLoop() turns a read block into samples, which it
 * shares with an AmplitudeHandler it signals per block. The fields state, isRecording and
 * noiseState carry progress from one call to the next.
 */
package com.dordenia.android.vplfree.mic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.dordenia.android.superlock.audio.SPKMODEL;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceProcess;
import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.cache.FileStore;

public class VoiceCaptureThread extends Thread {

	private final static AppDefaults appDefaults = new AppDefaults();
	private final static String pBufFilesPath = "/data/data/com.dordenia.android.vplfree/files/" + "pBuf";
	private final static String pBufLibPath = "/data/data/com.dordenia.android.vplfree/lib/" + "pBuf";

	/**
	 * Null until initRecorder() succeeds and sets READY; a stop after recording also returns it to
	 * READY. A stop without recording or an illegal start sets ERROR, and release() sets STOPPED.
	 */
	RecordState state;

	private AudioRecord audioRecord = null;
	short[] samples;

	float amplitude = 0;

	/**
	 * -1 until the engine's noise estimate returns 0; once it is 0, later blocks and later
	 * captureLoop() calls go to detection until resetState() restores -1.
	 */
	private int noiseState = -1;
	private int[] realSampleCount, detectStatus, detectResult;

	/**
	 * Static, so every VoiceCaptureThread instance shares one flag; stopIfRecording() acts only
	 * while it is true.
	 */
	private static boolean isRecording = false;
	private int enrollCount = 0;
	
	/**
	 * Four slots filled in order by captureLoop(); they are allocated by initRecorder() and
	 * cleared by resetState(), and enrollAndSave() passes all four to the engine.
	 */
	private short[][] enrollSamples = null;
	private int[] enrollLengths = new int[4];
	private short detectedFeatures[];
	private byte[] byteBuffer;
	private VOICEPARA voiceParams[];

	private VoiceProcess voiceProcessor;
	private SPKMODEL speakerModels[];
	private FileStore voiceStore;
	private Handler handler;

	RecorderListener listener;

	public VoiceCaptureThread(RecorderListener recordListener) {
		realSampleCount = new int[1];
		detectStatus = new int[1];
		detectResult = new int[1];
		voiceProcessor = new VoiceProcess();
		listener = recordListener;
		// AmplitudeHandler uses the no-argument Handler constructor, so it is bound to the looper
		// of the thread that builds this object, and amplitude messages are handled there.
		handler = new AmplitudeHandler(this);
	}

	/**
	 * Leaves state, voiceParams and the listener untouched; callers set state themselves.
	 */
	private void resetState() {
		enrollCount = 0;
		byteBuffer = null;
		samples = null;
		audioRecord = null;
		noiseState = -1;
		amplitude = 0;
		isRecording = false;
		enrollSamples = null;
		enrollLengths[0] = 0;
		enrollLengths[1] = 0;
		enrollLengths[2] = 0;
		enrollLengths[3] = 0;
	}

	/**
	 * Only a RECORDING recorder is stopped and returned to READY, which ends the loop in
	 * captureLoop(); any other state becomes ERROR without touching the AudioRecord.
	 */
	private void stopRecorder() {
		if (state == RecordState.RECORDING) {
			state = RecordState.READY;
			audioRecord.stop();
		} else {
			state = RecordState.ERROR;
		}
	}

	public final void initRecorder() {
		try {

			// getMinBufferSize gives bytes and each sample is two bytes, so 640 bytes gives a
			// 320-sample block; a negative error result makes the array allocation throw, and the
			// catch only logs it.
			int audioElements = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

			byteBuffer = new byte[audioElements];
			samples = new short[audioElements / 2];

			if (audioRecord == null)
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, audioElements);

			// On any failure state keeps its previous value, so a later captureLoop() logs an
			// illegal start and sets ERROR.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new Exception("AudioRecord initialization failed");
			}
			state = RecordState.READY;
			enrollSamples = new short[4][];
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e(VoiceCaptureThread.class.getName(), e.getMessage());
			} else {
				Log.e(VoiceCaptureThread.class.getName(), "Unknown error occured while initializing recording");
			}
		}
	}

	public final void setVoiceParams(VOICEPARA[] voiceParameters) {
		voiceParams = voiceParameters;
	}

	/**
	 * Returns 0 when noise estimation finishes, 2 when an utterance is stored, and 3 when the loop
	 * ends some other way or the start is illegal.
	 */
	public final int captureLoop() {

		if (state == RecordState.READY) {
			audioRecord.startRecording();
			listener.onRecordingStarted();
			isRecording = true;
			state = RecordState.RECORDING;
			while (state == RecordState.RECORDING) {

				audioRecord.read(byteBuffer, 0, byteBuffer.length);

				// little-endian PCM bytes to 16-bit samples
				for (int z = 0; z < byteBuffer.length / 2; z++) {

					// Bytes 0x34, 0x12 first give 0x3412 and the swap below yields 0x1234, so the
					// first byte of each pair becomes the low byte.
					samples[z] = (short) ((byteBuffer[z * 2] << 8) | (byteBuffer[z * 2 + 1] & 0xFF));
					samples[z] = (short) (((samples[z] & 0xFF00) >> 8) | ((samples[z] & 0x00FF) << 8));

				}

				// Signals the AmplitudeHandler, which reads this same samples array on its own
				// looper.
				handler.sendEmptyMessage(4);

				if (noiseState != 0) {
					noiseState = voiceProcessor.Voice_TDSVGetNoise(voiceParams, samples, samples.length);

					if (noiseState == 0) {
						stopIfRecording();
						return noiseState;
					}

				} else if (noiseState == 0) {

					detectedFeatures = voiceProcessor.Voice_TDSVDetect(voiceParams, samples, samples.length, realSampleCount, detectStatus, detectResult);
					// A status of 2 is kept only while a slot is free; after four, further
					// detections leave the loop running until state is changed elsewhere.
					if (detectStatus[0] == 2 && enrollCount < 4) {
						
						enrollSamples[enrollCount] = detectedFeatures;
						enrollLengths[enrollCount] = detectedFeatures.length;
						enrollCount++;
						
						// Stopping returns state to READY, so the next captureLoop() call can
						// record the next utterance.
						stopIfRecording();
						return detectStatus[0];
					} 
					
				}
			}
		} else {
			Log.e(VoiceCaptureThread.class.getName(), "start() called on illegal state");
			state = RecordState.ERROR;
		}
		return 3;
	}

	public final void release() {
	
		// This path leaves isRecording set and skips onRecordingStopped(); resetState() below
		// clears the flag.
		if (state == RecordState.RECORDING) {
			stopRecorder();
		}
		state = RecordState.STOPPED;

		if (audioRecord != null) {

			audioRecord.release();
		}
		
			// Uninitialised once and then nulled, so a second release() skips it, and
			// setVoiceParams() is needed before reuse.
			if (voiceParams != null) {
				voiceProcessor.Voice_TDSVUninit(voiceParams);
				voiceParams = null;
			}

		resetState();
		
	}

	public final void stopIfRecording() {
		if (audioRecord != null && isRecording) {
			isRecording = false;
			stopRecorder();
			listener.onRecordingStopped();
		}
	}

	/**
	 * Unlike release(), it neither stops nor releases the AudioRecord nor uninitialises
	 * voiceParams; it only clears fields and interrupts.
	 */
	public void destroy() {
		resetState();
		interrupt();
	}

	/**
	 * The thread is built with no Runnable, so Thread.run() does nothing and the thread ends at
	 * once; capture runs on whichever thread calls captureLoop().
	 */
	@Override
	public void run() {
		super.run();
	}

	/**
	 * Resets only the engine's detector; noiseState is unchanged, so once noise is measured the
	 * next captureLoop() goes straight to detection.
	 */
	public final void resetDetect() {
		voiceProcessor.Voice_TDSVResetDetect(voiceParams);
	}

	/**
	 * Builds the speaker model from all four slots, and writes it to the pBuf paths only when
	 * enrollment and encoding both report 0. It returns the enrollment status even when encoding
	 * fails, so a 0 result does not prove that a write happened.
	 */
	public final int enrollAndSave() {

		int[] enrollStatus = new int[1];

		speakerModels = voiceProcessor.Voice_TDSVEnroll(voiceParams, enrollSamples, enrollLengths, 4, enrollStatus);

		if (enrollStatus[0] == 0) {
			int[] encodeStatus = new int[1];
			int[] fileBytes = voiceProcessor.Voice_TDSVEncode(speakerModels, encodeStatus);
			if (encodeStatus[0] == 0) {
				voiceStore = new FileStore();
				voiceStore.setPaths(pBufFilesPath, pBufLibPath);
				voiceStore.prepare(true);
				voiceStore.writeInts(fileBytes);
			}
		}
		return enrollStatus[0];
	}

}
