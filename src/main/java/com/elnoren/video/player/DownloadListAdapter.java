/*
 * Binds a list of play-list entries to download rows, each showing a name, a progress bar and a
 * status icon taken from the local video record. getView builds or reuses a row, gives it an
 * ItemView tied to the row's video id, and calls updateItemView, which reads the local record and
 * the downloaded length and, through the download binder, may start a download or register the row
 * for progress. Check marks are kept by position in checkedStates together with a running
 * checkedCount. The two DAOs and the binder are set through setters and must be in place before
 * rows are bound.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.database.ObdeNiaLocalVideoBean;
import com.elnoren.video.database.ObdeNiaPlayListBean;
import com.elnoren.video.download.DownloadItem;
import com.elnoren.video.download.FileDownloadService;
import com.gartetor.R;

import app.video.db.DownloadThreadDao;
import app.video.db.LocalVideoDao;

import java.util.HashMap;
import java.util.List;

/**
 * 视频下载列表适配器
 */

public class DownloadListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<ObdeNiaPlayListBean> playList;
	public int layoutId;
	public DownloadThreadDao downloadDataDao;
	public LocalVideoDao localVideoDao;
	public FileDownloadService.DownloadBinder downloadBinder;
	/**
	 * Keyed by list position, not by video id; a position with no entry counts as unchecked.
	 */
	public HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	public String seriesId;
	public int type = 1;
	public int checkedCount = 0;

	public DownloadListAdapter(Context context, List<ObdeNiaPlayListBean> playList) {
		super();
		this.playList = playList;
		inflater = LayoutInflater.from(context);
		// Whichever layout is used, it must contain tvNum, pbDownloadSize and ivDownloadArrow,
		// because getView looks up those ids.
		layoutId = R.layout.video_download_list_item;
	}

	/**
	 * @param layoutId 布局id
	 */
	public DownloadListAdapter(Context context, List<ObdeNiaPlayListBean> playList, int layoutId) {
		super();
		this.playList = playList;
		inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
	}

	/**
	 * Static accessors that ItemView uses to reach the outer adapter's DAO and binder.
	 */
	public static LocalVideoDao getLocalDaoOf(DownloadListAdapter adapter) {
		return adapter.localVideoDao;
	}

	public static FileDownloadService.DownloadBinder getBinderOf(DownloadListAdapter adapter) {
		return adapter.downloadBinder;
	}

	/**
	 * 清除选中状态
	 */
	public void clearChecked() {
		checkedStates.clear();
		checkedCount = 0;
		notifyDataSetChanged();
	}

	public FileDownloadService.DownloadBinder getBinder() {
		return downloadBinder;
	}

	public DownloadThreadDao getDownloadDataDao() {
		return downloadDataDao;
	}

	public LocalVideoDao getLocalVideoDao() {
		return localVideoDao;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	@Override
	public int getCount() {
		return playList.size();
	}

	@Override
	public Object getItem(int position) {
		return playList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ObdeNiaPlayListBean bean = playList.get(position);
		DownloadItem item = null;
		View resultView = view;
		// Read on every bind, so the row follows the current database state; localVideoDao must
		// already be set, and null means the video has no local record.
		final ObdeNiaLocalVideoBean localBean = localVideoDao.getByVideoId(bean.getStrVideoId());
		if (resultView == null) {
			// The seriesId and video id are fixed when the item is built; a recycled row for
			// another video gets a new item below.
			item = new ItemView(
					seriesId,
					bean.getStrVideoId());
			resultView = inflater.inflate(layoutId, null);
			item.nameView = (TextView) resultView.findViewById(R.id.tvNum);
			item.progressBar = (ProgressBar) resultView.findViewById(R.id.pbDownloadSize);
			item.coverView = (ImageView) resultView.findViewById(R.id.ivDownloadArrow);
			resultView.setTag(item);
		} else {
			item = (DownloadItem) resultView.getTag();
			// the recycled row belonged to another video; detach it from that download
			if (!item.getVideoId().equals(bean.getStrVideoId())) {
				if (downloadBinder != null) {
					// The listener is removed before the item is replaced, so the previous video's
					// download stops updating this reused row.
					downloadBinder.removeListener(item.getVideoId(), item);
				}
				DownloadItem oldItem = item;
				item = new ItemView(seriesId, bean.getStrVideoId());
				// The new item takes over the same widgets, so the row's views need no second
				// lookup.
				item.nameView = oldItem.nameView;
				item.progressBar = oldItem.progressBar;
				item.coverView = oldItem.coverView;
				resultView.setTag(item);
			}
		}
		// Rows with no local record are reset by updateItemView, so a recycled row does not keep
		// the cover and progress of the previous video.
		updateItemView(bean, localBean, item, position);
		// The name is set after updateItemView, so every bind, new or recycled, shows the current
		// entry's file name.
		item.nameView.setText(bean.getStrVideoFileName());
		return resultView;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public int getType() {
		return type;
	}

	public boolean isChecked(int position) {
		boolean isChecked = false;
		Boolean isChecked_obj = checkedStates.get(position);
		if (isChecked_obj != null) {
			isChecked = isChecked_obj;
		}
		return isChecked;
	}

	public void setBinder(FileDownloadService.DownloadBinder mBinder) {
		this.downloadBinder = mBinder;
	}

	public void setDownloadDataDao(DownloadThreadDao downloadDataDao) {
		this.downloadDataDao = downloadDataDao;
	}

	/**
	 * 根据本地视频信息和视频列表信息更新界面
	 * 
	 * @param bean
	 * @param localBean
	 * @param item
	 * @param position
	 */
	public void updateItemView(ObdeNiaPlayListBean bean, ObdeNiaLocalVideoBean localBean, DownloadItem item,
			int position) {
		// A missing record and status -1 are handled alike: the arrow shows only on checked rows
		// and the bar is zeroed, e.g. an unchecked row at position 2 hides the cover.
		if (localBean == null || localBean.getDownloadStatus() == -1) {
			if (isChecked(position)) {
				item.coverView.setVisibility(View.VISIBLE);
				item.coverView.setImageResource(R.drawable.video_download_arrow);
			} else {
				item.coverView.setVisibility(View.GONE);
			}
			item.progressBar.setProgress(0);
			item.setDownloadStatus(-1);
		} else {
			item.setDownloadStatus(localBean.getDownloadStatus());
			// Status 0 fills the bar to its maximum and hides the cover icon.
			if (localBean.getDownloadStatus() == 0) {
				item.coverView.setVisibility(View.GONE);
				item.progressBar.setProgress(item.progressBar.getMax());
			} else {
				if (localBean.getDownloadStatus() == 1) {
					// For status 1, the download is started again with this item as its listener
					// if the binder is not already running it.
					if (downloadBinder != null && !downloadBinder.isDownloading(localBean.getVideoId())) {
						downloadBinder.startDownload(localBean, item);
					}
				}
				// downloadDataDao must be set here; progress is pushed only when both lengths are
				// above -1, e.g. 300 of 1000 gives onProgress(id, 300, 1000).
				int downLoadedLength = downloadDataDao.getDownloadedLength(bean.getStrVideoId());
				int totalLength = localBean.getFileLength();
				if (downLoadedLength > -1 && totalLength > -1) {
					if (downloadBinder != null) {
						downloadBinder.registerView(bean.getStrVideoId(), item);
					}
					item.onProgress(bean.getStrVideoId(), downLoadedLength, totalLength);
				}
				item.coverView.setVisibility(View.VISIBLE);
				// The status is read back from the item, which was set from the record above;
				// statuses 1, 2 and 3 map to the downloading, pause and wait icons.
				if (item.getDownloadStatus() == 1) {
					item.coverView.setImageResource(R.drawable.video_downloading);
				} else if (item.getDownloadStatus() == 2) {
					item.coverView.setImageResource(R.drawable.video_download_pause);
				} else if (item.getDownloadStatus() == 3) {
					item.coverView.setImageResource(R.drawable.video_download_wait);
				}
			}
		}
	}

	public void setLocalVideoDao(LocalVideoDao localVideoDao) {
		this.localVideoDao = localVideoDao;
	}

	public void setChecked(int position, boolean isChecked) {
		if (isChecked) {
			// The count changes on every call whatever the stored value is, so callers must pass
			// real changes: two calls of setChecked(3, true) leave the count at 2 but only one
			// entry set to true.
			checkedCount += 1;
		} else {
			checkedCount -= 1;
		}
		checkedStates.put(position, isChecked);
		notifyDataSetChanged();
	}

	/**
	 * 
	 * @param seriesId 视频系列id
	 */
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A per-row download item that writes its download events back to the local video table
	 * through the outer adapter.
	 */
	public class ItemView extends DownloadItem {
		public ItemView(String seriesId, String videoId) {
			super(seriesId, videoId);
		}

		@Override
		public void hideView() {
			super.hideView();
			// After the superclass handles the view, the record is marked with status 0, which
			// updateItemView shows as a full bar with no icon.
			DownloadListAdapter.getLocalDaoOf(DownloadListAdapter.this).updateDownloadStatus(videoId, 0);
		}

		@Override
		public void reset() {
			super.reset();
			// Stores the item's totalLength as the record's file length once the superclass reset
			// has run.
			DownloadListAdapter.getLocalDaoOf(DownloadListAdapter.this).updateFileLength(videoId, totalLength);
		}

		@Override
		public void showError() {
			super.showError();
			ObdeNiaLocalVideoBean localBean = DownloadListAdapter.getLocalDaoOf(DownloadListAdapter.this).getByVideoId(videoId);
			// The download is stopped before the record is deleted. getView then finds no record
			// and updateItemView resets this row.
			DownloadListAdapter.getBinderOf(DownloadListAdapter.this).cancelDownload(localBean);
			if (localBean != null) {
				localBean.setDownloadStatus(-1);
			}
			// The item's status is set to -1 as well, so it matches the record state that getView
			// will find once the record is deleted.
			setDownloadStatus(-1);
			DownloadListAdapter.getLocalDaoOf(DownloadListAdapter.this).deleteByVideoId(videoId);
			// The refresh rebinds all rows, and this row then takes the no-record branch of
			// updateItemView.
			DownloadListAdapter.this.notifyDataSetChanged();
		}
	}
}
