/*
 * Shows the signed-in player's mobile number in a text field under a titled top bar. The only
 * click handled is the back button, which closes the screen.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mirivan.gamesdk.api.util.MResource;

public class FhMobileActivity extends FhBaseActivity {
	private EditText mMobileEditText;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			finish();
		}
	}

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_userinfo_mobile_layout"));

		initTopView();
		initView();
		setWidth();
	}

	private void initView() {
		mMobileEditText = (EditText) findViewById(MResource.getIdByName(this,
				"id", "fh_useringo_mobile_textview"));

		setTopTitle(getString(MResource.getStringId(getApplicationContext(),
				"fh_userinfo_myphone_str")));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills the field only when the base class has a player. Nothing in this class reads the
	 * field's text back.
	 */
	@Override
	public void initUserInfo() {
		super.initUserInfo();
		if (mMiriVanPlayer != null) {
			String mobile = mMiriVanPlayer.getMobile();
			mMobileEditText.setText(mobile);
		}
	}
}
