/*
 * Adapter for photo and video lists with two display modes chosen by viewMode. Mode 0 binds image
 * cells, and mode 1 binds a sectioned list: viewType 1 rows are pinned headers, and viewType 0
 * rows show a video thumbnail, name and size. Where the thumbnail file is missing, the full file
 * path is used instead. Click listeners made on each bind forward to the registered PhotoListener.
 */
package app.ui.media;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.torsavel.mobile.R;
import com.torsavel.mobile.component.view.sticky.StickyListView;
import com.torsavel.mobile.ui.adapter.utils.BaseListAdapter;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;

import model.MediaListItem;

import java.io.File;
import java.util.List;

public class PhotoListAdapter extends BaseListAdapter implements StickyListView.PinnedSectionAdapter {

	public PhotoListener listener;
	/**
	 * 0 binds image cells and 1 binds the sectioned video list; any other value binds nothing, and
	 * changing it does not refresh the list.
	 */
	public int viewMode;

	public PhotoListAdapter(Context context, List data, int itemResId) {
		super(context.getApplicationContext(), data, itemResId);
	}

	public static PhotoListener getListener(PhotoListAdapter adapter) {
		return adapter.listener;
	}

	@Override
	public boolean isSectionHeader(int viewType) {
		return viewType == 1;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	public void setItems(List<MediaListItem> items) {
		// Replaces the backing list and refreshes it, unlike setViewMode.
		this.items = items;
		notifyDataSetChanged();
	}

	public void setListener(PhotoListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		return ((MediaListItem) getItem(position)).viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void bindItem(ViewHolder holder, Object t) {

		MediaListItem item = (MediaListItem) t;
		if (viewMode == 0) {
			holder.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
			if (new File(item.entry.thumbPath).exists()) {
				holder.setImagePath(R.id.id_item_image, item.entry.thumbPath);
			} else {
				holder.setImagePath(R.id.id_item_image, item.entry.path);
			}
			ImageView imageView = (ImageView) holder.getView(R.id.id_item_image);
			// The preview listener captures the holder, not the item, so the position it reports
			// is read from the holder at click time.
			imageView.setOnClickListener(new PhotoPreviewClickListener(this, holder));
		} else if (viewMode == 1) {

			if (item.viewType == 1) {
				holder.setText(R.id.tv_section_list, item.sectionTitle);

				holder.getView(R.id.tv_section_list).setVisibility(View.VISIBLE);
				holder.getView(R.id.rl_video_list).setVisibility(View.GONE);
				holder.getView(R.id.item_margin_bottom).setVisibility(View.GONE);

			} else if (item.viewType == 0) {

				holder.getView(R.id.tv_section_list).setVisibility(View.GONE);
				holder.getView(R.id.rl_video_list).setVisibility(View.VISIBLE);

				// The divider shows only when dividerFlag is positive and the row is not the last
				// one.
				holder.getView(R.id.item_divider_list)
						.setVisibility(item.dividerFlag > 0 && holder.getPosition() != this.getCount() - 1 ? View.VISIBLE : View.GONE);

				// Only the last row shows the bottom margin.
				holder.getView(R.id.item_margin_bottom).setVisibility(holder.getPosition() != this.getCount() - 1 ? View.GONE : View.VISIBLE);

				holder.getView(R.id.item_video_screen_projection_textView).setOnClickListener(new VideoProjectionClickListener(this, item));

				holder.setImageResource(R.id.item_video_list_imageView, R.drawable.pictures_no);

				if (item.entry != null) {
					if (new File(item.entry.thumbPath).exists()) {
						holder.setImagePath(R.id.item_video_list_imageView, item.entry.thumbPath);
					} else {
						holder.setImagePath(R.id.item_video_list_imageView, item.entry.path);
					}
					holder.getView(R.id.item_video_list_imageView).setOnClickListener(new VideoPreviewClickListener(this, item));

					holder.setText(R.id.item_name_textView, item.entry.title);
					// The duration view shows the entry's size formatted as a file size.
					holder.setText(R.id.item_duration_textView, Formatter.formatFileSize(context, Long.valueOf(item.entry.size)));
				}

			}
		}
	}


	public interface PhotoListener {
	}

}
