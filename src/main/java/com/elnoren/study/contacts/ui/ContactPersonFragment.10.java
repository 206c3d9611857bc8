package com.elnoren.study.contacts.ui;
import android.text.TextUtils;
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

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;

import retrofit2.Response;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener, ContactsPersonAdapter.AdapterItemListener, SearchPresenter, RefreshListener {
    public static int departmentClickState = 0;
    public static int pageSize = 20;
    public int fromType;
    public ViewGroup contentContainer;
    public View emptyView;
    public boolean isSortShown;
    public Button btnMenu;
    public TextView emptyTextView;
    public int fromPick;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList2;
    public FragmentActivity activity;
    public SearchResultListener actionCallback;
    public ContactsPersonList personList;
    public View loadingView;
    public View headerView2;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public int deptPosition;
    public String deptId;
    public String deptKeyword2;//提示语
    public boolean choiceMode;
    public ContactAllViewModel allContactViewModel;
    public LiveData<TMsg<String>> inviteLiveData;
    public View footerView;
    public ContactPersonDao cacheManager;
    public int contactType;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    public int pageIndex = 0;
    /**
     * 是否已经加载过部门
     */
    public boolean hasLoaded = false;
    public int loadType = 1;
    public boolean isSearching = false;
    //标记是否需要重新网路加载
    public boolean needReload = false;
    public boolean hasCachedData = false;
    public String folderId = "";
    public int countA = 0;
    public int countB = 0;
    public String compareMode = "";
    public String serviceId = "";
    public int extraPersonCount = 0;
    public int loadedPersonCount = 0;
    public boolean allLoaded = false;
    public int departmentPageIndex = 1;
    public String deptFilter = "";
    public String lastAuxValue = "";
    public Map<String, List<ContactsDepartmentInfo>> deptCacheMap = new ConcurrentHashMap<>();

    public final void onDeptItemClicked(DeptItemView deptItemView) {
        departmentClickState = 0;
        ContactsDepartmentInfo deptInfo = deptItemView.getDepartmentInfo();
        if (!isPickMode()) {
            // Outside pick mode, a dept already in selectedDepts2 cannot be toggled at all. The
            // click is dropped before the checkbox changes.
            if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                for (ContactsDepartmentInfo selectedDept : selectedDepts2) {
                    if (deptInfo.getId().equals(selectedDept.getId())) { //fid重复则不可选
                        return;
                    }
                }
            }
        } else {
            if (countB == 1) {
                deptInfo.setNoticeReceiveType(1);
            }
        }
        // The checkbox is flipped first, and its new state decides between removing and adding, so
        // the two must stay in this order.
        deptItemView.updateCheckBoxState(!deptItemView.isCheckBoxChecked());
        if (!deptItemView.isCheckBoxChecked()) {//移除部门
            // Only the first entry with a matching id is removed. This assumes ids are not
            // duplicated in selectedDepts.
            for (int i = 0; i < selectedDepts.size(); i++) {
                String uid = selectedDepts.get(i).getId();
                if (deptInfo.getId().equals(uid)) {
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {//添加部门
            // Adding is refused once the selected count reaches deptPosition. The box is forced
            // back to checked and the deptKeyword2 hint is shown instead. With deptPosition 3 and
            // three depts already selected, a fourth is rejected.
            if (deptPosition >= 0 && selectedDepts != null && selectedDepts.size() >= deptPosition) {
                deptItemView.updateCheckBoxState(true);
                CxToast.makeText(activity, deptKeyword2 + "").show();
                return;
            }

            // In "contrast" mode only one dept may be selected at a time. Earlier picks and the
            // cached dept chain are cleared before the new dept is added.
            if ("contrast".equals(compareMode)) {
                if (selectedDepts != null && selectedDepts.size() > 0) {
                    selectedDepts.clear(); //清空已选部门
                    adapter.notifyDataSetChanged();
                }
                if (departmentCache != null && departmentCache.size() > 0)
                    departmentCache.clear(); //清空部门列表
                // departmentCache is only null-checked for the clear, not for this add, so it must
                // be set before a contrast-mode click.
                departmentCache.add(deptInfo);
            }

            if (ContactManager.isAddressBookUnit(folderId)) {
                LogFacade.createWriter().logger().i("ContactPersonFragment", "setNoticeReceiveType isAddressBookDataType fid = "+folderId);
                deptInfo.setNoticeReceiveType(1);
            }
            // New picks go to the front, so the most recent selection is listed first.
            selectedDepts.add(0, deptInfo);
        }
        refreshDeptList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void appendUids(StringBuilder stb_uids, List<String> personsDeptsInfoList) {
        if (personsDeptsInfoList != null && personsDeptsInfoList.size() > 0) {
            for (int i = 0; i < personsDeptsInfoList.size(); i++) {
                // Every id gets a trailing comma, and the last one is removed below. With ids a
                // and b, "a,b," becomes "a,b".
                stb_uids.append(personsDeptsInfoList.get(i) + ",");
            }
        }
        // 去掉末尾多余的逗号
        if (!TextUtils.isEmpty(stb_uids.toString())
                && stb_uids.substring(stb_uids.length() - 1, stb_uids.length()).equals(",")) {
            stb_uids.deleteCharAt(stb_uids.length() - 1);
        }
    }

    public final void onDeptItemChecked(DeptItemView deptItemView, boolean checked) {
        departmentClickState = 0;
        ContactsDepartmentInfo deptInfo = deptItemView.getDepartmentInfo();
        if (!isPickMode()) {
            if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                for (ContactsDepartmentInfo selectedDept : selectedDepts2) {
                    if (deptInfo.getId().equals(selectedDept.getId())) { //fid重复则不可选
                        return;
                    }
                }
            }
        }
        // A checked value of true removes the dept and keeps the box shown as checked. When
        // fromType is REQUEST_CAPTURE_IMAGE, updateSelectedDept is told about the removal too.
        if (checked) {//移除部门
            deptItemView.updateCheckBoxState(true);
            for (int i = 0; i < selectedDepts.size(); i++) {
                String uid = selectedDepts.get(i).getId();
                if (deptInfo.getId().equals(uid)) {
                    if (fromType == CommonConstants.REQUEST_CAPTURE_IMAGE) {
                        updateSelectedDept(selectedDepts.get(i), false);
                    }
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {
            // When countA is 5 the box follows the checked argument, which is always false in this
            // branch. Otherwise it toggles its current state.
            if (countA == 5) {
                if (checked) {
                    deptItemView.updateCheckBoxState(true);
                } else {
                    deptItemView.updateCheckBoxState(false);
                }
            } else {
                deptItemView.updateCheckBoxState(!deptItemView.isCheckBoxChecked());
            }
            if (!deptItemView.isCheckBoxChecked()) {
                for (int i = 0; i < selectedDepts.size(); i++) {
                    String uid = selectedDepts.get(i).getId();
                    if (deptInfo.getId().equals(uid)) {
                        if (fromType == CommonConstants.REQUEST_CAPTURE_IMAGE) {
                            updateSelectedDept(selectedDepts.get(i), false);
                        }
                        selectedDepts.remove(i);
                        break;
                    }
                }
            } else {
                // As with clicks, a new dept is put at the front of selectedDepts.
                selectedDepts.add(0, deptInfo);
                if (fromType == CommonConstants.REQUEST_CAPTURE_IMAGE) {
                    updateSelectedDept(deptInfo, true);
                }
            }
        }
        refreshDeptList();
    }

    public void loadDepartmentList() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDepartmentByUnitList...ch=" + isSortShown);
        // While a search result listener is attached, department loading is skipped entirely.
        if (actionCallback != null) {
            return;
        }

        final String dept = currentDept != null ? currentDept.getId() : "";
        if (currentDept != null) {
            initServiceId(); //更新接口身份
        }
        // In sort mode all depts come from the unit data already loaded locally, not from a paged
        // request.
        if (isSortShown) {
            loadUnitsAllData();
            List<ContactsDepartmentInfo> pickDepts = findPickDepts(dept);
            if (pickDepts != null) {
                for (ContactsDepartmentInfo it : pickDepts) {
                    it.setType(2);
                    deptList2.add(it);
                    // extraPersonCount adds the user count of each dept appended here.
                    extraPersonCount += it.getUsercount();
                }
                sortDepts(false);
                dealDeptData(true);
            }
            LogFacade.createWriter().logger().i("ContactPersonFragment", "getDepartmentByUnitList...return typeIsUnit " + allLoaded + "ser=" + serviceId);
        } else {
            if (!hasLoaded) {
                loadingView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }
            // With no paging cursors, this is a first-page load, so the dept list starts fresh.
            // When cursors are set, new pages are appended to the existing list.
            if (TextUtils.isEmpty(deptFilter) && TextUtils.isEmpty(lastAuxValue)) {
                deptList2 = new ArrayList<>();
                deptList2.clear();
                loadingView.setVisibility(View.VISIBLE);
            }
            // deptCacheMap is rebuilt from the response, grouping depts under their parent id.
            deptCacheMap.clear();
            if (fromPick == 1 || fromPick == 2) {
                allLoaded = PickConfigManager.getInstance(activity).isShowAllDept(folderId, fromPick);
                LogFacade.createWriter().logger().i("ContactPersonFragment", "getDepartmentByUnitList isNotShowAllDept= " + allLoaded);
            }
            LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> liveData;
            // A full load asks for up to 1000 depts in one "unit" request; otherwise pages of 20
            // are used. pageSize is static, so the last value is shared by every instance.
            if (allLoaded) {
                pageSize = 1000;
                liveData = allContactViewModel.getDeptMembersPage(folderId, dept, deptFilter, lastAuxValue, pageSize, serviceId, "unit");
            } else {
                pageSize = 20;
                liveData = allContactViewModel.getDeptMembersPage(folderId, dept, deptFilter, lastAuxValue, pageSize, serviceId, "");
            }
            liveData.observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactsDepartmentInfo>>>() {
                @Override
                public void onChanged(@Nullable final TMsgList2<TList<ContactsDepartmentInfo>> response) {
                    // A null emission from the LiveData is ignored and the loading view stays up.
                    if (response == null) {
                        return;
                    }
                    loadingView.setVisibility(View.GONE);
                    JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            boolean isSetData = false;
                            if (response.getResult() == 1) {
                                if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                                    int lastPage = response.getData().getLastPage(); //是否最后一页
                                    // The response's lastValue and lastAuxValue become the cursors
                                    // for the next page request.
                                    ContactPersonFragment.setDeptFilter(ContactPersonFragment.this, response.getData().getLastValue());
                                    ContactPersonFragment.setPersonFilter(ContactPersonFragment.this, response.getData().getLastAuxValue());
                                    List<ContactsDepartmentInfo> listShow = response.getData().getList(); //处理显示数据
                                    if (ContactPersonFragment.isAllLoaded(ContactPersonFragment.this)) {
                                        int type = response.getData().getType();
                                        for (final ContactsDepartmentInfo it : listShow) {
                                            // On a full load, only level-1 depts go into the
                                            // visible list and the count. Every dept is also filed
                                            // under its pid, so child depts can be found later.
                                            if (it != null && it.getLevel() == 1) {
                                                it.setType(2);
                                                deptList2.add(it);
                                                ContactPersonFragment.addSelectedCount(ContactPersonFragment.this, it.getUsercount());
                                            }
                                            List<ContactsDepartmentInfo> list = ContactPersonFragment.getDeptsByPid(ContactPersonFragment.this, it.getPid());
                                            list.add(it);
                                            ContactPersonFragment.getDeptCacheMap(ContactPersonFragment.this).put(it.getPid(), list);
                                        }
                                        ContactPersonFragment.applySortOrder(ContactPersonFragment.this, false);
                                        LogFacade.createWriter().logger().i("ContactPersonFragment", type + " = getDepartmentByUnitList list_depts = "
                                                + deptList2.size() + ",listShow = " + listShow.size() + ",serviceId=" + serviceId);
                                    } else {
                                        for (final ContactsDepartmentInfo it : listShow) {
                                            it.setType(2);
                                            deptList2.add(it);
                                            ContactPersonFragment.addSelectedCount(ContactPersonFragment.this, it.getUsercount());
                                        }
                                    }
                                    // The data is applied only on the last page. An empty list
                                    // with a result of 1 also counts as done, while a result other
                                    // than 1 does not.
                                    isSetData = lastPage == 1;
                                } else {
                                    isSetData = true;
                                }
                            }
                            return isSetData;
                        }
                    }).onResult(new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean isSetData) {
                            ContactPersonFragment.applySelectMode(ContactPersonFragment.this, isSetData);
                        }
                        @Override
                        public void onError(Throwable error) {
                            // On a background failure only the list's loading state ends; the data
                            // is not touched.
                            personList.finishLoading();
                        }
                    });
                }
            });
        }
    }

    public void invitePerson(final ContactPersonInfo personInfo) {
        personList.startLoading();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        inviteLiveData = allContactViewModel.sendInvitation(personInfo.getUid(), personInfo.getPhone(), personInfo.getEmail());
        inviteLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> response) {
                loadingView.setVisibility(View.GONE);
                // The loading view is hidden before the null check, so a null emission still
                // clears it.
                if (response == null) {
                    return;
                }
                String msg;
                // A result of 1 shows the server message or a default success text. Any other
                // result shows the error message or a default failure text.
                if (response.getResult() == 1) {
                    msg = response.getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "发送邀请成功";
                    }
                } else {
                    msg = response.getErrorMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "发送邀请失败";
                    }
                }
                CxToast.makeText(activity, msg).show();
            }
        });
    }

    public final void loadDeptPersons() {
        // Address-book units and sort mode load their persons through loadDeptPersons2 instead.
        if (ContactManager.isAddressBookUnit(folderId) || isSortShown) {
            loadDeptPersons2();
            return;
        }
        // loadedPersonCount is reset even when the method returns early because there is no dept.
        loadedPersonCount = 0;
        if (currentDept == null) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getDeptNetworkData dept ,,,empty");
            return;
        }
        // A dept with hideUser set to 1 shows an empty person list and makes no request.
        if (currentDept.getHideUser() == 1) {
            onUnitsPostExecute(new ArrayList<ContactPersonInfo>());
            return;
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkData...");
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        // A one-element array so the background work can hand an error message out of the
        // anonymous class, where locals must be effectively final.
        final String[] error = new String[1];
        final List<ContactPersonInfo> listAll = new ArrayList<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean isSetData = false;
                String dept = currentDept != null ? currentDept.getId() : "";
                int index = 1;
                int count = 0;
                // 逐页拉取部门人员，直到最后一页或请求失败
                while (true) {
                    Response<TMsgList<ContactPersonInfo>> call = allContactViewModel.searchPersons(folderId,
                            dept,
                            ContactPersonFragment.resolveDeptName(ContactPersonFragment.this,
                                    ContactPersonFragment.getDeptId(ContactPersonFragment.this)), index);
                    if (call == null) {
                        break;
                    }
                    TMsgList<ContactPersonInfo> rsp = call.body();
                    if (rsp != null && rsp.getResult() == 1) {
                        final List<ContactPersonInfo> listShow = rsp.getMsg();
                        if (index == 1) {
                            count = rsp.getPageCount();
                        }
                        if (listShow != null) {
                            listAll.addAll(listShow);
                        }
                        // index is compared before it is incremented: with count 3, pages 1, 2 and
                        // 3 are fetched and page 3 ends the loop (3 > 2). A pageCount of 0 or 1
                        // stops after the first page.
                        isSetData = index++ > count - 1;
                        if (isSetData) {
                            break;
                        }
                    } else {
                        if (rsp != null) {
                            error[0] = rsp.getErrorMsg();
                        }
                        break;
                    }
                }
                // The stored persons for this dept are deleted and rewritten only when at least
                // one person came back. An empty or failed fetch leaves the earlier cache
                // untouched.
                if (!listAll.isEmpty()) {
                    cacheManager.deleteUnitPersonsByUnitFid("1", ContactPersonFragment.buildPersonsText(ContactPersonFragment.this), folderId);
                    if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null && currentDept != null) {
                        ContactPersonFragment.getPersonDao(ContactPersonFragment.this).deleteByFid(currentDept.getId());
                    }
                    for (ContactPersonInfo item : listAll) {
                        // Every fetched person is tagged with cata 1 and the current dept id
                        // before saving, so the saved rows belong to this dept.
                        item.setCata(1);
                        if (currentDept != null) {
                            item.setDeptID(currentDept.getId());
                        }
                    }
                    cacheManager.saveUnitPersons(listAll, "1", dept, folderId);
                    if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null) {
                        PersonsDeptsDao personDao = ContactPersonFragment.getPersonDao(ContactPersonFragment.this);
                        personDao.updateRelations(currentDept, listAll, folderId);
                    }
                }
                return isSetData;
            }
        }).onResult(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean isSetData) {
                personList.finishLoading();
                loadingView.setVisibility(View.GONE);
                LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkData---onComplete---b=" + isSetData + ",listAll=" + listAll.size());
                // The person list and counts change only when all pages loaded. Otherwise the
                // avatar view is hidden and the earlier data is kept.
                if (isSetData) {
                    ContactPersonFragment.setSearchVisible(ContactPersonFragment.this, true);
                    needReload = false;
                    setPersonListData(listAll);
                    if (listAll.isEmpty()) {
                        deptList2 = adapter.getDepartments();
                        if (deptList2 == null || deptList2.isEmpty()) {
                            LogFacade.createWriter().logger().w("ContactPersonFragment", "getDeptNetworkData showNoDataView...");
                            setContentVisible(true);
                            emptyView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                        if (ContactPersonFragment.getFilterMode(ContactPersonFragment.this) > 0 && hasCachedData) {
                            // currentDept is read here without a null check; it is non-null at
                            // submit time and is assumed to stay so.
                            ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                            ContactPersonFragment.setDeptCount(ContactPersonFragment.this, ContactPersonFragment.getFilterMode(ContactPersonFragment.this));
                        }
                    } else {
                        if (fromType != CommonConstants.REQUEST_CAPTURE_IMAGE) {
                            if ("contrast".equals(ContactPersonFragment.getOwnerUid(ContactPersonFragment.this))
                                    && ContactPersonFragment.getFilterMode(ContactPersonFragment.this) == 0) {
                                ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                            } else {
                                ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, true);
                            }
                        }
                        if (listAll.size() > 0) {
                            hasCachedData = false;
                            ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                            // The shown count is the number of persons plus the value from
                            // getDeptSize.
                            ContactPersonFragment.setDeptCount(ContactPersonFragment.this,
                                    listAll.size() + ContactPersonFragment.getDeptSize(ContactPersonFragment.this));
                        } else {
                            if (ContactPersonFragment.getFilterMode(ContactPersonFragment.this) > 0 && hasCachedData) {
                                ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                ContactPersonFragment.setDeptCount(ContactPersonFragment.this, ContactPersonFragment.getFilterMode(ContactPersonFragment.this));
                            }
                        }
                    }
                } else {
                    ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
                // When not in choice mode, the loaded flag is always cleared in the end,
                // overriding what was set above.
                if (!choiceMode) {
                    ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public final void setViewVisible(boolean visible) {
        // The menu button may not be created yet, so a null button means nothing to update.
        if (btnMenu == null) {
            return;
        }
        if (visible) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }
    }

}
