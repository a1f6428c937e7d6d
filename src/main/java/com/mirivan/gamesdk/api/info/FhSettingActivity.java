/*
 * A settings screen that opens the account-safety, feedback, notice and about-us screens, passing
 * the current user's id to feedback. Logging out goes through a confirmation dialog. Confirming it
 * logs out, finishes this screen, broadcasts "com.fh.game.sdk.close" so that SDK screens
 * registered for it also finish, and removes the floating view. The layout width, the top bar and
 * mMiriVanPlayer come from FhBaseActivity.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhCommonDialog;

public class FhSettingActivity extends FhBaseActivity {

	private View mAccountSafeView, mFeedbackView, mNoticeView, mAboutUsView;


	private Button mLoginOutButton;
	private FhCommonDialog mDialog;
	public void onClick(View v) {

		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {

			this.finish();
		} else if (id == MResource.getIdByName(this, "id",
				"fh_useringo_setting_accountsafe_layout")) {

			Intent intent = new Intent(this, FhAccountSafeActivity.class);
			startActivity(intent);
		} else if (id == MResource.getIdByName(this, "id",
				"fh_useringo_setting_feedback_layout")) {
			// 意见反馈
			Intent fintent = new Intent(this, FhFeedbackActivity.class);
			// mMiriVanPlayer is inherited and must be set by the time this row is tapped.
			fintent.putExtra("userid", mMiriVanPlayer.getId());
			startActivity(fintent);
		} else if (id == MResource.getIdByName(this, "id",
				"fh_useringo_setting_notice_layout")) {
			// 公告管理
			startActivity(new Intent(this, FhNoticeActivity.class));
		} else if (id == MResource.getIdByName(this, "id",
				"fh_useringo_setting_aboutus_layout")) {

			// 关于我们
			startActivity(new Intent(this, FhAboutUsActivity.class));
		} else if (id == MResource.getIdByName(this, "id", "fh_loginout_btn")) {
			showLoginOutDialog();
		}
		
	}

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this,"layout",
				"fh_userinfo_setting_layout"));
		// setContentView has to come first, because setWidth, the top bar and initView all work on
		// its views.
		setWidth();
		this.initTopView();
		initView();
	}

	private void initView() {
		this.mAccountSafeView = findViewById(MResource.getIdByName(this, "id",
				"fh_useringo_setting_accountsafe_layout"));
		mFeedbackView = findViewById(MResource.getIdByName(this, "id",
				"fh_useringo_setting_feedback_layout"));
		mNoticeView = findViewById(MResource.getIdByName(this, "id",
				"fh_useringo_setting_notice_layout"));
		mAboutUsView = findViewById(MResource.getIdByName(this, "id",
				"fh_useringo_setting_aboutus_layout"));
		mLoginOutButton = (Button) findViewById(MResource.getIdByName(this, "id",
				 "fh_loginout_btn"));

		mLoginOutButton.setOnClickListener(this);
		this.mAccountSafeView.setOnClickListener(this);
		mFeedbackView.setOnClickListener(this);
		mNoticeView.setOnClickListener(this);
		mAboutUsView.setOnClickListener(this);
		setTopTitle(getString(MResource.getStringId(getApplicationContext(),
				"fh_userinfo_setting_str")));
	}

	public void showLoginOutDialog() {
		// The dialog is built once and reused, while its click listener is set again on each show.
		if(mDialog==null)
			mDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style",
				"fh_dialog_style"),
				getString(MResource.getStringId(this, "fh_loginout_dialog_content_str")));
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int id = view.getId();
				if (id == MResource.getIdByName(FhSettingActivity.this, "id","fh_dialog_ok")) {
					// 退出登陆
					MiriVanGameApi.doLoginOut();
					// finish only schedules closing, so the broadcast and the float-view removal
					// below still run.
					finish();
					// 关闭SDK界面
					FhSettingActivity.this.sendBroadcast(new Intent("com.fh.game.sdk.close"));
					MiriVanGameApi.getInstance().deletFloatView();
					
				} else if (id == MResource.getIdByName(FhSettingActivity.this, "id","fh_dialog_cancel")) {

				}
				// Both buttons fall through to this dismiss; Cancel does nothing else.
				mDialog.dismiss();
			}
		});
	}

	public void onRequest(String method, int code, String json) {
		// This screen sends no requests of its own, so replies are only logged.
		LogManager.e("method:"+method+",code:"+code+",json:"+json);
	}

}
