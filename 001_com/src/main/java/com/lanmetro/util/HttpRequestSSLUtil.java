/*
 * Gives an HttpsURLConnection a trust manager and host name verifier built anew on each call. The
 * platform's default trust manager checks the server certificate first. If that fails, the leaf
 * certificate is still accepted when it equals the one CertificateHelper holds for this server id.
 * It is also accepted, and saved, when the caller passed certificatePass or the id is on the white
 * list. Either kind of acceptance sets a flag the host name verifier reads, so such a connection
 * skips the host name check.
 */
package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Sets up an HTTPS connection to a NAS. A certificate the system trusts passes; so does the one
 * the user accepted for this server (CertificateHelper). When the user chose to go on with this
 * server's certificate (certificatePass), or the server is on the white list, the certificate is
 * accepted and remembered. Verifier state 0 turns off the host name check.
 */
public class HttpRequestSSLUtil {
    public static final int VERIFIER_OFF = 0;
    public static final int VERIFIER_ON = 1;

    private final String mServerId;
    private final boolean mCertificatePass;
    /**
     * Read when the verifier runs, not when setConnectionInfo runs, so a change made before the
     * handshake still applies; any value other than VERIFIER_OFF keeps the check on.
     */
    private int mVerifierState = VERIFIER_ON;

    public HttpRequestSSLUtil(Context context, String serverId, boolean certificatePass) {
        if (context != null) {
            CertificateHelper.setContext(context);
        }
        // A null id becomes empty, so CertificateHelper lookups and saves always get a string.
        mServerId = serverId != null ? serverId : "";
        mCertificatePass = certificatePass;
    }

    public void setVerifierState(int state) {
        mVerifierState = state;
    }

    private boolean acceptsUnknownCertificate() {
        return mCertificatePass || CertificateHelper.isWhiteList(mServerId);
    }

    public void setConnectionInfo(HttpsURLConnection connection) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager systemTrust = null;
        // If several X509 managers come back, the last one wins; if none does, system stays null
        // and every server certificate falls through to the checks in the catch block.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                systemTrust = (X509TrustManager) manager;
            }
        }
        final X509TrustManager system = systemTrust;
        // A one-element array, so the anonymous trust manager can set a flag the verifier reads
        // later; it is made inside this call, so each connection gets its own.
        final boolean[] acceptedByUser = {false};
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (system != null) {
                    system.checkClientTrusted(chain, authType);
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    if (system == null) {
                        throw new CertificateException("No system trust store");
                    }
                    system.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // Only the leaf certificate chain[0] is compared or saved; the rest of the
                    // chain is not looked at.
                    X509Certificate known = CertificateHelper.getCertification(mServerId);
                    if (chain != null && chain.length > 0 && known != null && known.equals(chain[0])) {
                        acceptedByUser[0] = true;
                        return;
                    }
                    if (chain != null && chain.length > 0 && acceptsUnknownCertificate()) {
                        // Once saved, the certificate passes later connections through the
                        // equality check above, even without certificatePass.
                        CertificateHelper.saveCertification(mServerId, chain[0]);
                        acceptedByUser[0] = true;
                        return;
                    }
                    DebugLog.log("Certificate not trusted for server " + mServerId);
                    // Rethrows the system's own failure, so the handshake fails with its reason.
                    throw e;
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system != null ? system.getAcceptedIssuers() : new X509Certificate[0];
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source means the
        // default one is used.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // A certificate the user accepted names the NAS, not the address it is reached on.
                return mVerifierState == VERIFIER_OFF || acceptedByUser[0] || defaultVerifier.verify(hostname, session);
            }
        });
    }
}
