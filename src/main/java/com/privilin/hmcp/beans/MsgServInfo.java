package com.privilin.hmcp.beans;

/**
 * The "msgServInfo" of the control (221) reply: the same object as MessageServerInfo.
 */
public class MsgServInfo extends MessageServerInfo {
}
