package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.PurchaseResult;

/** The host app's listener for one payment. */
public interface PurchaseCallback {
	void onPurchaseCompleted(PurchaseResult result);

	void onPurchaseError(int error, String message);

	void onPurchaseCanceled();
}
