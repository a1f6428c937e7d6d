/*
 * Shows FhPayHistoryVO payment records, one row per record with a name, time, amount, payment
 * method and order number. Rows are inflated once and their five text views cached in a HoldView
 * tag, which is read back for recycled views. setList only replaces the list, so update or
 * updateView must follow for the rows to redraw. The name falls back to the record's subject when
 * no app data is attached.
 */
package com.mirivan.gamesdk.api.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.vo.FhPayHistoryVO;

import java.util.List;

public class FhPayHistoryAdapter extends BaseAdapter{

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<FhPayHistoryVO> mList;
	
	public FhPayHistoryAdapter(Context context, List<FhPayHistoryVO> list) {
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
			convertView = mLayoutInflater.inflate(MResource.getIdByName(mContext, "layout", "fh_pay_history_item_layout"), null);
			holdView.nameTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_gamename_view"));
			holdView.timeTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_time_view"));
			holdView.moneyTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_money_view"));
			holdView.typeTextView = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_type_view"));
			holdView.orderCodeTextView = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "pay_history_paycode_view"));
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView) convertView.getTag();
		}
		
		FhPayHistoryVO payHistoryVO = mList.get(position);
		if(payHistoryVO == null) {
			return null;
		}
		
		// The subject is written first and then overwritten when getApp returns an app, so the app
		// name wins. For example, subject "A" with app name "B" shows "B", and with no app it
		// shows "A". The subject must still be written first because a recycled row would
		// otherwise keep the previous record's name.
		holdView.nameTextView.setText(payHistoryVO.getSubject());
		holdView.timeTextView.setText(payHistoryVO.getTime());
		holdView.moneyTextView.setText(payHistoryVO.getMoney());
		holdView.typeTextView.setText(payHistoryVO.getPay_by());
		holdView.orderCodeTextView.setText(payHistoryVO.getOrder_no());
		FhPayHistoryVO.app fhAppVO = payHistoryVO.getApp();
		if(fhAppVO != null) {
			holdView.nameTextView.setText(fhAppVO.getApp_name());
		}
		return convertView;
	}

	public class HoldView {
		TextView nameTextView;
		TextView timeTextView;
		TextView moneyTextView;
		TextView typeTextView;
		TextView orderCodeTextView;
	}
	
	/**
	 * Both update and updateView just notify this adapter.
	 */
	public void update() {
		this.notifyDataSetChanged();
	}
	
	public void setList(List<FhPayHistoryVO> list) {
		this.mList = list;
	}
	
	public void updateView() {
		this.notifyDataSetChanged();
	}
}
