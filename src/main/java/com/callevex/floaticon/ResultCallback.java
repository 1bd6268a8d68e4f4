package com.callevex.floaticon;

public abstract interface ResultCallback {
	public abstract void onResult(byte[] paramObject);
}
