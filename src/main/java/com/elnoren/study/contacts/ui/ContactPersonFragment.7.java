package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.to.TMsgList;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import selection.ContactSelectionCache;
import app.callbacks.FlowerDialogHost;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.callback2.CallBackHub;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import app.book.ThrottleGate;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {
    public static final int ACTION_SELECT = 2;
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public static int departmentClickState = 0;
    public static ArrayList<ContactPersonInfo> allSelectedPersons = new ArrayList<>();
    public static boolean dataChanged = false;
    public int fromType;
    public ViewGroup contentContainer;
    public View emptyView;
    public Button cancelButton;
    public TextView titleView;
    public boolean isSortShown;
    public TextView emptyTextView;
    public ContactManager contactManager;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList2;
    public String addMemberFrom;
    public boolean isClassChat;
    public int fromCourseAddMember;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    public SearchResultListener actionCallback;
    public ContactsPersonList personList;
    public BuildDeptViewModel deptViewModel;
    public CheckBox selectAllBox;
    public LiveData<TMsgList<MultipleUnitsInfo>> multiUnitsLiveData;
    public View loadingView;
    public View headerView;
    public int loadedPage;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public int contactType;
    public String keyword;
    public boolean choiceMode;
    public int maxPerson;
    public ContactAllViewModel contactAllViewModel;
    public BackgroundTaskHandle asyncTaskHelper;
    public View contentView;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao cacheManager;
    public int mFrom;
    public int unitCount;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    public boolean showDeptList = false;
    public int pageIndex = 0;
    public int loadType = 1;
    public boolean hasCachedData = false;
    public boolean needReload = false;
    public boolean filterApplied = false;
    public String folderId = "";
    public int countA = 0;
    public int countB = 0;
    public int addGroupMemberMode = 0;
    public int sourceIndex = 0;
    public boolean isInitialized = false;
    public boolean isEnabled = true;
    public String compareMode = "";
    public String serviceId = "";
    public String currentTitle2 = "";
    public int deptSize = 0;
    @SuppressLint("HandlerLeak")
    public Handler handler83 = new LoadHandler(this);
    public List<ContactsDepartmentInfo> deptList = new ArrayList<>();
    public int pageSize = 0;
    public int filterMode = 0;

    public final void registerLoadListener() {
        CallBackHub.getFlowerCallBack().loadFlowerData(activity, new FlowerDialogHost.FlowerCountListener() {
            @Override
            public void onFlowerCount(int loadResult) {
                // Only a load result of 2 refreshes the list; all other results and failures are
                // ignored.
                if (loadResult == 2) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFlowerCountFailed() {
            }
        });
    }

    public void loadRootDepartments() {

    }

    /**
     * 设置回调接口的实例
     */
    @Override
    public void setListener2(SearchResultListener actionCallback) {
        this.actionCallback = actionCallback;

    }

    @Override
    public void onRefresh3() {
        // Callers may be on a background thread, so the list is rebuilt and the adapter notified
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDeptPersons(ContactPersonFragment.this);
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }


    @SuppressLint("StringFormatMatches")
    public final void reloadList() {
        // Resets the static click state on every submit attempt, including throttled and rejected
        // ones.
        departmentClickState = 0;
        // 频率限制
        if (ThrottleGate.isThrottled(500L))
            return;
        LogFacade.createWriter().logger().i("ContactPersonFragment", "checkboxSumbitData..from=" + mFrom + ",cFrom=" + this.compareMode);
        if (mFrom == CommonConstants.FROM_CHAT) {
            Intent intent = new Intent();
            // The chat branch hands the selection back before any empty check or "contrast" limit
            // is applied, so an empty selection still finishes with RESULT_OK.
            ContactSelectionCache.save(allPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // When nothing is selected, the screen only closes in the add-group-member flow and
            // only if the keyword matches the phone or email pattern; every other empty case
            // returns without a result.
            if (selectedDepts.isEmpty() && allPersons.isEmpty()) {
                if ("addGroupMember".equals(addMemberFrom)) {
                    // An 11-digit number starting with 1, where the second digit is one of the
                    // listed characters; the '|' inside the brackets is also matched literally as
                    // a character.
                    String regexPhone = "^(1[3|4|5|7|8])[\\d]{9}$";
                    String regexEmail = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                    // Pattern.matches throws a NullPointerException if keyword is null, so keyword
                    // must be set before this branch is reached.
                    if (Pattern.matches(regexPhone, keyword) || Pattern.matches(regexEmail, keyword)) {
                        Intent intent = new Intent();
                        // The person and department lists are sent empty on purpose, so the
                        // receiver can only act on the "kw" extra.
                        intent.putParcelableArrayListExtra("selectedItems", new ArrayList());
                        intent.putParcelableArrayListExtra("selectedDeptItems", new ArrayList());
                        intent.putExtra("kw", keyword);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        CxToast.makeText(activity, "请输入正确的邮箱或者手机号!").show();
                    }
                }
                return;
            }
            // In "contrast" mode only the first selected department's user count is compared with
            // maxPerson; persons in allPersons and any other departments are not counted.
            if ("contrast".equals(this.compareMode)) {
                int deptPeopleCount = 0;
                if (selectedDepts != null && selectedDepts.size() > 0) {
                    deptPeopleCount = selectedDepts.get(0).getUsercount();
                }
                if (deptPeopleCount > maxPerson) {
                    String personnelPrompt = "";
                    // getResources() throws when the fragment is detached, so the prompt stays
                    // empty in that case and an empty toast is shown.
                    if (isAdded()) {
                        personnelPrompt = getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_contrasthint, maxPerson, "部门");
                    }


                    CxToast.makeText(getActivity(), personnelPrompt).show();
                    return;
                }
            }
            Intent intent = new Intent();
            if (this.countB == 1) {
                // With countB set to 1, the statically held selectedPersons are appended to
                // allPersons before saving, so entries already present in both lists end up in the
                // result twice.
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    for (ContactPersonInfo temp : selectedPersons) {
                        allPersons.add(temp);
                    }
                }
            }

            ContactSelectionCache.save(allPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


    public final void loadUrlData(String key) {
        // Destroying loader 69 first makes initLoader run the new URL instead of reusing results
        // from the previous keyword.
        loaderManager.destroyLoader(69);
        // Always requests page 1 with 20 entries.
        String finalUrl = ApiUrls.buildSearchPersonUrl(key, 1, 20);
        Bundle arg = new Bundle();
        arg.putString("url", finalUrl);
        loaderManager.initLoader(69, arg, new PersonListLoaderCallbacks());
    }

    public void refreshEmptyView() {
        showSortPopup(titleView);
    }


    public final void loadRootData() {
        LogFacade.createWriter()
                .logger()
                .i("ContactPersonFragment", "loadRootData from3 = " + fromType + "; fid_mu = " + folderId + ",loadType=" + loadType);
        // Non-team contacts load by unit when folderId is set, otherwise all contacts; team
        // contacts with loadType 1 load only after initialisation or a data change, so nothing
        // happens otherwise.
        if (fromType != CommonConstants.FROM_TEAM) {

            if (!TextUtils.isEmpty(folderId)) {
                contactManager.loadContactDataForUnit(createLoadTask(), folderId, isEnabled);
            } else {
                contactManager.loadContactData(createLoadTask());
            }
        } else {
            if (loadType == 1) {
                if (isInitialized || dataChanged) {
                    LogFacade.createWriter().logger().d("ContactPersonFragment", "loadRootData loadContactTeamData..");
                    contactManager.loadTeamContacts(createLoadTask());
                }
            } else {
                contactManager.loadContactData(createLoadTask());
            }
        }
    }

    @Override
    public void onPersonMoreClick(final ContactPersonInfo personInfo) {
        new CustomerDialog(activity).addMessage(activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_delete_hint4)).setNegativeButton(activity.getResources().getString(android.R.string.cancel), null).setPositiveButton(activity.getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_button_hint2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removePerson(personInfo);
                    }
                }).show();
    }

    /**
     * 打开部门成员页面
     */
    public final void openDeptFragment(ContactsDepartmentInfo dept, DeptItemView deptItemView) {
        Bundle args = new Bundle();
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        // The copied arguments would otherwise carry the current search keyword into the child
        // department page.
        args.remove("kw");
        args.putParcelableArrayList("selectedItems", allPersons);
        // The child page receives allPersons through its arguments, while selectedPersons goes
        // through the shared selection cache.
        ContactSelectionCache.save(selectedPersons);
        args.putParcelable("dept", dept);
        args.putInt("usercount", dept.getUsercount());
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        // In mode 5 a department with no sub-departments is toggled in place instead of being
        // opened; a null query result still opens the page because only an empty list counts.
        if (countA == 5) {
            List<ContactsDepartmentInfo> demos = deptDao.queryByPid(dept.getId());
            boolean isEmpty = demos != null && demos.size() == 0;
            if (isEmpty) {
                // 没有子部门时直接勾选该部门
                onDeptItemChecked(deptItemView, deptItemView.isItemChecked());
            } else {
                FragmentLauncher.startFragmentForResult(activity,
                        ContactPersonFragment.class, args, ACTION_SELECT);

            }
        } else {
            FragmentLauncher.startFragmentForResult(activity,
                    ContactPersonFragment.class, args, ACTION_SELECT);

        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }


    /**
     * The cast is unchecked: a wrong element type fails later, where the element is read. A null
     * input returns null, not an empty list.
     */
    public final <T> List<T> castList(List<Object> objectList) {
        if (objectList == null) {
            return null;
        }
        List<T> newList = new ArrayList<>();
        for (Object object : objectList) {
            newList.add((T) object);
        }
        return newList;
    }

    public final void loadPersonsAsync(List<ContactPersonInfo> personInfos) {
        // A one-element array lets the background work replace the list that the completion
        // callback then reads.
        List<ContactPersonInfo>[] holder = new List[]{personInfos};
        // Only one lookup runs at a time; starting a new one cancels the one still pending.
        if (asyncTaskHelper != null && !asyncTaskHelper.isCanceled()) {
            asyncTaskHelper.cancel();
        }
        (asyncTaskHelper = JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (fromType == CommonConstants.FROM_TEAM) {
                    // With a keyword, a department search is tried first; if it yields null or
                    // nothing, the unit search is used as a fallback.
                    if (!TextUtils.isEmpty(getLastKeyword(ContactPersonFragment.this))) {
                        holder[0] = cacheManager.searchPersonsByDept(getDeptId(ContactPersonFragment.this), fromType != CommonConstants.FROM_TEAM, 0, getLastKeyword(ContactPersonFragment.this));
                    }
                    if (holder[0] == null || holder[0].isEmpty()) {
                        holder[0] = cacheManager.searchUnitPersonsInDept(getDeptId(ContactPersonFragment.this), buildPersonsText(ContactPersonFragment.this), fromType != CommonConstants.FROM_TEAM, folderId);
                    }
                }
                return true;
            }
        })).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // Outside FROM_TEAM the background step does nothing, and completion only applies
                // the current department id as the search keyword.
                if (fromType == CommonConstants.FROM_TEAM) {
                    showDeptPersons(ContactPersonFragment.this, filterFriends(ContactPersonFragment.this, holder[0]));
                } else {
                    setSearchKeyword(ContactPersonFragment.this, getDeptId(ContactPersonFragment.this));
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public final void createDeptCircle(final ContactsDepartmentInfo deptInfo) {
        // Loader 21 is destroyed first for the same reason, so each department creates its own
        // circle request.
        loaderManager.destroyLoader(21);
        loadingView.setVisibility(View.VISIBLE);
        Bundle arg = new Bundle();
        String url = ApiUrls.createDeptCircleUrl(deptInfo.getId(), deptInfo.getName());
        arg.putString("url", url);
        loaderManager.initLoader(21, arg, new GroupCreateCallbacks(deptInfo));
    }

    /**
     * Returns at once when a search listener is attached, so search results are not overwritten by
     * a reload.
     */
    public final void loadTeamAllData() {
        if (actionCallback != null) {
            return;
        }
        pageSize = 20;
        if (deptList != null && deptList.size() > 0) {
            deptList.clear();
        }
        if (needReload) {
            loadSelfNetworkData();
        } else {
            // Database reads run on a plain thread; the UI is updated only through message 2 on
            // the UI handler, which is sent even when currentDept is null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (currentDept != null) { // 获取下一级部门
                        setDeptList(ContactPersonFragment.this, deptDao.queryByPid(currentDept.getId()));
                        setPersonCache(ContactPersonFragment.this, cacheManager.getPersonsByDeptAndCata(currentDept.getId(), 2));
                        // Replaces the static allSelectedPersons with the cached persons of this
                        // department; the cast requires the cache to hold an ArrayList.
                        allSelectedPersons = (ArrayList<ContactPersonInfo>) getPersonCache(ContactPersonFragment.this);
                        LogFacade.createWriter().logger().i("ContactPersonFragment", "loadTeamAllData dept=" + getDeptList(ContactPersonFragment.this).size() + ",per=" + getPersonCache(ContactPersonFragment.this).size());
                    }
                    LogFacade.createWriter().logger().d("ContactPersonFragment", "loadTeamAllData send2 dept=" + (currentDept == null));
                    getUiHandler(ContactPersonFragment.this).sendEmptyMessage(2);
                }


            }).start();
        }

    }

    public final void startCreateGroupChat(ContactsDepartmentInfo dept) {
        if (dept != null) {
            personList.clearSearchFocus();
            Bundle arg = new Bundle();
            if (getArguments() != null) {
                arg.putAll(getArguments());
            }
            SelPersonInfo info = new SelPersonInfo();
            info.list_dept.add(dept);
            arg.putParcelable("selPersonInfo", info);
            arg.putString("groupName", dept.getName());
            arg.putInt("chatCreateFrom", 3);
            CallBackHub
                    .getChatCallBack()
                    .startCreateChat(getContext(), arg);
        }
    }

    public final void loadUnitsAllData() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "loadUnitsAllData...");
        if (actionCallback != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        if (showDeptList) {
            // currentDept must not be null when showDeptList is set.
            deptList2 = deptDao.queryByPid(currentDept.getId());
            deptSize = 0;
            if (deptList2 != null && deptList2.size() > 0) {
                for (int i = 0; i < deptList2.size(); i++) {
                    // deptSize sums the user counts of the child departments, for example counts
                    // of 3 and 5 give 8, and this is added to the title count later.
                    deptSize += deptList2.get(i).getUsercount();
                }
            }
            adapter.setDepartments(deptList2);
        }
        if (needReload || isSortShown) {
            loadDeptPersons();
        } else {
            // Without a forced reload or an open sort, unit persons load from the local cache off
            // the UI thread.
            new Thread(() -> loadUnitPersons()).start();
        }
    }


    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo dept) {
        personList.clearSearchFocus();
        if (dept != null) {
            // Team departments create a circle; other departments open the configured circle when
            // a circleid exists, and otherwise the department group page by id.
            if (fromType == CommonConstants.FROM_TEAM) {
                createDeptCircle(dept);
            } else if (dept.getDeptConfig() != null) {
                String circleid = dept.getDeptConfig().getCircleid();
                if (!TextUtils.isEmpty(circleid)) {
                    new Group().setId(circleid);
                    CallBackHub
                            .getGroupCallBack()
                            .openGroupChat(activity, circleid, "" , "");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("deptId", dept.getId());
                    CallBackHub
                            .getGroupCallBack()
                            .openDeptGroup(activity, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("deptId", dept.getId());
                CallBackHub
                        .getGroupCallBack()
                        .openDeptGroup(activity, bundle);
            }
        }
    }

    public final void dealDeptData(boolean success) {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "dealDeptData ...= " + success + ",dt=" + (currentDept == null));
        if (success) {
            personList.completeRefresh();
            if (currentDept == null) {
                setPersonListData(new ArrayList<>());
                if (deptList2 == null || deptList2.isEmpty()) {
                    if (selectAllBox != null) selectAllBox.setVisibility(View.GONE);
                    contentContainer.setVisibility(View.VISIBLE);
                    emptyTextView.setText("暂无该架构下的可查看数据");
                    emptyView.setVisibility(View.GONE);
                    emptyTextView.setVisibility(View.VISIBLE);
                }
            } else {
                loadPersonsByUnit();
            }

            // A successful load disables paging, and the load-more footer is closed 20 ms later
            // instead of immediately.
            personList.setHasMoreData(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    personList.finishLoadMore(true, null);
                }
            }, 20);
        } else {
            // A failed load resets to page 1 and allows paging again, so the next pull retries.
            loadedPage = 1;
            personList.setHasMoreData(true);
            setPersonListData(new ArrayList<>());

        }
    }

    public void loadPersons(boolean hasFocus) {
        if (null != personList && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }


    public final boolean isSingleChoice() {
        // Single choice applies when adding members from a course or in a class chat.
        return fromCourseAddMember == 1 || isClassChat;
    }

    public final void onUnitsPostExecute(List<ContactPersonInfo> unitsPersonInfolist) {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "onUnitsPostExecute...");
        personList.completeRefresh();
        loadingView.setVisibility(View.GONE);
        // A department with hideUser set to 1 shows no persons, even when some were loaded.
        if (currentDept != null && currentDept.getHideUser() == 1) {
            unitsPersonInfolist = new ArrayList<>();
        }
        setPersonListData(unitsPersonInfolist);
        if (unitsPersonInfolist != null && !unitsPersonInfolist.isEmpty()) {
            updateChoiceViewVisibility(true);
            if (fromType != CommonConstants.FROM_TEAM) {
                if (mFrom == CommonConstants.FROM_SELECT_DEPT) {
                    setViewVisible(true);
                } else if (mFrom != CommonConstants.FROM_ADD_MEMBER && addGroupMemberMode != 11) {
                    if (unitsPersonInfolist.size() > 0 && deptSize == 0 && "contrast".equals(this.compareMode)) {
                        setViewVisible(false);
                    } else {
                        setViewVisible(true);
                    }
                } else if (choiceMode) {
                    setViewVisible(true);
                } else {
                    setViewVisible(false);
                }
            }
            // With choice mode off, the choice view is hidden no matter what the branches above
            // decided.
            if (!choiceMode) {
                setViewVisible(false);
            }


            // currentDept must not be null here, or this line throws.
            currentTitle2 = currentDept.getName();
            // The title count is the number of persons plus the child department users, for
            // example 10 persons and a deptSize of 8 show 18.
            updateTitleWithCount(unitsPersonInfolist.size() + deptSize);

            onPersonListChanged(unitsPersonInfolist);
            int personsSize = unitsPersonInfolist.size() + deptSize;
            // A count different from sourceIndex triggers one extra list refresh 350 ms later.
            if (sourceIndex != personsSize) {
                // 数量变化时延迟刷新一次列表
                handler83.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personList.refreshView();
                    }
                }, 350);
            }
        } else {
            deptList2 = adapter.getDepartments();
            if (deptList2 == null || deptList2.isEmpty()) {
                setContentVisible(true);
                emptyView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
            // With an active filter and no persons, the title shows filterMode as the count.
            if (filterMode > 0 && filterApplied) {
                currentTitle2 = currentDept.getName();
                updateTitleWithCount(filterMode);
            }
            updateChoiceViewVisibility(false);
            adjustTitleTextSize();
        }
    }
}
