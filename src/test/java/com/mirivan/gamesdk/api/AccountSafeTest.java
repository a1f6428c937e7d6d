/*
 * Drives the account-safety screens under Robolectric against the test server held by the base
 * class. It covers binding a phone, changing the login and pay passwords, showing the bound phone,
 * switching login protection on and off, and swiping login-device rows to delete them. Each test
 * seeds the server account through loginPlayer, clicks views found by resource name, and checks
 * both the toasts shown and the account state the server recorded. Server replies arrive later, so
 * steps that depend on them go through waitFor before asserting.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivan.gamesdk.api.info.FhAccountSafeActivity;
import com.mirivan.gamesdk.api.info.FhBindPhoneActivity;
import com.mirivan.gamesdk.api.info.FhChangePswActivity;
import com.mirivan.gamesdk.api.info.FhMobileActivity;
import com.mirivan.gamesdk.api.info.FhPayPwdActivity;
import com.mirivan.gamesdk.api.info.FhSettingActivity;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.view.FhRestPayPwdDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AccountSafeTest extends SdkTestBase {
    /**
     * One account shared by every test; PHONE is an 11-digit number that the bind screen accepts,
     * unlike the "1234" used to trigger the format error.
     */
    private static final String USER = "safe01", PWD = "secret01", PHONE = "13800138000";

    /** A player with a real name (so login asks for none) logs in, after logins from other devices. */
    private void loginPlayer(String phone, String payPwd, int otherDevices) throws Exception {
        server.addAccount(USER, PWD);
        // Runs before the player's own login, so the device list ends with otherDevices + 1
        // entries; for example, 4 other devices give the 5 rows checked in
        // loginDevicesRetryAndDeletePaths. The devices are named "phone1", "phone2" and so on.
        for (int i = 1; i <= otherDevices; i++) loginElsewhere("phone" + i);
        server.setRealName(USER, "张三", "110101199001011234");
        if (phone != null) server.setMobile(USER, phone);
        if (payPwd != null) server.setPayPassword(USER, payPwd);
        login(USER, PWD);
    }

    /** Logs the player in, with a bound phone when one is given, and opens account safety from settings. */
    private FhAccountSafeActivity accountSafe(String phone) throws Exception {
        loginPlayer(phone, null, 0);
        // Settings is built directly; clicking its account-safety row queues the next activity,
        // which startNext then builds.
        FhSettingActivity setting = Robolectric.buildActivity(FhSettingActivity.class).setup().get();
        click(setting, "fh_useringo_setting_accountsafe_layout");
        return startNext(FhAccountSafeActivity.class).get();
    }

    private static void tap(Dialog dialog, String idName) {
        // performClick returns true only when a click listener ran, so this fails for a view that
        // exists but has no listener; the id name becomes the failure message.
        assertTrue(idName, dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName)).performClick());
    }

    private Object account(String key) {
        return server.account(USER).get(key);
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Walks every broadcast the app sent and keeps the last one with the action, or returns
        // null when there is none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) last = i;
        return last;
    }

    /** Requests a bind code for the phone and binds it. */
    private void bind(FhBindPhoneActivity bind, String phone) {
        type(bind, "fh_regiter_phone_edt", phone);
        click(bind, "fh_get_verify_txt");
        // The code is read back from the server's record for this phone under the "bind" purpose,
        // so the test waits until the request has reached the server.
        waitFor(() -> server.smsCode(phone, "bind") != null);
        type(bind, "fh_register_verify_edt", server.smsCode(phone, "bind"));
        click(bind, "fh_bind_btn");
        // A successful bind shows as the activity finishing by itself.
        waitFor(bind::isFinishing);
    }

    /**
     * With no phone bound, the pay-password row is hidden; once bound from the mobile row, the
     * phone is stored locally and on the server and no pay broadcast is sent.
     */
    @Test
    public void bindPhoneFromMobileRow() throws Exception {
        FhAccountSafeActivity safe = accountSafe(null);
        assertEquals(View.GONE, view(safe, "fh_useringo_accountsafe_modify_paypwd_layout").getVisibility());
        click(safe, "fh_useringo_accountsafe_mobile_blind_layout");
        bind(startNext(FhBindPhoneActivity.class).get(), PHONE);
        assertEquals(string("fh_bind_success"), toast());
        assertEquals(PHONE, MiriVanGameApi.getUserInfo().getMobile());
        assertEquals(PHONE, account("mobile"));
        assertEquals(null, lastBroadcast("com.pay.blind.mobile"));
    }

    /**
     * Opened with flag 1, binding also broadcasts "com.pay.blind.mobile" carrying the same SMS
     * code that the server issued.
     */
    @Test
    public void bindPhoneFromPayGoesOnWithCode() throws Exception {
        accountSafe(null);
        bind(Robolectric.buildActivity(FhBindPhoneActivity.class,
                new Intent(app, FhBindPhoneActivity.class).putExtra("flag", 1)).setup().get(), PHONE);
        Intent sent = lastBroadcast("com.pay.blind.mobile");
        assertNotNull(sent);
        assertEquals(server.smsCode(PHONE, "bind"), sent.getStringExtra("smscode"));
        assertEquals(PHONE, MiriVanGameApi.getUserInfo().getMobile());
    }

    /**
     * Validation order: an empty phone, then a malformed phone, then an empty code, then a code
     * with a still-malformed phone are each refused with a toast. Only a valid phone with a wrong
     * code reaches the server, which answers with a code error and leaves the screen open and the
     * mobile empty.
     */
    @Test
    public void bindPhoneRejectsBadPhoneOrCode() throws Exception {
        accountSafe(null);
        FhBindPhoneActivity bind = Robolectric.buildActivity(FhBindPhoneActivity.class).setup().get();
        click(bind, "fh_get_verify_txt");
        assertEquals(string("fh_phone_is_null"), toast());
        type(bind, "fh_regiter_phone_edt", "1234");
        click(bind, "fh_get_verify_txt");
        assertEquals(string("fh_bind_phone_error"), toast());
        click(bind, "fh_bind_btn");
        assertEquals(string("fh_verify_is_null"), toast());
        type(bind, "fh_register_verify_edt", "000000");
        click(bind, "fh_bind_btn");
        assertEquals(string("fh_phone_error_hint"), toast());
        type(bind, "fh_regiter_phone_edt", PHONE);
        click(bind, "fh_bind_btn");
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());
        assertEquals("", MiriVanGameApi.getUserInfo().getMobile());
    }

    @Test
    public void changePassword() throws Exception {
        FhAccountSafeActivity safe = accountSafe(null);
        click(safe, "fh_useringo_accountsafe_modify_loginpwd_layout");
        FhChangePswActivity change = startNext(FhChangePswActivity.class).get();
        // Each pair is a visibility toggle and its password field. Toggling must switch the input
        // type to a visible password and drop the masking transformation.
        for (String[] box : new String[][]{{"fh_oldpwd_visible_cd", "fh_changepsw_oldpsw_edittext"},
                {"fh_pwd_visible_cd", "fh_changepsw_newpsw_edittext"}}) {
            EditText edt = view(change, box[1]);
            assertTrue(edt.getTransformationMethod() instanceof PasswordTransformationMethod);
            view(change, box[0]).performClick();
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edt.getInputType());
            assertFalse(edt.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        type(change, "fh_changepsw_oldpsw_edittext", "wrong01");
        type(change, "fh_changepsw_newpsw_edittext", "newpass01");
        click(change, "fh_changepwd_btn");
        // A wrong old password is refused by the server and the screen stays open for another try.
        waitFor(() -> "原密码错误".equals(toast()));
        assertFalse(change.isFinishing());

        type(change, "fh_changepsw_oldpsw_edittext", PWD);
        click(change, "fh_changepwd_btn");
        waitFor(change::isFinishing);
        assertEquals(string("fh_changepwd_success"), toast());
        // After success, both the stored auto-login value and the session equal the new token the
        // server holds.
        assertEquals(account("auto_login_token"), PreferenceUtils.getInstance(app).getString("user_auto_login", null));
        assertEquals(account("auto_login_token"), MiriVanGameApplication.getFH_SESSION());

        MiriVanGameApi.doLoginOut();
        // After logging out, a fresh login with the new password returns code 0.
        assertEquals(0, login(USER, "newpass01").result.getCode());
    }

    @Test
    public void mobileShowsBoundPhone() throws Exception {
        FhAccountSafeActivity safe = accountSafe(PHONE);
        click(safe, "fh_useringo_accountsafe_mobile_blind_layout");
        FhMobileActivity mobile = startNext(FhMobileActivity.class).get();
        assertEquals(PHONE, ((TextView) view(mobile, "fh_useringo_mobile_textview")).getText().toString());
    }

    @Test
    public void changePayPassword() throws Exception {
        // A bound phone plus pay password "111111" are what make the modify-pay-password row
        // visible.
        loginPlayer(PHONE, "111111", 0);
        FhAccountSafeActivity safe = Robolectric.buildActivity(FhAccountSafeActivity.class).setup().get();
        assertEquals(View.VISIBLE, view(safe, "fh_useringo_accountsafe_modify_paypwd_layout").getVisibility());
        click(safe, "fh_useringo_accountsafe_modify_paypwd_layout");
        // The first dialog confirms; its OK sends an SMS code under the "paypwd" purpose.
        tap(ShadowDialog.getLatestDialog(), "fh_dialog_ok");
        waitFor(() -> server.smsCode(PHONE, "paypwd") != null);
        Dialog sms = null;
        // Keeps the last shown FhRestPayPwdDialog among all dialogs shown so far.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof FhRestPayPwdDialog) sms = d;
        ((TextView) sms.findViewById(MResource.getIdByName(app, "id", "fh_register_verify_edt")))
                .setText(server.smsCode(PHONE, "paypwd"));
        tap(sms, "fh_reset_btn");
        // The reset starts the next activity only after the server replies, so the test waits for
        // it before building.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<FhPayPwdActivity> pay = startNext(FhPayPwdActivity.class);
        assertEquals(FhPayPwdActivity.PAY_PWD_RESET_NOPAY, pay.getIntent().getIntExtra("type", -1));
        Activity pwd = pay.get();
        click(pwd, "fh_set_paypwd_edt");
        // Digits are entered through on-screen keypad buttons named fh_keybord_btn_ followed by
        // the digit.
        for (char c : "246810".toCharArray()) click(pwd, "fh_keybord_btn_" + c);
        click(pwd, "fh_keybord_btn_ok");
        waitFor(pwd::isFinishing);
        assertEquals(string("fh_reset_paypwd_suessfull_str"), toast());
        assertEquals("246810", account("pay_pwd"));
    }

    /** Logs in from another device first (straight to the server), so the list has two rows. */
    private void loginElsewhere(String device) throws Exception {
        // Logs in straight to the server's login method, passing user, password and APP_ID as
        // repeated p parameters. The device name is placed in the User-Agent, and it later appears
        // as that row's device name.
        HttpURLConnection c = (HttpURLConnection) new URL(CommParams.PAY_URL + "?method=User-login&p=" + USER
                + "&p=" + PWD + "&p=" + APP_ID).openConnection();
        c.setRequestProperty("User-Agent", "Market|1.0|" + device + "|Android OS|30|CN|ch|" + device);
        assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
        c.getInputStream().close();
    }

    private NewCheckActivity newCheck() {
        FhAccountSafeActivity safe = Robolectric.buildActivity(FhAccountSafeActivity.class).setup().get();
        click(safe, "fh_useringo_accountsafe_loginsafe_layout");
        // The login-safety row opens NewCheckActivity, which holds the protection checkbox and the
        // device list.
        return startNext(NewCheckActivity.class).get();
    }

    private static void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        // Touches near the right edge at the row's vertical centre. The first move of 30 px is
        // purely horizontal, so the swipe starts; the release is 100 px left, which opens the row
        // whenever that is past half its right width.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        // Events go through the list's dispatchTouchEvent so the down passes
        // onInterceptTouchEvent, where FhSwipeListView records the row under the point.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 30, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 100, y, 0));
    }

    private static View row(ListView list, int position) {
        // Same position-to-child conversion as the list uses; position 3 with first visible 2
        // gives child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void deleteRow(ListView list, int position, String button) {
        swipeLeft(list, row(list, position));
        // The row must be open before its item_right button is clicked; the confirmation dialog's
        // button then decides whether the device is deleted.
        assertTrue(row(list, position).getScrollX() > 0);
        assertTrue(view(row(list, position), "item_right").performClick());
        tap(ShadowDialog.getLatestDialog(), button);
    }

    /**
     * Returns null when the id is not found under the parent.
     */
    private static <T extends View> T view(View parent, String idName) {
        return parent.findViewById(MResource.getIdByName(parent.getContext(), "id", idName));
    }

    /**
     * Two rows: this session plus "phone1" at position 1. Deleting it leaves one device on the
     * server and one visible row, shown closed.
     */
    @Test
    public void loginDevicesSwipeToDelete() throws Exception {
        loginPlayer(PHONE, null, 1);
        NewCheckActivity check = newCheck();
        ListView list = view(check, "listview");
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("phone1", ((TextView) view(row(list, 1), "devices_name_text")).getText().toString());
        deleteRow(list, 1, "fh_dialog_ok");
        waitFor(() -> list.getAdapter().getCount() == 1);
        settle();
        assertEquals(1, ((List<?>) account("devices")).size());
        assertEquals(1, list.getChildCount());
        assertEquals(0, row(list, 0).getScrollX());
    }

    @Test
    public void loginProtectionOnAndOff() throws Exception {
        loginPlayer(PHONE, null, 0);
        NewCheckActivity check = newCheck();
        CheckBox box = view(check, "mcheckbox");
        // Protection starts off. With no active network, clicking leaves the box unchecked.
        assertFalse(box.isChecked());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(check, "mcheckbox");
        assertFalse(box.isChecked());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the server's mobile cleared, turning protection on is refused with the
        // bind-phone-first toast, and the device area stays invisible.
        server.setMobile(USER, "");
        click(check, "mcheckbox");
        waitFor(() -> "请先绑定手机".equals(toast()));
        assertFalse(box.isChecked());
        assertEquals(View.INVISIBLE, view(check, "fh_devices_layout").getVisibility());
        server.setMobile(USER, PHONE);

        // With the phone restored, turning on succeeds and sets both the local user info flag and
        // the server flag.
        click(check, "mcheckbox");
        waitFor(() -> MiriVanGameApi.getUserInfo().isLogin_phone_check());
        assertEquals(true, account("login_phone_check"));

        // Turning off goes through CloseCheckPhoneActivity; a wrong code followed by leaving that
        // screen keeps protection on, locally and on the server.
        click(check, "mcheckbox");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<CloseCheckPhoneActivity> close = startNext(CloseCheckPhoneActivity.class);
        type(close.get(), "fh_checkverify_edt", "000000");
        click(close.get(), "fh_submit_btn");
        waitFor(() -> "验证码错误".equals(toast()));
        close.pause().stop().destroy();
        settle();
        assertTrue(box.isChecked());
        assertEquals(true, account("login_phone_check"));

        click(check, "mcheckbox");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        close = startNext(CloseCheckPhoneActivity.class);
        // The right code is the one the server issued under the "newmobilecheck" purpose;
        // submitting it turns protection off everywhere.
        type(close.get(), "fh_checkverify_edt", server.smsCode(PHONE, "newmobilecheck"));
        click(close.get(), "fh_submit_btn");
        waitFor(close.get()::isFinishing);
        close.pause().stop().destroy();
        settle();
        assertFalse(box.isChecked());
        assertEquals(false, account("login_phone_check"));
        assertFalse(MiriVanGameApi.getUserInfo().isLogin_phone_check());
    }

    @Test
    public void loginDevicesRetryAndDeletePaths() throws Exception {
        // The real URL is kept so the first device load can be pointed at closedUrl and fail,
        // showing fail_view. Clicking fail_view after the restore retries against the server.
        String payUrl = CommParams.PAY_URL;
        loginPlayer(PHONE, null, 4);
        CommParams.PAY_URL = closedUrl();
        NewCheckActivity check = newCheck();
        waitFor(() -> view(check, "fail_view").getVisibility() == View.VISIBLE);
        CommParams.PAY_URL = payUrl;
        click(check, "fail_view");
        ListView list = view(check, "listview");
        // Five rows: this session plus the four other devices seeded by loginPlayer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, view(check, "fail_view").getVisibility());

        // Scrolling so the first visible position is above 0 makes both row() and the list's touch
        // handling use a nonzero offset.
        list.setSelection(2);
        settle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Cancelling the dialog deletes nothing: the server still holds five devices.
        deleteRow(list, 3, "fh_dialog_cancel");
        settle();
        assertEquals(5, ((List<?>) account("devices")).size());

        deleteRow(list, 3, "fh_dialog_ok");
        waitFor(() -> list.getAdapter().getCount() == 4);
        settle();
        assertEquals(4, ((List<?>) account("devices")).size());
        // After a confirmed delete, every visible row is shown closed.
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(0, list.getChildAt(i).getScrollX());
    }
}
