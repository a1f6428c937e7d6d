/*
 * Plain static fields with no locking; anything assigned at runtime lasts only as long as the
 * process.
 */
package com.mirivan.gamesdk.api.util;

/**
 * Values shared by the whole SDK. The server addresses are settings: a game or a test may point
 * them elsewhere before the first request.
 */
public class CommParams {
    /**
     * Utils.getUUID sets this to a random UUID when the device gives no usable id, and reuses it
     * afterwards.
     */
    public static String UUID;
    public static String UMENG_CHANNEL;
    /**
     * true while the user centre is open; the float window stays hidden meanwhile
     */
    public static boolean USERINFO_STATE;

    public static String PAY_URL = "https://pay.vendor.example";
    public static String UPLOAD_URL = "http://graph.vendor.example";
    public static String LOG_POST_URL = "http://logs.vendor.example/new/";
    public static String LOG_URL = "https://log.example";
}
