/*
 * Lets the player edit a nickname: the typed text is trimmed, checked, wrapped in a JSON object
 * and sent as 'User-editInfo' together with the player id. The base activity supplies the player,
 * the window sizing and the user-info loading, and initUserInfo fills the field with the current
 * nickname. While the player still has no nickname, both the top back button and the hardware back
 * key show a notice dialog instead of leaving. A successful reply saves the returned user data and
 * closes the screen.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FhCommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FhChangeNickNameActivity extends FhBaseActivity {

	private ImageButton mCloseImg;
	private TextView mTitleTextView;
	private EditText mNickNameEditText;// 用户昵称
	private Button mButton;
	private ProgressDialog mProgressDialog;
	private NetWorkAsyn mNetAsyn;
	private FhCommonDialog mDialog;

	/**
	 * Leaving is blocked only while the stored nickname is empty; the player's saved value decides
	 * this, not the text in the field.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			String nickname = mMiriVanPlayer.getNickname();
			if(StringUtils.isEmpty(nickname)){
				showDialog();
			}else{
				finish();
			}
		} else if (id == MResource.getIdByName(this, "id", "fh_changepwd_btn")) {
			doChangeNickname();
		}

	}

	/**
	 * Builds {"nickname": value} from the trimmed text; the network check comes before any spinner
	 * or request.
	 */
	private void doChangeNickname() {
		String nickname = mNickNameEditText.getText().toString().trim();
		if (checkInputRight(nickname)) {
			JSONObject dataObj = new JSONObject();
			try {
				dataObj.put("nickname", nickname);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (Utils.isNetWorkAvaiable(getApplicationContext())) {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				mProgressDialog.setMessage("正在修改...");
				mProgressDialog.show();

				// A new task for each request, reporting back to onRequest.
				mNetAsyn = new NetWorkAsyn(this);
				mNetAsyn.setMethod("User-editInfo");
				mNetAsyn.setmResult(this);

				if (Utils.isChangeMethod()) {
					mNetAsyn.execute(mMiriVanPlayer.getId(), dataObj.toString());
				} else {
					mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mMiriVanPlayer.getId(),
							dataObj.toString());
				}
			} else {
				Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Returning true consumes the back press so the activity stays; once a nickname is set, the
	 * default handling closes it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			String nickname = mMiriVanPlayer.getNickname();
			if(StringUtils.isEmpty(nickname)){
				showDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Blank input and input rejected by StringUtils.isNicknameRight each show their own toast;
	 * only the first failing check is reported.
	 */
	private boolean checkInputRight(String nickname) {
		boolean state = true;
		if (StringUtils.isBlank(nickname)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_change_nickname_null"), Toast.LENGTH_SHORT)
					.show();
			state = false;
		} else if (!StringUtils.isNicknameRight(nickname)) {
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_change_nickname_limt"), Toast.LENGTH_SHORT)
					.show();
			state = false;

		}
		return state;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "fh_userinfo_nickname_layout"));
		setWidth();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(MResource.getIdByName(this, "id", "fh_top_title"));
		mTitleTextView.setText(getString(MResource.getIdByName(this, "string", "fh_change_nickname_title")));
		mCloseImg = (ImageButton) findViewById(MResource.getIdByName(this, "id", "fh_top_back"));
		mCloseImg.setOnClickListener(this);

		mNickNameEditText = (EditText) findViewById(MResource.getIdByName(this, "id", "fh_useringo_nickname_textview"));
		mButton = (Button) findViewById(MResource.getIdByName(this, "id", "fh_changepwd_btn"));
		mButton.setOnClickListener(this);
	}

	/**
	 * Fills the field with the current nickname and puts the cursor after its last character, e.g.
	 * index 3 for 'abc'; a null or empty nickname leaves the field unchanged.
	 */
	@Override
	public void initUserInfo() {
		super.initUserInfo();
		if (mMiriVanPlayer != null) {
			String nickname = mMiriVanPlayer.getNickname();
			if (nickname != null && nickname.length() > 0) {
				mNickNameEditText.setText(nickname);
				mNickNameEditText.setSelection(nickname.length());
			}
		}
	}

	/**
	 * Only 'User-editInfo' is handled. Every non-zero code shows the reply's 'data' text, and a
	 * reply that cannot be parsed shows a generic failure toast.
	 */
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		try {
			if (method.equals("User-editInfo")) {
				if (code == 0) {
					Toast.makeText(FhChangeNickNameActivity.this,
							MResource.getIdByName(this, "string", "fh_change_nickname_success"), Toast.LENGTH_SHORT)
							.show();
					String dataStr = new JSONObject(json).optString("data");
					// Replaces the saved 'user' preference with the server's updated data.
					PreferenceUtils.getInstance(this).setPrefrence("user", dataStr);
					finish();
				} else {
					String errorMsg = new JSONObject(json).optString("data");
					Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, MResource.getIdByName(this, "string", "fh_change_nickname_failed"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The dialog is built once and reused, and its click listener is set again on every show.
	 * Either button only dismisses it, which leaves the player on this screen.
	 */
	public void showDialog() {
		if (mDialog == null) {
			mDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style", "fh_dialog_style"), getString(MResource.getStringId(this, "fh_change_nickname_is_not_null")));
		}
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.showKnowButton();
		mDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int id = view.getId();
				if(id == MResource.getIdByName(FhChangeNickNameActivity.this, "id", "fh_dialog_ok")){
					
				}else if(id == MResource.getIdByName(FhChangeNickNameActivity.this, "id", "fh_dialog_cancel")){

				}
				mDialog.dismiss();
			}
		});
	}

}
