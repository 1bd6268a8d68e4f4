/*
 * Applies icon UI changes on the looper it was created on, using the what code of messages posted
 * from download threads and click handling. Code 0 sets downloaded bytes as the icon background, 1
 * shows the point view, 2 restores the bundled drawable and hides the point, and 3 hides the whole
 * container.
 */
package com.callevex.floaticon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

final class IconHandler extends Handler {
	private ViewGroup container;
	private View iconView;
	private View pointView;

	/**
	 * Both views are looked up once by name, so the icon layout must already be in the container,
	 * as show adds it before creating this handler.
	 */
	public IconHandler(ViewGroup layout) {
		container = layout;
		iconView = container.findViewById(ViewResHelper.getViewId(
				FloatIcon.context, "id_float_icon"));
		pointView = container.findViewById(ViewResHelper.getViewId(
				FloatIcon.context, "id_float_icon_point"));
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			// Payloads that are not byte[] are ignored. Bytes that fail to decode give a null
			// bitmap.
			if (message.obj instanceof byte[]) {
				byte[] imgBytes = (byte[]) message.obj;
				Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0,
						imgBytes.length);
				iconView.setBackground(new BitmapDrawable(FloatIcon.context
						.getResources(), bitmap));
			}
			break;
		case 1:
			pointView.setVisibility(View.VISIBLE);
			break;
		case 2:
			iconView.setBackgroundResource(ViewResHelper.getDrawableId(
					FloatIcon.context, "yy_float_icon"));
			pointView.setVisibility(View.GONE);
			break;
		case 3:
			container.setVisibility(View.GONE);
			break;
		}
		super.handleMessage(message);
	}
}
