/*
 * Shows a screen where the user enters an SMS code to confirm a phone number passed in the
 * launching Intent, then reports the outcome by broadcast when the screen is destroyed. onCreate
 * reads phone, username and pwd, binds views through MResource lookups and starts a 60-second
 * countdown that keeps the resend link disabled. The resend link and the submit button each build
 * a fresh NetWorkAsyn whose replies come back to onRequest, which dismisses the progress dialog
 * and routes by method name to dealSendSms or dealCheckPhone. A code of 0 from the check sets
 * checkState and finishes the activity, and onDestroy then cancels the timer and lets doLogin
 * choose the broadcast from checkState.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, text, focus and request-result listener, so each callback below
 * dispatches by view id or by method name.
 */
public class CheckPhoneActivity extends Activity implements View.OnClickListener,
		TextWatcher, View.OnFocusChangeListener, OnRequestResult {

	private Button mSubmitBtn;
	private TimeCount time;
	private TextView mGetVerifyTxt;
	private ImageView mVerifyClearImg;
	private EditText mVerifyEdt;
	private NetWorkAsyn mNetAsyn;
	/**
	 * Phone number from the launching Intent; sent with both requests and shown in the tip text.
	 */
	String phone;
	/**
	 * Credentials from the Intent, forwarded only in the login broadcast after a successful check.
	 */
	String username;
	String pwd;
	private TextView mPhoneTipTxt;
	private ProgressDialog mProgressDialog;
	/**
	 * Set only when the check returns code 0; doLogin reads it in onDestroy to choose between the
	 * two broadcasts.
	 */
	private boolean checkState;// 验证标识

	@Override
	public void onClick(View v) {
		// Ids are looked up by name at run time through MResource, so they are not compile-time
		// constants and need an if/else chain rather than a switch.
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_submit_btn")) {
			doSubmit();
		} else if (id == MResource.getIdByName(this, "id", "fh_verify_edt_clear_img")) {
			mVerifyEdt.setText("");
			mVerifyClearImg.setVisibility(View.GONE);
		} else if (id == MResource.getIdByName(this, "id", "fh_get_verify_txt")) {
			getVerify();
		}
	}

	/**
	 * 时间倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Puts the resend link back to its enabled, highlighted state once the countdown
			// reaches zero.
			mGetVerifyTxt.setText(MResource.getIdByName(
					CheckPhoneActivity.this, "string", "fh_register_get_verify"));
			mGetVerifyTxt.setTextColor(0xffff8f48);
			mGetVerifyTxt.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, so the link cannot be tapped again until onFinish.
			mGetVerifyTxt.setEnabled(false);
			// Integer division drops the fraction, e.g. 59400 ms left is shown as 59 in the
			// formatted string.
			String txt = String.format(CheckPhoneActivity.this
					.getString(MResource.getIdByName(CheckPhoneActivity.this,"string", "fh_reget_verify")),
							millisUntilFinished / 1000);
			mGetVerifyTxt.setTextColor(0xff999999);
			mGetVerifyTxt.setText(txt);

		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerify() {
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			// The dialog is built once and reused; later calls only reset its message and show it
			// again.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("获取验证码中...");
			mProgressDialog.show();
			// onCreate has already set time, so this normally restarts the same 60 s countdown
			// from its full length.
			if (time == null) {
				time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
			}
			time.start();
			// A new task for each request, since an AsyncTask instance can be executed only once.
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-sendSms");
			mNetAsyn.setmResult(this);
			// Utils.isChangeMethod chooses between plain execute and running on the shared
			// executor from ExecutorServiceUtil.
			if (Utils.isChangeMethod()) {
				// Arguments are the phone number and the "newmobile" SMS type for User-sendSms.
				mNetAsyn.execute(phone,"newmobile");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						phone,"newmobile");
			}
		} else {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_layout_checkphone_view"));
		// setFinishOnTouchOutside exists from API 11; false keeps the screen open when the user
		// taps outside it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		// A missing extra leaves the matching field null.
		phone = getIntent().getStringExtra("phone");
		username = getIntent().getStringExtra("username");
		pwd = getIntent().getStringExtra("pwd");
		initView();
		// time is null on a fresh instance, so this builds a timer of 60000 ms that ticks every
		// 1000 ms.
		if (time == null) {
			time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
		}
		time.start();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mSubmitBtn = (Button) findViewById(MResource.getIdByName(this, "id",
				"fh_submit_btn"));
		mSubmitBtn.setOnClickListener(this);
		mGetVerifyTxt = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_get_verify_txt"));
		mGetVerifyTxt.setOnClickListener(this);
		mVerifyClearImg = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "fh_verify_edt_clear_img"));
		
		mVerifyEdt = (EditText) findViewById(MResource.getIdByName(this, "id",
				"fh_checkverify_edt"));
		mVerifyClearImg.setOnClickListener(this);
		mVerifyEdt.addTextChangedListener(this);
		mVerifyEdt.setOnFocusChangeListener(this);
		mPhoneTipTxt=(TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_checkphone_tip1"));
		// The tip string is a format whose placeholder is filled with the phone number.
		mPhoneTipTxt.setText(String.format(getString(MResource.getStringId(this,"fh_checkphone_tip1")),phone));
	}

	/**
	 * Sends the field's text as typed, with no network check and no progress dialog; an empty
	 * field is still submitted.
	 */
	private void doSubmit() {
		String verify = mVerifyEdt.getText().toString();
		mNetAsyn = new NetWorkAsyn(this);
		mNetAsyn.setMethod("User-checkNewMobile");
		mNetAsyn.setmResult(this);
		if (Utils.isChangeMethod()) {
			mNetAsyn.execute(phone,verify);
		} else {
			mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
					phone,verify);
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		// Logs method, code and full body for every reply.
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		// Dismissed on every reply, including a submit reply for which no dialog was shown.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		try {
			// Replies for any other method name are ignored.
			if (method.equals("User-checkNewMobile")) {
				dealCheckPhone(code, json);
			} else if(method.equals("User-sendSms")){
				dealSendSms(code,json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void dealSendSms(int code, String json) {
		try {
			if (code == 0) { // code=0,短信发送成功
				Toast.makeText(
						CheckPhoneActivity.this,
						MResource.getIdByName(CheckPhoneActivity.this, "string",
								"fh_send_verify_success"), Toast.LENGTH_SHORT)
						.show();
			} else if (code == -1) {
				Toast.makeText(
						CheckPhoneActivity.this,
						MResource.getIdByName(CheckPhoneActivity.this, "string",
								"fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			} else if (code == 1 || code == 2) {
				Toast.makeText(CheckPhoneActivity.this,
						"验证短信发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				// Any other code shows the server's "data" field; a body that is not JSON is only
				// logged by the catch below.
				JSONObject json_r = new JSONObject(json);
				String errorMsg = json_r.optString("data");
				Toast.makeText(CheckPhoneActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void dealCheckPhone(int code, String json) throws JSONException {
		String errorMsg = null;
		// Success finishes the screen, and onDestroy then sends the login broadcast because
		// checkState is now true.
		if (code == 0) {
			checkState = true;
			CheckPhoneActivity.this.finish();// 关闭当前Activity
		} else if (code == -1) {
			Toast.makeText(
					CheckPhoneActivity.this,
					MResource.getIdByName(CheckPhoneActivity.this, "string",
							"fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT)
					.show();
		} else {
			// A body that is not JSON throws here; the exception goes up to onRequest, which logs
			// it.
			JSONObject json_r = new JSONObject(json);
			errorMsg = json_r.optString("data");
			if (code == -1 || code == -2) {
				errorMsg = getString(MResource.getIdByName(
						CheckPhoneActivity.this, "string", "fh_net_error_hint"));
			}
			Toast.makeText(CheckPhoneActivity.this, errorMsg,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_checkverify_edt")) {
			if (hasFocus) {
				// On focus the clear icon appears only if the field has text; losing focus always
				// hides it.
				if (mVerifyEdt.getText().length() > 0) {
					mVerifyClearImg.setVisibility(View.VISIBLE);
				}
			} else {
				mVerifyClearImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the clear icon in step with the field: shown for any text, hidden when empty.
		if (mVerifyEdt.getText().length() > 0) {
			mVerifyClearImg.setVisibility(View.VISIBLE);
		} else {
			mVerifyClearImg.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still showing so it does not outlive the activity window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The countdown started in onCreate would go on updating this screen's views.
		time.cancel();
		// Runs on every destroy, so leaving by any route sends exactly one of the two broadcasts.
		doLogin();
	}

	private void doLogin() {
		Intent intent=new Intent();
		if(checkState){
			// The login action carries the credentials from the launching Intent.
			intent=new Intent("com.bianfeng.feihuosdk.login");
			intent.putExtra("username", username);
			intent.putExtra("pwd", pwd);
		}else{
			intent = new Intent("com.bianfeng.feihuosdk.canclecheckphone");
		}
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

}
