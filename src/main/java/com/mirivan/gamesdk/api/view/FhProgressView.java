/*
 * Loading placeholder that switches between a loading state (progress bar and loading text) and an
 * error state (error image and message). A click on the whole view while in the error state
 * switches back to loading and invokes the registered ReLoadingClickListener. mIsReLoading records
 * which state is shown, so taps during loading do nothing. show and hiddle toggle the view's own
 * visibility.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;

public class FhProgressView extends LinearLayout {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	/**
	 * True only between showErrorMessage and the next showLoadingMessage.
	 */
	private boolean mIsReLoading;
	private ReLoadingClickListener mReLoadingClickListener;
	private ImageView mImageView;

	public FhProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public FhProgressView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		View progressView = mLayoutInflater.inflate(MResource.getIdByName(
				mContext, "layout", "fh_loading_dialog"), null);
		mProgressBar = (ProgressBar) progressView.findViewById(MResource
				.getIdByName(mContext, "id", "pbLoading"));
		mTextView = (TextView) progressView.findViewById(MResource
				.getIdByName(mContext, "id", "text_loading"));
		mImageView = (ImageView) progressView.findViewById(MResource
				.getIdByName(mContext, "id", "fh_error_image"));
		this.addView(progressView);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to loading first clears mIsReLoading, so repeated taps reach the
				// listener once per error.
				if (mReLoadingClickListener != null && mIsReLoading) {
					showLoadingMessage();
					mReLoadingClickListener.onClick();
				}
			}
		});

	}

	public void showErrorMessage(String errorMessage) {
		mTextView.setText(errorMessage);
		mProgressBar.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		mIsReLoading = true;
	}

	/**
	 * Falls back to the "fh_loading_failure" string resource.
	 */
	public void showErrorMessage() {
		showErrorMessage(mContext.getResources().getString(
				MResource.getIdByName(mContext, "string",
						"fh_loading_failure")));
	}

	public void showLoadingMessage() {
		mTextView.setText(mContext.getResources().getString(
				MResource.getIdByName(mContext, "string", "fh_loading")));
		mProgressBar.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		mIsReLoading = false;
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void hiddle() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Replaces any previous listener; only one is kept.
	 */
	public void setClickListen(
			ReLoadingClickListener reLoadingClickListener) {
		this.mReLoadingClickListener = reLoadingClickListener;
	}

	public interface ReLoadingClickListener {
		public void onClick();
	}

}
