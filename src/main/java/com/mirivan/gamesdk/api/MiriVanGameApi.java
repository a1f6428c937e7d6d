/*
 * Entry point a game calls: a singleton that stores the app id and secret, opens login, checks
 * order arguments before opening the payment screen, and handles logout. Login state lives in two
 * places, the static IsLogin flag on MiriVanGameApplication and the stored "user" preference.
 * setLogin, setLogout and doLoginOut keep these in step and start or stop FloatWindowService with
 * them. init must run first, because it sets the static context that doLoginOut and the float view
 * methods use. Orders that pay rejects are reported to the caller's listener at once, and accepted
 * orders reach PayActivity through the application object.
 */
package com.mirivan.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirivan.gamesdk.api.callback.OnLoginFinishedListener;
import com.mirivan.gamesdk.api.callback.OnPayFinishedListener;
import com.mirivan.gamesdk.api.callback.OnResultListener;
import com.mirivan.gamesdk.api.callback.OnSDKLoginOutListener;
import com.mirivan.gamesdk.api.callback.PayResult;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.info.FhBindPhoneActivity;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.pay.PayActivity;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.stats.MobileStats;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.view.FhPayCommonDialog;

public class MiriVanGameApi implements OnRequestResult {

    /**
     * Created on the first call to getInstance and shared by every caller after that.
     */
    private static MiriVanGameApi mFhApi;
    /**
     * Set only by init; while it is null, deletFloatView and showFloatView do nothing.
     */
    private static Context mContext;
    private static boolean hasInit = false;

    /**
     * 游戏请求回调
     */
    public static OnResultListener mRequestListener;
    
    /**
     * setIsDebug also passes this value to LogManager for both of its flags.
     */
    public static boolean isDebug;
    
    /**
     * Holds the bind-phone prompt so the click listener can dismiss it after either button.
     */
    private FhPayCommonDialog mDialog;

    /**
     * 调起支付框，需要开发者方调用
     * @param activity 调起支付界面的activity
     * @param orderName 订单名称
     * @param orderDesc 订单描述
     * @param money 支付金额
     * @param outTradeNo 开发商订单唯一标识的字段，不可相同
     * @param ext 开发商自定义字段
     * @param onPayFinishedListener 支付回调结果
     *
     */
    public void pay(final Activity activity, final String orderName, final String orderDesc,
                    final float money, final String outTradeNo, final String ext, final OnPayFinishedListener onPayFinishedListener) {

        // Checks run in order: login, then missing values, then length limits. Each failure
        // returns before anything starts. When the user is not logged in the result is code -5,
        // and getOrderId returns outTradeNo because no order exists yet.
        if (!IsLogin()) {
            LogManager.e("支付结果=============：请先登录");
            // With no listener, the refusal is only logged.
            if(onPayFinishedListener == null){
                LogManager.e("支付结果=============：请先登录");
            }
            else{
                onPayFinishedListener.onPayResult(new PayResult()
                {
                    @Override
                    public String getOutTradeNo()
                    {
                        return outTradeNo;
                    }
                    
                    @Override
                    public String getOrderName()
                    {
                        return orderName;
                    }
                    
                    @Override
                    public String getOrderId()
                    {
                        return outTradeNo;
                    }
                    
                    @Override
                    public float getMoney()
                    {
                        return money;
                    }
                    
                    @Override
                    public int getCode()
                    {
                        return -5;
                    }
                });
            }
            return;
        }
       
        // Blank means null or only whitespace after trim. A money value of zero or less fails
        // here, and ext may be null. Every failure here answers code -2.
        if (activity == null || orderName == null
                || orderName.trim().length() == 0 || orderDesc == null
                || orderDesc.trim().length() == 0 || money <= 0
                || outTradeNo == null || outTradeNo.trim().length() == 0) {
        	LogManager.e("支付结果=============：参数不能为空");
        	if (onPayFinishedListener != null) {
	            onPayFinishedListener.onPayResult(new PayResult()
                {
                    @Override
                    public String getOutTradeNo()
                    {
                        return outTradeNo;
                    }
                    
                    @Override
                    public String getOrderName()
                    {
                        return orderName;
                    }
                    
                    @Override
                    public String getOrderId()
                    {
                        return outTradeNo;
                    }
                    
                    @Override
                    public float getMoney()
                    {
                        return money;
                    }
                    
                    @Override
                    public int getCode()
                    {
                        return -2;
                    }
                });
	        }
            return;
        }
        // Lengths are counted in chars of the untrimmed strings: name 60, description 300, trade
        // number 64, ext 300. Money may be up to 5000 inclusive, so 5000.0 passes while 5000.01
        // returns -2.
        if (orderName.length() > 60 || orderDesc.length() > 300 || money > 5000 || outTradeNo.length() > 64
                || (ext != null && ext.length() > 300)) {
        	LogManager.e("支付结果=============：参数长度不对");
        	if (onPayFinishedListener != null) {
	        	onPayFinishedListener.onPayResult(new PayResult()
                {
                    @Override
                    public String getOutTradeNo()
                    {
                        return outTradeNo;
                    }
                    
                    @Override
                    public String getOrderName()
                    {
                        return orderName;
                    }
                    
                    @Override
                    public String getOrderId()
                    {
                        return outTradeNo;
                    }
                    
                    @Override
                    public float getMoney()
                    {
                        return money;
                    }
                    
                    @Override
                    public int getCode()
                    {
                        return -2;
                    }
                });
        	}
            return;
        }
        MiriVanPlayer mPlay = getUserInfo();
        String mobile = mPlay.getMobile();
     
    	// Flag stored under FH_PAY_BLIND_MOBILE. While it is false and the player has no mobile,
    	// the bind prompt appears before every payment.
    	boolean state = PreferenceUtils.getInstance(activity).getBoolean("FH_PAY_BLIND_MOBILE", false);
    	
    	if (StringUtils.isBlank(mobile) && state == false) {
    		mDialog = new FhPayCommonDialog(activity, MResource.getIdByName(activity, "style", "fh_dialog_style"), activity.getString(MResource.getStringId(activity,"fh_userinfo_safe_promt_str")), activity.getString(MResource.getStringId(activity,"fh_userinfo_safe_content_str")));
    		mDialog.show();
    		mDialog.setCanceledOnTouchOutside(true);
    		mDialog.showBlindMobile();
    		mDialog.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View view) {

    				int id = view.getId();
    				// Ids are compared with values looked up by name at click time. OK opens
    				// FhBindPhoneActivity and does not start the payment. Cancel continues to
    				// PayActivity with the same order.
    				if (id == MResource.getIdByName(activity, "id", "fh_dialog_ok")){	
    					Intent intent = new Intent(activity, FhBindPhoneActivity.class);
    	        		activity.startActivity(intent);
    				} else if (id == MResource.getIdByName(activity, "id", "fh_dialog_cancel")) {
    					MiriVanGameApplication miriVanGameApplication = (MiriVanGameApplication) activity.getApplication();
    		        	// The listener is kept on the application object rather than in the
    		        	// intent. getFinishedListener returns it, and each call to pay that gets
    		        	// this far replaces the previous one.
    		        	miriVanGameApplication.setFinishedListener(onPayFinishedListener);

    		        	// Extras keys are app_order_no, money, subject for the order name, body
    		        	// for the description, and ext, which may be null.
    		        	Bundle bundle = new Bundle();
    		        	bundle.putString("app_order_no", outTradeNo);
    		        	bundle.putFloat("money", money);
    		        	bundle.putString("subject", orderName);
    		        	bundle.putString("body", orderDesc);
    		        	bundle.putString("ext", ext);
    		        	
    		        	Intent intent = new Intent(activity, PayActivity.class);
    		        	intent.putExtras(bundle);
    		        	activity.startActivity(intent);
    				}
    				// Runs after any click this listener receives, so the prompt closes whichever
    				// button was pressed.
    				mDialog.dismiss();
    			}
    		});
    	}else {
    		// Same handoff as the cancel branch; this path is taken when a mobile is stored or the
    		// flag is set.
    		MiriVanGameApplication miriVanGameApplication = (MiriVanGameApplication) activity.getApplication();
    		miriVanGameApplication.setFinishedListener(onPayFinishedListener);

    		Bundle bundle = new Bundle();
    		bundle.putString("app_order_no", outTradeNo);
    		bundle.putFloat("money", money);
    		bundle.putString("subject", orderName);
    		bundle.putString("body", orderDesc);
    		bundle.putString("ext", ext);
    		
    		Intent intent = new Intent(activity, PayActivity.class);
    		intent.putExtras(bundle);
    		activity.startActivity(intent);
    	}

    }
    
    /**
     * True only after init has finished; nothing resets it.
     */
    public static boolean hasInit() {
        return hasInit;
    }
    
    /**
     * Static, so the value set by setSdkLoginOutListener is shared by every instance. It is
     * separate from the field of the same name on MiriVanGameApplication, and doLoginOut only
     * notifies this one.
     */
    public static OnSDKLoginOutListener mOnSDKLoginOutListener;

    public void setSdkLoginOutListener(OnSDKLoginOutListener onSDKLoginOutListener)
    {
        mOnSDKLoginOutListener = onSDKLoginOutListener;
    }

    /**
     * 判断是否登陆
     */
    public boolean IsLogin() {
        // Reads only the in-memory flag, so after a process restart it is false until setLogin
        // finds a stored user.
        return MiriVanGameApplication.IsLogin;
    }

    public static void setLogin() {
        // Uses the application instance, so MiriVanGameApplication.onCreate must have run. A blank
        // or missing "user" leaves the flag unchanged and does not start the service.
        String username = PreferenceUtils.getInstance(MiriVanGameApplication.mApp).getString("user", null);
        if (!StringUtils.isBlank(username)) {
            MiriVanGameApplication.IsLogin = true;
            MiriVanGameApplication.mApp.startService(new Intent(MiriVanGameApplication.mApp, FloatWindowService.class));
        }
    }

    public static void setLogout() {
        MiriVanGameApplication.IsLogin = false;
    }
    
    public static void setIsDebug(boolean debug) {
    	isDebug = debug;
    	
        LogManager.initLogManager(isDebug, isDebug);
    }

    /**
     * 调起登陆框
     * @param context 登录操作Context
     * @param onLoginFinishedListener 调起的登录结果监听
     */
    public void doLogin(Context context, OnLoginFinishedListener onLoginFinishedListener) {

        // The listener is kept on the application, and each call replaces the last one.
        MiriVanGameApplication.mApp.setOnLoginFinishedListener(onLoginFinishedListener);

        Intent intent = new Intent();
        intent.setClass(context, com.mirivan.gamesdk.api.LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Steps run in this order: clear the stored user and session, drop the flag, stop the float
     * service, then notify. The preferences go through the context set by init.
     */
    public static void doLoginOut() {
        LogManager.d("doLoginOut!!");
        PreferenceUtils.getInstance(mContext).setPrefrence("user", null);
        PreferenceUtils.getInstance(mContext).setPrefrence("user_auto_login", null);
        setLogout();
        deletFloatView();
        if (mOnSDKLoginOutListener != null) {
            mOnSDKLoginOutListener.onSDKLoginOutListener();
        }
    }

    public static MiriVanGameApi getInstance() {
        if (mFhApi == null) {
            mFhApi = new MiriVanGameApi();
        }
        return mFhApi;
    }

    /**
     * 游戏初始化调用，需要开发者方调用
     * @param context 开发商当前context
     * @param AppKey_ID 开发商在飞火后台新建游戏创建的游戏id
     * @param SecretKey 开发商在飞火后台新建游戏创建的游戏key
     *
     */
    public void init(Context context, String AppKey_ID, String SecretKey) {
        /**
         * 保存游戏的APP_id
         */
        mContext = context;
        PreferenceUtils.getInstance(mContext).setPrefrence("FH_APP_ID", AppKey_ID);
        PreferenceUtils.getInstance(mContext).setPrefrence("FH_APP_SECRET", SecretKey);

        // The first-start flag defaults to true. On the first run MobileStats.onStart is called
        // with true and then, just below, again with false; later runs call it only with false.
        boolean state = PreferenceUtils.getInstance(context).getBoolean("pref_first_start", true);

        if (state) {
            PreferenceUtils.getInstance(context).setPrefrence("pref_first_start", false);
            MobileStats.onStart(context, state, AppKey_ID);
        }
        MobileStats.onStart(context, false, AppKey_ID);
        // Set last, so hasInit stays false if an earlier step throws.
        hasInit = true;
    }
    
    public static MiriVanPlayer getUserInfo() {
        // Returns null when no user is stored; otherwise it returns the player parsed from the
        // stored text.
        String userinfo = PreferenceUtils.getInstance(MiriVanGameApplication.mApp).getString("user", null);
        MiriVanPlayer player = null;
        if (!StringUtils.isBlank(userinfo)) {
            player = MiriVanPlayer.parsePlayer(userinfo);
        }
        return player;
    }

    /**
     * Both float view methods use the context from init rather than the application, and do
     * nothing before init.
     */
    public static void deletFloatView() {
        if (mContext != null)
            mContext.stopService(new Intent(mContext, com.mirivan.gamesdk.api.service.FloatWindowService.class));
    }

    public static void showFloatView() {
        if (mContext != null)
            mContext.startService(new Intent(mContext, com.mirivan.gamesdk.api.service.FloatWindowService.class));
    }

	@Override
	public void onRequest(String method, int resultCode, String msg) {
	}
    
}
