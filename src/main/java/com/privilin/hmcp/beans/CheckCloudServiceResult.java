/*
 * Result that adds a list of channel entries, each holding an app channel, cid and package name,
 * to BaseResult.
 */
package com.privilin.hmcp.beans;

import java.util.List;

public class CheckCloudServiceResult extends BaseResult {
    public List<ChannelInfo> channelInfoList;

    public class ChannelInfo {
        public String appChannel;
        public String cid;
        public String pkgName;
    }
}
