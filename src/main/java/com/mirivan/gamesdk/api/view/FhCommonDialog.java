/*
 * A themed dialog with a title, content and two buttons, whose layout is inflated and filled in
 * onCreate. The constructors only store the title and content strings. The show methods then
 * relabel or hide buttons, and setOnClickListener hands one listener to both buttons. The view
 * fields stay null until onCreate has run, so setOnClickListener needs the dialog to have been
 * created first.
 */
package com.mirivan.gamesdk.api.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;

public class FhCommonDialog extends Dialog {
	private Context mContext;
	private Button mConfirm;
	private Button mCancel;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private String mTitle;
	private String mContent;
	private View mView;
	private View.OnClickListener mClickListener;
	private View mLineView;

	public FhCommonDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public FhCommonDialog(Context context, int theme, String content) {
		super(context, theme);
		this.mContext = context;
		this.mContent = content;
	}

	public FhCommonDialog(Context context, int theme, String title, String content) {
		super(context, theme);
		this.mContext = context;
		this.mContent = content;
		this.mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "fh_common_dialog"), null);
		mConfirm = (Button) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_dialog_ok"));
		mCancel = (Button) mView.findViewById(MResource.getIdByName(mContext, "id",
				"fh_dialog_cancel"));
		mTitleTextView = (TextView) mView.findViewById(MResource.getIdByName(mContext, "id",
				"fh_dialog_title_textView"));
		mContentTextView = (TextView) mView.findViewById(MResource.getIdByName(mContext, "id",
				"fh_dialog_content_textView"));
		mLineView = mView.findViewById(MResource.getIdByName(mContext, "id",
				"fh_dialog_sapce_cline"));
		// A null title or content leaves the text from the layout in place.
		if (mContent != null) {
			mContentTextView.setText(mContent);
		}
		if (mTitle != null) {
			mTitleTextView.setText(mTitle);
		}
		setContentView(mView);
	}

	/**
	 * 只显示一个按钮
	 */
	public void showKnowButton() {
		// Each show method does nothing to fields that are still null, which is the case before
		// onCreate. Here the confirm button is relabelled, and both cancel and the separator line
		// are hidden, leaving a single button.
		if (mConfirm != null) {
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_pay_failed_button_str")));
		}
		if (mCancel != null) {
			mCancel.setVisibility(View.GONE);
		}
		if (mLineView != null) {
			mLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * 删除帐号按钮
	 */
	public void showDelButton() {
		if (mConfirm != null) {
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_del_login_button_str")));
		}
		// Unlike showKnowButton, this makes cancel visible again while the separator line stays
		// hidden.
		if (mCancel != null) {
			mCancel.setVisibility(View.VISIBLE);
		}
		if (mLineView != null) {
			mLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置提示绑定手机
	 */
	public void showBlindMobile() {
		// Both buttons get new labels but their visibility is left as it was, so a cancel button
		// hidden earlier by showKnowButton stays hidden.
		if (mConfirm != null) {
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_userinfo_nowblind_str")));
		}
		if (mCancel != null) {
			mCancel.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_userinfo_nowpay_str")));
		}
	}

	/**
	 * 设置提示绑定手机
	 */
	public void showBlindMobileByPay() {
		if (mConfirm != null) {
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_bind_phone_btn_nowblind_str")));
		}
		if (mCancel != null) {
			mCancel.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_bind_phone_btn_no_str")));
		}
	}
	/**
	 * 设置购买按钮文字
	 */
	public void showFHBButton() {
		if (mConfirm != null) {
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext,
					"fh_buy_fhb_title")));
		}
	}
	/**
	 * The same listener receives clicks from both buttons, so it must tell confirm from cancel by
	 * view id. Call this only after onCreate (for example after show()), because both buttons are
	 * dereferenced without a null check.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
		mConfirm.setOnClickListener(mClickListener);
		mCancel.setOnClickListener(mClickListener);
	}

}
