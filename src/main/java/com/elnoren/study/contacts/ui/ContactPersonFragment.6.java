package com.elnoren.study.contacts.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonHelper;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SortOptionIds;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.R;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import selection.ContactSelectionCache;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {
    public static final int PAGE_SIZE = 20;
    /**
     * Static, so one selection list is shared by every instance of this fragment;
     * openAddGroupMember hands it on through ContactSelectionCache.
     */
    public static ArrayList<ContactPersonInfo> allSelectedPersons = new ArrayList<>();
    public int fromType;
    public ViewGroup contentContainer;
    public View footerView;
    public Button confirmButton;
    public Button cancelButton;
    public TextView titleView;
    public int deptLevel;
    public TextView emptyTextView;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList2;
    public FragmentActivity activity;
    public SearchResultListener actionCallback;
    public ContactsPersonList personList;
    public BuildDeptViewModel deptViewModel;
    public View loadingView;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public String searchKeyword;
    public boolean choiceMode;
    public int contactType;
    public LiveData<TMsg<String>> inviteLiveData;
    public BackgroundTaskHandle asyncTaskHelper;
    public View emptyView;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao cacheManager;
    public ArrayList<CommonReceiver> commonReceivers;
    public boolean showTeam;
    public int mFrom;
    public int maxCount;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    public boolean showDeptList = false;
    public boolean confirmDisabled = false;
    public boolean choiceAttach = false;
    public int loadType = 1;
    public int newTeamDept = 0;
    public boolean isDeptInitialize = false;
    public List<FriendFlowerData> flowerList = new ArrayList<>();
    public int sortType = 0;
    public boolean hasSearchResult = false;
    public String folderId = "";
    public int countA = 0;
    public int countB = 0;
    public int autoLoadFlag = 0;
    public boolean isInitialized = false;
    public String compareMode = "";
    public String serviceId = "";
    public int deptSize = 0;
    public int extraPersonCount = 0;
    public int departmentPageIndex = 1;

    /**
     * Rebuilds the root view. Top-level departments and grouped persons are loaded off the UI
     * thread. On the UI thread the result then leads to the empty state, a delayed reload, or the
     * filled list, and the loaded flag is set last. updateRootListView decides whether an empty
     * result starts a reload or shows the empty message.
     */
    public void setNoDataVisible(final boolean updateRootListView) {
        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView = " + updateRootListView + ",from3=" + fromType + ",fi=" + folderId + ",showDeptList=" + showDeptList);
        // The loading view is hidden only at the end of onComplete. The early returns for a
        // finishing activity and for the reload path leave it visible.
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ContactPersonGroup>>() {
            @Override
            public List<ContactPersonGroup> doInBackground() {
                // Departments are queried only when isSearching is set. Otherwise deptList2 keeps
                // whatever it held from an earlier load.
                if (isSearching) {
                    if (!checkPickMode()) {
                        // A folder id takes precedence over every other top-level query.
                        if (!TextUtils.isEmpty(folderId)) {
                            //文件夹进入
                            deptList2 = deptDao.queryTopLevelByFid(fromType != CommonConstants.x, folderId);
                        } else {
                            if (fromType != CommonConstants.x) {
                                deptList2 = deptDao.queryTopLevel(true);
                            } else {
                                // When fromType equals CommonConstants.x and showTeam is false, no
                                // query runs and deptList2 is left as it was.
                                if (showTeam) {
                                    //团队
                                    LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView showTeam=");
                                    deptList2 = deptDao.queryTopLevel(false);
                                }
                            }
                        }
                        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView getRoot size=" + (deptList2 != null ? deptList2.size() : -1));
                    } else {
                        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView else f1=" + countB + ",ss=" + TextUtils.isEmpty(serviceId));
                        // In pick mode the root list is queried only at level 0 with countB == 1,
                        // and only when there is no folder id or a service id is present.
                        if (deptLevel == 0 && countB == 1 && (TextUtils.isEmpty(folderId) || !TextUtils.isEmpty(serviceId))) {
                            deptList2 = deptDao.queryTopLevel(fromType != CommonConstants.x);
                        }
                        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView else size=" + (deptList2 != null ? deptList2.size() : -1));
                    }
                }

                // Attaches chat unread counts and collects circle ids. A null or empty department
                // list skips this step.
                if (deptList2 != null && deptList2.size() > 0) {
                    StringBuffer groupIds = new StringBuffer();
                    for (int i = 0; i < deptList2.size(); i++) {
                        if (deptList2.get(i).getDeptConfig() != null) {
                            String chatgroupid = deptList2.get(i).getDeptConfig().getChatgroupid();
                            if (!TextUtils.isEmpty(chatgroupid)) {
                                // 部门群聊的未读数
                                int index = findChatIndex(chatgroupid);
                                // Only positive values are written; 0 or a negative index leaves
                                // the department's unread count untouched.
                                if (index > 0)
                                    deptList2.get(i).setChatUnreadCount(index);
                            }
                            String circleid = deptList2.get(i).getDeptConfig().getCircleid();
                            if (!TextUtils.isEmpty(circleid)) {
                                // Every id is followed by a comma, e.g. "a" and "b" give "a,b,",
                                // trailing comma included.
                                groupIds.append(circleid + ",");
                            }
                        }
                    }
                }

                if (fromType == CommonConstants.x && fromType != CommonConstants.x) {
                    cachedPersons = cacheManager.getContactsByUnitFlag(fromType != CommonConstants.x);
                    if (cachedPersons == null || cachedPersons.isEmpty()) {
                        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView getHomeContactPerson = null");
                        return null;
                    }
                } else {
                    cachedPersons = new ArrayList<>();
                }
                // Every person gets show type 1. For fromType CommonConstants.x they are also
                // marked as not deletable.
                for (ContactPersonInfo cpi : (List<ContactPersonInfo>) cachedPersons) {
                    cpi.setShowType(1);
                    if (fromType == CommonConstants.x)
                        cpi.setCanDel(false);
                }
                // For a non-zero sort type the list is ordered with the flower comparator first.
                // The grouping flag passed to the helper is true only for sortType 0.
                if (sortType != 0) {
                    Collections.sort(cachedPersons, getFlowerComparator());
                }
                return ContactPersonHelper.getInstance().getContactPersonGroups(cachedPersons, sortType == 0);
            }
        }).enqueue(new TaskCallback<List<ContactPersonGroup>>() {
            @Override
            public void onComplete(List<ContactPersonGroup> listGroup) {
                // Nothing is touched once the activity is finishing.
                if (ImageLoader2.isActivityDestroyed(activity))
                    return;

                if ((cachedPersons == null || cachedPersons.isEmpty()) && (deptList2 == null || deptList2.isEmpty())) {
                    LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView null reload = " + updateRootListView);
                    // Reload path: persons are loaded by department, then after 500 ms the content
                    // is shown and the departments are handed on. It returns before the loaded
                    // flag and the loading view are updated.
                    if (updateRootListView) {
                        loadPersonsByDept();
                        setLoadingMore(false);
                        getHandler().postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                setContentVisible(true);
                                onDeptsLoaded(deptList2);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 500L);
                        return;
                    }
                    LogFacade.createWriter().logger().warn("ContactPersonFragment", "updateRootListView complete NoData ");
                    setContentVisible(true);
                    if (fromType == CommonConstants.x) {
                        footerView.setVisibility(View.GONE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                    setPersonGroupData(new ArrayList<>(), new ArrayList<>());
                    emptyTextView.setText("暂无该架构下的可查看数据");
                    // The empty message stays hidden when a search result exists and the load type
                    // is 1 (root).
                    if (hasSearchResult && loadType == 1) {
                        emptyTextView.setVisibility(View.GONE);
                    } else {
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                    onDeptsLoaded(deptList2);
                } else {
                    LogFacade.createWriter().logger().info("ContactPersonFragment", fromType + " = updateRootListView onComplete else = " + (cachedPersons == null ? -1 : cachedPersons.size()));
                    setPersonsData(cachedPersons);
                    setPersonGroupData(listGroup, cachedPersons);
                    // On the add-group-member page (newTeamDept 2) the content is shown but its
                    // container is hidden.
                    if (fromType == CommonConstants.x && newTeamDept == 2) {
                        setContentVisible(true);
                        contentContainer.setVisibility(View.GONE);
                    } else {
                        setContentVisible(false);
                    }
                    onDeptsLoaded(deptList2);
                    setSelectAll(true);
                }

                // Decides whether loading counts as finished. An empty person list outside the
                // team page may leave the flag false so that more loading can follow.
                if (fromType == CommonConstants.x && newTeamDept == 2) {
                    if (autoLoadFlag == 1) {
                        setLoadedFlag(true);
                    }
                } else if (cachedPersons == null || cachedPersons.isEmpty()) {
                    // countA == 5 or countB == 1 also counts as loaded, even with no persons.
                    if (fromType != CommonConstants.x && countA != 5 && countB != 1) {
                        if (autoLoadFlag == 1) {
                            // With autoLoadFlag 1, mFrom equal to CommonConstants.o is the one
                            // case that leaves the flag false.
                            if (mFrom == CommonConstants.o) {
                                setLoadedFlag(false);
                            } else {
                                setLoadedFlag(true);
                            }
                        } else if (choiceMode) {
                            setLoadedFlag(true);
                        } else {
                            setLoadedFlag(false);
                        }
                    } else {
                        setLoadedFlag(true);
                    }
                } else {
                    setLoadedFlag(true);
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    public void resetList() {
        personList.reset();
    }

    public void refreshDeptList() {
        // A null list means no count can be taken, so the button and checkbox are left unchanged.
        if (allPersons == null) {
            return;
        }
        int totalCheckCount = 0;
        // Only persons with a puid or a uid count toward the confirm button; entries with neither
        // are ignored.
        for (ContactPersonInfo info : allPersons) {
            if (!TextUtils.isEmpty(info.getPuid()) || !TextUtils.isEmpty(info.getUid())) {
                totalCheckCount++;
            }
        }
        if (choiceMode) {
            if (confirmButton != null) {
                updateButtonCount(selectedDepts, totalCheckCount, confirmButton);
            }
            // The select-all box is checked only when the adapter reports nothing unselected. It
            // is skipped when there are no groups.
            if (adapter != null && adapter.getGroupList() != null && adapter.getGroupList().size() > 0) {
                updateSelectAllCheckBox(!adapter.hasUnselected(true));
            }
        }
    }

    //启动添加组员页面
    public void openAddGroupMember() {
        // Bundle for the add-group-member page. It opens in person-only choice mode under the
        // current department, if there is one.
        Bundle data = new Bundle();
        data.putBoolean("showDeptList", true);
        data.putBoolean("showSearchHeader", true);
        data.remove("dept");
        data.putInt(CommonConstants.c, CommonConstants.x);
        data.putInt("newTeamDept", 2);
        if (currentDept != null) {
            data.putString("pid", currentDept.getId());
        }
        data.putString("from", "addGroupMember");
        data.putInt(CommonConstants.a, CommonConstants.k);
        //选人模式
        data.putBoolean("onlyChoicePerson", true);
        data.putParcelableArrayList("selectedItems", new ArrayList<>());
        // The current selection travels through ContactSelectionCache, not the bundle, whose
        // selectedItems list is always empty.
        ContactSelectionCache.save(allSelectedPersons);

        FragmentLauncher.startFragment(getContext(), AllContactNewFragment2.class, data);
    }

    public void updateTitle(final boolean isShow) {
        if (sortType == 0) {
            if (currentDept != null) {
                isInitialized = false;
                if (fromType == CommonConstants.x) {
                    // The team count adds one plus extraPersonCount: 5 persons with extra 2 gives
                    // 8. Other types add deptSize instead: 5 persons and 3 departments gives 8.
                    setTitleCount(personList.getList_person().size() + 1 + extraPersonCount);
                } else {
                    setTitleCount(personList.getList_person().size() + deptSize);
                }
            } else {
                if (fromType == CommonConstants.x) {
                    titleView.setText(activity.getString(R.string.pcenter_contents_hint_team));
                } else {
                    titleView.setText(activity.getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));
                }
            }
            // No padding here, because no arrow drawable is shown in this branch; the sorted
            // branch uses 2dp next to its arrow.
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 0.0F));
            setViewVisible(false);
        } else {
            // sortType indexes SortOptionIds.sortOptionIds, so it must stay within that array's
            // range.
            titleView.setText(SortOptionIds.sortOptionIds[sortType]);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2.0F));
            // The up arrow is used while isShow is true, the down arrow otherwise.
            if (isShow) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
            setViewVisible(false);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 18dp.
            titleView.setTextSize(1, 18.0F);
        }
    }

    public void openBuildDept() {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (currentDept != null) {
            intent.putExtra("pid", currentDept.getId());
        }
        // newTeamDept is passed on only for the team value 2.
        if (newTeamDept == 2) {
            intent.putExtra("newTeamDept", newTeamDept);
        }
        startActivity(intent);
    }

    public final void sortDepts(List<ContactsDepartmentInfo> result) {
        // Sorts in place by pinyin; a null or empty list is left as is.
        if (result != null && result.size() != 0) {
            Collections.sort(result, (lhs, rhs) -> {
                return compareDeptPinyin(lhs, rhs);
            });
        }
    }

    /**
     * Type 1 loads the root, 2 the department list in pick mode or all units otherwise, 3 the team
     * and 4 the department's persons. Any other value only records loadType.
     */
    public void loadData(int type) {
        LogFacade.createWriter().logger().info("ContactPersonFragment", "loadData type = " + type);
        loadType = type;
        if (type == 1) {
            loadRootData();
        } else if (type == 2) {
            if (isPickMode()) {
                loadDepartmentList();
            } else {
                loadUnitsAllData();
            }
        } else if (type == 3) {
            loadTeamAllData();
        } else if (type == 4) {
            loadDeptPersonsAsync();
        }
    }

    @Override
    public void onFollowClick(ContactPersonInfo info, boolean isFollowed) {
        // Missing ids are sent as empty strings, so both arguments are never null. The last
        // argument is the inverse of the current follow state.
        String uid = "";
        if (!TextUtils.isEmpty(info.getUid())) {
            uid = info.getUid();
        }
        String puid = "";
        if (!TextUtils.isEmpty(info.getPuid())) {
            puid = info.getPuid();
        }
        ValidateFriendActivity.startByUidAndPuid(activity, 3, uid, puid, !isFollowed);
    }

    /**
     * Computes the count shown for the confirm action. When not in choice mode, when confirm is
     * disabled, or when mFrom is CommonConstants.k or n, the given count is used unchanged.
     */
    public void updateButtonCount(ArrayList<ContactsDepartmentInfo> selectedDepts, int totalCheckCount, Button confirmButton) {
        if (choiceMode && !confirmDisabled) {
            if (mFrom != CommonConstants.k && mFrom != CommonConstants.n) {
                // In contrast mode only departments count. With 4 persons and 2 selected
                // departments the result is 2; with no departments it stays 4.
                if ("contrast".equals(compareMode)) {
                    if (selectedDepts.size() > 0)
                        totalCheckCount = selectedDepts.size();
                } else if (selectedDepts.size() > 0 || totalCheckCount > 0) {
                    if (isPickMode()) {
                        // If countB is anything other than 1 in pick mode, departments are simply
                        // added: 3 persons and 2 departments give 5.
                        if (countB != 1) {
                            totalCheckCount = totalCheckCount + selectedDepts.size();
                        } else {
                            if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                                // Departments also held in selectedDepts2 are subtracted. For
                                // example, 3 persons, 5 selected departments and 2 in
                                // selectedDepts2 give 6.
                                totalCheckCount = totalCheckCount + selectedDepts.size() - selectedDepts2.size();
                            } else {
                                totalCheckCount = totalCheckCount + selectedDepts.size();
                            }
                        }
                    } else {
                        if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                            totalCheckCount = totalCheckCount + selectedDepts.size() - selectedDepts2.size();
                        } else {
                            totalCheckCount = totalCheckCount + selectedDepts.size();
                        }
                    }
                }
            }
        }
        // A registered callback takes the count instead of the confirm button.
        if (actionCallback != null) {
            actionCallback.onItemSelected(totalCheckCount);
        } else {
            SubmitButtonUtils.updateSubmitButton(activity, confirmButton, totalCheckCount);
        }
    }

    @Override
    public void onDeptItemClick(final ContactsDepartmentInfo info) {
        // A deletable department asks for confirmation and then calls deleteDepartment. Any other
        // department gets an exit confirmation that calls deleteDept. Inside a department both use
        // the same message, and cancel closes the swiped row.
        if (info.isCanDel()) {
            String title = "";
            if (currentDept != null) {
                title = activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_delete_hint);
            } else {
                title = activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_delete_hint1);
            }
            new CustomerDialog(activity)
                    .addMessage(title)
                    .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (personList != null) {
                                personList.dismissSwipe();
                            }
                        }
                    })
                    .setPositiveButton(activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDepartment(info);
                        }
                    })
                    .show();
        } else {
            String title = "";
            if (currentDept != null) {
                title = activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_delete_hint);
            } else {
                title = activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_delete_hint2);
            }
            new CustomerDialog(activity)
                    .addMessage(title)
                    .setNegativeButton(activity.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (personList != null) {
                                personList.dismissSwipe();
                            }
                        }
                    })
                    .setPositiveButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDept(info);
                        }
                    })
                    .show();
        }
    }
}
