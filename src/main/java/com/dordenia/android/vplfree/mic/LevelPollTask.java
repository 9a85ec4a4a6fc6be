/*
 * While the recorder is recording, finds the largest value in its sample buffer and passes it,
 * divided by 388.3, to the level callback.
 */
package com.dordenia.android.vplfree.mic;

final class LevelPollTask implements Runnable {

  private VoiceRecorder recorder;

  LevelPollTask(VoiceRecorder recorder) {
	  
	  this.recorder = recorder;
  }

  @Override
  public final void run() {
    try {
      if (recorder.state == RecordStatus.RECORDING) {
		for (int i = 0; i < recorder.samples.length; i++) {   
			short c = recorder.samples[i];    
			if (c > recorder.amplitude) {    
				recorder.amplitude = c;   
			}     
		}
		// For a peak of 3883 the level is 10.0; zeroing the peak afterwards keeps each run's
		// report to its own buffer.
		recorder.callback.setLevel(recorder.amplitude/388.3f);
		recorder.amplitude = 0.0f;
      }    
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
