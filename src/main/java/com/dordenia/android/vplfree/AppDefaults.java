package com.dordenia.android.vplfree;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置的默认值，以及设置文件所在的目录。
 */
public final class AppDefaults {

	/** 本地设置文件目录 */
	public String myFilesDir = "/data/data/com.dordenia.android.vplfree/files/";

	/** 只读源文件目录 */
	public String myLibDir = "/data/data/com.dordenia.android.vplfree/lib/";

	/** Every setting the code reads, with its value on a fresh install. */
	public static final HashMap defaults = new HashMap();

	static {
		// No password and no pattern until the user sets them.
		defaults.put("PWD", "");
		defaults.put("LOCKPATTERN", "");
		// Comma-joined package names of the protected apps.
		defaults.put("SoftwareProtection", "");
		defaults.put("ThresholdValue", 4700);
		defaults.put("VoicePrintModelIsNull", true);
		defaults.put("check_ServiceStart", true);
		// These need a password, so they are off while PWD is empty.
		defaults.put("check_openStart", false);
		defaults.put("check_restedStart", false);
		defaults.put("check_AppProtect", false);
		defaults.put("check_SensorOpenScreen", false);
		defaults.put("check_NotificationIcon", false);
		// The noise reduction switch cannot be changed by the user; it stays on.
		defaults.put("check_noiseReduction", true);
		// true mutes the sounds (VplApp.isMusicEnabled() == false plays them).
		defaults.put("check_Music", false);
	}

	/**
	 * 将所有默认值写入json。
	 */
	public static void putDefaults(final JSONObject json) {
		for (Map.Entry entry : (Set<Map.Entry>) defaults.entrySet()) {
			try {
				json.put((String) entry.getKey(), entry.getValue());
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
