/*
 * Hosts an FhNoticeDetailView under a titled top bar and tells it to load using the "from" Intent
 * extra.
 */
package com.mirivan.gamesdk.api.info;

import android.os.Bundle;
import android.view.Window;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhNoticeDetailView;

public class FhNoticeActivity extends FhBaseActivity {
	private FhNoticeDetailView mListView;
	private int mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_userinfo_notice_layout"));

		// Defaults to -1 when the extra is absent; the value is passed to load unchanged.
		mFlag = getIntent().getIntExtra("from", -1);
		setWidth();
		initTopView();
		initView();
	}

	private void initView() {
		mListView = (FhNoticeDetailView) findViewById(MResource.getIdByName(
				this, "id", "fh_notice_list"));
		mListView.load(mFlag);

		setTopTitle(getString(MResource.getStringId(getApplicationContext(),
				"fh_userinfo_setting_notice_str")));
	}
}
