package com.privilin.hmcp.volley.toolbox;

import com.privilin.hmcp.volley.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading a response body.
 */
public final class NetworkUtility {
    private static final int BUFFER_SIZE = 1024;

    private NetworkUtility() {
    }

    /**
     * Reads the whole body (sized by the Content-Length hint) and closes the stream. A response
     * without a body stream is a ServerError.
     */
    public static byte[] responseToBytes(HttpResponse response, ByteArrayPool pool) throws IOException, ServerError {
        InputStream in = response.getContent();
        if (in == null) {
            throw new ServerError();
        }
        int length = response.getContentLength();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(length > 0 ? length : BUFFER_SIZE);
        byte[] buffer = pool.getBuf(BUFFER_SIZE);
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
            pool.returnBuf(buffer);
        }
    }
}
