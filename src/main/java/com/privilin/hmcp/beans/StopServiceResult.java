/*
 * Stop-service result that adds an integer status to BaseResult.
 */
package com.privilin.hmcp.beans;

public class StopServiceResult extends BaseResult {
    public int status;
}
