/*
 * Interface that tells whether a certificate is itself a trusted root, and finds the trusted root
 * that issued a given certificate.
 */
package unnamed;

import java.security.cert.X509Certificate;

/**
 * Trusted root certificates that CertificateChainCleaner checks a server chain against.
 */
interface TrustAnchorStore {

    boolean isTrustRoot(X509Certificate certificate);

    /** Returns the trusted root that issued certificate, or null when there is none. */
    X509Certificate getTrustRootFor(X509Certificate certificate);
}
