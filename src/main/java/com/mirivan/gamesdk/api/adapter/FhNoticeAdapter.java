/*
 * Binds FhNoticeVO notices into the same expandable row layout and ids used for email items,
 * showing a title and an intro. The intro panel is open only for entries whose state is set. A tap
 * collapses an open row, or otherwise closes every entry through changeSetting before opening the
 * tapped one, and then redraws through update. There is no read flag here, and nothing in this
 * class starts a network request, even though it implements OnRequestResult.
 */
package com.mirivan.gamesdk.api.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.vo.FhNoticeVO;

import java.util.List;

public class FhNoticeAdapter extends BaseAdapter implements OnRequestResult{
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<FhNoticeVO> mList;
	/**
	 * Optional adapter that updateView refreshes instead of this one; it stays null unless
	 * setFhNoticeAdapter is called.
	 */
	private FhNoticeAdapter mFhNoticeAdapter;
	private NetWorkAsyn mNetAsyn;
	
	public FhNoticeAdapter(Context context, List<FhNoticeVO> list) {
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return mList==null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(mList == null) {
			return null;
		}
		
		// Rows are inflated only when no recycled view is offered, and their child views are
		// cached in a HoldView tag so later binds skip the lookups.
		if(convertView == null) {
			HoldView holdView = new HoldView();
			// Uses the email item layout, so notices and messages share the same row appearance.
			convertView = mLayoutInflater.inflate(MResource.getIdByName(mContext,"layout", "fh_email_info_item_layout"), null);
			holdView.nameTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_name"));
			holdView.contentTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_content"));
			holdView.iconImageView = (ImageView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_down_icon"));
			holdView.contentView = convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_content_layout"));
			holdView.mLayout  = (RelativeLayout) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_item_layout"));
			convertView.setTag(holdView);
		}
		
		// Read from the tag for both new and recycled rows, since the branch above stores it.
		HoldView holdView = (HoldView) convertView.getTag();
		final FhNoticeVO fhNoticeVO = mList.get(position);
		if(fhNoticeVO == null) {
			return null;
		}
		
		holdView.nameTextView.setText(fhNoticeVO.getTitle());
		holdView.contentTextView.setText(fhNoticeVO.getIntro());
		
		// State true shows the up icon and the intro panel. False hides the panel with GONE, so
		// the row shrinks to the title.
		if(fhNoticeVO.isState()) {
			holdView.iconImageView.setBackgroundResource(MResource.getDrawableId(mContext, "fh_email_up_bg"));
			holdView.contentView.setVisibility(View.VISIBLE);
		}else {
			holdView.iconImageView.setBackgroundResource(MResource.getDrawableId(mContext, "fh_email_down_bg"));
			holdView.contentView.setVisibility(View.GONE);
		}
		
		// Rebuilt on each bind so the captured notice is the one this recycled row now shows.
		holdView.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fhNoticeVO.isState()) {
					fhNoticeVO.setState(false);
				}else {
					// Clears every entry first, so opening this notice closes any other that was
					// open.
					changeSetting();
					fhNoticeVO.setState(true);
				}
				update();
			}
		});
		
		return convertView;
	}

	public class HoldView {
		TextView nameTextView;
		TextView contentTextView;
		ImageView iconImageView;
		View contentView;
		RelativeLayout mLayout;
	}
	
	public void update() {
		this.notifyDataSetChanged();
	}
	
	public void setList(List<FhNoticeVO> list) {
		this.mList = list;
	}
	
	public void updateView() {
		// Notifies the adapter set through setFhNoticeAdapter if there is one; otherwise
		// notifies this one.
		if(mFhNoticeAdapter != null) {
			mFhNoticeAdapter.notifyDataSetChanged();
		}else {
			this.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Sets state false on all entries without notifying, so a redraw must follow.
	 */
	public void changeSetting() {
		if(mList == null || mList.size() <= 0) {
			return ;
		}
		
		int size = mList.size();
		for(int i = 0; i < size; i++) {
			mList.get(i).setState(false);
		}
		
		
	}
	
	/**
	 * Only logs the callback. Nothing in this class registers itself for a request, so calls come
	 * only from outside code that does.
	 */
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:"+method+",code:"+code+",json:"+json);
		if(method.equals("Msg-set")) {
		}
		
	}
	
	public void setFhNoticeAdapter(FhNoticeAdapter fhNoticeAdapter) {
		this.mFhNoticeAdapter = fhNoticeAdapter;
	}
	
}
