/*
 * Reads the stream as UTF-8 one line at a time, keeping the current section from the last
 * bracketed line. Each section's Format line fixes the column order used for its later Style or
 * Dialogue lines; styles go into the document's map by name and dialogues look them up there, so a
 * style must come before the dialogues that name it. A Style or Dialogue line that fails to parse
 * sets hasErrors and is skipped, while a missing events Format line is fatal.
 */
package subtitleformat;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleParser;
import app.subtitle.SubtitleStyle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * SubStation Alpha (.ssa, v4.00) and Advanced SSA (.ass, v4.00+): [Script Info], the styles
 * section and [Events]; each section's Format line names the columns of its Style/Dialogue lines.
 */
public class AssParser implements SubtitleParser {

    public SubtitleDocument parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleDocument doc = new SubtitleDocument();
        doc.fileName = fileName;
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String section = "";
        String[] styleFormat = null;
        String[] eventFormat = null;
        String line;
        while ((line = in.readLine()) != null) {
            // The byte-order mark character is stripped wherever it appears, so the first line
            // still matches its section name.
            line = line.replace("\uFEFF", "").trim();
            if (line.startsWith("[")) {
                // Lowercased so that "[V4+ Styles]" matches both contains("styles") and
                // contains("v4+").
                section = line.toLowerCase();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon < 0 || line.startsWith(";")) {
                continue;
            }
            // Only the first colon splits, so a value may hold colons, as the times of a Dialogue
            // line do.
            String key = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (section.equals("[script info]")) {
                if (key.equals("Title")) {
                    doc.title = value;
                } else if (key.equals("Original Script")) {
                    doc.author = value;
                } else if (key.equals("ScriptType")) {
                    doc.version = value;
                }
            } else if (section.contains("styles")) {
                if (key.equals("Format")) {
                    styleFormat = value.toLowerCase().split("\\s*,\\s*");
                } else if (key.equals("Style") && styleFormat != null) {
                    try {
                        // The split limit is the column count, so the last column keeps any commas
                        // it contains.
                        SubtitleStyle style = style(styleFormat, value.split("\\s*,\\s*", styleFormat.length), section.contains("v4+"));
                        doc.stylesByName.put(style.name, style);
                    } catch (RuntimeException e) {
                        doc.hasErrors = true;
                    }
                }
            } else if (section.equals("[events]")) {
                if (key.equals("Format")) {
                    eventFormat = value.toLowerCase().split("\\s*,\\s*");
                } else if (key.equals("Dialogue")) {
                    if (eventFormat == null) {
                        throw new FatalParsingException("Dialogue before the [Events] Format line");
                    }
                    try {
                        // Plain commas with the column-count limit: with ten columns, a text of
                        // "Hi, there" stays whole in the last value. Fewer values than columns
                        // makes dialogue throw, which is recorded as hasErrors.
                        dialogue(doc, eventFormat, value.split(",", eventFormat.length));
                    } catch (RuntimeException e) {
                        doc.hasErrors = true;
                    }
                }
            }
        }
        if (eventFormat == null) {
            throw new FatalParsingException("no [Events] section in " + fileName);
        }
        return doc;
    }

    private static void dialogue(SubtitleDocument doc, String[] format, String[] values) {
        SubtitleCue cue = new SubtitleCue();
        for (int i = 0; i < format.length; i++) {
            String v = values[i].trim();
            if (format[i].equals("start")) {
                cue.start = new SubtitleCue.Time(SrtParser.time(v));
            } else if (format[i].equals("end")) {
                cue.end = new SubtitleCue.Time(SrtParser.time(v));
            } else if (format[i].equals("style")) {
                // A leading '*' is dropped before the lookup; an unknown name leaves the cue's
                // style null.
                cue.style = doc.stylesByName.get(v.startsWith("*") ? v.substring(1) : v);
            } else if (format[i].equals("text")) {
                // The untrimmed text is used; brace override blocks are removed, \N and \n become
                // line breaks and \h a space, so "{\b1}Hi\Nthere" becomes "Hi", a newline,
                // "there".
                cue.content = values[i].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n")
                        .replace("\\h", " ");
            }
        }
        SubtitleCue.add(doc, cue);
    }

    private static SubtitleStyle style(String[] format, String[] values, boolean plus) {
        SubtitleStyle style = new SubtitleStyle(values[0]);
        for (int i = 0; i < format.length && i < values.length; i++) {
            String v = values[i];
            switch (format[i]) {
                case "name": style.name = v; break;
                case "fontname": style.font = v; break;
                // Sizes may be fractional and are truncated: "20.5" gives 20.
                case "fontsize": style.fontSize = (int) Float.parseFloat(v); break;
                case "primarycolour": style.color = color(v); break;
                case "backcolour": style.backgroundColor = color(v); break;
                // Any value other than "0" counts as on, so "-1" sets the flag.
                case "bold": style.bold = !v.equals("0"); break;
                case "italic": style.italic = !v.equals("0"); break;
                case "underline": style.underline = !v.equals("0"); break;
                case "alignment":
                    // For SSA the value is renumbered: 5-7 become 7-9, 9-11 become 4-6 and 1-3
                    // stay; a v4+ value is kept as it is.
                    int a = Integer.parseInt(v);
                    // SSA: 1-3 bottom, +4 top, +8 middle
                    style.alignment = plus ? a : a > 8 ? a - 5 : a > 4 ? a + 2 : a;
                    break;
                default:
            }
        }
        return style;
    }

    /** "&HAABBGGRR" (AA = transparency) or a decimal BGR, as ARGB. */
    static int color(String v) {
        // Worked: "&H00FF8000" gives c 0x00FF8000; transparency 00 becomes alpha 255, red comes
        // from the low byte 0x00, green is 0x80, blue 0xFF, so ARGB 0xFF0080FF. A trailing '&' is
        // removed before parsing.
        long c = v.startsWith("&H") || v.startsWith("&h") ? Long.parseLong(v.substring(2).replace("&", ""), 16) : Long.parseLong(v);
        int alpha = 255 - (int) (c >>> 24 & 0xFF);
        return alpha << 24 | (int) (c & 0xFF) << 16 | (int) (c & 0xFF00) | (int) (c >> 16 & 0xFF);
    }

    public Object render(SubtitleDocument doc) {
        return doc.toAssLines();
    }
}
