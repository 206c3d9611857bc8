/*
 * Feeds the Android print framework in one of two ways: it copies an existing PDF file byte for
 * byte to the print destination, or it draws a list of bitmaps as the pages of a new PDF. onLayout
 * checks for cancellation and, when a path is given, checks that the file exists, then reports a
 * document of unknown page count. onWrite picks its path by whether the bitmap list is null, and
 * on every path it ends with exactly one finished, failed or cancelled callback.
 */
package print.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class PdfPrintAdapter extends PrintDocumentAdapter{
    /**
     * Set only by onLayout when filePath is non-null; onWrite builds its own local File and does
     * not read this field.
     */
    public File file;
    public final Context context;
    public String filePath;
    /**
     * A non-null list selects the drawing path in onWrite, and filePath is then not used for
     * writing.
     */
    public final List<Bitmap> bitmaps;

    public PdfPrintAdapter(Context context, String filePath, List<Bitmap> bitmaps) {
        this.context = context;
        this.filePath = filePath;
        this.bitmaps = bitmaps;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // With a null path the existence check is skipped and layout still succeeds.
        if (filePath != null) {
            file = new File(filePath);
            if (!file.exists()) {
                // A missing file fails at layout, so onWrite is not reached for it.
                callback.onLayoutFailed("Page count is zero.");
                return;
            }
        }
        // An unknown page count lets the same info serve both the copied file and the drawn
        // bitmaps, whose pages are not counted here.
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

        // Content layout reflow is complete
        callback.onLayoutFinished(pdi, true);
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        if (cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            return;
        }
        if (bitmaps == null) {
            InputStream in = null;
            OutputStream out = null;
            try {
                File file = new File(String.valueOf(filePath));
                in = new FileInputStream(file);
                out = new FileOutputStream(destination.getFileDescriptor());
                // Copies in 1024-byte chunks; for a 2500-byte file, reads return 1024, 1024 and
                // 452, then -1 ends the loop.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Only a full copy reaches onWriteFinished; when an exception is caught,
                // onWriteFailed is called instead.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                callback.onWriteFailed(e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onWriteFailed(e.toString());
            } finally {
                // Both streams are closed whether the copy succeeded or failed; a close error is
                // only printed, because the callback has already been told the result.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                // These attributes build the PrintedPdfDocument: A4 paper, 300 by 300 dpi and no
                // margins, independent of what the user chose at layout.
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("RESOLUTION_ID",
                                "Resolution", 300, 300))
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .build();

                PdfDocument pdfDocument = new PrintedPdfDocument(context,attributes);
                // Every page is started from this single PageInfo, 800 by 1000 points, built with
                // bitmaps.size() as its page number argument.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(800, 1000, bitmaps.size()).create();
                for (int i = 0; i < bitmaps.size(); i++) {
                    // Cancellation is checked before each page, and the document is closed before
                    // returning so its pages are released.
                    if (cancellationSignal.isCanceled()) {
                        callback.onWriteCancelled();
                        pdfDocument.close();
                        return;
                    }
                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();
                    Bitmap bitmap = bitmaps.get(i);
                    Matrix matrix = new Matrix();
                    // The bitmap is scaled to fill the page width, with height scaled by the same
                    // factor: a 1600 by 2400 bitmap on an 800-wide canvas gets scale 0.5 and is
                    // drawn at 800 by 1200.
                    float scale = (float) canvas.getWidth() / (float) bitmap.getWidth();
                    matrix.setScale(scale, scale);
                    canvas.drawBitmap(bitmap, matrix, null);
                    pdfDocument.finishPage(page);
                }
                // The finally block closes the document whether writeTo succeeds or throws; an
                // IOException from writing then reaches the outer catch and onWriteFailed.
                try {
                    pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } finally {
                    pdfDocument.close();
                }
            } catch (IOException e) {
                callback.onWriteFailed(e.toString());
            }
        }
    }
}
