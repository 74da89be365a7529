// Stand-in (own code, written from the SDK's callers) for the WebRTC build's exception formatter.
package org.webrtc.haima.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the WebRTC build's org.webrtc.haima.util.ExceptionUtils: a throwable as text with its
 * stack trace, for logging.
 */
public class ExceptionUtils {
    public static String toString(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
