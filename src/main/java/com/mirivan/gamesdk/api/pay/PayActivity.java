/*
 * Runs the payment screen: it takes an order from the launching intent and pays it by the Alipay
 * PayTask, by WePay, or from the player's feihuobi balance behind a pay password. initData reads
 * the order, registers a receiver for password and session broadcasts, and asks the server to
 * convert the amount into feihuobi. onRequest handles both that reply and the later order-creation
 * reply, telling them apart by method name. The static CUR_TYPE, set by showView when a radio
 * button changes, decides which flow the pay button and the order reply follow. Outcomes are
 * stored in mPayCode before finishing or before dealPayError, and onDestroy hands mPayCode and the
 * order fields to the listener taken from the application.
 */
package com.mirivan.gamesdk.api.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mirivan.gamesdk.api.BuyMirivanMoneyActivity;
import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.MiriVanGameApplication;
import com.mirivan.gamesdk.api.callback.OnPayFinishedListener;
import com.mirivan.gamesdk.api.callback.PayResult;
import com.mirivan.gamesdk.api.callback.ZfbResult;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.info.FhBindPhoneActivity;
import com.mirivan.gamesdk.api.info.FhPayPwdActivity;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.stats.MobileStats;
import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FHRadioGroup;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.view.FhPayAgreementDialog;
import com.mirivan.gamesdk.api.view.FhPayResultDialog;
import com.mirivan.gamesdk.api.view.FhRestPayPwdDialog;
import com.wangyin.wepay.TradeInfo;
import com.wangyin.wepay.TradeResultInfo;
import com.wangyin.wepay.WePay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class PayActivity extends Activity implements View.OnClickListener,
		OnRequestResult {
	private ImageButton mBackButton;
	private TextView mMoreTextView;
	private FHRadioGroup mPayRadioGroup;
	private RadioButton mZFButton, mYLButton, mFHBButton;
	private TextView mMoneyTextView;
	private TextView mTextView;
	private Button mPayButton;
	private FhCommonDialog mBackDialog, mFHBDialog;
	/**
	 * Order fields copied from the launching intent's extras in initData. They are sent unchanged
	 * with the order-create request and reported back in onDestroy.
	 */
	private String mSubject, mBody, mApp_order_no, mExt;
	/**
	 * Zero until initData reads the "money" extra. A positive value is what makes later initData
	 * calls only refresh the amount text.
	 */
	private float mMoney;
	private ProgressDialog mProgressDialog;
	private NetWorkAsyn mNetAsyn;
	private FhPayResultDialog mPayResultDialog;
	/**
	 * Payment channel name sent with the order-create request and the stats call. showView and
	 * freshView switch it between "alipay", "jd" and "feihuobi" to match CUR_TYPE.
	 */
	private String mAppkey_id, mPay_by = "alipay";
	// 充值回调接口
	public OnPayFinishedListener mFinishedListener;
	private MiriVanPlayer mMiriVanPlayer;
	private FhRestPayPwdDialog mFhRestPayPwdDialog;
	/**
	 * These three values are used both as the showView mode and as the integer stored under the
	 * "paytype" preference.
	 */
	protected final int SHOW_ZFB = 0;
	protected final int SHOW_YL = 1;
	protected final int SHOW_FHB = 2;
	/**
	 * Static, so one value is shared by every instance and kept after the activity is destroyed.
	 * It starts at 0, which equals SHOW_ZFB.
	 */
	private static int CUR_TYPE;
	/**
	 * The message code that the Alipay worker thread posts to mHandler, so handleMessage can tell
	 * its result apart from other messages.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * The launching intent's extras. initData keeps them so dealPaypWD can forward the whole order
	 * to the pay-password screen, so dealPaypWD needs initData to have run first.
	 */
	private Bundle mBundle;
	private FhCommonDialog mDialog;
	private boolean mModifyState;
	private TextView mXieYiTextView;
	// 是否是横屏
	private boolean mLandSpace;
	// 飞币支付部分
	private LinearLayout mFHBLinearLayout;
	// 所需飞币数量
	private TextView mNeedFHBNumTextView;
	// 竖屏布局余额
	private TextView mBalanceTextView;
	// 横屏布局可用飞币
	private TextView mFHBProTextView;
	// 折扣
	private TextView mDicountTextView;
	// 竖屏布局所需飞币
	private TextView mFHBTitleTextView;
	// 充值结果码 1表示成功，0表示失败，-1表示网络或服务器错误，-4表示用户取消，-5表示关闭
	private int mPayCode;
	// 折扣
	private String mDiscount;
	// 兑换成飞币的金额
	private int mFHBMoney;
	// 协议对话框的宽高
	int width, height;
	/**
	 * Gets the actions registered in initData and turns them into a result code, a dialog or a
	 * pay-password screen. The order-creation request itself never passes through here.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The close action reports -5, the code for "closed"; onDestroy then passes that code
			// to the listener.
			if ("com.fh.game.sdk.close".equals(action)) {
				mPayCode = -5;
				finish();
			} else if ("com.fh.forget.paypwd".equals(action)) {
				showRestPayPwdDialog(FhRestPayPwdDialog.PAY_PWD_FORGETPWD);
			} else if ("com.pay.blind.mobile".equals(action)) {
				String smscode = intent.getStringExtra("smscode");
				// After the phone is bound, the pay password page opens to set a password with the
				// received SMS code.
				dealPaypWD(FhPayPwdActivity.PAY_PWD_SET, smscode, null, null);
			} else if ("com.pay.blind.mobile.and.set.paypwd.failed"
					.equals(action)) {
				showRestPayPwdDialog(FhRestPayPwdDialog.PAY_PWD_SETPWD);
			} else if ("com.fh.paypwd.successfull".equals(action)) {
				mPayCode = 1;
				finish();
			} else if ("com.fh.reset.paypwd.successfull.pay.error"
					.equals(action)) {
				// mPayCode is set before dealPayError so the failure code is kept even though the
				// activity stays open with the error dialog.
				mPayCode = 0;
				String error = PayActivity.this.getString(MResource
						.getIdByName(PayActivity.this, "string",
								"fh_reset_paypwd_suessfull_str"))
						+ "但"
						+ PayActivity.this.getString(MResource.getIdByName(
								PayActivity.this, "string",
								"fh_pay_failed_title_str"));
				dealPayError(error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is picked from the current orientation, and the orientation is then locked to
		// it, so that mLandSpace and the views found by initView match the layout in use.
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_fhb_pay_layout_p"));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mLandSpace = false;
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(MResource
					.getIdByName(this, "layout", "fh_pay_layout"));
			mLandSpace = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		initView();
		initData();
		// 默认选中上次的支付方式
		int lastPaytype = PreferenceUtils.getInstance(this).getInt(
				"paytype", SHOW_ZFB);
		if (lastPaytype == SHOW_ZFB) {
			mZFButton.setChecked(true);
		} else if (lastPaytype == SHOW_YL) {
			mYLButton.setChecked(true);
		} else if (lastPaytype == SHOW_FHB) {
			mFHBButton.setChecked(true);
		}
		// The stored choice is read first and then reset to SHOW_ZFB. Later writes by the order
		// reply or dealPaypWD are what onConfigurationChanged restores, and onDestroy resets it
		// again.
		PreferenceUtils.getInstance(this).setPrefrence("paytype", SHOW_ZFB);
		initDisplay();
	}

	/**
	 * Sets up DisplayUtil's density and window size, then sizes the agreement dialog to 80% of the
	 * window. For example, 1080x1920 pixels gives width 864 and height 1536.
	 */
	private void initDisplay() {
		DisplayMetrics dm =new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        DisplayUtil.setDensity(dm.density);
        DisplayUtil.setScaledDensity(dm.scaledDensity);
        DisplayUtil.setWinSize(dm.widthPixels, dm.heightPixels);  
        width = (int)(DisplayUtil.Winwidth * 0.8f);   
        height = (int)(DisplayUtil.Winheight * 0.8f);  
	}

	/**
	 * 绑定view
	 */
	private void initView() {
		mBackButton = (ImageButton) findViewById(MResource.getIdByName(this,
				"id", "fh_top_back"));
		mBackButton.setOnClickListener(this);

		mMoreTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_top_more"));
		mMoreTextView.setOnClickListener(this);

		mPayRadioGroup = (FHRadioGroup) findViewById(MResource.getIdByName(
				this, "id", "fh_pay_radiogroup"));
		mZFButton = (RadioButton) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_zfb_btn"));
		mYLButton = (RadioButton) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_yl_btn"));
		mFHBButton = (RadioButton) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_fhb_btn"));

		mMoneyTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_money_text"));
		mTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_pay_zfb_layput"));

		mXieYiTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_xieyi_layput"));
		mXieYiTextView.setOnClickListener(this);

		// 选择支付方式点击监听
		mPayRadioGroup
				.setOnCheckedChangeListener(new FHRadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(FHRadioGroup group,
							int checkedId) {
						// Resource ids are looked up by name at run time through MResource, so
						// they are compared with if/else rather than a switch on constants.
						if (checkedId == MResource.getIdByName(
								PayActivity.this, "id", "fh_pay_zfb_btn")) {
							PayActivity.this.showView(SHOW_ZFB);
						} else if (checkedId == MResource.getIdByName(
								PayActivity.this, "id", "fh_pay_fhb_btn")) {
							PayActivity.this.showView(SHOW_FHB);
						} else if (checkedId == MResource.getIdByName(
								PayActivity.this, "id", "fh_pay_yl_btn")) {
							PayActivity.this.showView(SHOW_YL);
						}
					}
				});
		// 充值按钮
		mPayButton = (Button) findViewById(MResource.getIdByName(this, "id",
				"fh_pay_button"));

		mPayButton.setOnClickListener(this);

		// fhb支付的view
		mFHBLinearLayout = (LinearLayout) findViewById(MResource.getIdByName(
				this, "id", "fh_pay_fhb_layout"));
		// 所需飞币数量
		mNeedFHBNumTextView = (TextView) findViewById(MResource.getIdByName(
				this, "id", "fh_pay_fhb_num_text"));
		// 折扣信息
		mDicountTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_fhb_dicount_button"));

		// Each orientation has its own views: in landscape mFHBTitleTextView and mBalanceTextView
		// stay null, and in portrait mFHBProTextView does. showFHBPayView reads only the ones for
		// the current mLandSpace.
		if (mLandSpace) {
			// 提示信息
			mFHBProTextView = (TextView) findViewById(MResource.getIdByName(
					this, "id", "fh_pay_fhb_pro_layput"));
		} else {
			// 所需飞币
			mFHBTitleTextView = (TextView) findViewById(MResource
					.getIdByName(this, "id", "fh_fhb_name_title_layout"));
			// 飞币余额
			mBalanceTextView = (TextView) findViewById(MResource.getIdByName(
					this, "id", "fh_fhb_balance_num_layout"));
		}
	}

	/**
	 * 根据支付方式，需要做出相应的动作
	 * 
	 * @param type
	 */
	public void showView(int type) {
		// CUR_TYPE is set before the switch, so any other value still changes CUR_TYPE even though
		// the default case leaves mPay_by and the views untouched.
		CUR_TYPE = type;
		switch (type) {
		case SHOW_ZFB:
			mPay_by = "alipay";
			showFHBPayView(false, String.format(getString(MResource
					.getIdByName(this, "string", "fh_pay_prompt_str")),
					getString(MResource.getIdByName(this, "string",
							"fh_pay_zfb_str"))));
			break;
		case SHOW_YL:
			mPay_by = "jd";
			showFHBPayView(
					false,
					getString(MResource.getIdByName(this, "string",
							"fh_pay_yl_promt_str")));
			break;
		case SHOW_FHB:
			mPay_by = "feihuobi";
			// The player is loaded only if onResume has not already done so, because
			// showFHBPayView reads its feihuobi count.
			if (mMiriVanPlayer == null) {
				mMiriVanPlayer = MiriVanGameApi.getUserInfo();
			}
			showFHBPayView(true, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 飞币支付的显示的内容
	 * 
	 * @param isFHB
	 */
	public void showFHBPayView(boolean isFHB, String content) {
		// In feihuobi mode, mFHBMoney > 0 means the conversion reply has arrived. Only then are
		// the needed amount, the discount and the balance shown. Otherwise the feihuobi section is
		// hidden.
		if (isFHB) {
			if (mFHBMoney > 0) {
				mFHBLinearLayout.setVisibility(View.VISIBLE);
				mNeedFHBNumTextView
						.setText(String.valueOf(mFHBMoney));
				mTextView.setVisibility(View.VISIBLE);
				// mDiscount is non-null only when the server's original price was higher than the
				// converted price. A null value hides the discount label.
				if (mDiscount != null) {
					mDicountTextView.setVisibility(View.VISIBLE);
					mDicountTextView.setText(mDiscount);
				} else {
					mDicountTextView.setVisibility(View.GONE);
				}
				if (mLandSpace) {
					mFHBProTextView.setVisibility(View.VISIBLE);
					mTextView.setText(String.format(
							getString(MResource.getIdByName(this, "string",
									"fh_pay_balance_fhb_str")),
							String.valueOf((int) mMiriVanPlayer
									.getFeihuobi_count())));
				} else {
					mTextView.setText(getString(MResource.getIdByName(this,
							"string", "fh_pay_fhb_promt")));
					// In portrait, the feihuobi title switches between two fixed ARGB colours:
					// this one when feihuobi is selected, and the 0xff666666 value in the other
					// branch when it is not.
					mFHBTitleTextView
							.setTextColor(0xffff6707);
					mBalanceTextView.setVisibility(View.VISIBLE);
					mBalanceTextView.setText(String.format(
							getString(MResource.getIdByName(this, "string",
									"fh_pay_balance_fhb_str")),
							String.valueOf((int) mMiriVanPlayer
									.getFeihuobi_count())));
				}
			} else {
				// No converted amount is available yet, or the server returned 0. In landscape,
				// mTextView is made INVISIBLE rather than GONE, so it still takes up its space in
				// the layout.
				mFHBLinearLayout.setVisibility(View.GONE);
				if (mLandSpace) {
					mTextView.setVisibility(View.INVISIBLE);
					mFHBProTextView.setVisibility(View.VISIBLE);
				} else {
					mTextView.setText(getString(MResource.getIdByName(this,
							"string", "fh_pay_fhb_promt")));
					mFHBTitleTextView
							.setTextColor(0xffff6707);
					mBalanceTextView.setVisibility(View.GONE);
				}
			}
		} else {
			// For the other two channels, content is the prompt text built by showView or
			// freshView.
			mTextView.setText(content);
			if (mLandSpace) {
				mFHBLinearLayout.setVisibility(View.GONE);
				mTextView.setVisibility(View.VISIBLE);
				mFHBProTextView.setVisibility(View.INVISIBLE);
			} else {
				// In portrait, the feihuobi amount and balance stay visible even when another
				// channel is selected, as long as a converted amount exists. Only the title colour
				// changes.
				if (mFHBMoney > 0) {
					mFHBLinearLayout.setVisibility(View.VISIBLE);
					mNeedFHBNumTextView.setText(String
							.valueOf(mFHBMoney));
					mBalanceTextView.setVisibility(View.VISIBLE);
					if (mDiscount != null) {
						mDicountTextView.setVisibility(View.VISIBLE);
						mDicountTextView.setText(mDiscount);
					} else {
						mDicountTextView.setVisibility(View.GONE);
					}
					mBalanceTextView.setText(String.format(
							getString(MResource.getIdByName(this, "string",
									"fh_pay_balance_fhb_str")),
							String.valueOf((int) mMiriVanPlayer
									.getFeihuobi_count())));
				} else {
					mFHBLinearLayout.setVisibility(View.GONE);
					mDicountTextView.setVisibility(View.GONE);
				}
				mFHBTitleTextView
						.setTextColor(0xff666666);
			}

		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 已初始化过时只刷新金额显示
		if (mMoney > 0) {
			// Calls made after the first, such as from onConfigurationChanged, reach this early
			// return. The order, the receiver registration and the conversion request are then not
			// repeated.
			if (mMoneyTextView != null) {
				mMoneyTextView.setText(String.valueOf(mMoney));
			}
			return;
		}
		mAppkey_id = MiriVanGameApplication.getFH_APP_ID();
		mBundle = getIntent().getExtras();
		// mBundle is used without a null check, so this activity expects to be started with extras
		// holding subject, body, money, app_order_no and ext.
		mSubject = mBundle.getString("subject");
		mBody = mBundle.getString("body");
		mMoney = mBundle.getFloat("money");
		mApp_order_no = mBundle.getString("app_order_no");
		mMoneyTextView.setText(String.valueOf(mMoney));
		mExt = mBundle.getString("ext");
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(MResource.getIdByName(this,
				"string", "fh_pay_create_order_str")));

		MiriVanGameApplication miriVanGameApplication = (MiriVanGameApplication) getApplication();
		// The listener comes from the application object. onDestroy calls it once and then clears
		// it.
		mFinishedListener = miriVanGameApplication.getFinishedListener();

		IntentFilter intentFilter = new IntentFilter("com.fh.game.sdk.close");
		intentFilter.addAction("com.fh.forget.paypwd");
		intentFilter.addAction("com.pay.blind.mobile");
		intentFilter.addAction("com.pay.blind.mobile.and.set.paypwd.failed");
		intentFilter.addAction("com.fh.paypwd.successfull");
		intentFilter.addAction("com.fh.reset.paypwd.successfull.pay.error");
		// Only broadcasts sent from inside this app reach the receiver: from API 33 it is registered
		// as not exported, before that only senders holding the app's signature permission reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		// On first creation no radio button has been checked yet, so mPay_by still holds its
		// initial "alipay" value when recorded here.
		MobileStats.onCreateOrder(getApplicationContext(), mApp_order_no,
				mSubject, mBody, String.valueOf(mMoney), mExt,
				mPay_by, MiriVanGameApplication.getFH_APP_ID());
		// The conversion reply comes back asynchronously through onRequest. Until then mFHBMoney
		// stays 0. If the user is not logged in the activity finishes, and without a network no
		// request is sent.
		moneyToFeihuobi();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TAG", "resultCode:" + resultCode);
		// 1为发起WePay支付时的请求码
		if (requestCode == 1) {
			// Only result code 0 is handled. Other result codes, and a missing payResult extra,
			// leave the activity open with mPayCode unchanged.
			if (resultCode == 0) {
				if (data == null || data.getExtras() == null) {
					return;
				}
				TradeResultInfo tradeResultInfo = (TradeResultInfo) data
						.getExtras().getSerializable("payResult");
				if (tradeResultInfo != null) {
					// A resultStatus of 1 counts as success. Any other status, or a missing
					// TradeResultInfo, is reported as a failure with code 0.
					int status = tradeResultInfo.resultStatus;
					if (status == 1) {
						mPayCode = 1;
						// This saved token is read back by createOrderInfo and sent with later
						// "jd" orders.
						PreferenceUtils.getInstance(this).setPrefrence("token", tradeResultInfo.token);
						finish();
					} else {
						mPayCode = 0;
						dealPayError(getString(MResource.getIdByName(this,
								"string", "fh_pay_failed_content_error_str")));
					}
				} else {
					mPayCode = 0;
					dealPayError(getString(MResource.getIdByName(this, "string",
							"fh_pay_failed_content_error_str")));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Views are told apart by name-resolved ids. The back arrow goes through the same
		// confirmation as the hardware back key.
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			showBackDialog();
		} else if (id == MResource.getIdByName(this, "id", "fh_top_more")) {
			if (!MiriVanGameApi.getInstance().IsLogin()) {
				Toast.makeText(
						this,
						getString(MResource.getIdByName(this, "string",
								"fh_pay_error_no_login_str")), Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}

			Intent intent = new Intent(this, PayHistoryActivity.class);
			startActivity(intent);
		} else if (id == MResource.getIdByName(this, "id", "fh_pay_button")) {
			// Alipay and "jd" both go straight to order creation. onRequest later branches on
			// CUR_TYPE to start the matching SDK.
			switch (CUR_TYPE) {
			case SHOW_ZFB:
				createOrderInfo();
				break;
			case SHOW_YL:
				createOrderInfo();
				break;
			case SHOW_FHB:
				// Affordability check: for example, needing 50 with a balance of 30 opens the
				// buy-feihuobi dialog, while needing 30 with a balance of 50 goes on to the
				// password checks.
				if (mFHBMoney <= mMiriVanPlayer.getFeihuobi_count()) {
					// Without a pay password the user must set one first. That means binding a
					// phone if none is on record, or else using the reset dialog in PAY_PWD_SETPWD mode.
					if (mMiriVanPlayer.isPay_password()) {
						createOrderInfo();
					} else {
						if (StringUtils.isBlank(mMiriVanPlayer.getMobile())) {
							showBlindMobile();
						} else {
							showRestPayPwdDialog(FhRestPayPwdDialog.PAY_PWD_SETPWD);
						}
					}
				} else {
					showNoFHBDialog();
				}
				break;
			default:
				break;
			}

		} else if (id == MResource.getIdByName(this, "id", "fh_pay_xieyi_layput")) {
            // Uses the 80%-of-window size computed in initDisplay.
            FhPayAgreementDialog fhPayAgreementDialog = new FhPayAgreementDialog(this, width, height, MResource.getIdByName(this, "style",
					"fh_dialog_style"));

			fhPayAgreementDialog.show();
			fhPayAgreementDialog.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * 是否绑定手机
	 * 
	 */
	public void showBlindMobile() {

		// The dialog is created once and reused. The click listener is set again on every show, so
		// only the latest listener is active.
		if (mDialog == null) {
			mDialog = new FhCommonDialog(this, MResource.getIdByName(this,
					"style", "fh_dialog_style"),
					getString(MResource.getStringId(this,
							"fh_userinfo_safe_promt_str")),
					getString(MResource.getStringId(this,
							"fh_bind_phone_pay_promt")));
		}

		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.showBlindMobileByPay();
		mDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int id = v.getId();
				if (id == MResource.getIdByName(PayActivity.this, "id",
						"fh_dialog_ok")) {
					// After binding, the receiver's "com.pay.blind.mobile" action carries the SMS
					// code on to setting the pay password.
					Intent intent = new Intent(PayActivity.this,
							FhBindPhoneActivity.class);
					intent.putExtra("flag", 1);
					startActivity(intent);
				} else if (id == MResource.getIdByName(PayActivity.this, "id",
						"fh_dialog_cancel")) {
				}
				mDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the activity closes only after the user
		// confirms in showBackDialog, which then records code -4.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showBackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 向服务器创建订单
	 */
	protected void createOrderInfo() {
		// Not being logged in ends the screen with no result code set, so onDestroy reports
		// mPayCode's initial value of 0.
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
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			// The token is sent only for "jd" orders. Other channels send an empty string in the
			// same position.
			String token = "";
			if (CUR_TYPE == SHOW_YL) {
				token = PreferenceUtils.getInstance(this).getString("token", "");
			}

			String wifiName = Utils.getWifiInfoName(this);
			mNetAsyn = new NetWorkAsyn(getApplicationContext());
			mNetAsyn.setMethod("Order-create");
			mNetAsyn.setmResult(this);
			// Utils.isChangeMethod picks plain execute or the shared executor. Either way the
			// reply arrives through onRequest with the method "Order-create".
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(mAppkey_id, mSubject, mBody,
						String.valueOf(mMoney), mApp_order_no, mPay_by, mExt,
						"", token, wifiName, "0");
			} else {
				// The arguments are positional, so their order must match what NetWorkAsyn expects
				// for "Order-create".
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						mAppkey_id, mSubject, mBody,
						String.valueOf(mMoney), mApp_order_no, mPay_by, mExt,
						"", token, wifiName, "0");
			}
		} else {
			// The network check fails before any request is sent. This records -1, the
			// network-or-server error code.
			mPayCode = -1;
			dealPayError(getString(MResource.getIdByName(this, "string",
					"fh_pay_failed_content_neterror_str")));
		}
	}

	/**
	 * 飞币兑换
	 */
	protected void moneyToFeihuobi() {
		if (!MiriVanGameApi.getInstance().IsLogin()) {
			Toast.makeText(
					this,
					getString(MResource.getIdByName(this, "string",
							"fh_pay_error_no_login_str")), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		// With no network this returns silently. mFHBMoney then stays 0 and the feihuobi section
		// stays hidden.
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			mNetAsyn = new NetWorkAsyn(getApplicationContext());
			mNetAsyn.setMethod("AppDiscount-moneyToFeihuobi");
			mNetAsyn.setmResult(this);
			if (Utils.isChangeMethod()) {
				// This reuses mNetAsyn, which also holds order requests. Replies are told apart by
				// method name in onRequest, not by which object sent them.
				mNetAsyn.execute(mAppkey_id, String.valueOf(mMoney));
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						mAppkey_id, String.valueOf(mMoney));
			}
		}
	}

	/**
	 * 调用支付宝充值方法
	 * 
	 * @param orderInfo
	 */
	public void pay(String orderInfo) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. Its result
		// string is posted to mHandler to be handled on the main thread.
		final String str = orderInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(str);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		// The floating window service is stopped while Alipay is in front. mHandler, or onDestroy,
		// shows the float view again afterwards.
		Intent floatService = new Intent(this, FloatWindowService.class);
		stopService(floatService);
	}

	/**
	 * 充值结果处理
	 */
	private Handler mHandler = new Handler() {
		// Created in a field initializer without a Looper argument, so it binds to the main thread
		// that constructs the activity. UI work in handleMessage runs there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The float view is shown again only when Utils.checkActivityIsExit returns false
				// and the user is logged in.
				if (!Utils.checkActivityIsExit(PayActivity.this)) {
					if (MiriVanGameApi.getInstance().IsLogin()) {
						MiriVanGameApi.showFloatView();
					}
				}

				ZfbResult payResult = new ZfbResult((String) msg.obj);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// Only the status "9000" counts as success and finishes with code 1. "8000" shows
				// the fh_pay_failed_resulting_str message, and any other status shows the generic
				// error. Both record code 0.
				if (TextUtils.equals(resultStatus, "9000")) {
					mPayCode = 1;
					finish();
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						mPayCode = 0;
						dealPayError(getString(MResource.getIdByName(
								PayActivity.this, "string",
								"fh_pay_failed_resulting_str")));
					} else {
						mPayCode = 0;
						dealPayError(getString(MResource.getIdByName(
								PayActivity.this, "string",
								"fh_pay_failed_content_error_str")));
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 显示退出充值dialog询问是否真的要退出充值
	 */
	public void showBackDialog() {
		if (mBackDialog == null) {
			mBackDialog = new FhCommonDialog(this, MResource.getIdByName(this,
					"style", "fh_dialog_style"), getString(MResource
					.getStringId(this, "fh_pay_dialog_content_str")));
		}
		mBackDialog.show();
		mBackDialog.setCanceledOnTouchOutside(true);
		mBackDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int id = v.getId();
				if (id == MResource.getIdByName(PayActivity.this, "id",
						"fh_dialog_ok")) {
					mPayCode = -4;
					finish();
				} else if (id == MResource.getIdByName(PayActivity.this, "id",
						"fh_dialog_cancel")) {
				}
				mBackDialog.dismiss();
			}
		});
	}

	/**
	 * 网络请求结果处理
	 */
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		// Both network requests report here. The method string decides whether this is the order
		// reply or the feihuobi conversion reply.
		if (method.equals("Order-create")) {
			try {
				// Code 0 is the success path. The spinner is dismissed before parsing, so a parse
				// failure below still shows its error dialog with no spinner.
				if (code == 0) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					JSONObject jsonObject = new JSONObject(json);
					if (CUR_TYPE == SHOW_YL) {
						jsonObject = jsonObject.getJSONObject("data");
						// tradeAmount defaults to 1 when the field is missing. Other missing
						// fields become empty strings through optString.
						payYL(jsonObject.optString("token"),
								jsonObject.optString("merchantNum"),
								jsonObject.optString("tradeNum"),
								jsonObject.optString("tradeTime"),
								jsonObject.optLong("tradeAmount", 1),
								jsonObject.optString("currency"),
								jsonObject.optString("notifyUrl"),
								jsonObject.optString("merchantSign"));
						// "paytype" is stored once the SDK is launched, so a configuration change
						// keeps this channel selected.
						PreferenceUtils.getInstance(this).setPrefrence("paytype", CUR_TYPE);
					} else if (CUR_TYPE == SHOW_FHB) {
						jsonObject = jsonObject.getJSONObject("data");
						// The feihuobi order is not paid here. The order number and signature are
						// passed to the pay-password screen, where the payment continues.
						dealPaypWD(FhPayPwdActivity.PAY_PWD_PAY, null,
								jsonObject.optString("order_no"),
								jsonObject.optString("sign"));
					} else if (CUR_TYPE == SHOW_ZFB) {
						pay(jsonObject.optString("data"));
						PreferenceUtils.getInstance(this).setPrefrence("paytype", CUR_TYPE);
					}
				} else {
					// On a non-zero code the server's "data" text is shown if present, otherwise a
					// default server-error message.
					JSONObject jobj = new JSONObject(json);
					String data = jobj.getString("data");
					if (data == null || data.length() == 0) {
						data = getString(MResource.getIdByName(this, "string",
								"fh_pay_failed_content_server_error_str"));
					}
					dealPayError(data);
					// This is set after dealPayError. The order does not matter, because the
					// dialog does not read mPayCode.
					mPayCode = -1;
				}
			} catch (JSONException e) {
				// A malformed reply counts as a failure (code 0), not as a network error.
				e.printStackTrace();
				mPayCode = 0;
				dealPayError(getString(MResource.getIdByName(this, "string",
						"fh_pay_failed_content_error_str")));
			}
		} else if (method.equals("AppDiscount-moneyToFeihuobi")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				jsonObject = jsonObject.getJSONObject("data");
				if (jsonObject != null) {

					// mFHBMoney is the converted price and ori_feihuobi is the price before
					// discount. For example, 90 against 100 turns the "discount" field into
					// mDiscount, while equal values clear it.
					mFHBMoney = jsonObject.getInt("feihuobi");

					int ori_feihuobi = jsonObject.getInt("ori_feihuobi");

					if (ori_feihuobi > mFHBMoney) {
						mDiscount = Utils.numTOChinaNum(jsonObject
								.getString("discount"));
					} else {
						mDiscount = null;
					}
					// The view is refreshed because this reply can arrive after the radio button
					// has already drawn the feihuobi section with the old amount.
					freshView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 银联充值开始支付
	 * 
	 * @param token
	 * @param merchantNum
	 * @param tradeNum
	 * @param tradeTime
	 * @param tradeAmount
	 * @param currency
	 * @param notifyUrl
	 * @param merchantSign
	 */
	public void payYL(String token, String merchantNum, String tradeNum,
			String tradeTime, long tradeAmount, String currency,
			String notifyUrl, String merchantSign) {
		// Name and description come from the intent's subject and body. The amount, signature and
		// other trade fields come from the order-create reply.
		TradeInfo tradeInfo = new TradeInfo();
		tradeInfo.token = token;
		tradeInfo.merchantNum = merchantNum;
		tradeInfo.tradeNum = tradeNum;
		tradeInfo.tradeName = mSubject;
		tradeInfo.tradeDescription = mBody;
		tradeInfo.tradeTime = tradeTime;
		tradeInfo.tradeAmount = tradeAmount;
		tradeInfo.currency = currency;
		tradeInfo.notifyUrl = notifyUrl;
		tradeInfo.merchantSign = merchantSign;
		// pay为WePay的方法，发起支付，请求码为1
		String message = WePay.pay(this, tradeInfo, 1);
		// A non-empty return from WePay.pay is shown as a toast. The payment outcome itself
		// arrives later in onActivityResult.
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示支付失败对话框
	 * 
	 * @param content
	 */
	public void dealPayError(String content) {
		// Shared by every failure path. It closes the order spinner if it is open and reuses one
		// result dialog, so a repeated failure only replaces its text.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mPayResultDialog == null) {
			mPayResultDialog = new FhPayResultDialog(PayActivity.this,
					MResource.getIdByName(this, "style", "fh_dialog_style"));

		}
		mPayResultDialog.show();
		mPayResultDialog.setContent(content);
		// Touching outside does not close it. The dialog button is the only way out, and
		// dismissing it keeps the activity open for another try.
		mPayResultDialog.setCanceledOnTouchOutside(false);
		mPayResultDialog
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();

						if (id == MResource.getIdByName(PayActivity.this, "id",
								"fh_dialog_cancel")) {

						}
						mPayResultDialog.dismiss();

					}
				});
	}

	/**
	 * 跳转到支付密码页面
	 * 
	 * @param type
	 * @param smscode
	 * @param order_no
	 * @param sign
	 */
	public void dealPaypWD(int type, String smscode, String order_no,
			String sign) {
		// Stores feihuobi as the last choice before leaving, so a configuration change restores it
		// while the pay-password screen is on top.
		PreferenceUtils.getInstance(this).setPrefrence("paytype", SHOW_FHB);
		Intent intent = new Intent(this, FhPayPwdActivity.class);
		intent.putExtra("smscode", smscode);
		intent.putExtra("type", type);
		intent.putExtra("orderNo", order_no);
		intent.putExtra("sign", sign);
		// The whole original extras bundle is forwarded, so the pay-password screen also gets
		// subject, money and the other order fields.
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	/**
	 * 从新设置余额密码的界面
	 * 
	 * @param type
	 */
	public void showRestPayPwdDialog(final int type) {
		// A new dialog is built on every call, unlike the other dialogs here. The reference is
		// cleared after a successful SMS check.
		mFhRestPayPwdDialog = new FhRestPayPwdDialog(this,
				MResource.getIdByName(this, "style", "fh_dialog_style"));
		mFhRestPayPwdDialog.show();
		mFhRestPayPwdDialog.showViewByType(type);
		mFhRestPayPwdDialog.setCanceledOnTouchOutside(false);
		mFhRestPayPwdDialog
				.setListen(new FhRestPayPwdDialog.SmsSuccessfullListen() {

					@Override
					public void successfull(String smscode) {
						// PAY_PWD_SETPWD, with no password yet, continues to setting one. Any other
						// mode, such as the forget-password broadcast's, continues to a reset.
						if (type == FhRestPayPwdDialog.PAY_PWD_SETPWD) {
							dealPaypWD(FhPayPwdActivity.PAY_PWD_SET, smscode, null,
									null);
						} else {
							dealPaypWD(FhPayPwdActivity.PAY_PWD_RESET, smscode, null, null);
						}
						mFhRestPayPwdDialog.dismiss();
						mFhRestPayPwdDialog = null;
					}

				});
	}

	/**
	 * 刷新界面
	 */
	public void freshView() {
		// Runs the same branches as showView without changing CUR_TYPE. It is used after resume
		// and after the conversion reply, when the amount or balance may have changed.
		if (CUR_TYPE == SHOW_FHB) {
			mPay_by = "feihuobi";
			showFHBPayView(true, null);
		} else if (CUR_TYPE == SHOW_ZFB) {
			mPay_by = "alipay";
			showFHBPayView(false, String.format(this.getString(MResource
					.getIdByName(this, "string", "fh_pay_prompt_str")), this
					.getString(MResource.getIdByName(this, "string",
							"fh_pay_zfb_str"))));
		} else if (CUR_TYPE == SHOW_YL) {
			mPay_by = "jd";
			showFHBPayView(
					false,
					this.getString(MResource.getIdByName(this, "string",
							"fh_pay_yl_promt_str")));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player is reloaded on every resume so the balance reflects purchases made on other
		// pages, such as BuyMirivanMoneyActivity.
		mMiriVanPlayer = MiriVanGameApi.getUserInfo();

		// Runs after initView in both onCreate and onConfigurationChanged, so the views that
		// freshView touches already exist.
		freshView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unlike onCreate, this rebuilds the layout without locking the orientation or resetting
		// the "paytype" preference.
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_fhb_pay_layout_p"));
			mLandSpace = false;
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(MResource
					.getIdByName(this, "layout", "fh_pay_layout"));
			mLandSpace = true;
		}
		initView();
		// initData returns early here once mMoney is set, so only the amount text is refreshed on
		// the new layout.
		initData();
		// 默认选中上次的支付方式
		int lastPaytype = PreferenceUtils.getInstance(this).getInt(
				"paytype", SHOW_ZFB);
		// The views are rebuilt, so the saved channel is checked again on the new radio buttons.
		if (lastPaytype == SHOW_ZFB) {
			mZFButton.setChecked(true);
		} else if (lastPaytype == SHOW_YL) {
			mYLButton.setChecked(true);
		} else if (lastPaytype == SHOW_FHB) {
			mFHBButton.setChecked(true);
		}
	}

	/**
	 * Shown when the balance is below the needed feihuobi. The dialog is created once, and its
	 * click listener is replaced on each show.
	 */
	public void showNoFHBDialog() {
		if (mFHBDialog == null) {
			mFHBDialog = new FhCommonDialog(this, MResource.getIdByName(this,
					"style", "fh_dialog_style"), getString(MResource
					.getStringId(this, "fh_buy_fhb_content")));
		}
		mFHBDialog.show();
		mFHBDialog.showFHBButton();
		mFHBDialog.setCanceledOnTouchOutside(true);
		mFHBDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int id = v.getId();
				if (id == MResource.getIdByName(PayActivity.this, "id",
						"fh_dialog_ok")) {
					// The balance bought there is picked up because onResume reloads the player
					// and refreshes the view on return.
					startActivity(new Intent(PayActivity.this, BuyMirivanMoneyActivity.class));
				} else if (id == MResource.getIdByName(PayActivity.this, "id",
						"fh_dialog_cancel")) {
				}
				mFHBDialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration made in the first initData call.
		unregisterReceiver(mBroadcastReceiver);
		if (!Utils.checkActivityIsExit(PayActivity.this)){
			if(MiriVanGameApi.getInstance().IsLogin())
			{
				MiriVanGameApi.showFloatView();
			}
		}
		if (!mModifyState) {
			if (mFinishedListener != null) {
				// The result is built from the fields as they are when the listener calls it. The
				// result code is mPayCode's last value, and getOutTradeNo always returns null.
				mFinishedListener.onPayResult(new PayResult() {
					
					@Override
					public String getOutTradeNo() {
						return null;
					}
					
					@Override
					public String getOrderName() {
						return mSubject;
					}
					
					@Override
					public String getOrderId() {
						return mApp_order_no;
					}
					
					@Override
					public float getMoney() {
						return mMoney;
					}
					
					@Override
					public int getCode() {
						return mPayCode;
					}
				});
				// Cleared so the listener from the application is not called again by this
				// instance.
				mFinishedListener = null;
			}
		}
		// Resets the stored choice so the next instance starts from SHOW_ZFB unless something
		// writes a new value first.
		PreferenceUtils.getInstance(this).setPrefrence("paytype", SHOW_ZFB);
	}
}
