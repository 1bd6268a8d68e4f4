/*
 * Static Android helpers: test whether the package com.tencent.mm is installed, whether a class
 * can be loaded by name, and launch another app by its package name.
 */
package com.callevex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class Utils {
	public static boolean isExistWeChat(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean hasClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static void RunApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Null when the package is not installed or has no launcher activity; then nothing starts.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
