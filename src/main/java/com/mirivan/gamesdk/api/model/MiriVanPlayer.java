/*
 * Fills a player from one JSON object and exposes it through getters only. parsePlayer is the only
 * shown code that sets the fields, writing them straight onto a fresh instance; nothing changes
 * them afterwards.
 */
package com.mirivan.gamesdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家信息, 由登录、自动登录和 User-userInfo 返回的 data 解析
 */
public class MiriVanPlayer {
    private String id;
    private String user_name;
    private String nickname;
    private String mobile;
    private String avatar;
    private String truename;
    private String truecard;
    private String ltime;
    private String before_ltime;
    private String auto_login_token;
    private String check_login_token;
    private String pay_total;
    private float feihuobi_count;
    private boolean pay_password;
    private boolean login_phone_check;

    /**
     * 无法解析时返回 null
     */
    public static MiriVanPlayer parsePlayer(String json) {
        // Only text that cannot be read as a JSON object throws and yields null; missing keys
        // never do.
        try {
            JSONObject object = new JSONObject(json);
            MiriVanPlayer player = new MiriVanPlayer();
            // optString gives "" for a missing key, so after a successful parse no string field is
            // null.
            player.id = object.optString("id");
            player.user_name = object.optString("user_name");
            player.nickname = object.optString("nickname");
            player.mobile = object.optString("mobile");
            player.avatar = object.optString("avatar");
            player.truename = object.optString("truename");
            player.truecard = object.optString("truecard");
            player.ltime = object.optString("ltime");
            player.before_ltime = object.optString("before_ltime");
            player.auto_login_token = object.optString("auto_login_token");
            player.check_login_token = object.optString("check_login_token");
            player.pay_total = object.optString("pay_total");
            // A missing or non-numeric value gives 0. The double is narrowed to float, so large or
            // very precise counts lose digits.
            player.feihuobi_count = (float) object.optDouble("feihuobi_count", 0);
            // Missing flags read as false.
            player.pay_password = object.optBoolean("pay_password");
            player.login_phone_check = object.optBoolean("login_phone_check");
            return player;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTruename() {
        return truename;
    }

    public String getTruecard() {
        return truecard;
    }

    public String getLtime() {
        return ltime;
    }

    public String getBefore_ltime() {
        return before_ltime;
    }

    public String getAuto_login_token() {
        return auto_login_token;
    }

    public String getCheck_login_token() {
        return check_login_token;
    }

    public String getPay_total() {
        return pay_total;
    }

    public float getFeihuobi_count() {
        return feihuobi_count;
    }

    public boolean isPay_password() {
        return pay_password;
    }

    public boolean isLogin_phone_check() {
        return login_phone_check;
    }
}
