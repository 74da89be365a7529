/*
 * Keeps a device's identity, OS, build, network, locale and client-release details in one
 * Serializable record of public fields, with AndroidInfo and ScreenInfo nested inside it. toString
 * prints every field in declaration order for logging.
 */
package com.privilin.hmcp.beans;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String imei;
    public String imsi;
    public int osType;
    public String osVersion;
    public String brand;
    public String model;
    public String language;
    public String clientChannelId;
    public String clientVersion;
    /**
     * isWifi and hardDecoderSupported are strings, not booleans, so they hold whatever text the
     * producer assigns and get no parsing or checking here.
     */
    public String isWifi;
    public String networkType;
    public String dataCenterId;
    public AndroidInfo androidInfo;
    public ScreenInfo screenInfo;
    public String hardDecoderSupported;
    public String osName;
    public String buildFingerprint;
 
    @Override
    public String toString() {
        // Nested objects print through their own toString and null fields print as null;
        // buildFingerprint appears under the label RomFingerprint, so searches of the log text
        // must use that label.
        return "DeviceInfo{" +
                "imei='" + imei + '\'' +
                ", imsi='" + imsi + '\'' +
                ", osType=" + osType +
                ", osVersion='" + osVersion + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", language='" + language + '\'' +
                ", clientChannelId='" + clientChannelId + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", isWifi='" + isWifi + '\'' +
                ", networkType='" + networkType + '\'' +
                ", dataCenterId='" + dataCenterId + '\'' +
                ", androidInfo=" + androidInfo +
                ", screenInfo=" + screenInfo +
                ", hardDecoderSupported='" + hardDecoderSupported + '\'' +
                ", osName='" + osName + '\'' +
                ", RomFingerprint='" + buildFingerprint + '\'' +
                '}';
    }
}
