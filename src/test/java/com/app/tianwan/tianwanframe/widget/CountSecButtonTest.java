/*
 * Checks CountSecButton's countdown on Robolectric's paused main looper. The first text is the
 * counting pattern with * replaced by the seconds left, shown while the button is not clickable.
 * The second text comes back, with clickability, when the count ends or is stopped.
 */
package com.app.tianwan.tianwanframe.widget;

import static com.app.tianwan.tianwanframe.widget.Ui.idle;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountSecButtonTest {
    CountSecButton b = new CountSecButton(RuntimeEnvironment.getApplication()).setText("wait *s", "Send");

    void check(String text, boolean clickable) {
        assertEquals(text, b.getText().toString());
        assertEquals(clickable, b.isClickable());
    }

    @Test
    public void countsDownEachSecondThenRestoresTheText() {
        check("Send", true);
        b.startCount(3);
        // The first tick is posted, so idle(0) is needed before the 3 s text shows.
        idle(0);
        check("wait 3s", false);
        idle(1000);
        check("wait 2s", false);
        idle(1000);
        check("wait 1s", false);
        // One second after the 1 s text the count is over, and the normal text and clickability
        // come back.
        idle(1000);
        check("Send", true);
        assertFalse(b.isCounting());
    }

    @Test
    public void stopEndsTheCountAndStartRestartsIt() {
        b.startCount(60);
        idle(2000);
        // Starting again while counting restarts from the new value instead of going on from the
        // 58 seconds left.
        b.startCount(5);
        idle(0);
        check("wait 5s", false);
        // Stopping restores the button at once; 3 s of idling shows that no tick is left pending.
        b.stopCount();
        idle(3000);
        check("Send", true);
        assertFalse(b.isCounting());
    }
}
