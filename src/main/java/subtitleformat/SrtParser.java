/*
 * Reads a SubRip stream as UTF-8, line by line. A line holding an arrow starts a cue, and the text
 * lines after it collect in one shared builder. An empty line, the next arrow line or the end of
 * input closes the cue, and finish() then strips tags and stores it by start time. A time line
 * that cannot be parsed sets hasErrors and leaves no open cue, so that block's text lines are
 * dropped.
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
 * SubRip (.srt): numbered blocks of "hh:mm:ss,mmm --> hh:mm:ss,mmm" and text lines, ended by an
 * empty line. Formatting tags (&lt;i&gt;, &lt;font ...&gt;) are dropped from the text.
 */
public class SrtParser implements SubtitleParser {

    public SubtitleDocument parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleDocument doc = new SubtitleDocument();
        doc.fileName = fileName;
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        SubtitleCue cue = null;
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            // The byte order mark can only sit on the first line, but removing it from every line
            // also lets that line's number or arrow match.
            line = line.replace("\uFEFF", "").trim();
            int arrow = line.indexOf("-->");
            // An arrow at index 0 has no start time before it, so such a line is not treated as a
            // time line.
            if (arrow > 0) {
                if (cue != null) {
                    // no empty line before this block: its number was taken as text
                    int last = text.lastIndexOf("\n");
                    if (text.substring(last + 1).matches("\\d+")) {
                        text.setLength(Math.max(last, 0));
                    }
                    finish(doc, cue, text);
                }
                try {
                    cue = new SubtitleCue();
                    cue.start = new SubtitleCue.Time(time(line.substring(0, arrow)));
                    // Only the first token after the arrow is the end time, so anything after it
                    // on the line is ignored.
                    cue.end = new SubtitleCue.Time(time(line.substring(arrow + 3).trim().split("\\s+")[0]));
                } catch (RuntimeException e) {
                    doc.hasErrors = true;
                    // With no open cue, the lines up to the next arrow line are skipped.
                    cue = null;
                }
                text.setLength(0);
            } else if (line.isEmpty()) {
                finish(doc, cue, text);
                cue = null;
            } else if (cue != null) {
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        }
        // Closes the last cue when the stream does not end with an empty line.
        finish(doc, cue, text);
        return doc;
    }

    private static void finish(SubtitleDocument doc, SubtitleCue cue, StringBuilder text) {
        if (cue != null) {
            cue.content = text.toString().replaceAll("<[^>]*>", "");
            SubtitleCue.add(doc, cue);
            text.setLength(0);
        }
    }

    /** "hh:mm:ss,mmm" (a dot is taken too) in ms. */
    static int time(String s) {
        String[] p = s.trim().split("[:,.]");
        // Pads or cuts the fraction to three digits, so "5" and "50" both give 500 ms.
        String ms = (p[3] + "00").substring(0, 3);
        // Example: "00:01:02,5" splits to 00, 01, 02 and 5, giving 62 * 1000 + 500 = 62500.
        return ((Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000
                + Integer.parseInt(ms);
    }

    public Object render(SubtitleDocument doc) {
        return doc.toSrtLines();
    }
}
