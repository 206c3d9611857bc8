/*
 * Writes the XML in one pass, in order: the metadata, one style for each entry of stylesByName,
 * one region for each entry of framesByName, then one paragraph for each cue of blocksByIndex.
 * Names, titles and cue text are escaped before they go into attributes or content.
 */
package app.subtitle;

import java.util.ArrayList;
import java.util.List;

import subtitleformat.SubtitleCue;

/**
 * The document as TTML text lines: its styles and regions in the head, one &lt;p&gt; a cue.
 */
public class TextExporter {

    public String[] toLines(SubtitleDocument doc) {
        List<String> lines = new ArrayList<String>();
        lines.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        lines.add("<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
                + " xmlns:ttm=\"http://www.w3.org/ns/ttml#metadata\">");
        lines.add("  <head>");
        lines.add("    <metadata><ttm:title>" + escape(doc.title) + "</ttm:title><ttm:desc>" + escape(doc.description)
                + "</ttm:desc><ttm:copyright>" + escape(doc.copyright) + "</ttm:copyright></metadata>");
        lines.add("    <styling>");
        for (SubtitleStyle s : doc.stylesByName.values()) {
            lines.add("      <style xml:id=\"" + escape(s.name) + "\" tts:fontFamily=\"" + escape(s.font) + "\" tts:fontSize=\""
                    + s.fontSize + "px\" tts:color=\"" + color(s.color) + "\" tts:backgroundColor=\""
                    + color(s.backgroundColor) + "\" tts:fontStyle=\"" + (s.italic ? "italic" : "normal")
                    + "\" tts:fontWeight=\"" + (s.bold ? "bold" : "normal") + "\" tts:textDecoration=\""
                    + (s.underline ? "underline" : "none") + "\" tts:textAlign=\""
                    + new String[] {"left", "center", "right"}[(s.alignment + 2) % 3] + "\"/>");
        }
        lines.add("    </styling>");
        lines.add("    <layout>");
        for (SubtitleFrame f : doc.framesByName.values()) {
            lines.add("      <region xml:id=\"" + escape(f.name) + "\" tts:origin=\"" + f.origin + "\" tts:extent=\""
                    + f.extent + "\"/>");
        }
        lines.add("    </layout>");
        lines.add("  </head>");
        lines.add("  <body>");
        lines.add("    <div>");
        for (SubtitleCue cue : doc.blocksByIndex.values()) {
            // The style and region attributes appear only when the cue has them.
            lines.add("      <p begin=\"" + cue.start.format("%02d", '.', 3) + "\" end=\"" + cue.end.format("%02d", '.', 3)
                    + "\"" + (cue.style != null ? " style=\"" + escape(cue.style.name) + "\"" : "")
                    + (cue.region != null ? " region=\"" + escape(cue.region.name) + "\"" : "") + ">"
                    + escape(cue.content).replace("\n", "<br/>") + "</p>");
        }
        lines.add("    </div>");
        lines.add("  </body>");
        lines.add("</tt>");
        return lines.toArray(new String[0]);
    }

    /** ARGB as "#rrggbbaa". */
    private static String color(int argb) {
        // Alpha moves to the end. For example, 0xFF112233 gives "#112233ff".
        return String.format("#%06x%02x", argb & 0xFFFFFF, argb >>> 24);
    }

    private static String escape(String s) {
        // & is replaced first, so the ampersands of the entities added afterwards are not escaped
        // a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
