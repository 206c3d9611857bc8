package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.log.LogFacade;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactPersonHelper;
import com.elnoren.study.contacts.bean.DataBean;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemChatGroupView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.InviteQrCodeDialog;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsgList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import chat.listener2.SearchResultListener;
import chat.listener2.SearchPresenter;

import org.greenrobot.eventbus.EventBus;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.event4.ContextHolder;
import app.callback2.CallBackHub;
import task.BackgroundWork;
import task.BackgroundTaskHandle;
import task.JobFactory;
import task.TaskCallback;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener,
        ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener
{

    /**
     * Process-wide selection state: static, so it outlives this fragment and is shared by every
     * instance; the child-click handler refuses any person whose puid is already in it.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Static; after a completed team-department load it points at that load's full member list,
     * creator included.
     */
    public static ArrayList<ContactPersonInfo> allSelectedPersons = new ArrayList<>();
    public static boolean dataChanged = false;
    public int fromType;
    public ViewGroup contentContainer;
    public View emptyView;
    public String currentTitle;
    public TextView titleView;
    public TextView emptyTextView;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList2;
    public FragmentActivity activity;
    public SearchResultListener actionCallback;
    public InviteQrCodeDialog personIndexer;
    public PersonsDeptsDao contactCache;
    public ContactsPersonList personList;
    public BuildDeptViewModel deptViewModel;
    public CheckBox selectAllBox;
    public View loadingView;
    public LiveData<TDataList<String>> deptDataLiveData;
    public View headerView2;
    public ProgressBar progressBar;
    public DataBean<ContactsDepartmentInfo> deptDataBean;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public int contactType;
    public String lastAuxValue;
    public boolean choiceMode;
    public ContactAllViewModel allContactViewModel;
    public BackgroundTaskHandle asyncTaskHelper;
    public View footerView;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao cacheManager;
    public int mFrom;
    public int memberCount;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    public boolean hasLoaded = false;
    public int loadType = 1;
    public int newTeamDept = 0;
    public boolean isSearching = false;
    public int sortType = 0;
    public boolean needReload = false;
    public String folderId = "";
    public ContactPersonInfo selectedPerson = null;
    public List<ContactPersonInfo> cachedPersons = null;
    public String departmentName = "";
    public int pinnedCount = 0;
    public int departmentPageIndex = 1;
    public String currentDeptId = "";

    public static InviteQrCodeDialog getPersonIndexer(ContactPersonFragment fragment) {
        return fragment.personIndexer;
    }

    /**
     * Registers this fragment on the default EventBus, so each call needs a matching unregister or
     * the instance stays referenced by the bus.
     */
    private void bindListeners() {
        EventBus.getDefault().register(this);

        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child decides the branch: a department opens a sub-level, anything else is
                // treated as a person only when its view is a PersonItemView.
                Object objItem = adapter.getChild(groupPosition, childPosition);

                // Closes the search callback before handling the click whenever a department id is
                // set, so results never stay open over the next screen.
                if (!TextUtils.isEmpty(getDeptId(ContactPersonFragment.this)) && actionCallback != null){
                    actionCallback.onClosed();
                }

                if (objItem instanceof ContactsDepartmentInfo) {
                    // Chat-group rows of a department return false so the list does not consume
                    // the click and the row view can handle it itself.
                    if (v instanceof DeptItemChatGroupView) {
                        return false;
                    }
                    return openDepartment((ContactsDepartmentInfo) objItem, (DeptItemView) v);
                } else {
                    if (v instanceof PersonItemView) {
                        LogFacade.createWriter().logger().d("ContactPersonFragment","onItemClick objectinstanceof PersonItemView");

                        PersonItemView targetView = (PersonItemView) v;
                        ContactPersonInfo info = targetView.getPersonInfo();
                        // Choice mode only toggles the row; a person already held in the static
                        // selection, the helper's selection or checkPersonSelected is rejected by
                        // returning false, so nobody is added twice.
                        if (choiceMode) {
                            if(selectedPersons != null && selectedPersons.size() > 0 ){
                                for(int i = 0; i < selectedPersons.size(); i++){
                                    // Compares with info's puid as receiver, so a person without a
                                    // puid would throw here; the loop below uses TextUtils.equals,
                                    // which tolerates nulls.
                                    if (info.getPuid().equals(selectedPersons.get(i).getPuid())) {
                                        return false;
                                    }
                                }
                            }
                            if(getSelectedPersons(ContactPersonFragment.this) != null && getSelectedPersons(ContactPersonFragment.this).size() > 0 ){
                                for(int i = 0; i < getSelectedPersons(ContactPersonFragment.this).size(); i++){
                                    if (TextUtils.equals(info.getPuid(), ((ContactPersonInfo) getSelectedPersons(ContactPersonFragment.this).get(i)).getPuid())) {
                                        return false;
                                    }
                                }
                            }

                            if(checkPersonSelected(ContactPersonFragment.this, info)){
                                return false;
                            }
                            targetView.toggleSelect();

                        } else if (mFrom == CommonConstants.FROM_SEND_PERSON) {
                            // Forwards this fragment's own arguments together with the clicked
                            // person, so the chat callback receives the caller's context
                            // unchanged.
                            Bundle bundle = new Bundle();
                            if (getArguments() != null) {
                                bundle.putAll(getArguments());
                            }
                            bundle.putParcelable("personInfo", info);
                            CallBackHub.getChatCallBack().handlePersonInfo(getContext(), bundle);
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        } else if (mFrom == CommonConstants.FROM_PERSON_DETAIL) {
                            openPersonDetail(ContactPersonFragment.this, info);
                        } else if (mFrom == CommonConstants.FROM_PICK_PERSON) {
                            // Pick mode returns exactly one person: allPersons is reused as the
                            // result list and is cleared first so earlier picks never leak into
                            // the result.
                            allPersons.clear();
                            allPersons.add(info);
                            Intent data = new Intent();
                            data.putParcelableArrayListExtra("selectedItems", allPersons);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            EventBus.getDefault().post(new ContextHolder(getContext()));
                            // The default path opens a chat for the person and expects a result
                            // back on request code 65283.
                            CallBackHub.getUserProfileCallBack().openChatForResult(activity, ContactPersonFragment.this, info.getUid(), info.getPuid(), 65283);
                        }
                    }
                }
                return true;
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The click has already flipped the box, so "not checked" here means it was
                // checked before: this branch selects everything and the else branch clears it.
                if (!getSelectAllBox(ContactPersonFragment.this).isChecked()) {
                    adapter.selectAll();
                    setAllSelected(ContactPersonFragment.this, false);
                    if (checkPickMode(ContactPersonFragment.this)) {
                        if (deptList2 != null && !deptList2.isEmpty()) {

                            // add every department of this level that is not picked yet
                            for (ContactsDepartmentInfo type : deptList2) {
                                boolean hasPick = false;
                                for (ContactsDepartmentInfo type2 : selectedDepts) {
                                    // Ids are compared as strings; type2's id is prefixed with ""
                                    // so a null id becomes "null" instead of throwing, while
                                    // type.getId() is the value passed to equals.
                                    if (("" + type2.getId()).equals(type.getId())) {
                                        hasPick = true;
                                        break;
                                    }
                                }
                                if (!hasPick) {
                                    selectedDepts.add(type);
                                }
                            }
                        }
                    }
                } else {
                    adapter.removeDeselected();
                    setAllSelected(ContactPersonFragment.this, true);
                    if (checkPickMode(ContactPersonFragment.this)) {
                        // In pick mode, unchecking drops every picked department, not only those
                        // of the current level.
                        if (selectedDepts != null) {
                            selectedDepts.clear();
                        }
                    }
                }

                refreshDeptList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // With sortType 0 the title is inert; the department switcher only opens in a
                // sorted view.
                if (sortType == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                onDeptChangeClick(ContactPersonFragment.this, v);
                updateTitle(true);
                NBSActionInstrumentation.onClickEventExit();

            }
        });

        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof ContactPersonInfo) {
                    ContactPersonInfo info = (ContactPersonInfo) obj;
                    // Long press acts only on persons with status 2 who have a phone number; every
                    // long press is consumed anyway by returning true.
                    if (info.getStatus() == 2 && !TextUtils.isEmpty(info.getPhone())) {
                        onPersonItemClick(info);
                    }
                }
                return true;
            }
        });

        personList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll that leaves the idle state hides the soft keyboard, but only while a
                // search callback is attached.
                if (actionCallback != null && scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public static String buildPersonUidsOf(ContactPersonFragment fragment) {
        return fragment.buildPersonUids();
    }

    public static InviteQrCodeDialog setPersonIndexer(ContactPersonFragment fragment, InviteQrCodeDialog dialog) {
        fragment.personIndexer = dialog;
        return dialog;
    }

    /**
     * Builds the uid list from the local cache: the current department's members take priority,
     * the folder is used only when there is no department id, and an empty string comes back when
     * neither is set.
     */
    private String buildPersonUids() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "start===================:" + System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        if (currentDept != null && !TextUtils.isEmpty(currentDept.getId())) {
            LogFacade.createWriter().logger().i("ContactPersonFragment", "start=sql===================:" + System.currentTimeMillis());
            List<String> uids = contactCache.queryPersonsByDept(currentDept.getId());
            LogFacade.createWriter().logger().i("ContactPersonFragment", "end=sql====================:" + System.currentTimeMillis());
            joinUids(builder, uids);
        } else if (!TextUtils.isEmpty(folderId)) {
            joinUids(builder, contactCache.queryPersonsByFolder(folderId));
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "end===================:" + System.currentTimeMillis());
        return builder.toString();
    }

    public static PersonsDeptsDao getPersonDao(ContactPersonFragment fragment) {
        return fragment.contactCache;
    }

    public static void sortBy(ContactPersonFragment fragment, int sortItem) {
        fragment.applySort(sortItem);
    }

    /**
     * Loads every member page of a team department on a background job, rewrites the local cache,
     * then rebuilds the list on completion; the loading view is shown only before the first
     * successful load.
     */
    private void loadNetTeamDeptPersons() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getNetTeamDeptPerson start..." + hasLoaded);
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        // One-element arrays and final lists let the background work pass results out to the
        // completion callback.
        final String[] errorMsg = new String[1];
        final List<ContactPersonInfo> list = new ArrayList<>();
        final List<ContactPersonInfo> lp = new ArrayList<>();
        final List<ContactPersonInfo> lp1 = new ArrayList<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean loadcomplete = false;
                String deptId = "";
                if (currentDept != null){
                    deptId = currentDept.getId();
                }
                int currpage = 1;
                int pageCount = 0;

                // fetch every page; the page count comes with the first page
                while (true) {
                    retrofit2.Response<TMsgList<ContactPersonInfo>> response = allContactViewModel.searchPersons("-1", deptId,
                            resolveDeptName(ContactPersonFragment.this, getDeptId(ContactPersonFragment.this)), currpage);
                    if (response == null) {
                        break;
                    }
                    TMsgList<ContactPersonInfo> mt = response.body();
                    if (null == mt || mt.getResult() != 1) {
                        if (mt != null) {
                            errorMsg[0] = mt.getErrorMsg();
                        }

                        break;
                    } else {
                        List<ContactPersonInfo> persons = mt.getMsg();
                        if (currpage == 1) {
                            pageCount = mt.getPageCount();
                        }
                        if (persons != null) {
                            list.addAll(persons);
                        }
                        currpage++;
                        if (currpage > pageCount) {
                            loadcomplete = true;
                            break;
                        }
                    }
                }

                // Reads currentDept without a null check, so reaching here assumes a department is
                // set whenever members came back.
                if (!list.isEmpty()) {
                    String creatorId = "" + currentDept.getCreatorid();
                    String dxFid = AccountManager.getInstance().getAccount().getDxfid();
                    if (TextUtils.isEmpty(dxFid)) {
                        dxFid = "-2";
                    }
                    // the creator is kept out of the plain member list
                    for (ContactPersonInfo info : list) {
                        // lp1 keeps every member, creator included, for the cache and the
                        // selection; lp excludes the creator and feeds the visible list.
                        lp1.add(info);
                        if (creatorId.equals(info.getUid())) {
                            // The creator is pinned and shown apart only for custom departments
                            // (getCustom() == 1).
                            info.setShowType(3);
                            if(currentDept != null && currentDept.getCustom() == 1){
                                adapter.setCreator(info);
                                setSelectedPerson(ContactPersonFragment.this, info);
                                setDepartmentName(ContactPersonFragment.this, getSelectedPerson(ContactPersonFragment.this).getDept());
                            }
                        } else {
                            if (isDataLoaded(ContactPersonFragment.this)){
                                info.setCanDel(true);
                                // After the first load members become deletable, and members whose
                                // dxfid differs from the account's are marked with show type 2; an
                                // account without a dxfid is compared as "-2".
                                if (!dxFid.equals(info.getDxfid())) {
                                    info.setShowType(2);
                                }
                            }
                            lp.add(info);
                        }
                    }


                    if (!lp1.isEmpty()) {
                        // The cached persons and the department's relations are dropped before the
                        // full fetched set is saved, so the cache mirrors exactly this fetch.
                        cacheManager.deleteUnitPersonsByUnitFid("2", buildPersonUids(), "-1");
                        if (getPersonDao(ContactPersonFragment.this) != null){
                            getPersonDao(ContactPersonFragment.this).deleteByDeptId(deptId);
                        }
                        for (ContactPersonInfo info : lp1) {
                            info.setCata(2);
                            if(currentDept != null){
                                info.setDeptID(currentDept.getId());
                            }
                        }
                        cacheManager.saveUnitPersons(lp1, "2", deptId, "-1");
                        if (getPersonDao(ContactPersonFragment.this) != null){
                            getPersonDao(ContactPersonFragment.this).updateRelations(currentDept, lp1,"-1");
                        }
                    }
                }
                LogFacade.createWriter().logger().i("ContactPersonFragment", "getNetTeamDeptPerson list=" + list.size() + ",lp=" + lp.size() + ",load=" + loadcomplete);
                return loadcomplete;
            }
        }).subscribe(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean loaded) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                personList.finishRefresh();
                if (loaded) {
                    if (!list.isEmpty() && fromType != CommonConstants.FROM_TEAM_DEPT) {
                        setLoadedFlag(ContactPersonFragment.this, true);
                    }
                    if (lp1.size() > 0) {
                        setPersonsData(ContactPersonFragment.this, lp1);
                        allSelectedPersons = (ArrayList<ContactPersonInfo>) lp1;
                    }
                    LogFacade.createWriter().logger().i("ContactPersonFragment", "getNetTeamDeptPerson setListPersonData per=" + lp.size() + ",lp1=" + lp1.size());
                    setPersonListData(lp);
                    if (lp1.size() > 0) {
                        // Department size is the member count plus any extra selected count, e.g.
                        // 12 members and 3 selected store 15, and the updated department is
                        // persisted.
                        int selectAllCount = lp1.size();
                        if (getSelectedCount(ContactPersonFragment.this) > 0) {
                            selectAllCount = selectAllCount + getSelectedCount(ContactPersonFragment.this);
                        }
                        setDeptCount(ContactPersonFragment.this, selectAllCount);
                        if (currentDept != null) {
                            currentDept.setUsercount(selectAllCount);
                            deptDao.insertOrUpdate(currentDept);
                            // Flags both screens so they reload the changed department data.
                            AllContactNewFragment.contactsChanged = true;
                            dataChanged = true;
                        }
                    } else {
                        if (getSelectedCount(ContactPersonFragment.this) > 0) {
                            setDeptCount(ContactPersonFragment.this, getSelectedCount(ContactPersonFragment.this));
                        }
                    }
                    setSelectAll(ContactPersonFragment.this, true);
                    needReload = false;
                    // An empty adapter shows the empty text; the empty view stays hidden on both
                    // branches.
                    if (adapter.getGroupCount() == 0) {
                        setContentVisible(true);
                        emptyTextView.setVisibility(View.VISIBLE);
                        if (isDataLoaded(ContactPersonFragment.this)) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        setContentVisible(false);
                    }
                } else {
                    if (!isSelectAll(ContactPersonFragment.this)) {
                        getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });

    }

    public static void setPersonsData(ContactPersonFragment fragment, List list) {
        fragment.onPersonListChanged(list);
    }

    public static List getCachedPersons(ContactPersonFragment fragment) {
        return fragment.cachedPersons;
    }

    /**
     * Returns the picked sub-departments stored under the key departmentId in a map held by
     * DataHolder under currentTitle; null means none, never an empty list.
     */
    public final List<ContactsDepartmentInfo> findPickDepts(String departmentId) {
        if (TextUtils.isEmpty(departmentId)) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getPickDeptList deptId is empty,return");
            return null;
        }
        DataHolder dh = DataHolder.findById(currentTitle, Map.class);
        if (null != dh) {
            // The held object is cast without a check, so the stored value must be a map from
            // department id to a department list.
            Map<String, List<ContactsDepartmentInfo>> map = (Map<String, List<ContactsDepartmentInfo>>) dh.take();
            if ((null != map) && (!map.isEmpty())) {
                List<ContactsDepartmentInfo> list;
                try {
                    list = map.get(departmentId);
                } catch (Exception e) {
                    LogFacade.createWriter().logger().e("ContactPersonFragment", "getPickDeptList ex=" + e);
                    return null;
                }
                if ((list != null) && (list.size() > 0)) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Places the creator according to sort mode before grouping: sorted views list the creator
     * among the members, the default view pins the creator above the list.
     */
    public void setPersonListData(List<ContactPersonInfo> personInfos) {
        LogFacade.createWriter().logger().i("ContactPersonFragment", " = setListPersonData start...sortType=" + sortType + ",from3=" + fromType + ",s=" + (selectedPerson != null));
        if (sortType != 0 && selectedPerson != null && fromType == CommonConstants.FROM_TEAM_DEPT) {
            // sorted view: the creator is listed once among the members
            boolean isFind = false;
            for (int i = 0; i < personInfos.size(); i++) {
                if (selectedPerson.getPuid().equals(personInfos.get(i).getPuid())) {
                    isFind = true;
                }
            }
            // pinnedCount caps the insertion at once, so repeated loads in a sorted view never add
            // the creator twice.
            if (!isFind && pinnedCount <= 0) {
                personInfos.add(selectedPerson);
                pinnedCount += 1;
            }
            adapter.setCreator(null);
        } else if (selectedPerson != null && fromType == CommonConstants.FROM_TEAM_DEPT) {
            // unsorted view: the creator is shown apart, above the list
            pinnedCount = 0;
            boolean isFind = false;
            for (int i = 0; i < personInfos.size(); i++) {
                if (selectedPerson.getPuid().equals(personInfos.get(i).getPuid())) {
                    isFind = true;
                }
            }

            if (isFind && selectedPerson != null) {
                // remove(Object) relies on ContactPersonInfo.equals; without a match by equality
                // the creator stays in the list even though a puid matched.
                personInfos.remove(selectedPerson);
            }
            selectedPerson.setDept(departmentName);
            selectedPerson.setShowDesc("");
            adapter.setCreator(selectedPerson);
        }

        if (sortType != 0) {
            Collections.sort(personInfos, flowerComparator);
        }
        // loadType 4 with a set aux value always groups without the creator; otherwise the
        // grouping flag follows whether the view is unsorted.
        if (!TextUtils.isEmpty(lastAuxValue) && loadType == 4) {
            adapter.setCreator(null);
            setPersonGroupData(ContactPersonHelper.getInstance().getContactPersonGroups(personInfos, false), personInfos);
        } else {
            setPersonGroupData(ContactPersonHelper.getInstance().getContactPersonGroups(personInfos, sortType == 0), personInfos);
        }
    }
}
