/*
 * Tests buying the platform coin in two flows. One starts from the pay screen when coin payment is
 * chosen; the other starts from the my-coins screen, with a failed first load and paged purchase
 * history. It builds on PayTestBase helpers such as player, openPay, lastOrder and finishPay.
 * Alipay outcomes are set in advance through PayTask.setNextResult.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mirivan.gamesdk.api.info.FhBuyHistoryActivity;
import com.mirivan.gamesdk.api.info.FhMyFHBActivity;
import com.mirivan.gamesdk.api.pay.FHBPayActivity;
import com.mirivan.gamesdk.api.pay.PayActivity;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.view.FhPayResultDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class BuyCoinsTest extends PayTestBase {

    /**
     * Waits until the coin packs have loaded into the grid before returning it.
     */
    GridView packs(ActivityController<BuyMirivanMoneyActivity> buy) {
        GridView grid = view(buy.get(), "fh_num_gridview");
        waitFor(() -> grid.getAdapter().getCount() > 0);
        return grid;
    }

    @Test
    public void buyCoinsFromPayScreenUnpaidThenPaid() {
        player("buyer01", PHONE, 0, "123456");
        // A 6-unit payment for order "g-1"; choosing coin payment and confirming the dialog leads
        // to the coin-buying screen.
        ActivityController<PayActivity> pay = openPay(6f, "g-1");
        choose(pay.get(), "fh_pay_fhb_btn");
        click(pay.get(), "fh_pay_button");
        clickIn(dialog(FhCommonDialog.class), "fh_dialog_ok");
        pay.pause().stop();
        ActivityController<BuyMirivanMoneyActivity> buy = next(BuyMirivanMoneyActivity.class);
        GridView grid = packs(buy);
        assertEquals(4, grid.getAdapter().getCount());
        // The pack at position 1 costs 30 yuan; the order it creates is for 300 coins.
        grid.performItemClick(null, 1, 1);
        assertEquals("需花费：30元", text(buy.get(), "buy_fhmoney_pay_text"));

        click(buy.get(), "pay_button");
        ActivityController<FHBPayActivity> fhb = next(FHBPayActivity.class);
        // The coin-payment screen hides the coin option and shows the 30.0 amount to pay.
        assertEquals(View.GONE, view(fhb.get(), "fh_pay_fhb_btn").getVisibility());
        assertEquals("30.0", text(fhb.get(), "fh_pay_money_text"));
        click(fhb.get(), "fh_pay_button");
        waitFor(() -> showing(FhPayResultDialog.class));
        Map<String, Object> order = lastOrder();
        // Without an Alipay success, the first attempt leaves an unpaid order of type "9" for 300
        // coins.
        assertEquals("9", order.get("type"));
        assertEquals(300L, order.get("num"));
        assertEquals(false, order.get("paid"));
        clickIn(dialog(FhPayResultDialog.class), "fh_dialog_cancel");
        // Backing out and confirming returns with the unfinished-payment toast.
        back(fhb.get());
        clickIn(dialog(FhCommonDialog.class), "fh_dialog_ok");
        finishPay(fhb);
        assertEquals("未完成支付，请重新购买", toast());

        click(buy.get(), "pay_button");
        fhb = next(FHBPayActivity.class);
        // Result status 9000 lets the second attempt finish; the order is marked paid on the
        // server before finishPay, so the success toast appears and the balance becomes 300.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        click(fhb.get(), "fh_pay_button");
        ActivityController<FHBPayActivity> paid = fhb;
        waitFor(() -> paid.get().isFinishing());
        server.markPaid((String) lastOrder().get("order_no"));
        finishPay(fhb);
        assertEquals("飞火币购买成功", toast());
        finishPay(buy);
        assertEquals(300, server.coins("buyer01"));

        // Resuming the paused pay screen shows the new 300-coin balance.
        pay.start().resume();
        assertEquals("余额：300飞火币", text(pay.get(), "fh_fhb_balance_num_layout"));
    }

    @Test
    public void myCoinsRetryAndHistory() throws Exception {
        player("buyer02", PHONE, 0, "");
        ActivityController<FhMyFHBActivity> mine = Robolectric.buildActivity(FhMyFHBActivity.class).setup();
        assertEquals("数量：0个", text(mine.get(), "fh_money_num_text"));

        String payUrl = CommParams.PAY_URL;
        // Pointing PAY_URL at closedUrl makes the first pack load fail; after the restore, the
        // retry text loads all 4 packs.
        CommParams.PAY_URL = closedUrl();
        click(mine.get(), "fh_buy_btn");
        mine.pause().stop();
        ActivityController<BuyMirivanMoneyActivity> buy = startNext(BuyMirivanMoneyActivity.class);
        waitFor(() -> view(buy.get(), "fail_view").getVisibility() == View.VISIBLE);
        CommParams.PAY_URL = payUrl;
        click(buy.get(), "loading_fail_text");
        assertEquals(4, packs(buy).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(buy.get(), "buy_info_view").getVisibility());
        click(buy.get(), "fh_back");
        buy.pause().stop().destroy();

        // Creates 21 paid coin orders; the balance of 1260 is 21 orders of 60 coins, matching the
        // 60 shown in the first history row.
        paidOrders(21, "9");
        mine.restart().start().resume();
        waitFor(() -> text(mine.get(), "fh_money_num_text").equals("数量：1260个"));

        click(mine.get(), "buy_history_text");
        FhBuyHistoryActivity history = startNext(FhBuyHistoryActivity.class).get();
        ListView list = view(history, "fh_list_view");
        waitFor(() -> list.getAdapter() != null);
        // History shows a first page of 20 rows, not counting the footer; clicking the footer
        // loads the 21st.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("60", ((TextView) row.findViewById(MResource.getIdByName(app, "id", "pay_history_num_view"))).getText().toString());
        assertTrue(view(history, "fh_footview_layout").performClick());
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
    }
}
