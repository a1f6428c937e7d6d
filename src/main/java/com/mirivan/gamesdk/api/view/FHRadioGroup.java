/*
 * Keeps exactly one RadioButton checked among all RadioButtons anywhere under this layout, however
 * deeply they are nested. After inflation, a recursive walk gives every RadioButton the same
 * shared listener. When any of them becomes checked, that listener walks the tree again to uncheck
 * the rest, then reports the checked button's id to the group's own listener. A flag held around
 * the uncheck walk makes the handler ignore callbacks raised by that walk.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts, which android.widget.RadioGroup
 * does not track. Checking one button unchecks the others and reports its id.
 */
public class FHRadioGroup extends LinearLayout {
    /**
     * May stay null, in which case checks still uncheck the other buttons but nothing is reported.
     */
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private boolean mProtectFromCheckedChange;

    public FHRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wiring happens once, here, so only RadioButtons already in the tree after inflation get
        // the shared listener.
        watchRadioButtons(this);
    }

    private void watchRadioButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(mChildListener);
            } else if (child instanceof ViewGroup) {
                // Recurses into any non-RadioButton container, so buttons inside nested layouts
                // are found at any depth.
                watchRadioButtons((ViewGroup) child);
            }
        }
    }

    private void uncheckOthers(ViewGroup group, View checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The button that was just checked is skipped by identity, so it stays checked while
            // every other button in the whole tree is cleared.
            if (child instanceof RadioButton && child != checked) {
                ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking also fires this handler with isChecked false, so only a button becoming
            // checked starts the uncheck walk.
            if (!isChecked || mProtectFromCheckedChange) {
                return;
            }
            // Set before the walk and cleared after it, so any checked-change callback raised
            // while clearing the others returns at once.
            mProtectFromCheckedChange = true;
            uncheckOthers(FHRadioGroup.this, buttonView);
            mProtectFromCheckedChange = false;
            if (mOnCheckedChangeListener != null) {
                // Called after the others are cleared, so the listener sees a settled group; a
                // button with no id set reports View.NO_ID.
                mOnCheckedChangeListener.onCheckedChanged(FHRadioGroup.this, buttonView.getId());
            }
        }
    };

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FHRadioGroup group, int checkedId);
    }
}
