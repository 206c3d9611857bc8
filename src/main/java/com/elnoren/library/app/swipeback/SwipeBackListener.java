/*
 * Shifts the previous page's layout left in step with the current page's swipe. It returns that
 * layout to x = 0 at position 0 or just before closing.
 */
package com.elnoren.library.app.swipeback;

public class SwipeBackListener implements SwipeListener {

    public static final int EXTRA_OFFSET = 40;
    public SwipeBackPage page;

    /**
     * Largest leftward shift, in pixels, of the previous page before EXTRA_OFFSET is added.
     */
    public int pageOffset = 500;

    public SwipeBackListener(SwipeBackPage curActivity) {
        page = curActivity;
    }

    public void setSwipeEnabled(boolean enabled) {
        if (enabled) {
            page.addSwipeListener(this);
        } else {
            page.removeSwipeListener(this);
        }
    }

    public void setPageOffset(int offset) {
        pageOffset = offset;
    }

    @Override
    public void onSwipe(float position, int left) {

        SwipeBackPage prevPage = SwipeBackHelper.getPreviousPage(page);

        if (prevPage != null) {
            // Shift the previous page left in proportion to the remaining swipe distance
            float pageMovement = Math.max(1 - position, 0);
            pageMovement = -pageOffset * pageMovement;

            // With pageOffset 500, position 0.5 gives -250 + 40 = -210 and position 0.9 gives -10.
            // Position 1 or above gives +40, which is clamped to 0, so the page never moves right.
            prevPage.getLayout().setX(Math.min(pageMovement + EXTRA_OFFSET, 0));

            // At position 0 the formula gives -500 + 40 = -460, so this puts the page back at 0.
            if (position == 0) {
                prevPage.getLayout().setX(0);
            }
        }
    }


    @Override
    public void onSwipeBegin() {
    }


    @Override
    public void onSwipeToCloseBefore() {
        SwipeBackPage prevPage = SwipeBackHelper.getPreviousPage(page);
        if (prevPage != null) {
            prevPage.getLayout().setX(0);
        }
    }


    @Override
    public void onEdgeTouch() {
    }

}
