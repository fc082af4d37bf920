/*
 * Tests TWEditText's bound clear button and back-key hook in a LinearLayout shown in an Activity,
 * with a plain View bound as the clear button and a second EditText to move focus to. The clear
 * button is visible only while the field has both focus and text. It follows the field's
 * visibility, enabled, activated and clickable states. A back key goes to the listener before the
 * input method.
 */
package com.app.tianwan.tianwanframe.widget;

import static android.view.View.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TWEditTextTest {
    LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
    TWEditText edit = new TWEditText(root.getContext());
    EditText other = new EditText(root.getContext());
    View clear = new View(root.getContext());
    List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        root.addView(edit);
        root.addView(clear);
        root.addView(other);
        Ui.show(root);
    }

    @Test
    public void clearButtonShowsOnlyWhileFocusedAndNonEmpty() {
        edit.setText("abc");
        edit.requestFocus();
        // Binding after the field already has focus and text shows the button at once.
        edit.bindClearBtn(clear);
        // The listener is set after focus was taken, so the first recorded change is the blur at
        // other.requestFocus.
        edit.setFocusChangeListener((v, focus) -> calls.add(focus));
        assertEquals(VISIBLE, clear.getVisibility());
        other.requestFocus();
        assertEquals(GONE, clear.getVisibility());
        edit.requestFocus();
        assertEquals(VISIBLE, clear.getVisibility());
        // Clicking the button empties the field, and the empty text hides the button while focus
        // stays.
        clear.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(GONE, clear.getVisibility());
        edit.append("x");
        assertEquals(VISIBLE, clear.getVisibility());
        other.requestFocus();
        // Text set while the field is unfocused leaves the button hidden.
        edit.setText("y");
        assertEquals(GONE, clear.getVisibility());
        // The clear click and text changes add no focus events: only the two blurs and one refocus
        // are recorded.
        assertEquals(List.of(false, true, false), calls);
    }

    @Test
    public void clearButtonMirrorsTheFieldState() {
        edit.bindClearBtn(clear);
        // Each state set on the field is copied onto the bound button.
        edit.setVisibility(INVISIBLE);
        edit.setEnabled(false);
        edit.setActivated(true);
        edit.setClickable(false);
        assertEquals(INVISIBLE, clear.getVisibility());
        assertFalse(clear.isEnabled());
        assertTrue(clear.isActivated());
        assertFalse(clear.isClickable());
    }

    @Test
    public void backKeyGoesToTheListenerBeforeTheIme() {
        edit.setKeyBackListener(e -> calls.add(e.getKeyCode()));
        edit.requestFocus();
        View decor = root.getRootView();
        // The decor view's pre-IME dispatch returns true for back, meaning the field consumed it
        // and passed it to the listener, and false for other keys, which are not recorded.
        assertTrue(decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(decor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(List.of(KeyEvent.KEYCODE_BACK), calls);
    }
}
