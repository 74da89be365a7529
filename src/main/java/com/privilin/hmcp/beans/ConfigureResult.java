/*
 * Configuration result that groups resolution options, meta lists, tips, intro media, speed-test
 * entries, switches, recommendation data and a minimum bit rate.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ConfigureResult extends BaseResult {
    public List<ResolutionInfo> resolutionInfo;
    public List<ResolutionInfo> webrtcResolutionInfo;

    public List<CommonMeta> interactiveTalkInfo;
    public List<CommonMeta> setDataInfo;
    public List<TipsInfo> tipsInfo;
    public List<IntroVideoInfo> introAnimationInfo;
    public List<SpeedTestInfo> speedMeasurementInfo;
    public List<IntroImageInfo> introImageInfo;
    public List<SwitchInfo> switchInfo;
    @JSONField(name = "recommendInfo")
    public RecommendInfo recommendInfo;
    /** 最低码率 */
    public String minimumBitRate;

    public ConfigureResult() {}

    /**
     * Prints introAnimationInfo under the label introVideoInfo and speedMeasurementInfo under the
     * label speedTestInfo. webrtcResolutionInfo, switchInfo and the interface list are not part of
     * the text, and the header reads ConfigureResultData.
     */
    @Override
    public String toString() {
        return "ConfigureResultData{" +
                "resolutionInfo=" + resolutionInfo +
                ", interactiveTalkInfo=" + interactiveTalkInfo +
                ", tipsInfo=" + tipsInfo +
                ", setDataInfo=" + setDataInfo +
                ", introVideoInfo=" + introAnimationInfo +
                ", speedTestInfo=" + speedMeasurementInfo +
                ", introImageInfo=" + introImageInfo +
                ", recommendInfo=" + recommendInfo +
                ", minimumBitRate=" + minimumBitRate +
                '}';
    }
}
