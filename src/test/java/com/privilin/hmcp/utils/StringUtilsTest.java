/*
 * Tests StringUtils. formatTime builds hours, minutes and seconds text from the SDK's strings,
 * which need ResourceManager initialised first. replaceString puts its text into the "|" slot of a
 * template exactly as given.
 */
package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.privilin.hmcp.business.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void formatTimeBuildsTextFromTheSdkStrings() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceManager.getInstance().init(context, "");

        // 3 725 000 ms is 3 725 s, which is 1 h 2 m 5 s. 120 999 ms is cut down to 120 s, so the
        // zero-seconds part drops out and gives "2m". 999 ms is under one second and gives empty
        // text.
        assertEquals("1h2m5s", StringUtils.formatTime(context, 3725000));
        assertEquals("2m", StringUtils.formatTime(context, 120999));
        assertEquals("", StringUtils.formatTime(context, 999));
    }

    @Test
    public void replaceStringInsertsTheTextAsItIs() {
        // "$" and a backslash are special in regex replacements. Here they must reach the output
        // unchanged.
        assertEquals("Price: $5 \\ each", StringUtils.replaceString("Price: | each", "$5 \\"));
    }
}
