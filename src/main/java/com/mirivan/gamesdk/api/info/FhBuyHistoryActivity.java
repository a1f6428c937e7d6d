/*
 * Shows the player's purchase history. After the layout is set, the base class sizes the window
 * and builds the top bar. The title is then set, and the list view is told to start loading.
 */
package com.mirivan.gamesdk.api.info;

import android.os.Bundle;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhMoneyHistoryDetailView;

public class FhBuyHistoryActivity extends FhBaseActivity {

	private FhMoneyHistoryDetailView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_userinfo_bughistory_layout"));
		setWidth();
		initTopView();
		initView();
	}

	private void initView() {
		setTopTitle(getString(MResource.getStringId(getApplicationContext(), "fh_my_fhmoney_history")));
		mListView = (FhMoneyHistoryDetailView)findViewById(MResource.getIdByName(this, "id", "fh_pay_list"));
		mListView.statLoad();
	}

}
