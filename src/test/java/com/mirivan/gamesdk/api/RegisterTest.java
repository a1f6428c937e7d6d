/*
 * Covers the routes off the login screen: registration by account name, registration by phone,
 * password reset, and their input checks. Each test asks for login, taps a link and builds the
 * screen that link starts. On success that screen finishes, and the login screen behind it logs in
 * and reports to the shared listener once destroyed. Checks that stop before any request show up
 * as an unchanged last toast, no dialog and a screen still open. SMS codes are read from the test
 * server, which records what it sent.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhResetPwdDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class RegisterTest extends SdkTestBase {
    /**
     * Shared by fromLogin and assertLoggedIn: one login per test, reported here.
     */
    private final LoginListener listener = new LoginListener();
    /**
     * Set by fromLogin; assertLoggedIn waits on it, so fromLogin must run first.
     */
    private ActivityController<LoginActivity> login;

    /** The game asks for login; the player taps a link on the login screen. */
    private <T extends Activity> T fromLogin(String link, Class<T> next) {
        MiriVanGameApi.getInstance().doLogin(game, listener);
        login = startNext(LoginActivity.class);
        click(login.get(), link);
        return startNext(next).get();
    }

    /** The login broadcast has made the login screen log in; it closes and reports. */
    private void assertLoggedIn(Activity screen, String userName) {
        waitFor(() -> login.get().isFinishing());
        assertTrue(screen.isFinishing());
        login.pause().stop().destroy();
        assertEquals(0, listener.result.getCode());
        assertEquals(server.account(userName).get("id"), listener.result.getUserId());
    }

    private void assertToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** A check that stops before any request: its toast stays the last one and nothing opens. */
    private void assertCheck(Activity screen, String button, String stringName) {
        click(screen, button);
        settle();
        assertEquals(string(stringName), toast());
        // A null latest dialog means none has been shown since the last reset, which is why
        // registerInputChecks resets ShadowDialog before checking the phone screen.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertFalse(screen.isFinishing());
    }

    private static Dialog dialogOnTop(Class<? extends Dialog> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the newest dialog is examined, and the failure message prints it when it is of the
        // wrong type or hidden.
        assertTrue(String.valueOf(d), type.isInstance(d) && d.isShowing());
        return d;
    }

    @Test
    public void registerByAccountLogsIn() {
        UserRegisterActivity reg = fromLogin("fh_register_txt", UserRegisterActivity.class);
        click(reg, "fh_xieyi_hint");
        // The agreement link opens a web dialog, and its back view must dismiss it.
        Dialog agreement = dialogOnTop(FhAgreementDialog.class);
        WebView web = agreement.findViewById(MResource.getIdByName(reg, "id", "fh_agreement_webview"));
        assertEquals("https://client.sdkhost.example/agreement/flyfire", shadowOf(web).getLastLoadedUrl());
        assertTrue(agreement.findViewById(MResource.getIdByName(reg, "id", "fh_back")).performClick());
        assertFalse(agreement.isShowing());

        // On this screen the field named fh_regiter_phone_edt takes the user name.
        type(reg, "fh_regiter_phone_edt", "newplayer1");
        type(reg, "fh_register_pwd_edt", "secret01");
        click(reg, "fh_register_btn");
        assertLoggedIn(reg, "newplayer1");
        // The server keeps the password exactly as typed, so it can be compared directly.
        assertEquals("secret01", server.account("newplayer1").get("password"));
    }

    @Test
    public void registerByPhoneLogsIn() {
        UserRegisterActivity byName = fromLogin("fh_register_txt", UserRegisterActivity.class);
        click(byName, "fh_other_register_layout");
        RegisterActivity reg = startNext(RegisterActivity.class).get();
        type(reg, "fh_regiter_phone_edt", "13800000001");
        // Sending a code starts a 60 second countdown that disables the link and shows the seconds
        // left; idling 60 seconds ends it and restores the label.
        click(reg, "fh_get_verify_txt");
        assertToast(string("fh_send_verify_success"));
        TextView getCode = view(reg, "fh_get_verify_txt");
        assertEquals(String.format(string("fh_reget_verify"), 60), getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(string("fh_register_get_verify"), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(reg, "fh_register_verify_edt", server.smsCode("13800000001", "register"));
        type(reg, "fh_register_pwd_edt", "secret02");
        click(reg, "fh_register_btn");
        assertLoggedIn(reg, "13800000001");
        // The account-name screen that opened the phone screen finishes too, so nothing is left
        // above the login screen.
        assertTrue(byName.isFinishing());
    }

    @Test
    public void resetPasswordLogsInWithNewPassword() {
        server.addAccount("player02", "oldpass2");
        server.setMobile("player02", "13800000002");
        ResetPwdActivity reset = fromLogin("fh_forget_pwd_txt", ResetPwdActivity.class);
        type(reset, "fh_regiter_phone_edt", "13800000002");
        click(reset, "fh_get_verify_txt");
        assertToast(string("fh_send_verify_success"));
        String code = server.smsCode("13800000002", "reset");
        ((TextView) view(reset, "fh_regiter_phone_edt")).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        settle();
        assertEquals(code, server.smsCode("13800000002", "reset"));
        type(reset, "fh_register_verify_edt", code);
        type(reset, "fh_register_pwd_edt", "newpass2");
        click(reset, "fh_reset_btn");
        assertLoggedIn(reset, "player02");
        assertEquals("newpass2", server.account("player02").get("password"));
    }

    @Test
    public void registerInputChecks() {
        server.addAccount("player03", "secret03");
        UserRegisterActivity byName = fromLogin("fh_register_txt", UserRegisterActivity.class);
        // The checks stop locally in order: empty name, empty password, a password like abc, a
        // name like 4player. A taken name does reach the server, which leaves the existing
        // password alone.
        assertCheck(byName, "fh_register_btn", "fh_register_username_is_null");
        type(byName, "fh_regiter_phone_edt", "newplayer4");
        assertCheck(byName, "fh_register_btn", "fh_new_pwd_is_null");
        type(byName, "fh_register_pwd_edt", "abc");
        assertCheck(byName, "fh_register_btn", "fh_pwd_is_wrong");
        type(byName, "fh_regiter_phone_edt", "4player");
        type(byName, "fh_register_pwd_edt", "secret04");
        assertCheck(byName, "fh_register_btn", "fh_username_error_hint");
        type(byName, "fh_regiter_phone_edt", "player03");
        click(byName, "fh_register_btn");
        assertToast("该用户名已被注册");
        assertEquals("secret03", server.account("player03").get("password"));

        // Unticking the agreement checkbox disables the register button, and ticking it again
        // enables it.
        CheckBox agree = view(byName, "fh_agree_checkbox");
        agree.performClick();
        assertFalse(view(byName, "fh_register_btn").isEnabled());
        agree.performClick();
        assertTrue(view(byName, "fh_register_btn").isEnabled());

        click(byName, "fh_other_register_layout");
        RegisterActivity byPhone = startNext(RegisterActivity.class).get();
        ShadowDialog.reset();
        // Ten digits fail the phone check, and the get-code link stays enabled because no
        // countdown started.
        type(byPhone, "fh_regiter_phone_edt", "1380000000");
        assertCheck(byPhone, "fh_get_verify_txt", "fh_phone_error_hint");
        assertTrue(view(byPhone, "fh_get_verify_txt").isEnabled());

        type(byPhone, "fh_regiter_phone_edt", "13800000005");
        click(byPhone, "fh_get_verify_txt");
        assertToast(string("fh_send_verify_success"));
        String code = server.smsCode("13800000005", "register");
        // Picks a six-digit code that always differs from the real one, so the server answers with
        // a wrong-code toast and the screen stays open.
        type(byPhone, "fh_register_verify_edt", code.equals("000000") ? "111111" : "000000");
        type(byPhone, "fh_register_pwd_edt", "secret05");
        click(byPhone, "fh_register_btn");
        assertToast("验证码错误");
        assertFalse(byPhone.isFinishing());
    }

    @Test
    public void resetOfPhoneWithoutAccountRegistersIt() {
        // A reset for a phone with no account asks through FhResetPwdDialog whether to register
        // it; OK creates the account with the typed password and logs it in.
        ResetPwdActivity reset = fromLogin("fh_forget_pwd_txt", ResetPwdActivity.class);
        type(reset, "fh_regiter_phone_edt", "13800000006");
        click(reset, "fh_get_verify_txt");
        assertToast(string("fh_send_verify_success"));
        type(reset, "fh_register_verify_edt", server.smsCode("13800000006", "reset"));
        type(reset, "fh_register_pwd_edt", "secret06");
        click(reset, "fh_reset_btn");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FhResetPwdDialog);
        Dialog ask = dialogOnTop(FhResetPwdDialog.class);
        assertTrue(ask.findViewById(MResource.getIdByName(reset, "id", "fh_dialog_ok")).performClick());
        assertFalse(ask.isShowing());
        assertLoggedIn(reset, "13800000006");
        assertEquals("secret06", server.account("13800000006").get("password"));
    }
}
