/*
 * RelativeLayout that, while the linked DragMenuLayout is anything but closed, takes every touch
 * from its children and closes the menu when the finger lifts. When the menu is closed it behaves
 * normally. setDragLayout must be called before any touch arrives.
 */
package com.app.tianwan.tianwanframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DragRelativeLayout extends RelativeLayout {

    private DragMenuLayout dragLayout;

    public DragRelativeLayout(Context context) {
        super(context);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragLayout(DragMenuLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragLayout.getStatus() != DragMenuLayout.Status.Close || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean onTouchEvent = true;
        if (dragLayout.getStatus() != DragMenuLayout.Status.Close) {
            // Down and move events are consumed without effect, so only the release closes the
            // menu.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dragLayout.close();
            }
        } else {
            onTouchEvent = super.onTouchEvent(event);
        }
        return onTouchEvent;
    }

}
