/*
 * Dialog for changing the password, with confirm and cancel buttons. Both buttons are looked up in
 * onCreate and share one listener. That listener gets the tapped view, so it can tell the two
 * buttons apart.
 */
package com.mirivan.gamesdk.api.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mirivan.gamesdk.api.util.MResource;

/**
 * 
 * @Description:修改密码界面
 */
public class FhResetPwdDialog extends Dialog {
	private Context mContext; // 上下文
	private View mView; // 显示的布局
	private Button mConfirm, mCancel; // 提交和取消按钮
	private View.OnClickListener mClickListener; // 监听

	public FhResetPwdDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "fh_reset_pwd_dialog"),
				null);
		mConfirm = (Button) mView.findViewById(MResource.getIdByName(mContext,
				"id", "fh_dialog_ok"));
		mCancel = (Button) mView.findViewById(MResource.getIdByName(mContext,
				"id", "fh_dialog_cancel"));
		setContentView(mView);

	}

	/**
	 * Both buttons are assigned in onCreate, so call this after the dialog has been created.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mClickListener = l;
		mConfirm.setOnClickListener(mClickListener);
		mCancel.setOnClickListener(mClickListener);
	}

}
