/*
 * One shared converter is set up for uppercase pinyin without tones. getTokens walks the input
 * once, collecting consecutive letters and digits in a buffer and flushing it whenever a Chinese
 * character, another character or the end of the input interrupts the run, so the tokens keep the
 * input's order.
 */
package com.elnoren.study.contacts.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;

/**
 * Splits a name into tokens for pinyin search: each Chinese character becomes a PINYIN token with its
 * toneless pinyin, runs of other letters and digits become one LATIN token, anything else an UNKNOWN token.
 */
public class PinyinConverter {

    private static final PinyinConverter INSTANCE = new PinyinConverter();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * The format is fixed once here and used for every lookup of the shared instance.
     */
    private PinyinConverter() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinConverter getInstance() {
        return INSTANCE;
    }

    public ArrayList<PinyinToken> getTokens(String input) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Characters below 128 skip the lookup, and a lookup that throws counts as having no
            // reading.
            String[] pinyin = null;
            try {
                pinyin = c < 128 ? null : PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception ignored) {
            }
            if (pinyin != null && pinyin.length > 0) {
                // The pending run is flushed first so it lands before this character's token; for
                // several readings only the first is kept, e.g. "Li 明2x!" gives LATIN "Li", PINYIN
                // "明"/"MING", LATIN "2x", UNKNOWN "!".
                flush(tokens, latin);
                tokens.add(new PinyinToken(PinyinToken.PINYIN, String.valueOf(c), pinyin[0]));
            } else if (Character.isLetterOrDigit(c)) {
                // Letters outside ASCII that have no pinyin also join the run.
                latin.append(c);
            } else {
                flush(tokens, latin);
                // Whitespace ends a run but adds no token.
                if (!Character.isWhitespace(c)) {
                    tokens.add(new PinyinToken(PinyinToken.UNKNOWN, String.valueOf(c), String.valueOf(c)));
                }
            }
        }
        flush(tokens, latin);
        return tokens;
    }

    /**
     * Emits the run as one LATIN token, with the text as its own pinyin, then empties the buffer;
     * an empty buffer adds nothing.
     */
    private static void flush(ArrayList<PinyinToken> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new PinyinToken(PinyinToken.LATIN, latin.toString(), latin.toString()));
            latin.setLength(0);
        }
    }

    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String text;
        public String pinyin;

        public PinyinToken(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }
}
