/*
 * Holds one login-device record copied from a JSON object; optString gives an empty string for a
 * missing key, so no field is null.
 */
package com.mirivan.gamesdk.api.vo;

import org.json.JSONObject;

/**
 * 登录设备
 */
public class FhDevicesVO {
    String id;
    String device;
    String loginTime;

    public FhDevicesVO(JSONObject object) {
        id = object.optString("id");
        device = object.optString("device");
        loginTime = object.optString("loginTime");
    }

    public String getId() {
        return id;
    }

    public String getDevice() {
        return device;
    }

    public String getLoginTime() {
        return loginTime;
    }
}
