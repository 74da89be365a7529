/*
 * Delivers one GetSwitchStreamTypeResult object through its single callback method.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.GetSwitchStreamTypeResult;

public interface OnGetSwitchStreamTypeResultListener {
    void getSwitchStremTypeResult(GetSwitchStreamTypeResult switchStremTypeResult);
}
