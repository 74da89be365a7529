/*
 * Process-wide list of retry rules. Each rule has an error code, an action id, a maximum retry
 * count, a delay and a running retry counter; reset sets every counter back to zero.
 */
package com.privilin.hmcp.beans;

import java.util.List;

public class RetryErrorcodeConfig {

    public static List<RetryErrorcodeBean> requestRetryConfigList;

    public static void reset() {
        // A null or empty list makes reset do nothing.
        if (requestRetryConfigList != null && requestRetryConfigList.size() > 0) {
            for (RetryErrorcodeBean errcodeBean : requestRetryConfigList) {
                errcodeBean.currentRetryTimes = 0;
            }
        }
    }

    public static class RetryErrorcodeBean {
        public String errorCode;
        public int actionId;
        public int retryMaxTimes;
        public int retryDelayTime;
        public int currentRetryTimes = 0;

    }
}
