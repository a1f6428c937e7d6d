/*
 * Lets each list row be dragged sideways by scrolling the row's own content, between 0 and
 * mRightViewWidth pixels. A down event, seen first in onInterceptTouchEvent, records the start
 * point and the row under it. onTouchEvent then turns a mostly horizontal drag into a row scroll,
 * and on release snaps the row fully open or back shut. mShownItemView remembers the single open
 * row, so that opening another row closes it and a drag that starts on it begins from its open
 * offset.
 */
package com.mirivan.gamesdk.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows slide left to show a right part of fixed width (the delete button). A row
 * dragged left by more than half that width stays open; opening another row closes it.
 */
public class FhSwipeListView extends ListView {
    /**
     * Must be set through setRightViewWidth before swiping; while it is 0, the clamp at every move
     * keeps rows from moving.
     */
    private int mRightViewWidth;
    private float mDownX;
    private float mDownY;
    private View mCurrentItemView;
    private View mShownItemView;
    private boolean mSwiping;

    public FhSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRightViewWidth(int width) {
        mRightViewWidth = width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // Converts the adapter position to a child index, because child views exist only for
            // visible rows; for example, position 3 with first visible position 2 is child 1. The
            // result is null outside any row, which blocks swiping for this gesture.
            mCurrentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Only the first qualifying move compares horizontal and vertical travel; once
            // mSwiping is set, later vertical motion no longer stops the swipe.
            if (mCurrentItemView != null && (mSwiping || Math.abs(dx) > Math.abs(ev.getY() - mDownY))) {
                mSwiping = true;
                int start = mCurrentItemView == mShownItemView ? mRightViewWidth : 0;
                // Scroll is the start offset minus the finger's travel, clamped to 0 through
                // mRightViewWidth. With width 100: a closed row dragged left 70 (dx -70) scrolls
                // to 70; an open row dragged right 30 scrolls to 70; a closed row dragged right
                // stays at 0.
                int scroll = Math.max(0, Math.min(mRightViewWidth, start - (int) dx));
                mCurrentItemView.scrollTo(scroll, 0);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mSwiping) {
                // Integer half: with width 100, a scroll of 51 snaps the row open and a scroll of
                // 50 snaps it shut.
                if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
                    if (mShownItemView != null && mShownItemView != mCurrentItemView) {
                        hiddenRight(mShownItemView);
                    }
                    mCurrentItemView.scrollTo(mRightViewWidth, 0);
                    mShownItemView = mCurrentItemView;
                } else {
                    hiddenRight(mCurrentItemView);
                }
                mSwiping = false;
                // Consumes the release so the list does not also treat the swipe as a tap on the
                // row.
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Slides the row back so its right part is hidden.
     */
    public void hiddenRight(View rowView) {
        // Accepts null, and also clears mShownItemView when the row passed in is the open one.
        if (rowView != null) {
            rowView.scrollTo(0, 0);
        }
        if (rowView == mShownItemView) {
            mShownItemView = null;
        }
    }
}
