/*
 * Lets a signed-in player bind a phone number in two steps: first request an SMS code, then submit
 * the number with that code. This one activity receives taps, focus changes and text edits, and it
 * tells the fields apart by resource ids looked up by name through MResource. Both requests go
 * through NetWorkAsyn with this activity as the result callback, and onRequest routes each reply
 * by its method name. A successful bind stores the returned user data, can notify a waiting
 * payment screen, and closes the screen. A close broadcast also closes it.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class FhBindPhoneActivity extends Activity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, OnRequestResult {
	
	private ImageView mBackImg;
	private EditText mPhoneEdt;
	private EditText mVerifyEdt;
	private ImageView mPhoneClearImg;
	private ImageView mVerifyClearImg;
	private Button mBindBtn;
	private ProgressDialog mProgressDialog;
	private TextView mGetVerifyTxt;
	/**
	 * Countdown that locks the get-code text for 60 seconds; it is built on the first request,
	 * restarted on later ones and cancelled in onDestroy.
	 */
	private TimeCount time;
	/**
	 * A fresh instance is built for each request.
	 */
	private NetWorkAsyn mNetAsyn;
	/**
	 * 80% of the window's pixel size, set by initDisplay.
	 */
	int width, height;
	private TextView mTitleTextView;
	private int mFlag;//1:支付界面启动的
	/**
	 * Code the user submitted for binding, kept so the success broadcast in dealBind can carry it.
	 */
	private String mSmsCode;
	
	/**
	 * Current player from MiriVanGameApi; its id is sent with the bind request.
	 */
	private MiriVanPlayer mMiriVanPlayer;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private MyBroadcastReceiver myBroadcastReceiver;
 
	/**
	 * Ids are resolved by name on every click; each clear icon empties its own field and then
	 * hides itself.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == MResource.getIdByName(this, "id", "fh_back")) {
			finish();
		}else if(id == MResource.getIdByName(this, "id", "fh_bind_btn")) {
			doBindMobile();
		}else if(id == MResource.getIdByName(this, "id", "fh_phone_edt_clear_img")) {
			mPhoneEdt.setText("");
			mPhoneClearImg.setVisibility(View.GONE);
		}else if(id == MResource.getIdByName(this, "id", "fh_verify_edt_clear_img")) {
			mVerifyEdt.setText("");
			mVerifyClearImg.setVisibility(View.GONE);
		}else if(id == MResource.getIdByName(this, "id", "fh_get_verify_txt")) {
			getVerify();
		}
	}
	
	/**
	 * Records screen density and size in DisplayUtil, then takes 80% of the window for width and
	 * height; a 1080×1920 window gives 864×1536.
	 */
	private void initDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		DisplayUtil.setDensity(dm.density);
		DisplayUtil.setScaledDensity(dm.scaledDensity);
		DisplayUtil.setWinSize(dm.widthPixels, dm.heightPixels);
		width = (int) (DisplayUtil.Winwidth * 0.8f);
		height = (int) (DisplayUtil.Winheight * 0.8f);
	}


	/**
	 * The checks run in order: empty number, then malformed number, then no network. Only when all
	 * three pass does it show a spinner, start the countdown and send 'User-sendSms' with the
	 * number and the literal 'bind'.
	 */
	private void getVerify() {
		String phone = mPhoneEdt.getText().toString();
		if(StringUtils.isBlank(phone)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_phone_is_null"), Toast.LENGTH_SHORT).show();
		}else if(!StringUtils.isPhonelRight(phone)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_bind_phone_error"), Toast.LENGTH_SHORT).show();
		}else if(!Utils.isNetWorkAvaiable(getApplicationContext())) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}else {
			if(mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("获取验证码中...");
			mProgressDialog.show();
			
			if(time == null) {
				// 60,000 ms in total with a tick every 1,000 ms, so onTick runs about once per
				// second.
				time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
			}
			// The countdown starts as soon as the request is sent, before any reply arrives.
			time.start();
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-sendSms");
			mNetAsyn.setmResult(this);
			
			// Runs the task either with plain execute or on the shared executor from
			// ExecutorServiceUtil; both branches pass the same arguments.
			if(Utils.isChangeMethod()) {
				mNetAsyn.execute(phone, "bind");
			}else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), phone, "bind");
			}
		}
	}
	
	/**
	 * Checks that the number and the code are non-empty and that the number is well-formed, then
	 * sends 'User-bindMobile' with the player id, number and code; with no network it only shows a
	 * toast.
	 */
	private void doBindMobile() {
		String phone = mPhoneEdt.getText().toString();
		String verify = mVerifyEdt.getText().toString();
		if(StringUtils.isBlank(phone)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_phone_is_null"), Toast.LENGTH_SHORT).show();
		}else if(StringUtils.isBlank(verify)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_verify_is_null"), Toast.LENGTH_SHORT).show();
		}else if(!StringUtils.isPhonelRight(phone)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_phone_error_hint"), Toast.LENGTH_SHORT).show();
		}else {
			// Stored before sending so that dealBind can forward the exact code on success.
			mSmsCode = verify;
			if(Utils.isNetWorkAvaiable(getApplicationContext())) {
				if(mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("绑定中...");
				mProgressDialog.show();
				
				mNetAsyn = new NetWorkAsyn(this);
				mNetAsyn.setMethod("User-bindMobile");
				mNetAsyn.setmResult(this);
				if(Utils.isChangeMethod()) {
					mNetAsyn.execute(mMiriVanPlayer.getId(), phone, verify);
				}else {
					mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mMiriVanPlayer.getId(), phone, verify);
				}
			}else {
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The layout must be set before initView looks up views. The flag extra defaults to 0 when
	 * absent, and 0 skips the success broadcast in dealBind.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_bind_phone_view"));
		initDisplay();
		// setFinishOnTouchOutside exists only from API 11, hence the version check; false keeps a
		// touch outside the window from closing it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		mFlag = getIntent().getIntExtra("flag", 0);
		mMiriVanPlayer = MiriVanGameApi.getUserInfo();
		// Without a logged-in player there is no id to bind with.
		if(mMiriVanPlayer == null) {
			finish();
		}
		initBrocast();
		initView();
	}

 
	/**
	 * Listens for the SDK's close action so that other screens can dismiss this one.
	 */
	public void initBrocast() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.fh.game.sdk.close");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	/**
	 * Wires each interactive view back to this activity's listeners; the phone field gets a text,
	 * a focus and an editor-action listener.
	 */
	private void initView() {
		mBackImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_back"));
		mBackImg.setOnClickListener(this);
		
		mPhoneEdt = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_regiter_phone_edt"));
		mPhoneEdt.addTextChangedListener(this);
		mPhoneEdt.setOnFocusChangeListener(this);
		mPhoneEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Next on the keyboard requests a code; returning false still lets the
				// default Next handling move focus.
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					getVerify();
				}
				return false;
			}
		});
		
		mTitleTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_bind_promt"));
		
		
		mVerifyEdt = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_register_verify_edt"));
		mVerifyEdt.addTextChangedListener(this);
		mVerifyEdt.setOnFocusChangeListener(this);
		
		mPhoneClearImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_phone_edt_clear_img"));
		mPhoneClearImg.setOnClickListener(this);
		
		mVerifyClearImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_verify_edt_clear_img"));
		mVerifyClearImg.setOnClickListener(this);
		
		mBindBtn = (Button) findViewById(MResource.getIdByName(this, "id", "fh_bind_btn"));
		mBindBtn.setOnClickListener(this);
		
		mGetVerifyTxt = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_get_verify_txt"));
		mGetVerifyTxt.setOnClickListener(this);
	}

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	/**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {        
        /**
         * Drives the get-code text: each tick disables it with a remaining-seconds label, and
         * finishing re-enables it with its normal label.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mGetVerifyTxt.setText(MResource.getIdByName(FhBindPhoneActivity.this, "string", "fh_register_get_verify"));
            mGetVerifyTxt.setTextColor(0xffff8748);
            mGetVerifyTxt.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished){
        	mGetVerifyTxt.setEnabled(false);
            // Whole seconds left are formatted into the resource string; 59,400 ms remaining shows
            // as 59.
            String txt = String.format(getString(MResource.getIdByName(FhBindPhoneActivity.this, "string", "fh_reget_verify")), millisUntilFinished / 1000);
            mGetVerifyTxt.setTextColor(0xff999999);
            mGetVerifyTxt.setText(txt);
        }
    }

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after the edit is applied, so the length read is that of the changed text. With no
		// focused view there is nothing to update.
		if(getCurrentFocus() == null) {
			return;
		}
		// One watcher serves both fields, so the focused view decides which clear icon to update.
		int id = getCurrentFocus().getId();
		if(id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")) {
			if(mPhoneEdt.getText().length() == 0) {
				mPhoneClearImg.setVisibility(View.GONE);
			}else {
				mPhoneClearImg.setVisibility(View.VISIBLE);
			}
		}else if(id == MResource.getIdByName(this, "id", "fh_register_verify_edt")) {
			if(mVerifyEdt.getText().length() == 0) {
				mVerifyClearImg.setVisibility(View.GONE);
			}else {
				mVerifyClearImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus shows a field's clear icon only if the field has text; losing focus always
		// hides it, so only the focused field can show one.
		int id = v.getId();
		if(id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")) {
			if(hasFocus) {
				if(mPhoneEdt.getText().length() > 0) {
					mPhoneClearImg.setVisibility(View.VISIBLE);
				}
			}else {
				mPhoneClearImg.setVisibility(View.GONE);
			}
		}else if(id == MResource.getIdByName(this, "id", "fh_register_verify_edt")) {
			if(hasFocus) {
				if(mVerifyEdt.getText().length() > 0) {
					mVerifyClearImg.setVisibility(View.VISIBLE);
				}
			}else {
				mVerifyClearImg.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		// Both requests share the spinner, so it is dismissed before the reply is routed by the
		// method name given to NetWorkAsyn.
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if(method.equals("User-sendSms")) {
			dealSendSms(code, json);
		}else if(method.equals("User-bindMobile")) {
			dealBind(code, json);
		}
	}

	/**
	 * Code 0 means success and -1 a network failure; any other code is a server error whose text
	 * is in the reply's 'data' field.
	 */
	private void dealBind(int code, String json) {
		LogManager.e("111111111111111:"+json);
		try {
			if(code == 0) {
				String dataStr = new JSONObject(json).optString("data");
				// Replaces the saved 'user' preference with the server's updated data.
				PreferenceUtils.getInstance(this).setPrefrence("user", dataStr);
				
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_bind_success"), Toast.LENGTH_SHORT).show();
				// Only a start from the payment screen gets this broadcast; setPackage limits
				// delivery to this app's own receivers.
				if(mFlag == 1) {
					Intent tIntent = new Intent("com.pay.blind.mobile");
					tIntent.setPackage(getPackageName());
					tIntent.putExtra("smscode", mSmsCode);
					sendBroadcast(tIntent);
				}
				finish();
			}else if(code == -1){
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
			}else {
				String errorMsg = new JSONObject(json).optString("data");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same code convention as dealBind; success only shows a toast, since the countdown
	 * is already running.
	 */
	private void dealSendSms(int code, String json) {
		try {
			if(code == 0) {
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_send_verify_success"), Toast.LENGTH_SHORT).show();
			}else if(code == -1){
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
			}else {
				String errorMsg = new JSONObject(json).optString("data");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in initBrocast.
		unregisterReceiver(myBroadcastReceiver);
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// A running countdown would go on updating this screen's views.
		if(time != null) {
			time.cancel();
		}
	}

	/**
	 * 接受广播的类
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Finishes the activity on the close action and ignores any other action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fh.game.sdk.close".equals(action)) {
				finish();
			}
		}
	}
}
