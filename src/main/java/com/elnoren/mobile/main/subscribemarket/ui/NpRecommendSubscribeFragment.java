/*
 * Shows a list of recommended newspaper RSS channels and keeps each entry's subscription state in
 * step with other screens. initViews creates the backing list and registers a resource observer.
 * prepareData wraps that list in the adapter and attaches it to the list view. loadData starts a
 * fetch task: its progress callback caches cover images, and its completion appends the fetched
 * channels. The list and adapter are shared by the fetch callbacks, item clicks, activity results
 * and the observer, and onDetach unregisters the observer.
 */
package com.elnoren.mobile.main.subscribemarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.newspaper.ui.RssChannelAdapter;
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

import channel.task.RssChannelFetchTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import resource.cache.CacheFileUtil;

@NBSInstrumented
public class NpRecommendSubscribeFragment extends SubscribeMarketBaseFragment
        implements RssChannelAdapter.SubscriptionListener {
    /**
     * Request code passed to startActivityForResult in onItemClick and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CHANNEL_CONTENT = 0;

    public String contentUrl;
    public ArrayList<RssChannelInfo> channelList;
    public RssChannelAdapter adapter;

    @Override
    public void initViews(View root) {
        super.initViews(root);
        // Every callback in this class reads or changes this list, and prepareData hands it to the
        // adapter.
        channelList = new ArrayList<>();
        ResourceManager.getInstance().registerObserver(resourceObserver);
    }

    @Override
    public void loadData() {
        String url = ApiUrls.scribeNpRecsUrl();
        // A blank recommendation URL starts no fetch, so the list stays empty and the loading view
        // is never shown.
        if (StringUtils3.isBlank(url)) {
            return;
        }

        RssChannelFetchTask rssChannelFetchTask = new RssChannelFetchTask(getActivity(), new TaskCallback() {

            @Override
            public void onPreExecute() {
                TaskCallback.super.onPreExecute();
                // The loading view is shown only while hasMore is set; clearing it here means a
                // later fetch skips the indicator unless hasMore is set again.
                if (hasMore) {
                    loadingView.setVisibility(View.VISIBLE);
                    hasMore = false;
                }
            }

            @Override
            public void onUpdateProgress(Object result) {
                TaskCallback.super.onUpdateProgress(result);
                if (result != null) {
                    RssChannelInfo channel = (RssChannelInfo) result;
                    // A channel without an image URL or a uuid gets no cover caching and is simply
                    // passed over.
                    if (channel.getImgUrl() == null || channel.getImgUrl().equals("")
                            || channel.getUuid() == null || channel.getUuid().equals("")) {
                        return;
                    }

                    String cacheFile = CacheFileUtil.getImagePath(channel.getImgUrl());
                    // An empty cache path means the cover cannot be stored, so no download is
                    // attempted.
                    if (!StringUtils3.isEmpty(cacheFile)) {
                        // 获取封面图片到本地
                        File file = new File(cacheFile);
                        // The cover is downloaded only when the cache file is missing. onComplete
                        // writes the bitmap to that same path and refreshes the list.
                        if (!file.exists()) {
                            imageLoader.loadImage(channel.getImgUrl(), new ImageLoadListener() {

                                @Override
                                public void onStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onFailed(String imageUri, View view, LoadingException loadingResult) {
                                }

                                @Override
                                public void onComplete(String imageUri, View view, Bitmap bitmap) {
                                    // A null bitmap saves nothing and triggers no refresh.
                                    if (bitmap != null) {
                                        ImageLoader2.saveBitmap(bitmap, cacheFile);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override
                                public void onCancelled(String imageUri, View view) {
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TaskCallback.super.onPostExecute(result);
                if (result != null) {
                    // Results are appended rather than replacing the list, so each completed fetch
                    // adds to the entries already shown. The cast relies on the task delivering a
                    // List of RssChannelInfo.
                    channelList.addAll((List<RssChannelInfo>) result);
                    adapter.notifyDataSetChanged();
                }
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                // Cleared even when the result is null, so a failed fetch does not leave
                // loadingMore set.
                loadingMore = false;
            }
        });
        rssChannelFetchTask.setCollectionsDao(collectionsDao);
        rssChannelFetchTask.execute(new String[]{url});
    }

    @Override
    public void prepareData() {
        // 显示
        adapter = new RssChannelAdapter(getActivity(), channelList);
        adapter.setCollectionsDao(collectionsDao);
        // The adapter is handed to the list view only here, so the fetch callbacks above assume
        // prepareData has already run.
        adapter.setScaleFactor(2);
        adapter.setSubscriptionListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The clicked position is used directly as an index into channelList.
        RssChannelInfo item = channelList.get(position);
        Intent channelContent = new Intent(getActivity(), RssChannelContentActivity.class);
        channelContent.putExtra("channelInfo", item);
        channelContent.putExtra("from", "contentCenter");
        // onActivityResult reads a returned "position" extra to find the entry to update.
        channelContent.putExtra("position", position);
        channelContent.putExtra("cataId", String.valueOf((-2)));
        getActivity().startActivityForResult(channelContent, REQUEST_CHANNEL_CONTENT);

        activity.overridePendingTransition(R.anim.slide_in_right, com.gartetor.R.anim.scale_out_left);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onChannelSubscribed(RssChannelInfo channelInfo, long folderId) {
        // 订阅
        if (cloudService != null) {
            // Cloud sync happens only when the service exists, but the subscribed notification is
            // sent either way.
            cloudService.addToFolder(channelInfo, folderId);
        }

        ActivityUtils.notifySubscribed(activity);
    }

    @Override
    public void onChannelUnsubscribed(RssChannelInfo channelInfo) {
        // 同步点击动作
        if (cloudService != null && channelInfo != null) {
            cloudService.removeChannel(channelInfo);

            // Unsubscribing also deletes the cached cover file. This cleanup runs only when
            // cloudService and channelInfo are both non-null.
            String cacheFile = CacheFileUtil.getImagePath(channelInfo.getImgUrl());
            if (!StringUtils3.isBlank(cacheFile)) {
                File file = new File(cacheFile);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHANNEL_CONTENT) {
            if (data == null) {
                return;
            }

            // Example: with isAdded true and position 3, entry 3 gets add state 2. With position
            // -1, the returned channelInfo's uuid is searched for instead, and only the first
            // matching entry is marked.
            boolean isNeedUpdate = data.getBooleanExtra("isAdded", false);
            if (isNeedUpdate) {
                int position = data.getIntExtra("position", -1);
                if (position > -1) {
                    channelList.get(position).setAddState(2);
                } else {
                    RssChannelInfo channel = data.getParcelableExtra("channelInfo");
                    if (channel != null) {
                        String uuid = channel.getUuid();
                        for (RssChannelInfo item : channelList) {
                            // A listed channel without a uuid is skipped.
                            if (item.getUuid() != null && item.getUuid().equals(uuid)) {
                                item.setAddState(2);
                                break;
                            }
                        }
                    }
                }
                // The list is refreshed only when the result reported an addition.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in initViews so the observer stops receiving selections once
        // the fragment is detached.
        ResourceManager.getInstance().unregisterObserver(resourceObserver);
    }

    /**
     * Receives selections from ResourceManager. A null resource or one that is not an
     * RssChannelInfo is ignored. Otherwise the resource's add state is copied onto the first
     * listed channel with the same uuid, and the adapter is refreshed only when such a match was
     * found.
     */
    public ResourceCallback resourceObserver = new ResourceCallback() {
        @Override
        public void onResourceSelected(IResourceInfo resource) {
            if (resource == null || (!(resource instanceof RssChannelInfo))) {
                return;
            }
            boolean isNeedUpdate = false;
            RssChannelInfo rssChannelInfo = (RssChannelInfo) resource;
            String uuid = rssChannelInfo.getUuid();
            for (RssChannelInfo item : channelList) {
                if (item.getUuid() != null && item.getUuid().equals(uuid)) {
                    item.setAddState(rssChannelInfo.getAddState());
                    isNeedUpdate = true;
                    break;
                }
            }

            if (isNeedUpdate) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
