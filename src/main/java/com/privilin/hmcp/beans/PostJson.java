package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Body of every SaaS request: the plain action, and client, device and data each AES-encrypted
 * with passwordKey, which travels with them.
 */
public class PostJson implements Serializable {

    private static final long serialVersionUID = 1L;

    public ActionInfo action;
    public String client;
    public String device;
    public String data;
    public String language;

    public String passwordKey;

    @Override
    public String toString() {
        return "PostJson{" +
                "action=" + action +
                ", client='" + client + '\'' +
                ", device='" + device + '\'' +
                ", data='" + data + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
