/*
 * Builds a two-button confirm dialog with an optional title and content, and lets callers relabel
 * the buttons for several payment and account prompts. The views exist only after onCreate, which
 * runs on the first show(), so the show methods do nothing if called earlier and
 * setOnClickListener must come after show(). A single listener serves both buttons, so the caller
 * tells them apart by view id. The checkbox writes its state to the FH_PAY_BLIND_MOBILE preference
 * on every toggle.
 */
package com.mirivan.gamesdk.api.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;

public class FhPayCommonDialog extends Dialog {

	private Context mContext;
	private View mView;
	private Button mConfirm;
	private Button mCancel;
	private View.OnClickListener mClickListener;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private String mContent;
	private String mTitle;
	private View mLineView;
	private CheckBox mCheckBox;
	public FhPayCommonDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		
	}

	public FhPayCommonDialog(Context context, int theme, String content) {
		super(context, theme);
		this.mContext = context;
		this.mContent = content;
	}
	public FhPayCommonDialog(Context context, int theme, String title,String content) {
		super(context, theme);
		this.mContext = context;
		this.mContent = content;
		this.mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "fh_common_pay_dialog"), null);
		mConfirm = (Button) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_dialog_ok"));
		mCancel = (Button) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_dialog_cancel"));
		mTitleTextView = (TextView) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_dialog_title_textView"));
		mContentTextView = (TextView) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_dialog_content_textView"));
		mLineView = mView.findViewById(MResource.getIdByName(mContext, "id", "fh_dialog_sapce_cline"));
		mCheckBox = (CheckBox)mView.findViewById(MResource.getIdByName(mContext, "id", "fh_agree_checkbox"));
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Saved at once on each change, not on confirm, so closing with cancel keeps the
				// last box state.
				PreferenceUtils.getInstance(mContext).setPrefrence( "FH_PAY_BLIND_MOBILE", isChecked);
			}
		});
		// A null title or content leaves the layout's own text in place.
		if(mContent!=null){
			mContentTextView.setText(mContent);
		}
		if(mTitle!=null){
			mTitleTextView.setText(mTitle);
		}
		setContentView(mView);
	}
	
	/**
	 * 显示知道了按钮
	 */
	public void showKnowButton(){
		// Confirm becomes the only button; cancel and the divider are hidden, and no method here
		// shows the divider again.
		if(mConfirm!=null){
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext, "fh_pay_failed_button_str")));
		}
		if(mCancel!=null){
			mCancel.setVisibility(View.GONE);
		}
		if(mLineView!=null){
			mLineView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示删除按钮
	 */
	public void showDelButton(){
		// Cancel is made visible again, undoing showKnowButton, while the divider stays hidden.
		if(mConfirm!=null){
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext, "fh_del_login_button_str")));
		}
		if(mCancel!=null){
			mCancel.setVisibility(View.VISIBLE);
		}
		if(mLineView!=null){
			mLineView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示绑定按钮
	 */
	public void showBlindMobile(){
		// Only the labels change; visibility stays as the previous show call left it.
		if(mConfirm!=null){
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext, "fh_userinfo_nowblind_str")));
		}
		if(mCancel!=null){
			mCancel.setText(mContext.getString(MResource.getStringId(mContext, "fh_userinfo_nowpay_str")));
		}
		
	}
	
	/**
	 * 显示绑定按钮
	 */
	public void showBlindMobileByPay(){
		if(mConfirm!=null){
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext, "fh_bind_phone_btn_nowblind_str")));
		}
		if(mCancel!=null){
			mCancel.setText(mContext.getString(MResource.getStringId(mContext, "fh_bind_phone_btn_no_str")));
		}
	}
	
	/**
	 * 显示飞火币充值按钮
	 */
	public void showFHBButton(){
		// Only the confirm label changes; cancel keeps its text and visibility.
		if(mConfirm!=null){
			mConfirm.setText(mContext.getString(MResource.getStringId(mContext, "fh_buy_fhb_title")));
		}
		
	}
	
	/**
	 * button 监听
	 */
	public void setOnClickListener(View.OnClickListener l) {
		// Unlike the show methods there is no null check here, so calling this before onCreate
		// throws a NullPointerException.
		mClickListener = l;
		mConfirm.setOnClickListener(mClickListener);
		mCancel.setOnClickListener(mClickListener);
	}

}
