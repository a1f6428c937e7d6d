/*
 * Runs the SDK's username and password login screen and reports the outcome to the login listener
 * held by the application. onCreate registers a broadcast receiver, wires the views and, if a
 * token is stored in preferences, starts an auto-login at once. A manual or automatic login shows
 * a spinner and starts a NetWorkAsyn request whose result returns through onRequest, which hands
 * it to dealLogin or dealAutoLogin. Those set the shared listenCode and errorMsg and, on success,
 * store the player data and token and finish the screen. onDestroy passes listenCode and errorMsg
 * to the listener, except while a phone check (code 8006) is pending.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.callback.LoginResult;
import com.mirivan.gamesdk.api.callback.OnLoginFinishedListener;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks, text edits, focus changes and network results for every view and
 * request on this screen.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		TextWatcher, View.OnFocusChangeListener, OnRequestResult {

	private EditText mUserNameEdt;
	private Button mLoginBtn;
	private EditText mPwdEdt;
	private TextView mForgetPwdTv;
	private TextView mRegisterTv;
	private ImageView mUserClearImg;
	private ImageView mPwdClearImg;
	private CheckBox mPwdVisibleCb;
	private NetWorkAsyn mNetAsyn;
	MiriVanPlayer mPlay;
	private ProgressDialog mProgressDialog;
	private ImageView mCloseImg;
	/**
	 * Static, so it is shared by all instances; onCreate fills it from the application, and
	 * onDestroy relies on it being non-null when it reports the result.
	 */
	static OnLoginFinishedListener onLoginFinishedListener;
	PreferenceUtils mPreference;
	private MyReceiver receiver;
	//判断验证手机注册完成之后是否是正常的跳转回来 
	int listenCode = -3;
	/**
	 * Message reported with listenCode; it starts as the cancel text so that closing an untouched
	 * screen reports a cancel.
	 */
	String errorMsg = "取消登录";

	@Override
	public void onClick(View v) {
		// View ids are looked up by name at runtime, so they are not compile-time constants and
		// cannot be switch labels; an if chain compares them instead.
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_close")) {
			finish();
		} else if (id == MResource.getIdByName(this, "id", "fh_login_btn")) {
			doLogin();
		} else if (id == MResource.getIdByName(this, "id", "fh_forget_pwd_txt")) {
			doForgetPwd();
		} else if (id == MResource.getIdByName(this, "id", "fh_register_txt")) {
			doRegister();
		} else if (id == MResource.getIdByName(this, "id", "fh_edt_clear_img")) {
			mUserNameEdt.setText("");
			mUserClearImg.setVisibility(View.GONE);
		} else if (id == MResource.getIdByName(this, "id", "fh_pwd_edt_clear_img")) {
			mPwdEdt.setText("");
			mPwdClearImg.setVisibility(View.GONE);
		}
	}

	/**
	 * The register screen opens on top without finishing this one, so the receiver stays
	 * registered while the user is away.
	 */
	private void doRegister() {
		Intent intent = new Intent();
		intent.setClass(this, UserRegisterActivity.class);
		startActivity(intent);
	}

	private void doForgetPwd() {
		Intent intent = new Intent();
		intent.setClass(this, ResetPwdActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false, so only one
	 * message appears; a blank username is reported before any password problem.
	 */
	private boolean checkInputRight(String userName, String pwd) {
		if (StringUtils.isBlank(userName)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_username_is_null"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StringUtils.isBlank(pwd)) {
			Toast.makeText(this, MResource.getIdByName(this, "string","fh_pwd_is_null"), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (!StringUtils.isPwdRight(pwd)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_pwd_is_wrong"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_layout_login_view"));
		// setFinishOnTouchOutside exists only from API 11; it keeps a touch outside the window
		// from closing the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}
		RegisterBroadCast();
		// The preferences must be loaded before initView, because initView reads the stored
		// auto-login token.
		mPreference = PreferenceUtils.getInstance(this);
		// The listener must be set here, since onDestroy calls it through onLoginFinish.
		onLoginFinishedListener = MiriVanGameApplication.mApp
				.getOnLoginFinishedListener();
		initView();
	}

	/**
	 * 注册广播
	 */
	private void RegisterBroadCast() {
		// Registered for the activity's whole life and unregistered in onDestroy.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bianfeng.feihuosdk.login");
		filter.addAction("com.bianfeng.feihuosdk.canclecheckphone");
		// The receiver only gets broadcasts from inside this app: from API 33 it is registered not
		// exported, before that only senders holding the app's signature permission reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Receives the result of the phone check: the login action brings back credentials and runs
	 * them through doLogin again, and the other action means the check was abandoned.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.bianfeng.feihuosdk.login")){
				String name = intent.getStringExtra("username");
				String pwd = intent.getStringExtra("pwd");
				mUserNameEdt.setText(name);
				mPwdEdt.setText(pwd);
				LogManager.d("onreceive");
				doLogin();					
			}else{
				// Replaces the 8006 left by dealLogin, so that onDestroy reports a cancel instead
				// of staying silent.
				listenCode = -3;
				errorMsg = "取消登录";
			}
		}
	}

	/**
	 * Looks up every view by resource name and registers this activity as its listener, then
	 * starts an auto-login if a token is stored.
	 */
	private void initView() {
		mCloseImg = (ImageView) this.findViewById(MResource.getIdByName(this, "id", "fh_close"));
		mCloseImg.setOnClickListener(this);
		mUserNameEdt = (EditText) this
				.findViewById(MResource.getIdByName(this, "id", "fh_login_user_edt"));
		mUserNameEdt.setOnFocusChangeListener(this);
		mUserNameEdt.addTextChangedListener(this);
		mPwdEdt = (EditText) this.findViewById(MResource.getIdByName(this, "id", "fh_login_pwd_edt"));
		mPwdEdt.setOnFocusChangeListener(this);
		mPwdEdt.addTextChangedListener(this);
		mUserClearImg = (ImageView) this
				.findViewById(MResource.getIdByName(this, "id", "fh_edt_clear_img"));
		mUserClearImg.setOnClickListener(this);
		mPwdClearImg = (ImageView) this
				.findViewById(MResource.getIdByName(this, "id", "fh_pwd_edt_clear_img"));
		mPwdClearImg.setOnClickListener(this);
		mPwdVisibleCb = (CheckBox) this
				.findViewById(MResource.getIdByName(this, "id", "fh_pwd_visible_cd"));
		mPwdVisibleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the checkbox itself instead of isChecked; both hold the same value, and
				// the choice switches between the visible and the masked password input type.
				if (mPwdVisibleCb.isChecked()) {
					mPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		mLoginBtn = (Button) this.findViewById(MResource.getIdByName(this, "id", "fh_login_btn"));
		mLoginBtn.setOnClickListener(this);
		mForgetPwdTv = (TextView) this.findViewById(MResource.getIdByName(this, "id",
				"fh_forget_pwd_txt"));
		mForgetPwdTv.setOnClickListener(this);
		mRegisterTv = (TextView) this.findViewById(MResource.getIdByName(this, "id",
				"fh_register_txt"));
		mRegisterTv.setOnClickListener(this);
		// The token is written by dealLogin and dealAutoLogin after a successful login, so a later
		// visit to this screen logs in without typing.
		String userToken = mPreference.getString("user_auto_login", null);
		if (!StringUtils.isBlank(userToken)) {
			doAutoLogin(userToken);
		}
		// Moving focus to the register text keeps both edit fields unfocused at start, so their
		// clear icons stay hidden.
		mRegisterTv.setFocusable(true);
		mRegisterTv.setFocusableInTouchMode(true);
		mRegisterTv.requestFocus();
	}

	/**
	 * Reads both fields, validates them, and if the network is up sends username, password and app
	 * id under the method name "User-login"; the answer arrives in onRequest.
	 */
	private void doLogin() {
		String pwd = mPwdEdt.getText().toString();
		String userName = mUserNameEdt.getText().toString();

		if (checkInputRight(userName, pwd)) {
			if (Utils.isNetWorkAvaiable(getApplicationContext())) {
				// The dialog is created once and reused by manual and auto login; only its message
				// changes.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("正在登录...");
				mProgressDialog.show();
				mNetAsyn = new NetWorkAsyn(this);
				mNetAsyn.setMethod("User-login");
				mNetAsyn.setmResult(this);
				// Utils.isChangeMethod decides whether the request runs through plain execute or
				// on the ExecutorServiceUtil pool; the arguments are the same either way.
				if (Utils.isChangeMethod()) {
					mNetAsyn.execute(userName, pwd, MiriVanGameApplication.getFH_APP_ID());
				} else {
					mNetAsyn.executeOnExecutor(ExecutorServiceUtil
							.getInstance(), userName, pwd,
							MiriVanGameApplication.getFH_APP_ID());
				}

			} else {
				Toast.makeText(this,
						MResource.getIdByName(this,"string","fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
				// With no network nothing is sent, and closing the screen reports -1 with the
				// network failure message.
				listenCode = -1;
				errorMsg = "网络连接失败";
			}
		}
	}

	/**
	 * Like doLogin but sends the stored token under "User-autoLogin", skips input checks, and when
	 * offline only records -1 without a toast.
	 */
	private void doAutoLogin(String userToken) {
		if (StringUtils.isBlank(userToken)) {
			return;
		}
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("正在自动登录...");
			mProgressDialog.show();
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-autoLogin");
			mNetAsyn.setmResult(this);
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(userToken, MiriVanGameApplication.getFH_APP_ID());
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						userToken, MiriVanGameApplication.getFH_APP_ID());
			}
		} else {
			listenCode = -1;
			errorMsg = "网络连接失败";
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code);
		// The spinner is dismissed before parsing, so it closes even when the JSON fails to parse.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		try {
			// Any method name other than "User-login" is handled as an auto-login result.
			if (method.equals("User-login")) {
				dealLogin(code, json);
			} else {
				dealAutoLogin(code, json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listenCode = -2;
			errorMsg = "异常错误";
		}
	}

	/**
	 * 处理登录逻辑
	 * 
	 * @param code
	 * @param json
	 * @throws JSONException 
	 */
	public void dealLogin(int code, String json) throws JSONException {
		// The raw server code becomes listenCode; for 8006 this keeps onDestroy silent until the
		// receiver resets it.
		listenCode = code;
		if (code == 0) {
			// The response's "data" field holds the player JSON; it is saved under "user" and then
			// parsed into mPlay.
			String dataStr = (new JSONObject(json)).optString("data");
			mPreference.setPrefrence("user", dataStr);
			errorMsg = "登录成功";
			mPlay = MiriVanPlayer.parsePlayer(dataStr);
			mPreference.setPrefrence("user_auto_login",
					mPlay.getAuto_login_token());
			String name;
			// The welcome toast uses the nickname when it is not blank, otherwise the user name; a
			// nickname "Ann" shows that name whatever the user name is.
			if (!StringUtils.isBlank(mPlay.getNickname())) {
				name = mPlay.getNickname();
			} else {
				name = mPlay.getUser_name();
			}
			Toast.makeText(this, "欢迎你，" + name, Toast.LENGTH_SHORT).show();
			// setLogin runs first, then doIndentity may open the identity screen, and finish
			// triggers onDestroy, which reports code 0 with the success message.
			MiriVanGameApi.setLogin();
			doIndentity();
			finish();
		} else if(code == -1){
			errorMsg = "网络连接失败";
			Toast.makeText(this, MResource.getIdByName(this,"string","fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT)
			.show();
		}else if (code == 8006) { // 需要手机绑定 
			// For 8006 the "data" value is passed to CheckPhoneActivity as the phone, and errorMsg
			// is left unchanged.
			String dataStr = (new JSONObject(json)).optString("data");			
			doNeedCheck(dataStr);
		} else {
			String dataStr = (new JSONObject(json)).optString("data");
			if (code == -1 || code == -2) {
				errorMsg = getString(MResource.getIdByName(this, "string", "fh_net_error_hint"));
			} else {
				// For other server codes the "data" string itself is the message shown and
				// reported; code 1001 with data "bad" shows "bad" and closing reports 1001 and
				// "bad".
				errorMsg = dataStr;
			}
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The typed credentials travel with the phone so the check screen can send them back in the
	 * login broadcast, which this still-open activity receives.
	 */
	private void doNeedCheck(String phone) {
		Intent intent = new Intent();
		intent.putExtra("username", mUserNameEdt.getText().toString());
		intent.putExtra("pwd", mPwdEdt.getText().toString());
		intent.putExtra("phone", phone);
		intent.setClass(this, CheckPhoneActivity.class);
		startActivity(intent);
	}


	/**
	 * 玩家未实名登录 判断是否需要实名,需要则跳转,不需要则跳过
	 */
	public void doIndentity() {
		if (!mPlay.getLtime().equals(mPlay.getBefore_ltime())) {
			return;
		}
		if (!StringUtils.isBlank(mPlay.getTruecard())
				&& !StringUtils.isBlank(mPlay.getTruename())) {
			return;
		} else {
			Intent intent = new Intent();
			intent.putExtra("userid", mPlay.getId());
			int mCurrentOrientation = getResources().getConfiguration().orientation;
			if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				intent.putExtra("oration", 1);
			} else {
				intent.putExtra("oration", 0);
			}
			intent.setClass(this, IdentityActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * User id and token are read from mPlay only when the listener calls for them, so on any path
	 * where no player was parsed they return null.
	 */
	public void onLoginFinish(final int code, final String errorMsg) {
		onLoginFinishedListener.OnLoginFinishedListener(new LoginResult() {

			@Override
			public String getUserId() {
				if (mPlay != null) {
					return mPlay.getId();
				}
				return null;
			}

			@Override
			public String getToken() {
				if (mPlay != null) {
					return mPlay.getCheck_login_token();
				}
				return null;
			}

			@Override
			public String getErrorMsg() {
				return errorMsg;
			}

			@Override
			public int getCode() {
				return code;
			}
		});
	}

	/**
	 * Same handling as dealLogin, except there is no 8006 branch, so 8006 falls through to the
	 * generic message. No phone check is pending then, so closing the screen reports a cancel.
	 */
	public void dealAutoLogin(int code, String json) throws JSONException {
		listenCode = code == 8006 ? -3 : code;
		if (code == 0) {
			String dataStr = (new JSONObject(json)).optString("data");
			mPreference.setPrefrence("user", dataStr);
			errorMsg = "登录成功";
			mPlay = MiriVanPlayer.parsePlayer(dataStr);
			// Refreshes the stored token so the next auto-login uses the newest one.
			mPreference.setPrefrence("user_auto_login",mPlay.getAuto_login_token());
			String name;
			if (!StringUtils.isBlank(mPlay.getNickname())) {
				name = mPlay.getNickname();
			} else {
				name = mPlay.getUser_name();
			}
			Toast.makeText(this, "欢迎你，" + name, Toast.LENGTH_SHORT).show();
			MiriVanGameApi.setLogin();
			doIndentity();
			finish();
		} else if (code == -1) {
			errorMsg = "网络连接失败";
			Toast.makeText(this,MResource.getIdByName(this,"string","fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		} else {
			// Except for -1, every non-zero code lands here, 8006 included, and shows the server's
			// "data" text.
			String dataStr = (new JSONObject(json)).optString("data");
			if (code == -1 || code == -2) {
				errorMsg = getString(MResource.getIdByName(this,"string","fh_net_error_hint"));
			} else {
				errorMsg = dataStr;
			}
			Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the focused field's clear icon only when that field has text and always hides the
	 * other field's icon; focus on any other view hides both. Focusing the password field while it
	 * holds "abc" shows its icon and hides the username icon.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_login_user_edt")) {
			if (hasFocus) {
				if (mUserNameEdt.getText().length() > 0) {
					mUserClearImg.setVisibility(View.VISIBLE);
				}
			} else {
				mUserClearImg.setVisibility(View.GONE);
			}
			mPwdClearImg.setVisibility(View.GONE);
		} else if (id == MResource.getIdByName(this, "id", "fh_login_pwd_edt")) {
			if (hasFocus) {
				if (mPwdEdt.getText().length() > 0) {
					mPwdClearImg.setVisibility(View.VISIBLE);
				}
			} else {
				mPwdClearImg.setVisibility(View.GONE);
			}
			mUserClearImg.setVisibility(View.GONE);
		} else {
			mUserClearImg.setVisibility(View.GONE);
			mPwdClearImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * One watcher serves both fields, so the focused view tells which field changed; it only hides
	 * an icon once its field is empty, because onFocusChange is what shows icons.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		View focusView = getCurrentFocus();
		// Text can change while no view has focus; then the icons are left as they are.
		if (focusView == null) {
			return;
		}
		int id = focusView.getId();
		if (id == MResource.getIdByName(this, "id", "fh_login_user_edt")) {
			if (mUserNameEdt.getText().length() == 0) {
				mUserClearImg.setVisibility(View.GONE);
			}
		} else if (id == MResource.getIdByName(this, "id", "fh_login_pwd_edt")) {
			if (mPwdEdt.getText().length() == 0) {
				mPwdClearImg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A dialog still showing when its activity is destroyed leaks its window, so it is dismissed
	 * first; unregisterReceiver pairs with RegisterBroadCast. Closing with the close icon before
	 * any request reports -3 with the cancel message.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		unregisterReceiver(receiver);
		if(listenCode != 8006){
			onLoginFinish(listenCode, errorMsg);
		}
	}
}
