/*
 * Reports a game liveness check: success passes the available ChannelInfo stream entries, and fail
 * passes a text reason.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.CheckCloudServiceResult;

import java.util.List;

/**
 * 游戏存活状态接口回调
 */
public interface OnGameIsAliveListener {
    /**
     * 云服务可用的的码流信息 {@link CheckCloudServiceResult.ChannelInfo}
     * @param channelInfos
     */
    void success(List<CheckCloudServiceResult.ChannelInfo> channelInfos);

    void fail(String error);
}
