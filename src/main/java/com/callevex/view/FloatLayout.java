/*
 * FrameLayout, inflatable from XML, that forwards clicks on the whole view to one ClickCall; each
 * setEventCall replaces the previous listener.
 */
package com.callevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FloatLayout extends FrameLayout {
	public interface ClickCall {
		void click();
	}

	public FloatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEventCall(final ClickCall call) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				call.click();
			}
		});
	}
}
