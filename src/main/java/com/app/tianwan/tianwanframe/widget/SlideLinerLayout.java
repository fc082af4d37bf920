/*
 * Lays out a swipeable list row. The item view is measured at exactly the row's width and laid
 * over it, and the expand view sits just past the right edge, at its own width and the item's
 * height. None of the expand view shows until the row is scrolled. snapToScreen animates
 * getScrollX toward a target with a Scroller, stepping through a posted Runnable rather than
 * computeScroll. getExpandWidth gives the scroll distance that reveals the expand view fully.
 */
package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A SlideListView row: the item fills the row's width and the expand view waits to its right,
 * out of sight until the row scrolls.
 */
public class SlideLinerLayout extends LinearLayout {

    private static final int SNAP_DURATION = 250;
    /**
     * Roughly one 60 fps frame between scroll steps.
     */
    private static final int FRAME_DELAY = 16;

    private final Scroller mScroller;
    private View mItemView;
    private View mExpandView;

    public SlideLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void setItemView(View itemView) {
        mItemView = itemView;
        addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindExpandView(View expandView) {
        mExpandView = expandView;
        addView(expandView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public int getExpandWidth() {
        return mExpandView == null ? 0 : mExpandView.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (mItemView != null) {
            // EXACTLY at the row width makes the item fill the row, whatever its own params say.
            measureChild(mItemView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = mItemView.getMeasuredHeight();
        }
        if (mExpandView != null) {
            // The expand view takes the item's height exactly. It falls back to the parent's
            // height spec only when there is no item or the item is zero height.
            int expandHeight = height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : heightMeasureSpec;
            // UNSPECIFIED width lets the expand view choose its own width, since it lies outside
            // the row's visible width.
            measureChild(mExpandView, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), expandHeight);
            height = Math.max(height, mExpandView.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mItemView != null) {
            mItemView.layout(0, 0, width, height);
        }
        if (mExpandView != null) {
            // Starting at x = width puts it just off the right edge. With a 480-wide row and a
            // 120-wide expand view it spans 480 to 600, and scrolling to x = 120 brings it fully
            // into view.
            mExpandView.layout(width, 0, width + mExpandView.getMeasuredWidth(), height);
        }
    }

    /**
     * Scrolls the row smoothly to x.
     */
    public void snapToScreen(int x) {
        // Stopping the running scroll and removing the pending step makes a new call restart from
        // the current position, so two step loops never run at once.
        mScroller.forceFinished(true);
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SNAP_DURATION);
        removeCallbacks(mScrollStep);
        post(mScrollStep);
    }

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            // The loop ends once the Scroller is finished. Its last step lands exactly on the
            // target x.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postDelayed(this, FRAME_DELAY);
            }
        }
    };
}
