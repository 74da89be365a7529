package com.privilin.hmcp.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Wire shapes the sockets and requests rest on, and the validity checks of outgoing ws data.
 */
@RunWith(RobolectricTestRunner.class)
public class BeansJsonTest {

    @Test
    public void transferHandshakeAndAccessMessageKeys() {
        MsgSdkAbility peer = JsonUtil.fromJson("{\"hm_sys_config_channelType_ability\":3}", MsgSdkAbility.class);
        assertEquals(3L, peer.getHm_sys_config_channelType_ability());
        MsgChannelType type = new MsgChannelType();
        type.setHm_sys_config_channelType(2);
        assertEquals("{\"hm_sys_config_channelType\":2}", JsonUtil.toJsonString(type));

        Message ack = JsonUtil.fromJson("{\"mid\":\"A1\",\"ack\":1,\"type\":1,\"payload\":\"p\"}", Message.class);
        assertEquals("A1", ack.mid);
        assertEquals(1, ack.ack);
        assertEquals("p", ack.payload);

        RecordCmdResult cmd = JSON.parseObject("{\"cmd\":1,\"msg\":\"start\",\"parm\":\"16000\"}", RecordCmdResult.class);
        assertEquals(1, cmd.getCmd());
        assertEquals("16000", cmd.getParm());
    }

    @Test
    public void failureReportsCarryTheirFields() {
        ReportInitFailed failed = new ReportInitFailed("100104003", "bad", 500, "err", 3000, "ak", "ch");
        failed.retryRequestCount = 2;
        JSONObject report = JSON.parseObject(JsonUtil.toJsonString(failed));
        assertEquals("100104003", report.getString("errorCode"));
        assertEquals(500, report.getIntValue("httpStatusCode"));
        assertEquals(3000, report.getIntValue("timeoutMS"));
        assertEquals(2, report.getIntValue("retryRequestCount"));
        assertEquals("1.0", report.getString("eventDataVer"));
    }

    @Test
    public void outgoingClipboardAndGpsMustHoldData() {
        ClipBoardWsMessage clip = new ClipBoardWsMessage();
        clip.data = JSON.parseObject("{\"data\":[]}", ClipBoardData.class);
        assertFalse(clip.dataIsValid());
        clip.data = JSON.parseObject("{\"data\":[{\"itemType\":\"text/plain\",\"itemData\":\"hi\"}]}", ClipBoardData.class);
        assertTrue(clip.dataIsValid());
        clip.data = null;
        assertFalse(clip.dataIsValid());

        GPSWsMessage gps = new GPSWsMessage();
        gps.data = JSON.parseObject("{\"longitude\":116.4,\"latitude\":39.9,\"altitude\":50}", GPSData.class);
        assertTrue(gps.dataIsValid());
        gps.data = JSON.parseObject("{\"longitude\":116.4,\"latitude\":91}", GPSData.class);
        assertFalse(gps.dataIsValid());
        gps.data = null;
        assertFalse(gps.dataIsValid());
    }
}
