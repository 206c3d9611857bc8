package app.subtitle;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import subtitleformat.SubtitleCue;

/**
 * The document as Scenarist (SCC) lines of pop-on captions: each cue is loaded off screen (bottom
 * rows, up to four lines) in a line timed so that its End Of Caption falls on the cue's start, and
 * erased at its end. Characters outside the 608 basic set are sent without their accents, or left out.
 */
public class LinesExporter {

    private static final String BASIC = " !\"#$%&'()\u00e1+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\u00e9]\u00ed\u00f3"
            + "\u00faabcdefghijklmnopqrstuvwxyz\u00e7\u00f7\u00d1\u00f1\u2588";
    /** Preamble codes of rows 12 to 15, column 0, white. */
    private static final int[] ROWS = {0x1340, 0x1360, 0x1440, 0x1460};

    public String[] toLines(SubtitleDocument doc) {
        List<String> lines = new ArrayList<String>();
        lines.add("Scenarist_SCC V1.0");
        for (SubtitleCue cue : doc.blocksByIndex.values()) {
            List<String> words = new ArrayList<String>();
            code(words, 0x1420); // resume caption loading
            code(words, 0x142E); // erase non-displayed memory
            String[] rows = cue.content.split("\n");
            int first = Math.max(0, rows.length - ROWS.length);
            for (int r = first; r < rows.length; r++) {
                code(words, ROWS[ROWS.length - (rows.length - r)]);
                String text = Normalizer.normalize(rows[r], Normalizer.Form.NFC);
                List<Integer> bytes = new ArrayList<Integer>();
                for (int i = 0; i < text.length(); i++) {
                    int c = BASIC.indexOf(text.charAt(i));
                    if (c < 0) {
                        c = BASIC.indexOf(Normalizer.normalize(text.substring(i, i + 1), Normalizer.Form.NFD).charAt(0));
                    }
                    if (c >= 0) {
                        bytes.add(c + 0x20);
                    }
                }
                for (int i = 0; i < bytes.size(); i += 2) {
                    words.add(word(bytes.get(i), i + 1 < bytes.size() ? bytes.get(i + 1) : 0));
                }
            }
            int start = Math.max(0, cue.start.x - words.size() * 1001 / 30);
            code(words, 0x142F); // end of caption: shown now
            lines.add("");
            lines.add(timecode(start) + "\t" + String.join(" ", words));
            List<String> erase = new ArrayList<String>();
            code(erase, 0x142C);
            lines.add("");
            lines.add(timecode(cue.end.x) + "\t" + String.join(" ", erase));
        }
        return lines.toArray(new String[0]);
    }

    /** A control code, sent twice as the format asks. */
    private static void code(List<String> words, int code) {
        String w = word(code >> 8, code & 0xFF);
        words.add(w);
        words.add(w);
    }

    /** Two bytes with odd parity in bit 7, as hex. */
    private static String word(int b1, int b2) {
        return String.format("%02x%02x", parity(b1), parity(b2));
    }

    private static int parity(int b) {
        return Integer.bitCount(b) % 2 == 0 ? b | 0x80 : b;
    }

    /** ms as a non-drop 29.97 fps time code. */
    private static String timecode(int ms) {
        long frames = ms * 30L / 1001;
        return String.format("%02d:%02d:%02d:%02d", frames / 108000, frames / 1800 % 60, frames / 30 % 60, frames % 30);
    }
}
