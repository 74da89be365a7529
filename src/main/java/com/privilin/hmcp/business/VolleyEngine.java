/*
 * Sends Volley requests through one RequestQueue built in the constructor. Its HurlStack uses an
 * SSL socket factory that trusts one CA certificate. That certificate comes from HmcpManager when
 * it has one, otherwise from the asset https_certificate.pem. If building the SSL context throws
 * one of the caught exceptions, initSSLSocketFactory returns null and the HurlStack is built with
 * null.
 */
package com.privilin.hmcp.business;

import android.content.Context;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.volley.Request;
import com.privilin.hmcp.volley.RequestQueue;
import com.privilin.hmcp.volley.toolbox.HurlStack;
import com.privilin.hmcp.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VolleyEngine implements INetworkEngine<Request> {
    private static final String TAG = VolleyEngine.class.getSimpleName();
    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * Passed to KeyManagerFactory.init; the key store it unlocks holds only a certificate entry.
     */
    private static final String CLIENT_KEY_PASSWORD = "CLIENT_KEY_PASSWORD_PLACEHOLDER";

    public VolleyEngine(Context context) {
        this.mContext = context;
        // The queue is built during construction, so getRequest can add to it immediately
        // afterward.
        init();
    }

    @Override
    public void getRequest(Request request) {
        // Null requests are ignored, and so are all requests while the queue is null.
        if (null == request) return;
        if (null != mRequestQueue) {
            // Each request's retry policy is replaced with HmRetryPolicy built from
            // Constants.RETRY_CONFIG before queuing.
            request.setRetryPolicy(new HmRetryPolicy(Constants.RETRY_CONFIG, false));
            mRequestQueue.add(request);
        }
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    private void init() {
        SSLSocketFactory sslSocketFactory = initSSLSocketFactory(mContext);
        HurlStack hurlStack = new HurlStack(null, sslSocketFactory);
        // The queue is built on the application context rather than the context given to the
        // constructor.
        mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), hurlStack);
    }

    private SSLSocketFactory initSSLSocketFactory(Context context) {
        Certificate ca = null;
        try {
            // A certificate supplied through HmcpManager takes precedence over the bundled asset.
            if (HmcpManager.getInstance().getCertificate() != null) {
                LogUtils.d(TAG, "initSSLSocketFactory HmcpManager Certificate:");
                ca = HmcpManager.getInstance().getCertificate();
            } else {
                LogUtils.d(TAG, "initSSLSocketFactory asstes certificate");
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // The finally block closes the asset stream even when parsing fails; close errors
                // are ignored.
                InputStream caInput = context.getApplicationContext().getAssets().open("https_certificate.pem");
                try {
                    ca = cf.generateCertificate(caInput);
                } finally {
                    try {
                        caInput.close();
                    } catch (IOException ignore) {
                        /** ignore */
                    }
                }
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType =KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments creates an empty key store, which then holds one trusted
            // entry under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The trust managers accept only server chains that lead to that single CA.
            tmf.init(keyStore);

            String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();

            char[] password = CLIENT_KEY_PASSWORD.toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
            try {
                // An UnrecoverableKeyException is ignored, and setup goes on to build the SSL
                // context.
                kmf.init(keyStore, password);
            } catch (UnrecoverableKeyException ignore) {
                /** ignore */
            }

            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the SSLContext use its default source of randomness.
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | KeyManagementException e) {
            /** ignore */
        }
        // Reached only when one of the caught exceptions interrupted the setup above.
        return null;

    }
}
