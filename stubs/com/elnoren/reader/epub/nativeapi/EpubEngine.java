// Stand-in for the vendor's native EPUB engine (the native library behind EpubDocument; EpubParser's
// libEpubReader9 is its older front), native code that can't be had here. An EPUB is a zip of XHTML, so this
// reads it on the JVM: the container and package (metadata, cover, reading order), the table of contents (NCX or
// the EPUB 3 nav page), each chapter's headings, paragraphs and pictures; it lays them out in pages of the size,
// margins, text size, font and colours set, and draws a page with android.graphics. A position is (file of the
// reading order, paragraph, character). Style sheets, tables and links inside the text are not laid out.
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpubEngine {

    /** A heading (level 1 to 6), a paragraph of text (level 0) or a picture (image: its entry in the zip). */
    public static class Para {
        public String text = "";
        public int level;
        public String image;
        public final List<String> ids = new ArrayList<>();
    }

    /** One line of a page: its paragraph and characters [start, end), its box, baseline and text size. */
    public static class Line {
        public int para, start, end, x, y, width, height, baseline;
        public float textSize;
        public boolean bold;
        public String image;
    }

    /** An entry of the table of contents. */
    public static class Toc {
        public int level;
        public String title, entry, fragment;
    }

    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][\\w:.-]*)([^>]*?)(/?)>|<!--.*?-->|<!\\[CDATA\\[.*?]]>|<![^>]*>|<\\?.*?\\?>", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final String BLOCKS = " p div h1 h2 h3 h4 h5 h6 li blockquote section article tr dt dd pre br hr body td th figcaption ";

    public final Map<String, String> meta = new HashMap<>();
    public final List<String> spine = new ArrayList<>();
    public final List<Toc> toc = new ArrayList<>();
    public byte[] cover;
    private ZipFile zip;
    private final Map<Integer, List<Para>> chapters = new HashMap<>();
    private final Map<Integer, List<List<Line>>> layouts = new HashMap<>();

    private int pageWidth, pageHeight;
    private Rect bounds = new Rect();
    private float density = 1f;
    private int textSize = 18;
    private int background = 0xFFFFFFFF;
    private int foreground = 0xFF000000;
    private Typeface typefaceZh = Typeface.DEFAULT;
    private Typeface typefaceEn = Typeface.DEFAULT;

    /** Opens the book: false when the file is no zip or holds no package with a reading order. */
    public synchronized boolean open(String path) {
        close();
        try {
            zip = new ZipFile(path);
            String container = read("META-INF/container.xml");
            String opfPath = container == null ? null : attr(first(container, "rootfile"), "full-path");
            String opf = opfPath == null ? null : read(opfPath);
            if (opf == null) {
                close();
                return false;
            }
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            for (String name : new String[]{"title", "creator", "subject", "publisher", "date", "language", "identifier"}) {
                Matcher m = Pattern.compile("<dc:" + name + "\\b[^>]*>(.*?)</dc:" + name + ">", Pattern.DOTALL).matcher(opf);
                if (m.find()) {
                    meta.put(name, text(m.group(1)).trim());
                }
            }
            Map<String, String> hrefs = new HashMap<>();
            Map<String, String> types = new HashMap<>();
            String ncx = null, nav = null, coverEntry = null;
            String coverId = attr(find(opf, "meta", "name", "cover"), "content");
            Matcher items = TAG.matcher(opf);
            while (items.find()) {
                if (!"item".equals(items.group(2))) {
                    continue;
                }
                String item = items.group(0);
                String entry = resolve(base, attr(item, "href"));
                String id = attr(item, "id"), type = String.valueOf(attr(item, "media-type")), props = String.valueOf(attr(item, "properties"));
                hrefs.put(id, entry);
                types.put(id, type);
                if (type.contains("dtbncx")) {
                    ncx = entry;
                }
                if (props.contains("nav")) {
                    nav = entry;
                }
                if (props.contains("cover-image") || (id != null && id.equals(coverId))) {
                    coverEntry = entry;
                }
            }
            Matcher refs = TAG.matcher(opf.substring(Math.max(0, opf.indexOf("<spine"))));
            while (refs.find()) {
                if ("itemref".equals(refs.group(2)) && hrefs.get(attr(refs.group(0), "idref")) != null) {
                    spine.add(hrefs.get(attr(refs.group(0), "idref")));
                }
            }
            if (spine.isEmpty()) {
                close();
                return false;
            }
            cover = coverEntry == null ? null : bytes(coverEntry);
            if (ncx != null) {
                readNcx(ncx);
            } else if (nav != null) {
                readNav(nav);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            close();
            return false;
        }
    }

    public synchronized void close() {
        try {
            if (zip != null) {
                zip.close();
            }
        } catch (IOException ignored) {
        }
        zip = null;
        meta.clear();
        spine.clear();
        toc.clear();
        cover = null;
        chapters.clear();
        layouts.clear();
    }

    public synchronized boolean isOpen() {
        return zip != null;
    }

    /** Sets the page size, the text box in page pixels (left, top, right, bottom) and the screen density. */
    public synchronized void layout(int width, int height, int left, int top, int right, int bottom, float density) {
        if (width <= 0 || height <= 0 || right <= left || bottom <= top) {
            throw new IllegalArgumentException("no room for text");
        }
        pageWidth = width;
        pageHeight = height;
        bounds = new Rect(left, top, right, bottom);
        this.density = density > 0 ? density : 1f;
        layouts.clear();
    }

    /** The text size (in dp) of the body text. */
    public synchronized void setTextSize(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException("text size " + size);
        }
        textSize = size;
        layouts.clear();
    }

    /** The font files of Chinese text and of other text; false when one can't be read. */
    public synchronized boolean setFonts(String zh, String en) {
        if (zh == null || en == null || !new File(zh).isFile() || !new File(en).isFile()) {
            return false;
        }
        try {
            typefaceZh = Typeface.createFromFile(zh);
            typefaceEn = Typeface.createFromFile(en);
        } catch (RuntimeException e) {
            return false;
        }
        layouts.clear();
        return true;
    }

    public synchronized void setBackground(int color) {
        background = color;
    }

    public synchronized void setForeground(int color) {
        foreground = color;
    }

    /** The paragraphs of a file of the reading order (none for a file that isn't there). */
    public synchronized List<Para> paragraphs(int file) {
        if (file < 0 || file >= spine.size()) {
            return new ArrayList<>();
        }
        List<Para> paras = chapters.get(file);
        if (paras == null) {
            paras = parseChapter(spine.get(file));
            chapters.put(file, paras);
        }
        return paras;
    }

    /** The pages of a file, each a list of lines; a file without text has one empty page. */
    public synchronized List<List<Line>> pages(int file) {
        List<List<Line>> pages = layouts.get(file);
        if (pages != null) {
            return pages;
        }
        pages = new ArrayList<>();
        List<Line> page = new ArrayList<>();
        int width = bounds.width();
        int y = bounds.top;
        List<Para> paras = paragraphs(file);
        for (int p = 0; p < paras.size(); p++) {
            Para para = paras.get(p);
            List<Line> lines = new ArrayList<>();
            if (para.image != null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                byte[] data = bytes(para.image);
                if (data != null) {
                    BitmapFactory.decodeByteArray(data, 0, data.length, o);
                }
                if (o.outWidth <= 0 || o.outHeight <= 0) {
                    continue;
                }
                float scale = Math.min(1f, Math.min((float) width / o.outWidth, (float) bounds.height() / o.outHeight));
                Line line = new Line();
                line.para = p;
                line.image = para.image;
                line.width = Math.max(1, (int) (o.outWidth * scale));
                line.height = Math.max(1, (int) (o.outHeight * scale));
                line.x = bounds.left + (width - line.width) / 2;
                lines.add(line);
            } else {
                Paint paint = paint(para);
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                int height = (int) (paint.getFontSpacing() * 1.4f);
                String text = para.text;
                int start = 0;
                while (start < text.length()) {
                    int n = Math.max(1, paint.breakText(text, start, text.length(), true, width, null));
                    if (start + n < text.length() && text.charAt(start + n) != ' ') {
                        int space = text.lastIndexOf(' ', start + n - 1);
                        if (space > start) {
                            n = space - start + 1;
                        }
                    } else if (start + n < text.length()) {
                        n++;
                    }
                    Line line = new Line();
                    line.para = p;
                    line.start = start;
                    line.end = start + n;
                    line.x = bounds.left;
                    line.width = (int) paint.measureText(text, start, start + n);
                    line.height = height;
                    line.baseline = (height - (fm.descent - fm.ascent)) / 2 - fm.ascent;
                    line.textSize = paint.getTextSize();
                    line.bold = para.level > 0;
                    lines.add(line);
                    start += n;
                }
            }
            for (Line line : lines) {
                if (y + line.height > bounds.bottom && !page.isEmpty()) {
                    pages.add(page);
                    page = new ArrayList<>();
                    y = bounds.top;
                }
                line.y = y;
                line.baseline += y;
                y += line.height;
                page.add(line);
            }
            y += (int) (textSize * density * 0.6f);
        }
        if (!page.isEmpty() || pages.isEmpty()) {
            pages.add(page);
        }
        layouts.put(file, pages);
        return pages;
    }

    /** The 1-based page of a file on which a position falls (the page whose start comes last before it). */
    public synchronized int pageOf(int file, int para, int offset) {
        List<List<Line>> pages = pages(file);
        int found = 1;
        for (int i = 0; i < pages.size(); i++) {
            List<Line> page = pages.get(i);
            if (!page.isEmpty() && (page.get(0).para < para || (page.get(0).para == para && page.get(0).start <= offset))) {
                found = i + 1;
            }
        }
        return found;
    }

    /** The paint of a paragraph: headings larger and bold; the Chinese font where the text holds Chinese. */
    public Paint paint(Para para) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int level = para.level;
        float scale = level == 1 ? 1.5f : level == 2 ? 1.3f : level == 3 ? 1.15f : 1f;
        paint.setTextSize(textSize * density * scale);
        Typeface typeface = para.text.codePoints().anyMatch(c -> c >= 0x2E80) ? typefaceZh : typefaceEn;
        paint.setTypeface(level > 0 ? Typeface.create(typeface, Typeface.BOLD) : typeface);
        paint.setColor(foreground);
        return paint;
    }

    /** Draws page pageNumber (1-based) of a file into the bitmap; its lines, or null for a page that isn't there. */
    public synchronized List<Line> draw(Bitmap bitmap, int file, int pageNumber) {
        List<List<Line>> pages = pages(file);
        if (pageNumber < 1 || pageNumber > pages.size()) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        List<Line> page = pages.get(pageNumber - 1);
        List<Para> paras = paragraphs(file);
        for (Line line : page) {
            if (line.image != null) {
                byte[] data = bytes(line.image);
                Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture != null) {
                    canvas.drawBitmap(picture, null, new Rect(line.x, line.y, line.x + line.width, line.y + line.height), null);
                    picture.recycle();
                }
            } else {
                Para para = paras.get(line.para);
                canvas.drawText(para.text, line.start, line.end, line.x, line.baseline, paint(para));
            }
        }
        return page;
    }

    /** The advance of each character of a text line. */
    public synchronized float[] widths(int file, Line line) {
        Para para = paragraphs(file).get(line.para);
        float[] widths = new float[line.end - line.start];
        paint(para).getTextWidths(para.text, line.start, line.end, widths);
        return widths;
    }

    /** The text from one position to another (the last character included), across paragraphs and files. */
    public synchronized String text(int file, int para, int offset, int endFile, int endPara, int endOffset) {
        StringBuilder sb = new StringBuilder();
        for (int f = Math.max(0, file); f <= endFile && f < spine.size(); f++) {
            List<Para> paras = paragraphs(f);
            for (int p = f == file ? para : 0; p < paras.size() && (f < endFile || p <= endPara); p++) {
                String text = paras.get(p).text;
                int from = Math.min(text.length(), f == file && p == para ? Math.max(0, offset) : 0);
                int to = f == endFile && p == endPara ? Math.min(text.length(), endOffset + 1) : text.length();
                if (sb.length() > 0 && from < to) {
                    sb.append('\n');
                }
                sb.append(text, from, Math.max(from, to));
            }
        }
        return sb.toString();
    }

    /** The position a link points at ("chapter.xhtml#id", relative to the package's folder), or null. */
    public synchronized int[] position(String link) {
        if (link == null) {
            return null;
        }
        String path = link.contains("#") ? link.substring(0, link.indexOf('#')) : link;
        String fragment = link.contains("#") ? link.substring(link.indexOf('#') + 1) : null;
        for (int f = 0; f < spine.size(); f++) {
            if (spine.get(f).equals(path) || (!path.isEmpty() && spine.get(f).endsWith("/" + path))) {
                List<Para> paras = paragraphs(f);
                for (int p = 0; fragment != null && p < paras.size(); p++) {
                    if (paras.get(p).ids.contains(fragment)) {
                        return new int[]{f, p, 0};
                    }
                }
                return new int[]{f, 0, 0};
            }
        }
        return null;
    }

    /** The bytes of an entry of the book (a picture), or null. */
    public synchronized byte[] bytes(String entry) {
        try {
            ZipEntry e = zip == null || entry == null ? null : zip.getEntry(entry);
            if (e == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(e)) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private String read(String entry) {
        byte[] data = bytes(entry);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private void readNcx(String entry) {
        String ncx = read(entry);
        if (ncx == null) {
            return;
        }
        String base = entry.contains("/") ? entry.substring(0, entry.lastIndexOf('/') + 1) : "";
        int level = -1;
        Toc pending = null;
        Matcher m = TAG.matcher(ncx);
        int textStart = -1;
        while (m.find()) {
            String name = m.group(2);
            boolean closing = "/".equals(m.group(1));
            if ("navPoint".equals(name)) {
                level += closing ? -1 : 1;
                if (!closing) {
                    pending = new Toc();
                    pending.level = level;
                }
            } else if ("text".equals(name) && pending != null) {
                if (!closing) {
                    textStart = m.end();
                } else if (textStart >= 0) {
                    pending.title = text(ncx.substring(textStart, m.start())).trim();
                    textStart = -1;
                }
            } else if ("content".equals(name) && pending != null) {
                addToc(pending, resolve(base, attr(m.group(0), "src")));
                pending = null;
            }
        }
    }

    private void readNav(String entry) {
        String nav = read(entry);
        if (nav == null) {
            return;
        }
        String base = entry.contains("/") ? entry.substring(0, entry.lastIndexOf('/') + 1) : "";
        int at = nav.indexOf("<nav");
        int level = -1;
        Matcher m = TAG.matcher(nav);
        while (at >= 0 && m.find(at)) {
            at = m.end();
            String name = m.group(2);
            boolean closing = "/".equals(m.group(1));
            if ("nav".equals(name) && closing) {
                break;
            } else if ("ol".equals(name)) {
                level += closing ? -1 : 1;
            } else if ("a".equals(name) && !closing) {
                int end = nav.indexOf("</a>", at);
                Toc t = new Toc();
                t.level = Math.max(0, level);
                t.title = text(nav.substring(at, end < 0 ? at : end)).trim();
                addToc(t, resolve(base, attr(m.group(0), "href")));
            }
        }
    }

    private void addToc(Toc t, String target) {
        if (target == null) {
            return;
        }
        t.entry = target.contains("#") ? target.substring(0, target.indexOf('#')) : target;
        t.fragment = target.contains("#") ? target.substring(target.indexOf('#') + 1) : null;
        toc.add(t);
    }

    /** A chapter's XHTML as paragraphs: block elements end a paragraph, pictures stand alone. */
    private List<Para> parseChapter(String entry) {
        List<Para> paras = new ArrayList<>();
        String html = read(entry);
        if (html == null) {
            return paras;
        }
        String base = entry.contains("/") ? entry.substring(0, entry.lastIndexOf('/') + 1) : "";
        int body = html.indexOf("<body");
        Matcher m = TAG.matcher(html);
        int at = Math.max(0, body);
        StringBuilder text = new StringBuilder();
        List<String> ids = new ArrayList<>();
        int level = 0;
        while (true) {
            boolean found = m.find(at);
            String chunk = html.substring(at, found ? m.start() : html.length());
            text.append(text(chunk));
            if (!found) {
                break;
            }
            at = m.end();
            String name = m.group(2) == null ? "" : m.group(2).toLowerCase(Locale.ROOT);
            boolean closing = "/".equals(m.group(1));
            if (("script".equals(name) || "style".equals(name)) && !closing) {
                int end = html.toLowerCase(Locale.ROOT).indexOf("</" + name, at);
                at = end < 0 ? html.length() : end;
                continue;
            }
            String id = m.group(3) == null ? null : attr(m.group(0), "id");
            boolean block = BLOCKS.contains(" " + name + " ");
            boolean image = ("img".equals(name) || "image".equals(name)) && !closing;
            if (block || image) {
                flush(paras, text, ids, level);
                level = !closing && name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1))
                        ? name.charAt(1) - '0' : 0;
            }
            if (id != null) {
                ids.add(id);
            }
            if (image) {
                String src = attr(m.group(0), "img".equals(name) ? "src" : "xlink:href");
                if (src == null) {
                    src = attr(m.group(0), "href");
                }
                if (src != null) {
                    Para p = new Para();
                    p.image = resolve(base, src);
                    p.ids.addAll(ids);
                    ids.clear();
                    paras.add(p);
                }
            }
        }
        flush(paras, text, ids, level);
        return paras;
    }

    private static void flush(List<Para> paras, StringBuilder text, List<String> ids, int level) {
        String t = text.toString().replaceAll("\\s+", " ").trim();
        text.setLength(0);
        if (t.isEmpty()) {
            return;
        }
        Para p = new Para();
        p.text = t;
        p.level = level;
        p.ids.addAll(ids);
        ids.clear();
        paras.add(p);
    }

    /** Text of markup: tags dropped, entities decoded. */
    private static String text(String s) {
        s = s.replaceAll("<[^>]*>", "");
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|\\w+);").matcher(s);
        int at = 0;
        while (m.find()) {
            sb.append(s, at, m.start());
            String e = m.group(1);
            if (e.startsWith("#x")) {
                sb.appendCodePoint(Integer.parseInt(e.substring(2), 16));
            } else if (e.startsWith("#")) {
                sb.appendCodePoint(Integer.parseInt(e.substring(1)));
            } else {
                String[] known = {"amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'", "nbsp", " "};
                String v = m.group(0);
                for (int i = 0; i < known.length; i += 2) {
                    if (known[i].equals(e)) {
                        v = known[i + 1];
                    }
                }
                sb.append(v);
            }
            at = m.end();
        }
        return sb.append(s.substring(at)).toString();
    }

    private static String first(String xml, String tag) {
        Matcher m = TAG.matcher(xml);
        while (m.find()) {
            if (tag.equals(m.group(2))) {
                return m.group(0);
            }
        }
        return null;
    }

    private static String find(String xml, String tag, String attr, String value) {
        Matcher m = TAG.matcher(xml);
        while (m.find()) {
            if (tag.equals(m.group(2)) && value.equals(attr(m.group(0), attr))) {
                return m.group(0);
            }
        }
        return null;
    }

    private static String attr(String tag, String name) {
        if (tag == null) {
            return null;
        }
        Matcher m = ATTR.matcher(tag);
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return text(m.group(3) != null ? m.group(3) : m.group(4));
            }
        }
        return null;
    }

    /** An href of a file in folder base as the zip entry it names ("../a/b.xhtml" resolved, "%20" decoded). */
    private static String resolve(String base, String href) {
        if (href == null) {
            return null;
        }
        String path = base + href.replace("%20", " ");
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if ("..".equals(part)) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }
}
