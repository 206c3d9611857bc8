package com.elnoren.mobile.group.ui;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.app.ActivityLifecycleListener;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupPraiseResult;
import com.elnoren.mobile.group.ResponseResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.OperationResult;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusUpdater.StatusUpdateListener;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

import chat.listener2.SearchView;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements
        ActivityLifecycleListener, SearchView {
    public static final int LOADER_ID_FOLDER_REQUEST = 65316;

    public static String groupChatLabel = "一键群聊";
    public static String menuLabelNotice = "发通知";
    public static String groupSettingLabel = "小组设置";
    public static String groupManageLabel = "小组管理";
    public static String groupInfoLabel = "小组详情";

    public static String createFolderLabel = "建文件夹";
    public static String forwardGroupLabel = "转发小组";
    public static String forwardLabel = "转发";
    public static String menuLabelTopicSort = "话题排序";

    public PullToRefreshListView listView;
    public TopicListFooter listFooter;
    public ArrayList<Topic> topics = new ArrayList();
    public ArrayList<TopicFolder> folders = new ArrayList();
    public RelativeLayout emptyLayout;
    public Group group;
    public ViewTopicListHead headerView;
    public TopicFolder currentFolder;
    public TopicFolder parentFolder;
    public Button leftButton;

    public Button rightButton;
    public View loadingView;

    public View contentView;

    public int listType;
    public Activity activity;

    public static final int LOADER_ID_DELETE_FOLDER = 65185;

    public static final int REQUEST_CODE_EDIT_TOPIC = 65447;

    public final class GenericLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        public TopicFolder folder;

        public HashMap<String, String> fields;
        public HashMap<String, File> files;

        public Resource resource;

        public GenericLoaderCallback() {
        }

        public GenericLoaderCallback(TopicFolder folderParam) {
            this.folder = folderParam;
        }

        public GenericLoaderCallback(HashMap<String, String> fieldsParam, HashMap<String, File> filesParam) {
            this.fields = fieldsParam;
            this.files = filesParam;
        }

        public GenericLoaderCallback(Resource resourceParam) {
            this.resource = resourceParam;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int loadId = loader.getId();
            loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            // The loader is destroyed before dispatch so the same id can be started again from any
            // of the result handlers without reusing the finished loader.
            getLoaderManager().destroyLoader(loadId);
            switch (loadId) {
                case 1:
                    handleLoaderResult1(TopicSubListFragment.this, loader.getId(), result);
                    break;
                case 2:
                    handleLoaderResult2(TopicSubListFragment.this, result);
                    break;
                case 3:
                    handleLoaderResult3(TopicSubListFragment.this, result);
                    break;
                case 6:

                    // Only the folder-constructor form of this callback carries a folder; for id 6
                    // started through another constructor the handler receives null.
                    handleLoaderResult6(TopicSubListFragment.this, result, folder);
                    break;
                case 9:
                    handleLoaderResult9(TopicSubListFragment.this, result);
                    break;
                case LOADER_ID_FOLDER_REQUEST:
                    handleLoaderResult65316(TopicSubListFragment.this, result);
                    break;
                case 65313:
                    handleLoaderResult65313(TopicSubListFragment.this, result);
                    break;
                case 65314:
                    handleLoaderResult65314(TopicSubListFragment.this, result);
                    break;
                case 65315:
                    handleLoaderResult65315(TopicSubListFragment.this, result);
                    break;

                default:
                    break;

            }

        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 1:
                case 2:
                case 65313:
                case 3:
                case 6:

                case 65314:
                case 65315:
                case 9: {
                    DataLoader loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(completeListenerOf(TopicSubListFragment.this));
                    return loader;
                }
                case LOADER_ID_FOLDER_REQUEST: {
                    // the upload loader reads its form fields and files from the bundle
                    args.putSerializable("fieldsMap", fields);
                    args.putSerializable("filesMap", files);
                    DataLoader loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(completeListenerOf(TopicSubListFragment.this));
                    return loader;
                }
                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public final class DynamicTopicLoaderCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String topicId;
        public Topic topic;

        public DynamicTopicLoaderCallback(Topic topicParam, String topicIdParam) {
            this.topicId = topicIdParam;
            topic = topicParam;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> result) {
            // Destroying loader 19 first lets the next reload of a topic start a fresh request
            // instead of getting this cached result again.
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(19);
            if (result.getResult() == 1) {
                DynamicDataInfo dynamicDataInfo = result.getMsg();
                if (dynamicDataInfo == null) {
                    return;
                }

                Topic tempTopic = dynamicDataInfo.getTopic();
                // keep the label of the local topic when the reloaded one has none
                if (null != tempTopic && (null == tempTopic.getLabel() || tempTopic.getLabel().isEmpty())) {
                    if (null != topic && null != topic.getLabel() && !topic.getLabel().isEmpty()) {
                        tempTopic.setLabel(topic.getLabel());
                    }
                }
                // A null topic from the response is still passed on when the result code is 1.
                updateTopicData(TopicSubListFragment.this, tempTopic);
            }
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 19:
                    MsgLoader<DynamicDataInfo> loader = new MsgLoader<DynamicDataInfo>(activityOf(TopicSubListFragment.this), args, DynamicDataInfo.class);
                    return loader;
                default:
                    return null;
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    public class JoinGroupLoaderCallback implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {

        public JoinGroupLoaderCallback() {
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader, TData<ResponseResult> result) {
            // Destroying loader 65452 lets a later join attempt start a fresh request.
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(65452);
            if (result.getResult() == 1) {
                EventBus.getDefault().post(new OperationResult(groupIdOf(TopicSubListFragment.this) + "", 1));
                // Join status and member count are changed locally so the header reflects the join
                // before the group list reload in the lines below finishes.
                groupOf(TopicSubListFragment.this).setStatus_join(1);
                groupOf(TopicSubListFragment.this).setMem_count(groupOf(TopicSubListFragment.this).getMem_count() + 1);
                onJoinedGroup(TopicSubListFragment.this);
                CxToast.makeText(activityOf(TopicSubListFragment.this), "成功加入小组").show();
                GroupManager.getInstance(activityOf(TopicSubListFragment.this)).loadGroups((FragmentActivity) (activityOf(TopicSubListFragment.this)), GroupManager.LoadMode.REFRESH);
                refreshTopics(TopicSubListFragment.this);
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "加载失败";
                }
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            }
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int arg0,
                Bundle arg1) {
            switch (arg0) {
                case 65452:
                    return new DepDataLoader(activityOf(TopicSubListFragment.this),
                            arg1, ResponseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> arg0) {
        }

    }

    public final void updateGroupHeader() {
        if (group != null) {
            // The header is shown only to members or when the group's check flag is not 1;
            // otherwise it keeps its current visibility.
            if (group.getStatus_join() == 1 || group.getIsCheck() != 1) {
                headerView.setGroupData(group);
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class PraiseLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<GroupPraiseResult>> {

        public PraiseLoaderCallback() {
        }

        @Override
        public void onLoadFinished(Loader<TData<GroupPraiseResult>> loader,
                TData<GroupPraiseResult> result) {
            // Destroying loader 65330 lets the next praise toggle issue a fresh request.
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(65330);
            loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (result.getResult() == 1) {
                String message = result.getMsg();
                if (StringUtils3.isEmpty(message)) {
                    // The flag is read before it is flipped below, so 0 here means this request
                    // added a praise and 1 means it removed one.
                    if (praiseOf(TopicSubListFragment.this).getIsPraise() == 0) {
                        message = "亲，点赞成功啦";
                    } else {
                        message = "亲，取消赞成功啦";
                    }
                }
                // On success the local flag flips between 0 and 1 and the count is taken from the
                // server, not incremented locally.
                praiseOf(TopicSubListFragment.this).setIsPraise(praiseOf(TopicSubListFragment.this).getIsPraise() == 0 ? 1 : 0);
                praiseOf(TopicSubListFragment.this).setPraise_count(result.getData().getCount());
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    if (praiseOf(TopicSubListFragment.this).getIsPraise() == 0) {
                        message = "亲，点赞失败了";
                    } else {
                        message = "亲，取消赞失败了";
                    }
                }
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            }
        }

        @Override
        public Loader<TData<GroupPraiseResult>> onCreateLoader(int arg0,
                Bundle arg1) {
            switch (arg0) {
                case 65330:
                    return new DepDataLoader<GroupPraiseResult>(activityOf(TopicSubListFragment.this),
                            arg1, GroupPraiseResult.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(
                Loader<TData<GroupPraiseResult>> loader) {
        }

    }

    public class DeleteTopicLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {

        public Topic topic;

        public DeleteTopicLoaderCallback(Topic topicParam) {
            this.topic = topicParam;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                TData<String> result) {
            // Destroying loader 5 lets a later delete start a fresh request.
            loaderManagerOf(TopicSubListFragment.this).destroyLoader(5);
            loadingViewOf(TopicSubListFragment.this).setVisibility(View.GONE);
            if (result.getResult() == 1) {
                // The topic manager and group cache are updated before the topic leaves the
                // in-memory list, so listeners see the change before the list redraws.
                TopicManager.getInstance().handleTopicUpdate(topic);
                GroupCacheManager.getInstance().clearCache();
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        result.getMsg()).show();
                removeTopic(TopicSubListFragment.this, topic);
            } else {
                String message = result.getErrorMsg();
                if (StringUtils3.isEmpty(message)) {
                    message = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                CxToast.makeText(activityOf(TopicSubListFragment.this),
                        message).show();
            }
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int arg0, Bundle arg1) {
            switch (arg0) {
                case 5:
                    return new DepDataLoader<String>(activityOf(TopicSubListFragment.this),
                            arg1, String.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    public final void initListeners() {
        this.listFooter
                .setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // With no network, paging falls back to the cached content for this
                        // account, group, list type and folder instead of a request.
                        if (!NetworkUtils.isNetworkAvailable(activityOf(TopicSubListFragment.this)) && groupOf(TopicSubListFragment.this) != null
                                && currentFolderOf(TopicSubListFragment.this) != null) {
                            final GroupInTopicCache cache = cacheDaoOf(TopicSubListFragment.this).getCache(AccountManager.getInstance().getAccount().getPuid(),
                                    groupOf(TopicSubListFragment.this).getId(), listTypeOf(TopicSubListFragment.this) + "", currentFolderOf(TopicSubListFragment.this).getFolder_uuid());
                            // 断网.查询有没有改层话题缓存数据，如果有，取出，并且展示，如果没有，显示end.
                            if (cache != null) {
                                final String str_json = cache.getCacheContent();
                                if (!TextUtils.isEmpty(str_json)) {
                                    // The cached page is delivered after 350 ms and only when the
                                    // cache text is non-empty; with an empty cache text nothing
                                    // happens and the footer is left as it is.
                                    new Handler()
                                            .postDelayed(
                                                    new Runnable() {
                                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                                        @Override
                                                        public void run() {
                                                            NBSRunnableInstrumentation.preRunMethod(this);
                                                            loadCachedContent(TopicSubListFragment.this, str_json);
                                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                                        }
                                                    }, 350);
                                }
                            } else {
                                // With no cache, an empty list disables the footer and a non-empty
                                // one shows the end marker.
                                if (topicsOf(TopicSubListFragment.this).isEmpty()) {
                                    footerOf(TopicSubListFragment.this).setLoadEnable(false);
                                } else {
                                    footerOf(TopicSubListFragment.this).setLoadEnable(true);
                                    footerOf(TopicSubListFragment.this).showEnd();
                                }
                            }
                            return;
                        }
                        // Without another page or without a group, a load-more request turns into
                        // a full refresh.
                        if (canLoadMore(TopicSubListFragment.this) && groupOf(TopicSubListFragment.this) != null) {
                            loadTopicsPage(TopicSubListFragment.this, false);
                        } else {
                            refreshTopics(TopicSubListFragment.this);
                        }
                    }
                });
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public int previousFirstVisible = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Any change of the first visible row dismisses an open popup so it does not float
                // over rows that have moved.
                if (previousFirstVisible != firstVisibleItem) {
                    if (popupOf(TopicSubListFragment.this) != null) {
                        popupOf(TopicSubListFragment.this).dismiss();
                    }
                }
                previousFirstVisible = firstVisibleItem;
                // Footer status 2 at the last row means loading has finished; the end marker is
                // shown only if the list is longer than one screen.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && footerOf(TopicSubListFragment.this).getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footerOf(TopicSubListFragment.this).setLoadEnable(true);
                        footerOf(TopicSubListFragment.this).showEnd();
                    } else {
                        footerOf(TopicSubListFragment.this).setLoadEnable(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerUiClient.onListScroll();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The back-to-top button appears once the list rests with row 50 or later at
                    // the top.
                    if (view.getFirstVisiblePosition() >= 50) {
                        backToTopButtonOf(TopicSubListFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        backToTopButtonOf(TopicSubListFragment.this).setVisibility(View.GONE);
                    }
                    // Status 0 at the last row while idle starts the next page.
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && footerOf(TopicSubListFragment.this).getStatus() == 0) {
                        footerOf(TopicSubListFragment.this).loadMore();
                    }
                } else {
                    // Any scroll state other than idle hides the soft keyboard.
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }
        });
    }

    /*
     * 按id字符串排序并去重
     */
    public final List<TopicFolder> sortFoldersById(List<TopicFolder> orderList) {
        // 创建集合
        Set<TopicFolder> treeSet = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        treeSet.addAll(orderList);
        // 将排序好的集合加入新集合
        List<TopicFolder> newOrderList = new ArrayList<TopicFolder>(treeSet);
        return newOrderList;
    }

    public final void refreshEmptyState() {
        // List type 1 shows only topics; other types also count folders, so a folder-only page
        // keeps its content view.
        if (listType == 1) {
            if (topics.isEmpty()) {
                contentView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            if (topics.isEmpty()) {
                if (folders.isEmpty()) {
                    updateEmptyHint();
                    contentView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    // Topics are empty but folders exist, so only the empty hint is hidden and the
                    // content view is left as it was.
                    emptyLayout.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the static label defaults with localized strings; since the fields are static, the
     * values are shared by every instance.
     */
    public final void loadLabelStrings() {
        Resources resource = getActivity().getResources();
        groupChatLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupchat);
        menuLabelNotice = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupsetting);
        groupInfoLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupinfo);
        groupManageLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_setting);

        createFolderLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_createFolder);
        forwardGroupLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_forward);
        // Both forward labels read the same string resource.
        forwardLabel = resource
                .getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_forward);

        menuLabelTopicSort = resource
                .getString(com.elnoren.mobile.R.string.menu_group_topic_sort);
    }

    /*
     * 从内存清理删除的文件夹数据
     */
    public final void removeFolder(TopicFolder folderParam) {
        Iterator<TopicFolder> folderSet = folders.iterator();
        while (folderSet.hasNext()) {
            TopicFolder folder = folderSet.next();
            // Folders match by id, not by reference, and only the first match is removed; a
            // missing id leaves the list unchanged, and a null argument throws.
            if (folder != null && folder.getId() == folderParam.getId()) {
                folderSet.remove();
                break;
            }
        }
    }

    public class AdapterRefreshListener implements StatusUpdateListener {
        @Override
        public void onUpdate() {
            adapterOf(TopicSubListFragment.this).notifyDataSetChanged();
        }
    }

    public final void updateViewForGroup() {
        if (isGroupChecked(group)) {
            showShareWarningDialog();
        } else {
            forwardFolder();
        }
    }

    public void recordTopicVisit() {
        // With no current folder no visit is recorded.
        if (currentFolder == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        // At the top level the group visit time is updated; inside a subfolder the unread reminder
        // of the parent folder is cleared instead.
        if (parentFolder == null) {// 第一层页面
            GroupManager.getInstance(activity).updateGroupVisitTime(activity, group.getId(),
                    timeStamp);
        } else {
            TopicManager.getInstance().cancelFolderUnreadRemind(
                    activity,
                    parentFolder.getId() + "",
                    group.getId(),
                    "uid",
                    timeStamp);
        }
    }

    @NBSInstrumented
    public class FinishLoadHandler extends Handler {
        /**
         * Message code 0 is the only one handled; other codes are ignored.
         */
        public static final int MSG_HANDLER_FINISH_LOAD = 0;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public FinishLoadHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (msg.what == MSG_HANDLER_FINISH_LOAD) {
                adapterOf(TopicSubListFragment.this).notifyDataSetChanged();
                adapterOf(TopicSubListFragment.this).notifyDataSetChanged();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

}
