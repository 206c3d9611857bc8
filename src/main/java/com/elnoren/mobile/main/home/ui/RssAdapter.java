/*
 * Shows RSS channels in the home grid and resolves each cover in up to three steps.
 * loadCoverBitmap first tries the cached file for the channel's image url. If that yields nothing
 * and the url is blank, RssCoverLoadTask fetches a cover url, a changed url is stored on the
 * channel and in SubscriptionDb, and the cover is downloaded. A non-blank url is downloaded
 * directly. loadCoverImage saves each downloaded bitmap under the cache path for its url and calls
 * notifyDataSetChanged, so a later bind can find the file locally.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import image.ImageLoadingListener2;

import java.util.List;

import resource.cache.CacheFileUtil;
import app.rss.RssCoverLoadTask;
import app.rss.RssCoverResult;
import app.favorite.SubscriptionDb;

public class RssAdapter extends HomeResourceAdapter {

	/**
	 * Static entry point used by the task callback, which passes RssAdapter.this.
	 */
	public static void showCover(RssAdapter adapter, String url) {
		adapter.loadCoverImage(url);
	}
	
	public RssAdapter(Context context, List<IResourceInfo> items) {
		super(context, items, R.layout.rss_item);
	}
	
	@Override
	public void findViews(View convertView, ViewHolder holder) {
		super.findViews(convertView, holder);
	}
	
	@Override
	public Bitmap loadCoverBitmap(IResourceInfo item) {
		// The method returns only what the cache gives now; downloads finish later and refresh the
		// grid instead of changing this result.
		Bitmap bmp = null;
		if (item instanceof RssChannelInfo) {
			final RssChannelInfo channel = (RssChannelInfo) item;
			// An empty url skips the cache lookup, and items that are not channels return null
			// with no loading started.
			if (!StringUtils3.isEmpty(channel.getImgUrl())) {
				String filePath = CacheFileUtil.getImagePath(channel.getImgUrl());
				bmp = imageLoader.loadLocalImageSync(filePath);
			}

			if (bmp == null) {
				if (StringUtils3.isBlank(channel.getImgUrl())) {
					// no usable image url: ask the server for the channel's cover first
					RssCoverLoadTask task = new RssCoverLoadTask();
					task.setCallback(new TaskCallback() {
						@Override
						public void onPostExecute(Object result) {
							if (result instanceof RssCoverResult) {
								RssCoverResult coverResult = (RssCoverResult) result;
								if (coverResult != null) {
									// Only a changed url is written to the channel and the
									// database; the cover is downloaded in either case.
									if (!StringUtils3.isEqual(channel.getImgUrl(), coverResult.getCoverUrl())) {
										channel.setImgUrl(coverResult.getCoverUrl());
										SubscriptionDb subDb = SubscriptionDb.getInstance(context);
										// The subscription row is found by channel uuid together
										// with the current account's fid and uid.
										RssCollectionsInfo subInfo = subDb.find(channel.getUuid(), AccountManager
												.getInstance().getAccount().getFid(), AccountManager.getInstance()
												.getAccount().getUid());
										subInfo.setCover(coverResult.getCoverUrl());
										subDb.updateCover(subInfo);
									}
									showCover(RssAdapter.this, coverResult.getCoverUrl());
								}
							}
						}
					});
					// The channel uuid is the task's single argument.
					task.execute(new String[]{channel.getUuid()});
				} else {
					loadCoverImage(channel.getImgUrl());
				}
			}
		}
		return bmp;
	}
	
	@Override
	public void resetViewHolder(ViewHolder holder) {
		holder.titleText.setText("");
		holder.titleText.setBackgroundResource(android.R.color.transparent);
		holder.coverTopImage.setBackgroundResource(android.R.color.transparent);
		holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.coverImage.setImageResource(com.gartetor.R.drawable.bookshelf_add);
		holder.coverImage.setBackgroundResource(com.gartetor.R.drawable.bookshelf_add_bg_xml);
		holder.selectBg.setVisibility(View.GONE);
	}
	
	@Override
	public void bindCover(ViewHolder holder, Bitmap bmp) {
		// CENTER_CROP fills the cell and keeps the aspect ratio, cropping the edges that overflow.
		holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.coverImage.setBackgroundResource(com.gartetor.R.drawable.default_cover_bg);
		if (editMode) {
			holder.selectBg.setVisibility(View.VISIBLE);
		} else {
			holder.selectBg.setVisibility(View.GONE);
		}
		if (bmp != null) {
			holder.coverImage.setImageBitmap(bmp);
		} else {
			// With no bitmap yet the image is cleared, and default_cover_bg shows until a download
			// refreshes the cell.
			holder.coverImage.setImageBitmap(null);
		}
		holder.coverTopImage.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void setupTouchListener(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ViewHolder holder = (ViewHolder)v.getTag();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The overlay is half-transparent black while pressed and cleared on UP or
					// CANCEL; returning false keeps click handling working.
					holder.coverTopImage.setImageDrawable(new ColorDrawable(0x80000000));
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					holder.coverTopImage.setImageResource(android.R.color.transparent);
					break;
				}

				return false;
			}});
	}

	public final void loadCoverImage(final String imageUrl) {
		// No target view is given; the result is used only through the listener.
		imageLoader.loadImage(imageUrl, null, new ImageLoadingListener2() {

			@Override
			public void onComplete(String imageUri, View view, Bitmap bitmap) {
				// A null bitmap saves nothing and triggers no refresh, so a later loadCoverBitmap
				// call tries again.
				if (bitmap != null) {
					String filePath = CacheFileUtil.getImagePath(imageUrl);
					ImageLoader2.saveBitmap(bitmap, filePath);
					// The refresh rebinds the cells so loadCoverBitmap can read the file saved
					// just above.
					notifyDataSetChanged();
				}
			}
		});
	}

}
