/*
 * Stand-in for the JD WePay SDK, which cannot be had here: no WePay screen opens and nothing is
 * paid. pay checks the trade it is given and answers with a message saying it was not paid; a
 * non-empty answer means no result will come to onActivityResult.
 */
package com.wangyin.wepay;

import android.app.Activity;

public class WePay {

    public static String pay(Activity activity, TradeInfo tradeInfo, int requestCode) {
        if (tradeInfo == null || tradeInfo.tradeNum == null || tradeInfo.tradeNum.length() == 0) {
            return "交易信息不完整";
        }
        return "京东支付不可用，订单" + tradeInfo.tradeNum + "未支付";
    }
}
