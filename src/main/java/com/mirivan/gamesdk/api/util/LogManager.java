/*
 * The flags are process-wide statics read on every call, so a change applies at once everywhere.
 */
package com.mirivan.gamesdk.api.util;

import android.util.Log;

/**
 * SDK log. Debug and error lines can be switched on and off separately; both are on until
 * initLogManager is called.
 */
public class LogManager {
    private static final String TAG = "MiriVanGameSDK";
    private static boolean mShowDebug = true;
    private static boolean mShowError = true;

    public static void initLogManager(boolean showDebug, boolean showError) {
        mShowDebug = showDebug;
        mShowError = showError;
    }

    public static void d(String msg) {
        if (mShowDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (mShowError) {
            Log.e(TAG, msg);
        }
    }
}
