package za.velretro.com.cert;

import java.security.cert.X509Certificate;

/**
 * A certificate that parses and is within its validity period.
 */
public final class ValidCertificate {
    private final X509Certificate x509;

    /**
     * Package-private, so only code in this package can make one.
     */
    ValidCertificate(X509Certificate x509) {
        this.x509 = x509;
    }

    public final X509Certificate getX509Certificate() {
        return x509;
    }
}
