/*
 * Holds the request for the second cloud-app creation flow in public fields that fastjson
 * serializes. @JSONField maps cloudId to cid and appName to pkgName, whereas
 * GetCloudServiceParameters spells the package key pakName, so the two requests must not share a
 * key name. UserInfo2, IntentExtraData and a fastjson JSONObject travel as nested objects.
 * toString lists nearly every field for logging.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 创建云游戏流程v2
 */
public class GetCloudServiceParametersV2 implements IParameter {


    public String extraId;//业务侧提供唯一标识
    public UserInfo2 userInfo;//用户信息
    @JSONField(name = "cid")
    public String cloudId;//应用ID
    @JSONField(name = "pkgName")
    public String appName;//包名
    public String appChannel;//上层应用渠道标识
    public String channel;
    public String cToken;//分配资源需要的cToken
    public String configInfo;//分配资源需要的 configInfo
    public String envType;
    /**
     * priority is a long here but an int in GetCloudServiceParameters, so a value copied from that
     * class widens without loss.
     */
    public long priority;//实例分配优先级
    public long playingTime;//拖延时间
    public int orientation;//横竖屏 1 横屏 0 竖屏
    public int clientType;//0 大屏， 1 手机端， 2 平板端 3 电视端
    public String resolution;//分辨率
    public String payStr;//支付信息
    public int bitRate;//码率
    public int frameRate;//帧率
    public String resolutionName;//分辨率名称
    public String resolutionValue;//分辨率对应的高宽值 1280X720
    public String deviceType;//设备类型
    public boolean isArchive;
    public String protoData;
    public long noInputTimeout;//用户无操作触发自动结束云应用时间
    public String clientISP;//用户运营商标志
    public String clientProvince;//用户省
    public String clientCity;//用户城市
    public boolean syncRefresh;
    public boolean ahead;//注册接口是否是提前注册
    public String viewResolution;//视频画面分辨率
    public String routingIp;
    public List<String> streamingTypes;
    public boolean support2k;//支持2k分辨率
    public int imeType;
    public String archiveFromUserId;//录制分享的userId
    public String archiveFromBid;//录制分享的bid

    public boolean demoTest;
    /**
     * These two ids are boxed so they can stay null when no specific target is chosen. The
     * primitive fields always carry a value, which is 0 or false when unset.
     */
    public Integer demoTestInterfaceId;//指定interfaceId
    public Integer demoTestInstanceId;//指定instanceId
    public boolean freeFlowTag;//是否是免流调度
    /**
     * Being an array, it is formatted with Arrays.toString in toString, so its elements show
     * rather than the array's identity.
     */
    public long[] sdkAbility;//sdk端能力值
    public int componentType;//组件类型
    public String action;
    public String componentName;//组件名称
    public IntentExtraData extraData;
    /**
     * A raw Map, and the one field that toString leaves out.
     */
    public Map richData;
    /**
     * This is the only field with an explicit initializer. It equals the default false, so the
     * flag stays off unless a caller sets it.
     */
    public boolean h264SeiDataReportEnable = false;
    /**
     * A fastjson JSONObject, so it is embedded as a nested JSON object when the request is
     * serialized.
     */
    public JSONObject sdkUserDeviceInfo;
    public boolean isReapply;
    public float anomalousLeft;
    public float anomalousRight;

    @Override
    public String toString() {
        // freeFlowTag is printed under the label isFreeFlowTag. extraData and userInfo print
        // through their own toString.
        return "GetCloudServiceParametersV2{" +
                "extraId='" + extraId + '\'' +
                ", userInfo=" + userInfo +
                ", cloudId='" + cloudId + '\'' +
                ", appName='" + appName + '\'' +
                ", appChannel='" + appChannel + '\'' +
                ", channel='" + channel + '\'' +
                ", cToken='" + cToken + '\'' +
                ", configInfo='" + configInfo + '\'' +
                ", envType='" + envType + '\'' +
                ", priority=" + priority +
                ", playingTime=" + playingTime +
                ", orientation=" + orientation +
                ", clientType=" + clientType +
                ", resolution='" + resolution + '\'' +
                ", payStr='" + payStr + '\'' +
                ", bitRate=" + bitRate +
                ", frameRate=" + frameRate +
                ", resolutionName='" + resolutionName + '\'' +
                ", resolutionValue='" + resolutionValue + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", isArchive=" + isArchive +
                ", protoData='" + protoData + '\'' +
                ", noInputTimeout=" + noInputTimeout +
                ", clientISP='" + clientISP + '\'' +
                ", clientProvince='" + clientProvince + '\'' +
                ", clientCity='" + clientCity + '\'' +
                ", syncRefresh=" + syncRefresh +
                ", ahead=" + ahead +
                ", viewResolution='" + viewResolution + '\'' +
                ", routingIp='" + routingIp + '\'' +
                ", streamingTypes=" + streamingTypes +
                ", support2k=" + support2k +
                ", imeType=" + imeType +
                ", archiveFromUserId='" + archiveFromUserId + '\'' +
                ", archiveFromBid='" + archiveFromBid + '\'' +
                ", demoTest=" + demoTest +
                ", demoTestInterfaceId=" + demoTestInterfaceId +
                ", demoTestInstanceId=" + demoTestInstanceId +
                ", isFreeFlowTag=" + freeFlowTag +
                ", sdkAbility=" + Arrays.toString(sdkAbility) +
                ", componentType=" + componentType +
                ", action='" + action + '\'' +
                ", componentName='" + componentName + '\'' +
                ", extraData=" + extraData +
                ", h264SeiDataReportEnable=" + h264SeiDataReportEnable +
                ", sdkUserDeviceInfo=" + sdkUserDeviceInfo +
                ", isReapply=" + isReapply +
                ", anomalousLeft=" + anomalousLeft +
                ", anomalousRight=" + anomalousRight +
                '}';
    }
}
