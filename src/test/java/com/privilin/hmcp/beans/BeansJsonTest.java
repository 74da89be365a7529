/*
 * Checks that outgoing clipboard and GPS websocket messages pass dataIsValid only when they carry
 * usable data. Fastjson parses sample JSON into ClipBoardData and GPSData, and each message is
 * tried with a filled payload, an unusable one and null data.
 */
package com.privilin.hmcp.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The validity checks of outgoing ws data.
 */
@RunWith(RobolectricTestRunner.class)
public class BeansJsonTest {

    @Test
    public void outgoingClipboardAndGpsMustHoldData() {
        ClipBoardWsMessage clip = new ClipBoardWsMessage();
        // An item list that parses but is empty must count as no clipboard data.
        clip.data = JSON.parseObject("{\"data\":[]}", ClipBoardData.class);
        assertFalse(clip.dataIsValid());
        clip.data = JSON.parseObject("{\"data\":[{\"itemType\":\"text/plain\",\"itemData\":\"hi\"}]}", ClipBoardData.class);
        assertTrue(clip.dataIsValid());
        clip.data = null;
        assertFalse(clip.dataIsValid());

        GPSWsMessage gps = new GPSWsMessage();
        gps.data = JSON.parseObject("{\"longitude\":116.4,\"latitude\":39.9,\"altitude\":50}", GPSData.class);
        assertTrue(gps.dataIsValid());
        // This fix has latitude 91, past the ±90 degree range, and no altitude, and it must be
        // rejected.
        gps.data = JSON.parseObject("{\"longitude\":116.4,\"latitude\":91}", GPSData.class);
        assertFalse(gps.dataIsValid());
        gps.data = null;
        assertFalse(gps.dataIsValid());
    }
}
