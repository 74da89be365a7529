/*
 * Counts finished threads; notifyDone increments under the object lock and returns the new count.
 */
package com.privilin.hmcp.utils;

public class ThreadProgressTracker {
    private volatile int numThreadsDone = 0;

    public synchronized int getThreadsDone() {
        return numThreadsDone;
    }

    public synchronized int notifyDone() {
        return ++numThreadsDone;
    }
}
