/*
 * Parser state lives in fields for the length of one parseFile call: shown is the text on screen
 * since shownSince and loading the off-screen pop-on text, so one instance parses one file at a
 * time. Each line's timecode becomes a frame number and each hex word after it is one more frame.
 * Character bytes go to loading in pop-on mode and to shown otherwise, and control codes move text
 * between the two. show closes whatever is on screen as a cue, both at control codes and at the
 * end of the file.
 */
package subtitleformat;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Scenarist (.scc): "Scenarist_SCC V1.0", then lines of a 29.97 fps timecode ("hh:mm:ss:ff", or
 * ';' for drop-frame) and CEA-608 byte pairs in hex, one pair a frame. Pop-on captions are loaded
 * off screen and shown by End Of Caption until Erase Displayed Memory or the next caption;
 * roll-up and paint-on text make one cue a line. Control codes come doubled; the repeat is skipped.
 */
public class SccParser implements SubtitleParser {

    /** The 608 basic set from 0x20, where it differs from ASCII. */
    static final String BASIC = " !\"#$%&'()\u00e1+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\u00e9]\u00ed\u00f3"
            + "\u00faabcdefghijklmnopqrstuvwxyz\u00e7\u00f7\u00d1\u00f1\u2588";
    /**
     * SPECIAL is indexed by the second byte minus 0x30; EXTENDED by the first byte minus 0x12,
     * times 32, plus the second byte minus 0x20, so its 64 characters cover both first bytes.
     */
    private static final String SPECIAL = "\u00ae\u00b0\u00bd\u00bf\u2122\u00a2\u00a3\u266a\u00e0 \u00e8\u00e2\u00ea\u00ee\u00f4\u00fb";
    private static final String EXTENDED = "\u00c1\u00c9\u00d3\u00da\u00dc\u00fc\u2018\u00a1*'\u2014\u00a9\u2120\u2022\u201c\u201d"
            + "\u00c0\u00c2\u00c7\u00c8\u00ca\u00cb\u00eb\u00ce\u00cf\u00ef\u00d4\u00d9\u00f9\u00db\u00ab\u00bb"
            + "\u00c3\u00e3\u00cd\u00cc\u00ec\u00d2\u00f2\u00d5\u00f5{}\\^_|~\u00c4\u00e4\u00d6\u00f6\u00df\u00a5\u00a4\u2502"
            + "\u00c5\u00e5\u00d8\u00f8\u250c\u2510\u2514\u2518";

    private SubtitleDocument doc;
    private StringBuilder shown = new StringBuilder();
    private StringBuilder loading = new StringBuilder();
    private int shownSince;

    public SubtitleDocument parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        doc = new SubtitleDocument();
        doc.fileName = fileName;
        loading.setLength(0);
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line = in.readLine();
        if (line == null || !line.replace("\uFEFF", "").trim().startsWith("Scenarist_SCC")) {
            throw new FatalParsingException("no Scenarist_SCC header in " + fileName);
        }
        doc.version = line.trim();
        // popOn starts true; lastCode -1 means no control code is waiting for its repeat.
        boolean popOn = true;
        int lastCode = -1;
        int ms = 0;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2) {
                continue;
            }
            long start;
            try {
                // A bad timecode marks hasErrors and drops the whole line.
                start = frames(words[0]);
            } catch (RuntimeException e) {
                doc.hasErrors = true;
                continue;
            }
            for (int i = 1; i < words.length; i++) {
                // The first word (i = 1) falls on the timecode's own frame; frames become ms at
                // 30000/1001 fps, so frame 30 gives 1001 ms.
                ms = (int) ((start + i - 1) * 1001 / 30);
                int w;
                try {
                    w = Integer.parseInt(words[i], 16);
                } catch (NumberFormatException e) {
                    doc.hasErrors = true;
                    continue;
                }
                // The top bit of each byte is masked off: word 9420 gives 0x14 and 0x20.
                int b1 = w >> 8 & 0x7F, b2 = w & 0x7F;
                StringBuilder target = popOn ? loading : shown;
                // A character pair resets lastCode, so a later control code equal to the last one
                // is taken as new; outside pop-on mode, the first text on an empty screen starts
                // its time.
                if (b1 < 0x10 || b1 > 0x1F) {
                    lastCode = -1;
                    if (!popOn && shown.length() == 0) {
                        shownSince = ms;
                    }
                    append(target, b1);
                    append(target, b2);
                    continue;
                }
                // The repeat of a doubled code is skipped once; a third copy counts again.
                if (w == lastCode) {
                    lastCode = -1;
                    continue;
                }
                lastCode = w;
                // Clearing bit 0x08 folds 0x18-0x1F onto 0x10-0x17, e.g. 0x1C becomes 0x14, so
                // both sets take the same branches.
                b1 &= 0x17;
                if (b2 >= 0x40) {
                    // preamble: a new row
                    if (target.length() > 0 && target.charAt(target.length() - 1) != '\n') {
                        target.append('\n');
                    }
                } else if (b1 == 0x11 && b2 >= 0x30) {
                    target.append(SPECIAL.charAt(b2 - 0x30));
                } else if (b1 == 0x11 && b2 >= 0x20) {
                    target.append(' ');
                } else if ((b1 == 0x12 || b1 == 0x13) && b2 >= 0x20) {
                    // replaces the standard character sent before it
                    if (target.length() > 0) {
                        target.setLength(target.length() - 1);
                    }
                    // Example: 0x13 with 0x25 reads EXTENDED at index 32 + 5 = 37.
                    target.append(EXTENDED.charAt((b1 - 0x12) * 32 + b2 - 0x20));
                } else if ((b1 == 0x14 || b1 == 0x15) && b2 >= 0x20) {
                    // 0x20 selects pop-on, and any of 0x25-0x27 or 0x29 sends text straight to the
                    // screen; 0x21 deletes the last character. 0x2C ends the on-screen cue in
                    // every mode, 0x2D only outside pop-on, which makes one cue per line; 0x2E
                    // clears the off-screen text.
                    switch (b2) {
                        case 0x20: popOn = true; break;
                        case 0x25: case 0x26: case 0x27: case 0x29: popOn = false; break;
                        case 0x21:
                            if (target.length() > 0) {
                                target.setLength(target.length() - 1);
                            }
                            break;
                        case 0x2C: show(ms, ""); break;
                        case 0x2D: if (!popOn) show(ms, ""); break;
                        case 0x2E: loading.setLength(0); break;
                        case 0x2F:
                            // The loaded text goes on screen and the old screen text becomes the
                            // new loading buffer, a swap rather than a clear.
                            String previous = shown.toString();
                            show(ms, loading.toString());
                            loading = new StringBuilder(previous);
                            break;
                        default:
                    }
                }
            }
        }
        // Ends the last caption at the time of the file's last word.
        show(ms, "");
        return doc;
    }

    /** Ends what is on screen as a cue, if anything is, and puts text up from ms. */
    private void show(int ms, String text) {
        // Blank text or a zero-length span makes no cue. Example: "HELLO" shown since 1001, then
        // show(2002, "") adds a cue from 1001 to 2002 and leaves the screen empty from 2002.
        String current = shown.toString().trim();
        if (!current.isEmpty() && ms > shownSince) {
            SubtitleCue cue = new SubtitleCue();
            cue.start = new SubtitleCue.Time(shownSince);
            cue.end = new SubtitleCue.Time(ms);
            cue.content = current;
            SubtitleCue.add(doc, cue);
        }
        shown = new StringBuilder(text);
        shownSince = ms;
    }

    private static void append(StringBuilder target, int c) {
        // Bytes below 0x20, such as zero padding, add nothing.
        if (c >= 0x20) {
            target.append(BASIC.charAt(c - 0x20));
        }
    }

    /** A 29.97 fps timecode's frame number; "hh:mm:ss;ff" skips frames 0 and 1 of each minute but every tenth. */
    static long frames(String tc) {
        // ':', ';' and '.' all split. Example: "00:01:00;02" gives 1*60*30 + 2 = 1802, minus 2 for
        // one minute, so 1800; "00:01:00:02" stays 1802.
        String[] p = tc.split("[:;.]");
        int minutes = Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        long frames = (minutes * 60L + Integer.parseInt(p[2])) * 30 + Integer.parseInt(p[3]);
        if (tc.indexOf(';') > 0) {
            frames -= 2 * (minutes - minutes / 10);
        }
        return frames;
    }

    public Object render(SubtitleDocument doc) {
        return doc.toLines();
    }
}
