package com.privilin.hmcp.volley;

/**
 * One HTTP header; a name may occur more than once in a response.
 */
public final class Header {
    private final String mName;
    private final String mValue;

    public Header(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
