package subtitleformat;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * EBU subtitle data exchange (.stl, EBU Tech 3264): a 1024 byte General Subtitle Information
 * block, then 128 byte Text and Timing Information blocks (time codes h, m, s, frame as bytes,
 * 112 text bytes; 0x8A breaks a line, 0x8F fills). A subtitle may go on in extension blocks
 * until the one numbered 0xFF. Times are counted from the programme's start time code.
 */
public class StlParser implements SubtitleParser {

    /** ISO 6937 diacritic bytes 0xC1..0xCF as combining marks (0 = not a diacritic). */
    static final String DIACRITICS = "\u0300\u0301\u0302\u0303\u0304\u0306\u0307\u0308\0\u030a\u0327\0\u030b\u0328\u030c";

    public SubtitleDocument parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleDocument doc = new SubtitleDocument();
        doc.fileName = fileName;
        DataInputStream in = new DataInputStream(is);
        byte[] gsi = new byte[1024];
        try {
            in.readFully(gsi);
        } catch (IOException e) {
            throw new FatalParsingException("shorter than the 1024 byte GSI block: " + fileName);
        }
        String format = ascii(gsi, 3, 8);
        if (!format.startsWith("STL")) {
            throw new FatalParsingException("not an EBU STL file: " + format);
        }
        int fps = format.startsWith("STL30") ? 30 : 25;
        doc.version = format;
        doc.title = ascii(gsi, 16, 32).trim();
        int programmeStart = 0;
        try {
            String tcp = ascii(gsi, 256, 8);
            programmeStart = time(Integer.parseInt(tcp.substring(0, 2)), Integer.parseInt(tcp.substring(2, 4)),
                    Integer.parseInt(tcp.substring(4, 6)), Integer.parseInt(tcp.substring(6, 8)), fps);
        } catch (RuntimeException e) {
            doc.hasErrors = true;
        }
        byte[] tti = new byte[128];
        StringBuilder text = new StringBuilder();
        while (true) {
            try {
                in.readFully(tti);
            } catch (IOException e) {
                break;
            }
            int extension = tti[3] & 0xFF;
            if (extension == 0xFE || tti[15] != 0) {
                continue; // user data, comments
            }
            text.append(text(tti));
            if (extension != 0xFF) {
                continue;
            }
            SubtitleCue cue = new SubtitleCue();
            cue.start = new SubtitleCue.Time(Math.max(0, time(tti[5], tti[6], tti[7], tti[8], fps) - programmeStart));
            cue.end = new SubtitleCue.Time(Math.max(0, time(tti[9], tti[10], tti[11], tti[12], fps) - programmeStart));
            cue.content = text.toString().trim().replaceAll(" *\n+ *", "\n");
            text.setLength(0);
            SubtitleCue.add(doc, cue);
        }
        return doc;
    }

    /** The 112 text bytes: teletext colour and box codes and the emphasis codes print nothing. */
    private static String text(byte[] tti) {
        StringBuilder out = new StringBuilder();
        for (int i = 16; i < 128; i++) {
            int c = tti[i] & 0xFF;
            if (c == 0x8F) {
                break;
            } else if (c == 0x8A) {
                out.append('\n');
            } else if (c >= 0x20 && c < 0x7F) {
                out.append((char) c);
            } else if (c >= 0xC1 && c <= 0xCF && DIACRITICS.charAt(c - 0xC1) != 0 && i + 1 < 128) {
                out.append(Normalizer.normalize((char) tti[++i] + DIACRITICS.substring(c - 0xC1, c - 0xC0), Normalizer.Form.NFC));
            }
        }
        return out.toString();
    }

    private static int time(int h, int m, int s, int f, int fps) {
        return ((h * 60 + m) * 60 + s) * 1000 + f * 1000 / fps;
    }

    private static String ascii(byte[] b, int from, int length) {
        return new String(b, from, length, StandardCharsets.ISO_8859_1);
    }

    public Object render(SubtitleDocument doc) {
        return doc.toBytes();
    }
}
