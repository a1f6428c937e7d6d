/*
 * Stand-in for the JD WePay SDK's trade description (the fields the SDK sets).
 */
package com.wangyin.wepay;

public class TradeInfo {
    public String token;
    public String merchantNum;
    public String tradeNum;
    public String tradeName;
    public String tradeDescription;
    public String tradeTime;
    public long tradeAmount;
    public String currency;
    public String notifyUrl;
    public String merchantSign;
}
