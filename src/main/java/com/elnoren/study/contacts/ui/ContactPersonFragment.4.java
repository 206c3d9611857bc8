package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.callback2.CallBackHub;
import com.android.common.utils.NetworkUtils;
import chat.listener2.SearchResultListener;
import chat.listener2.SearchPresenter;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler,
        View.OnClickListener, ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {
    public static int mPageSize = 20;
    public int fromType;
    public ViewGroup contentContainer;
    public View emptyView;
    public TextView titleView;
    public TextView emptyTextView;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public boolean isClassChat;
    public FragmentActivity activity;
    public SearchResultListener searchHelper;
    public List<ContactsDepartmentInfo> visibleDepts;
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public View loadingView;
    public LiveData<TDataList<String>> deptDataLiveData;
    public int loadedPage;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> deptChain;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public int deptPosition;
    public String folderId;
    public String deptTitle;
    public boolean choiceMode;
    public ContactAllViewModel allContactViewModel;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> listLiveData;
    public BackgroundTaskHandle taskHandle;
    public View searchLayout;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao cacheManager;
    public int sourceIndex = 0;
    public boolean hasLoaded = false;
    public int loadType = 1;
    public boolean friendsLoaded = false;
    public int newTeamDept = 0;
    public boolean isSearching = false;
    public int sortType = 0;
    public boolean loadError = false;
    public boolean pendingOpenDept = false;
    public String unitId = "";
    public int deptMode = 0;
    public String fullName = "";
    public int userCount = 0;
    public boolean hasCachedData = false;
    public ContactPersonInfo selectedPerson = null;
    public String serviceId = "";
    public int deptIndex = 0;
    public String currentTitle = "";
    public int titleTextSize = 0;
    public int extraPersonCount = 0;
    @SuppressLint("HandlerLeak")
    public Handler handler = new UiHandler(this);
    public boolean hasChildDept = false;
    public int deptSource = 0;
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    public String departmentName = "";
    public Map<Integer, Integer> positionMap = new HashMap<>();
    public int deptUserCount = 0;
    public Map<String, List<ContactsDepartmentInfo>> deptCacheMap = new ConcurrentHashMap<>();
    // 分页加载人员，缓存已加载人员
    public List<ContactPersonInfo> orderedPersons = new ArrayList<>();

    public void setPersonGroupData(List<ContactPersonGroup> list_group, List<ContactPersonInfo> list_person) {
        if (null != deptList) {
            LogFacade.createWriter().logger().i("ContactPersonFragment", "setListPersonGroupData start..." + (null == list_person) + ",dept=" + deptList.size());
            if (fromType != CommonConstants.CONTACTS_SINGLE) {
                // The total is rebuilt from scratch on each call, so repeated calls do not add the
                // same departments twice.
                if (deptUserCount > 0) {
                    deptUserCount = 0;
                }
                for (ContactsDepartmentInfo deptInfo : deptList) {
                    deptUserCount += deptInfo.getUsercount();
                }
            }
            // Child counts are only worked out for mode 5 or source 20. Each dept index maps to 1
            // when the dao reports no sub-departments and to 3 otherwise, and a null result also
            // maps to 3.
            if ((deptList.size() > 0) && (deptMode == 5 || deptSource == 20)) {
                hasChildDept = true;
                for (int i = 0; i < deptList.size(); i++) {
                    visibleDepts = deptDao.queryByPid(deptList.get(i).getId());
                    if (null != visibleDepts && visibleDepts.size() == 0) {
                        positionMap.put(i, 1);
                    } else {
                        positionMap.put(i, 3);
                    }
                }
                // The child-count map is handed to the adapter only in mode 5, even though it is
                // also filled for source 20.
                if (null != positionMap && deptMode == 5) {
                    adapter.setChildCountMap(positionMap);
                }
            }
        }
        // Departments are set on the adapter even when deptList is null, so the adapter is always
        // cleared or updated before the early return for a null group list.
        adapter.setDepartments(deptList);

        if (null == list_group) {
            LogFacade.createWriter().logger().i("ContactPersonFragment", "setListPersonGroupData..list..return..");
            return;
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "setListPersonGroupData s.=" + sortType
                + ",de=" + (null == deptList) + ",list=" + list_group.size());
        // Sort type 0 groups persons by letter and loads everything at once. Other sort types are
        // paged, so the footer state depends on newTeamDept: with 2 more pages can be loaded,
        // otherwise loading is finished.
        if (sortType == 0) {
            applyGroupByLetter(true);
            updatePersonDescs(list_person);
            personList.setList_group(list_group);
            personList.refreshAdapter();
        } else {
            applyGroupByLetter(false);
            updatePersonDescs(list_person);
            personList.setList_group(list_group);
            personList.refreshAdapter();
            if (newTeamDept == 2) {
                personList.showLoadMoreFooter();
            } else {
                personList.finishLoadMore(true, null);
            }
        }
    }

    public final void showSelfCacheData(List<ContactPersonInfo> list) {
        personList.onRefreshComplete();
        List<ContactPersonInfo> list_ps = new ArrayList<>();
        List<ContactPersonInfo> list_cz = new ArrayList<>();
        if (null != list && !list.isEmpty()) {
            // The owner is matched by comparing the creator id, turned into a string, with each
            // uid. It is shown with type 3 and left out of the regular list, so the count in the
            // title still includes it through list_cz.
            String custom_ownerId = "" + currentDept.getCreatorid();
            String myVnid = AccountManager.getInstance().getAccount().getDxfid();
            if (TextUtils.isEmpty(myVnid)) {
                // "-2" stands in for a missing own id so the equals check below never matches an
                // empty id, and every other member gets show type 2.
                myVnid = "-2";
            }
            for (ContactPersonInfo p_info : list) {
                list_cz.add(p_info);
                // custom_ownerId is read from currentDept before the null check on the next lines,
                // so this method requires currentDept to be set whenever the list is non-empty.
                if (custom_ownerId.equals(p_info.getUid())) {
                    p_info.setShowType(3);
                    if (null != currentDept && currentDept.getCustom() == 1) {
                        adapter.setCreator(p_info);
                        selectedPerson = p_info;
                        departmentName = p_info.getDept();
                    }
                } else {
                    if (friendsLoaded) {
                        p_info.setCanDel(true);
                        if (!myVnid.equals(p_info.getDxfid())) {
                            p_info.setShowType(2);
                        }
                    }
                    list_ps.add(p_info);
                }
            }
            if (fromType != CommonConstants.CONTACTS_SINGLE) {
                setViewVisible(true);
            }
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfCacheData obj=" + (null == list) + ",lison=" + list_ps.size());
        setPersonListData(list_ps);
        hasLoaded = true;
        if (adapter.getGroupCount() == 0) {
            updateChoiceViewVisibility(false);
            setContentVisible(true);
            emptyTextView.setVisibility(View.VISIBLE);
            if (friendsLoaded) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            updateChoiceViewVisibility(isClassChat);
            setContentVisible(false);
        }
        loadingView.setVisibility(View.GONE);
        if (list_cz.size() > 0) {
            int uCount = list_cz.size();
            if (extraPersonCount > 0) {
                uCount += extraPersonCount;
            }
            int mSize = uCount;
            updateTitleWithCount(mSize);
            LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfCacheData uc=" + userCount + ",uCount=" + uCount);
            // A cached count that differs from the known total means the cache is stale, so a
            // refresh is scheduled 350 ms later instead of inside the current layout pass. For
            // example, 18 cached persons plus 2 extra gives 20; if userCount is 20, nothing is
            // reloaded.
            if (userCount != uCount) {
                handler.postDelayed(() -> refresh(), 350);
            }
        }
    }

    public final void showPersonList(List<ContactPersonInfo> list) {
        // The empty result is shown only when there are neither persons nor departments. A dept
        // with only sub-departments still shows the list.
        if ((list == null || list.size() <= 0) && (deptList == null || deptList.size() <= 0)) {
            personList.setVisibility(View.GONE);
            showEmptyResult();
        } else {
            personList.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            if (list != null) {
                for (ContactPersonInfo info : list) {
                    int cata = info.getCata();
                    // Only persons with cata 2 or 6 can be deleted; every other cata is reset to
                    // not deletable on each call.
                    info.setCanDel(cata == 2 || cata == 6);
                }
            }
            if (isSearching) {
                onPersonListChanged(list);
            }
            setPersonListData(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载通讯录数据
     */
    public final void loadSelfNetworkData() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getSelfNetworkData NetworkNotConnected,return");
            return;
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfNetworkData start...");
        // Paged sort types do not use the dept tree, so only the loading view and the pull-refresh
        // state are cleared, after 100 ms.
        if (sortType != 0) {
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    personList.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // The extra person count is reset before the tree is reloaded, so a count from an earlier
        // dept is not added to the new title.
        extraPersonCount = 0;
        if (currentDept == null) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getSelfNetworkData dept empty,return");
            return;
        }
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        // Only the direct children are requested, one level below the current dept.
        listLiveData = allContactViewModel.getDeptTree(currentDept.getId(), currentDept.getLevel() + 1);
        listLiveData.observe(getViewLifecycleOwner(), new Observer<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<ListContactsDepartmentInfo> a) {
                if (a != null) {
                    JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {

                        @Override
                        public Boolean doInBackground() {
                            // The view-alive check stops a response that arrives after the view is
                            // gone from touching fields or the dao.
                            if (a.getResult() == 1 && ContactPersonFragment.isViewAlive(ContactPersonFragment.this)) {
                                List<ContactsDepartmentInfo> depts = a.getData().getDepts();
                                if (depts != null && depts.size() > 0) {
                                    deptList = new ArrayList<>();
                                    for (ContactsDepartmentInfo dept : depts) {
                                        dept.setType(2);
                                        deptDao.insertOrUpdate(dept);
                                        deptList.add(dept);
                                        ContactPersonFragment.addSelectedCount(ContactPersonFragment.this, dept.getUsercount());
                                    }
                                    ContactPersonFragment.applyDepts(ContactPersonFragment.this, deptList);
                                    LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfNetworkData ss=" + deptList.size());
                                }
                            }
                            return true;
                        }
                    }).subscribe(new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                            // The person list is reset after the tree work finishes, even when the
                            // result was not 1, so the screen is redrawn from the current state in
                            // both cases.
                            ContactPersonFragment.resetPersons(ContactPersonFragment.this);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            personList.onRefreshComplete();
                        }
                    });
                }
                // The refresh indicator is stopped on every emission, including a null one. A
                // non-null result stops it a second time when its background job completes or
                // fails.
                personList.onRefreshComplete();
            }
        });
    }

    public String getStringRes(int textResId) {
        // An empty string is returned once the fragment is detached, because the activity may no
        // longer give resources.
        if (isAdded()) {
            return activity.getString(textResId);
        } else {
            return "";
        }
    }

    public final void updateChoiceViewVisibility(boolean isVisible) {
        if (selectAllBox == null) {
            return;
        }
        // In pick mode the select-all box depends only on the dept index and choice mode, and the
        // argument is ignored. Otherwise it is shown only in multi-choice mode and only while some
        // person is still unselected.
        if (isPickMode()) {
            if (deptIndex == 1 && choiceMode) {
                selectAllBox.setVisibility(View.VISIBLE);
            } else {
                selectAllBox.setVisibility(View.GONE);
            }
        } else if (isVisible && adapter.hasUnselectedPersons()) {
            selectAllBox.setVisibility(isMultiChoice() ? View.VISIBLE : View.GONE);
        } else {
            selectAllBox.setVisibility(View.GONE);
        }
    }

    public final List<ContactPersonInfo> getCachedPersonInfos(List<ContactPersonInfo> list) {
        List<ContactPersonInfo> lps = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            // Results keep the order of the keyword search, not the order of the input. Each input
            // person adds every searched entry with the same puid, so duplicates in the search
            // results come through as duplicates, and input persons with no match are dropped.
            List<ContactPersonInfo> orderedList = cacheManager.searchFriendsByKeyword(folderId);
            orderedList = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(orderedList);
            for (ContactPersonInfo info : list) {
                String puid = info.getPuid();
                if (orderedList != null && !orderedList.isEmpty()) {
                    for (ContactPersonInfo info1 : orderedList) {
                        if (TextUtils.equals(puid, info1.getPuid())) {
                            lps.add(info1);
                        }
                    }
                }
            }
        }
        return lps;
    }

    /**
     * 初始化serviceId
     */
    public void initServiceId() {
        if (TextUtils.isEmpty(serviceId)) {
            // serviceId is filled once from the current dept and kept afterwards. A missing value
            // becomes an empty string, and the method requires currentDept to be non-null.
            serviceId = TextUtils.isEmpty(currentDept.getServiceId()) ? "" : currentDept.getServiceId();
        }
    }

    public final void adjustTitleTextSize() {
        // 添加全局布局监听器来检测标题是否会换行
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The line count is only known after layout, so the size is chosen in the layout
                // callback and stored for showTitleWithCount to reuse.
                if (titleView.getLineCount() >= 2) {
                    // 当标题文本会换行时，减小字体大小
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    ContactPersonFragment.setTitleTextSize(ContactPersonFragment.this, 14);
                } else {
                    // 当标题文本不会换行时，使用较大字体
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    ContactPersonFragment.setTitleTextSize(ContactPersonFragment.this, 18);
                }
                // 移除监听器，避免重复回调
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onPersonInfoClick(ContactPersonInfo info) {}

    public final int getUnreadCountByChat(String chatId) {
        return CallBackHub.getChatCallBack().getUnreadCount(chatId);
    }

    /**
     * 更新标题栏和总数
     */
    public final void updateTitleWithCount(int mSize) {
        if (sortType == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName + "(" + mSize + ")");
                currentTitle = fullName;
            } else {
                titleView.setText(currentDept.getName() + "(" + mSize + ")");
            }
            // The title size is measured only when no cached data was shown. Otherwise the stored
            // size is kept, to avoid a second resize.
            if (!hasCachedData) {
                adjustTitleTextSize();
            }
        }
    }

    public final List<ContactsDepartmentInfo> getDeptsByPid(String pid) {
        List<ContactsDepartmentInfo> list = this.deptCacheMap.get(pid);
        // A pid that was never cached gives a new empty list each time, which is not stored in the
        // map.
        if (list == null) {
            return new ArrayList<>();
        } else {
            return list;
        }
    }

    /**
     * 更新标题和总数，并沿用已计算的标题字号
     */
    public final void showTitleWithCount(int mSize) {
        if (!TextUtils.isEmpty(fullName)) {
            titleView.setText(fullName + "(" + mSize + ")");
            currentTitle = fullName;
        } else {
            titleView.setText(currentDept.getName() + "(" + mSize + ")");
        }
        // titleTextSize stays 0 until adjustTitleTextSize has run once, so this call relies on
        // that having happened first.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
    }

    @Override
    public void onQueryChanged(String keyword) {
        // An empty keyword is ignored, so clearing the search box does not reload anything here.
        if (!TextUtils.isEmpty(keyword)) {
            if (adapter != null) {
                adapter.setHasSearch(true);
                selectedPerson = null;
            }
            folderId = keyword;
            // In pick mode the search restarts from page 0 with the loaded persons cleared.
            // Otherwise it goes through loadData with load type 4.
            if (isPickMode()) {
                if (loadedPersons != null) {
                    loadedPersons.clear();
                }
                loadingView.setVisibility(View.VISIBLE);
                loadedPage = 0;
                searchPersons(folderId);
            } else {
                loadType = 4;
                loadData(loadType);
            }
        }
    }

    public final void loadPersonsByUnit() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getUnitDeptByPerson start...");
        // Loading by unit is skipped whenever a search helper exists.
        if (searchHelper != null) {
            return;
        }
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        String deptId;
        if (currentDept != null) {
            deptId = currentDept.getId();
            initServiceId();
        } else {
            deptId = "";
        }
        // The page number comes from how many persons are already held, so each call fetches the
        // next slice: with a page size of 20 and 40 persons held, 40 / 20 + 1 requests page 3.
        // Integer division means a partial last page of 45 also gives page 3.
        int page = orderedPersons.size() / mPageSize + 1;
        // A first-page request starts a fresh listing, so persons held from an earlier dept or
        // query are dropped before the new results are appended.
        if (page == 1) {
            if (orderedPersons != null) {
                orderedPersons.clear();
            }
            loadingView.setVisibility(View.VISIBLE);
        }
        allContactViewModel.getUnitDeptPersons(unitId, deptId, "", page, mPageSize, serviceId)
                .observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> contactPersonInfoTMsgList) {
                View loading = ContactPersonFragment.this.loadingView;
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                personList.onRefreshComplete();
                if (contactPersonInfoTMsgList != null && contactPersonInfoTMsgList.getResult() == 1) {
                    ContactPersonFragment.setLoaded(ContactPersonFragment.this, true);
                    loadError = false;
                    if (contactPersonInfoTMsgList.getData() != null
                            && !contactPersonInfoTMsgList.getData().getList().isEmpty()) {
                        ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this)
                                .addAll(contactPersonInfoTMsgList.getData().getList());
                    }
                    setPersonListData(ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this));
                    ContactPersonFragment.setTotalCount(ContactPersonFragment.this,
                            contactPersonInfoTMsgList.getData().getAllCount());
                    LogFacade.createWriter().logger().i("ContactPersonFragment",
                            "getUnitDeptByPerson mTotalCount =" + ContactPersonFragment.getTotalCount(ContactPersonFragment.this)
                            + ",lpA=" + ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).size());
                    // The list is complete once the held persons reach the server's total. Below
                    // that, the footer stays in load-more mode so the next scroll calls this
                    // method again for the following page.
                    if (ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).size()
                            >= ContactPersonFragment.getTotalCount(ContactPersonFragment.this)) {
                        personList.setHasMoreData(false);
                        // The footer is finished after a short delay rather than at once, so it
                        // follows the adapter refresh just posted by setPersonListData.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                personList.finishLoadMore(true, null);
                            }
                        }, 120);
                    } else {
                        ContactPersonFragment.setLoadMoreState(ContactPersonFragment.this, 2);
                        personList.setHasMoreData(true);
                    }
                    if (ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this) != null
                            && !ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).isEmpty()) {
                        if (fromType != CommonConstants.CONTACTS_SINGLE) {
                            if ("contrast".equals(ContactPersonFragment.getFromTag(ContactPersonFragment.this))
                                    && ContactPersonFragment.getContrastCount(ContactPersonFragment.this) == 0) {
                                ContactPersonFragment.updateSelectViewVisible(ContactPersonFragment.this, false);
                            } else {
                                ContactPersonFragment.updateSelectViewVisible(ContactPersonFragment.this, true);
                            }
                        }
                        // With a non-empty list, a pending request to open the dept is cleared and
                        // the detail is shown directly. The pending flag only takes effect on the
                        // empty branch below.
                        if (ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this) != null
                                && ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).size() > 0) {
                            pendingOpenDept = false;
                            ContactPersonFragment.showDeptDetail(ContactPersonFragment.this);
                        } else if (pendingOpenDept) {
                            ContactPersonFragment.setPendingDeptName(ContactPersonFragment.this, currentDept.getName());
                            ContactPersonFragment.showDeptDetail(ContactPersonFragment.this);
                        }
                    } else {
                        if (ContactPersonFragment.getSelectAllBox(ContactPersonFragment.this) != null) {
                            ContactPersonFragment.getSelectAllBox(ContactPersonFragment.this).setVisibility(View.GONE);
                        }
                        // With no persons on the page, the departments already held by the adapter
                        // decide whether the empty text is shown. A dept with sub-departments but
                        // no direct members is therefore not shown as empty.
                        deptList = adapter.getDepartments();
                        if (deptList == null || deptList.isEmpty()) {
                            LogFacade.createWriter().logger().i("ContactPersonFragment", "getUnitDeptByPerson NoDataView..!!.");
                            setContentVisible(true);
                            emptyView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                        if (pendingOpenDept) {
                            ContactPersonFragment.setPendingDeptName(ContactPersonFragment.this, currentDept.getName());
                            ContactPersonFragment.showDeptDetail(ContactPersonFragment.this);
                        }
                    }
                    LogFacade.createWriter().logger().i("ContactPersonFragment",
                            "getUnitDeptByPerson from3=" + fromType + ",choiceModel=" + choiceMode);
                    if (!choiceMode) {
                        ContactPersonFragment.updateSelectViewVisible(ContactPersonFragment.this, false);
                    }
                } else if (!ContactPersonFragment.isPageClosed(ContactPersonFragment.this)) {
                    String errorMsg = contactPersonInfoTMsgList != null ? contactPersonInfoTMsgList.getErrorMsg() : "";
                    CxToast.make(activity, errorMsg).show();
                    ContactPersonFragment.getEmptyImage(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }
}
