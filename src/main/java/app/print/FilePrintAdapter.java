/*
 * Tells the print framework about the document in onLayout and writes it in onWrite. A non-null
 * filePath selects a byte-for-byte copy of that PDF. Otherwise each bitmap in the list becomes one
 * page of a PDF built from the attributes that onLayout stored.
 */
package app.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Prints either a PDF file as it is, or pictures one to a page, each scaled to fit the page and
 * centred on it.
 */
public class FilePrintAdapter extends PrintDocumentAdapter {

    private final Context context;
    private final String filePath;
    private final List<Bitmap> bitmaps;
    /**
     * Set by onLayout and read by onWrite. The framework lays out before it writes, so the image
     * branch gets the current page setup.
     */
    private PrintAttributes attributes;

    /**
     * Bitmaps are used only when filePath is null.
     */
    public FilePrintAdapter(Context context, String filePath, List<Bitmap> bitmaps) {
        this.context = context;
        this.filePath = filePath;
        this.bitmaps = bitmaps;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        attributes = newAttributes;
        String name = filePath != null ? new File(filePath).getName() : "images.pdf";
        // The PDF file is not parsed, so its page count is left unknown. For images it is the list
        // size, or 0 for a null list.
        int pages = filePath != null ? PrintDocumentInfo.PAGE_COUNT_UNKNOWN : (bitmaps == null ? 0 : bitmaps.size());
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(name)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pages)
                .build();
        // The second argument is true only when the attributes changed, which asks the framework
        // to write again.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // try-with-resources closes the stream on the destination descriptor on every exit,
        // including a cancel return.
        try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            if (filePath != null) {
                try (InputStream in = new FileInputStream(filePath)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        // Cancellation is checked before each chunk of up to 8192 bytes. Bytes
                        // already copied stay in the destination.
                        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            return;
                        }
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                // The page size and margins come from the stored attributes.
                PrintedPdfDocument document = new PrintedPdfDocument(context, attributes);
                try {
                    int count = bitmaps == null ? 0 : bitmaps.size();
                    for (int i = 0; i < count; i++) {
                        if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            return;
                        }
                        // Page index i follows the list order, so bitmap 0 becomes page 0.
                        PdfDocument.Page page = document.startPage(i);
                        drawFitted(page.getCanvas(), bitmaps.get(i), page.getInfo().getContentRect().width(),
                                page.getInfo().getContentRect().height());
                        document.finishPage(page);
                    }
                    document.writeTo(out);
                } finally {
                    // Runs on the cancel return too, so the document is always closed.
                    document.close();
                }
            }
            // The whole document is reported as written.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            callback.onWriteFailed(e.getMessage());
        }
    }

    private static void drawFitted(Canvas canvas, Bitmap bitmap, float width, float height) {
        // Zero-size bitmaps are skipped, so the scale below never divides by zero. A null entry
        // leaves its page blank.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // This is the smaller of the two ratios, so the whole picture fits. For example, a
        // 1000x500 bitmap in a 500x700 area gives scale = min(0.5, 1.4) = 0.5, which draws it at
        // 500x250 with left 0 and top 225.
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (width - w) / 2f;
        float top = (height - h) / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), null);
    }
}
