/*
 * Adds pinch zoom and panning to a page mode. A zoom factor kept in [MIN_SCALE, MAX_SCALE] and a
 * content rectangle, whose origin is the on-screen position of the current page, hold the shared
 * state. Page sizes come from the decoded bitmap or, when none is held, from its decode options,
 * scaled to fit the view; updateRects turns them into contentRect and prevPageRect, and drawPage
 * paints a page there through a matrix. Touch events reach the scale detector first, other
 * gestures are skipped while a pinch runs, and when the pinch ends the loader is given the zoomed
 * size.
 */
package com.elnoren.reader.bookreader;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.view.BookView;

public abstract class BasePageViewWithScale extends PageMode2 implements
        ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Paired zones are negatives of each other, and the center is zero.
     */
    public static final int ZONE_LEFT = -1;
    public static final int ZONE_RIGHT = 1;
    public static final int ZONE_TOP = -2;
    public static final int ZONE_BOTTOM = 2;
    public static final int ZONE_CENTER = 0;

    /**
     * onScale clamps scale to this range.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 2.0f;

    /**
     * While scrolling is set, this is added to the scroller position, so a shift of contentRect
     * made by a page turn persists even though the scroller keeps reporting its old coordinates.
     */
    public PointF scrollOffset = new PointF(0, 0);
    /**
     * Left and top are moved by scrolling and zoom; right and bottom are recomputed by updateRects
     * from the page size.
     */
    public RectF contentRect = new RectF(0, 0, 100, 100);
    public RectF prevPageRect = new RectF(0, 0, 100, 100);
    public Paint blankPaint;
    public ScaleGestureDetector scaleDetector;
    public float scale = MIN_SCALE;
    public Matrix matrix;
    public boolean isScaling = false;
    public boolean isLongPressing = false;
    /**
     * The on-screen size of whichever page was measured last, overwritten as a side effect of
     * sizing and drawing; with a null page or null options it is reused as is.
     */
    public float scaledWidth = -1;
    public float scaledHeight = -1;
    /**
     * Set by resetScrollState and cleared once a subclass has snapped contentRect to the screen
     * sides.
     */
    public boolean needsAlign = true;

    public BasePageViewWithScale() {
        canScale = true;
        blankPaint = new Paint();
        blankPaint.setStyle(Paint.Style.FILL);

        handler = new Handler();
    }

    @Override
    public void setSize(int w, int h) {
        // Until a page is measured, the page is assumed to fill the view exactly.
        super.setSize(w, h);
        scaledWidth = w;
        scaledHeight = h;
        pageWidth = w;
        pageHeight = h;
    }

    /**
     * Converts decode size to screen pixels at the current zoom. On a vertical screen the page fits
     * inside the view; on a horizontal one it fits the width only. With a view of 1080x1920, a 540x1200 image
     * and scale 1, width gives 2.0 and height gives 1.6, so fit-inside returns 1.6.
     */
    public final float computeScale(BitmapFactory.Options bo) {
        // The local copy keeps this computation from changing the zoom field.
        float scale = this.scale;
        if (bo == null)
            return scale;

        if (pageLoader.bookReaderInfo.settings.isVerticalOrientation()) {
            float scaleW = scale * pageWidth / bo.outWidth;
            float scaleH = scale * pageHeight / bo.outHeight;
            return Math.min(scaleW, scaleH);
        } else {
            // Horizontal layout fits width only: a 1080 wide view, a 540 wide image and scale 2
            // give 4.0.
            return scale * pageWidth / bo.outWidth;
        }
    }

    /**
     * 获取当前视图要绘制的缩放比例，比例跟加载到内存中的Bitmap有关
     */
    public final float getBitmapScale(BookPageInfo p) {
        // With no page, or a cleaned page, the raw zoom is returned.
        if (p == null || p.isClean())
            return scale;

        // With no usable bitmap the decode options are measured instead, so a page keeps its size
        // while its bitmap is not in memory.
        if (p.bitmap == null || p.bitmap.isRecycled())
            return computeScale(p.pageOutData.bitmapData.decodeOptions);

        // Same rule as computeScale, but measured on the bitmap actually held.
        if (pageLoader.bookReaderInfo.settings.isVerticalOrientation()) {
            float scaleW = scale * pageWidth / p.bitmap.getWidth();
            float scaleH = scale * pageHeight / p.bitmap.getHeight();
            return Math.min(scaleW, scaleH);
        } else {
            return scale * pageWidth / p.bitmap.getWidth();
        }
    }

    /**
     * Never smaller than the view in either axis. With a 1080x1920 view, a 540x1200 image and
     * scale 1, the factor 1.6 gives 864x1920, and the result is 1080x1920.
     */
    public final PointF getSizeForOptions(BitmapFactory.Options bo) {
        PointF p = new PointF(0, 0);

        if (bo != null) {
            float scale = computeScale(bo);

            scaledWidth = scale * bo.outWidth;
            scaledHeight = scale * bo.outHeight;
        }

        p.x = Math.max(pageWidth, scaledWidth);
        p.y = Math.max(pageHeight, scaledHeight);

        return p;
    }

    /**
     * 根据内存中加载的Bitmap信息，计算出对应的page的大小，大小跟Bitmap的大小有关
     */
    public final PointF getPageSize(BookPageInfo p) {
        if (p == null)
            return getSizeForOptions(null);

        if (p.bitmap == null || p.bitmap.isRecycled())
            return getSizeForOptions(p.pageOutData.bitmapData.decodeOptions);

        float scale = 1.0f;
        PointF point = new PointF(0, 0);

        // Bitmap is known to be present and not recycled here, so the scale comes from its real
        // pixels.
        scale = getBitmapScale(p);

        if (p.bitmap != null) {
            scaledWidth = scale * p.bitmap.getWidth();
            scaledHeight = scale * p.bitmap.getHeight();

            point.x = Math.max(pageWidth, scaledWidth);
            point.y = Math.max(pageHeight, scaledHeight);
        }

        return point;
    }

    public void refreshLayout() {
        updateRects();
    }

    /**
     * 在指定位置绘制页面，页面比显示区域小时居中显示
     */
    public void drawPage(Canvas canvas, BookPageInfo page, float left,
                         float top, boolean isCurrentPage) {
        try {
            // A fresh matrix each call keeps the scale and translation of an earlier draw from
            // accumulating.
            matrix = new Matrix();
            float pageScale = getBitmapScale(page);

            // Only a drawable bitmap updates the size; otherwise the blank rectangle uses the size
            // last computed, usually by updateRects.
            if (page != null && page.bitmap != null
                    && !page.bitmap.isRecycled() && !page.isClean()) {
                scaledWidth = pageScale * page.bitmap.getWidth();
                scaledHeight = pageScale * page.bitmap.getHeight();
            }

            // A page narrower than the view is centered: an 864 wide page in a 1080 wide view
            // moves right by 108.
            left = pageWidth > scaledWidth ? left
                    + (pageWidth - scaledWidth) / 2 : left;
            top = pageHeight > scaledHeight ? top
                    + (pageHeight - scaledHeight) / 2 : top;

            // Scale first, then translate, so the offset is applied in screen pixels rather than
            // scaled pixels.
            matrix.setScale(pageScale, pageScale);
            matrix.postTranslate(left, top);

            if (page != null && page.bitmap != null
                    && !page.bitmap.isRecycled() && !page.isClean()) {
                // 创建RectF
                canvas.drawBitmap(page.bitmap, matrix, null);
                // The note overlay below requires this rectangle, so a page gets notes only after
                // a real bitmap has been drawn.
                page.pageRectF = new RectF(left, top, scaledWidth + left,
                        scaledHeight + top);
            } else {
                canvas.drawRect(left, top, left + scaledWidth, top
                        + scaledHeight, blankPaint);
            }

            // 大图绘制完成后，再绘制对应的笔记区域
            if (isCurrentPage && !loading && !pageLoader.bookReaderInfo.settings.isReflow()
                    && page != null && page.pageRectF != null
                    && !page.isClean()) {
                noteListener.drawCurPageNote(page);
            }
        } catch (Throwable e) {
            // Failures while drawing are printed and swallowed, so one bad page does not abort the
            // frame.
            e.printStackTrace();
        }
    }

    public void updateRects() {
        // Left and top stay as they are; only the far edges follow the page size.
        PointF size = getPageSize(currentPage);
        contentRect.right = contentRect.left + size.x;
        contentRect.bottom = contentRect.top + size.y;

        // 预览上一页的效果
        size = getPageSize(previousPage);
        if (size == null) {
            prevPageRect.set(contentRect);
        } else {
            // Only the size of this rectangle is used, to place the previous page above the
            // current one.
            prevPageRect.set(0, 0, size.x, size.y);
        }
    }

    public abstract void updateEdges();

    @Override
    public void updateScroll() {
        if (scrolling) {
            contentRect.offsetTo(scroller.getCurrX() + scrollOffset.x,
                    scroller.getCurrY() + scrollOffset.y);
        } else {
            contentRect.offsetTo(scroller.getCurrX(), scroller.getCurrY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so onScaleBegin can set isScaling before the checks
        // below.
        if (canScale)
            scaleDetector.onTouchEvent(event); // 处理缩放

        // 缩放过程中不处理其它手势
        if (!isScaling) {
            if (super.onTouchEvent(event))
                return true;

            // After onLongPress, moves and the final lift go to the note listener; the lift ends
            // long-press mode.
            if (isLongPressing && !loading) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    noteListener.onLongPressMove(event);
                } else if (action == MotionEvent.ACTION_UP) {
                    noteListener.onLongPressUp(event);
                    isLongPressing = false;
                }
            }
        }

        return false;
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        refreshLayout();
    }

    @Override
    public void onPageChanged() {
        super.onPageChanged();
        // Zoom goes back to its minimum before the loader re-requests pages at plain view size.
        scale = MIN_SCALE;
        onPageDetached();
        // 重置scale为初始值，并且重新加载当前页面，重置orientationChanged参数
        pageLoader.setOrientationChanged(true);
        pageLoader.onSizeChanged(pageWidth, pageHeight);
    }

    @Override
    public void resetScrollState() {
        super.resetScrollState();

        scrollOffset.set(0, 0);
        // The next refreshLayout will snap the content to the screen sides again.
        needsAlign = true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (isScaling)
            return true;

        // The range keeps the page covering the view: a 1620 wide page on a 1080 view can fling
        // with left between -540 and 0, and likewise for top.
        scroller.fling((int) contentRect.left, (int) contentRect.top,
                (int) velocityX, (int) velocityY, // 速度
                (int) (pageWidth - contentRect.width()), 0,
                (int) (pageHeight - contentRect.height()), 0// 屏幕上下左右边界,
                // 前两个参数是当前位置，velocity是速度，单位是pixel per second，
                // minX和maxX是平移的范围。
        );
        bookView.postInvalidate();

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long presses are ignored while loading or pinching.
        if (!loading && !isScaling) {
            noteListener.onLongPress(e);

            isLongPressing = true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        LogFacade.createWriter().d(tag, "onScale()-mScaleRatio:" + scale);

        // 根据手势的缩放比例设置current的scale
        float newScale = scale
                * detector.getScaleFactor();
        // The old value is needed below to find how far the clamped zoom really moved.
        float oldScale = scale;
        scale = newScale;

        // 修复范围:[MIN_SCALE, MAX_SCALE]
        if (scale < MIN_SCALE)
            scale = MIN_SCALE;
        else if (scale > MAX_SCALE)
            scale = MAX_SCALE;

        // 计算需要平移的距离
        float sf = scale / oldScale;
        // Keeps the content under the focus point fixed. With focus 500, left 0 and zoom 1 to 1.5,
        // the new left is 500 - 500 × 1.5 = -250, and the point that was at 500 stays at 500.
        float deltaX = detector.getFocusX()
                - (detector.getFocusX() - contentRect.left) * sf;
        float deltaY = detector.getFocusY()
                - (detector.getFocusY() - contentRect.top) * sf;

        // Only the origin moves here; updateRects resizes the rectangle from the new scale on the
        // next draw.
        contentRect.offsetTo(deltaX, deltaY);

        bookView.postInvalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        LogFacade.createWriter().d(tag, "onScaleBegin()");
        // Returning false makes the detector ignore the rest of the gesture, so no zoom starts
        // during loading.
        if (canScale && !loading) {
            isScaling = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        LogFacade.createWriter().d(tag, "onScaleEnd()");
        isScaling = false;

        // The loader gets the zoomed size, for example 1620x2880 for a 1080x1920 view at 1.5.
        pageLoader.onSizeChanged(pageWidth * scale, pageHeight * scale);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // The scroll distance is old minus new position, so it is negated to follow the finger.
        contentRect.offset(-distanceX, -distanceY);
        bookView.postInvalidate();
        return true;
    }

    @Override
    public void loadPages(boolean mayLoadOnUI) {
        super.loadPages(mayLoadOnUI);
        // Rectangles are recomputed because the pages, and so their sizes, may have changed.
        refreshLayout();
    }

    @Override
    public void onPageDetached() {
        super.onPageDetached();

        // A detached page goes back to the origin.
        contentRect.offsetTo(0, 0);
    }

    @Override
    public void setBlankPageColor(int color) {
        super.setBlankPageColor(color);
        // This paint fills the rectangle of any page drawn without a bitmap.
        blankPaint.setColor(color);
    }

    @Override
    public void attachView(BookView v) {
        super.attachView(v);
        // The detector needs a context, so it exists only after attachView; onTouchEvent uses it
        // without a null check.
        scaleDetector = new ScaleGestureDetector(context, this);
    }

}
