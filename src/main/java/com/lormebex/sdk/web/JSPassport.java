package com.lormebex.sdk.web;

import android.content.Context;

/** The "sdk" object that the vendor's passport pages (WebFragment) call. */
public class JSPassport {

	private final Context context;
	private final int type;

	/** type: the account type the page is shown for (0: none). */
	public JSPassport(Context context, int type) {
		this.context = context;
		this.type = type;
	}
}
