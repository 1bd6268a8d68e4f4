/*
 * Receives a fully read response body from DownloadTask, on the download thread.
 */
package com.callevex.floaticon;

public interface ResultCallback {
	void onResult(byte[] response);
}
