package com.lormebex.sdk.bean;

/** A finished purchase, as handed to PurchaseCallback.onPurchaseCompleted (the SDK passes none yet). */
public class PurchaseResult {
}
