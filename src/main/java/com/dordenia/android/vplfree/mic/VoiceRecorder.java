/*
 * A thread that records 8 kHz mono audio and runs it through the VoiceProcess engine. It waits for
 * the noise estimate to settle, then detects an utterance. In mode 0, which the constructor sets,
 * it verifies the utterance against the model stored at the pBuf paths, using a threshold from the
 * spw settings. In mode 1 it collects three utterances and then enrolls and stores a new model.
 * Per-block signals go to a HandlerThread's handler, and verify results go to
 * RecorderMessageHandler. reset() ends the capture loop by moving state out of RECORDING, and
 * run() can be entered again through resumeRecording().
 */
package com.dordenia.android.vplfree.mic;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dordenia.android.superlock.audio.SPKMODEL;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceParam;
import com.dordenia.android.superlock.audio.VoiceProcess;
import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.ui.TransientToast;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecorder extends Thread {
	
	private final static AppDefaults appDefaults = new AppDefaults();
	private final static String pBufFilesPath= "/data/data/com.dordenia.android.vplfree/files/"+"pBuf";
	private final static String pBufLibPath="/data/data/com.dordenia.android.vplfree/lib/"+"pBuf";
	private final static String spwFilesPath= "/data/data/com.dordenia.android.vplfree/files/"+"spw";
	private final static String spwLibPath="/data/data/com.dordenia.android.vplfree/lib/"+"spw";

	/**
	 * Null until run() opens the AudioRecord; captureAndProcess() starts only from READY and loops
	 * only while RECORDING.
	 */
	RecordStatus state;
	Timer pollTimer;
	Runnable pendingTask;
	private Timer timer;
	private HandlerThread captureThread;
	Handler handler;
	private Handler messageHandler;

	private FileStore voiceStore, modelStore;
	private JSONObject thresholdParams;
	private SPKMODEL speakerModels[];

	private VOICEPARA voiceParams[];

	private byte[] byteBuffer;

	private AudioRecord audioRecord = null;

	short[] samples;

	/**
	 * -1 means the noise estimate is still being taken; it goes back to -1 after each
	 * verification, so a resumed capture measures noise again.
	 */
	private int noiseState = -1;
	private int[] realSampleCount, detectStatus, detectResult;
	private short detectedFeatures[];

	float amplitude=0;
	
	/**
	 * Static, so one flag is shared by every VoiceRecorder; reset() checks it together with
	 * audioRecord.
	 */
	private static boolean isRecording = false;

	private int enrollCount = 0;
	/**
	 * Three slots for mode 1 enrollment, filled in detection order through enrollCount.
	 */
	private short[][] enrollSamples = new short[3][];
	private int[] enrollLengths = new int[3];

	/**
	 * mode picks verify (0) or enroll (1); purpose 1 makes a verification also call
	 * callback.reset().
	 */
	private int mode = 0, purpose = 0;
	LevelMeter callback;
	private int[] thresholdHolder = new int[1];

	private VoiceProcess voiceProcessor;
	Context context;
	private Toast toast;
	
	/**
	 * Opens the pBuf store for reading the model and starts the HandlerThread whose looper
	 * receives one message per block; clearResources() quits it.
	 */
	public VoiceRecorder(Context con, LevelMeter callBack, VOICEPARA[] voiceParameters, int micFunction){
		realSampleCount = new int[1];
		detectStatus = new int[1];
		detectResult = new int[1];
		pendingTask = new LevelPollTask(this);
		
		context=con;
		voiceProcessor=new VoiceProcess();
		voiceParams=voiceParameters;
		callback=callBack;
		
		mode = 0;
		purpose = micFunction;
		
		voiceStore=new FileStore();
		voiceStore.setPaths(pBufFilesPath, pBufLibPath);
		voiceStore.prepare(false);				
		
		captureThread = new HandlerThread("handler_thread");
		captureThread.start();
		handler = new Handler(captureThread.getLooper(), new RecorderPostCallback(this));
		messageHandler = new RecorderMessageHandler(this);
	}

	/**
	 * Both branches end at READY, which makes captureAndProcess() leave its loop after the current
	 * block; only a recording AudioRecord is stopped.
	 */
	private void stopCapture() {
		if(state == RecordStatus.RECORDING){
			state = RecordStatus.READY;
			audioRecord.stop();
		}
		else {
			state = RecordStatus.READY;
			}
	}

	/**
	 * Also called from inside the capture loop: it cancels the timers and changes state, so the
	 * loop exits after the block in progress.
	 */
	public final void reset() {
		
		if (pollTimer != null)
			pollTimer.cancel();
		if (timer != null)
			timer.cancel();

		// The AudioRecord is stopped but not released, so a later run() can reuse it.
		if (audioRecord != null || isRecording) {
			isRecording = false;
			stopCapture();
		}

	}
	
	/**
	 * voiceParams is uninitialised first, while it is still set. After this every reference is
	 * null, the handler thread has quit and the recorder cannot be reused.
	 */
	public final void clearResources(){	
		voiceProcessor.Voice_TDSVUninit(voiceParams);
		byteBuffer = null;
		samples = null;
		audioRecord = null;
		noiseState = -1;
		amplitude = 0;
		isRecording = false;
		voiceProcessor = null;
		voiceParams = null;
		speakerModels = null;
		state = null;
		context = null;
		realSampleCount = null;
		detectStatus = null;
		detectResult = null;
		detectedFeatures = null;
		enrollSamples = null;
		enrollLengths = null;
		thresholdHolder = null;
		captureThread.quit();
	}

	/**
	 * STOPPED is set only when an AudioRecord exists; without one the state stays as it was.
	 */
	public final void releaseRecorder() {
		if (state == RecordStatus.RECORDING) {
			stopCapture();
		}
		if (audioRecord != null) {
			state = RecordStatus.STOPPED;
			audioRecord.release();
		}
	}
	
	/**
	 * Runs on the recorder thread until state leaves RECORDING; each pass reads one block,
	 * converts it, signals the handler thread, and advances either noise estimation or detection.
	 */
	public final void captureAndProcess() {
		ArrayList<short[]> sampleBlocks = new ArrayList<short[]>();

		if (state == RecordStatus.READY)
		{
			audioRecord.startRecording();
			isRecording = true;
			state = RecordStatus.RECORDING;
			while (state == RecordStatus.RECORDING) {
				audioRecord.read(byteBuffer, 0, byteBuffer.length);
				// little-endian PCM bytes to 16-bit samples
				for (int z = 0; z < byteBuffer.length/2; z++) {
					samples[z] = (short) ((byteBuffer[z*2]<<8)|(byteBuffer[z*2+1] & 0xFF));
					samples[z] = (short) (((samples[z] & 0xFF00) >> 8) | ((samples[z] & 0x00FF) << 8));
				}
				sampleBlocks.add(samples.clone());
				
				// Sends an empty message to the HandlerThread's looper, where RecorderPostCallback
				// handles it.
				handler.obtainMessage().sendToTarget();

				// Noise estimation repeats on each block until the engine returns 0; detection
				// starts only from the next block.
				if (noiseState != 0){
					noiseState = voiceProcessor.Voice_TDSVGetNoise(voiceParams, samples, samples.length);
				}
				else if (noiseState == 0) {
					detectedFeatures = voiceProcessor.Voice_TDSVDetect(voiceParams, samples, samples.length, realSampleCount, detectStatus, detectResult);
					
					if (detectStatus[0] == 2 && mode == 1) {
						enrollSamples[enrollCount] = detectedFeatures;
						enrollLengths[enrollCount] = detectedFeatures.length;
						enrollCount++;

						// After the third utterance, reset() ends the loop and the three features
						// are enrolled; the pBuf model is written only when enrollment and
						// encoding both report 0.
						if (enrollCount >= 3) {
							reset();
							int[] enrollStatus = new int[1];
							speakerModels = voiceProcessor.Voice_TDSVEnroll(voiceParams, enrollSamples, enrollLengths, 3, enrollStatus);
							if (enrollStatus[0] == 0) {
								int[] encodeStatus = new int[1];
								int[] fileBytes = voiceProcessor.Voice_TDSVEncode(speakerModels, encodeStatus);
								if (encodeStatus[0] == 0){
									voiceStore.writeInts(fileBytes);
								}
							} 
							else if (enrollStatus[0] == -10 || enrollStatus[0] == -11 || enrollStatus[0] == -12) {
								switch (enrollStatus[0]) {
								case -10:
									toast = TransientToast.createErrorToast(context, "第一句话差别较大", Toast.LENGTH_SHORT);
									break;
								case -11:
									toast = TransientToast.createErrorToast(context, "第二句话差别较大", Toast.LENGTH_SHORT);
									break;
								case -12:
									toast = TransientToast.createErrorToast(context, "第三句话差别较大", Toast.LENGTH_SHORT);
									break;
								}
								toast.show();
							}
						}
					}
					else if (detectStatus[0] == 2 && mode == 0) {					
						// reset() ends the loop after this block, so each capture run verifies
						// once.
						reset();
						if(callback!=null && purpose==1)callback.reset();
						System.gc();
						modelStore=new FileStore();
						modelStore.setPaths(spwFilesPath, spwLibPath);
						modelStore.prepare(true);
						// When isReady() is true the AppDefaults values are used; otherwise the
						// stored spw JSON is read.
						if (modelStore.isReady()) {
							thresholdParams=new JSONObject();
							appDefaults.putDefaults(thresholdParams);
						} 
						else{
							thresholdParams = modelStore.readJson();
						}					
						try {
							// If the key is missing, the holder keeps its earlier value (0 on
							// first use), and that value is still passed as the match threshold.
							thresholdHolder[0]=thresholdParams.getInt("ThresholdValue");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						voiceProcessor.Voice_TDSVSetPara(voiceParams,VoiceParam.VOICE_MATCH_THRESHOLD.getValue(), thresholdHolder, "int");
						int[] encodedInts = voiceStore.readInts();
						int[] decodeStatus = new int[1];
						int[] verifyResult =new int[1];
						// The stored model is decoded on every verification; a non-zero decode
						// status skips both the verification and the result message.
						speakerModels = voiceProcessor.Voice_TDSVDecode(encodedInts, encodedInts.length, decodeStatus);
						if (decodeStatus[0] == 0) {
							int verifyScore = voiceProcessor.Voice_TDSVVerify(voiceParams, detectedFeatures, detectedFeatures.length, speakerModels, verifyResult);
							// what=5 carries the verify result (1 match, -1 no match) in arg1 and the
							// score in arg2 to RecorderMessageHandler.
							Message message = new Message();
							message.what = 5;
							message.arg1 = verifyResult[0];
							message.arg2 = verifyScore;
							messageHandler.sendMessage(message);
						}
						// Restoring -1 makes a resumed capture measure noise before it detects
						// again; the broadcast goes out whether or not decoding succeeded.
						noiseState=-1;
						Intent intent = new Intent().setAction("android.kei.VoiceClose");
						context.sendBroadcast(intent);
					}

				}
			
			}
		}
		else{
			Log.e(VoiceRecorder.class.getName(),"start() called on illegal state");
			state = RecordStatus.ERROR;
		}
		
	}

	public void destroy(){
		clearResources();
		interrupt();
	}

	/**
	 * 验证结束后再次采集：本线程已结束，采集循环改在新线程中运行。
	 * 正在采集时不做任何事。
	 */
	public final void resumeRecording() {
		if (state == RecordStatus.RECORDING)
			return;
		voiceProcessor.Voice_TDSVResetDetect(voiceParams);
		new Thread(this, "resume_capture").start();
	}
		
	@Override
	public void run(){
		// The first run opens the AudioRecord; later runs from resumeRecording() find it set and
		// go straight to capture.
		if(audioRecord==null){
			try {
	
				// The size is in bytes, so 640 bytes yields a 320-sample block; a negative error
				// result makes the allocation throw, and the catch only logs it, leaving state
				// unchanged, so nothing records.
				int audioElements = AudioRecord.getMinBufferSize(8000,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				Log.e("getReocrdMaxAmplitude",String.valueOf(audioElements));
				
				byteBuffer = new byte[audioElements];
				samples = new short[audioElements / 2];			
	
				if (audioRecord == null)
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 8000,
							AudioFormat.CHANNEL_IN_MONO, 
							AudioFormat.ENCODING_PCM_16BIT,
							audioElements);
	
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					throw new Exception("AudioRecord initialization failed");
				}
				state=RecordStatus.READY;
				captureAndProcess();
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e(VoiceRecorder.class.getName(),e.getMessage());
				} else {
					Log.e(VoiceRecorder.class.getName(),"Unknown error occured while initializing recording");
				}
			}
		}
		else{
			captureAndProcess();
		}
		super.run();
	}
}
