/*
 * Shows a form for changing the signed-in user's login password and sends the change to the
 * server. onCreate loads the layout, reads the "userid" extra and wires every view in initView.
 * The submit button runs doChangePwd, which validates input with checkInputRight and then starts a
 * "User-changePwd" request; the reply comes back through onRequest. On success onRequest saves the
 * returned "data" value under the "user_auto_login" preference. onFocusChange and afterTextChanged
 * share the job of showing or hiding each field's clear icon.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FhChangePswActivity extends Activity implements View.OnClickListener, TextWatcher,
		View.OnFocusChangeListener, OnRequestResult{

	private EditText mOldPwdEdt;
	private EditText mNewPwdEdt;
	private ImageView mNewPwdClearImg;
	private ImageView mOldPwdClearImg;
	private CheckBox mPwdVisibleCb;
	private CheckBox mOldPwdVisibleCb;
	private Button mChangeBtn;
	private ImageView mCloseImg;
	private TextView mTitleTextView;
	private NetWorkAsyn mNetAsyn;
	/**
	 * Set in onCreate and written to only in onRequest after a successful change.
	 */
	PreferenceUtils mPreference;
	/**
	 * Read from the launching intent's "userid" extra and passed as the first request argument,
	 * ahead of the new and old passwords.
	 */
	private String mUserid;
	
	@Override
	public void onClick(View v) {
		// Ids are looked up by name through MResource at run time, so they are not compile-time
		// constants; that is why an if/else chain is used instead of a switch.
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			finish();
		}else if (id == MResource.getIdByName(this, "id", "fh_changepwd_btn")) {
			// 提交按钮
			doChangePwd();
		}else if (id == MResource.getIdByName(this, "id", "fh_edt_clear_img")) {
			// 清空旧密码
			mOldPwdEdt.setText("");
			// The icon is hidden here directly because afterTextChanged only updates the icon of
			// whichever field currently has focus.
			mOldPwdClearImg.setVisibility(View.GONE);
		}else if (id == MResource.getIdByName(this, "id", "fh_pwd_edt_clear_img")) {
			// 清空新密码
			mNewPwdEdt.setText("");
			mNewPwdClearImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both fields are read before validation, and nothing is sent unless checkInputRight returns
	 * true.
	 */
	private void doChangePwd() {
		String newpwd = mNewPwdEdt.getText().toString();
		String oldPwd = mOldPwdEdt.getText().toString();
		if (checkInputRight(oldPwd, newpwd)) {
			// 输入合法
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-changePwd");
			mNetAsyn.setmResult(this);
			// When Utils.isChangeMethod() is true the task runs through plain execute; otherwise
			// it runs on the shared pool from ExecutorServiceUtil. Both branches pass the
			// arguments in the same order: userid, new password, old password.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(mUserid,newpwd,oldPwd);
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mUserid,newpwd,oldPwd);
			}
			
		}
	}
	
	/**
	 * 检测输入是否合法
	 */
	private boolean checkInputRight(String oldPwd,String newPwd){
		
		// The checks run in order and stop at the first failure, showing a toast: old password
		// blank, then new password blank, then new password rejected by isPwdRight. The old
		// password is never format-checked. For example, old "" with new "abc" shows only the
		// old-password-empty message.
		if (StringUtils.isBlank(oldPwd)) {
			// 旧密码为空
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_userinfo_oldpwd_is_null"), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (StringUtils.isBlank(newPwd)) {
			// 密码为空
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_userinfo_newpwd_is_null"), Toast.LENGTH_SHORT).show();
			return false;
		}else if (!StringUtils.isPwdRight(newPwd)) {
			// 密码不合法
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_pwd_is_wrong"), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_userinfo_changepsw_layout"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Guarded by the API level; when this runs, tapping outside a dialog-styled window
			// does not close the screen.
			setFinishOnTouchOutside(false);
		}
		mPreference = PreferenceUtils.getInstance(this);
		mUserid = getIntent().getStringExtra("userid");
		// Must come after setContentView, because initView looks up views in the inflated layout.
		initView();
	}

	private void initView() {
		mCloseImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_top_back"));
		mCloseImg.setOnClickListener(this);
		mOldPwdEdt = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_changepsw_oldpsw_edittext"));
		mOldPwdEdt.setOnFocusChangeListener(this);
		mOldPwdEdt.addTextChangedListener(this);
		mNewPwdEdt = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_changepsw_newpsw_edittext"));
		mNewPwdEdt.setOnFocusChangeListener(this);
		mNewPwdEdt.addTextChangedListener(this);
		mOldPwdClearImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_edt_clear_img"));
		mOldPwdClearImg.setOnClickListener(this);
		mNewPwdClearImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_pwd_edt_clear_img"));
		mNewPwdClearImg.setOnClickListener(this);
		mPwdVisibleCb = (CheckBox) findViewById(MResource.getIdByName(this, "id", "fh_pwd_visible_cd"));
		// Checking the box switches the new-password field to a visible-password input type, and
		// unchecking it switches back to a masked password type; the old-password box below does
		// the same for its own field.
		mPwdVisibleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (mPwdVisibleCb.isChecked()) {
					mNewPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mNewPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		mOldPwdVisibleCb = (CheckBox) findViewById(MResource.getIdByName(this, "id", "fh_oldpwd_visible_cd"));
		mOldPwdVisibleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (mOldPwdVisibleCb.isChecked()) {
					mOldPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mOldPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		mChangeBtn = (Button) findViewById(MResource.getIdByName(this, "id", "fh_changepwd_btn"));
		mChangeBtn.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_top_title"));
		mTitleTextView.setText(getString(MResource.getIdByName(this, "string", "fh_userinfo_account_safe_modify_loginpwd_str")));
	}

	@Override
	public void onRequest(String method, int code, String json) {
		// 响应中包含登录令牌，不写入日志
		LogManager.e("method:"+method+",code:"+code);
		try {
			// Only replies for "User-changePwd" are handled. On code 0, getString throws if "data"
			// is missing, and the catch then shows the change-failed toast. On any other code,
			// optString is used, so a missing "data" gives an empty toast message. A body that is
			// not JSON also ends in the catch.
			if (method.equals("User-changePwd")) {
				if (code == 0) {
					// 修改成功
					finish();
					JSONObject jsonObj = new JSONObject(json);
					String token = jsonObj.getString("data");
					mPreference.setPrefrence("user_auto_login", token);
					Toast.makeText(this, MResource.getIdByName(this, "string", "fh_changepwd_success"), Toast.LENGTH_SHORT).show();
				}else {
					String errorMsg = new JSONObject(json).optString("data"); 
					Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_changepwd_failed"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the clear icon of a field that gains focus only if the field already has text,
		// hides it when focus leaves, and always hides the other field's icon, so each focus event
		// leaves at most one icon visible.
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_changepsw_oldpsw_edittext")) {
			// 旧密码编辑框
			if (hasFocus) {
				if (mOldPwdEdt.getText().length() > 0) {
					mOldPwdClearImg.setVisibility(View.VISIBLE);
				}
			}else {
				mOldPwdClearImg.setVisibility(View.GONE);
			}
			mNewPwdClearImg.setVisibility(View.GONE);
		} else if (id == MResource.getIdByName(this, "id", "fh_changepsw_newpsw_edittext")) {
			// 新密码编辑框
			if (hasFocus) {
				if (mNewPwdEdt.getText().length() > 0) {
					mNewPwdClearImg.setVisibility(View.VISIBLE);
				}
			}else {
				mNewPwdClearImg.setVisibility(View.GONE);
			}
			mOldPwdClearImg.setVisibility(View.GONE);
		}else {
			mOldPwdClearImg.setVisibility(View.GONE);
			mNewPwdClearImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Left empty because TextWatcher requires it; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The same watcher serves both fields and the Editable alone does not say which field it
		// came from, so the focused view decides; with nothing focused there is no field to update
		// and it returns early.
		if(this.getCurrentFocus() == null){
			return;
		}
		int id = this.getCurrentFocus().getId();
		if (id == MResource.getIdByName(this, "id", "fh_changepsw_oldpsw_edittext")) {
			// For example, typing "a" into the focused old-password field gives length 1 and shows
			// its icon, and deleting that character gives 0 and hides it.
			if (mOldPwdEdt.getText().length() == 0) {
				mOldPwdClearImg.setVisibility(View.GONE);
			}else {
				mOldPwdClearImg.setVisibility(View.VISIBLE);
			}
		} else if (id == MResource.getIdByName(this, "id", "fh_changepsw_newpsw_edittext")) {
			if (mNewPwdEdt.getText().length() == 0) {
				mNewPwdClearImg.setVisibility(View.GONE);
			}else {
				mNewPwdClearImg.setVisibility(View.VISIBLE);
			}
		}
	}

}
