package com.privilin.hmcp.volley.toolbox;

import com.privilin.hmcp.volley.Header;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Status, headers and the still unread body stream of one HTTP answer.
 */
public final class HttpResponse {
    private final int mStatusCode;
    private final List<Header> mHeaders;
    private final int mContentLength;
    private final InputStream mContent;

    public HttpResponse(int statusCode, List<Header> headers, int contentLength, InputStream content) {
        mStatusCode = statusCode;
        mHeaders = headers;
        mContentLength = contentLength;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public List<Header> getHeaders() {
        return Collections.unmodifiableList(mHeaders);
    }

    /**
     * -1 when unknown.
     */
    public int getContentLength() {
        return mContentLength;
    }

    /**
     * Null when the answer has no body.
     */
    public InputStream getContent() {
        return mContent;
    }
}
