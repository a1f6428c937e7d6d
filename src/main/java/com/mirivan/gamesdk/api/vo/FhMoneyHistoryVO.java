/*
 * Holds one coin-purchase record from a JSON object; optInt turns a missing or non-numeric num
 * into 0, and missing strings become empty.
 */
package com.mirivan.gamesdk.api.vo;

import org.json.JSONObject;

/**
 * 飞火币购买记录
 */
public class FhMoneyHistoryVO {
    int num;
    String time;
    String money;

    public FhMoneyHistoryVO(JSONObject object) {
        num = object.optInt("num");
        time = object.optString("time");
        money = object.optString("money");
    }

    public int getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public String getMoney() {
        return money;
    }
}
