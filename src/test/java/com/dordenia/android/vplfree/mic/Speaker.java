package com.dordenia.android.vplfree.mic;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * The microphone, fed to every AudioRecord: background noise, and a phrase of src/test/resources/voice
 * whenever the user says one (after some noise, then followed by silence). With nothing said, a read
 * waits a moment for speech, as a real microphone gives its blocks in time.
 */
final class Speaker implements ShadowAudioRecord.AudioRecordSource {

	private final Random noise = new Random(1);
	private short[] speech = new short[0];
	private int pos;

	Speaker() {
		ShadowAudioRecord.setSource(this);
	}

	/** 0.6 s of background, the phrase, then 1.2 s of silence */
	synchronized void say(String phrase) throws IOException {
		short[] words = load(phrase);
		short[] next = new short[speech.length - pos + 4800 + words.length + 9600];
		System.arraycopy(speech, pos, next, 0, speech.length - pos);
		int at = speech.length - pos + 4800;
		for (int i = at; i < next.length; i++)
			next[i] = background();
		for (int i = 0; i < words.length; i++)
			next[at + i] += words[i];
		speech = next;
		pos = 0;
		notifyAll();
	}

	@Override
	public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
		if (pos >= speech.length)
			try {
				wait(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		for (int i = 0; i + 1 < size; i += 2) {
			short s = pos < speech.length ? speech[pos++] : background();
			data[offset + i] = (byte) s;
			data[offset + i + 1] = (byte) (s >> 8);
		}
		return size;
	}

	private short background() {
		return (short) (noise.nextGaussian() * 60);
	}

	private static short[] load(String phrase) throws IOException {
		try (InputStream in = Speaker.class.getResourceAsStream("/voice/" + phrase + ".pcm")) {
			byte[] b = in.readAllBytes();
			short[] s = new short[b.length / 2];
			ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
			return s;
		}
	}
}
