/*
 * Every native method of MuPDFCore is answered by forwarding to the PdfEngine static method of the
 * same name, with arguments and results passed through unchanged. The shadow holds no state
 * itself, so any open document or current page lives on PdfEngine's static side, shared by every
 * MuPDFCore in the run.
 */
package host;

import android.graphics.Bitmap;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.OutlineItem;
import com.artifex.mupdf.PdfEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in, on the Robolectric host, for MuPDF's native library (libmupdf1) under MuPDFCore: the library isn't
 * loaded, and each native call is answered by its stand-in, stubs/ PdfEngine (PDFBox).
 */
@Implements(MuPDFCore.class)
public class ShadowMuPDFCore {

    /**
     * An empty body stands in for MuPDFCore's static initializer, so none of its static setup runs
     * when the class is first touched.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int openFile(String filename) {
        return PdfEngine.openFile(filename);
    }

    @Implementation
    protected static int countPagesInternal() {
        return PdfEngine.countPagesInternal();
    }

    @Implementation
    protected static void gotoPageInternal(int page) {
        PdfEngine.gotoPageInternal(page);
    }

    @Implementation
    protected static float getPageWidth() {
        return PdfEngine.getPageWidth();
    }

    @Implementation
    protected static float getPageHeight() {
        return PdfEngine.getPageHeight();
    }

    @Implementation
    protected static void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        // The page size and patch rectangle go through as given; any scaling of the page into the
        // bitmap is PdfEngine's.
        PdfEngine.drawPage(bitmap, pageW, pageH, patchX, patchY, patchW, patchH);
    }

    @Implementation
    protected static boolean hasOutlineInternal() {
        return PdfEngine.hasOutlineInternal();
    }

    @Implementation
    protected static OutlineItem[] getOutlineInternal() {
        return PdfEngine.getOutlineInternal();
    }

    @Implementation
    protected static void destroying() {
        PdfEngine.destroying();
    }
}
