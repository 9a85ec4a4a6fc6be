package com.dordenia.android.vplfree.mic;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

/**
 * The microphone, fed to every AudioRecord: background noise, and each phrase of src/test/voice the
 * user says (some background first, silence after). With nothing said, a read waits a moment, as a
 * real microphone gives its blocks in time.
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
		for (int i = speech.length - pos; i < next.length; i++)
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

	// read from the sources: the build filters test resources, which would spoil binary data
	private static short[] load(String phrase) throws IOException {
		byte[] b = Files.readAllBytes(Paths.get("src/test/voice", phrase + ".pcm"));
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}
}
