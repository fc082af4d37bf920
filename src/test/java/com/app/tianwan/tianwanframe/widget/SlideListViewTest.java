/*
 * Checks SlideListView's swipe-to-reveal rows: each row is 100 px high and its expand view 200 px
 * wide, so an open row has scrollX 200. A released drag snaps the row open if it ends past half
 * that width (100 px) and shut otherwise, while a fling decides by its direction. expandView
 * records whether a row is open, and a drag on another row while one is open only closes the open
 * one.
 */
package com.app.tianwan.tianwanframe.widget;

import static com.app.tianwan.tianwanframe.widget.Ui.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideListViewTest {
    SlideListView list;

    @Before
    public void setUp() {
        list = new SlideListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new SlideListView.SlideListAdapter(list.getContext()) {
            public int getCount() { return 3; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getItemView(int i, View v, ViewGroup p) { return text("row" + i, 0); }
            public View getExpandView(int i, View v, ViewGroup p) { return text("Delete", 200); }
        });
        show(list);
    }

    TextView text(String s, int width) {
        TextView t = new TextView(list.getContext());
        t.setText(s);
        t.setMinHeight(100);
        if (width > 0) t.setWidth(width);
        return t;
    }

    int scroll(int row) {
        // The scrollX of a row's child view is how far its expand view is revealed, from 0 when
        // shut to 200 when open.
        return list.getChildAt(row).getScrollX();
    }

    /** Drags the row by dx and lets the snap finish. */
    void slide(int row, int dx) {
        // y = 50 + 100 * row hits the middle of that row; the 500 ms drag and the 300 ms rest keep
        // the release from counting as a fling.
        drag(list, 250, 50 + 100 * row, dx, 0, 500);
        idle(1000);
    }

    @Test
    public void leftDragPastHalfTheExpandWidthOpensTheRow() {
        // 80 px is under half of 200, so the row snaps back; 120 px is past it and opens the row.
        slide(0, -80);
        assertEquals(0, scroll(0));
        slide(0, -120);
        assertEquals(200, scroll(0));
        assertTrue(list.expandView);
    }

    @Test
    public void dragOnTheOpenRowKeepsItOpenUntilPastHalfBack() {
        slide(0, -150);
        // From 200, a 60 px right drag leaves 140, still past half, so the row stays open; 150 px
        // leaves 50 and closes it.
        slide(0, 60);
        assertEquals(200, scroll(0));
        slide(0, 150);
        assertEquals(0, scroll(0));
        assertFalse(list.expandView);
    }

    @Test
    public void touchOnAnotherRowOnlyClosesTheOpenOne() {
        slide(0, -150);
        // This drag only closes row 0 and does not open row 1; the next drag on row 1 opens it.
        slide(1, -150);
        assertEquals(0, scroll(0));
        assertEquals(0, scroll(1));
        slide(1, -150);
        assertEquals(200, scroll(1));
    }

    @Test
    public void resetSnapsBackAndDeleteItemJumpsBack() {
        slide(0, -150);
        // reset animates back: right after the call the row is still at 200, and it reaches 0
        // within 1 s.
        list.reset();
        assertEquals(200, scroll(0));
        idle(1000);
        assertEquals(0, scroll(0));
        slide(1, -150);
        // deleteItem closes the open row with no looper time passing.
        list.deleteItem();
        assertEquals(0, scroll(1));
        assertFalse(list.expandView);
    }

    @Test
    public void flingLeftOpensAndFlingRightClosesTheRow() {
        // A 60 px flick in 20 ms opens the row even though 60 is under half the width; 90 px right
        // leaves 110, past half, yet the flick closes it.
        fling(list, 250, 50, -60);
        idle(1000);
        assertEquals(200, scroll(0));
        fling(list, 250, 50, 90);
        idle(1000);
        assertEquals(0, scroll(0));
    }
}
