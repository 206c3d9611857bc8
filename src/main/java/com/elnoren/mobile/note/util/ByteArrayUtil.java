package com.elnoren.mobile.note.util;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Split and join of byte[].
 *
 */
public class ByteArrayUtil {

    /**
     * byte[]를 덮어씌운다.
     * @param org the org 대상 배열.
     * @param from the from 시작위치
     * @param append the append
     */
    public static void overwrite(byte[] org, int from, byte[] append) {
        System.arraycopy(append, 0, org, from, append.length);
    }

    /**
     * byte[]과 byte을 합친다.
     * @param org
     * @param to
     * @return byte[]
     */
    public static byte[] appendByte(byte[] org, byte to) {
        byte[] out = new byte[org.length + 1];
        System.arraycopy(org, 0, out, 0, org.length);
        out[org.length] = to;
        return out;
    }

    /**
     * byte[]를 합친다.
     * @param org the org
     * @param to the to
     * @return byte[]
     */
    public static byte[] concat(byte[] org,  byte[] to) {
        byte[] out = new byte[org.length + to.length];
        System.arraycopy(org, 0, out, 0, org.length);
        System.arraycopy(to, 0, out, org.length, to.length);
        return out;
    }

    /**
     * src에서 fromIndex부터 search를 찾아 replacement로 치환합니다.
     *
     * @param src         the src
     * @param search      the search
     * @param replacement the replacement
     * @return byte [ ]
     * @throws UnsupportedEncodingException the unsupported encoding exception
     */
    public static byte[] replaceAll(byte[] src, byte[] search, byte[] replacement, int fromIndex) throws UnsupportedEncodingException {
        int idx = indexOf(src, search, fromIndex);

        if (idx != -1){

            // New length is the source length plus the size change of one replacement, e.g. 10 + 3
            // - 2 = 11.
            int byteLength =(src.length+replacement.length) - search.length;

            byte[] out = new byte[byteLength];
            System.arraycopy(src, 0, out, 0, idx);
            System.arraycopy(replacement, 0, out, idx, replacement.length);
            // Copies the tail after the match, shifted by the length difference between
            // replacement and search.
            System.arraycopy(src, (idx+search.length), out, (idx+replacement.length), (src.length-idx)-(search.length));

            int offset = idx+replacement.length;
            int remain = byteLength - offset;
            // Recursion continues past the inserted replacement, so a replacement containing
            // search is not re-matched; it stops once the remaining bytes are shorter than search.
            if (remain >= search.length) {
                return replaceAll(out, search, replacement, offset);
            } else return out;
        }

        return src;
    }

    /**
     * arguments를 encode를 적용하여 byte[]로 만들어 반환합니다.
     *
     * @param encode  the encode
     * @param charAry the char ary
     * @return byte [ ]
     */
    public static byte[] encodeChars(String encode, char... charAry) {

        Charset charset = Charset.forName(encode);
        CharBuffer cb = CharBuffer.allocate(charAry.length);
        cb.put(charAry);
        ((Buffer) cb).flip();

        // Only the encoded bytes are copied out, since the backing array of the encoded buffer
        // can be longer than the encoded bytes.
        ByteBuffer bb = charset.encode(cb);
        byte[] out = new byte[bb.remaining()];
        bb.get(out);
        return out;
    }

    /**
     * byte[] 에서 index before until 범위 까지 배열 추출
     *
     * @param byteAry the byte ary
     * @param index   the index
     * @param until   the until
     * @return byte [ ]
     */
    public static byte[] subBytes(byte[] byteAry, int index, int until) {
        final int delta = until - index;
        if (delta < 0) {
            throw new IllegalArgumentException(index + " > " + until);
        }
        byte[] copyAry = new byte[delta];
        // The copy is capped at the bytes left after index, so an until past the end leaves zero
        // padding, e.g. 5 bytes with index 3, until 6 gives two copied bytes then one zero.
        System.arraycopy(byteAry, index, copyAry, 0, Math.min(byteAry.length - index, delta));
        return copyAry;
    }

    /**
     * kmp algorithm occurrences
     *
     * @param src the src
     * @param dst the dst
     * @return index
     */
    public static int indexOf(byte[] src, byte[] dst) {
        return indexOf(src, dst, 0);
    }

    /**
     * Index of int.
     *
     * @param src       the src
     * @param dst       the dst
     * @param fromIndex the from index
     * @return the int
     */
    // kmp algorithm occurrences
    public static int indexOf(byte[] src, byte[] dst, int fromIndex) {
        KmpPattern kmp = new KmpPattern();
        kmp.setPattern(dst);
        return kmp.indexOf(src, fromIndex);
    }

    /**
     * find kmp pattern  reverse
     *
     * @param src the src
     * @param dst the dst
     * @return index
     */
    public static int lastIndexOf(byte[] src, byte[] dst) {
        return lastIndexOf(src, dst, 0);
    }

    /**
     * find kmp pattern  reverse
     *
     * @param src       the src
     * @param dst       the dst
     * @param fromIndex the from index
     * @return the int
     */
    public static int lastIndexOf(byte[] src, byte[] dst, int fromIndex) {
        KmpPattern kmp = new KmpPattern();
        kmp.setPattern(dst);
        return kmp.findLastCircular(src, fromIndex);
    }

    /**
     * KMP search over byte arrays.
     */
    public static class KmpPattern {

        /**
         * The Failure table.
         */
        public int[] failureTable;

        /**
         * The Match index.
         */
        public int matchIndex;

        /**
         * The Pattern.
         */
        public byte[] pattern;

        /**
         * Set pattern.
         *
         * @param patternStr the pattern str
         */
        public void setPattern(byte[] patternStr) {
            // set pattern
            this.pattern = patternStr;

            // set failure table
            failureTable = new int[pattern.length];
            // failureTable[i] holds the length of the longest proper prefix of pattern that is
            // also a suffix of pattern[0..i], e.g. "abab" gives 0,0,1,2.
            int j = 0;
            for (int i = 1; i < this.pattern.length; i++) {
                while (j > 0 && pattern[j] != pattern[i]) {
                    j = failureTable[j - 1];
                }

                if (pattern[j] == pattern[i]) {
                    j++;
                }

                failureTable[i] = j;
            }
        }

        /**
         * index of the first match at or after fromIndex, or -1
         *
         * @param text      the text
         * @param fromIndex the from index
         * @return the int
         */
        public int indexOf(byte[] text, int fromIndex) {
            int j = 0;

            // An empty pattern would read pattern[0] and throw, since no length check on the
            // pattern is made.
            if (text.length == 0) return -1;
            if (fromIndex > text.length) return -1;

            for (int i = fromIndex; i < text.length; i++) {
                while (j > 0 && pattern[j] != text[i]) {
                    j = failureTable[j - 1];
                }

                if (pattern[j] == text[i]) {
                    j++;
                }

                // The match ends at i, so it starts pattern.length - 1 bytes earlier, e.g. a
                // 3-byte pattern ending at 7 starts at 5.
                if (j == pattern.length) {
                    // the match ends at i, so it started at i - pattern.length + 1
                    matchIndex = i - pattern.length + 1;
                    return matchIndex;
                }
            }

            return -1;
        }


        /**
         * find last pattern return index, if not found return  -1
         * (searches from fromIndex to the end, then from 0 up to fromIndex)
         *
         * @param text      the text
         * @param fromIndex the from index
         * @return the int
         */
        public int findLastCircular(byte[] text, int fromIndex) {
            matchIndex = -1;
            int j = 0;

            if (text.length == 0) return -1;
            if (fromIndex > text.length) return -1;

            int end = text.length;
            int wrapEnd = fromIndex;
            for (int i = fromIndex; i < end; i++) {
                while (j > 0 && pattern[j] != text[i]) {
                    j = failureTable[j - 1];
                }

                if (pattern[j] == text[i]) {
                    j++;
                }

                if (j == pattern.length) {

                    matchIndex = i - pattern.length + 1;

                    // Stops once no further full match can fit after this one; otherwise j resets
                    // to 0, so overlapping matches are not found.
                    if (text.length - i <= pattern.length)
                        return matchIndex;

                    j = 0;
                } else if (wrapEnd != 0 && i + 1 == end) {
                    // continue from the start up to the original fromIndex
                    end = wrapEnd;
                    // Setting i to -1 lets the loop increment restart at 0; wrapEnd is cleared so
                    // the wrap happens at most once.
                    i = -1;
                    wrapEnd = 0;
                }
            }

            // Holds the start of the last match seen, or -1 when none was found.
            return matchIndex;
        }

        /**
         * find last pattern return index, if not found return  -1
         *
         * @param text      the text
         * @param fromIndex the from index
         * @return the int
         */
        public int findLast(byte[] text, int fromIndex) {
            matchIndex = -1;
            int j = 0;

            if (text.length == 0) return -1;
            if (fromIndex > text.length) return -1;

            for (int i = fromIndex; i < text.length; i++) {
                while (j > 0 && pattern[j] != text[i]) {
                    j = failureTable[j - 1];
                }

                if (pattern[j] == text[i]) {
                    j++;
                }

                if (j == pattern.length) {

                    matchIndex = i - pattern.length + 1;

                    if (text.length - i <= pattern.length)
                        return matchIndex;

                    j = 0;
                }
            }

            return matchIndex;
        }
    }
}
