/*
 * Renders one book page into a bitmap on a background task and reports the outcome through
 * LiveData. loadLocal opens the page's file on the shared parser under lock, and renderBitmap has
 * the parser write the page's PDF into the cache directory before MuPDF draws it. The first render
 * also shrinks the page's stored size to the page's aspect ratio through computeTargetSize. Once a
 * result is set, notifyChanged wakes any thread that is waiting on lock.
 */
package pagerender;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.artifex.mupdf.MuPDFCore;

import java.io.File;

import reader.core.PdfParserHolder;
import reader.core.Result2;
import reader.core.RxTaskRunner;
import reader.model.BitmapData2;
import reader.model.PageInfo2;
import reader.model.ReaderContext;
import reader.model.ScreenMetrics;

public class PageRenderer extends PageLoader implements PageLoader3 {
    public static final String TAG = "g";
    public final Object lock = new Object();

    public PageRenderer(ReaderContext bookStorage) {
        super(bookStorage);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public LiveData<Result2<PageInfo2>> loadLocal(final PageInfo2 info) {
        MutableLiveData<Result2<PageInfo2>> result = new MutableLiveData<>();

        // A null page or a destroyed loader resolves at once, synchronously, without touching the
        // parser.
        if (info == null || isDestroyed()) {
            result.setValue(Result2.ofSuccess(info));
            return result;
        }

        disposables.runAsync(new RxTaskRunner.Callback<Result2<PageInfo2>>() {
            @Override
            public Result2<PageInfo2> call() throws Exception {
                // Holding lock keeps this renderer's tasks from interleaving their calls on the
                // parser singleton and on MuPDFCore's static output size.
                synchronized (lock) {
                    // One-element out-arrays for the StartPdf overload used by other binding
                    // types; nothing reads them afterwards.
                    int[] pageWidths = new int[1];
                    int[] pageHeights = new int[1];

                    if (bookStorage.getBindingType() == 1) {
                        PdfParserHolder.getInstance().getPdzParser().StartPdf(info.getFilePath(), "", "", bookStorage.getLibIds(), bookStorage.getLibBindingNums(), bookStorage.getPdfCachePath());
                    } else {
                        PdfParserHolder.getInstance().getPdzParser().StartPdf(info.getFilePath(), "", "", pageWidths, pageHeights, bookStorage.getPdfCachePath());
                    }

                    BitmapData2 data = renderBitmap(info, bookStorage);

                    boolean success = false;
                    if (data != null) {
                        Bitmap bitmap = data.getBitmap();
                        if (bitmap != null) {
                            info.setBitmap(bitmap);
                            success = true;
                        }
                    }
                    // A null BitmapData2 or one without a bitmap, for example after an exception
                    // or a zero computed size, reports failure.
                    if (!success) {
                        return Result2.ofFailure(info);
                    }
                    return Result2.ofCancelled(info);
                }
            }

            @Override
            public void onResult(Result2<PageInfo2> resource) {
                result.setValue(resource);
                notifyChanged();
            }

            @Override
            public void onError(Throwable throwable) {
                result.setValue(Result2.ofFailure(info));
                notifyChanged();
            }
        });
        return result;
    }

    /** Wakes whoever waits on the shared parser's lock once a page's result is out. */
    public final void notifyChanged() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Returns null when pageNo or pageType is not positive or when any step throws. Otherwise it
     * returns data whose maxSize is twice the screen, and it sets a bitmap only when the fitted
     * size is positive. The parser maps the book page to a page number and a PDF name inside the
     * cache.
     */
    public final BitmapData2 renderBitmap(PageInfo2 info, ReaderContext bookStorage) {
        BitmapData2 data = null;
        MuPDFCore muPDFCore = null;
        if (info.pageNo > 0 && info.pageType > 0) {
            data = new BitmapData2();
            int pageNo = PdfParserHolder.getInstance().getPdzParser().getNumberInFile(info.pageType, info.pageNo);
            String pdfName = PdfParserHolder.getInstance().getPdzParser().getInFileName(info.pageType, info.pageNo);

            try {
                // The existence of this file is the test for whether preparePage produced the
                // page.
                String outputPdf = bookStorage.getPdfCachePath() + "/" + pdfName + ".pdf";
                File file = new File(outputPdf);
                if (!file.exists()) {
                    PdfParserHolder.getInstance().getPdzParser().preparePage(info.pageType, info.pageNo);
                }
                // Retry with the default auth; if the page still is not there, switch to the book's own key
                if (!file.exists()) {
                    PdfParserHolder.getInstance().getPdzParser().SetBookAuth("BOOK_AUTH_PLACEHOLDER");
                    PdfParserHolder.getInstance().getPdzParser().preparePage(info.pageType, info.pageNo);
                    // If all attempts fail, the book key stays set for later calls, and this call
                    // still opens the missing path, so any failure lands in the catch and the
                    // method returns null.
                    if (!file.exists()) {
                        PdfParserHolder.getInstance().getPdzParser().SetBookAuth(bookStorage.getBook().getBookKey());
                    } else {
                        PdfParserHolder.getInstance().getPdzParser().SetBookAuth("BOOK_AUTH_PLACEHOLDER");
                    }
                }

                muPDFCore = new MuPDFCore(outputPdf);
                // These setters are static, so they apply to all MuPDFCore users; the requested
                // output is the page's stored size multiplied by the screen scale.
                MuPDFCore.setOutputWidth(info.getSize().x * ScreenMetrics.getInstance().getScale());
                MuPDFCore.setOutputHeight(info.getSize().y * ScreenMetrics.getInstance().getScale());
                muPDFCore.countPages();
                int screenWidth = ScreenMetrics.getInstance().getScreenWidth();
                int screenHeight = ScreenMetrics.getInstance().getScreenHeight();
                data.maxSize = new PointF(screenWidth * 2, screenHeight * 2);

                // The number from getNumberInFile is one-based, while getPageSize and drawPage
                // take a zero-based index.
                PointF sourceSize = muPDFCore.getPageSize(pageNo - 1);
                // This runs on the first render only; the output size above was already taken from
                // the size before this adjustment.
                if (!info.hasInitSize()) {
                    computeTargetSize(info, sourceSize);
                    info.setInitSize(true);
                }

                int reqWidth = (int) MuPDFCore.getOutputWidth();
                int reqHeight = (int) MuPDFCore.getOutputHeight();
                float scale;
                // A landscape screen fits width alone, so the bitmap can be taller than requested,
                // while portrait fits inside both bounds. For example, a 1000x1400 request for a
                // 500x800 page gives ratios 2.0 and 1.75, which yields 875x1400 in portrait and
                // 1000x1600 in landscape.
                if (screenWidth > screenHeight) {
                    scale = reqWidth / sourceSize.x;
                } else {
                    scale = Math.min(reqWidth / sourceSize.x, reqHeight / sourceSize.y);
                }
                Point requiredSize = new Point((int) (sourceSize.x * scale), (int) (sourceSize.y * scale));

                if (requiredSize.x > 0 && requiredSize.y > 0) {
                    Bitmap bitmap = Bitmap.createBitmap(requiredSize.x, requiredSize.y, Bitmap.Config.ARGB_8888);
                    muPDFCore.drawPage(pageNo - 1, bitmap, requiredSize.x, requiredSize.y, 0, 0, requiredSize.x, requiredSize.y);
                    data.setBitmap(bitmap);
                }
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
                data = null;
            } finally {
                // The MuPDF core is released on every path, including a failed bitmap allocation.
                if (muPDFCore != null) {
                    muPDFCore.onDestroy();
                }
            }
        }
        return data;
    }

    /**
     * Applies the same fit as renderBitmap, but it picks orientation from the requested size
     * rather than from the screen, and it writes the result into the page's size. For example,
     * 600x900 against a 300x400 source gives min(2.0, 2.25) = 2.0, which yields 600x800.
     */
    public final void computeTargetSize(PageInfo2 info, PointF sourceSize) {
        int reqWidth = info.getSize().x;
        int reqHeight = info.getSize().y;

        float scale;
        if (reqWidth > reqHeight) {
            scale = reqWidth / sourceSize.x;
        } else {
            scale = Math.min(reqWidth / sourceSize.x, reqHeight / sourceSize.y);
        }
        Point requiredSize = new Point((int) (sourceSize.x * scale), (int) (sourceSize.y * scale));

        // An already initialized size is left unchanged.
        if (!info.hasInitSize()) {
            info.getSize().set(requiredSize.x, requiredSize.y);
        }
    }
}
