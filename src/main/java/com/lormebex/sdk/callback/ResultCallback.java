package com.lormebex.sdk.callback;

/** Told a yes/no answer, such as the risk switch. */
public interface ResultCallback {
	void onResult(boolean result);
}
