/*
 * Feeds a swipe list of FhDevicesVO login records, where each row pairs a content panel that fills
 * the row width with a right-hand panel of width mRightWidth. getView sizes both panels on every
 * bind and fills in the device name and login time. A tap on the right panel is passed, with the
 * row position, to the listener registered through setOnRightItemClickListener. The adapter only
 * reports that tap and never changes mList itself, so removing an entry and refreshing the list is
 * left to the listener's owner.
 */
package com.mirivan.gamesdk.api.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhSwipeListView;
import com.mirivan.gamesdk.api.vo.FhDevicesVO;

import java.util.List;

public class FhLoginDevicesAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<FhDevicesVO> mList;
	/**
	 * Width for the right panel, taken from the caller, because LayoutParams widths are in pixels.
	 * getView applies it to every row.
	 */
	private int mRightWidth = 0;
	FhSwipeListView mListView;

	/**
	 * 删除按钮的点击事件接口
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	/**
	 * 实例化删除按钮点击事件接口
	 */
	private onRightItemClickListener mListener = null;

	/**
	 * 注册删除按钮点击事件
	 *
	 * @param listener 删除按钮点击监听器
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public FhLoginDevicesAdapter(Context ctx, List<FhDevicesVO> data, int rightWidth,FhSwipeListView listView) {
		super();
		mContext = ctx;
		mList = data;
		mRightWidth = rightWidth;
		mListView = listView;
	}
 
	@Override
	public int getCount() {
		// There is no null check here, so mList must be non-null from the constructor on, or this
		// call throws.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must read entries from their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "fh_login_devices_item"), parent, false);
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout) convertView.findViewById(MResource.getIdByName(mContext, "id", "item_left"));
	        holder.item_right = (RelativeLayout) convertView.findViewById(MResource.getIdByName(mContext, "id", "item_right"));
			holder.devices_name_text = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "devices_name_text"));
			holder.devices_time_text = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "login_time_text"));
			holder.del_text = (TextView) convertView.findViewById(MResource.getIdByName(mContext, "id", "delete_txt"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置内容布局的宽为屏幕宽度
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The params are built anew on each bind, so recycled rows get the same sizes as fresh
		// ones.
		holder.item_left.setLayoutParams(lp1);

		// 设置按钮布局的宽，与按钮的宽一致
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		// The right panel's width is exactly mRightWidth; for example, a caller passing 180 gets a
		// 180-pixel panel on every row.
		holder.item_right.setLayoutParams(lp2);

		// 设置组件数据
	   FhDevicesVO device = mList.get(position);
		holder.devices_name_text.setText(device.getDevice());
		holder.devices_time_text.setText(device.getLoginTime());
		// The listener is rebuilt per bind so the position it captures matches the row now shown.
		// With no listener registered, taps are ignored.
		holder.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
				}
			});
		return convertView;
	}

	/**
	 * Static, so a holder keeps no hidden reference to the adapter. It is stored as the row's tag
	 * and read back for recycled views.
	 */
	static class ViewHolder {
		RelativeLayout item_left;
		RelativeLayout item_right;
		TextView devices_name_text;
		TextView devices_time_text;
		TextView del_text;
	}
	
}
