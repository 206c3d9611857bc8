/*
 * Click handler for an audio row's projection button. It reads the adapter's listener when the
 * click happens and, if one is set, passes the row's audio entry to it. The work sits between the
 * network instrumentation's enter and exit calls.
 */
package app.ui.media;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.ui.activity.VideoAudioListActivity;

import model.AudioListItem;
import model.MediaFolder;

@NBSInstrumented
public class AudioProjectionClickListener implements View.OnClickListener {

	public final AudioListAdapter adapter;
	public final AudioListItem item;

	public AudioProjectionClickListener(AudioListAdapter adapter, AudioListItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Because the listener is read at click time, one set after binding still receives clicks;
		// the cast requires it to be a VideoAudioListActivity.
		if (AudioListAdapter.getListener(adapter) != null) {
			AudioListAdapter.AudioItemListener listener = AudioListAdapter.getListener(adapter);
			MediaFolder.AudioEntry entry = item.audioEntry;
			((VideoAudioListActivity) listener).onAudioItemClick(entry);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

}
