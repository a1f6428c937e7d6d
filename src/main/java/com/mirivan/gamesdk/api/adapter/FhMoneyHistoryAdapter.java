/*
 * Shows a list of FhMoneyHistoryVO records, one row each with a number, a time and an amount. Row
 * views are inflated once and their text views cached in a HoldView tag. setList only swaps the
 * backing list, so update or updateView must follow for the list to redraw.
 */
package com.mirivan.gamesdk.api.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.vo.FhMoneyHistoryVO;

import java.util.List;

public class FhMoneyHistoryAdapter extends BaseAdapter{

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<FhMoneyHistoryVO> mList;
	
	public FhMoneyHistoryAdapter(Context context, List<FhMoneyHistoryVO> list) {
		mContext = context;
		mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows appear until setList supplies one.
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
		
		HoldView holdView = null;
		if(convertView == null) {
			holdView = new HoldView();
			// Inflated with a null parent, so the root's XML layout params are not generated
			// against the list.
			convertView = mLayoutInflater.inflate(MResource.getIdByName(mContext,"layout", "fh_fhpay_history_item_layout"), null);
			holdView.timeTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_time_view"));
			holdView.moneyTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_money_view"));
			holdView.numTextView = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_num_view"));
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView) convertView.getTag();
		}
		
		FhMoneyHistoryVO moneyHistoryVO = mList.get(position);
		if(moneyHistoryVO == null) {
			return null;
		}
		
		// Appending to "" turns the value into a String. If getNum returns an int, this keeps
		// setText from taking the int overload, which treats the number as a resource id. The same
		// applies to getMoney below.
		holdView.numTextView.setText(""+moneyHistoryVO.getNum());
		holdView.timeTextView.setText(moneyHistoryVO.getTime());
		holdView.moneyTextView.setText(""+moneyHistoryVO.getMoney());
		
		return convertView;
	}

	public class HoldView {
		TextView numTextView;
		TextView timeTextView;
		TextView moneyTextView;
	}
	
	public void update() {
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the reference only, without notifying.
	 */
	public void setList(List<FhMoneyHistoryVO> list) {
		this.mList = list;
	}
	
	/**
	 * Does the same as update.
	 */
	public void updateView() {
		this.notifyDataSetChanged();
	}
	
	
}
