/*
 * Converts between byte arrays and integers in little-endian and big-endian order, compares arrays
 * and pads strings with NUL bytes. The int readers mask each byte with 0xFF, so Java's signed
 * bytes don't sign-extend into higher bits.
 */
package com.torsavel.mobile.utils;

public class ByteUtils {
    /**
     * Example: {0x01, 0x02, 0x00, 0x00} gives 513. Any length other than 4 returns 0, which can't
     * be told apart from a real zero.
     */
    public static int bytes4ToInt(byte[] b) {
        if (b.length != 4) return 0;
        return b[0] & 0xFF | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    public static short bytesToShort(byte[] b) {
        if (b.length != 2) return 0;
        // {0x00, 0x80} gives -32768 after the cast to short.
        return (short)(b[0] & 0xFF | (b[1] & 0xFF) << 8);
    }

    /**
     * Same layout as bytes4ToInt but with no length check, so offset+3 must lie inside the array.
     */
    public static int readIntAt(byte[] b, int offset) {
        return (b[offset + 3] & 0xFF) << 24 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 1] & 0xFF) << 8 | (b[offset + 0] & 0xFF);
    }

    /**
     * Stops at the first differing index; a null array throws.
     */
    public static boolean bytesEqual(byte[] s1, byte[] s2) {
        if (s1.length != s2.length) {
            return false;
        }
        int i;
        for (i = 0; i < s1.length && s1[i] == s2[i]; i++);
        return (i == s1.length);
    }

    public static byte[] emptyBytes(int length) {
        // Writes length as four little-endian bytes, the inverse of bytes4ToInt: 258 becomes
        // {0x02, 0x01, 0x00, 0x00}.
        return new byte[]{(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)};
    }
    /**
     * A len other than 1, 2 or 4 returns 0. A 4-byte value of 0x80000000 or above comes back
     * negative.
     */
    public static int readUnsignedAt(byte[] b, int offset, int len) {
        int val = 0;

        if (len == 1) {
            val = b[offset + 0] & 0xFF;
        } else if (len == 2) {
            val = (b[offset + 1] & 0xFF) << 8 | (b[offset] & 0xFF);
        } else if (len == 4) {
            val = (b[offset + 3] & 0xFF) << 24 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 1] & 0xFF) << 8 | (b[offset] & 0xFF);
        }

        return val;
    }
    public static byte[] longToBigEndianBytes(long val) {

        byte[] bigEndianBytes = new byte[8];
        for(int i = 0; i < 8; i++) {
            // Byte i takes bits from (7-i)*8 upward, so 0x0102L ends in {..., 0x01, 0x02}; the
            // byte cast keeps only the low 8 bits.
            int shiftAmount = (8 - i - 1) * 8;
            long bytesMask = 0xFFL << shiftAmount;
            byte b = (byte)((val & bytesMask)  >> shiftAmount );
            bigEndianBytes[i] = b;

        }

        return bigEndianBytes;
    }
    public static byte[] longToLittleEndianBytes(long val) {
        byte[] littleEndianBytes = new byte[8];
        for(int i = 0; i < 8; i++) {
            // Reverse of the big-endian loop: byte 0 holds the lowest 8 bits.
            int shiftAmount = i * 8 ;
            long bytesMask = 0xFFL << shiftAmount;
            byte b = (byte)((val & bytesMask)  >> shiftAmount );
            littleEndianBytes[i] = b;
        }

        return littleEndianBytes;
    }
    /**
     * Appends '\0' until the default-charset encoding reaches size bytes. A longer message is
     * returned as is, and null returns null.
     */
    public static byte[] padStringBytes(String message, int size) {
        if (message == null) return null;
        while(message.getBytes().length < size) {
            message += "\0";
        }
        return message.getBytes();
    }
}
