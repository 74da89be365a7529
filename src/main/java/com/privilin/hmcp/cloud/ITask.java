/*
 * A single transfer run, started with files and a listener, that can be stopped and has an int
 * status.
 */
package com.privilin.hmcp.cloud;

import java.util.List;

public interface ITask {
    int getStatus();

    void start(List<InternalCloudFile> sourceFiles, IWorkListener workListener);

    void stop();

    boolean isRunning();
}
