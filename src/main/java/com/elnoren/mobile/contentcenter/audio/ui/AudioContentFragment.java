/*
 * AudioContentFragment shows a paged list of audio channels, either for the category given to
 * setCataId or, when created with "isSearch" and "keyWord" arguments, for a search.
 * loadChannels(false) restarts from page 1 and clears the list, and onScroll calls
 * loadChannels(true) to append the next page when the list's end comes into view. Subscribe and
 * unsubscribe actions from the adapter are forwarded to ResourceCloudService once it is bound.
 * Tapping a channel opens the audio player. The NBS calls wrap lifecycle and click callbacks for
 * tracing.
 */
package com.elnoren.mobile.contentcenter.audio.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.contentcenter.ui.RssChannelAdapter;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import app.rss.PageInfo2;

import app.favorite.SubscriptionDb;

import app.rss.task.RssChannelLoader;

@NBSInstrumented
public class AudioContentFragment extends Fragment implements AbsListView.OnScrollListener, ServiceConnection,
        RssChannelAdapter.SubscriptionListener, AdapterView.OnItemClickListener {

    public View rootView;
    public ListView listView;
    public View waitBar;
    public RelativeLayout footerLayout;

    public View footerView;
    public List<RssChannelInfo> channelList;
    public RssChannelAdapter adapter;

    /**
     * The page to request or last loaded; it is reset to 1 for a fresh load and then overwritten
     * from each result.
     */
    public int page = 1;
    /**
     * The page count reported by the last result; onScroll stops requesting more pages once page
     * reaches it.
     */
    public int totalPages = 1;
    /**
     * True from a load's onPreExecute to its onPostExecute, which keeps onScroll from starting a
     * second load.
     */
    public boolean loading = false;
    /**
     * Null until setCataId runs; loads outside search mode put it in the request URL.
     */
    public String cataId;
    public RssChannelLoader loadTask;
    public boolean searchMode;
    public String keyWord;
    /**
     * Null until the service connection arrives, and subscription changes are not forwarded while
     * it is null.
     */
    public ResourceCloudService.ServiceBinder cloudService;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracingInFragment(this.getClass().getName());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment",container);

        // Inflating with a null parent means the layout root's own layout params are not resolved
        // against a container.
        rootView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_audio_content, null);
        listView = (ListView) rootView.findViewById(com.elnoren.mobile.R.id.contentLv);
        waitBar = rootView.findViewById(com.elnoren.mobile.R.id.waitPressBar);
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(),"com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        channelList = new ArrayList<>();
        adapter = new RssChannelAdapter(getActivity(), channelList, com.elnoren.mobile.R.layout.rss_channel_list_item);
        adapter.setChannel(4);
        adapter.setCollectionsDao(SubscriptionDb.getInstance(getActivity()));
        adapter.setSubscriptionListener(this);
        listView.setAdapter(adapter);
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);

        listView.setFooterDividersEnabled(false);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_footer_more, null);
        footerLayout = (RelativeLayout) footerView.findViewById(com.elnoren.mobile.R.id.rlWaitMore);
        footerLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        Intent service = new Intent(getActivity(), ResourceCloudService.class);
        // With flags 0 the service is not created by this bind, so the connection only arrives if
        // the service is already running.
        getActivity().bindService(service, this, 0);

        if (getArguments() != null) {
            searchMode = getArguments().getBoolean("isSearch", false);
            keyWord = getArguments().getString("keyWord");
            // In category mode nothing loads here; loadChannels must be called after setCataId.
            if (searchMode && keyWord != null) {
                loadChannels(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending load before the fragment is destroyed, so its callbacks do not run
        // afterwards.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        // Pairs with the bindService call in onActivityCreated.
        getActivity().unbindService(this);
        super.onDestroy();
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void loadChannels(final boolean append) {
        if (!append) {
            page = 1;
            totalPages = 1;
        }

        // Only one load runs at a time, so a newer request cancels the one in flight instead of
        // mixing its pages in.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new RssChannelLoader(getActivity());
        loadTask.setListener(new TaskCallback() {

            @Override
            public void onPreExecute() {
                // A fresh load shows the full wait bar and empties the list, while an append keeps
                // the rows and shows only the footer spinner.
                if (!append) {
                    listView.setFooterDividersEnabled(false);

                    waitBar.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.GONE);

                    adapter.clearChannels();
                } else {
                    listView.setFooterDividersEnabled(true);
                    footerLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onUpdateProgress(Object result) {
                RssChannelInfo channel = (RssChannelInfo) result;
                adapter.addChannel(channel);
            }

            @Override
            public void onPostExecute(Object result) {
                hideWaitBar();
                listView.setFooterDividersEnabled(true);
                footerLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                loading = false;

                // The result must be a PageInfo2; the paging state then follows what the server
                // reports.
                PageInfo2 pageInfo = (PageInfo2) result;
                page = pageInfo.getCurrentPage();
                totalPages = pageInfo.getTotalPage();

                // The no-result toast appears only for an empty first page of a search.
                if (searchMode && !append && adapter.getCount() == 0) {
                    CxToast.makeText(getActivity(), R.string.no_search_result_try_other_keyword).show();
                }
            }
        });

        loadTask.setCollectionsDao(SubscriptionDb.getInstance(getActivity()));
        // The page sent is 1 after a reset, or the value onScroll just incremented.
        if (searchMode) {
            loadTask.execute(new String[]{ApiUrls.scribeAudioSearchUrl(keyWord, page)});
        } else {
            loadTask.execute(new String[]{ApiUrls.getScribeCataResPageUrl(cataId, 4, page)});
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The check fires when the last row is visible, e.g. first 8, visible 5, total 13; with
        // page 1 of 3 it requests page 2 and appends it.
        if (totalItemCount == firstVisibleItem + visibleItemCount && totalItemCount > 2 && !loading) {
            if (page < totalPages) {
                page++;

                loadChannels(true);
            }
        }
    }

    public void hideWaitBar() {
        waitBar.setVisibility(View.GONE);
    }

    @Override
    public void onChannelAdded(final RssChannelInfo channel, long folderId) {
        // The subscribed notification is sent even when the service is not bound.
        if (cloudService != null) {
            cloudService.addToFolder(channel, folderId);
        }
        ActivityUtils.notifySubscribed(getActivity());
    }

    @Override
    public void onChannelRemoved(RssChannelInfo channel) {
        if (cloudService != null) {
            cloudService.removeChannel(channel);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.cloudService = (ResourceCloudService.ServiceBinder) iBinder;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        NBSActionInstrumentation.onItemClickEnter(view, position, this);

        // A tap outside channelList's range, as on the footer row, opens nothing.
        if (position >= channelList.size()) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        RssChannelInfo channel = channelList.get(position);
        // The player receives only the channel's uuid as dxid and its channel name.
        AudioChannelInfo audioChannel = new AudioChannelInfo();
        audioChannel.setDxid(channel.getUuid());
        audioChannel.setName(channel.getChannel());
        Intent intent = new Intent(getActivity(), AudioPlayerActivity3.class);
        intent.putExtra("audioInfo", audioChannel);
        this.startActivity(intent);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
    }

    @Override
    public void onStart() {

        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"com.elnoren.mobile.contentcenter.audio.ui.AudioContentFragment");
    }

}
