/*
 * A numeric keypad view that inflates its layout into itself, finds the ten digit keys plus
 * delete, hide and OK keys, and routes every key click through one onClick. Each click is matched
 * against ids looked up through MResource by name and forwarded to the registered KeyBordLister.
 * Digit keys pass their button's current label, and the other three keys call their own callback.
 * Nothing is reported until setKeyBordLister has been given a non-null listener.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mirivan.gamesdk.api.util.MResource;

/**
 * The view is its own click listener for all thirteen keys, so onClick has to tell keys apart by
 * view id rather than by listener instance.
 */
public class FHKeyBordView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private View mFHKeyBordView;
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;
	private Button mButton4;
	private Button mButton5;
	private Button mButton6;
	private Button mButton7;
	private Button mButton8;
	private Button mButton9;
	private Button mButton0;
	private Button mOkButton;
	private ImageButton mHiddleButton;
	private ImageButton mDeleteButton;
	private KeyBordLister mKeyBordLister;

	public FHKeyBordView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * Called from the constructor. The inflated layout is added first, full width and content
	 * height, so that the findViewById calls below, which search this view's children, can reach
	 * the keys. Each key id must exist in the layout, since its setOnClickListener call is made
	 * without a null check.
	 */
	public void initView() {

		mFHKeyBordView = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout", "fh_keyboard_layout"), null);
		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mFHKeyBordView, layoutParams);

		mDeleteButton = (ImageButton) findViewById(MResource.getIdByName(mContext, "id",
				"fh_keybord_btn_delete"));
		mHiddleButton = (ImageButton) findViewById(MResource.getIdByName(mContext, "id",
				"fh_keybord_btn_hiddle"));
		mOkButton = (Button) findViewById(MResource.getIdByName(mContext, "id",
				"fh_keybord_btn_ok"));
		mButton0 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_0"));
		mButton1 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_1"));
		mButton2 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_2"));
		mButton3 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_3"));
		mButton4 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_4"));
		mButton5 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_5"));
		mButton6 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_6"));
		mButton7 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_7"));
		mButton8 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_8"));
		mButton9 = (Button) findViewById(MResource.getIdByName(mContext, "id", "fh_keybord_btn_9"));

		mDeleteButton.setOnClickListener(this);
		mHiddleButton.setOnClickListener(this);
		mOkButton.setOnClickListener(this);
		mButton0.setOnClickListener(this);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton4.setOnClickListener(this);
		mButton5.setOnClickListener(this);
		mButton6.setOnClickListener(this);
		mButton7.setOnClickListener(this);
		mButton8.setOnClickListener(this);
		mButton9.setOnClickListener(this);
	}

	/**
	 * May be set or replaced at any time, because onClick reads the field on each click; passing
	 * null silences the keypad.
	 */
	public void setKeyBordLister(KeyBordLister mKeyBordLister) {
		this.mKeyBordLister = mKeyBordLister;
	}

	@Override
	public void onClick(View v) {
		// With no listener the click is dropped before any id is compared.
		if (mKeyBordLister == null) {
			return;
		}
		// Ids are resolved by name on each click and compared in turn. For example, a tap on
		// fh_keybord_btn_7 passes seven earlier checks (0 to 6) and then reports mButton7's text.
		int id = v.getId();
		if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_0")) {
			// Digit keys report the label shown on the button, so the delivered string follows the
			// layout's text rather than a fixed digit.
			mKeyBordLister.onMathListen(mButton0.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_1")) {
			mKeyBordLister.onMathListen(mButton1.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_2")) {
			mKeyBordLister.onMathListen(mButton2.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_3")) {
			mKeyBordLister.onMathListen(mButton3.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_4")) {
			mKeyBordLister.onMathListen(mButton4.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_5")) {
			mKeyBordLister.onMathListen(mButton5.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_6")) {
			mKeyBordLister.onMathListen(mButton6.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_7")) {
			mKeyBordLister.onMathListen(mButton7.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_8")) {
			mKeyBordLister.onMathListen(mButton8.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_9")) {
			mKeyBordLister.onMathListen(mButton9.getText().toString());
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_delete")) {
			mKeyBordLister.onDeleteListen();
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_hiddle")) {
			mKeyBordLister.onHiddleListen();
		} else if (id == MResource.getIdByName(mContext, "id", "fh_keybord_btn_ok")) {
			mKeyBordLister.onOkListen();
		}
	}

	/**
	 * Callback for keypad events; only onMathListen carries a value, the pressed digit key's
	 * label, while the other three carry none.
	 */
	public interface KeyBordLister {
		public void onMathListen(String value);

		public void onDeleteListen();

		public void onHiddleListen();

		public void onOkListen();
	}
}
