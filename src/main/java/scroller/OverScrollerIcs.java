/*
 * Same OverScroller wrapper as its parent, but computeScrollOffset always steps once and ignores
 * restartPending.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class OverScrollerIcs extends FlingScroller {
	
	public OverScrollerIcs(Context context) {
		super(context);
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
