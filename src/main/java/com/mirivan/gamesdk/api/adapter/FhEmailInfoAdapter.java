/*
 * Binds a list of FhEmailInfoVO messages to expandable rows that show a title and an intro, with
 * the intro panel visible only for entries whose state flag is set. A tap on a row collapses it if
 * it is open. Otherwise changeSetting first clears state on every entry, and the tapped one is
 * then opened, so opening a row closes any other. An entry whose rflag is "0" is switched to "1"
 * on that tap, and setMsgState sends a "Msg-set" request whose reply arrives in onRequest. Each
 * tap ends in update, so getView redraws the rows from the changed entries.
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
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.vo.FhEmailInfoVO;

import java.util.List;

public class FhEmailInfoAdapter extends BaseAdapter implements OnRequestResult{

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<FhEmailInfoVO> mList;
	/**
	 * Optional adapter that updateView refreshes in place of this one; it stays null unless
	 * setFhEmailInfoAdapter is called.
	 */
	private FhEmailInfoAdapter mFhEmailInfoAdapter;
	/**
	 * Replaced by a new task on each setMsgState call that finds a network.
	 */
	private NetWorkAsyn mNetAsyn;
	private String mUserId;
	
	public FhEmailInfoAdapter(Context context, List<FhEmailInfoVO> list, String userid) {
		mContext = context;
		mList = list;
		mUserId = userid;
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
		
		// A row is inflated only when no recycled view is offered, and its child views are looked
		// up once and kept in a HoldView tag, so recycled rows skip the resource-name lookups.
		if(convertView == null) {
			HoldView holdView = new HoldView();
			// With a null parent, the layout params of the XML root are not generated against the
			// list.
			convertView = mLayoutInflater.inflate(MResource.getIdByName(mContext,"layout", "fh_email_info_item_layout"), null);
			holdView.nameTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_name"));
			holdView.contentTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_content"));
			holdView.iconImageView = (ImageView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_down_icon"));
			holdView.contentView = convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_content_layout"));
			holdView.mLayout  = (RelativeLayout) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_email_item_layout"));
			convertView.setTag(holdView);
		}
		
		HoldView holdView = (HoldView) convertView.getTag();
		final FhEmailInfoVO fhEmailInfoVO  = mList.get(position);
		if(fhEmailInfoVO == null) {
			return null;
		}
		
		holdView.nameTextView.setText(fhEmailInfoVO.getTitle());
		holdView.contentTextView.setText(fhEmailInfoVO.getIntro());
		
		// State true shows the up icon and the intro panel. False hides the panel with GONE, so it
		// takes no space in the row.
		if(fhEmailInfoVO.isState()) {
			holdView.iconImageView.setBackgroundResource(MResource.getDrawableId(mContext, "fh_email_up_bg"));
			holdView.contentView.setVisibility(View.VISIBLE);
		}else {
			holdView.iconImageView.setBackgroundResource(MResource.getDrawableId(mContext, "fh_email_down_bg"));
			holdView.contentView.setVisibility(View.GONE);
		}
		
		// Here "0" selects the normal name style, and any other value, including null, selects the
		// press style. Both branches set a style because recycled rows keep the last one applied.
		if("0".equals(fhEmailInfoVO.getRflag())) {
			holdView.nameTextView.setTextAppearance(mContext, MResource.getStyleId(mContext, "fh_email_item_name_normal"));
		}else {
			holdView.nameTextView.setTextAppearance(mContext, MResource.getStyleId(mContext, "fh_email_item_name_press"));
		}
		
		// The listener is rebuilt on each bind and captures the entry for this position, so a
		// recycled row acts on the item it currently shows.
		holdView.mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fhEmailInfoVO.isState()) {
					fhEmailInfoVO.setState(false);
				}else {
					changeSetting();
					fhEmailInfoVO.setState(true);
				}
				// Only a tap on an entry still at "0" flips it to "1" and sends the request, so
				// later taps skip the network.
				if("0".equals(fhEmailInfoVO.getRflag())) {
					fhEmailInfoVO.setRflag("1");
					setMsgState(fhEmailInfoVO);
				}
				// A single redraw shows both the expand change and the new name style.
				update();
			}
		});
		
		return convertView;
	}
	
	/**
	 * 修改消息的阅读状态
	 */
	protected void setMsgState(FhEmailInfoVO fhEmailInfoVO) {
		// Without a network, rflag goes back to "0", which keeps the normal style and lets the
		// next tap try the request again.
		if(Utils.isNetWorkAvaiable(mContext)) {
			mNetAsyn = new NetWorkAsyn(mContext);
			mNetAsyn.setMethod("Msg-set");
			mNetAsyn.setmResult(this);
			// The flag only selects how the task is started; both paths pass mid, pid and "1" as
			// arguments.
			if(Utils.isChangeMethod()){
				mNetAsyn.execute(fhEmailInfoVO.getMid(),fhEmailInfoVO.getPid(), "1");
			}else{
				mNetAsyn.executeOnExecutor( ExecutorServiceUtil.getInstance(), fhEmailInfoVO.getMid(),fhEmailInfoVO.getPid(), "1");		
			}
		}else {
			fhEmailInfoVO.setRflag("0");
		}
		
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
	
	public void setList(List<FhEmailInfoVO> list) {
		this.mList = list;
	}
	
	/**
	 * Sends the refresh to mFhEmailInfoAdapter when one is set and falls back to this adapter.
	 */
	public void updateView() {
		if(mFhEmailInfoAdapter != null) {
			mFhEmailInfoAdapter.notifyDataSetChanged();
		}else {
			this.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Collapses all entries but does not notify, so callers must follow with update or updateView
	 * for the rows to redraw.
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
	
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:"+method+",code:"+code+",json:"+json);
		if(method.equals("Msg-set")) {
		}
		
	}
	
	public void setFhEmailInfoAdapter(FhEmailInfoAdapter fhEmailInfoAdapter) {
		this.mFhEmailInfoAdapter = fhEmailInfoAdapter;
	}
	
}
