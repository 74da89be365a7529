/*
 * Request parameters carrying user info, the cloud machine id, proto data, a tip, the SDK type,
 * cToken, playing time and SDK ability values. fastjson serializes cloudId under the key "cid".
 * toString writes each field as name:value followed by "; " for logging.
 */
package com.privilin.hmcp.beans;

import com.alibaba.fastjson.annotation.JSONField;

public class RequestUpdataUID implements IParameter {

    public UserInfo2 userInfo;

    /**
     * 云机 ID
     */
    @JSONField(name = "cid")
    public String cloudId;

    public String protoData;
    public String tip;
    public int sdkType;
    public String cToken;
    public long playingTime;
    public long[] sdkAbility;


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // userInfo is appended through its own toString; a null value prints as "null".
        sb.append("UserInfo:").append(userInfo).append("; ");
        sb.append("cloudId:").append(cloudId).append("; ");
        sb.append("playingTime:").append(playingTime).append("; ");
        sb.append("sdkType:").append(sdkType).append("; ");
        sb.append("tip:").append(tip).append("; ");
        sb.append("protoData:").append(protoData).append("; ");
        sb.append("cToken:").append(cToken).append("; ");
        sb.append("sdkAbility:");
        sb.append("[");
        // Every sdkAbility entry is printed, with a comma between entries and none after the last.
        // For example, {3,5} gives sdkAbility:[3,5]; and a null or empty array gives
        // sdkAbility:[]; .
        if(sdkAbility != null && sdkAbility.length > 0){
            for(int i = 0; i < sdkAbility.length; i++){
                sb.append(sdkAbility[i]).append(i == sdkAbility.length-1 ? "" : ",");
            }
        }
        sb.append("]").append("; ");

        return sb.toString();
    }
}
