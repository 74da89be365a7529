/*
 * Holds two strings, k and v; toString labels them key and value.
 */
package com.privilin.hmcp.beans;

public class CommonMeta {
    public String k;
    public String v;

    @Override
    public String toString() {
        return "CommonMeta{" +
                "key='" + k + '\'' +
                ", value='" + v + '\'' +
                '}';
    }
}
