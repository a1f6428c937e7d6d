/*
 * Shows a paged message list: NetWorkAsyn fetches pages under the method name Msg-get, and each
 * page's rows are appended to one list shown by FhEmailInfoAdapter. setInfo starts the first load,
 * only once. Further pages come from taps on an FhFootView footer that is added while pages
 * remain. onRequest receives each response, grows the list, updates the footer and advances mPage.
 * showErrorMessage reports failures in the progress view on page 1 or as a toast afterwards.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.adapter.FhEmailInfoAdapter;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.vo.FhEmailInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FhEmailDetailView extends LinearLayout implements OnRequestResult {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private FhProgressView mProgressView;
	private ListView mListView;
	/** 是否已经加载 **/
	private boolean mLoadState;
	private NetWorkAsyn mNetAsyn;
	/** 当前加载页 **/
	private int mPage = 1;
	/** 总页数 **/
	private int mPages;
	/** 每页条数 **/
	private int mPageSize = 6;
	private FhFootView mFootView;
	private FhEmailInfoAdapter mAdapter;
	private List<FhEmailInfoVO> mList;
	private String mUserId;
	private String mRead;

	public FhEmailDetailView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public FhEmailDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(MResource.getIdByName(mContext, "layout",
				"fh_email_detail_view"), null);
		mListView = (ListView) view.findViewById(MResource.getIdByName(mContext, "id", "fh_list_view"));
		mProgressView = (FhProgressView) view.findViewById(MResource.getIdByName(mContext, "id",
				"fh_progress_view"));
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(view, layoutParams);
	}

	/**
	 * Only a page-1 load swaps the list for the progress view. Without network nothing is sent,
	 * and a footer still marked as loading is reset so it can be tapped again.
	 */
	protected void loadData() {

		if (Utils.isNetWorkAvaiable(mContext)) {
			if (mPage == 1) {
				mListView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
			}
			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("Msg-get");
			mNetAsyn.setmResult(this);
			// Sends "-1", the page, the page size and mRead. Utils.isChangeMethod chooses between
			// execute and executeOnExecutor on the ExecutorServiceUtil instance.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute("-1", mPage + "", mPageSize + "", mRead);
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), "-1",
						mPage + "", mPageSize + "", mRead);
			}
		} else {
			if (mFootView != null && mFootView.getState()) {
				mFootView.setState(false);
			}
			String errorMsg = mContext.getString(MResource.getIdByName(mContext, "string",
					"fh_net_work_connect_fail_text"));
			showErrorMessage(errorMsg);
		}
	}

	/**
	 * Only the first call loads. Later calls update the fields without refetching, and mUserId
	 * reaches the adapter only when the adapter is first created.
	 */
	public void setInfo(String userid, String read) {
		this.mUserId = userid;
		this.mRead = read;
		if (!mLoadState) {
			mLoadState = true;
			loadData();
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		try {
			if (method.equals("Msg-get")) {
				// The footer leaves its loading state on every Msg-get response, before parsing.
				// paddingData may then switch it to the last-page text.
				if (mFootView != null) {
					mFootView.setState(false);
				}

				if (code == 0) {
					JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
					mPages = jsonObject.getInt("pages");
					// A page-1 response starts a fresh list; later pages append to it.
					if (mPage == 1) {
						mList = new ArrayList<FhEmailInfoVO>();
					}
					List<FhEmailInfoVO> tempList = JSONUtil.getFhEmailInfoVO(jsonObject.get("rows")
							.toString());
					if (tempList != null && tempList.size() > 0) {
						mList.addAll(tempList);
						if (mPage == 1) {
							mProgressView.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						paddingData();
						mPage++;
					} else {
						// An empty page is reported as no data without advancing mPage, so the
						// next try asks for the same page.
						String errorMsg = mContext.getString(MResource.getIdByName(mContext, "string",
								"fh_no_data_text"));
						showErrorMessage(errorMsg);
					}
				} else {
					String jsonStr = new JSONObject(json).optString("data");
					showErrorMessage(jsonStr);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			String errorMsg = mContext.getString(MResource.getIdByName(mContext, "string", "fh_loading_failure"));
			showErrorMessage(errorMsg);
		}
	}

	/**
	 * 错误信息
	 * 
	 * @param errormsg
	 */
	public void showErrorMessage(String errormsg) {
		// On page 1 the error replaces the list area, and a retry tap reloads that page. Once a
		// page has loaded, errors only show a toast.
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
	 * Called before mPage++, so it compares against the page just loaded. With 3 pages: after
	 * pages 1 and 2, 3 > mPage adds the footer (addFootView adds it only once), and after page 3
	 * the equal branch marks it as the last page. With a single page no footer appears.
	 */
	public void paddingData() {
		if (mPages > mPage) {
			addFootView();
		} else if (mPages == mPage && mPage > 1) {// 说明已经没有数据了哦
			if (mFootView != null) {
				mFootView.setLastPage();
			}
		}

		if (mAdapter == null) {
			mAdapter = new FhEmailInfoAdapter(mContext, mList,mUserId);
			mAdapter.setFhEmailInfoAdapter(mAdapter);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(mList);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void addFootView() {
		initFootView();
		if (mListView == null) {
			return;
		}
		if (mListView.getFooterViewsCount() < 1) {
			mListView.addFooterView(mFootView);
		}
	}

	public void removeFootView() {
		if (mListView != null && mFootView != null) {
			if (mListView.getFooterViewsCount() > 0) {
				mListView.removeFooterView(mFootView);
			}
		}
	}

	/**
	 * 初始化底部视图
	 */
	public void initFootView() {
		if (mFootView == null) {
			mFootView = new FhFootView(mContext);
			mFootView.setOnClickListen(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps during a load are ignored, so one footer tap sends one request.
					if (!mFootView.getState()) {
						mFootView.setState(true);
						loadData();
					}

				}
			});
		}
	}
}
