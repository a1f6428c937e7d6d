/*
 * Shows the signed-in player's profile (username, nickname, last login time, avatar) and lets the
 * player replace the avatar. Tapping the head row opens a popup to choose camera or gallery.
 * Either choice is passed to the system crop activity, and the crop result ends up in the temp
 * file mTempFile. An UPLOAD message on mHandler then shows the progress dialog and starts
 * uploadRunable on a new thread. On success the returned image URL goes to doChangeHeadUrl, whose
 * "User-editInfo" request is answered in onRequest, which stores the user data and shows the temp
 * file as the avatar.
 */
package com.mirivan.gamesdk.api.info;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.http.ConnectHelper;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.util.AsyncImageLoader;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.SelectPicPopupWindow;
import com.mirivan.gamesdk.api.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class supplies mMiriVanPlayer and the title-bar helpers; this activity also serves as
 * the click listener for its rows and as the result receiver for NetWorkAsyn.
 */
@SuppressLint({ "NewApi" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class FhInfoCenterActivity extends FhBaseActivity {

	// Request codes for startActivityForResult.
	public static final int NONE = 0;
	public static final int PHOTOGRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 从相册选择
	public static final int PHOTORESULT = 3;// 结果
	// MIME type used both for the gallery picker and for the crop intent's data.
	public static final String IMAGE_UNSPECIFIED = "image/*";

	// Handler message codes. SUCCESS carries the uploaded image URL, FAILED carries optional error
	// text, and UPLOAD starts the upload thread.
	public static final int SUCCESS = 100001;
	public static final int FAILED = 100002;
	public static final int UPLOAD = 100003;

	// Refreshed from the player in paddingData and sent as the first argument of the
	// "User-editInfo" request.
	private String mUserid;

	private View mHeadView;
	private View mNicknameView;

	private ImageView mHeadImageView;
	private TextView mUsernameTextView;
	private TextView mNicknameTextView;
	private TextView mLastTimeTextView;
	private AsyncImageLoader mAsyncImageLoader;

	// Content Uri returned by the gallery picker.
	private Uri uri;

	private SelectPicPopupWindow mPicPopupWindow;

	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	// Every path that sets this field points it at the same PHOTO_FILE_NAME in
	// Utils.getFileDirectory. The upload thread and onRequest both read it back.
	private File mTempFile;

	// Created in initData, shown on UPLOAD, and dismissed when the network is unavailable, when
	// "User-editInfo" answers, or in onDestroy.
	private ProgressDialog mProgressDialog;
	private NetWorkAsyn mNetAsyn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout",
				"fh_userinfo_center_layout"));
		setWidth();
		initTopView();
		initView();
		initData();
	}

	// The null checks make repeated calls create the dialog and the image loader only once.
	public void initData() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getString(MResource.getIdByName(this,
					"string", "fh_upload_head_loading")));
			// Keeps the dialog up while the upload thread runs, so a stray touch can't hide it.
			mProgressDialog.setCanceledOnTouchOutside(false);
		}

		if (mAsyncImageLoader == null) {
			mAsyncImageLoader = new AsyncImageLoader();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads mMiriVanPlayer on every resume, so changes made while another screen was on top
		// are shown.
		paddingData();
	}

	@Override
	public void initUserInfo() {
		super.initUserInfo();
		if (mMiriVanPlayer != null) {
			paddingData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so its window isn't leaked past the activity.
		// This relies on initData having created the dialog.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void initView() {
		setTopTitle(getString(MResource.getIdByName(this, "string",
				"fh_userinfo_center_title")));

		mHeadView = findViewById(MResource.getIdByName(this, "id",
				"fh_useringo_head_layout"));
		mNicknameView = findViewById(MResource.getIdByName(this, "id",
				"fh_useringo_nickname_layout"));
		mHeadImageView = (ImageView) findViewById(MResource.getIdByName(this,
				"id", "fh_useringo_head_imagview"));
		mUsernameTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_useringo_username_textview"));
		mNicknameTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_useringo_nickname_textview"));
		mLastTimeTextView = (TextView) findViewById(MResource.getIdByName(this,
				"id", "fh_userinfo_lasttime_text"));

		// Both rows are handled by this activity's onClick.
		mHeadView.setOnClickListener(this);
		mNicknameView.setOnClickListener(this);

	}

	// Builds {"avatar": url} and sends it with mUserid as "User-editInfo"; the reply arrives in
	// onRequest. When offline, it dismisses the dialog that UPLOAD showed and shows a toast
	// instead.
	private void doChangeHeadUrl(String url) {
		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("avatar", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (Utils.isNetWorkAvaiable(getApplicationContext())) {
			mNetAsyn = new NetWorkAsyn(this);
			mNetAsyn.setMethod("User-editInfo");
			mNetAsyn.setmResult(this);
			// Both run modes pass the same two arguments; Utils.isChangeMethod only picks which
			// executor runs the task.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute(mUserid,dataObj.toString());
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), mUserid,dataObj.toString());
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(
					this,
					MResource.getIdByName(this, "string",
							"fh_net_work_connect_fail_text"),
					Toast.LENGTH_SHORT).show();
		}
	}

	// Copies the player's fields into the views. An empty or null nickname leaves the nickname
	// view's existing text in place.
	public void paddingData() {
		String username = mMiriVanPlayer.getUser_name();
		String nickname = mMiriVanPlayer.getNickname();
		mUserid = mMiriVanPlayer.getId();
		mUsernameTextView.setText(username);
		if (nickname != null && nickname.length() > 0) {
			mNicknameTextView.setText(nickname);
		}

		// The formatted time fills the placeholder in the fh_userinfo_lasttime_str format string.
		String lastTime = Utils
				.getDateToString(mMiriVanPlayer.getBefore_ltime());
		mLastTimeTextView.setText(String.format(
				getString(MResource.getIdByName(this, "string",
						"fh_userinfo_lasttime_str")), lastTime));

		String imageUrl = mMiriVanPlayer.getAvatar();
		// The code handles both outcomes of loadDrawable. A drawable returned at once is set
		// below, and one delivered later is set in the callback. Both paths skip null.
		if (imageUrl != null && imageUrl.length() > 0) {
			// 预设图片在线程加载时需要的代码
			Drawable drawable = mAsyncImageLoader.loadDrawable(imageUrl,
					mHeadImageView, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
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
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "fh_top_back")) {
			finish();
		} else if (id == MResource.getIdByName(this, "id",
				"fh_useringo_nickname_layout")) {
			// 昵称
			Intent nicknameIntent = new Intent(this,
					FhChangeNickNameActivity.class);
			// The nickname screen receives the user id; when it closes, onResume's paddingData
			// shows the new nickname.
			nicknameIntent.putExtra("userid", mMiriVanPlayer.getId());
			startActivity(nicknameIntent);
		} else if (id == MResource.getIdByName(this, "id",
				"fh_useringo_head_layout")) {
			// A new popup is built on each tap, and its buttons are handled by itemsOnClick.
			mPicPopupWindow = new SelectPicPopupWindow(this, itemsOnClick);
			// 显示窗口
			mPicPopupWindow.showAtLocation(findViewById(MResource.getIdByName(
					this, "id", "fh_userinfo_center_layout")), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
		}
	}

	// Hides the popup first, then starts either the camera (PHOTOGRAPH) or the gallery picker
	// (PHOTOZOOM).
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// 隐藏弹出窗口
			mPicPopupWindow.dismiss();
			int id = v.getId();
			if (id == MResource.getIdByName(FhInfoCenterActivity.this, "id",
					"fh_camer_btn")) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full photo to PHOTO_FILE_NAME, and the PHOTOGRAPH result
				// reads it back from that same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Utils.getFileDirectory(FhInfoCenterActivity.this), PHOTO_FILE_NAME)));
				startActivityForResult(intent, PHOTOGRAPH);
			} else if (id == MResource.getIdByName(FhInfoCenterActivity.this,
					"id", "fh_photo_btn")) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType(IMAGE_UNSPECIFIED);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTOZOOM);
			}

		}

	};

	// A cancelled result returns before super is called. PHOTOGRAPH is checked before the
	// null-data test because a camera given EXTRA_OUTPUT may return no Intent; the photo is read
	// from the path it was given.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("code:" + requestCode);
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (requestCode == PHOTOGRAPH) {
			mTempFile = new File(Utils.getFileDirectory(this), PHOTO_FILE_NAME);
			startPhotoZoom(Uri.fromFile(mTempFile));
		}

		if (data == null)
			return;

		if (requestCode == PHOTOZOOM) {
			uri = data.getData();
			if (uri != null) {
				// Utils.getPath turns the picked content Uri into a file path, so the cropper
				// receives a file Uri.
				startPhotoZoom(Uri.fromFile(new File(Utils.getPath(
						getApplicationContext(), uri))));
			}
		}

		if (requestCode == PHOTORESULT) {

			// "return-data" was requested, so the cropped bitmap may arrive in the extras under
			// "data". Without it, the cropper has written the file that data's Uri names.
			Bundle extra = data.getExtras();
			if (extra != null && extra.get("data") != null) {
				// 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
				Bitmap photo = (Bitmap) extra.get("data");
				// saveBitmap writes the bitmap to mTempFile and then triggers the upload.
				saveBitmap(photo);
			} else {
				// 这个是直接从Data中获得图片的Uri
				Uri uri = data.getData();
				if (uri != null) {
					if (Utils.isNetWorkAvaiable(getApplicationContext())) {
						// There is no bitmap in the extras, so the upload relies on the cropper
						// having written mTempFile through the EXTRA_OUTPUT set in startPhotoZoom.
						mHandler.sendEmptyMessage(UPLOAD);
					} else {
						Toast.makeText(
								FhInfoCenterActivity.this,
								MResource.getIdByName(
										FhInfoCenterActivity.this, "string",
										"fh_net_work_connect_fail_text"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Deletes any previous temp file and writes the bitmap as PNG; the quality value 100 is
	// ignored for PNG. The finally block closes the stream even if compress throws. An IOException
	// is only printed, so no upload starts in that case.
	public void saveBitmap(Bitmap bitmap) {
		mTempFile = new File(Utils.getFileDirectory(this), PHOTO_FILE_NAME);
		if (mTempFile.exists()) {
			mTempFile.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(mTempFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}

			if (Utils.isNetWorkAvaiable(getApplicationContext())) {
				mHandler.sendEmptyMessage(UPLOAD);
			} else {
				Toast.makeText(
						FhInfoCenterActivity.this,
						MResource.getIdByName(FhInfoCenterActivity.this,
								"string", "fh_net_work_connect_fail_text"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Asks the crop activity for a 1:1 crop scaled to 192x192. Both "return-data" and EXTRA_OUTPUT
	// are requested, so the PHOTORESULT branch copes with a bitmap in the extras or a written
	// file.
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 192);
		intent.putExtra("outputY", 192);
		intent.putExtra("return-data", true);
		// Points the cropper's output at the same file the upload thread reads.
		mTempFile = new File(Utils.getFileDirectory(this), PHOTO_FILE_NAME);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, PHOTORESULT);
	}

	// Only "User-editInfo" is handled. Code 0 shows a success toast, stores the response's "data"
	// string under the "user" preference, and decodes mTempFile into the head view. Any other code
	// shows the server's "data" text, and unparseable JSON shows the upload-failed toast.
	@Override
	public void onRequest(String method, int code, String json) {
		LogManager.e("method:" + method + ",code:" + code + ",json:" + json);
		if (method.equals("User-editInfo")) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			try {
				if (code == 0) {
					Toast.makeText(
							FhInfoCenterActivity.this,
							MResource.getIdByName(FhInfoCenterActivity.this,
									"string", "fh_upload_head_success"),
							Toast.LENGTH_SHORT).show();
					JSONObject obj = new JSONObject(json);
					String dataStr = obj.optString("data");
					PreferenceUtils.getInstance(this).setPrefrence("user", dataStr);
					
					mHeadImageView.setImageBitmap(BitmapFactory
							.decodeFile(mTempFile.getPath()));
					
				} else {
					JSONObject obj = new JSONObject(json);
					String errorMsg = obj.optString("data");
					Toast.makeText(FhInfoCenterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(
						FhInfoCenterActivity.this,
						MResource.getIdByName(FhInfoCenterActivity.this,
								"string", "fh_upload_head_failed"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Created as a field while the activity is built on the main thread, so handleMessage runs
	// there. This lets uploadRunable hand its result back to UI code.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				String imageUrl = (String) msg.obj;
				doChangeHeadUrl(imageUrl);
				break;
			case FAILED:
				String message = (String) msg.obj;
				// The exception path in uploadRunable sends FAILED with no obj, so the default
				// failure text is used.
				if (message == null || message.length() == 0) {
					message = getString(MResource.getIdByName(FhInfoCenterActivity.this,
                            "string", "fh_upload_head_failed"));
				}
				Toast.makeText(FhInfoCenterActivity.this, message, Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD:
				// The dialog is shown once; a second UPLOAD while it is visible doesn't show it
				// again.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				// The upload runs on its own thread because Android forbids network calls on the
				// main thread.
				new Thread(uploadRunable).start();
				break;
			default:
				break;
			}
		}
	};

	// Uploads mTempFile with the fixed arguments "" and "0". It expects JSON whose "code" 0 comes
	// with "data.img" holding the image URL; otherwise the "data" text is the error. Any
	// exception, such as an unparseable response or a missing key, sends FAILED without a message.
	private Runnable uploadRunable = new Runnable() {

		@Override
		public void run() {
			String res = ConnectHelper.getInstance().httpUpload(
					FhInfoCenterActivity.this, "", "0",
					mTempFile.getAbsolutePath());
			LogManager.e("res:" + res);
			try {
				JSONObject obj = new JSONObject(res);
				int code = obj.getInt("code");
				Message message = new Message();
				if (code == 0) {
					JSONObject dataObj = obj.getJSONObject("data");
					String imgUrl = dataObj.getString("img");
					message.what = SUCCESS;
					message.obj = imgUrl;
				} else {
					message.what = FAILED;
					message.obj = obj.optString("data");
				}

				mHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}

		}

	};

}
