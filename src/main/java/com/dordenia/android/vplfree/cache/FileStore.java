/*
 * Keeps one local cache file, copied from a source file on first use, and stores either a JSON
 * object or a raw int array in it. setPaths must run first, then prepare, which builds the File
 * handle that writeJson, writeInts, readJson and readInts each check for null before touching the
 * disk. JSON text becomes one int per character, and every int array is written as 4 bytes per
 * value in the platform's native byte order, which the readers use as well. fillJson merges
 * defaults from a map into a JSON object and saves the result through writeJson.
 */
package com.dordenia.android.vplfree.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存文件：若本地文件不存在，从源路径复制一份； <br>
 * 已存在时，直接使用本地文件。
 */
public final class FileStore extends Store {

	/**
	 * Set only by setPaths; prepare reads both, and path must contain a slash because the parent
	 * directory is cut at the last one.
	 */
	private String path, sourcePath;
	/**
	 * Shared by all read and write calls; each call opens a fresh stream into these fields.
	 */
	private DataInputStream input = null;
	private DataOutputStream output = null;
	private String dirPath;
	/**
	 * Null until prepare runs, so before then the write methods do nothing and readJson and
	 * readInts return null.
	 */
	private File file;
	private File sourceFile;
	private File dir;
	/** 文件已存在或复制完成时为false，新建空文件时为true */
	private boolean ready = true;

	/**
	 * 将字符转换为Int型数组
	 * @param source
	 * @return
	 */
	private static int[] encodeChars(String source) {
		final char[] chars = source.toCharArray();
		int[] result = new int[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Each char becomes the int whose decimal digits spell its binary form, e.g. '{' (123)
			// gives "1111011", stored as the int 1111011.
			result[i] = Integer.valueOf(Integer.toBinaryString(chars[i]));
		}
		return result;
	}

	/**
	 * 将Int数组还原为字符串
	 * @param binaryArrays
	 * @return
	 */
	private static String decodeChars(int[] binaryArrays) {
		String result = "";
		for (int i = 0; i < binaryArrays.length; i++) {
			// Reverses encodeChars by reading the decimal digits as base 2: 1111011 parses to 123,
			// which is '{' again.
			result += (char) Integer.parseInt(String.valueOf(binaryArrays[i]), 2);
		}
		return result;
	}
	
	/**
	 * 文件已存在或复制完成时为false
	 */
	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * 将map中json缺少的键值写入json，并保存到文件。
	 * @param json
	 * @param length
	 * @param map
	 * @return
	 */
	public final JSONObject fillJson(JSONObject json, final int length, final HashMap map) {
		// With no JSON yet, every map entry is copied in and the new object is saved at once; a
		// failing put is printed and skipped.
		if(json == null){
			json = new JSONObject();
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
				try {
					json.put((String) entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			//写入对应文件中
			writeJson(json);
			return json;
		}
		// Missing keys are added only when json holds fewer than length keys, and existing keys
		// keep their values; e.g. 3 keys, length 5 and a map of 5 adds the two absent keys. At or
		// above length nothing is merged or written.
		if (json.length() < length) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                final String key = (String) entry.getKey();
                boolean contain = false;
                // Linear scan over json's keys to test whether this map key is already present.
                for(Iterator<String> it = json.keys(); it.hasNext(); ) {   
                	if(key.equals(it.next())){
                		contain = true;
                		break;
                	}
                }
                if (!contain) {
                    try {
						json.put(key, entry.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
            //写入对应文件中
            writeJson(json);
            return json;
        }
		return json;
	}

	/**
	 * 设置本地文件和源文件的路径
	 * @param path 本地文件路径
	 * @param sourcePath 源文件路径
	 */
	public final void setPaths(final String path, final String sourcePath) {
		this.path = path;
		this.sourcePath = sourcePath;
	}

	/**
	 * 写入Json格式的数据
	 * @param json
	 */
	public final void writeJson(final JSONObject json) {
		// Does nothing before prepare has set file.
		if (file != null) {
			try {
				// FileOutputStream truncates, so each write replaces the whole file content.
				output = new DataOutputStream(new FileOutputStream(file));
				if (output != null) {
					int[] binaryArrays = encodeChars(json.toString());
					// Four bytes per int, e.g. a 10-character JSON string becomes 10 ints and 40
					// bytes.
					ByteBuffer buffer = ByteBuffer.allocate(binaryArrays.length * 4);
					((Buffer) buffer).rewind();
					// The same native order is used by readJson to turn the bytes back into ints.
					buffer.order(ByteOrder.nativeOrder()).asIntBuffer().put(binaryArrays);
					output.write(buffer.array());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 写入Int类型的文件
	 * @param binaryArrays
	 */
	public final void writeInts(int[] binaryArrays) {
		// Same layout as writeJson without the character encoding, so readInts returns the array
		// unchanged.
		if (file != null) {
			try {
				output = new DataOutputStream(new FileOutputStream(file));
				if (output != null) {
					ByteBuffer buffer = ByteBuffer.allocate(binaryArrays.length * 4);
					((Buffer) buffer).rewind();
					buffer.order(ByteOrder.nativeOrder()).asIntBuffer().put(binaryArrays);
					output.write(buffer.array());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获取存储文件，找不到文件时，若源文件存在则复制到本地，否则按参数创建空文件
	 * @param createIfMissing 源文件不存在时是否创建空文件
	 * @return 文件是否已经存在
	 */
	public final boolean prepare(boolean createIfMissing) {
		// Returns true only when the local file already existed; in every other branch it ends as
		// false.
		boolean result = true;
		file = new File(path);
		// lastIndexOf gives -1 when path has no '/', and substring then throws.
		dirPath = path.substring(0, path.lastIndexOf("/"));
		dir = new File(dirPath);
		if (file.exists()) {
			ready = false;
		} else {
			try {
				if (!dir.exists()) {
					// mkdir creates only the last directory level, so the parent of dirPath must
					// already exist.
					dir.mkdir();
				}
				sourceFile = new File(sourcePath);
				if (sourceFile.exists()) {    
				    System.out.println("is Exists.");    
				    file.createNewFile();
				    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(sourcePath));
				    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(path));    
				    int temp;
				    // Byte-by-byte copy through buffered streams; read returns -1 at the end of
				    // the source.
				    while ((temp = inputStream.read()) != -1) {
				        outputStream.write(temp);    
				    }
				    inputStream.close();
				    outputStream.close();
				    ready = false;
				} else {
					// If the source is missing and createIfMissing is false, no file is created
					// and ready keeps its previous value.
					if(createIfMissing){
						System.out.println("is Not Exists.");
						file.createNewFile();
						ready = true;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			result = false;
		}
		return result;
	}

	/**
	 * 读取Json文件，并返回为JSONObject
	 * @return
	 */
	public final JSONObject readJson() {
		String buf = "";
		if (file != null) {
			try {
				input = new DataInputStream(new FileInputStream(file));
				if (input != null) {
					// The int array is sized from the bytes available before reading, so trailing
					// bytes that do not fill a whole int are dropped.
					int[] binaryArrays = new int[input.available() / 4];
					ByteBuffer buffer = ByteBuffer.allocate(input.available());
					while (input.available() != 0) {
						input.read(buffer.array());
					}
					buffer.order(ByteOrder.nativeOrder()).asIntBuffer().get(binaryArrays);
					((Buffer) buffer).clear();
					input.close();
					buf = decodeChars(binaryArrays);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (buf != "") {
			try {
				return new JSONObject(buf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Null covers no file handle, an empty or unreadable file, and text that does not parse as
		// JSON.
		return null;
	}

	/**
	 * 读取Int类型的文件
	 * @return
	 */
	public final int[] readInts() {
		if (file == null) {
			return null;
		}
		try {
			input = new DataInputStream(new FileInputStream(file));
			if (input != null) {
				// As in readJson, each int takes 4 bytes and any remainder below 4 is ignored.
				int[] binaryArrays = new int[input.available() / 4];
				ByteBuffer buffer = ByteBuffer.allocate(input.available());
				while (input.available() != 0) {
					input.read(buffer.array());
				}
				buffer.order(ByteOrder.nativeOrder()).asIntBuffer().get(binaryArrays);
				((Buffer) buffer).clear();
				input.close();
				return binaryArrays;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
