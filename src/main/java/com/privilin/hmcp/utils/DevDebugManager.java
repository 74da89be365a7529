/*
 * Lazily created process-wide holder for one DevDebugConfig, which is itself created with defaults
 * on first read if none was set.
 */
package com.privilin.hmcp.utils;

import com.privilin.hmcp.beans.DevDebugConfig;

public class DevDebugManager {

    private static DevDebugManager mDevDebugManager=null;

    private DevDebugConfig mDevDebugConfig;

    private DevDebugManager(){}

    public static DevDebugManager getInstance(){
        if(mDevDebugManager==null){
            synchronized (DevDebugManager.class){
                if(mDevDebugManager==null){
                    mDevDebugManager=new DevDebugManager();
                }
            }
        }
        return mDevDebugManager;
    }

    public DevDebugConfig getDevDebugConfig() {
        // After setDevDebugConfig(null), the next read creates a fresh default config.
        if(mDevDebugConfig==null)mDevDebugConfig=new DevDebugConfig();
        return mDevDebugConfig;
    }

    public void setDevDebugConfig(DevDebugConfig mDevDebugConfig) {
        this.mDevDebugConfig = mDevDebugConfig;
    }
}
