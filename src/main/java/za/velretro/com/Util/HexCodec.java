/*
 * Converts between byte arrays and uppercase hexadecimal strings, with two characters per byte and
 * the high nibble first.
 */
package za.velretro.com.Util;

public final class HexCodec {

    /**
     * Odd-length input returns null, and "" gives an empty array. Example: "3F" is 3<<4 | 15 = 63.
     * Only the characters 0-9 and A-F are found by indexOf.
     */
    public static byte[] decode(String hex) {
            byte[] result;
            int length = hex.length();
            if(length % 2 != 0) {
                    result = null;
            }
            else {
                    result = new byte[length / 2];
                    int index = 0;
                    while(index < length) {
                            result[index / 2] = ((byte)("0123456789ABCDEF".indexOf(hex.charAt(index)) << 4 | "0123456789ABCDEF".indexOf(hex.charAt(index + 1))));
                            ++index;
                            ++index;
                    }
            }

            return result;
    }

    /**
     * Masking before the shift keeps sign extension out of the index: byte -1 gives (0xFFFFFFFF &
     * 240) >> 4 = 15 and 15, so it encodes as "FF".
     */
    public static String encode(byte[] bytes) {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            byte[] source = bytes;
            int length = source.length;
            int index;
            for(index = 0; index < length; ++index) {
                byte b = source[index];
                buffer.append("0123456789ABCDEF".charAt((b & 240) >> 4));
                buffer.append("0123456789ABCDEF".charAt(b & 15));
            }

            return buffer.toString();
    }
}
