/*
 * Checks JsonUtil with org.json. Beans are written under their JSON field names instead of their
 * Java names and read back the same way. Unparsable, empty or null text gives null instead of
 * throwing. isJsonObject accepts only text that is a JSON object, and getJsonObj turns a map into
 * a JSONObject, with a null map giving an empty one.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.UserInfo2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    @Test
    public void beansTravelUnderTheirJsonFieldNames() throws Exception {
        UserInfo2 user = new UserInfo2();
        user.userId = "u1";
        user.userToken = "t1";
        user.userLevel = 3;

        // The output is parsed with org.json, so the keys are checked as they appear on the wire
        // and not through JsonUtil itself.
        JSONObject json = new JSONObject(JsonUtil.toJsonString(user));
        assertEquals("t1", json.getString("token"));
        assertEquals(3, json.getInt("uLevel"));
        // userToken travels only as "token"; the Java field name must not appear as a second key.
        assertFalse(json.has("userToken"));

        // Reading works the same way: "token" and "uLevel" in the text fill userToken and
        // userLevel.
        UserInfo2 back = JsonUtil.fromJson("{\"userId\":\"u2\",\"token\":\"t2\",\"uLevel\":5}", UserInfo2.class);
        assertEquals("t2", back.userToken);
        assertEquals(5, back.userLevel);
    }

    @Test
    public void unparsableTextGivesNullAndIsNoObject() {
        assertNull(JsonUtil.fromJson("not json", UserInfo2.class));
        assertNull(JsonUtil.fromJson("", UserInfo2.class));
        assertNull(JsonUtil.fromJson(null, UserInfo2.class));

        // A nested object still counts as an object. An array and colon-separated plain text do
        // not, and null gives false instead of an exception.
        assertTrue(JsonUtil.isJsonObject("{\"countly\":{\"event_id\":\"1\"}}"));
        assertFalse(JsonUtil.isJsonObject("[1,2]"));
        assertFalse(JsonUtil.isJsonObject("pong:123"));
        assertFalse(JsonUtil.isJsonObject(null));
    }

    @Test
    public void mapBecomesJsonObject() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", "start");
        map.put("size", 12L);
        JSONObject json = JsonUtil.getJsonObj(map);
        assertEquals("start", json.getString("status"));
        assertEquals(12L, json.getLong("size"));
        // A null map yields an empty object, not null, so its length can be read at once.
        assertEquals(0, JsonUtil.getJsonObj(null).length());
    }
}
