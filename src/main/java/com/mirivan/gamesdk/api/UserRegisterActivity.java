/*
 * Shows a username-and-password sign-up screen, checks the input locally, sends a
 * "User-addCommonUser" request through NetWorkAsyn and handles its callback. onCreate sizes the
 * agreement dialog from the screen, registers a receiver for the login broadcast, and wires the
 * views to this activity as their click, text and focus listener. A tap on register validates the
 * input, shows a spinner and starts the request. onRequest hides the spinner, and dealRegister
 * either reports the error or broadcasts the credentials for login and closes. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends Activity implements View.OnClickListener,TextWatcher,View.OnFocusChangeListener,OnRequestResult{


	private EditText mUserEdt;
	private EditText mPwdEdt;
	private ImageView mUserClearImg,mPwdClearImg;
	private Button mRegisterBtn;
	private CheckBox mPwdVisibleCb,mAgreeCb;
	private ImageView mBackImg;
	private ProgressDialog mProgressDialog;
	private NetWorkAsyn mNetAsyn;
	private LinearLayout mRegisterPhoneLayout;
	private MyReceiver receiver;
	private TextView mXieyiTxt;
	/**
	 * Size for the agreement dialog, set in initDisplay to 80% of the window's width and height.
	 */
	int width;
	int height;
	/**
	 * Created on the first tap of the agreement text and reused after that.
	 */
	FhAgreementDialog dialog;
	
	@Override
	public void onClick(View view) {
		// Each branch looks up the resource id by name and compares it with the tapped view's id;
		// a view matching no branch is ignored.
		int id = view.getId();
		if(id == MResource.getIdByName(this, "id", "fh_back")){
			finish();
		}else if(id == MResource.getIdByName(this, "id", "fh_register_btn")){
			doRegister();
		}else if(id == MResource.getIdByName(this, "id", "fh_other_register_layout")){
			doRegisterPhone();
		}else if(id == MResource.getIdByName(this, "id", "fh_phone_edt_clear_img")){
			// The icon is hidden directly because afterTextChanged only updates it for the field
			// that has focus.
			mUserEdt.setText("");
			mUserClearImg.setVisibility(View.GONE);
		}else if(id == MResource.getIdByName(this, "id", "fh_pwd_edt_clear_img")){
			mPwdEdt.setText("");
			mPwdClearImg.setVisibility(View.GONE);
		}else if(id == MResource.getIdByName(this, "id", "fh_xieyi_hint")){
			showAgreementDialog();
		}
	}
	
	private void doRegisterPhone() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
	}
	private void initDisplay(){
		DisplayMetrics dm=new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		DisplayUtil.setDensity(dm.density);
		DisplayUtil.setScaledDensity(dm.scaledDensity);
		DisplayUtil.setWinSize(dm.widthPixels,dm.heightPixels);
		// For example, a 1080x1920 window gives width 864 and height 1536.
		width = (int) (DisplayUtil.Winwidth * 0.8f);
		height =(int) (DisplayUtil.Winheight * 0.8f);
	}
	private void showAgreementDialog() {
		if(dialog == null){
			// The dialog's size is fixed when it is first built, so initDisplay must have run
			// already; onCreate calls it before initView.
			dialog = new FhAgreementDialog(this, width, height, MResource.getIdByName(this, "style", "fh_agreement_dialog"));
		}
		dialog.show();
	}
	private void doRegister() {
		String username = mUserEdt.getText().toString();
		String newPwd = mPwdEdt.getText().toString();
		// Checks run in this order and stop at the first failure with one toast: blank username,
		// blank password, password format, then username format.
		if(StringUtils.isBlank(username)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_register_username_is_null"), Toast.LENGTH_SHORT).show();
			return ;
		}
		if(StringUtils.isBlank(newPwd)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_new_pwd_is_null"), Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!StringUtils.isPwdRight(newPwd)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_pwd_is_wrong"), Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!StringUtils.isUserRight(username)){
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_username_error_hint"), Toast.LENGTH_SHORT).show();
			return ;
		}
		if(Utils.isNetWorkAvaiable(getApplicationContext())){
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			// The message is set on every call because the dialog is kept and reused across
			// attempts.
			mProgressDialog.setMessage("注册中...");
			mProgressDialog.show();
			// A new NetWorkAsyn is built for each attempt. The method name given here comes back
			// in onRequest, which only handles this name.
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-addCommonUser");
			mNetAsyn.setmResult(this);
			// When Utils.isChangeMethod() is true the task runs with execute; otherwise it runs on
			// the shared executor from ExecutorServiceUtil.
			if(Utils.isChangeMethod()){
				mNetAsyn.execute(username,newPwd);
			}else{
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),username,newPwd);
			}
			
		}else{
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_layout_register_user_view"));
		initDisplay();
		RegisterBroadCast();
		// On API 11 and up, touches outside the window do not close this screen; older versions
		// lack this call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setFinishOnTouchOutside(false);
		}
		initView();
	}
	private void RegisterBroadCast() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bianfeng.feihuosdk.login");
		registerReceiver(receiver, filter);
	}
	// Closes this screen once a login broadcast is sent
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(action.equals("com.bianfeng.feihuosdk.login")){
				finish();
			}
		}
		
	}
	private void initView() {
		mBackImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_back"));
		mBackImg.setOnClickListener(this);
		mUserEdt = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_regiter_phone_edt"));
		mUserEdt.addTextChangedListener(this);
		mUserEdt.setOnFocusChangeListener(this);
		mPwdEdt = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_register_pwd_edt"));
		mPwdEdt.addTextChangedListener(this);
		mPwdEdt.setOnFocusChangeListener(this);
		mUserClearImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_phone_edt_clear_img"));
		mUserClearImg.setOnClickListener(this);
		mPwdClearImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_pwd_edt_clear_img"));
		mPwdClearImg.setOnClickListener(this);
		mPwdVisibleCb = (CheckBox) findViewById(MResource.getIdByName(this, "id", "fh_pwd_visible_cd"));
		mAgreeCb = (CheckBox) findViewById(MResource.getIdByName(this, "id", "fh_agree_checkbox"));
		// The box is checked before its listener is attached, so this call does not reach
		// mRegisterBtn, which is still unassigned at this point.
		mAgreeCb.setChecked(true);
		mAgreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the agreement box disables register, and checking it enables register
				// again.
				mRegisterBtn.setEnabled(isChecked);
			}
			
		});
		mPwdVisibleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// When checked, the password shows as plain text; when unchecked, it is masked
				// again.
				if(mPwdVisibleCb.isChecked()){
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
			}
			
		});
		mRegisterBtn = (Button) findViewById(MResource.getIdByName(this, "id", "fh_register_btn"));
		mRegisterBtn.setOnClickListener(this);
		mRegisterPhoneLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "fh_other_register_layout"));
		mRegisterPhoneLayout.setOnClickListener(this);
		mXieyiTxt = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_xieyi_hint"));
		mXieyiTxt.setText(Html.fromHtml("我已阅读并同意<font  color='#ff8e46'>蓝鲸用户协议</font>"));
		mXieyiTxt.setOnClickListener(this);
		
		
	}
	@Override
	public void afterTextChanged(Editable editable) {
		// The current focus decides which field's icon to update. With no focused view, nothing
		// changes.
		if(getCurrentFocus() == null){
			return;
		}
		int id = getCurrentFocus().getId();
		if(id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")){
			// This runs after the edit is applied, so the length checked includes this keystroke.
			if(mUserEdt.getText().length() == 0){
				mUserClearImg.setVisibility(View.GONE);
			}else{
				mUserClearImg.setVisibility(View.VISIBLE);
			}
		}else if(id == MResource.getIdByName(this, "id", "fh_register_pwd_edt")){
			if(mPwdEdt.getText().length() == 0){
				mPwdClearImg.setVisibility(View.GONE);
			}else{
				mPwdClearImg.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		
	}
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		int id = view.getId();
		if(id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")){
			// The clear icon shows only while a field has focus and holds text, and it is hidden
			// whenever the field loses focus.
			if(hasFocus){
				if(mUserEdt.getText().length() > 0){
					mUserClearImg.setVisibility(View.VISIBLE);
				}
			}else{
				mUserClearImg.setVisibility(View.GONE);
			}
		}else if(id == MResource.getIdByName(this, "id", "fh_register_pwd_edt")){
			if(hasFocus){
				if(mPwdEdt.getText().length() > 0){
					mPwdClearImg.setVisibility(View.VISIBLE);
				}
			}else{
				mPwdClearImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequest(String method, int resultCode, String data) {
		// The spinner is dismissed for every callback, whatever the method or result code.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		if(method.equals("User-addCommonUser")){
			dealRegister(resultCode,data);
		}
	}

	private void dealRegister(int resultCode, String data) {
		try {
			// resultCode 0 means success, and -1 is reported as a network failure. Any other code
			// is read as JSON, and its "data" field is shown as the message.
			if(resultCode == 0){
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_register_success"), Toast.LENGTH_SHORT).show();
				doLogin();
			}else if(resultCode == -1){
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
			}else{
				JSONObject object = new JSONObject(data);
				// optString gives an empty string when "data" is missing, so the toast is then
				// blank.
				String errorMsg = object.optString("data");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doLogin() {
		String pwdStr = mPwdEdt.getText().toString();
		String userName = mUserEdt.getText().toString();
		Intent intent = new Intent("com.bianfeng.feihuosdk.login");
		// setPackage limits delivery to this app. This activity's own MyReceiver also gets the
		// broadcast and calls finish, which adds to the finish call below.
		intent.setPackage(getPackageName());
		intent.putExtra("username", userName);
		intent.putExtra("pwd", pwdStr);
		sendBroadcast(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The spinner is dismissed if it is still showing when the activity is destroyed.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		// This pairs with the registerReceiver call in onCreate. The receiver is registered once
		// per instance, so it is unregistered once here.
		unregisterReceiver(receiver);
		
	}

	
	
}
