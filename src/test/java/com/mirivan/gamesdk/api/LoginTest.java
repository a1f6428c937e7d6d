/*
 * Exercises the login flow end to end under Robolectric, driving the screens MiriVanGameApi starts
 * against the test server held by SdkTestBase. Each test seeds accounts on the server, asks for a
 * login and builds the activity the SDK started. It then types and clicks by resource name and
 * waits on toasts or on the screen finishing. The game's LoginListener receives nothing until the
 * login screen is destroyed, so tests run the controller through pause, stop and destroy before
 * reading the result. IsLogin and CommParams.UUID are static, so tests that change them reset or
 * restore them.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LoginTest extends SdkTestBase {

    /**
     * Creates player01 with a real name already on file, unlike player02 in identityOnFirstLogin,
     * which has none and is taken to IdentityActivity; returns the user id the server assigned.
     */
    private String registered() {
        String id = server.addAccount("player01", "secret01");
        server.setRealName("player01", "张三", "11010519491231002X");
        return id;
    }

    /**
     * doLogin starts LoginActivity itself, so this must run right after doLogin, while that intent
     * is the next one queued.
     */
    private ActivityController<LoginActivity> openLogin(LoginListener listener) {
        MiriVanGameApi.getInstance().doLogin(game, listener);
        return startNext(LoginActivity.class);
    }

    @Test
    public void loginWithRegisteredAccountAndWrongPassword() {
        String id = registered();
        // Guards the precondition that the SDK is initialised before doLogin is called.
        assertTrue(MiriVanGameApi.hasInit());

        LoginListener wrong = new LoginListener();
        ActivityController<LoginActivity> screen = openLogin(wrong);
        type(screen.get(), "fh_login_user_edt", "player01");
        type(screen.get(), "fh_login_pwd_edt", "secret02");
        click(screen.get(), "fh_login_btn");
        // The server rejects the password and the error appears as a toast, but the screen stays
        // open and nothing has been reported to the game yet.
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertFalse(screen.get().isFinishing());
        assertNull(wrong.result);
        // Only closing and destroying the screen delivers the failure: code 1, with the server's
        // message as the error text.
        click(screen.get(), "fh_close");
        screen.pause().stop().destroy();
        assertEquals(1, wrong.result.getCode());
        assertEquals("用户名或密码错误", wrong.result.getErrorMsg());
        assertFalse(MiriVanGameApi.getInstance().IsLogin());

        // login from the base class performs a full successful login; the token given to the game
        // must equal the check_login_token the server stored.
        LoginListener ok = login("player01", "secret01");
        assertEquals(0, ok.result.getCode());
        assertEquals(id, ok.result.getUserId());
        assertEquals(server.account("player01").get("check_login_token"), ok.result.getToken());
        assertTrue(MiriVanGameApi.getInstance().IsLogin());
        assertEquals(id, MiriVanGameApi.getUserInfo().getId());
        assertEquals("player01", MiriVanGameApi.getUserInfo().getUser_name());
        // A successful login also starts the floating window service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void autoLoginWithSavedToken() {
        String id = registered();
        // The first login leaves a saved auto-login token; clearing only the static IsLogin flag
        // makes the next doLogin take the saved-token path.
        login("player01", "secret01");
        String firstToken = server.account("player01").get("check_login_token").toString();
        MiriVanGameApplication.IsLogin = false;

        LoginListener listener = new LoginListener();
        ActivityController<LoginActivity> screen = openLogin(listener);
        // With a saved token the screen finishes by itself, and the empty user field shows that
        // nothing was typed.
        waitFor(() -> screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals("", ((TextView) view(screen.get(), "fh_login_user_edt")).getText().toString());
        assertEquals(0, listener.result.getCode());
        assertEquals(id, listener.result.getUserId());
        // Auto login hands the game a fresh token, not the one from the password login, and the
        // session held by MiriVanGameApplication becomes the server's auto_login_token.
        assertFalse(firstToken.equals(listener.result.getToken()));
        assertEquals(server.account("player01").get("auto_login_token"), MiriVanGameApplication.getFH_SESSION());
        assertTrue(MiriVanGameApi.getInstance().IsLogin());

        // The protected account does not know this device: auto login gets 8006, and closing the
        // screen still reports to the game.
        server.setMobile("player01", "13800000001");
        server.setLoginPhoneCheck("player01", true);
        MiriVanGameApplication.IsLogin = false;
        // CommParams.UUID is static and shared by every test, so the finally block restores it
        // even when an assertion fails.
        String device = CommParams.UUID;
        CommParams.UUID = "another-device";
        try {
            LoginListener refused = new LoginListener();
            ActivityController<LoginActivity> again = openLogin(refused);
            // The toast shown is exactly the bound mobile number.
            waitFor(() -> "13800000001".equals(toast()));
            click(again.get(), "fh_close");
            again.pause().stop().destroy();
            // -3 is what the game receives when the player closes the login screen without logging
            // in, as in loginInputChecksSendNothing.
            assertEquals(-3, refused.result.getCode());
            assertFalse(MiriVanGameApi.getInstance().IsLogin());
        } finally {
            CommParams.UUID = device;
        }
    }

    @Test
    public void phoneCheckOnLogin() {
        String id = registered();
        String phone = "13800000001";
        server.setMobile("player01", phone);
        server.setLoginPhoneCheck("player01", true);

        LoginListener listener = new LoginListener();
        ActivityController<LoginActivity> login = openLogin(listener);
        type(login.get(), "fh_login_user_edt", "player01");
        type(login.get(), "fh_login_pwd_edt", "secret01");
        click(login.get(), "fh_login_btn");
        // The server must have sent a newmobile code and the SDK must have started
        // CheckPhoneActivity before startNext can build it.
        waitFor(() -> server.smsCode(phone, "newmobile") != null && shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<CheckPhoneActivity> check = startNext(CheckPhoneActivity.class);
        String tip = ((TextView) view(check.get(), "fh_checkphone_tip1")).getText().toString();
        // The tip includes the full bound number.
        assertTrue(tip, tip.contains(phone));

        String firstCode = server.smsCode(phone, "newmobile");
        // Idling the main looper for 61 seconds outlasts the resend countdown, so the get-code
        // link works again, and the resent code must differ from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(check.get(), "fh_get_verify_txt");
        waitFor(() -> string("fh_send_verify_success").equals(toast()));
        String code = server.smsCode(phone, "newmobile");
        assertFalse(firstCode.equals(code));

        // Junk is typed and cleared with the clear icon, which must empty the field before the
        // real code goes in.
        type(check.get(), "fh_checkverify_edt", "123");
        click(check.get(), "fh_verify_edt_clear_img");
        assertEquals("", ((TextView) view(check.get(), "fh_checkverify_edt")).getText().toString());
        type(check.get(), "fh_checkverify_edt", code);
        click(check.get(), "fh_submit_btn");
        // The check screen finishes first; the listener stays empty until the login screen behind
        // it also finishes and is destroyed.
        waitFor(() -> check.get().isFinishing());
        check.pause().stop().destroy();
        assertNull(listener.result);
        waitFor(() -> login.get().isFinishing());
        login.pause().stop().destroy();
        assertEquals(0, listener.result.getCode());
        assertEquals(id, listener.result.getUserId());
        assertTrue(MiriVanGameApi.getInstance().IsLogin());
    }

    @Test
    public void identityOnFirstLogin() {
        // player02 has no real name on file, so after login the SDK opens IdentityActivity.
        String id = server.addAccount("player02", "secret02");
        login("player02", "secret02");
        ActivityController<IdentityActivity> identity = startNext(IdentityActivity.class);
        type(identity.get(), "fh_identity_edt", "李四");
        type(identity.get(), "fh_identity_num_edt", "110105194912310021");
        click(identity.get(), "fh_submit_btn");
        // This number fails the local check: the error toast appears at once and, after settle,
        // the server's truecard is still empty, so nothing was sent.
        assertEquals(string("fh_identity_num_error"), toast());
        settle();
        assertEquals("", server.account("player02").get("truecard"));

        // The same number ending in lowercase x passes and is stored with an uppercase X, both on
        // the server and in the cached user info.
        type(identity.get(), "fh_identity_num_edt", "11010519491231002x");
        click(identity.get(), "fh_submit_btn");
        waitFor(() -> identity.get().isFinishing());
        assertEquals("李四", server.account("player02").get("truename"));
        assertEquals("11010519491231002X", server.account("player02").get("truecard"));
        assertEquals(id, MiriVanGameApi.getUserInfo().getId());
        assertEquals("李四", MiriVanGameApi.getUserInfo().getTruename());
        assertEquals("11010519491231002X", MiriVanGameApi.getUserInfo().getTruecard());
    }

    @Test
    public void logout() {
        registered();
        login("player01", "secret01");
        // A one-element array lets the lambda record the call, because captured locals must be
        // effectively final.
        boolean[] called = {false};
        MiriVanGameApi.getInstance().setSdkLoginOutListener(() -> called[0] = true);

        // doLoginOut calls the listener before returning, clears the cached user, removes the
        // saved user_auto_login preference and stops the floating window service.
        MiriVanGameApi.doLoginOut();
        assertTrue(called[0]);
        assertFalse(MiriVanGameApi.getInstance().IsLogin());
        assertNull(MiriVanGameApi.getUserInfo());
        assertNull(PreferenceUtils.getInstance(app).getString("user_auto_login", null));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void loginInputChecksSendNothing() {
        registered();
        LoginListener listener = new LoginListener();
        ActivityController<LoginActivity> screen = openLogin(listener);
        // The checks run in order: empty user name, then a password of spaces, which counts as
        // empty, then a password like abc that fails the format rule.
        click(screen.get(), "fh_login_btn");
        assertEquals(string("fh_username_is_null"), toast());
        type(screen.get(), "fh_login_user_edt", "player01");
        type(screen.get(), "fh_login_pwd_edt", "  ");
        click(screen.get(), "fh_login_btn");
        assertEquals(string("fh_pwd_is_null"), toast());
        type(screen.get(), "fh_login_pwd_edt", "abc");
        click(screen.get(), "fh_login_btn");
        assertEquals(string("fh_pwd_is_wrong"), toast());
        settle();
        // The account's ltime stays empty, which this test takes as proof that none of the three
        // attempts reached the server.
        assertEquals("", server.account("player01").get("ltime"));

        click(screen.get(), "fh_close");
        screen.pause().stop().destroy();
        assertEquals(-3, listener.result.getCode());
        assertFalse(MiriVanGameApi.getInstance().IsLogin());
    }
}
