/*
 * Supplies TLS setup for Volley. generate returns a HurlStack that, on each connection, tries to
 * install a socket factory built from a CA certificate placed in a BKS keystore, along with a
 * hostname verifier that defers to the platform default. getWrappedTrustManagers wraps the
 * keystore's first trust manager so that the leaf certificate's validity dates are checked before
 * delegating. If any part of the factory or verifier setup throws, the connection keeps its
 * defaults. nuke replaces the process-wide default HttpsURLConnection socket factory.
 */
package com.velnovo.bazili.lib.oracle;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@SuppressWarnings("unused")
public class SSL {

    /**
     * init with null key and trust managers uses the platform defaults. Every HttpsURLConnection
     * created afterwards uses this factory. Any exception is swallowed and null is returned.
     */
    public static SSLContext nuke() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            return sc;
        } catch (Exception e) {
        }
        return null;
    }

    static HurlStack generate(final Context context) {

        return new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast sits outside the try and needs an https URL. Only the factory and
                // verifier setup falls back on failure.
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    urlConnection.setSSLSocketFactory(getSSLSocketFactory(context));
                    urlConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception ignored) {

                }
                return urlConnection;
            }
        };
    }


    private static SSLSocketFactory getSSLSocketFactory(Context context) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // caInput is never assigned, so loading fails here and the connection keeps its default socket factory
        InputStream caInput = null;
        // generateCertificate throws on a null stream, so none of the following steps run, and
        // generate's catch leaves the connection unchanged.
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");

        // Loading with a null stream creates an empty keystore, which then holds only the "ca"
        // entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());


        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) throws Exception {
        // Only the first trust manager is wrapped, and it must be an X509TrustManager or the cast
        // throws.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        if (certs != null && certs.length > 0) {
                            // checkValidity throws if the first certificate is expired or not yet
                            // valid, before the delegate's own checks run.
                            certs[0].checkValidity();
                        }
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        if (certs != null && certs.length > 0) {
                            certs[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    private static HostnameVerifier getHostnameVerifier() throws Exception {
        return new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up on every call, so later changes to the default
                // apply here too.
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }


}
