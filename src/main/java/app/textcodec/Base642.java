/*
 * Converts between byte arrays and standard Base64 text, using the A–Z, a–z, 0–9, + and / alphabet
 * and = padding. A static block fills DECODE_TABLE, indexed by ASCII code with -1 for characters
 * outside the alphabet, and ENCODE_TABLE, which maps each 6-bit value back to its character.
 * decode and isBase64Char read DECODE_TABLE, while encode reads ENCODE_TABLE. decode first
 * compacts the input with removeWhitespace, then turns each four-character group into three bytes,
 * treating only the last group as possibly padded. encode writes four characters for every three
 * bytes and pads a final remainder of one or two bytes.
 */
package app.textcodec;

/**
 * Provides Base64 encoding and decoding.
 */
public final class Base642 {

    // --------------------------------------------------------- 常量
    /**
     * 使用3个字节数据用于处理 一组数据包含4个Base64字符和3个8-位的字节
     */
    public static final int BITS_PER_GROUP = 3 * 8;

    /**
     * 使用4个字符数据用于处理 一组数据包含4个Base64字符和3个8-位的字节
     */
    public static final int CHARS_PER_GROUP = 4;

    /**
     * 一个字节的位数
     */
    public static final int BITS_PER_BYTE = 8;

    /**
     * 两个字节的位数
     */
    public static final int BITS_PER_HALF_BYTE_PAIR = 16;

    /**
     * ASCII 有128个编码
     */
    public static final int ASCII_LIMIT = 128;

    /**
     * 64个Base Base64-encoded字符集合
     */
    public static final int BASE64_ALPHABET_SIZE = 64;

    /**
     * Base64中保留的填充字符
     */
    public static char PAD_CHAR = '=';

    // -------------------------------------------------------- 变量

    public static byte[] DECODE_TABLE; // Base64格式的字节解码表

    /**
     * Table which maps a Base64-encoded number (0-63) to an ASCII character（数字对应ASCII字符）
     */
    public static char[] ENCODE_TABLE; // Base64格式的字节编码表

    static {
        // Base64解码表
        DECODE_TABLE = new byte[ASCII_LIMIT];

        // Base64编码表
        ENCODE_TABLE = new char[BASE64_ALPHABET_SIZE];

        // 初始化数组避免无效的 base64 值
        for (int idx = 0; idx < ASCII_LIMIT; idx++) {
            DECODE_TABLE[idx] = -1;
        }

        // 预先计算Base64解码表
        int idx = 0;

        // 分配大写字母字符
        for (idx = 'Z'; idx >= (int) 'A'; --idx) {
            // Each uppercase letter maps to its offset from A, so C becomes 2; the lowercase and
            // digit loops continue from 26 and 52.
            DECODE_TABLE[idx] = (byte) (idx - 'A');
        }

        // 分配小写字母字符
        for (idx = 'z'; idx >= (int) 'a'; --idx) {
            DECODE_TABLE[idx] = (byte) (idx - 'a' + 26);
        }

        // 分配数字
        for (idx = '9'; idx >= (int) '0'; --idx) {
            DECODE_TABLE[idx] = (byte) (idx - '0' + 52);
        }

        // 分配符号 plus 和 slash
        DECODE_TABLE[(int) '+'] = 62;
        // Every other ASCII slot, the pad character included, stays -1, which isBase64Char treats
        // as invalid.
        DECODE_TABLE[(int) '/'] = 63;

        // 预先计算Base64编码表
        int charIdx = 0;

        // 分配大写字母
        for (idx = 0, charIdx = (int) 'A'; idx <= 25; idx++, charIdx++) {
            ENCODE_TABLE[idx] = (char) charIdx;
        }

        // 分配小写字母
        for (idx = 26, charIdx = (int) 'a'; idx <= 51; idx++, charIdx++) {
            ENCODE_TABLE[idx] = (char) charIdx;
        }

        // 分配数字
        for (idx = 52, charIdx = (int) '0'; idx <= 61; idx++, charIdx++) {
            ENCODE_TABLE[idx] = (char) charIdx;
        }

        // 分配 plus and slash
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 掩码：用于过滤符号位
     */
    public static final int BYTE_HIGH_BIT = -128;

    /**
     * 将Base64格式的字符串解码为byte数组，忽略其中的空白字符
     *
     * @param base64String String to be decoded（将要解码的字符串）
     * @return 解码后的字节数组，格式无效时为null
     */
    public static byte[] decode(String base64String) {

        // Null input gives null, the same result as malformed input.
        if (base64String == null) {
            return null;
        }

        // 初始化一个字符数组用于存储base64数据
        char[] drainedBytes = base64String.toCharArray();

        // 从base64数据中去除所有的空格，得到剩余的字符个数
        int length = removeWhitespace(drainedBytes);

        // After whitespace removal the character count must be a multiple of four: 8 gives two
        // groups, while 6 is rejected.
        if (length % CHARS_PER_GROUP != 0) {
            return null; // 长度不正确
        }

        // 得到组数(4个字节一组)
        int groups = length / CHARS_PER_GROUP;

        if (groups == 0) {
            // Empty or whitespace-only input decodes to an empty array, not null.
            return new byte[0];
        }

        // 字节数组
        byte[] bytes = new byte[groups * 3];

        // 输入组的四个字符
        char char1;

        char char2;

        char char3;

        char char4;

        // 用于解码输入组的字节编码
        byte val1;

        byte val2;

        byte val3;

        byte val4;

        // 输入位置
        int cnt = 0;

        // 输出位置
        int outIdx = 0;

        int idx = 0;

        // 处理每个规则组一次 不包括最后一组
        for (idx = 0; idx < groups - 1; idx++) {
            // A pad character anywhere before the last group fails this check, so padding is
            // accepted only at the end.
            char1 = drainedBytes[cnt++];
            if (!isBase64Char(char1)) {
                return null;
            }
            char2 = drainedBytes[cnt++];
            if (!isBase64Char(char2)) {
                return null;
            }
            char3 = drainedBytes[cnt++];
            if (!isBase64Char(char3)) {
                return null;
            }
            char4 = drainedBytes[cnt++];
            if (!isBase64Char(char4)) {
                return null;
            }

            // Indexing is in range because isBase64Char has confirmed that each char is below 128
            // and mapped.
            val1 = DECODE_TABLE[char1];
            val2 = DECODE_TABLE[char2];
            val3 = DECODE_TABLE[char3];
            val4 = DECODE_TABLE[char4];

            // Four 6-bit values hold 24 bits, split into three bytes: the first takes all six bits
            // of val1 and the top two of val2, the second the low four of val2 and the top four of
            // val3, the third the low two of val3 and all of val4; the byte cast drops anything
            // shifted above bit 7.
            bytes[outIdx++] = (byte) (val1 << 2 | val2 >> 4);
            bytes[outIdx++] = (byte) ((val2 & 0xf) << 4 | (val3 >> 2 & 0xf));
            bytes[outIdx++] = (byte) (val3 << 6 | val4);
        }

        // 处理最后一组, 可能包含填充字符
        char1 = drainedBytes[cnt++];
        if (!isBase64Char(char1)) {
            return null;
        }
        char2 = drainedBytes[cnt++];
        if (!isBase64Char(char2)) {
            return null;
        }

        val1 = DECODE_TABLE[char1];
        val2 = DECODE_TABLE[char2];

        // These two are peeked without advancing cnt, because they decide which of the three
        // endings below applies.
        char3 = drainedBytes[cnt];
        char4 = drainedBytes[cnt + 1];

        if (isBase64Char(char3) && isBase64Char(char4)) {
            // 没有填充字符，最后一组是完整的
            val3 = DECODE_TABLE[char3];
            val4 = DECODE_TABLE[char4];
            bytes[outIdx++] = (byte) (val1 << 2 | val2 >> 4);
            bytes[outIdx++] = (byte) ((val2 & 0xf) << 4 | (val3 >> 2 & 0xf));
            bytes[outIdx] = (byte) (val3 << 6 | val4);
            return bytes;
        }

        // Two pads mean the group carries one byte, so the low four bits of val2 are unused and
        // must be zero or the input is rejected.
        if (isPadChar(char3) && isPadChar(char4)) {
            // 两个填充字符：最后一组只有一个字节
            if ((val2 & 0xf) != 0) {
                return null;
            }
            // After the loop idx equals groups - 1, so the earlier groups fill idx * 3 bytes and
            // outIdx already points just past them.
            byte[] shortenedBytes = new byte[idx * 3 + 1];
            // 将前面的组复制原字节数组
            System.arraycopy(bytes, 0, shortenedBytes, 0, idx * 3);
            shortenedBytes[outIdx] = (byte) (val1 << 2 | val2 >> 4);
            return shortenedBytes;
        }

        if (isBase64Char(char3) && isPadChar(char4)) {
            // 一个填充字符：最后一组只有两个字节
            val3 = DECODE_TABLE[char3];
            // One pad means the group carries two bytes; the low two bits of val3 are unused and
            // must be zero.
            if ((val3 & 0x3) != 0) {
                return null;
            }
            byte[] shortenedBytes = new byte[idx * 3 + 2];
            System.arraycopy(bytes, 0, shortenedBytes, 0, idx * 3);
            shortenedBytes[outIdx] = (byte) (val1 << 2 | val2 >> 4);
            // For TWE=, idx is 0 and val1 19, val2 22 and val3 4 give 19<<2|22>>4 = 77 and
            // (22&15)<<4|4>>2 = 97, a 2-byte result.
            shortenedBytes[outIdx + 1] = (byte) ((val3 >> 2 & 0xf) | (val2 & 0xf) << 4);
            return shortenedBytes;
        }

        // Any other ending, such as a pad followed by a data char, is rejected.
        return null;
    }

    /**
     * Encodes a byte array into Base64 format. No blanks or line breaks are inserted in the output.
     *
     * @param binaryData Byte array representing binary data to be encoded in base64.
     * @return String containing Base64 characters.
     */
    public static String encode(byte[] binaryData) {

        if (binaryData == null) {
            return null;
        }

        // 原始每个byte8-bit
        int bits = binaryData.length * BITS_PER_BYTE;
        // 每3个字节分为一组
        int dividers = bits / BITS_PER_GROUP;
        // 保留没有分组的字节
        int leftOvers = bits % BITS_PER_GROUP;

        // 计算输出字符数
        int nbrChars = leftOvers != 0 ? (dividers + 1) * CHARS_PER_GROUP : dividers * CHARS_PER_GROUP;

        // Empty input gives 0 bits and therefore an empty string.
        if (nbrChars == 0) {
            return "";
        }

        // 分配字符数组
        char[] encodedChars = new char[nbrChars];

        // 已处理的字节组
        int byteGroup = 0;

        int encodedIndex = 0;

        int inputIndex = 0;

        // 输出字符
        char char1;

        char char2;

        char char3;

        char char4;

        // 字节
        byte byte1;

        byte byte2;

        byte byte3;

        byte byte4;

        byte byte5;

        // Full three-byte groups come first; 4 input bytes give 32 bits, one full group and 8
        // leftover bits, so 8 output characters.
        while (byteGroup < dividers) {
            // 获取第一组字节
            byte1 = binaryData[inputIndex++];
            byte2 = binaryData[inputIndex++];
            byte3 = binaryData[inputIndex++];

            // byte4 keeps the low four bits of byte2 and byte5 the low two bits of byte1; they
            // become the high bits of the third and second 6-bit values.
            byte4 = (byte) (byte2 & 0xf);
            byte5 = (byte) (byte1 & 3);

            // byte1 的高6位
            byte byte6 = ((byte1 & BYTE_HIGH_BIT) == 0) ? (byte) (byte1 >> 2) : (byte) ((byte1) >> 2 ^ 0xc0);

            // byte2 的高4位
            byte byte7 = ((byte2 & BYTE_HIGH_BIT) == 0) ? (byte) (byte2 >> 4) : (byte) ((byte2) >> 4 ^ 0xf0);

            // A negative byte sign-extends when shifted, so the XOR clears the copied sign bits
            // inside the kept window: for byte3 = -1, -1 >> 6 ^ 0xfc gives 3, its top two bits.
            // byte6 and byte7 use the same step, turning 0xFF into 63 and 15.
            byte byte8 = ((byte3 & BYTE_HIGH_BIT) == 0) ? (byte) (byte3 >> 6) : (byte) ((byte3) >> 6 ^ 0xfc);

            // 转换字节为字符
            char1 = ENCODE_TABLE[byte6];
            // byte1's low two bits followed by byte2's high four bits form the second 6-bit index.
            char2 = ENCODE_TABLE[byte5 << 4 | byte7];
            char3 = ENCODE_TABLE[byte4 << 2 | byte8];
            // The low six bits of byte3 give the fourth character.
            char4 = ENCODE_TABLE[byte3 & 0x3f];

            encodedChars[encodedIndex++] = char1;
            encodedChars[encodedIndex++] = char2;
            encodedChars[encodedIndex++] = char3;
            encodedChars[encodedIndex++] = char4;

            byteGroup++;
        }

        // 处理剩余的字节
        if (leftOvers == BITS_PER_BYTE) {
            // 获取第一个字节
            byte1 = binaryData[inputIndex];
            // A single leftover byte yields two characters and two pads; the second character
            // holds byte1's low two bits followed by four zero bits.
            byte5 = (byte) (byte1 & 3);
            // byte1 的高6位
            byte byte6 = ((byte1 & BYTE_HIGH_BIT) == 0) ? (byte) (byte1 >> 2) : (byte) ((byte1) >> 2 ^ 0xc0);

            char1 = ENCODE_TABLE[byte6];
            char2 = ENCODE_TABLE[byte5 << 4];
            char3 = char4 = PAD_CHAR;

            encodedChars[encodedIndex++] = char1;
            encodedChars[encodedIndex++] = char2;
            encodedChars[encodedIndex++] = char3;
            encodedChars[encodedIndex] = char4;
        } else if (leftOvers == BITS_PER_HALF_BYTE_PAIR) {
            // Two leftover bytes yield three characters and one pad; the third index is byte4 <<
            // 2, so its low two bits are zero.
            byte1 = binaryData[inputIndex++];
            byte2 = binaryData[inputIndex++];

            byte4 = (byte) (byte2 & 0xf);
            byte5 = (byte) (byte1 & 3);
            // byte1 的高6位
            byte byte6 = ((byte1 & BYTE_HIGH_BIT) == 0) ? (byte) (byte1 >> 2) : (byte) ((byte1) >> 2 ^ 0xc0);

            // byte2 的高4位
            byte byte7 = ((byte2 & BYTE_HIGH_BIT) == 0) ? (byte) (byte2 >> 4) : (byte) ((byte2) >> 4 ^ 0xf0);

            char1 = ENCODE_TABLE[byte6];
            char2 = ENCODE_TABLE[byte5 << 4 | byte7];
            char3 = ENCODE_TABLE[byte4 << 2];
            char4 = PAD_CHAR;

            encodedChars[encodedIndex++] = char1;
            encodedChars[encodedIndex++] = char2;
            encodedChars[encodedIndex++] = char3;
            encodedChars[encodedIndex] = char4;
        }

        return new String(encodedChars);
    }

    /**
     * 判断字符是否为Base64字符
     *
     * @param c char to test
     * @return True if the char is a valid Base64 character
     */
    public static boolean isBase64Char(char c) {
        // The bound check keeps chars of 128 and above from indexing past DECODE_TABLE.
        return (c < ASCII_LIMIT && DECODE_TABLE[c] != -1);
    }

    /**
     * 判断字符是否为填充字符
     *
     * @param c char to test
     * @return True if the char is the pad char
     */
    public static boolean isPadChar(char c) {
        return (c == PAD_CHAR);
    }

    /**
     * 测试字符是否是一个空格
     *
     * @param c char to test
     * @return boolean <code>true</code> if character is an Base64 whitespace <code>false</code> if not
     */
    public static boolean isWhitespace(char c) {
        // Only these four count as whitespace; any other char, such as a form feed, goes on to
        // decode's validity checks.
        return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
    }

    /**
     * 从字符数组中移除空白字符，将其余字符依次前移
     *
     * @param characters this array gets modified
     * @return 数据中的非空白字符数
     */
    public static int removeWhitespace(char[] characters) {

        // A null array counts as holding no characters.
        if (characters == null) {
            return 0;
        }

        int newSize = 0;
        int len = characters.length;

        for (int i = 0; i < len; i++) {
            if (!isWhitespace(characters[i])) {
                // Non-whitespace chars shift left in place; slots from newSize onward keep their
                // old contents, so callers must read only the returned count.
                characters[newSize++] = characters[i];
            }
        }
        return newSize;
    }
}
