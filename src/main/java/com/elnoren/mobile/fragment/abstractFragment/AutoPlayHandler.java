/*
 * Moves the owner's pager one page forward with animation each time message 1 arrives from the
 * auto-play thread, and goes back to page 0 after the last page. Nothing happens once the owner's
 * running flag is false.
 */
package com.elnoren.mobile.fragment.abstractFragment;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * Advances the pager of its fragment to the next page, wrapping to the first one.
 */
@NBSInstrumented
public class AutoPlayHandler extends Handler{

	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

	final AbstractImageScrollFragment owner;

	public AutoPlayHandler(final AbstractImageScrollFragment owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		// Messages still queued after the owner's view is destroyed are dropped here.
		if (!owner.running) {
			NBSRunnableInstrumentation.sufRunMethod(this);
			return;
		}
		if (msg.what == 1) {
			int index = owner.viewPager.getCurrentItem() + 1;
			// Example: with 3 pages and page 2 showing, index becomes 3, equal to the count, so
			// the pager returns to page 0.
			if (index == owner.adapter.getCount()){
				index = 0;
			}
			owner.viewPager.setCurrentItem(index, true);
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}

}
