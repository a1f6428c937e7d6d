/*
 * Shows the payment agreement in a centered dialog whose window is sized to the width and height
 * given at construction. onCreate builds the WebView, keeps every navigation inside it, enables
 * JavaScript and loads a fixed agreement page, and the back button dismisses the dialog. loadData
 * separately asks the server for the agreement text, and onRequest writes that HTML into the same
 * WebView, so loadData must run only after onCreate has assigned mWebView.
 */
package com.mirivan.gamesdk.api.view;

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
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FhPayAgreementDialog extends Dialog implements OnRequestResult {

	private Context mContext;
	private View mView;
	/**
	 * Window size in pixels, truncated to int when applied in onCreate.
	 */
	float width;
	float height;
	private NetWorkAsyn mNetAsyn;
	private WebView mWebView;
	public FhPayAgreementDialog(Context context, float width,float height, int theme) {
		super(context, theme);
		this.mContext = context;
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "fh_pay_agreement_view"), null);
		setContentView(mView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width =(int)width;
		lp.height = (int)height;
        dialogWindow.setAttributes(lp);
        mWebView = (WebView) mView.findViewById(MResource.getIdByName(mContext, "id", "fh_agreement_webview"));
        findViewById(MResource.getIdByName(mContext, "id", "fh_back")).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				FhPayAgreementDialog.this.dismiss();
			}
        	
        });
        mWebView.setWebViewClient(new BFWebViewClient());
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
        mWebView.loadUrl("https://client.sdk-portal.example/agreement/pay/agreement/pay");
	}
	 private class BFWebViewClient extends WebViewClient {
		 @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) 
	        {
	            // Loading the URL here and returning true keeps every link inside this WebView
	            // instead of handing it to another app.
	            view.loadUrl(url);
	            return true;
	        }

	        @Override
	        public void onFormResubmission(WebView view, Message dontResend,
	                Message resend) {
	            // Only resend is answered; the default handler would answer dontResend as well.
	            resend.sendToTarget();
	        }
	 }
	 public void loadData() {
					mNetAsyn = new NetWorkAsyn(mContext);
					mNetAsyn.setMethod("User-getPayAgreement");
					mNetAsyn.setmResult(this);
					// No parameters are sent; the branch only picks the default execute or the
					// shared executor.
					if (Utils.isChangeMethod()) {
						mNetAsyn.execute();
					} else {
						mNetAsyn.executeOnExecutor( ExecutorServiceUtil.getInstance());
					}
			}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e(method+"\t"+json);
		if(method.equals("User-getPayAgreement")){
			try {
				if(code ==0){
				String content = (new JSONObject(json)).getJSONObject("data").optString("content");
				// The content passes through toGBK before loading and replaces whatever the
				// WebView showed from the fixed page.
				mWebView.loadData( toGBK(content), "text/html","UTF-8");
				}else if(code ==-1){
					// Code -1 uses the connection-failure string, passed as a resource id to
					// Toast.makeText; other non-zero codes show the reply's data field.
					Toast.makeText(mContext,
							MResource.getIdByName(mContext, "string",
									"fh_net_work_connect_fail_text"),Toast.LENGTH_SHORT).show();
				}else{
					String errorMsg = (new JSONObject(json)).optString("data");
					Toast.makeText(mContext,errorMsg,Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply shows the generic network error hint instead.
				Toast.makeText(mContext,
						MResource.getIdByName(mContext, "string",
								"fh_net_error_hint"),Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static String toGBK(String unicodeStr) {  
		try {
			return new String(unicodeStr.getBytes("ISO8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			return unicodeStr;
		}  
	}
}
