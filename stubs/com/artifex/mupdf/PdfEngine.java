// Stand-in for MuPDF's native library (libmupdf1, native code that can't be run on the JVM), behind MuPDFCore's
// natives: with Apache PDFBox it opens a PDF, counts its pages, goes to a page and gives its size in points,
// draws a piece of the page scaled to the size asked into an Android bitmap, and reads the document's outline.
// Like the native engine it keeps one open document and one current page for the whole process.
package com.artifex.mupdf;

import android.graphics.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

public class PdfEngine {
    private static PDDocument document;
    private static PDFRenderer renderer;
    private static int page;

    /** Opens the file: its page count, or 0 when it is no PDF that can be read. */
    public static synchronized int openFile(String filename) {
        destroying();
        try {
            document = Loader.loadPDF(new File(filename));
            renderer = new PDFRenderer(document);
            page = 0;
            return document.getNumberOfPages();
        } catch (IOException | RuntimeException e) {
            destroying();
            return 0;
        }
    }

    public static synchronized int countPagesInternal() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public static synchronized void gotoPageInternal(int index) {
        page = index;
    }

    public static synchronized float getPageWidth() {
        return document == null || page < 0 || page >= countPagesInternal() ? 0 : current().getCropBox().getWidth();
    }

    public static synchronized float getPageHeight() {
        return document == null || page < 0 || page >= countPagesInternal() ? 0 : current().getCropBox().getHeight();
    }

    /** Draws the piece (patchX, patchY, patchW, patchH) of the current page scaled to pageW x pageH. */
    public static synchronized void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        if (document == null || bitmap == null || patchW <= 0 || patchH <= 0 || getPageWidth() <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(java.awt.Color.WHITE); // PDFBox clears the page with the background first
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, patchW, patchH);
            g.translate(-patchX, -patchY);
            g.scale(pageW / getPageWidth(), pageH / getPageHeight());
            renderer.renderPageToGraphics(page, g);
        } catch (IOException e) {
            return;
        } finally {
            g.dispose();
        }
        int w = Math.min(patchW, bitmap.getWidth());
        int h = Math.min(patchH, bitmap.getHeight());
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static synchronized boolean hasOutlineInternal() {
        return document != null && document.getDocumentCatalog().getDocumentOutline() != null
                && document.getDocumentCatalog().getDocumentOutline().hasChildren();
    }

    /** The outline, depth first: each entry's level (0 at the top), title and page (from 0, -1 when none). */
    public static synchronized OutlineItem[] getOutlineInternal() {
        List<OutlineItem> items = new ArrayList<>();
        if (hasOutlineInternal()) {
            add(items, document.getDocumentCatalog().getDocumentOutline(), 0);
        }
        return items.toArray(new OutlineItem[0]);
    }

    private static void add(List<OutlineItem> items, PDOutlineNode node, int level) {
        for (PDOutlineItem item : node.children()) {
            int index = -1;
            try {
                PDPage target = item.findDestinationPage(document);
                index = target == null ? -1 : document.getPages().indexOf(target);
            } catch (IOException ignored) {
            }
            items.add(new OutlineItem(level, item.getTitle(), index));
            add(items, item, level + 1);
        }
    }

    public static synchronized void destroying() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException ignored) {
        }
        document = null;
        renderer = null;
        page = 0;
    }

    private static PDPage current() {
        return document.getPage(page);
    }
}
