/*
 * Collects user feedback and posts it to the server. The user picks a category radio button and
 * types text. submitContent joins them as "category#text", wraps the result in a JSON array with
 * two empty strings, and sends it as a "Feedback-add" request while a progress dialog spins.
 * onRequest dismisses the spinner, shows the outcome and finishes on success. Pressing the top
 * back button or the hardware Back key while text is present opens a confirmation dialog instead
 * of leaving.
 */
package com.mirivan.gamesdk.api.info;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkPostAsyn;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FhCommonDialog;

import org.json.JSONArray;

public class FhFeedbackActivity extends FhBaseActivity {
	private RadioGroup mRadioGroup;
	private RadioButton mSelectBox;
	/**
	 * Built in initData, shown just before the request starts and dismissed first thing in
	 * onRequest.
	 */
	private ProgressDialog mProgressDialog;
	private EditText mContentTextView;
	private Button mSubmitButton;
	private String mUserid;
	private NetWorkPostAsyn mNetWorkAsyn;
	/**
	 * Created the first time showDialog runs and reused after that.
	 */
	private FhCommonDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_userinfo_feedback_layout"));
		setWidth();
		initTopView();
		initData();
		initView();
	}

	public void initData() {
		mUserid = getIntent().getStringExtra("userid");
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(MResource.getIdByName(this, "string", "fh_userinfo_setting_feedback_str")));
	}

	private void initView() {
		mContentTextView = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_feedback_content_textView"));
		mSubmitButton = (Button) findViewById(MResource.getIdByName(this, "id", "fh_feedback_btn"));
		mSubmitButton.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "fh_feedback_radiogroup"));
		setTopTitle(getString(MResource.getStringId(this.getApplicationContext(), "fh_userinfo_setting_feedback_str")));
	}
	
	
	/**
	 * Builds the message from the checked category's label and the trimmed text. For example,
	 * category "Bug" with text " crash " becomes "Bug#crash". Empty text and text over 500
	 * characters each stop here with a toast and no request.
	 */
	public void submitContent() {
		String str = null;
		mSelectBox = (RadioButton) findViewById(mRadioGroup.getCheckedRadioButtonId());  
		if (mSelectBox.isChecked()) {
			str = mSelectBox.getText().toString();
		} 
		
		String othersStr = mContentTextView.getText().toString().trim();
		if (othersStr != null && othersStr.length() > 0) {
			// The limit applies after trimming: 500 characters is accepted and 501 is rejected.
			if (othersStr.length() > 500) {
				Toast.makeText(this.getApplicationContext(), "你写的太多了，不能超过500字", Toast.LENGTH_SHORT).show();
				return;
			}
			str += "#" + othersStr;
			
			if (str != null && str.length() > 0) {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				mNetWorkAsyn = new NetWorkPostAsyn(this);
				mNetWorkAsyn.setMethod("Feedback-add");
				mNetWorkAsyn.setmResult(this);
				// The payload is a three-element array whose first element is the message and
				// whose other two are empty strings, for example ["Bug#crash","",""], sent as a
				// single string argument.
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(str);
				jsonArray.put("");
				jsonArray.put("");
				// Uses the same choice between plain execute and the shared ExecutorServiceUtil
				// pool as the other requests.
				if (Utils.isChangeMethod()) {
					mNetWorkAsyn.execute(jsonArray.toString());
				} else {
					mNetWorkAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), jsonArray.toString());
				}
			} else {
				Toast.makeText(this.getApplicationContext(), getString
						(MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text")), Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this.getApplicationContext(), "一个字不写就想提交啊，不行哦", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View view) {
		// If there is trimmed content, the top back button asks for confirmation first; otherwise
		// it closes the screen at once.
		int id = view.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			String content = mContentTextView.getText().toString().trim();
			if (!StringUtils.isEmpty(content)) {
				showDialog();
			} else {
				finish();
			}
		} else if (id == MResource.getIdByName(this, "id", "fh_feedback_btn")) {
			 submitContent();
		}
		
	}
	

	@Override
	public void onRequest(String method, int code, String json) {
		// The spinner is dismissed before any branch, so it never stays on screen after a reply.
		LogManager.e("====:"+json);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Only code 0 for "Feedback-add" counts as success and closes the screen. Codes -1 and -2
		// show the network-failure string, and anything else shows the generic failure text.
		if (method == "Feedback-add" && code == 0) {
			Toast.makeText(this.getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
			finish();
		} else if (code == -1 || code == -2) {
			Toast.makeText(this.getApplicationContext(), getString
					(MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text")), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back only while there is trimmed text, so the dialog decides
		// whether to leave. Otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			String content = mContentTextView.getText().toString().trim();
			if (!StringUtils.isEmpty(content)) {
				showDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * The click listener is set again each time the dialog is shown. OK finishes the activity,
	 * cancel does nothing more, and both then dismiss the dialog.
	 */
	public void showDialog() {
        if (mDialog == null) {
        	mDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style", "fh_dialog_style")
            		,getString(MResource.getStringId(this, "fh_feedback_finish_str")));
        }
        mDialog.show();
        // Tapping outside cancels the dialog without finishing the activity.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id =view.getId();
					if(id == MResource.getIdByName(FhFeedbackActivity.this,
							"id", "fh_dialog_ok")) {
						FhFeedbackActivity.this.finish();
					} else if(id == MResource.getIdByName(FhFeedbackActivity.this, "id", "fh_dialog_cancel")) {
					}
					FhFeedbackActivity.this.mDialog.dismiss();
				}
		});
	}

}
