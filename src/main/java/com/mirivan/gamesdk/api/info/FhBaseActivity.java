/*
 * Base for the user-center screens. It removes the title bar, listens for a close broadcast,
 * supplies the shared header with a back button, and reloads the logged-in player on every resume.
 * Subclasses call super.onCreate, then setContentView, then setWidth and initTopView, and they
 * rely on mMiriVanPlayer after initUserInfo has run. The empty OnRequestResult handler lets any
 * subclass act as a request listener.
 */
package com.mirivan.gamesdk.api.info;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.util.MResource;

public class FhBaseActivity extends Activity implements View.OnClickListener,OnRequestResult {
    private TextView mTitleTextView;
    private ImageButton mBackButton;
    protected MiriVanPlayer mMiriVanPlayer;
    private MyBroadcastReceiver myBroadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, and subclasses
        // call setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initBrocast();
    }

    public void setWidth() {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // On a display 1080 px wide, for example, the window becomes 918 px wide.
        p.width = (int) (d.getWidth() * 0.85);    //宽度设置为屏幕的0.85
        getWindow().setAttributes(p);     //设置生效
    }

    public void initTopView(){
        mTitleTextView = (TextView) findViewById(MResource.getIdByName(this, "id","fh_top_title"));
        // A default title; subclasses replace it through setTopTitle.
        mTitleTextView.setText(getString(MResource.getIdByName(this, "string","fh_userinfo_email_str")));
        mBackButton = (ImageButton) findViewById(MResource.getIdByName(this, "id","fh_top_back"));
        mBackButton.setOnClickListener(this);
    }

    public void setTopTitle(String title){
        // The null check lets setTopTitle be called safely before initTopView, in which case it
        // does nothing.
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void initBrocast(){
        myBroadcastReceiver = new MyBroadcastReceiver();
        // The receiver is registered here and unregistered in onDestroy. Any broadcast with this
        // action closes every open screen derived from this class.
        IntentFilter intentFilter = new IntentFilter("com.fh.game.sdk.close");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if ("com.fh.game.sdk.close".equals(actionString)) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MResource.getIdByName(this, "id","fh_top_back")) {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The player is reloaded on every resume, so changes made on screens opened from here show
        // up when the user returns.
        initUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

    /**
     * 设置user 信息
     */
    public void initUserInfo() {
        // With no logged-in player, the float view is removed and the screen closes. finish does
        // not stop execution, so subclasses must still check mMiriVanPlayer for null.
        mMiriVanPlayer = MiriVanGameApi.getUserInfo();
        if (mMiriVanPlayer == null) {
            // With no logged-in player, the float view is removed and the screen closes. finish
            // does not stop execution, so subclasses must still check mMiriVanPlayer for null.
            MiriVanGameApi.deletFloatView();
            finish();
            Toast.makeText(getApplicationContext(),getString(MResource.getIdByName(this, "string","fh_userinfo_promt_str")),Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Empty by default; subclasses that send requests override it.
     */
    @Override
    public void onRequest(String method, int code, String json) {
    }

}
