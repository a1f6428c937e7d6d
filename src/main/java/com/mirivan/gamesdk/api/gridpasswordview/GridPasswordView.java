/*
 * Holds the password as a string of at most six characters and draws it into six TextView cells
 * built in the constructor. Every change goes through setPassword, which filters, trims, redraws
 * and then notifies the listener. Visibility changes only redraw. clearPassword and the keyboard's
 * edits all reach the cells by that same path.
 */
package com.mirivan.gamesdk.api.gridpasswordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six cells showing the password typed by the custom keyboard, one character each, as dots unless
 * the password is set visible. It takes no system input; taps go to its click listener.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {
    public static final int PASSWORD_LENGTH = 6;
    private TextView[] mCells = new TextView[PASSWORD_LENGTH];
    private String mPassword = "";
    private boolean mVisible;
    private PasswordType mPasswordType = PasswordType.NUMBER;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            mCells[i] = new TextView(context);
            mCells[i].setGravity(Gravity.CENTER);
            mCells[i].setTextSize(20);
            mCells[i].setTextColor(0xff333333);
            mCells[i].setBackgroundColor(0xffeeeeee);
            // Width 0 with weight 1 gives the six cells equal shares of the row's width.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(2, 2, 2, 2);
            addView(mCells[i], params);
        }
    }

    @Override
    public String getPassWord() {
        return mPassword;
    }

    @Override
    public void clearPassword() {
        setPassword("");
    }

    /**
     * Longer text is cut to six characters; under NUMBER a text with other characters is refused.
     */
    @Override
    public void setPassword(String password) {
        // A rejected text leaves the stored password, the cells and the listener untouched, so
        // "12a" under NUMBER does nothing. "" matches \d*, so clearPassword works under either
        // type.
        if (mPasswordType == PasswordType.NUMBER && !password.matches("\\d*")) {
            return;
        }
        // For example, "1234567" is stored and reported as "123456".
        mPassword = password.length() > PASSWORD_LENGTH ? password.substring(0, PASSWORD_LENGTH) : password;
        showPassword();
        // The listener hears every accepted set, even one that leaves the value unchanged.
        if (mListener != null) {
            mListener.onTextChanged(mPassword);
        }
    }

    @Override
    public void setPasswordVisibility(boolean visibility) {
        mVisible = visibility;
        showPassword();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!mVisible);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
        mListener = onPasswordChangedListener;
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // Only later setPassword calls are checked against the new type; the current password
        // stays as it is.
        mPasswordType = passwordType;
    }

    private void showPassword() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Cells past the password's length get "", so shortening clears the freed cells. For
            // example, a hidden "12" shows two dots and four empty cells.
            String text = i < mPassword.length() ? (mVisible ? mPassword.substring(i, i + 1) : "●") : "";
            mCells[i].setText(text);
        }
    }

    /**
     * Called with the whole password after each accepted change.
     */
    public interface OnPasswordChangedListener {
        void onTextChanged(String password);
    }
}
