/*
 * Checks how IMEConfig decides whether the IME can be switched and which IME is current. Ime_list
 * replies are built as JSON and passed through HmIMEManager.toIMEListBean, so IMEConfig gets its
 * list the same way the app would. The current type comes from the ime_type header via
 * parseConfig, unless a client choice overrides it. A switch result is serialized twice: once for
 * the app and once with the extra analytics field.
 */
package com.privilin.hmcp.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.utils.HmIMEManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * IME switching: which IME the instance uses, whether it can switch (from the ime_list reply),
 * and the switch result the app and the analytics get.
 */
@RunWith(RobolectricTestRunner.class)
public class IMEConfigTest {

    /**
     * The instance-side holder keyboard; a list needs this name and LATIN both present before
     * switching is offered.
     */
    private static final String INSTANCE = "com.heshle.holderime/.HMHolderKeyboard";
    private static final String LATIN = "com.android.inputmethod.latin/.LatinIME";

    /**
     * Wraps a JSON array in a switch_ime/ime_list reply. The array is spliced in raw, so the
     * caller must pass valid JSON.
     */
    private static IMEListMessage listReply(String list) throws Exception {
        return HmIMEManager.getInstance().toIMEListBean(new org.json.JSONObject(
                "{\"type\":\"switch_ime\",\"event\":\"ime_list\",\"list\":" + list + "}"));
    }

    @Test
    public void switchIsSupportedOnlyWhenTheInstanceHasBothIMEs() throws Exception {
        IMEConfig config = new IMEConfig();
        // A fresh config has no list yet, so switching is off.
        assertFalse(config.isSupportSwitchIME());

        // With both names present, LATIN is reported as the local IME and the holder keyboard as
        // the instance IME.
        config.setIMEList(listReply("[\"" + INSTANCE + "\",\"" + LATIN + "\"]").getList());
        assertTrue(config.isSupportSwitchIME());
        assertEquals(LATIN, config.getLocalIMEName());
        assertEquals(INSTANCE, config.getInstanceIMEName());

        // Replacing the list drops the earlier state. With only the instance IME left, there is no
        // local name, and switching is off.
        config.setIMEList(listReply("[\"" + INSTANCE + "\"]").getList());
        assertFalse(config.isSupportSwitchIME());
        assertNull(config.getLocalIMEName());

        config.setIMEList(listReply("[\"" + LATIN + "\"]").getList());
        assertFalse(config.isSupportSwitchIME());

        // A null list must not throw, and it leaves switching off.
        config.setIMEList(null);
        assertFalse(config.isSupportSwitchIME());
    }

    @Test
    public void currentIMEIsTheServerTypeUnlessTheClientChoseOne() {
        IMEConfig config = new IMEConfig();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ime_type", "1");
        config.parseConfig(headers);
        // A client type of -1 means no choice was made, so the header's type 1 wins.
        config.setClientImeType(-1);
        assertEquals(1, config.getCurrentIMEType());
        config.setClientImeType(0);
        assertEquals(0, config.getCurrentIMEType());

        // The client's choice of 0 is still set, and an unparsable header must not throw. The
        // current type stays 0.
        headers.put("ime_type", "x");
        config.parseConfig(headers);
        assertEquals(0, config.getCurrentIMEType());
    }

    @Test
    public void switchResultForTheAppLeavesOutTheReportMessage() {
        // The app gets result, code and message; the analytics text adds reportMessage.
        IMESwitchCallbackResult result = new IMESwitchCallbackResult();
        result.result = 0;
        result.code = "1003";
        result.message = "timeout";
        result.reportMessage = "switch IME ack timeout";
        // Parsing with fastjson also checks that toString yields valid JSON.
        JSONObject forApp = JSON.parseObject(result.toString());
        assertEquals(0, forApp.getIntValue("result"));
        assertEquals("1003", forApp.getString("code"));
        assertFalse(forApp.containsKey("reportMessage"));
        assertEquals("switch IME ack timeout",
                JSON.parseObject(result.toCountlyString()).getString("reportMessage"));
    }
}
