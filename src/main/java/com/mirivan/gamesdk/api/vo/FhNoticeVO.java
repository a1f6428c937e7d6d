/*
 * Holds one notice's title and intro from a JSON object, each empty when missing; state is not
 * read from JSON, starts false and changes only through setState.
 */
package com.mirivan.gamesdk.api.vo;

import org.json.JSONObject;

/**
 * 公告; state 为界面上的展开状态
 */
public class FhNoticeVO {
    String title;
    String intro;
    boolean state;

    public FhNoticeVO(JSONObject object) {
        title = object.optString("title");
        intro = object.optString("intro");
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
