/*
 * Shows the signed-in player's account screen: display name, pay total, currency count, avatar,
 * unread mail count, the latest notice title and whether identity verification is done, with rows
 * that open related screens and a dialog that dials support. onCreate inflates the layout and
 * binds the views. onStart raises CommParams.USERINFO_STATE and stops the floating-window service,
 * and onDestroy clears the flag and shows the floating view again if the player is still logged
 * in. Each onResume redraws from the cached player, then starts network requests whose replies
 * come back through onRequest, which tells them apart by method name.
 */
package com.mirivan.gamesdk.api.info;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.MiriVanGameApi;
import com.mirivan.gamesdk.api.IdentityActivity;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.util.AsyncImageLoader;
import com.mirivan.gamesdk.api.util.CommParams;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.vo.FhNoticeVO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详细信息界面
 */
public class FhUserInfoActivity extends FhBaseActivity {
	private ImageView mHeadImageView;
	private ImageView mIdentityImageView;
	private TextView mNameTextView;
	private TextView mMoneyTextView;
	/**
	 * The player being displayed; it starts from the cached copy in MiriVanGameApi and is replaced
	 * by the parsed server reply to "User-userInfo".
	 */
	private MiriVanPlayer mMiriVanPlayer;
	private TextView mFhMoneyTextView;
	private ImageButton mCloseButton;
	private TextView mCountTextView;
	private TextView mNoticeTextView;
	private TextView mPhoneTextView;
	private TextView mCardNameTextView;
	private TextView mCardTextView;//表示的是是否做过实名验证
	private View mFhMoneyView;
	private View mEmailView;
	private View mIdentityCardView;
	private View mSettingView;
	/**
	 * Holds whichever request was started last, because getUserInfo, loadData and loadNoticeData
	 * each overwrite it with a new NetWorkAsyn.
	 */
	private NetWorkAsyn mNetAsyn;
	private AsyncImageLoader mAsyncImageLoader;
	private String mUserid;

	/**
	 * Set to false after the first onResume, so the server profile refresh runs only on later
	 * resumes.
	 */
	private boolean isFirst = true;

	/**
	 * Built on the first call to showCallPhoneDialog and reused after that.
	 */
	private FhCommonDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_userinfo_layout"));
		setWidth();
		initView();
	}

	public void initData() {
		mMiriVanPlayer = MiriVanGameApi.getUserInfo();
		// With no logged-in player, the floating view is removed and the screen closes with a
		// toast, so paddingData is not reached.
		if (mMiriVanPlayer == null) {
			MiriVanGameApi.deletFloatView();
			finish();
			Toast.makeText(getApplicationContext(),
					getString(MResource.getIdByName(this, "string", "fh_userinfo_promt_str")), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		mUserid = mMiriVanPlayer.getId();
		if (mAsyncImageLoader == null) {
			mAsyncImageLoader = new AsyncImageLoader();
		}
		paddingData();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Passing this to setmResult routes the reply to onRequest under the method name
		// "User-userInfo".
		mNetAsyn = new NetWorkAsyn(this);
		mNetAsyn.setMethod("User-userInfo");
		mNetAsyn.setmResult(this);

		if (MiriVanGameApi.getUserInfo() != null) {
			// Utils.isChangeMethod picks plain execute or the shared executor from
			// ExecutorServiceUtil; the same switch is used in loadData and loadNoticeData.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(MiriVanGameApi.getUserInfo().getId());
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
						MiriVanGameApi.getUserInfo().getId());
			}
		}
	}

	public void paddingData() {
		if (mMiriVanPlayer == null) {
			finish();
			return;
		}
		mMiriVanPlayer.getUser_name();
		// An empty or null nickname falls back to the account user name.
		String nickname = mMiriVanPlayer.getNickname();
		if (nickname != null && nickname.length() > 0) {
			mNameTextView.setText(nickname);
		} else {
			mNameTextView.setText(mMiriVanPlayer.getUser_name());
		}
		mMoneyTextView.setText(mMiriVanPlayer.getPay_total());
		// The currency count is truncated to an int before the unit suffix is added, so a value of
		// 12.7 is shown as "12个".
		mFhMoneyTextView.setText((int) mMiriVanPlayer.getFeihuobi_count() + "个");

		String imageUrl = mMiriVanPlayer.getAvatar();
		if (imageUrl != null && imageUrl.length() > 0) {
			// loadDrawable may return a drawable at once, which is applied right away below;
			// otherwise the callback sets the image later, and a null result leaves the current
			// image in place.
			Drawable drawable = mAsyncImageLoader.loadDrawable(imageUrl, mHeadImageView,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (drawable != null) {
				mHeadImageView.setImageDrawable(drawable);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		loadData();// 加载最新邮件
		loadNoticeData();//加载最新公告
		// The first resume shows only the cached player, and each later resume, for example after
		// returning from a child screen, also fetches fresh account data from the server.
		if (!isFirst)
			getUserInfo();
		isFirst = false;
		// Verification counts as done only when both the ID card number and the real name are
		// non-blank; the identity row is then disabled so it cannot be opened again. Colors are
		// ARGB literals.
		if (mMiriVanPlayer != null
				&& !StringUtils.isBlank(mMiriVanPlayer.getTruecard())
				&& !StringUtils.isBlank(mMiriVanPlayer.getTruename())) {
			mCardTextView.setText("已验证");
			mIdentityImageView.setEnabled(false);
			mIdentityCardView.setEnabled(false);
			mCardNameTextView.setTextColor(0xffbdbdbd);
			mCardTextView.setTextColor(0xff8ad9b5);
		} else {
			mIdentityImageView.setEnabled(true);
			mIdentityCardView.setEnabled(true);
			mCardTextView.setText("未验证");
			mCardTextView.setTextColor(0xffff7d2b);
		}

		paddingData();

	}

	/**
	 * 加载邮件信息
	 */
	protected void loadData() {
		// Both notice requests are skipped when no network is available, which leaves the mail
		// badge and notice text as they were.
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			mNetAsyn = new NetWorkAsyn(getApplicationContext());
			mNetAsyn.setMethod("Msg-getNew");
			mNetAsyn.setmResult(this);

			if (Utils.isChangeMethod()) {
				// The cast to String[] makes the null the whole varargs array instead of a single
				// null element.
				mNetAsyn.execute((String[]) null);
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), null);
			}
		}
	}
	
	/**
	 * 加载公告信息
	 */
	protected void loadNoticeData() {
		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			mNetAsyn = new NetWorkAsyn(getApplicationContext());
			mNetAsyn.setMethod("Msg-getNotice");
			mNetAsyn.setmResult(this);

			if (Utils.isChangeMethod()) {
				mNetAsyn.execute((String[]) null);
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), null);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag stays true from onStart until onDestroy.
		CommParams.USERINFO_STATE = true;
		Intent intent = new Intent(this, FloatWindowService.class);
		stopService(intent);
	}

	public void initView() {
		mFhMoneyView = findViewById(MResource.getIdByName(this, "id", "fh_userinfo_fhmoney_layout"));
		mEmailView = findViewById(MResource.getIdByName(this, "id", "fh_userinfo_email_layout"));
		mCloseButton = (ImageButton) findViewById(MResource.getIdByName(this, "id", "fh_userinfo_close"));
		mIdentityCardView = findViewById(MResource.getIdByName(this, "id", "fh_userinfo_identitycard_layout"));
		mSettingView = findViewById(MResource.getIdByName(this, "id", "fh_userinfo_setting_layout"));
		mSettingView.setOnClickListener(this);
		mFhMoneyView.setOnClickListener(this);
		mEmailView.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);
		mIdentityCardView.setOnClickListener(this);

		mHeadImageView = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_imageview"));
		mIdentityImageView = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_identitycard_imageview"));
		mNameTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_userinfo_name_text"));
		mMoneyTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_userinfo_money_text"));
		mNoticeTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_userinfo_notice_text"));
		// Starts disabled, so taps do nothing until onRequest has loaded a notice title and
		// enabled it.
		mNoticeTextView.setEnabled(false);
		mCountTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_email_count_textview"));
		mCardTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_identitycard_state_textview"));//表示的是未验证
		mCardNameTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_identitycard_textview"));
		mFhMoneyTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_fhmoney_count_textview"));
		mPhoneTextView = (TextView) findViewById(MResource.getIdByName(this, "id",
				"fh_userinfo_kfphone_text"));
		mPhoneTextView.setOnClickListener(this);
		mHeadImageView.setOnClickListener(this);
		mNoticeTextView.setOnClickListener(this);
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View ids are looked up by resource name on each click because this code reaches its
		// resources through MResource, not the generated R class.
		if (id == MResource.getIdByName(this, "id", "fh_userinfo_fhmoney_layout")) {
			Intent myFhMoneyIntent = new Intent(this, FhMyFHBActivity.class);
			// The currency screen always receives the fixed value 100 under "money".
			myFhMoneyIntent.putExtra("money", 100);
			startActivity(myFhMoneyIntent);
		} else if (id == MResource.getIdByName(this, "id", "fh_userinfo_email_layout")) {
			Intent emailIntent = new Intent(this, FhEmailActivity.class);
			emailIntent.putExtra("userid", mMiriVanPlayer.getId());
			startActivity(emailIntent);
		}else if (id == MResource.getIdByName(this, "id", "fh_userinfo_identitycard_layout")) {
			Intent identityIntent = new Intent(this, IdentityActivity.class);
			identityIntent.putExtra("userid", mMiriVanPlayer.getId());
			// "oration" is passed as 1 when the identity screen is opened from here.
			identityIntent.putExtra("oration", 1);
			startActivity(identityIntent);
		}else if(id==MResource.getIdByName(this, "id", "fh_userinfo_imageview")){
			Intent centerIntent = new Intent(this, FhInfoCenterActivity.class);
			startActivity(centerIntent);
		}else if (id == MResource.getIdByName(this, "id", "fh_userinfo_close")) {
			finish();
		} else if (id == MResource.getIdByName(this, "id", "fh_userinfo_kfphone_text")) {
			showCallPhoneDialog();
		}else if(id == MResource.getIdByName(this, "id", "fh_userinfo_setting_layout")){
			Intent i = new Intent(this, FhSettingActivity.class);
			startActivity(i);
		}else if(id == MResource.getIdByName(this, "id", "fh_userinfo_notice_text")){
			Intent notice = new Intent(this, FhNoticeActivity.class);
			notice.putExtra("from", 1);
			startActivity(notice);
		}
	}

	/**
	 * 弹出呼叫客服对话框
	 */
	public void showCallPhoneDialog() {
		if (mDialog == null) {
			mDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style",
					"fh_dialog_style"), getString(MResource.getStringId(this, "fh_callphone_dialog_content_str")));
		}
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		// The listener is set again on every show, but it behaves the same each time. Only the OK
		// button dials; any other button just closes the dialog.
		mDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				int id = clickedView.getId();
				if (id == MResource.getIdByName(FhUserInfoActivity.this, "id", "fh_dialog_ok")) {
					String phone = getString(MResource.getStringId(FhUserInfoActivity.this, "fh_userinfo_kfphone_num"));
					// ACTION_CALL places the call directly, which Android allows only when the app
					// holds the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
					startActivity(intent);
				} else {
					MResource.getIdByName(FhUserInfoActivity.this, "id", "fh_dialog_cancel");
				}
				mDialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommParams.USERINFO_STATE = false;
		// Brings the floating view back only for a logged-in player, matching the service stop in
		// onStart.
		if (MiriVanGameApi.getInstance().IsLogin())
			MiriVanGameApi.showFloatView();
	}

	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.d("code:" + code + ",json:" + json);

		// Only a code of 0 is handled for "User-userInfo" and "Msg-getNew"; any other code leaves
		// the screen unchanged.
		if (method.equals("User-userInfo")) {
			if (code == 0) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String dataStr = jsonObject.optString("data");
					// 保存最新的用户数据
					PreferenceUtils.getInstance(this).setPrefrence("user", dataStr);
					mMiriVanPlayer = MiriVanPlayer.parsePlayer(dataStr);
					mMoneyTextView.setText(mMiriVanPlayer.getPay_total());
					mFhMoneyTextView.setText((int) mMiriVanPlayer.getFeihuobi_count() + "个");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (method.equals("Msg-getNew")) {
			if (code == 0) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// optInt returns 0 when "data" is missing or not a number, which hides the
					// badge. For example, 150 shows "99+", 5 shows "5" and 0 hides the badge.
					int dataStr = jsonObject.optInt("data");
					if (dataStr > 0) {
						if (dataStr > 99) {
							mCountTextView.setText("99+");
						} else {
							mCountTextView.setText(dataStr + "");
						}
						mCountTextView.setVisibility(View.VISIBLE);
					} else {
						mCountTextView.setVisibility(View.GONE);
					}
					LogManager.e("=========" + json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(method.equals("Msg-getNotice")){
			LogManager.e("=========" + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				List<FhNoticeVO> tempList = JSONUtil.getFhNoticeVO(jsonObject.get("data").toString());
				if (tempList != null && tempList.size() > 0) {
					FhNoticeVO fhNoticeVO = tempList.get(0);
					mNoticeTextView.setText(fhNoticeVO.getTitle());
					mNoticeTextView.setEnabled(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
