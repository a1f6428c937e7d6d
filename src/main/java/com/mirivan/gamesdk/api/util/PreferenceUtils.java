/*
 * getInstance is cheap and returns a new wrapper each time. The application context is used so
 * that no activity is held. Each setter commits on its own: the write reaches disk before it
 * returns, and two setter calls are never one atomic change.
 */
package com.mirivan.gamesdk.api.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared preference file of the SDK, whatever context asks for it. Android keeps one
 * SharedPreferences object per file, so every instance reads and writes the same values.
 */
public class PreferenceUtils {
    private static final String PREF_NAME = "mirivan_gamesdk";
    private SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Reading a key that holds another type throws ClassCastException, as SharedPreferences
        // does.
        return mPreferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setPrefrence(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public void setPrefrence(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void setPrefrence(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }
}
