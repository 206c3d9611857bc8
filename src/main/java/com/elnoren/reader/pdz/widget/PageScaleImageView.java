/*
 * Shows one book page in a subsampling zoom view and keeps a tag naming what it holds: a P or L
 * prefix by orientation, then the page index, with an extra E for the white placeholder. showPage
 * shows a blank screen-sized bitmap, or only rescales if that placeholder is already shown.
 * setPageImage loads the real bitmap and derives its scale limits from the page width.
 * setRotateOrientation sets the prefix and base scales that both of them use.
 */
package com.elnoren.reader.pdz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import reader.model.PageInfo2;
import reader.model.ScreenMetrics;

public class PageScaleImageView extends BookSubsamplingScaleImageView {
    
    public int orientation = 1;
    /**
     * Landscape width factor set by setRotateOrientation and used by zoomScale; it is 1 in
     * portrait.
     */
    public float ratio = 1.0f;
    public float minBaseScale;
    public float maxBaseScale;
    public String tagPrefix;
    
    public PageScaleImageView(Context context) {
        this(context, null);
    }
    
    public PageScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(true);
    }
    
    public void showPage(float scale, int pageIndex) {
        setZoomEnabled(false);
        String currentTag = (String) getTag();
        String nextTag = tagForRotatedPage(pageIndex);
        // When the same placeholder is already shown, only the scale is reapplied, centered at the
        // origin, and no new bitmap is built.
        if (nextTag.equals(currentTag)) {
            setScaleAndCenter(scale, new PointF(0, 0));
        } else {
            ColorDrawable drawable = new ColorDrawable(Color.parseColor("#FFFFFF"));
            int width = ScreenMetrics.getInstance().getWidth();
            int height = ScreenMetrics.getInstance().getHeight();
            // RGB_565 is enough for a plain white fill and uses 2 bytes per pixel.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            setImage(ImageSource.bitmap(bitmap), new ImageViewState(scale, new PointF(0, 0), 0));
            setTag(tagForRotatedPage(pageIndex));
        }
    }
    
    public void setPageImage(PageInfo2 pi, int pageIndex) {
        setZoomEnabled(true);
        Bitmap originBitmap = pi.getBitmap();
        if (originBitmap != null && !originBitmap.isRecycled()) {
            // Bitmap pixels per unit of page width. For example, a 2160 px bitmap for a page 1080
            // wide gives 2.0, and with a screen scale of 1.0 the scale becomes 0.5.
            float originWidth = originBitmap.getWidth() * 1.0f / pi.getSize().x;
            float scale = ScreenMetrics.getInstance().getScale() / originWidth;
            // Portrait uses the page width; landscape uses the screen height minus the page
            // height. With a width of 1080 and a 2160 px bitmap, min is 1 × 1080 / 2160 = 0.5 and
            // max is 2 × 1080 / 2160 = 1.0.
            float width = orientation == 1 ? pi.getSize().x : ScreenMetrics.getInstance().getScreenHeight() - ScreenMetrics.getInstance().getPageHeight();
            float min = minBaseScale * width / originBitmap.getWidth();
            float max = (width * maxBaseScale) / originBitmap.getWidth();
            setMinScale(min);
            setMaxScale(max);
            
            PointF center = new PointF();
            PointF currentCenter = getCenter();
            // Rescales the current center from the new base scale to the view's present scale, so
            // swapping pages keeps the viewed spot. With no current center, the new center stays
            // at (0,0).
            if (currentCenter != null) {
                center.x = (currentCenter.x / scale) * getScale();
                center.y = (currentCenter.y / scale) * getScale();
            }
            // The page's bitmap is its PageInfo2's, recycled by the view model: handed over as cached, so the view
            // doesn't recycle it when it takes another image (or the same one again, from a second bind's post).
            setImage(ImageSource.cachedBitmap(originBitmap), null, new ImageViewState(scale, center, 0));
        }
        // The tag is set even when the bitmap is null or recycled and no image was loaded.
        setTag(tagForPage(pageIndex));
    }
    
    public final String tagForPage(int pageIndex) {
        // Until setRotateOrientation runs, tagPrefix is null, so the tag reads "null" followed by
        // the index.
        return tagPrefix + pageIndex;
    }
    
    public final String tagForRotatedPage(int pageIndex) {
        return tagPrefix + "E" + pageIndex;
    }
    
    /**
     * Converts a center given at screen scale to the view's current scale; a null center returns
     * null.
     */
    public PointF toViewCenter(PointF center) {
        if (center == null) return null;
        PointF viewCenter = new PointF();
        float viewScale = getScale();
        float screenScale = ScreenMetrics.getInstance().getScale();
        viewCenter.x = (center.x / screenScale) * viewScale;
        viewCenter.y = (center.y / screenScale) * viewScale;
        return viewCenter;
    }
    
    public float zoomScale(float scale) {
        // For example, a portrait ratio of 1, maxBaseScale 2, max scale 1.0 and scale 0.5 give
        // 1.0.
        return ratio * maxBaseScale * scale / getMaxScale();
    }
    
    public void setRotateOrientation(int orientation) {
        // Resets the base scale range to 1 to 2 until setPageImage sets page-specific limits. The
        // landscape ratio is (screen height − page height) / screen width, e.g. (2000 − 1200) /
        // 1080 ≈ 0.74.
        tagPrefix = orientation == 1 ? "P" : "L";
        this.orientation = orientation;
        minBaseScale = 1.0f;
        maxBaseScale = 2.0f;
        if (orientation == 0) {
            int menuHeight = ScreenMetrics.getInstance().getScreenHeight() - ScreenMetrics.getInstance().getPageHeight();
            int menuWidth = ScreenMetrics.getInstance().getScreenWidth();
            ratio = 1f * menuHeight / menuWidth;
        } else {
            ratio = 1f;
        }
        setMinScale(minBaseScale);
        setMaxScale(maxBaseScale);
    }
    
}
