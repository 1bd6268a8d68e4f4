/*
 * Parses the icon-list response and provides helpers for background fetches and device info.
 * onResult runs on the thread fetchAsync starts. It may switch logging through the "log" field and
 * hides the icon on code 1. Otherwise it caches the raw text in prefs as "iconstr", which
 * IconClickListener reuses, and passes the "data" array to FloatIcon.handleIconList.
 */
package com.callevex.floaticon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IconLoader implements ResultCallback {
	IconLoader() {
	}

	@Override
	public final void onResult(byte[] response) {
		// Decodes with the platform default charset, which is UTF-8 on Android.
		String rs = new String(response);
		LogUtil.debugLog(FloatIcon.TAG, rs);
		try {
			JSONObject json = new JSONObject(rs);
			if(!json.isNull("log")){
				LogUtil.enabled = json.getBoolean("log");
			}
			int code = json.getInt("code");
			if (code == 1) {
				FloatIcon.handler.sendEmptyMessage(3);
			} else {
				FloatIcon.prefs.edit().putString("iconstr", rs).commit();
				JSONArray iconList = json.getJSONArray("data");
				FloatIcon.handleIconList(iconList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts a new thread, with no pool and no way to cancel it.
	 */
	public static void fetchAsync(String url, ResultCallback callback) {
		new Thread(new DownloadTask(url, callback)).start();
	}

	/**
	 * Returns the device-info map as URL-encoded JSON, or an encoded empty object if the map
	 * cannot be converted.
	 */
	public static String encodeDeviceInfo(Context context) {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(collectDeviceInfo(context));
		} catch (Exception e) {
		}
		String jsonStr = "";
		try {
			jsonStr = URLEncoder.encode(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * Fills the map step by step. An exception, for instance from a telephony call, stops at that
	 * point but keeps the entries already added. nt is 1 only when the active network is Wi-Fi.
	 */
	public static Map collectDeviceInfo(Context context) {
		Map params = new HashMap();
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			params.put("md", Build.MODEL);
			params.put("mf", Build.MANUFACTURER);
			params.put("ov", Build.VERSION.RELEASE);

			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isWifi = false;
			if (conn != null) {
				NetworkInfo info = conn.getActiveNetworkInfo();
				if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}

			params.put("nt", isWifi ? 1 : 0);
			params.put("imei", tm.getDeviceId());
			params.put("imsi", tm.getSubscriberId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
}
