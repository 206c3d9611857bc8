/*
 * Shows a paged list of the signed-in account's missions, either underway or finished depending on
 * the type argument, and opens whichever mission the user taps. onCreateView finds the views,
 * reads the arguments and starts the first loadMissions, then wires the refresh, load-more,
 * scroll, reload and item listeners. Each load asks the mission-list API for one page of PAGE_SIZE
 * items, replaces or appends to missions, then updates the footer and adapter. A tap branches on
 * the item's active type to a topic, a JSON dialog, a web page or a live-status request through
 * LoaderManager. For that request, onCompleteInBackground parses the raw body off the main thread
 * before the matching callbacks act on it.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.LiveStatus;
import com.elnoren.fanya.common.model.MoocLiveParams;
import com.elnoren.fanya.common.model.OpenClassInfo;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.fanya.common.model.StudentMissionData;
import com.elnoren.fanya.common.model.StudentMissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;
import app.chat3.CustomerServiceApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the DataLoader completion listener for both loader kinds, so its one background
 * parser tells them apart only by loader id.
 */
@NBSInstrumented
public class CourseMissionListFragment extends DefaultFragment implements View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * Argument keys read in setupArgumentsAndAdapter. TYPE_UNDERWAY and TYPE_FINISHED are the
     * values expected under TYPE_KEY; the chosen one is sent to the API and also decides which
     * count updatePageCount uses.
     */
    public static final String TYPE_KEY = "type";
    public static final String TITLEBAR_HEIGHT_KEY = "titlebarHeight";
    public static final int TYPE_UNDERWAY = 1;
    public static final int TYPE_FINISHED = 2;

    /**
     * Items requested per page, and the divisor updatePageCount uses to turn a total count into a
     * page count.
     */
    public static final int PAGE_SIZE = 20;

    public MoocActionManager courseHelper;
    public int type = TYPE_UNDERWAY;
    public int titlebarHeight;
    /**
     * page is 1-based and is the page the next loadMissions fetches. pageCount stays 0 until a
     * response brings a non-zero count, so the pageCount > page checks keep load-more off until
     * then.
     */
    public int page = 1;
    public int pageCount = 0;
    public ViewTopicListFooter footer;
    public Activity activity;

    public View loadingView;
    public View reloadView;
    public PullToRefreshListView listView;


    public MissionAdapter adapter;
    /**
     * The list handed to the adapter. loadMissions changes it in place and then calls
     * notifyDataSetChanged, and item clicks index into it.
     */
    public List<MissionStatusBean.MissionItem> missions = new ArrayList<>();

    /**
     * Optional; told about every successful status-1 response after missions has been updated, but
     * before the footer and adapter are.
     */
    public OnMissionLoadListener listener;

    public NBSTraceUnit traceUnit;

    /**
     * setupArgumentsAndAdapter does nothing when the arguments are null, so callers should pass a
     * bundle even if it has no keys; TYPE_KEY then defaults to underway.
     */
    public static CourseMissionListFragment newInstance(Bundle args) {
        CourseMissionListFragment fragment = new CourseMissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For each group, collects the missions whose group id equals that group's id. A group with no
     * match still appears with an empty child list, and a mission matching no group is left out.
     * An empty or null dataList gives an empty result even when groups exist.
     */
    public final List<StudentMissionData> buildGroupedData(List<StudentMission> dataList, List<StudentMissionGroup> groupList) {
        List<StudentMissionData> parentList = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (StudentMissionGroup group : groupList) {
                StudentMissionData parent = new StudentMissionData();
                parent.setGroup(group);

                List<StudentMission> children = new ArrayList<>();
                for (StudentMission data : dataList) {
                    if (group.getId() == data.getGroupId()) {
                        children.add(data);
                    }
                }

                parent.setChildList(children);
                parentList.add(parent);
            }
        }

        return parentList;
    }

    /**
     * Rounds the total up to whole pages: 45 underway items give 45 / 20 = 2 plus 1 = 3 pages,
     * while 40 give exactly 2. A count of 0 leaves pageCount as it was.
     */
    public final void updatePageCount(MissionStatusBean result) {
        int count;
        if (type == TYPE_UNDERWAY) {
            count = result.getUnderWayCount();
        } else {
            count = result.getFinishCount();
        }
        if (count != 0) {
            if (count % PAGE_SIZE == 0) {
                pageCount = count / PAGE_SIZE;
            } else {
                pageCount = count / PAGE_SIZE + 1;
            }
        }
    }

    /**
     * Needs initView to have run first, because it sets the adapter on listView and its load
     * touches the footer. Without arguments, no adapter, helper or first load is set up.
     */
    public final void setupArgumentsAndAdapter() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        type = args.getInt(TYPE_KEY, TYPE_UNDERWAY);
        titlebarHeight = args.getInt(TITLEBAR_HEIGHT_KEY);

        adapter = new MissionAdapter(getActivity(), missions);
        listView.setAdapter(adapter);
        courseHelper = MoocActionManager.getInstance();

        // page is still 1 here, so this first load replaces the list.
        loadMissions(true);
    }

    /**
     * Relies on initView having created reloadView, listView and footer.
     */
    public final void bindListeners() {
        reloadView.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts at page 1 and replaces the list, whatever page load-more
                // had reached.
                page = 1;
                loadMissions(true);
            }
        });

        footer.setTopicListFooterListener(new ViewTopicListFooter.TopicFooterListener() {
            @Override
            public void onLoadMore() {
                // With pageCount 3 and page 2, page becomes 3 and that page is appended; at page 3
                // nothing is loaded.
                if (pageCount > page) {
                    page++;
                    loadMissions(false);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // The footer is started only when its state is 0 and load-more is enabled;
                        // loadMissions resets it when a response arrives.
                        if (footer.getState() == 0) {
                            if (footer.isLoadMoreEnabled()) {
                                footer.startLoading();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every return path calls onItemClickExit, which keeps the instrumentation's enter
                // and exit calls paired.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Taps that come too quickly one after another are ignored.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // position counts the list headers. With one header, a tap at position 1 gives pos
                // 0, the first mission; taps on the header or footer fall outside missions and
                // return.
                int pos = position - listView.getHeaderViewsCount();
                if (pos < 0 || pos >= missions.size()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                MissionStatusBean.MissionItem data = missions.get(pos);
                if (data == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // markItemRead subtracts the header count again, so hideMissionTip receives the
                // original position.
                markItemRead(position + listView.getHeaderViewsCount(), data);
                // Type 5 opens a topic, 17 first fetches the live status, 34 shows the extra info
                // as a dialog, and every other type opens the item's URL.
                if (data.getActiveType() == 5) {
                    openTopic(data);
                } else if (data.getActiveType() == 17) {
                    loadLiveStatus(data);
                } else if (data.getActiveType() == 34) {
                    openInfoLink(data);
                } else {
                    openUrl(data);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * 直播参数返回接口
     */
    public static final int LIVE_LOADER_ID = 1;

    public final boolean hasMoreData() {
        return false;
    }

    /**
     * Fetches page page of the current type; refresh true clears missions before adding, false
     * appends. The observer is tied to this fragment's lifecycle, so results arrive on the main
     * thread.
     */
    public final void loadMissions(final boolean refresh) {

        RetrofitProvider.createRetrofit(DomainConfig.MOBILE_LEARN_URL)
                .create(CustomerServiceApi.class)
                .getMissionList(AccountManager.getInstance().getAccount().getPuid(), type + "", page + "", PAGE_SIZE + "")
                .observe(this, new Observer<Resource2<MissionStatusBean>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<MissionStatusBean> response) {
                        if (response.isSuccess()) {
                            if (isDetachedOrFinishing()) {
                                return;
                            }
                            // The footer is reset before its new state is chosen below, and the
                            // pull-to-refresh spinner is stopped if it was showing.
                            footer.reset();

                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }

                            MissionStatusBean result = response.data;
                            // Only status 1 counts as success. Any other status, or a null body,
                            // leaves missions untouched and shows the reload view with a
                            // network-error toast.
                            if (result != null && result.getStatus() == 1) {
                                updatePageCount(result);

                                if (refresh) {
                                    missions.clear();
                                }

                                // A page with no data adds nothing. On a refresh this leaves the
                                // list empty, which selects the empty-list footer below.
                                if (result.getData() != null && !result.getData().isEmpty()) {
                                    missions.addAll(result.getData());
                                }

                                if (listener != null) {
                                    listener.onMissionsLoaded(result);
                                }

                                // With pageCount 3, the responses for pages 1 and 2 enable
                                // load-more. After page 3, a non-empty list gets
                                // updateFooter(false, true), and an empty one gets
                                // updateFooter(false, false).
                                if (pageCount > page) {
                                    footer.updateFooter(true, false);
                                } else if (missions == null || missions.size() == 0) {
                                    footer.updateFooter(false, false);
                                } else if (hasMoreData()) {
                                    footer.updateFooter(false, false);
                                } else {
                                    footer.updateFooter(false, true);
                                }

                                adapter.notifyDataSetChanged();
                            } else {
                                reloadView.setVisibility(View.VISIBLE);
                                CxToast.makeText(activity, "访问网络出错").show();
                            }
                        } else if (response.isError()) {
                            // A failed request mirrors the status-not-1 path but also resets the
                            // footer and ends refreshing. page is not rolled back, so a reload
                            // repeats the page that failed.
                            footer.reset();
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            reloadView.setVisibility(View.VISIBLE);
                            CxToast.makeText(activity, "访问网络出错").show();
                        }
                    }
                });
    }


    /**
     * 加载直播状态后打开直播
     */
    public class MissionLiveLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * The tapped mission, kept so the result handler can reach its description and name after
         * the asynchronous load.
         */
        public MissionStatusBean.MissionItem mission;

        public MissionLiveLoaderCallbacks(MissionStatusBean.MissionItem d) {
            mission = d;
        }

        /**
         * args carries the apiUrl built in loadLiveStatus. Registering the fragment as completion
         * listener routes the raw body through onCompleteInBackground before onLoadFinished sees
         * it.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(CourseMissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, final Result data) {
            // Destroying the finished loader means the next tap builds a fresh one instead of
            // redelivering this result.
            getLoaderManager().destroyLoader(loader.getId());
            if (data.getStatus() == 1) {
                LiveStatus status = (LiveStatus) data.getData();
                HashMap<String, String> des = mission.getDescription();
                // The mission's description map is serialized back to JSON, which serves both as
                // the extra string for openDatePage and as the source of LiveParams below.
                String extention = GsonHolder.gson().toJson(des);
                // Live status 4 takes its own branch. If ifreview is 1, only a dismissible dialog
                // is shown; otherwise the page opens with status 4, unless a floating live view is
                // already playing.
                if (status.getLivestatus() == 4) {
                    if (status.getIfreview() == 1) {
                        CustomerDialog dialog = new CustomerDialog(activity);
                        dialog.setTitleText("此直播不支持回看")
                                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();

                    } else {
                        // While a floating live view is active, a toast is shown instead of
                        // opening a second live page.
                        if (LiveRoomState.isFloatViewLive()) {
                            LiveRoomState.showLiveStatusToast(activity);
                        } else {
                            courseHelper.openDatePage(getActivity(), extention, 4, mission.getNameTwo());
                        }
                    }
                } else {
                    if (LiveRoomState.isFloatViewLive()) {
                        // Only a floating view of live type 1 can be compared or rebound; any
                        // other floating type just shows the status toast.
                        if (LiveRoomState.getCurrentLiveType() == 1) {
                            if (TextUtils.isEmpty(extention)) {
                                return;
                            }
                            LiveParams params = GsonHolder.gson().fromJson(extention, LiveParams.class);
                            // If the tapped live equals the one the floating view is playing, the
                            // user is told it is already being watched; otherwise the floating
                            // view is rebound to the new params and the mission's name.
                            if (params.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                                CustomerDialog dialog = new CustomerDialog(getContext());
                                dialog.setTitleText("此直播正在观看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.show();
                            } else {
                                try {

                                    LivePlayer2.getInstance().getFloatView().bind(params, mission.getNameTwo());
                                } catch (LiveException e) {
                                    // A LiveException from rebinding is logged under the live_tag
                                    // tag and the tap does nothing else.
                                    LogFacade.createWriter().e("live_tag", null, e);
                                }
                            }
                        } else {
                            LiveRoomState.showLiveStatusToast(getContext());
                        }

                    } else {
                        // With no floating view, the date page opens with whatever live status the
                        // server returned.
                        courseHelper.openDatePage(getActivity(), extention, status.getLivestatus(), mission.getNameTwo());
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Turns the mission's description into MoocLiveParams by round-tripping it through JSON. It
     * then builds the status URL from the stream name and vdoid and starts the live loader.
     */
    public final void loadLiveStatus(MissionStatusBean.MissionItem mission) {
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores the new
        // args, so the old one is destroyed first to make the request use this mission's URL.
        getLoaderManager().destroyLoader(LIVE_LOADER_ID);
        Bundle args = new Bundle();
        String descriptionStr = GsonHolder.gson().toJson(mission.getDescription());
        MoocLiveParams params = GsonHolder.gson().fromJson(descriptionStr, MoocLiveParams.class);
        args.putString("apiUrl", app.api2.ApiUrls.liveStatusUrl(params.getStreamName(),
                params.getVdoid()));
        getLoaderManager().initLoader(LIVE_LOADER_ID, args, new MissionLiveLoaderCallbacks(mission));
    }

    /**
     * No code here assigns it, so it stays 0, distinct from LIVE_LOADER_ID's 1; that difference is
     * what lets onCompleteInBackground tell the two loaders apart.
     */
    public int chatLoaderId;

    /**
     * Handles the open-class lookup started by openChatDetail, keeping the mission so its URL can
     * be opened after the load.
     */
    public class OpenClassLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public MissionStatusBean.MissionItem mission;

        public OpenClassLoaderCallbacks(MissionStatusBean.MissionItem d) {
            mission = d;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(CourseMissionListFragment.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            getLoaderManager().destroyLoader(loader.getId());

            // The mission's URL opens in the web tool only when the response has status 1 and its
            // data parsed to no OpenClassInfo.
            if (data.getStatus() == 1) {
                OpenClassInfo info = (OpenClassInfo) data.getData();
                if (info == null) {
                    courseHelper.openToolWeb(activity, "", 2, mission.getUrl());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Reads chatId from the mission's extra-info JSON and restarts the chat loader with a course
     * URL built from it. If the extra info is not valid JSON, the method returns without loading;
     * a missing chatId becomes an empty string.
     */
    public final void openChatDetail(MissionStatusBean.MissionItem d) {
        String description = d.getExtraInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(description);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json == null) {
            return;
        }
        String chatId = json.optString("chatId");

        getLoaderManager().destroyLoader(chatLoaderId);
        Bundle args = new Bundle();
        // The URL template is filled with an empty string first and the chat id second.
        args.putString("apiUrl", String.format(com.elnoren.mobile.ApiUrls.isupCourseUrl(), "", chatId));
        getLoaderManager().initLoader(chatLoaderId, args, new OpenClassLoaderCallbacks(d));
    }

    /**
     * Shows the raw extra-info JSON through the helper's dialog; an empty string does nothing.
     */
    public final void openInfoLink(MissionStatusBean.MissionItem d) {
        String description = d.getExtraInfo();
        if (!StringUtils3.isEmpty(description)) {
            courseHelper.openJsonDialog(activity, description);
        }
    }

    /**
     * groupId and topicId come from the extra-info JSON, and optString gives "" for a missing key.
     * A missing or non-numeric topicId makes Integer.valueOf throw, and that exception, like bad
     * JSON, is caught and only printed.
     */
    public final void openTopic(MissionStatusBean.MissionItem d) {
        try {
            String description = d.getExtraInfo();
            JSONObject json = new JSONObject(description);
            String groupId = json.optString("groupId");
            String topicId = json.optString("topicId");
            courseHelper.openTopic(activity, "", groupId, Integer.valueOf(topicId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the mission's URL in the helper's web page with an empty title and mode 2, the same
     * call the open-class handler makes.
     */
    public final void openUrl(MissionStatusBean.MissionItem d) {
        String url = d.getUrl();
        courseHelper.openToolWeb(activity, "", 2, url);

    }

    /**
     * Implemented by the host to receive each successful status-1 page response, for example to
     * read the underway and finished counts.
     */
    public interface OnMissionLoadListener {
        void onMissionsLoaded(MissionStatusBean result);
    }

    /**
     * Puts the pull-to-refresh list into its refreshing display, the same call initView makes
     * before the first load.
     */
    public void finishRefresh() {
        listView.showRefreshing();
    }

    public void setOnMissionLoadListener(OnMissionLoadListener listener) {
        this.listener = listener;
    }

    /**
     * isLook 0 marks an unseen mission. The flag is set on the item held in missions, so it
     * survives until a refresh refills the list from the server; hideMissionTip then updates the
     * visible row.
     */
    public final void markItemRead(int p, MissionStatusBean.MissionItem item) {
        // 此活动未查看
        if (item.getIsLook() == 0) {
            item.setIsLook(1);
            adapter.hideMissionTip(p - listView.getHeaderViewsCount(), listView);
        }
    }

    /**
     * Reads activity for the footer hint, so onAttach must already have run, which the fragment
     * lifecycle guarantees before onCreateView. The footer starts with load-more on and is added
     * after the header.
     */
    public final void initView(View view) {
        loadingView = viewById(R.id.viewLoading2);
        reloadView = view.findViewById(R.id.viewReload);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.attachHeader();
        listView.showRefreshing();
        footer = new ViewTopicListFooter(getActivity());
        footer.updateFooter(true, false);
        footer.setPublishHint(activity.getResources().getString(R.string.list_end));
        listView.addFooterView(footer);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, dialogs, loaders and helper calls that need a Context.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.viewReload) {

            // A reload repeats the current page without resetting page. On the first page it
            // replaces the list, otherwise it appends.
            loadMissions(page == 1);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * This runs on the loader's background thread and parses the raw JSON before delivery: the
     * live loader's body into a LiveStatus, keeping the status 1 the loader gave it; the open-class
     * loader's data into an OpenClassInfo and any other into grouped missions, with the body's
     * status copied onto the result even when it is not 1. On a parse error the result is left as
     * it was.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        String resultStr = result.getRawData();
        if (!StringUtils3.isBlank(resultStr)) {
            try {
                // The live loader is checked first and returns straight away, so its result keeps
                // the status the loader set; the body's own status is never read for it.
                if (id == LIVE_LOADER_ID) {
                    result.setData(GsonHolder.gson().fromJson(resultStr, LiveStatus.class));
                    return;
                }
                JSONObject json = new JSONObject(resultStr);
                // optInt yields 0 when status is missing, which the code treats like any other
                // non-1 status.
                int status = json.optInt("status");
                if (id == chatLoaderId) {
                    result.setStatus(status);
                    result.setData(GsonHolder.gson().fromJson(json.optString("data"), OpenClassInfo.class));
                    return;
                }
                // On status 1, each activeList entry and each groupList entry is converted by
                // Gson. They are then combined by buildGroupedData, and the grouped list replaces
                // the result's data.
                if (status == 1) {
                    JSONArray data = json.optJSONArray("activeList");
                    JSONArray groups = json.optJSONArray("groupList");
                    Gson gson = GsonHolder.gson();

                    List<StudentMission> dataList = new ArrayList<>();
                    List<StudentMissionGroup> groupList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.optJSONObject(i);
                        dataList.add(gson.fromJson(object.toString(), StudentMission.class));
                    }
                    // A missing groupList just leaves groupList empty; buildGroupedData then
                    // returns no parents, and every mission is dropped.
                    if (groups != null) {
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject object = groups.optJSONObject(i);
                            groupList.add(GsonHolder.gson().fromJson(object.toString(), StudentMissionGroup.class));
                        }
                    }
                    List<StudentMissionData> parentList = buildGroupedData(dataList, groupList);

                    result.setStatus(status);
                    result.setData(parentList);
                } else {
                    result.setStatus(status);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing calls in the lifecycle overrides only report to the monitoring agent and
        // bracket the super calls without changing fragment behavior.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseMissionListFragment",container);
        // Inflating with a null parent means layout parameters on the layout's root are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_message_mission_list, null);
        // Order matters: views first, then arguments and adapter with the first load, then
        // listeners that use the views and fields set up by the first two.
        initView(view);
        setupArgumentsAndAdapter();
        bindListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseMissionListFragment");
        return view;
    }



    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseMissionListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseMissionListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseMissionListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseMissionListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
