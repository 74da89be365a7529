/*
 * Performs a request over HttpURLConnection. It rewrites the URL, merges headers and writes any
 * body, then collects the status and every header value into an HttpResponse. When a body stream
 * is returned, the connection stays open until that stream is closed. On every other path,
 * exceptions included, the finally block disconnects it. Error statuses still yield a body, read
 * from the error stream.
 */
package com.privilin.hmcp.volley.toolbox;

import com.privilin.hmcp.volley.AuthFailureError;
import com.privilin.hmcp.volley.Header;
import com.privilin.hmcp.volley.Request;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * BaseHttpStack over HttpURLConnection. Connect and read timeouts are the request's current
 * timeout; closing the body stream releases the connection.
 */
public class HurlStack extends BaseHttpStack {

    public interface UrlRewriter {
        /**
         * The URL to use instead, or null to block the request.
         */
        String rewriteUrl(String originalUrl);
    }

    private final UrlRewriter mUrlRewriter;
    private final SSLSocketFactory mSslSocketFactory;

    public HurlStack() {
        this(null, null);
    }

    /**
     * A null factory keeps the platform default for https.
     */
    public HurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        mUrlRewriter = urlRewriter;
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        String url = request.getUrl();
        if (mUrlRewriter != null) {
            url = mUrlRewriter.rewriteUrl(url);
            if (url == null) {
                throw new IOException("URL blocked by rewriter: " + request.getUrl());
            }
        }
        // additionalHeaders are put last, so they replace request headers with exactly the same
        // key.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);

        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Copies the process-wide follow-redirects setting onto this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // The timeout comes from the retry policy, so a retried attempt uses the grown timeout.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if (mSslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }
        // Becomes true only once the body stream is handed off. Until then, any return or
        // exception disconnects in finally.
        boolean keepConnection = false;
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only POST is mapped; every other method code is sent as GET.
            connection.setRequestMethod(methodName(request.getMethod()));
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // The default content type is added only when no header has exactly the key
                // "Content-Type".
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                // try-with-resources closes the output stream after the body is written.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int responseCode = connection.getResponseCode();
            // -1 means the answer could not be read as HTTP; RequestQueue treats the IOException
            // as final.
            if (responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection lists the status line under a null key, so it is skipped. Each
                // value of a repeated header becomes its own Header.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new Header(entry.getKey(), value));
                    }
                }
            }
            // 1xx, 204 and 304 answers carry no body, so the content is null and RequestQueue uses
            // an empty array.
            if (!hasResponseBody(responseCode)) {
                return new HttpResponse(responseCode, responseHeaders, -1, null);
            }
            InputStream in;
            // getInputStream throws for error statuses such as 404; the error stream then holds
            // the body.
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            // Both streams can be absent, and then the answer is treated as having no body.
            if (in == null) {
                return new HttpResponse(responseCode, responseHeaders, -1, null);
            }
            keepConnection = true;
            // Closing the body stream also disconnects, so whoever reads the body is responsible
            // for closing it.
            InputStream content = new FilterInputStream(in) {
                @Override
                public void close() throws IOException {
                    super.close();
                    connection.disconnect();
                }
            };
            // getContentLength gives -1 when the length is unknown, which matches HttpResponse's
            // rule.
            return new HttpResponse(responseCode, responseHeaders, connection.getContentLength(), content);
        } finally {
            if (!keepConnection) {
                connection.disconnect();
            }
        }
    }

    private static boolean hasResponseBody(int responseCode) {
        // For example, 101 gives false, 200 gives true and 204 gives false.
        return !(100 <= responseCode && responseCode < 200)
                && responseCode != HttpURLConnection.HTTP_NO_CONTENT
                && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private static String methodName(int method) {
        return method == Request.Method.POST ? "POST" : "GET";
    }
}
