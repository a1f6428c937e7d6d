/*
 * Shows a grid of purchasable currency packages fetched from the server and starts a payment for
 * the chosen one. onCreate stores the screen metrics, binds the views, then requests the list.
 * onRequest receives that reply and, after a successful payment, the user-info reply, switching
 * among the loading, info and failure views. Grid taps and showData update selectNum and the price
 * label, and the pay button sends the selected package through payFHB, which checks the arguments,
 * may prompt for phone binding, and then launches FHBPayActivity with the order in a Bundle. The
 * list, selected index and adapter are fields shared by these callbacks.
 */
package com.mirivan.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivan.gamesdk.api.adapter.FhMoneyItemAdapter;
import com.mirivan.gamesdk.api.callback.OnPayFinishedListener;
import com.mirivan.gamesdk.api.callback.PayResult;
import com.mirivan.gamesdk.api.http.NetWorkAsyn;
import com.mirivan.gamesdk.api.http.OnRequestResult;
import com.mirivan.gamesdk.api.info.FhBindPhoneActivity;
import com.mirivan.gamesdk.api.model.MiriVanPlayer;
import com.mirivan.gamesdk.api.pay.FHBPayActivity;
import com.mirivan.gamesdk.api.util.DisplayUtil;
import com.mirivan.gamesdk.api.util.ExecutorServiceUtil;
import com.mirivan.gamesdk.api.util.JSONUtil;
import com.mirivan.gamesdk.api.util.LogManager;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.PreferenceUtils;
import com.mirivan.gamesdk.api.util.StringUtils;
import com.mirivan.gamesdk.api.util.Utils;
import com.mirivan.gamesdk.api.view.FhPayCommonDialog;
import com.mirivan.gamesdk.api.vo.FhMoneyItemVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the back image, pay button and failure text, and as the
 * result sink for both network requests it issues.
 */
public class BuyMirivanMoneyActivity extends Activity implements View.OnClickListener, OnRequestResult {
	private GridView mFhNumGridView;
	private TextView mPayMoneyText;
	private TextView mFailText;
	private Button mPayButton;
	private FhMoneyItemAdapter mAdapter;
	/**
	 * Index into mList of the selected package; it starts at 0, is set by setCurrentSelect and is
	 * read by doPay.
	 */
	int selectNum;
	/**
	 * Replaced with a new list by each successful list reply in onRequest, so showData has to hand
	 * that new list to the adapter.
	 */
	List<FhMoneyItemVO> mList = new ArrayList<FhMoneyItemVO>();
	private ImageView mBackImg;
	View mInfoView;
	View mLoadingView;
	View mFailView;
	/**
	 * Codes accepted by showView; any other value leaves visibility unchanged.
	 */
	private final int SHOW_LOADING = 0x00;
	private final int SHOW_INFO = 0x01;
	private final int SHOW_FAIL = 0x02;
	/**
	 * Kept in a field so the dialog's own click handler can dismiss it.
	 */
	private FhPayCommonDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name at runtime through MResource rather than
		// through generated constants.
		setContentView(MResource.getIdByName(this, "layout",
				"fh_buy_fhmoney_view"));
		initDisplay();
		// initView must run before getData, because getData calls showView, which dereferences the
		// view fields that initView fills.
		initView();
		getData();
	}

	/**
	 * Copies the screen's density, text scale and pixel size into DisplayUtil before any view
	 * work.
	 */
	private void initDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DisplayUtil.setDensity(dm.density);
		DisplayUtil.setScaledDensity(dm.scaledDensity);
		DisplayUtil.setWinSize(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Issues the package-list request; with no network it goes straight to the failure view, whose
	 * text tap retries through onClick. The reply arrives in onRequest tagged with the method name
	 * set here.
	 */
	private void getData() {
		NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
		mNetAsyn.setMethod("Mirivan-feihuobiList");
		mNetAsyn.setmResult(this);
		if (Utils.isNetWorkAvaiable(this)) {
			showView(SHOW_LOADING);
			// Utils.isChangeMethod picks between plain execute and executeOnExecutor on the pool
			// from ExecutorServiceUtil.
			if (Utils.isChangeMethod()) {
				mNetAsyn.execute();
			} else {
				mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance());
			}
		} else {
			showView(SHOW_FAIL);
		}
	}

	private void initView() {
		mBackImg = (ImageView) findViewById(MResource.getIdByName(this, "id",
				"fh_back"));
		mBackImg.setOnClickListener(this);

		mLoadingView = findViewById(MResource.getIdByName(this, "id",
				"loading_view"));
		mInfoView = findViewById(MResource.getIdByName(this, "id",
				"buy_info_view"));
		mFailView = findViewById(MResource.getIdByName(this, "id", "fail_view"));
		// The grid gets an adapter over the still-empty list here; showData later installs the
		// adapter kept in mAdapter.
		InitInfoView(mInfoView);
		initFailView(mFailView);
	}

	/**
	 * Makes one of the three panels visible and hides the other two; the target panel itself is
	 * not null-checked, so initView must have found it.
	 */
	public void showView(int what) {
		switch (what) {
		case SHOW_LOADING:
			mLoadingView.setVisibility(View.VISIBLE);
			if (mInfoView != null)
				mInfoView.setVisibility(View.GONE);
			if (mFailView != null)
				mFailView.setVisibility(View.GONE);
			break;
		case SHOW_INFO:
			mInfoView.setVisibility(View.VISIBLE);
			if (mLoadingView != null)
				mLoadingView.setVisibility(View.GONE);
			if (mFailView != null)
				mFailView.setVisibility(View.GONE);
			break;
		case SHOW_FAIL:
			mFailView.setVisibility(View.VISIBLE);
			if (mLoadingView != null)
				mLoadingView.setVisibility(View.GONE);
			if (mInfoView != null)
				mInfoView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void initFailView(View view) {
		mFailText = (TextView) view.findViewById(MResource.getIdByName(this,"id", "loading_fail_text"));
		// The first seven characters (the failure message and its comma) are drawn gray and the
		// last four, the reload prompt, orange; the span bounds 0..7 and 7..11 depend on this
		// exact 11-character string.
		SpannableString ss = new SpannableString("页面加载失败,重新加载");
		int color1 = 0xff999999;
		int color2 = 0xffff6606;

		ss.setSpan(new ForegroundColorSpan(color1), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体颜色
		ss.setSpan(new ForegroundColorSpan(color2), 7, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字体颜色
		mFailText.setText(ss);
		// Tapping the text calls getData again through onClick.
		mFailText.setOnClickListener(this);
	}

	private void InitInfoView(View view) {
		mFhNumGridView = (GridView) view.findViewById(MResource.getIdByName(
				this, "id", "fh_num_gridview"));
		mPayMoneyText = (TextView) view.findViewById(MResource.getIdByName(
				this, "id", "buy_fhmoney_pay_text"));
		mPayButton = (Button) view.findViewById(MResource.getIdByName(this,
				"id", "pay_button"));
		mPayButton.setOnClickListener(this);
		mFhNumGridView.setAdapter(new FhMoneyItemAdapter(this, mList));
		mFhNumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setCurrentSelect(position);
			}
		});
	}

	/**
	 * Updates the selection index, the adapter highlight and the price label. For a package whose
	 * money is 30.0, the label reads 需花费：30.0元 because the float is concatenated directly. It
	 * relies on mAdapter being set, which showData does before its first call.
	 */
	private void setCurrentSelect(int position) {
		selectNum = position;
		mAdapter.setCurrentPos(selectNum);
		mPayMoneyText.setText("需花费："+mList.get(selectNum).getFeihuobi_money()+"元");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles both requests by method name. The list reply fills the grid; any other method, here
	 * the user-info request, stores its data string under the preference key user. A code of 0
	 * means success.
	 */
	@Override
	public void onRequest(String method, int code, String json) {

		LogManager.d("result:" + json);
		JSONObject jsonObject;
		if (method.equals("Mirivan-feihuobiList")) {
			if (code == 0) {
				// The info view is shown first and then replaced by the failure view if parsing
				// throws or the list is empty.
				showView(SHOW_INFO);
				try {
					jsonObject = new JSONObject(json);
					mList = JSONUtil.geFhMoneyListVO(jsonObject.get("data")
							.toString());
					if (mList.size() > 0) {
						showData();
					} else {
						showView(SHOW_FAIL);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showView(SHOW_FAIL);
				}
			} else {
				showView(SHOW_FAIL);
			}
		}else{
			if (code == 0) {
				try {
					JSONObject object=new JSONObject(json);
					String str=object.optString("data");
					 PreferenceUtils.getInstance(this).setPrefrence("user",str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the adapter on the first data and reuses it afterwards, then preselects the first
	 * package so doPay has a valid index.
	 */
	private void showData() {
		if (mAdapter == null) {
			mAdapter = new FhMoneyItemAdapter(this, mList);
			mFhNumGridView.setAdapter(mAdapter);
		} else {
			mAdapter.setList(mList);
		}
		setCurrentSelect(0);
	}

	/**
	 * Ids are compared against names resolved at click time; a view that matches none of them does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MResource.getIdByName(this, "id", "pay_button")) {
			doPay();
		} else if (id == MResource.getIdByName(this, "id", "fh_back")) {
			finish();
		} else if (id == MResource.getIdByName(this, "id", "loading_fail_text")) {
			getData();
		}
	}

	/**
	 * Sends the selected package, with the current millisecond count as a string for the order
	 * number and an empty ext. A result code of 1 counts as success: it toasts, refreshes the user
	 * info, and finishes the activity 1.5 seconds later from a background thread so the toast can
	 * be seen. Any other code only toasts.
	 */
	private void doPay() {
		float money=mList.get(selectNum).getFeihuobi_money();
		int num=mList.get(selectNum).getFeihuobi_num();
		
		payFHB(this, "飞火币充值","飞火币充值", money, num, System.currentTimeMillis()+"","", new OnPayFinishedListener()
			{

				@Override
				public void onPayResult(PayResult payResult) {
					int code = payResult.getCode();
					LogManager.e("支付结果=============：" + code);
					if (code == 1) {
						Toast.makeText(getApplicationContext(), "飞火币购买成功", Toast.LENGTH_SHORT).show();
						getUserInfo();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								BuyMirivanMoneyActivity.this.finish();
							}
						}).start();
					} else {
						Toast.makeText(getApplicationContext(), "未完成支付，请重新购买", Toast.LENGTH_SHORT).show();
					}
				}

				
				
			});
	
	}
	/**
	 * Requests the logged-in player's info by id; the reply lands in onRequest's non-list branch,
	 * which caches it in preferences.
	 */
	private void getUserInfo() {
		NetWorkAsyn mNetAsyn = new NetWorkAsyn(this);
		mNetAsyn.setMethod("User-userInfo");
		mNetAsyn.setmResult(this);
		if (Utils.isChangeMethod()) {
			mNetAsyn.execute(MiriVanGameApi.getUserInfo().getId());
		} else {
			mNetAsyn.executeOnExecutor(ExecutorServiceUtil.getInstance(),
					MiriVanGameApi.getUserInfo().getId());
		}
	}
	 /**
	  * Checks in order: login (code -5); then a missing activity, a blank name or description, or
	  * non-positive money (code -2); then the size limits (code -2). Each failure reports through
	  * the listener if one is given, then returns. num is forwarded without checks.
	  */
	 public void payFHB(final Activity activity, final String orderName, final String orderDesc, final float money,final int num,
		       final  String outTradeNo,  final String ext, final OnPayFinishedListener onPayFinishedListener){

		       MiriVanGameApi api=new MiriVanGameApi();
		       if(!api.IsLogin()){
		           LogManager.e("支付结果=============：请先登录");
		           if(onPayFinishedListener == null){
		               LogManager.e("支付结果=============：请先登录");
		           }else{
		               // The result built here echoes the caller's values and uses outTradeNo as
		               // both the trade number and the order id.
		               onPayFinishedListener.onPayResult(new PayResult() {
		                   @Override
		                   public String getOutTradeNo() {
		                       return outTradeNo;
		                   }

		                   @Override
		                   public String getOrderName() {
		                       return orderName;
		                   }

		                   @Override
		                   public String getOrderId() {
		                       return outTradeNo;
		                   }

		                   @Override
		                   public float getMoney() {
		                       return money;
		                   }

		                   @Override
		                   public int getCode() {
		                       return -5;      		//未登錄
		                   }
		               });
		           }
		           return;
		       }

		       if(activity==null || orderName==null || orderName.trim().length()==0 || orderDesc==null || orderDesc.trim().length()==0 || money<=0){
		           LogManager.e("支付结果=============：参数不能为空");
		           if(onPayFinishedListener != null){
		               onPayFinishedListener.onPayResult(new PayResult() {
		                   @Override
		                   public String getOutTradeNo() {
		                       return outTradeNo;
		                   }

		                   @Override
		                   public String getOrderName() {
		                       return orderName;
		                   }

		                   @Override
		                   public String getOrderId() {
		                       return outTradeNo;
		                   }

		                   @Override
		                   public float getMoney() {
		                       return money;
		                   }

		                   @Override
		                   public int getCode() {
		                       return -2;       				//参数错误
		                   }
		               });
		           }
		           return;
		       }

		       // Limits are a name of up to 60 characters, a description and ext of up to 300, and
		       // money of up to 5000; money of 5000 passes, while 5000.01 fails.
		       if(orderName.length()>60 || orderDesc.length()>300 || money>5000 || (ext!=null && ext.length()>300)){
		           LogManager.e("支付结果=============：参数长度不对");
		           if(onPayFinishedListener != null){
		               onPayFinishedListener.onPayResult(new PayResult() {
		                   @Override
		                   public String getOutTradeNo() {
		                       return outTradeNo;
		                   }

		                   @Override
		                   public String getOrderName() {
		                       return orderName;
		                   }

		                   @Override
		                   public String getOrderId() {
		                       return outTradeNo;
		                   }

		                   @Override
		                   public float getMoney() {
		                       return money;
		                   }

		                   @Override
		                   public int getCode() {
		                       return -2;      				//参数错误
		                   }
		               });
		           }
		           return;
		       }
		       MiriVanPlayer mPlay=MiriVanGameApi.getUserInfo();
		       String mobile=mPlay.getMobile();
		       boolean state=PreferenceUtils.getInstance(activity).getBoolean("FH_PAY_BLIND_MOBILE",false);
		       // The prompt appears only when the player has no mobile and the FH_PAY_BLIND_MOBILE
		       // flag is false; otherwise payment starts at once.
		       if(StringUtils.isBlank(mobile)&&state==false){
		           mDialog=new FhPayCommonDialog(activity, MResource.getIdByName(activity, "style", "fh_dialog_style"),activity.getString(MResource.getStringId(activity, "fh_userinfo_safe_promt_str")),activity.getString(MResource.getStringId(activity, "fh_userinfo_safe_content_str")));
		           mDialog.show();
		           mDialog.setCanceledOnTouchOutside(true);
		           mDialog.showBlindMobile();
		           // OK opens FhBindPhoneActivity without paying, and cancel goes on to payment
		           // with the same bundle as the direct path. Any click dismisses the dialog.
		           mDialog.setOnClickListener(new View.OnClickListener() {
		               @Override
		               public void onClick(View v) {
		                   int id = v.getId();
		                   if (id == MResource.getIdByName(BuyMirivanMoneyActivity.this, "id","fh_dialog_ok")) {
		                      Intent intent=new Intent(activity, FhBindPhoneActivity.class);
		                       activity.startActivity(intent);
		                   } else if (id == MResource.getIdByName(activity, "id","fh_dialog_cancel")) {
		                       // The cast requires the app's Application to be a
		                       // MiriVanGameApplication; the listener is stored there so it is
		                       // held beyond this method.
		                       MiriVanGameApplication miriVanGameApplication=(MiriVanGameApplication)activity.getApplication();
		                       miriVanGameApplication.setFHBFinishedListener(onPayFinishedListener);

		                       // These keys carry the order to FHBPayActivity.
		                       Bundle mBundle=new Bundle();
		                       mBundle.putString("app_order_no", outTradeNo);
		                       mBundle.putFloat("money", money);
		                       mBundle.putInt("num", num);
		                       mBundle.putString("subject", orderName);
		                       mBundle.putString("body", orderDesc);
		                       mBundle.putString("ext", ext);
		                       Intent intent=new Intent(activity, FHBPayActivity.class);
		                       intent.putExtras(mBundle);
		                       activity.startActivity(intent);
		                   }
		                   mDialog.dismiss();
		               }
		           });
		       } else {
		           // On the direct path the listener is registered and the order bundle is built
		           // the same way as in the cancel branch.
		           MiriVanGameApplication miriVanGameApplication=(MiriVanGameApplication)activity.getApplication();
		           miriVanGameApplication.setFHBFinishedListener(onPayFinishedListener);

		           Bundle mBundle=new Bundle();
		           mBundle.putString("app_order_no", outTradeNo);
		           mBundle.putFloat("money", money);
		           mBundle.putInt("num", num);
		           mBundle.putString("subject", orderName);
		           mBundle.putString("body", orderDesc);
		           mBundle.putString("ext", ext);
		           Intent intent=new Intent(activity, FHBPayActivity.class);
		           intent.putExtras(mBundle);
		           activity.startActivity(intent);
		       }




		    }
}
