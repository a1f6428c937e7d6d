/*
 * Shows a payment result message with a single cancel button. The layout is inflated and its views
 * are looked up in onCreate, so both setters depend on the dialog already having been created.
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

/**
 * 
 * @Description:支付结果界面
 */
public class FhPayResultDialog extends Dialog {
	private Context mContext; // 上下文
	private View mView; // 显示的布局
	private View.OnClickListener mClickListener; // 监听
	private Button mCancel;
	private TextView mContentTextView;
	public FhPayResultDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "fh_pay_result_dialog"),
				null);
		mCancel = (Button) mView.findViewById(MResource.getIdByName(mContext,
				"id", "fh_dialog_cancel"));
		mContentTextView = (TextView) mView.findViewById(MResource.getIdByName(
				mContext, "id", "fh_dialog_content_textView"));
		setContentView(mView);

	}

	/**
	 * mCancel is assigned only in onCreate, so this must be called after the dialog has been
	 * created.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
		mCancel.setOnClickListener(mClickListener);
	}
	
	public void setContent(String content){
		// Before onCreate the text is dropped, not stored for later.
		if(null != mContentTextView){
			mContentTextView.setText(content);
		}
		
	}

}
