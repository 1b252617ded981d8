package za.velretro.com.cert;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A CA certificate named in a directory entry. Its canonical string, kept in the network records,
 * is the Base64 text of its DER encoding.
 */
public final class Certificate {
    private final String canonical;

    public Certificate(String canonical) {
        this.canonical = canonical;
    }

    static Certificate fromX509(X509Certificate x509) throws CertificateException {
        // NO_WRAP leaves out line breaks, so one certificate always yields the same canonical
        // string and therefore the same CertManager name.
        return new Certificate(Base64.encodeToString(x509.getEncoded(), Base64.NO_WRAP));
    }

    public final String toCanonicalString() {
        return canonical;
    }

    final X509Certificate toX509() throws CertificateException {
        // DEFAULT also accepts NO_WRAP text. Malformed Base64 throws here, not in the constructor.
        byte[] der = Base64.decode(canonical, Base64.DEFAULT);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }
}
