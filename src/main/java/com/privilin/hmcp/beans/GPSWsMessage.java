/*
 * Hands its validity check to GPSData.isValid on the inherited data.
 */
package com.privilin.hmcp.beans;

/**
 * 接收来自服务器的GPS消息
 */
public class GPSWsMessage extends BaseWsMessage<GPSData> {

	@Override
	public boolean dataIsValid() {
		return GPSData.isValid(this.data);
	}
}
