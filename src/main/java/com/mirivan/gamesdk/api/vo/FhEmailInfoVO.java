/*
 * Holds one message copied from a JSON object, with empty strings for absent keys. Only rflag and
 * state change after construction, through their setters. state is never read from JSON and starts
 * false.
 */
package com.mirivan.gamesdk.api.vo;

import org.json.JSONObject;

/**
 * 站内信; rflag "0" 未读, "1" 已读; state 为界面上的展开状态
 */
public class FhEmailInfoVO {
    String mid;
    String pid;
    String title;
    String intro;
    String rflag;
    boolean state;

    public FhEmailInfoVO(JSONObject object) {
        mid = object.optString("mid");
        pid = object.optString("pid");
        title = object.optString("title");
        intro = object.optString("intro");
        // Read as text, so a numeric flag in the JSON still comes back as a string such as "1".
        rflag = object.optString("rflag");
    }

    public String getMid() {
        return mid;
    }

    public String getPid() {
        return pid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getRflag() {
        return rflag;
    }

    public void setRflag(String rflag) {
        this.rflag = rflag;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
