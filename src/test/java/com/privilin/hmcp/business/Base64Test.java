package com.privilin.hmcp.business;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Base64.decodeFast on line-wrapped text (76 chars and CRLF a line).
 */
public class Base64Test {

    /** A wrapped region that starts inside a larger text decodes like the text alone. */
    @Test
    public void decodesWrappedRegionAtAnOffset() {
        byte[] bytes = new byte[114];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        String wrapped = java.util.Base64.getMimeEncoder().encodeToString(bytes);
        String text = "data:" + wrapped + ";";
        int off = "data:".length();

        assertArrayEquals(bytes, Base64.decodeFast(text.toCharArray(), off, wrapped.length()));
        assertArrayEquals(bytes, Base64.decodeFast(text, off, wrapped.length()));
    }
}
