/*
 * URLs and room id for a WebRTC session, plus a supportLiving flag that holds one of the three
 * constants and starts as UNKNOWN (-1) until set.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class WebRtcInfo implements Serializable {

    public final static int UNSUPPORTED = 0;
    public final static int SUPPORTED = 1;
    public final static int UNKNOWN = -1;

    public String inputUrl;
    public String signalUrl;
    public String coTurnUrl;
    public String roomId;
    public String screenUrl;
    public String screenRecordUrl;
    public int supportLiving = UNKNOWN;

}
