/*
 * Contract for a per-operation worker: check filters the source files, execute runs the transfer
 * over a web socket, interrupt stops it, and getStatus reports whether it is busy.
 */
package com.privilin.hmcp.cloud;

import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.beans.CloudFileConfig;
import com.privilin.hmcp.business.IWebSocket;

import java.util.List;

public interface ICloudFile {
    void check(List<CloudFile> sourceFiles, IFileCheckListener checkListener);

    void execute(IWebSocket webSocket, List<InternalCloudFile> sourceFiles, CloudFileConfig config, IWorkListener workListener);

    void interrupt();

    WorkStatus getStatus();
}
