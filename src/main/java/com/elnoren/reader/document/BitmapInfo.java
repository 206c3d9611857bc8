package com.elnoren.reader.document;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;

import com.elnoren.reader.bookreader.BookReaderController;

import reader.model.BitmapData2;

/**
 * One page's image for the page cache: its bitmap data and, for reflowed books, the chapter title
 * (header) and page number (footer) drawn over the page's top and bottom margins.
 */
public class BitmapInfo {
    public BookReaderController bookReaderInfo;
    public BitmapData2 mBitmapData;
    public String mHeader;
    public String mFooter;
    /** Where the footer (page number) was drawn, for taps on it; null until drawn. */
    public RectF mPageNoRectF;

    public BitmapInfo(BookReaderController bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    public BookReaderController getBookReaderInfo() {
        return bookReaderInfo;
    }

    public void setBitmapData(BitmapData2 bitmapData) {
        this.mBitmapData = bitmapData;
    }

    public void setHeader(String header) {
        this.mHeader = header;
    }

    public void setFooter(String footer) {
        this.mFooter = footer;
    }

    /** The page's largest size, (-1, -1) when none is known. */
    public PointF getMaxSize() {
        if (mBitmapData == null) {
            return new PointF(-1, -1);
        }
        return mBitmapData.maxSize;
    }

    public Bitmap getBitmap() {
        if (mBitmapData == null) {
            return null;
        }
        return mBitmapData.getBitmap();
    }

    /** The page bitmap with the header at its top left and the footer centred at its bottom. */
    public Bitmap getBitmapAndDrawHeaderFooter() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || (mHeader == null && mFooter == null)) {
            return bitmap;
        }
        if (!bitmap.isMutable()) {
            Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.RGB_565, true);
            bitmap.recycle();
            bitmap = copy;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                Resources.getSystem().getDisplayMetrics()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float margin = lineHeight / 2;
        if (mHeader != null) {
            canvas.drawText(mHeader, margin, margin - fm.ascent, paint);
        }
        if (mFooter != null) {
            float width = paint.measureText(mFooter);
            float left = (bitmap.getWidth() - width) / 2;
            float baseline = bitmap.getHeight() - margin - fm.descent;
            canvas.drawText(mFooter, left, baseline, paint);
            mPageNoRectF = new RectF(left, baseline + fm.ascent, left + width, baseline + fm.descent);
        }
        return bitmap;
    }

    @Override
    public String toString() {
        return "BitmapInfo [mBitmapData=" + mBitmapData + ", mHeader=" + mHeader + ", mFooter=" + mFooter + "]";
    }
}
