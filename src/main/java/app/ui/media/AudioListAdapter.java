/*
 * List adapter for a sectioned audio list: items with viewType 1 are pinned section headers and
 * items with viewType 0 are audio rows. groupSections numbers each header and row with a position
 * and a section index, and collects the headers into items and the sections array. The
 * SectionIndexer methods then read those results, so groupSections must run before any fast-scroll
 * lookup. Each row's projection button gets a click listener that forwards to the registered
 * AudioItemListener.
 */
package app.ui.media;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;

import com.torsavel.mobile.R;
import com.torsavel.mobile.component.view.sticky.StickyListView;
import com.torsavel.mobile.ui.adapter.utils.BaseListAdapter;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;

import model.AudioListItem;
import model.MediaFolder;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends BaseListAdapter implements StickyListView.PinnedSectionAdapter, SectionIndexer {

	/**
	 * Header items only, in order, so a header's index here equals its sectionIndex.
	 */
	public List<AudioListItem> items = new ArrayList<>();
	public AudioListItem[] sections;
	public AudioItemListener listener;

	public AudioListAdapter(Context context, List data, int itemResId) {
		super(context.getApplicationContext(), data, itemResId);
	}

	public static AudioItemListener getListener(AudioListAdapter adapter) {
		return adapter.listener;
	}

	@Override
	public boolean isSectionHeader(int viewType) {
		return viewType == 1;
	}

	/**
	 * Positions count headers and rows alike. For H,R,R,H the positions are 0 to 3 and the section
	 * indices are 0,0,0,1. Items of any other view type get neither value.
	 */
	public void groupSections(List<AudioListItem> data) {
		int section = 0;
		int position = 0;
		// items take the section index of the last header seen before them
		int lastSection = 0;
		for (char i = 0; i < data.size(); i++) {

			AudioListItem item = data.get(i);
			if (item.viewType == 1) {
				item.sectionIndex = section;
				item.position = position;
				items.add(item);
				position++;
				lastSection = section;
				section++;
			} else if (item.viewType == 0) {
				item.sectionIndex = lastSection;
				item.position = position;
				position++;
			}

		}

		sections = new AudioListItem[items.size()];

		for (int i = 0; i < items.size(); i++) {
			sections[i] = items.get(i);
		}

	}

	public void setListener(AudioItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		return ((AudioListItem) getItem(position)).viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getPositionForSection(int section) {

		// Clamps an out-of-range section to the last header, then maps it to that header's list
		// position.
		if(section>=items.size()){
			section=items.size()-1;

		}

		return items.get(section).position;
	}

	@Override
	public int getSectionForPosition(int position) {

		// Clamps to the last item, then returns the section index groupSections stored on it.
		if(position>=getCount()){
			position=getCount()-1;
		}

		AudioListItem item = (AudioListItem) getItem(position);
		int sectionIndex = item.sectionIndex;
		return sectionIndex;
	}

	@Override
	public Object[] getSections() {

		return sections;

	}

	@Override
	public void bindItem(ViewHolder holder, Object t) {

		AudioListItem item = (AudioListItem) t;
		if (item.viewType == 1) {
			holder.setText(R.id.item_audio_title_textView, item.title);

			holder.getView(R.id.item_audio_title_textView).setVisibility(View.VISIBLE);
			holder.getView(R.id.rl_audio_item).setVisibility(View.GONE);

		} else if (item.viewType == 0) {

			holder.getView(R.id.item_audio_title_textView).setVisibility(View.GONE);
			holder.getView(R.id.rl_audio_item).setVisibility(View.VISIBLE);

			// A new listener is made on each bind and captures this row's item, so a recycled view
			// forwards the entry it currently shows.
			holder.getView(R.id.item_audio_screen_projection_textView).setOnClickListener(new AudioProjectionClickListener(this, item));

			MediaFolder.AudioEntry entry = item.audioEntry;
			// Without an entry, the name and duration views are not written.
			if(entry != null) {
				holder.setText(R.id.item_audio_name_textView, entry.name);
				holder.setText(R.id.item_audio_duration_textView, item.duration);
			}
		}

	}

	public interface AudioItemListener {
		void onAudioItemClick(MediaFolder.AudioEntry entry);
	}

}
