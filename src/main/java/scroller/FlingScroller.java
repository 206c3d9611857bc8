/*
 * Adapts OverScroller to the ScrollerBase interface, forwarding fling, stopping and position
 * queries, including the overscroll distances that the plain Scroller lacks.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class FlingScroller extends ScrollerBase {
	public final OverScroller scroller;
	/**
	 * When true, the next computeScrollOffset steps the scroller twice and returns only the second
	 * result, then clears the flag.
	 */
	public boolean restartPending = false;

	public FlingScroller(Context context) {
		super();
		scroller = new OverScroller(context);
	}

	@Override
	public boolean computeScrollOffset() {
		if (restartPending) {
			scroller.computeScrollOffset();
			restartPending = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// overX and overY let the fling run that far past the min and max bounds before
		// OverScroller springs back.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY,
				maxY, overX, overY);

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
