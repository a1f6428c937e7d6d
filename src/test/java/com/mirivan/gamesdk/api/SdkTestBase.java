/*
 * Sets up the SDK for each test the way a game would before its first call: it starts a
 * PlatformServer, points the SDK's static URLs at it, resets the static login state and runs init
 * from a plain game Activity. The helpers then drive the SDK's screens by resource name, as a
 * player would. Requests run off the main thread, so waitFor and settle alternate between idling
 * Robolectric's main looper and real sleeps until answers arrive. Subclasses call login,
 * startNext, type and click in the same order a player moves through the screens.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirivan.gamesdk.api.callback.LoginResult;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import standin.PlatformServer;

/**
 * Starts the stand-in platform server, points the SDK at it and does the game's init, as a game
 * does before its first call. Helpers drive the SDK's own screens as a player does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Subclasses register this id and secret with the server and pass them to init, so server-side
     * checks and log fields can be compared against them.
     */
    protected static final String APP_ID = "1001";
    protected static final String SECRET = "test-secret";
    protected PlatformServer server;
    protected MiriVanGameApplication app;
    /** The game's own screen, from which it calls the SDK. */
    protected Activity game;

    @Before
    public void startServer() throws Exception {
        // The server has to exist before the URLs below are set, because they are built from its
        // baseUrl.
        server = PlatformServer.start(0);
        server.addApp(APP_ID, SECRET);
        // Every SDK endpoint is redirected to the local server before init, because init itself
        // sends requests.
        CommParams.PAY_URL = server.baseUrl() + "/api";
        CommParams.UPLOAD_URL = server.baseUrl() + "/upload";
        CommParams.LOG_URL = server.baseUrl() + "/log";
        CommParams.LOG_POST_URL = server.baseUrl() + "/logs/new/";
        // These are static, so they keep values from an earlier test unless they are reset here
        // before init.
        CommParams.USERINFO_STATE = false;
        MiriVanGameApplication.IsLogin = false;
        MiriVanGameApi.mOnSDKLoginOutListener = null;
        // The cast only works if the test application Robolectric creates is
        // MiriVanGameApplication.
        app = (MiriVanGameApplication) RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Init runs last so that it sees the URLs and reset flags set above.
        MiriVanGameApi.getInstance().init(game, APP_ID, SECRET);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An address on this machine where nothing answers. */
    protected static String closedUrl() throws IOException {
        // Binding port 0 lets the OS choose a free port, and try-with-resources closes the socket
        // before the URL is returned, so nothing is listening there afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/api";
        }
    }

    /** Idles the main looper until the condition holds, with a deadline. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is 10 seconds, and each round idles the looper and then sleeps 20 ms so
        // that background requests can finish and post their results.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                // AssertionError is an Error, not an Exception, so a timeout passes through the
                // catch below and fails the test directly.
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition are wrapped so that callers do not need a throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** Lets the requests in flight answer. */
    protected static void settle() {
        // 25 rounds of idle plus 20 ms give about half a second for late answers, with no
        // condition to wait for.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Builds and shows the activity the SDK asked the system to start last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        // This takes the start intent that Robolectric recorded, so a later call sees a different
        // intent or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // setup runs create, start and resume with the SDK's own intent, so the screen can read
        // the extras the SDK put in it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static <T extends View> T view(Activity activity, String idName) {
        // MResource resolves the id from its resource name, so tests refer to layout ids by name
        // and not by R constants.
        return activity.findViewById(MResource.getIdByName(activity, "id", idName));
    }

    protected static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    protected static void click(Activity activity, String idName) {
        // performClick returns false when the view has no click listener, so a view the screen
        // never wired up fails with its id name.
        assertTrue(idName, view(activity, idName).performClick());
    }

    protected String string(String name) {
        return app.getString(MResource.getStringId(app, name));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The game's login listener as a test reads it. */
    protected static class LoginListener implements com.mirivan.gamesdk.api.callback.OnLoginFinishedListener {
        /**
         * This stays null until the SDK calls back, so a test can tell whether the callback
         * happened.
         */
        public LoginResult result;

        @Override
        public void OnLoginFinishedListener(LoginResult result) {
            this.result = result;
        }
    }

    /** Logs a registered account in through the login screen, as a player does. */
    protected LoginListener login(String userName, String pwd) {
        LoginListener listener = new LoginListener();
        // doLogin only asks the system to open LoginActivity, and startNext builds that request
        // into a real screen.
        MiriVanGameApi.getInstance().doLogin(game, listener);
        ActivityController<LoginActivity> login = startNext(LoginActivity.class);
        type(login.get(), "fh_login_user_edt", userName);
        type(login.get(), "fh_login_pwd_edt", pwd);
        click(login.get(), "fh_login_btn");
        // The screen finishes itself once the server has answered, so its finishing marks the end
        // of login.
        waitFor(() -> login.get().isFinishing());
        // Tearing the screen down keeps it out of the window list and lifecycle of the steps that
        // follow.
        login.pause().stop().destroy();
        return listener;
    }
}
