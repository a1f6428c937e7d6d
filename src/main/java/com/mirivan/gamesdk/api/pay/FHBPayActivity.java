/*
 * Runs a payment screen for one game order. It reads the order from the launching Intent and lets
 * the player choose between the PayTask (Alipay SDK) flow and the WePay flow. It then asks the
 * server to create the order and passes the server's reply to the chosen SDK. createOrderInfo
 * starts a NetWorkAsyn request whose answer arrives in onRequest, which calls pay (PayTask on a
 * background thread, with the result posted to mHandler) or payYL (result returned in
 * onActivityResult). Outcomes are recorded in mPayCode, which onDestroy delivers once to the
 * application's OnPayFinishedListener. The fhbpaytype preference carries the chosen method across
 * configuration changes and is reset to SHOW_ZFB on create and on destroy.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.MiriVanGameApplication;
import com.mirivan.gamesdk.api.callback.OnPayFinishedListener;
import com.mirivan.gamesdk.api.callback.PayResult;
import com.mirivan.gamesdk.api.callback.ZfbResult;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.stats.MobileStats;
import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FHRadioGroup;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.view.FhPayAgreementDialog;
import com.mirivan.gamesdk.api.view.FhPayResultDialog;
import com.wangyin.wepay.TradeInfo;
import com.wangyin.wepay.TradeResultInfo;
import com.wangyin.wepay.WePay;

import org.json.JSONException;
import org.json.JSONObject;

public class FHBPayActivity extends Activity implements View.OnClickListener,
		OnRequestResult {
	private ImageButton mBackButton;
	private TextView mMoreTextView;
	private FHRadioGroup mPayRadioGroup;
	private RadioButton mZFButton;
	private RadioButton mYLButton;
	private TextView mMoneyTextView;
	private TextView mTextView;
	/**
	 * Values for CUR_TYPE and the fhbpaytype preference: SHOW_ZFB selects the PayTask flow with
	 * pay_by "alipay", and SHOW_YL selects the WePay flow with pay_by "jd".
	 */
	protected final int SHOW_ZFB = 0;
	protected final int SHOW_YL = 1;
	private FhCommonDialog mBackDialog;
	/**
	 * The what code of the message that the pay thread posts to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView mXieYiTextView;
	private String mSubject;
	private String mAppkey_id;
	private String mBody;
	private float mMoney;
	private String mApp_order_no;
	/**
	 * Payment channel sent to the server; showView rewrites it, so it stays "alipay" until a radio
	 * button is checked.
	 */
	private String mPay_by = "alipay";
	private String mExt;
	private Button mPayButton;
	/**
	 * Size of the agreement dialog, filled in by initDisplay.
	 */
	int width;
	int height;
	private int mNum;
	/**
	 * Static, so the last chosen type outlives this instance; createOrderInfo and onRequest both
	 * branch on it.
	 */
	private static int CUR_TYPE = 0;
	private ProgressDialog mProgressDialog;
	private NetWorkAsyn mNetAsyn;
	private FhPayResultDialog mPayResultDialog;
	public OnPayFinishedListener mFinishedListener;
	/**
	 * onDestroy reports a result only while this is false.
	 */
	private boolean mModifyState;
	/**
	 * Code reported to the listener in onDestroy: 1 on success, 0 on a payment or parse failure,
	 * -1 on no network or a server error, -4 when the user confirms leaving, and -5 on the close
	 * broadcast; it stays 0 if no path set it.
	 */
	private int mPayCode;

	/**
	 * Registered in initData for the com.fh.game.sdk.close action and unregistered in onDestroy;
	 * any such broadcast ends the screen with code -5.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mPayCode = -5;
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Picks the layout for the current orientation and locks the activity to that orientation.
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_pay_layout_p"));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(MResource.getIdByName(this, "layout", "fh_pay_layout"));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}

		// initView must come first, because initData writes into mMoneyTextView and the buttons
		// checked below need the radio group's listener in place.
		initView();
		initData();
		// Checking a button is what sets CUR_TYPE and mPay_by, through the group's listener
		// calling showView.
		int lastPaytype = PreferenceUtils.getInstance(this).getInt("fhbpaytype", SHOW_ZFB);
		if (lastPaytype == SHOW_ZFB) {
			mZFButton.setChecked(true);
		} else if (lastPaytype == SHOW_YL) {
			mYLButton.setChecked(true);
		}
		// Resets the key after reading it, so during this screen's life only onRequest's write is
		// read back by onConfigurationChanged.
		PreferenceUtils.getInstance(this).setPrefrence("fhbpaytype", SHOW_ZFB);
        initDisplay();
	}
	private void initDisplay(){

		// 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        DisplayUtil.setDensity(dm.density);
        DisplayUtil.setScaledDensity(dm.scaledDensity);
        DisplayUtil.setWinSize(dm.widthPixels, dm.heightPixels);

         // For a 1080x1920 window this gives 864x1536.
         width = (int)(DisplayUtil.Winwidth*0.8F);
         height = (int)(DisplayUtil.Winheight*0.8F);
	}
	/**
	 * Looks up views by resource name through MResource and wires clicks to onClick;
	 * onConfigurationChanged calls this again after setting a new layout.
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
		mMoneyTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_money_text"));
		mTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_pay_zfb_layput"));
		mXieYiTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_pay_xieyi_layput"));
		mXieYiTextView.setOnClickListener(this);
		mPayRadioGroup
				.setOnCheckedChangeListener(new FHRadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(FHRadioGroup group,
							int checkedId) {
						// Maps the checked button's id back to a payment type; other ids are
						// ignored.
						if (checkedId == MResource.getIdByName(
								FHBPayActivity.this, "id", "fh_pay_zfb_btn")) {
							showView(SHOW_ZFB);
						} else if (checkedId == MResource.getIdByName(
								FHBPayActivity.this, "id", "fh_pay_yl_btn")) {
							showView(SHOW_YL);
						}
					}
				});
//		fhb 支付按钮不显示
		View fhbbutonView = findViewById(MResource.getIdByName(this, "id", "fh_pay_fhb_btn"));
		fhbbutonView.setVisibility(View.GONE);
		mPayButton = (Button) findViewById(MResource.getIdByName(this, "id",
				"fh_pay_button"));
		mPayButton.setOnClickListener(this);
	}

	/**
	 * Sets CUR_TYPE and mPay_by together, so the order request and the reply handling agree on the
	 * channel; an unknown location changes only CUR_TYPE.
	 */
	public void showView(int location) {
		CUR_TYPE = location;
		switch (location) {
		case SHOW_ZFB:
			mPay_by = "alipay";
			mTextView.setText(String.format(
					getString(MResource.getIdByName(this, "string",
							"fh_pay_prompt_str")),
					getString(MResource.getIdByName(this, "string",
							"fh_pay_zfb_str"))));
			break;
		case SHOW_YL:
			mPay_by = "jd";
			mTextView.setText(getString(MResource.getIdByName(this, "string",
					"fh_pay_yl_promt_str")));
			break;
		default:
			break;
		}
	}

	public void initData() {
		// A positive mMoney means setup already ran (onConfigurationChanged calls this again), so
		// only the amount on the fresh layout is refreshed and the receiver is not registered
		// twice.
		if (mMoney > 0) {
			if (mMoneyTextView != null) {
				mMoneyTextView.setText(mMoney + "");

			}
			return;
		}

		mAppkey_id = MiriVanGameApplication.getFH_APP_ID();
		// Expects the launching Intent to carry extras; the money float is shown and sent as text,
		// so 6.0f becomes "6.0".
		Bundle bundle = getIntent().getExtras();
		mSubject = bundle.getString("subject");
		mBody = bundle.getString("body");
		mMoney = bundle.getFloat("money");
		mApp_order_no = bundle.getString("app_order_no");
		mMoneyTextView.setText(mMoney + "");
		mNum = bundle.getInt("num");
		mExt = bundle.getString("ext");
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(MResource.getIdByName(this, "string",
				"fh_pay_create_order_str")));
		MiriVanGameApplication application = (MiriVanGameApplication) getApplication();
		mFinishedListener = application.getFHBFinishedListener();
		IntentFilter intentFilter = new IntentFilter("com.fh.game.sdk.close");
		registerReceiver(mBroadcastReceiver, intentFilter);
		// mPay_by is still at its default here, because the radio button is checked only after
		// initData returns.
		MobileStats.onCreateOrder(getApplicationContext(), mApp_order_no, mSubject, mBody, mMoney + "", mExt, mPay_by, MiriVanGameApplication.getFH_APP_ID());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("TAG", "resultCode:" + resultCode);
		// Request code 1 matches the one passed to WePay.pay in payYL; only RESULT_CANCELED
		// returns are examined, and a return with no extras is ignored.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (data == null || data.getExtras() == null) {
					return;
				}
				TradeResultInfo tradeResultInfo = (TradeResultInfo) data
						.getExtras().getSerializable("payResult");
				if (tradeResultInfo != null) {
					int resultStatus = tradeResultInfo.resultStatus; // 如果有返回值，则一定有
																		// resultStatus
					if (resultStatus == 1) {
						// resultStatus 1 counts as success; the token is kept so that
						// createOrderInfo can send it with the next WePay order.
						mPayCode = 1;
						// 保存token!!!
						PreferenceUtils.getInstance(this).setPrefrence(
								"token", tradeResultInfo.token);
						finish();
			
					} else {
						mPayCode = 0;
						dealPayError(getString(MResource.getIdByName(this, "string",
								"fh_pay_failed_content_error_str")));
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
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			showBackDialog();
		} else if (id == MResource.getIdByName(this, "id", "fh_top_more")) {
			// The history screen needs a logged-in user; without one, this screen closes with
			// mPayCode unchanged.
			if (!MiriVanGameApi.getInstance().IsLogin()) {
				Toast.makeText(
						this,
						getString(MResource.getIdByName(this, "string",
								"fh_pay_error_no_login_str")),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			startActivity(new Intent(this, PayHistoryActivity.class));
		} else if (id == MResource.getIdByName(this, "id", "fh_pay_button")) {
			createOrderInfo();
		} else if (id == MResource.getIdByName(this, "id", "fh_pay_xieyi_layput")) {
			FhPayAgreementDialog fhBackDialog = new FhPayAgreementDialog(this,
					width, height, MResource.getIdByName(this, "style",
							"fh_dialog_style"));
			fhBackDialog.show();
			// Uses the width and height derived in initDisplay.
			fhBackDialog.setCanceledOnTouchOutside(true);
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the confirm dialog instead of closing the screen at once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showBackDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * create the order info. 创建订单信息
	 */
	protected void createOrderInfo() {
		// If the user is not logged in, the screen finishes without creating an order.
		if (!MiriVanGameApi.getInstance().IsLogin()) {
			Toast.makeText(
					this,
					getString(MResource.getIdByName(this, "string",
							"fh_pay_error_no_login_str")), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		// 首先判断用户网络状态
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			// The saved WePay token is sent only for SHOW_YL orders; PayTask orders send an empty
			// string.
			String user_token = "";
			if (CUR_TYPE == SHOW_YL) {
				user_token = PreferenceUtils.getInstance(this).getString(
						"token", "");
			}

			String wifiinfo = Utils.getWifiInfoName(this);
			mNetAsyn = new NetWorkAsyn(getApplicationContext());
			// The reply returns through onRequest with method "Order-create"; the twelve
			// positional arguments must stay in this order.
			mNetAsyn.setMethod("Order-create");
			mNetAsyn.setmResult(this);
			// Utils.isChangeMethod chooses between the task's default execute and the shared
			// executor from ExecutorServiceUtil; both branches send the same arguments.
			if (Utils.isChangeMethod()) {
				mNetAsyn
						.execute(mAppkey_id, mSubject, mBody,
								mMoney + "", mApp_order_no, mPay_by, mExt, "",
								user_token, wifiinfo, "9", mNum
										+ "");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mAppkey_id, mSubject, mBody,
						mMoney + "", mApp_order_no, mPay_by, mExt, "",
						user_token, wifiinfo, "9", mNum
						+ "");
			}
		} else {
			// With no network, no request is made and the error dialog reports code -1.
			mPayCode = -1;
			dealPayError(getString(MResource.getIdByName(this, "string",
					"fh_pay_failed_content_neterror_str")));
		}

	}

	/**
	 * PayTask.pay blocks until its payment UI returns, so it runs on a new thread and posts its
	 * result string to mHandler; the floating window service is stopped meanwhile, and mHandler
	 * shows it again.
	 */
	public void pay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(FHBPayActivity.this);
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		// close FloatWindow
		Intent intent = new Intent(this, FloatWindowService.class);
		stopService(intent);
	}

	/**
	 * Handles the Alipay result posted by the pay thread.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that created the Handler, which is the thread
		// constructing the activity.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Restores the float view stopped in pay, only for a logged-in user and when
				// Utils.checkActivityIsExit returns false.
				if (!Utils.checkActivityIsExit(FHBPayActivity.this)) {
					if(MiriVanGameApi.getInstance().IsLogin()) {
						MiriVanGameApi.showFloatView();
					}
				}

				// Only resultStatus decides the outcome: success finishes with code 1, and any
				// failure leaves the screen open with code 0 so the user can press pay again.
				ZfbResult payResult = new ZfbResult((String) msg.obj);
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					mPayCode = 1;
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						mPayCode = 0;
						dealPayError(getString(MResource.getIdByName(
								FHBPayActivity.this, "string",
								"fh_pay_failed_resulting_str")));
					} else {
						mPayCode = 0;
						dealPayError(getString(MResource.getIdByName(
								FHBPayActivity.this, "string",
								"fh_pay_failed_content_error_str")));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The dialog is built once and reused, with a fresh listener set on each show; confirming sets
	 * -4 and finishes, while cancel only dismisses it.
	 */
	public void showBackDialog() {
		if (mBackDialog == null) {
			mBackDialog = new FhCommonDialog(
					this,
					MResource.getIdByName(this, "style", "fh_dialog_style"),
					getString(MResource.getStringId(this,
							"fh_pay_dialog_content_str")));
		}
		mBackDialog.show();
		mBackDialog.setCanceledOnTouchOutside(true);
		mBackDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == MResource.getIdByName(FHBPayActivity.this, "id",
						"fh_dialog_ok")) {
					mPayCode = -4;
					finish();
				} else if (id == MResource.getIdByName(FHBPayActivity.this,
						"id", "fh_dialog_cancel")) {

				}
				mBackDialog.dismiss();
			}
		});
	}

	/**
	 * Callback from NetWorkAsyn; code 0 means the order was created. For SHOW_YL the data object's
	 * fields feed payYL, with tradeAmount falling back to 1 when absent; for SHOW_ZFB the data
	 * string is the order info for PayTask. The type is saved to fhbpaytype only here.
	 */
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		try {
			if (method.equals("Order-create")) {
				if (code == 0) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					JSONObject object = new JSONObject(json);
					if (CUR_TYPE == SHOW_YL) {
						object = object.getJSONObject("data");
						PreferenceUtils.getInstance(this).setPrefrence(
								"fhbpaytype", CUR_TYPE);
						payYL(object.optString("token"),
								object.optString("merchantNum"),
								object.optString("tradeNum"),
								object.optString("tradeTime"),
								object.optLong("tradeAmount", 1),
								object.optString("currency"),
								object.optString("notifyUrl"),
								object.optString("merchantSign"));
					} else if (CUR_TYPE == SHOW_ZFB) {
						PreferenceUtils.getInstance(this).setPrefrence(
								"fhbpaytype", CUR_TYPE);
						pay(object.optString("data"));
					}
				} else {
					// On a non-zero code, the data field is shown as the error text, or the
					// generic message when it is empty; a missing data key throws and ends in the
					// catch with code 0.
					JSONObject object = new JSONObject(json);
					String msg = object.getString("data");
					if (msg == null || msg.length() == 0) {
						msg = getString(MResource.getIdByName(this, "string",
								"fh_pay_failed_content_error_str"));
					}
					dealPayError(msg);
					mPayCode = -1;
				}
			}
		} catch (JSONException e) {
			// A malformed reply is reported as a generic payment failure.
			e.printStackTrace();
			mPayCode = 0;
			dealPayError(getString(MResource.getIdByName(this, "string",
					"fh_pay_failed_content_error_str")));
		}
	}

	/**
	 * pay via WePay
	 */
	public void payYL(String token, String merchantNum, String tradeNum, String tradeTime,
			long tradeAmount, String currency, String notifyUrl, String merchantSign) {
		// Copies the server-signed trade fields, plus the order's subject and body, into
		// TradeInfo; WePay answers through onActivityResult, and a non-empty immediate return
		// string is shown as a toast.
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

		String result = WePay.pay(FHBPayActivity.this, tradeInfo, 1);

		if (!TextUtils.isEmpty(result)) {
			Toast.makeText(FHBPayActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Hides the spinner and shows one reused result dialog with the message. The activity stays
	 * open, and callers set mPayCode themselves; touching outside does not dismiss the dialog.
	 */
	public void dealPayError(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mPayResultDialog == null) {
			mPayResultDialog = new FhPayResultDialog(
					this,
					MResource.getIdByName(this, "style", "fh_dialog_style"));
		}
		mPayResultDialog.show();
		mPayResultDialog.setContent(message);
		mPayResultDialog.setCanceledOnTouchOutside(false);
		mPayResultDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == MResource.getIdByName(FHBPayActivity.this, "id",
						"fh_dialog_cancel")) {

				}
				mPayResultDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Swaps in the layout for the new orientation and rebinds the views; SHOW_YL is restored
		// only if an order was created with it on this screen, otherwise SHOW_ZFB.
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT){
			setContentView(MResource.getIdByName(this, "layout", "fh_pay_layout_p"));
		}else if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE){
			setContentView(MResource.getIdByName(this, "layout", "fh_pay_layout"));
		}
		initView();
		initData();
		int lastPaytype = PreferenceUtils.getInstance(this).getInt("fhbpaytype", SHOW_ZFB);
		if (lastPaytype == SHOW_ZFB) {
			mZFButton.setChecked(true);
		} else if (lastPaytype == SHOW_YL) {
			mYLButton.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData.
		unregisterReceiver(mBroadcastReceiver);
		// Same float view restore as in mHandler, covering exits that never reached it.
		if(!Utils.checkActivityIsExit(this)){
			if(MiriVanGameApi.getInstance().IsLogin()) {
				MiriVanGameApi.showFloatView();
			}
		}
		// Reports once, since the listener is cleared after the call; getOutTradeNo returns null.
		if(!mModifyState){
			if (mFinishedListener != null) {
				mFinishedListener.onPayResult(new PayResult() {
					
					@Override
					public float getMoney() {
						return mMoney;
					}
					
					@Override
					public int getCode() {
						return mPayCode;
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
					public String getOutTradeNo() {
						
						return null;
					}
					
				});
				mFinishedListener = null;
			}
		}
		// Resets the saved type, so the next screen opens on SHOW_ZFB.
		PreferenceUtils.getInstance(this).setPrefrence("fhbpaytype", SHOW_ZFB);
	}


}
