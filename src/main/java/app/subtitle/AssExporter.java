/*
 * Builds the lines in file order: the header, then one Style line for each entry of stylesByName,
 * then one Dialogue line for each entry of blocksByIndex, each in the map's iteration order. Every
 * Dialogue is on layer 0.
 */
package app.subtitle;

import java.util.ArrayList;
import java.util.List;

import subtitleformat.SubtitleCue;

/**
 * The document as Advanced SubStation Alpha (v4.00+) lines: script info, the styles and one
 * Dialogue line a cue (line breaks as \N, cues without a style in "Default").
 */
public class AssExporter {

    public String[] toLines(SubtitleDocument doc) {
        List<String> lines = new ArrayList<String>();
        lines.add("[Script Info]");
        lines.add("Title: " + doc.title);
        lines.add("Original Script: " + doc.author);
        lines.add("ScriptType: v4.00+");
        lines.add("");
        lines.add("[V4+ Styles]");
        lines.add("Format: Name, Fontname, Fontsize, PrimaryColour, BackColour, Bold, Italic, Underline, Alignment");
        for (SubtitleStyle style : doc.stylesByName.values()) {
            lines.add("Style: " + style.name + "," + style.font + "," + style.fontSize + "," + color(style.color) + ","
                    + color(style.backgroundColor) + "," + flag(style.bold) + "," + flag(style.italic) + ","
                    + flag(style.underline) + "," + style.alignment);
        }
        lines.add("");
        lines.add("[Events]");
        lines.add("Format: Layer, Start, End, Style, Text");
        for (SubtitleCue cue : doc.blocksByIndex.values()) {
            lines.add("Dialogue: 0," + cue.start.format("%d", '.', 2) + "," + cue.end.format("%d", '.', 2) + ","
                    + (cue.style != null ? cue.style.name : "Default") + "," + cue.content.replace("\n", "\\N"));
        }
        return lines.toArray(new String[0]);
    }

    private static String flag(boolean on) {
        // The format marks a set flag with -1 and a clear one with 0.
        return on ? "-1" : "0";
    }

    /** ARGB as "&HAABBGGRR", AA the transparency. */
    private static String color(int argb) {
        // Alpha is inverted and the channels are reversed. For example, 0xFF112233 gives
        // 255-255=0, blue 0x33, green 0x22 and red 0x11, so "&H00332211".
        return String.format("&H%02X%02X%02X%02X", 255 - (argb >>> 24), argb & 0xFF, argb >> 8 & 0xFF, argb >> 16 & 0xFF);
    }
}
