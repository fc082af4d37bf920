/*
 * Turns each row of a list into a strip that slides left to reveal a second view of fixed width.
 * Every touch goes through onTouch into a GestureDetector whose callbacks share the flags scroll,
 * expandView, freeze and forbidScroll. onDown picks the touched row. The first mostly horizontal
 * onScroll claims that row and later onScroll calls drag it. The up or cancel event in onTouch,
 * together with onFling, then decides whether the row snaps open or closes. While a row is open, a
 * touch that starts on another row only closes it, and the nested adapter builds the row
 * containers these callbacks need.
 */
package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.tianwan.tianwanframe.utils.DensityUtils;

@SuppressWarnings({"unused"})
public class SlideListView extends ListView implements GestureDetector.OnGestureListener,
        View.OnTouchListener {

    private String TAG = "DelSlideListView";

    // Width the row slides to when fully open; it is read from the first row claimed in onScroll,
    // cached, and stays 0 until then.
    private int expandWidth = 0;
    // Set when a gesture starts on a row other than the open one; every later event of that
    // gesture is swallowed, and the up event closes the open row.
    private boolean freeze;

    // True while a row rests fully open; onTouchEvent then blocks the list's own scrolling and
    // clicks.
    public boolean expandView = false;

    // Row being dragged or held open; null after reset.
    private SlideLinerLayout mSlideLinerLayout = null;

    // X of the current gesture's down event; every drag offset is measured from it.
    private float mLastMotionX;

    private GestureDetector mDetector;

    // True once the current gesture has claimed a row for horizontal dragging.
    private boolean scroll = false;

    public SlideListView(Context context) {
        super(context);
        init(context);
    }

    public SlideListView(Context context, AttributeSet att) {
        super(context, att);
        init(context);
    }

    private void init(Context context) {
        mDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
    }

    // Index among the visible children, not the adapter position, of the row the gesture started
    // on; -1 after reset.
    private int position;

    // Makes the horizontal-or-vertical decision only on the first onScroll of a gesture; cleared
    // on up or cancel.
    private boolean forbidScroll = false;

    // Set when a gesture starts on the row that is already open, so its up event still goes
    // through the detector instead of a plain reset.
    private boolean clicksameone = false;

    /**
     * 恢复初始状态
     */
    public void reset() {
        reset(false);
    }

    // With noaction true the row jumps closed at once instead of animating; either way no row is
    // left selected or open.
    public void reset(boolean noaction) {
        position = -1;
        expandView = false;
        if (mSlideLinerLayout != null) {
            if (!noaction) {
                mSlideLinerLayout.snapToScreen(0);
            } else {
                mSlideLinerLayout.scrollTo(0, 0);
            }
            mSlideLinerLayout = null;
        }
        scroll = false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        mLastMotionX = event.getX();
        // Subtracting the first visible position turns the adapter position into the child index
        // getChildAt needs; a touch off every row gives a negative value.
        int touch = pointToPosition((int) event.getX(), (int) event.getY()) - getFirstVisiblePosition();
        if (expandView) {
            // Touching elsewhere while a row is open freezes and consumes the gesture, and
            // position stays on the open row.
            if (touch != position) {
                freeze = true;
                return true;
            } else {
                clicksameone = true;
            }
        }
        position = touch;
        scroll = false;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }


    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
		Log.i(TAG, "onScroll " + downEvent.getX() + ":" + distanceX);
        if (scroll) {
            // Offset from the down point, shifted by expandWidth when the row is open so it
            // becomes an absolute scroll target; e.g. width 200, row open, finger 50 px to the
            // right gives 150, so the row scrolls by 150 - 200 = -50.
            int deltx = (int) (mLastMotionX - moveEvent.getX());
            if (this.expandView) {
                deltx += expandWidth;
            }
            // Targets outside 0..expandWidth are ignored, so the row never slides past closed or
            // past fully open.
            if (deltx < 0 || deltx > expandWidth) {

            } else {
                mSlideLinerLayout.scrollBy(
                        deltx - mSlideLinerLayout.getScrollX(),
                        0);
            }
            return true;
        } else if (!forbidScroll) {
            forbidScroll = true;
            // Only a mainly horizontal first move claims the row; otherwise forbidScroll keeps the
            // rest of this gesture a normal vertical list scroll.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                View view = getChildAt(position);
                if (view != null) {
                    if (view instanceof SlideLinerLayout) {
                        mSlideLinerLayout = (SlideLinerLayout) view;
                        if (expandWidth == 0)
                            expandWidth = mSlideLinerLayout.getExpandWidth();
                        scroll = true;
                        int deltx = (int) (mLastMotionX - moveEvent.getX());
                        if (this.expandView) {
                            deltx += expandWidth;
                        }
                        if (deltx < 0 || deltx > expandWidth) {

                        } else {
                            // This first step moves the row by the raw down-to-move distance,
                            // while later calls scroll to the clamped target.
                            mSlideLinerLayout.scrollBy((int) (downEvent.getX() - moveEvent.getX()),
                                    0);
                        }
                        // the first horizontal scroll is not reported as consumed
                        return false;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swallowing events while dragging or open keeps ListView from scrolling or firing item
        // clicks under the swipe.
        if (scroll || expandView) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Up and cancel settle the row's final state; the gesture flags are copied and cleared
        // first so the next gesture starts fresh.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            boolean freezetmp = freeze;
            boolean tmpclick = clicksameone;
            forbidScroll = false;
            clicksameone = false;
            freeze = false;
            if (freezetmp) {
                reset();
                return true;
            }
            int deltx = (int) (mLastMotionX - event.getX());
            // A drag of at least half the width, e.g. 100 of 200 px, snaps fully open; the
            // detector sees the event first, so a fling it handles takes precedence.
            if (scroll && deltx >= expandWidth / 2) {
                if (!mDetector.onTouchEvent(event)) {
                    mSlideLinerLayout.snapToScreen(expandWidth);
                    expandView = true;
                    scroll = false;
                }
                return true;
            } else if (expandView && scroll && deltx >= -expandWidth / 2) {
                if (!mDetector.onTouchEvent(event)) {
                    mSlideLinerLayout.snapToScreen(expandWidth);
                    expandView = true;
                    scroll = false;
                }
                return true;
            } else if (tmpclick || scroll) {
                if (!mDetector.onTouchEvent(event))
                    reset();
                return true;
            } else {
                // With no drag, the state is still cleared, and the event then falls through to
                // the detector below.
                reset();
            }
        }
        // While frozen, the detector sees nothing more of this gesture.
        if (freeze) {
            return true;

        } else {
            Log.i(TAG, "onTouchEvent");
            return mDetector.onTouchEvent(event);
        }
    }


    // Clears the swipe state at once, skipping the close animation.
    public void deleteItem() {
        reset(true);
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX,
                           float velocityY) {
        Log.i("onfling", "velocityX = " + velocityX + ", velocityY = " + velocityY + "");
        if (scroll && expandView) {
            // Closing needs a rightward fling faster than 3000 divided by DensityUtils.getDensity;
            // a slower release falls back to the half-width rule in onTouch.
            if ((velocityX) > 3000.0F / DensityUtils.getDensity(getContext())) {
                reset(false);
                return true;
            }
        } else if (scroll && !expandView) {
            // Any leftward fling opens a closed row, whatever the distance.
            if ((velocityX) < 0) {
                mSlideLinerLayout.snapToScreen(expandWidth);
                expandView = true;
                scroll = false;
                return true;
            }
        }
        return false;
    }

    // Adapter whose rows are SlideLinerLayout containers holding the item view and the expand view
    // side by side; subclasses supply both views.
    public static abstract class SlideListAdapter extends TWListView.TWListAdapter {

        private Context mContext;

        public SlideListAdapter(Context context) {
            mContext = context;
        }

        public abstract View getItemView(int index, View itemView, ViewGroup panel);

        public abstract View getExpandView(int index, View expandView, ViewGroup panel);

        /**
         * Stored as the row's tag so a recycled row can hand its two child views back to the
         * subclass.
         */
        private static class Holder {
            View itemHolder;
            View expandHolder;
        }

        /**
         * Final so every row is a SlideLinerLayout, which SlideListView needs before it can drag a
         * row.
         */
        @Override
        public final View getView(int index, View convertView, ViewGroup parent) {
            SlideLinerLayout lin = null;
            if (convertView == null) {
                lin = new SlideLinerLayout(mContext, null);
                Holder hold = new Holder();
                lin.setOrientation(LinearLayout.HORIZONTAL);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                lin.setLayoutParams(params);


                hold.itemHolder = getItemView(index, null, lin);
                if (hold.itemHolder != null)
                    lin.setItemView(hold.itemHolder);

                hold.expandHolder = getExpandView(index, null, lin);
                if (hold.expandHolder != null)
                    lin.bindExpandView(hold.expandHolder);

                lin.setTag(hold);
            } else {
                // On recycling, the views that getItemView and getExpandView return are discarded,
                // so subclasses must update the passed views in place.
                Holder hold = (Holder) convertView.getTag();
                getItemView(index, hold.itemHolder, (ViewGroup) convertView);
                getExpandView(index, hold.expandHolder, (ViewGroup) convertView);
                return convertView;
            }


            return lin;
        }
    }
}
