package za.velretro.com.Util;

import java.util.Locale;

/**
 * Encodes the dialer counter for the session id.
 */
public final class CounterEncoder {

    /**
     * The counter in upper-case base 36, padded with zeros to six characters.
     */
    public static String getEncodedCounter(final long counter) {
        // Locale.ENGLISH keeps the upper-casing fixed for every device; 1295 gives "0000ZZ".
        String encoded = Long.toString(counter, 36).toUpperCase(Locale.ENGLISH);
        StringBuilder padded = new StringBuilder();
        // Longer values are not cut: 2176782336 gives "1000000".
        for (int i = encoded.length(); i < 6; i++) {
            padded.append('0');
        }
        return padded.append(encoded).toString();
    }
}
