/*
 * Shows the player's getFeihuobi_count value with buttons to buy more and to view purchase
 * history. The count is first drawn from MiriVanGameApi.getUserInfo in initView. On each resume
 * after the first, a "User-userInfo" request is sent, and onRequest stores the returned "data"
 * under the "user" preference and redraws the count from getUserInfo. The isFirst flag skips the
 * request on the initial resume, which directly follows onCreate.
 */
package com.mirivan.gamesdk.api.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivan.gamesdk.api.BuyMirivanMoneyActivity;
import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FhMyFHBActivity extends FhBaseActivity {
	private ImageView mBackImg;
	private Button buyButton;
	private TextView mMoneyTxt;
	TextView mBuyHistoryText;
	private NetWorkAsyn mNetAsyn;
	/**
	 * True only until the first onResume, which suppresses a fetch right after onCreate.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_userinfo_fhb_layout"));
		setWidth();
		initTopView();
		initView();
	}

	/**
	 * Requests fresh user info for the current user id; the reply is handled in onRequest.
	 */
	private void getUserInfo() {
		mNetAsyn = new NetWorkAsyn(this);
		mNetAsyn.setMethod("User-userInfo");
		mNetAsyn.setmResult(this);
		if (Utils.isChangeMethod()) {
			mNetAsyn.execute(MiriVanGameApi.getUserInfo().getId());
		} else {
			mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
					MiriVanGameApi.getUserInfo().getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the buy or history screen triggers a refetch, so a completed purchase can
		// change the shown count.
		if (!isFirst) {
			getUserInfo();
		}
		isFirst = false;
	}

	private void initView() {
		mBackImg = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"fh_top_back"));
		mBackImg.setOnClickListener(this);
		buyButton = (Button) findViewById(MResource.getIdByName(this, "id",
				"fh_buy_btn"));
		buyButton.setOnClickListener(this);
		mMoneyTxt = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_money_num_text"));
		mBuyHistoryText = (TextView) findViewById(MResource.getIdByName(this,
				"id", "buy_history_text"));
		mBuyHistoryText.setOnClickListener(this);
		// The (int) cast drops any fractional part before the count is shown.
		mMoneyTxt.setText("数量：" + (int) MiriVanGameApi.getUserInfo().getFeihuobi_count()
				+ "个");
		setTopTitle(getString(MResource.getStringId(getApplicationContext(),
				"fh_userinfo_fhmoney_str")));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			FhMyFHBActivity.this.finish();
		} else if (id == MResource.getIdByName(this, "id", "buy_history_text")) {
			toHistoryView();
		} else if (id == MResource.getIdByName(this, "id", "fh_buy_btn")) {
			doBuy();
		}
	}

	private void doBuy() {
		Intent intent = new Intent();
		intent.setClass(FhMyFHBActivity.this, BuyMirivanMoneyActivity.class);
		startActivity(intent);
	}

	private void toHistoryView() {
		Intent intent = new Intent();
		intent.setClass(FhMyFHBActivity.this, FhBuyHistoryActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRequest(String method, int code, String json) {
		// Other methods and non-zero codes are ignored, so the previously shown count stays.
		if (method.equals("User-userInfo") && code == 0) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String dataStr = jsonObject.optString("data");
				// The count is redrawn from MiriVanGameApi.getUserInfo right after the returned
				// data is stored.
				PreferenceUtils.getInstance(this).setPrefrence("user", dataStr);
				mMoneyTxt.setText("数量："
						+ (int) MiriVanGameApi.getUserInfo().getFeihuobi_count() + "个");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
