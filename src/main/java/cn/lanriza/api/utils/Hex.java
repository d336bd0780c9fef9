/*
 * Converts bytes to uppercase hexadecimal text and back, and renders byte ranges as multi-line hex
 * dumps. A static block fills a 128-entry lookup table from the digit table once, and decode reads
 * pairs of characters through it. Every dump overload funnels into the four-argument dump, which
 * calls encode on each row's bytes and appends a printable-character column. The class holds no
 * mutable state after class initialization and cannot be instantiated.
 */
package cn.lanriza.api.utils;

import java.util.Locale;

/**
 * 转Hex字符串
 */
public final class Hex {

    /**
     * Throws even when reached by reflection, so no instance can ever exist.
     */
    private Hex() {
        throw new AssertionError("static class.");
    }

    /**
     * Used here only to seed decodingTable; encode builds its own uppercase table.
     */
    private static final byte[] encodingTable = {
            (byte) '0', (byte) '1', (byte) '2', (byte) '3',
            (byte) '4', (byte) '5', (byte) '6', (byte) '7',
            (byte) '8', (byte) '9', (byte) 'a', (byte) 'b',
            (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f'
    };

    /**
     * Indexed by character code 0 to 127; each entry is that digit's value 0 to 15, or -1 for a
     * character that is not a hex digit.
     */
    private static final byte[] decodingTable = new byte[128];

    static {
        for (int index = 0; index < decodingTable.length; index++) {
            decodingTable[index] = -1;
        }
        for (int index = 0; index < encodingTable.length; index++) {
            decodingTable[encodingTable[index]] = (byte) index;
        }
        // Uppercase letters copy their lowercase values, so decode accepts either case, for
        // example "4A" and "4a" alike.
        decodingTable['A'] = decodingTable['a'];
        decodingTable['B'] = decodingTable['b'];
        decodingTable['C'] = decodingTable['c'];
        decodingTable['D'] = decodingTable['d'];
        decodingTable['E'] = decodingTable['e'];
        decodingTable['F'] = decodingTable['f'];
    }

    public static String encode(String data) {
        // The string is turned into bytes with the platform default charset; null yields an empty
        // string rather than an exception.
        return data == null ? "" : encode(data.getBytes());
    }

    public static String encode(byte[] data) {
        if (data == null || data.length == 0) return "";

        // Each input byte becomes exactly two output characters.
        byte[] hex = new byte[data.length * 2];

        byte[] HEX = {(byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
                (byte) '8', (byte) '9', (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F'};

        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff first stops sign extension: byte -1 becomes 255, and 255 >> 4 is
            // 15, giving 'F'; the next line takes the low nibble, also 'F'.
            hex[2 * i] = HEX[(data[i] & 0xff) >> 4];
            hex[2 * i + 1] = HEX[data[i] & 0x0f];
        }
        return new String(hex).toUpperCase(Locale.US);
    }

    public static byte[] decode(String str) {
        if (str == null || str.length() == 0) return new byte[0];

        char[] charArray = str.toCharArray();
        // Checked before the loop, so an odd-length string fails without any partial result.
        if (charArray.length % 2 != 0) throw new IllegalArgumentException("odd number of characters in Hex string");
        byte[] result = new byte[charArray.length / 2];
        int index = 0;
        for (int i = 0; i < charArray.length - 1; ) {
            // Characters from 128 up have no table entry.
            if ((charArray[i] | charArray[i + 1]) >= 128) throw new IllegalArgumentException("invalid characters encountered in Hex string");
            byte h = decodingTable[charArray[i++]];
            byte l = decodingTable[charArray[i++]];
            // A negative OR means at least one of the two characters mapped to -1 in the table.
            if ((h | l) < 0) throw new IllegalArgumentException("invalid characters encountered in Hex string");
            // For "4a", h is 4 and l is 10, so the byte is (4 << 4) | 10 = 0x4A, which is 74.
            result[index++] = (byte) ((h << 4) | l);
        }
        return result;
    }

    public static String dump(byte[] content) {
        return dump(content, 32);
    }

    public static String dump(byte[] content, int offset, int length) {
        return dump(content, offset, length, 32);
    }

    public static String dump(byte[] content, int stepSize) {
        if (content == null || content.length == 0) return "";
        return dump(content, 0, content.length, stepSize);
    }

    public static String dump(byte[] content, int offset, int length, int stepSize) {
        // An offset past the end returns an empty dump instead of failing.
        if (content == null || content.length == 0 || content.length < offset) return "";
        // Length is clamped to the bytes available after offset, so asking for too many just dumps
        // to the end.
        if ((content.length - offset) < length) length = (content.length - offset);
        // Row labels are zero-padded to the digit count of length; for length 40 the width is 2.
        int lengthSize = String.valueOf(length).length();
        // length counts bytes starting at offset
        int end = offset + length;
        StringBuilder builder = new StringBuilder("\n");
        for (int i = offset; i < end; i += stepSize) {
            int size = Math.min(stepSize, end - i);
            byte[] bytes = new byte[size];
            System.arraycopy(content, i, bytes, 0, size);
            // Each row starts with "start-end " where end is exclusive; with 40 bytes and step 32
            // the labels are "00-32 " and "32-40 ".
            builder.append(String.format("%0" + lengthSize + "d-%0" + lengthSize + "d ", i, Math.min(i + stepSize, end))).append(encode(bytes)).append("   ");
            // A short last row is padded so the text column lines up: 8 bytes with step 32 leave
            // 24 missing bytes, so a field of 48 spaces.
            if (size != stepSize) builder.append(String.format("%" + (stepSize - size) * 2 + "s", " "));
            for (byte b : bytes) {
                // Only bytes 32 to 126 print as characters; control bytes and, since byte is
                // signed, every byte from 0x80 up print as ".".
                builder.append(b > 31 && b < 127 ? (char) b : ".");
            }
            builder.append("\n");
        }
        return builder.toString();
    }
}
