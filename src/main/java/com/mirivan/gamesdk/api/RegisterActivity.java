/*
 * Runs a phone-number sign-up screen. The user enters a phone number, asks for an SMS code, types
 * the code and a password, and then submits. Clicks, text changes and focus changes all come to
 * this one activity, which compares view ids looked up by name through MResource to decide what to
 * do. Each network call uses a new NetWorkAsyn whose reply returns to onRequest, where the method
 * string set before execution picks dealSendSms or dealRegister. A successful registration
 * broadcasts the phone number and password to this package and closes the screen; the progress
 * dialog and countdown are created lazily and reused.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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

/**
 * @ClassName: RegisterActivity
 * @Description: 用户注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		TextWatcher, View.OnFocusChangeListener, OnRequestResult {

	// 注册
	private Button mRegisterBtn;
	// 其他注册方式布局
	private LinearLayout mRegisterUserLayout;
	// 是否注册同意协议
	private CheckBox mAgreeCb;
	// 手机号编辑框
	private EditText mPhoneEdt;
	// 验证码编辑框
	private EditText mVerifyEdt;
	// 密码编辑框
	private EditText mPwdEdt;
	// 加载框
	private ProgressDialog mProgressDialog;
	// 手机号清空控件
	private ImageView mPhoneClearImg;
	// 验证码清空控件
	private ImageView mVerifyClearImg;
	// 密码清空控件
	private ImageView mPwdClearImg;
	// 密码是否可见
	private CheckBox mPwdVisibleCb;
	// 返回按钮
	private ImageView mBackImg;
	// 用户协议文本框
	private TextView mXieyiTxt;
	// 获取验证码文本框
	private TextView mGetVerifyTxt;
	// 网络异步请求类对象
	private NetWorkAsyn mNetAsyn;
	// 获取验证码倒计时
	private TimeCount time;
	// 协议对话框宽度
	int width;
	// 协议对话框高度
	int height;
	// 协议对话框
	FhAgreementDialog dialog;

	/**
	 * Handles every click listener registered in initView. The ids are resolved at runtime by
	 * name, so they are not compile-time constants and cannot be switch cases; each branch
	 * compares against a lookup, and a view matching none of them is ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == MResource.getIdByName(this, "id", "fh_back")) {
			finish();

		} else if (id == MResource.getIdByName(this, "id", "fh_register_btn")) {
			doRegister();

		} else if (id == MResource.getIdByName(this,
				"id", "fh_other_register_layout")) {
			doRegisterUser();

		} else if (id == MResource.getIdByName(this,
				"id", "fh_phone_edt_clear_img")) {
			// The icon is hidden here directly because afterTextChanged skips its update whenever
			// no view holds focus.
			mPhoneEdt.setText("");
			mPhoneClearImg.setVisibility(View.GONE);
		} else if (id == MResource.getIdByName(this,
				"id", "fh_verify_edt_clear_img")) {
			mVerifyEdt.setText("");
			mVerifyClearImg.setVisibility(View.GONE);
		} else if (id == MResource.getIdByName(this,
				"id", "fh_pwd_edt_clear_img")) {
			mPwdEdt.setText("");
			mPwdClearImg.setVisibility(View.GONE);

		} else if (id == MResource.getIdByName(this, "id",
				"fh_get_verify_txt")) {
			getVerify();

		} else if (id == MResource.getIdByName(this, "id", "fh_xieyi_hint")) {
			showAgreementDialog();
		}
	}

	/**
	 * Starts UserRegisterActivity without finishing this one, so going back returns to this
	 * screen.
	 */
	private void doRegisterUser() {
		Intent intent = new Intent();
		intent.setClass(this, UserRegisterActivity.class);
		startActivity(intent);

	}

	/**
	 * Records the screen metrics in DisplayUtil and sizes the agreement dialog to 80 percent of
	 * the stored window size, truncated by the int cast: a Winwidth of 1080 gives a width of 864.
	 * This must run before showAgreementDialog, which reads width and height.
	 */
	@SuppressWarnings("deprecation")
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
	 * The dialog is built once with the size from initDisplay and reused on later taps, so its
	 * size is fixed at the first show.
	 */
	private void showAgreementDialog() {
		if (dialog == null) {
			dialog = new FhAgreementDialog(this, width, height,
					MResource.getIdByName(this, "style",
							"fh_agreement_dialog"));
		}

		dialog.show();
	}

	// 获取验证码
	private void getVerify() {
		String phone = mPhoneEdt.getText().toString();
		// 手机号码为空判断
		if (StringUtils.isBlank(phone)) {
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_phone_is_null"), Toast.LENGTH_SHORT).show();
			return;
		}
		// 手机号码格式检测
		if (!StringUtils.isPhonelRight(phone)) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string", "fh_phone_error_hint"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 网络连接判断
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("获取验证码中...");
			mProgressDialog.show();
			if (time == null) {
				// A total of 60000 ms with a 1000 ms interval gives roughly one onTick per second
				// for a minute.
				time = new TimeCount(60000, 1000);
			}
			time.start();
			// A new NetWorkAsyn is made for each request. onRequest compares the method name set
			// here to route the reply.
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-sendSms");
			mNetAsyn.setmResult(this);
			// When Utils.isChangeMethod returns true, the task runs through execute; otherwise it
			// runs on the shared pool from ExecutorServiceUtil.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(phone, "register");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						phone, "register");
			}
		} else {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_net_work_connect_fail_text"),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The checks run in a fixed order: blank phone, blank code, blank password, password format,
	 * phone format. The first failure shows its toast and returns, so each tap gives at most one
	 * message.
	 */
	private void doRegister() {
		String phone = mPhoneEdt.getText().toString();
		String verify = mVerifyEdt.getText().toString();
		String newPwd = mPwdEdt.getText().toString();

		// 手机号码为空判断
		if (StringUtils.isBlank(phone)) {
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_phone_is_null"), Toast.LENGTH_SHORT).show();
			return;
		}

		// 验证码为空判断
		if (StringUtils.isBlank(verify)) {
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_verify_is_null"), Toast.LENGTH_SHORT).show();
			return;
		}

		// 密码为空判断
		if (StringUtils.isBlank(newPwd)) {
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_new_pwd_is_null"), Toast.LENGTH_SHORT).show();
			return;
		}

		// 密码格式检测
		if (!StringUtils.isPwdRight(newPwd)) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string", "fh_pwd_is_wrong"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 手机号码格式检测
		if (!StringUtils.isPhonelRight(phone)) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string", "fh_phone_error_hint"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 网络连接判断
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("注册中...");
			mProgressDialog.show();
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-register");
			mNetAsyn.setmResult(this);
			if (Utils.isChangeMethod()) {
				// For "User-register" the arguments go in the order phone, password, code. The SMS
				// request instead passes the phone number and "register".
				mNetAsyn.execute(phone, newPwd, verify);
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						phone, newPwd, verify);
			}
		} else {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_net_work_connect_fail_text"),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The layout is loaded by name before initView, because findViewById needs the inflated views.
	 * initDisplay runs first so the dialog size is ready before any click.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_layout_register_view"));
		initDisplay();

		// setFinishOnTouchOutside exists from API 11, hence the guard. Passing false stops a touch
		// outside a dialog-styled window from closing the screen.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		initView();

	}

	/**
	 * Binds every view by resource name and attaches this activity as the click, text and focus
	 * listener. The three edit fields share the same afterTextChanged and onFocusChange, which
	 * tell them apart by id.
	 */
	private void initView() {
		mBackImg = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"fh_back"));
		mBackImg.setOnClickListener(this);

		mPhoneEdt = (EditText) findViewById(MResource.getIdByName(this, "id",
				"fh_regiter_phone_edt"));
		mPhoneEdt.addTextChangedListener(this);
		mPhoneEdt.setOnFocusChangeListener(this);
		mPhoneEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Next action on the phone field also requests a code. Returning
				// false leaves the default Next handling in place, so focus still moves on.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					getVerify();
				}
				return false;
			}
		});

		mPwdEdt = (EditText) findViewById(MResource.getIdByName(this, "id",
				"fh_register_pwd_edt"));
		mPwdEdt.addTextChangedListener(this);
		mPwdEdt.setOnFocusChangeListener(this);

		mVerifyEdt = (EditText) findViewById(MResource.getIdByName(this, "id",
				"fh_register_verify_edt"));
		mVerifyEdt.addTextChangedListener(this);
		mVerifyEdt.setOnFocusChangeListener(this);

		mPhoneClearImg = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "fh_phone_edt_clear_img"));
		mPhoneClearImg.setOnClickListener(this);

		mVerifyClearImg = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "fh_verify_edt_clear_img"));
		mVerifyClearImg.setOnClickListener(this);

		mPwdClearImg = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "fh_pwd_edt_clear_img"));
		mPwdClearImg.setOnClickListener(this);

		mAgreeCb = (CheckBox) findViewById(MResource.getIdByName(this, "id",
				"fh_agree_checkbox"));
		// The box is checked before its listener is attached, so no callback fires here and the
		// register button keeps its layout state. Later toggles enable or disable the button.
		mAgreeCb.setChecked(true);
		mAgreeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// mRegisterBtn is assigned further down in initView, but this runs only when the
				// user toggles the box, and by then the field is set.
				mRegisterBtn.setEnabled(isChecked);
			}
		});

		mPwdVisibleCb = (CheckBox) findViewById(MResource.getIdByName(this,
				"id", "fh_pwd_visible_cd"));
		mPwdVisibleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// HideReturnsTransformationMethod shows the password as plain text, while
				// PasswordTransformationMethod masks it with dots.
				if (mPwdVisibleCb.isChecked()) {
					mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					mPwdEdt.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});

		mRegisterBtn = (Button) findViewById(MResource.getIdByName(this, "id",
				"fh_register_btn"));
		mRegisterBtn.setOnClickListener(this);

		mRegisterUserLayout = (LinearLayout) findViewById(MResource.getIdByName(
				this, "id", "fh_other_register_layout"));
		mRegisterUserLayout.setOnClickListener(this);
		mXieyiTxt = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_xieyi_hint"));
		// Html.fromHtml turns the font tag into a span, so the agreement name shows in its own
		// color inside the hint.
		mXieyiTxt
				.setText(Html
						.fromHtml("我已阅读并同意<font  color='#ff8e46'>飞火用户协议</font>"));
		mXieyiTxt.setOnClickListener(this);

		mGetVerifyTxt = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_get_verify_txt"));
		mGetVerifyTxt.setOnClickListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {

		// No view may have focus, so this returns early. Only the focused field's clear icon is
		// updated, and the length read here is the text after the change.
		if (getCurrentFocus() == null) {
			return;
		}

		int id = getCurrentFocus().getId();
		if (id == (MResource.getIdByName(this, "id", "fh_regiter_phone_edt"))) {
			if (mPhoneEdt.getText().length() == 0)
				mPhoneClearImg.setVisibility(View.GONE);
			else
				mPhoneClearImg.setVisibility(View.VISIBLE);
		} else if (id == (MResource.getIdByName(this, "id",
				"fh_register_verify_edt"))) {
			if (mVerifyEdt.getText().length() == 0)
				mVerifyClearImg.setVisibility(View.GONE);
			else
				mVerifyClearImg.setVisibility(View.VISIBLE);
		} else if (id == (MResource.getIdByName(this, "id",
				"fh_register_pwd_edt"))) {
			if (mPwdEdt.getText().length() == 0)
				mPwdClearImg.setVisibility(View.GONE);
			else
				mPwdClearImg.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * A field's clear icon appears on gaining focus only when the field already has text, and it
	 * is hidden whenever the field loses focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")) {
			if (hasFocus) {
				if (mPhoneEdt.getText().length() > 0)
					mPhoneClearImg.setVisibility(View.VISIBLE);
			} else {
				mPhoneClearImg.setVisibility(View.GONE);
			}
		} else if (id == MResource.getIdByName(this, "id",
				"fh_register_verify_edt")) {
			if (hasFocus) {
				if (mVerifyEdt.getText().length() > 0)
					mVerifyClearImg.setVisibility(View.VISIBLE);
			} else {
				mVerifyClearImg.setVisibility(View.GONE);
			}
		} else if (id == MResource.getIdByName(this, "id",
				"fh_register_pwd_edt")) {
			if (hasFocus) {
				if (mPwdEdt.getText().length() > 0)
					mPwdClearImg.setVisibility(View.VISIBLE);
			} else {
				mPwdClearImg.setVisibility(View.GONE);
			}

			mPhoneClearImg.setVisibility(View.GONE);

		}

	}

	/**
	 * Countdown for the get-code link. Each tick greys it out, disables it and shows the remaining
	 * seconds. When it finishes, the link gets its original text and highlight color back and is
	 * enabled again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mGetVerifyTxt.setText(MResource.getIdByName(RegisterActivity.this,
					"string", "fh_register_get_verify"));
			// Colors are ARGB ints with a full alpha byte, so they are fully opaque.
			mGetVerifyTxt.setTextColor(0xffff8f48);
			mGetVerifyTxt.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mGetVerifyTxt.setTextColor(0xff999999);
			mGetVerifyTxt.setEnabled(false);
			// millisUntilFinished / 1000 is integer division, so 59400 ms shows as 59. The format
			// resource must take one integer argument.
			String txt = String.format(
					RegisterActivity.this.getString(MResource.getIdByName(
							RegisterActivity.this, "string", "fh_reget_verify")),
					millisUntilFinished / 1000);

			mGetVerifyTxt.setText(txt);

		}
	}

	/**
	 * The spinner is dismissed on every reply, including failures, before routing. A method name
	 * other than these two is ignored after the dismiss.
	 */
	@Override
	public void onRequest(String method, int code, String json) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (method.equals("User-sendSms")) {
			dealSendSms(code, json);

		} else if (method.equals("User-register")) {
			dealRegister(code, json);

		}
	}

	/**
	 * A code of 0 means success and -1 is treated as a connection failure. Any other code expects
	 * a JSON body whose "data" field holds the server's message; optString returns an empty string
	 * when "data" is missing.
	 */
	private void dealRegister(int code, String json) {

		try {
			if (code == 0) {
				Toast.makeText(
						this,
						MResource.getIdByName(this, "string",
								"fh_register_success"), Toast.LENGTH_SHORT)
						.show();

				// doLogin reads the fields when the reply arrives, so edits made while the request
				// was in flight are what get sent.
				doLogin();

			} else if (code == -1) {
				Toast.makeText(this,
						MResource.getIdByName(this, "string",
								"fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			} else {
				// A body that is not JSON throws here. It is logged below and shown as a network
				// error.
				JSONObject object = new JSONObject(json);
				String errorMsg = object.optString("data");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {

			e.printStackTrace();
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_net_error_hint"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the phone number and password to a login receiver through a broadcast that setPackage
	 * limits to this app's package, then closes the screen.
	 */
	private void doLogin() {
		String pwdStr = mPwdEdt.getText().toString();
		String userName = mPhoneEdt.getText().toString();

		Intent intent = new Intent("com.bianfeng.feihuosdk.login");
		intent.putExtra("username", userName);
		intent.putExtra("pwd", pwdStr);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();

	}

	/**
	 * Uses the same code contract as dealRegister. On success it only shows a toast, since the
	 * countdown already started when the request was sent.
	 */
	private void dealSendSms(int code, String json) {
		try {
			if (code == 0) {
				Toast.makeText(
						this,
						MResource.getIdByName(this, "string",
								"fh_send_verify_success"), Toast.LENGTH_SHORT)
						.show();

			} else if (code == -1) {
				Toast.makeText(this,
						MResource.getIdByName(this, "string",
								"fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			} else {
				JSONObject object = new JSONObject(json);
				String errorMsg = object.optString("data");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {

			e.printStackTrace();
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_net_error_hint"), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * A dialog still showing is dismissed so it does not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// A running countdown would go on updating this screen's views.
		if (time != null)
			time.cancel();
	}
}
