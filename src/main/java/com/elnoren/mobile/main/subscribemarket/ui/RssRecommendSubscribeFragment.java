/*
 * Fragment that lists recommended RSS channels and lets the user open one or subscribe to it into
 * a chosen folder. initViews builds the channel list and registers an observer on ResourceManager,
 * which onDetach removes again. prepareData attaches the adapter, and loadData runs an
 * RssChannelTask whose progress items pass through cacheLogo into the adapter. Subscription
 * changes reach the shared cloudService binder, and add-state updates from other screens come back
 * through the observer or onActivityResult.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ui.FolderMoveDialog;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentActivity;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import image.ImageLoadListener;

import classroom.resource.ResourceCallback;
import classroom.resource.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import resource.cache.CacheFileUtil;

import app.rss.PageInfo2;

import albezo.RssChannelTask;

/**
 * 推荐频道订阅列表
 *
 */
@NBSInstrumented
public class RssRecommendSubscribeFragment extends SubscribeMarketBaseFragment implements RssChannelAdapter.SubscriptionListener {
    public String keyword;
    public List<RssChannelInfo> channels;// 频道
    public RssChannelAdapter adapter;// 适配器

    public static final int REQUEST_CODE = 0;

    /**
     * Copies the add state of a changed channel onto the matching entry in channels, matched by
     * uuid, and refreshes the adapter only when a match was found. Non-channel resources and nulls
     * leave the list untouched.
     */
    public ResourceCallback addStateObserver = new ResourceCallback() {
        @Override
        public void onResourceSelected(IResourceInfo resourceInfo) {
            boolean shouldRefresh = false;
            if (resourceInfo != null && resourceInfo instanceof RssChannelInfo) {
                RssChannelInfo subject = (RssChannelInfo) resourceInfo;
                String uuid = subject.getUuid();
                // channels must already exist when this runs; initViews creates it before
                // registering the observer for this reason.
                for (RssChannelInfo channelInfo : channels) {
                    if (channelInfo.getUuid().equals(uuid)) {
                        channelInfo.setAddState(subject.getAddState());
                        shouldRefresh = true;
                        break;
                    }
                }
            }

            if (shouldRefresh) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        channels = new ArrayList<RssChannelInfo>();
        // The footer is attached before prepareData sets the adapter, and it is removed in
        // onPostExecute once the last page is reached.
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(true);
        listView.setOnScrollListener(this);
        ResourceManager.getInstance().registerObserver(addStateObserver);
    }

    /**
     * Loads the recommended channels from ApiUrls.scribeRssRecommUrl; the request carries only
     * that URL, with no page number.
     */
    @Override
    public void loadData() {
        // Loading is skipped entirely when the requested URL, scribeRssRecommUrl, is blank.
        if(StringUtils3.isBlank(ApiUrls.scribeRssRecommUrl())){
            return;
        }
        RssChannelTask channelTask = new RssChannelTask(activity);
        channelTask.setListener(new TaskCallback() {

            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
                PageInfo2 pageInfo = (PageInfo2) result;

                if (pageInfo != null) {
                    // Example with totalPage 2: startPage 1 is less, so loadingMore is cleared and
                    // startPage becomes 2. Next time 2 > 2 fails, the footer is removed and
                    // startPage becomes 3. currentPage ends up holding the total page count.
                    if (pageInfo.getTotalPage() > startPage) {
                        loadingMore = false;
                    } else {
                        listView.setFooterDividersEnabled(true);
                        listView.removeFooterView(footerView);
                    }
                    startPage++;
                    currentPage = pageInfo.getTotalPage();
                }

                // Both loading indicators are hidden once the task ends, whether or not a page was
                // returned.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }

                if (footerView.getVisibility() == View.VISIBLE) {
                    footerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPreExecute() {
                // Footer dividers stay off while loading. The loading view is shown only when
                // hasMore was set, and clearing hasMore here makes that happen once per flag.
                listView.setFooterDividersEnabled(false);
                if (hasMore) {
                    loadingView.setVisibility(View.VISIBLE);
                    hasMore = false;
                }

            }

            @Override
            public void onUpdateProgress(Object progressData) {
                // Items are added to the adapter as they stream in, before their logos are cached.
                cacheLogo(progressData);
            }
        });
        channelTask.setCollectionsDao(collectionsDao);
        channelTask.execute(new String[]{ApiUrls.scribeRssRecommUrl()});
    }

    @Override
    public void prepareData() {
        // The adapter is built over the same channels list the fragment indexes in onItemClick and
        // onActivityResult.
        adapter = new RssChannelAdapter(activity, channels, R.layout.rss_recommend_channel_list_item);
        adapter.setCollectionsDao(collectionsDao);
        adapter.setSubscriptionListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * 缓存Logo
     */
    public final void cacheLogo(Object model) {
        RssChannelInfo channelListVo = (RssChannelInfo) model;
        // The channel is added even when its logo URL or uuid is empty; only the logo caching is
        // skipped.
        adapter.addChannel(channelListVo);
        if (StringUtils3.isEmpty(channelListVo.getLogoUrl()) || StringUtils3.isEmpty(channelListVo.getUuid())) {
            return;
        }

        final String logoUrl = channelListVo.getLogoUrl();
        final String logoPath = CacheFileUtil.getImagePath(channelListVo.getLogoUrl());
        if (StringUtils3.isEmpty(logoPath)) {
            return;
        }
        File logoFile = new File(logoPath);
        // A download starts only when no cached file exists at the logo path. On success the
        // bitmap is saved there and the list is refreshed; failures are ignored.
        if (!logoFile.exists()) {
            imageLoader.loadImage(logoUrl, new ImageLoadListener() {
                @Override
                public void onStarted(String imageUri, View view) {
                }

                @Override
                public void onFailed(String imageUri, View view, LoadingException exception) {
                }

                @Override
                public void onCancelled(String imageUri, View view) {
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) {
                        return;
                    }
                    ImageLoader2.saveBitmap(loadedImage, logoPath);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view,position,this);
        // Guards against positions at or beyond channels.size(), such as the footer row.
        if (position >= channels.size()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        final RssChannelInfo channelListVo = channels.get(position);

        Intent intent = new Intent(activity, RssChannelContentActivity.class);
        intent.putExtra("channelInfo", channelListVo);
        intent.putExtra("from", "contentCenter");
        intent.putExtra("position", position);
        // Unlike the content center activity, the category id is a fixed 5 rather than the
        // channel's own.
        intent.putExtra("cataId", 5);
        // Started from the host activity with REQUEST_CODE, so the result is delivered to that
        // activity's onActivityResult.
        getActivity().startActivityForResult(intent, REQUEST_CODE);
        activity.overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);

        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onChannelAdded(final RssChannelInfo channelInfo) {
        // Subscribing first asks for a target folder starting at the root. The channel is added
        // only after a folder is picked and while a binder is connected.
        ResourceFolderDialog moveDialog = new ResourceFolderDialog(activity);
        moveDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(long id, Resource re) {
                ResourceCloudService.ServiceBinder binder = cloudService;
                if (binder != null) {
                    binder.addToFolder(channelInfo, id);
                    ActivityUtils.notifyResourceAdded(activity);
                }
            }
        });
        moveDialog.showRoot();
    }

    @Override
    public void onChannelRemoved(RssChannelInfo channelInfo) {
        String imgUrl = null;
        // The cached logo is deleted only when the service handled the removal, because imgUrl
        // stays null otherwise.
        if (cloudService != null && channelInfo != null) {
            cloudService.removeChannel(channelInfo);
            imgUrl = CacheFileUtil.getImagePath(channelInfo.getLogoUrl());
        }
        if (!StringUtils3.isBlank(imgUrl)) {
            File file = new File(imgUrl);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a position comes back it indexes channels directly. Otherwise the returned channel
        // is matched by uuid, and the first match is set to add state 2.
        if (requestCode == REQUEST_CODE && data != null) {
            boolean isAdded = data.getBooleanExtra("isAdded", false);
            int position = data.getIntExtra("position", -1);
            RssChannelInfo subject = data.getParcelableExtra("channelInfo");
            if (isAdded) {
                if (position > -1) {
                    RssChannelInfo channelInfo = channels.get(position);
                    channelInfo.setAddState(2);
                } else if (subject != null) {
                    String uuid = subject.getUuid();
                    for (RssChannelInfo channelInfo : channels) {
                        if (channelInfo.getUuid().equals(uuid)) {
                            channelInfo.setAddState(2);
                            break;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the registration in initViews.
        ResourceManager.getInstance().unregisterObserver(addStateObserver);
    }

}
