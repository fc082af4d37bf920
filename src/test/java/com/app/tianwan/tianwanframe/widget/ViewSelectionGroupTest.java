/*
 * Tests ViewSelectionGroup's single selection over three Views, whose selected flags must agree
 * with getSelection. The listener records each change as new index/old index, with -1 for none.
 * User clicks and setSelection notify, while changeSelection and default selection change
 * silently. With none-selection enabled, a second click or setSelection on the selected view
 * clears it.
 */
package com.app.tianwan.tianwanframe.widget;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewSelectionGroupTest {
    ViewSelectionGroup group = new ViewSelectionGroup();
    View[] v = new View[3];
    List<String> calls = new ArrayList<>();

    void add() {
        // The listener is set before the views are added, so any notification caused by adding
        // would show in calls.
        group.setOnSelectionChangeListener((s, si, u, ui) -> calls.add(si + "/" + ui));
        for (int i = 0; i < 3; i++) group.addView(v[i] = new View(RuntimeEnvironment.getApplication()));
    }

    void selected(int index) {
        for (int i = 0; i < 3; i++) assertEquals(i == index, v[i].isSelected());
        assertEquals(index, group.getSelection());
    }

    @Test
    public void selectionIsExclusiveAndOnlySetSelectionNotifies() {
        add();
        // The first added view is selected by default, without a notification.
        selected(0);
        v[2].performClick();
        selected(2);
        // Clicking the selected view again changes nothing and records nothing.
        v[2].performClick();
        selected(2);
        group.setSelection(1);
        selected(1);
        group.changeSelection(0);
        selected(0);
        group.changeSelection(v[2]);
        selected(2);
        assertEquals(List.of("2/0", "1/2"), calls);
    }

    @Test
    public void noneSelectionLetsTheSelectedViewBeCleared() {
        group.setEnableNoneSelection(true);
        add();
        // With none-selection enabled, nothing starts selected.
        selected(-1);
        v[1].performClick();
        v[1].performClick();
        selected(-1);
        group.setSelection(2);
        group.setSelection(2);
        selected(-1);
        assertEquals(List.of("1/-1", "-1/1", "2/-1", "-1/2"), calls);
    }

    @Test
    public void defaultSelectionPicksTheViewAddedAtItsIndex() {
        group.setDefaultSelection(2);
        add();
        selected(2);
        // Changing the default after the views are added moves the selection at once.
        group.setDefaultSelection(1);
        selected(1);
        assertTrue(calls.isEmpty());
    }
}
