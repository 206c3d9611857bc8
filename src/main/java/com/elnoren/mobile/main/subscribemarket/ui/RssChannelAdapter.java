/*
 * Binds subscription-market channel rows in a list and lets each row's button toggle that
 * channel's subscription. getView reuses a cached view holder unless added is true, loads the
 * channel logo synchronously from its local cache path, and attaches a click handler. The handler
 * flips the item's add state and icon, then either removes the record from the subscription
 * database or starts an AddChannelTask, and tells the SubscriptionListener in both cases. Refresh
 * requests made through notifyDataSetChanged are held back while scrolling is true and replayed by
 * setScrolling(false).
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.core.util.StringUtils2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

import app.favorite.RssPrefs;
import app.favorite.SubscriptionDb;
import app.rss.AddChannelTask;
import resource.cache.CacheFileUtil;

/**订阅市场频道列表项的适配器*/

public class RssChannelAdapter extends com.gartetor.ui.BaseListAdapter<RssChannelInfo> {
    // 内部数据Holder,提高ListView适配器性能
    public class ChannelViewHolder {
        /**
         * Views are looked up once per inflated row and kept here through setTag, so a recycled
         * row skips the findViewById calls.
         */
        public CircleImageView logoView;
        public TextView nameView;
        public TextView ownerView;
        public ImageButton addButton;
        public TextView addedView;
    }

    /** 订阅状态监听器 */
    public SubscriptionListener subscriptionListener;

    /** 预览图片加载器 */
    public SSImageLoader imageLoader;
    /**订阅频道数据库*/
    public SubscriptionDb collectionsDao;
    /**频道列表项布局ID*/
    public int layoutId;
    /** 为true时不复用列表项视图 */
    public boolean added = false;
    /**是否正在滚动列表*/
    public boolean scrolling;
    /**是否需要在滚动完成后刷新*/
    public boolean pendingNotify;
    public int channel;
    /**
     * 构造器
     * 
     * @param context 上下文
     * @param items 频道列表
     */
    public RssChannelAdapter(Context context, List<RssChannelInfo> items) {
        // This constructor leaves layoutId at 0; getView inflates layoutId, so a caller must
        // assign the public field before the list draws any rows.
        super(context, items);
        imageLoader = SSImageLoader.getInstance();
        scrolling = false;
        pendingNotify = false;
        channel = 0;
    }

    /**
     * 构造器2
     * 
     * @param context 上下文
     * @param items 频道列表
     * @param layoutId 频道列表项布局ID
     */
    public RssChannelAdapter(Context context, List<RssChannelInfo> items, int layoutId) {
        super(context, items);
        this.layoutId = layoutId;
        imageLoader = SSImageLoader.getInstance();
        scrolling = false;
        pendingNotify = false;
        channel = 0;
    }

    /**
     * 添加频道
     * 
     * @param chInfo 频道信息
     */
    public void addChannel(RssChannelInfo chInfo) {

        // Appends without notifying, so the list shows the new item only after a later
        // notifyDataSetChanged; callers can add several items and refresh once.
        dataList.add(chInfo);

    }

    /**
     * 置空
     */
    public void clearChannels() {

        dataList.clear();
        // Goes through the overridden notifyDataSetChanged, so a clear during a scroll is drawn
        // only after setScrolling(false).
        this.notifyDataSetChanged();

    }

    // 成员属性 GET/SET 方法--------------------------------------------------
    public int getChannel() {
        return channel;
    }

    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder = null;
        // A fresh row is inflated when there is nothing to recycle or when added is true;
        // otherwise the holder stored in the recycled view's tag is reused.
        if (convertView == null || isAdded()) {
            holder = new ChannelViewHolder();
            convertView = inflater.inflate(layoutId, null);
            holder.logoView = (CircleImageView) convertView.findViewById(R.id.ivRssChannelLogo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvRssChannelName);
            holder.addButton = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
            holder.addedView = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
            holder.ownerView = (TextView) convertView.findViewById(R.id.tvVideoOwner);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        final RssChannelInfo info = dataList.get(position);
        String logoUrl = info.getLogoUrl();
        // The logo URL is mapped to its local cache file path and the bitmap is read synchronously
        // on the calling thread; a null result clears the image in bindLogo.
        logoUrl = CacheFileUtil.getImagePath(logoUrl);
        Bitmap logoBitmap = imageLoader.loadLocalImageSync(logoUrl);
        holder.nameView.setText(info.getChannel());
        // 设置图片边框背景
        holder.logoView.setBackgroundResource(com.gartetor.R.drawable.default_cover_bg);
        bindLogo(holder, logoBitmap);
        // 设置讲师名
        holder.ownerView.setVisibility(View.VISIBLE);
        if (!StringUtils2.isEmpty(info.getVideoOwner())) {
            holder.ownerView.setText("主讲人:" + info.getVideoOwner());
        } else {
            holder.ownerView.setVisibility(View.GONE);
        }

        // 按订阅状态设置按钮图标
        if (info.getAddState() == 2) {
            holder.addButton.setImageResource(R.drawable.channel_btn_unadd);
            holder.addedView.setVisibility(View.GONE);
        } else {
            holder.addedView.setVisibility(View.GONE);
            holder.addButton.setImageResource(R.drawable.channel_btn_add);
        }
        // OnClickListener
        final ImageButton addButton = holder.addButton;
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // State is read at click time, not bind time, so repeated clicks alternate between
                // unsubscribe and subscribe.
                int addState = info.getAddState();
                if (addState == 2) {// 取消订阅
                    info.setAddState(0);
                    addButton.setImageResource(R.drawable.channel_btn_add);
                    // Without a SubscriptionDb the database step is skipped, but the state, icon
                    // and listener still change. The current account's fid and uid are passed with
                    // the channel uuid.
                    if (collectionsDao != null) {
                        collectionsDao.removeSubscription(info.getUuid(), AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid());
                    }
                    if (subscriptionListener != null) {
                        subscriptionListener.onChannelRemoved(info);
                    }
                } else {
                    // 订阅
                    info.setAddState(2);
                    addButton.setImageResource(R.drawable.channel_btn_unadd);
                    // State and icon flip before the task runs; onChannelAdded fires only from the
                    // task's onPostExecute callback, while removals are reported right away.
                    AddChannelTask task = new AddChannelTask(context, collectionsDao);
                    task.setCallback(new TaskCallback() {
                        @Override
                        public void onPostExecute(Object result) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onChannelAdded(info);
                            }
                        }
                    });
                    task.execute(new RssChannelInfo[] { info });
                }
                // Runs after either branch, storing the current time in milliseconds as the
                // subscription version.
                RssPrefs.setSubscriptionVersion(context, System.currentTimeMillis());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }
    
    public void setAdded(boolean added) {
        this.added = added;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCollectionsDao(SubscriptionDb collectionsDao) {
        this.collectionsDao = collectionsDao;
    }
    
    /**
     * A null bitmap clears any logo left from a recycled row, leaving only the default cover
     * background set in getView.
     */
    public final void bindLogo(ChannelViewHolder holder, Bitmap logoBitmap) {
        if (logoBitmap != null) {
            holder.logoView.setImageBitmap(logoBitmap);
        } else {
            holder.logoView.setImageBitmap(null);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // While scrolling, only pendingNotify is set. Example: two refresh requests during one
        // scroll lead to a single base refresh when setScrolling(false) is called.
        if (!scrolling) {
            super.notifyDataSetChanged();
            pendingNotify = false;
        } else {
            pendingNotify = true;
        }
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        // Only a change to not scrolling with a refresh pending triggers one; setting true, or
        // false with nothing pending, just stores the flag.
        if (!scrolling && pendingNotify) {
            this.notifyDataSetChanged();
        }
    }

    public void setSubscriptionListener(SubscriptionListener listener) {
        this.subscriptionListener = listener;
    }

    /** 订阅状态监听器 */
    public static interface SubscriptionListener {
        /**
         * Called synchronously from the click handler, unlike onChannelAdded, which waits for the
         * add task's callback.
         */
        void onChannelRemoved(RssChannelInfo info);

        void onChannelAdded(RssChannelInfo info);
    }
}
