/*
 * onCreate builds the button and adds it to the window manager, and onDestroy removes that same
 * view. Each service instance therefore owns exactly one overlay for its lifetime. The button's
 * click starts the user-centre activity as a new task.
 */
package com.mirivan.gamesdk.api.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirivan.gamesdk.api.info.FhUserInfoActivity;
import com.mirivan.gamesdk.api.util.MResource;

/**
 * The floating button shown over the game while a player is logged in. Tapping it opens the user
 * centre; it is removed when the service stops.
 */
public class FloatWindowService extends Service {
    private WindowManager mWindowManager;
    private TextView mFloatView;

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mFloatView = new TextView(this);
        mFloatView.setText(MResource.getStringId(this, "fh_float_view_str"));
        mFloatView.setTextColor(Color.WHITE);
        mFloatView.setBackgroundColor(0xffff8e46);
        mFloatView.setGravity(Gravity.CENTER);
        mFloatView.setPadding(20, 20, 20, 20);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatWindowService.this, FhUserInfoActivity.class);
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // From Android O, apps must use TYPE_APPLICATION_OVERLAY for such windows; older versions
        // take TYPE_PHONE. Either way the app needs the overlay permission. FLAG_NOT_FOCUSABLE
        // leaves key events and the keyboard with the game window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // No x or y is set, so the button sits in the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowManager.addView(mFloatView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWindowManager.removeView(mFloatView);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
