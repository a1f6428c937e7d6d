/*
 * Checks the pay rejections that never open a screen: the callback fires once, before pay returns,
 * and no activity is started. Before login the code is -5; once logged in, a blank order name,
 * zero money or 5000.5 each give -2.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.mirivan.gamesdk.api.callback.PayResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PayRulesTest extends SdkTestBase {

    private final List<PayResult> results = new ArrayList<>();

    private int pay(String orderName, float money) {
        // Clearing first makes the single-result check count only this call.
        results.clear();
        MiriVanGameApi.getInstance().pay(game, orderName, "100金币", money, "ORDER-1", "", results::add);
        assertEquals(1, results.size());
        assertNull(shadowOf(app).getNextStartedActivity());
        return results.get(0).getCode();
    }

    @Test
    public void payBeforeLoginGivesMinus5() {
        assertEquals(-5, pay("金币礼包", 6f));
    }

    @Test
    public void payWithBadOrderGivesMinus2() {
        server.addAccount("player01", "secret01");
        server.setRealName("player01", "张三", "11010519491231002X");
        server.setMobile("player01", "13800000001");
        login("player01", "secret01");
        assertEquals(-2, pay(" ", 6f));
        assertEquals(-2, pay("金币礼包", 0f));
        assertEquals(-2, pay("金币礼包", 5000.5f));
    }
}
