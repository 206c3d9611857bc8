/*
 * Cues are numbered from 1 in blocksByIndex order, and each entry closes with an empty line.
 */
package app.subtitle;

import java.util.ArrayList;
import java.util.List;

import subtitleformat.SubtitleCue;

/**
 * The document as SubRip lines: number, "hh:mm:ss,mmm --> hh:mm:ss,mmm", text, empty line.
 */
public class SrtExporter {

    public String[] toLines(SubtitleDocument doc) {
        List<String> lines = new ArrayList<String>();
        int number = 1;
        for (SubtitleCue cue : doc.blocksByIndex.values()) {
            lines.add(String.valueOf(number++));
            lines.add(cue.start.format("%02d", ',', 3) + " --> " + cue.end.format("%02d", ',', 3));
            // String.split drops trailing empty pieces, so "a\n" yields one line. Empty content
            // still yields one empty line.
            for (String line : cue.content.split("\n")) {
                lines.add(line);
            }
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }
}
