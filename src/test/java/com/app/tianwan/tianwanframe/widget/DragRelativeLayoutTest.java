package com.app.tianwan.tianwanframe.widget;

import static com.app.tianwan.tianwanframe.widget.DragMenuLayout.Status.*;
import static com.app.tianwan.tianwanframe.widget.Ui.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DragRelativeLayoutTest {
    int clicks;

    @Test
    public void openMenuTakesTheTapFromThePanelAndClosesOnRelease() {
        Context c = RuntimeEnvironment.getApplication();
        DragMenuLayout menu = new DragMenuLayout(c);
        DragRelativeLayout panel = new DragRelativeLayout(c);
        Button button = new Button(c);
        button.setOnClickListener(v -> clicks++);
        panel.addView(button, -1, -1);
        panel.setDragLayout(menu);
        menu.addView(new View(c));
        menu.addView(panel);
        show(menu);

        drag(menu, 20, 100, 60, 0, 300);
        assertEquals(Close, menu.getStatus());
        drag(menu, 20, 100, 200, 0, 300);
        assertEquals(Open, menu.getStatus());
        assertEquals(0, clicks);

        tap(menu, 250, 100);
        assertEquals(Close, menu.getStatus());
        assertEquals(0, panel.getLeft());
        assertEquals(0, clicks);
        tap(menu, 250, 100);
        assertEquals(1, clicks);
    }
}
