/*
 * Reuses the same verification-code layout to confirm turning off the phone check for an account,
 * then broadcasts a result code when the screen is destroyed. onCreate reads phone and uid, binds
 * views, swaps in a close-check tip and starts a 60-second resend countdown. The resend link asks
 * for an SMS of type "newmobilecheck", and submit sends uid, "0" and the typed code to
 * User-setCheckNewMobile. onRequest dismisses the progress dialog and routes by method name: on
 * code 0 the returned "data" is stored under the "user" preference and the screen finishes;
 * otherwise the server message is shown and the code is kept in result.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks and request results itself; with no text or focus listener, the clear icon
 * changes only when it is tapped.
 */
public class CloseCheckPhoneActivity extends Activity implements
		View.OnClickListener, OnRequestResult {

	private Button mSubmitBtn;
	private TimeCount time;
	private TextView mGetVerifyTxt;
	private ImageView mVerifyClearImg;
	private EditText mVerifyEdt;
	private NetWorkAsyn mNetAsyn;
	/**
	 * From the Intent; used for the SMS request and in the tip text.
	 */
	String phone;
	/**
	 * From the Intent; first argument of the submit request.
	 */
	String uid;
	private TextView mPhoneTipTxt;
	private TextView mTipText;
	private ProgressDialog mProgressDialog;
	/**
	 * Broadcast from onDestroy: 0 after success, otherwise the last submit error code; leaving
	 * before any submit reply sends -1.
	 */
	int result = -1;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_submit_btn")) {
			setCheck();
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
			// Re-enables and highlights the resend link when the countdown ends.
			mGetVerifyTxt.setText(MResource.getIdByName(
					CloseCheckPhoneActivity.this, "string",
					"fh_register_get_verify"));
			mGetVerifyTxt.setTextColor(0xffff8f48);
			mGetVerifyTxt.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Kept disabled on each tick until the countdown finishes.
			mGetVerifyTxt.setEnabled(false);
			// Seconds left come from integer division, e.g. 30999 ms shows as 30.
			String txt = String
					.format(CloseCheckPhoneActivity.this
							.getString(MResource.getIdByName(
									CloseCheckPhoneActivity.this, "string",
									"fh_reget_verify")),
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
			// Created on first use and reused; only the message is reset afterwards.
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("获取验证码中...");
			mProgressDialog.show();
			// Already built by onCreate, so start() here restarts the 60 s countdown.
			if (time == null) {
				time = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
			}
			time.start();
			// Each request needs a new task, since an AsyncTask runs only once.
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-sendSms");
			mNetAsyn.setmResult(this);
			if (Utils.isChangeMethod()) {
				// Same SMS request as the check screen but with type "newmobilecheck".
				mNetAsyn.execute(phone, "newmobilecheck");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						phone, "newmobilecheck");
			}
		} else {
			Toast.makeText(
					CloseCheckPhoneActivity.this,
					MResource.getIdByName(CloseCheckPhoneActivity.this,
							"string", "fh_net_work_connect_fail_text"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_layout_checkphone_view"));
		// From API 11 on, keeps the screen open when the user taps outside it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		// Missing extras leave these fields null.
		phone = getIntent().getStringExtra("phone");
		uid = getIntent().getStringExtra("uid");
		initView();
		// A fresh instance has no timer yet, so this builds a 60000 ms countdown ticking every
		// second.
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
		mPhoneTipTxt = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_checkphone_tip1"));
		mPhoneTipTxt.setText(String.format(
				getString(MResource.getStringId(this, "fh_checkphone_tip1")),
				phone));
		// Replaces the general tip with the close-check message from resources.
		mTipText = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_checkphone_tip"));
		mTipText.setText(MResource.getIdByName(this, "string",
				"fh_close_check_tip"));
	}

	/**
	 * 提交关闭手机验证
	 */
	protected void setCheck() {
		// Shows no progress dialog; the reply arrives later in onRequest.
		String verify = mVerifyEdt.getText().toString();
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			// Declared locally, so a submit leaves the mNetAsyn field unchanged.
			NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-setCheckNewMobile");
			mNetAsyn.setmResult(this);
			if (Utils.isChangeMethod()) {
				// Sends uid, the literal "0" and the typed code as the three request arguments.
				mNetAsyn.execute(uid, "0", verify);
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						uid, "0", verify);
			}
		} else {
			Toast.makeText(
					CloseCheckPhoneActivity.this,
					MResource.getIdByName(CloseCheckPhoneActivity.this,
							"string", "fh_net_work_connect_fail_text"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		try {
			// Replies for other method names are ignored.
			if (method.equals("User-setCheckNewMobile")) {
				dealsetCheckPhone(code, json);
			} else if (method.equals("User-sendSms")) {
				dealSendSms(code, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Has no separate case for codes 1 and 2; any non-zero code other than -1 shows the server's
	 * "data" text.
	 */
	private void dealSendSms(int code, String json) {
		try {
			if (code == 0) { // code=0,短信发送成功
				Toast.makeText(
						CloseCheckPhoneActivity.this,
						MResource.getIdByName(CloseCheckPhoneActivity.this,
								"string", "fh_send_verify_success"),
						Toast.LENGTH_SHORT).show();
			} else if (code == -1) {
				Toast.makeText(
						CloseCheckPhoneActivity.this,
						MResource.getIdByName(CloseCheckPhoneActivity.this,
								"string", "fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			} else {
				// A body that is not JSON throws here and is only logged by the catch below.
				JSONObject json_r = new JSONObject(json);
				String errorMsg = json_r.optString("data");
				Toast.makeText(CloseCheckPhoneActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void dealsetCheckPhone(int code, String json) throws JSONException {
		if (code == 0) {
			// Set before finish so that onDestroy broadcasts 0.
			result = 0;
			JSONObject json_r = new JSONObject(json);
			String dataStr = json_r.optString("data");
			// Stores the reply's "data" string under the "user" key, replacing any earlier value.
			PreferenceUtils.getInstance(CloseCheckPhoneActivity.this)
					.setPrefrence("user", dataStr);
			CloseCheckPhoneActivity.this.finish();

		} else {
			// Keeps the failure code for the broadcast; the screen stays open for another try.
			result = code;
			// A body that is not JSON throws after result is already set; onRequest catches and
			// logs it.
			JSONObject json_r = new JSONObject(json);
			String dataStr = json_r.optString("data");
			Toast.makeText(CloseCheckPhoneActivity.this, dataStr,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The countdown started in onCreate would go on updating this screen's views.
		time.cancel();
		// Sent on every destroy, carrying result as an int extra.
		Intent intent = new Intent("com.bianfeng.feihuosdk.checkphone");
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}

}
