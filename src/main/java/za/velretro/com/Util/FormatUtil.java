package za.velretro.com.Util;

import java.util.Locale;

public final class FormatUtil {

  /**
   * Converts the "-" in a string to ":" and converts to lower case.
   * 
   * @return String of converted characters.
   */
  public static String convertToOMFormat(final String macId) {
    // Null or empty input gives "". Lower-casing uses Locale.ENGLISH, so the result is the same in
    // every device locale.
    return (macId == null || macId.length() == 0) ? "" : macId.replace('-', ':')
        .toLowerCase(Locale.ENGLISH);
  }
}
