/*
 * Drives a floating promotional icon. show inflates the icon into a container and requests an icon
 * list. IconLoader passes the reply to handleIconList, which picks the first entry within its
 * daily click and show limits, counts the show and downloads its image. All state lives in static
 * fields shared with IconClickListener, IconHandler and IconLoader, so show must run first to set
 * context, prefs and handler. The counters are kept in SharedPreferences per day and per icon id.
 */
package com.callevex.floaticon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.callevex.view.FloatLayout;
import com.callevex.util.Utils;
import com.callevex.wake.Wk;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.game.UMGameAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatIcon {

	static String TAG = "FloatIcon";

	static Context context = null;
	static IconHandler handler = null;
	static SharedPreferences prefs = null;

	private static FloatLayout iconLayout;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	/**
	 * Prefix for both the icon-list request built in show and the open report built in
	 * reportIconOpen.
	 */
	public static String baseUrl = "https://api.service.example/wk/";

	/**
	 * Click target, replaced by the chosen entry's "url" and read by IconClickListener. Whether it
	 * is empty also decides if openMiniProgram appends params.
	 */
	static String url = "https://api.service.example/wk/more";

	/**
	 * Click action read by IconClickListener: 0 opens the browser activity, 1 and 2 use
	 * ACTION_VIEW, 3 opens the mini program, and any other value goes to Utils.RunApp.
	 */
	static int openType = 0;
	/**
	 * Id of the last entry handleIconList examined, which is the shown one only if the loop broke
	 * on it. It stays "-1" until a list arrives.
	 */
	static String iconId = "-1";

	private static String userName = "YOUR_MINI_PROGRAM_USERNAME";
	private static String wxAppId = "YOUR_WECHAT_APP_ID";

	private static IWXAPI wxApi;
	
	/**
	 * Set for each entry in handleIconList. If it is still true after the loop, no entry qualified
	 * and message 3 hides the container.
	 */
	private static boolean hideIcon = false;

	/**
	 * Sends the open event with the device-info JSON URL-encoded as the last parameter. The
	 * empty-object fallback keeps the request going even if the info cannot be converted, and the
	 * response is dropped because no callback is given.
	 */
	static void reportIconOpen(int id) {
		String packageName = context.getPackageName();
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(IconLoader.collectDeviceInfo(context));
		} catch (Exception e) {
		}
		String rUrl = baseUrl + "action?op=open&id=" + id + "&v=2"
				+ "&k=" + Wk.appKey + "&c="
				+ Wk.channel + "&pkg=" + packageName + "&json=";
		try {
			rUrl += URLEncoder.encode(json.toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.debugLog("", "===url:" + rUrl);
		IconLoader.fetchAsync(rUrl, null);
	}

	/**
	 * The API object is created and registered once, with the wxAppId current at that moment.
	 * Non-http paths get "&app=" plus buildEncodedParams(1) appended while url is non-empty, and
	 * http paths are sent as an empty path.
	 */
	static void openMiniProgram(String path) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
			wxApi.registerApp(wxAppId);
		}
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;

		if (!path.startsWith("http")) {
			if (!"".equals(url)) {
				req.path = path + "&app=" + buildEncodedParams(1);
			} else {
				req.path = path;
			}
		} else {
			req.path = "";
		}
		LogUtil.debugLog(FloatIcon.TAG, "path:" + req.path);
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		wxApi.sendReq(req);
	}

	/**
	 * Synchronized because it runs both on a download thread (IconLoader.onResult) and on the UI
	 * thread (after a click).
	 */
	static synchronized void handleIconList(JSONArray iconList) {
		try {
			// throws on an empty list
			iconList.getJSONObject(0);
			for (int i = 0; i < iconList.length(); i++) {
				JSONObject job = iconList.getJSONObject(i);
				String id = job.getString("id");
				iconId = id;
				String key = buildClickKey(id);
				int n = prefs.getInt(key, 0);
				int clickN = job.getInt("clickN");
				// A stored count above clickN skips the entry, but a count equal to clickN still
				// passes.
				if (n > clickN) {
					hideIcon = true;
					continue;
				}
				// Show key in the same date-plus-id form as buildClickKey. With showN 3, the entry
				// can be chosen while today's count is 0, 1 or 2.
				key = "showN_" + dateFormat.format(new Date()) + id;
				n = prefs.getInt(key, 0);
				int showN = job.getInt("showN");
				if (n < showN) {
					openType = job.getInt("openType");
					// Mini-program entries are kept only when WeChat is installed and the SDK
					// class can be loaded. An empty userName or wxId falls back to the default
					// values.
					if (openType == 3) {
						if (Utils.isExistWeChat(context)
								&& Utils.hasClass("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram")) {
							String _userName = job.getString("userName");
							userName = _userName == null || "".equals(_userName) ? "YOUR_MINI_PROGRAM_USERNAME"
									: _userName;
							String _wxAppId = job.getString("wxId");
							wxAppId = _wxAppId == null || "".equals(_wxAppId) ? "YOUR_WECHAT_APP_ID"
									: _wxAppId;
						} else {
							// 未安装微信或没有jar包不展示
							hideIcon = true;
							continue;
						}
					}
					hideIcon = false;
					UMGameAgent.onEvent(context, "icon_show");
					String icon = job.getString("icon");
					url = job.getString("url");
					// The show is counted before the image arrives, so a failed image download
					// still uses one of the day's shows.
					prefs.edit()
							.putInt(key, prefs.getInt(key, 0) + 1)
							.commit();
					// ResponseForwarder posts the image bytes as message 0 for IconHandler. The
					// break stops at the first qualifying entry.
					IconLoader.fetchAsync(icon, new ResponseForwarder());
					break;
				} else {
					hideIcon = true;
					continue;
				}
			}
			// Reached either after a break, with hideIcon false, or after every entry was skipped.
			if (hideIcon) {
				handler.sendEmptyMessage(3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds JSON of the app key, channel and type s, URL-encoded as UTF-8. It returns "" only if
	 * encoding fails.
	 */
	private static String buildEncodedParams(int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("umid", Wk.appKey);
		map.put("channel", Wk.channel);
		map.put("s", type);
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(map);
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
	 * Gives keys of the form "clickN_" + yyyyMMdd + id. It is synchronized because the shared
	 * SimpleDateFormat is not thread-safe.
	 */
	static synchronized String buildClickKey(String id) {
		return "clickN_" + dateFormat.format(new Date()) + id;
	}

	/**
	 * Returns early below API 17 or for a null container. The icon replaces every child of the
	 * container and is a square 140/1080 of the screen width, e.g. 186 px on a 1440-wide screen,
	 * placed half a screen width from the top.
	 */
	public static void show(FrameLayout container) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return;
		}

		if (container == null) {
			LogUtil.debugLog(TAG, "call show ,the layout is null!!");
			return;
		}

		context = container.getContext();
		prefs = context.getSharedPreferences("floaticon", Context.MODE_PRIVATE);

		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);

		iconLayout = (FloatLayout) LayoutInflater
				.from(context)
				.inflate(ViewResHelper.getLayoutId(context,
						"yy_float_icon_layout"), null);
		ViewResHelper.adaptLayout(context, iconLayout);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				(int) (outMetrics.widthPixels * 140 / 1080.0f),
				(int) (outMetrics.widthPixels * 140 / 1080.0f));
		lp.topMargin = outMetrics.widthPixels/2;
		container.removeAllViews();
		container.addView(iconLayout, lp);
		iconLayout.setEventCall(new IconClickListener());

		// Handler binds to the calling thread's Looper, so messages from download threads are
		// handled on that thread.
		handler = new IconHandler(container);

		IconLoader loader = new IconLoader();

		String packageName = context.getPackageName();
		String rUrl = baseUrl + "action?op=icon&v=2"
				+ "&k=" + Wk.appKey + "&c="
				+ Wk.channel + "&pkg=" + packageName + "&json=";
		rUrl += IconLoader.encodeDeviceInfo(context);
		LogUtil.debugLog("", "===url:" + rUrl);
		IconLoader.fetchAsync(rUrl, loader);
	}
}
