/*
 * Binds a list of payment history records to rows of an AdapterView. Rows are inflated from a
 * layout looked up by name through MResource, and their child views are cached in a HoldView kept
 * as the row's tag, so recycled rows skip the lookups. When a record carries app details, the app
 * name and an icon loaded through AsyncImageLoader replace the subject and the default icon.
 * Callers swap data with setList and then call update or updateView to redraw.
 */
package com.mirivan.gamesdk.api.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.AsyncImageLoader;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.vo.FhPayHistoryVO;

import java.util.List;

public class FhPayHistoryPAdapter extends BaseAdapter {

	private Context mContext;

	private List<FhPayHistoryVO> mList;

	private LayoutInflater mLayoutInflater;

	private AsyncImageLoader mAsyncImageLoader;

	public FhPayHistoryPAdapter(Context context, List<FhPayHistoryVO> list) {
		this.mContext = context;
		this.mList = list;
		mLayoutInflater = LayoutInflater.from(context);
		if (mAsyncImageLoader == null) {
			mAsyncImageLoader = new AsyncImageLoader();
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mList == null ? 0 : mList.size();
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

		if (mList == null)
			return null;
		HoldView holdView = null;
		// A null convertView means no recycled row is available, so the layout and each child view
		// id are resolved by name once here; the holder saved as the tag lets later reuse of this
		// view skip those lookups.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = mLayoutInflater.inflate(
					MResource.getIdByName(mContext, "layout",
							"fh_pay_history_item_layout_p"), null);
			holdView.nameTextView = (TextView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"pay_history_gamename_view"));
			holdView.timeTextView = (TextView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"pay_history_time_view"));

			holdView.mintimeTextView = (TextView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"pay_history_time_min_view"));

			holdView.moneyTextView = (TextView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"pay_history_money_view"));

			holdView.orderCodeTextView = (TextView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"pay_history_paycode_view"));

			holdView.iconView = (ImageView) convertView
					.findViewById(MResource.getIdByName(mContext, "id",
							"pay_history_game_imageview"));

			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		FhPayHistoryVO vo = mList.get(position);
		if (vo == null) {
			return null;
		}

		holdView.nameTextView.setText(vo.getSubject());
		holdView.timeTextView.setText(vo.getTime());
		holdView.moneyTextView.setText(vo.getMoney());
		holdView.orderCodeTextView.setText(vo.getOrder_no());
		holdView.mintimeTextView.setText(vo.getMinTime());
		// The default icon is set on every bind, before the app check, so a recycled row does not
		// keep the icon of the record it showed before; it stays when the record has no app or an
		// empty icon URL.
		holdView.iconView.setImageResource(MResource.getIdByName(mContext,
				"drawable", "fh_game_icon"));
		FhPayHistoryVO.app appVO = vo.getApp();

		if (appVO != null) {
			// App details take precedence, so the app name overwrites the subject set above.
			holdView.nameTextView.setText(appVO.getApp_name());
			String appicon = appVO.getIcon_url();
			if (appicon != null && appicon.length() > 0) {
				// A non-null return is shown at once; otherwise the default icon is shown, and the
				// callback sets any non-null drawable it receives on the ImageView it is passed.
				Drawable cacheDrawable = mAsyncImageLoader.loadDrawable(appicon,
						holdView.iconView,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cacheDrawable != null) {
					holdView.iconView.setImageDrawable(cacheDrawable);
				} else {
					holdView.iconView
							.setImageResource(MResource.getIdByName(mContext,
									"drawable", "fh_game_icon"));
				}
			}
		}
		return convertView;
	}

	public class HoldView {
		TextView nameTextView; // 游戏名称
		TextView timeTextView; // 游戏时间
		TextView mintimeTextView;
		TextView moneyTextView; // 游戏金额
		TextView orderCodeTextView;
		ImageView iconView;
	}

	public void update() {
		notifyDataSetChanged();
	}

	/**
	 * Only replaces the list reference; nothing is redrawn until update or updateView is called.
	 */
	public void setList(List<FhPayHistoryVO> list) {
		this.mList = list;
	}
	
    public void updateView(){
        notifyDataSetChanged();
    }

}
