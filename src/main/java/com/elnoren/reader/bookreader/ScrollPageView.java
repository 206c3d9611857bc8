/*
 * Lays pages out as a vertical strip: the current page sits at contentRect, with the previous page
 * drawn above it and the next below, each separated by margin. Drags, flings and tap-started
 * scroller animations move contentRect. After each move, finishPageTurn checks whether the current
 * page has left the middle of the view; if so, it turns the page and shifts the rectangle by one
 * page height plus margin, so the picture does not jump. drawContent clamps the rectangle to the
 * screen sides and to the first and last page, then draws up to three pages.
 */
package com.elnoren.reader.bookreader;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.elnoren.android.util.DimensionUtils;

public class ScrollPageView extends BasePageViewWithScale {

    public ScrollPageView() {
        super();
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();

        // 内容左右两边贴齐屏幕边缘
        if (needsAlign) {

            // A positive left leaves a gap on the left; a right edge short of the view width
            // leaves one on the right.
            if (contentRect.left > 0) {
                contentRect.offsetTo(0, contentRect.top);

            } else if (contentRect.right < pageWidth) {
                contentRect.offsetTo(pageWidth - contentRect.width(),
                        contentRect.top);
            }

            needsAlign = false;
        }
    }

    @Override
    public void updateEdges() {
    }

    /**
     * The top and bottom thirds split into quarter-wide side strips and a middle; the middle band
     * splits into thirds. On a 1080x1920 view, a tap at (900, 300) is right and a tap at (500,
     * 1000) is center.
     */
    public int getTapZone(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (y < pageHeight / 3) {
            if (x < pageWidth / 4)
                return ZONE_LEFT;
            else if (x > (pageWidth * 3) / 4)
                return ZONE_RIGHT;
            else
                return ZONE_TOP;
        }

        if (y > (pageHeight * 2) / 3) {
            if (x < pageWidth / 4)
                return ZONE_LEFT;
            else if (x > (pageWidth * 3) / 4)
                return ZONE_RIGHT;
            else
                return ZONE_BOTTOM;
        }

        if (x < pageWidth / 3)
            return ZONE_LEFT;
        else if (x > (pageWidth * 2) / 3)
            return ZONE_RIGHT;

        return ZONE_CENTER;
    }

    // pageDirection: 0 未翻页，-1 上一页，1 下一页
    public void updateFlipDirection() {
        // 坐标轴方向是自上而下
        if (contentRect.top - margin / 2 > pageHeight / 2) {
            // With margin 20 on a 1920 high view, a top edge below 970 means the previous page now
            // fills the upper half. A direction already set is never overwritten.
            if (!isFirstPage && pageDirection == 0)
                pageDirection = -1;
        } else if (contentRect.bottom < pageHeight / 2 - margin / 2) {
            // The mirror case: the bottom edge above the middle means the next page has taken
            // over.
            if (!isLastPage && pageDirection == 0)
                pageDirection = 1;
        }
    }

    public boolean startScrollTo(float x, float y) {
        // Float.MAX_VALUE in either axis means no target, and nothing scrolls.
        if (x != Float.MAX_VALUE && y != Float.MAX_VALUE) {
            // The scroller animates from the current origin to the target over 1000 ms.
            scroller.startScroll((int) contentRect.left,
                    (int) contentRect.top, (int) (x - contentRect.left),
                    (int) (y - contentRect.top), 1000);
            bookView.postInvalidate();
            return true;
        }

        return false;
    }

    public boolean scrollToY(float y) {
        // A forward turn returns to the left edge; otherwise the horizontal pan is kept.
        float x = Float.MAX_VALUE == y ? Float.MAX_VALUE
                : pageDirection == 1 ? 0 : contentRect.left;
        return startScrollTo(x, y);
    }

    @Override
    public void stopScroll() {
        // Stopping a running animation settles the content where it is and may turn the page;
        // tapSuppressed records whether an animation was cut short.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);

            updateScroll();
            resetScrollState();

            finishPageTurn();

            tapSuppressed = true;
        } else {
            tapSuppressed = false;
        }
    }

    @Override
    public void finishPageTurn() {
        updateFlipDirection();

        // The direction is copied before the superclass turn and reload, and the shift below uses
        // that copy.
        int direction = pageDirection;
        if (direction != 0) {
            super.finishPageTurn();

            loadCurrentPage();

            // 重置动画结束后的初始位置
            if (direction == 1) {
                // The new current page was drawn at bottom + margin, so the rectangle moves down
                // by height + margin. With height 1920, margin 20 and top -1000, the new top is
                // 940.
                contentRect.offset(0, contentRect.height() + margin);

                // During a scroller animation the same shift goes into scrollOffset, so later
                // updateScroll calls keep it.
                if (scrolling)
                    scrollOffset.set(0,
                            contentRect.height() + margin);
            } else {
                contentRect.offset(0, -contentRect.height() - margin);

                if (scrolling)
                    scrollOffset.set(0, -contentRect.height()
                            - margin);
            }

            bookView.postInvalidate();
        }
    }

    @Override
    public void updateScroll() {
        super.updateScroll();
        // Every scroller step is checked for a page turn.
        finishPageTurn();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (super.onTouchEvent(event)) {
            return true;
        }

        // Lifting the finger also checks for a page turn, in case the drag ended past the middle.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finishPageTurn();
        }

        return true;
    }

    @Override
    public void drawContent(final Canvas canvas) {
        try {

            if (currentPage != null) {
                // The drawing flag is cleared in finally, even when drawing throws.
                currentPage.setDrawing(true);
            }

            super.drawContent(canvas);

            // Same side clamp as refreshLayout, but applied every frame.
            if (contentRect.left > 0)
                contentRect.offsetTo(0, contentRect.top);
            else if (contentRect.right < pageWidth)
                contentRect.offsetTo(pageWidth - contentRect.width(),
                        contentRect.top);

            // The first page cannot be pulled below the top; edgeState makes the hint appear once
            // per arrival at the edge.
            if (isFirstPage && contentRect.top > 0) {
                contentRect.offsetTo(contentRect.left, 0);
                if (edgeState != -1) {
                    showFirstPageHint();
                    edgeState = -1;
                }
            }

            if (isLastPage && contentRect.bottom < pageHeight) {
                contentRect.offsetTo(contentRect.left, pageHeight
                        - contentRect.height());
                if (edgeState != 1) {
                    showLastPageHint();
                    edgeState = 1;
                }
            }

            drawPage(canvas, currentPage, contentRect.left,
                    contentRect.top, true);

            // The previous page is drawn only when the gap above exceeds margin, and it is placed
            // by its own height from prevPageRect.
            if (contentRect.top > margin) {
                drawPage(canvas, previousPage, contentRect.left, contentRect.top
                        - margin - prevPageRect.height(), false);
            }

            // The next page is drawn only when there is room below the current page.
            if (contentRect.bottom + margin < pageHeight) {
                drawPage(canvas, nextPage, contentRect.left,
                        contentRect.bottom + margin, false);
            }

        }
        catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (currentPage != null) {
                currentPage.setDrawing(false);
            }
        }

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Vertical flings may travel one view height either way from the current top; page turns
        // then happen in updateScroll.
        scroller.fling((int) contentRect.left, (int) contentRect.top,
                (int) velocityX, (int) velocityY, // 速度
                (int) (pageWidth - contentRect.width()), 0,
                (int) (contentRect.top - pageHeight),
                (int) (contentRect.top + pageHeight)
                // 屏幕上下左右边界,
                // 前两个参数是当前位置，velocity是速度，单位是pixel per second，
                // minX和maxX是平移的范围。
        );
        bookView.postInvalidate();

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);

        // A drag may carry the page past the middle, so the turn check follows.
        finishPageTurn();

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (super.onSingleTapUp(event))
            return true;

        int zone = getTapZone(event);
        // 10 dp overlap kept visible when jumping a screen up or down.
        int offset = (int) DimensionUtils.dpToPx(context, 10);

        float targetY = Float.MAX_VALUE, targetX = Float.MAX_VALUE;

        switch (zone) {
            case ZONE_TOP:
                if (!isFirstPage)
                    targetY = contentRect.top + pageHeight - offset;
                else {
                    if (contentRect.top >= 0) {
                        showFirstPageHint();
                        return true;
                    }

                    targetY = 0;
                }
                break;

            case ZONE_BOTTOM:
                if (!isLastPage)
                    targetY = contentRect.top - pageHeight + offset;
                else {
                    targetY = pageHeight - contentRect.height();
                    if (contentRect.top <= targetY) {
                        showLastPageHint();
                        return true;
                    }
                }
                break;

            case ZONE_LEFT:
                // Pans one view width toward the left edge, capped at 0: with left -540 on a 1080
                // view, min(0, 540) gives 0.
                targetX = Math.min(0, contentRect.left + pageWidth);
                break;

            case ZONE_RIGHT:
                // Pans one view width toward the right edge: a 1620 wide page at left 0 on a 1080
                // view goes to max(-540, -1080) = -540.
                targetX = Math.max(pageWidth - contentRect.width(),
                        contentRect.left - pageWidth);
                break;
        }

        // 未指定的坐标保持当前位置
        float y = targetY == Float.MAX_VALUE ? contentRect.top : targetY;
        // A center tap leaves both targets unset, so the scroll target is the current position.
        startScrollTo(targetX == Float.MAX_VALUE ? contentRect.left : targetX, y);

        return true;
    }

    @Override
    public void loadPages(boolean mayLoadOnUI) {
        super.loadPages(mayLoadOnUI);
        // Bitmaps are requested for all three pages the strip can show.
        loadPageBitmap(currentPage, mayLoadOnUI);
        loadPageBitmap(previousPage, mayLoadOnUI);
        loadPageBitmap(nextPage, mayLoadOnUI);
    }
}
