/*
 * Declares the request contract: fetching configuration, storing product, user, resolution and
 * extra data, obtaining device and cloud ids, and starting, switching or stopping the cloud
 * service and its access connection.
 */
package com.privilin.hmcp.business;

import android.os.Bundle;

import com.privilin.hmcp.beans.IntentExtraData;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.listeners.OnConfigListener;

public interface IHmcpRequest {
    void getConfigure(String url, OnConfigListener onVolleyListener);

    void setConfigInfo(String productId);

    void setUserInfo(UserInfo userInfo);

    void setResolutionID(String resolutionId);

    void setExtraData(IntentExtraData extraData);

    void requestData(Bundle bundle);

    void getDeviceId();

    String getCloudId();

    void clearCloudId();

    void getCloudService(int initTime, int updateBandwidth);

    void isAllowConnect2Access(boolean connect2Access);

    void connect2Access(int type, boolean isRequestCloud);

    void switchResolution(String productId, int renewType);

    void stopCloudService();

    public boolean getTransferOpen();
}
