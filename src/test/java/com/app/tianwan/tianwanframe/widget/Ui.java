package com.app.tianwan.tianwanframe.widget;

import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.time.Duration;

/** Shared by the widget tests: an Activity to lay views out in, looper time, touch gestures. */
final class Ui {
    static <T extends View> T show(T v) {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(v);
        idle(0);
        return v;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Down at (x,y), ten moves to (x+dx,y+dy) over ms, a 300 ms rest, then up (no fling). */
    static void drag(View v, float x, float y, float dx, float dy, long ms) {
        gesture(v, x, y, dx, dy, ms, 300);
    }

    /** A sideways flick over 20 ms, released at once. */
    static void fling(View v, float x, float y, float dx) {
        gesture(v, x, y, dx, 0, 20, 0);
    }

    static void tap(View v, float x, float y) {
        drag(v, x, y, 0, 0, 50);
    }

    /** Ends with the looper idled for the posts it made. */
    private static void gesture(View v, float x, float y, float dx, float dy, long ms, long rest) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) send(v, t, t + ms * i / 10, ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        send(v, t, t + ms + rest, ACTION_MOVE, x + dx, y + dy);
        send(v, t, t + ms + rest, ACTION_UP, x + dx, y + dy);
        idle(0);
    }

    private static void send(View v, long down, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
