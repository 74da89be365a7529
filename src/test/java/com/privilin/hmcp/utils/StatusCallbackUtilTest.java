package com.privilin.hmcp.utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusCallbackUtilTest {

    @Test
    public void callbackCarriesStatusAndDataText() throws Exception {
        String data = "{\"errorCode\":\"1234-cid\",\"errorCodeWithoutCid\":\"1234\",\"status\":7}";
        JSONObject json = new JSONObject(StatusCallbackUtil.getCallbackData(7, data));
        assertEquals(7, json.getInt("status"));
        assertEquals(data, json.getString("data"));
    }
}
