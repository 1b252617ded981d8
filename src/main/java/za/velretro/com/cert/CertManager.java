package za.velretro.com.cert;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Set;

import za.velretro.com.Util.AppLogger;

/**
 * CA certificates of the profile for 802.1X networks: reads them from the profile's Custom folder,
 * tells which still wait to be installed and names the valid ones.
 */
public final class CertManager {
    private static final String TAG = "OM.CertManager";
    private static CertManager instance;
    private final Set<String> pending = new LinkedHashSet<String>();
    private Context context;

    public static synchronized CertManager getInstance() {
        if (instance == null) {
            instance = new CertManager();
        }
        return instance;
    }

    public final void initialize(Context context) {
        this.context = context;
    }

    /**
     * Reads a certificate file (PEM or DER); a file that holds no certificate throws IOException.
     */
    public static Certificate getKey(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            return Certificate.fromX509(x509);
        } catch (CertificateException e) {
            throw new IOException("not a certificate: " + file.getName());
        } finally {
            in.close();
        }
    }

    /**
     * Every certificate file in the directory waits for installation.
     */
    public final synchronized void registerCertDirForInstall(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                pending.add(getKey(file).toCanonicalString());
            } catch (IOException e) {
                AppLogger.i(TAG, "skipping " + file.getName());
            }
        }
    }

    public final synchronized boolean needToInstallCerts() {
        return !pending.isEmpty();
    }

    public final ValidCertificate getValidCert(Certificate cert) {
        try {
            X509Certificate x509 = cert.toX509();
            x509.checkValidity();
            return new ValidCertificate(x509);
        } catch (Exception e) {
            AppLogger.e(TAG, "invalid certificate: " + e.getMessage());
            return null;
        }
    }

    /**
     * The name under which a valid certificate is kept, or null if it is not valid.
     */
    public final String getValidCertUname(Certificate cert) {
        if (getValidCert(cert) == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.toCanonicalString().getBytes("UTF-8"));
            StringBuilder name = new StringBuilder("CA_");
            for (int i = 0; i < 8; i++) {
                name.append(String.format("%02x", digest[i]));
            }
            return name.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
