/*
 * Each method turns one event into a single LogConnectHelper.sendLog call carrying an event name
 * and the app id. Nothing comes back to the caller.
 */
package com.mirivan.gamesdk.api.stats;

import android.content.Context;

import com.mirivan.gamesdk.api.http.LogConnectHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics, sent as logs through LogConnectHelper: app starts and created orders.
 */
public class MobileStats {

    /**
     * firstStart marks the first start on this device; every start is logged as well.
     */
    public static void onStart(Context context, boolean firstStart, String appId) {
        // One log per call; firstStart only picks its name, first_start or start.
        LogConnectHelper.getInstance(context).sendLog(firstStart ? "first_start" : "start", "0", appId, "");
    }

    public static void onCreateOrder(Context context, String appOrderNo, String subject, String body,
                                     String money, String ext, String payBy, String appId) {
        // The order goes as one JSON text. A null argument leaves its key out, since
        // JSONObject.put with a null value removes the mapping.
        JSONObject order = new JSONObject();
        try {
            order.put("app_order_no", appOrderNo);
            order.put("subject", subject);
            order.put("body", body);
            order.put("money", money);
            order.put("ext", ext);
            LogConnectHelper.getInstance(context).sendLog("create_order", "0", appId, payBy,
                    order.toString());
        } catch (JSONException e) {
            // If the payload cannot be built, no log is sent for this order.
            e.printStackTrace();
        }
    }
}
