/*
 * The keyboard view is created once, in the constructor, and shown or hidden by adding it to or
 * removing it from the grid's parent. Its key callbacks read the grid's current password and write
 * back a new one through setPassword, so the grid's filtering and listener stay in force. The grid
 * must already be attached to a ViewGroup before showKeyboard is called.
 */
package com.mirivan.gamesdk.api.util;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.mirivan.gamesdk.api.gridpasswordview.GridPasswordView;
import com.mirivan.gamesdk.api.view.FHKeyBordView;

/**
 * The custom numeric keyboard of the pay-password screen: it shows FHKeyBordView right below the
 * grid, so the prompt and the boxes stay in view, and types into the grid. A digit is appended,
 * delete removes the last one, hide closes the keyboard and OK reports completion.
 */
public class FhKeyBoard implements FHKeyBordView.KeyBordLister {
    private Activity mActivity;
    private GridPasswordView mGridPasswordView;
    private FHKeyBordView mKeyBordView;
    private onCompleteListen mCompleteListen;

    public FhKeyBoard(Activity activity, GridPasswordView gridPasswordView) {
        mActivity = activity;
        mGridPasswordView = gridPasswordView;
        mKeyBordView = new FHKeyBordView(activity);
        mKeyBordView.setKeyBordLister(this);
    }

    public void hideSysInput() {
        // Hides any system keyboard attached to the grid's window, since input here comes only
        // from the custom keyboard.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mGridPasswordView.getWindowToken(), 0);
    }

    public void showKeyboard() {
        // A view that already has a parent cannot be added again, so a second show is ignored.
        if (getKeyboardState()) {
            return;
        }
        ViewGroup parent = (ViewGroup) mGridPasswordView.getParent();
        // Index + 1 puts the keyboard directly after the grid among its siblings.
        parent.addView(mKeyBordView, parent.indexOfChild(mGridPasswordView) + 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Removes the keyboard from its current parent, so call it only while the keyboard is shown.
     */
    public void hideKeyboard() {
        ((ViewGroup) mKeyBordView.getParent()).removeView(mKeyBordView);
    }

    /**
     * true while the keyboard is shown
     */
    public boolean getKeyboardState() {
        return mKeyBordView.getParent() != null;
    }

    public void setCompleteListen(onCompleteListen listen) {
        mCompleteListen = listen;
    }

    @Override
    public void onMathListen(String value) {
        String password = mGridPasswordView.getPassWord();
        // Without this check a seventh digit would be trimmed off by setPassword, yet still notify
        // the listener with an unchanged value.
        if (password.length() < GridPasswordView.PASSWORD_LENGTH) {
            mGridPasswordView.setPassword(password + value);
        }
    }

    @Override
    public void onDeleteListen() {
        String password = mGridPasswordView.getPassWord();
        // On an empty password, delete does nothing.
        if (password.length() > 0) {
            mGridPasswordView.setPassword(password.substring(0, password.length() - 1));
        }
    }

    @Override
    public void onHiddleListen() {
        hideKeyboard();
    }

    @Override
    public void onOkListen() {
        // OK fires whatever the password's length, so the listener must check for six characters
        // itself.
        if (mCompleteListen != null) {
            mCompleteListen.onComplete();
        }
    }

    public interface onCompleteListen {
        void onComplete();
    }
}
