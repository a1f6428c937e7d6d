/*
 * Drives PayActivity through each payment route against the test server, with players made by
 * PayTestBase. A pay call opens the screen; the test picks a channel and taps pay, and the Alipay
 * PayTask, the JD reply or the coin balance decides the outcome. The shared listener receives the
 * result only once finishPay destroys the screen. Orders are read back from the server to check
 * the channel it recorded. Further tests cover the coin discount rule, failed order creation, the
 * bind-phone prompt, and the paged pay history.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.mirivan.gamesdk.api.info.FhBindPhoneActivity;
import com.mirivan.gamesdk.api.info.FhPayPwdActivity;
import com.mirivan.gamesdk.api.pay.PayActivity;
import com.mirivan.gamesdk.api.pay.PayHistoryActivity;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.view.FhPayAgreementDialog;
import com.mirivan.gamesdk.api.view.FhPayCommonDialog;
import com.mirivan.gamesdk.api.view.FhPayResultDialog;
import com.wangyin.wepay.TradeResultInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class PayTest extends PayTestBase {
    @Test
    public void alipayUnpaidThenLeaveThenPaid() {
        // No coins and no pay password; with no result queued on PayTask, the Alipay attempt comes
        // back unpaid.
        player("payer01", PHONE, 0, "");
        ActivityController<PayActivity> pay = openPay(6f, "g-1");
        // 6 yuan is shown as 60 coins, ten coins per yuan.
        assertEquals("6.0", text(pay.get(), "fh_pay_money_text"));
        assertEquals("60", text(pay.get(), "fh_pay_fhb_num_text"));

        click(pay.get(), "fh_pay_button");
        waitFor(() -> showing(FhPayResultDialog.class));
        FhPayResultDialog failed = dialog(FhPayResultDialog.class);
        assertEquals(string("fh_pay_failed_content_error_str"), content(failed));
        assertEquals("alipay", lastOrder().get("pay_by"));
        assertEquals(false, lastOrder().get("paid"));
        // By the time the failure shows, the floating window service has been stopped.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        clickIn(failed, "fh_dialog_cancel");

        // Back asks for confirmation; confirming finishes the screen, and only after destroy does
        // the game get -4 with its own order name, trade number and amount.
        back(pay.get());
        clickIn(dialog(FhCommonDialog.class), "fh_dialog_ok");
        assertNull(listener.result);
        finishPay(pay);
        assertEquals(-4, listener.result.getCode());
        assertEquals("宝石", listener.result.getOrderName());
        assertEquals("g-1", listener.result.getOrderId());
        assertEquals(6f, listener.result.getMoney(), 0f);

        pay = openPay(6f, "g-2");
        // With this result queued on PayTask the next Alipay attempt succeeds and reports code 1
        // for the new trade number.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        click(pay.get(), "fh_pay_button");
        finishPay(pay);
        assertEquals(1, listener.result.getCode());
        assertEquals("g-2", listener.result.getOrderId());
    }

    /**
     * The land qualifier runs this test in landscape, where fh_pay_fhb_pro_layput still exists and
     * choosing the JD option swaps the channel hint text.
     */
    @Test
    @Config(qualifiers = "land")
    public void jdWePayInLandscape() {
        player("payer02", PHONE, 0, "");
        ActivityController<PayActivity> pay = openPay(6f, "g-3");
        assertTrue(view(pay.get(), "fh_pay_fhb_pro_layput") != null);
        choose(pay.get(), "fh_pay_yl_btn");
        assertEquals(string("fh_pay_yl_promt_str"), text(pay.get(), "fh_pay_zfb_layput"));
        click(pay.get(), "fh_pay_button");
        // JD pay cannot start here, so the screen toasts that it is unavailable with the order
        // number; the order is still created with pay_by jd.
        waitFor(() -> String.valueOf(toast()).startsWith("京东"));
        assertEquals("jd", lastOrder().get("pay_by"));
        assertEquals("京东支付不可用，订单" + lastOrder().get("order_no") + "未支付", toast());

        // A TradeResultInfo with resultStatus 1, fed back through onActivityResult, is taken as
        // the JD reply and completes the pay.
        TradeResultInfo paid = new TradeResultInfo();
        paid.resultStatus = 1;
        paid.token = "jd-token";
        shadowOf(pay.get()).callOnActivityResult(1, 0, new Intent().putExtra("payResult", paid));
        finishPay(pay);
        assertEquals(1, listener.result.getCode());
        assertEquals("g-3", listener.result.getOrderId());
    }

    @Test
    public void coinsWithPayPassword() {
        // 100 coins and pay password 123456; a 6 yuan order costs 60 coins, leaving 40.
        player("payer03", PHONE, 100, "123456");
        ActivityController<PayActivity> pay = openPay(6f, "g-4");
        choose(pay.get(), "fh_pay_fhb_btn");
        assertEquals("余额：100飞火币", text(pay.get(), "fh_fhb_balance_num_layout"));
        click(pay.get(), "fh_pay_button");
        ActivityController<FhPayPwdActivity> pwd = next(FhPayPwdActivity.class);
        assertEquals("feihuobi", lastOrder().get("pay_by"));

        // A wrong PIN toasts an error and keeps the password screen open for another try.
        typePin(pwd.get(), "654321");
        waitFor(() -> "支付密码错误".equals(toast()));
        assertFalse(pwd.get().isFinishing());

        typePin(pwd.get(), "123456");
        // The pay screen finishes before the password screen is destroyed; the server balance and
        // the cached user info both fall to 40.
        finishPay(pay);
        pwd.pause().stop().destroy();
        assertEquals(1, listener.result.getCode());
        assertEquals(40, server.coins("payer03"));
        assertEquals(40, (int) MiriVanGameApi.getUserInfo().getFeihuobi_count());
    }

    @Test
    public void coinsSettingThenResettingPayPassword() {
        // With no pay password yet, tapping pay first asks for a paypwd SMS code, then opens the
        // password screen, where the typed PIN becomes the new password.
        player("payer04", PHONE, 100, "");
        ActivityController<PayActivity> pay = openPay(6f, "g-5");
        choose(pay.get(), "fh_pay_fhb_btn");
        click(pay.get(), "fh_pay_button");
        answerSms("paypwd");
        ActivityController<FhPayPwdActivity> pwd = next(FhPayPwdActivity.class);
        typePin(pwd.get(), "112233");
        finishPay(pay);
        pwd.pause().stop().destroy();
        assertEquals(1, listener.result.getCode());
        assertEquals("112233", server.account("payer04").get("pay_pwd"));
        assertEquals(40, server.coins("payer04"));

        ActivityController<PayActivity> again = openPay(3f, "g-6");
        choose(again.get(), "fh_pay_fhb_btn");
        click(again.get(), "fh_pay_button");
        ActivityController<FhPayPwdActivity> forgot = next(FhPayPwdActivity.class);
        // The forget link closes the password screen and brings back the SMS dialog; after the
        // code a new screen sets 445566, and the 3 yuan order costs 30 coins, leaving 10.
        click(forgot.get(), "fh_set_paypwd_forget_pwd_textview");
        assertTrue(forgot.get().isFinishing());
        forgot.pause().stop().destroy();
        settle();
        answerSms("paypwd");
        ActivityController<FhPayPwdActivity> reset = next(FhPayPwdActivity.class);
        typePin(reset.get(), "445566");
        finishPay(again);
        reset.pause().stop().destroy();
        assertEquals(1, listener.result.getCode());
        assertEquals("445566", server.account("payer04").get("pay_pwd"));
        assertEquals(10, server.coins("payer04"));
    }

    @Test
    public void coinBalanceRuleWithDiscount() {
        // A discount of 8 shows on the discount button and scales the coin price: 6 yuan is 60
        // coins times 0.8, which is 48.
        server.setDiscount(APP_ID, "8");
        player("payer05", PHONE, 48, "123456");
        ActivityController<PayActivity> pay = openPay(6f, "g-7");
        choose(pay.get(), "fh_pay_fhb_btn");
        assertEquals("48", text(pay.get(), "fh_pay_fhb_num_text"));
        assertEquals("八折", text(pay.get(), "fh_pay_fhb_dicount_button"));
        click(pay.get(), "fh_pay_button");
        // A balance of 48 covers a price of 48, so the flow goes on to the pay password screen.
        next(FhPayPwdActivity.class);

        // 6.1 yuan is 61 coins, times 0.8 is 48.8, shown as 49; a balance of 48 falls short, so a
        // buy-coins dialog appears and its OK opens BuyMirivanMoneyActivity.
        pay = openPay(6.1f, "g-8");
        choose(pay.get(), "fh_pay_fhb_btn");
        assertEquals("49", text(pay.get(), "fh_pay_fhb_num_text"));
        click(pay.get(), "fh_pay_button");
        FhCommonDialog buy = dialog(FhCommonDialog.class);
        assertEquals(string("fh_buy_fhb_content"), content(buy));
        clickIn(buy, "fh_dialog_ok");
        assertEquals(BuyMirivanMoneyActivity.class.getName(), nextStarted());
    }

    @Test
    public void orderCreateRefusedOrOffline() {
        player("payer06", PHONE, 0, "");
        // Re-initialising with an unknown app id makes the server refuse order creation; its
        // message fills the result dialog and the game gets -1.
        MiriVanGameApi.getInstance().init(game, "9999", SECRET);
        ActivityController<PayActivity> pay = openPay(6f, "g-9");
        click(pay.get(), "fh_pay_button");
        waitFor(() -> showing(FhPayResultDialog.class));
        assertEquals("应用未注册：9999", content(dialog(FhPayResultDialog.class)));
        pay.pause().stop().destroy();
        assertEquals(-1, listener.result.getCode());

        pay = openPay(6f, "g-10");
        // With no active network the result dialog shows the network error text instead, and the
        // result is again -1.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        click(pay.get(), "fh_pay_button");
        assertEquals(string("fh_pay_failed_content_neterror_str"), content(dialog(FhPayResultDialog.class)));
        pay.pause().stop().destroy();
        assertEquals(-1, listener.result.getCode());
    }

    @Test
    public void bindPromptBeforePay() {
        // A player with no phone gets a bind prompt on each pay call: OK opens
        // FhBindPhoneActivity, while cancel with the checkbox ticked goes on to PayActivity and
        // stops the prompt from showing on later calls.
        player("payer07", null, 0, "");
        pay(6f, "g-11");
        clickIn(dialog(FhPayCommonDialog.class), "fh_dialog_ok");
        assertEquals(FhBindPhoneActivity.class.getName(), nextStarted());
        pay(6f, "g-11");
        FhPayCommonDialog prompt = dialog(FhPayCommonDialog.class);
        in(prompt, "fh_agree_checkbox").performClick();
        clickIn(prompt, "fh_dialog_cancel");
        assertEquals(PayActivity.class.getName(), nextStarted());
        pay(6f, "g-11");
        assertFalse(showing(FhPayCommonDialog.class));
        assertEquals(PayActivity.class.getName(), nextStarted());
    }

    @Test
    public void payHistoryPagesAndAgreement() throws Exception {
        player("payer08", PHONE, 0, "");
        // 21 paid orders, one more than the 20-row page, so the full history needs a second load.
        paidOrders(21, "0");
        ActivityController<PayActivity> pay = openPay(6f, "g-12");
        click(pay.get(), "fh_pay_xieyi_layput");
        FhPayAgreementDialog agreement = dialog(FhPayAgreementDialog.class);
        assertEquals("https://client.sdk-portal.example/agreement/pay/agreement/pay",
                shadowOf((WebView) in(agreement, "fh_agreement_webview")).getLastLoadedUrl());
        agreement.dismiss();

        click(pay.get(), "fh_top_more");
        // PAY_URL is static; pointing it at closedUrl makes the first history load fail, and the
        // original is restored before the retry.
        String payUrl = CommParams.PAY_URL;
        CommParams.PAY_URL = closedUrl();
        PayHistoryActivity history = next(PayHistoryActivity.class).get();
        waitFor(() -> string("fh_net_work_connect_fail_text").equals(text(history, "text_loading")));
        CommParams.PAY_URL = payUrl;
        // Retrying through the progress view, now that PAY_URL works again, fills the list.
        click(history, "fh_progress_view");
        click(history, "fh_progress_view");
        ListView list = view(history, "fh_list_view");
        waitFor(() -> list.getAdapter() != null);
        settle();
        // The first page holds 20 rows, footer excluded, and row 0 shows the newest order, index
        // 20 in the server's list.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("游戏1001", ((TextView) row.findViewById(MResource.getIdByName(app, "id", "pay_history_gamename_view"))).getText().toString());
        assertEquals(server.orders().get(20).get("order_no"), ((TextView) row.findViewById(MResource.getIdByName(app, "id", "pay_history_paycode_view"))).getText().toString());

        // Tapping the footer loads the remaining order; with all 21 shown, the footer reports that
        // there is no more data.
        assertTrue(view(history, "fh_footview_layout").performClick());
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
        assertEquals(string("fh_no_more_data_text"), text(history, "fh_footview_textview"));
    }
}
