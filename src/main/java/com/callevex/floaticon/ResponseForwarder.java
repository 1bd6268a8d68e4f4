/*
 * Moves downloaded image bytes from the download thread to IconHandler as a message with what 0.
 */
package com.callevex.floaticon;

import android.os.Message;

final class ResponseForwarder implements ResultCallback {
	@Override
	public final void onResult(byte[] response) {
		Message message = Message.obtain();
		message.what = 0;
		message.obj = response;
		FloatIcon.handler.sendMessage(message);
	}
}
