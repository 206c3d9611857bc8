/*
 * Lets the user pick groups from a folder tree and, in choice mode, topics and topic folders too,
 * then returns the selection through the GroupSelector singleton. onCreateView reads the arguments
 * into mode fields and builds the views; outside forward mode (fromSource 1) it also loads the
 * group tree. A folder is shown by copying its children into the `groups` list that the adapter
 * draws, and picks collect in checkedGroups. finishSelection either stores the picks in the
 * singleton and finishes with a result code, or hands groups, topics and folders to the
 * singleton's callback, sometimes after a permission check and a popup. Search scans a cached flat
 * group list on a worker thread and posts the results to mainHandler.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardBuilder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.TopicSubListFragment;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.forward.FowordTopicFolderListActivity;
import com.elnoren.mobile.group.GroupResourceSelector;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import event.ForwardCompleteEvent;
import chat.listener2.SearchParams;
import search.SearchHistoryDao;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The host sends Back presses to onBackPressed, which climbs one folder level or finishes the
 * activity. It returns false in both branches.
 */
@NBSInstrumented
public class GroupSelectorFragment extends BaseFragment implements BackPressHandler, View.OnClickListener {
    /**
     * The argument key for selectMode. Mode 0 shows a counting done button and allows many picks;
     * mode 1 hides that button and commits on the first tapped group.
     */
    public static final String SELECT_MODE_KEY = "selectMode";
    /**
     * A hard cap checked alongside maxSelectCount, and the smaller one refuses first. Example:
     * with no "maxSelectCount" argument the limit is Integer.MAX_VALUE, so this cap of 30 refuses
     * the 31st pick.
     */
    public static final int MAX_SELECT_COUNT = 30;
    public static final int REQUEST_SEARCH_GROUP = 35209;// 搜索超集群
    /**
     * Also used when openTopicRootList launches the topic list. onActivityResult tells the
     * outcomes apart by result code (OK or RESULT_FIRST_USER).
     */
    public static final int REQUEST_TOPIC_LIST = 35210;// 转发资源回调

    /**
     * A static flag shared by every instance. It is set when the search screen returns without OK
     * and cleared by Back at the root. While it is true, onDestroy keeps the singleton's selector
     * callback instead of clearing it.
     */
    public static boolean keepSelection;

    public View toolbar;// 顶部bar布局
    public Button btnLeft;// 关闭GroupSelector按钮
    public Button btnRight;// 确认选择按钮
    public ListView listView;
    public View searchBarView;
    public TextView titleView;// 标题view

    public GroupSelectorAdapter groupAdapter;// 超集群适配器

    // 选择超群模式
    public int selectMode;// 选择模式
    /**
     * Defaults to Integer.MAX_VALUE when the arguments omit "maxSelectCount".
     */
    public int maxSelectCount;// 最大可选择超集群数量

    /**
     * 1 means forward mode. 2 selects the transfer title and the permission-and-popup path. 0
     * selects the folder-empty prompt text.
     */
    public int fromSource;// 分享资源来源
    public String title;// 页面标题
    public Activity hostActivity;
    public Resource resource = null;// 被转发资源

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment.
     * Search workers use it to get back to that thread.
     */
    public Handler mainHandler;
    /**
     * Filled once by the first search from GroupManager.getAllGroups and never cleared here. Every
     * later search scans that same snapshot.
     */
    public List<Group> allGroups;

    /**
     * The same list object is handed to the adapter, so code changes it in place with clear/addAll
     * and then calls notifyDataSetChanged rather than assigning a new list.
     */
    public List<Group> groups = new ArrayList<>();// 展示的超集群

    // 正在使用的当前超集群文件夹(可以是根超集群文件夹)
    public Group currentFolder;
    /**
     * Filled from topic-list results. updateDoneButton and sendResultAndFinish replace it with a
     * sorted, de-duplicated copy.
     */
    public List<Topic> topics = new ArrayList<>();
    public List<TopicFolder> topicFolders = new ArrayList<TopicFolder>();// 选择的文件夹列表

    /**
     * Stays null until the topic list returns RESULT_FIRST_USER with extras. It is passed to the
     * callback as it stands.
     */
    public List<Group> selectedGroups;

    /**
     * The first visible list position per folder, keyed by GroupUtils.parseGroupId. An entry is
     * saved when descending into a folder and removed when leaving that folder upward.
     */
    public Map<Long, Integer> scrollPositions = new HashMap<>();

    public TextView emptyPromptView;// 空列表提示
    public boolean searching;// 搜索进行中
    public String searchKeyword;// 搜索的关键词
    public View loadingView;// 中间的等待
    public View loadingTransparentView;// 透明的等到
    public View reloadView;// 点击重新加载布局

    // 已选中的待转发超集群数据
    public List<Group> checkedGroups = new ArrayList<Group>();

    // 是否选择话题
    public boolean choiceMode = false;

    public OnSelectedChangedListener selectionListener;

    // 线性存储
    public LinkedObjectList<Parcelable> parcelCache;
    /**
     * Both caches are singletons that onAttach fetches and empties. parcelCache mirrors the
     * checkbox adds and removes made in onGroupChecked.
     */
    public LinkedStack<Group> groupCache;

    public NBSTraceUnit _nbs_trace;

    public static GroupSelectorFragment newInstance(Bundle args) {
        GroupSelectorFragment fragment = new GroupSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The handler and allGroups exist before onAttach, so search and caching code can rely on them
     * being non-null.
     */
    public GroupSelectorFragment() {
        mainHandler = new Handler();
        allGroups = new ArrayList<>();
    }

    /**
     * Called by updateDoneButton in select mode 0 with the live checkedGroups list, not a copy.
     */
    public interface OnSelectedChangedListener {
        void onSelectedGroupsChanged(List<Group> groups);
    }

    /**
     * 保存搜索历史记录
     */
    public final void saveSearchHistory() {
        // Returns at once for an empty keyword. Otherwise, on a new thread, a record of type 2 for
        // the keyword has its count raised by one and its time refreshed, or a new record is
        // inserted with count 1. hostActivity must already be set by onAttach. searchKeyword is
        // read when the thread runs, so a keyword changed in the meantime is the one stored.
        if (StringUtils3.isEmpty(this.searchKeyword))
            return;
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                SearchHistoryDao dao = SearchHistoryDao.getInstance(hostActivity.getApplicationContext());
                SearchParams existEntity = dao.findByKeyword(2, searchKeyword);
                if (existEntity != null) {
                    existEntity.setCount(existEntity.getCount() + 1);
                    existEntity.setSearchTime(System.currentTimeMillis());
                    dao.updateRecord(existEntity);
                } else {
                    SearchParams newEntity = new SearchParams();
                    newEntity.setCount(1);
                    newEntity.setSearchTime(System.currentTimeMillis());
                    newEntity.setKeyword(searchKeyword);
                    newEntity.setType(2);
                    dao.insertRecord(newEntity);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * currentFolder must be non-null, so callers check hasParentFolder first. Passing goBack true
     * drops the saved scroll entry of the folder being left.
     */
    public final void navigateToParentFolder() {
        navigateToFolder(currentFolder.getParent(), true);
    }

    // 是否还有上级文件夹
    public final boolean hasParentFolder() {
        return currentFolder != null && currentFolder.getParent() != null;
    }

    // 检测添加数据权限
    public final void checkAddDataFolderAuth() {
        // Needs at least one checked group and checks only the first. onStart shows the spinner. A
        // positive result opens the popup, while a negative result or an error sends the result
        // straight away; the spinner is hidden in every case.
        GroupManager.getInstance(hostActivity).checkAddDataAuth(checkedGroups.get(0), new GroupManager.AuthCheckListener() {
            @Override
            public void onResult(boolean isResultOk) {
                if (isResultOk) {
                    showPopupDialog();
                } else {
                    sendResultAndFinish();
                }

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                sendResultAndFinish();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    // 完成选择
    public final void commitSelection() {
        finishSelection(true);
    }

    /**
     * In forward mode the picks go into the singleton and the activity finishes with OK (saving
     * the search keyword) or CANCELED. Otherwise the permission check runs only when fromSource is
     * 2, exactly one group is checked, a forwardable resource is present and that group's add-data
     * flag is 1. Every other case sends the result at once.
     */
    public void finishSelection(boolean ok) {
        if (isForwardMode()) {
            GroupSelector.getInstance().setSelectedGroups(checkedGroups);
            if (ok) {
                this.saveSearchHistory();
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
        } else {
            // 单个群且可添加资料时，先检测权限再决定是否显示弹出框
            if (fromSource == 2
                    && checkedGroups.size() == 1
                    && resource != null
                    && ForwardBuilder.getInstance().isForwardableResource(resource)
                    && checkedGroups.get(0).getGroupAuth().getAddDataFolder() == 1) {
                checkAddDataFolderAuth();
            } else {
                sendResultAndFinish();
            }
        }
    }

    /**
     * Trims the text, so a null argument throws. A search runs only while the fragment is
     * attached; before that the keyword is only stored.
     */
    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword.trim();
        if (isAdded()) {
            performSearch();
        }
    }

    /**
     * Builds a synthetic folder with id "0", folderId 0 and an empty child list, so showFolder can
     * display it without null checks.
     */
    public final Group createRootFolder() {
        Group rootGroup = new Group();
        rootGroup.setIsFolder(1);
        rootGroup.setId("0");
        rootGroup.setFolderId(0L);
        rootGroup.setName(getString(R.string.comment_root_folder));
        rootGroup.setList(new ArrayList<Group>());
        return rootGroup;
    }

    // 直接转发资源至群
    public final void forwardResourceToGroup() {
        // Acts only when exactly one group is checked. The resource screen reports back under
        // REQUEST_TOPIC_LIST.
        if (checkedGroups.size() != 1) {
            return;
        }
        Group group = checkedGroups.get(0);
        if (resource == null) {
            CxToast.makeText(hostActivity, "").show();
            return;
        }
        GroupResourceSelector.startSelectActivityWithResource(hostActivity, group, resource, REQUEST_TOPIC_LIST);
    }

    /**
     * Sends a copy of checkedGroups plus id-sorted topics and folders to the callback. The
     * activity finishes even when no callback is set.
     */
    public final void sendResultAndFinish() {
        GroupSelector.GroupSelectorCallback callback = GroupSelector.getInstance().getSelectorCallback();
        if (callback != null) {
            List<Group> sortedGroups = new ArrayList<>();
            sortedGroups.addAll(checkedGroups);
            sortedGroups.isEmpty();
            if (this.topics != null && this.topics.size() > 0) {
                this.topics = sortTopicsById(this.topics);
            }
            if (topicFolders != null && topicFolders.size() > 0) {
                topicFolders = sortTopicFoldersById(topicFolders);
            }
            callback.onSelectionComplete(sortedGroups, topics, topicFolders, selectedGroups);
        }
        getActivity().finish();
    }

    /**
     * On success the root from GroupManager becomes the current folder and is shown. On failure
     * the reload view calls this method again on each tap.
     */
    public final void loadGroups() {
        GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), new GroupManager.GroupLoadListener() {

            @Override
            public void onStart() {
                reloadView.setVisibility(View.GONE);
                loadingTransparentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded(boolean isResultOk, String result) {
                loadingTransparentView.setVisibility(View.GONE);
                if (isResultOk) {
                    // goBack is true here, so any saved scroll entry for the root is removed
                    // before it is shown, and the list starts at the top.
                    currentFolder = GroupManager.getInstance(getActivity()).getRootGroup();
                    navigateToFolder(currentFolder, true);
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            loadGroups();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        });
    }

    /**
     * updateDoneButton runs here, so btnRight must be assigned first, and topics and topicFolders
     * must already be non-null. The search bar header is added only outside forward mode.
     */
    public final void initView(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        if (isForwardMode()) {
            toolbar.setVisibility(View.GONE);
        }
        btnLeft = (Button) root.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        titleView = (TextView) root.findViewById(R.id.tvTitle);
        if (title != null) {
            titleView.setText(title);
        } else {
            if (fromSource == 2) {
                titleView.setText(getString(R.string.menu_group_list_transfer));
            } else {
                titleView.setText(getString(R.string.group_message_select));
            }
        }

        btnRight = (Button) root.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);
        updateDoneButton();

        listView = (ListView) root.findViewById(R.id.lv_group);
        if (!isForwardMode()) {
            searchBarView = LayoutInflater.from(getActivity()).inflate(com.gartetor.R.layout.search_bar_normal, null);
            searchBarView.setOnClickListener(this);
            listView.addHeaderView(searchBarView);
        }
        // The adapter gets the `groups` list itself, which showFolder and performSearch later
        // refill.
        groupAdapter = new GroupSelectorAdapter(getActivity(), groups, GroupManager.getInstance(getActivity()));
        groupAdapter.setCallbacks(selectionCallback);
        groupAdapter.setOnlyChoiceGroup(choiceMode);

        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(groupAdapter);

        loadingTransparentView = root.findViewById(R.id.loading_transparent);
        loadingTransparentView.setVisibility(View.GONE);
        reloadView = root.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        emptyPromptView = (TextView) root.findViewById(R.id.tv_prompt_message);
        // fromSource 0 uses the folder-empty text; every other source uses the no-group-found
        // text.
        if (fromSource == 0) {
            emptyPromptView.setText(R.string.folder_empty_tip);
        } else {
            emptyPromptView.setText(R.string.find_group_nodata_tip);
        }
        emptyPromptView.setVisibility(View.GONE);
        loadingView = root.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_GROUP) {
            checkedGroups.clear();
            checkedGroups.addAll(GroupSelector.getInstance().getSelectedGroups());
            GroupSelector.getInstance().clearSelectedGroups();
            if (resultCode == Activity.RESULT_OK) {
                commitSelection();
            } else {
                keepSelection = true;
                groupAdapter.notifyDataSetChanged();
                updateDoneButton();
            }
        } else if (requestCode == REQUEST_TOPIC_LIST) {
            // 转发成功关闭页面
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        selectedGroups = bundle.getParcelableArrayList("selectGroup");
                        if (selectedGroups == null)
                            selectedGroups = new ArrayList<Group>();
                        ArrayList<Topic> tempTopics = bundle.getParcelableArrayList("selectTopicList");
                        ArrayList<TopicFolder> tempFolder = bundle.getParcelableArrayList("selectTopicFolderList");
                        if (tempTopics != null && tempTopics.size() > 0) {
                            // Clearing before addAll turns this into a replace. An empty or
                            // missing extra empties the list.
                            if (topics != null && topics.size() > 0) {
                                topics.clear();
                            }
                            topics.addAll(tempTopics);
                        } else {
                            topics.clear();
                        }

                        if (tempFolder != null && tempFolder.size() > 0) {
                            if (topicFolders != null && topicFolders.size() > 0) {
                                topicFolders.clear();
                            }
                            topicFolders.addAll(tempFolder);
                        } else {
                            topicFolders.clear();
                        }
                        updateDoneButton();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;

        parcelCache = LinkedObjectList.getInstance();
        if (parcelCache != null && parcelCache.size() > 0) {
            parcelCache.clear();
        }

        groupCache = LinkedStack.getInstance();
        if (groupCache != null && groupCache.size() > 0) {
            groupCache.clear();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean onBackPressed() {
        if (hasParentFolder()) {
            navigateToParentFolder();
            return false;
        } else {
            keepSelection = false;
            getActivity().finish();
        }
        return false;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            commitSelection();
        } else {
            if (view.equals(searchBarView)) {
                GroupSelector.getInstance().setSelectedGroups(checkedGroups);
                Intent intent = new Intent(getActivity(), GroupSelectorSearchActivity.class);
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putInt("from", 1);
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_SEARCH_GROUP);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // EventBus is registered before the guest check, so a guest still gets registered;
        // onDestroy unregisters it. For a guest the activity finishes and no view is returned.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment", container);
        EventBus.getDefault().register(this);

        if (AccountManager.getInstance().isGuest()) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment");
            return null;
        }
        Bundle args = getArguments();
        if (args != null) {
            // Defaults: mode 0, no limit, source 0, no title or resource, and choice mode off.
            selectMode = args.getInt(SELECT_MODE_KEY, 0);
            maxSelectCount = args.getInt("maxSelectCount", Integer.MAX_VALUE);
            fromSource = args.getInt("from", 0);
            title = args.getString("title", null);
            resource = args.getParcelable("resource");
            choiceMode = args.getBoolean("group_choiceModel", false);
        }

        // Forward mode starts with the singleton's picks and skips loadGroups, so the list stays
        // empty until setSearchKeyword fills it.
        if (isForwardMode()) {
            checkedGroups.addAll(GroupSelector.getInstance().getSelectedGroups());
        }
        // Set before the views exist, so the scroll-position helpers have a folder key even before
        // loading finishes.
        currentFolder = GroupManager.getInstance(getActivity()).getRootGroup();
        View root = inflater.inflate(R.layout.fragment_group_selector2, container, false);
        initView(root);
        if (!isForwardMode()) {
            loadGroups();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment");
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (!keepSelection) {
            GroupSelector.getInstance().clearSelectorCallback();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.branch.GroupSelectorFragment");
    }

    /**
     * Returns 0 when there is no current folder or no saved entry for it.
     */
    public final int getSavedScrollPosition() {
        int pos = 0;
        if (scrollPositions != null && currentFolder != null) {
            Integer p = scrollPositions.get(GroupUtils.parseGroupId(currentFolder));
            pos = p != null ? p : 0;
        }
        return pos;
    }

    public final void saveScrollPosition() {
        if (scrollPositions != null && currentFolder != null && listView != null) {
            scrollPositions.put(GroupUtils.parseGroupId(currentFolder), listView.getFirstVisiblePosition());
        }
    }

    public int getSelectMode() {
        return selectMode;
    }

    public final boolean isForwardMode() {
        return fromSource == 1;
    }

    /**
     * Clicks within 100 ms of the last one are ignored. isFolder 0 and -65409 are both treated as
     * selectable groups, and 1 opens the folder.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (CommonUtils.isFastClick(100L)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            Group group = (Group) parent.getItemAtPosition(position);
            if (group.getIsFolder() == 0) {
                onGroupItemSelected(group, view);
            } else if (group.getIsFolder() == 1) {
                navigateToFolder(group, false);
            } else if (group.getIsFolder() == -65409) {
                onGroupItemSelected(group, view);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * A null folder does nothing. Going back removes the saved entry of the folder being left;
     * going forward saves its position so a later return can restore it.
     */
    public final void navigateToFolder(Group group, boolean goBack) {
        if (group == null) {
            return;
        }
        if (goBack) {
            removeScrollPosition();
        } else {
            saveScrollPosition();
        }
        showFolder(group);
    }

    public final void removeScrollPosition() {
        if (scrollPositions != null && currentFolder != null) {
            scrollPositions.remove(GroupUtils.parseGroupId(currentFolder));
        }
    }

    /**
     * The first visible position is captured before the contents change. The adapter is reset and
     * the list scrolled only when the target differs. Example: the root is scrolled to 12 and a
     * child folder is opened; the child has no entry, so 0 differs from 12 and the list jumps to
     * 0. Going back from child position 3, the root's saved 12 differs from 3, so the root is
     * restored at 12.
     */
    public final void showFolder(Group group) {
        int visit = listView.getFirstVisiblePosition();
        currentFolder = group;
        if (group.getList() == null) {
            // Gives a folder with no children an empty list, so the copy below always has a list
            // to read.
            group.setList(new ArrayList<Group>());
        }
        groups.clear();
        List<Group> groupList = group.getList();
        groups.addAll(groupList);
        groupAdapter.notifyDataSetChanged();

        if (groups.isEmpty()) {
            emptyPromptView.setVisibility(View.VISIBLE);
        } else {
            emptyPromptView.setVisibility(View.GONE);
        }
        int targetVisit = getSavedScrollPosition();
        if (targetVisit != visit) {
            listView.setAdapter(groupAdapter);
            listView.setSelection(targetVisit);
        }
    }

    /**
     * Both limits are checked before anything changes. Mode 1 checks the group and commits at
     * once. Otherwise the tap flips the row's checkbox found through the view holder tag, or, in
     * choice mode, opens the group's topic list.
     */
    public final void onGroupItemSelected(Group group, View view) {
        if (checkedGroups.size() >= maxSelectCount) {
            CxToast.makeText(getActivity(), getString(R.string.group_list_select_count, maxSelectCount)).show();
            return;
        }
        if (checkedGroups.size() >= MAX_SELECT_COUNT) {
            CxToast.makeText(getActivity(), getString(R.string.group_list_select_count, MAX_SELECT_COUNT)).show();
            return;
        }
        if (selectMode == 1) {
            checkedGroups.add(group);
            groupAdapter.notifyDataSetChanged();
            updateDoneButton();
            commitSelection();
        } else {
            GroupSelectorAdapter.GroupItemViewHolder holder = (GroupSelectorAdapter.GroupItemViewHolder) view.getTag();
            if (!choiceMode) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            } else {
                openTopicRootList(hostActivity, group);
            }
        }
    }

    /**
     * canEnterFolder and isMember always return false. onEnterFolder shows a folder without saving
     * the scroll position.
     */
    public GroupSelectorAdapter.GroupSelectorListener selectionCallback = new GroupSelectorAdapter.GroupSelectorListener() {

        @Override
        public boolean canEnterFolder(Group group) {
            return false;
        }

        @Override
        public boolean isGroupChecked(Group group) {
            return checkedGroups.contains(group);
        }

        @Override
        public boolean isMember(Group group) {
            return false;
        }

        @Override
        public int getSelectMode() {
            return GroupSelectorFragment.this.getSelectMode();
        }

        // A refused check still refreshes the adapter, so the row is redrawn from isGroupChecked
        // and shows as unchecked. An accepted change updates parcelCache along with checkedGroups.
        @Override
        public void onGroupChecked(Group group, boolean isChecked) {
            if (isChecked) {
                if (checkedGroups.size() >= maxSelectCount) {
                    CxToast.makeText(getActivity(), getString(R.string.group_list_select_count, maxSelectCount)).show();
                    groupAdapter.notifyDataSetChanged();
                    return;
                } else if (checkedGroups.size() >= MAX_SELECT_COUNT) {
                    CxToast.makeText(getActivity(), getString(R.string.group_list_select_count, MAX_SELECT_COUNT)).show();
                    groupAdapter.notifyDataSetChanged();
                    return;
                } else {
                    checkedGroups.add(group);
                    parcelCache.add(group);
                }

            } else {
                checkedGroups.remove(group);
                parcelCache.remove(group);
            }
            updateDoneButton();
        }

        @Override
        public void onEnterFolder(Group group) {
            showFolder(group);
        }
    };

    /**
     * In mode 0 the label counts groups plus topics plus topic folders. Example: 2 groups, 1 topic
     * and 0 folders give "(3)", blue and enabled; with nothing picked it is grey, disabled and
     * shows no count. Mode 1 hides the button, and other modes leave it as it is.
     */
    public final void updateDoneButton() {
        if (selectMode == 0) {
            if (this.topics != null && this.topics.size() > 0) {
                this.topics = sortTopicsById(this.topics);
            }

            if (topicFolders != null && topicFolders.size() > 0) {
                topicFolders = sortTopicFoldersById(topicFolders);
            }
            // topics and topicFolders must be non-null here, or isEmpty throws.
            boolean isTopicsEmpty = this.topics.isEmpty() && topicFolders.isEmpty();
            if (checkedGroups.isEmpty() && isTopicsEmpty) {
                btnRight.setEnabled(false);
                btnRight.setText(getString(R.string.comment_done));
                btnRight.setTextColor(0xFF999999);
            } else {
                int selectGroupCount = checkedGroups.size();
                int selectTopicsCount = this.topics.size() + topicFolders.size();
                int selectAllCount = selectGroupCount + selectTopicsCount;
                btnRight.setEnabled(true);
                btnRight.setText(getString(R.string.comment_done) + "(" + selectAllCount + ")");
                btnRight.setTextColor(0xFF0099FF);
            }
            btnRight.setVisibility(View.VISIBLE);
            // 当选择的超群数发生变化时，通知监听器
            if (selectionListener != null) {
                selectionListener.onSelectedGroupsChanged(checkedGroups);
            }
        } else if (selectMode == 1) {
            btnRight.setVisibility(View.GONE);
        }
    }

    public void setSelectedChangedListener(OnSelectedChangedListener listener) {
        this.selectionListener = listener;
    }

    @Subscribe
    public void completeForward(ForwardCompleteEvent event) {
        getActivity().finish();
    }

    /**
     * The popup is anchored to the title view. Choosing the resource forwards it to the single
     * checked group, choosing topics sends the result, and dismissing clears the picks.
     */
    public final void showPopupDialog() {
        ResourceActionPopup popup = new ResourceActionPopup(titleView, hostActivity);
        popup.setActionListener(new ResourceActionPopup.ActionListener() {

            @Override
            public void onResourceClick() {
                forwardResourceToGroup();
            }

            @Override
            public void onTopicClick() {
                sendResultAndFinish();
            }

            @Override
            public void onDismiss() {
                checkedGroups.clear();
            }

        });
        popup.show();
    }

    /**
     * Orders topics by the string form of their ids, so "10" comes before "9". Topics whose id
     * strings are equal collapse to one entry. The result is a new ArrayList.
     */
    public final List<Topic> sortTopicsById(List<Topic> topics) {
        TreeSet<Topic> sortedSets = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        sortedSets.addAll(topics);
        List<Topic> sortedTopics = new ArrayList<Topic>(sortedSets);
        return sortedTopics;
    }

    /**
     * Works like sortTopicsById: string order of ids, one folder per id string, and a new
     * ArrayList.
     */
    public final List<TopicFolder> sortTopicFoldersById(List<TopicFolder> folders) {
        TreeSet<TopicFolder> sortedSets = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        sortedSets.addAll(folders);
        List<TopicFolder> sortedFolders = new ArrayList<TopicFolder>(sortedSets);
        return sortedFolders;
    }

    /**
     * The casts need ArrayList instances. The field initializers and both sort methods always
     * supply ArrayLists. In choice mode the current picks are passed along so the topic list can
     * show them fixed.
     */
    public final void openTopicRootList(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putBoolean("group_choiceModel", choiceMode);
        if (choiceMode) {
            bundle.putParcelableArrayList("fixedGroupList", (ArrayList<? extends Parcelable>) checkedGroups);
            bundle.putParcelableArrayList("fixedTopicList", (ArrayList<? extends Parcelable>) topics);
            bundle.putParcelableArrayList("fixedTopicFolderList", (ArrayList<? extends Parcelable>) topicFolders);
        }
        FragmentLauncher.startFragmentForResult(getActivity(), TopicSubListFragment.class, bundle, REQUEST_TOPIC_LIST);
    }

    /**
     * Launched without a result code, so nothing comes back to onActivityResult.
     */
    public final void openTopicFolderList(Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(getContext(), FowordTopicFolderListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The searching flag lets only one scan run at a time, so overlapping calls return at once.
     * The keyword is captured up front, and the worker compares it against the live field.
     */
    public final void performSearch() {
        if (searching) {
            return;
        }
        searching = true;
        final String keyword = this.searchKeyword;
        if (StringUtils3.isBlank(keyword)) {
            groups.clear();
            groupAdapter.notifyDataSetChanged();
            searching = false;
        }
        // getActivity() is read here on the calling thread, before the worker starts.
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The first search loads the flat list on the worker thread, and later searches
                // reuse it.
                if (allGroups.isEmpty()) {
                    allGroups.addAll(GroupManager.getInstance(appContext).getAllGroups());
                }
                List<Group> results = new ArrayList<Group>();
                for (Group group : allGroups) {
                    if (group.getIsFolder() == 1) {
                        continue;
                    }

                    // When the keyword changes during a scan, the scan stops and a fresh search is
                    // posted to the main thread after the flag is cleared.
                    if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                        // 搜索关键词已变更，取消此次搜索
                        mainHandler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                searching = false;
                                performSearch();
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }

                    // 名称包含关键词（忽略大小写）
                    if (group.getName().toUpperCase().contains(keyword.toUpperCase())) {
                        results.add(group);
                    }
                }
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        searching = false;
                        // Results replace the list only while the fragment is attached. If the
                        // keyword changed after the scan ended, the search runs again with the new
                        // keyword.
                        if (isAdded()) {
                            emptyPromptView.setVisibility(View.GONE);
                            groups.clear();
                            groups.addAll(results);
                            groupAdapter.notifyDataSetChanged();

                            if (!StringUtils3.isEqual(keyword, searchKeyword)) {
                                // 搜索关键词已变更，重新搜索
                                performSearch();
                            }
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }
}
