package com.privilin.hmcp;

/**
 * Internal debug switches.
 */
public class ConstantsInternal {

    /** Also hand sys-config notify states to the app as scene states. */
    public static boolean IS_HM_SYS_CONFIG_NOTIFY_DEBUG_MODE = false;
}
