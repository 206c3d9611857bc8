/*
 * Builds the market list rows, where each Resource becomes either a folder row or an app row
 * through ResourceClassBridge. For app rows, getView looks up the subscribed state in
 * AppInfoCache, keyed by the app's cataId and the current account's uid and fid. bindViewHolder
 * then sets the action icon and attaches a SubscribeClickListener. Unsubscribing deletes the cache
 * entry at once. Subscribing first opens a folder dialog, then saves through AppInfoSaveTask, and
 * notifies the optional SubscriptionListener only after the save finishes. Icons load through
 * loadIcon, which tags each view with its URL so that late network results do not land on recycled
 * rows.
 */
package com.elnoren.mobile.resource.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.favorite.RssPrefs;
import app.launch.AppInfoSaveTask;
import app.note.cache.AppInfoCache;

import image.ImageLoadListener;

import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.List;

public class ResourceMarketAdapter extends BaseAdapter {

	/**
	 * Holds the looked-up child views of one row; getView stores it as the row's tag so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView nameView;
		public CircleImageView logoView;
		public ImageView actionView;
		public View divider;
	}

	/**
	 * onSubscribed fires from the save task's onPostExecute, with the folder id the user picked;
	 * onUnsubscribed fires right after the local state is cleared.
	 */
	public interface SubscriptionListener{
		void onSubscribed(String cataId, IResourceInfo resource, long folderId);
		void onUnsubscribed(String cataId, IResourceInfo resource);
	}

    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    public Context context;
    public LayoutInflater inflater;
	/**
	 * Assigned by reference, not copied; the caller can change its contents and then call
	 * notifyDataSetChanged.
	 */
	public List<Resource> resources;
	/**
	 * May stay null; every call site checks it before use.
	 */
	public SubscriptionListener listener;

	public ResourceMarketAdapter(Context context, List<Resource> resources) {
		this.context = context;
        inflater = LayoutInflater.from(context);
		this.resources = resources;
	}
	
	public SubscriptionListener getListener() {
		return listener;
	}

	/**
	 * Size placeholders are filled with dimension pixel sizes, so "...?w={WIDTH}&h={HEIGHT}" with
	 * both sizes at 96 becomes "...?w=96&h=96". The cache path is derived from that final URL.
	 */
	public final void loadIcon(String url, final CircleImageView iconView) {
        int w = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.home_image_size_height);
        final String imgUrl = url.replace("{WIDTH}", w + "").replace("{HEIGHT}", h
                + "");
		final String cachePath = CacheFileUtil.getImagePath(imgUrl);
		// Setting the tag and the default image first keeps a recycled view from showing the
		// previous row's icon, and gives the async callbacks a way to detect recycling.
		iconView.setTag(imgUrl);
		iconView.setImageResource(R.drawable.home_icon_default);
		// A cached file is decoded synchronously on the calling thread.
		if (!StringUtils3.isEmpty(cachePath)) {
			File file = new File(cachePath);
			if (file.exists()) {
				setIconImage(iconView, this.imageLoader.loadLocalImageSync(cachePath), "icon_logo_app",R.drawable.home_icon_default);
			}
		}

		// Network loading happens only when there is a cache path and no file at it yet; with an
		// empty cache path, only the default icon is shown.
		if (!StringUtils3.isEmpty(cachePath) && !new File(cachePath).exists()) {
            this.imageLoader.loadImage(imgUrl,  new ImageLoadListener() {

                @Override
                public void onStarted(String imageUri, View view) {
                }

                @Override
                public void onFailed(String imageUri, View view,
                        LoadingException e) {
                    // The view now shows a different URL if it was rebound to another row, and
                    // then the result is dropped.
                    if (imgUrl.equals(iconView.getTag())) {
                        setIconImage(iconView, null, "icon_logo_app",
                                R.drawable.home_icon_default);
                    }
                }

                @Override
                public void onComplete(String imageUri, View view,
                        Bitmap bitmap) {
                    if (imgUrl.equals(iconView.getTag())) {
                        setIconImage(iconView, bitmap, "icon_logo_app",
                                R.drawable.home_icon_default);
                    }
                    // The bitmap is saved even when the view was recycled, so the next bind of
                    // this URL finds it on disk.
                    if (bitmap != null) {
                        ImageLoader2.saveBitmap(bitmap, cachePath);
                    }
                }

                @Override
                public void onCancelled(String imageUri, View view) {
                }
            });
		}
	}

	/**
	 * A null bitmap falls back to the given default resource.
	 */
	public final void setIconImage(CircleImageView iconView, Bitmap bmp, String name,int channelDefaultIcon) {
		if (bmp != null) {
			iconView.setImageBitmap(bmp);
		} else {
			iconView.setImageResource(channelDefaultIcon);
		}
	}

	public void bindViewHolder(AppInfo appInfo, final ViewHolder viewHolder, int position) {
		// The five app ids read from string resources get a plain arrow with no click handling
		// instead of a subscribe button.
		if (appInfo.getAppId().equals(context.getString(R.string.site_id_my_newspaper))
				|| appInfo.getAppId().equals(context.getString(R.string.site_id_my_video))
				|| appInfo.getAppId().equals(context.getString(R.string.site_id_my_audio))
				|| appInfo.getAppId().equals(context.getString(R.string.site_id_rss))
                || appInfo.getAppId().equals(context.getString(R.string.site_id_app))) {
			viewHolder.actionView.setOnClickListener(null);
			viewHolder.actionView.setClickable(false);
			viewHolder.actionView.setImageResource(R.drawable.right_arrow); 
		} else {
			// Apps without a cataId get no click listener and no action icon.
			if (!StringUtils3.isEmpty(appInfo.getCataId())) {
				// isAdded was set from AppInfoCache in getView just before this call, so the icon
				// mirrors the cache.
				if (!appInfo.isAdded()) {
					viewHolder.actionView.setImageResource(R.drawable.channel_btn_add);
				} else {
					viewHolder.actionView.setImageResource(R.drawable.channel_btn_unadd);
				}
				// A new listener is created on each bind, capturing this AppInfo, so a recycled
				// button acts on the row it now shows.
				viewHolder.actionView.setOnClickListener(new SubscribeClickListener(appInfo));
			} else {
				viewHolder.actionView.setImageDrawable(null);
				viewHolder.actionView.setOnClickListener(null);
				viewHolder.actionView.setClickable(false);
			}
		}
		viewHolder.logoView.setVisibility(View.VISIBLE);
		viewHolder.divider.setVisibility(View.VISIBLE);
		viewHolder.nameView.setText(appInfo.getName());
		loadIcon(appInfo.getLogoUrl(), viewHolder.logoView);
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.app_market_item, null);
			viewHolder.nameView = (TextView) view.findViewById(R.id.tvAppName);
			viewHolder.logoView = (CircleImageView) view.findViewById(R.id.ivAppInfoLogo);
			viewHolder.divider = view.findViewById(R.id.list_line_app);
			viewHolder.actionView = (ImageView) view.findViewById(R.id.ivNext);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		Resource resource = resources.get(position);
		// Folder entries are shown with an arrow instead of a subscribe button
        if (StringUtils3.isEqual(resource.getCataid(), "100000014")) {
			// The click listener is cleared because a recycled view may still carry a
			// SubscribeClickListener from an app row.
			FolderInfo folder = ResourceClassBridge.resourceToFolderInfo(resource);
			viewHolder.logoView.setVisibility(View.VISIBLE);
			viewHolder.divider.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(folder.getFolderName());
			viewHolder.actionView.setImageResource(R.drawable.right_arrow);
			viewHolder.actionView.setOnClickListener(null);
			viewHolder.actionView.setClickable(false);
			loadIcon(folder.getLogopath(), viewHolder.logoView);
		} else {
			AppInfo appInfo = ResourceClassBridge.resourceToAppInfo(resource);
            // The subscribed flag is recomputed on every bind from the cache for the current
            // account, not taken from the Resource.
            appInfo.setAdded(AppInfoCache.getInstance(context,
                    appInfo.getCataId()).isExist(
                    appInfo.getAid(),
                    AccountManager.getInstance().getAccount().getUid(),
                    AccountManager.getInstance().getAccount().getFid()));
			bindViewHolder(appInfo, viewHolder, position);
		}
		return view;
	}

	public void setListener(SubscriptionListener listener) {
		this.listener = listener;
	}

	@NBSInstrumented
	public class SubscribeClickListener implements View.OnClickListener {

		public AppInfo appInfo;

		public SubscribeClickListener(AppInfo appInfo) {
			super();
			this.appInfo = appInfo;
		}

		@Override
		public void onClick(final View view) {

            /* NBSBegin */NBSActionInstrumentation.onClickEventEnter(view);/* NBSEnd */
            // Fetched before branching because the subscribe path hands the same cache to
            // AppInfoSaveTask.
            final AppInfoCache appInfoCache = AppInfoCache.getInstance(context, appInfo.getCataId());
			// Unsubscribe flips the flag and icon before the delete, so the UI changes even when
			// the cache is null.
			if (appInfo.isAdded()) {
				appInfo.setAdded(false);
				((ImageView) view).setImageResource(R.drawable.channel_btn_add);
				// The toast needs a non-null cache, but the listener below is called either way.
				if (appInfoCache != null) {
                    appInfoCache.deleteByKey(appInfo.getAid(), AccountManager
                            .getInstance().getAccount().getUid(), AccountManager
                            .getInstance().getAccount().getFid());
					if (context != null) {
						CxToast.makeTextRes(context, R.string.cancel_subscription).show();
					}
				}

				if(listener != null){
					listener.onUnsubscribed(appInfo.getCataId(), appInfo);
				}
			} else {
				// Nothing changes on this path until a folder is chosen; onFolderSelected is the
				// only place the flag is set.
				ResourceFolderDialog folderDialog = new ResourceFolderDialog(context);
				folderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {

					@Override
					public void onFolderSelected(final long folderId, Resource folder) {
						// The flag and icon update before the save runs; the success toast and
						// onSubscribed wait for onPostExecute.
						appInfo.setAdded(true);
						((ImageView) view).setImageResource(R.drawable.channel_btn_unadd);
						AppInfoSaveTask task = new AppInfoSaveTask(view.getContext(),appInfoCache);
						task.setListener(new TaskCallback() {

							@Override
							public void onPostExecute(Object result) {
								if (context != null) {
									CxToast.makeTextRes(context, R.string.add_subscription_success).show();
								}

								if(listener != null){
									listener.onSubscribed(appInfo.getCataId(), appInfo, folderId);
								}
							}
						});
						task.execute(new AppInfo[]{appInfo});
					}

				});
				folderDialog.showRoot();
			}
			// Runs on both branches; on the subscribe branch it runs as soon as the dialog is
			// shown, before any folder is picked.
			RssPrefs.setSubscriptionVersion(view.getContext(), System.currentTimeMillis());
            /* NBSBegin */NBSActionInstrumentation.onClickEventExit();/* NBSEnd */
		}
	}
}
