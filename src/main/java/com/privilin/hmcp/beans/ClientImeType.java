package com.privilin.hmcp.beans;

/**
 * The IME type the app asked for in play(): 0 local, 1 instance, -1 none. imeTypeSource keeps
 * the app's value after imeType is replaced by the server's.
 */
public class ClientImeType {
    public int imeType = -1;
    public int imeTypeSource = -1;

    @Override
    public String toString() {
        return "ClientImeType{imeType=" + imeType + ", imeTypeSource=" + imeTypeSource + '}';
    }
}
