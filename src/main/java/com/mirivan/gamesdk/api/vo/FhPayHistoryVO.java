/*
 * Holds one payment record copied from a JSON object, with each string field empty when its key is
 * absent. The nested app holder is built only when "app" holds a JSON object, so getApp can return
 * null and callers must check it.
 */
package com.mirivan.gamesdk.api.vo;

import org.json.JSONObject;

/**
 * 支付记录; app 为订单所属的游戏, 可能为空
 */
public class FhPayHistoryVO {
    String subject;
    String time;
    String minTime;
    String money;
    String pay_by;
    String order_no;
    app app;

    public FhPayHistoryVO(JSONObject object) {
        subject = object.optString("subject");
        time = object.optString("time");
        minTime = object.optString("minTime");
        money = object.optString("money");
        pay_by = object.optString("pay_by");
        order_no = object.optString("order_no");
        // optJSONObject returns null when the key is absent or its value is not an object (for
        // example a string or JSON null), which leaves app null.
        JSONObject appObject = object.optJSONObject("app");
        if (appObject != null) {
            app = new app(appObject);
        }
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public String getMinTime() {
        return minTime;
    }

    public String getMoney() {
        return money;
    }

    public String getPay_by() {
        return pay_by;
    }

    public String getOrder_no() {
        return order_no;
    }

    public app getApp() {
        return app;
    }

    /**
     * Nested holder for the game's name and icon URL, read the same way: each field is an empty
     * string when its key is missing.
     */
    public static class app {
        String app_name;
        String icon_url;

        public app(JSONObject object) {
            app_name = object.optString("app_name");
            icon_url = object.optString("icon_url");
        }

        public String getApp_name() {
            return app_name;
        }

        public String getIcon_url() {
            return icon_url;
        }
    }
}
