/*
 * Shows a paged transaction list fetched from the server: statLoad starts the first request once,
 * each reply appends its rows to mList, and a footer view asks for the next page. mPage is the
 * next page to request and advances only after a non-empty page arrives, while mPages is the
 * server's page count, re-read on every reply. While the first page loads, the progress view
 * replaces the list and also carries first-page errors with a retry; errors on later pages appear
 * as toasts.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.adapter.FhMoneyHistoryAdapter;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.vo.FhMoneyHistoryVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FhMoneyHistoryDetailView extends LinearLayout implements
		OnRequestResult {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private FhProgressView mProgressView;
	private List<FhMoneyHistoryVO> mList;
	private FhMoneyHistoryAdapter mAdapter;
	private NetWorkAsyn mNetAsyn;
	/**
	 * Next page to request, starting at 1; it stays put on an empty or failed reply, so a retry
	 * asks for the same page again.
	 */
	private int mPage = 1;
	private int mPages;
	private FhFootView mFootView;
	private int mPageSize =  20;
	/**
	 * Set by the first statLoad and never cleared, so later statLoad calls do nothing; further
	 * pages come only through the footer or the retry.
	 */
	private boolean mLoadState;
	public FhMoneyHistoryDetailView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public FhMoneyHistoryDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public void initView() {

		mLayoutInflater = LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(MResource.getIdByName(mContext,
				"layout", "fh_email_detail_view"), null);
		mListView = (ListView) view.findViewById(MResource.getIdByName(
				mContext, "id", "fh_list_view"));
		mProgressView = (FhProgressView) view.findViewById(MResource
				.getIdByName(mContext, "id", "fh_progress_view"));
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, layoutParams);
	}

	protected void loadData() {
		if (Utils.isNetWorkAvaiable(mContext)) {
			// Only the first page swaps the list for the progress view; later pages keep the list
			// on screen and show loading in the footer.
			if (mPage == 1) {
				mListView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
			}
			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("Order-getList");
			mNetAsyn.setmResult(this);
			// Both branches send the page number, page size and a fixed "9" as string parameters;
			// Utils.isChangeMethod only picks between the task's default execute and the shared
			// executor.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(mPage + "", mPageSize + "", "9");
			} else {
				mNetAsyn.executeOnExecutor( ExecutorServiceUtil.getInstance(),
						mPage + "", mPageSize + "", "9");
			}
		} else {

			// Clears the footer's loading flag so that its click handler will send the request
			// again.
			if (mFootView != null && mFootView.getState()) {
				mFootView.setState(false);
			}
			showErrorMessage(mContext.getString(MResource.getIdByName(mContext,
					"string", "fh_net_work_connect_fail_text")));
		}
	}
	public void statLoad() {
		if(!mLoadState){
			mLoadState =true;
			loadData();
		}
	}
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		try {

			if (method.equals("Order-getList")) {
				
				// Any reply for this method, success or not, ends the footer's loading state so it
				// can be clicked again.
				if (mFootView != null  ) {
					mFootView.setState(false);
				}
				if (code == 0) {
					JSONObject jsonObject = (new JSONObject(json))
							.getJSONObject("data");
					mPages = jsonObject.getInt("pages");
					// A first-page reply starts a fresh list; later pages add to the existing one.
					if (mPage == 1) {
						mList = new ArrayList<FhMoneyHistoryVO>();
					}
					List<FhMoneyHistoryVO> tempList = JSONUtil
							.geFhMoneyHistoryVO(jsonObject.get("rows")
									.toString());
					if (tempList != null && tempList.size() > 0) {
						mList.addAll(tempList);
						if (mPage == 1) {
							mProgressView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						// paddingData runs before mPage++, so it compares the page count against
						// the page just received.
						paddingData();
						mPage++;
					} else {
						// An empty rows array leaves mPage unchanged; on page 1 the message goes
						// to the progress view, otherwise to a toast.
						showErrorMessage(mContext.getString(MResource
								.getIdByName(mContext, "string",
										"fh_no_pay_data_text")));
					}
				} else if (code == -1) {
					// Code -1 is treated as a connection failure; any other non-zero code shows
					// the reply's data field as the message.
					showErrorMessage(mContext.getString(MResource
							.getIdByName(mContext, "string",
									"fh_net_work_connect_fail_text")));
				} else {
					String errorMsg = (new JSONObject(json)).optString("data");
					showErrorMessage(errorMsg);
				}
			}
		} catch (JSONException e) {
			showErrorMessage(mContext.getString(MResource.getIdByName(mContext,
					"string", "fh_no_pay_data_text")));
			e.printStackTrace();
		}
	}

	/**
	 * Picks the surface by mPage: before any page has loaded, the progress view shows the text
	 * with a retry that calls loadData again; after that a short toast is used so the list stays
	 * visible.
	 */
	public void showErrorMessage(String errormsg) {
		if (mPage == 1) {
			mProgressView.showErrorMessage(errormsg);
			mProgressView.setClickListen(new FhProgressView.ReLoadingClickListener() {

				@Override
				public void onClick() {
					loadData();

				}
			});
		} else {
			Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
		}

	}

	public void paddingData() {
		LogManager.e("================mPages:" + mPages + "\t     mPage:" + mPage);
		// Worked example with pages = 3: after page 1 and page 2 the footer stays attached, and
		// after page 3 the test 3 > 3 fails and the footer is marked as the last page. With pages
		// = 1 neither branch runs, so no footer is ever added.
		if (mPages > mPage) {
			addFootView();
		} else if (mPages <= mPage && mPage > 1) {
			LogManager.e("=========最后=======mPages:" + mPages + "\t     mPage:" + mPage);
			if (mFootView != null) {
				mFootView.setLastPage();
				LogManager.e("=========设置=======" + mFootView.getState());
			}

		} 
		showData();

	}
	public void showData(){
		// The adapter is created once and bound to the list; later calls hand it the current
		// mList, which is a new object after each first-page reply.
		if (mAdapter == null) {
			mAdapter = new FhMoneyHistoryAdapter(mContext, mList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(mList);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void addFootView() {
		initFootView();
		if (mListView == null)
			return;
		// The count check keeps a single footer, even though paddingData calls this after every
		// page that is not the last.
		if (mListView.getFooterViewsCount() < 1)
			mListView.addFooterView(mFootView);
	}

	public void removeFootView() {
		if (mListView == null || mFootView == null)
			return;
		if (mListView.getFooterViewsCount() > 0)
			mListView.removeFooterView(mFootView);

	}

	public void initFootView() {
		if (mFootView == null) {
			mFootView = new FhFootView(mContext);
		}

		// The listener is reassigned on every call; the state check makes clicks during a pending
		// load do nothing until onRequest or a network failure clears the flag.
		mFootView.setOnClickListen(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mFootView.getState()) {
					mFootView
							.setState(true);
					loadData();
				}

			}
		});
	}
}
