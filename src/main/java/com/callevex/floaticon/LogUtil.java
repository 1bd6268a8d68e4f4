/*
 * Debug logging behind a flag that the icon response can change through its "log" field.
 */
package com.callevex.floaticon;

import android.util.Log;

public final class LogUtil {
	public static boolean enabled = true;
	
	public static void debugLog(String tag, String message) {
		if (enabled) {
			Log.d(tag, "=====dex:" + message);
		}
	}
}
