/*
 * Result that adds a cid field to the fields of BaseResult.
 */
package com.privilin.hmcp.beans;

public class RequestReleaseCidResult extends BaseResult {

    public String cid;
}
