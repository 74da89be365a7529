/*
 * Pairs a pending Future with a mutable integer count.
 */
package com.privilin.hmcp.beans;

import java.util.concurrent.Future;

public class FutureCount {
    public Future future;
    public int count;
}
