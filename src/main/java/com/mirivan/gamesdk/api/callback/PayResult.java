package com.mirivan.gamesdk.api.callback;

/**
 * Payment outcome: response code, order id and name, amount, and out trade number.
 */
public interface PayResult {
	/**
	 * 响应码
	 * @return
	 */
	int getCode();   //响应码
	/**
	 * 订单号
	 * @return
	 */
    String getOrderId(); //订单号
    /**
     * 订单名称
     * @return
     */
    String getOrderName();   //订单名称
    /**
     * 价格
     * @return
     */
    float getMoney();   //价格
    /**
     * 订单号
     * @return
     */
    String getOutTradeNo();   //订单号
}
