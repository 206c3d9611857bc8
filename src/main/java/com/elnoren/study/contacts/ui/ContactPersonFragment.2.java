package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import app.callback2.CallBackHub;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.log.Logger2;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.InviteQrCodeDialog;
import com.elnoren.study.contacts.widget.LetterBar;
import com.gartetor.R;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import chat.listener2.SearchPresenter;
import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import viewbuttons.ButtonHolder;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements
        BackPressHandler, View.OnClickListener, ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {
    public static final int ACTION_SELECT = 2;
    public static int MAX_SELECTED = 2046;
    public static boolean isLoadingAll = false;
    public int contactType;
    public ViewGroup contentContainer;
    public View emptyView;
    public LetterBar letterBar;
    public Button cancelButton;
    public TextView titleView;
    public Button btnMenu;
    public View headerView;
    public View deptChangeView;
    public TextView textView;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList2;
    public AttentionManager contactsManager;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public View loadingView;
    public View headerView2;
    public ProgressBar progressBar;
    public ContactChain<ContactsDepartmentInfo> deptChain;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public String deptId;
    public boolean choiceMode;
    public ContactAllViewModel allContactViewModel;
    public BackgroundTaskHandle loadTask;
    public BackgroundTaskHandle asyncTaskHelper;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao personDao;
    public int totalCount;
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public int pageIndex = 0;
    public int loadType = 1;
    public boolean friendsLoaded = false;
    public boolean loadFriendList = false;
    public List<FriendFlowerData> flowerList = new ArrayList<>();
    public String folderId = "";
    public int fromType = 0;
    public String lastKeyword = "";
    public String deptFlagValue = "";
    public boolean isInitialized = false;
    public boolean isEnabled = true;
    public String flagPrefix = "";
    public String orgId = "";
    public String compareMode = "";
    public ContactPersonInfo selectedPerson = null;
    public int fromCustomized = 0;
    public String departmentName = "";
    public List<ContactPersonInfo> unitPersons = null;
    public String currentTitle2 = "";
    public int deptSize = 0;
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new MessageHandler(this);
    public boolean hasChildDept = false;
    public ArrayList<ContactPersonInfo> allLoadedPersons = new ArrayList<>();
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    public boolean isLoadingMore = false;
    public String currentKeyword = "";
    public int filterMode = 0;
    public String photoUrlFormat = "https://photo.example/p/%s_80";

    private void applyFlowerCount(ContactPersonInfo memberInfoWrapper) throws ConcurrentModificationException {
        // Iterates over a snapshot copy so that changes to flowerList from elsewhere during the
        // loop do not disturb the scan; only the first entry whose non-empty puid matches the
        // member's puid is applied, and members with no match keep their existing flower data.
        List<FriendFlowerData> flowerDatas = new ArrayList<>(flowerList);
        for (int i = 0; i < flowerDatas.size(); i++) {
            FriendFlowerData flowerData = flowerDatas.get(i);
            if (flowerData != null && !TextUtils.isEmpty(flowerData.getPuid())
                    && TextUtils.equals(flowerData.getPuid(), memberInfoWrapper.getPuid())) {
                memberInfoWrapper.setUserFlowerData(flowerData.getCount());
                break;
            }
        }

    }

    public static boolean isDataLoaded(ContactPersonFragment fragment){
        return fragment.friendsLoaded;
    }

    public static void applyPhotoUrls(ContactPersonFragment fragment,List<ContactPersonInfo> infoList){
        fragment.fillPhotoUrls(infoList);
    }

    private void bindViews(View view) {
        contentContainer = (ViewGroup) view.findViewById(com.elnoren.study.contacts.R.id.vg_no_list_tip);
        contentContainer.setVisibility(View.GONE);
        emptyView = view.findViewById(com.elnoren.study.contacts.R.id.view_arrow);
        textView = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tv_no_data_tip);
        textView.setVisibility(View.GONE);
        selectAllBox = (CheckBox) view.findViewById(com.elnoren.study.contacts.R.id.btnAllSel);
        personList = (ContactsPersonList) view.findViewById(com.elnoren.study.contacts.R.id.listView);
        personList.setCacheColorHint(0);
        loadingView = view.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        headerView2 = view.findViewById(com.elnoren.study.contacts.R.id.view_updating_contact);
        progressBar = (ProgressBar) view.findViewById(R.id.spin_kit);
        emptyImage = (ImageView) view.findViewById(com.elnoren.study.contacts.R.id.ivLoad);
        letterBar = (LetterBar) view.findViewById(com.elnoren.study.contacts.R.id.vg_letter_bar);
        if (!isPickMode()) {
            personList.setLetterBar(letterBar);
        }
        emptyImage.setOnClickListener(this);
        loadingView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        cancelButton = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnLeft);
        cancelButton.setContentDescription("返回");

        btnMenu = (Button) view.findViewById(com.elnoren.study.contacts.R.id.btnRight);
        titleView = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvTitle);

        titleView.setContentDescription("通讯录");
        headerView = view.findViewById(com.elnoren.study.contacts.R.id.top);

        deptChangeView = view.findViewById(com.elnoren.study.contacts.R.id.dept_change_view);
        deptChangeView.setOnClickListener(this);

        Fragment par = getParentFragment();
        // When the parent fragment supplies the button, btnMenu is replaced by it, so the click
        // handling set up elsewhere applies to the parent's button rather than this layout's.
        if (par != null && par instanceof ButtonHolder) {
            // the parent fragment supplies its own action button and title bar
            btnMenu = ((ButtonHolder) par).getPositiveButton();
            headerView.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.VISIBLE);
        setLoadMoreListener();
    }

    /**
     * Fills in an avatar URL only for people that have no picture but do have a puid; the puid is
     * substituted into photoUrlFormat, so puid "123" becomes ".../p/123_80". Entries that already
     * carry a picture are never overwritten.
     */
    private void fillPhotoUrls(List<ContactPersonInfo> data) {
        for (int idx = 0; idx < data.size(); idx++) {
            ContactPersonInfo person = data.get(idx);
            if (TextUtils.isEmpty(person.getPic()) && !TextUtils.isEmpty(person.getPuid())) {
                String photoUrl = String.format(photoUrlFormat, person.getPuid());
                person.setPic(photoUrl);
            }
        }

    }

    public static ContactPersonInfo getSelectedPerson(ContactPersonFragment fragment){
        return fragment.selectedPerson;
    }

    public static void reloadDeptInfo(ContactPersonFragment fragment){
        fragment.loadPersonsByUnit();
    }

    private boolean isPickMode() {
        // Pick mode is inferred when fromCustomized equals the chooser activity's maximum
        // selection count; in pick mode the letter bar is not attached to the list.
        return fromCustomized == ChooseContactsPersonnelActivity.maxSelectCount;
    }

    public static ContactPersonInfo setSelectedPerson(ContactPersonFragment fragment, ContactPersonInfo person) {
        fragment.selectedPerson = person;
        return person;
    }

    public static void filterByKeywordOf(ContactPersonFragment fragment, String keyword) {
        fragment.filterByKeyword(keyword);
    }

    public static void refreshViewsOf(ContactPersonFragment fragment) {
        fragment.refreshViews();
    }

    public static void openPersonProfileOf(ContactPersonFragment fragment, ContactPersonInfo info) {
        fragment.openPersonProfile(info);
    }

    public static String setCurrentKeyword(ContactPersonFragment fragment, String keyword) {
        fragment.currentKeyword = keyword;
        return keyword;
    }

    public static int compareByPinyin(ContactsDepartmentInfo info, ContactsDepartmentInfo other) {
        if (info != null && other != null) {
            return info.getFullpinyin().compareTo(other.getFullpinyin());
        }
        return 0;
    }

    public static String getOrgId(ContactPersonFragment fragment) {
        return fragment.orgId;
    }

    private void refreshList() {
        personList.setRefreshing();
    }

    /**
     * Replaces a matching entry that has no puid with the given person, keeping its read time and type.
     */
    private boolean replaceInList(List<ContactPersonInfo> persons, ContactPersonInfo personInfo) {
        // Relies on ContactPersonInfo.equals for the lookup. An existing entry that already has a
        // puid is left untouched but still counts as found, so the caller sees true either way.
        int indexOf = persons.indexOf(personInfo);
        if (indexOf > -1) {
            ContactPersonInfo existing = persons.get(indexOf);
            if (!TextUtils.isEmpty(existing.getPuid())) {
                return true;
            }
            // Remove-then-insert at the same index keeps the list order; the incoming object
            // inherits the old entry's last read time and type before it takes the old slot.
            persons.remove(indexOf);
            personInfo.setLastReadTime(existing.getLastReadTime());
            personInfo.setType(existing.getType());
            persons.add(indexOf, personInfo);
            return true;
        }
        return false;
    }

    public static boolean hasChildDeptOf(ContactPersonFragment fragment) {
        return fragment.hasChildDept;
    }

    private void showLoadedPersons(List<ContactPersonInfo> list) {
        // allLoadedPersons keeps every batch as received, duplicates included, while loadedPersons
        // below only gains people not already present.
        allLoadedPersons.addAll(list);
        for (ContactPersonInfo info : list) {
            boolean exists = false;
            for (ContactPersonInfo loaded : loadedPersons) {
                // Identity is decided by the already-loaded entry: if it has a uid, the uids are
                // compared, otherwise the puids are. A null uid or puid on the incoming entry at
                // that point throws a NullPointerException.
                boolean same = !TextUtils.isEmpty(loaded.getUid()) ? info.getUid().equals(loaded.getUid())
                        : info.getPuid().equals(loaded.getPuid());
                if (same) {
                    exists = true;
                    break;
                }
            }
            // The type is set to 11 on every incoming person, including duplicates that are not
            // added to loadedPersons.
            info.setType(11);
            if (!exists) {
                loadedPersons.add(info);
            }
        }
        List<ContactPersonInfo> persons = loadedPersons;
        // The empty tip appears only when both the person list and the department list are empty;
        // departments alone are enough to keep the list visible.
        if (persons == null || persons.size() <= 0) {
            List<ContactsDepartmentInfo> depts = deptList2;
            if (depts == null || depts.size() <= 0) {
                personList.setVisibility(View.GONE);
                showEmptyTip();
                return;
            }
        }
        personList.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        for (ContactPersonInfo info : persons) {
            int cata = info.getCata();
            // Deletion is allowed only for category 2 or 6; every other category is reset to not
            // deletable on each call.
            info.setCanDel(cata == 2 || cata == 6);
        }
        if (loadFriendList) {
            processFriends(persons);
        }
        if (!choiceMode) {
            // Attention state is queried only outside choice mode; the adapter is refreshed again
            // when the query returns, after showPersonList has already drawn the list once.
            contactsManager.queryAttentionState(persons, new TaskListener() {
                @Override
                public void onPostExecute(Object result) {
                    ContactPersonFragment.this.adapter.notifyDataSetChanged();
                }
            });
        }
        showPersonList(persons);
    }

    private void loadUnitPersons() {
        ContactsDepartmentInfo dept = currentDept;
        if (dept != null) {
            // The query runs with the current department's id; when there is no current
            // department, unitPersons keeps its previous value, yet message 3 is still posted so
            // the UI handler always gets its signal.
            unitPersons = personDao.getDeptPersons(dept.getId(), 1);
            Logger2 logger = LogFacade.getInstance().logger();
            List<ContactPersonInfo> persons = unitPersons;
            logger.i("ContactPersonFragment", "end=getUnitsDepartmentPersonInfoData = "
                    + (persons == null ? 0 : persons.size()));
        }
        uiHandler.sendEmptyMessage(3);
    }

    public static void displayPersonsOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        fragment.displayPersons(list);
    }

    public static int compareByCategoryAsc(ContactsDepartmentInfo info, ContactsDepartmentInfo other) {
        // Categories must be numeric strings or parseInt throws NumberFormatException. The
        // subtraction orders ascending, e.g. "3" vs "1" gives 2, so the first sorts after the
        // second.
        return Integer.parseInt(info.getCategory()) - Integer.parseInt(other.getCategory());
    }

    public static void loadPersonListOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        fragment.loadPersonList(list);
    }

    private void reloadAll() {
        loadData();
    }

    public static int compareByCategoryDesc(ContactsDepartmentInfo info, ContactsDepartmentInfo other) {
        // Same as the ascending comparator with operands swapped, so "3" vs "1" gives -2 and
        // higher categories come first.
        return Integer.parseInt(other.getCategory()) - Integer.parseInt(info.getCategory());
    }

    public static String getLastKeyword(ContactPersonFragment fragment) {
        return fragment.lastKeyword;
    }

    public static List<ContactPersonInfo> filterPersonsOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        return fragment.filterPersons(list);
    }

    private void processFriends(List<ContactPersonInfo> persons) {}

    public static void searchByKeyOf(ContactPersonFragment fragment, String key) {
        fragment.searchByKey(key);
    }

    public static LoaderManager getLoaderManagerOf(ContactPersonFragment fragment) {
        return fragment.loaderManager;
    }

    public static void updateHeaderViewsOf(ContactPersonFragment fragment) {
        fragment.updateHeaderViews();
    }

    public static ArrayList<ContactPersonInfo> getLoadedPersons(ContactPersonFragment fragment) {
        return fragment.loadedPersons;
    }

    private boolean containsKeyword(String value, String keyword) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        // Spaces are stripped from the value only, not from the keyword, so "Li Ming" matches
        // "LiMing" but not "Li Ming". An empty or null value never matches.
        if (value.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    private void loadFriendsInBackground() {
        // Collected on the background thread and read in onComplete; it is created here, so the
        // null check in onComplete never takes the else branch.
        List<ContactPersonInfo> friends = new ArrayList<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                // Falls back to the unit query only when the first query returns null or nothing;
                // the second query includes non-friends whenever the contact type is not friends
                // mode.
                List<ContactPersonInfo> list = fragment.personDao.queryPersons(getDeptId(fragment), true, 1,
                        fragment.folderId, getSearchKey(fragment));
                if (list == null || list.isEmpty()) {
                    list = fragment.personDao.queryPersonsByUnit(getDeptId(fragment), getFilterText(fragment),
                            fragment.contactType != CommonConstants.MODE_FRIENDS, fragment.folderId);
                }
                if (list != null && !list.isEmpty()) {
                    for (ContactPersonInfo info : list) {
                        // Duplicates are skipped using ContactPersonInfo.equals, and each kept
                        // entry has its type reset to 0.
                        if (!friends.contains(info)) {
                            info.setType(0);
                            friends.add(info);
                        }
                    }
                }
                return Boolean.TRUE;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (friends != null) {
                    // loadedPersons is replaced with the friends list before showLoadedPersons
                    // runs, so every friend is already present there and is not added twice; the
                    // same batch is still appended to allLoadedPersons.
                    getLoadedPersons(ContactPersonFragment.this).clear();
                    getLoadedPersons(ContactPersonFragment.this).addAll(friends);
                    showLoadedPersonsOf(ContactPersonFragment.this, friends);
                } else {
                    showLoadedPersonsOf(ContactPersonFragment.this, new ArrayList<>());
                }
                ContactPersonFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {}
        });
    }

    public static void showLoadedPersonsOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        fragment.showLoadedPersons(list);
    }

    private void loadDepartments() {
        // Without a department id nothing is loaded and the refresh indicator is left as it is.
        if (TextUtils.isEmpty(deptId)) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        PullToRefreshExpandableListView listView = personList;
        if (listView != null) {
            listView.onRefreshComplete();
        }
        boolean loadFriends = loadFriendList;
        boolean notFriendsOnly = false;
        // Marks in the arguments that friends have been loaded, so the flag survives with the
        // fragment's arguments; getArguments() must not be null here.
        if (loadFriends && !getArguments().getBoolean("alreadyLoadFriend", false)) {
            getArguments().putBoolean("alreadyLoadFriend", true);
        }
        // A one-element array lets the background job hand its result to the callback, since
        // lambdas and inner classes can only capture effectively final locals.
        List[] result = {null};
        if (contactType != CommonConstants.MODE_FRIENDS) {
            notFriendsOnly = true;
        }
        BackgroundTaskHandle task = this.loadTask;
        // Any earlier department load still running is cancelled first, so a slow older result
        // cannot overwrite a newer one.
        if (task != null && !task.isCanceled()) {
            this.loadTask.cancel();
        }
        boolean loadAll = notFriendsOnly;
        (this.loadTask = JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                // When not in friends mode all departments are queried. In friends mode, child
                // departments are fetched only for choice mode with fromType 5 or when
                // hasChildDept is set; otherwise result stays null and the adapter receives null
                // departments.
                if (loadAll) {
                    result[0] = fragment.deptDao.queryDepartments(getDeptId(fragment), loadAll,
                            fragment.folderId, getOrgId(fragment));
                } else {
                    if (fragment.choiceMode && fragment.fromType == 5) {
                        result[0] = fragment.deptDao.queryChildDepartments(getDeptId(fragment), loadAll,
                                getOrgId(fragment));
                    } else if (hasChildDeptOf(fragment)) {
                        result[0] = fragment.deptDao.queryChildDepartments(getDeptId(fragment), loadAll,
                                getOrgId(fragment));
                    }
                }
                return Boolean.TRUE;
            }
        })).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                fragment.adapter.setDepartments(result[0]);
                fragment.adapter.notifyDataSetChanged();
                fragment.deptList2 = result[0];
                // In choice mode with fromType 5 the person list is shown empty so that only
                // departments appear; otherwise persons are loaded normally with a null seed list.
                if (fragment.choiceMode && fragment.fromType == 5) {
                    ArrayList<ContactPersonInfo> list = new ArrayList<>();
                    displayPersonsOf(fragment, list);
                } else {
                    loadPersonListOf(fragment, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {}
        });
    }

    public static boolean checkPickMode(ContactPersonFragment fragment){
        return fragment.isPickMode();
    }

    public static void startFriendLoad(ContactPersonFragment fragment){
        fragment.loadFriendsInBackground();
    }

    public static Handler getUiHandler(ContactPersonFragment fragment){
        return fragment.uiHandler;
    }

    public static String getSearchKey(ContactPersonFragment fragment){
        return fragment.getSelectedUids();
    }

    public static CheckBox getSelectAllBox(ContactPersonFragment fragment){
        return fragment.selectAllBox;
    }

    public static ProgressBar getSpinner(ContactPersonFragment fragment){
        return fragment.progressBar;
    }

    public static void setAllSelected(ContactPersonFragment fragment,boolean flag){
        fragment.updateSelectAllCheckBox(flag);
    }

    public static boolean setEnabledFlag(ContactPersonFragment fragment, boolean flag) {
        fragment.isEnabled = flag;
        return flag;
    }

    public static void onDeptChangeClick(ContactPersonFragment fragment,View view){
        fragment.showSortPopup(view);
    }

    public static boolean isLoadingMoreOf(ContactPersonFragment fragment){
        return fragment.isLoadingMore;
    }

    public static void setSearchVisible(ContactPersonFragment fragment,boolean flag){
        fragment.updateChoiceViewVisibility(flag);
    }

    public static boolean setLoadingMore(ContactPersonFragment fragment, boolean flag) {
        fragment.isLoadingMore = flag;
        return flag;
    }

    private void showDeptQrCodeData() {
        if (currentDept == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The department id is turned into a string by concatenation. The spinner stays visible
        // until the first result arrives.
        allContactViewModel.getDeptConfigData("" + currentDept.getId()).observe(getViewLifecycleOwner(), new Observer<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> deptconfigTData) {
                loadingView.setVisibility(View.GONE);
                // A result of 1 means success; the invite code and short link from the returned
                // config fill a profile for the QR dialog, and a non-1 result shows the server
                // message or a default text when that message is empty.
                if (deptconfigTData.getResult() == 1) {
                    UserProfile profile=new UserProfile();
                    profile.setInviteCode(deptconfigTData.getData().getIncode());
                    profile.setInviteCodeUrl(deptconfigTData.getData().getConfig().getShortlink());

                    // The dialog is created once and reused, and it is only shown when not already
                    // showing, so repeated results update the profile without stacking dialogs.
                    if (getPopupView(ContactPersonFragment.this) == null) {
                        setPopupView(ContactPersonFragment.this,new InviteQrCodeDialog(activity));
                    }
                    getPopupView(ContactPersonFragment.this).setProfile(profile);
                    if (!getPopupView(ContactPersonFragment.this).isShowing() && getPopupView(ContactPersonFragment.this) != null) {
                        getPopupView(ContactPersonFragment.this).show();
                    }
                }else{
                    String msg = deptconfigTData.getErrorMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "开启部门二维码失败";
                    }
                    CxToast.makeText(activity, msg).show();
                }

            }
        });
    }

    public static int getFilterMode(ContactPersonFragment fragment){
        return fragment.filterMode;
    }

    public static String getLastDeptId(ContactPersonFragment fragment){
        return fragment.deptFlagValue;
    }

    public static String setSortKey(ContactPersonFragment fragment,String key){
        fragment.currentTitle2 = key;
        return key;
    }

    public static String getHeaderText(ContactPersonFragment fragment){
        return fragment.flagPrefix;
    }

    private void openPersonProfile(final ContactPersonInfo dept) {
        Bundle arg = getArguments();
        // Without arguments the profile is not opened, since the arguments bundle is passed along
        // to the forward callback.
        if (arg == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openProfile(getActivity(), this, dept, arg, 5);
    }

    public static void updateTitleCountOf(ContactPersonFragment fragment, int size) {
        fragment.updateTitleCount(size);
    }

    public static boolean setSelectingAll(boolean flag){
        isLoadingAll = flag;
        return flag;
    }

    public static String getOwnerUid(ContactPersonFragment fragment){
        return fragment.compareMode;
    }

    public static String getDeptId(ContactPersonFragment fragment){
        return fragment.deptId;
    }

    public static void setLoadedFlag(ContactPersonFragment fragment,boolean flag){
        fragment.setViewVisible(flag);
    }

    public static void loadPersonsByDept(ContactPersonFragment fragment){
        fragment.loadRootData();
    }

    public static int getDeptSize(ContactPersonFragment fragment){
        return fragment.deptSize;
    }

    public static void reloadPersons(ContactPersonFragment fragment){
        fragment.reloadAll();
    }

    public static ImageView getAvatarView(ContactPersonFragment fragment){
        return fragment.emptyImage;
    }

    public static void showDeptQrCode(ContactPersonFragment fragment){
        fragment.showDeptQrCodeData();
    }

    public static boolean setAllSelectedFlag(ContactPersonFragment fragment,boolean flag){
        fragment.isInitialized = flag;
        return flag;
    }

    public static void showDepartmentInfo(ContactPersonFragment fragment,ContactsDepartmentInfo personInfo){
        fragment.startCreateGroupChat(personInfo);
    }

    public static String resolveDeptName(ContactPersonFragment fragment,String targetDept){
        return fragment.urlEncode(targetDept);
    }

}
