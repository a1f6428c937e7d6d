/*
 * Shows and edits a user's login phone verification setting and the list of devices tied to that
 * login, with every change going through server requests. onCreate records screen metrics,
 * registers a broadcast receiver, reads the current player, builds the views and asks for the
 * device list. Each request is a NetWorkAsyn task whose reply comes back to onRequest, which
 * branches on the method name. The checkbox state is changed first and then rolled back by
 * onRequest, getVerify, setCheck or the broadcast receiver whenever the server or network refuses
 * the change. The swipe list, its adapter and mArray are shared between loading, showing and
 * deleting devices.
 */
package com.mirivan.gamesdk.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.adapter.FhLoginDevicesAdapter;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FhCommonDialog;
import com.mirivan.gamesdk.api.view.FhSwipeListView;
import com.mirivan.gamesdk.api.vo.FhDevicesVO;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCheckActivity extends Activity implements OnRequestResult, View.OnClickListener {
    private FhCommonDialog mDialog;

    private ImageView mBackImg;

    CheckBox mcheckBox;

    MiriVanPlayer mPlay;

    /**
     * Both are read from the current player in onCreate and sent as arguments in every request
     * this screen makes.
     */
    String uid, phone;

    FhSwipeListView mListView;

    FhLoginDevicesAdapter mAdapter;

    List<FhDevicesVO> mArray;

    PreferenceUtils mPreference;

    /**
     * Row index of the delete in flight; onRequest uses it to find the row to remove when the
     * delete reply arrives.
     */
    int Delposition;

    private MyReceiver receiver;

    private TextView mFailText;

    private TextView mEmptyText;

    /**
     * The four SHOW_ values are the only ones showView handles; any other value changes nothing.
     */
    private final int SHOW_LOADING = 0;

    private final int SHOW_INFO = 1;

    private final int SHOW_FAIL = 2;

    private final int SHOW_EMPTY = 3;
    View mInfoView, mLoadingView, mFailView, mEmptyView;
    
    /**
     * Shown while the checkbox is checked and set INVISIBLE otherwise, so it still keeps its space
     * in the layout.
     */
    View mDeviceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "fh_layout_newcheck_view"));
        // Must run before initView, because InitInfoView sizes the swipe area with
        // DisplayUtil.dip2px, which depends on the density stored here.
        initDisplay();
        RegisterBroadCast();
        mPreference = PreferenceUtils.getInstance(this);
        mPlay = MiriVanGameApi.getUserInfo();
        uid = mPlay.getId();
        phone = mPlay.getMobile();
        initView();
        getData();

    }

    /**
     * Makes one of the loading, list, failure or empty panels visible and hides the other three.
     * The panel being shown is used without a null check, so it must exist in the layout. Only the
     * panels that are hidden are null-checked.
     */
    public void showView(int type) {
        switch (type) {
            case SHOW_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                if (mInfoView != null) {
                    mInfoView.setVisibility(View.GONE);
                }
                if (mFailView != null) {
                    mFailView.setVisibility(View.GONE);
                }
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                break;
            case SHOW_INFO:
                mInfoView.setVisibility(View.VISIBLE);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mFailView != null) {
                    mFailView.setVisibility(View.GONE);
                }
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                break;
            case SHOW_FAIL:
                mFailView.setVisibility(View.VISIBLE);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mInfoView != null) {
                    mInfoView.setVisibility(View.GONE);
                }
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
                break;
            case SHOW_EMPTY:
                mEmptyView.setVisibility(View.VISIBLE);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mInfoView != null) {
                    mInfoView.setVisibility(View.GONE);
                }
                if (mFailView != null) {
                    mFailView.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * Runs when the user unchecks the box. It asks the server to send an SMS to the player's phone
     * with the "newmobilecheck" type, and the reply is handled in onRequest.
     */
    private void getVerify() {
        if (Utils.isNetWorkAvaiable(getApplicationContext())) {
            NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
            mNetAsyn.setMethod("User-sendSms");
            mNetAsyn.setmResult(this);
            // When Utils.isChangeMethod() is true the task is started with plain execute.
            // Otherwise it runs on the shared pool from ExecutorServiceUtil. The same choice is
            // made for every request in this class.
            if (Utils.isChangeMethod()) {
                mNetAsyn.execute(phone, "newmobilecheck");
            } else {
                mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), phone, "newmobilecheck");
            }
        } else {
            Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
            // The click has already toggled the box, so flipping it back restores the state shown
            // before the tap. This setChecked fires the change listener but not onClick, so it
            // sends no new request.
            mcheckBox.setChecked(!mcheckBox.isChecked());
        }
    }

    private void initDisplay() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DisplayUtil.setDensity(dm.density);
        DisplayUtil.setScaledDensity(dm.scaledDensity);
        DisplayUtil.setWinSize(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Colours the first seven characters of the message grey and the last four orange. Tapping
     * anywhere on the failure panel reaches onClick and calls getData again.
     */
    private void InitFailView(View view) {
        mFailText = (TextView) view.findViewById(MResource.getIdByName(this, "id", "loading_fail_text"));
        SpannableString ss = new SpannableString("页面加载失败,重新加载");
        int color1 = 0xff999999;
        int color2 = 0xffff6606;
        ss.setSpan(new ForegroundColorSpan(color1), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(color2), 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFailText.setText(ss);
        view.setOnClickListener(this);
    }

    private void initView() {
        mcheckBox = (CheckBox) findViewById(MResource.getIdByName(this, "id", "mcheckbox"));
        mBackImg = (ImageView) findViewById(MResource.getIdByName(this, "id", "fh_back"));
        mBackImg.setOnClickListener(this);
        
        mDeviceView = findViewById(MResource.getIdByName(this, "id", "fh_devices_layout"));
        // Registered before the initial setChecked below, so the device panel's visibility already
        // matches the saved setting when the screen opens.
        mcheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mDeviceView.setVisibility(View.VISIBLE);
				}
				else {
					mDeviceView.setVisibility(View.INVISIBLE);
				}
			}
		});
        
        // The click listener is attached after this call, and setChecked does not call onClick
        // anyway, so restoring the saved state sends no request.
        mcheckBox.setChecked(mPlay.isLogin_phone_check());
        mcheckBox.setOnClickListener(this);
        mLoadingView = findViewById(MResource.getIdByName(this, "id", "loading_view"));
        mInfoView = findViewById(MResource.getIdByName(this, "id", "fh_devices_list_layout"));
        mFailView = findViewById(MResource.getIdByName(this, "id", "fail_view"));
        mEmptyView = findViewById(MResource.getIdByName(this, "id", "empty_view"));
        InitInfoView(mInfoView);
        InitFailView(mFailView);
        InitEmptyView(mEmptyView);
    }

    private void InitEmptyView(View mEmptyView) {
    }

    private void InitInfoView(View mInfoView) {
        mListView = (FhSwipeListView) mInfoView.findViewById(MResource.getIdByName(this, "id", "listview"));
        // Makes the hidden right-hand area of each row 80 dp wide. The adapter in showData
        // receives the same width.
        mListView.setRightViewWidth(DisplayUtil.dip2px(80));
    }

    // "1" turns on login phone verification
    protected void setCheck(String set) {
        if (Utils.isNetWorkAvaiable(getApplicationContext())) {
            NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
            mNetAsyn.setMethod("User-setCheckNewMobile");
            mNetAsyn.setmResult(this);
            if (Utils.isChangeMethod()) {
                mNetAsyn.execute(uid, set);
            } else {
                mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), uid, set);
            }
        } else {
            Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
            // As in getVerify, the toggle is undone when no request can be sent.
            mcheckBox.setChecked(!mcheckBox.isChecked());
        }
    }

    /**
     * Fetches the device list for uid. With no network it shows the failure panel without sending
     * anything. Otherwise it shows the loading panel until onRequest answers.
     */
    private void getData() {
        NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
        mNetAsyn.setMethod("User-getLoginMobileList");
        mNetAsyn.setmResult(this);
        if (Utils.isNetWorkAvaiable(this)) {
            showView(SHOW_LOADING);
            if (Utils.isChangeMethod()) {
                mNetAsyn.execute(uid);
            } else {
                mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), uid);
            }
        } else {
            showView(SHOW_FAIL);
        }
    }

    /**
     * The adapter is created and attached only on the first call, with the mArray list present at
     * that time. Later calls only notify it. A list with no entries switches to the empty panel
     * instead of the list.
     */
    private void showData() {
        if (mAdapter == null) {
            mAdapter = new FhLoginDevicesAdapter(this, mArray, DisplayUtil.dip2px(80), mListView);
            mAdapter.setOnRightItemClickListener(new FhLoginDevicesAdapter.onRightItemClickListener() {
                @Override
                public void onRightItemClick(View v, int position) {
                    showDelDialog(position);
                }
            });
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        if (mArray.size() > 0) {
            showView(SHOW_INFO);
        } else {
            showView(SHOW_EMPTY);
        }
    }

    /**
     * The dialog is built once and reused. Its click listener is replaced on every call, so the
     * latest pos is the one deleted. Any click routed through the listener closes the dialog, and
     * only the OK button triggers a delete.
     */
    public void showDelDialog(final int pos) {
        if (mDialog == null) {
            mDialog = new FhCommonDialog(this, MResource.getIdByName(this, "style", "fh_dialog_style"), getString(MResource.getStringId(this, "fh_del_login_devices_tip")));
        }
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.showDelButton();
        mDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int id = view.getId();
                if (id == MResource.getIdByName(NewCheckActivity.this, "id", "fh_dialog_ok")) {
                    delDevices(pos);
                } else if (id == MResource.getIdByName(NewCheckActivity.this, "id", "fh_dialog_cancel")) {

                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * Saves the position before sending, because the reply carries no index. With no network the
     * call does nothing and shows no message.
     */
    protected void delDevices(int position) {
        Delposition = position;
        String id = mArray.get(position).getId();
        NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
        mNetAsyn.setMethod("User-delLoginMobile");
        mNetAsyn.setmResult(this);
        if (Utils.isNetWorkAvaiable(this)) {
            if (Utils.isChangeMethod()) {
                mNetAsyn.execute(uid, id);
            } else {
                mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(), uid, id);
            }
        }
    }

    @Override
    public void onRequest(String method, int code, String json) {
        try {
            // On success the list panel is shown first, and then the "data" field is parsed into
            // the device list. A body that fails to parse falls back to the failure panel through
            // the inner catch.
            if (method.equals("User-getLoginMobileList")) {
                if (code == 0) {
                    showView(SHOW_INFO);
                    try {
                    	JSONObject jsonObject = new JSONObject(json);
                        mArray = JSONUtil.geFhDevicesList(jsonObject.get("data").toString());
                        showData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showView(SHOW_FAIL);
                    }
                } else {
                    showView(SHOW_FAIL);
                }
            } else if (method.equals("User-sendSms")) {
                // A sent SMS opens CloseCheckPhoneActivity with uid and phone. Its outcome comes
                // back later through MyReceiver. Codes 1 and 2 show a fixed message, while other
                // codes show the server's "data" text; in both cases the box is flipped back.
                if (code == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, CloseCheckPhoneActivity.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                } else if (code == 1 || code == 2) {
                	Toast.makeText(this, "验证短信发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                	mcheckBox.setChecked(!mcheckBox.isChecked());
                } else {
                	JSONObject object = new JSONObject(json);
                    String dataStr = object.optString("data");
                    Toast.makeText(this, dataStr, Toast.LENGTH_SHORT).show();
                    mcheckBox.setChecked(!mcheckBox.isChecked());
                }
            } else if (method.equals("User-setCheckNewMobile")) {
                if (code == 0) {
                	mcheckBox.setChecked(mcheckBox.isChecked());
                	JSONObject object = new JSONObject(json);
                    String dataStr = object.optString("data");
                    // On success the server's "data" string is stored under the "user" preference
                    // key.
                    mPreference.setPrefrence("user", dataStr);
                } else {
                    // A refused setting shows the server's text and undoes the toggle.
                    JSONObject object = new JSONObject(json);
                    Toast.makeText(this, object.optString("data"), Toast.LENGTH_SHORT).show();
                    mcheckBox.setChecked(!mcheckBox.isChecked());
                }
            } else if (method.equals("User-delLoginMobile")) {
                if (code == 0) {
                    // getChildAt counts only visible rows. For example, with Delposition 5 and the
                    // first visible position 3, the row is child 2. The right-hand area is closed
                    // before the entry is removed and the list is refreshed. A non-zero code
                    // leaves the list as it is.
                    View currentItemView = mListView.getChildAt(Delposition - mListView.getFirstVisiblePosition());
                    mListView.hiddenRight(currentItemView);
                    mArray.remove(Delposition);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            // Only a failed SMS or setting reply without a JSON body (no connection) gets here: it
            // is shown as a network failure and the toggle is undone.
            Toast.makeText(this, MResource.getIdByName(this, "string", "fh_net_work_connect_fail_text"), Toast.LENGTH_SHORT).show();
            mcheckBox.setChecked(!mcheckBox.isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // By the time onClick runs the checkbox has already toggled. A newly checked box asks the
        // server to turn checking on with "1". A newly unchecked box must first pass SMS
        // verification through getVerify.
        if (id == MResource.getIdByName(this, "id", "mcheckbox")) {
            boolean isCheck = mcheckBox.isChecked();
            if (isCheck) {
                setCheck("1");
            } else {
                getVerify();
            }
        } else if (id == MResource.getIdByName(this, "id", "fh_back")) {
            finish();
        } else if (id == MResource.getIdByName(this, "id", "fail_view")) {
            getData();
        }

    }

    /**
     * Listens for the result of the SMS check started from the sendSms reply. The receiver is
     * registered in onCreate and unregistered in onDestroy, so both calls happen exactly once
     * each.
     */
    private void RegisterBroadCast() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bianfeng.feihuosdk.checkphone");
        registerReceiver(receiver, filter);

    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.bianfeng.feihuosdk.checkphone")) {
                // A missing extra reads as -1. Any value other than 0, including -1, counts as a
                // failed check and undoes the unchecking of the box.
                int result = intent.getIntExtra("result", -1);
                LogManager.d("onReceive result:" + result);
                if (result != 0) {
                    mcheckBox.setChecked(!mcheckBox.isChecked());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver no longer points at
        // this activity once it is destroyed.
        unregisterReceiver(receiver);
    }
}
