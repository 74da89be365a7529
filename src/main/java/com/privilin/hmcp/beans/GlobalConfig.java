/*
 * Reads input-method settings from a string-to-string config map, and holds a screenshot flag and
 * a config map in public fields. Both parsers take the map as an argument and do not read the
 * configs field.
 */
package com.privilin.hmcp.beans;

import com.privilin.hmcp.utils.LogUtils;

import java.util.HashMap;

public class GlobalConfig {

    private static final String TAG = "GlobalConfig";
    public boolean rtcSurfaceRendererScreenShotEnable = false;
    public HashMap<String, String> configs;

    /**
     * 解析客户端输入法类型开关
     * @param configs 配置
     */
    public boolean parseClientImeTypeEnable(HashMap<String, String> configs) {
        boolean enable = false;
        if (configs.containsKey("client_ime_type_enable")) {
            String imeTypeEnable = configs.get("client_ime_type_enable");
            LogUtils.d(TAG, "client_ime_type-> enable: " + imeTypeEnable);
            // Only the exact text "1" turns the switch on. "true", " 1", a null value or a missing
            // key all give false.
            enable = "1".equals(imeTypeEnable);
        } else {
            LogUtils.d(TAG, "client_ime_type-> client_ime_type_enable is not config");
        }
        return enable;
    }

    public int getServerImeType(HashMap<String, String> configs) {
        int imeType = 0;
        if (configs.containsKey("ime_type")) {
            try {
                // A missing key, a key mapped to null, or text such as "abc" leaves the result at
                // 0. A null map throws before any lookup in either method.
                imeType = Integer.parseInt(configs.get("ime_type"));
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "ime_typeerror:" + e.getLocalizedMessage());
            }
        }
        return imeType;
    }
}
