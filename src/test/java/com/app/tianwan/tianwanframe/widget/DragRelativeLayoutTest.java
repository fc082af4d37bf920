/*
 * Tests how a DragMenuLayout and a DragRelativeLayout panel inside it share touches. The menu's
 * first child is the menu view and its second is the panel, which is linked back to the menu with
 * setDragLayout. While the menu is open, a tap on the panel closes it instead of reaching the
 * panel's content. While it is closed, a leftward swipe on a SlideListView row opens that row and
 * the menu does not move.
 */
package com.app.tianwan.tianwanframe.widget;

import static com.app.tianwan.tianwanframe.widget.DragMenuLayout.Status.*;
import static com.app.tianwan.tianwanframe.widget.Ui.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragRelativeLayoutTest {
    int clicks;

    /** A menu over a DragRelativeLayout panel that holds content, laid out in an Activity. */
    static DragMenuLayout drawer(View content) {
        Context c = content.getContext();
        DragMenuLayout menu = new DragMenuLayout(c);
        DragRelativeLayout panel = new DragRelativeLayout(c);
        // -1 is MATCH_PARENT for both sides, so the content fills the panel.
        panel.addView(content, -1, -1);
        panel.setDragLayout(menu);
        menu.addView(new View(c));
        menu.addView(panel);
        return show(menu);
    }

    @Test
    public void openMenuTakesTheTapFromThePanelAndClosesOnRelease() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        button.setOnClickListener(v -> clicks++);
        DragMenuLayout menu = drawer(button);

        // A 60 px rightward drag from near the left edge leaves the menu closed, while 200 px
        // opens it, and neither drag clicks the button.
        drag(menu, 20, 100, 60, 0, 300);
        assertEquals(Close, menu.getStatus());
        drag(menu, 20, 100, 200, 0, 300);
        assertEquals(Open, menu.getStatus());
        assertEquals(0, clicks);

        // At x 250 the tap lands on the opened panel; it only closes the menu and puts the panel's
        // left back at 0.
        tap(menu, 250, 100);
        assertEquals(Close, menu.getStatus());
        assertEquals(0, menu.getChildAt(1).getLeft());
        assertEquals(0, clicks);
        // With the menu closed, the same tap reaches the button.
        tap(menu, 250, 100);
        assertEquals(1, clicks);
    }

    @Test
    public void closedMenuLeavesALeftwardSwipeToTheRowInThePanel() {
        Context c = RuntimeEnvironment.getApplication();
        SlideListView list = new SlideListView(c);
        list.setAdapter(new SlideListView.SlideListAdapter(c) {
            public int getCount() { return 3; }
            public Object getItem(int i) { return i; }
            public long getItemId(int i) { return i; }
            public View getItemView(int i, View v, ViewGroup p) {
                TextView t = new TextView(c);
                t.setMinHeight(100);
                return t;
            }
            public View getExpandView(int i, View v, ViewGroup p) {
                TextView t = new TextView(c);
                t.setWidth(200);
                return t;
            }
        });
        DragMenuLayout menu = drawer(list);

        // A 150 px leftward drag passes half of the 200 px expand view, so the first row snaps
        // open to scrollX 200.
        drag(menu, 250, 50, -150, 0, 500);
        idle(1000);
        assertEquals(200, list.getChildAt(0).getScrollX());
        assertEquals(Close, menu.getStatus());
    }
}
