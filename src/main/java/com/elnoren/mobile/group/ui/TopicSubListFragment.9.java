package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.TopicListInfoCacheDao;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetListData;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicListViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.elnoren.mobile.live.LiveStatusManager2;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.content.GsonHolder;
import chat.listener2.SearchView;
import app.format.PopupMenu2;
import app.context.ContextTag;
import event.RefreshEvent2;
import topicevents.TopicDeletedEvent;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class TopicSubListFragment extends ChangeAvatarBaseFragmet implements BackPressHandler, SearchView {
    public static final int REQUEST_CODE_SUB_TOPIC = 0xfe04;
    public static final int REQUEST_CODE_EDIT_TOPIC = 0xffa7;
    public static final int LOADER_ID_FOLDER_REQUEST = 0xff24;
    public static final int MODE_FOLDER = 2;
    public Button leftButton;
    public Button rightButton;
    public View searchHeaderView;
    public TopicListFooter listFooter;
    public PullToRefreshListView listView;
    public TopicSubListAdapter adapter;
    public View reloadView;
    public boolean isRefreshing;
    public boolean isNewCreate;
    public RelativeLayout contentLayout;
    public TopicFolder currentFolder;
    public boolean batchEditing;
    public int listType;
    public LiveStatusManager2 liveStatusManager;
    public OperationAuth operationAuth;
    public long lastUpdateTime;
    public View searchBar;
    public View cacheLoadingView;
    public CourseGroupClassItem courseClassItem;
    public ChapterDiscuss chapterDiscuss;
    public TopicFolder parentFolder;
    public UserAuth userAuth;
    public int folderCount;
    public GroupModel groupModel;
    public TopicListInfoCacheDao cacheDao;
    public TopicListViewModel topicViewModel;
    public Activity activity;
    public Bundle arguments;
    public Group group;
    public Button addButton;
    public ArrayList<Topic> topics = new ArrayList<Topic>();
    public ArrayList<Topic> allTopics = new ArrayList<Topic>();
    public boolean needPopBackStack = false;
    public List<Topic> topicList2 = new ArrayList<Topic>();
    public List<String> segWords = new ArrayList<String>();
    public boolean hideRight = false;
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public ArrayList<TopicFolder> folderList = new ArrayList<>();
    public int msgId = -1;
    public boolean canManageAll = false; //是否能管理所有人创建的话题文件夹
    public String lastPageValue = "";
    public List<Group> fixedGroupList = new ArrayList<>(); //固定在最上面的班级列表
    public List<Topic> addedTopics = new ArrayList<>();
    public List<TopicFolder> addedFolders = new ArrayList<>();
    public int pageIndex = 0; //分页加载第几页
    public TopicReplyOrder replyOrder = new TopicReplyOrder(); //显示顺序
    public GroupListener groupListener = new GroupListener() {
        @Override
        public void onGroupChanged(Group groupInfo, NotifyFrom fromPosition) {
            if (fromPosition == NotifyFrom.GROUPINFO) {
                TopicSubListFragment.updateGroup(TopicSubListFragment.this, groupInfo);
            }
        }
    };
    public List<Topic> selectedTopics = new ArrayList<>();
    public List<TopicFolder> selectedFolders = new ArrayList<>();
    public List<Topic> selectedTopics2 = new ArrayList<>();
    public List<TopicFolder> checkedFolders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }


    /**
     * Returns null and closes the host when the user is a guest (after sending them to login) or
     * when there are no arguments. It also returns null, via back navigation, when no group can be
     * resolved from the arguments.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment", container);
        LogFacade.get().writer().i("TopicSubListFragment", "onCreateView...");
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
            return null;
        }
        arguments = getArguments();
        if (arguments == null) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
            return null;
        }
        groupModel = new ViewModelProvider(this).get(GroupModel.class);
        topicViewModel = new ViewModelProvider(this).get(TopicListViewModel.class);
        // Only role 1 of the current user auth grants managing folders made by everyone; otherwise
        // canManageAll stays false.
        if (isAdded()) {
            CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
            if (userAuth != null && userAuth.getRole() == 1)
                canManageAll = true;
        }

        // The "group" key wins, and "groupInfo" is only a fallback. For listType 5 both are
        // ignored further down and a new Group is built from the resource extras.
        group = arguments.getParcelable("group");
        if (group == null) {
            group = arguments.getParcelable("groupInfo");
        }
        hideRight = arguments.getBoolean("hideRight", false);
        isNewCreate = arguments.getBoolean("newCreate");
        currentFolder = arguments.getParcelable("folder");


        batchEditing = arguments.getBoolean("group_choiceModel", false);
        // Batch selection mode restores what was already picked and what the caller already holds.
        // Each list read from the arguments is replaced by an empty list when missing, so later
        // code can iterate it without null checks.
        if (batchEditing) {
            fixedGroupList = arguments.getParcelableArrayList("fixedGroupList");  //固定在最上面的班级列表
            if (fixedGroupList == null)
                fixedGroupList = new ArrayList<>();
            List<Topic> topicList = arguments.getParcelableArrayList("selectTopicList");
            List<TopicFolder> folderList = arguments.getParcelableArrayList("selectTopicFolderList");

            if (topicList != null && topicList.size() > 0) {
                selectedTopics.clear();
                selectedTopics.addAll(topicList);

                for (int i = 0; i < selectedTopics.size(); i++) {
                    long selectId = selectedTopics.get(i).getId();
                    for (int j = 0; j < selectedTopics2.size(); j++) {
                        if (selectedTopics2.get(i).getId() != selectId) {
                            selectedTopics2.add(selectedTopics.get(i));
                        }
                    }
                }
            }
            if (folderList != null && folderList.size() > 0) {
                selectedFolders.clear();
                selectedFolders.addAll(folderList);
                for (int i = 0; i < selectedFolders.size(); i++) {
                    int selectedfolderId = selectedFolders.get(i).getId();
                    for (int j = 0; j < checkedFolders.size(); j++) {
                        if (checkedFolders.get(j).getId() != selectedfolderId) {
                            checkedFolders.add(selectedFolders.get(i));
                        }
                    }
                }
            }
            addedTopics = arguments.getParcelableArrayList("currentTopicList");
            addedFolders = arguments.getParcelableArrayList("currentFolderList");
            if (addedTopics == null)
                addedTopics = new ArrayList<>();
            if (addedFolders == null)
                addedFolders = new ArrayList<>();

            // Fixed topics and folders are appended after the caller's selection, so they always
            // count as selected in this screen.
            List<Topic> fixedTopicList = arguments.getParcelableArrayList("subListFixedTopicList");
            List<TopicFolder> fixedTopicFolderList = arguments.getParcelableArrayList("subListFixedFolderList");
            if (fixedTopicList != null && fixedTopicList.size() > 0)
                selectedTopics.addAll(fixedTopicList);
            if (fixedTopicFolderList != null && fixedTopicFolderList.size() > 0)
                selectedFolders.addAll(fixedTopicFolderList);

        }

        courseClassItem = arguments.getParcelable("courseGroupClassInfo");
        chapterDiscuss = arguments.getParcelable("chapterDiscuss");


        // The folder list and count are read only when a folder was passed in. Otherwise
        // folderCount stays 0.
        if (currentFolder != null) {
            ArrayList<TopicFolder> fl = arguments.getParcelableArrayList("folderlist");
            if (fl != null) {
                folderList.clear();
                folderList.addAll(fl);
            }
            folderCount = currentFolder.getCount();
        }

        listType = arguments.getInt("from", 0);
        msgId = arguments.getInt("msgId");
        parentFolder = arguments.getParcelable("parentFolder");

        if (listType == 5) {
            group = new Group();
            group.setId(arguments.getString("groupInfo4Res"));
            int stype = arguments.getInt("resourceType", 0);
            group.setStype(stype);
            String sinfo = arguments.getString("resourceEntry");
            // A missing resource entry becomes "" so the group's sinfo is never null.
            if (sinfo == null) {
                sinfo = "";
            }
            group.setSinfo(sinfo);
        }
        if (group == null) {
            CxToast.makeText(activity, "\u672a\u83b7\u53d6\u5230\u53c2\u6570").show();
            activity.onBackPressed();
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
            return null;
        }

        // Later code reads the group auth directly, so an empty GroupAuth stands in for a missing
        // one.
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        View contentView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_topic_list, container,
                false);
        // The search header is inflated without a parent and starts hidden. It is shown only once
        // the group can be searched.
        searchHeaderView = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal_parent, null);
        searchBar = searchHeaderView.findViewById(com.elnoren.mobile.R.id.searchBar);
        searchBar.setOnClickListener(new ViewClickListener(null));
        searchBar.setVisibility(View.GONE);
        initView(contentView);
        loadLabelStrings();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
        return contentView;
    }

    @Subscribe
    public void onDeleteTopic(TopicDeletedEvent event) {
        removeTopic(event.getTopic());
    }


    /**
     * Listeners added at creation are removed here. The group selector callback is kept while
     * batch editing, because that mode relies on it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        liveStatusManager.release();
        EventBus.getDefault().unregister(this);
        if (!batchEditing)
            GroupSelector.getInstance().clearSelectorCallback();
        TopicFolderManager.getInstance().removeTopicMoveListener(folderChangeListener);
        TopicFolderManager.getInstance().removeFolderChangeListener(folderListener);
    }


    /**
     * Group, praise and status observers are unregistered on detach, so no callback reaches a
     * fragment without an activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        GroupCacheManager.getInstance().unregisterObserver(groupListener);
        GroupRefreshNotifier.getInstance().unregisterObserver(praiseListener);
        TopicManager.getInstance().removeStatusListener(groupPicListener);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();

        if (liveStatusManager != null) {
            liveStatusManager.pause();
        }
    }

    /**
     * An "all" event reloads the whole list. Any type other than "topic_and_folder" is treated as
     * an attachment mission aid. The first active topic whose first attachment carries that aid is
     * reset to read state 0, and only that one.
     */
    @Subscribe
    public void onRefreshData(RefreshEvent2 event) {
        if (!isAdded()) {
            return;
        }
        if (event.getType().equals("all")) {
            listView.triggerRefresh();
        } else if (!event.getType().equals("topic_and_folder") && topicList2 != null && topicList2.size() > 0) {
            for (Topic topic : topicList2) {
                if (topic.isActiveTopic()) {
                    Attachment attachment = (Attachment) topic.getAttachment().get(0);
                    if (attachment != null) {
                        AttMission aMission = attachment.getAtt_mission();
                        if (aMission != null && !StringUtils3.isEmpty(aMission.getAid())) {

                            if (aMission.getAid().equals(event.getType())) {
                                topic.setAlreadlyRead(0);
                                // The adapter is notified on the UI thread because the event may
                                // arrive on another thread.
                                activity.runOnUiThread(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        TopicSubListFragment.adapterOf(TopicSubListFragment.this).notifyDataSetChanged();
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });

                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
        super.onResume();
        LogFacade.get().writer().i("TopicSubListFragment", "onResume...");

        // Set elsewhere to leave this screen once it is visible again. The flag is cleared even
        // when the back stack is empty, so it fires at most once.
        if (needPopBackStack) {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
            needPopBackStack = false;
        }
        liveStatusManager.resume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.TopicSubListFragment");
    }

    /**
     * Topics opened by uuid are fetched again. Otherwise the event's topic replaces the local copy
     * directly.
     */
    @Subscribe
    public void onTopicOpend(ShareTopicOpenEvent event) {
        boolean isUid = event.isByUuid();
        Topic parcelable = event.getTopic();
        if (isUid) {
            loadTopicByUuid(parcelable, parcelable.getId() + "", parcelable.getUuid() + "");
        } else {
            replaceTopic(parcelable);
        }
    }

    /**
     * Red packet events are shared by all screens, so one is handled only when it was posted for
     * this fragment's own activity.
     */
    @Subscribe
    public void openRedPacket(ContextTag event) {
        Context context = event.getContext();

        if (context == activity) {
            RedPacketMessageUtils.openRedPacket(activity, event.getData());
        }
    }

    @Override
    public void clearResults() {

    }

    /**
     * On failure, a tap on the reload view restarts the list refresh and the server message is
     * shown.
     */
    public final void handleGroupResult(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            setupGroupView();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    TopicSubListFragment.listViewOf(TopicSubListFragment.this).triggerRefresh();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    /**
     * Parses the raw topic-list response into a TopicOffsetListData and sets status 1 or 0 on the
     * same Result. It fills in every nested object that may be missing, so handleTopicListResult
     * can dereference userAuth, its operation auth, the topic list and the folder list without
     * null checks.
     */
    public final void parseTopicOffsetData(Result result) {
        Context context = getActivity();
        // Without an attached activity nothing is parsed and the result is marked failed. This
        // also means appContext below is never taken from a null context.
        if (context == null) {
            result.setStatus(0);
            return;
        }
        Context appContext = context.getApplicationContext();
        try {
            ParameterizedType type = DataParser.type(TopicOffsetListData.class, Topic.class);
            TopicOffsetListData resultData = (TopicOffsetListData) GsonHolder.gson().fromJson(result.getRawData(), type);
            if (resultData.getResult() == 1) {
                result.setStatus(1);
                TopicOffsetData data = resultData.getData();
                if (data == null) {
                    data = new TopicOffsetData();
                    resultData.setData(data);
                }

                if (data.getUserAuth() == null) {
                    data.setUserAuth(new UserAuth());
                }
                if (data.getUserAuth().getGroupAuth() == null) {
                    data.getUserAuth().setGroupAuth(new GroupAuth());
                }

                if (data.getUserAuth().getOperationAuth() == null) {
                    data.getUserAuth().setOperationAuth(new OperationAuth());
                }

                if (data.getUserAuth().getReplyAuth() == null) {
                    data.getUserAuth().setReplyAuth(new ReplyAuth());
                }

                if (data.getList() == null) {
                    data.setList(new ArrayList<Topic>());
                }

                if (data.getFolder_list() == null) {
                    data.setFolder_list(new ArrayList<TopicFolder>());
                }

                result.setData(resultData);
                result.setMessage(resultData.getMsg());
                List<Topic> list = data.getList();
                boolean isGroupJoined = isGroupJoined();
                // Every topic gets the current group and the shared UserAuth from this response.
                // In a joined group, a topic created at or after lastUpdateTime by someone other
                // than the current user is flagged with setAlreadlyRead(1).
                for (Topic topic : list) {
                    topic.setGroup(group);
                    TopicOffsetListData offsetData = resultData;
                    topic.setUserAuth(offsetData.getData().getUserAuth());
                    // Creator ids are compared as strings, so the numeric creator id is turned
                    // into text before the equals.
                    if (isGroupJoined && topic.getCreate_time() >= lastUpdateTime
                            && !AccountManager.getInstance().getAccount().getUid().equals(topic.getCreaterId() + "")) {
                        topic.setAlreadlyRead(1);
                    }
                }
                List<TopicFolder> folderList = data.getFolder_list();
                // Folder unread marks are set only for joined groups. They need a last topic whose
                // last updater is not the current user, and an update strictly newer than
                // lastUpdateTime. Note the > here against the >= used for topics.
                if (isGroupJoined) {
                    for (TopicFolder item : folderList) {
                        TopicFolder.LastTopic lastTopic = item.getLastTopic();
                        if (lastTopic != null && !StringUtils3.isEqual(lastTopic.getLastUpdateUid(), AccountManager.getInstance().getAccount().getUid())
                                && item.getLastUpdateTime() > lastUpdateTime) {
                            item.setUnReadCount(1);
                        }
                    }
                }
            } else {
                result.setStatus(0);
                result.setMessage(resultData.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.setStatus(0);
            result.setMessage(ImageLoader2.getErrorMessage(appContext, e));
        }
    }

    @Override
    public void onUriSelected(Uri uri) {
        observeFileAndResult(uri);
    }

    /**
     * On a failed join, the refresh spinner stops and the search bar is hidden only while the user
     * is still not a member (status_join != 1). The loading view and footer are reset in every
     * case.
     */
    public final void handleGroupJoinResult(Result result) {
        if (result.getStatus() == 1) {
            applyTopicResult("", result, false);
        } else {
            if (group.getStatus_join() != 1) {
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                searchBar.setVisibility(View.GONE);
            }
            cacheLoadingView.setVisibility(View.GONE);
            listFooter.showNormal();
            String msg = result.getMessage();
            CxToast.makeText(activity, msg).show();
        }
    }

    public final void showOrderPopup() {
        final List<String> items = buildMenuItems();
        final PopupMenu2 popupMenu = new PopupMenu2();
        popupMenu.showWithOrder(activity, items, replyOrder);
        // The menu drops below the left button, aligned to its end and shifted 8dp sideways.
        popupMenu.showAsDropDown(leftButton, Gravity.BOTTOM | Gravity.END, (int) DimensionUtils.dpToPx(activity, 8.0F), 0);
        popupMenu.setOnMenuClickedListener(new PopupMenu2.OnMenuClickedListener() {
            @Override
            public void onClickItem(String order) {
                popupMenu.dismiss();
                TopicSubListFragment.applyOrder(TopicSubListFragment.this, order);
            }
        });
    }

    /**
     * Replaces the topic with the same id in place, keeping its position. It appends the topic
     * when no match exists, so ids stay unique in allTopics.
     */
    public final void updateTopicInList(Topic topic) {
        boolean found = false;
        for (int i = 0; i < allTopics.size(); i++) {
            if (allTopics.get(i).getId() == topic.getId()) {
                allTopics.set(i, topic);
                found = true;
                break;
            }
        }

        if (!found) {
            allTopics.add(topic);
        }
    }

    public final void handleTopicListResult(int loaderId, Result result) {
        LogFacade.get().writer().d("TopicSubListFragment", "handleResultTopicList = " + loaderId);
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        cacheLoadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            TopicOffsetListData resultData = (TopicOffsetListData) result.getData();
            TopicOffsetData data = resultData.getData();
            String rawData = result.getRawData();
            // A raw response is cached only for folder views that are not listType 1, and only
            // when there is data. It is keyed by group, page index, user puid and folder uuid, so
            // the same page of another folder or user never collides.
            if (!TextUtils.isEmpty(rawData) && group != null && currentFolder != null && listType != 1) {
                String uid = AccountManager.getInstance().getAccount().getPuid();
                cacheDao.saveCacheWithFolder(group.getId(), group.getId(), pageIndex, uid, rawData, currentFolder.getFolder_uuid());
            }

            List<String> wordChilds = data.getSegWords();
            segWords.clear();
            if (wordChilds != null) {
                segWords.addAll(wordChilds);
            }

            operationAuth = data.getUserAuth().getOperationAuth();
            userAuth = data.getUserAuth();
            List<Topic> list = data.getList();
            int allCount = data.getAllCount();
            group.setTopic_Count(allCount);
            int lastPage = data.getLastPage();
            // A pull-to-refresh, or a load with no stored page cursor, replaces the list;
            // otherwise the page is appended. An empty lastPageValue therefore always means "start
            // from the first page".
            if (isRefreshing || StringUtils3.isEmpty(lastPageValue)) {
                topics.clear();
                topics.addAll(data.getList());
            } else {
                topics.addAll(list);
            }
            // pageIndex is bumped only after the page is merged, so the cache write above uses the
            // index of the page just received. After the first load it is 1, and the next page is
            // stored under 1.
            pageIndex++;
            // This cursor drives the replace-or-append choice on the next response. A server that
            // returns an empty value here makes every later page replace the list.
            lastPageValue = data.getLastValue();
            List<TopicFolder> folderList = data.getFolder_list();
            // listType 1 fills folderList and every other type fills folders. Each branch clears
            // first, so folders from older pages never pile up.
            if (listType == 1) {
                this.folderList.clear();
                this.folderList.addAll(folderList);
            } else {
                this.folders.clear();
                this.folders.addAll(folderList);
            }
            // With lastPage == 1 and no topics at all, loading more is switched off entirely. With
            // topics, the footer shows the end marker instead.
            if (lastPage == 1) {
                if (topics.isEmpty()) {
                    listFooter.setLoadEnable(false);
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showEnd();
                }

            } else {
                // On a non-final page that came back empty, the footer asks for the next page at
                // once rather than showing an idle footer.
                if (list.isEmpty()) {
                    listFooter.loadMore();
                } else {
                    listFooter.setLoadEnable(true);
                    listFooter.showNormal();
                }

            }
            adapter.notifyDataSetChanged();
            long now = System.currentTimeMillis();
            contentLayout.setVisibility(View.VISIBLE);
            // Reading the group root stamps the group's last refresh time. Reading inside a folder
            // clears that folder's unread reminder instead, using the same "now".
            if (currentFolder == null) {
                GroupManager.getInstance(activity).updateLastRefreshTime(activity, group.getId(), now);
            } else {
                TopicManager.getInstance().cancelFolderUnreadRemind(activity, currentFolder.getId() + "", group.getId(), "uid", now);
            }
            GroupManager.getInstance(getActivity()).setCurrentGroupId(group.getId());

            // Preload attachments.
            preloadAttachments(list);
            initFlower();
            refreshEmptyState();
            refreshContent();

            // The group's last update time moves forward only for a positive server value and
            // never for listType 1.
            if (resultData.getData().getUpdate_time() > 0 && listType != 1) {
                group.setLastUpdateTime(resultData.getData().getUpdate_time());
            }

        } else {
            // The reload view appears only when nothing is shown yet. A failed later page keeps
            // the list already on screen and just shows a toast.
            if (topics == null || topics.size() <= 0) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        TopicSubListFragment.listViewOf(TopicSubListFragment.this).triggerRefresh();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            String msg = result.getMessage();
            // A blank server message falls back to a generic data-error string, so the toast is
            // never empty.
            if (StringUtils3.isBlank(msg)) {
                msg = activity.getString(com.gartetor.R.string.exception_data_get_error);
            }
            CxToast.makeText(getActivity(), msg).show();
        }
        // This is cleared on both success and failure, so a failed refresh does not force the next
        // page to replace the list.
        isRefreshing = false;
    }

}
