/*
 * Holds the SDK's ability bit field sent as JSON on the transfer socket. The field is private, so
 * JSON binding by bean properties goes through this getter and setter, and their names must keep
 * matching the key.
 */
package com.privilin.hmcp.beans;

/**
 * Ability bits exchanged on the transfer socket, {"hm_sys_config_channelType_ability":n}; bit 0
 * is channel-type support.
 */
public class MsgSdkAbility {
    private long hm_sys_config_channelType_ability;

    public long getHm_sys_config_channelType_ability() {
        return hm_sys_config_channelType_ability;
    }

    public void setHm_sys_config_channelType_ability(long hm_sys_config_channelType_ability) {
        this.hm_sys_config_channelType_ability = hm_sys_config_channelType_ability;
    }

    @Override
    public String toString() {
        return "MsgSdkAbility{hm_sys_config_channelType_ability=" + hm_sys_config_channelType_ability + '}';
    }
}
