/*
 * Base type for video delay records; each concrete subclass supplies its own report text through
 * toReportString.
 */
package com.privilin.hmcp.beans;

public abstract class AbsVideoDelayInfo {
    public abstract String toReportString();
}
