/*
 * Shared setup for the pay tests. player registers and logs in an account on the test server; pay
 * and openPay call MiriVanGameApi.pay with fixed goods and one listener that keeps the latest
 * PayResult. The other helpers find dialogs, views and keypad keys by resource name. Dialog
 * lookups scan Robolectric's record of shown dialogs and filter on isShowing, because dismissed
 * dialogs stay in that record.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mirivan.gamesdk.api.callback.OnPayFinishedListener;
import com.mirivan.gamesdk.api.callback.PayResult;
import com.mirivan.gamesdk.api.http.ConnectHelper;
import com.mirivan.gamesdk.api.pay.PayActivity;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhRestPayPwdDialog;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** Helpers of the pay tests: a logged-in player, the pay screens, their dialogs and keypad. */
public abstract class PayTestBase extends SdkTestBase {
    /**
     * The bound phone used when answerSms looks up codes, so players whose SMS is answered must be
     * made with it.
     */
    static final String PHONE = "13800000001";
    /**
     * One listener per test instance; pay nulls its result before each call so a stale result
     * cannot pass an assertion.
     */
    final PayListener listener = new PayListener();

    /**
     * Keeps only the latest result; null means nothing has been reported yet.
     */
    static class PayListener implements OnPayFinishedListener {
        PayResult result;

        @Override
        public void onPayResult(PayResult result) {
            this.result = result;
        }
    }

    /** Registers an account (with a phone unless phone is null) and logs it in. */
    void player(String name, String phone, long coins, String payPwd) {
        // Every player gets the same login password and a real name on file; coins and pay
        // password are set even when 0 or empty.
        server.addAccount(name, "secret01");
        if (phone != null) server.setMobile(name, phone);
        server.creditCoins(name, coins);
        server.setPayPassword(name, payPwd);
        server.setRealName(name, "张三", "110101199001011234");
        login(name, "secret01");
    }

    void pay(float money, String tradeNo) {
        // Reset before the call, since some outcomes arrive before pay returns and others only
        // after the pay screen is destroyed.
        listener.result = null;
        MiriVanGameApi.getInstance().pay(game, "宝石", "60颗宝石", money, tradeNo, "ext", listener);
    }

    ActivityController<PayActivity> openPay(float money, String tradeNo) {
        pay(money, tradeNo);
        ActivityController<PayActivity> pay = startNext(PayActivity.class);
        // settle runs pending work, so texts filled in at startup are in place before the test
        // reads them.
        settle();
        return pay;
    }

    /** Waits for the SDK to start an activity, then builds it. */
    <T extends Activity> ActivityController<T> next(Class<T> type) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return startNext(type);
    }

    String nextStarted() {
        // Pops the next started intent, so each call consumes one; returns null when none is
        // queued.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The showing dialog of this type shown last. */
    static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks backwards so a newer showing dialog of the type wins over an older one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    static boolean showing(Class<? extends Dialog> type) {
        // Unlike dialog, returns false instead of failing when none of that type is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return true;
        return false;
    }

    static <T extends View> T in(Dialog d, String idName) {
        return d.findViewById(MResource.getIdByName(d.getContext(), "id", idName));
    }

    static void clickIn(Dialog d, String idName) {
        // performClick returns false when the view has no click listener, so the assertion fails
        // with the id name.
        assertTrue(idName, in(d, idName).performClick());
    }

    static String content(Dialog d) {
        return ((TextView) in(d, "fh_dialog_content_textView")).getText().toString();
    }

    static String text(Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    static void choose(Activity a, String idName) {
        view(a, idName).performClick();
    }

    static void back(Activity a) {
        // Calls onKeyDown directly rather than dispatching the event, so only the activity's own
        // back handling runs.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the grid, six digits on the keypad, then OK. */
    static void typePin(Activity a, String pin) {
        click(a, "fh_set_paypwd_edt");
        // Each character picks a key named fh_keybord_btn_ plus that character, so pin must hold
        // only digits.
        for (char c : pin.toCharArray()) click(a, "fh_keybord_btn_" + c);
        click(a, "fh_keybord_btn_ok");
    }

    /** Answers the SMS dialog with the code the server sent to the phone. */
    void answerSms(String type) {
        FhRestPayPwdDialog sms = dialog(FhRestPayPwdDialog.class);
        // Waits until the server has recorded a code of this type, such as paypwd, before reading
        // it.
        waitFor(() -> server.smsCode(PHONE, type) != null);
        ((TextView) in(sms, "fh_register_verify_edt")).setText(server.smsCode(PHONE, type));
        clickIn(sms, "fh_reset_btn");
    }

    Map<String, Object> lastOrder() {
        // The server list is in creation order, so the last entry is the newest; an empty list
        // throws.
        List<Map<String, Object>> orders = server.orders();
        return orders.get(orders.size() - 1);
    }

    /** n paid orders of the logged-in player, made on the server as the SDK's Order-create does. */
    void paidOrders(int n, String type) {
        for (int i = 0; i < n; i++) {
            // Sends the same Order-create request directly with trade numbers h-0, h-1 and so on,
            // then marks each new order paid on the server.
            ConnectHelper.getInstance().httpRequest(app, "Order-create", APP_ID, "宝石", "b", "6.0", "h-" + i, "alipay",
                    "", "", "", "", type, "60");
            server.markPaid((String) lastOrder().get("order_no"));
        }
    }

    /** Waits for a pay screen to finish and destroys it, which reports its result. */
    static void finishPay(ActivityController<? extends Activity> pay) {
        waitFor(() -> pay.get().isFinishing());
        pay.pause().stop().destroy();
    }

}
