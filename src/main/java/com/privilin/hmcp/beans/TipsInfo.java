/*
 * A tip made of an id and a string value v, both public, with read-only getters and a toString for
 * logging.
 */
package com.privilin.hmcp.beans;

public class TipsInfo {
    public String id;
    public String v;

    public String getId() {
        return id;
    }

    public String getV() {
        return v;
    }

    @Override
    public String toString() {
        return "TipsInfo{" +
                "id='" + id + '\'' +
                ", v='" + v + '\'' +
                '}';
    }
}
