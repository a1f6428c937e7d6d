/*
 * Fetches the notice list in one unpaged request and shows it in a list that replaces the progress
 * view. load records a flag and triggers the request only the first time; onRequest rebuilds the
 * whole list from the reply and, when the flag is 1, marks the first notice with setState(true)
 * before handing the list to the adapter. Every error, including a reply with no notices, goes to
 * the progress view with a retry that repeats the same request.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mirivan.gamesdk.api.adapter.FhNoticeAdapter;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.vo.FhNoticeVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FhNoticeDetailView extends LinearLayout implements
		OnRequestResult {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ListView mListView;
	private FhProgressView mProgressView;
	private List<FhNoticeVO> mList;
	private FhNoticeAdapter mAdapter;
	private NetWorkAsyn mNetAsyn;
	/**
	 * Set on the first load call and never cleared, so the request runs at most once through load;
	 * retries go straight to loadData.
	 */
	private boolean mLoadState;
	/**
	 * Read only when a reply arrives, so a later load call can still change the flag that a
	 * pending reply will use.
	 */
	private int mFlag;
	public FhNoticeDetailView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public FhNoticeDetailView(Context context, AttributeSet attrs) {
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
		mProgressView = (FhProgressView) view.findViewById(MResource.getIdByName(mContext, "id","fh_progress_view"));
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, layoutParams);
	}

	protected void loadData() {
		if (Utils.isNetWorkAvaiable(mContext)) {
			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("Msg-getNotice");
			mNetAsyn.setmResult(this);
			// The request carries no parameters; the branch only chooses between the task's
			// default execute and the shared executor.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute((String[]) null);
			} else {
				mNetAsyn.executeOnExecutor( ExecutorServiceUtil.getInstance(),
						null);
			}
		} else {
			showErrorMessage(mContext.getString(MResource.getIdByName(mContext,
					"string", "fh_net_work_connect_fail_text")));
		}
	}
	public void load(int flag){
		this.mFlag = flag;
		if(!mLoadState){
			mLoadState =true;
			loadData();
		}
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		try {

			if (method.equals("Msg-getNotice")) {
				if (code == 0) {
					JSONObject jsonObject = (new JSONObject(json));
					// Each successful reply replaces mList with a new list, so a retry never
					// duplicates notices.
					mList = new ArrayList<FhNoticeVO>();
					List<FhNoticeVO> tempList = JSONUtil
							.getFhNoticeVO(jsonObject.get("data").toString());
					if (tempList != null && tempList.size() > 0) {
						mList.addAll(tempList);
						mProgressView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Flag 1 pre-selects the first notice; the size check always passes here
						// because the list is already known to be non-empty.
						if(mFlag ==1){
							if(mList.size()>=1){
								mList.get(0).setState(true);
							}
						}
						paddingData();
					} else {
						showErrorMessage(mContext.getString(MResource.getIdByName(mContext, "string", "fh_notice_no_data_text")));
					}
				} else {
					// Every non-zero code, including -1, shows the reply's data field as the
					// message.
					String errorMsg = (new JSONObject(json)).optString("data");
					showErrorMessage(errorMsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			String errorMsg = mContext.getString(MResource
					.getIdByName(mContext, "string", "fh_loading_failure"));
			showErrorMessage(errorMsg);
		}
	}

	/**
	 * Unlike the paged view, errors always use the progress view, and its retry calls loadData
	 * directly, bypassing the load-once guard.
	 */
	public void showErrorMessage(String errormsg) {
		mProgressView.showErrorMessage(errormsg);
		mProgressView.setClickListen(new FhProgressView.ReLoadingClickListener() {

			@Override
			public void onClick() {
				loadData();

			}
		});

	}

	public void paddingData() {
		// Created once; later replies pass the new mList and notify. The adapter is given a
		// reference to itself before being bound to the list.
		if (mAdapter == null) {
			mAdapter = new FhNoticeAdapter(mContext, mList);
			mAdapter.setFhNoticeAdapter(mAdapter);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(mList);
		}
		mAdapter.notifyDataSetChanged();
	}

}
