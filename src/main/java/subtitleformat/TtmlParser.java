package subtitleformat;

import android.graphics.Color;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import app.subtitle.SubtitleDocument;
import app.subtitle.SubtitleFrame;
import app.subtitle.SubtitleParser;
import app.subtitle.SubtitleStyle;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Timed Text Markup Language (.ttml, .dfxp): the head's styles and regions, and each &lt;p&gt; of
 * the body as a cue (begin with end or dur, counted from the begins of the elements around it;
 * &lt;br/&gt; breaks a line). Times are clock times ("hh:mm:ss.fff", "hh:mm:ss:ff") or offsets
 * ("1.5s", "200ms", "2m", "1h", "30f", "100t").
 */
public class TtmlParser implements SubtitleParser {

    /**
     * Namespace for the styling attributes (origin, extent, colours, fonts), which are read with
     * getAttributeNS.
     */
    private static final String TTS = "http://www.w3.org/ns/ttml#styling";

    /**
     * Frames per second for "f" offsets and the fourth field of a clock time; the default is 30.
     */
    private float frameRate = 30;
    /**
     * Ticks per second for "t" offsets; the default is 1.
     */
    private float tickRate = 1;

    public SubtitleDocument parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
        SubtitleDocument doc = new SubtitleDocument();
        doc.fileName = fileName;
        Document xml;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            xml = factory.newDocumentBuilder().parse(is);
        } catch (Exception e) {
            throw new FatalParsingException("not XML: " + e.getMessage());
        }
        Element tt = xml.getDocumentElement();
        // Only the local name is compared, so a prefixed root such as tt:tt is accepted too.
        if (!"tt".equals(tt.getLocalName())) {
            throw new FatalParsingException("root is not <tt>: " + tt.getLocalName());
        }
        // Resets the rates so a value from a previous file does not carry over when this root sets
        // none.
        frameRate = 30;
        tickRate = 1;
        if (!attr(tt, "frameRate").isEmpty()) {
            frameRate = Float.parseFloat(attr(tt, "frameRate"));
        }
        if (!attr(tt, "tickRate").isEmpty()) {
            tickRate = Float.parseFloat(attr(tt, "tickRate"));
        }
        // elements() searches the whole tree, so when there are several, the last one in document
        // order wins.
        for (Element e : elements(tt, "title")) doc.title = e.getTextContent().trim();
        for (Element e : elements(tt, "desc")) doc.description = e.getTextContent().trim();
        for (Element e : elements(tt, "copyright")) doc.copyright = e.getTextContent().trim();
        for (Element e : elements(tt, "style")) {
            String id = attr(e, "id");
            // Only style elements directly inside <styling> become named styles.
            if (!id.isEmpty() && e.getParentNode() != null && "styling".equals(e.getParentNode().getLocalName())) {
                try {
                    doc.stylesByName.put(id, style(e));
                } catch (RuntimeException bad) {
                    doc.hasErrors = true;
                }
            }
        }
        for (Element e : elements(tt, "region")) {
            SubtitleFrame frame = new SubtitleFrame(attr(e, "id"));
            frame.origin = e.getAttributeNS(TTS, "origin");
            frame.extent = e.getAttributeNS(TTS, "extent");
            doc.framesByName.put(frame.name, frame);
        }
        // In each pass the cue is added only after every step has succeeded.
        for (Element p : elements(tt, "p")) {
            try {
                int offset = 0;
                String style = attr(p, "style"), region = attr(p, "region");
                // Walks from the parent up to the root element and stops at the Document node,
                // which is not an Element.
                for (Node n = p.getParentNode(); n instanceof Element; n = n.getParentNode()) {
                    Element parent = (Element) n;
                    // Example: body begin="10s", div begin="5s" and p begin="1s" give a start of
                    // 16000 ms.
                    offset += attr(parent, "begin").isEmpty() ? 0 : time(attr(parent, "begin"));
                    // Once a name is set it is kept, so the nearest element that names a style
                    // wins.
                    style = style.isEmpty() ? attr(parent, "style") : style;
                    region = region.isEmpty() ? attr(parent, "region") : region;
                }
                SubtitleCue cue = new SubtitleCue();
                // A missing begin gives time(""), which throws, so the <p> is skipped.
                int begin = offset + time(attr(p, "begin"));
                cue.start = new SubtitleCue.Time(begin);
                // An end counts from the same ancestor offset, and a dur counts from this cue's
                // begin. With neither, time("") throws.
                cue.end = new SubtitleCue.Time(attr(p, "end").isEmpty() ? begin + time(attr(p, "dur"))
                        : offset + time(attr(p, "end")));
                // Only the first name of a space-separated style list is looked up.
                cue.style = doc.stylesByName.get(style.split(" ")[0]);
                cue.region = doc.framesByName.get(region);
                StringBuilder text = new StringBuilder();
                text(p, text);
                // Removes the spaces that text() leaves around line breaks.
                cue.content = text.toString().trim().replaceAll(" *\n *", "\n");
                SubtitleCue.add(doc, cue);
            } catch (RuntimeException e) {
                doc.hasErrors = true;
            }
        }
        return doc;
    }

    private static SubtitleStyle style(Element e) {
        SubtitleStyle style = new SubtitleStyle(attr(e, "id"));
        String v;
        if (!(v = e.getAttributeNS(TTS, "fontFamily")).isEmpty()) style.font = v;
        // Keeps the leading number: "24px" gives 24, and "1.5em" gives 1.5, cut to 1.
        if (!(v = e.getAttributeNS(TTS, "fontSize")).isEmpty()) style.fontSize = (int) Float.parseFloat(v.replaceAll("[^0-9.].*", ""));
        if (!(v = e.getAttributeNS(TTS, "color")).isEmpty()) style.color = color(v);
        if (!(v = e.getAttributeNS(TTS, "backgroundColor")).isEmpty()) style.backgroundColor = color(v);
        style.italic = "italic".equals(e.getAttributeNS(TTS, "fontStyle"));
        style.bold = "bold".equals(e.getAttributeNS(TTS, "fontWeight"));
        style.underline = "underline".equals(e.getAttributeNS(TTS, "textDecoration"));
        v = e.getAttributeNS(TTS, "textAlign");
        // 1 for left or start, 3 for right or end, and 2 for anything else, absent included.
        style.alignment = v.equals("left") || v.equals("start") ? 1 : v.equals("right") || v.equals("end") ? 3 : 2;
        return style;
    }

    /** "#rrggbb", "#rrggbbaa" or a colour name, as ARGB. */
    static int color(String v) {
        if (v.startsWith("#") && v.length() == 9) {
            long c = Long.parseLong(v.substring(1), 16);
            // Moves the trailing alpha byte to the top. Example: "#FF000080" gives 0x80FF0000.
            return (int) ((c & 0xFF) << 24 | c >> 8);
        }
        // Android's Color.parseColor takes "#rrggbb" and colour names, and throws
        // IllegalArgumentException for anything else.
        return Color.parseColor(v);
    }

    /**
     * Runs of whitespace in text become one space, <br> becomes a newline, and any other element,
     * such as <span>, is read recursively.
     */
    private static void text(Node node, StringBuilder out) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                out.append(n.getNodeValue().replaceAll("\\s+", " "));
            } else if ("br".equals(n.getLocalName())) {
                out.append('\n');
            } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                text(n, out);
            }
        }
    }

    int time(String v) {
        v = v.trim();
        String[] p = v.split(":");
        // Clock time. "00:00:01.5" gives 1500, and "00:00:01:15" at 30 fps gives 1 + 15/30 s, also
        // 1500.
        if (p.length >= 3) {
            double seconds = Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Double.parseDouble(p[2]);
            if (p.length > 3) {
                seconds += Double.parseDouble(p[3]) / frameRate;
            }
            return (int) Math.round(seconds * 1000);
        }
        // Splits off the trailing letters as the unit: "200ms" gives 200 and "ms".
        int unit = v.length();
        while (unit > 0 && Character.isLetter(v.charAt(unit - 1))) {
            unit--;
        }
        double n = Double.parseDouble(v.substring(0, unit));
        switch (v.substring(unit)) {
            case "h": return (int) Math.round(n * 3600000);
            case "m": return (int) Math.round(n * 60000);
            case "s": return (int) Math.round(n * 1000);
            case "ms": return (int) Math.round(n);
            case "f": return (int) Math.round(n * 1000 / frameRate);
            case "t": return (int) Math.round(n * 1000 / tickRate);
            // A bare number such as "5" has an empty unit and ends here.
            default: throw new IllegalArgumentException("time " + v);
        }
    }

    /** An attribute by its local name, in no namespace or any (xml:id, ttp:frameRate ...); "" if absent. */
    private static String attr(Element e, String name) {
        // Tries the exact name first, then any attribute with that local name, so a prefixed
        // attribute is also found.
        if (e.hasAttribute(name)) {
            return e.getAttribute(name);
        }
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            if (name.equals(a.getLocalName())) {
                return a.getNodeValue();
            }
        }
        return "";
    }

    private static java.util.List<Element> elements(Element root, String localName) {
        // The wildcard matches every namespace. Only descendants of root are returned, in document
        // order.
        NodeList all = root.getElementsByTagNameNS("*", localName);
        java.util.List<Element> list = new java.util.ArrayList<>();
        for (int i = 0; i < all.getLength(); i++) {
            list.add((Element) all.item(i));
        }
        return list;
    }

    public Object render(SubtitleDocument doc) {
        return doc.toTextLines();
    }
}
