/*
 * Handles a tap on the icon. It counts the click under today's key for the current id, opens
 * FloatIcon.url according to FloatIcon.openType and reports the open. It then reruns icon
 * selection from the cached "iconstr" response, so another icon, or none, can replace the tapped
 * one.
 */
package com.callevex.floaticon;

import android.content.Intent;
import android.net.Uri;

import com.game.main.BrowserActivity;
import com.callevex.view.FloatLayout;
import com.callevex.util.Utils;
import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONArray;
import org.json.JSONObject;

final class IconClickListener implements FloatLayout.ClickCall {
	@Override
	public final void click() {
		UMGameAgent.onEvent(FloatIcon.context, "icon_click");
		// The click is counted before the launch, so a failed launch still counts toward clickN.
		String clickKey = FloatIcon.buildClickKey(FloatIcon.iconId);
		FloatIcon.prefs.edit()
				.putInt(clickKey, FloatIcon.prefs.getInt(clickKey, 0) + 1)
				.commit();
		try {
			if (FloatIcon.openType == 0) {
				Intent browserIntent = new Intent();
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				browserIntent.setData(Uri.parse(FloatIcon.url));
				browserIntent.setClass(FloatIcon.context,
						BrowserActivity.class);
				FloatIcon.context.startActivity(browserIntent);
			} else if (FloatIcon.openType == 1) {
				Intent call = new Intent(Intent.ACTION_VIEW);
				call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				call.setData(Uri.parse(FloatIcon.url));
				FloatIcon.context.startActivity(call);
			} else if (FloatIcon.openType == 2) {
				Intent sms = new Intent(Intent.ACTION_VIEW);
				sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				sms.setData(Uri.parse(FloatIcon.url));
				FloatIcon.context.startActivity(sms);
			} else if (FloatIcon.openType == 3) {
				FloatIcon.openMiniProgram(FloatIcon.url);
			} else {
				Utils.RunApp(FloatIcon.context, FloatIcon.url);
			}
			// parseInt throws if iconId is not numeric. That failure, like a failed launch, is
			// caught below and only skips the report.
			FloatIcon.reportIconOpen(Integer.parseInt(FloatIcon.iconId));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		try {
			// Cache written by IconLoader.onResult. When it is still "", the JSONObject
			// constructor throws and the catch leaves the icon unchanged.
			String iconStr = FloatIcon.prefs.getString("iconstr", "");
			try {
				JSONObject json = new JSONObject(iconStr);
				int code = json.getInt("code");
				if (code == 1) {
					// Code 1 hides the container, as in IconLoader.onResult.
					FloatIcon.handler.sendEmptyMessage(3);
				} else {
					JSONArray iconList = json.getJSONArray("data");
					FloatIcon.handleIconList(iconList);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
