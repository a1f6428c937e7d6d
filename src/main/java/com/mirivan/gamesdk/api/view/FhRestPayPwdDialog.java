/*
 * Asks the logged-in player for an SMS code sent to their mobile number, checks that code with the
 * server, and passes an accepted code to a registered listener. onCreate sets the layout, reads
 * the player, wires the views in initView and asks for a code at once. The "get code" text asks
 * again, and the reset button sends the typed code for checking. Both requests use NetWorkAsyn
 * with this dialog as the callback, so onRequest closes the shared progress dialog and routes by
 * method name. showViewByType reads views set in initView, so it can only be called after the
 * dialog is created.
 */
package com.mirivan.gamesdk.api.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import static com.mirivan.gamesdk.api.util.MResource.getIdByName;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FhRestPayPwdDialog extends Dialog implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener, OnRequestResult {
	/**
	 * Type values for showViewByType, each picking a different title and prompt text.
	 */
	public static final int PAY_PWD_FORGETPWD = 0;
	public static final int PAY_PWD_REVICEPWD = 1;
	public static final int PAY_PWD_SETPWD = 2;
	private TextView mGetVerifyTxt;
	private Button mBindBtn;
	private EditText  mVerifyEdt;
	private ImageView mVerifyClearImg;
	private ImageView mBackImg;
	private TextView mPayPwdPromtTextView;
	int width, height;
	private Context mContext;
	/**
	 * Created on the first code request and reused for every later one.
	 */
	private TimeCount time;
	/**
	 * Shared by both requests and created lazily; each request sets its own message before showing
	 * it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * A new instance is built for every request rather than reused.
	 */
	private NetWorkAsyn mNetAsyn;
	private MiriVanPlayer mMiriVanPlayer;
	/**
	 * Holds the code as submitted by checkSms; dealCheckSms hands this value to the listener, not
	 * the current text of the field.
	 */
	private String mVerify;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	public FhRestPayPwdDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public FhRestPayPwdDialog(Context context, int theme) {   
        super(context, theme);   
        mContext=context;
    }

	@Override
	public void onClick(View v) {
		// Ids are looked up by name at run time, so they are not constant expressions and cannot
		// be switch labels; an if/else chain is used instead.
		int id = v.getId();
		if (id == getIdByName(mContext, "id", "fh_back")) {
			dismiss();
		}else if (id == getIdByName(mContext, "id", "fh_reset_btn")) {
			checkSms();
		}else if (id == getIdByName(mContext, "id", "fh_verify_edt_clear_img")) {
			// afterTextChanged only updates the icon while the code field has focus, so the
			// explicit hide is still needed after clearing.
			mVerifyEdt.setText("");
			mVerifyClearImg.setVisibility(View.GONE);
		}else if (id == getIdByName(mContext, "id", "fh_get_verify_txt")) {
			getVerify();
		}
	}

	/**
	 * Any type other than the three constants leaves the title and prompt unchanged.
	 */
	public void showViewByType(int type){
		switch (type) {
		case PAY_PWD_FORGETPWD:
			mTitleTextView.setText(mContext.getString(getIdByName(mContext, "string", "fh_reset_paypwd_title")));
			// The prompt is a format string whose argument is the title text, so reset and revise
			// share one prompt and differ only by the inserted title.
			mContentTextView.setText(String.format(mContext.getString(getIdByName(mContext, "string", "fh_reset_paypwd_promt"), mContext.getString(getIdByName(mContext, "string", "fh_reset_paypwd_title")))));
			break;
		case PAY_PWD_REVICEPWD:
			mTitleTextView.setText(mContext.getString(getIdByName(mContext, "string", "fh_revise_paypwd_title")));
			mContentTextView.setText(String.format(mContext.getString(getIdByName(mContext, "string", "fh_reset_paypwd_promt"), mContext.getString(getIdByName(mContext, "string", "fh_revise_paypwd_title")))));
			break;
		case PAY_PWD_SETPWD:
			mTitleTextView.setText(mContext.getString(getIdByName(mContext, "string", "fh_set_paypwd_first_title")));
			mContentTextView.setText(mContext.getString(getIdByName(mContext, "string", "fh_set_paypwd_firstset_promt")));
			break;
		default:
			break;
		}
	}
	/**
	 * Without a network the prompt line is hidden and only a toast shows; the timer is not
	 * started, so the resend text stays usable.
	 */
	private void  getVerify(){
		if (Utils.isNetWorkAvaiable(mContext)) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
			}
			mProgressDialog.setMessage("获取验证码中...");
			mProgressDialog.show();

			if (time == null) {
				// Runs 60000 ms in total and ticks every 1000 ms, which gives a countdown of about
				// sixty seconds.
				time = new TimeCount(60000, 1000);
			}
			// The countdown starts when the request is sent, not when it succeeds, so a failed
			// send also locks the resend text for the full period.
			time.start();
			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("User-sendSms");
			mNetAsyn.setmResult(this);
			// Utils.isChangeMethod picks plain execute or the shared executor from
			// ExecutorServiceUtil; the arguments are the same in both cases.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(mMiriVanPlayer.getMobile(),"paypwd");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mMiriVanPlayer.getMobile(),"paypwd");
			}
		} else {
			mPayPwdPromtTextView.setVisibility(View.GONE);
			Toast.makeText(mContext, getIdByName(mContext, "string",
					"fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}
	}
	private void checkSms(){
		mVerify = mVerifyEdt.getText().toString();
		// A blank code is rejected here with a toast, and no request is sent.
		if (StringUtils.isBlank(mVerify)) {
			Toast.makeText(mContext, getIdByName(mContext, "string", "fh_verify_is_null"),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.isNetWorkAvaiable(mContext)) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
			}
			mProgressDialog.setMessage("验证中...");
			mProgressDialog.show();
			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("User-checkSms");
			mNetAsyn.setmResult(this);
			if (Utils.isChangeMethod()) {
				// The arguments are the mobile number, the typed code and the "paypwd" tag, in
				// that order.
				mNetAsyn.execute(mMiriVanPlayer.getMobile(),mVerify,"paypwd");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mMiriVanPlayer.getMobile(),mVerify,"paypwd");
			}
		} else {
			Toast.makeText(mContext, getIdByName(mContext, "string",
					"fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIdByName(mContext, "layout", "fh_reset_paypwd_view"));
		mMiriVanPlayer = MiriVanGameApi.getUserInfo();
		// onCreate carries on after dismiss, so initView still runs; only getVerify is guarded,
		// because it reads the player's mobile number.
		if (mMiriVanPlayer == null) {
			dismiss();
		}
		initView();
		// Without a logged-in player there is no mobile number to send the code to
		if (mMiriVanPlayer != null) {
			getVerify();
		}
	}

	/**
	 * All lookups depend on setContentView having run first, since findViewById searches the
	 * inflated layout.
	 */
	private void initView() {
		mBackImg = (ImageView) findViewById(getIdByName(mContext, "id", "fh_back"));
		mBackImg.setOnClickListener(this);
		
		//验证码
		mVerifyEdt = (EditText) this
				.findViewById(getIdByName(mContext, "id", "fh_register_verify_edt"));
		mVerifyEdt.addTextChangedListener(this);
		mVerifyEdt.setOnFocusChangeListener(this);
		mVerifyClearImg = (ImageView) findViewById(getIdByName(mContext, "id", "fh_verify_edt_clear_img"));
		mVerifyClearImg.setOnClickListener(this);
		
		mBindBtn = (Button) findViewById(getIdByName(mContext, "id", "fh_reset_btn"));
		mBindBtn.setOnClickListener(this);
		
		mGetVerifyTxt = (TextView) findViewById(getIdByName(mContext, "id",
				"fh_get_verify_txt"));
		mGetVerifyTxt.setOnClickListener(this);
		
		mPayPwdPromtTextView  = (TextView) findViewById(getIdByName(mContext, "id", "fh_set_paypwd_pwd_promt"));
		mTitleTextView = (TextView) findViewById(getIdByName(mContext, "id", "fh_ret_paypwd_title"));
		mContentTextView = (TextView) findViewById(getIdByName(mContext, "id", "fh_ret_paypwd_promt"));
	}

	@Override
	public void afterTextChanged(Editable s) {
		// No view may hold focus; returning early avoids calling getId on null.
		if (getCurrentFocus() == null) {
			return;
		}
		int id = getCurrentFocus().getId();
		// Reacts only while the code field is focused, so text changes made while it is unfocused
		// leave the clear icon alone.
		if (id == getIdByName(mContext, "id", "fh_register_verify_edt")) { 
			// This reads the text after the edit is applied.
			if (mVerifyEdt.getText().length() == 0) {
				mVerifyClearImg.setVisibility(View.GONE);
			} else {
				mVerifyClearImg.setVisibility(View.VISIBLE);
			}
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
	 * On focus the icon appears only if the field already holds text; on losing focus it is always
	 * hidden.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (id == getIdByName(mContext, "id", "fh_register_verify_edt")) {
			if (hasFocus) {
				if (mVerifyEdt.getText().length() > 0) {
					mVerifyClearImg.setVisibility(View.VISIBLE);
				}
			} else {
				mVerifyClearImg.setVisibility(View.GONE);
			}
		}
	}
	
	//倒计时类
	class TimeCount extends CountDownTimer {
		/**
		 * The total time and tick interval are passed straight to CountDownTimer.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the request label, colour and enabled state so a new code can be requested.
			mGetVerifyTxt.setText(getIdByName(mContext, "string", "fh_register_get_verify"));
			mGetVerifyTxt.setTextColor(0xFFFF8748);
			mGetVerifyTxt.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			mGetVerifyTxt.setEnabled(false);
			// The seconds are found by integer division; for example, 45300 ms left gives 45 in
			// the label.
			String txt = String.format(
					mContext.getString(getIdByName(mContext, "string",
							"fh_reget_verify")), millisUntilFinished / 1000);
			mGetVerifyTxt.setTextColor(0xFF999999);
			mGetVerifyTxt.setText(txt);
		}
	}
	
	@Override
	public void onRequest(String method, int state, String result) {
		// The spinner is closed for every result, before the result is routed.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Names match the strings passed to setMethod; a result with any other name is ignored.
		if (method.equals("User-sendSms")) {
			dealSendSms(state, result);
		}else if (method.equals("User-checkSms")) {
			dealCheckSms(state, result);
		}
	}
	
	/**
	 * State 0 is success, -1 is a network failure, and any other state carries a server message in
	 * the "data" field of the JSON result.
	 */
	private void dealSendSms(int state,String result){
		try {
			if (state == 0) {
				Toast.makeText(
						mContext,
						getIdByName(mContext, "string",
								"fh_send_verify_success"),
						Toast.LENGTH_SHORT).show();
				mPayPwdPromtTextView.setVisibility(View.VISIBLE);
				// The prompt shows the player's number after Utils.dealMobile has processed it.
				mPayPwdPromtTextView.setText(String.format(mContext.getString(getIdByName(mContext, "string", "fh_reset_paypwd_smscode_str"), Utils.dealMobile(mMiriVanPlayer.getMobile()))));
			}else if (state == -1) {
				Toast.makeText(mContext, getIdByName(mContext, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
				mPayPwdPromtTextView.setVisibility(View.GONE);
			} else {
				// If the result is not valid JSON, the exception is caught and printed and no
				// toast is shown.
				JSONObject object = new JSONObject(result);
				String errorMsg = object.optString("data");;
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				mPayPwdPromtTextView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public interface SmsSuccessfullListen{
		/**
		 * Receives the code that the server accepted.
		 */
		public void successfull(String smsCode);
	}
	private SmsSuccessfullListen mListen;
	
	public void setListen(SmsSuccessfullListen listen) {
		this.mListen = listen;
	}
	/**
	 * On a true "data" the listener is called but the dialog is not dismissed; with no listener
	 * set, a valid code has no visible effect.
	 */
	private void dealCheckSms(int state,String result){
		try {
			if (state == 0) {
				JSONObject object = new JSONObject(result);
				// optBoolean gives false when "data" is missing, so a missing field is treated as
				// a wrong code.
				boolean state1 = object.optBoolean("data");
				if (state1) {
					if (mListen != null) {
						mListen.successfull(mVerify);
					}
				}else {
					Toast.makeText(
							mContext,
							getIdByName(mContext, "string",
									"fh_smspwd_error"),
							Toast.LENGTH_SHORT).show();
				}
			}else if (state == -1) {
				Toast.makeText(mContext, getIdByName(mContext, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
			} else {
				JSONObject object = new JSONObject(result);
				// optString gives an empty string when "data" is missing, which produces an empty
				// toast.
				String errorMsg = object.optString("data");;
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
