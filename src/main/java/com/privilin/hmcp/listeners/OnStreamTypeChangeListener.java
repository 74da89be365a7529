/*
 * Passes a SwitchStreamTypeData object when the stream type changes.
 */
package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.SwitchStreamTypeData;

public interface OnStreamTypeChangeListener {
    void onChange(SwitchStreamTypeData switchStreamTypeData);
}
