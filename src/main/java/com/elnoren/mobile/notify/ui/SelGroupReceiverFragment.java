/*
 * Lets the user pick groups as receivers, and optionally open a group to pick its members; the
 * chosen groups and persons go back to the host activity. Launch arguments configure the screen
 * and seed the selection. The list comes from one of three sources: a folder's children passed in
 * the arguments, the shared GroupManager list, or a server query through NoticeViewModel. All
 * three refill the single displayGroups list that the adapter reads. Folder and member screens
 * reuse this fragment's own argument Bundle and report back through onActivityResult, which merges
 * their selection into selectedGroups and selectedPersons. Confirming returns both lists with
 * RESULT_OK. Back returns the arguments with RESULT_BACK_SELECTED.
 */
package com.elnoren.mobile.notify.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupListener;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelectorAdapter;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.GroupMemberFragment;
import com.elnoren.study.contacts.ui.GroupSelection;
import com.gartetor.to.TDataList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event4.ContextHolder;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The same class serves both the top-level list and each nested folder level; a folder level is an
 * instance whose arguments carry groupFolder and groupList.
 */
@NBSInstrumented
public class SelGroupReceiverFragment extends BaseSearchFragment implements View.OnClickListener, GroupSelection.SelectionCallback {
    /**
     * onActivityResult expects this result's Intent to hold an "args" Bundle with a "groupInfo"
     * Group, and applies its join status and name to the matching rows.
     */
    public static final int REQUEST_GROUP_INFO = 65281;
    private static final int REQUEST_SEARCH_GROUP = 6;
    /**
     * Used for both nested folder screens and member screens, so a child of either kind reports
     * through the same merge logic in onActivityResult.
     */
    private static final int REQUEST_GROUP_MEMBER = 5;
    private static final int REQUEST_CREATE_CHAT = 15;
    private static final int REQUEST_GROUP_FOLDER = 17;
    private static final int SELECT_MODE_MULTI = 1;                 // 多选
    private static final int SELECT_MODE_SINGLE = 2;                // 单选
    /**
     * onBackPressed sets this result code. onActivityResult treats it as "replace my selection
     * with the child's", which is different from RESULT_OK, the code that ends the whole flow.
     */
    public static final int RESULT_BACK_SELECTED = 11;

    /**
     * Children of the folder this instance shows. showCachedGroups copies them into displayGroups.
     * onViewCreated overwrites the field from the arguments, so it can be null on a top-level
     * screen.
     */
    ArrayList<Group> groupList = new ArrayList<>();
    /**
     * The adapter holds this exact list instance. Every loader clears and refills it instead of
     * assigning a new list, so the adapter keeps seeing the current rows.
     */
    ArrayList<Group> displayGroups = new ArrayList<>();

    /**
     * Setting this to SELECT_TYPE_NONE turns choiceModel off. SELECT_TYPE_FOLDER can route
     * refreshes to the server query. SELECT_TYPE_CREATE_CHAT turns confirm into chat creation.
     */
    int selectType;
    /**
     * SOURCE_TYPE_CHAT makes the adapter person-only. SOURCE_TYPE_CHOICE_MODEL forces choiceModel
     * on for member screens opened from here.
     */
    int sourceType;  //页面来源类型
    int listType;
    private ImageView loadImageView;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton;
    private GroupSelectorAdapter adapter;
    private NoDataTipView noDataTipView;
    private PullToRefreshAndLoadListView listView;
    private View loadingView;
    private View reloadView;
    private View searchBar;
    private InputMethodManager inputMethodManager;
    private FragmentActivity hostActivity;
    /**
     * When non-null, refreshList shows the cached children in groupList and loads nothing from the
     * network.
     */
    private Group groupFolder;
    private LoaderManager loaderManager;
    private NoticeViewModel noticeViewModel;
    /**
     * When non-empty, refreshList filters by group name instead of reloading the full list.
     */
    private String keyword = "";
    private boolean autoLoad = true;
    public NBSTraceUnit traceUnit;

    private TextView addMemberView;
    private View selectedMemberLayout;

    public boolean choiceModel = false;              //是否是多人操作模式(即选择人或群或班级)。默认单群
    private boolean choosePersonShow; //是否显示选择联系人
    private boolean onlyChoicePerson = false; //选择联系人
    private boolean onlyChoiceGroup = false; //选择群
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();// 默认现已经选择的人
    private ArrayList<Group> fixedSelectedGroups = new ArrayList<>();// 默认现已经选择的群
    private ArrayList<Group> selectedGroups = new ArrayList<>();// 用户选择的群
    /**
     * The network load leaves out the non-folder group with this id. Folders are kept even if
     * their id matches.
     */
    String choiceGroupId = "";
    /**
     * The default of -1 means no limit, because toggleGroupSelection only checks the limit when
     * this value is zero or more.
     */
    private int selectMaxCount;
    private String selectMaxCountTips;
    /**
     * The value "contrast" changes three things: selection keeps at most one group, tapping a
     * selected group opens its members, and confirm checks that group's member count against
     * maxPerson.
     */
    private String contrastFrom;
    /**
     * Upper bound on the member count of the selected group, checked only in the "contrast"
     * confirm path. The default of 0 rejects any group that has members.
     */
    private int maxPerson;

    public boolean isSearchEnabled() {
        return true;
    }

    /**
     * Registered in onActivityCreated and unregistered in onDestroy. It keeps displayed join
     * status in step with group removals reported by GroupCacheManager.
     */
    GroupListener groupObserver = new GroupListener() {
        @Override
        public void onGroupRemoved(Group groupInfo) {
            updateJoinStatus(groupInfo);
        }
    };

    /**
     * Matches rows by bbsid, not by id. A matching row is updated only if its join status differs;
     * in that case the member count is copied too. The loop stops after the first row it changes,
     * and skips matches that already agree.
     */
    private void updateJoinStatus(Group groupInfo) {
        for (Object object : displayGroups) {
            if (object instanceof Group) {
                Group group = (Group) object;
                if (group.getBbsid().equals(groupInfo.getBbsid())) {
                    if (group.getStatus_join() != groupInfo.getStatus_join()) {
                        group.setStatus_join(groupInfo.getStatus_join());
                        group.setMem_count(groupInfo.getMem_count());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新群名称
     */
    private void updateGroupName(Group groupInfo) {
        // Same matching as updateJoinStatus, by bbsid. It redraws and stops at the first row whose
        // name differs.
        for (Object object : displayGroups) {
            if (object instanceof Group) {
                Group group = (Group) object;
                if (group.getBbsid().equals(groupInfo.getBbsid())) {
                    if (!group.getName().equals(groupInfo.getName())) {
                        group.setName(groupInfo.getName());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * The adapter asks this object for check state, locked state and select mode, and calls back
     * into onSelectionChanged on toggles. Its answers always reflect the current selectedGroups
     * and fixedSelectedGroups lists.
     */
    GroupSelectorAdapter.GroupSelectorListener adapterCallback = new GroupSelectorAdapter.GroupSelectorListener() {

        @Override
        public boolean isGroupChecked(Group groupInfo) {
            if (selectedGroups == null) {
                return false;
            }
            // Compares ids with StringUtils3.isEqual, so a different Group object with the same id
            // still shows as checked. The contains call is a last fallback using Group equality.
            for (int i = 0; i < selectedGroups.size(); i++) {
                Group group = selectedGroups.get(i);
                if (StringUtils3.isEqual(group.getId(), groupInfo.getId())) {
                    return true;
                }
            }
            return selectedGroups.contains(groupInfo);
        }

        @Override
        public void onGroupChecked(Group groupInfo, boolean checked) {
            onSelectionChanged(groupInfo);
        }

        @Override
        public boolean isMember(Group groupInfo) {
            // A group whose id is in fixedSelectedGroups is reported as a member, so the adapter
            // can draw it as locked. toggleGroupSelection refuses to change such groups.
            if (fixedSelectedGroups != null || !fixedSelectedGroups.isEmpty()) {
                for (int i = 0; i < fixedSelectedGroups.size(); i++) {
                    Group group = fixedSelectedGroups.get(i);
                    if (groupInfo != null && StringUtils3.isEqual(group.getId(), groupInfo.getId())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onEnterFolder(Group group) {
        }

        // The adapter never opens folders itself. Folder taps are handled by the list's item click
        // listener, which launches a nested instance.
        @Override
        public boolean canEnterFolder(Group group) {
            return false;
        }

        @Override
        public int getSelectMode() {
            // The adapter receives the literal 0 in choice mode and 1 otherwise. These are not the
            // SELECT_MODE constants declared above.
            return choiceModel ? 0 : 1;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment", container);
        // Inflated without a parent so setupAdapter can later add it to the list as a header row.
        searchBar = inflater.inflate(com.gartetor.R.layout.search_bar_normal, null);

        View view = inflater.inflate(com.elnoren.study.contacts.R.layout.fragment_sel_groups_receiver,
                null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All argument fields must be read before initViews, because initViews uses choiceModel to
        // show the right button. setupAdapter runs last because it starts the first refresh, which
        // needs the views.
        loaderManager = getLoaderManager();
        noticeViewModel = new ViewModelProvider(this).get(NoticeViewModel.class);
        Bundle bundle = getArguments();
        choiceGroupId = bundle.getString("choiceGroupId", "");
        choiceModel = bundle.getBoolean("choiceModel", false);
        choosePersonShow = bundle.getBoolean("choosePersonisShow", false);
        onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);//只选择人
        onlyChoiceGroup = bundle.getBoolean("onlyChoiceGroup", false);//只选择群
        keyword = bundle.getString("kw");
        selectType = bundle.getInt(CommonConstants.KEY_SELECT_TYPE);
        sourceType = bundle.getInt(CommonConstants.KEY_SOURCE_TYPE);
        listType = bundle.getInt(CommonConstants.KEY_LIST_TYPE);
        // This overrides any choiceModel argument: a screen with no select type never shows
        // checkboxes or the confirm button.
        if (selectType == CommonConstants.SELECT_TYPE_NONE) {
            choiceModel = false;
        }

        ArrayList<ContactPersonInfo> persons = bundle.getParcelableArrayList("selectedItems");
        ArrayList<Group> groups = bundle.getParcelableArrayList("selectedGroupItems");

        // If no fixed list is passed, the initially selected groups become the fixed ones. The
        // copy keeps later toggles in selectedGroups from changing it. Writing it back to the
        // arguments gives nested screens that reuse this Bundle the same locked set. Example:
        // launched with [A, B] selected and no fixed list, fixed becomes [A, B]; adding C gives a
        // count of 1.
        fixedSelectedGroups = bundle.getParcelableArrayList("fixedSelGroupItems");
        groupFolder = bundle.getParcelable("groupFolder");
        groupList = bundle.getParcelableArrayList("groupList");

        if (persons != null) {
            selectedPersons = persons;
        }

        if (groups != null) {
            selectedGroups = groups;
            if (fixedSelectedGroups == null) {
                fixedSelectedGroups = new ArrayList<>(groups);
                bundle.putParcelableArrayList("fixedSelGroupItems", fixedSelectedGroups);
            }
        }

        if (fixedSelectedGroups == null) {
            fixedSelectedGroups = new ArrayList<>();
            bundle.putParcelableArrayList("fixedSelGroupItems", fixedSelectedGroups);
        }

        selectMaxCount = bundle.getInt("selectmaxCount", -1);
        selectMaxCountTips = bundle.getString("selectmaxCountTips", "");
        contrastFrom = bundle.getString("contrastFrom", "");
        maxPerson = bundle.getInt("maxPerson", 0);

        String title = bundle.getString("title");
        initViews(view);
        // Title order: the title argument first, then a select-mode title in choice mode, else the
        // literal group label.
        if (!StringUtils3.isEmpty(title)) {
            titleView.setText(title);
        } else {
            if (choiceModel) {
                titleView.setText(getString(R.string.pcenter_message_SelectGroup));
            } else {
                titleView.setText("小组");
            }
        }
        setupAdapter();
    }

    protected void initViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        noDataTipView = (NoDataTipView) AndroidUtil.findChildView(view, R.id.vg_no_list_tip);
        noDataTipView.setTipText(getString(R.string.has_no_data));
        noDataTipView.hideArrow();
        listView = view.findViewById(R.id.listView);
        listView.attachHeader();
        RefreshListener refreshListener = new RefreshListener();
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Rows that carry no item, such as header rows, return null and are ignored.
                Group group = (Group) parent.getItemAtPosition(position);
                if (group == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                // A folder opens a nested copy of this fragment for its children. A ContextHolder
                // with the current context is posted on the default EventBus.
                if (group.getIsFolder() == 1) {
                    openGroupFolder(group);
                    ContextHolder msg = new ContextHolder(getContext());
                    EventBus.getDefault().post(msg);
                } else {
                    // Example in choice mode with neither only-flag set: tapping an unselected
                    // group opens its members, while tapping a selected group deselects it. With
                    // onlyChoiceGroup, every tap toggles, unless contrastFrom is "contrast", in
                    // which case the members page opens.
                    if (choiceModel) { //选择联系人群（小组）时，如果是仅选群的情况，或者是（既不是选择联系人，又是群被选择的情况），选择该群
                        if (onlyChoiceGroup || (!onlyChoicePerson && isGroupSelected(group))) {
                            if (contrastFrom.equals("contrast")) {
                                openGroupMembers(group);
                            } else {
                                onSelectionChanged(group);
                            }
                        } else { //进入群成员页面
                            openGroupMembers(group);
                        }
                    } else { //作为一个单独的页面运行时，直接跳转到 Member页面
                        openGroupMembers(group);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        loadingView = view.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadImageView = view.findViewById(R.id.ivLoad);
        loadImageView.setOnClickListener(this);

        searchBar.setOnClickListener(this);
        selectedMemberLayout = view.findViewById(R.id.rl_selected_member);
        selectedMemberLayout.setVisibility(View.GONE);
        addMemberView = view.findViewById(R.id.tv_add_member);
        addMemberView.setOnClickListener(this);

        rightButton = view.findViewById(R.id.btnRight);

        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(this);

        // hasListener comes from BaseSearchFragment. When it is set, the title bar is hidden, and
        // refreshList later loads nothing.
        if (hasListener) {
            View topView = view.findViewById(R.id.top);
            topView.setVisibility(View.GONE);
        }

        // The confirm button appears only in choice mode; setupAdapter hides it again when only
        // persons can be chosen.
        if (choiceModel) {
            rightButton.setVisibility(View.VISIBLE);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Every pull-to-refresh and every triggerRefresh call arrives here. The guards stop loads
     * after the activity is destroyed or the fragment is detached.
     */
    public class RefreshListener implements PullToRefreshListView.RefreshListener {

        @Override
        public void onRefresh() {
            if (ImageLoader2.isActivityDestroyed(getActivity())) {
                return;
            }
            if (isAdded()) {
                // A folder-type selection uses the paged server query unless the account's fid
                // equals this literal. All other cases use the local or GroupManager path.
                if (!AccountManager.getInstance().getAccount().getFid().equals("1385")
                        && selectType == CommonConstants.SELECT_TYPE_FOLDER) {
                    loadGroupsFromServer();
                } else {
                    refreshList();
                }
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Checked first, so an active keyword always filters, even on a folder screen.
        if (!StringUtils3.isEmpty(keyword)) {
            loadGroups();
            return;
        }
        // Returns without loading or ending the refresh indicator.
        if (hasListener) {
            return;
        }
        if (groupFolder != null) {
            showCachedGroups();
        } else {
            loadGroupsFromNetwork();
        }
    }

    /**
     * Rebuilds the rows from groupList alone. A null groupList gives an empty list and the
     * folder-specific no-data tip. Ending the refresh here is required because this path is
     * synchronous.
     */
    private void showCachedGroups() {
        if (displayGroups != null && displayGroups.size() > 0) {
            displayGroups.clear();
        }
        if (groupList != null) {
            displayGroups.addAll(groupList);
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        if (displayGroups.isEmpty()) {
            noDataTipView.setTipText(getString(R.string.subjectfolder_no_data));
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads through GroupManager and rebuilds the rows from its full group list. On failure it
     * leaves the current rows as they are and shows the reload view.
     */
    private void loadGroupsFromNetwork() {
        GroupManager.getInstance(getActivity()).loadGroupList(getActivity(),
                new GroupManager.GroupLoadListener() {

                    @Override
                    public void onStart() {
                        reloadView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoaded(boolean success, String msg) {
                        loadingView.setVisibility(View.GONE);
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        if (success) {
                            List<Group> groups = GroupManager.getInstance(getActivity()).getAllGroups();
                            if (displayGroups != null && displayGroups.size() > 0) {
                                displayGroups.clear();
                            }
                            if (groups != null && groups.size() > 0) {
                                // Example: with choiceGroupId "g7", the loaded list [folder F, g7,
                                // g8] becomes [F, g8], because folders skip the id check.
                                if (!TextUtils.isEmpty(choiceGroupId)) {
                                    for (int i = 0; i < groups.size(); i++) {
                                        String groupId = groups.get(i).getId();
                                        if (groups.get(i).getIsFolder() == 1) {
                                            displayGroups.add(groups.get(i));
                                        } else {
                                            if (!groupId.equals(choiceGroupId)) {
                                                displayGroups.add(groups.get(i));
                                            }
                                        }
                                    }
                                } else {
                                    displayGroups.addAll(groups);
                                }
                            }
                            if (displayGroups.isEmpty()) {
                                noDataTipView.setVisibility(View.VISIBLE);
                                // The footer is updated after 500 ms, not at once. The empty and
                                // non-empty branches differ only in hiding the footer versus
                                // showing it.
                                listView.postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        listView.hideFooterTip();
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 500);
                            } else {
                                noDataTipView.setVisibility(View.GONE);
                                listView.postDelayed(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        listView.updateFooterTip(true, null);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                }, 500);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On failure the reload view appears, and tapping it triggers
                            // listView.triggerRefresh() again. A null or empty message falls back to a
                            // generic load-failure text.
                            reloadView.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(msg)) {
                                msg = "数据加载失败";
                            }
                            CxToast.makeText(hostActivity, msg).show();
                        }
                    }
                });
    }

    private void setupAdapter() {
        // The search bar header is added only when no listener is set. It goes in before
        // setAdapter, which older ListView versions require for header rows.
        if (listener == null) {
            listView.addHeaderView(searchBar);
        }
        // 会话来源时只选择人
        boolean onlyPerson = sourceType == CommonConstants.SOURCE_TYPE_CHAT || onlyChoicePerson;
        adapter = new GroupSelectorAdapter(hostActivity, displayGroups, GroupManager.getInstance(getActivity()), onlyPerson);
        adapter.setFromType(listType);
        adapter.setCallbacks(adapterCallback);
        adapter.setOnlyChoiceGroup(onlyChoiceGroup);

        listView.setAdapter(adapter);
        // Starts the first load through RefreshListener, so the initial data path is the same as a
        // pull-to-refresh.
        listView.triggerRefresh();
        if (onlyChoicePerson && rightButton != null) {//仅选择人时隐藏多选按钮
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearch(String keyword) {
        super.onSearch(keyword);
        this.keyword = keyword;
        loadGroups();
    }

    /**
     * Filters the GroupManager list that is already loaded when there is one. Only an empty or
     * null list causes a network load, and the filter then runs on its result.
     */
    protected void loadGroups() {
        List<Group> groups = GroupManager.getInstance(getActivity()).getAllGroups();
        if (groups != null && groups.size() > 0) {
            filterGroups(groups);
        } else {
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(),
                    new GroupManager.GroupLoadListener() {

                        @Override
                        public void onStart() {
                            reloadView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoaded(boolean success, String msg) {
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            if (success) {
                                List<Group> groups = GroupManager.getInstance(getActivity()).getAllGroups();
                                filterGroups(groups);
                            }
                        }
                    });
        }
    }

    /**
     * Matching uses String.contains on the name, so it is substring-based and case-sensitive:
     * keyword "math" matches "math club" but not "Math". If the source list is empty, the current
     * rows and the refresh indicator are left as they are.
     */
    protected void filterGroups(List<Group> groups) {
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }
        ArrayList<Group> groupSearchBases = new ArrayList<>();
        if (groupSearchBases.size() > 0) {
            groupSearchBases.clear();
        }
        groupSearchBases.addAll(groups);
        if (groupSearchBases.size() > 0 && displayGroups != null && displayGroups.size() > 0) {
            displayGroups.clear();
        }
        if (groupSearchBases.size() > 0) {
            for (Group searchBase : groupSearchBases) {
                String name = searchBase.getName();
                if (name.contains(keyword)) {
                    displayGroups.add(searchBase);
                }
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            if (displayGroups.isEmpty()) {
                String empNoticeString = getString(com.gartetor.R.string.common_no_search_result);
                noDataTipView.setTipText(empNoticeString);
                noDataTipView.setVisibility(View.VISIBLE);
            } else {
                noDataTipView.setVisibility(View.GONE);
            }
        }
    }

    private void openGroupFolder(Group info) {
        // Writes into this fragment's own argument Bundle, so these keys stay in it afterwards;
        // the search-bar path removes groupFolder before reusing it. Removing kw makes the child
        // start unfiltered. The current selection is passed down, and the child's answer returns
        // under REQUEST_GROUP_MEMBER.
        Bundle bundle = getArguments();
        bundle.putParcelable("groupFolder", info);
        bundle.putParcelableArrayList("groupList", new ArrayList<Group>(info.getList()));
        bundle.putParcelableArrayList("selectedItems", selectedPersons);
        bundle.putParcelableArrayList("selectedGroupItems", selectedGroups);
        bundle.putString("title", info.getName());
        bundle.remove("kw");
        FragmentLauncher.startFragmentForResultFromFragment(SelGroupReceiverFragment.this,
                SelGroupReceiverFragment.class, bundle, REQUEST_GROUP_MEMBER);
    }

    private void openGroupMembers(Group info) {
        Bundle bundle = getArguments();
        bundle.putString("groupId", info.getId());
        bundle.putParcelable("group", info);
        bundle.putString("groupTitle", info.getName());
        bundle.putString("contrastFrom", contrastFrom);
        // A choice-model source always opens the member page in choice mode, even if this screen
        // is not in choice mode.
        if (sourceType == CommonConstants.SOURCE_TYPE_CHOICE_MODEL) {
            bundle.putBoolean("choiceModel", true);
        } else {
            bundle.putBoolean("choiceModel", choiceModel);
        }
        bundle.putBoolean("choosePersonisShow", choosePersonShow);
        bundle.putParcelableArrayList("selectedItems", selectedPersons);
        bundle.putParcelableArrayList("selectedGroupItems", selectedGroups);
        bundle.remove("kw");
        FragmentLauncher.startFragmentForResultFromFragment(this, GroupMemberFragment.class, bundle, REQUEST_GROUP_MEMBER);
    }

    /**
     * Both toast helpers do nothing once the fragment is detached, because getResources and
     * getActivity need an attached host.
     */
    private void showToastResource(int resId) {
        if (isAdded()) {
            CxToast.makeText(getActivity(), getResources().getString(resId)).show();
        }
    }

    private void showToast(String text) {
        if (isAdded()) {
            CxToast.makeText(getActivity(), text).show();
        }
    }

    /**
     * Matches by id, so a Group rebuilt from a parcel still counts as selected.
     */
    private boolean isGroupSelected(Group group) {
        int groupCount = selectedGroups.size();
        for (int i = 0; i < groupCount; i++) {
            Group group2 = selectedGroups.get(i);
            if (group2.getId().equals(group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed groups are never removed from selectedGroups, so they are subtracted from the count on
     * the button. Example: 2 fixed and 5 selected shows 3.
     */
    private void updateSelectedCount() {
        if (fixedSelectedGroups != null && fixedSelectedGroups.size() > 0) {
            updateSubmitButton(rightButton, selectedGroups.size() - fixedSelectedGroups.size());
        } else {
            updateSubmitButton(rightButton, selectedGroups.size());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GroupCacheManager.getInstance().registerObserver(groupObserver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Join status is applied only when the returned status is 1. The name is applied whenever
        // the group has a bbsid.
        if (requestCode == REQUEST_GROUP_INFO) {
            Bundle args = data.getBundleExtra("args");
            if (args != null) {
                Group groupInfo = (Group) args.getParcelable("groupInfo");
                if (groupInfo.getStatus_join() == 1) {
                    updateJoinStatus(groupInfo);
                }
                if (!StringUtils3.isEmpty(groupInfo.getBbsid())) {
                    updateGroupName(groupInfo);
                }
            }
        } else if (requestCode == REQUEST_GROUP_MEMBER ||
                requestCode == REQUEST_SEARCH_GROUP) {
            // A child that backs out hands over its whole selection, which replaces this screen's
            // selection.
            if (resultCode == RESULT_BACK_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> persons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<Group> groups = data.getParcelableArrayListExtra("selectedGroupItems");
                if (persons != null) {
                    // The lists are refilled in place rather than reassigned, because the adapter
                    // callbacks and the argument Bundle refer to these same instances. The
                    // returned lists are cleared after copying.
                    selectedPersons.clear();
                    selectedPersons.addAll(persons);
                    persons.clear();
                }
                if (groups != null) {
                    selectedGroups.clear();
                    selectedGroups.addAll(groups);
                    groups.clear();
                }
                adapter.notifyDataSetChanged();
                updateSelectedCount();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // A created chat closes this screen with RESULT_OK and an Intent that has no extras.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity is cached here because the adapter, the toasts and the results all use
        // it after attach.
        hostActivity = getActivity();
        inputMethodManager = (InputMethodManager) hostActivity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        // All arguments, including any selection keys written by child launches, go back as
        // extras. A parent instance of this class reads selectedItems and selectedGroupItems from
        // them in onActivityResult.
        intent.putExtras(getArguments());
        hostActivity.setResult(RESULT_BACK_SELECTED, intent);
        hostActivity.finish();
        return true;
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            getActivity().onBackPressed();
        } else if (v.equals(reloadView)) {
            listView.triggerRefresh();
        } else if (v.equals(searchBar)) {
            // The search screen gets the current selection and the total count of groups plus
            // persons. groupFolder is removed so an earlier folder launch does not leak into it.
            Intent searchIntent = new Intent(hostActivity, SelGroupSearchActivity.class);
            Bundle bundle = getArguments();
            bundle.putParcelableArrayList("selectedGroupItems", selectedGroups);
            bundle.putParcelableArrayList("selectedItems", selectedPersons);
            bundle.putBoolean("choiceModel", choiceModel);
            // Only in person-only mode does the search screen receive the flag to treat selected
            // groups as parameters.
            if (onlyChoicePerson) { //选择人时，选中群作为参数传递。
                bundle.putBoolean("selectedListGroup", true);
            }
            int selectCount = selectedGroups.size() + selectedPersons.size();
            bundle.putInt("selCount", selectCount);
            bundle.remove("groupFolder");
            searchIntent.putExtras(bundle);
            startActivityForResult(searchIntent, REQUEST_SEARCH_GROUP);
            getActivity().overridePendingTransition(android.R.anim.fade_in, com.elnoren.android.res.R.anim.cx_empty);
        } else if (v == rightButton) {
            if (selectType == CommonConstants.SELECT_TYPE_CREATE_CHAT) {
                startCreateChat();
            } else {
                if (contrastFrom.equals("contrast")) {
                    // Only the first selected group's member count is checked; "contrast" mode
                    // keeps at most one group anyway. Example: maxPerson 50 and a group with 60
                    // members shows the hint and does not return.
                    int memCount = 0;
                    if (selectedGroups != null && selectedGroups.size() > 0) {
                        memCount = selectedGroups.get(0).getMem_count();
                    }
                    if (memCount > maxPerson) {
                        CxToast.makeText(getActivity(), getResources().getString((R.string.pcenter_contents_contrasthint), maxPerson, "小组")).show();
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                Intent intent = new Intent();
                // Before returning, each selected group takes the name shown in the list, looked
                // up in top-level rows and inside folder children. This applies names updated
                // while the screen was open.
                if (selectedGroups != null && displayGroups != null) {
                    for (Group group : selectedGroups) {
                        for (Object mObject : displayGroups) {
                            if (mObject instanceof Group) {
                                Group group2 = (Group) mObject;
                                if (group.getId().equals(group2.getId())) {
                                    group.setName(group2.getName());
                                    break;
                                }
                            } else {
                                // Entries that are not a Group are read as GroupFolder, and their
                                // children are searched.
                                GroupFolder group2 = (GroupFolder) mObject;
                                List<Group> list = group2.getList();
                                if (list != null) {
                                    for (Group group3 : list) {
                                        if (group.getId().equals(group3.getId())) {
                                            group.setName(group3.getName());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                intent.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void clearResults() {
        super.clearResults();
        if (selectType == CommonConstants.SELECT_TYPE_CREATE_CHAT) {
            startCreateChat();
        } else {
            Intent intent = new Intent();
            if (selectedGroups != null && displayGroups != null) {
                for (Group group : selectedGroups) {
                    for (Object mObject : displayGroups) {
                        if (mObject instanceof Group) {
                            Group group2 = (Group) mObject;
                            if (group.getId().equals(group2.getId())) {
                                group.setName(group2.getName());
                                break;
                            }
                        } else {
                            GroupFolder group2 = (GroupFolder) mObject;
                            List<Group> list = group2.getList();
                            if (list != null) {
                                for (Group group3 : list) {
                                    if (group.getId().equals(group3.getId())) {
                                        group.setName(group3.getName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            intent.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
            intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registration in onActivityCreated, so the cache manager holds no reference
        // to this fragment after it is destroyed.
        GroupCacheManager.getInstance().unregisterObserver(groupObserver);
    }

    private void startCreateChat() {
        // Needs at least one person or group. Example: nothing selected shows a prompt toast, and
        // no activity is started. The combined selection goes in the arguments as selPersonInfo,
        // and the result returns under REQUEST_CREATE_CHAT.
        SelPersonInfo info = new SelPersonInfo();
        info.list_person.addAll(selectedPersons);
        info.list_group.addAll(selectedGroups);
        if (info.getSize()  == 0) {
            CxToast.makeText(getActivity(), "请选择联系人").show();
        } else {
            Intent intent = new Intent(hostActivity, CreateChatOrAddMemberActivity.class);
            Bundle bundle = getArguments();
            bundle.putParcelable("selPersonInfo", info);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CREATE_CHAT);
        }
    }

    /**
     * 刷新选中管理
     */
    @Override
    public void onSelectionChanged(Group groupInfo) {
        // Called both by the adapter's checkbox callback and by row taps. Every toggle redraws the
        // rows and updates the count on the confirm button.
        toggleGroupSelection(groupInfo);
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * @param groupInfo 选中或者取消选中
     */
    private void toggleGroupSelection(Group groupInfo) {
        // 是已经加入的小组则不能取消选择
        for (Group group : fixedSelectedGroups) {
            if (group.getId().equals(groupInfo.getId())) {
                return;
            }
        }

        // 已经在选择列表中，则取消选择
        for (Group group : selectedGroups) {
            if (group.getId().equals(groupInfo.getId())) {
                // Returning straight after remove ends the for-each loop, which avoids a
                // ConcurrentModificationException from continuing to iterate a list that was just
                // changed.
                selectedGroups.remove(group);
                return;
            }
        }

        // 不在选择列表中：
        if (selectMaxCount >= 0 && selectedGroups != null && selectedGroups.size() >= selectMaxCount) {
            CxToast.makeText(hostActivity, "" + selectMaxCountTips).show();
            return;
        }
        // Clearing before adding makes "contrast" selection single-choice: picking B while A is
        // selected leaves only [B].
        if (contrastFrom.equals("contrast")) {
            if (selectedGroups != null && selectedGroups.size() > 0) {
                selectedGroups.clear();
            }
        }

        selectedGroups.add(groupInfo);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
        super.onResume();
        // Redraws checks and updates the count when the screen comes back, because
        // onActivityResult may have replaced the selection while it was hidden.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSelectedCount();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.notify.ui.SelGroupReceiverFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
    }

    /**
     * 加载小组列表
     */
    private void loadGroupsFromServer() {
        loadingView.setVisibility(View.VISIBLE);
        noticeViewModel.getGroupList(100, 0, keyword, 1, 20)
                .observe(this, new Observer<Resource2<TDataList<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<Group>> tDataListApiResponse) {
                        if (tDataListApiResponse.isSuccess()) {
                            if (ImageLoader2.isActivityDestroyed(hostActivity)) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            TDataList<Group> response = tDataListApiResponse.data;
                            // A successful update with no body leaves the list as it is; the
                            // loading view and refresh indicator have already been cleared above.
                            if (response == null) return;
                            if (response.getResult() == 1) {
                                List<Group> groups = response.getData().getList();
                                // The rows are replaced only when the result is 1; a null inner
                                // list then gives an empty list and the no-data tip.
                                displayGroups.clear();
                                if (groups != null) {
                                    displayGroups.addAll(groups);
                                }
                                if (displayGroups.isEmpty()) {
                                    noDataTipView.setVisibility(View.VISIBLE);
                                    listView.postDelayed(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            listView.hideFooterTip();
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    }, 500);
                                } else {
                                    noDataTipView.setVisibility(View.GONE);
                                    listView.postDelayed(new Runnable() {
                                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                        @Override
                                        public void run() {
                                            NBSRunnableInstrumentation.preRunMethod(this);
                                            listView.updateFooterTip(true, null);
                                            NBSRunnableInstrumentation.sufRunMethod(this);
                                        }
                                    }, 500);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                reloadView.setVisibility(View.VISIBLE);
                                String errorMsg = response.getErrorMsg();
                                String text = StringUtils3.isEmpty(errorMsg) ? "数据加载失败" : errorMsg;
                                CxToast.makeText(hostActivity, text).show();
                            }
                        } else if (tDataListApiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            // An error update without a throwable only ends the loading state and
                            // shows no toast.
                            if (tDataListApiResponse.throwable != null) {
                                CxToast.makeText(hostActivity, tDataListApiResponse.throwable.getMessage()).show();
                            }
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
