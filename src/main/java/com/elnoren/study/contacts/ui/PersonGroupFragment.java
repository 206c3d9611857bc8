/*
 * Shows the user's contact groups in a swipeable pull-to-refresh list and routes taps to group
 * member, edit, sort and create screens, or collects a selection when opened in choice mode.
 * onActivityCreated reads the arguments, wires the title bar, headers and listeners, builds the
 * adapter over the single groupList instance and starts a server load; onResume later refills that
 * same list from the data manager's cached copy. In choice mode, row taps toggle entries in
 * selectedGroups and updateDoneButton shows the count, and the right button hands the selection
 * back to the host activity. Most results from launched screens are forwarded to the host
 * activity, which then finishes; a successful group creation instead refreshes the list and opens
 * a contact picker.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.ItemSelectPopup;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.callback2.CallBackHub;

import com.android.common.utils.NetworkUtils;

import selection.ContactSelectionCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录--分组列表界面
 */
@NBSInstrumented
public class PersonGroupFragment extends BaseFragment
        implements View.OnClickListener, PersonGroupNewAdapter.OnGroupNewActionListener {

    /**
     * Sent as the "from" value when launchContactPicker opens the contact picker after a group is
     * created.
     */
    public static final String ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * Used for the search screen opened from the search header; an OK result with data is
     * forwarded to the host activity.
     */
    public static final int REQUEST_SEARCH_MEMBER = 1;
    public static final int REQUEST_RESERVED_TWO = 2;
    public static final int REQUEST_RESERVED_THREE = 3;
    /**
     * An OK result for this code refreshes the list from the cache and then opens the contact
     * picker.
     */
    public static final int REQUEST_MODIFY_GROUP = 4;// 标记创建本地分组，创建之后刷新界面
    /**
     * Used when the member screen is opened for the person-list or contact-select sources; an OK
     * result finishes the host with an empty intent.
     */
    public static final int REQUEST_MEMBER_LIST = 5;// 分组成员界面
    /**
     * Also used when the member screen is opened for the person-select, friend-select and
     * search-member sources, not only for sorting; an OK result with data is forwarded.
     */
    public static final int REQUEST_SORT = 6;
    public static final int REQUEST_RESERVED_ELEVEN = 11;
    public static int CONTROL_FLAGS = 2046;
    /**
     * onActivityResult has no branch for this code, so the picker's result only reaches the
     * superclass.
     */
    public static final int REQUEST_CONTACT_PICKER = 1004;

    /**
     * The empty-state views are shown or hidden together through setEmptyTipVisible.
     */
    public TextView emptyTipText;
    public ViewGroup noListTipLayout;

    /**
     * Only setCheckAllState writes to this box, updating its checked state and its label together.
     */
    public CheckBox checkAllBox;
    public SwipeListView listView;

    public View waitView;
    public ImageView reloadButton;
    public Button leftButton;
    public TextView titleView;

    public Button rightButton;
    public Button rightButton2;
    public ContactsDepartmentInfo departmentInfo;

    public View rootView;

    /**
     * When true, the search header is kept attached only while the list has groups.
     */
    public boolean showSearchHeader;
    public View searchHeader;
    /**
     * A non-empty keyword from the arguments stops setupRefresh from installing the
     * pull-to-refresh listener.
     */
    public String keyword;// 搜索关键字
    public boolean needsRefresh;
    /**
     * The adapter and the loaders share the one groupList instance, which is only cleared and
     * refilled in place and never replaced after onActivityCreated.
     */
    public PersonGroupNewAdapter adapter;
    public List<PersonGroup> groupList;
    public PersonGroupDataManager groupManager;
    public Activity activity;
    public int pendingCount = 0;
    public boolean choiceMode = false;
    public int choiceFlag = 0;
    public boolean hasPendingLoad = false;
    public int mode;
    public int pageIndex = 1;
    public boolean hasPendingRefresh = false;
    /**
     * Source module read from the arguments; handleGroupItemClick uses it to choose how the member
     * screen is launched.
     */
    public int fromType;

    /**
     * Passed through to the search screen and returned by finishWithSelection in add-member mode.
     */
    public ArrayList<PersonGroup> selectedItems = new ArrayList<>();// 用于添加成员后，选中的成员数据
    /**
     * Handed to the adapter and changed by handleGroupItemClick; its size drives the done-button
     * label.
     */
    public ArrayList<PersonGroup> selectedGroups = new ArrayList<>() ;
    public boolean isAddMember = false;
    public String title = ""; //topTitle

    /**
     * Sent to the contact picker as "list_person"; the ArrayList cast there holds because this
     * field is initialized as an ArrayList and is not reassigned here.
     */
    public List<ContactPersonInfo> listPerson=new ArrayList<>();

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the fragment's own creation is inside the
        // traced span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.study.contacts.ui.PersonGroupFragment", container);
        // The search header is inflated separately with no parent so it can be added to or removed
        // from the list headers later.
        searchHeader = inflater.inflate(com.gartetor.R.layout.search_bar_normal,null);
        rootView = inflater.inflate(R.layout.fragment_person_group,null);
        // All view fields are bound here, before onActivityCreated touches listView or the
        // buttons.
        bindViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.study.contacts.ui.PersonGroupFragment");
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This activity reference is the context used throughout, including inside the async load
        // and delete callbacks.
        this.activity = activity;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.study.contacts.ui.PersonGroupFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.study.contacts.ui.PersonGroupFragment");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments the defaults stay in place: an empty selectedGroups list, an empty
        // title and browse mode.
        Bundle bundle = getArguments();
        CallBackHub.getBottomOperationCallBack();
        if (bundle != null) {
            keyword = bundle.getString("kw");
            showSearchHeader = bundle.getBoolean("showSearchHeader", false);
            fromType = bundle.getInt(CommonConstants.EXTRA_FROM_TYPE, 0);//表示来源与哪个功能模块
            choiceMode = bundle.getBoolean("choiceModel", false);
            choiceFlag = bundle.getInt("choiceModelFlag", 0);
            // These two lists can come back null when the keys are absent; a missing group
            // selection is replaced by an empty list.
            selectedGroups = bundle.getParcelableArrayList("selectPersonGroups");
            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }
            selectedItems = bundle.getParcelableArrayList("selectedItems");
            isAddMember = bundle.getBoolean("isAddMember", false);
            title = bundle.getString("title"); //topTitle
        }
        // Rows swipe to the right except when choice mode and add-member mode are both on.
        if (!(choiceMode && isAddMember)) {
            listView.setSwipeMode(SwipeExpandableListView.MODE_RIGHT);
        }
        // The refresh header is attached and the tip header added before setAdapter, keeping the
        // header order fixed and matching older ListView versions, which needed headers before an
        // adapter was set.
        setupRefresh();
        addTipHeader();
        setupHeaderAndListeners();
        // The done button is set up from the preselected groups read from the arguments, before
        // any row is tapped.
        updateDoneButton();
        listView.settleSwipe();
        groupManager = PersonGroupDataManager.getInstance(activity);
        groupList = new ArrayList<PersonGroup>();
        // The adapter gets the choice flag and the same selectedGroups list that row taps later
        // change.
        adapter = new PersonGroupNewAdapter(groupList, activity, choiceFlag);
        adapter.setListener(this);
        adapter.setChoiceMode(choiceMode);
        adapter.setSelectedGroups(selectedGroups);
        listView.setAdapter(adapter);
        // The first server load runs only when the network is up; otherwise the refresh spinner
        // stops and a toast is shown.
        loadGroupsIfOnline();
    }

    public void setupRefresh() {
        // The refresh header is always attached, but pulling reloads only when no search keyword
        // was given.
        listView.attachHeader();
        if (TextUtils.isEmpty(keyword)) {
            listView.setOnRefreshListener(new PullToRefreshListView.RefreshListener() {
                @Override
                public void onRefresh() {
                    loadGroupsFromServer();
                }
            });
        }
    }

    /**
     * Does nothing unless the search header was requested.
     */
    public final void addSearchHeader() {
        if (!showSearchHeader) {
            return;
        }
        // Scans the first header-count children for the search header and returns early when it is
        // visible; otherwise any attached copy is removed first, so a repeated resume never adds it twice.
        int count = listView.getHeaderViewsCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (searchHeader.equals(view)) {
                return;
            }
        }
        listView.removeHeaderView(searchHeader);
        listView.addHeaderView(searchHeader);
        // Clicks on the header reach onClick, which opens the group member search screen.
        searchHeader.setOnClickListener(this);
    }

    public final void addTipHeader() {
        // A new tip header is inflated on each call; onActivityCreated calls this once.
        View tipHeader = LayoutInflater.from(activity).inflate(R.layout.fragment_person_group_tip_header, null);
        listView.addHeaderView(tipHeader);
    }

    public void setupHeaderAndListeners() {
        // The title from the arguments wins; when it is empty the default group-list title string
        // is used.
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            titleView.setText(activity.getString(com.gartetor.R.string.pcenter_message_my_Persongroup));
        }
        leftButton.setVisibility(View.VISIBLE);
        rightButton2.setText(com.gartetor.R.string.edit);
        rightButton2.setTextColor(activity.getResources().getColor(R.color.normal_black));
        // The add icon is drawn only in browse mode, where the right button creates a group; in
        // choice mode updateDoneButton sets its text instead.
        if(!choiceMode){
            rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        }
        // Add-member mode hides both right-hand buttons.
        if(isAddMember){
            rightButton.setVisibility(View.GONE);
            rightButton2.setVisibility(View.GONE);
        }else{
            rightButton.setVisibility(View.VISIBLE);
            rightButton2.setVisibility(View.VISIBLE);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton2.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Only group rows are handled; taps on header views of other types fall through
                // with no action.
                if (view instanceof PersonGroupItemNewView) {
                    PersonGroupItemNewView gView = (PersonGroupItemNewView) view;
                    PersonGroup personGroup = gView.getPersonInfo();
                    if (personGroup != null && TextUtils.equals(personGroup.getName(),"特别关注")){
                        CallBackHub.getAudioRecordCallBack();
                    }
                    // personGroup may be null here; handleGroupItemClick checks for null only
                    // outside choice mode.
                    handleGroupItemClick(personGroup, gView);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press opens the sort page only in plain browse mode; returning true in
                // every case consumes the press, so no click follows it.
                if (!choiceMode && !isAddMember){
                    openSortPage();
                }
                return true;
            }
        });

    }

    public final void bindViews(View root) {
        noListTipLayout = root.findViewById(R.id.vg_no_list_tip);
        emptyTipText = root.findViewById(R.id.tv_no_data_tip);
        checkAllBox = (CheckBox) root.findViewById(R.id.btnAllSel);
        listView = (SwipeListView) root.findViewById(R.id.listView);
        waitView = root.findViewById(R.id.pbWait);
        reloadButton = (ImageView) root.findViewById(R.id.ivLoad);
        reloadButton.setOnClickListener(this);
        // The spinner and the reload icon start hidden; the loaders only toggle the spinner.
        waitView.setVisibility(View.GONE);
        reloadButton.setVisibility(View.GONE);
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        rightButton = (Button) root.findViewById(R.id.btnRight);
        rightButton2 = (Button) root.findViewById(R.id.btnRight2);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
    }

    public final void setCheckAllState(boolean selAll) {
        if (selAll) {
            checkAllBox.setChecked(true);
            checkAllBox.setText(getString(R.string.message_contacts_checkAll));
        } else {
            checkAllBox.setChecked(false);
            checkAllBox.setText(getString(R.string.message_contacts_notcheckAll));
        }
    }

    /**
     * In choice mode the done button stays clickable even with zero selected and shows a count
     * only when it is above zero, e.g. "done(3)"; in add-member mode zero selected greys it out
     * and disables it; in normal browsing the button is left as set up.
     */
    public final void updateDoneButton() {
        if (choiceMode || isAddMember){
            int selectCnt = selectedGroups.size() ;
            if (choiceMode) {
                // The label with the count is built first and replaced by the plain label when
                // nothing is selected.
                String title = getString(com.gartetor.R.string.comment_done) + "(" + selectCnt + ")";
                if (selectCnt == 0) {
                    title = getString(com.gartetor.R.string.comment_done);
                }
                rightButton.setText(title);
                rightButton.setClickable(true);
                rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
            } else {
                if (selectCnt == 0) {
                    rightButton.setText(getString(com.gartetor.R.string.comment_done));
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_gray));
                } else {
                    rightButton.setText(getString(com.gartetor.R.string.comment_done) + "(" + selectCnt + ")");
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Clicks are dispatched by view id, and the search header is matched by reference.
        if (v.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            // In browse mode the right button creates a group; in choice or add-member mode it
            // ends the screen with the current selection.
            if (!choiceMode && !isAddMember) {
                openCreateGroup();
            } else {
                finishWithSelection();
            }
        } else if (v.getId() == R.id.btnRight2) {
            if (!choiceMode && !isAddMember) {
                openSortPage();
            }
        } else if (v.getId() != R.id.ivLoad && v == searchHeader){
            Intent searchIntent = new Intent(activity, SearchPersonGroupMemberActivity.class);
            // The fragment's own argument bundle is reused and changed in place, so the removed
            // "personGroup" and the new "isShowAll" value stay in getArguments;
            // handleGroupItemClick writes the same keys back later.
            Bundle bundle = getArguments();
            if(bundle == null){
                bundle = new Bundle();
            }
            if(bundle.containsKey("personGroup")){
                bundle.remove("personGroup");
            }
            bundle.putBoolean("isShowAll",true);//是否显示全部的人员 ，不限制分组
            // Add-member mode also sends the selected members and forces choice mode on the search
            // screen; both paths use REQUEST_SEARCH_MEMBER, so an OK result with data is forwarded
            // to the host.
            if(isAddMember){
                bundle.putParcelableArrayList("selectedItems", selectedItems);
                bundle.putBoolean("choiceModel", true);
                searchIntent.putExtras(bundle);
                startActivityForResult(searchIntent, REQUEST_SEARCH_MEMBER);
            }else {
                searchIntent.putExtras(bundle);
                startActivityForResult(searchIntent, REQUEST_SEARCH_MEMBER);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setEmptyTipVisible(boolean isShow) {
        noListTipLayout.setVisibility((isShow) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.study.contacts.ui.PersonGroupFragment");
        super.onResume();
        // Each resume refills the list from the cache, so changes made on screens opened without a
        // result, such as edit and sort, appear here when the user comes back.
        refreshGroupList();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.study.contacts.ui.PersonGroupFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    // 刷新组数据
    public final void refreshGroupList() {
        // The list is cleared and refilled in place so the adapter keeps the same backing list.
        groupList.clear();
        groupList.addAll(PersonGroupDataManager.getPersonGroupsCopy());
        adapter.notifyDataSetChanged();
        boolean isEmpty = groupList.isEmpty();
        // An empty list shows the empty tip and drops the search header; a non-empty one re-adds
        // the header, and addSearchHeader keeps it from being added twice.
        if (isEmpty) {
            setEmptyTipVisible(true);
            if (showSearchHeader) {
                listView.removeHeaderView(searchHeader);
            }
        } else {
            setEmptyTipVisible(false);
            if (showSearchHeader) {
                addSearchHeader();
            }
        }
    }

    // 创建分组，创建后刷新条目
    public final void openCreateGroup() {
        CallBackHub.getChatCallBack();
        // An OK result comes back through onActivityResult as REQUEST_MODIFY_GROUP.
        startActivityForResult(new Intent(activity, ModifyPersonGroupActivity.class), REQUEST_MODIFY_GROUP);
    }

    public final void openContactPicker() {
        launchContactPicker() ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The member screen's returned data is dropped; the host only gets RESULT_OK with an empty
        // intent.
        if (requestCode == REQUEST_MEMBER_LIST) { // 点击分组列表
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SORT) {
            // Sort and search results are forwarded only when they are OK and carry data;
            // otherwise this screen stays open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_MODIFY_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                // The list is refreshed before the picker opens because launchContactPicker passes
                // the first entry of groupList.
                refreshGroupList();
                openContactPicker() ;//新增分组后，跳转到选择人的页面，用来选择人员
            }
        }
        // The superclass sees every result, after this fragment has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 给分组成员添加 页的中间跳转页，结束的时候设置返回的结果
     */
    public final void finishWithSelection() {
        // When both modes are set, add-member wins and returns the selected members; when neither
        // is set, nothing happens.
        if (isAddMember) {// 是从添加群成员过来的，这时候直接返回数据
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedItems", selectedItems);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (choiceMode) {   // 来自于 选择组界面
            Intent intent = new Intent() ;
            intent.putParcelableArrayListExtra("selectPersonGroups",selectedGroups);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Returns the live list, so the async callbacks change the adapter's data directly.
     */
    private List getGroupList() {
        return groupList;
    }

    public final void loadGroupsIfOnline() {
        // Repeats the network check that loadGroupsFromServer also makes, so the offline toast
        // comes from one of them.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            listView.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
        } else {
            loadGroupsFromServer();
        }
    }

    /**
     * 刷新界面
     *
     * @param isViewAttachedToWindow
     */
    public void refreshAdapterOnFocus(boolean isViewAttachedToWindow) {
        // The parameter is ignored; the null checks make this safe to call before
        // onActivityCreated has built the list and adapter.
        if (listView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载分组列表
     */
    public final void loadGroupsFromServer() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            listView.onRefreshComplete();
            CxToast.makeText(activity, "亲，请检查你的网络连接…").show();
        } else {
            groupManager.loadPersonGroupsFromServer(new TaskListener() {
                @Override
                public void onUpdateProgress(Object obj) {
                }

                @Override
                public void onPreExecute() {

                    // The spinner is shown when the task starts and hidden in onPostExecute
                    // whatever the outcome.
                    getWaitView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object obj) {
                    getWaitView().setVisibility(View.GONE);
                    // Pull-to-refresh is ended on every completion, including a null result, so
                    // the header never stays spinning.
                    listView.onRefreshComplete();
                    // A null result leaves the current list and empty tip unchanged.
                    if (obj == null) {
                        return;
                    }
                    TDataList<PersonGroup> dataObj = (TDataList<PersonGroup>) obj;
                    int result = dataObj.getResult();
                    // A result of 1 is success; any other value shows the server's message or a
                    // fixed fallback text.
                    if (result == 1) {
                        // A success with null data leaves the current list unchanged.
                        if (dataObj.getData() != null) {
                            List<PersonGroup> dataList = dataObj.getData().getList();
                            // The list is cleared before the empty check, so an empty server list
                            // clears the screen and shows the empty tip; unlike refreshGroupList,
                            // this path leaves the search header alone.
                            getGroupList().clear();
                            if (!dataList.isEmpty()) {
                                getGroupList().addAll(dataList);
                                setEmptyTipVisible(false);
                                getAdapter().notifyDataSetChanged();
                            } else {
                                getAdapter().notifyDataSetChanged();
                                setEmptyTipVisible(true);
                            }
                        }
                    } else {
                        String msg = dataObj.getErrorMsg();
                        if (StringUtils3.isEmpty(msg)) {
                            msg = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
                        }
                        CxToast.makeText(getHostActivity(), msg).show();
                    }
                }
            });
        }
    }

    private View getWaitView() {
        return waitView;
    }

    private PersonGroupNewAdapter getAdapter() {
        return adapter;
    }

    private Activity getHostActivity() {
        return activity;
    }

    private boolean isShowSearchHeader() {
        return showSearchHeader;
    }

    // 打开排序界面
    public final void openSortPage() {
        // The sort page is started without a result, so a new order reaches this list only through
        // the refresh in onResume.
        Bundle bundle = new Bundle();
        bundle.putInt("Sort_Key", 9);
        FragmentLauncher.startFragment(getContext(), PersonGroupSortFragment.class, bundle);
    }

    @Override
    public void onGroupInfoClick(final PersonGroup personGroup) {//删除分组
        // The swiped row is closed before the async call so it does not stay open behind the
        // spinner.
        listView.closeItem();
        // The numeric id is turned into a string for the call; the callback below runs once the
        // call returns.
        groupManager.confirmDeleteGroups(activity, personGroup.getId() + "", null, new TaskListener() {
            @Override
            public void onUpdateProgress(Object obj) {
            }

            @Override
            public void onPreExecute() {
                getWaitView().setVisibility(View.VISIBLE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object obj) {
                getWaitView().setVisibility(View.GONE);
                listView.onRefreshComplete();

                if (obj == null) {
                    return;
                }

                TData<Object> dataObj = (TData<Object>) obj;
                int result = dataObj.getResult();
                if (result == 1) {

                    // On success only the local list entry is removed, matched by equals, and the
                    // adapter is notified.
                    getGroupList().remove(personGroup);
                    getAdapter().notifyDataSetChanged();
                    boolean isEmpty = getGroupList().isEmpty();
                    // Emptying the list shows the empty tip and drops the search header; a list
                    // that still has entries keeps its current header.
                    if (isEmpty) {
                        setEmptyTipVisible(true);
                        if (isShowSearchHeader()) {
                            listView.removeHeaderView(searchHeader);
                        }
                    }

                } else {
                    String msg = dataObj.getErrorMsg();
                    if (StringUtils3.isEmpty(msg)) {
                        msg = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                    }
                    CxToast.makeText(getHostActivity(), msg).show();
                }
            }
        });
    }

    // 打开分组编辑界面
    @Override
    public void onGroupMemberClick(PersonGroup personGroup) {
        // The edit screen is opened without a result, so edits show up through the refresh in
        // onResume.
        listView.closeItem();
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        intent.putExtra("personGroup", personGroup);
        startActivity(intent);
    }

    @Override
    public void onGroupDeleteClick(PersonGroup personGroup) {
        // Closes the swiped row and opens the sort page, the same page the long press opens.
        listView.closeItem();
        openSortPage();
    }

    public final void handleGroupItemClick(PersonGroup personGroup, PersonGroupItemNewView pnv) {
        // In choice mode the row's checkbox is the source of truth: a checked row is unchecked and
        // the first group with the same id is removed, while an unchecked row is checked and the
        // group appended. For example, with groups of id 5 and 7 selected, tapping the checked
        // id-7 row removes index 1 and the button reads "done(1)".
        if (choiceMode && !isAddMember) {// 多选状态下
            CheckBox cb = pnv.checkBox;
            boolean isChecked = cb.isChecked();
            if (isChecked) {
                cb.setChecked(false);
                for (int g = 0; g < selectedGroups.size(); g++) {
                    PersonGroup group = selectedGroups.get(g);
                    if (personGroup.getId() == group.getId()) {
                        selectedGroups.remove(g);
                        break;
                    }
                }
            } else {
                cb.setChecked(true);
                selectedGroups.add(personGroup);
            }
            updateDoneButton();
        } else {// 转到groupmember分组成员界面
            // Outside choice mode a null group is ignored.
            if (personGroup == null) {
                return;
            }
            // The same argument bundle used by the search click is reused, so "personGroup" and
            // "isShowAll" are written back into the fragment's arguments.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable("personGroup", personGroup);
            bundle.putBoolean("isShowAll",false);//是否显示全部的人员 ，不限制分组
            // The source module picks the launch: person-list and contact-select wait for
            // REQUEST_MEMBER_LIST; person-select, friend-select and search-member wait for
            // REQUEST_SORT; any other source opens the member screen with no result.
            if (fromType == CommonConstants.FROM_PERSON_LIST || fromType == CommonConstants.FROM_CONTACT_SELECT) {
                FragmentLauncher.startFragmentForResultFromFragment(this, PersonGroupMemberFragment.class, bundle, REQUEST_MEMBER_LIST);
            } else if (fromType == CommonConstants.FROM_PERSON_SELECT
                    || fromType == CommonConstants.FROM_FRIEND_SELECT
                    || fromType == CommonConstants.FROM_SEARCH_MEMBER) {
                FragmentLauncher.startFragmentForResultFromFragment(this, PersonGroupMemberFragment.class, bundle, REQUEST_SORT);
            } else {
                FragmentLauncher.startFragment(this.getContext()
                        , PersonGroupMemberFragment.class
                        , bundle);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void onBatchEditRequested() {
        openSortPage();
    }

    private void startCreateGroup() {
        openCreateGroup();
    }

    public final void onMenuButtonClick(View anchor) {
        SwipeListView internalListView = listView;
        // An open swiped row is closed first so it does not stay open under the popup.
        if (internalListView != null && internalListView.isOpened()) {
            internalListView.closeItem();
        }
        showPopupMenu(anchor);
    }

    public final void showPopupMenu(View anchor) {
        ItemSelectPopup popupHelper = new ItemSelectPopup();
        PopupWindow popupWindow = popupHelper.createPopup(getHostActivity());
        // Items are told apart by their string resource id; each known item dismisses the popup
        // before it navigates, and any other id is ignored.
        popupHelper.setListener(new ItemSelectPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int r) {
                if (r == R.string.myfriend_createGroup) {
                    popupWindow.dismiss();
                    startCreateGroup();
                } else if (r == com.gartetor.R.string.common_batch_edit) {
                    popupWindow.dismiss();
                    onBatchEditRequested();
                }
            }
        });
        popupWindow.showAsDropDown(anchor);
        // The popup is registered with the popup manager once it is shown.
        PopupManager.getInstance().register(popupWindow);
    }

    public void launchContactPicker() {
        CallBackHub.getAppCallBack();
        // A new bundle is built here rather than reusing the fragment's arguments, so none of this
        // screen's own settings go to the picker.
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList",true);
        bundle.putBoolean("showSearchHeader",true);
        bundle.remove("dept");
        bundle.putInt(CommonConstants.EXTRA_SHOW_TYPE, CommonConstants.SHOW_TYPE_DEPT);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");
        bundle.putString("from", ADD_GROUP_MEMBER);//标识来自新建分组
        bundle.putInt(CommonConstants.EXTRA_FROM_TYPE, CommonConstants.FROM_ADD_GROUP_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        // The picker starts with no preselected members: the bundle's list is empty and the shared
        // selection cache is reset just before launch.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        // The first group in the current list is passed as "personGroup" only when the list has
        // entries.
        if(groupList!=null&&groupList.size()>0){
            bundle.putParcelable("personGroup",groupList.get(0));
        }
        bundle.putInt("falg", 101);
        bundle.putParcelableArrayList("list_person",(ArrayList<ContactPersonInfo>) listPerson);
        ContactSelectionCache.setSelectedContacts(new ArrayList<>()) ;
        // The picker is started for a result with REQUEST_CONTACT_PICKER.
        FragmentLauncher.startFragmentForResultFromFragment(this, AllContactNewFragment2.class, bundle, REQUEST_CONTACT_PICKER);
    }
}
