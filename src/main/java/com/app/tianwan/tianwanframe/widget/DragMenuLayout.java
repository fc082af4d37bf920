package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a menu (first child) under a main panel (last child, a DragRelativeLayout). Dragging the
 * panel sideways to the right opens the menu; on release the panel opens fully past half its
 * range, or closes.
 */
public class DragMenuLayout extends FrameLayout {

    public enum Status {
        Close, Open, Drag
    }

    /** The share of the width that the panel moves to open the menu. */
    private static final float RANGE_RATIO = 0.6f;

    private final int mTouchSlop;
    private int mMainLeft;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;

    public DragMenuLayout(Context context) {
        this(context, null);
    }

    public DragMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Status getStatus() {
        if (mMainLeft == 0) {
            return Status.Close;
        }
        return mMainLeft == getRange() ? Status.Open : Status.Drag;
    }

    public void close() {
        moveMainTo(0);
    }

    private int getRange() {
        return (int) (getWidth() * RANGE_RATIO);
    }

    private void moveMainTo(int left) {
        left = Math.max(0, Math.min(left, getRange()));
        getChildAt(getChildCount() - 1).offsetLeftAndRight(left - mMainLeft);
        mMainLeft = left;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getChildAt(getChildCount() - 1).offsetLeftAndRight(mMainLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mLastX = mDownX;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = ev.getX() - mDownX;
            // A closed menu can only open, so a leftward move stays with the panel's children.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                    && (dx > 0 || getStatus() != Status.Close)) {
                mDragging = true;
            }
            break;
        default:
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            moveMainTo(mMainLeft + (int) (ev.getX() - mLastX));
            mLastX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            moveMainTo(mMainLeft > getRange() / 2 ? getRange() : 0);
            break;
        default:
            break;
        }
        return true;
    }
}
