package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.RtcSeiData;

import java.util.List;

/**
 * rtc收发消息监听
 */

public interface ISeiListener {
    /**
     * 接收service的信息体
     * @param data
     *
     */
    void onData(List<RtcSeiData> data);
}
