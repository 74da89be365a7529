/*
 * Holds the data for one stream-type switch: a cloud id, a type string, an apk type number, the
 * play payload and the cloud play info. Each of these has a getter and a setter, and toString
 * prints them.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.cloud.video.bean.DownloadTransferData;

public class SwitchStreamTypeData {
    /**
     * Read and written through getCloudId and setCloudId despite the m prefix; it is also public,
     * so code may set it directly.
     */
    public String mCloudId;
    public String type;
    public int apkType;
    public PlayStreamPayloadData playData;
    public CloudPlayInfo cloudPlayInfo;
    // 客户端类型
    public ClientImeType clientImeType;
    // 下载传输帧
    public DownloadTransferData downloadTransferData;

    public String getCloudId() {
        return mCloudId;
    }

    public void setCloudId(String cloudId) {
        mCloudId = cloudId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public int getApkType() {
        return apkType;
    }

    public void setApkType(int apkType) {
        this.apkType = apkType;
    }

    public PlayStreamPayloadData getPlayData() {
        return playData;
    }

    public void setPlayData(PlayStreamPayloadData playData) {
        this.playData = playData;
    }

    public CloudPlayInfo getCloudPlayInfo() {
        return cloudPlayInfo;
    }

    public void setCloudPlayInfo(CloudPlayInfo cloudPlayInfo) {
        this.cloudPlayInfo = cloudPlayInfo;
    }

    /**
     * Prints only the five fields that have accessors; the public client type and download
     * transfer fields are not part of the string.
     */
    @Override
    public String toString() {
        return "SwitchStreamTypeData{" +
                "mCloudId='" + mCloudId + '\'' +
                ", type='" + type + '\'' +
                ", apkType=" + apkType +
                ", playData=" + playData +
                ", cloudPlayInfo=" + cloudPlayInfo +
                '}';
    }
}
