/*
 * Resolves a host name to an address in a Runnable and keeps either the address or the failure
 * message behind synchronized accessors. This lets a thread other than the resolver read the
 * outcome. A URL's host can be extracted with Uri.parse.
 */
package com.privilin.hmcp.utils;

import android.net.Uri;

import java.net.InetAddress;

public class NetTestUtil {

    public static final String TAG = "NetTestUtil";

    @Deprecated
    public void isNetWorkAvailableOfDNS(final String host, final Comparable<String> dns) {
        if (dns != null) {
            dns.compareTo("Deprecated api.");
        }
    }


    private String getHostName(String url) {
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

    private class DNSParse implements Runnable {
        private String hostname;
        private InetAddress address;
        private String error;


        public DNSParse(String hostname) {
            this.hostname = hostname;
        }

        @Override
        public void run() {
            try {
                set(InetAddress.getByName(hostname));
            } catch (Exception e) {
                setError(e.getLocalizedMessage());
                LogUtils.e(TAG, "DNSParse: " + e.getLocalizedMessage());
            }
        }

        public synchronized void set(InetAddress address) {
            this.address = address;
        }

        public synchronized void setError(String error) {
            this.error = error;
        }

        public synchronized String get() {
            // Returns the resolved address's toString form if resolution succeeded, otherwise the
            // stored error message, or null before run has stored either.
            return this.address != null ? this.address.toString() : this.error;
        }
    }
}
