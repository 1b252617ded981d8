package za.velretro.com.cert;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyChain;
import android.util.Base64;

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
 * tells which still wait to be installed, hands them to the system's installer and names the
 * valid ones.
 */
public final class CertManager {
    private static final String TAG = "OM.CertManager";
    private static CertManager instance;
    private final Set<String> pending = new LinkedHashSet<String>();
    private Context context;

    /**
     * Created lazily under the class lock. initialize must run before any method that reads or
     * writes the installed names, since those use the context.
     */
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
        // Only the first certificate in the file is read. The stream is closed in finally whether
        // parsing succeeds or not.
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

    /** The names of the certificates handed to the installer, kept across starts. */
    private SharedPreferences installed() {
        // A private preferences file named after TAG. Each key is a certificate name, present once
        // that certificate was handed to the installer.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * Every valid certificate file in the directory that was not installed before waits for
     * installation.
     */
    public final synchronized void registerCertDirForInstall(File dir) {
        // listFiles is null when the directory is missing or unreadable, and nothing is then
        // added.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                Certificate cert = getKey(file);
                String name = getValidCertUname(cert);
                if (name != null && !installed().contains(name)) {
                    // pending holds canonical strings in a LinkedHashSet, so the same certificate
                    // found in two files waits only once, in listing order.
                    pending.add(cert.toCanonicalString());
                }
            } catch (IOException e) {
                // A file that fails to read or parse is logged and skipped, and the remaining
                // files are still read.
                AppLogger.i(TAG, "skipping " + file.getName());
            }
        }
    }

    public final synchronized boolean needToInstallCerts() {
        return !pending.isEmpty();
    }

    /**
     * Asks the system to install each pending certificate that is still valid under its valid
     * name, then forgets them all.
     */
    public final synchronized void installCerts(Activity activity) {
        for (String canonical : pending) {
            // Validity is checked again because a certificate may expire between registration and
            // installation.
            String name = getValidCertUname(new Certificate(canonical));
            if (name != null) {
                activity.startActivity(KeyChain.createInstallIntent()
                        .putExtra(KeyChain.EXTRA_CERTIFICATE, Base64.decode(canonical, Base64.DEFAULT))
                        .putExtra(KeyChain.EXTRA_NAME, name));
                // The name is recorded as soon as the installer is started, so later registrations
                // skip it whatever the user chooses.
                installed().edit().putBoolean(name, true).commit();
            }
        }
        // Certificates that failed the check are dropped too; only a new registration brings them
        // back.
        pending.clear();
    }

    public final ValidCertificate getValidCert(Certificate cert) {
        try {
            X509Certificate x509 = cert.toX509();
            // Checked against the current time. Any parse or date failure, bad Base64 included,
            // ends in null.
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
            // Eight digest bytes give sixteen hex digits, so a name is CA_ plus 16 lowercase hex
            // characters, 19 in all. %02x prints a negative byte as its unsigned value, always as
            // two digits.
            for (int i = 0; i < 8; i++) {
                name.append(String.format("%02x", digest[i]));
            }
            return name.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
