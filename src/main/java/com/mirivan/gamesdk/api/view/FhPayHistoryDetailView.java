/*
 * Shows a paged list of payment records inside an inflated layout that holds a list and a
 * loading/error view. loadData requests one page of "Order-getList" using mPage and mPageSize.
 * onRequest parses the reply, appends the rows to mList and calls paddingData. paddingData adds a
 * "load more" footer or marks the last page, then showData binds the list through one of two
 * adapters chosen by mState. On page 1, errors appear in the progress view with tap-to-reload; on
 * later pages they are toasted.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.adapter.FhPayHistoryAdapter;
import com.mirivan.gamesdk.api.adapter.FhPayHistoryPAdapter;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.vo.FhPayHistoryVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:充值记录的详情界面
 */
public class FhPayHistoryDetailView extends LinearLayout implements
		OnRequestResult {
	private Context mContext; // 上下文
	private LayoutInflater mLayoutInflater; // 布局填充器
	private ListView mListView; // 列表
	private NetWorkAsyn mNetAsyn; // 网络请求
	/**
	 * The 1-based page to request next; it advances only after a non-empty page is appended, so an
	 * empty or failed reply leaves the same page to be retried.
	 */
	private int mPage = 1; // 请求的页数
	private FhProgressView mProgressView; // 加载进度条
	private List<FhPayHistoryVO> mList; // 实体类集合
	private FhFootView mFootView; // 底部控件
	private int mPageSize = 20; // 请求的条数
	/**
	 * Total page count from the server's "pages" field, compared with mPage in paddingData.
	 */
	private int mPages; // 总的页码
	private FhPayHistoryAdapter mAdapter; // 列表的适配器
	/**
	 * Set only by statLoad, so calling statLoad again after the first load does nothing.
	 */
	private boolean mLoadState;
	private FhPayHistoryPAdapter mPAdapter;
	/**
	 * Chooses the adapter at every showData call: true uses FhPayHistoryPAdapter, false uses
	 * FhPayHistoryAdapter.
	 */
	private boolean mState;
	public FhPayHistoryDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public FhPayHistoryDetailView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	public void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so the layout params are given at addView below.
		View dialog = mLayoutInflater.inflate(MResource.getIdByName(mContext,
				"layout", "fh_email_detail_view"), null);
		mListView = (ListView) dialog.findViewById(MResource.getIdByName(
				mContext, "id", "fh_list_view"));
		mProgressView = (FhProgressView) dialog.findViewById(MResource
				.getIdByName(mContext, "id", "fh_progress_view"));
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(dialog, params);

	}

	/**
	 * 加载数据
	 */
	protected void loadData() {
		if (Utils.isNetWorkAvaiable(mContext)) {
			// Only the first page hides the list behind the progress view; later pages keep the
			// list shown while the footer signals loading.
			if (mPage == 1) {
				mListView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
			}

			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("Order-getList");
			mNetAsyn.setmResult(this);
			// Both branches send page and size as strings, e.g. "1" and "20" for the first
			// request.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(mPage + "", mPageSize + "");
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						mPage + "", mPageSize + "");
			}
		} else {
			// Clears the footer's busy flag so the footer can be tapped again when offline.
			if (null != mFootView && mFootView.getState()) {
				mFootView.setState(false);

			}
			showErrorMessage(mContext.getString(MResource.getIdByName(mContext,
					"string", "fh_net_work_connect_fail_text")));

		}

	}
	
	public void statLoad(){
		if(!mLoadState){
			mLoadState = true;
			loadData();
		}
	}
	
	public void setState(boolean bool){
		mState = bool;
	}

	@Override
	public void onRequest(String method, int code, String json) {
		// Every reply is logged in full, including the raw JSON.
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		try {
			if (method.equals("Order-getList")) {
				// Resetting the footer on every reply to this method re-enables "load more" after
				// both success and failure.
				if (null != mFootView) {
					mFootView.setState(false);
				}

				if (code == 0) {

					JSONObject jsonObject = new JSONObject(json)
							.getJSONObject("data");
					mPages = jsonObject.getInt("pages");
					// Page 1 starts a fresh list, which drops earlier rows on reload; later pages
					// append to it.
					if (mPage == 1) {
						mList = new ArrayList<FhPayHistoryVO>();
					}

					List<FhPayHistoryVO> tempList = JSONUtil
							.getFhPayHistoryVO(jsonObject.get("rows").toString());

					// An empty page leaves mPage unchanged and shows the no-data text: in the
					// progress view on page 1, as a toast otherwise.
					if (null != tempList && tempList.size() > 0) {
						mList.addAll(tempList);
						if (mPage == 1) {
							mProgressView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						paddingData();
						mPage += 1;
					} else {
						showErrorMessage(mContext.getString(MResource
								.getIdByName(mContext, "string",
										"fh_no_pay_data_text")));
					}
				} else if (code == -1) {
					// Code -1 is reported as a network failure; other non-zero codes show the
					// server's message from "data".
					showErrorMessage(mContext.getString(MResource
							.getIdByName(mContext, "string",
									"fh_net_work_connect_fail_text")));
				} else {
					String errorMsg = new JSONObject(json).optString("data");
					showErrorMessage(errorMsg);
				}

			}

		} catch (JSONException e) {
			// Malformed JSON is reported with the same no-data text as an empty page.
			showErrorMessage(mContext.getString(MResource.getIdByName(mContext,
					"string", "fh_no_pay_data_text")));
			e.printStackTrace();
		}

	}

	/**
	 * 显示错误信息
	 * 
	 * @param errormsg
	 *            异常信息
	 */
	public void showErrorMessage(String errormsg) {
		// On page 1 the error replaces the progress view and a tap reloads. FhProgressView's own
		// listener calls this one once per error, after switching back to loading. Later pages
		// only toast.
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

	/**
	 * 填充数据
	 */
	public void paddingData() {
		// Runs before onRequest increments mPage, so mPage is the page just received.
		LogManager.e("================mPages:" + mPages + "\t     mPage:"
				+ mPage);
		// Example: with mPages=3, page 1 adds the footer because 3>1, and page 3 calls
		// setLastPage. With mPages=1, neither branch runs, so no footer appears.
		if (this.mPages > mPage) {
		
			addFootView();
		} else if (this.mPages <= mPage && mPage > 1) {
			LogManager.e("=========最后=======mPages:" + mPages + "\t     mPage:"
					+ mPage);
			if (null != mFootView) {
				mFootView.setLastPage();
				LogManager.e("=========设置======="+ mFootView.getState());
			}
		}

		showData();
	}

	/**
	 * 显示数据
	 */
	public void showData() {
		// Reuses the existing adapter when there is one, swapping in the current list before
		// notifying.
		if(mState){
			if (null == mPAdapter) {
				mPAdapter = new FhPayHistoryPAdapter(mContext, mList);
				mListView.setAdapter(mPAdapter);
			} else {
				mPAdapter.setList(mList);
				
			}
			mPAdapter.notifyDataSetChanged();
		}else{
			if (null == mAdapter) {
				mAdapter = new FhPayHistoryAdapter(mContext, mList);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setList(mList);
				
			}
			mAdapter.notifyDataSetChanged();
		}
	

	}

	/**
	 * 添加底部菜单
	 */
	public void addFootView() {
		initFootView();
		if(null == mListView){
			return;
		}
		// Checking the footer count keeps the same footer from being added twice.
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(mFootView);
		}
	}

	/**
	 * 移除底部菜单
	 */
	public void removeFootView() {
		// Removes the footer only if the list and footer both exist and a footer is attached.
		if (null != mListView && null != mFootView) {
			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFootView);
			}
		}

	}

	/**
	 * 初始化底部菜单
	 */
	public void initFootView() {

		// One footer is created and reused; the listener below is reassigned on each call.
		if (null == mFootView) {
			mFootView = new FhFootView(mContext);
		}
		mFootView.setOnClickListen(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The footer's state acts as an in-flight flag, so taps during a request are
				// ignored.
				if (!mFootView.getState()) {

					mFootView.setState(true);
					loadData();
				}

			}
		});
	}

}
