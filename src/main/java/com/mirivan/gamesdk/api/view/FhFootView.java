/*
 * A list footer that shows either an image or a text, switched by setState and setLastPage; the
 * text is also used for the no-more-data message. Clicks go to the inner fh_footview_layout view
 * rather than to this view itself. setLastPage disables that inner view, so no further taps
 * arrive.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;

/**
 * 底部状态加载view
 */
public class FhFootView extends LinearLayout {

	private Context mContext;
	private ImageView mImageView;

	private TextView mTextView;

	private View mView;

	private OnClickListener mOnClickListener;

	private ProgressBar mProgressBar;

	private boolean mState;// true 正在加载 false 停止加载

	public FhFootView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "fh_foot_view"), null);
		mView = view.findViewById(MResource.getIdByName(mContext, "id",
				"fh_footview_layout"));
		mImageView = (ImageView) view.findViewById(MResource.getIdByName(
				mContext, "id", "fh_footview_imageview"));
		mTextView = (TextView) view.findViewById(MResource.getIdByName(
				mContext, "id", "fh_footview_textview"));
		mProgressBar = (ProgressBar) view.findViewById(MResource.getIdByName(
				mContext, "id", "fh_footview_progress"));

		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * The listener is attached to mView, the inner layout found in initView, which the constructor
	 * has already run.
	 */
	public void setOnClickListen(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
		if (mView != null) {
			mView.setOnClickListener(mOnClickListener);
		}
	}

	public boolean getState() {
		return mState;
	}

	/**
	 * 不再请求数据
	 */
	public void setLastPage() {
		// Clicks stay disabled after this, because setState only toggles the image and text and
		// never re-enables mView.
		this.mState = false;
		mImageView.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		mView.setEnabled(false);
		mView.setClickable(false);
		mTextView.setText(mContext.getString(MResource.getIdByName(mContext,
				"string", "fh_no_more_data_text")));
		invalidate();
	}

	/**
	 * true hides the image and shows the text view, and false does the reverse; the text itself is
	 * not changed here.
	 */
	public void setState(boolean state) {
		this.mState = state;
		if (mState) {
			mImageView.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
		}
	}
}
