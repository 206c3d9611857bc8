/*
 * List adapter that draws RSS categories, RSS channels and app entries in one shared row layout
 * and shows or hides views by item type. Rows are recycled through ViewHolder, so each bind method
 * sets every view it relies on, because a recycled row may last have shown another type. Channel
 * and app rows get a ResourceClickListener on their add button. Unsubscribing updates the item,
 * deletes it from SubscriptionDb or AppInfoCache and tells the SubscriptionListener at once.
 * Subscribing first asks for a folder, then saves in a background task and tells the listener from
 * the task's callback. The activity, category id, DAO and listener are set on the adapter, and the
 * inner listener reads them through the static accessors.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.launch.AppInfoSaveTask;
import app.note.cache.AppInfoCache;
import app.rss.AddChannelTask;
import image.ImageLoadingListener2;
import resource.cache.CacheFileUtil;

import java.util.List;

public class ResourceAdapter2 extends BaseAdapter {
    /**
     * The constructor stores the caller's list by reference, so addResource and clearResources
     * change that same list.
     */
    public List<IResourceInfo> resources;
    public LayoutInflater inflater;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();
    public Activity activity;
    public String cataId;
    /**
     * This may be null; unsubscribing a channel then skips the database removal and the toast but
     * still tells the listener.
     */
    public SubscriptionDb collectionsDao;
    public SubscriptionListener subscriptionListener;

    public ResourceAdapter2(Activity activity, List<IResourceInfo> resources) {
        this.activity = activity;
        this.resources = resources;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * notifyDataSetChanged makes the attached list view redraw with the new count.
     */
    public void addResource(IResourceInfo resource) {
        resources.add(resource);
        notifyDataSetChanged();
    }

    public void clearResources() {
        resources.clear();
        notifyDataSetChanged();
    }

    public String getCataId() {
        return cataId;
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
        // Every row reports id 0, so only positions tell the rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated once and its child views are cached in a holder kept as the
        // view's tag; recycled rows just fetch that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.content_center_resource_item, null);
            holder.logo = (CircleImageView) convertView.findViewById(R.id.ivResourceLogo);
            holder.name = (TextView) convertView.findViewById(R.id.tvResourceName);
            holder.addButton = (ImageView) convertView.findViewById(R.id.ibtnAdd);
            holder.description = (TextView) convertView.findViewById(R.id.tvDescription);
            holder.cover = (CircleImageView) convertView.findViewById(R.id.iCover);
            holder.resourceLayout = (LinearLayout) convertView.findViewById(R.id.resourceLayout);
            holder.itemSpace = (RelativeLayout) convertView.findViewById(R.id.item_space);
            holder.appLogo = (CircleImageView) convertView.findViewById(R.id.ivAppInfoLogo);
            holder.listLine = convertView.findViewById(R.id.list_line);
            holder.listLineApp = convertView.findViewById(R.id.list_line_app);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IResourceInfo resource = resources.get(position);
        // The runtime type picks the bind method, and each one resets visibility because the
        // holder may have last shown another type.
        if (resource instanceof RssCataInfo) {
            bindCataInfo((RssCataInfo) resource, holder);
        } else if (resource instanceof RssChannelInfo) {
            bindChannelInfo((RssChannelInfo) resource, holder);
        } else if (resource instanceof AppInfo) {
            bindAppInfo((AppInfo) resource, holder, position);
        }
        return convertView;
    }

    public final void bindCataInfo(RssCataInfo resource, final ViewHolder holder) {
        // Category rows show the cover, the description and a right arrow on the add button, and
        // hide both logos.
        holder.resourceLayout.setBackgroundResource(R.color.white);
        holder.itemSpace.setVisibility(View.VISIBLE);
        holder.addButton.setImageResource(R.drawable.right_arrow);
        holder.logo.setVisibility(View.GONE);
        holder.appLogo.setVisibility(View.GONE);
        holder.listLineApp.setVisibility(View.GONE);
        holder.listLine.setVisibility(View.VISIBLE);
        holder.logo.setImageResource(android.R.color.transparent);
        holder.cover.setVisibility(View.VISIBLE);
        String path = resource.getCover();
        // The cover is tagged with a token for this load; the callback only writes to the holder
        // while the row still carries that token, so a recycled row keeps its newer cover.
        final Object coverToken = new Object();
        holder.cover.setTag(coverToken);
        // The load is asynchronous, so its callback can arrive after this row has been rebound to
        // another item.
        imageLoader.loadImage(path, new ImageLoadingListener2() {

            @Override
            public void onComplete(String path, View view, Bitmap loadedImage) {
                if (holder.cover.getTag() != coverToken) {
                    return;
                }
                // A completed load with no bitmap falls back to the same default image as a failed
                // load.
                if (loadedImage == null) {
                    holder.cover.setImageResource(com.gartetor.R.drawable.default_content_center);
                } else {
                    holder.cover.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onFailed(String arg0, View arg1, LoadingException failReason) {
                if (holder.cover.getTag() != coverToken) {
                    return;
                }
                holder.cover.setImageResource(com.gartetor.R.drawable.default_content_center);
            }
        });

        holder.description.setVisibility(View.VISIBLE);
        holder.name.setText(resource.getCataName());
        holder.description.setText(resource.getIntro());
    }

    public final void bindChannelInfo(final RssChannelInfo channelInfo, ViewHolder holder) {
        holder.resourceLayout.setBackgroundResource(R.color.white);
        holder.itemSpace.setVisibility(View.GONE);
        holder.cover.setVisibility(View.GONE);
        // Clearing the cover's tag here makes any cover load still pending from an earlier
        // category bind of this row fail the token check and be dropped.
        holder.cover.setTag(null);
        holder.addButton.setVisibility(View.VISIBLE);
        holder.addButton.setImageResource(R.drawable.channel_btn_add);

        holder.logo.setVisibility(View.VISIBLE);
        holder.appLogo.setVisibility(View.GONE);
        holder.listLineApp.setVisibility(View.GONE);
        holder.listLine.setVisibility(View.VISIBLE);
        holder.description.setVisibility(View.GONE);
        final String mLogoUrl = channelInfo.getLogoUrl();
        // The logo is read synchronously from a local cache file derived from its URL, with no
        // network fetch, so a logo not yet cached shows the fallback.
        String path = CacheFileUtil.getImagePath(mLogoUrl);
        Bitmap mBitmap = imageLoader.loadLocalImageSync(path);
        holder.name.setText(channelInfo.getChannel());
        setLogoImage(holder.logo, mBitmap, "icon_logo_rss", android.R.color.transparent);
        // add state 2 means the channel is already subscribed
        if (channelInfo.getAddState() == 2) {
            holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
        } else {
            holder.addButton.setImageResource(R.drawable.channel_btn_add);
        }
        // A new listener is attached on every bind and bound to this item, so a recycled button
        // always acts on the item now shown.
        holder.addButton.setOnClickListener(new ResourceClickListener(channelInfo));
    }

    public void bindAppInfo(AppInfo resource, final ViewHolder holder, int position) {
        holder.resourceLayout.setBackgroundResource(R.color.white);
        holder.cover.setVisibility(View.GONE);
        // The tag is cleared for the same reason as in bindChannelInfo, so a late cover callback
        // leaves this row alone.
        holder.cover.setTag(null);
        holder.addButton.setVisibility(View.VISIBLE);
        holder.logo.setVisibility(View.GONE);
        holder.appLogo.setVisibility(View.VISIBLE);
        holder.listLineApp.setVisibility(View.VISIBLE);
        holder.listLine.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);
        final String mLogoUrl = resource.getLogoUrl();
        String path = CacheFileUtil.getImagePath(mLogoUrl);
        Bitmap mBitmap = imageLoader.loadLocalImageSync(path);
        holder.name.setText(resource.getName());
        setLogoImage(holder.appLogo, mBitmap, "icon_logo_app", R.drawable.home_icon_default);
        holder.addButton.setOnClickListener(new ResourceClickListener(resource));
        // Only the last row hides the app divider, overriding the VISIBLE set above; with 5 items
        // that is position 4.
        if (position == getCount() - 1) {
            holder.listLineApp.setVisibility(View.GONE);
        }
        // Both branches hide itemSpace and apply the same 12dp right padding; only the icon tells
        // added from not added.
        if (resource.isAdded()) {
            holder.itemSpace.setVisibility(View.GONE);
            holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
            holder.addButton.setPadding(0,
                    0,
                    (int) DimensionUtils.dpToPx(activity, 12.0F),
                    0);
        } else {
            holder.itemSpace.setVisibility(View.GONE);
            holder.addButton.setImageResource(R.drawable.channel_btn_add);
            holder.addButton.setPadding(0,
                    0,
                    (int) DimensionUtils.dpToPx(activity, 12.0F),
                    0);
        }
    }

    public SubscriptionDb getCollectionsDao() {
        return collectionsDao;
    }

    public List<IResourceInfo> getResources() {
        return resources;
    }

    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setCollectionsDao(SubscriptionDb collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    /**
     * A non-null bitmap is shown; otherwise the given drawable or color resource id is used.
     */
    public final void setLogoImage(CircleImageView logo, Bitmap bitmap, String name, int channelDefaultIcon) {
        if (bitmap != null) {
            logo.setImageBitmap(bitmap);
        } else {
            logo.setImageResource(channelDefaultIcon);
        }
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    @NBSInstrumented
    public class ResourceClickListener implements View.OnClickListener {
        public IResourceInfo resource;

        public ResourceClickListener(IResourceInfo resource) {
            this.resource = resource;
        }

        @Override
        public void onClick(final View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // A channel with add state 2 is unsubscribed at once, and its state and icon change
            // before the database call.
            if (resource instanceof RssChannelInfo) {
                final RssChannelInfo channelInfo = (RssChannelInfo) resource;
                if (channelInfo.getAddState() == 2) {
                    channelInfo.setAddState(0);
                    ImageView iv = (ImageView) v;
                    iv.setImageResource(R.drawable.channel_btn_add);
                    if (collectionsDao != null) {
                        // The stored subscription is found by the channel uuid together with the
                        // current account's fid and uid.
                        collectionsDao.removeSubscription(channelInfo.getUuid(),
                                AccountManager.getInstance().getAccount().getFid(),
                                AccountManager.getInstance().getAccount().getUid());
                        // Toasts are shown only when the adapter still has an activity.
                        if (getActivity(ResourceAdapter2.this) != null) {
                            CxToast.makeText(getActivity(ResourceAdapter2.this),
                                    R.string.cancel_subscription).show();
                        }
                    }
                    if (getSubscriptionListenerOf(ResourceAdapter2.this) != null) {
                        getSubscriptionListenerOf(ResourceAdapter2.this).onUnsubscribed(getCataIdOf(ResourceAdapter2.this),
                                channelInfo);
                    }
                } else {
                    // On the subscribe path nothing changes until a folder is picked in the
                    // dialog; the state, the icon and the save all happen in onFolderSelected.
                    ResourceFolderDialog mResourceFolderDialog = new ResourceFolderDialog(getActivity(ResourceAdapter2.this));
                    mResourceFolderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
                        @Override
                        public void onFolderSelected(final long mSelectedFolderId, Resource resourceFolder) {
                            // The item shows as subscribed as soon as a folder is picked, before
                            // the background save finishes.
                            channelInfo.setAddState(2);
                            ImageView iv = (ImageView) v;
                            iv.setImageResource(R.drawable.channel_btn_unadd);

                            AddChannelTask task = new AddChannelTask(v.getContext(), collectionsDao);
                            task.setCallback(new TaskCallback() {
                                @Override
                                public void onPostExecute(Object result) {
                                    if (getActivity(ResourceAdapter2.this) != null) {
                                        CxToast.makeText(getActivity(ResourceAdapter2.this),
                                                R.string.add_subscription_success).show();
                                    }
                                    // The chosen folder id reaches the listener only after the
                                    // task's onPostExecute.
                                    if (getSubscriptionListenerOf(ResourceAdapter2.this) != null) {
                                        getSubscriptionListenerOf(ResourceAdapter2.this).onSubscribed(getCataIdOf(ResourceAdapter2.this),
                                                channelInfo,
                                                mSelectedFolderId);
                                    }
                                }
                            });
                            // The channel is the task's only parameter; the task saves it through
                            // the adapter's collectionsDao.
                            task.execute(new RssChannelInfo[]{channelInfo});
                        }
                    });
                    mResourceFolderDialog.showRoot();
                }
            } else if (resource instanceof AppInfo) {
                final AppInfo mAppInfo = (AppInfo) resource;
                // The cache instance is chosen by the app's own category id, not the adapter's
                // cataId.
                final AppInfoCache appInfoCache = AppInfoCache.getInstance(getActivity(ResourceAdapter2.this),
                        mAppInfo.getCataId());
                if (mAppInfo.isAdded()) {
                    mAppInfo.setAdded(false);
                    ImageView iv = (ImageView) v;
                    iv.setImageResource(R.drawable.channel_btn_add);
                    if (appInfoCache != null) {
                        // App entries are deleted by aid together with the current account's uid
                        // and fid.
                        appInfoCache.deleteByKey(mAppInfo.getAid(),
                                AccountManager.getInstance().getAccount().getUid(),
                                AccountManager.getInstance().getAccount().getFid());
                        if (getActivity(ResourceAdapter2.this) != null) {
                            CxToast.makeText(getActivity(ResourceAdapter2.this),
                                    R.string.cancel_subscription).show();
                        }
                    }
                    if (getSubscriptionListenerOf(ResourceAdapter2.this) != null) {
                        getSubscriptionListenerOf(ResourceAdapter2.this).onUnsubscribed(getCataIdOf(ResourceAdapter2.this),
                                mAppInfo);
                    }
                } else {
                    ResourceFolderDialog mResourceFolderDialog = new ResourceFolderDialog(getActivity(ResourceAdapter2.this));
                    mResourceFolderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
                        @Override
                        public void onFolderSelected(final long mSelectedFolderId, Resource resourceFolder) {
                            // As with channels, the added flag and icon flip before the save task
                            // has run.
                            mAppInfo.setAdded(true);
                            ImageView iv = (ImageView) v;
                            iv.setImageResource(R.drawable.channel_btn_unadd);

                            AppInfoSaveTask task = new AppInfoSaveTask(v.getContext(), appInfoCache);
                            task.setListener(new TaskCallback() {
                                @Override
                                public void onPostExecute(Object result) {
                                    if (getActivity(ResourceAdapter2.this) != null) {
                                        CxToast.makeText(getActivity(ResourceAdapter2.this),
                                                R.string.add_subscription_success).show();
                                    }
                                    if (getSubscriptionListenerOf(ResourceAdapter2.this) != null) {
                                        getSubscriptionListenerOf(ResourceAdapter2.this).onSubscribed(getCataIdOf(ResourceAdapter2.this),
                                                mAppInfo,
                                                mSelectedFolderId);
                                    }
                                }
                            });
                            task.execute(new AppInfo[]{mAppInfo});
                        }
                    });
                    mResourceFolderDialog.showRoot();
                }
            }
            // This runs on every click, including subscribe clicks where only the folder dialog
            // has opened, and stores the current time as the subscription version.
            RssPrefs.setSubscriptionVersion(v.getContext(), System.currentTimeMillis());
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        public CircleImageView logo;
        public TextView name;
        public TextView description;
        public CircleImageView cover;
        public ImageView addButton;
        public LinearLayout resourceLayout;
        public RelativeLayout itemSpace;
        public CircleImageView appLogo;
        public View listLine;
        public View listLineApp;
    }

    /**
     * onUnsubscribed is called during the click itself; onSubscribed is called only after the
     * background save completes and carries the chosen folder id.
     */
    public interface SubscriptionListener {

        void onSubscribed(String cataId, IResourceInfo resource, long newFolderId);

        void onUnsubscribed(String cataId, IResourceInfo resource);
    }

    /**
     * These static accessors let the inner listener classes read the adapter's fields through
     * ResourceAdapter2.this.
     */
    public static Activity getActivity(ResourceAdapter2 sss) {
        return sss.activity;
    }

    public static SubscriptionListener getSubscriptionListenerOf(ResourceAdapter2 sss) {
        return sss.subscriptionListener;
    }

    public static String getCataIdOf(ResourceAdapter2 sss) {
        return sss.cataId;
    }

    /**
     * Converts dp to pixels by density and rounds to the nearest integer by adding 0.5 before
     * truncating, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
