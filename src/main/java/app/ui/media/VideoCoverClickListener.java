/*
 * Forwards a click on a video cover to the VideoListAdapter's listener, read at click time,
 * passing the item's entry; nothing happens if no listener is set.
 */
package app.ui.media;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.ui.activity.VideoAudioListActivity;

import model.MediaFolder;
import model.VideoListItem;

@NBSInstrumented
public class VideoCoverClickListener implements View.OnClickListener {

	public final VideoListAdapter adapter;
	public final VideoListItem item;

	public VideoCoverClickListener(VideoListAdapter adapter, VideoListItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// The cast requires the listener to be a VideoAudioListActivity; the title listener sends
		// the same entry.
		if (VideoListAdapter.getListener(adapter) != null) {
			VideoListAdapter.VideoItemListener listener = VideoListAdapter.getListener(adapter);
			MediaFolder.VideoEntry entry = item.entry;
			((VideoAudioListActivity) listener).onVideoItemClick(entry);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

}
