/*
 * Device details sent with requests. Only androidId is filled in here, from the system settings of
 * the given Context; the other fields start as null.
 */
package com.privilin.hmcp.beans;

import android.content.Context;
import android.provider.Settings;

import java.io.Serializable;

public class AndroidInfo implements Serializable {
    public AndroidInfo(Context context) {
        // Concatenating an empty string makes androidId a String in every case: a null lookup
        // result becomes the text "null".
        this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
    }

    public String androidId;
    public String apn;
    public String phonenum;
    public String macAddress;
    public String bluetoothMac;
}
