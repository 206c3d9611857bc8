/*
 * Shows RSS channels in the cover flow and passes a clicked channel to the base fragment's
 * listener. onActivityCreated builds the channel list and an adapter that holds that same list,
 * then starts the fetch task. The task clears the list, appends each channel as it arrives and
 * starts a cover download for it; when it finishes it refreshes the adapter and selects the second
 * item. loadCover saves each downloaded image to the path the adapter reads, then refreshes the
 * views so the cover appears. onDestroy cancels a running fetch, and the remaining lifecycle
 * overrides wrap their super calls in tracing calls.
 */
package com.elnoren.mobile.coverFlow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import image.ImageLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.rss.RssChannelFetchTask;
import resource.cache.CacheFileUtil;

@NBSInstrumented
public class NpCoverFlowFragment extends CoverFlowFragment {
    public List<RssChannelInfo> channels;
    public CoverFlowImageAdapter<RssChannelInfo> adapter;
    public RssChannelFetchTask loadTask;
    public NBSTraceUnit traceUnit;
    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * A new fragment has no arguments yet, so this always attaches an empty Bundle.
     */
    public static NpCoverFlowFragment newInstance() {
        NpCoverFlowFragment fragment = new NpCoverFlowFragment();

        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAutoScrollTick() {
        // Relies on channels being created in onActivityCreated; with an empty list the carousel
        // is not moved.
        if (channels.size() > 0) {
            // Sends a right-arrow key code with no event object to advance the cover flow by one
            // item.
            coverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
    }

    public final void loadCover(final RssChannelInfo channel) {
        final String iconPath = CacheFileUtil.getIconPath(channel.getImgUrl());

        // Skips the download when no path can be built or the file is already cached, so each icon
        // is fetched at most once while its file exists.
        if (StringUtils3.isEmpty(iconPath) || (new File(iconPath)).exists()) {
            return;
        }
        imageLoader.loadImage(channel.getImgUrl(), new ImageLoadListener() {

            @Override
            public void onStarted(String imageUri, View view) {
            }

            @Override
            public void onFailed(String imageUri, View view, LoadingException exception) {
            }

            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // Saves to the same path the adapter builds from getImgUrl, then lays out and
                    // notifies so bound items re-read the file and show the new cover.
                    ImageLoader2.saveBitmap(loadedImage, iconPath);
                    coverFlow.requestLayout();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(String imageUri, View view) {

            }
        });
    }

    public void loadChannels() {
        loadTask = new RssChannelFetchTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // Clearing first keeps a second run of the task from duplicating channels.
                channels.clear();
            }

            @Override
            public void onUpdateProgress(Object data) {
                RssChannelInfo channel = (RssChannelInfo) data;
                // The adapter is not notified per channel; new items appear when the task finishes
                // or when a cover download completes.
                channels.add(channel);
                loadCover(channel);
            }

            @Override
            public void onPostExecute(Object data) {
                adapter.notifyDataSetChanged();
                // Needs at least 3 channels, e.g. with 3 channels item 1 is selected; with 2 or
                // fewer the selection is left alone.
                if (channels.size() > 2)
                    coverFlow.setSelection(1, true);
            }

        });

        loadTask.execute(new String[]{ApiUrls.scribeNpRecsUrl()});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        channels = new ArrayList<RssChannelInfo>();
        // The adapter keeps this same list, so the task's additions become visible after
        // notifyDataSetChanged.
        adapter = new CoverFlowImageAdapter<RssChannelInfo>(getActivity(), channels, CoverFlowImageAdapter.TYPE_RSS);
        coverFlow.setAdapter(adapter);

        // Must run after the list and adapter exist, because the task callbacks write to both.
        loadChannels();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass()
                .getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment", container);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null && !loadTask.isCancelled()) {
            // Cancels with interruption so a fetch still in progress does not keep adding channels
            // after the fragment is gone.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position,this);
        if (channels.size() > 0) {
            // Maps the carousel's virtual position to a list index, e.g. position 10 with 4
            // channels gives index 2.
            int index = position % channels.size();

            if (index < channels.size()) {
                RssChannelInfo channel = channels.get(index);
                if (channel != null) {
                    // The listener field comes from the base fragment and may be unset, in which
                    // case the click is dropped.
                    if (listener != null) {
                        listener.onCoverFlowItem(channel);
                    }
                }
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume tracing calls bracket the super call, matching the begin and end pairs in
        // onCreateView and onStart.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.coverFlow.NpCoverFlowFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
