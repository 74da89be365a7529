package com.privilin.hmcp.beans;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * IME switching state of a play: which IME the instance uses now (1 the instance IME, 0 the
 * local one), and which IMEs the instance has. Switching is supported only when the instance
 * lists both the instance IME and another (local) one.
 */
public class IMEConfig {

    public static final String INSTANCE_IME_NAME = "com.heshle.holderime/.HMHolderKeyboard";

    /** Seconds to wait for the ack of a switch. */
    public static final int SWITCH_IME_ACK_TIMEOUT = 5;

    private int currentIMEType;
    private List<String> imeList;
    private String localIMEName;

    /**
     * The instance starts with the server's "ime_type" (0 when absent or not a number).
     */
    public void parseConfig(HashMap<String, String> headers) {
        int imeType = 0;
        if (headers != null && headers.containsKey("ime_type")) {
            try {
                imeType = Integer.parseInt(headers.get("ime_type"));
            } catch (NumberFormatException e) {
                imeType = 0;
            }
        }
        currentIMEType = imeType;
    }

    /**
     * A client type (0 or 1) replaces the server's; -1 keeps it.
     */
    public void setClientImeType(int clientImeType) {
        if (clientImeType == 0 || clientImeType == 1) {
            currentIMEType = clientImeType;
        }
    }

    /**
     * The instance's IME ids; the first one that is not the instance IME is the local IME. null
     * clears both.
     */
    public void setIMEList(List<String> list) {
        imeList = list;
        localIMEName = null;
        if (list != null) {
            for (String ime : list) {
                if (!TextUtils.isEmpty(ime) && !INSTANCE_IME_NAME.equals(ime)) {
                    localIMEName = ime;
                    break;
                }
            }
        }
    }

    public boolean isSupportSwitchIME() {
        return imeList != null && imeList.contains(INSTANCE_IME_NAME) && !TextUtils.isEmpty(localIMEName);
    }

    public boolean isEnableSwitchIME() {
        return true;
    }

    public int getCurrentIMEType() {
        return currentIMEType;
    }

    public void setCurrentIMEType(int currentIMEType) {
        this.currentIMEType = currentIMEType;
    }

    public String getInstanceIMEName() {
        return INSTANCE_IME_NAME;
    }

    public String getLocalIMEName() {
        return localIMEName;
    }

    public int getSwitchIMEAckTimeout() {
        return SWITCH_IME_ACK_TIMEOUT;
    }
}
