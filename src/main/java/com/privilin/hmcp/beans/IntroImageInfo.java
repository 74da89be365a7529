/*
 * Holds one image URL in a public field with a matching getter.
 */
package com.privilin.hmcp.beans;

public class IntroImageInfo {
    public String url;

    public String getUrl() {
        return url;
    }
}
