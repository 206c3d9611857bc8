/*
 * Runs a search page for picking notice receivers: as the keyword changes it gathers matching
 * people, departments and groups, shows them in one list and, in choice mode, tracks what the user
 * checks. Each keyword goes through searchAfterKeywordChange, which routes it to the pick-config
 * search in handlePickSearch, to the paged person loader in reloadAll, or to the combined
 * background and chat search in searchPersonsLocalAndRemote, which ends by calling reloadAll.
 * Results collect in personResults, departmentResults and groupResults, and refreshList or the
 * roster observer flatten them, in that order, into items, the list the adapter draws. Choices
 * live in selectedPersons, selectedGroups and selectedDepts, with fixed copies taken on attach
 * that can't be unchecked and aren't counted. Coming back from a group-member or department
 * sub-page with RESULT_OK hands all three selections to the host activity and closes it.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.contacts.ui.GroupMemberFragment;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.R;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.contacts.api.CareApi;
import app.social.bean.AttentionItemHolder;
import app.util4.CommonUtils2;

import selection.ContactSelectionCache;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @desc 通知接收人搜索页面
 */
@NBSInstrumented
public class SearchReceiverFragment extends BaseSearchFragment
        implements AdapterView.OnItemClickListener, ContactSelectAdapter.PersonItemListener, ContactSelectAdapter.DeptItemListener {

    public static final String TAG = "SearchReceiverFragment";
    /**
     * Page size for every paged request here; the next page number is the count already held
     * divided by 20, plus 1, so 0 held gives page 1 and 40 held gives page 3.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Id of the single person loader; reloadAll and onLoadFinished destroy it by this id so each
     * request starts a new loader.
     */
    public static final int LOADER_ID = 69;
    /**
     * Request codes checked in onActivityResult: 3 for the friend-validation page opened from
     * onFollowChanged, 5 for the group-member page opened from openGroupMembers.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 3;
    public static final int REQUEST_GROUP_MEMBERS = 5;
    //选择部门之后返回的请求码
    public static final int REQUEST_DEPARTMENTS = 11;

    /**
     * Activity captured in onAttach; it is the context for DAOs and managers and the target of
     * setResult and finish in clearResults.
     */
    public Activity hostActivity;
    public LoaderManager loaderManager;
    public SwipeListView listView;
    public View loadingView;
    public View reloadView;
    public TextView noDataTip;
    /**
     * Built in onAttach over items, the same list that refreshList and the roster observer
     * rebuild, so changes show only after notifyDataSetChanged.
     */
    public ContactSelectAdapter adapter;
    public ContactPersonDao personDao;

    public ContactDepartmentDao departmentDao;
    public PickConfigManager pickConfigManager;
    /**
     * Current search keyword; set only by onQueryChanged with a non-empty query and read by every
     * search path and filter.
     */
    public String keyword9;
    /**
     * Raw mixed list drawn by the adapter: persons first, then departments, then groups.
     */
    public ArrayList items = new ArrayList<>();
    /**
     * Every person appended from server pages, duplicates included; its size sets the page number
     * in reloadAll.
     */
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    /**
     * De-duplicated persons shown in the list; cleared on each keyword change.
     */
    public ArrayList<ContactPersonInfo> personResults = new ArrayList<>();
    /**
     * Persons checked so far; in choice mode this is the list taken from ContactSelectionCache in
     * onAttach, not a copy of it.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    // 通讯录搜索结果的固定被选择项
    public ArrayList<ContactPersonInfo> fixedPersons = new ArrayList<>();
    /**
     * Read from the 'showContacts' argument; in searchAfterKeywordChange it decides between the
     * server loader alone and the combined background and server search.
     */
    public boolean showContacts = false;
    // 是否为选择模式
    public boolean choiceModel = false;
    // 是否管理员，group
    public boolean isManagerGroup;
    // 搜索出来的群搜索结果
    public ArrayList<Group> groupResults = new ArrayList<>();
    // 被选择的群
    public ArrayList<Group> selectedGroups = new ArrayList<>();
    /**
     * Groups preselected on entry, copied from the argument list; toggleGroup leaves these checked
     * and updateSelectionCount subtracts them.
     */
    public ArrayList<Group> fixedGroups = new ArrayList<>();
    // 搜索出来的部门结果
    public List<ContactsDepartmentInfo> departmentResults = new ArrayList<>();
    // 固定选中的部门
    public ArrayList<ContactsDepartmentInfo> fixedDepts = new ArrayList<>();
    // 被选中的部门
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Read from the 'mFrom' argument; loadDepartmentList searches departments only when this
     * differs from CommonConstants.FROM_NONE.
     */
    public int from;
    /**
     * onlyChoicePerson skips group and department loading in the methods that check it;
     * onlyChoiceGroup skips the person loader in reloadAll and makes the local person searches
     * return nothing.
     */
    public boolean onlyChoicePerson;
    public boolean onlyChoiceGroup;
    /**
     * Read from CommonConstants.SOURCE_KEY; any value other than SOURCE_NONE adds the
     * open-contacts department search.
     */
    public int source;
    public int fromNotice;
    public ContactAllViewModel contactAllViewModel;
    /**
     * Unit id and filter passed to searchUnitPersons for person searches outside pick modes; both
     * start empty.
     */
    public String unitFid = "";
    public String unitFilter = "";
    /**
     * Set to true by handlePickSearch when the pick config gives non-empty structure or contact
     * fids; together the two choose the pick-mode search route.
     */
    public boolean hasStructureFids;
    public boolean hasContactFids;
    public String contactFids;
    public NBSTraceUnit _nbs_trace;

    /**
     * 选人来源
     */
    public int fromPick;
    /**
     * Fid lists read from PickConfigManager in handlePickSearch: structureFids go into the roster
     * query, contactFids into the department-scoped person search.
     */
    public String structureFids;
    public NoticeViewModel noticeViewModel;
    /**
     * Handle of the running background person search; a new search cancels it first when it isn't
     * already canceled.
     */
    public BackgroundTaskHandle searchTask;
    public ChatManager chatManager;
    /**
     * Registered with GroupCacheManager in onAttach and removed in onDestroy; each changed group
     * is passed to updateGroupStatus.
     */
    public GroupListener groupObserver = new GroupListener() {

        @Override
        public void onGroupChanged(Group group) {
            updateGroupStatus(group);
        }

    };

    /**
     * Stores the keyword under 'kw' in the new fragment's arguments.
     */
    public static SearchReceiverFragment newInstance(String kw) {
        SearchReceiverFragment fragment = new SearchReceiverFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kw", kw);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets up view models, DAOs and managers, reads the launch arguments, then builds and
     * configures the adapter; this runs before onCreateView, so the adapter exists before
     * initViews attaches it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        contactAllViewModel = new ViewModelProvider(this).get(ContactAllViewModel.class);
        loaderManager = getLoaderManager();
        noticeViewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        departmentDao = ContactDepartmentDao.getInstance(activity);
        personDao = ContactPersonDao.getInstance(activity);
        chatManager = ChatManager.getInstance(activity);
        pickConfigManager = PickConfigManager.getInstance(activity);
        // Undone in onDestroy, so group updates reach this fragment for as long as it is attached.
        GroupCacheManager.getInstance().registerObserver(groupObserver);
        Bundle bundle = getArguments();
        // Without arguments every flag keeps its default false or 0 and nothing is preselected.
        if (bundle != null) {
            source = bundle.getInt(CommonConstants.SOURCE_KEY, 0);
            // 是否显示发现的联系人
            showContacts = bundle.getBoolean("showContacts", false);
            choiceModel = bundle.getBoolean("choiceModel", false);
            isManagerGroup = bundle.getBoolean("isManagerGroup", false);
            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);
            onlyChoiceGroup = bundle.getBoolean("onlyChoiceGroup", false);
            LogFacade.createWriter().getLogger().i(TAG, "onAttach cp=" + onlyChoicePerson + ",cg=" + onlyChoiceGroup + ",mg=" + isManagerGroup + ",sc=" + showContacts);
            ArrayList<Group> groupsList = bundle.getParcelableArrayList("selectedGroupItems");
            if (groupsList != null) {
                // The selection list is the argument list itself while the fixed list is a
                // separate copy, so later toggles change only selectedGroups; with 2 preselected
                // groups fixedGroups stays at 2 while the user adds a third.
                selectedGroups = groupsList;
                fixedGroups = new ArrayList<>(groupsList);
            }
            ArrayList<ContactsDepartmentInfo> deptsList = bundle.getParcelableArrayList("selectedDeptItems");
            if (deptsList != null) {
                selectedDepts = deptsList;
                fixedDepts = new ArrayList<>(deptsList);
            }
            from = bundle.getInt("mFrom", 0);
            fromPick = bundle.getInt("fromPick", 0);
            fromNotice = bundle.getInt("fromNotice", 0);
        }
        // The adapter holds items by reference; later code refills items and calls
        // notifyDataSetChanged instead of giving it a new list.
        adapter = new ContactSelectAdapter(getActivity(), items);
        adapter.setKeyword(keyword9);
        adapter.setShowContacts(showContacts);
        adapter.setChoiceModel(choiceModel);
        adapter.setFrom(from);
        // Persons are preselected only in choice mode, and from the shared selection cache rather
        // than from the arguments.
        if (choiceModel) {
            // 为选择模式，将选中结果传递过去
            ArrayList<ContactPersonInfo> paramSelectedItems = ContactSelectionCache.getSelectedPersons(true);
            if (paramSelectedItems != null) {
                selectedPersons = paramSelectedItems;
                fixedPersons = new ArrayList<>(paramSelectedItems);
            }
            adapter.setSelectedPersons(selectedPersons);
            adapter.setSelectedFixedPersons(fixedPersons);
        }
        // Department state is handed to the adapter even outside choice mode; group checks reach
        // it through pickerListener.
        adapter.setSelectedDeptIds(fixedDepts);
        adapter.setSelectedDeptsAll(selectedDepts);
        adapter.setPersonItemListener(this);
        adapter.setDeptItemListener(this);
        adapter.setSelectorCallbacks(pickerListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates the search layout with no parent and wires it through initViews; the calls around
     * it are tracing hooks for view creation.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(com.elnoren.study.contacts.R.layout.fragment_search_person, null);
        initViews(v);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onAttach, so the group cache stops calling into this
        // fragment.
        GroupCacheManager.getInstance().unregisterObserver(groupObserver);
    }

    /**
     * Dispatches a tap by the item's type; the tracing exit call runs on every path, including the
     * early return for folder rows.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object selectedItem = parent.getItemAtPosition(position);
        if (selectedItem instanceof ContactPersonInfo) {
            ContactPersonInfo contactInfo = (ContactPersonInfo) selectedItem;
            // The cast is needed because toggleContactCheck works on the row's checkBox field.
            if (choiceModel && view instanceof FriendItemView) {
                // 点击进行选择/取消选择
                toggleContactCheck(contactInfo, (FriendItemView) view);
            }
            // clearSelection comes from the base class and runs after every person tap, in choice
            // mode or not.
            clearSelection();

        } else if (selectedItem instanceof ContactsDepartmentInfo) {
            //小标题点击事件不相应

        } else if (selectedItem instanceof Group) {
            Group group = (Group) selectedItem;
            // 屏蔽我的班级和我的团队点击标题的事件
            if (group.getIsFolder() == 1) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            if (choiceModel && onlyChoiceGroup) {
                // 只选择群组
                onGroupChecked(group);
            } else {
                if (!choiceModel) {
                    // 打开群组详情
                    openGroupMembers(group);
                } else {
                    // 选择群成员或切换群组选择状态
                    if (isGroupSelected(group)) {
                        // An already selected group is unchecked by the tap; an unselected one
                        // opens its member page, so members are picked there instead of checking
                        // the whole group.
                        onGroupChecked(group);
                    } else {
                        openGroupMembers(group);
                    }
                }
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Opens friend validation for this person, passing the inverse of the new follow state; the
     * answer returns under REQUEST_VALIDATE_FRIEND.
     */
    @Override
    public void onFollowChanged(final ContactPersonInfo contactInfo, final boolean followed) {
        ValidateFriendActivity.startByUid(hostActivity, REQUEST_VALIDATE_FRIEND, contactInfo.getUid(), !followed);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful validation redraws the rows; any other result leaves them as they
        // were.
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_GROUP_MEMBERS) {
            // 小组人员返回的id列表
            if (resultCode == Activity.RESULT_OK) {
                // The member page hands persons back through ContactSelectionCache and groups
                // through the intent; a missing list keeps the current selection.
                ArrayList<ContactPersonInfo> pickedItems = ContactSelectionCache.getSelectedPersons(true);
                ArrayList<Group> groupList = data.getParcelableArrayListExtra("selectedGroupItems");
                if (pickedItems != null) {
                    selectedPersons = pickedItems;
                }
                if (groupList != null) {
                    selectedGroups = groupList;
                }
                // clearResults hands all selections to the host and finishes it, so confirming a
                // sub-page also closes this search page.
                clearResults();
            }
        } else if (requestCode == REQUEST_DEPARTMENTS) {
            // 部门返回结果处理
            if (resultCode == Activity.RESULT_OK) {
                // Same hand-back as the group-member case, with departments from the intent in
                // place of groups.
                ArrayList<ContactPersonInfo> pickedItems = ContactSelectionCache.getSelectedPersons(true);
                ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
                if (pickedItems != null) {
                    selectedPersons = pickedItems;
                }
                if (deptList != null) {
                    selectedDepts = deptList;
                }
                clearResults();
            }
        }
    }

    /**
     * 初始化View
     */
    public final void initViews(final View v) {
        // ListView
        listView = v.findViewById(com.elnoren.mobile.R.id.listView);
        // 全屏进度条
        loadingView = v.findViewById(com.elnoren.mobile.R.id.pbWait);
        reloadView = v.findViewById(com.elnoren.mobile.R.id.viewReload);
        noDataTip = v.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        noDataTip.setText(R.string.common_no_search_result);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Scrolling to the next page calls loadGroups only when checkFeatureEnabled returns true.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                if (checkFeatureEnabled()) {
                    loadGroups();
                }
            }
        });
        // The adapter built in onAttach is attached here; the first count shown on a fresh page is
        // 0, because each selected list then equals its fixed copy.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        updateSelectionCount();
    }

    public final boolean checkFeatureEnabled() {
        // 比较结果未被使用，该功能始终关闭
        StringUtils3.isEqual(AccountManager.getInstance().getAccount().getFid(), "1385");
        return false;
    }

    /**
     * 本地匹配联系人
     */
    public boolean matchesPerson(final ContactPersonInfo personInfo, final String keyword9) {
        // Name, full pinyin and short pinyin are matched for any keyword, phone and email only for
        // keywords longer than 3 characters: '1380' can hit a phone number, '138' can't.
        if (containsKeyword(personInfo.getName(), keyword9)) {
            return true;
        } else if (containsKeyword(personInfo.getFullpinyin(), keyword9)) {
            return true;
        } else if (containsKeyword(personInfo.getSimplepinyin(), keyword9)) {
            return true;
        } else if (keyword9.length() > 3) {
            // 手机号码和邮箱地址只在3位以上时才开始关联搜索
            if (containsKeyword(personInfo.getPhone(), keyword9)) {
                return true;
            }
            if (containsKeyword(personInfo.getEmail(), keyword9)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds every entry to loadedPersons, nulls and duplicates included, then adds to personResults
     * only non-null persons not already there by equalsPerson; for [A, A, null] with A already
     * shown, loadedPersons grows by 3 and personResults by 0.
     */
    public final void appendSearchResultsUnique(final List<ContactPersonInfo> personInfos) {
        loadedPersons.addAll(personInfos);
        for (ContactPersonInfo personInfo : personInfos) {
            if (personInfo == null) {
                continue;
            }
            boolean exist = false;
            for (ContactPersonInfo pi : personResults) {
                if (equalsPerson(personInfo, pi)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                personResults.add(personInfo);
            }
        }
    }

    /**
     * 添加用户信息
     */
    public final void appendSearchResults(final List<ContactPersonInfo> pickedItems) {
        // Same as appendSearchResultsUnique except that each non-null person, duplicate or not,
        // gets type 11 before the duplicate check decides whether it is added.
        loadedPersons.addAll(pickedItems);
        for (ContactPersonInfo personInfo : pickedItems) {
            if (personInfo == null) {
                continue;
            }
            boolean exist = false;
            for (ContactPersonInfo pi : personResults) {
                if (equalsPerson(personInfo, pi)) {
                    exist = true;
                    break;
                }
            }
            personInfo.setType(11);
            if (!exist) {
                personResults.add(personInfo);
            }
        }
    }

    /**
     * 通过缓存还是远程账号检索
     */
    public final void reloadAll() {
        // Group-only mode loads no persons: it ends the pull-refresh, loads departments, then
        // searches groups on the server for managers or filters local groups otherwise.
        if (onlyChoiceGroup) {
            listView.onRefreshComplete();
            loadDepartmentList();
            if (isManagerGroup) {
                searchGroupsRemote();
            } else {
                loadPickerData();
            }
            return;
        }
        // initLoader returns an existing loader with this id along with its old arguments, so the
        // loader is destroyed first for the new URL to take effect.
        loaderManager.destroyLoader(LOADER_ID);
        // 只有第一页显示boading
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        // 20 loaded persons give page 2 and 0 give page 1; searchAfterKeywordChange empties
        // loadedPersons, so a new keyword starts at page 1.
        int page = loadedPersons.size() / PAGE_SIZE + 1;
        String url = ApiUrls.searchUserWithCountUrl(keyword9, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new PersonLoaderCallbacks());
    }

    /**
     * EventBus handler, active between onStart and onStop; any follow change redraws the rows.
     */
    @Subscribe
    public void updateFollowState(AttentionItemHolder attentionItemHolder) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 展示数据和搜索数据同时实现
     */
    public final void searchPersonsLocalAndRemote() {
        // Runs the person query as a background job, then in the callback merges it with
        // chat-matched contacts, filters local groups and calls reloadAll for the server pages.
        loadingView.setVisibility(View.VISIBLE);
        // Both lists start empty and are filled only in the callback; they wrap plain ArrayLists
        // in synchronized views.
        List<ContactPersonInfo> totalResults = Collections.synchronizedList(new ArrayList<>());
        List<ContactPersonInfo> chatResults = Collections.synchronizedList(new ArrayList<>());
        // A search still running for an earlier keyword is canceled before the new one is
        // submitted.
        if (searchTask != null && !searchTask.isCanceled()) {
            searchTask.cancel();
        }
        searchTask = JobFactory.createBatchJob().submit(new BackgroundWork<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                List<ContactPersonInfo> personList = new ArrayList<>();
                // Pick modes 1 and 2 search persons within the configured contact fids, other
                // modes search friends by keyword; in group-only mode the first returns an empty
                // list and the second null.
                if ((fromPick == 1 || fromPick == 2)) {
                    //来自选人页面,校方通讯录
                    personList = searchPersonsWithFids(keyword9, contactFids);
                } else {
                    personList = searchPersonsOnline(keyword9);
                }
                return personList;
            }
        });
        searchTask.enqueue(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> listSearchContactAll) {
                //过滤出 部门列表信息
                loadDepartmentList();
                List<ContactPersonInfo> departPersonList = new ArrayList<ContactPersonInfo>();
                // Pick-mode rows are taken as they are; other rows pass through
                // UnitDeptCountManager, which returns the list with department descriptions
                // filled.
                if ((fromPick == 1 || fromPick == 2) && listSearchContactAll != null) {
                    departPersonList.addAll(listSearchContactAll);
                } else {
                    UnitDeptCountManager departmentManager = UnitDeptCountManager.getInstance(hostActivity);
                    departPersonList = departmentManager.fillDeptDescriptions(listSearchContactAll);
                }
                if (departPersonList != null && !departPersonList.isEmpty()) {
                    totalResults.addAll(departPersonList);
                }
                List<ContactPersonInfo> personlist = new ArrayList<>();
                if (departPersonList != null) {
                    personlist.addAll(departPersonList);
                }
                // totalResults is sorted against the keyword before chat contacts are put in front
                // of it.
                UserLoadManager.getInstance(hostActivity).sortPersons(totalResults, keyword9);
                if (!onlyChoiceGroup) {
                    List<ContactPersonInfo> searchResult = chatManager.searchContacts(keyword9);
                    if (searchResult != null && !searchResult.isEmpty()) {
                        chatResults.addAll(searchResult);
                    }
                    // personResults is rebuilt from scratch: chat matches first, then each
                    // searched person not equal to a chat match; chat [B] with searched [A, B]
                    // gives [B, A].
                    personResults.clear();
                    if (chatResults != null && !chatResults.isEmpty()) {
                        for (int i = 0; i < totalResults.size(); i++) {
                            boolean isPersonLocal = false;
                            for (int j = 0; j < chatResults.size(); j++) {
                                ContactPersonInfo personInfo = totalResults.get(i);
                                if (chatResults.get(j) instanceof ContactPersonInfo) {
                                    ContactPersonInfo person = chatResults.get(j);
                                    if (equalsPerson(person, personInfo)) {
                                        isPersonLocal = true;
                                        break;
                                    }
                                }
                            }
                            if (!isPersonLocal) {
                                chatResults.add(totalResults.get(i));
                            }
                        }
                        personResults.addAll(chatResults);
                    } else {
                        personResults.addAll(totalResults);
                    }
                }
                // Local groups are filtered only for non-managers and only when the cached list is
                // non-empty; managers get groups from searchGroupsRemote once the loader started
                // by reloadAll finishes.
                if (!onlyChoicePerson) {
                    List<Group> groupList = GroupManager.getInstance(getActivity()).getAllGroups();
                    if (groupList != null && groupList.size() > 0 && !isManagerGroup) {
                        filterGroupsAndRefresh(groupList);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadingView.setVisibility(View.GONE);
                // reloadAll then runs the paged server search, or the group-only route when
                // onlyChoiceGroup is set.
                reloadAll();
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                if (items.isEmpty()) {
                    noDataTip.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    /**
     * 合并选人过来的结果
     */
    public final void mergePickResults() {
        // Runs only when both fid kinds are configured: the fid-scoped person search runs again
        // and its rows go first, and each current personResults entry is kept only if none of
        // those rows shares its puid. Rows [P1, P2] with current [P2, P3] give [P1, P2, P3], where
        // P2 is the newly searched copy.
        if (hasContactFids && hasStructureFids) {
            //涉及到搜索的处理,加载选人网络服务结果
            List<ContactPersonInfo> serverResult = searchPersonsWithFids(keyword9, contactFids);
            List<ContactPersonInfo> personlist = new ArrayList<>();
            personlist.addAll(serverResult);
            List<ContactPersonInfo> totalResults = new ArrayList<>();
            List<ContactPersonInfo> localResults = new ArrayList<>();
            localResults.addAll(personResults);
            List<ContactPersonInfo> serverResults = new ArrayList<>();
            if (!personlist.isEmpty()) {
                serverResults.addAll(personlist);
                totalResults.addAll(personlist);
            }
            for (int i = 0; i < localResults.size(); i++) {
                boolean isPersonLocal = false;
                ContactPersonInfo personInfo = localResults.get(i);
                for (int j = 0; j < serverResults.size(); j++) {
                    ContactPersonInfo person = serverResults.get(j);
                    if (TextUtils.equals(person.getPuid(), personInfo.getPuid())) {
                        isPersonLocal = true;
                        break;
                    }
                }
                if (!isPersonLocal) {
                    totalResults.add(localResults.get(i));
                }
            }
            personResults.clear();
            personResults.addAll(totalResults);
        }
    }

    /**
     * Returns a LiveData that receives one value: the response body on HTTP success, or null when
     * offline, on an unsuccessful response or on failure.
     */
    public final LiveData<TMsgList2<TList<ContactPersonInfo>>> searchRosterUsers(int page) {

        MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        boolean isNetworkAvailable = CommonUtils2.isNetworkAvailable(hostActivity);
        // When offline, null is posted so that observers are still called and can finish loading.
        if (!isNetworkAvailable) {
            LogFacade.createWriter().getLogger().w(TAG, "searchRosterUser4Client NetworkNotConnected,return");
            liveData.postValue(null);
            return liveData;
        }

        // The query scopes the roster search to structureFids and the signed-in account's puid,
        // with the keyword and the page, which starts at 1; the other parameters go empty.
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("fid", "");
        queryMap.put("fids", structureFids);
        queryMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
        queryMap.put("keyword", keyword9);
        queryMap.put("deptId", "");
        queryMap.put("includeSub", "");
        queryMap.put("queryVisible", "");
        queryMap.put("page", Integer.toString(page));
        queryMap.put("serviceId", "");
        queryMap.put("searchMode", "1");
        queryMap.put("scrollId", "");

        RetrofitProvider.createTokenRetrofit("https://structureyd.example/")
                .create(CareApi.class)
                .searchRosterUsersForClient(queryMap)
                .enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {

                    @Override
                    public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                        // A response that is not successful posts null, as a failure does.
                        if (response.isSuccessful()) {
                            // body() may itself be null; the observer in loadSearchedPersons
                            // treats a null value the same way as a failure.
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable t) {
                        LogFacade.createWriter().getLogger().e(TAG, "searchRosterUser4Client t=" + t);
                        liveData.postValue(null);
                    }
                });

        return liveData;
    }


    /**
     * 按关键字过滤群组并刷新列表
     */
    public final void filterGroupsAndRefresh(List<Group> groupList) {
        // With an empty keyword it returns at once, leaving groupResults and the list as they
        // were.
        if (StringUtils3.isEmpty(keyword9)) {
            return;
        }
        // Filters a copy, so the caller's list is untouched; the match is a case-sensitive
        // substring test on the name, so 'Math' keeps 'Math 101' but not 'math club'.
        List<Group> groupsTem = new ArrayList<>(groupList);
        if (groupResults != null && groupResults.size() > 0) {
            groupResults.clear();
        }
        if (groupsTem.size() > 0) {
            for (Group group : groupsTem) {
                if (group.getName().contains(keyword9)) {
                    groupResults.add(group);
                }
            }
        }
        // Rebuilds items from all three result lists, so the persons and departments shown beside
        // the groups are whatever those lists hold now.
        refreshList();
    }

    /**
     * 按关键字过滤群组，不刷新列表
     */
    public final void filterGroups(List<Group> groupList) {
        // Same filter as filterGroupsAndRefresh without the redraw; loadGroups uses it because
        // loadSearchedPersons adds groupResults to items itself on the last page.
        if (StringUtils3.isEmpty(keyword9)) {
            return;
        }
        List<Group> groupsTem = new ArrayList<>(groupList);
        if (groupResults != null && groupResults.size() > 0) {
            groupResults.clear();
        }
        if (groupsTem.size() > 0) {
            for (Group group : groupsTem) {
                if (group.getName().contains(keyword9)) {
                    groupResults.add(group);
                }
            }
        }
    }

    /**
     * 加载群组
     */
    public final void loadGroups() {
        // Person-only mode skips groups and goes straight to the paged person search.
        if (onlyChoicePerson) {
            loadSearchedPersons(keyword9);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        List<Group> groupList = GroupManager.getInstance(getActivity()).getAllGroups();
        // Non-managers use the cached groups; managers, or an empty cache, start a group load
        // whose success runs the same filter and person search, while a failed load only hides the
        // spinner.
        if (groupList != null && groupList.size() > 0 && !isManagerGroup) {
            loadingView.setVisibility(View.GONE);
            filterGroups(groupList);
            loadSearchedPersons(keyword9);
        } else {
            GroupManager.GroupLoadListener loadListener = new GroupManager.GroupLoadListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoaded(final boolean success, final String errorMsg) {
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        List<Group> groups = GroupManager.getInstance(getActivity()).getAllGroups();
                        filterGroups(groups);
                        loadSearchedPersons(keyword9);
                    }
                }
            };
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), loadListener);
        }
    }

    @Override
    public void onQueryChanged(final String query) {
        if (!StringUtils3.isEmpty(query)) {
            keyword9 = query;
            adapter.setKeyword(query);
            searchAfterKeywordChange();
        }
    }

    /**
     * 搜索群组
     */
    public final void searchGroupsRemote() {
        // Fetches one page of up to PAGE_SIZE groups matching the keyword; a successful response
        // with result 1 replaces groupResults and redraws the whole list.
        if (onlyChoicePerson) {
            return;
        }
        noticeViewModel.getGroupList(100, 0, keyword9, 1, PAGE_SIZE).observe(this, new Observer<Resource2<TDataList<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataList<Group>> tDataListResource2) {
                if (tDataListResource2.isSuccess()) {
                    TDataList<Group> data = tDataListResource2.data;
                    if (data != null && data.getResult() == 1) {
                        List<Group> groupList = data.getData().getList();
                        groupResults.clear();
                        if (groupList != null) {
                            groupResults.addAll(groupList);
                        }
                        refreshList();
                    }
                }
            }
        });
    }

    /**
     * 群组中的人员
     */
    public final void openGroupMembers(final Group group) {
        // getArguments returns this fragment's own bundle, so the extra keys are written into it
        // and stay there, and 'kw' is removed from it before it is passed on; the member page
        // answers under REQUEST_GROUP_MEMBERS.
        Bundle args = getArguments();
        args.putString("groupId", group.getId());
        args.putBoolean("choiceModel", choiceModel);
        args.putParcelableArrayList("selectedItems", selectedPersons);
        args.putParcelableArrayList("selectedGroupItems", selectedGroups);
        args.remove("kw");
        FragmentLauncher.startFragmentForResultFromFragment(this, GroupMemberFragment.class, args, REQUEST_GROUP_MEMBERS);
    }

    /**
     * 点击以后执行方法
     */
    public void onGroupChecked(final Group group) {
        // Shared by item taps and the adapter's group checkbox through pickerListener; redraws and
        // recounts after the toggle.
        toggleGroup(group);
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Department checkbox callback from the adapter; same toggle, redraw and recount as for
     * groups.
     */
    @Override
    public void onDeptSelected(final ContactsDepartmentInfo deptInfo) {
        toggleDepartment(deptInfo);
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Counts only what was added on this page, selected minus fixed for each kind: 3 persons with
     * 1 fixed, 2 groups both fixed and 1 department with none fixed give 2 + 0 + 1 = 3.
     */
    public final void updateSelectionCount() {
        int count = selectedPersons.size() - fixedPersons.size() + selectedGroups.size() - fixedGroups.size()
                + selectedDepts.size() - fixedDepts.size();
        updateSubmitButton(null, count);
    }

    /**
     * Groups are compared by id: a fixed group is left as it is, a selected one is removed and any
     * other is added.
     */
    public final void toggleGroup(Group group) {
        if (group == null) {
            return;
        }
        // 判断是否固定项，固定项无法手动取消
        for (Group g : fixedGroups) {
            if (g != null && StringUtils3.isEqual(g.getId(), group.getId())) {
                return;
            }
        }

        for (Group g : selectedGroups) {
            if (g != null && StringUtils3.isEqual(g.getId(), group.getId())) {
                // Returning right after remove ends the for-each loop, which would otherwise throw
                // ConcurrentModificationException on its next step because the list changed under
                // it.
                selectedGroups.remove(g);
                return;
            }
        }
        selectedGroups.add(group);
    }

    /**
     * Same id-based rules as toggleGroup, applied to departments.
     */
    public final void toggleDepartment(ContactsDepartmentInfo deptInfo) {
        if (deptInfo == null) {
            return;
        }
        for (ContactsDepartmentInfo d : fixedDepts) {
            if (d != null && StringUtils3.isEqual(d.getId(), deptInfo.getId())) {
                return;
            }
        }

        for (ContactsDepartmentInfo d : selectedDepts) {
            if (d != null && StringUtils3.isEqual(d.getId(), deptInfo.getId())) {
                selectedDepts.remove(deptInfo);
                return;
            }
        }
        selectedDepts.add(deptInfo);
    }

    /**
     * 选择/取消选择联系人
     */
    public final void toggleContactCheck(final ContactPersonInfo personInfo, FriendItemView view) {
        // Fixed persons stay checked; otherwise the row's checkbox state, not the selection list,
        // decides whether this tap adds or removes, and the row is restyled directly without
        // redrawing the adapter.
        if (personInfo == null) {
            return;
        }
        if (choiceModel) {
            // 判断是否固定项，固定项无法手动取消
            if (fixedPersons != null && fixedPersons.size() > 0) {
                for (int i = 0; i < fixedPersons.size(); i++) {
                    if (equalsPerson(personInfo, fixedPersons.get(i))) {
                        return;
                    }
                }
            }
            if (view.checkBox.isChecked()) {
                view.checkBox.setChecked(false);
                view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                // Only the first selected entry equal to this person is removed.
                for (int i = 0; i < selectedPersons.size(); i++) {
                    if (equalsPerson(personInfo, selectedPersons.get(i))) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                view.checkBox.setChecked(true);
                view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(personInfo);
            }
            updateSelectionCount();
        }
    }

    /**
     * Compares by group id and ignores null entries; a null group counts as not selected.
     */
    public final boolean isGroupSelected(final Group group) {
        if (group == null) {
            return false;
        }
        for (Group g : selectedGroups) {
            if (g != null && StringUtils3.isEqual(g.getId(), group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe wrapper around ContactPersonInfo.equals: a null on either side gives false, so
     * null entries never match.
     */
    public final boolean equalsPerson(final ContactPersonInfo info1, final ContactPersonInfo info2) {
        if (info1 == null || info2 == null) {
            return false;
        }
        return info1.equals(info2);
    }

    // 列表中已有该联系人且其puid为空时，用新数据替换，并保留原来的最后阅读时间和类型
    public final boolean replacePersonInList(final List<ContactPersonInfo> personList, final ContactPersonInfo personInfo) {
        // Returns true whenever the list already holds an equal person, replaced or not, and false
        // when it is absent, leaving the list unchanged; the new object goes back at the same
        // index, so the order is kept.
        int index = personList.indexOf(personInfo);
        if (index > -1) {
            ContactPersonInfo existing = personList.get(index);
            if (!StringUtils3.isEmpty(existing.getPuid())) {
                return true;
            }
            personList.remove(index);
            personInfo.setLastReadTime(existing.getLastReadTime());
            personInfo.setType(existing.getType());
            personList.add(index, personInfo);
            return true;
        }
        return false;
    }

    /**
     * Strips spaces from the source only, not from the keyword, then does a case-sensitive
     * substring test: 'Li Ming' matches 'LiM' but not 'Li M'; a null or empty source gives false.
     */
    public final boolean containsKeyword(final String srcStr, final String keyword) {
        if (StringUtils3.isEmpty(srcStr)) {
            return false;
        }
        if (srcStr.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * 更新群的状态，判断是否已经加入群了
     */
    public final void updateGroupStatus(Group group) {
        // Groups are matched by bbsid here, not by id as elsewhere; only a changed join status
        // copies join status and member count, and only the first match is updated.
        if (group == null) {
            return;
        }
        for (Parcelable item : groupResults) {
            if (item instanceof Group) {
                Group g = (Group) item;
                if (StringUtils3.isEqual(g.getBbsid(), group.getBbsid())
                        && g.getStatus_join() != group.getStatus_join()) {
                    g.setStatus_join(group.getStatus_join());
                    g.setMem_count(group.getMem_count());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Hands the selections back: copies names onto selected groups, puts persons, departments and
     * groups into the result intent and finishes the host activity with RESULT_OK.
     */
    @Override
    public void clearResults() {
        Intent resultIntent = new Intent();
        // Each selected group takes the name of the search result with the same id, so a group
        // picked here goes back with the name shown in the list.
        for (Group g : selectedGroups) {
            if (g == null) {
                continue;
            }
            for (Parcelable item : groupResults) {
                if (item instanceof Group) {
                    Group gi = (Group) item;
                    if (StringUtils3.isEqual(g.getId(), gi.getId())) {
                        g.setName(gi.getName());
                        break;
                    }
                }
            }
        }
        resultIntent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        resultIntent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        resultIntent.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
        hostActivity.setResult(Activity.RESULT_OK, resultIntent);
        hostActivity.finish();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Callbacks for the paged server person search started by reloadAll; each finished load
     * destroys the loader so the next request starts a new one.
     */
    public final class PersonLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(final int id, final Bundle args) {
            // Only LOADER_ID is served; any other id gets null.
            if (id == LOADER_ID) {
                return new DataListLoader<ContactPersonInfo>(hostActivity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(final Loader<TDataList<ContactPersonInfo>> loader, final TDataList<ContactPersonInfo> data) {
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            listView.hideFooterTip();
            listView.onRefreshComplete();

            // Only result 1 appends persons and goes on to departments and groups; any other
            // result just stops the spinner and refresh, and the list is redrawn through
            // searchGroupsRemote or loadPickerData.
            if (data.getResult() == 1) {
                appendSearchResults(data.getData().getList());
                loadDepartmentList();
                if (isManagerGroup) {
                    // 群组搜索
                    searchGroupsRemote();
                } else {
                    // 本地群组过滤
                    loadPickerData();
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<TDataList<ContactPersonInfo>> loader) {

        }
    }

    /**
     * Flattens the result lists into items in a fixed order, persons then departments then groups,
     * and shows the no-data tip when all three are empty; the end-of-list footer is posted to run
     * 100 ms later.
     */
    public final void refreshList() {
        items.clear();
        items.addAll(this.personResults);
        items.addAll(departmentResults);
        items.addAll(groupResults);
        adapter.notifyDataSetChanged();
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                listView.updateFooterTip(true, hostActivity.getResources().getString(com.elnoren.mobile.R.string.list_end));
                NBSRunnableInstrumentation.sufRunMethod(this);
            }

        }, 100);
        if (items.isEmpty()) {
            noDataTip.setText(getString(R.string.common_no_search_result));
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * 对人员优先展示最近聊过的人
     */
    public final void prioritizeRecent(List<ContactPersonInfo> personList) {
        // Puts every chat-matched contact first, even ones not in personList, then the persons
        // whose puid no chat contact has: persons [A, B, C] with chat [B, D] give [B, D, A, C].
        // With no chat matches the list is left unchanged.
        List<ContactPersonInfo> prioritizeList = chatManager.searchContacts(keyword9);
        List<ContactPersonInfo> remainList = new ArrayList<>();
        if (prioritizeList != null && !prioritizeList.isEmpty()) {
            for (int i = 0; i < personList.size(); i++) {
                ContactPersonInfo personInfo = personList.get(i);
                boolean used = false;
                for (int j = 0; j < prioritizeList.size(); j++) {
                    if (TextUtils.equals(prioritizeList.get(j).getPuid(), personInfo.getPuid())) {
                        used = true;
                        break;
                    }
                }
                if (!used) {
                    remainList.add(personInfo);
                }
            }
            personList.clear();
            personList.addAll(prioritizeList);
            personList.addAll(remainList);
        }
    }

    /**
     * 处理人员
     */
    public final void fillPersonPics(List<ContactPersonInfo> personInfo) {
        // Marks each non-null person with type 201 and, when it has no picture but has a puid,
        // builds one from photoUrlFormat with the puid in place of %s.
        for (int i = 0; i < personInfo.size(); i++) {
            ContactPersonInfo contactPersonInfo = personInfo.get(i);
            if (contactPersonInfo != null) {
                contactPersonInfo.setType(201);
            }
            // Null entries are skipped here as well.
            if (contactPersonInfo != null && StringUtils3.isEmpty(contactPersonInfo.getPic())) {
                if (!StringUtils3.isEmpty(contactPersonInfo.getPuid())) {
                    contactPersonInfo.setPic(String.format(photoUrlFormat, contactPersonInfo.getPuid()));
                }
            }
        }
    }

    // 头像地址格式
    public String photoUrlFormat = "https://photo.example/p/%s_80";

    /**
     * Loads notice (fromPick 1) or mail (fromPick 2) fid lists from PickConfigManager, then
     * routes: both kinds, or structure fids alone, go through loadGroups to the roster search,
     * contact fids alone go to searchPersonsLocalAndRemote, and neither starts no search.
     */
    public final void handlePickSearch() {
        if (fromPick == 1) {
            contactFids = pickConfigManager.getNoticeContactFids();
            structureFids = pickConfigManager.getNoticeStructureFids();
        } else if (fromPick == 2) {
            contactFids = pickConfigManager.getMailContactFids();
            structureFids = pickConfigManager.getMailStructureFids();
        }
        if (!StringUtils3.isEmpty(contactFids)) {
            hasContactFids = true;
        }
        if (!StringUtils3.isEmpty(structureFids)) {
            hasStructureFids = true;
        }
        LogFacade.createWriter().getLogger().i(TAG, "handlePickSearch c=" + hasContactFids + ",s=" + hasStructureFids + ",fp=" + fromPick);
        if (hasContactFids && hasStructureFids) {
            loadGroups();
        } else if (hasContactFids) {
            searchPersonsLocalAndRemote();

        } else if (hasStructureFids) {
            loadGroups();
        }
    }

    /**
     * Entry point for each new keyword: clears the person lists so paging restarts at page 1, then
     * takes the pick-config route, the server loader when contacts aren't shown, or the combined
     * background and server search when they are.
     */
    public final void searchAfterKeywordChange() {
        loadedPersons.clear();
        personResults.clear();
        listView.hideFooterTip();
        // hasListener comes from the base class; when it is set, an empty keyword stops here after
        // the lists are cleared.
        if (hasListener && StringUtils3.isEmpty(keyword9)) {
            return;
        }
        //进入选人的处理逻辑中
        if (fromPick == 1 || fromPick == 2) {
            handlePickSearch();
        } else {
            if (checkFeatureEnabled()) {
                if (noDataTip != null) {
                    noDataTip.setVisibility(View.GONE);
                }
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadGroups();
            } else {
                if (!showContacts) {
                    reloadAll();
                } else {
                    searchPersonsLocalAndRemote();
                }
            }
        }
    }

    /**
     * 加载部门数据
     */
    public final void loadDepartmentList() {
        // Runs only when from isn't FROM_NONE and persons aren't the only choice; it clears
        // departmentResults and refills it with the open-contacts matches, when source isn't
        // SOURCE_NONE, followed by the local department matches.
        if (CommonConstants.FROM_NONE != from && !onlyChoicePerson) {
            departmentResults.clear();
            List<ContactsDepartmentInfo> searchDepartList = null;
            if (source != CommonConstants.SOURCE_NONE) {
                searchDepartList = departmentDao.searchOpenContacts(keyword9);
            }
            if (searchDepartList == null) {
                searchDepartList = new ArrayList<>();
            }
            List<ContactsDepartmentInfo> searchDepartList2 = departmentDao.searchContacts(keyword9, false);
            searchDepartList.addAll(searchDepartList2);
            if (searchDepartList != null && searchDepartList.size() > 0) {
                departmentResults.addAll(searchDepartList);
            }
        }
    }

    /**
     * 从远程获取联系人
     */
    public final void loadSearchedPersons(final String keyword) {
        // Requests one page of persons and rebuilds items from the answer; the page counts what
        // personResults already holds, so 20 held asks for page 2.
        if (hasListener && StringUtils3.isEmpty(keyword9)) {
            return;
        }
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        int page = personResults.size() / PAGE_SIZE + 1;
        LiveData<TMsgList2<TList<ContactPersonInfo>>> call;
        // Pick modes use the roster request from searchRosterUsers; other modes use the unit
        // person search of the contacts view model.
        if (fromPick == 1 || fromPick == 2) {
            call = searchRosterUsers(page);
        } else {
            call = contactAllViewModel.searchUnitPersons(unitFid, "", keyword, page, PAGE_SIZE, "" + unitFilter);
        }
        call.observe(this, new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> tMsgList2) {
                // A null value or a result other than 1 skips the rebuild and only stops the
                // spinner and refresh below.
                if (tMsgList2 != null && tMsgList2.getResult() == 1) {
                    if (tMsgList2.getData() != null && !tMsgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> personInfos = tMsgList2.getData().getList();
                        fillPersonPics(personInfos);
                        personResults.addAll(personInfos);
                        // Passing through a HashSet drops duplicates by equals and hashCode but
                        // loses the order; sortPersons then gives the list a new order by the
                        // keyword.
                        personResults = new ArrayList<>(new HashSet(personResults));
                    }
                    // 处理选人传递过来的结果
                    mergePickResults();
                    UserLoadManager.getInstance(getContext()).sortPersons(personResults, keyword);
                    //对最近联系人匹配过的人进行置顶操作
                    prioritizeRecent(personResults);
                    items.clear();
                    items.addAll(personResults);
                    // If getData() is null while the result is 1, there are no further pages.
                    int pageCount = tMsgList2.getData() != null ? tMsgList2.getData().getPageCount() : 0;
                    //已到最后一页
                    if (page >= pageCount) {
                        // Departments and groups are added only once the last page arrives, after
                        // all persons: with a page count of 3, pages 1 and 2 show persons only,
                        // and a null data block counts as the last page.
                        loadDepartmentList();
                        items.addAll(departmentResults);
                        items.addAll(groupResults);
                        //隐藏底部加载尾视图
                        listView.setHasMoreData(false);
                        // The footer tip is set 120 ms later, so the hideFooterTip call below runs
                        // before it.
                        new Handler().postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }

                        }, 120);
                    } else {
                        // Tells the list more pages remain, so its load-next-page listener can ask
                        // for them.
                        listView.setHasMoreData(true);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (items.isEmpty()) {
                        noDataTip.setVisibility(View.VISIBLE);
                        noDataTip.setText(R.string.common_no_search_result);
                    } else {
                        noDataTip.setVisibility(View.GONE);
                    }
                }
                loadingView.setVisibility(View.GONE);
                listView.hideFooterTip();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Final step of the group-filter route: person-only mode just redraws, cached groups are
     * filtered and redrawn at once, and an empty cache starts a group load whose success does the
     * same; a failed load leaves the list as it was.
     */
    public final void loadPickerData() {
        if (onlyChoicePerson) {
            refreshList();
            return;
        }
        List<Group> groupList = GroupManager.getInstance(getActivity()).getAllGroups();
        if (groupList != null && groupList.size() > 0) {
            filterGroupsAndRefresh(groupList);
        } else {
            GroupManager.GroupLoadListener loadListener = new GroupManager.GroupLoadListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoaded(final boolean success, final String errorMsg) {
                    if (success) {
                        List<Group> list = GroupManager.getInstance(getActivity()).getAllGroups();
                        filterGroupsAndRefresh(list);
                    }
                }
            };
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), loadListener);
        }
    }

    /**
     * Adapter callbacks for group rows, resolving fixed and checked state from fixedGroups and
     * selectedGroups by id.
     */
    public ContactSelectAdapter.SelectorCallbacks pickerListener = new ContactSelectAdapter.SelectorCallbacks() {

        @Override
        public int getSelectMode() {
            // Mode 1 outside choice mode, 0 inside it.
            return !choiceModel ? 1 : 0;
        }

        @Override
        public boolean isFixedGroup(Group item) {
            if (fixedGroups == null || item == null) {
                return false;
            }
            for (int i = 0; i < fixedGroups.size(); i++) {
                Group g = fixedGroups.get(i);
                if (g != null && StringUtils3.isEqual(g.getId(), item.getId())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isGroupChecked(Group item) {
            if (selectedGroups == null || item == null) {
                return false;
            }
            for (int i = 0; i < selectedGroups.size(); i++) {
                Group g = selectedGroups.get(i);
                if (g != null && StringUtils3.isEqual(g.getId(), item.getId())) {
                    return true;
                }
            }
            // When no id matches, falls back to an equals-based contains.
            return selectedGroups.contains(item);
        }

        @Override
        public void onGroupChecked(Group item, boolean isChecked) {
            SearchReceiverFragment.this.onGroupChecked(item);
        }

        @Override
        public boolean canEnterFolder(Group item) {
            // Folders can't be entered from this page, so onEnterFolder does nothing.
            return false;
        }

        @Override
        public void onEnterFolder(Group item) {
        }
    };

    /**
     * Registers for EventBus follow events here and unregisters in onStop, so updateFollowState
     * only fires while the fragment is started.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment", this);
        super.onStart();
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
        super.onResume();
        // Redraws rows and recounts each time the page returns to the front, so selection changes
        // made while it was hidden show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSelectionCount();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * 员工人员数据查询，专门针对选人的接口
     */
    public final List<ContactPersonInfo> searchPersonsWithFids(String keyword9, String fids) {
        // Group-only mode returns an empty list; otherwise the person DAO searches within the
        // given fids and the uid list built from them.
        if (onlyChoiceGroup) {
            return new ArrayList<>();
        }
        //带条件过滤的数据
        List<ContactPersonInfo> personInfos = personDao.searchPersonsInDeptList(keyword9, true, 1, fids, buildFidsString(fids));
        LogFacade.createWriter().getLogger().i(TAG, "searchPersonFromPick sz=" + personInfos.size() + ",kw=" + keyword9);
        return personInfos;
    }

    // 根据关键字搜索数据库联系人
    public final List<ContactPersonInfo> searchPersonsOnline(String keyword9) {
        // Returns null in group-only mode, where searchPersonsWithFids returns an empty list.
        if (onlyChoiceGroup) {
            return null;
        }
        return personDao.searchFriendsByKeyword(keyword9);
    }

    /**
     * Joins the uid of each PersonsDeptsDao row under the fids into a comma list and drops the
     * trailing comma, so uids u1 and u2 give 'u1,u2'; empty fids or no rows give an empty string.
     */
    public final String buildFidsString(String fids) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(fids)) {
            List<PersonsDeptsInfo> personsInfo = PersonsDeptsDao.getInstance(getContext()).queryByPpath("", fids);
            if (personsInfo != null && personsInfo.size() > 0) {
                for (int i = 0; i < personsInfo.size(); i++) {
                    sb.append(personsInfo.get(i).getUid() + ",");
                }
            }
            if (!TextUtils.isEmpty(sb.toString()) && sb.substring(
                    sb.length() - 1, sb.length()).equals(",")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }
}
