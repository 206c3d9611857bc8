/*
 * Shows subscription channels as rows with a logo, a name and a toggle button, in a layout chosen
 * by the caller. Each bind loads the logo from the local cache, optionally decoded at a reduced
 * size using scaleFactor, and queues a download into the cache on a miss. The button either
 * unsubscribes an added channel at once through collectionsDao, or opens a folder picker and runs
 * AddChannelTask to subscribe. Both paths update the channel's addState, the button image and the
 * SubscriptionListener, and every click stores a new local subscription version.
 */
package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.rss.AddChannelTask;
import image.ImageLoadingListener2;
import image.ImageSize;
import resource.cache.CacheFileUtil;

import java.util.List;

public class RssChannelAdapter extends BaseAdapter {
	public Context context;
	public List<RssChannelInfo> channelList;
	public LayoutInflater inflater;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	/**
	 * A value above 1 turns on reduced-size decoding; 0 or 1 loads the image at full size.
	 */
	public int scaleFactor;
	/**
	 * When true, getView inflates a new row on every call instead of reusing convertView.
	 */
	public boolean added = false;
	public int layoutId;
	public SubscriptionDb collectionsDao;
	public SubscriptionListener subscriptionListener;

	public RssChannelAdapter(Context context, List<RssChannelInfo> channelList) {
		// Uses the big list item layout when no layout is given.
		this(context, channelList, R.layout.rss_channel_big_list_item);
	}

	public RssChannelAdapter(Context context, List<RssChannelInfo> channelList, int layout) {
		this.context = context;
		this.channelList = channelList;
		this.layoutId = layout;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Unlike clear, this does not notify, so callers must call notifyDataSetChanged themselves.
	 */
	public void addChannel(RssChannelInfo channel) {
		this.channelList.add(channel);
	}

	public void clear() {
		this.channelList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Returns the cached bitmap or null. On null it starts a download that only saves into the
	 * cache and never touches a view, so the image appears on a later bind. When scaling, the
	 * cached file is decoded once to read its size, that size is passed through
	 * ImageSize.subsample(scaleFactor), and the file is decoded again with it.
	 */
	public final Bitmap loadChannelBitmap(final RssChannelInfo channel) {
		Bitmap bmp = null;
		if (scaleFactor > 1) {
			final String cachePath = CacheFileUtil.getImagePath(channel.getImgUrl());
			bmp = imageLoader.loadLocalImageSync(cachePath);
			if (bmp != null) {
				ImageSize imageSize = new ImageSize(bmp.getWidth(), bmp.getHeight());
				imageSize.subsample(scaleFactor);
				bmp = imageLoader.loadLocalImageSync(cachePath, imageSize);
			}
			// Also reached when the first decode succeeded but the reduced-size decode returned
			// null.
			if (bmp == null) {
				imageLoader.loadImage(channel.getImgUrl(), new ImageLoadingListener2() {
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageLoader2.saveBitmap(loadedImage, cachePath);
						}
					};
				});
			}
		} else {
			final String cachePath = CacheFileUtil.getImagePath(channel.getImgUrl());
			bmp = imageLoader.loadLocalImageSync(cachePath);
			if (bmp == null) {
				imageLoader.loadImage(channel.getImgUrl(), new ImageLoadingListener2() {
					public void onComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							ImageLoader2.saveBitmap(loadedImage, cachePath);
						}
					};
				});
			}
		}

		return bmp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelItemViewHolder holder;
		// A new row is built when there is nothing to recycle or when the added flag is set.
		if (convertView == null || isAdded()) {
			holder = new ChannelItemViewHolder();
			convertView = inflater.inflate(layoutId, null);
			holder.logoView = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvRssChannelName);
			holder.addButton = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
			holder.addedView = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
			convertView.setTag(holder);
		} else {
			holder = (ChannelItemViewHolder) convertView.getTag();
		}
		final RssChannelInfo channel = channelList.get(position);
		// A non-null result makes loadChannelBitmap run a second time, and that second bitmap is
		// the one shown; a null result clears the logo.
		if (loadChannelBitmap(channel) == null) {
			holder.logoView.setImageDrawable(null);
		} else {
			holder.logoView.setImageBitmap(loadChannelBitmap(channel));
		}
		holder.nameView.setText(channel.getChannel());
		// State 2 shows the unadd image and any other state shows the add image; addedView is
		// hidden in both cases.
		if (channel.getAddState() == 2) {
			holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
			holder.addedView.setVisibility(View.GONE);
		} else {
			holder.addedView.setVisibility(View.GONE);
			holder.addButton.setImageResource(R.drawable.channel_btn_add);
		}
		final ImageButton addButton = holder.addButton;

		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// An added channel is removed at once without a dialog. The state goes to 0 and
				// the button flips even when collectionsDao is null.
				if (channel.getAddState() == 2) {
					channel.setAddState(0);
					addButton.setImageResource(R.drawable.channel_btn_add);
					if (collectionsDao != null) {
						// Removes by the channel uuid together with the fid and uid of the current
						// account; the toast is shown only when the DAO exists.
						collectionsDao.removeSubscription(channel.getUuid(), AccountManager.getInstance().getAccount()
								.getFid(), AccountManager.getInstance().getAccount().getUid());
						if (context != null) {
							CxToast.makeText(context, R.string.cancel_subscription).show();
						}
					}
					if (subscriptionListener != null) {
						subscriptionListener.onChannelUnsubscribed(channel);
					}
				} else {
					// A channel that is not added is subscribed only after a folder is picked; the
					// row stays unchanged until the task posts back.
					ResourceFolderDialog dialog = new ResourceFolderDialog(context);
					dialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
						@Override
						public void onFolderSelected(final long fid, Resource folder) {
							AddChannelTask addChannelTask=new AddChannelTask(context,collectionsDao);
							addChannelTask.setCallback(new TaskCallback() {
								@Override
								public void onPostExecute(Object result) {
									channel.setAddState(2);
									addButton.setImageResource(R.drawable.channel_btn_unadd);
									if (context != null) {
										CxToast.makeText(context, R.string.add_subscription_success).show();
									}

									if (subscriptionListener != null) {
										subscriptionListener.onChannelSubscribed(channel, fid);
									}
								}
							});
							addChannelTask.execute(channel);
						}
					});
					dialog.showRoot();
				}
				//更改本地订阅数据版本
				RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
				NBSActionInstrumentation.onClickEventExit();
			};
		});

		return convertView;
	}

	public class ChannelItemViewHolder {
		public ImageView logoView;
		public TextView nameView;
		public ImageButton addButton;
		public TextView addedView;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public void setScaleFactor(int scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setCollectionsDao(SubscriptionDb collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public SubscriptionListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
	}

	/**
	 * Called after a subscribe task completes, with the chosen folder id, and right after an
	 * unsubscribe.
	 */
	public interface SubscriptionListener {
		public abstract void onChannelSubscribed(RssChannelInfo channelInfo, long folderId);

		public abstract void onChannelUnsubscribed(RssChannelInfo channelInfo);
	}
}
