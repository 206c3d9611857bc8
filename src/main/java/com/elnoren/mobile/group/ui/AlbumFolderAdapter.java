/*
 * Adapts a list of album buckets into folder rows, each showing a cover image, the bucket name,
 * its count and a tip marking the selected bucket. Rows are recycled through a holder stored as
 * the view's tag, so every bind must set each visible field again. The cover comes from the last
 * item's media path, wrapped as a file URI and loaded with Glide. A bucket with no items gets a
 * fixed placeholder instead. Selection is read from the static AlbumFragment.currentBucketIndex,
 * which the adapter only reads.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.gartetor.common.AlbumBucket;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class AlbumFolderAdapter extends BaseAdapter {
	public final String tag = getClass().getSimpleName();

	private Context context;
	private List<AlbumBucket> folders;
	@SuppressWarnings("unused")
	private DisplayMetrics displayMetrics;

	static class FolderViewHolder {
		ImageView coverView;
		TextView folderNameView;
		TextView countView;
		ImageView selectedTipView;
	}

	/**
	 * The context is cast to Activity to read display metrics, so passing any other Context type
	 * throws ClassCastException here.
	 */
	public AlbumFolderAdapter(Context context, List<AlbumBucket> contentList) {
		this.context = context;
		displayMetrics = new DisplayMetrics();
		((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		folders = contentList;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView is never asked for a position in
		// either case.
		if (folders == null || folders.isEmpty()) {
			return 0;
		} else {
			return folders.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder viewHolder = null;
		// Only a fresh inflation looks up the child views; a recycled view reuses the holder saved
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_folder, null);
			viewHolder = new FolderViewHolder();
			viewHolder.coverView = (ImageView) convertView.findViewById(R.id.ivFolderCover);
			viewHolder.folderNameView = (TextView) convertView.findViewById(R.id.folderName);
			viewHolder.countView = (TextView) convertView.findViewById(R.id.filenum);
			viewHolder.coverView.setAdjustViewBounds(true);
			viewHolder.coverView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.selectedTipView = (ImageView) convertView.findViewById(R.id.selected_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FolderViewHolder) convertView.getTag();
		}
		AlbumBucket folder = folders.get(position);
		String url = "";
		if (folder != null) {
			List<AlbumItem> ail = folder.getImageList();
			if (ail != null && !ail.isEmpty()) {
				// The newest-indexed item is the cover: a bucket of 3 items uses index 2.
				AlbumItem item = ail.get(ail.size() - 1);
				url = item.getMediaPath();
			} else {
				// An empty bucket keeps an empty URL, so it gets the no-pictures image.
				url = "";
			}

			viewHolder.folderNameView.setText(folder.getBucketName());
			viewHolder.countView.setText(folder.getCount()+"");
		}
		// Both branches are needed because a recycled row may still show the tip from the position
		// it held before.
		if (AlbumFragment.currentBucketIndex == position) {
			viewHolder.selectedTipView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedTipView.setVisibility(View.GONE);
		}

		final FolderViewHolder holder = viewHolder;
		// An empty path skips Glide entirely and returns with the placeholder drawable.
		if(StringUtils3.isEmpty(url)){
			holder.coverView.setImageResource(R.drawable.plugin_camera_no_pictures);
			return convertView;
		}
		url = ImageDownloader.Scheme.FILE.wrap(url);
		Glide.with(context).load(url).into(holder.coverView);

		return convertView;
	}
}
