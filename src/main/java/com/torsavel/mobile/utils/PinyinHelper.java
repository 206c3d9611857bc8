/*
 * Converts text one character at a time. Characters below 128 pass through unchanged; others are
 * looked up in pinyin4j with a lowercase, toneless format and replaced by their first reading. A
 * single shared format is built once in the private constructor.
 */
package com.torsavel.mobile.utils;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/** Spells Chinese characters in pinyin (first reading, no tones) so the media lists can be grouped by letter; other characters stay as they are. */
public class PinyinHelper {
    private static final PinyinHelper INSTANCE = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                // A character is kept as it is when the lookup returns null or an empty array, or
                // when it throws. So 'A' stays 'A', and a Chinese character with several readings
                // becomes only the first one.
                readings = c < 128 ? null : net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception ignored) {
            }
            builder.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
