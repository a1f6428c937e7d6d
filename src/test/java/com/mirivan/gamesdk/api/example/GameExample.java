/*
 * Runs the SDK's login entry the way a game would, inside a Robolectric activity, against a
 * PlatformServer on a free local port. The server is started and app 1001 registered before init,
 * and every CommParams address is pointed at it first, so each request the SDK makes reaches that
 * server. doLogin is expected to start an SDK screen. Its intent is read from the game activity's
 * shadow, and that screen is then created and torn down as a player closing it would. The listener
 * prints whatever login result the SDK reports.
 */
package com.mirivan.gamesdk.api.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.callback.LoginResult;
import com.mirivan.gamesdk.api.callback.OnLoginFinishedListener;
import com.mirivan.gamesdk.api.util.CommParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * The game's part, run in Robolectric's Android against the stand-in platform server: init, then
 * doLogin with a listener that prints its result. Start it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        // Port 0 lets the OS pick a free port, so baseUrl() gives the port actually bound.
        PlatformServer server = PlatformServer.start(0);
        server.addApp("1001", "demo-secret");
        CommParams.PAY_URL = server.baseUrl() + "/api";
        CommParams.UPLOAD_URL = server.baseUrl() + "/upload";
        CommParams.LOG_URL = server.baseUrl() + "/log";
        CommParams.LOG_POST_URL = server.baseUrl() + "/logs/new/";

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MiriVanGameApi.getInstance().init(game, "1001", "demo-secret");
        MiriVanGameApi.getInstance().doLogin(game, new OnLoginFinishedListener() {
            @Override
            public void OnLoginFinishedListener(LoginResult result) {
                System.out.println("login result: code " + result.getCode() + ", " + result.getErrorMsg());
            }
        });

        // Robolectric gives null here if doLogin started no activity, and the next line would then
        // throw.
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("SDK screen opened: " + started.getComponent().getClassName());
        // The player closes the screen without logging in.
        Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().pause().stop().destroy();
        server.stop();
    }
}
