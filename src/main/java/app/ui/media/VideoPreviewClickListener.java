/*
 * Forwards a click on a video thumbnail to the PhotoListAdapter's listener as the item's stored
 * position; nothing happens if no listener is set.
 */
package app.ui.media;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.ui.activity.PhotosListActivity;

import model.MediaListItem;

@NBSInstrumented
public class VideoPreviewClickListener implements View.OnClickListener {

	public final PhotoListAdapter adapter;
	public final MediaListItem item;

	public VideoPreviewClickListener(PhotoListAdapter adapter, MediaListItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (PhotoListAdapter.getListener(adapter) != null) {
			PhotoListAdapter.PhotoListener listener = PhotoListAdapter.getListener(adapter);

			// Takes the position stored on the item rather than the holder's, so the click stays
			// tied to the item bound when the listener was made.
			int pos = item.position;

			((PhotosListActivity) listener).playWithOverlayCheck(pos);

		}
		NBSActionInstrumentation.onClickEventExit();
	}

}
