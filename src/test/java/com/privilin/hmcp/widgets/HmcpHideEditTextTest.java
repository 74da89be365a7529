/*
 * Sends a down and an up of KEYCODE_A to a fresh HmcpHideEditText and expects the text "a". The
 * view turns raw key events into characters even though no key listener was set on it.
 */
package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hidden EditText that takes the keyboard's keys. */
@RunWith(RobolectricTestRunner.class)
public class HmcpHideEditTextTest {

    @Test
    public void typesKeysWithoutAKeyListener() {
        HmcpHideEditText text = new HmcpHideEditText(RuntimeEnvironment.getApplication());
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("a", text.getText().toString());
    }
}
