/*
 * Checks ShowActivity under Robolectric: before each test, start() sets up a fresh activity and
 * keeps its show_pager ViewPager. Tests pick a page with setCurrentItem, then use shownPage() to
 * reach that page's views. They cover paging from a menu button, an image loading on a still page,
 * and the cell layout and frame animation of an animated page.
 */
package com.valrora.app.preventionsis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrora.app.preventionsis.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    private ShowActivity activity;
    private ViewPager pager;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.show_pager);
    }

    /** The page view of the shown fragment, after the pager laid it out. */
    private View shownPage() {
        // Running pending main-looper work first lets the pager lay out the selected page;
        // otherwise the search below may find no matching child.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The visible page is the child whose left edge equals the pager's horizontal scroll
            // offset; other kept pages sit at other offsets.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void menuButtonShowsTheFirstPageOfItsCategory() {
        // The adapter must hold exactly 15 pages, and the pager starts on the first.
        assertEquals(1 + 7 * 2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        Robolectric.buildActivity(ShowActivity.class).setup(); // a second one pages only itself
        shownPage().findViewById(R.id.menu_2).performClick();
        // menu, two intro pages, two cheat pages, then fire
        assertEquals(5, pager.getCurrentItem());
    }

    @Test
    public void stillPageShowsItsImage() throws InterruptedException {
        pager.setCurrentItem(1, false);
        View page = shownPage();
        assertEquals(View.GONE, page.findViewById(R.id.show_lo_top).getVisibility());
        ImageView image = (ImageView) page.findViewById(R.id.show_img);
        // Polls at most 100 rounds, about 2 s of real sleep and 5 s of looper time, stopping once
        // a drawable is set.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(image.getDrawable());
    }

    @Test
    public void animatedPageLaysOutTheCellsAndPlaysInTheNamedCell() {
        pager.setCurrentItem(6, false);
        View page = shownPage();
        assertEquals(View.VISIBLE, page.findViewById(R.id.show_lo_bottom).getVisibility());
        View topCenter = page.findViewById(R.id.show_lo_top_c);
        // A delta of zero means the weight must be exactly 2.
        assertEquals(2f, ((LinearLayout.LayoutParams) topCenter.getLayoutParams()).weight, 0f);
        assertNull(topCenter.getBackground());
        AnimationDrawable animation =
                (AnimationDrawable) page.findViewById(R.id.show_lo_bottom_c).getBackground();
        assertEquals(2, animation.getNumberOfFrames());
        // Index 1 is the second frame, whose duration is in milliseconds.
        assertEquals(300, animation.getDuration(1));
        assertTrue(animation.isRunning());
    }
}
