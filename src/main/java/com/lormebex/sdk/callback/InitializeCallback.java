package com.lormebex.sdk.callback;

/** Told how GumpSDK.init ended: GumpSDK.CODE.OK or an error code. */
public interface InitializeCallback {
	void initComplete(int result);
}
