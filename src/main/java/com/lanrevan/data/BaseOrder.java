/*
 * Holds an order's transaction id, fixed once built, and its price, which unlike the id can be
 * replaced later.
 */
package com.lanrevan.data;

/**
 * An order: its transaction id and price.
 */
public abstract class BaseOrder {
	private final String orderTID;
	/**
	 * Not final: setPrice may replace it after construction.
	 */
	private String price;

	protected BaseOrder(String orderTID, String price) {
		this.orderTID = orderTID;
		this.price = price;
	}

	public String getOrderTID() {
		return this.orderTID;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
