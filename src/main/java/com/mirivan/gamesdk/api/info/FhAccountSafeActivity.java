/*
 * Account-security menu that sends each row tap to a follow-up screen or dialog, based on the
 * logged-in player held by the base class. onCreate binds four rows to onClick. On every resume,
 * initUserInfo refreshes the player and shows or hides the pay-password row. The login-safety
 * check needs a bound mobile, so an account without one is offered the bind-phone flow first.
 * Changing the pay password goes through a confirm dialog, then SMS verification, then
 * FhPayPwdActivity.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mirivan.gamesdk.api.NewCheckActivity;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.view.FhRestPayPwdDialog;

public class FhAccountSafeActivity extends FhBaseActivity {

    private View mLoginSafeView;
    private View mModifyPaypwdView;
    private View mModifyLoginpwdView;
    private View mMobileBlindView;
    private FhRestPayPwdDialog mFhRestPayPwdDialog;
    private FhCommonDialog mDialog;
    private FhCommonDialog mBlindDialog;
    private View mLine;

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name at run time, so the view id is compared in an
        // if-chain rather than a switch.
        int id = v.getId();

        // This override replaces the base onClick, so the back button has to be handled here as
        // well.
        if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
            finish();
        }else if (id == MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_loginsafe_layout")) {
            // Without a mobile on the account, the bind prompt is shown instead of the device
            // check.
            if (StringUtils.isBlank(mMiriVanPlayer.getMobile())) {
                showBlindMobile();
            }else {
                toCheckPhoneDevice();
            }
        }else if (id == MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_modify_paypwd_layout")) {
            showEditPWdDialog();

        }else if (id == MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_modify_loginpwd_layout")){
            Intent intent = new Intent(this, FhChangePswActivity.class);
            // The player id is passed to the change-password screen under the "userid" extra.
            intent.putExtra("userid", mMiriVanPlayer.getId());
            startActivity(intent);
        }else if (id == MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_mobile_blind_layout")){
            String mobile = mMiriVanPlayer.getMobile();
            // FhMobileActivity is the default target and is replaced with FhBindPhoneActivity when
            // no mobile is set.
            Intent mobileintent = new Intent(this, FhMobileActivity.class);
            if (StringUtils.isBlank(mobile)) {
                mobileintent = new Intent(this, FhBindPhoneActivity.class);
            }
            startActivity(mobileintent);
        }
    }

    private void toCheckPhoneDevice() {
        Intent intent = new Intent(this, NewCheckActivity.class);
        startActivity(intent);
    }

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout",
                "fh_userinfo_account_safe_layout"));
        setWidth();
        initTopView();
        initView();
    }

    private void initView() {
        mLoginSafeView = findViewById(MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_loginsafe_layout"));
        mModifyPaypwdView = findViewById(MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_modify_paypwd_layout"));
        mModifyLoginpwdView = findViewById(MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_modify_loginpwd_layout"));
        mMobileBlindView = findViewById(MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_mobile_blind_layout"));
        mLine = findViewById(MResource.getIdByName(this, "id",
                "fh_useringo_accountsafe_modify_paypwd_line"));
        // The four rows dispatch to this activity's onClick. The divider is only looked up so
        // initUserInfo can toggle it.
        mLoginSafeView.setOnClickListener(this);
        mModifyPaypwdView.setOnClickListener(this);
        mModifyLoginpwdView.setOnClickListener(this);
        mMobileBlindView.setOnClickListener(this);
        setTopTitle(getString(MResource.getStringId(getApplicationContext(), "fh_userinfo_setting_account_safe_str")));
    }

    /**
     * The base class calls this on every onResume, after onCreate has already looked up the views.
     * The pay-password row and its divider are hidden when no pay password is set, and shown again
     * once one is.
     */
    @Override
    public void initUserInfo() {
        super.initUserInfo();
        if (mMiriVanPlayer != null) {
            if (!mMiriVanPlayer.isPay_password()) {
                mModifyPaypwdView.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            } else {
                mModifyPaypwdView.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showBlindMobile() {
        // The bind dialog is built once and reused; its click listener is set again on each show.
        if (mBlindDialog == null) {
            mBlindDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style",
                    "fh_dialog_style"),  getString(MResource.getStringId(this, "fh_userinfo_safe_promt_str")),
                    getString(MResource.getStringId(this, "fh_userinfo_setting_safe_content_str")));
        }
        mBlindDialog.show();
        mBlindDialog.setCanceledOnTouchOutside(true);
        mBlindDialog.showBlindMobileByPay();
        mBlindDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int id = view.getId();
                if (id == MResource.getIdByName(FhAccountSafeActivity.this, "id",
                        "fh_dialog_ok")) {
                    Intent intent = new Intent(FhAccountSafeActivity.this, FhBindPhoneActivity.class);
                    startActivity(intent);
                } else if (id == MResource.getIdByName(FhAccountSafeActivity.this, "id",
                        "fh_dialog_cancel")) {

                } else {

                }
                // Every button closes the dialog, but only OK opens the bind-phone screen.
                mBlindDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequest(String method, int code, String json) {
        // Responses are only logged; this screen takes no action on them.
        LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
    }

    public void showEditPWdDialog() {
        // A fresh confirm dialog is created on each tap. OK moves on to SMS verification, and any
        // button closes it.
        mDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style",
                "fh_dialog_style"), getString(MResource.getStringId(this, "fh_editpaypwd_dialog_content_str")));
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int id = view.getId();
                if (id == MResource.getIdByName(FhAccountSafeActivity.this, "id",
                        "fh_dialog_ok")) {
                    doEdtPwd();
                } else if (id == MResource.getIdByName(FhAccountSafeActivity.this, "id",
                        "fh_dialog_cancel")) {

                } else {

                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * Shows the reset dialog in its revise mode. It cannot be closed by an outside touch. After SMS
     * verification succeeds, it opens FhPayPwdActivity with PAY_PWD_RESET_NOPAY and the SMS code.
     */
    private void doEdtPwd() {

        mFhRestPayPwdDialog = new FhRestPayPwdDialog(this, MResource.getIdByName(this, "style",
                "fh_dialog_style"));
        mFhRestPayPwdDialog.show();
        mFhRestPayPwdDialog.showViewByType(FhRestPayPwdDialog.PAY_PWD_REVICEPWD);
        mFhRestPayPwdDialog.setCanceledOnTouchOutside(false);
        mFhRestPayPwdDialog.setListen(new FhRestPayPwdDialog.SmsSuccessfullListen() {
            @Override
            public void successfull(String smscode) {
                // The pay-password screen is opened first, then the dialog is closed. Clearing the
                // field makes the next doEdtPwd build a new dialog.
                dealPaypWD(FhPayPwdActivity.PAY_PWD_RESET_NOPAY, smscode);
                mFhRestPayPwdDialog.dismiss();
                mFhRestPayPwdDialog = null;
            }
        });
    }

    public void dealPaypWD(int type, String smscode) {
        // The SMS code and the flow type travel as the "smscode" and "type" extras.
        Intent intent = new Intent(this, FhPayPwdActivity.class);
        intent.putExtra("smscode", smscode);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
