package com.privilin.hmcp.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of an error handed to the player status callback. Each entry becomes a field of the
 * callback JSON; "errorCode" holds a String such as "code-cid".
 */
public class ErrorInfo {

    private final Map<String, Object> errorMap = new LinkedHashMap<>();

    /**
     * The live map, in insertion order; callers add the entries to report.
     */
    public Map<String, Object> getErrorMap() {
        return errorMap;
    }
}
