package com.elnoren.study.contacts.ui;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ButtonProvider;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.book.ThrottleGate;
import app.util4.CommonUtils2;
import analytics.Analytics;
import selection.ContactSelectionCache;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import task.BackgroundTaskHandle;
import com.gartetor.to.TMsg;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        ContactsPersonAdapter.ActionListener, SearchPresenter,
        com.elnoren.study.contacts.manager.RefreshListener {

    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public static ArrayList<ContactPersonInfo> allSelectedPersons = new ArrayList<>();
    public static boolean dataChanged = false;
    public int fromType;
    public int currentUid;
    public int flag;
    public View emptyView;
    public Button confirmButton;
    public Button cancelButton;
    public String currentTitle;
    public TextView titleView;
    public boolean isSortShown;
    public Button btnMenu;
    public View deptChangeView;
    public int fromNoticeReceiver;
    public int fromPick;
    public ContactManager contactManager;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public String deptTitle;
    public boolean isClassChat;
    public AttentionManager contactsManager;
    public int fromCourseAddMember;
    public FragmentActivity activity;
    /**
     * 加载器管理器
     */
    public LoaderManager loaderManager;
    public SearchResultListener actionCallback;
    public PersonsDeptsDao contactCache;
    public ContactsPersonList personList;
    public BuildDeptViewModel deptViewModel;
    public View loadingView;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public String deptId;
    public boolean choiceMode;
    public ContactAllViewModel allContactViewModel;
    public LiveData<TMsg<String>> inviteLiveData;
    public BackgroundTaskHandle asyncTaskHelper;
    public View footerView;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao cacheManager;
    public ArrayList<CommonReceiver> commonReceivers;
    public int mFrom;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    public boolean showDeptList = false;
    public boolean confirmDisabled = false;
    public int pageIndex = 0;
    public boolean isEdit = false;
    public int loadType = 1;
    public boolean friendsLoaded = false;
    public int newTeamDept = 0;
    public boolean isEdit2 = false;
    public boolean dataLoaded = false;
    public List<FriendFlowerData> flowerList = new ArrayList<>();
    public boolean needReload = false;
    public boolean hasSearchResult = false;
    public boolean hasCachedData = false;
    public String deptKeyword = "";
    public String folderId = "";
    public int countA = 0;
    public int countB = 0;
    public int countC = 0;
    public int autoLoadFlag = 0;
    public ArrayList<ContactPersonInfo> groupPuidList = new ArrayList<>();
    public int addGroupMemberMode = 0;
    public String lastKeyword = "";
    public int creatorId = 0;
    public String fullName = "";
    public int sourceIndex = 0;
    public String flagPrefix = "";
    public String contactSource = "";
    public String compareMode = "";
    public ContactPersonInfo selectedPerson = null;
    public int deptPosition = 0;
    public String serviceId = "";
    public String currentTitle2 = "";
    public boolean hasChildDept = false;
    public boolean allLoaded = false;
    public String lastAuxValue = "";
    public Map<String, List<ContactsDepartmentInfo>> deptCacheMap = new ConcurrentHashMap<>();

    /**
     * 删除部门
     */
    public void deleteDepartment(final ContactsDepartmentInfo dept) {
        //取消编辑
        personList.cancelEdit();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        inviteLiveData = allContactViewModel.getDeptDetail(dept.getId());
        inviteLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> apiResult) {
                if (!isAdded()) return;
                loadingView.setVisibility(View.GONE);
                if (apiResult != null) {
                    String msg = null;
                    if (apiResult.getResult() == 1) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(com.elnoren.study.contacts.R.string.resource_delete_success);
                        }
                        setSelectAll(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> depts = adapter.getDepartments();
                        if (depts != null) {
                            depts.remove(dept);
                            //刷新
                            personList.refreshList();
                            setDepartments(depts);
                        }
                        deptDao.removeById(dept.getId());
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "";
                        }
                    }
                    CxToast.makeText(activity, msg).show();
                }
            }
        });
    }

    @Override
    public void onDeptSelect(DeptItemView deptItemView) {
        onDeptItemClicked(deptItemView);
    }

    /**
     * 删除人员
     */
    public void removePerson(final ContactPersonInfo contactPersonInfo) {
        personList.cancelEdit();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(contactPersonInfo.getUid());
        params.put("userids", jsonArray.toString());
        inviteLiveData = allContactViewModel.getDeptSettings(currentDept != null ? currentDept.getId() : "", params);
        inviteLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> apiResult) {
                loadingView.setVisibility(View.GONE);
                if (apiResult != null) {
                    String msg = null;
                    if (apiResult.getResult() == 1) {
                        msg = apiResult.getMsg();
                        setSelectingAll(true);
                        if (TextUtils.isEmpty(msg)) {
                            msg = "";
                        }
                        List<ContactPersonInfo> list = personList.getList_person();
                        // 没有当前部门时，重新加载人员数据
                        if (currentDept == null) {
                            setSelectAll(ContactPersonFragment.this, false);
                            CxToast.makeText(activity, msg).show();
                            loadPersonsByDept(ContactPersonFragment.this);
                            return;
                        }
                        if (list != null) {
                            if (contactPersonInfo != null && currentDept != null) {
                                cacheManager.deleteDeptFriend(contactPersonInfo.getPuid(), currentDept.getId());
                                list.remove(contactPersonInfo);
                                if (allSelectedPersons != null && allSelectedPersons.size() > 0) {
                                    allSelectedPersons.remove(contactPersonInfo);
                                }
                                if (contactManager != null) {
                                    contactManager.loadContactData(null);
                                }
                            }
                            int count = list.size() + 1;
                            //更新当前群成员数量
                            titleView.setText(currentDept.getName() + "(" + count + ")");
                            if (currentDept != null) {
                                currentDept.setUsercount(count);
                                //更新本地群成员数量
                                deptDao.insertOrUpdate(currentDept);
                                AllContactNewFragment.deptChanged = true;
                                dataChanged = true;
                            }
                            setPersonListData(list);
                        }
                    } else {
                        msg = apiResult.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "";
                        }
                    }
                    CxToast.makeText(activity, msg).show();
                }
            }
        });
    }

    public boolean openDepartment(ContactsDepartmentInfo dept, DeptItemView view) {
        boolean isquick = ThrottleGate.isThrottled(500L);
        if (isquick) {
            return false;
        }
        if (TextUtils.equals(dept.getFid(), "-1000")) {
            return false;
        }

        LogFacade.createWriter().getLogger().i("ContactPersonFragment", "openTeamDept Cm=" + choiceMode);
        if (choiceMode) {
            if (countB == 1) {
                if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                    for (ContactsDepartmentInfo d : selectedDepts2) {
                        if (dept.getId().equals(d.getId())) {
                            return false;
                        }
                    }
                }
            }
            if (!view.isCheckBoxChecked()) {
                Bundle args = new Bundle();
                if (getArguments() != null) {
                    args.putAll(getArguments());
                }
                args.remove("");
                args.putParcelableArrayList("selectedItems", allPersons);
                ContactSelectionCache.save(selectedPersons);
                args.putParcelable("dept", dept);
                args.putInt("usercount", dept.getUsercount());
                args.putBoolean("classChat", isClassChat);
                args.putBoolean("showDeptList", true);
                args.putBoolean("showSearchHeader", true);
                if (allLoaded && deptCacheMap != null && deptCacheMap.size() > 0) {
                    args.putString("pick_dept_list_id", DataHolder.create(activity, Map.class)
                            .setAutoClear(false).setValue(deptCacheMap).getHolderId());
                }
                if (allLoaded || isSortShown) {
                    args.putBoolean("typeIsUnit_child_bool", true);
                }
                List<ContactsDepartmentInfo> depts = null;
                if (countA == 5) {
                    depts = deptDao.queryByPid(dept.getId());
                    if (depts != null && depts.size() == 0) {
                        onDeptItemChecked(view, view.isCheckBoxChecked());
                    } else {
                        FragmentLauncher.startFragmentForResult(activity, ContactPersonFragment.class, args, 2);
                    }
                } else {
                    FragmentLauncher.startFragmentForResult(activity, ContactPersonFragment.class, args, 2);
                    Analytics.trackDeptOpen();
                }
            } else {
                if ("contrast".equals(compareMode)) {
                    openDeptFragment(dept, view);
                } else {
                    onDeptItemChecked(view, view.isCheckBoxChecked());
                }
            }
        } else {
            Bundle args = new Bundle();
            if (getArguments() != null) {
                args.putAll(getArguments());
            }
            if (fromType != CommonConstants.TYPE_GROUP) {
                args.putBoolean("deptMenu", true);
            }
            args.putParcelable("dept", dept);
            args.putInt("usercount", dept.getUsercount());
            args.putString("", dept.getFid());
            String fullName = dept.getName() + "\\";
            if (!TextUtils.isEmpty(currentTitle2)) {
                fullName = currentTitle2 + "\\" + fullName;
            }
            args.putString("fullName", fullName.substring(0, fullName.length() - 1));
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            FragmentLauncher.startFragmentForResult(activity, ContactPersonFragment.class, args, 2);
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        flagPrefix = AccountManager.getInstance().getAccount().getPuid() + "_";
        selectedPerson = null;
        loaderManager = activity.getSupportLoaderManager();
        contactManager = ContactManager.getInstance(activity);
        contactsManager = new AttentionManager(activity);

        adapter = new ContactsPersonAdapter(activity);
        adapter.setFollowStatusManager(contactsManager);
        if (choiceMode) {
            if (activity instanceof ButtonProvider) {
                confirmButton = ((ButtonProvider) activity).getButton();
                confirmButton.setBackgroundColor(Color.TRANSPARENT);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton = btnMenu;
            }
            if ("contrast".equals(compareMode)) {
                setViewVisible(false);
            } else {
                setViewVisible(true);
            }
        }

        if (mFrom == CommonConstants.FROM_FORWARD || mFrom == CommonConstants.FROM_SHARE
                || mFrom == CommonConstants.FROM_ORGANIZATION) {
            setViewVisible(false);
        }
        if (!choiceMode) {
            setViewVisible(false);
        }

        deptDao = ContactDepartmentDao.getInstance(activity);
        cacheManager = ContactPersonDao.getInstance(activity);
        contactCache = PersonsDeptsDao.getInstance(activity);
        Bundle args = getArguments();
        currentDept = args.getParcelable("dept");
        sourceIndex = args.getInt("usercount", 0);
        deptId = args.getString("", "");
        showDeptList = args.getBoolean("showDeptList", false);

        hasSearchResult = args.getBoolean("refresh", false);
        deptKeyword = args.getString("topTitle", "");
        hasCachedData = args.getBoolean("deptMenu", false);
        folderId = args.getString("", "");
        countA = args.getInt("fromNote", 0);
        countB = args.getInt("fromNotice", 0);
        fromNoticeReceiver = args.getInt("fromNoticeReceiver", 0);
        countC = args.getInt("fromType", 0);
        autoLoadFlag = args.getInt("", 0);
        lastKeyword = args.getString("searchDeptID_", "");
        LogFacade.createWriter().getLogger().i("ContactPersonFragment", "onActivityCreated serviceId = " + serviceId);
        contactSource = args.getString("ppath", "");
        creatorId = args.getInt("creatorid", 0);
        hasChildDept = args.getBoolean("hasChildDept", false);
        fullName = args.getString("fullName", "");
        addGroupMemberMode = args.getInt("AddGroupNewMember2Activity", 0);
        fromCourseAddMember = args.getInt("fromCourseAddMember");
        isClassChat = args.getBoolean("classChat", false);
        groupPuidList = args.getParcelableArrayList("groupPuidList");
        fromPick = args.getInt("fromPick", 0);
        currentTitle = args.getString("pick_dept_list_id");
        isSortShown = args.getBoolean("typeIsUnit_child_bool", false);

        bindListeners();
        adapter.setPersonId(creatorId);
        adapter.setSelectable(choiceMode);//是否可选
        adapter.setOnlyChoicePerson(confirmDisabled);
        adapter.setFrom(mFrom);
        adapter.setListType(countA);
        adapter.setFromMode(fromType);
        adapter.setSelectedPersons(allPersons);
        adapter.setSelectedDepts(selectedDepts);
        adapter.setCheckedDepts(selectedDepts2);
        adapter.setSourceStyle(newTeamDept);
        adapter.setSelectableFlag(addGroupMemberMode);
        adapter.setSelectMode(countB);
        adapter.setMultilevel(hasChildDept);
        adapter.setContrastFrom(compareMode);
        adapter.setCustomizedFrom(deptPosition);
        adapter.setMemberMode(flag);
        if (choiceMode) {
            ArrayList<ContactPersonInfo> curChoicesPersons = ContactSelectionCache.get(true);
            if (curChoicesPersons != null) {
                selectedPersons = curChoicesPersons;
            } else {
                selectedPersons = new ArrayList<ContactPersonInfo>();
            }
            if (selectedPersons.size() == 0) {
                if (groupPuidList != null && groupPuidList.size() > 0) {
                    adapter.setFixedList(groupPuidList);
                } else {
                    adapter.setFixedList(selectedPersons);
                }
            } else {
                adapter.setFixedList(selectedPersons);
            }
        }
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.OnSelectedItemUpdateListener() {
            @Override
            public void onUpdate(List<ContactPersonInfo> persons) {
                refreshDeptList();
            }
        });

        LogFacade.createWriter().getLogger()
                .i("ContactPersonFragment", folderId + "=onActivityCreated = " + ContactManager.syncing);
        personList.setSwipeMode(choiceMode || mFrom == CommonConstants.FROM_ORGANIZATION ? SwipeExpandableListView.MODE_NONE : SwipeExpandableListView.MODE_RIGHT);
        resetList();
        personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogFacade.createWriter().getLogger().i("ContactPersonFragment",
                        "mListView onRefresh loadType=" + loadType + ",-isLoading = " + ContactManager.syncing);
                if (contactManager.isLoading && loadType == 1) {
                    loadingView.setVisibility(View.VISIBLE);
                    personList.onRefreshComplete();
                }
                onRefreshData();

                if (checkPickMode(ContactPersonFragment.this)) {
                    getUiHandler(ContactPersonFragment.this).postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            personList.onRefreshComplete();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 500L);
                    return;
                }

                if (ContactManager.syncing) {
                    getUiHandler(ContactPersonFragment.this).postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            personList.onRefreshComplete();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 1000L);
                    if (loadType == 1 && !TextUtils.isEmpty(folderId)) {
                        ContactManager.getInstance(getContext()).clearLocalFlags(folderId);
                    }
                    return;
                }
                BuildNewDeptActivity.changed = false;
                BuildPersonActivity.addSucceeded = false;
                setAllSelectedFlag(ContactPersonFragment.this, true);

                if (fromType != CommonConstants.TYPE_GROUP) {
                    getEmptyView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
                if (loadType == 2 || loadType == 3) {
                    needReload = true;
                }
                loadData(loadType);
            }
        });

        personList.setOpenLongClickMod(true);
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }
        if (currentDept != null && currentDept.getCustom() == 1 && currentDept.getCreatorid() == currentUid) {
            friendsLoaded = true;
        } else {
            friendsLoaded = false;
        }

        setupToolbar();
        personList.setAdapter(adapter);
        //设置数据
        adapter.setActionListener(this);
        if (fromType != CommonConstants.TYPE_GROUP && !hasCachedData) {
            if (CommonUtils2.isNetworkAvailable(activity) && !TextUtils.isEmpty(folderId)
                    && actionCallback != null) {
                deptChangeView.setVisibility(View.GONE);
            }
        } else {
            deptChangeView.setVisibility(View.GONE);
        }
        initFieldAndLoadData();
        registerLoadListener();
        if (choiceMode) {
            confirmButton.setBackgroundColor(Color.TRANSPARENT);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    triggerPersonLoad(ContactPersonFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            updateSelectAllCheckBox(true);
        }
        personList.setHasMoreData(false);
        personList.notifyLoadFinished();
        if (loadType == 1) {
            UnitDeptCountManager.getInstance(activity).addListener(this);
        }
    }
}
