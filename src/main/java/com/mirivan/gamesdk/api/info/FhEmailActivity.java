/*
 * Shows the user's in-app messages as two FhEmailDetailView lists, one for read and one for unread
 * messages, with a radio group switching between them. onCreate reads the "userid" extra before
 * building the views and then opens the unread list. showView hides one list, shows the other and
 * passes it the user id with a read flag. The back button closes the screen.
 */
package com.mirivan.gamesdk.api.info;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.view.FhEmailDetailView;

/**
 * 站内信列表
 */
public class FhEmailActivity extends FhBaseActivity {

	/**
	 * These values are the type argument of showView.
	 */
	protected final int SHOW_READ = 0;
	protected final int SHOW_UNREAD = 1;
	
	private FhEmailDetailView mReadListView;
	private FhEmailDetailView mUnReadListView;
	
	private String mUserid;
	
	private ImageButton mBackButton;
	private RadioGroup mEmailRadioGroup;
	private TextView mTitleTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "fh_userinfo_email_layout"));
		setWidth();
		// initData has to run before showView, because showView passes mUserid to the list.
		initData();
		initView();

		// 默认显示未读列表
		showView(SHOW_UNREAD);
	}

	public void initData() {
		mUserid = getIntent().getStringExtra("userid");
	}
	
	private void initView() {
		mTitleTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_top_title"));
		mTitleTextView.setText(getString(MResource.getIdByName(this, "string", "fh_userinfo_email_str")));
		mBackButton = (ImageButton) findViewById(MResource.getIdByName(this, "id", "fh_top_back"));
		mBackButton.setOnClickListener(this);
		mEmailRadioGroup = (RadioGroup) findViewById(MResource.getIdByName(this, "id", "fh_pay_radiogroup"));
		mUnReadListView = (FhEmailDetailView) findViewById(MResource.getIdByName(this, "id", "fh_email_unread_list"));
		mReadListView = (FhEmailDetailView) findViewById(MResource.getIdByName(this, "id", "fh_email_read_list"));
		mEmailRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Checked ids that match neither button are ignored and leave the current list in
				// place.
				if (checkedId == MResource.getIdByName(FhEmailActivity.this, "id", "fh_email_read_btn")) {
					showView(SHOW_READ);
				} else if(checkedId == MResource.getIdByName(FhEmailActivity.this, "id", "fh_email_unread_btn")) {
					showView(SHOW_UNREAD);
				}
			}
		});
	}

	/**
	 * 展示
	 * @param type 0:已读信件，1：未读信件
	 */
	public void showView(int type) {
		// Every switch calls setInfo again on the list being shown, with the flag string "1" for
		// read and "0" for unread.
		switch (type) {
		case SHOW_READ:
			if (mUnReadListView != null) {
				mUnReadListView.setVisibility(View.GONE);
			}
			if (mReadListView != null) {
				mReadListView.setVisibility(View.VISIBLE);
			} 
			mReadListView.setInfo(mUserid, "1");
			break;
		case SHOW_UNREAD:
			if (mReadListView != null) {
				mReadListView.setVisibility(View.GONE);
			}
			if (mUnReadListView != null) {
				mUnReadListView.setVisibility(View.VISIBLE);
			} 
			mUnReadListView.setInfo(mUserid, "0");
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			finish();
		}
	}
}
