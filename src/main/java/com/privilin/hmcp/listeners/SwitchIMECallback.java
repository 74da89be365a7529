package com.privilin.hmcp.listeners;

public interface SwitchIMECallback {
    /**
     * @param result      result code of the switch
     * @param description the switch result as a JSON string
     */
    void onSwitchIMEResult(int result, String description);
}
