/*
 * Stand-in for the JD WePay SDK's trade result, delivered as the "payResult" extra.
 * resultStatus 1 means paid.
 */
package com.wangyin.wepay;

import java.io.Serializable;

public class TradeResultInfo implements Serializable {
    public int resultStatus;
    public String token;
}
