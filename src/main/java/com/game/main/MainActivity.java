/*
 * Launcher activity that sets an empty FrameLayout as its content and passes it to FloatIcon.show
 * to place the floating icon.
 */
package com.game.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.callevex.floaticon.FloatIcon;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		setContentView(container);
		FloatIcon.show(container);
	}
}
