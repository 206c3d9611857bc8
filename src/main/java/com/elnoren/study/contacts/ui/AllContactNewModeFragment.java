/*
 * Shows the contacts screen: people who follow the user back, merged with partners from one-to-one
 * chat conversations, beneath optional header rows for units and top-level departments. Loading
 * runs in stages. onActivityCreated creates the chat-group department entry, may load units, and
 * calls loadRootDepartments. That runs loadListData, which fetches from the server once if local
 * data is empty and then calls itself again. loadListData passes its filtered list to
 * loadSameUnitPersons, which adds chat partners on a background job and shows the list again
 * through both personList and personList2. Boolean flags record which header views are in the list
 * so none is added or removed twice.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import task.BackgroundWork;
import task.TaskCallback;
import task.JobFactory;

import app.callback2.CallBackHub;
import config.AppConfig;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactMultipleUnitsDao;
import app.contacts.ContactPersonDao;
import app.course2.ClazzManager;
import selection.ContactSelectionCache;
import analytics.Analytics;
import app.book.ThrottleGate;

/**
 * Extends ContactPersonFragment and registers itself as the scroll listener of its own list, so
 * that the letter bar can follow the first visible person row.
 */
@NBSInstrumented
public class AllContactNewModeFragment extends ContactPersonFragment implements AbsListView.OnScrollListener {

    public static final String TAG = "AllContactNewModeFragment";

    /**
     * Set to true once loadMultipleUnits has put the label and at least one unit row into
     * unitHeaderLayout; no code here sets it back to false.
     */
    public boolean hasHeader = false;
    /**
     * Stops loadListData from fetching again and again: once a server load has returned, this
     * stays true, so an empty local list is shown instead of starting another fetch.
     */
    public boolean isRemoteLoaded = false;             //是否完成远程加载
    /**
     * The first onDeptsLoaded call sets this and loads the contact list. onRefreshData clears it
     * so that the next department load reads the contacts again.
     */
    public boolean deptListShown = false;
    /**
     * True while teamFooterView is a header of personList, so that loadDepartmentHeaders adds or
     * removes it only once.
     */
    public boolean headerAttached = false;
    /**
     * True while unitHeaderLayout is a header of personList; updateUnitHeader and
     * setPersonListData keep it in step with addHeaderView and removeHeaderView.
     */
    public boolean unitHeaderAttached = false;

    /**
     * Inflated hidden in onCreateView and added to the list as a header view by
     * loadDepartmentHeaders, only when top-level departments exist.
     */
    public View teamFooterView;
    public DeptItemHomeView courseItem;            //我的课程
    public DeptItemHomeView selectGroupItem;       //选择群聊
    public View groupHeaderView;
    /**
     * Vertical container made in onCreateView. Once units are loaded it holds groupHeaderView
     * followed by one DeptItemHomeView per unit, in list order.
     */
    public ViewGroup unitHeaderLayout;             //多单位容器
    public View emptyFooterView;
    public View placeholderView;

    public View groupLineView;
    public View groupLabelView;

    public NBSTraceUnit _nbs_trace;

    /**
     * Synchronized copy of the contacts most recently passed to personList.setListPerson. It is
     * always cleared and refilled right after that call. onDeptsLoaded shows it again, and
     * addChatDepartment checks whether it is empty.
     */
    public List<ContactPersonInfo> personList2 = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
    /**
     * Units read from the local store. It is null until loadMultipleUnits completes; containsUnit
     * and updateUnitHeader treat null the same as empty.
     */
    public List<MultipleUnitsInfo> list_mu;
    /**
     * Letter bar height, recorded during scrolling while this is still zero or less. A zero height
     * leaves it at zero, so the next scroll tries again.
     */
    public int pinnedHeight = 0;

    /**
     * Department entry made by initMyGroupDept and appended once to deptList2. Its show-contact
     * flag is turned off whenever the contact list being shown is empty.
     */
    public ContactsDepartmentInfo myGroupChatDept;

    @Override
    public void setPersonListData(List<ContactPersonInfo> dataList2) {
        // The unit header is shown only for sortType 0. For sortType 0, updateUnitHeader runs only
        // while the header is GONE. For any other sort, a visible header is hidden and detached so
        // the list holds contacts alone.
        super.setPersonListData(dataList2);
        LogFacade.createWriter().logger().i(TAG, "setListPersonData...");
        if (sortType == 0) {
            if (unitHeaderLayout.getVisibility() == View.GONE) {
                updateUnitHeader();
            }
        } else {
            if (unitHeaderLayout.getVisibility() == View.VISIBLE) {
                unitHeaderLayout.setVisibility(View.GONE);
                personList.removeHeaderView(unitHeaderLayout);
                unitHeaderAttached = false;
            }
        }
    }

    /**
     * The arguments set here are later copied into new Bundles by the click handlers, never
     * changed in place.
     */
    public static AllContactNewModeFragment newInstance(Bundle bundle) {
        AllContactNewModeFragment f = new AllContactNewModeFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reads all units on a batch job. The callback, tied to this fragment's lifecycle, rebuilds
     * unitHeaderLayout and then runs action, even when there are no units, so the caller can
     * attach or detach the header. On error nothing changes and action does not run.
     */
    public final void loadMultipleUnits(LoginAction action) {
        LogFacade.createWriter().logger().i(TAG, "initViewGroup");
        JobFactory.createBatchJob().submit(new BackgroundWork<List<MultipleUnitsInfo>>() {
            @Override
            public List<MultipleUnitsInfo> doInBackground() {
                return ContactMultipleUnitsDao.getInstance(getContext()).getAll();
            }
        }).enqueueWithLifecycle(this, new TaskCallback<List<MultipleUnitsInfo>>() {
            @Override
            public void onComplete(List<MultipleUnitsInfo> multipleUnitsInfos) {
                list_mu = multipleUnitsInfos;
                // Both onActivityCreated and setLoadState can call this method. Clearing first
                // stops the unit rows from being duplicated, and stops groupHeaderView from being
                // added while it still has a parent, which Android rejects with an exception.
                unitHeaderLayout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (list_mu != null && list_mu.size() > 0) {
                    unitHeaderLayout.addView(groupHeaderView);
                    hasHeader = true;
                    for (int i = 0; i < list_mu.size(); i++) {
                        // Each row keeps its own unit's fid, which its click passes to
                        // openDeptContacts.
                        DeptItemHomeView itemView = createDeptItemView(list_mu.get(i).getName(), list_mu.get(i).getFid());
                        unitHeaderLayout.addView(itemView, params);
                    }
                } else {
                    LogFacade.createWriter().logger().w(TAG, "initViewGroup list_mu is empty");
                }
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Linear search by fid with TextUtils.equals, so a null unitFid matches a unit whose fid is
     * null. It returns false while list_mu is null or empty.
     */
    public final boolean containsUnit(String unitFid) {
        if (list_mu != null && !list_mu.isEmpty()) {
            for (MultipleUnitsInfo unit : list_mu) {
                if (TextUtils.equals(unit.getFid(), unitFid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queries top-level departments in the background. A non-empty result attaches teamFooterView
     * as a header once and shows it. An empty result detaches and hides it, if it was attached.
     */
    public final void loadDepartmentHeaders() {
        JobFactory.createBatchJob().submit(new BackgroundWork<List<ContactsDepartmentInfo>>() {
            @Override
            public List<ContactsDepartmentInfo> doInBackground() {
                return ContactDepartmentDao.getInstance(getContext()).queryTopLevel(false);
            }
        }).enqueueWithLifecycle(this, new TaskCallback<List<ContactsDepartmentInfo>>() {
            @Override
            public void onComplete(List<ContactsDepartmentInfo> contactsDepartmentInfos) {
                if (contactsDepartmentInfos != null && !contactsDepartmentInfos.isEmpty()) {
                    // Focus and accessibility settings are applied again at attach time, the same
                    // as in onCreateView, so the header row is never focused on its own.
                    if (teamFooterView != null && !headerAttached) {
                        personList.addHeaderView(teamFooterView);
                        headerAttached = true;
                        teamFooterView.setFocusable(false);
                        teamFooterView.setFocusableInTouchMode(false);
                        teamFooterView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    teamFooterView.setVisibility(View.VISIBLE);
                } else {
                    LogFacade.createWriter().logger().i(TAG, "loadContactDepartment contactsDepartmentInfos is empty");
                    // When the view was never inflated there is nothing to detach.
                    if (teamFooterView == null) {
                        return;
                    }
                    if (headerAttached && personList != null) {
                        personList.removeHeaderView(teamFooterView);
                        headerAttached = false;
                        teamFooterView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public String getStringRes(int id) {
        if (isAdded()) {
            return activity.getString(id);
        }
        return "";
    }

    @Override
    public void loadData(int type) {
        super.loadData(type);
    }

    @Override
    public void resetList() {
        super.resetList();
    }

    /**
     * Reads named contacts (argument 1) and keeps only those with eachother equal to 1. It starts
     * a state query that redraws the adapter when done and shows the list at once. It then hands
     * the same list object to loadSameUnitPersons, which appends chat partners to it later.
     */
    public void loadListData() {

        List<ContactPersonInfo> contactPersonInfoList = PersonGroupDataManager.getInstance(activity).getNamedContacts(1);

        // With no local data and no server load yet, fetchContacts loads from the server and calls
        // this method again with isRemoteLoaded true. On that second pass an empty list is shown
        // rather than fetching again.
        if (contactPersonInfoList.isEmpty() && !isRemoteLoaded) {
            fetchContacts();
            return;
        }

        //移除未互相关注的联系人
        if(!contactPersonInfoList.isEmpty()){
            // Walking backwards keeps removals from shifting elements that are still to be
            // checked. Example: [A(1), B(0), C(1)]: C is kept, B is removed, A is kept, giving [A,
            // C].
            for (int pos = contactPersonInfoList.size()-1; pos >= 0; pos--) {
                ContactPersonInfo contactPersonInfo = contactPersonInfoList.get(pos);
                if(contactPersonInfo.getEachother() != 1){
                    contactPersonInfoList.remove(contactPersonInfo);
                }
            }
        }

        // The query runs asynchronously. When it finishes, the callback only calls
        // notifyDataSetChanged and does not build the list again.
        AttentionManager.getInstance(activity).queryPersonStates(contactPersonInfoList, new com.gartetor.task.TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });

        // myGroupChatDept must already exist here. onActivityCreated calls initMyGroupDept before
        // loadRootDepartments for this reason.
        if (contactPersonInfoList.isEmpty()) {
            myGroupChatDept.setShowContact(false);
        } else {
            myGroupChatDept.setShowContact(true);
        }

        // Shows only the followers who follow back for now. loadSameUnitPersons shows the list
        // again once the chat partners have been merged in.
        personList.setListPerson(contactPersonInfoList);
        personList2.clear();
        personList2.addAll(contactPersonInfoList);
        LogFacade.createWriter().logger().i(TAG, "-----loadListData-----" + contactPersonInfoList.size());
        loadSameUnitPersons(contactPersonInfoList);
    }

    /**
     * Used by onRefreshData. It hides the loading view when the request starts, reloads the
     * attention list from the server, and on return marks the server load as done and builds the
     * list again.
     */
    public final void reloadContacts() {
        com.gartetor.task.TaskCallback callback = new com.gartetor.task.TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                // Both the stored activity and getActivity() are checked so that a result arriving
                // after the screen is gone does not touch views.
                if (!ImageLoader2.isActivityDestroyed(activity) && getActivity() != null) {
                    isRemoteLoaded = true;
                    loadListData();
                }
            }
        };
        PersonGroupDataManager.getInstance(activity).loadMyAttentionFromServer(callback);
    }

    /**
     * Both branches copy the arguments, set the list flags, drop the inherited department keys,
     * store the selection and open ContactPersonFragment with request code 1. Only rows whose fid
     * is not "-1" also pass their visible label as topTitle and their fid as fid_mu.
     */
    public final void openDeptContacts(DeptItemHomeView view, String fid) {

        // Returns at once when ThrottleGate.isThrottled(500L) is true, the same check
        // handleDeptClick uses.
        if (ThrottleGate.isThrottled(500L)) return;

        LogFacade.createWriter().logger().i(TAG, "onBackPressed fid=" + fid);
        if (TextUtils.equals(fid, "-1"))
        {
            Bundle args = getArguments();
            if (null == args) {
                args = new Bundle();
            } else {
                // A copy, so that the putBoolean and remove calls below leave this fragment's own
                // arguments unchanged.
                args = new Bundle(args);
            }

            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            // Department keys taken from this screen's arguments are removed so they are not
            // passed on to the fragment being opened.
            args.remove("dept");
            args.remove(CommonConstants.KEY_DEPT_EXTRA);
            args.remove("newTeamDept");
            // The current selection goes into ContactSelectionCache instead of the Bundle before
            // the launch.
            ContactSelectionCache.save(selectedPersons);
            FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, args, 1);
        } else {
            Bundle args = getArguments();
            if (null == args) {
                args = new Bundle();
            } else {
                args = new Bundle(args);
            }
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.remove("dept");
            args.remove(CommonConstants.KEY_DEPT_EXTRA);
            args.remove("newTeamDept");
            // The title is read from the clicked row's nameView text, so it matches what the user
            // tapped.
            args.putString("topTitle", view.nameView.getText().toString());
            args.putString("fid_mu", fid);
            ContactSelectionCache.save(selectedPersons);
            FragmentLauncher.startFragmentForResultFromFragment(this, ContactPersonFragment.class, args, 1);
        }
    }

    //合并单聊会话中的联系人
    public final void loadSameUnitPersons(final List<ContactPersonInfo> contactPersonInfoList) {
        // On a batch job, this collects the ids of every conversation that is not a group, without
        // duplicates, and looks each one up in ContactPersonDao; ids with no local person are
        // skipped. It returns null when the chat client gives no conversation map.
        JobFactory.createBatchJob().submit(new BackgroundWork<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
                if (conversations != null) {
                    Set<String> keySet = conversations.keySet();

                    List<String> uids = new ArrayList<>();
                    for (String key : keySet) {
                        EMConversation emConversation = conversations.get(key);
                        if (!emConversation.isGroup()) {
                            if (!uids.contains(emConversation.conversationId())) {
                                uids.add(emConversation.conversationId());
                            }
                        }
                    }
                    List<ContactPersonInfo> list = new ArrayList<>();
                    for (String id : uids) {
                        ContactPersonInfo personInfo = ContactPersonDao.getInstance(activity).getPersonByUid(id);
                        if (personInfo != null) {
                            list.add(personInfo);
                        }
                    }
                    return list;
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> contactPersonInfoList2) {

                if (contactPersonInfoList2 != null && !contactPersonInfoList2.isEmpty()) {
                    LogFacade.createWriter().logger().i(TAG, "-----loadSameUnitPersonFromChat-----" + contactPersonInfoList2.size());
                    for (ContactPersonInfo p : contactPersonInfoList2) {
                        boolean exist = false;
                        for (ContactPersonInfo p2 : contactPersonInfoList) {
                            if (TextUtils.equals(p.getPuid(), p2.getPuid())
                                    || TextUtils.equals(p.getUid(), p2.getUid())) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) contactPersonInfoList.add(p);
                    }
                }

                // Runs even when the background result was null, so the list is still shown again
                // with just the followers who follow back.
                if (contactPersonInfoList.isEmpty()) {
                    myGroupChatDept.setShowContact(false);
                } else {
                    myGroupChatDept.setShowContact(true);
                }

                personList.setListPerson(contactPersonInfoList);
                personList2.clear();
                personList2.addAll(contactPersonInfoList);
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * The first-load path, called from loadListData when local data is empty. On return it ends
     * the list's refresh indicator and calls loadListData again, which now skips the fetch.
     */
    public void fetchContacts() {
        com.gartetor.task.TaskCallback callback = new com.gartetor.task.TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (!ImageLoader2.isActivityDestroyed(activity) && getActivity() != null) {
                    isRemoteLoaded = true;
                    personList.onRefreshComplete();
                    loadListData();
                }
            }
        };
        PersonGroupDataManager.getInstance(activity).loadMyAttention(callback);
    }

    @Override
    public void setContentVisible(boolean visible) {
        contentContainer.setVisibility(View.GONE);
        if (!visible)
            return;
        if (choiceMode) {
            if (confirmDisabled)
                btnMenu.setVisibility(View.GONE);
            else
                updateChatButtonVisibility();
        } else {
            updateChatButtonVisibility();
            btnMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            btnMenu.setText(getStringRes(R.string.pcenter_new_team));
            btnMenu.setTextSize(15f);
            // getResources() throws once the fragment is detached, so the colour is set only while
            // it is added.
            if (isAdded())
                btnMenu.setTextColor(getResources().getColor(R.color.blue_0099ff));
        }
    }

    @Override
    public void onDeptsLoaded(List<ContactsDepartmentInfo> deptList){
        super.onDeptsLoaded(deptList);
        LogFacade.createWriter().logger().i(TAG, "showNoDataView2..");
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
        if (deptList != null && deptList.size() > 0) {
            teamFooterView.setVisibility(View.VISIBLE);
        } else {
            teamFooterView.setVisibility(View.GONE);
        }

        // A null list becomes an empty one so that adapter.setDepartments always receives a list.
        if (deptList == null) {
            deptList = new ArrayList<>();
        }
        addChatDepartment();
        if (!deptListShown) {
            adapter.setDepartments(deptList);
            adapter.notifyDataSetChanged();
            deptListShown = true;
            loadRootDepartments();
        } else {
            adapter.setDepartments(deptList);
            personList.setListPerson(personList2);
            adapter.notifyDataSetChanged();
        }
        if (deptList2 == null || deptList2.size() <= 0) {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyTextView.setText(getStringRes(R.string.no_team_and_create));
            emptyTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        if (choiceMode) {
            titleView.setText(getStringRes(R.string.myfriend_addmember));
        } else {
            titleView.setText(getStringRes(com.gartetor.R.string.pcenter_message_Contacts));
        }
    }

    @Override
    public void loadRootDepartments() {
        loadListData();
    }

    /**
     * Makes sure deptList2 exists and sets the chat-group flag from personList2. The contains
     * check stops the same myGroupChatDept from being appended again on each onDeptsLoaded call.
     */
    public final void addChatDepartment() {
        LogFacade.createWriter().logger().i(TAG, "addChatDept..");
        if (deptList2 == null) {
            deptList2 = new ArrayList<>();
        }
        if (personList2 == null || personList2.isEmpty()) {
            myGroupChatDept.setShowContact(false);
        } else {
            myGroupChatDept.setShowContact(true);
        }

        if (!deptList2.contains(myGroupChatDept))
            deptList2.add(myGroupChatDept);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter != null) {
            adapter.setLabelBackground(getResources().getColor(R.color.white));
            adapter.setContactMark(1);
        }
        if (personList != null) {
            personList.setOnScrollListener(this);
        }

        initMyGroupDept();
        LogFacade.createWriter().logger().i(TAG, "onActivityCreated from = " + mFrom);

        if (countB != 1 || countC != 1) {
            loadMultipleUnits(new LoginAction() {
                @Override
                public void run() {
                    updateUnitHeader();
                    loadDepartmentHeaders();
                }
            });
        }

        loadRootDepartments();
        adapter.setShowDeptLabel(false);
        btnMenu.setVisibility(View.GONE);
        contactManager.loadContactData(new com.gartetor.task.TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                com.gartetor.task.TaskListener.super.onPostExecute(result);
                setLoadState(1);
                if(loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == footerView) {
            if (currentDept == null && !choiceMode) {
                ClazzManager.getInstance().selectClazz(activity, 1);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            } else {
                arguments = new Bundle(arguments);
            }
            ContactSelectionCache.save(selectedPersons);
            arguments.putBoolean("showContacts", true);
            intent.putExtras(arguments);
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.btnRight) {
            hasSearchResult = false;
            openBuildDept();
            Analytics.trackBuildDept();
        } else {
            super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactNewModeFragment", container);



        unitHeaderLayout = createUnitLayout();

        groupHeaderView = inflater.inflate(R.layout.item_dept_group, null);
        TextView labelView = (TextView) groupHeaderView.findViewById(R.id.tv_label);

        groupHeaderView.setFocusable(false);
        groupHeaderView.setFocusableInTouchMode(false);
        groupHeaderView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        labelView.setText(getStringRes(R.string.pcenter_notes_group_addmember_organization));
        labelView.setFocusableInTouchMode(false);
        labelView.setFocusable(false);
        labelView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        teamFooterView = inflater.inflate(R.layout.item_deptfooter_teamview, null);

        teamFooterView.setFocusable(false);
        teamFooterView.setFocusableInTouchMode(false);
        teamFooterView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        teamFooterView.setVisibility(View.GONE);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
        super.onResume();
        LogFacade.createWriter().logger().i(TAG, "onResume isRootChange=" + dataChanged);
        if (dataChanged) {
            Handler contactsHandler = new Handler();
            contactsHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    LogFacade.createWriter().logger().i(TAG, "onResume delay updateRootListView.");
                    setNoDataVisible(true);
                    dataChanged = false;
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 550L);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //字母栏跟随第一个可见联系人条目的位置
        if (letterBar.getVisibility() == View.VISIBLE &&
                letterBar.getParent() != null) {
            View firstChild = findFirstPersonItem(visibleItemCount);
            View parent = (View) letterBar.getParent();
            if (pinnedHeight <= 0) {
                pinnedHeight = letterBar.getHeight();
            }
            if (firstChild == null) {
                letterBar.setPadding(0, parent.getHeight(), 0, 0);
            } else {
                int top = firstChild.getTop();
                if (top >= 0 && top <= parent.getHeight()) {
                    letterBar.setPadding(0, top, 0, 0);
                } else if (top < 0) {
                    letterBar.setPadding(0, 0, 0, 0);
                } else if (top > parent.getHeight()) {
                    letterBar.setPadding(0, parent.getHeight(), 0, 0);
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment",this);

        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
    }

    /**
     * Only courseItem and selectGroupItem lead anywhere. The copied args are used only for the
     * course screen, because openGroupChatSelect builds its own copy.
     */
    public final void handleDeptClick(DeptItemHomeView view) {
        if (ThrottleGate.isThrottled(500L)) return;
        // The arguments Bundle is copied first, as openDeptContacts does, so this fragment's own
        // arguments stay unchanged.
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }

        if (view == selectGroupItem) {
            openGroupChatSelect();
        } else if (view == courseItem) {
            args.putString("title", getStringRes(R.string.pcenter_message_courses_metaken));
            FragmentLauncher.startFragmentForResultFromFragment(this, MyCourseFragment.class, args, 1);
        }
    }

    /**
     * Opens the group picker through CallBackHub with request code 1, passing an empty
     * selectedItems list, choiceModel false and the select-group title.
     */
    public final void openGroupChatSelect() {
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }
        args.putParcelableArrayList("selectedItems", new ArrayList<>());

        args.putString("title", getStringRes(R.string.pcenter_message_SendWeChat_SelectGroupme));
        args.putBoolean("choiceModel", false);
        CallBackHub.getGroupCallBack().openTopicDetail(activity, this, args, 1);
    }

    @Override
    public void setLoadState(int pFromType) {
        LogFacade.createWriter().logger().i(TAG, "drawHeadView = " + pFromType + " ; fromNotice = " + countB + ",fromType=" + countC);
        super.setLoadState(pFromType);
        if (!isAdded()) {
            LogFacade.createWriter().logger().e(TAG, "drawHeadView eee= " + "isAdded");
            return;
        }

        if (countB != 1 || countC != 1) {
            loadMultipleUnits(new LoginAction() {
                @Override
                public void run() {
                    updateUnitHeader();
                    loadDepartmentHeaders();
                }
            });
        }

    }

    @Override
    public void onRefreshData() {
        deptListShown = false;
        reloadContacts();
    }

    /**
     * With units present, the header is attached once and shown. With none, it is detached if
     * attached. Nothing happens before unitHeaderLayout exists.
     */
    public final void updateUnitHeader() {
        if (unitHeaderLayout == null) {
            return;
        }
        LogFacade.createWriter().logger().i(TAG, "addUnitHeaderView...");
        if (list_mu != null && list_mu.size() > 0) {
            if (!unitHeaderAttached) {
                personList.addHeaderView(unitHeaderLayout);
                unitHeaderAttached = true;
            }

            LogFacade.createWriter().logger().i(TAG, "list_mu = " + list_mu.size());

            unitHeaderLayout.setVisibility(View.VISIBLE);
        } else {
            LogFacade.createWriter().logger().i(TAG, "list_mu is empty");
            if (unitHeaderAttached) {
                unitHeaderAttached = false;
                personList.removeHeaderView(unitHeaderLayout);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The menu button is hidden when mFrom is FROM_HIDE_MENU or addGroupMemberMode is 11.
     * Otherwise it is shown in choice mode, and outside choice mode it follows
     * AppConfig.enableNewTeam.
     */
    public final void updateChatButtonVisibility() {
        if (mFrom == CommonConstants.FROM_HIDE_MENU || addGroupMemberMode == 11) {
            btnMenu.setVisibility(View.GONE);
        } else {
            if (choiceMode) {
                btnMenu.setVisibility(View.VISIBLE);
            } else {
                if (AppConfig.enableNewTeam) {
                    btnMenu.setVisibility(View.VISIBLE);
                } else {
                    btnMenu.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks at most visibleItemCount children and also stops at getChildCount(). It skips header
     * rows and returns the first PersonItemView, or null when none is on screen.
     */
    public final View findFirstPersonItem(int visibleItemCount) {
        View item = null;
        for (int i = 0; i < visibleItemCount; i++) {
            if (i >= personList.getChildCount())
                break;
            View child = personList.getChildAt(i);
            if (child instanceof PersonItemView) {
                item = child;
                break;
            }
        }
        return item;
    }

    /**
     * getString needs an attached fragment. This is called from onActivityCreated, where that
     * holds, and it replaces any earlier instance.
     */
    public final void initMyGroupDept() {
        myGroupChatDept = new ContactsDepartmentInfo();
        myGroupChatDept.setFid("-1000");
        myGroupChatDept.setName(getString(R.string.pcenter_notes_group_addmember_MyGrouChatme));
    }

    /**
     * Clicks on this row go to handleDeptClick, which tells the rows apart by comparing them with
     * the courseItem and selectGroupItem fields. The row gets a new department info with usercount
     * -1 and the label as its name.
     */
    public final DeptItemHomeView createGroupItem(String label) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DeptItemHomeView itemView = (DeptItemHomeView) inflater.inflate(R.layout.item_contacts_new_allmode, null);
        itemView.updateMargins(false, false, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                handleDeptClick((DeptItemHomeView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ContactsDepartmentInfo contactsDepartmentInfo = new ContactsDepartmentInfo();
        contactsDepartmentInfo.setUsercount(-1);
        contactsDepartmentInfo.setName(label);
        itemView.setDepartmentInfo(contactsDepartmentInfo);
        return itemView;
    }

    /**
     * Same layout as createGroupItem, but the click keeps this row's fid and goes through
     * onDeptItemClick to openDeptContacts.
     */
    public final DeptItemHomeView createDeptItemView(String label, final String fid) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        DeptItemHomeView itemView = (DeptItemHomeView) inflater.inflate(R.layout.item_contacts_new_allmode, null);
        itemView.updateMargins(false, false, false);
        itemView.setOnClickListener(view -> onDeptItemClick(fid, view));
        ContactsDepartmentInfo contactsDepartmentInfo = new ContactsDepartmentInfo();
        contactsDepartmentInfo.setUsercount(-1);
        contactsDepartmentInfo.setName(label);
        itemView.setDepartmentInfo(contactsDepartmentInfo);
        return itemView;
    }

    /**
     * The cast holds because only createDeptItemView attaches this handler, and only to
     * DeptItemHomeView rows.
     */
    private void onDeptItemClick(String fid, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        openDeptContacts((DeptItemHomeView) view, fid);
        NBSActionInstrumentation.onClickEventExit();
    }

    //多单位容器
    public final LinearLayout createUnitLayout() {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        return linearLayout;
    }

    @Override
    public void setDepartments(List<ContactsDepartmentInfo> departmentList) {
        super.setDepartments(departmentList);
        if (departmentList != null && departmentList.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
            teamFooterView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyTextView.setText(getStringRes(R.string.no_team_and_create));
            emptyTextView.setVisibility(View.GONE);
            teamFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates courseItem and selectGroupItem, whose clicks go to handleDeptClick, along with
     * groupLabelView and groupLineView, and stores each in a field. The result is a new vertical
     * LinearLayout made with the activity field as its context.
     */
    public final LinearLayout createHeaderView(LayoutInflater inflater, boolean isOrg) {
        LinearLayout LinearLayout_parent = new LinearLayout(activity);
        LinearLayout_parent.setOrientation(LinearLayout.VERTICAL);

        courseItem = createGroupItem(getStringRes(R.string.pcenter_message_courses_metaken));
        selectGroupItem = createGroupItem(getStringRes(R.string.pcenter_message_SendWeChat_SelectGroupme));
        groupLabelView = inflater.inflate(R.layout.item_dept_group, null);
        TextView tv = (TextView) groupLabelView.findViewById(R.id.tv_label);
        groupLineView = inflater.inflate(R.layout.item_dept_group_line, null);

        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        return LinearLayout_parent;
    }
}
