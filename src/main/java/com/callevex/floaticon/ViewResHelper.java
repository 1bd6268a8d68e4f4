/*
 * Looks up resource ids by name in the app's package and rescales an inflated layout tree from a
 * 1080×1920 design to the real screen. adaptLayout stores the screen size in static fields on
 * first use. It then walks the children recursively, scaling sizes, minimum sizes, padding and
 * margins. Each call scales again, so running it twice on the same tree scales it twice.
 */
package com.callevex.floaticon;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ViewResHelper {
	/**
	 * Zero means the screen has not been measured yet. adaptLayout fills these fields and
	 * scaleWidth reads them.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

	/**
	 * Scales by width only, e.g. 30 on a 720-wide screen gives 720*30/1080 = 20. It returns 0
	 * until adaptLayout has set screenWidth.
	 */
	private static int scaleWidth(int rawWidth) {
		return (int) (screenWidth * rawWidth / 1080.0f);
	}

	public static int getDrawableId(Context context, String drawable) {
		return getResourceId(context, "drawable", drawable);
	}

	/**
	 * getIdentifier returns 0 when no resource has that name and type.
	 */
	private static int getResourceId(Context context, String type, String name) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		return res.getIdentifier(name, type, pkgName);
	}

	public static void adaptLayout(Context context, ViewGroup layout) {
		if (screenWidth == 0 || screenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		// Only the children are rescaled; the root layout passed in keeps its own params.
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = layout.getChildAt(i);
			if (screenWidth == 0 || screenHeight == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(dm);
				screenWidth = dm.widthPixels;
				screenHeight = dm.heightPixels;
			}
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int rawWidth = lp.width;
			int rawHeight = lp.height;
			// Explicit pixel widths scale by width/1080, e.g. 140 becomes 186 on a 1440-wide
			// screen. WRAP_CONTENT, MATCH_PARENT and 0 are left as they are.
			if ((rawWidth != ViewGroup.LayoutParams.WRAP_CONTENT)
					&& (rawWidth != ViewGroup.LayoutParams.MATCH_PARENT) && (rawWidth != 0)) {
				lp.width = (int) (screenWidth * rawWidth / 1080.0f);
			}
			if ((rawHeight != ViewGroup.LayoutParams.WRAP_CONTENT)
					&& (rawHeight != ViewGroup.LayoutParams.MATCH_PARENT) && (rawHeight != 0)) {
				// Equal width and height stay square by copying the scaled width. Otherwise height
				// scales by height/1920, e.g. 100 becomes 133 on a 2560-high screen.
				if (rawWidth == rawHeight) {
					lp.height = lp.width;
				} else {
					lp.height = (int) (screenHeight * rawHeight / 1920.0f);
				}
			}
			view.setLayoutParams(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Minimum height, padding and every margin are scaled by screen width, not height.
				view.setMinimumWidth(scaleWidth(view.getMinimumWidth()));
				view.setMinimumHeight(scaleWidth(view.getMinimumHeight()));
			}
			view.setPadding(scaleWidth(view.getPaddingLeft()),
					scaleWidth(view.getPaddingTop()),
					scaleWidth(view.getPaddingRight()),
					scaleWidth(view.getPaddingBottom()));
			// Only RelativeLayout and LinearLayout params get their margins scaled; other params,
			// such as FrameLayout's, keep theirs.
			if ((lp instanceof RelativeLayout.LayoutParams)) {
				RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) lp;
				margin.leftMargin = scaleWidth(margin.leftMargin);
				margin.rightMargin = scaleWidth(margin.rightMargin);
				margin.topMargin = scaleWidth(margin.topMargin);
				margin.bottomMargin = scaleWidth(margin.bottomMargin);
				view.setLayoutParams(margin);
			} else if ((lp instanceof LinearLayout.LayoutParams)) {
				LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams) lp;
				margin.leftMargin = scaleWidth(margin.leftMargin);
				margin.rightMargin = scaleWidth(margin.rightMargin);
				margin.topMargin = scaleWidth(margin.topMargin);
				margin.bottomMargin = scaleWidth(margin.bottomMargin);
				view.setLayoutParams(margin);
			}
			// Recursing into nested groups rescales the whole tree.
			if ((view instanceof ViewGroup)) {
				adaptLayout(context, (ViewGroup) view);
			}
		}
	}

	public static int getViewId(Context context, String view) {
		return getResourceId(context, "id", view);
	}

	public static int getLayoutId(Context context, String layout) {
		return getResourceId(context, "layout", layout);
	}
}
