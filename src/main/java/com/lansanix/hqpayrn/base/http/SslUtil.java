/*
 * Builds a TLS socket factory and the matching X509 trust manager, optionally with client keys
 * from a BKS keystore. createSslConfig loads trust managers from the given certificate streams and
 * key managers from the keystore stream; when certificates load, server chains are checked against
 * the platform store first and those certificates second, otherwise against the platform store
 * alone. Failures while loading either set are printed and treated as absent, while algorithm,
 * keystore or key-management errors in createSslConfig itself are rethrown as AssertionError.
 */
package com.lansanix.hqpayrn.base.http;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil {


    /**
     * Both returned fields come from the same SSLContext, so the factory trusts exactly what the
     * returned trust manager trusts; certificates may be null or empty, and client keys are loaded
     * only when both bkpPath and bksPass are given.
     */
    public static SslConfig createSslConfig(InputStream[] certificates, InputStream bkpPath, String bksPass) {
        SslConfig sslConfig = new SslConfig();
        try {
            TrustManager[] trustManagers = loadTrustManagers(certificates);
            KeyManager[] keyManagers = loadKeyManagers(bkpPath, bksPass);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            X509TrustManager trustManager;
            // Non-null only when at least one certificate stream loaded without error.
            if (trustManagers != null) {
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // Without custom certificates, rely on the platform's default trust store
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                trustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());
            }
            // Null key managers or a null random source let the provider use its defaults; the
            // context holds only the single trust manager chosen above.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            sslConfig.sslSocketFactory = sslContext.getSocketFactory();
            sslConfig.trustManager = trustManager;

            return sslConfig;
        } catch (NoSuchAlgorithmException e) {
            // Rethrowing as an unchecked error keeps these checked exceptions out of the method
            // signature.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns null when either argument is null or any step fails; the same password opens the
     * store and unlocks its keys. The stream is read but not closed here, so closing it stays with
     * the caller.
     */
    private static KeyManager[] loadKeyManagers(InputStream bkpPath, String bksPass) {
        if (bkpPath == null || bksPass == null) {
            return null;
        }

        try {
            // The BKS type needs a provider that supplies it, as Android does; otherwise
            // getInstance throws and null is returned.
            KeyStore ks = KeyStore.getInstance("BKS");
            ks.load(bkpPath, bksPass.toCharArray());

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, bksPass.toCharArray());
            return kmf.getKeyManagers();

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * createSslConfig fills both fields before returning the object.
     */
    public static class SslConfig {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }


    /**
     * Each stream becomes one certificate entry aliased by its position, "0", "1" and so on, and
     * is closed when loading ends, whether or not it failed. Any failure discards all of them and
     * returns null.
     */
    private static TrustManager[] loadTrustManagers(InputStream... certificates) {
        // Null or no streams returns null, which createSslConfig takes as a request to use only
        // the platform trust store.
        if (certificates == null || certificates.length <= 0) {
            return null;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory store to receive the certificates.
            keyStore.load(null);
            int index = 0;
            for (InputStream certStream : certificates) {
                String certificateAlias = Integer.toString(index++);
                // Each stream must hold one X.509 certificate in a form CertificateFactory reads,
                // such as DER or PEM.
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certStream));
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Initializing with this store makes the factory's trust managers accept chains that
            // lead to any of the loaded certificates.
            trustManagerFactory.init(keyStore);

            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (InputStream certStream : certificates) {
                if (certStream != null) {
                    try {
                        certStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }


        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null when none is present.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * Combines the platform's default trust manager with one built from the supplied certificates,
     * so server chains accepted by either are trusted.
     */
    private static class FallbackTrustManager implements X509TrustManager {

        private X509TrustManager defaultTrustManager;
        private X509TrustManager customTrustManager;

        public FallbackTrustManager(X509TrustManager customTrustManager) throws KeyStoreException, NoSuchAlgorithmException {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // Using null here initialises the TMF with the default trust store.
            trustManagerFactory.init((KeyStore) null);

            // Get hold of the default trust manager
            this.defaultTrustManager = findX509TrustManager(trustManagerFactory.getTrustManagers());

            // Get hold of the custom trust manager
            this.customTrustManager = customTrustManager;
        }


        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, final String s) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            try {
                defaultTrustManager.checkServerTrusted(x509Certificates, s);
            } catch (final CertificateException ce) {
                customTrustManager.checkServerTrusted(x509Certificates, s);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }

}
