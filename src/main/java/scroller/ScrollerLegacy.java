/*
 * Adapts the plain Scroller to ScrollerBase, offering the same fling, stop and position calls as
 * FlingScroller.
 */
package scroller;

import android.content.Context;
import android.widget.Scroller;

public class ScrollerLegacy extends ScrollerBase {

	public final Scroller scroller;

	public ScrollerLegacy(Context context) {
		super();
		scroller = new Scroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Scroller has no overscroll, so overX and overY are dropped and a fling stops at the min
		// and max bounds.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY);
	}

	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);

	}

	@Override
	public int getCurrentX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrentY() {
		return scroller.getCurrY();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

}
