/*
 * Lays out a grid of FhMoneyItemVO amounts in cells of fixed height. The cell at selectPos gets
 * the click background and white text, and all others get the normal background and the fixed
 * color 0xFFFF8E46. The selection is only an index: setCurrentPos changes it, and the owner must
 * refresh the grid for the highlight to move. setList likewise only swaps the list.
 */
package com.mirivan.gamesdk.api.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.vo.FhMoneyItemVO;

import java.util.List;

public class FhMoneyItemAdapter extends BaseAdapter{

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<FhMoneyItemVO> mList;
	/**
	 * Index of the highlighted cell. As an int field it starts at 0, so the first cell is
	 * highlighted until setCurrentPos is called.
	 */
	private int selectPos;
	
	public FhMoneyItemAdapter(Context context, List<FhMoneyItemVO> list) {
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
		
		HoldView holdView = null;
		if(convertView == null) {
			holdView = new HoldView();
			convertView = mLayoutInflater.inflate(MResource.getIdByName(mContext, "layout", "fh_money_item_layout"), null);
			holdView.moneyTextView  = (TextView) convertView.findViewById(MResource.getIdByName(mContext,"id", "fh_grid_item_txt"));
			// AbsListView params are used because the cell's parent is a list-type view. The
			// height is fixed at dip2px(33.0f) and set only on inflation, since recycled cells
			// keep their params.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DisplayUtil.dip2px(33.0f));
			convertView.setLayoutParams(lp);
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView) convertView.getTag();
		}
		
		FhMoneyItemVO moneyItemVO = mList.get(position);
		if(moneyItemVO == null) {
			return null;
		}
		
		// Background and text color are set in both branches because a recycled cell may still
		// carry the previous highlight.
		if(position == selectPos) {
			holdView.moneyTextView.setBackgroundResource(MResource.getDrawableId(mContext, "fh_griditem_click"));
			holdView.moneyTextView.setTextColor(Color.WHITE);
		}else {
			holdView.moneyTextView.setBackgroundResource(MResource.getDrawableId(mContext, "fh_griditem_normal"));
			holdView.moneyTextView.setTextColor(0xFFFF8E46);
		}
		// Appending to "" turns the amount into text, so setText does not treat a number as a
		// resource id.
		holdView.moneyTextView.setText(moneyItemVO.getFeihuobi_num() + "");
		
		return convertView;
	}

	public class HoldView {
		TextView moneyTextView;
	}
	
	public void setList(List<FhMoneyItemVO> list) {
		this.mList = list;
	}

	/**
	 * Stores the index without notifying. Passing a position outside the list leaves no cell
	 * highlighted.
	 */
	public void setCurrentPos(int pos) {
		this.selectPos = pos;
	}
	
	
}
