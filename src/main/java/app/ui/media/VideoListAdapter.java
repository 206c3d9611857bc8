package app.ui.media;

import android.content.Context;
import android.view.View;

import com.torsavel.mobile.R;
import com.torsavel.mobile.component.view.sticky.StickyListView;
import com.torsavel.mobile.ui.adapter.utils.BaseListAdapter;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;

import model.MediaFolder;
import model.VideoListItem;

import java.io.File;
import java.util.List;

/**
 * The video lists of the screen-cast picker. Display mode 0 is the two-column chart (a row holds
 * entry and detailEntry), mode 1 the list by date with pinned date headers (viewType 1). A click
 * on a video's cover, title or second cell goes to the listener with that video.
 */
public class VideoListAdapter extends BaseListAdapter implements StickyListView.PinnedSectionAdapter {

	public VideoItemListener listener;
	public int displayMode;

	public VideoListAdapter(Context context, List data, int itemResId) {
		super(context.getApplicationContext(), data, itemResId);
	}

	public static VideoItemListener getListener(VideoListAdapter adapter) {
		return adapter.listener;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setOnItemListener(VideoItemListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isSectionHeader(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getItemViewType(int position) {
		return ((VideoListItem) getItem(position)).viewType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** Shows a video's thumbnail (its own picture when there is no thumbnail file). */
	public static void bindCover(ViewHolder holder, int imageId, MediaFolder.VideoEntry entry) {
		holder.setImageResource(imageId, R.drawable.pictures_no);
		if (entry.thumbPath != null && new File(entry.thumbPath).exists()) {
			holder.setImagePath(imageId, entry.thumbPath);
		} else {
			holder.setImagePath(imageId, entry.path);
		}
	}

	@Override
	public void bindItem(ViewHolder holder, Object t) {
		VideoListItem item = (VideoListItem) t;
		if (displayMode == 0) {
			// a date's header row shows its date in place of the video cells
			holder.setText(R.id.tv_section_list, item.title);
			holder.getView(R.id.tv_section_list).setVisibility(item.viewType == 1 ? View.VISIBLE : View.GONE);
			holder.getView(R.id.ll_video_chart_cells).setVisibility(item.viewType == 1 ? View.GONE : View.VISIBLE);
			if (item.entry != null) {
				bindCover(holder, R.id.item_video_chart_imageView, item.entry);
				holder.setText(R.id.item_video_chart_name_textView, item.entry.name);
				holder.setText(R.id.item_video_chart_duration_textView, item.duration);
				holder.getView(R.id.item_video_chart_imageView).setOnClickListener(new VideoCoverClickListener(this, item));
			}
			View detail = holder.getView(R.id.rl_video_chart_detail);
			detail.setVisibility(item.detailEntry != null ? View.VISIBLE : View.INVISIBLE);
			if (item.detailEntry != null) {
				bindCover(holder, R.id.item_video_chart_detail_imageView, item.detailEntry);
				holder.setText(R.id.item_video_chart_detail_name_textView, item.detailEntry.name);
				holder.setText(R.id.item_video_chart_detail_duration_textView, item.detailDuration);
				detail.setOnClickListener(new VideoDetailClickListener(this, item));
			}
		} else if (item.viewType == 1) {
			holder.setText(R.id.tv_section_list, item.title);
			holder.getView(R.id.tv_section_list).setVisibility(View.VISIBLE);
			holder.getView(R.id.rl_video_list).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.tv_section_list).setVisibility(View.GONE);
			holder.getView(R.id.rl_video_list).setVisibility(View.VISIBLE);
			// The divider closes the last video of a date, except on the list's last row.
			holder.getView(R.id.item_divider_list).setVisibility(
					item.dividerFlag > 0 && holder.getPosition() != getCount() - 1 ? View.VISIBLE : View.GONE);
			if (item.entry != null) {
				bindCover(holder, R.id.item_video_list_imageView, item.entry);
				holder.getView(R.id.item_video_list_imageView).setOnClickListener(new VideoCoverClickListener(this, item));
				holder.setText(R.id.item_name_textView, item.entry.name);
				holder.setText(R.id.item_duration_textView, item.duration);
				holder.getView(R.id.item_name_textView).setOnClickListener(new VideoTitleClickListener(this, item));
			}
		}
	}

	public interface VideoItemListener {
		void onVideoItemClick(MediaFolder.VideoEntry entry);
	}
}
