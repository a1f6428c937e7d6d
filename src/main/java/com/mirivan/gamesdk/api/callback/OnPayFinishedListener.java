/*
 * Implementers get one call, onPayResult, carrying the PayResult of a payment.
 */
package com.mirivan.gamesdk.api.callback;

/**
 * 支付结果回调
 */
public interface OnPayFinishedListener {
	public void onPayResult(PayResult result);
}
