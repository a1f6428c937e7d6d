/*
 * Collects a real name and an identity number, checks them locally, and sends them as a JSON body
 * to the "User-editInfo" method through NetWorkAsyn, with this activity as the result callback.
 * onCreate reads the "userid" and "oration" extras, registers a receiver for the close broadcast,
 * and initView wires every view to this one instance. Submit runs doSubmit, which shows a spinner
 * and starts the task. onRequest closes the spinner and passes the result to dealIndentity, which
 * on code 0 saves the response's "data" under "user" and finishes. The receiver registered in
 * onCreate is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityActivity extends Activity implements OnClickListener,TextWatcher,OnFocusChangeListener,OnRequestResult {

	private ImageView mBackImg;
	private EditText mUserNameEdt;
	private EditText mIndentityEdt;
	private ImageView mUserClearImg;
	private ImageView mIndentityClearImg;
	private Button mSubmitBtn;
	private NetWorkAsyn mNetAsyn;
	private ProgressDialog mProgressDialog;
	/**
	 * Read from the "userid" extra and sent as the first task argument; it is null if the extra is
	 * absent.
	 */
	String userId;
	/**
	 * Created in RegisterBroadCast and required by unregisterReceiver in onDestroy.
	 */
	MyReceiver receiver;

	@Override
	public void onClick(View v) {
		// View ids are looked up by name at runtime through MResource rather than through R
		// constants; a click from any other view does nothing.
		if(v.getId() == MResource.getIdByName(this, "id", "fh_back")){
			finish();
		}else if(v.getId() == MResource.getIdByName(this, "id", "fh_submit_btn")){
			doSubmit();
		}else if(v.getId() == MResource.getIdByName(this, "id", "fh_edt_clear_img")){
			// Clearing the text also fires afterTextChanged, but the icon is hidden here directly
			// so it goes away whichever view has focus.
			mUserNameEdt.setText("");
			mUserClearImg.setVisibility(View.GONE);
		}else if(v.getId() == MResource.getIdByName(this, "id", "fh_identity_edt_clear_img")){
			mIndentityEdt.setText("");
			mIndentityClearImg.setVisibility(View.GONE);
		}
	}
	
    private void RegisterBroadCast(){
    	receiver = new MyReceiver();
        //动态注册广播接收器
    	IntentFilter filter = new IntentFilter();
    	// Any broadcast with this action closes the activity, so senders must use exactly this
    	// string.
    	filter.addAction("com.fh.game.sdk.close");
        registerReceiver(receiver, filter);
    }
    
    class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.fh.game.sdk.close")){
				IdentityActivity.this.finish();
			}
		}
    	
    }
	
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_layout_identity_view"));
		userId = getIntent().getStringExtra("userid");
		// A missing extra defaults to 0, which means landscape; any other value, for example 1,
		// means portrait.
		int oration = getIntent().getIntExtra("oration", 0);
		RegisterBroadCast();
		// 根据传过来的值来设置是否横竖屏
		if(oration == 0){
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}else{
			if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		// setFinishOnTouchOutside exists only from API 11, hence the version guard.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setFinishOnTouchOutside(false);//设置点击Activity外是否关闭
		}
		initView();
	}

	private void initView() {
		mBackImg = (ImageView)findViewById(MResource.getIdByName(this, "id", "fh_back"));
		mBackImg.setOnClickListener(this);
		mUserNameEdt = (EditText)findViewById(MResource.getIdByName(this, "id", "fh_identity_edt"));
		mUserNameEdt.setOnFocusChangeListener(this);
		mUserNameEdt.addTextChangedListener(this);
		mIndentityEdt = (EditText)findViewById(MResource.getIdByName(this, "id", "fh_identity_num_edt"));
		mIndentityEdt.setOnFocusChangeListener(this);
		mIndentityEdt.addTextChangedListener(this);
		mUserClearImg = (ImageView)findViewById(MResource.getIdByName(this, "id", "fh_edt_clear_img"));
		mUserClearImg.setOnClickListener(this);
		mIndentityClearImg = (ImageView)findViewById(MResource.getIdByName(this, "id", "fh_identity_edt_clear_img"));
		mIndentityClearImg.setOnClickListener(this);
		mSubmitBtn = (Button)findViewById(MResource.getIdByName(this, "id", "fh_submit_btn"));
		mSubmitBtn.setOnClickListener(this);
	}

	private void doSubmit() {
		String identity = mIndentityEdt.getText().toString();
		String userName = mUserNameEdt.getText().toString();
		// The number is upper-cased before it is checked and sent, so a lowercase letter typed by
		// the user is validated and submitted in upper case.
		identity = identity.toUpperCase();
		// Checks run in this order: number blank, name blank, name format, number format. The
		// first one that fails shows its toast and stops the submit.
		if(StringUtils.isBlank(identity)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_identity_num_null"), Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(userName)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_identity_name_null"), Toast.LENGTH_SHORT).show();
			return;
		}
		else if(!StringUtils.isUserNameRight(userName)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_identity_name_right"), Toast.LENGTH_SHORT).show();
			return;
		}else if(!StringUtils.isIdentificationRight(identity)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_identity_num_error"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The body has the keys "truename" and "truecard". A JSONException is only printed, and
		// the request still goes out.
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("truename", userName);
			dataObj.put("truecard", identity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		// When offline, only a toast is shown; no dialog opens and no task starts.
		if(Utils.isNetWorkAvaiable(getApplicationContext())){
			// The dialog is created once and reused on every later submit.
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("正在验证...");
			mProgressDialog.show();
			
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-editInfo");
			mNetAsyn.setmResult(this);
				//执行任务
				if(Utils.isChangeMethod()){
			  	 	mNetAsyn.execute(userId, dataObj.toString());
				}else{
					mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), userId, dataObj.toString());
				}
		}else{
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:"+method+",code:"+code+",json:"+json);
		// The spinner is dismissed before parsing, so a malformed body still leaves it closed.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		// A parse failure is only printed. The user sees no toast, and the activity stays open.
		try {
			dealIndentity(code,json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void dealIndentity(int code, String json) throws JSONException {
		// Code 0 is success. optString gives "" when "data" is missing, and that text is stored as
		// the "user" preference before the activity closes.
		if(code == 0){
			JSONObject obj = new JSONObject(json);
			String dataStr = obj.optString("data");
			PreferenceUtils.getInstance(this).setPrefrence("user", dataStr);
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_identity_success"), Toast.LENGTH_SHORT).show();
			finish();
		}else if(code == -1){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}else{
			// Any other code parses the body, so non-JSON text throws a JSONException up to
			// onRequest.
			JSONObject obj = new JSONObject(json);
			String dataStr = obj.optString("data");
			String errorMsg = null;
			// Code -2 shows the generic network hint. Any other code shows the server's "data"
			// text, for example code 3 with {"data":"bad card"} shows "bad card".
			if(code == -1 || code == -2){
				errorMsg = getString(MResource.getIdByName(this, "string", "fh_net_error_hint"));
			}else{
				errorMsg = dataStr;
			}
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows a field's clear icon only if the field has text, and losing focus
		// hides it. The other field's icon is always hidden, so at most one icon is visible at a
		// time.
		if(v.getId() == MResource.getIdByName(this, "id", "fh_identity_edt")){
			if(hasFocus){
				if(mUserNameEdt.getText().length() > 0){
					mUserClearImg.setVisibility(View.VISIBLE);
				}
			}else{
				mUserClearImg.setVisibility(View.GONE);
			}
			mIndentityClearImg.setVisibility(View.GONE);
		}else if(v.getId() == MResource.getIdByName(this, "id", "fh_identity_num_edt")){
			if(hasFocus){
				if(mIndentityEdt.getText().length() > 0){
					mIndentityClearImg.setVisibility(View.VISIBLE);
				}
			}else{
				mIndentityClearImg.setVisibility(View.GONE);
			}
			mUserClearImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields share this watcher, and Editable does not say which field changed, so the
		// focused view decides. With nothing focused, no icon changes.
		if(getCurrentFocus() == null){
			return;
		}
		if(getCurrentFocus().getId() == MResource.getIdByName(this, "id", "fh_identity_edt")){
			if(mUserNameEdt.getText().length() == 0){
				mUserClearImg.setVisibility(View.GONE);
			}else{
				mUserClearImg.setVisibility(View.VISIBLE);
			}
		}else if(getCurrentFocus().getId() == MResource.getIdByName(this, "id", "fh_identity_num_edt")){
			if(mIndentityEdt.getText().length() == 0){
				mIndentityClearImg.setVisibility(View.GONE);
			}else{
				mIndentityClearImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A response may not arrive before the activity is destroyed, so a dialog that is still
		// showing is dismissed here.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// this relies on onCreate having run RegisterBroadCast.
		unregisterReceiver(receiver);
	}

	
	
}
