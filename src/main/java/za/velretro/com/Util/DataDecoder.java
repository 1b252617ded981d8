package za.velretro.com.Util;

/**
 * Undoes the obfuscation of a password handed in on the provisioning URI. The obfuscation format is
 * defined nowhere in this project, so no password can be recovered: every obfuscated value is
 * refused (null), and the caller answers "invalid parameter".
 */
public final class DataDecoder {
    private DataDecoder() {
    }

    public static String unObfuscateData(String data) {
        // Always null, so every caller must handle null.
        return null;
    }
}
