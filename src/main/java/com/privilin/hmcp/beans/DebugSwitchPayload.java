/*
 * Debug-panel switch payload that carries a single time value.
 */
package com.privilin.hmcp.beans;

/**
 * debug模式面板 debug模式开关实体
 */
public class DebugSwitchPayload extends Payload {
     public long time;
}
