// Stand-in (own code, written from the SDK's callers) for the network diagnosis library's listener.
package com.netease.LDNetDiagnoService;

import java.util.List;

/**
 * Stand-in for the network diagnosis library's listener (com.netease.LDNetDiagnoService): progress
 * lines, then the whole log with the hop lines (List of String, one per TTL).
 */
public interface LDNetDiagnoListener {
    void OnNetDiagnoFinished(String log, List traceRouteList);

    void OnNetDiagnoUpdated(String log);
}
