/*
 * Shows a centered dialog that loads a fixed agreement page into a WebView. onCreate inflates the
 * layout found by resource name, sizes the window to the width and height given to the
 * constructor, makes the back control dismiss the dialog, and then loads the page with JavaScript
 * on. The inner client keeps every link and form resubmission inside the same WebView.
 */
package com.mirivan.gamesdk.api;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirivan.gamesdk.api.util.MResource;

public class FhAgreementDialog extends Dialog {
	private Context mContext;
	private View mView;
	private WebView mWebView;
	/**
	 * Window size in pixels, set once in the constructor and truncated to int in onCreate.
	 */
	float width;
	float height;

	public FhAgreementDialog(Context context, float width, float height, int styleId) {
		super(context, styleId);
		mContext = context;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "fh_layout_agreement_view"), null);
        // 设置窗口的内容页面

		setContentView(mView);

        // 设置窗口的大小和位置 

        Window dialogWindow = getWindow();
        // The attributes are read, changed and written back through setAttributes, because
        // changing lp alone does not resize the window.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) width;
        lp.height = (int) height;

        dialogWindow.setAttributes(lp);  

        // The view ids are looked up by name at runtime, so the layout must define
        // fh_agreement_webview and fh_back.
        mWebView = (WebView) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_agreement_webview"));
        findViewById(MResource.getIdByName(mContext, "id", "fh_back")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

        mWebView.setWebViewClient(new BFWebViewClient());  
		WebSettings setting = mWebView.getSettings();  
		setting.setJavaScriptEnabled(true);
		String url = "https://client.sdkhost.example/agreement/flyfire";
		mWebView.loadUrl(url);
	}
	
	private class BFWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Only resend is answered; the default handler would answer dontResend as well.
			resend.sendToTarget();
		}
	}
}
