/*
 * Runs a password-reset screen where the user enters a phone number, an SMS verification code and
 * a new password, then sends them to the server through NetWorkAsyn. Taps on the clear icons, the
 * get-code label, the reset button and the help text all arrive in onClick, which tells them apart
 * by comparing view ids looked up by name through MResource. getVerify and doRetPwd check the
 * input, show the shared progress dialog and start a request. Its result comes back through
 * onRequest, which dismisses that dialog and routes by method name to dealSendSms, dealResetPwd or
 * dealRegister. A reset answered with code 8005 opens a dialog that can register the phone with
 * the same inputs instead, and a successful reset or registration broadcasts the credentials
 * inside this package and closes the screen.
 */
package com.mirivan.gamesdk.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FhResetPwdDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, text, focus and request-result listener, so every widget and every
 * NetWorkAsyn created here reports back to this one instance.
 */
public class ResetPwdActivity extends Activity implements
        View.OnClickListener, TextWatcher, View.OnFocusChangeListener, OnRequestResult {
    private ImageView mBackImg;
    private EditText mPhoneEdt;
    private EditText mPwdEdt;
    private EditText mVerifyEdt;
    private ImageView mPhoneClearImg;
    private ImageView mVerifyClearImg;
    private ImageView mPwdClearImg;
    private CheckBox mPwdVisibleCb;
    private Button mResetBtn;
    private TextView mGetVerifyTxt;
    private ProgressDialog mProgressDialog;
    /**
     * Each request builds a fresh NetWorkAsyn; this field only holds the latest one.
     */
    private NetWorkAsyn mNetAsyn;
    /**
     * Created on the first code request and reused by every later one.
     */
    private TimeCount time;
    /**
     * Created the first time showRegister runs and reused after that.
     */
    private FhResetPwdDialog mDialog;

    String mUserName;
    String mPwd;

    private TextView mPromtText;

    @Override
    public void onClick(View v) {
        // Each branch looks up its id by resource name at the moment it is compared, using the
        // same names initView binds.
        int id = v.getId();
        if (id == MResource.getIdByName(this, "id", "fh_back")) {
            finish();
        } else if (id == MResource.getIdByName(this, "id", "fh_reset_btn")) {
            doRetPwd();
        } else if (id == MResource.getIdByName(this, "id",
                "fh_phone_edt_clear_img")) {
            mPhoneEdt.setText("");
            mPhoneClearImg.setVisibility(View.GONE);
        } else if (id == MResource.getIdByName(this, "id",
                "fh_verify_edt_clear_img")) {
            mVerifyEdt.setText("");
            mVerifyClearImg.setVisibility(View.GONE);
        } else if (id == MResource.getIdByName(this, "id",
                "fh_pwd_edt_clear_img")) {
            mPwdEdt.setText("");
            mPwdClearImg.setVisibility(View.GONE);
        } else if (id == MResource.getIdByName(this, "id", "fh_get_verify_txt")) {
            getVerify();
        } else if (id == MResource.getIdByName(this, "id", "fh_xieyi_hint")) {
            // no action for the agreement hint
        } else if (id == MResource.getIdByName(this, "id", "fh_forget_promt_txt")) {
            // Opens the help page in whatever app handles web links. The prompt text sends
            // accounts that have no bound phone to this page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gameportal.example/service/resetPwd"));
            startActivity(intent);
        }
    }

    /**
     * Requests an SMS code for the entered phone. A blank number, or one that
     * StringUtils.isPhonelRight rejects, stops with a toast, and with no network only a toast is
     * shown. Otherwise the countdown starts at once, before any reply arrives, and the request
     * carries the phone and the literal "reset".
     */
    private void getVerify() {
        String phone = mPhoneEdt.getText().toString();
        if (StringUtils.isBlank(phone)) {
            Toast.makeText(this,
                    MResource.getIdByName(this, "string", "fh_phone_is_null"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isPhonelRight(phone)) {
            Toast.makeText(
                    this,
                    MResource.getIdByName(this, "string",
                            "fh_phone_error_hint"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNetWorkAvaiable(getApplicationContext())) {
            // The progress dialog is built once and shared with doRetPwd. Each caller only swaps
            // the message before showing it, and onRequest dismisses it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("获取验证码中...");
            mProgressDialog.show();
            // A total of 60 * 1000 ms with one tick every 1000 ms locks the get-code label for 60
            // seconds.
            if (time == null) {
                time = new TimeCount(60 * 1000, 1000);
            }
            time.start();
            mNetAsyn = new NetWorkAsyn(this);
            mNetAsyn.setMethod("User-sendSms");
            mNetAsyn.setmResult(this);
            // Utils.isChangeMethod chooses between plain execute and executeOnExecutor on the pool
            // from ExecutorServiceUtil; both branches pass the same arguments.
            if (Utils.isChangeMethod()) {
                mNetAsyn.execute(phone, "reset");
            } else {
                mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), phone, "reset");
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
     * Checks run in a fixed order: phone, code and password must not be blank, then the password
     * must pass isPwdRight and the phone isPhonelRight. The first failure shows its toast and ends
     * the call. For example, an empty code with a malformed phone reports only the missing code.
     */
    private void doRetPwd() {
        String phone = mPhoneEdt.getText().toString();
        String verify = mVerifyEdt.getText().toString();
        String newPwd = mPwdEdt.getText().toString();

        if (StringUtils.isBlank(phone)) {
            Toast.makeText(this,
                    MResource.getIdByName(this, "string", "fh_phone_is_null"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(verify)) {
            Toast.makeText(this,
                    MResource.getIdByName(this, "string", "fh_verify_is_null"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(newPwd)) {
            Toast.makeText(this,
                    MResource.getIdByName(this, "string", "fh_new_pwd_is_null"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isPwdRight(newPwd)) {
            Toast.makeText(this,
                    MResource.getIdByName(this, "string", "fh_pwd_is_wrong"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isPhonelRight(phone)) {
            Toast.makeText(
                    this,
                    MResource.getIdByName(this, "string",
                            "fh_phone_error_hint"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (Utils.isNetWorkAvaiable(getApplicationContext())) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("密码重置中...");
            mProgressDialog.show();
            mNetAsyn = new NetWorkAsyn(this);
            mNetAsyn.setMethod("User-resetPwd");
            mNetAsyn.setmResult(this);
            if (Utils.isChangeMethod()) {
                // Arguments go in the order phone, new password, code. doRegister sends the same
                // three in the same order and appends "true".
                mNetAsyn.execute(phone, newPwd, verify);
            } else {
                mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), phone, newPwd, verify);
            }
        } else {
            Toast.makeText(
                    this,
                    MResource.getIdByName(this, "string",
                            "fh_net_work_connect_fail_text"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The layout is found by name through MResource, as is every id, string and style in this
        // class.
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout",
                "fh_layout_forget_pwd_view"));
        // setFinishOnTouchOutside exists from Honeycomb on; false keeps the activity from
        // finishing when a touch lands outside its window.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            this.setFinishOnTouchOutside(false);
        }
        initView();
    }

    /**
     * Binds each view by resource name and registers this activity as its listener. The three edit
     * texts share one TextWatcher and one focus listener, which tell them apart by view id.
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
                // Pressing Next on the phone keyboard requests a code at once, unless the countdown
                // has disabled the label. Returning false still lets the default focus move happen.
                if (actionId == EditorInfo.IME_ACTION_NEXT && mGetVerifyTxt.isEnabled()) {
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
        mPwdVisibleCb = (CheckBox) findViewById(MResource.getIdByName(this,
                "id", "fh_pwd_visible_cd"));
        // Checked shows the password as plain text and unchecked masks it again. The listener
        // reads the check box itself, which holds the same value as isChecked.
        mPwdVisibleCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (mPwdVisibleCb.isChecked()) {
                            mPwdEdt.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                        } else {
                            mPwdEdt.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        }
                    }
                });
        mResetBtn = (Button) findViewById(MResource.getIdByName(this, "id",
                "fh_reset_btn"));
        mResetBtn.setOnClickListener(this);
        mGetVerifyTxt = (TextView) findViewById(MResource.getIdByName(this,
                "id", "fh_get_verify_txt"));
        mGetVerifyTxt.setOnClickListener(this);
        mPromtText = (TextView) findViewById(MResource.getIdByName(this,
                "id", "fh_forget_promt_txt"));
        // The colored span comes from inline HTML. The whole TextView is clickable and leads to
        // the help page through onClick.
        mPromtText.setText(Html.fromHtml("未绑定密保手机号的账号到<font  color='#ff8e46'>星辰游戏官网</font>找回密码"));
        mPromtText.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves all three fields and receives only the Editable, so the focused view
        // decides which clear icon to update. With nothing focused, no icon changes. An icon shows
        // while its field has text and hides at zero length.
        if (getCurrentFocus() == null)
            return;
        int id = getCurrentFocus().getId();
        if (id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")) {
            if (mPhoneEdt.getText().length() == 0) {
                mPhoneClearImg.setVisibility(View.GONE);
            } else {
                mPhoneClearImg.setVisibility(View.VISIBLE);
            }
        } else if (id == MResource.getIdByName(this, "id",
                "fh_register_verify_edt")) {
            if (mVerifyEdt.getText().length() == 0) {
                mVerifyClearImg.setVisibility(View.GONE);
            } else {
                mVerifyClearImg.setVisibility(View.VISIBLE);
            }
        } else if (id == MResource.getIdByName(this, "id",
                "fh_register_pwd_edt")) {
            if (mPwdEdt.getText().length() == 0) {
                mPwdClearImg.setVisibility(View.GONE);
            } else {
                mPwdClearImg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the clear icon only if the field already has text, and losing focus
        // always hides it, so an icon is shown only for the field that has focus.
        int id = v.getId();
        if (id == MResource.getIdByName(this, "id", "fh_regiter_phone_edt")) {
            if (hasFocus) {
                if (mPhoneEdt.getText().length() > 0) {
                    mPhoneClearImg.setVisibility(View.VISIBLE);
                }
            } else {
                mPhoneClearImg.setVisibility(View.GONE);
            }
        } else if (id == MResource.getIdByName(this, "id",
                "fh_register_verify_edt")) {
            if (hasFocus) {
                if (mVerifyEdt.getText().length() > 0) {
                    mVerifyClearImg.setVisibility(View.VISIBLE);
                }
            } else {
                mVerifyClearImg.setVisibility(View.GONE);
            }
        } else if (id == MResource.getIdByName(this, "id",
                "fh_register_pwd_edt")) {
            if (hasFocus) {
                if (mPwdEdt.getText().length() > 0) {
                    mPwdClearImg.setVisibility(View.VISIBLE);
                }
            } else {
                mPwdClearImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Locks the get-code label during the countdown. Each tick greys it out, disables it and shows
     * the seconds left; the finish restores its text, color and enabled state. While the label is
     * disabled, the keyboard Next action on the phone field skips getVerify.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mGetVerifyTxt.setText(MResource.getIdByName(ResetPwdActivity.this,
                    "string", "fh_register_get_verify"));
            mGetVerifyTxt.setTextColor(0xffff8f48);
            mGetVerifyTxt.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mGetVerifyTxt.setTextColor(0xff999999);
            mGetVerifyTxt.setEnabled(false);
            // Whole seconds come from integer division: 45300 ms left gives 45, which is inserted
            // into the fh_reget_verify format string.
            String txt = String.format(
                    getString(MResource.getIdByName(ResetPwdActivity.this,
                            "string", "fh_reget_verify")),
                    millisUntilFinished / 1000);
            mGetVerifyTxt.setText(txt);
        }
    }

    @Override
    public void onRequest(String method, int code, String data) {

        // Every reply first dismisses the shared progress dialog and is then routed by the method
        // name it arrives with. A name other than the three handled ones does nothing beyond the
        // dismissal.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (method.equals("User-sendSms")) {
            dealSendSms(code, data);
        } else if (method.equals("User-resetPwd")) {
            dealResetPwd(code, data);
        } else if (method
                .equals("User-register")) {
            dealRegister(code, data);
        }
    }

    /**
     * Code 0 means success and leads to doLogin, and -1 shows the connection-failure text. Any
     * other code treats data as a JSON object and shows its "data" field, which optString returns
     * as empty when it is missing. If data is not valid JSON, the exception is only printed and no
     * message appears.
     */
    private void dealRegister(int code, String data) {
        try {
            if (code == 0) {
                Toast.makeText(
                        this,
                        MResource.getIdByName(this, "string",
                                "fh_register_success"),
                        Toast.LENGTH_SHORT).show();
                doLogin();
            } else if (code == -1) {
                Toast.makeText(
                        this,
                        MResource.getIdByName(this, "string",
                                "fh_net_work_connect_fail_text"),
                        Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = new JSONObject(data);
                String errorMsg = json.optString("data");
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the phone number as username and the typed password in a broadcast limited to this
     * app's package by setPackage, then closes the screen. Both dealResetPwd and dealRegister call
     * it on success, so it reads whatever the fields hold when the reply arrives.
     */
    private void doLogin() {
        String pwdStr = mPwdEdt.getText().toString();
        String userName = mPhoneEdt.getText().toString();

        Intent intent = new Intent("com.bianfeng.feihuosdk.login");
        intent.setPackage(getPackageName());
        intent.putExtra("username", userName);
        intent.putExtra("pwd", pwdStr);
        sendBroadcast(intent);
        finish();
    }

    /**
     * Follows the same code scheme as dealRegister with one extra case: 8005 opens the dialog that
     * offers to register the phone instead of showing an error.
     */
    private void dealResetPwd(int code, String data) {
        try {
            if (code == 0) {
                Toast.makeText(
                        this,
                        MResource.getIdByName(this, "string",
                                "fh_reset_pwd_success"),
                        Toast.LENGTH_SHORT).show();

                doLogin();
            } else if (code == -1) {
                Toast.makeText(
                        this,
                        MResource.getIdByName(this, "string",
                                "fh_net_work_connect_fail_text"),
                        Toast.LENGTH_SHORT).show();
            } else if (code == 8005) {
                // 注册
                showRegister();
            } else {
                JSONObject json = new JSONObject(data);
                String errorMsg = json.optString("data");
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same code scheme, but success only shows a toast. The countdown started in
     * getVerify keeps running whatever code comes back.
     */
    private void dealSendSms(int code, String data) {
        try {
            if (code == 0) {
                Toast.makeText(
                        this,
                        MResource.getIdByName(this, "string",
                                "fh_send_verify_success"),
                        Toast.LENGTH_SHORT).show();
            } else if (code == -1) {
                Toast.makeText(
                        this,
                        MResource.getIdByName(this, "string",
                                "fh_net_work_connect_fail_text"),
                        Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = new JSONObject(data);
                String errorMsg = json.optString("data");
                Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built once and reused, while its click listener is set again on every showing.
     */
    private void showRegister() {
        if (mDialog == null) {
            mDialog = new FhResetPwdDialog(this, MResource.getIdByName(
                    this, "style", "fh_dialog_style"));
        }
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        // Every click the dialog reports dismisses it after the branch runs; only fh_dialog_ok
        // goes on to doRegister.
        mDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == MResource.getIdByName(ResetPwdActivity.this, "id",
                        "fh_dialog_ok")) {
                    doRegister();
                } else if (id == MResource.getIdByName(ResetPwdActivity.this,
                        "id", "fh_dialog_cancel")) {
                    // cancel only closes the dialog
                }
                mDialog.dismiss();
            }

        });
    }

    /**
     * Reads the three fields again rather than keeping the values checked in doRetPwd, and shows
     * no progress dialog. The reply returns to onRequest as User-register and is handled by
     * dealRegister.
     */
    private void doRegister() {
        String phone = mPhoneEdt.getText().toString();
        String verify = mVerifyEdt.getText().toString();
        String newPwd = mPwdEdt.getText().toString();
        mNetAsyn = new NetWorkAsyn(this);
        mNetAsyn.setMethod("User-register");
        mNetAsyn.setmResult(this);
        if (Utils.isChangeMethod()) {
            mNetAsyn.execute(phone, newPwd, verify, "true");
        } else {
            mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), phone, newPwd, verify, "true");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a progress dialog that is still showing keeps its window from outliving the
        // activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // A running countdown would go on updating this screen's views.
        if (time != null) {
            time.cancel();
        }
    }

}
