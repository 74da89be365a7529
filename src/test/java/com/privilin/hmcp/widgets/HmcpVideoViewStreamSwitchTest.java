package com.privilin.hmcp.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.rtc.widgets.RtcVideoView;
import com.privilin.hmcp.rtmp.widgets.RtmpVidewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream-type switch: the app asks which stream type the service wants (226); a match changes
 * nothing, a mismatch rebuilds the child view for the other type and replays the play bundle on the
 * same cloud instance; so does play data of the other type that the app hands to changeStreamType,
 * while changeStreamType without play data is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpVideoViewStreamSwitchTest {
    private PlayHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new PlayHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    @Test
    public void rebuildsTheChildWhenTheServiceWantsAnotherStreamType() throws Exception {
        HmcpVideoView view = harness.play(harness.bundle(0));
        String cid = HmcpManager.getInstance().getCloudId();

        // the service keeps the type the app plays: nothing changes
        Object child = view.getChildAt(0);
        view.getSwitchStreamTypeResult();
        PlayHarness.waitFor("226 with a match", () -> calls(226).size() == 1);
        long end = System.currentTimeMillis() + 500;
        PlayHarness.waitFor("answer handled", () -> System.currentTimeMillis() > end);
        assertTrue(child == view.getChildAt(0) && child instanceof RtmpVidewView);
        assertTrue(view.getCloudPlayInfo().isMatchStreamType);

        // another type without play data is ignored: the same child keeps playing its stream
        String url = view.getStreamUrl();
        RtmpVidewView rtmpChild = (RtmpVidewView) child;
        Object player = rtmpChild.getIMediaPlayer(false);
        rtmpChild.changeStreamType(1, null);
        long ignored = System.currentTimeMillis() + 500;
        PlayHarness.waitFor("null play data handled", () -> System.currentTimeMillis() > ignored);
        assertTrue(child == view.getChildAt(0) && player != null && player == rtmpChild.getIMediaPlayer(false));
        assertEquals(url, view.getStreamUrl());

        harness.server.setGrayStreamType("WEBRTC");
        harness.statuses.clear();
        view.getSwitchStreamTypeResult();
        PlayHarness.waitFor("WebRTC playing", () -> view.getChildAt(0) instanceof RtcVideoView
                && harness.statuses.contains(BaseVideoView.STATE_PLAYING));
        assertEquals(1, videoViews(view));
        assertTrue(view.getStreamUrl(), view.getStreamUrl().contains("/stream/" + cid + "/webrtc?"));
        assertEquals("WEBRTC", HmcpManager.getInstance().getStreamType());
        // the replay fetched the config for the new type and kept the instance: no second 211
        List<JSONObject> configs = calls(108);
        assertEquals("WEBRTC", configs.get(configs.size() - 1).getJSONArray("streamingTypes").getString(0));
        assertEquals(1, calls(211).size());
        assertEquals(cid, HmcpManager.getInstance().getCloudId());

        // the app hands the WebRTC view an RTMP address of the instance: the child is rebuilt for it
        AbsIjkVideoView rtc = (AbsIjkVideoView) view.getChildAt(0);
        PlayStreamPayloadData rtmp = JSON.parseObject(JSON.toJSONString(rtc.mPlayData), PlayStreamPayloadData.class);
        rtmp.videoUrl = rtc.mPlayData.webRtcInfo.signalUrl.replace("/webrtc?", "/rtmp?");
        rtmp.audioUrl = rtc.mPlayData.webRtcInfo.signalUrl.replace("/webrtc?", "/audio?");
        rtmp.webRtcInfo = null;
        harness.statuses.clear();
        rtc.changeStreamType(0, rtmp);
        PlayHarness.waitFor("RTMP playing", () -> view.getChildAt(0) instanceof RtmpVidewView
                && harness.statuses.contains(BaseVideoView.STATE_PLAYING));
        assertEquals(1, videoViews(view));
        assertEquals(rtmp.videoUrl, view.getStreamUrl());
    }

    private static int videoViews(HmcpVideoView view) {
        int n = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            n += view.getChildAt(i) instanceof AbsIjkVideoView ? 1 : 0;
        }
        return n;
    }

    private List<JSONObject> calls(int actId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject call : harness.server.apiCalls()) {
            if (call.getIntValue("actId") == actId) {
                found.add(call.getJSONObject("data"));
            }
        }
        return found;
    }
}
