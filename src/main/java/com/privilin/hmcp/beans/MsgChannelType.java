package com.privilin.hmcp.beans;

/**
 * The channel type the SDK answers on the transfer socket, {"hm_sys_config_channelType":n}.
 */
public class MsgChannelType {
    private int hm_sys_config_channelType;

    public int getHm_sys_config_channelType() {
        return hm_sys_config_channelType;
    }

    public void setHm_sys_config_channelType(int hm_sys_config_channelType) {
        this.hm_sys_config_channelType = hm_sys_config_channelType;
    }

    @Override
    public String toString() {
        return "MsgChannelType{hm_sys_config_channelType=" + hm_sys_config_channelType + '}';
    }
}
