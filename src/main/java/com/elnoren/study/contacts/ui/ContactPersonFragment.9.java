package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.event.UpdateContactEvent;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;

import app.callback2.CallBackHub;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import selection.ContactSelectionCache;
import app.contacts.ContactDepartmentDao;
import task.BackgroundTaskHandle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {

    public static final int ACTION_DONE = 0xff02;
    public static final int PAGE_SIZE = 20;
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public static int departmentClickState = 0;
    public static boolean isLoadingAll = false;
    public static boolean dataChanged = false;
    public int fromType;
    public int listPosition;
    public int deptCount;
    public int fromNewGenericType;
    public int currentUid;
    public int chooseChatGroup;
    public int checkedCount;
    public ViewGroup contentContainer;
    public int flag;
    public View emptyView;
    public Button confirmButton;
    public int headerCount;
    public TextView titleView;
    public View deptChangeView;
    public TextView emptyTextView;
    public ContactsPersonAdapter adapter;
    public String addMemberFrom;
    public AttentionManager contactsManager;
    public FragmentActivity activity;
    public SearchResultListener actionCallback;
    public ContactsPersonList personList;
    public BuildDeptViewModel deptViewModel;
    public View loadingView;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public ImageView emptyImage;
    //当前被显示的部门
    public ContactsDepartmentInfo currentDept;
    public int deptPosition;
    public String deptKeyword2;
    public boolean choiceMode;
    public int maxPerson;
    public ContactAllViewModel allContactViewModel;
    public LiveData<TMsg<String>> inviteLiveData;
    public BackgroundTaskHandle asyncTaskHelper;
    public View footerView;
    public ContactDepartmentDao deptDao;
    public ArrayList<CommonReceiver> commonReceivers;
    public boolean showTeam;
    public int mFrom;
    public int contactType;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    public boolean confirmDisabled = false;
    public int pageIndex = 0;
    public boolean hasLoaded = false;
    public int loadType = 1;
    public int newTeamDept = 0;
    public boolean isSearching = false;
    public boolean needReload = false;
    public boolean hasSearchResult = false;
    public String folderId = "";
    public boolean forceReloadPerson = false;
    public String deptFlagValue = "";
    public boolean isInitialized = false;
    public boolean isEnabled = true;
    public String flagPrefix = "";
    public boolean fromConference = false;
    public String compareMode = "";
    public int fromCustomized = 0;
    public String serviceId = "";
    public int deptIndex = 0;
    public boolean hasChildDept = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 || requestCode == 1) {
            if (resultCode == 11) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> tempPersons = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<ContactsDepartmentInfo> tempDepts = data.getParcelableArrayListExtra("selectedDeptItems");
                    if (tempPersons != null) {
                        allPersons.clear();
                        allPersons.addAll(tempPersons);
                        tempPersons.clear();
                    }
                    if (tempDepts != null) {
                        selectedDepts.clear();
                        selectedDepts.addAll(tempDepts);
                        tempDepts.clear();
                    }
                    adapter.notifyDataSetChanged();
                    refreshDeptList();
                }
            } else if (resultCode == -1) {
                LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onActivityResult..111");
                activity.setResult(-1, data);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else if (requestCode == 3) {
            if (resultCode == -1) {
                personList.refreshAdapter();
            }
        } else if (requestCode == 5) {
            if (resultCode == -1) {
                Intent data1 = new Intent();
                data1.putParcelableArrayListExtra("selectedItems", allPersons);
                data1.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(-1, data1);
                activity.finish();
            }
        } else if (requestCode == 65281) {
            if (resultCode == -1) {
                CallBackHub.getForwardCallBack().onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 65283) {
            if (resultCode == -1) {
                if (currentDept == null) {
                    loadRootData();
                } else {
                    if (actionCallback != null) {
                        loadData(4);
                    } else {
                        if (currentDept.getCustom() == 1) {
                            loadData(3);
                        } else {
                            loadData(2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MobclickAgent.onEvent(activity = getActivity(), "getIntoContacts");
        deptViewModel = new ViewModelProvider(this).get(BuildDeptViewModel.class);
        departmentCache = ContactChain.getInstance();
        allContactViewModel = new ViewModelProvider(this).get(ContactAllViewModel.class);
    }

    @Override
    public boolean onBackPressed() {
        LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onBackPressed cFrom=" + compareMode);
        Intent data = new Intent();
        departmentClickState = 11;
        if ("contrast".equals(compareMode)) {
            if (selectedDepts != null && selectedDepts.size() > 0) {
                selectedDepts.clear();
            }
            // 对比模式下只返回当前部门链的第一个部门
            if (departmentCache != null && departmentCache.size() > 0) {
                selectedDepts.add(departmentCache.get(0));
            }
            data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        }
        activity.setResult(11, data);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == com.elnoren.study.contacts.R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == com.elnoren.study.contacts.R.id.btnRight) {
            showSortMenu(v);
        } else if (v.getId() == com.elnoren.study.contacts.R.id.ivLoad) {
            loadData(loadType);
        } else if (v == footerView) {
            Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
            BuildNewDeptActivity.changed = false;
            Bundle arguments = getArguments();
            Bundle bundle = new Bundle();
            if (arguments != null) {
                bundle.putAll(arguments);
            }
            if (currentDept != null) {
                bundle.putString("searchDeptID_", currentDept.getId());
                bundle.putInt("creatorid", currentDept.getCreatorid());
                bundle.putString("ppath", currentDept.getPpath());
            }
            bundle.putBoolean("hasChildDept", hasChildDept);
            if (choiceMode) {
                bundle.putParcelableArrayList("selectedItems", allPersons);
                bundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
                bundle.putInt("selCount", allPersons.size() + selectedDepts.size());
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    ContactSelectionCache.save(selectedPersons);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else {
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == com.elnoren.study.contacts.R.id.dept_change_view) {
            if (fromType != CommonConstants.FROM_TYPE_NO_FLAG) {
                deptChangeView.setVisibility(View.GONE);
                SharedPrefsUtils.putString2(activity, flagPrefix + folderId + "_flag", deptFlagValue);
                isEnabled = true;
                personList.init();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment", container);
        footerView = inflater.inflate(R.layout.search_bar_normal, null);
        footerView.setContentDescription("");
        View view = inflater.inflate(com.elnoren.study.contacts.R.layout.fragment_person, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        contactsManager.onDetach();
        UnitDeptCountManager.getInstance(activity).removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
        super.onResume();
        refreshDeptList();
        // 新建部门或人员后回到此页时重新加载
        if (BuildNewDeptActivity.changed || BuildPersonActivity.addSucceeded) {
            if ((loadType == 1 || loadType == 3) && !hasSearchResult) {
                LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onResume loadType=" + loadType);
                hasLoaded = false;
                needReload = true;
                isEnabled = true;
                dataChanged = true;
                if (loadType == 3 && BuildPersonActivity.addSucceeded) {
                    forceReloadPerson = true;
                }
                loadData(loadType);
                BuildNewDeptActivity.changed = false;
                BuildPersonActivity.addSucceeded = false;
                loadPersons(true);
                NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
                return;
            }
        }
        if (isLoadingAll) {
            loadTeamAllData();
            isLoadingAll = false;
        }
        loadPersons(true);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateContactEvent(UpdateContactEvent event) {
        if (event != null) {
            String f = event.getFid();
            LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onUpdateContactEvent f=" + f + ";" + folderId);
            if (TextUtils.equals(f, folderId)) {
                personList.notifyRefresh();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mFrom = arguments.getInt(CommonConstants.KEY_FROM);
            fromType = arguments.getInt(CommonConstants.KEY_FROM_TYPE);
            newTeamDept = arguments.getInt("newTeamDept", 0);
            addMemberFrom = arguments.getString("addMemberFrom");
            isSearching = arguments.getBoolean("fromAddChatPersonSearch", false);
            fromConference = arguments.getBoolean("fromConference", false);
            deptPosition = arguments.getInt("selectmaxCount", -1);
            deptKeyword2 = arguments.getString("selectmaxCountTips", "");
            compareMode = arguments.getString("contrastFrom", "");
            maxPerson = arguments.getInt("maxPerson", 0);
            ArrayList<ContactPersonInfo> personInfos = arguments.getParcelableArrayList("selectedItems");
            ArrayList<ContactsDepartmentInfo> deptInfos = arguments.getParcelableArrayList("selectedDeptItems");
            if (personInfos != null) {
                allPersons = personInfos;
            }
            if (deptInfos != null) {
                selectedDepts = deptInfos;
                if (!"contrast".equals(compareMode)) {
                    selectedDepts2.addAll(deptInfos);
                }
            }
            choiceMode = arguments.getBoolean("choiceModel");
            String from = arguments.getString("from");
            if ("addGroupMember".equals(from) || mFrom == CommonConstants.FROM_CHAT_CHOOSE
                    || mFrom == CommonConstants.FROM_CHOOSE_MULTI || mFrom == CommonConstants.FROM_CHOOSE_MEMBER) {
                // 这些入口强制进入选择模式
                choiceMode = true;
                arguments.putBoolean("choiceModel", true);
            }
            if (mFrom == CommonConstants.FROM_CHAT_CHOOSE || mFrom == CommonConstants.FROM_CHAT) {
                CallBackHub.getChatCallBack().init(getContext());
            }
            confirmDisabled = arguments.getBoolean("onlyChoicePerson", false);
            pageIndex = arguments.getInt("chatSign", 0);
            fromCustomized = arguments.getInt("from_customized", 0);
            serviceId = arguments.getString("serviceId", "");
            deptIndex = arguments.getInt("", 0);
            commonReceivers = arguments.getParcelableArrayList("selectedCommonReceiver");
            fromNewGenericType = arguments.getInt("fromNewGenericType", 0);
            showTeam = arguments.getBoolean("showTeam", true);
            contactType = arguments.getInt("showChatGroup", 0);
            listPosition = arguments.getInt("showMyFollower", 0);
            deptCount = arguments.getInt("showFollowerMy", 0);
            chooseChatGroup = arguments.getInt("chooseChatGroup", 0);
            checkedCount = arguments.getInt("choosePerson", 0);
            flag = arguments.getInt("fromAddGroupMemberMode", 0);
            headerCount = arguments.getInt("showJoinTeam", 0);
        }
        bindViews(view);
        isInitialized = false;
    }

    @Override
    public void onReload() {
        reloadList();
    }

    public TaskListener createLoadTask() {
        return new TaskCallback() {
            @Override
            public void onPostExecute(Object ob) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                ContactPersonFragment.getEmptyView(ContactPersonFragment.this).setVisibility(View.GONE);
                ContactPersonFragment.setFirstLoad(ContactPersonFragment.this, true);
                ContactPersonFragment.this.personList.notifyRefresh();
                LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onPostExecute ob=" + (ob != null));
                if (ob != null) {
                    if (ContactPersonFragment.this.loadType == 4) {
                        ContactPersonFragment.this.loadData(ContactPersonFragment.this.loadType);
                        return;
                    }
                    TMsg<?> msg = (TMsg<?>) ob;
                    ContactPersonFragment.this.setLoadState(1);
                    if (msg.getResult() == 1) {
                        ContactPersonFragment.this.setNoDataVisible(ContactPersonFragment.isLoadingMore(ContactPersonFragment.this));
                        if (ContactPersonFragment.this.fromType != CommonConstants.FROM_TYPE_NO_FLAG
                                && !TextUtils.isEmpty(ContactPersonFragment.getLastDeptId(ContactPersonFragment.this))) {
                            SharedPrefsUtils.putString2(ContactPersonFragment.this.activity,
                                    ContactPersonFragment.getHeaderText(ContactPersonFragment.this) + ContactPersonFragment.this.folderId
                                            + "_flag", ContactPersonFragment.getLastDeptId(ContactPersonFragment.this));
                        }
                    } else if (msg.getResult() == 2) {
                        ContactPersonFragment.this.setNoDataVisible(ContactPersonFragment.isLoadingMore(ContactPersonFragment.this));
                        if (ContactPersonFragment.this.fromType != CommonConstants.FROM_TYPE_NO_FLAG
                                && !TextUtils.isEmpty(ContactPersonFragment.getLastDeptId(ContactPersonFragment.this))) {
                            SharedPrefsUtils.putString2(ContactPersonFragment.this.activity,
                                    ContactPersonFragment.getHeaderText(ContactPersonFragment.this) + ContactPersonFragment.this.folderId
                                            + "_flag", ContactPersonFragment.getLastDeptId(ContactPersonFragment.this));
                        }
                    } else if (!ContactPersonFragment.isSelectAll(ContactPersonFragment.this)) {
                        CxToast.makeText(ContactPersonFragment.this.activity, msg.getErrorMsg()).show();
                        ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    ContactPersonFragment.this.setLoadState(1);
                }
            }

            @Override
            public void onPreExecute() {
                if (!ContactPersonFragment.isSelectAll(ContactPersonFragment.this)) {
                    ContactPersonFragment.this.loadingView.setVisibility(View.VISIBLE);
                    ContactPersonFragment.getSpinner(ContactPersonFragment.this).setVisibility(View.GONE);
                    ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onUpdateProgress(Object paramObject) {
            }
        };
    }

    public void setLoadState(int loadState) {
    }

    public void onRefreshData() {
    }

    public final String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public final void showEmptyResult() {
        contentContainer.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyTextView.setText(getStringRes(R.string.common_no_search_result));
    }

    public void deleteDept(final ContactsDepartmentInfo departmentInfo) {
        personList.clearState();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(currentUid + "");

        Map<String, String> params = new HashMap<>();
        params.put("userids", jsonArray.toString());

        inviteLiveData = allContactViewModel.getDeptSettings(departmentInfo.getId(), params);
        inviteLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                if (msg != null) {
                    String toastText = null;
                    if (msg.getResult() == 1) {
                        if (TextUtils.isEmpty(toastText)) {
                            toastText = "";
                        }
                        ContactPersonFragment.setSelectAll(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> departments = ContactPersonFragment.this.adapter.getDepartments();
                        if (departments != null) {
                            departments.remove(departmentInfo);
                            ContactPersonFragment.this.personList.refreshAdapter();
                            ContactPersonFragment.this.setDepartments(departments);
                        }
                        ContactPersonFragment.this.deptDao.removeById(departmentInfo.getId());
                    } else if (TextUtils.isEmpty(toastText)) {
                        toastText = "";
                    }
                    CxToast.makeText(ContactPersonFragment.this.activity, toastText).show();
                }
            }
        });
    }
}
