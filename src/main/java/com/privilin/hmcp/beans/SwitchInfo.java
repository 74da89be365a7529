/*
 * A named switch whose value is kept as a string in enable; toString prints both in quotes.
 */
package com.privilin.hmcp.beans;

public class SwitchInfo {

    public String name;         // 开关名
    public String enable;       // 开关值

    @Override
    public String toString() {
        return "SwitchInfo{" +
                "name='" + name + '\'' +
                ", enable='" + enable + '\'' +
                '}';
    }
}
