package com.lormebex.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/** The "sdk" object that the vendor's passport pages (WebFragment) call. */
public class JSPassport {

	private final Context context;
	private final int type;

	/** type: the account type the page is shown for (0: none). */
	public JSPassport(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/** The account type the page is shown for. */
	@JavascriptInterface
	public int getType() {
		return type;
	}

	/** Closes the screen that shows the page. */
	@JavascriptInterface
	public void closeWin() {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
