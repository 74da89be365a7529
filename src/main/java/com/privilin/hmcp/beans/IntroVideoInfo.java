/*
 * Describes an intro video by name, URL, play time and version, all plain strings. The fields are
 * public and have getters but no setters, and nothing here parses playTime.
 */
package com.privilin.hmcp.beans;

public class IntroVideoInfo {
    public String name;
    public String url;
    public String playTime;
    public String version;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getVersion() {
        return version;
    }
}
