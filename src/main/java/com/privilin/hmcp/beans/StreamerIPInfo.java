/*
 * Turns a comma-separated list of streamer addresses into at most two entries. The first entry is
 * marked primary and the second backup, and each is tagged IPv4 or IPv6. parseIPList returns the
 * entries as StreamerIPInfo objects, while parseIPListToJSON builds the same entries as an
 * org.json object under the key "ipList". Both methods drop any entries after the second.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamerIPInfo {

    /**
     * The values stored in ipFormat and ipPriority, both in the objects and in the JSON form.
     */
    public final static int IP_FORMAT_IPV4 = 0;
    public final static int IP_FORMAT_IPV6 = 1;

    public final static int IP_PRIORITY_PRIMARY = 0;
    public final static int IP_PRIORITY_BACKUP = 1;

    /*
     * 流IP地址
     */
    String ip;
    /**
     * ip地址格式：
     * 0: ipV4
     * 1: ipV6
     */
    int ipFormat;

    /**
     * 0: 主用IP地址
     * 1: 备用IP地址
     */
    int ipPriority;


    /**
     * Input "a,b,c" gives two entries: a as primary, b as backup, and c is ignored. Null or empty
     * input gives an empty list.
     */
    static public List<StreamerIPInfo> parseIPList(String ipList) {
        List<StreamerIPInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(ipList)) {
            return list;
        }
        // String.split drops trailing empty pieces, so input made only of commas gives a
        // zero-length array, and the check below returns an empty list. A leading comma keeps an
        // empty first piece, which then becomes the primary ip.
        String[] ipListArray = ipList.split(",");
        if (ipListArray == null || ipListArray.length == 0) {
            return list;
        }

        StreamerIPInfo streamerIPInfo = new StreamerIPInfo();
        streamerIPInfo.ip = ipListArray[0];
        // Anything the IPv4-with-port check rejects is labeled IPv6, including text that is not an
        // address at all.
        streamerIPInfo.ipFormat = Utils.isIpv4AddressWithPort(streamerIPInfo.ip) ? IP_FORMAT_IPV4 : IP_FORMAT_IPV6;
        streamerIPInfo.ipPriority = IP_PRIORITY_PRIMARY;
        list.add(streamerIPInfo);

        if (ipListArray.length > 1) {
            streamerIPInfo = new StreamerIPInfo();
            streamerIPInfo.ip = ipListArray[1];
            streamerIPInfo.ipFormat = Utils.isIpv4AddressWithPort(streamerIPInfo.ip) ? IP_FORMAT_IPV4 : IP_FORMAT_IPV6;
            streamerIPInfo.ipPriority = IP_PRIORITY_BACKUP;
            list.add(streamerIPInfo);
        }

        return list;
    }


    /**
     * Returns an empty object with no ipList key for empty input or input made only of commas.
     * Otherwise the result looks like {"ipList":[{"ip":..,"ipFormat":..,"ipPriority":0},...]},
     * with at most two elements.
     */
    static  public JSONObject parseIPListToJSON(String ipList) {
        JSONObject jsonData = new JSONObject();
        if (TextUtils.isEmpty(ipList)) {
            return jsonData;
        }

        JSONArray resultArray = new JSONArray();
        String[] ipListArray = ipList.split(",");
        if (ipListArray == null || ipListArray.length == 0) {
            return jsonData;
        }

        // org.json's put declares a checked JSONException. If it is thrown, the message is logged
        // and jsonData is returned without the ipList key.
        try {
            JSONObject streamerIPInfoJsonData = new JSONObject();
            streamerIPInfoJsonData.put("ip", ipListArray[0]);
            streamerIPInfoJsonData.put("ipFormat", Utils.isIpv4AddressWithPort(ipListArray[0]) ? IP_FORMAT_IPV4 : IP_FORMAT_IPV6);
            streamerIPInfoJsonData.put("ipPriority", IP_PRIORITY_PRIMARY);
            resultArray.put(streamerIPInfoJsonData);

            if (ipListArray.length > 1) {
                streamerIPInfoJsonData = new JSONObject();
                streamerIPInfoJsonData.put("ip", ipListArray[1]);
                streamerIPInfoJsonData.put("ipFormat", Utils.isIpv4AddressWithPort(ipListArray[1]) ? IP_FORMAT_IPV4 : IP_FORMAT_IPV6);
                streamerIPInfoJsonData.put("ipPriority", IP_PRIORITY_BACKUP);
                resultArray.put(streamerIPInfoJsonData);
            }
            jsonData.put("ipList", resultArray);
        } catch (Exception e) {
            LogUtils.e("StreamerIPInfo", e.getMessage());
        }
        return jsonData;
    }
}
