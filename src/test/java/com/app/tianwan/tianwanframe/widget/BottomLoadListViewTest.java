/*
 * Exercises BottomLoadListView's footer in an Activity, counting calls to the scroll handler in
 * loads and reading the footer's hint text after each step. The hint texts are click to load more,
 * loading, no more data, and a load error with a prompt to click and retry. Click mode is the
 * default and loads only on a footer click. Show mode loads when a scroll brings the footer into
 * view. reachEnd stops both modes, and onError waits for a click to retry.
 */
package com.app.tianwan.tianwanframe.widget;

import static com.app.tianwan.tianwanframe.widget.BottomLoadListView.*;
import static com.app.tianwan.tianwanframe.widget.Ui.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tianwan.app.tianwanframe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomLoadListViewTest {
    BottomLoadListView list = new BottomLoadListView(RuntimeEnvironment.getApplication());
    /**
     * The footer exists as soon as the list is built, so its hint can be found from a field
     * initializer; the footer itself is the hint's parent.
     */
    TextView hint = list.findViewById(R.id.list_footer_hint);
    View footer = (View) hint.getParent();
    int loads;

    @Before
    public void setUp() {
        // Two rows leave the footer on screen in the Activity, so any scroll settles with it in
        // view.
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setScrollHandler(() -> loads++);
        show(list);
    }

    void check(String text, int loadCount) {
        assertEquals(text, hint.getText().toString());
        assertEquals(loadCount, loads);
    }

    /** Scrolls the list until it settles: the short list keeps its footer in view. */
    void scroll() {
        // A 60 px upward drag over 300 ms with a rest before release, then 2 s of looper time for
        // any settling scroll.
        drag(list, 100, 100, 0, -60, 300);
        idle(2000);
    }

    @Test
    public void clickModeLoadsOnFooterClickUntilTheEnd() {
        scroll();
        check("点击加载更多", 0);
        footer.performClick();
        // The click starts a load, and the hint shows loading until loadComplete.
        check("加载中...", 1);
        list.loadComplete();
        check("点击加载更多", 1);
        list.reachEnd(true);
        check("没有更多数据", 1);
        // After reachEnd(true) neither a click nor a scroll loads, and the end text stays.
        footer.performClick();
        scroll();
        check("没有更多数据", 1);
    }

    @Test
    public void showModeLoadsWhenTheBottomIsReached() {
        list.setLoadTriggerMode(LOAD_TRIGGER_BY_SHOW);
        scroll();
        check("加载中...", 1);
        // After the click made while loading and then loadComplete, one more load has been counted
        // and the hint is back to loading, with the footer still in view.
        footer.performClick();
        list.loadComplete();
        check("加载中...", 2);
        list.reachEnd(true);
        // With the end reached, the scroll and loadComplete leave the count at 2 and show the end
        // text.
        scroll();
        list.loadComplete();
        check("没有更多数据", 2);
    }

    @Test
    public void onErrorShowsTheErrorAndClickRetries() {
        list.setLoadTriggerMode(LOAD_TRIGGER_BY_SHOW);
        // onError needs no earlier load: the count stays 0 until the footer is clicked, even in
        // show mode.
        list.onError();
        check("加载出错，请点击重试", 0);
        footer.performClick();
        check("加载中...", 1);
    }

    @Test
    public void enablingKeepsOneFooterAndDisabledShowModeLoadsNothing() {
        // Enabling again does not add a second footer.
        list.enableBottomLoad();
        assertEquals(1, list.getFooterViewsCount());
        list.setLoadTriggerMode(LOAD_TRIGGER_BY_SHOW);
        list.disableBottomLoad();
        scroll();
        // Once disabled, show mode loads neither on scroll nor on loadComplete.
        list.loadComplete();
        assertEquals(0, loads);
        list.setScrollHandler(null);
        // loadComplete is expected to throw NullPointerException once the handler is set to null.
        assertThrows(NullPointerException.class, list::loadComplete);
    }

    @Test
    public void footerHeightIsSetInDp() {
        float dp = list.getResources().getDisplayMetrics().density;
        // The default height is 64 dp rounded to pixels; at density 1.5 that is 96.
        assertEquals(Math.round(64 * dp), footer.getHeight());
        list.setFooterHeight(40);
        // idle(0) lets the posted layout pass apply the new height before it is read.
        idle(0);
        assertEquals(Math.round(40 * dp), footer.getHeight());
    }
}
