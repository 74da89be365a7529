/*
 * Delivers the finished trace route output as a raw, untyped List.
 */
package com.privilin.hmcp.listeners;

import java.util.List;

public interface OnTraceRouteListener {
    void netFinished(List result);
}
