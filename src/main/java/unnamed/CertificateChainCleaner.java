package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

final class CertificateChainCleaner {
    /**
     * Cleans up intermediate and root certificates in an array.
     *
     * @param chain chain received from server
     * @return a clean cert chain array
     */
    public static X509Certificate[] cleanChain(final X509Certificate[] chain,
            final TrustAnchorStore anchorFinder) throws CertificateException {

        final LinkedList<X509Certificate> certificates = new LinkedList<X509Certificate>();

        boolean hasTrustAnchor = false;

        // The leaf counts as an anchor if the store trusts it directly.
        if (anchorFinder.isTrustRoot(chain[0])) {
            hasTrustAnchor = true;
        }
        // The leaf is always kept, even when nothing links to it.
        certificates.add(chain[0]);

        final int length = chain.length;
        int i;
        for (i = 1; i < length; i++) {
            // chain[i] must be the issuer of chain[i - 1], matching both name and signature.
            if (!verifyIssuedBy(chain[i], chain[i - 1])) {
                //cut the chain, remaining certificates are not neighbor
                break;
            }

            // Only a certificate linked to the kept chain counts as its anchor.
            if (anchorFinder.isTrustRoot(chain[i])) {
                hasTrustAnchor = true;
            }

            certificates.add(chain[i]);
        }
        // last certificate kept in the chain
        i--;

        // i now indexes the last kept certificate: a linked 3-certificate chain ends with i = 2. A
        // store root for it is appended.
        final X509Certificate root = anchorFinder.getTrustRootFor(chain[i]);
        if (root != null) {
            certificates.add(root);
            hasTrustAnchor = true;
        }

        // Throws unless the store recognised a kept certificate or supplied a root for the last
        // kept one.
        if (!hasTrustAnchor) {
            throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
        }

        return certificates.toArray(new X509Certificate[certificates.size()]);
    }

    private static boolean verifyIssuedBy(final X509Certificate ca,
            final X509Certificate cert) {
        // The name match is checked first, so verify runs only on a plausible issuer. Any
        // signature failure counts as not issued.
        if (ca.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
            try {
                cert.verify(ca.getPublicKey());
                return true;
            } catch (final GeneralSecurityException e) {
                // fall through
            }
        }
        return false;
    }
}
