/*
 * Robolectric tests that drive HmcpManager end to end against a local HTTP server started for each
 * test. They check both what reaches the app's listeners and which API calls the server recorded.
 * setUp and tearDown release the request and manager singletons and reset INIT_SUCCESS, because
 * that state is static and would otherwise carry from one test into the next. Results arrive
 * asynchronously into a thread-safe list; waitFor and idle spin the main looper so callbacks
 * posted to it run while the test thread polls. Most tests start with initOk, so the recorded
 * calls begin with init's actIds 104 and 108, and later index-based lookups count from there.
 */
package com.privilin.hmcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.beans.CheckCloudServiceResult;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.beans.UserInfo2;
import com.privilin.hmcp.business.HmcpRequest;
import com.privilin.hmcp.listeners.OnGameIsAliveListener;
import com.privilin.hmcp.listeners.OnGetResolutionsCallBackListener;
import com.privilin.hmcp.listeners.OnIdcQueryCallBackListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnSaveGameCallBackListener;
import com.privilin.hmcp.widgets.BaseVideoView;
import com.privilin.hmcp.widgets.HmcpVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;

/**
 * HmcpManager's jobs against the stand-in service, from the app's call to the listener's result.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpManagerTest {
    /**
     * Package name used for play, archive and resolution calls and compared with what the server
     * echoes back.
     */
    static final String GAME = "com.example.game";
    static final String CHANNEL = "test-channel";
    CloudStandIn server;
    Activity activity;
    HmcpVideoView view;
    /**
     * A CopyOnWriteArrayList because listeners may add from other threads while the test thread
     * reads it in waitFor.
     */
    final List<Object> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps apiCalls empty at the start, so positions such as get(1)
        // or get(3) count from this test's own calls.
        server = new CloudStandIn(0);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears static state another test may have left before this test's first call.
        HmcpRequest.release();
        HmcpManager.release();
        HmcpManager.INIT_SUCCESS = false;
    }

    @After
    public void tearDown() throws Exception {
        if (view != null) {
            // The view is destroyed before the server stops, so its session can end against a live
            // server.
            view.onDestroy();
        }
        // init's success made the request singleton the views use, bound to this server
        HmcpRequest.release();
        HmcpManager.release();
        server.stop();
    }

    @Test
    public void initFetchesTheConfigAndAppliesIt() throws Exception {
        // Cleared so the later "800" can only come from the fetched config.
        Constants.MINIMUM_BITRATE = "";
        assertEquals("success", init(bundle(server.apiUrl(), "test-access-key", CHANNEL)));
        assertTrue(HmcpManager.INIT_SUCCESS);
        // init makes exactly two API calls, 104 then 108; the second one carries the access key in
        // query field "b".
        assertEquals(Arrays.asList(104, 108), actIds());
        assertEquals("test-access-key", server.apiCalls().get(1).getJSONObject("query").getString("b"));
        assertEquals("800", Constants.MINIMUM_BITRATE);
        // Config values are also kept as strings and returned by getTips.
        assertEquals("false", HmcpManager.getInstance().getTips(-16711936).get("is_compatible_ipv6"));
    }

    @Test
    public void initAppliesAConfigWithoutSomeListsOrWithUnreadableNumbers() throws Exception {
        // No switch list, an empty stick radius and a brightness that is no number: the rest applies.
        Constants.MINIMUM_BITRATE = "";
        float brightness = Constants.SCREEN_BRIGHTNESS;
        // The 108 answer loses its switchInfo list, the stick radius becomes empty and the
        // brightness becomes non-numeric.
        server.leaveOut(108, "switchInfo");
        server.putConfigMeta("keymap_stick_radius_x", "");
        server.putConfigMeta("auto_screen_brightness", "bright");
        initOk();
        assertEquals("800", Constants.MINIMUM_BITRATE);
        // The unreadable brightness leaves the value captured above unchanged, while its raw
        // string still shows up among the tips.
        assertEquals(brightness, Constants.SCREEN_BRIGHTNESS, 0f);
        assertEquals("bright", HmcpManager.getInstance().getTips(-16711936).get("auto_screen_brightness"));

        // Nor a talk list, on a new start, when no meta map was built yet.
        HmcpRequest.release();
        HmcpManager.release();
        // The same reset as setUp, so the second init starts from nothing.
        HmcpManager.INIT_SUCCESS = false;
        server.leaveOut(108, "interactiveTalkInfo");
        initOk();
    }

    @Test
    public void initFailsWithoutAccessKeyOrChannelOrOnAServerError() throws Exception {
        // An empty access key in the bundle fails before any request is sent.
        assertEquals("fail: mAccessKeyId cannot be null!", init(bundle(server.apiUrl(), "", CHANNEL)));
        // Without both ids in the bundle, both come from the manifest: here only the access key.
        Bundle meta = new Bundle();
        meta.putString(HmcpManager.ACCESS_KEY_ID, "manifest-key");
        // Robolectric's shadow package manager lets the test set the manifest meta-data the
        // manager reads, here holding only the access key.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        assertEquals("fail: mChannelId cannot be null!", init(bundle(server.apiUrl(), "test-access-key", "")));
        // Neither rejected init reached the server.
        assertTrue(server.apiCalls().isEmpty());

        // An unknown path makes the server answer with an error; init then fails with code
        // 100104002 in its text and INIT_SUCCESS stays false.
        String notFound = server.apiUrl().replace("/api", "/none");
        String result = init(bundle(notFound, "test-access-key", CHANNEL));
        assertTrue(result, result.startsWith("fail: ") && result.contains("100104002"));
        assertFalse(HmcpManager.INIT_SUCCESS);
    }

    @Test
    public void testSpeedMeasuresTheStandInsFile() throws Exception {
        initOk();
        HmcpManager.getInstance().testSpeed(1, "isp", "province", "city",
                (ok, speed, minSpeed) -> results.addAll(Arrays.asList(ok, speed, minSpeed)));
        // Still true right after the call, since the test runs asynchronously.
        assertTrue(HmcpManager.isSpeedTesting());
        waitFor("speed result", () -> results.size() == 3);
        assertEquals(true, results.get(0));
        assertEquals(1024, results.get(2));
        // The measured speed, in kB/s, must be at least the reported minimum of 1024.
        assertTrue("kB/s: " + results.get(1), (Integer) results.get(1) >= 1024);
        assertFalse(HmcpManager.isSpeedTesting());
    }

    @Test
    public void stopSpeedTestingEndsTheTestWithoutAResult() throws Exception {
        initOk();
        HmcpManager.getInstance().testSpeed(2, "isp", "province", "city", (ok, speed, minSpeed) -> results.add(speed));
        // Waits until the speed-test URL was requested (actId 110) and then lets the test run 300
        // ms, so the stop interrupts a test in progress.
        waitFor("speed-test url", () -> actIds().contains(110));
        idle(300);
        HmcpManager.getInstance().stopSpeedTesting();
        assertFalse(HmcpManager.isSpeedTesting());
        // Three seconds give a late result every chance to arrive; none may.
        idle(3000);
        assertTrue(results.toString(), results.isEmpty());
    }

    @Test
    public void idcQueryHandsTheNodeToTheListener() throws Exception {
        initOk();
        HmcpManager.getInstance().idcQuery(false, "isp", "province", "city", idcListener());
        waitFor("idc", () -> !results.isEmpty());
        // The expected node is the API address with /api swapped for /speedtest, alongside the
        // loopback IDC address.
        String base = server.apiUrl().replace("/api", "");
        assertEquals(Arrays.asList("success", base + "/speedtest", "127.0.0.1"), results);
    }

    @Test
    public void archiveStatusAndArchivingReachTheListener() throws Exception {
        initOk();
        HmcpManager.getInstance().getGameArchiveStatus(GAME, user(), saveListener());
        waitFor("archive status", () -> !results.isEmpty());
        // The status call answers success:true and the archive call success:false, in that order.
        HmcpManager.getInstance().gameArchived(GAME, user(), saveListener());
        waitFor("archived", () -> results.size() == 2);
        assertEquals(Arrays.asList("success:true", "success:false"), results);
        // Calls 0 and 1 are init's, 2 is the status query and 3 the archive request.
        JSONObject archived = server.apiCalls().get(3).getJSONObject("data");
        assertEquals(113, (int) server.apiCalls().get(3).getInteger("actId"));
        assertEquals(GAME, archived.getString("pkgName"));
        assertEquals("user-1", archived.getJSONObject("userInfo").getString("userId"));

        // the stop of a session played with archiving on stores one
        play(true);
        // Releasing the view stops the session, which the server records as actId 202; after that
        // the archive query answers true.
        view.release();
        waitFor("stop", () -> actIds().contains(202));
        results.clear();
        HmcpManager.getInstance().gameArchived(GAME, user(), saveListener());
        waitFor("archived", () -> !results.isEmpty());
        assertEquals(Arrays.asList("success:true"), results);
    }

    @Test
    public void checkPlayingGameListsThePlayedGameAndSetReleaseCidReleasesIt() throws Exception {
        initOk();
        // Leaves a running session without archiving, which checkPlayingGame should list.
        play(false);

        HmcpManager.getInstance().checkPlayingGame(user(), aliveListener());
        waitFor("playing games", () -> !results.isEmpty());
        CheckCloudServiceResult.ChannelInfo channel = (CheckCloudServiceResult.ChannelInfo) results.get(0);
        assertEquals(GAME, channel.pkgName);
        assertEquals(CHANNEL, channel.appChannel);

        results.clear();
        UserInfo2 user2 = new UserInfo2();
        user2.userId = "user-1";
        user2.userToken = "token-1";
        // Releases the session listed above, using its package name, cid and channel with the same
        // user in UserInfo2 form.
        HmcpManager.getInstance().setReleaseCid(channel.pkgName, channel.cid, "ctoken-1", channel.appChannel, user2, saveListener());
        waitFor("release", () -> !results.isEmpty());
        assertEquals(Arrays.asList("success:true"), results);

        results.clear();
        HmcpManager.getInstance().checkPlayingGame(user(), aliveListener());
        waitFor("playing games", () -> !results.isEmpty());
        // After the release the listener receives a null list, recorded as "none".
        assertEquals(Arrays.asList("none"), results);
    }

    @Test
    public void resolutionsComeFromTheServerAndFromTheInitConfig() throws Exception {
        initOk();
        // With no stream type there is no resolution list; with WEBRTC, the list from the init
        // config applies, and its second entry is 1280x720.
        HmcpManager.getInstance().setStreamType(null);
        assertNull(HmcpManager.getInstance().getResolutionDatas());
        HmcpManager.getInstance().setStreamType("WEBRTC");
        assertEquals("1280x720", HmcpManager.getInstance().getResolutionDatas().get(1).resolution);

        HmcpManager.getInstance().getResolutionInfos(GAME, CHANNEL, resolutionsListener());
        waitFor("resolutions", () -> !results.isEmpty());
        assertEquals(Arrays.asList("1", "2", "3", "4"), results);
        // Call 2 follows init's two and carries the package name and the stream type set above.
        JSONObject asked = server.apiCalls().get(2).getJSONObject("data");
        assertEquals(GAME, asked.getString("packageName"));
        assertEquals(Arrays.asList("WEBRTC"), asked.getJSONArray("streamingTypes"));
    }

    @Test
    public void traceRouteAndPingReachLoopback() throws Exception {
        HmcpManager manager = HmcpManager.getInstance();
        // Traces toward the loopback address on the server's port; the last hop must name
        // 127.0.0.1.
        manager.doTraceRoute(activity, "ws://127.0.0.1:" + new URI(server.apiUrl()).getPort() + "/access", 1,
                hops -> results.add(hops));
        waitFor("trace", () -> !results.isEmpty());
        List<?> hops = (List<?>) results.get(0);
        assertTrue(hops.toString(), hops.get(hops.size() - 1).toString().contains("127.0.0.1"));

        results.clear();
        manager.doNetPing("127.0.0.1", 2, 1000, data -> results.add(data));
        waitFor("ping", () -> !results.isEmpty());
        // The ping result is a JSON string echoing the target ip and the requested count.
        JSONObject ping = JSON.parseObject((String) results.get(0));
        assertEquals("127.0.0.1", ping.getString("ip"));
        assertEquals(2, ping.getIntValue("count"));

        // A ping asked for while one runs is dropped; a stopped one reports nothing.
        results.clear();
        // The long first ping is still running when the second is asked for, so the second is
        // dropped; stopNetPing ends the first without a report. The idle below makes sure no late
        // "first" or "dropped" entry follows "after stop".
        manager.doNetPing("127.0.0.1", 100000, 1000, data -> results.add("first"));
        manager.doNetPing("127.0.0.1", 1, 1000, data -> results.add("dropped"));
        manager.stopNetPing();
        manager.doNetPing("127.0.0.1", 1, 1000, data -> results.add("after stop"));
        waitFor("ping after stop", () -> !results.isEmpty());
        idle(200);
        assertEquals(Arrays.asList("after stop"), results);
    }

    @Test
    public void serviceUrlViewTypeNetTextAndRelease() throws Exception {
        HmcpManager manager = HmcpManager.getInstance();
        assertEquals(HmcpManager.RENDER_TEXTURE_VIEW, manager.getVideoViewType());
        manager.setVideoViewType(HmcpManager.RENDER_SURFACE_VIEW);
        // 3 is not accepted as a view type, so the surface view setting stays.
        manager.setVideoViewType(3);
        assertEquals(HmcpManager.RENDER_SURFACE_VIEW, manager.getVideoViewType());
        assertEquals(2, manager.getCutOutsHeightPercent(activity).length);

        Bundle urls = bundle(server.apiUrl(), "test-access-key", CHANNEL);
        initOk();
        // Ignored once initialised with the same URL; another URL resets the init state.
        assertFalse(manager.setServiceUrl(urls));
        assertTrue(HmcpManager.INIT_SUCCESS);

        // getNetText returns the recorded requests as a JSON array (init's 104 first, with result
        // success) and then clears them, hence "[]" on the second call.
        JSONArray netText = JSON.parseArray(manager.getNetText(null));
        assertEquals("104", netText.getJSONObject(0).getString("action"));
        assertEquals("success", netText.getJSONObject(1).getString("result"));
        assertEquals("[]", manager.getNetText(null));

        HmcpManager.release();
        // release drops the instance and its net text, yet the new instance still reports the same
        // auth URL, and a different URL is accepted and clears INIT_SUCCESS.
        assertTrue(HmcpManager.getInstance() != manager);
        assertNull(HmcpManager.getInstance().getNetText(null));
        assertEquals(server.apiUrl(), HmcpManager.getInstance().getHmcpSaasAuthUrl());
        assertTrue(HmcpManager.getInstance().setServiceUrl(bundle(server.apiUrl() + "2", "k", "c")));
        assertFalse(HmcpManager.INIT_SUCCESS);
    }

    @Test
    public void refusedAndFailedRequestsReachTheListeners() throws Exception {
        initOk();
        // The service restarted on the same port no longer knows the device id: code 20106.
        int port = new URI(server.apiUrl()).getPort();
        server.stop();
        server = new CloudStandIn(port);
        server.start();
        HmcpManager manager = HmcpManager.getInstance();
        // The three requests go out together; each should fail with the unknown-device text, and
        // the idle after the wait gives any extra callback time to appear.
        manager.checkPlayingGame(user(), aliveListener());
        manager.getGameArchiveStatus(GAME, user(), saveListener());
        manager.getResolutionInfos(GAME, CHANNEL, resolutionsListener());
        waitFor("refusals", () -> results.size() == 3);
        idle(200);
        // each refusal is a failure only
        assertEquals(results.toString(), 3, results.size());
        assertEquals(results.toString(), 3, results.stream().filter(r -> r.toString().startsWith("fail:unknown device id")).count());

        // Unreachable service: the IDC query fails, the speed test reports passed with no speed.
        results.clear();
        // With the server stopped, the IDC query fails with code 100108001 and the speed test
        // reports true with speed and minimum both 0.
        server.stop();
        manager.idcQuery(false, "isp", "province", "city", idcListener());
        waitFor("idc failure", () -> !results.isEmpty());
        assertTrue(results.toString(), results.get(0).toString().startsWith("fail:") && results.get(0).toString().contains("100108001"));
        results.clear();
        manager.testSpeed(1, "isp", "province", "city", (ok, speed, minSpeed) -> results.addAll(Arrays.asList(ok, speed, minSpeed)));
        waitFor("speed failure", () -> results.size() == 3);
        assertEquals(Arrays.asList(true, 0, 0), results);
    }

    // ---------------------------------------------------------------- helpers

    static Bundle bundle(String url, String accessKey, String channel) {
        Bundle b = new Bundle();
        b.putString(HmcpManager.ACCESS_KEY_ID, accessKey);
        b.putString(HmcpManager.CHANNEL_ID, channel);
        b.putString(HmcpManager.BUNDLE_HMCP_SAAS_AUTH_URL, url);
        return b;
    }

    /** setServiceUrl, then init, as an app does; returns what the init listener heard. */
    String init(Bundle b) throws InterruptedException {
        // The service URL is set before init, as an app does; init's result is the first thing its
        // listener hears.
        HmcpManager.getInstance().setServiceUrl(b);
        List<String> got = new CopyOnWriteArrayList<>();
        HmcpManager.getInstance().init(b, activity, new OnInitCallBackListener() {
            @Override
            public void success() {
                got.add("success");
            }

            @Override
            public void fail(String error) {
                got.add("fail: " + error);
            }
        });
        // Bounded by waitFor's 20-second deadline, so a listener that never fires fails the test
        // instead of hanging.
        waitFor("init", () -> !got.isEmpty());
        return got.get(0);
    }

    void initOk() throws InterruptedException {
        assertEquals("success", init(bundle(server.apiUrl(), "test-access-key", CHANNEL)));
    }

    /** Plays the game on a new view until it has its stream URL. */
    void play(boolean archived) throws InterruptedException {
        // Kept in the field so tearDown destroys the view; play uses stream type 0 and returns
        // once the view has a non-empty stream URL.
        view = new HmcpVideoView(activity);
        view.setUserInfo(user());
        Bundle play = new Bundle();
        play.putInt(BaseVideoView.STREAM_TYPE, 0);
        play.putString(BaseVideoView.APP_NAME, GAME);
        play.putString(BaseVideoView.C_TOKEN, "ctoken-1");
        play.putString(BaseVideoView.APP_CHANNEL, CHANNEL);
        play.putBoolean(BaseVideoView.ARCHIVED, archived);
        view.play(play);
        waitFor("stream url", () -> view.getStreamUrl() != null && !view.getStreamUrl().isEmpty());
    }

    /**
     * ActIds of all recorded calls in the order the server received them.
     */
    List<Integer> actIds() {
        List<Integer> ids = new ArrayList<>();
        for (JSONObject call : server.apiCalls()) {
            ids.add(call.getInteger("actId"));
        }
        return ids;
    }

    static UserInfo user() {
        UserInfo user = new UserInfo();
        user.userId = "user-1";
        user.userToken = "token-1";
        return user;
    }

    void failed(String error) {
        // Listener failures use the prefix "fail:" with no space, unlike init's "fail: "; the
        // assertions depend on each form.
        results.add("fail:" + error);
    }

    OnSaveGameCallBackListener saveListener() {
        return new OnSaveGameCallBackListener() {
            @Override
            public void fail(String error) {
                failed(error);
            }

            @Override
            public void success(boolean result) {
                results.add("success:" + result);
            }
        };
    }

    OnGameIsAliveListener aliveListener() {
        return new OnGameIsAliveListener() {
            @Override
            public void success(List<CheckCloudServiceResult.ChannelInfo> channelInfos) {
                // A null list is recorded as "none" so tests can tell it apart from no callback at
                // all.
                results.addAll(channelInfos == null ? Arrays.asList("none") : channelInfos);
            }

            @Override
            public void fail(String error) {
                failed(error);
            }
        };
    }

    OnGetResolutionsCallBackListener resolutionsListener() {
        return new OnGetResolutionsCallBackListener() {
            @Override
            public void success(List resolutions) {
                for (Object r : resolutions) {
                    // Only the ids are recorded, in the order the server returned them.
                    results.add(((ResolutionInfo) r).id);
                }
            }

            @Override
            public void fail(String error) {
                failed(error);
            }
        };
    }

    OnIdcQueryCallBackListener idcListener() {
        return new OnIdcQueryCallBackListener() {
            @Override
            public void success(String nodes, String idc) {
                results.addAll(Arrays.asList("success", nodes, idc));
            }

            @Override
            public void fail(String message) {
                failed(message);
            }
        };
    }

    static void idle(long ms) throws InterruptedException {
        // Spins the main looper for the given time in 10 ms steps; used to show that no further
        // callback arrives.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Robolectric runs tasks posted to the main looper only when the test idles it, so each
        // poll idles it before checking again; after 20 seconds the test fails with the awaited
        // item's name.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
