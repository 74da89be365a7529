/*
 * Delivers one ContronResult object through its single callback method.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.ContronResult;

public interface OnGetContronResultListener {
    void getContronResult(ContronResult contronResult);
}
