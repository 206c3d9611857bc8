/*
 * The GSI block is space-filled and then stamped at fixed offsets. Cues are numbered from 0 in
 * blocksByIndex order and written to the stream one after another.
 */
package app.subtitle;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Arrays;

import subtitleformat.SubtitleCue;

/**
 * The document as an EBU STL file at 25 fps: the 1024 byte GSI block, then one 128 byte TTI
 * block a cue (centred, lines broken by 0x8A, text cut at 112 bytes). Accented letters are sent
 * as the ISO 6937 diacritic byte and the letter.
 */
public class BytesExporter {

    private static final String DIACRITICS = "\u0300\u0301\u0302\u0303\u0304\u0306\u0307\u0308\0\u030a\u0327\0\u030b\u0328\u030c";

    public byte[] toBytes(SubtitleDocument doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = doc.blocksByIndex.size();
        byte[] gsi = new byte[1024];
        Arrays.fill(gsi, (byte) ' ');
        put(gsi, 0, "850STL25.01 00");
        // The title is cut to 32 characters before it is written.
        put(gsi, 16, fit(doc.title, 32));
        put(gsi, 238, String.format("%05d%05d001%02d%02d1", count, count, 40, 23));
        put(gsi, 256, "0000000000000000" + "11");
        out.write(gsi, 0, gsi.length);
        int number = 0;
        for (SubtitleCue cue : doc.blocksByIndex.values()) {
            byte[] tti = new byte[128];
            Arrays.fill(tti, 16, 128, (byte) 0x8F);
            // The number goes in low byte first, and the increment comes only after both bytes are
            // read. For example, 300 gives 44 and then 1.
            tti[1] = (byte) number;
            tti[2] = (byte) (number++ >> 8);
            tti[3] = (byte) 0xFF;
            timecode(tti, 5, cue.start.x);
            timecode(tti, 9, cue.end.x);
            tti[13] = 22;
            tti[14] = 2;
            int at = 16;
            // NFD splits an accented letter into the base letter and its combining mark, so the
            // loop can spot the mark as the next character.
            String text = Normalizer.normalize(cue.content, Normalizer.Form.NFD);
            for (int i = 0; i < text.length() && at < 128; i++) {
                char c = text.charAt(i);
                int mark = i + 1 < text.length() ? DIACRITICS.indexOf(text.charAt(i + 1)) : -1;
                // The mark's place in DIACRITICS is added to 0xC1. For example, a mark at index 1
                // gives 0xC2, which is written before the letter. When only one byte is left, the
                // letter alone takes it.
                if (mark >= 0 && at + 1 < 128) {
                    tti[at++] = (byte) (0xC1 + mark);
                    tti[at++] = (byte) c;
                    i++;
                } else if (c == '\n') {
                    tti[at++] = (byte) 0x8A;
                } else if (c >= 0x20 && c < 0x7F) {
                    tti[at++] = (byte) c;
                }
            }
            out.write(tti, 0, tti.length);
        }
        return out.toByteArray();
    }

    private static void timecode(byte[] tti, int at, int ms) {
        // For example, 3,723,480 ms gives 1 h, 2 min, 3 s and 480*25/1000 = 12 frames.
        tti[at] = (byte) (ms / 3600000);
        tti[at + 1] = (byte) (ms / 60000 % 60);
        tti[at + 2] = (byte) (ms / 1000 % 60);
        tti[at + 3] = (byte) (ms % 1000 * 25 / 1000);
    }

    private static String fit(String s, int length) {
        return s.length() > length ? s.substring(0, length) : s;
    }

    private static void put(byte[] b, int at, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, b, at, bytes.length);
    }
}
