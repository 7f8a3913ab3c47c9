package com.lanrevan.data;

import android.app.Activity;

/**
 * An order being paid: how it is paid, from which activity, whether its result is awaited, and
 * the description of its outcome.
 */
public class Billing extends BaseOrder {
	private final Activity activity;
	private final int payType;
	private final boolean getResult;
	/**
	 * Public and mutable; the constructor never sets it, so it holds null until assigned.
	 */
	public String desc;

	/**
	 * getResult is fixed here and read back through isGetResult.
	 */
	public Billing(Activity activity, int payType, String orderTID, String price, boolean getResult) {
		super(orderTID, price);
		this.activity = activity;
		this.payType = payType;
		this.getResult = getResult;
	}

	public Activity getActivity() {
		return this.activity;
	}

	public int getPayType() {
		return this.payType;
	}

	public boolean isGetResult() {
		return this.getResult;
	}
}
