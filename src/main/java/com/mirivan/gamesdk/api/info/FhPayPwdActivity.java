/*
 * A payment-password screen: the integer "type" extra chooses between paying an existing order and
 * setting or resetting the password. A full password, entered through the custom keyboard's
 * completion or the confirm button, reaches doCompleteEvent. In pay mode that sends "Mirivan-pay";
 * in every other mode it sends "User-editPayPwd". After a successful reset, unless the type is
 * PAY_PWD_RESET_NOPAY, the screen creates an order ("Order-create") and pays it. A successful
 * payment refreshes the user ("User-userInfo"), broadcasts success and finishes. Every reply
 * returns through onRequest, keyed by method name, and the requests share mNetAsyn,
 * mProgressDialog, mOrderNo and mSign.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.MiriVanGameApplication;
import com.mirivan.gamesdk.api.gridpasswordview.GridPasswordView;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.FhKeyBoard;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FhPayPwdActivity extends Activity implements View.OnClickListener,
		OnRequestResult {

	// 设置密码
	public final static int PAY_PWD_SET = 1;
	// 支付密码
	public final static int PAY_PWD_PAY = 0;
	// 忘记密码
	public final static int PAY_PWD_RESET = 2;
	// 忘记密码(未支付)
	public final static int PAY_PWD_RESET_NOPAY = 3;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mConfirm;
	private ImageView mCancel;
	/**
	 * Read as a float extra and sent to Order-create as text, so 12.5 becomes "12.5".
	 */
	private float mMoney;
	private GridPasswordView mGridPasswordView;
	private TextView mPayPromtTextView;
	private CheckBox mShowPwdBox;
	private TextView mForgetPwdTextView;

	private LinearLayout mForgetPwdLayout;

	private int mType;
	private String mSubject;
	private String mBody;
	private String mOrderNo;
	/**
	 * Starts as the intent's "sign" extra; a successful Order-create reply replaces it, together
	 * with mOrderNo, before payFHB uses it.
	 */
	private String mSign;
	private String mSmsCode;

	private ProgressDialog mProgressDialog;
	private NetWorkAsyn mNetAsyn;
	private MiriVanPlayer mMiriVanPlayer;
	/**
	 * Rounded up from mMoney, so 12.3 gives 13.0.
	 */
	private double mFHBMoney;
	/**
	 * Inside this class the name hides the inherited Activity.RESULT_OK, so an unqualified use
	 * means 1000.
	 */
	public static final int RESULT_OK = 1000;
	private View mLineView;
	// 软键盘的接口
	public FhKeyBoard fhKeyBoard;
	private String mAppkey_id;
	private String mApp_order_no;
	private String mPay_by = "feihuobi";
	private String mExt;
	private View.OnClickListener mClickListener;

	/**
	 * initData must run before intView and showViewByType, because showViewByType reads mType and
	 * the views that intView looks up. The receiver makes this screen finish when
	 * "com.fh.game.sdk.close" arrives, which the settings screen sends on logout, and onDestroy
	 * unregisters it.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this, "layout",
				"fh_set_paypwd_view"));
		initData();
		intView();
		showViewByType();
		IntentFilter mFilter = new IntentFilter("com.fh.game.sdk.close");
		registerReceiver(mBroadcastReceiver, mFilter);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		mSmsCode = getIntent().getStringExtra("smscode");
		mType = getIntent().getIntExtra("type", PAY_PWD_PAY);
		mOrderNo = getIntent().getStringExtra("orderNo");
		mSign = getIntent().getStringExtra("sign");
		mAppkey_id = MiriVanGameApplication.getFH_APP_ID();

		// The launching intent must carry extras: getExtras returns null otherwise, and the reads
		// below would throw.
		Bundle mBundle = getIntent().getExtras();
		mSubject = mBundle.getString("subject");
		mBody = mBundle.getString("body");
		mMoney = mBundle.getFloat("money");
		mApp_order_no = mBundle.getString("app_order_no");
		mFHBMoney = Math.ceil(mMoney);
		mExt = mBundle.getString("ext");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = new Intent(this, FloatWindowService.class);
		// The floating window is stopped while this screen shows, and onDestroy may bring it back.
		stopService(intent);
	}

	public void intView() {

		mConfirm = (Button) findViewById(MResource.getIdByName(this, "id",
				"fh_set_paypwd_btn"));
		mCancel = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"fh_back"));
		mGridPasswordView = (GridPasswordView) findViewById(MResource
				.getIdByName(this, "id", "fh_set_paypwd_edt"));
		
		// Tapping the grid swaps the system keyboard for the custom one, and the keyboard's
		// completion callback takes the same path as the confirm button.
		fhKeyBoard = new FhKeyBoard(this, mGridPasswordView);
		mGridPasswordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fhKeyBoard.hideSysInput();
				fhKeyBoard.showKeyboard();
			}
		});
		fhKeyBoard.setCompleteListen(new FhKeyBoard.onCompleteListen() {
			
			@Override
			public void onComplete() {
				doCompleteEvent();
			}
		});
		
		mShowPwdBox = (CheckBox) findViewById(MResource.getIdByName(this, "id",
				"fh_set_paypwd_showpwd_checkbox"));
		
		this.mLineView = findViewById(MResource.getIdByName(this, "id",
				"fh_dialog_sapce_cline"));
		this.mForgetPwdTextView = (TextView) findViewById(MResource
				.getIdByName(this, "id", "fh_set_paypwd_forget_pwd_textview"));
		this.mForgetPwdLayout = (LinearLayout) findViewById(MResource
				.getIdByName(this, "id",
						"fh_set_paypwd_forget_pwd_textview_layout"));
		this.mPayPromtTextView = (TextView) findViewById(MResource
				.getIdByName(this, "id", "fh_set_paypwd_pwd_promt"));
		this.mTitleTextView = (TextView) findViewById(MResource.getIdByName(
				this, "id", "fh_set_paypwd_title"));
		this.mContentTextView = (TextView) findViewById(MResource
				.getIdByName(this, "id", "fh_set_paypwd_promt"));

		// This snapshot supplies the user id for the reset request; a successful User-userInfo
		// reply replaces it.
		mMiriVanPlayer=MiriVanGameApi.getUserInfo();

		mConfirm.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mForgetPwdTextView.setOnClickListener(this);

		mShowPwdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mGridPasswordView.setPasswordVisibility(isChecked);
			}
		});
	}

	/**
	 * 根据类型显示界面
	 */
	public void showViewByType() {

		// PAY_PWD_RESET hides only the forget-password text and keeps its layout, while
		// PAY_PWD_SET and PAY_PWD_RESET_NOPAY hide the whole layout. Only PAY_PWD_RESET_NOPAY
		// changes the confirm button text.
		switch (mType) {

		case PAY_PWD_SET:
			// 设置支付密码
			mShowPwdBox.setVisibility(View.VISIBLE);
			mTitleTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_set_paypwd_first_title")));
			mContentTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_reset_paypwd_pwd_promt")));
			mForgetPwdLayout.setVisibility(View.GONE);
			break;
		case PAY_PWD_PAY:
			// 支付密码
			mShowPwdBox.setVisibility(View.GONE);
			mForgetPwdLayout.setVisibility(View.VISIBLE);
			mTitleTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_set_paypwd_title")));
			mContentTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_set_paypwd_pay_promt")));
			break;
		case PAY_PWD_RESET:
			// 忘记密码/重置密码（已有支付密码）
			mShowPwdBox.setVisibility(View.VISIBLE);
			mForgetPwdTextView.setVisibility(View.GONE);
			mTitleTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_reset_paypwd_title")));
			mContentTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_reset_paypwd_pwd_promt")));
			break;
		case PAY_PWD_RESET_NOPAY:
			// 忘记密码/重置密码(未支付)
			mShowPwdBox.setVisibility(View.VISIBLE);
			mForgetPwdLayout.setVisibility(View.GONE);
			mTitleTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_reset_paypwd_title")));
			mContentTextView.setText(getString(MResource.getIdByName(this,
					"string", "fh_reset_paypwd_pwd_promt")));
			mConfirm.setText(getString(MResource.getIdByName(this, "string",
					"fh_ok")));
			break;
		}
	}

	private void getUserInfo() {

		// No dialog is shown here, because the one payFHB opened is still up; the User-userInfo
		// branch of onRequest dismisses it.
		mNetAsyn = new NetWorkAsyn(FhPayPwdActivity.this);
		mNetAsyn.setMethod("User-userInfo");
		mNetAsyn.setmResult(FhPayPwdActivity.this);
		// Every request uses this pattern: plain execute when Utils.isChangeMethod() is true,
		// otherwise the shared pool from ExecutorServiceUtil.
		if(Utils.isChangeMethod())
			mNetAsyn.execute(MiriVanGameApi.getUserInfo().getId());
		else
			mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), MiriVanGameApi.getUserInfo().getId());
	}

	// *重置支付密码*/
	private void restPayPwd() {

		String pwd = mGridPasswordView.getPassWord();
		if (StringUtils.isBlank(pwd)) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_paypwd_null_str"),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (Utils.isNetWorkAvaiable(this)) {

				// One dialog is created lazily and reused by all three request starters, which
				// only change its message.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(FhPayPwdActivity.this);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("重置中...");
				mProgressDialog.show();
				this.mNetAsyn = new NetWorkAsyn(this);
				this.mNetAsyn.setMethod("User-editPayPwd");
				this.mNetAsyn.setmResult(this);
				// Sends the user id, the new password and the "smscode" extra, which is null if
				// the intent lacked it.
				if(Utils.isChangeMethod())
					this.mNetAsyn.execute(mMiriVanPlayer.getId(),pwd,mSmsCode);
				else
					this.mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),mMiriVanPlayer.getId(),pwd,mSmsCode);
			} else {

				Toast.makeText(
						this,
						MResource.getIdByName(this, "string",
								"fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	// *支付飞火币*/
	private void payFHB() {

		String pwd = mGridPasswordView.getPassWord();
		if (StringUtils.isBlank(pwd)) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_paypwd_null_str"),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (Utils.isNetWorkAvaiable(this)) {

				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(FhPayPwdActivity.this);
					mProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("正在支付中...");
				mProgressDialog.show();
				this.mNetAsyn = new NetWorkAsyn(this);
				this.mNetAsyn.setMethod("Mirivan-pay");
				this.mNetAsyn.setmResult(this);
				if(Utils.isChangeMethod())
					this.mNetAsyn.execute(mOrderNo,mSign,pwd);
				else
					this.mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),mOrderNo,mSign,pwd);
			} else {
				// In pay mode being offline only shows a toast, so the user can retry. In the
				// other modes this point comes after a reset and order creation, so the failure is
				// broadcast and the screen closes.
				if (mType == PAY_PWD_PAY) {
					Toast.makeText(
							this,
							MResource.getIdByName(this, "string",
									"fh_net_work_connect_fail_text"),
							Toast.LENGTH_SHORT).show();
				} else {
					sendPayErrorBrocast();
				}

			}

		}

	}

	/**
	 * Codes: 0 is success, -1 shows the network-failure toast, 2 shows the server's "data" text
	 * and broadcasts the set-password failure, and any other code shows only the server text. A
	 * JSON parse failure lands in the catch and shows the network-failure toast.
	 */
	private void dealResetPwd(int code, String json) {

		try {
			if (code == 0) {

				JSONObject jsonObject = new JSONObject(json);
				String dataStr = jsonObject.optString("data");
				// The raw "data" string is stored as the "user" preference without being parsed
				// here.
				PreferenceUtils.getInstance(this).setPrefrence("user", dataStr); // 保存用户信息到配置文件中
				// PAY_PWD_RESET_NOPAY ends after the reset; PAY_PWD_SET and PAY_PWD_RESET go on to
				// create and pay an order.
				if (mType == PAY_PWD_RESET_NOPAY) {
					Toast.makeText(
							FhPayPwdActivity.this,
							MResource.getIdByName(this, "string",
									"fh_reset_paypwd_suessfull_str"),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					createOrderInfo();
				}

			} else if (code == -1) {

				Toast.makeText(
						FhPayPwdActivity.this,
						MResource.getIdByName(this, "string",
								"fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			} else if (code == 2) {

				JSONObject jsonObject = new JSONObject(json);
				String errorMsg = jsonObject.optString("data");
				Toast.makeText(FhPayPwdActivity.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
				sendBroadcast(new Intent("com.pay.blind.mobile.and.set.paypwd.failed"));
			} else {
				JSONObject jsonObject = new JSONObject(json);
				String errorMsg = jsonObject.optString("data");
				Toast.makeText(FhPayPwdActivity.this, errorMsg, Toast.LENGTH_SHORT)
						.show();

			}
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(this, MResource.getIdByName(this, "string",
					"fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}

	}

	private void dealPay(int code, String json) {

		if (code == 0) {
			// The progress dialog stays up through the user-info request that follows a successful
			// payment.
			getUserInfo();

		} else {
			// The network-failure text is the fallback; the server's "data" text replaces it, and
			// the password is cleared, only when the reply parses as JSON.
			String error = getString(MResource.getIdByName(this, "string",
					"fh_net_work_connect_fail_text"));
			try {
				JSONObject jsonObject = new JSONObject(json);
				error = jsonObject.optString("data");
				mGridPasswordView.clearPassword();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dealPayError(error);
		}

	}

	/**
	 * In pay mode the error is shown as a toast and the screen stays open for another try; in
	 * other modes it is broadcast and the screen finishes.
	 */
	public void dealPayError(String str) {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mType == PAY_PWD_PAY) {
			Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
		} else {
			sendPayErrorBrocast();

		}
	}

	/**
	 * Replies are matched by the method name given to setMethod. The Mirivan-pay branch leaves the
	 * progress dialog to dealPay.
	 */
	public void onRequest(String method, int code, String json) {
		// Every reply is logged before dispatch.
		LogManager.e("====" + json);
		if (method.equals("User-editPayPwd")) {
			// 修改和设置支付密码时返回
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			dealResetPwd(code, json);
		} else if (method.equals("Mirivan-pay")) {
			// 支付接口返回
			dealPay(code, json);
		}else if(method.equals("Order-create")){
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			try {
				if(code == 0){
					JSONObject jsonObject=new JSONObject(json);
					// getJSONObject throws when "data" is missing or not an object, and the catch
					// then reports a payment error.
					JSONObject jsonObject2=jsonObject.getJSONObject("data");
					mOrderNo=jsonObject2.optString("order_no");
					mSign = jsonObject2.optString("sign");
					// The dialog was just dismissed; payFHB shows it again with the paying
					// message.
					payFHB();
				}else{
					sendPayErrorBrocast();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sendPayErrorBrocast();
			}
			
			
		}else if(method.equals("User-userInfo")){
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Payment has already succeeded at this point, so the success broadcast and finish
			// happen whatever this reply's code is; only the cached user depends on code 0.
			if(code == 0){
				try {
					JSONObject jsonObject = new JSONObject(json);
					String dataStr = jsonObject.optString("data");
					PreferenceUtils.getInstance(this).setPrefrence("user", dataStr); // 保存用户信息到配置文件中
					mMiriVanPlayer= MiriVanPlayer.parsePlayer(dataStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent("com.fh.paypwd.successfull");
			sendBroadcast(intent);
			finish();
			
		}

	}

	/**
	 * 监听完成事件
	 */
	public void doCompleteEvent() {

		String password = mGridPasswordView.getPassWord();
		if (StringUtils.isBlank(password)) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_paypwd_null_str"), Toast.LENGTH_SHORT).show();
			return;
		}
		// Partial input is rejected here, so requests only ever carry a password of
		// GridPasswordView.PASSWORD_LENGTH characters.
		if (password.length() != GridPasswordView.PASSWORD_LENGTH) {
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_reset_paypwd_pwd_promt"), Toast.LENGTH_SHORT).show();
			return;
		}
		// The three non-pay types share restPayPwd, and dealResetPwd tells them apart later; a
		// type outside the four constants does nothing.
		switch (mType) {
		case PAY_PWD_PAY:
			this.payFHB();
			break;
		case PAY_PWD_SET:
			this.restPayPwd();
			break;
		case PAY_PWD_RESET:
			this.restPayPwd();
			break;
		case PAY_PWD_RESET_NOPAY:
			this.restPayPwd();
		}

	}

	/**
	 * 创建金额订单
	 */
	protected void createOrderInfo() {
		// Without a login the screen finishes with a toast and sends no error broadcast.
		if (!MiriVanGameApi.getInstance().IsLogin()) {
			Toast.makeText(
					this,
					getString(MResource.getIdByName(this, "string",
							"fh_pay_error_no_login_str")), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			if (null == mProgressDialog) {
				mProgressDialog = new ProgressDialog(FhPayPwdActivity.this);
				mProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			mProgressDialog.setMessage("重置支付密码成功，正创建订单...");
			mProgressDialog.show();

			String token = "";
			String wifiName = Utils.getWifiInfoName(this);

				mNetAsyn = new NetWorkAsyn(getApplicationContext());
				mNetAsyn.setMethod("Order-create");
				mNetAsyn.setmResult(FhPayPwdActivity.this);
				// The eleven arguments are positional, so their order must match what the
				// Order-create request expects.
				if(Utils.isChangeMethod())
					mNetAsyn.execute(mAppkey_id, mSubject, mBody,
							mMoney + "", mApp_order_no, mPay_by, mExt, "", token, wifiName,"0");
				else
					mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mAppkey_id, mSubject, mBody,
							mMoney + "", mApp_order_no, mPay_by, mExt, "", token, wifiName,"0");
				
			
		} else {

			// Offline order creation is reported the same way as a failed payment.
			sendPayErrorBrocast();
		}
	}

	/**
	 * 充值失败
	 */
	public void sendPayErrorBrocast() {
		// The broadcast is sent before finishing so that the screen that launched this one learns
		// of the failure.
		Intent intent = new Intent("com.fh.reset.paypwd.successfull.pay.error");
		sendBroadcast(intent);
		finish();

	}

	public void onClick(View v) {

		// Ids come from MResource lookups at runtime rather than constants, which is why this is
		// an if/else chain.
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_set_paypwd_btn")) {

			doCompleteEvent();

		} else if (id == MResource.getIdByName(this, "id", "fh_back")) {

			finish();

		} else if (id == MResource.getIdByName(this, "id",
				"fh_set_paypwd_forget_pwd_textview")) {

			// Handling of a forgotten password is left to whoever receives this broadcast; this
			// screen closes.
			Intent intent = new Intent("com.fh.forget.paypwd");
			sendBroadcast(intent);
			finish();
		}
		
		
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context arg0, Intent arg1) {
			FhPayPwdActivity.this.finish();
		}
	};
	protected void onDestroy() {
		super.onDestroy();
		// The custom keyboard is closed first so it does not outlive the screen.
		if (fhKeyBoard.getKeyboardState()) {
			fhKeyBoard.hideKeyboard();
		}
		// A request still in flight is dropped, so its reply cannot show the dialog again.
		if (mNetAsyn != null) {
			mNetAsyn.cancel(true);
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Reverses onStart's stopService, but only when logged in and
		// Utils.checkActivityIsExit(this) is false.
		if (MiriVanGameApi.getInstance().IsLogin() && !Utils.checkActivityIsExit(this)) {
			MiriVanGameApi.showFloatView();
		}
		// Pairs with the registration in onCreate; the receiver stays registered for the
		// activity's whole life.
		unregisterReceiver(this.mBroadcastReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press only closes the custom keyboard; a press with the keyboard hidden
		// gets default handling, which finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    		if(fhKeyBoard.getKeyboardState()){
    			fhKeyBoard.hideKeyboard();
    			return true;
    		}else{
    			return super.onKeyDown(keyCode, event);
    		}
    	}
		return super.onKeyDown(keyCode, event);
	}
}
