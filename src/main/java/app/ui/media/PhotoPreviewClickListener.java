/*
 * Forwards a click on a photo cell to the PhotoListAdapter's listener, read at click time, as a
 * list position; nothing happens if no listener is set.
 */
package app.ui.media;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.ui.activity.PhotosListActivity;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;

@NBSInstrumented
public class PhotoPreviewClickListener implements View.OnClickListener {

	public final PhotoListAdapter adapter;
	public final ViewHolder holder;

	public PhotoPreviewClickListener(PhotoListAdapter adapter, ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (PhotoListAdapter.getListener(adapter) != null) {
			PhotoListAdapter.PhotoListener listener = PhotoListAdapter.getListener(adapter);
			// The position is read from the holder when the click happens, so a recycled holder
			// reports the row it now shows; the listener must be a PhotosListActivity.
			int pos = holder.getPosition();
			((PhotosListActivity) listener).playWithOverlayCheck(pos);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

}
