/*
 * Checks the usage logs the SDK posts to the local server. Init logs first_start and start the
 * first time, only start afterwards, and nothing without a network. Opening a pay screen or the
 * coin top-up screen logs create_order with the order as JSON in comment. The logs helper waits
 * for a given count, lets stragglers arrive and then asserts the exact count, so an extra or
 * duplicate log also fails.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.mirivan.gamesdk.api.pay.FHBPayActivity;
import com.mirivan.gamesdk.api.pay.PayActivity;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StatsTest extends SdkTestBase {

    private List<Map<String, String>> logs(int count) {
        // Waiting for at least count and settling before the exact check means a duplicate sent a
        // little later is still caught.
        waitFor(() -> server.logs().size() >= count);
        settle();
        List<Map<String, String>> logs = server.logs();
        assertEquals(count, logs.size());
        return logs;
    }

    private static List<String> actions(List<Map<String, String>> logs) {
        List<String> actions = new ArrayList<>();
        for (Map<String, String> log : logs) actions.add(log.get("action"));
        // Sorting makes the check independent of the order in which concurrent log requests
        // arrive.
        Collections.sort(actions);
        return actions;
    }

    @Test
    public void initLogsFirstStartAndEveryStart() {
        assertEquals(SECRET, MiriVanGameApplication.getFH_APP_SECRET());
        // The two logs come from the init in startServer, not from this test.
        List<Map<String, String>> first = logs(2);
        assertEquals(List.of("first_start", "start"), actions(first));
        String device = Utils.MD5Encode(Utils.getUUID(app).toString(), "");
        for (Map<String, String> log : first) {
            assertEquals(APP_ID, log.get("app_id"));
            assertEquals(device, log.get("client_id"));
            assertEquals(Build.MODEL + " android " + Build.VERSION.RELEASE, log.get("os"));
        }

        // A second init on the same device adds only a start log, so the total goes from 2 to 3.
        MiriVanGameApi.getInstance().init(game, APP_ID, SECRET);
        List<Map<String, String>> second = logs(3);
        assertEquals("start", second.get(2).get("action"));
        assertEquals(device, second.get(2).get("client_id"));

        // With no active network, init sends no log, so the count stays at 3 after settling.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MiriVanGameApi.getInstance().init(game, APP_ID, SECRET);
        settle();
        assertEquals(3, server.logs().size());
    }

    @Test
    public void orderLogWhenPayScreensOpen() throws Exception {
        server.addAccount("player01", "secret01");
        server.setRealName("player01", "张三", "11010519491231002X");
        server.setMobile("player01", "13800000001");
        // Login itself posts no log: logs(2) below still requires exactly the two logs from init.
        login("player01", "secret01");
        logs(2);

        // The amount 6f is written as "6.0" in the logged JSON.
        MiriVanGameApi.getInstance().pay(game, "金币礼包", "100金币", 6f, "ORDER-1", "e1", result -> { });
        // The log is sent when PayActivity is created, so it has to be built before the third log
        // is awaited.
        startNext(PayActivity.class);
        Map<String, String> log = logs(3).get(2);
        assertEquals("create_order", log.get("action"));
        assertEquals(APP_ID, log.get("app_id"));
        JSONObject order = new JSONObject(log.get("comment"));
        assertEquals("ORDER-1", order.getString("app_order_no"));
        assertEquals("金币礼包", order.getString("subject"));
        assertEquals("6.0", order.getString("money"));

        // The top-up screen is built directly rather than through the SDK, and its own order
        // number is read back from the intent of the FHBPayActivity it starts.
        ActivityController<BuyMirivanMoneyActivity> buy = Robolectric.buildActivity(BuyMirivanMoneyActivity.class).setup();
        // The pay button is only used after buy_info_view is shown, which happens once the
        // screen's data has loaded.
        waitFor(() -> view(buy.get(), "buy_info_view").isShown());
        click(buy.get(), "pay_button");
        String orderNo = startNext(FHBPayActivity.class).get().getIntent().getStringExtra("app_order_no");
        log = logs(4).get(3);
        assertEquals("create_order", log.get("action"));
        assertEquals(APP_ID, log.get("app_id"));
        order = new JSONObject(log.get("comment"));
        assertEquals(orderNo, order.getString("app_order_no"));
        assertEquals("飞火币充值", order.getString("subject"));
        assertEquals("6.0", order.getString("money"));
    }
}
