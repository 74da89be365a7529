/*
 * Request parameters for the device id call: a type value and an environment type.
 */
package com.privilin.hmcp.beans;

public class DeviceIdParameters implements IParameter {
    public int type;
    public String envType;
}
