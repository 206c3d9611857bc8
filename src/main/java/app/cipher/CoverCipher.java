package app.cipher;

import com.elnoren.core.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class CoverCipher extends CipherAlgorithm {

    @Override
    public String decode(String str) {
        // Input shorter than 16 characters makes substring throw.
        int point = str.length() - 16;
        byte[] ivs = StringUtils2.hexToBytes(str.substring(point, str.length()));
        byte[] codes = StringUtils2.hexToBytes(str.substring(0, point));
        byte iv = ivs[ivs.length - 1];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = (byte) (codes[i] - iv);
        }
        try {
            return new String(codes, "GBK");
        } catch (UnsupportedEncodingException e) {
            return new String(codes);
        }
    }

    @Override
    public byte[] decryptBytes(byte[] data) {
        return decode(new String(data)).getBytes();
    }

    @Override
    public byte[] encryptBytes(byte[] data) {
        return StringUtils2.bytesToHex(obfuscate(data))
                .getBytes();
    }

    /**
     * 密文混淆处理
     * <p/>
     * 输出格式：code(s) || iv(s)
     *
     * @param data 数据
     */
    public final byte[] obfuscate(byte[] data) {
        byte[] iv = randomSeed();
        byte[] code = new byte[data.length + iv.length];
        System.arraycopy(data, 0, code, 0, data.length);
        System.arraycopy(iv, 0, code, data.length, iv.length);
        for (int i = 0; i < data.length; i++) {
            code[i] += iv[iv.length - 1];
        }
        return code;
    }

    /** 取随机种子 */
    public final byte[] randomSeed() {
        int ic = 0;
        Random rand = new Random();
        // Since ic starts at 0, the loop draws at least once. It redraws until the last decimal
        // digit is nonzero, so the shift byte is a digit character from '1' to '9'.
        while (ic % 10 == 0) {
            ic = rand.nextInt();
        }
        if (ic <= 0) ic = -ic;
        byte[] seeds = new byte[8];
        byte[] bytes = String.valueOf(ic).getBytes();
        // Copies digits from the right so the last digit lands in seeds[7]. For example, 4721
        // gives {0,0,0,0,'4','7','2','1'}, and the shift is '1' (49).
        int ms = 7, cs = bytes.length - 1;
        while (ms >= 0 && cs >= 0) {
            seeds[ms--] = bytes[cs--];
        }
        return seeds;
    }
}
