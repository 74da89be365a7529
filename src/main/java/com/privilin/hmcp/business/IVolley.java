/*
 * Declares a client that holds a base URL, posts a serializable body parsed into a given class,
 * and can be stopped or cleared.
 */
package com.privilin.hmcp.business;

import com.privilin.hmcp.listeners.OnVolleyListener;

import java.io.Serializable;

public interface IVolley {

    void setURL(String URL);

    void setIsStop(boolean isStop);

    void clear();

    void postRequest(String interfaceUrl, Serializable object, Class classOfT, OnVolleyListener onVolleyListener);

    void setResponseFlag(boolean responseFlag);
}
