/*
 * Shows the player's payment history in an FhPayHistoryDetailView; the pay screen's more button
 * opens it. The layout and the orientation flag passed to the view follow the device orientation,
 * and both are rebuilt on a configuration change. The back button or the com.fh.game.sdk.close
 * broadcast closes the screen.
 */
package com.mirivan.gamesdk.api.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhPayHistoryDetailView;

public class PayHistoryActivity extends Activity implements View.OnClickListener {
	private FhPayHistoryDetailView mListView;
	private ImageButton mBackButton;
	private TextView mTitleTextView;
	private TextView mMoreTextView;
	/**
	 * True in portrait and false in landscape; passed to the list view through setState before
	 * each load.
	 */
	private boolean mState;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the shared close broadcast ends
	 * this screen along with the pay screen.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_pay_history_layout_p"));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mState = true;
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_pay_history_layout"));
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mState = false;
		}
		IntentFilter intentFilter = new IntentFilter("com.fh.game.sdk.close");
		registerReceiver(mBroadcastReceiver, intentFilter);
		initView();
	}

	private void initView() {
		mBackButton = (ImageButton) findViewById(MResource.getIdByName(this, "id",
				"fh_top_back"));
		mBackButton.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_top_title"));
		mTitleTextView.setText(getString(MResource.getIdByName(this, "string",
				"fh_history_title_str")));
		mMoreTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_top_more"));
		// The more action is hidden but keeps its space in the shared top bar.
		mMoreTextView.setVisibility(View.INVISIBLE);
		mListView = (FhPayHistoryDetailView) findViewById(MResource.getIdByName(this, "id",
				"fh_pay_list"));
		mListView.setState(mState);
		// Loading starts on every initView call, so a configuration change reloads the list.
		mListView.statLoad();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			finish();
		}
	}
	
	/**
	 * Unlike onCreate, this does not lock the orientation; it swaps the layout, updates mState and
	 * lets initView rebind the new views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_pay_history_layout_p"));
			mState = true;
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(MResource.getIdByName(this, "layout",
					"fh_pay_history_layout"));
			mState = false;
		}
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
