package com.privilin.hmcp.business;

/**
 * Sends a request of type T.
 */
public interface INetworkEngine<T> {

    void getRequest(T request);
}
