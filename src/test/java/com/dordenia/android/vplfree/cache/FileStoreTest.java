/*
 * Checks that a FileStore writes and reads data at a local path, and copies from a second path
 * when the local file is missing. JSON and int arrays go through a write then a read by a fresh
 * store, and fillJson merges a map of defaults into a JSON object. Every store gets setPaths and
 * then prepare before any read or write.
 */
package com.dordenia.android.vplfree.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FileStoreTest {

	private static final String FILES = "/data/data/com.dordenia.android.vplfree/files/";
	private static final String LIB = "/data/data/com.dordenia.android.vplfree/lib/";

	@Before
	public void setUp() {
		Device.prepare();
	}

	/**
	 * The local file lives under files and the fallback under lib, both with the same name;
	 * createIfMissing is passed straight to prepare.
	 */
	private static FileStore open(String name, boolean createIfMissing) {
		FileStore store = new FileStore();
		store.setPaths(FILES + name, LIB + name);
		store.prepare(createIfMissing);
		return store;
	}

	@Test
	public void jsonIsWrittenAsOneIntPerCharAndReadBack() throws Exception {
		FileStore store = open("cfg", true);
		assertTrue(store.isReady());
		JSONObject json = new JSONObject().put("PWD", "ab,1").put("ThresholdValue", 4700);
		store.writeJson(json);

		File file = new File(FILES + "cfg");
		byte[] bytes = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			in.read(bytes);
		}
		// Each character takes four bytes, so the file is four times the length of the JSON text.
		assertEquals(json.toString().length() * 4, bytes.length);
		// '{' is 123, binary 1111011, stored as the decimal int 1111011
		assertEquals(1111011, ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt(0));
		// A second store over the same paths reads the same text back, so the numeric encoding is
		// undone on read.
		assertEquals(json.toString(), open("cfg", true).readJson().toString());
	}

	@Test
	public void missingLocalFileIsCopiedFromLib() throws Exception {
		// This store writes into the lib path so that it can serve as the fallback for the next
		// store; its own fallback path is not expected to exist.
		FileStore source = new FileStore();
		source.setPaths(LIB + "cfg", LIB + "none");
		source.prepare(true);
		source.writeJson(new JSONObject().put("PWD", "x"));

		FileStore store = new FileStore();
		store.setPaths(FILES + "cfg", LIB + "cfg");
		// prepare and isReady both report false when the local file was missing and was filled
		// from lib, yet readJson still returns the copied content.
		assertFalse(store.prepare(true));
		assertFalse(store.isReady());
		assertEquals("x", store.readJson().getString("PWD"));
		// the second time the local copy is used as is
		assertTrue(open("cfg", true).prepare(true));
	}

	@Test
	public void fillJsonAddsOnlyMissingDefaults() throws Exception {
		FileStore store = open("cfg", true);
		// The given object has two of the default keys. Its own values, such as PWD "h,1", are
		// kept, the missing keys take the map's values, such as 4700 for ThresholdValue, and the
		// merged result is written to the store.
		JSONObject filled = store.fillJson(new JSONObject().put("PWD", "h,1").put("check_Music", true),
				AppDefaults.defaults.size(), AppDefaults.defaults);
		assertEquals(AppDefaults.defaults.size(), filled.length());
		assertEquals("h,1", filled.getString("PWD"));
		assertTrue(filled.getBoolean("check_Music"));
		assertEquals(4700, filled.getInt("ThresholdValue"));
		assertEquals(filled.toString(), open("cfg", true).readJson().toString());

		// a complete json is left as it is and not written
		HashMap more = new HashMap();
		more.put("other", 1);
		JSONObject full = new JSONObject().put("a", 1);
		// The object has one key and the count given is 1, so "other" is not added even though the
		// key differs: the count decides, not the keys.
		assertFalse(store.fillJson(full, 1, more).has("other"));
		// no json: all of the map
		assertEquals(1, store.fillJson(null, 1, more).getInt("other"));
	}

	@Test
	public void intsAreWrittenAndReadBack() {
		FileStore store = open("pBuf", true);
		// Five ints, including both extremes, are four bytes each, so the file holds 20 bytes.
		int[] model = { 0, -1, 4700, Integer.MAX_VALUE, Integer.MIN_VALUE };
		store.writeInts(model);
		assertEquals(20, new File(FILES + "pBuf").length());
		assertArrayEquals(model, open("pBuf", true).readInts());
		// A store that was never given paths returns null from readInts.
		assertEquals(null, new FileStore().readInts());
	}
}
