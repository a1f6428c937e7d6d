/*
 * Application subclass that serves as the SDK's shared state. Once created, it exposes itself
 * through the static mApp, holds the login flag, and keeps the listeners that the API sets for
 * payment, login, initialization and logout. The static getters read the session, app id and
 * secret from preferences written by MiriVanGameApi, so they only work after onCreate has run.
 */
package com.mirivan.gamesdk.api;

import android.app.Application;
import android.content.res.Configuration;

import com.mirivan.gamesdk.api.callback.OnInitFinishedListener;
import com.mirivan.gamesdk.api.callback.OnLoginFinishedListener;
import com.mirivan.gamesdk.api.callback.OnPayFinishedListener;
import com.mirivan.gamesdk.api.callback.OnSDKLoginOutListener;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.PreferenceUtils;

public class MiriVanGameApplication extends Application {
    /**
     * Set in onCreate; null before the application is created.
     */
    public static MiriVanGameApplication mApp;
    
    /**
     * Replaced by every call to pay that reaches the payment screen.
     */
    public OnPayFinishedListener mFinishedListener;
      
    public OnInitFinishedListener onInitFinishedListener;
    public OnLoginFinishedListener onLoginFinishedListener;
    
    /**
     * Static and not persisted; MiriVanGameApi.setLogin and setLogout write it.
     */
    public static boolean IsLogin;
    
    public OnSDKLoginOutListener mOnSDKLoginOutListener;
    
    public OnPayFinishedListener mFHBFinishedListener;
    
    public static String getFH_SESSION()
    {
    	// Stored under user_auto_login, which doLoginOut clears, so this returns null after
    	// logout.
    	return PreferenceUtils.getInstance(mApp).getString("user_auto_login", null);
    }
    
    public static String getFH_APP_ID()
    {
    	// Saved by MiriVanGameApi.init; null if init has not run.
    	return PreferenceUtils.getInstance(mApp).getString("FH_APP_ID", null);
    }
    
    public static String getFH_APP_SECRET()
    {
    	return PreferenceUtils.getInstance(mApp).getString("FH_APP_SECRET", null);
    }
    
    @Override  
    public void onCreate() {  
        super.onCreate();
        // Must be set here for the static getters and for MiriVanGameApi's preference calls that
        // go through mApp.
        mApp = this;
        LogManager.d("on create");
    }  
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);
        LogManager.d("on onConfigurationChanged");
    }  
    
    public OnPayFinishedListener getFinishedListener() {
    	return mFinishedListener;
    }
    
    public void setFinishedListener(OnPayFinishedListener finishedListener) {
    	mFinishedListener = finishedListener;
    }
    
    public OnInitFinishedListener getInitFinishedListener() {
    	return onInitFinishedListener;
    }
    
    public void setInitFinishedListener(OnInitFinishedListener initfinishedListener) {
    	onInitFinishedListener = initfinishedListener;
    }

    public OnSDKLoginOutListener getOnSDKLoginOutListener() {
    	return mOnSDKLoginOutListener;
    }
    
    public void setOnSDKLoginOutListener(OnSDKLoginOutListener onSDKLoginOutListener) {
    	mOnSDKLoginOutListener = onSDKLoginOutListener;
    }
    
    
    public OnPayFinishedListener getFHBFinishedListener() {
    	return mFHBFinishedListener;
    }
    
    public void setFHBFinishedListener(OnPayFinishedListener fhFinishedListener) {
    	mFHBFinishedListener = fhFinishedListener;
    }
    
    /**
     * 获取登录结果监听
     */
    public OnLoginFinishedListener getOnLoginFinishedListener() {
        return onLoginFinishedListener;
    }

    /**
     * 设置登录结果监听
     * @param onLoginFinishedListener
     */
    public void setOnLoginFinishedListener(OnLoginFinishedListener onLoginFinishedListener) {
        this.onLoginFinishedListener = onLoginFinishedListener;
    }
}
