/*
 * Failure report that adds no fields of its own and forwards all five error arguments to
 * ReportBaseFailed.
 */
package com.privilin.hmcp.beans;

public class ReportSaasFailed extends ReportBaseFailed {

    public ReportSaasFailed(String errorCode, String errorMsg, int httpStatusCode, String httpMsg, int timeoutMS) {
        super(errorCode, errorMsg, httpStatusCode, httpMsg, timeoutMS);
    }
}
