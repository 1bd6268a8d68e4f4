/*
 * Holds an app key and channel as static strings that code may reassign.
 */
package com.callevex.wake;

public final class Wk {
	public static String appKey = "YOUR_APP_KEY";
	public static String channel = "YOUR_CHANNEL";
}
