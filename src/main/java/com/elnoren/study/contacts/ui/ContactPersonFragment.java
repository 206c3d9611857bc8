/*
 * Shows one level of a contact directory: the sub-departments of the current department followed
 * by its persons. When choiceMode is set it also works as a picker for persons and departments.
 * loadData(type) picks the data source: 1 loads the root through ContactManager and then the local
 * cache, 2 loads a unit department from the cache or the network (paged in pick mode), 3 loads a
 * team department, and 4 queries departments for a search or embedded view. Every path ends in
 * setPersonListData, which sorts the list, pins the creator and hands letter groups plus deptList2
 * to the list and the adapter. Opening a sub-department starts another instance of this fragment
 * for a result. Selections travel back through result code 11, the arguments bundle,
 * ContactSelectionCache and the static selectedPersons list.
 */
package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.InviteQrCodeDialog;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.R;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.net2.Resource2;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;
import task.BackgroundTaskHandle;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import app.callback2.CallBackHub;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.log.Logger2;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.contacts.bean.ContactChain;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshExpandableListView;
import java.util.ConcurrentModificationException;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import viewbuttons.ButtonHolder;
import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonHelper;
import com.elnoren.study.contacts.widget.DeptItemChatGroupView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import java.util.Collections;
import org.greenrobot.eventbus.EventBus;
import app.event4.ContextHolder;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.android.common.utils.NetworkUtils;
import android.content.DialogInterface;
import android.view.Gravity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.widget.PullToRefreshAndLoadExpandableListView;
import java.util.Arrays;
import java.util.regex.Pattern;
import popupmenu.PopupMenu2;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.util.SubmitButtonUtils;
import com.elnoren.study.contacts.SortOptionIds;
import com.gartetor.util.ImageLoader2;
import selection.ContactSelectionCache;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import app.callbacks.FlowerDialogHost;
import app.book.ThrottleGate;
import android.graphics.Color;
import com.elnoren.study.contacts.ButtonProvider;
import app.util4.CommonUtils2;
import analytics.Analytics;
import com.gartetor.widget.SwipeExpandableListView;
import org.json.JSONArray;
import android.content.Context;
import android.view.LayoutInflater;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.study.contacts.event.UpdateContactEvent;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.elnoren.study.contacts.manager.PickConfigManager;
import retrofit2.Response;
import androidx.loader.content.Loader;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表
 */
@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler, View.OnClickListener, ContactsPersonAdapter.ActionListener, SearchPresenter, RefreshListener {

    /**
     * Argument key under which openDepartment passes the DataHolder id of deptCacheMap to a child
     * instance. The child reads the id into currentTitle, and findPickDepts looks the holder up by
     * that id.
     */
    public static final String PICK_DEPT_LIST_KEY = "pick_dept_list_id";
    /**
     * Same value as the request code used when the search screen opens from the header search bar.
     * onActivityResult handles codes 1 and 2 in one branch.
     */
    public static final int REQUEST_SELECT = 1;
    public static final int REQUEST_CHAT = 2;
    /**
     * Matches the requestCode 3 branch of onActivityResult, which only refreshes the list adapter
     * on RESULT_OK.
     */
    public static final int REQUEST_SEARCH = 3;
    /**
     * Same value as the request code openPersonProfile passes to openContactCard. On RESULT_OK,
     * onActivityResult returns the current selections and finishes.
     */
    public static final int REQUEST_EDIT = 5;
    public static final int REQUEST_DETAIL = 11;
    /**
     * Same value as the request code used when a person is opened from the plain list. A RESULT_OK
     * for it reloads the current level through loadData or loadRootData.
     */
    public static final int REQUEST_SCAN = 65283;
    public static final int REQUEST_CHOOSE_DEPT = 21;
    public static final String CONTRAST_KEY = "contrast";
    public static final String LOG_TAG = "ContactPersonFragment";
    public static final String ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * Request code for child instances of this fragment opened by openDeptFragment. openDepartment
     * passes the same literal 2.
     */
    public static final int ACTION_SELECT = 2;
    public static final int ACTION_REMOVE = 3;
    /**
     * Same value as the request code whose RESULT_OK onActivityResult forwards to the forward
     * callback.
     */
    public static final int ACTION_LOAD = 65281;
    public static int MAX_SELECTED = 2046;
    public static final int ACTION_BACK = 65280;
    public static final int ACTION_DONE = 65282;
    /**
     * The same number is used literally as the loader id by loadUrlData and
     * PersonListLoaderCallbacks for the person-search loader.
     */
    public static final int REQUEST_CROP = 69;
    public static final int PAGE_SIZE = 20;
    public static Executor mainExecutor = ThreadPools.newExecutor();
    public static Executor backgroundExecutor = ThreadPools.newExecutor();
    /**
     * Static, so it is shared by every instance. In choice mode onActivityCreated replaces it with
     * the list from ContactSelectionCache. Persons in it cannot be toggled again, and it is saved
     * back into the cache before a child department opens.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Static click marker: department clicks and the confirm action reset it to 0, and
     * onBackPressed sets it to 11.
     */
    public static int departmentClickState = 0;
    /**
     * Static request to reload team data. removePerson raises it through setSelectingAll, and the
     * next onResume of any instance runs loadTeamAllData and clears it.
     */
    public static boolean isLoadingAll = false;
    /**
     * Static reference to the member list of the team department last loaded by
     * loadNetTeamDeptPersons or loadTeamAllData. openAddGroupMember passes it to the picker
     * through ContactSelectionCache.
     */
    public static ArrayList<ContactPersonInfo> allSelectedPersons = new ArrayList<>();
    /**
     * Static change marker. Saving a team department count or reloading after an edit sets it, and
     * for team views loadRootData with type 1 requests data only when this or isInitialized is
     * true.
     */
    public static boolean dataChanged = false;
    /**
     * Static page size shared by all instances: 20 normally, 1000 while loadDepartmentList fetches
     * the full department index. searchPersons also divides by it to find its page.
     */
    public static int pageSize = 20;
    /**
     * Compared with CommonConstants.MENU_TYPE_SECONDARY in showPopupMenu to choose the sort popup
     * over the more-actions menu.
     */
    public int menuType;
    /**
     * Read from the CommonConstants.KEY_FROM_TYPE argument. It selects the team-specific branches
     * in loaders, titles and menu visibility.
     */
    public int fromType;
    /**
     * Read from the from_customized argument. Pick mode is on exactly when it equals
     * ChooseContactsPersonnelActivity.maxSelectCount.
     */
    public int fromCustomized;
    public int courseId;
    /**
     * Numeric uid of the signed-in account, or -1 when it does not parse. It is compared with the
     * department creator id and sent by deleteDept.
     */
    public int currentUid;
    public int currentCid;
    public int newTeamId;
    /**
     * Container of the no-data tip; setContentVisible and showEmptyResult toggle it.
     */
    public ViewGroup contentContainer;
    public int contactField;
    public View tipView;
    public LetterBar letterBar;
    /**
     * Set only in choice mode, either from a ButtonProvider activity or as the menu button. It
     * submits through reloadList and shows the selection count.
     */
    public Button confirmButton;
    /**
     * Used as a title count when it is above zero after an empty member load, and as a condition
     * for menu visibility in contrast mode.
     */
    public int filterMode;
    public Button cancelButton;
    /**
     * Set from the pick_dept_list_id argument in onActivityCreated and used by findPickDepts as a
     * DataHolder id. updateTitleWithCount and showTitleWithCount overwrite it with fullName.
     */
    public String currentTitle = "";
    public TextView sortTitleView;
    /**
     * True when persons and departments are picked rather than opened. It is read from choiceModel
     * and forced on for several entry points in onViewCreated.
     */
    public boolean choiceMode;
    /**
     * Toolbar right button, replaced by the parent's positive button when the parent is a
     * ButtonHolder. setViewVisible shows or hides whichever button it points at.
     */
    public Button btnMenu;
    /**
     * Search bar inflated in onCreateView and added as a list header by setupToolbar. A click on
     * it opens the search screen.
     */
    public View footerView;
    public View bottomBar;
    /**
     * Sum of the user counts of the child departments, filled by loadUnitsAllData. Titles add it
     * to the member count.
     */
    public int deptSize;
    public TextView emptyTextView;
    /**
     * Creator id from the creatorid argument, given to the adapter through setPersonId.
     */
    public int creatorId;
    public ContactManager contactManager;
    public ContactsPersonAdapter adapter;
    /**
     * Read from the arguments. loadDepartments needs it non-empty, and the paged member requests
     * send it URL-encoded as the search term.
     */
    public String deptId;
    /**
     * Becomes true once a load has put data on screen. While it is false, loaders show the
     * full-screen spinner and createLoadTask toasts errors. The setSelectAll and isSelectAll
     * helpers read and write this field.
     */
    public boolean hasLoaded;
    /**
     * Queries the follow states of listed persons; onDestroy detaches it.
     */
    public AttentionManager contactsManager;
    public int fromNewGenericType;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
    /**
     * Checked together with searchId: searchPersons does nothing when both are empty.
     */
    public SearchResultListener searchResultListener;
    public InviteQrCodeDialog inviteQrCodeDialog;
    public PersonsDeptsDao personsDeptsDao;
    public List<ContactsDepartmentInfo> visibleDepts;
    public ContactsPersonList personList;
    public BuildDeptViewModel buildDeptViewModel;
    public CheckBox selectAllBox;
    public LiveData<TMsgList<MultipleUnitsInfo>> multipleUnitsLiveData;
    public View loadingView;
    public LiveData<TDataList<String>> stringListLiveData;
    public View headerView;
    public LiveData<Resource2<String>> resourceLiveData;
    public int totalPages;
    public ProgressBar progressBar;
    public TList<ContactsDepartmentInfo> deptWrapper;
    public ImageView emptyImage;
    /**
     * Department shown at this level, taken from the dept argument; null at the root. Many methods
     * read its name or id without checking once their own branch is reached.
     */
    public ContactsDepartmentInfo currentDept;
    public int listSubType;
    public String searchId;
    public String addMemberName;
    /**
     * From the classChat argument. It makes selection single-choice and is passed on to child
     * instances.
     */
    public boolean isClassChat;
    public int chooseChatGroup;
    /**
     * Chooses what the pick-mode load-more listener fetches next: 1 the next department page, 2
     * the next person page, any other value the search page.
     */
    public int loadedPage;
    public ContactAllViewModel contactAllViewModel;
    public LiveData<TMsg<String>> msgLiveData;
    public NBSTraceUnit nbsTraceUnit;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListLiveData;
    public BackgroundTaskHandle taskHandle;
    public BackgroundTaskHandle taskHandle2;
    public View emptyView;
    public ContactPersonDao contactPersonDao;
    public ContactDepartmentDao contactDepartmentDao;
    public ArrayList<CommonReceiver> receivers;
    /**
     * Set from PickConfigManager when fromPick is 1 or 2. It switches loadDepartmentList to one
     * large page and makes it index every department by pid in deptCacheMap.
     */
    public boolean allLoaded;
    /**
     * From the fromAddGroupMemberMode argument. When it is 1, isSelfPerson stops the signed-in
     * user from being picked.
     */
    public int flag;
    /**
     * From the fromCourseAddMember argument; the value 1 makes selection single-choice.
     */
    public int fromCourseAddMember;
    /**
     * Persons selected so far. It is shared with the adapter through setSelectedPersons, taken
     * from the selectedItems argument and returned to the caller on confirm.
     */
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    /**
     * Departments selected so far; new picks are inserted at index 0. The adapter holds the same
     * list.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Departments already selected when this instance opened (outside contrast mode). They cannot
     * be toggled again, and updateButtonCount subtracts them from the count.
     */
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    /**
     * From the fromAddChatPersonSearch argument. showPersonList requests follow states only while
     * it is true.
     */
    public boolean isSearching = false;
    public boolean isEmptyShown = false;
    public int newTeamDept = 0;
    public boolean hasSearchResult = false;
    /**
     * Last type passed to loadData: 1 root, 2 unit department, 3 team department, 4 department
     * search. Refresh, retry and reload paths reuse it.
     */
    public int loadType = 1;
    /**
     * When true, the type 2 and 3 loaders go to the network instead of the cache. Pull-to-refresh
     * and onResume after an edit set it; a successful network load clears it.
     */
    public boolean needReload = false;
    public int autoLoadFlag = 0;
    /**
     * From the onlyChoicePerson argument. It is passed to the adapter and keeps updateButtonCount
     * from adding departments to the count.
     */
    public boolean confirmDisabled = false;
    /**
     * From the deptMenu argument. It affects menu visibility and whether updateTitleWithCount
     * measures the title font.
     */
    public boolean hasCachedData = false;
    /**
     * Friend statistics that applyFlowerCount copies onto persons by puid.
     */
    public List<FriendFlowerData> flowerList = new ArrayList<>();
    /**
     * Also the index into SortOptionIds.sortOptionIds for the title while sorting; 0 returns to
     * letter grouping.
     */
    public int sortType = 0; // 0-无排序 1-专题关注数 2-浏览量 3-笔记本数量 4-被关注数  5-阅读时长
    /**
     * From the showDeptList argument. setNoDataVisible and loadUnitsAllData query departments only
     * when it is set.
     */
    public boolean showDeptList = false;
    public boolean multipleUnitsIsSuccess = false;
    public boolean hasSentRequest = false;
    /**
     * From the topTitle argument; used as the title at the root when not empty.
     */
    public String deptKeyword = "";
    public String unitId = "";
    /**
     * From the fromNote argument. With 5, a leaf department is checked in place instead of opened,
     * and the adapter gets it as its list type.
     */
    public int countA = 0;
    /**
     * From the fromNotice argument. With 1, counting, preselection locks and the notice receive
     * type change.
     */
    public int countB = 0;
    public int countC = 0;
    /**
     * Read from the arguments; in pick mode the select-all box shows only when it is 1 in choice
     * mode.
     */
    public int deptIndex = 0;
    /**
     * Persons already in the target group, from the groupPuidList argument. They cannot be picked,
     * and they become the adapter's fixed list when nothing else was preselected.
     */
    public ArrayList<ContactPersonInfo> groupPuidList = new ArrayList<>();
    public int addGroupMemberMode = 0;
    /**
     * Unit folder id from the arguments, used by the cache, network and preference keys.
     * onQueryChanged also stores the search keyword here.
     */
    public String folderId = "";
    public int fromConferenceAddMember = 0;
    public boolean fromConference = false;
    /**
     * From the searchDeptID_ argument; loadPersonsAsync uses it as the keyword of the cached
     * department search.
     */
    public String lastKeyword = "";
    public int filterType = 0;
    public String token = "";
    public boolean forceReloadPerson = false;
    /**
     * Passed to ContactManager.loadContactDataForUnit; reset to true when the department-change
     * view is clicked or after an edit.
     */
    public boolean isEnabled = true;
    /**
     * Breadcrumb title from the fullName argument, built by openDepartment. Titles prefer it over
     * the department name.
     */
    public String fullName = "";
    /**
     * Department flag value saved to preferences under flagPrefix + folderId + _flag.
     */
    public String deptFlagValue = "";
    public boolean hasClickedInSearchMode = false;
    /**
     * From the contrastFrom argument. The value contrast allows a single department and caps its
     * size in reloadList.
     */
    public String compareMode = "";
    /**
     * Creator of a self-built team department. setPersonListData pins it above the list while
     * unsorted and inserts it once while sorted.
     */
    public ContactPersonInfo selectedPerson = null;
    /**
     * The usercount argument; onUnitsPostExecute compares it with the shown total to decide on a
     * delayed refresh.
     */
    public int sourceIndex = 0;
    /**
     * The ppath argument. It scopes searchPersons and getSelectedUids.
     */
    public String contactSource = "";
    /**
     * The account puid plus an underscore, set in onActivityCreated; prefix of the department flag
     * preference key.
     */
    public String flagPrefix = "";
    /**
     * Department selections stored as person records by updateSelectedDept.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    /**
     * Catalogue-1 members read by loadUnitPersons on a plain thread, for the main thread to pick
     * up.
     */
    public List<ContactPersonInfo> unitPersons = null;
    public String folderIdValue = "";
    public int addGroupMemberModeValue = 0;
    /**
     * Running total of the user counts in the child departments loaded by the network and pick
     * paths. Member counts in titles add it; loadSelfNetworkData resets it.
     */
    public int extraPersonCount = 0;
    public int totalSelectedCount = 0;
    /**
     * Handler used for the delayed network reload in showSelfCacheData.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new MessageHandler(this);
    /**
     * Child departments read by loadTeamAllData on its plain thread.
     */
    public List<ContactsDepartmentInfo> deptResultList = new ArrayList<>();
    /**
     * Cached persons read by setNoDataVisible in its background job and shown in its callback.
     */
    public List<ContactPersonInfo> cachedPersons = null;
    /**
     * Passed to setNoDataVisible by createLoadTask. setNoDataVisible clears it after starting its
     * own network load.
     */
    public boolean isLoadingMore = false;
    /**
     * Counts insertions of the creator into a sorted team list, so setPersonListData adds it only
     * once.
     */
    public int pinnedCount = 0;
    public ArrayList<ContactPersonInfo> allLoadedPersons = new ArrayList<>();
    //搜索加载的人员
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    public boolean isClassChat2 = false;
    public List<ContactPersonInfo> personCache = null;
    public String lastSearchKeyword = "";
    public int positionInList = 0;
    /**
     * Child-count markers by department index, 1 for a leaf and 3 otherwise, built in
     * setPersonGroupData.
     */
    public Map<Integer, Integer> positionMap = new HashMap<>();
    public int listPosition = 0;
    /**
     * 根据展示类型排序比较器
     */
    public Comparator<ContactPersonInfo> flowerComparator = new Comparator<ContactPersonInfo>() {
        @Override
        public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
            // Flower data holds the per-person statistics set by applyFlowerCount; any person may
            // lack it.
            UserFlowerData flowerData1 = o1.getUserFlowerData();
            UserFlowerData flowerData2 = o2.getUserFlowerData();
            // Persons without statistics sort after those with them, and two such persons compare
            // equal, so the stable Collections.sort keeps their relative order.
            if (flowerData1 == null) {
                return flowerData2 == null ? 0 : 1;
            } else {
                if (flowerData2 == null) {
                    return -1;
                } else {
                    // With data on both sides, each sort type orders by one metric in descending
                    // order. Example: sortType 2 with pv 30 for o1 and pv 10 for o2 gives
                    // Integer.compare(10, 30) = -1, so the person with 30 views comes first.
                    if (sortType == 1) {
                        // The specials count is handled as a long difference and reduced to -1, 0
                        // or 1 rather than cast to int.
                        long ret = flowerData2.getMySpecialsSubCount() - flowerData1.getMySpecialsSubCount();
                        return ret == 0 ? 0 : (ret > 0 ? 1 : -1);
                    } else if (sortType == 2) {
                        return Integer.compare(flowerData2.getPv(), flowerData1.getPv());
                    } else if (sortType == 3) {
                        return Integer.compare(flowerData2.getNote_topic_count(), flowerData1.getNote_topic_count());
                    } else if (sortType == 4) {
                        return Integer.compare(flowerData2.getSubCount(), flowerData1.getSubCount());
                    } else if (sortType == 5) {
                        return Integer.compare(flowerData2.getReadDuration(), flowerData1.getReadDuration());
                    }

                }
            }
            // sortType 0 or any value above 5 leaves the pair equal.
            return 0;
        }
    };
    public boolean deptLoading = false;
    public int currentPage = 1;
    public String fatherId = "";
    public String departmentName = "";
    public Map<String, List<ContactsDepartmentInfo>> deptCacheMap = new ConcurrentHashMap<>();
    public List<ContactPersonInfo> personResults = new ArrayList<>();
    public String photoUrlFormat = "https://photo.example/p/%s_80";

    /**
     * The static helpers below let anonymous callbacks and other classes read and write private
     * state. Several names differ from what they touch, so check the body before using one.
     */
    public static int setExtraPersonCount(ContactPersonFragment fragment, int count) {
        fragment.extraPersonCount = count;
        return count;
    }

    public static List setPersonCache(ContactPersonFragment fragment, List list) {
        fragment.personCache = list;
        return list;
    }

    /**
     * Returns deptResultList, the child departments read by loadTeamAllData.
     */
    public static List getDeptList(ContactPersonFragment fragment) {
        return fragment.deptResultList;
    }

    /**
     * Returns the unread message count of a chat group, not a list position.
     */
    public static int callFindChatPosition(ContactPersonFragment fragment, String chatId) {
        return fragment.getUnreadCountByChat(chatId);
    }

    /**
     * Fetches the next page of the server-side person search for pick mode and shows every result
     * loaded so far. The page number comes from how many results loadedPersons already holds, so a
     * new search must clear that list first, as onQueryChanged does.
     */
    private void searchPersons(String keyword) {
        if (searchResultListener == null && TextUtils.isEmpty(searchId)) {
            return;
        }
        ContactsDepartmentInfo dept = currentDept;
        String currentDeptId;
        if (dept != null) {
            currentDeptId = dept.getId();
            initServiceId();
        } else {
            currentDeptId = "";
        }
        int size = loadedPersons.size();
        int limit = pageSize;
        // Example: 40 loaded persons with a page size of 20 give page 40 / 20 + 1 = 3; 15 loaded
        // persons give page 1 again. pageSize is the shared static value, which is 1000 after a
        // full-index department load.
        int page = size / limit + 1;
        // The request is scoped by unit, department and contactSource (the ppath argument). The
        // answer arrives on the main thread through the view lifecycle owner.
        contactAllViewModel.searchUnitPersons(unitId, currentDeptId, keyword, page, limit, contactSource)
                .observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> msgList2) {
                if (msgList2 != null && msgList2.getResult() == 1) {
                    if (msgList2.getData() != null && !msgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> list = msgList2.getData().getList();
                        // Default photo addresses are filled in before the page is merged.
                        ContactPersonFragment.applyPhotoUrls(ContactPersonFragment.this, list);
                        ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this).addAll(list);
                    }
                    if (ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this) != null) {
                        ContactPersonFragment fragment = ContactPersonFragment.this;
                        // The whole accumulated list is redrawn, not just the new page.
                        ContactPersonFragment.displayPersonsOf(fragment, ContactPersonFragment.getLoadedPersons(fragment));
                    } else {
                        ContactPersonFragment.displayPersonsOf(ContactPersonFragment.this, new ArrayList<>());
                    }
                    ContactsPersonAdapter personAdapter = ContactPersonFragment.this.adapter;
                    if (personAdapter != null) {
                        personAdapter.notifyDataSetChanged();
                    }
                    // page is the page just requested. Once it reaches the server's page count,
                    // paging stops.
                    int pageCount = msgList2.getData() != null ? msgList2.getData().getPageCount() : 0;
                    if (page >= pageCount) {
                        ContactPersonFragment.this.personList.setHasMoreData(false);
                        // The end-of-list tip is posted 120 ms later. hideFooterTip at the end of
                        // this callback runs first, so the tip ends up shown.
                        new Handler().postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                ContactPersonFragment.this.personList.updateFooterTip(true, null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 120L);
                    } else {
                        ContactPersonFragment.this.personList.setHasMoreData(true);
                    }
                    // No result at all shows the no-data text inside the content container.
                    if (ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this).isEmpty()) {
                        ContactPersonFragment.this.setContentVisible(true);
                        ContactPersonFragment.this.tipView.setVisibility(View.GONE);
                        ContactPersonFragment.this.emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        ContactPersonFragment.this.tipView.setVisibility(View.GONE);
                        ContactPersonFragment.this.emptyTextView.setVisibility(View.GONE);
                    }
                } else {
                    String errorMsg;
                    if (msgList2 != null) {
                        errorMsg = msgList2.getErrorMsg();
                    } else {
                        errorMsg = "";
                    }
                    // A missing server message falls back to a fixed text.
                    String message = TextUtils.isEmpty(errorMsg) ? "\u52a0\u8f7d\u5931\u8d25" : errorMsg;
                    CxToast.make(ContactPersonFragment.this.getActivity(), message).show();
                }
                // On success or failure, the spinner, the pull-to-refresh state and the footer tip
                // are reset.
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                ContactPersonFragment.this.personList.onRefreshComplete();
                ContactPersonFragment.this.personList.hideFooterTip();
            }
        });
    }

    /**
     * Replaces deptResultList.
     */
    public static List setDeptList(ContactPersonFragment fragment, List list) {
        fragment.deptResultList = list;
        return list;
    }

    public static Comparator getFlowerComparator(ContactPersonFragment fragment) {
        return fragment.flowerComparator;
    }

    public static boolean isSearching(ContactPersonFragment fragment) {
        return fragment.isSearching;
    }

    /**
     * Sets the select-all box through updateSelectAllCheckBox.
     */
    public static void callOnSelectAllChanged(ContactPersonFragment fragment, boolean selected) {
        fragment.updateSelectAllCheckBox(selected);
    }

    /**
     * With selAll true the box is checked and labelled public_select_all; with false it is
     * unchecked and labelled public_cancel_select_all. The box's click handler in bindListeners
     * reads the state after the click, so an unchecked box means everything was just selected.
     */
    private void updateSelectAllCheckBox(boolean selAll) {
        if (selAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * Returns extraPersonCount, the user total of the child departments, not a selection count.
     */
    public static int getSelectedCount(ContactPersonFragment fragment) {
        return fragment.extraPersonCount;
    }

    public static ArrayList getGroupPuidList(ContactPersonFragment fragment) {
        return fragment.groupPuidList;
    }

    /**
     * Adds count to extraPersonCount and returns the new total; it is called once per loaded
     * department.
     */
    public static int addSelectedCount(ContactPersonFragment fragment, int count) {
        return fragment.extraPersonCount += count;
    }

    public static String setFatherId(ContactPersonFragment fragment, String fatherId) {
        fragment.fatherId = fatherId;
        return fatherId;
    }

    /**
     * Sorts the given departments by full pinyin through sortDepts(List).
     */
    public static void applyDepts(ContactPersonFragment fragment, List list) {
        fragment.sortDepts(list);
    }

    public static String setDepartmentName(ContactPersonFragment fragment, String departmentName) {
        fragment.departmentName = departmentName;
        return departmentName;
    }

    /**
     * Splits time into time / 60 and time % 60 and appends message_contacts_time_xs and
     * message_contacts_time_fz. 125 gives 2 plus the first string and 5 plus the second; 120 drops
     * the zero remainder; 45 has no first part; 0 gives 0 with the second string.
     */
    private String formatDuration(int time) {
        int hours = time / 60;
        int minutes = time % 60;
        String text;
        if (hours > 0) {
            text = hours + getString(com.elnoren.study.contacts.R.string.message_contacts_time_xs);
            if (minutes > 0) {
                text = text + minutes + getString(com.elnoren.study.contacts.R.string.message_contacts_time_fz);
            }
        } else {
            text = minutes + getString(com.elnoren.study.contacts.R.string.message_contacts_time_fz);
        }
        return text;
    }

    public static View getBottomBar(ContactPersonFragment fragment) {
        return fragment.bottomBar;
    }

    public static boolean getDeptLoading(ContactPersonFragment fragment) {
        return fragment.deptLoading;
    }

    public static List getCachedPersons(ContactPersonFragment fragment) {
        return fragment.cachedPersons;
    }

    public static List callGetChildDepts(ContactPersonFragment fragment, String pid) {
        return fragment.getDeptsByPid(pid);
    }

    public static List setCachedPersons(ContactPersonFragment fragment, List list) {
        fragment.cachedPersons = list;
        return list;
    }

    public static Map getDeptCacheMap(ContactPersonFragment fragment) {
        return fragment.deptCacheMap;
    }

    public static void callUpdatePersonList(ContactPersonFragment fragment, List list) {
        fragment.setPersonListData(list);
    }

    /**
     * Sorts deptList2 by numeric category, descending when asc is false; persons are not touched.
     */
    public static void callSortPersons(ContactPersonFragment fragment, boolean asc) {
        fragment.sortDepts(asc);
    }

    /**
     * Runs onDeptsLoaded with the current deptList2.
     */
    public static void callOnLoadFinished(ContactPersonFragment fragment) {
        fragment.onDeptsLoaded(fragment.deptList2);
    }

    public static List getPersonResults(ContactPersonFragment fragment) {
        return fragment.personResults;
    }

    public static List getUnitPersons(ContactPersonFragment fragment) {
        return fragment.unitPersons;
    }

    public static int getLoadedPage(ContactPersonFragment fragment) {
        return fragment.loadedPage;
    }

    /**
     * Writes hasLoaded, not a selection state.
     */
    public static boolean setSelectAll(ContactPersonFragment fragment, boolean loaded) {
        fragment.hasLoaded = loaded;
        return loaded;
    }

    /**
     * Reads hasLoaded.
     */
    public static boolean isSelectAll(ContactPersonFragment fragment) {
        return fragment.hasLoaded;
    }

    public static List<ContactPersonInfo> getOrderedPersons(ContactPersonFragment fragment) {
        return fragment.orderedPersons;
    }

    public static int setTotalCount(ContactPersonFragment fragment, int count) {
        fragment.totalCount = count;
        return count;
    }

    public static int getTotalCount(ContactPersonFragment fragment) {
        return fragment.totalCount;
    }

    public static List getPersonCache(ContactPersonFragment fragment) {
        return fragment.personCache;
    }

    /**
     * Shows cached team members through showSelfCacheData.
     */
    public static void bindPersons(ContactPersonFragment fragment, List list) {
        fragment.showSelfCacheData(list);
    }

    /**
     * Asks for the follow states of the persons just listed, outside choice mode, and redraws the
     * list when they arrive.
     */
    public void onPersonListChanged(List<ContactPersonInfo> persons) {
        // Null or empty lists and choice mode skip the request, so no follow state is fetched
        // while picking.
        if (persons == null || persons.isEmpty() || choiceMode) {
            return;
        }
        // The listener only redraws. The adapter was given this same AttentionManager in
        // onActivityCreated.
        contactsManager.queryPersonStates(persons, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                ContactPersonFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 按当前排序类型生成排名描述
     */
    @SuppressLint("StringFormatInvalid")
    private void setRankDesc(int postion, ContactPersonInfo personInfo) {
        // Builds the rank line shown under a person while sorted. Position 1, 2 and 3 each have
        // their own format and later positions share one; the label and value of the active metric
        // follow. sortType 0 clears the line.
        if (sortType == 0) {
            personInfo.setShowDesc(null);
            return;
        }
        String format = postion == 1 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm)
                : postion == 2 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm1)
                : postion == 3 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm2)
                : getString(com.elnoren.study.contacts.R.string.message_contacts_pm3);
        // String.format receives the 1-based position as its only argument.
        String desc = String.format(format, postion);
        UserFlowerData userFlowerData = personInfo.getUserFlowerData();
        int type = sortType;
        if (type == 1) {
            desc = desc + getString(com.elnoren.study.contacts.R.string.message_contacts_bscl)
                    + (userFlowerData == null ? 0L : userFlowerData.getMySpecialsSubCount());
        } else if (type == 2) {
            desc = desc + getString(com.elnoren.study.contacts.R.string.message_contacts)
                    + (userFlowerData != null ? userFlowerData.getPv() : 0);
        } else if (type == 3) {
            desc = desc + getString(com.elnoren.study.contacts.R.string.message_contacts_bjs)
                    + (userFlowerData != null ? userFlowerData.getNote_topic_count() : 0);
        } else if (type == 4) {
            desc = desc + getString(com.elnoren.study.contacts.R.string.message_contacts_scs)
                    + (userFlowerData != null ? userFlowerData.getSubCount() : 0);
        } else if (type == 5) {
            desc = desc + getString(com.elnoren.study.contacts.R.string.message_contacts_ydsc)
                    + (userFlowerData == null ? "0" : formatDuration(userFlowerData.getReadDuration()));
        }
        personInfo.setShowDesc(desc);
    }

    /**
     * Menu button handler: the secondary menu type opens the sort popup anchored at the button,
     * and every other type opens the more-actions menu.
     */
    private void showPopupMenu(View v) {
        if (menuType == CommonConstants.MENU_TYPE_SECONDARY) {
            showSortPopup(v);
        } else {
            showMorePopup(v);
        }
    }

    public static void applyUnitPersons(ContactPersonFragment fragment, List list) {
        fragment.onUnitsPostExecute(list);
    }

    public static int setLoadedPage(ContactPersonFragment fragment, int loadedPage) {
        fragment.loadedPage = loadedPage;
        return loadedPage;
    }

    /**
     * Gives ranks in list order. index is incremented before the call, so the first person gets
     * rank 1.
     */
    private void setRankDescs(List<ContactPersonInfo> list) {
        int index = 0;
        while (index < list.size()) {
            ContactPersonInfo info = list.get(index);
            index++;
            setRankDesc(index, info);
        }
    }

    /**
     * Opens the sort-type popup below v. Picking a type re-sorts through changeSortType and points
     * the title arrow down. Dismissing resets the arrow and, with sortType back at 0, restores the
     * count title.
     */
    private void showSortPopup(View v) {
        UnitSortPopup sortPopup = new UnitSortPopup(sortType);
        sortPopup.units = SortOptionIds.sortOptionIds;
        sortPopup.setListener(new UnitSortPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int sortItem) {
                ContactPersonFragment.sortBy(ContactPersonFragment.this, sortItem);
                ContactPersonFragment.this.updateTitle(false);
            }
        });
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // The popup may fill the space from the anchor's bottom edge to the screen bottom.
        // Example: a 2000 px screen with the anchor ending at y 250 leaves 1750 px.
        int bottom = location[1] + v.getHeight();
        int height = ScreenUtil.getScreenSize(requireActivity()).getHeight() - bottom;
        PopupWindow window = sortPopup.createSortPopupWithHeight(activity, height);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                if (fragment.sortType != 0) {
                    fragment.sortTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    fragment.sortTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ContactPersonFragment.this.updateTitle(true);
                }
            }
        });
        int[] position = sortPopup.calculatePopupPosition(v, window.getContentView());
        // 8388659 is Gravity.START | Gravity.TOP, so the coordinates place the popup's top-left
        // corner, 20 px left of the computed x.
        window.showAtLocation(v, 8388659, position[0] -= 20, position[1]);
        // The title arrow points up while the popup is open.
        updateTitle(true);
        PopupManager.getInstance().register(window);
    }

    /**
     * Runs loadDepartments, the type 4 load.
     */
    public static void callLoadDepts(ContactPersonFragment fragment) {
        fragment.loadDepartments();
    }

    public static int getTotalPages(ContactPersonFragment fragment) {
        return fragment.totalPages;
    }

    /**
     * Only starts the list's refreshing animation through refreshList.
     */
    public static void callRefreshData(ContactPersonFragment fragment) {
        fragment.refreshList();
    }

    public static int setTotalPages(ContactPersonFragment fragment, int totalPages) {
        fragment.totalPages = totalPages;
        return totalPages;
    }

    public static boolean getHasSearchResult(ContactPersonFragment fragment) {
        return fragment.hasSearchResult;
    }

    /**
     * Recounts the selection through refreshDeptList.
     */
    public static void callUpdateBottomBar(ContactPersonFragment fragment) {
        fragment.refreshDeptList();
    }

    /**
     * Applies a sort type chosen in the popup. refreshPersonList regroups and ranks the current
     * list; the view then jumps to group 1 when departments are shown, or to the top otherwise.
     */
    private void changeSortType(int sortItem) {
        sortType = sortItem;
        refreshPersonList();
        List<ContactsDepartmentInfo> list = deptList2;
        if (list != null && !list.isEmpty()) {
            personList.setSelectedGroup(1);
        } else {
            personList.smoothScrollToPosition(0);
        }
    }

    public static boolean setHasSearchResult(ContactPersonFragment fragment, boolean hasSearchResult) {
        fragment.hasSearchResult = hasSearchResult;
        return hasSearchResult;
    }

    /**
     * Checks isSelfPerson: true only for the signed-in user when flag is 1.
     */
    public static boolean callIsSelected(ContactPersonFragment fragment, ContactPersonInfo info) {
        return fragment.isSelfPerson(info);
    }
    /**
     * From the showChatGroup argument. Any value other than CommonConstants.MODE_FRIENDS makes
     * loaders search the whole department.
     */
    public int contactType;
    public TextView titleView;
    public View deptChangeView;
    /**
     * Departments shown above the persons at this level. Most loaders replace it, some from
     * background jobs, and setPersonGroupData hands it to the adapter.
     */
    public List<ContactsDepartmentInfo> deptList2;
    public View headerView2;
    public ContactChain<ContactsDepartmentInfo> deptChain;
    public ContactAllViewModel allContactViewModel;
    /**
     * Handle of the latest department query in loadDepartments; it is cancelled before a new query
     * starts.
     */
    public BackgroundTaskHandle loadTask;
    /**
     * Handle of the latest loadPersonsAsync run; it is cancelled before a new run starts.
     */
    public BackgroundTaskHandle asyncTaskHelper;
    public ContactDepartmentDao deptDao;
    public ContactPersonDao personDao;
    /**
     * Total member count reported by the server in loadPersonsByUnit; paging stops when
     * orderedPersons reaches it.
     */
    public int totalCount;
    public int pageIndex = 0;
    /**
     * True when the signed-in user created this custom department. It makes members removable and
     * adds menu items.
     */
    public boolean friendsLoaded = false;
    public boolean loadFriendList = false;
    /**
     * Set by pull-to-refresh. It lets loadRootData reload team data and skips the font measurement
     * in updateTitle().
     */
    public boolean isInitialized = false;
    public String orgId = "";
    /**
     * Breadcrumb prefix: openDepartment joins it with the opened department's name.
     */
    public String currentTitle2 = "";
    /**
     * Receives empty messages 2 and 3 from the plain threads of loadTeamAllData and
     * loadUnitPersons.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new MessageHandler(this);
    public boolean hasChildDept = false;
    public String currentKeyword = "";

    /**
     * Copies the statistics of the matching friend onto a person. The loop walks a snapshot of
     * flowerList, so changes to the list during the walk do not affect it. The first entry with
     * the same non-empty puid wins; persons without a match are left as they were.
     */
    private void applyFlowerCount(ContactPersonInfo memberInfoWrapper) throws ConcurrentModificationException {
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

    /**
     * Returns friendsLoaded, which means the signed-in user created this custom department.
     */
    public static boolean isDataLoaded(ContactPersonFragment fragment){
        return fragment.friendsLoaded;
    }

    public static void applyPhotoUrls(ContactPersonFragment fragment,List<ContactPersonInfo> infoList){
        fragment.fillPhotoUrls(infoList);
    }

    /**
     * Looks up the fragment views and sets their start state, with the no-data tip, loading view,
     * retry image and empty text hidden. It runs from onViewCreated after the arguments are read,
     * because isPickMode and setLoadMoreListener depend on fromCustomized.
     */
    private void bindViews(View view) {
        contentContainer = (ViewGroup) view.findViewById(com.elnoren.study.contacts.R.id.vg_no_list_tip);
        contentContainer.setVisibility(View.GONE);
        emptyView = view.findViewById(com.elnoren.study.contacts.R.id.view_arrow);
        emptyTextView = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tv_no_data_tip);
        emptyTextView.setVisibility(View.GONE);
        selectAllBox = (CheckBox) view.findViewById(com.elnoren.study.contacts.R.id.btnAllSel);
        personList = (ContactsPersonList) view.findViewById(com.elnoren.study.contacts.R.id.listView);
        personList.setCacheColorHint(0);
        loadingView = view.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        headerView2 = view.findViewById(com.elnoren.study.contacts.R.id.view_updating_contact);
        progressBar = (ProgressBar) view.findViewById(R.id.spin_kit);
        emptyImage = (ImageView) view.findViewById(com.elnoren.study.contacts.R.id.ivLoad);
        letterBar = (LetterBar) view.findViewById(com.elnoren.study.contacts.R.id.vg_letter_bar);
        // The letter bar is attached only outside pick mode; applyGroupByLetter does not change
        // grouping in pick mode either.
        if (!isPickMode()) {
            personList.setLetterBar(letterBar);
        }
        // The retry image reloads the current type through onClick.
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

        // With a ButtonHolder parent, btnMenu becomes the parent's button, so later setViewVisible
        // calls show or hide that button.
        Fragment par = getParentFragment();
        if (par != null && par instanceof ButtonHolder) {
            // the parent fragment supplies its own action button and title bar
            btnMenu = ((ButtonHolder) par).getPositiveButton();
            headerView.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.VISIBLE);
        // Load-more paging is wired up only in pick mode.
        setLoadMoreListener();
    }

    /**
     * Gives every person without a picture but with a puid a default address, built by putting the
     * puid into photoUrlFormat. Persons with a picture or without a puid are untouched, and the
     * list is changed in place.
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

    /**
     * Loads the next member page through loadPersonsByUnit.
     */
    public static void reloadDeptInfo(ContactPersonFragment fragment){
        fragment.loadPersonsByUnit();
    }

    private boolean isPickMode() {
        return fromCustomized == ChooseContactsPersonnelActivity.maxSelectCount;
    }

    public static ContactPersonInfo setSelectedPerson(ContactPersonFragment fragment, ContactPersonInfo person) {
        fragment.selectedPerson = person;
        return person;
    }

    /**
     * Runs onQueryChanged with the keyword.
     */
    public static void filterByKeywordOf(ContactPersonFragment fragment, String keyword) {
        fragment.onQueryChanged(keyword);
    }

    public static void refreshViewsOf(ContactPersonFragment fragment) {
        fragment.personList.refreshAdapter();
    }

    public static void openPersonProfileOf(ContactPersonFragment fragment, ContactPersonInfo info) {
        fragment.openPersonProfile(info);
    }

    public static String setCurrentKeyword(ContactPersonFragment fragment, String keyword) {
        fragment.currentKeyword = keyword;
        return keyword;
    }

    /**
     * Orders departments by full pinyin with String.compareTo, so upper case sorts before lower
     * case. A null department on either side compares equal.
     */
    public static int compareByPinyin(ContactsDepartmentInfo info, ContactsDepartmentInfo other) {
        if (info != null && other != null) {
            return info.getFullpinyin().compareTo(other.getFullpinyin());
        }
        return 0;
    }

    public static String getOrgId(ContactPersonFragment fragment) {
        return fragment.orgId;
    }

    /**
     * Only calls showRefreshing on the list; no data is requested here.
     */
    private void refreshList() {
        personList.showRefreshing();
    }

    /**
     * Replaces a matching entry that has no puid with the given person, keeping its read time and type.
     */
    private boolean replaceInList(List<ContactPersonInfo> persons, ContactPersonInfo personInfo) {
        // Finds the entry through ContactPersonInfo.equals. An entry that already has a puid stays
        // as is and the method still returns true, so true means the person is present either way.
        int indexOf = persons.indexOf(personInfo);
        if (indexOf > -1) {
            ContactPersonInfo existing = persons.get(indexOf);
            if (!TextUtils.isEmpty(existing.getPuid())) {
                return true;
            }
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

    /**
     * Merges a page of search results into loadedPersons without duplicates and shows it. A person
     * counts as present when its uid matches, or its puid when the loaded entry has no uid. The
     * callers in this class fill loadedPersons with the same list first, so there every person is
     * found and only its type changes.
     */
    private void showLoadedPersons(List<ContactPersonInfo> list) {
        allLoadedPersons.addAll(list);
        for (ContactPersonInfo info : list) {
            boolean exists = false;
            for (ContactPersonInfo loaded : loadedPersons) {
                boolean same = !TextUtils.isEmpty(loaded.getUid()) ? info.getUid().equals(loaded.getUid())
                        : info.getPuid().equals(loaded.getPuid());
                if (same) {
                    exists = true;
                    break;
                }
            }
            // Type 11 is set on every incoming person, duplicates included.
            info.setType(11);
            if (!exists) {
                loadedPersons.add(info);
            }
        }
        List<ContactPersonInfo> persons = loadedPersons;
        // The no-result view shows only when there are neither persons nor departments.
        if (persons == null || persons.size() <= 0) {
            List<ContactsDepartmentInfo> depts = deptList2;
            if (depts == null || depts.size() <= 0) {
                personList.setVisibility(View.GONE);
                showEmptyResult();
                return;
            }
        }
        personList.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        for (ContactPersonInfo info : persons) {
            int cata = info.getCata();
            // Persons with cata 2 or 6 are marked deletable and all others are not.
            info.setCanDel(cata == 2 || cata == 6);
        }
        if (loadFriendList) {
            processFriends(persons);
        }
        if (!choiceMode) {
            // Follow states are fetched only outside choice mode, and the adapter redraws when
            // they arrive.
            contactsManager.queryPersonStates(persons, new TaskListener() {
                @Override
                public void onPostExecute(Object result) {
                    ContactPersonFragment.this.adapter.notifyDataSetChanged();
                }
            });
        }
        showPersonList(persons);
    }

    /**
     * Reads the cata-1 persons of the current department from the local cache. It runs on a plain
     * thread started by loadUnitsAllData, so the result stays in unitPersons and uiHandler
     * receives an empty message 3 to continue on the main thread.
     */
    private void loadUnitPersons() {
        ContactsDepartmentInfo dept = currentDept;
        if (dept != null) {
            unitPersons = cacheManager.getPersonsByDeptAndCata(dept.getId(), 1);
            Logger2 logger = LogFacade.getInstance().logger();
            List<ContactPersonInfo> persons = unitPersons;
            logger.i("ContactPersonFragment", "end=getUnitsDepartmentPersonInfoData = "
                    + (persons == null ? 0 : persons.size()));
        }
        uiHandler.sendEmptyMessage(3);
    }

    public static void displayPersonsOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        fragment.showPersonList(list);
    }

    /**
     * Orders by the numeric value of the category text: "3" against "1" gives 2, so category 1
     * comes first. Text that is not a number throws NumberFormatException, which sortDepts catches
     * and logs.
     */
    public static int compareByCategoryAsc(ContactsDepartmentInfo info, ContactsDepartmentInfo other) {
        return Integer.parseInt(info.getCategory()) - Integer.parseInt(other.getCategory());
    }

    public static void loadPersonListOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        fragment.loadPersonsAsync(list);
    }

    private void reloadAll() {
        loadData(loadType);
    }

    /**
     * Same parse with the operands swapped, so larger categories come first.
     */
    public static int compareByCategoryDesc(ContactsDepartmentInfo info, ContactsDepartmentInfo other) {
        return Integer.parseInt(other.getCategory()) - Integer.parseInt(info.getCategory());
    }

    public static String getLastKeyword(ContactPersonFragment fragment) {
        return fragment.lastKeyword;
    }

    public static List<ContactPersonInfo> filterPersonsOf(ContactPersonFragment fragment, List<ContactPersonInfo> list) {
        return fragment.getCachedPersonInfos(list);
    }

    private void processFriends(List<ContactPersonInfo> persons) {}

    public static void searchByKeyOf(ContactPersonFragment fragment, String key) {
        fragment.searchPersons(key);
    }

    public static LoaderManager getLoaderManagerOf(ContactPersonFragment fragment) {
        return fragment.loaderManager;
    }

    /**
     * Rebuilds the toolbar through setupToolbar.
     */
    public static void updateHeaderViewsOf(ContactPersonFragment fragment) {
        fragment.setupToolbar();
    }

    public static ArrayList<ContactPersonInfo> getLoadedPersons(ContactPersonFragment fragment) {
        return fragment.loadedPersons;
    }

    /**
     * Case-sensitive substring test after spaces are removed from the value only. Example: Li Ming
     * contains LiM. A keyword that contains a space cannot match, and empty or null values never
     * match.
     */
    private boolean containsKeyword(String value, String keyword) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        if (value.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Fills the result from the local cache when the server search returned nothing. It first
     * searches the department for the uids of persons under the ppath (getSearchKey), then falls
     * back to the uids of the current department or folder.
     */
    private void loadFriendsInBackground() {
        List<ContactPersonInfo> friends = new ArrayList<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                List<ContactPersonInfo> list = fragment.cacheManager.searchPersonsInDeptByUids(getDeptId(fragment), true, 1,
                        fragment.folderId, getSearchKey(fragment));
                if (list == null || list.isEmpty()) {
                    list = fragment.cacheManager.searchUnitPersonsInDept(getDeptId(fragment), buildPersonUidsOf(fragment),
                            fragment.contactType != CommonConstants.MODE_FRIENDS, fragment.folderId);
                }
                if (list != null && !list.isEmpty()) {
                    for (ContactPersonInfo info : list) {
                        // contains uses ContactPersonInfo.equals, so a repeated person is added
                        // once, and every kept person gets type 0.
                        if (!friends.contains(info)) {
                            info.setType(0);
                            friends.add(info);
                        }
                    }
                }
                return Boolean.TRUE;
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (friends != null) {
                    // loadedPersons is replaced on the main thread before showLoadedPersons merges
                    // the same list again.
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

    /**
     * Type 4 load: queries departments in the background, then lists their persons. A query still
     * running is cancelled first, so only the latest result reaches the adapter, and
     * enqueueWithLifecycle ties delivery to this fragment.
     */
    private void loadDepartments() {
        // Without a department id there is nothing to query.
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
        // Records in the arguments that the friend list was loaded once; child instances copy
        // these arguments.
        if (loadFriends && !getArguments().getBoolean("alreadyLoadFriend", false)) {
            getArguments().putBoolean("alreadyLoadFriend", true);
        }
        // One-slot array through which the background job hands its list to the callback.
        List[] result = {null};
        // Any contact type other than MODE_FRIENDS searches the whole department. Friends mode
        // uses the ppath search only for choice with fromType 5 or with child departments, and
        // otherwise leaves the result null.
        if (contactType != CommonConstants.MODE_FRIENDS) {
            notFriendsOnly = true;
        }
        BackgroundTaskHandle task = this.loadTask;
        if (task != null && !task.isCanceled()) {
            this.loadTask.cancel();
        }
        boolean loadAll = notFriendsOnly;
        (this.loadTask = JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                if (loadAll) {
                    result[0] = fragment.deptDao.searchContactsInDept(getDeptId(fragment), loadAll,
                            fragment.folderId, getOrgId(fragment));
                } else {
                    if (fragment.choiceMode && fragment.fromType == 5) {
                        result[0] = fragment.deptDao.searchContactsByPpath(getDeptId(fragment), loadAll,
                                getOrgId(fragment));
                    } else if (hasChildDeptOf(fragment)) {
                        result[0] = fragment.deptDao.searchContactsByPpath(getDeptId(fragment), loadAll,
                                getOrgId(fragment));
                    }
                }
                return Boolean.TRUE;
            }
        })).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                // The result, possibly null, replaces both the adapter's departments and
                // deptList2.
                fragment.adapter.setDepartments(result[0]);
                fragment.adapter.notifyDataSetChanged();
                fragment.deptList2 = result[0];
                // Choice with fromType 5 shows departments only; other cases go on to load persons
                // for this department.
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

    /**
     * Returns the comma-joined uids of the ppath rows from getSelectedUids.
     */
    public static String getSearchKey(ContactPersonFragment fragment){
        return fragment.getSelectedUids();
    }

    public static CheckBox getSelectAllBox(ContactPersonFragment fragment){
        return fragment.selectAllBox;
    }

    public static ProgressBar getSpinner(ContactPersonFragment fragment){
        return fragment.progressBar;
    }

    /**
     * Sets the select-all box through updateSelectAllCheckBox.
     */
    public static void setAllSelected(ContactPersonFragment fragment,boolean flag){
        fragment.updateSelectAllCheckBox(flag);
    }

    public static boolean setEnabledFlag(ContactPersonFragment fragment, boolean flag) {
        fragment.isEnabled = flag;
        return flag;
    }

    /**
     * Opens the sort popup anchored at the given view.
     */
    public static void onDeptChangeClick(ContactPersonFragment fragment,View view){
        fragment.showSortPopup(view);
    }

    public static boolean isLoadingMoreOf(ContactPersonFragment fragment){
        return fragment.isLoadingMore;
    }

    /**
     * Decides the select-all box visibility through updateChoiceViewVisibility.
     */
    public static void setSearchVisible(ContactPersonFragment fragment,boolean flag){
        fragment.updateChoiceViewVisibility(flag);
    }

    public static boolean setLoadingMore(ContactPersonFragment fragment, boolean flag) {
        fragment.isLoadingMore = flag;
        return flag;
    }

    /**
     * Fetches the department configuration and shows its invitation code and short link in the QR
     * dialog, creating the dialog on first use. A failure shows the server message or a fixed
     * text. Without a current department nothing happens.
     */
    private void showDeptQrCodeData() {
        if (currentDept == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        allContactViewModel.getDeptConfigData("" + currentDept.getId()).observe(getViewLifecycleOwner(), new Observer<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> deptconfigTData) {
                loadingView.setVisibility(View.GONE);
                if (deptconfigTData.getResult() == 1) {
                    UserProfile profile=new UserProfile();
                    profile.setInviteCode(deptconfigTData.getData().getIncode());
                    profile.setInviteCodeUrl(deptconfigTData.getData().getConfig().getShortlink());

                    if (getPersonIndexer(ContactPersonFragment.this) == null) {
                        setPersonIndexer(ContactPersonFragment.this,new InviteQrCodeDialog(activity));
                    }
                    getPersonIndexer(ContactPersonFragment.this).setProfile(profile);
                    // The dialog is shown only when it is not already showing; a repeated call
                    // updates its profile in place.
                    if (!getPersonIndexer(ContactPersonFragment.this).isShowing() && getPersonIndexer(ContactPersonFragment.this) != null) {
                        getPersonIndexer(ContactPersonFragment.this).show();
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

    /**
     * Returns deptFlagValue.
     */
    public static String getLastDeptId(ContactPersonFragment fragment){
        return fragment.deptFlagValue;
    }

    /**
     * Writes currentTitle2, the breadcrumb prefix.
     */
    public static String setSortKey(ContactPersonFragment fragment,String key){
        fragment.currentTitle2 = key;
        return key;
    }

    /**
     * Returns flagPrefix, the preference key prefix.
     */
    public static String getHeaderText(ContactPersonFragment fragment){
        return fragment.flagPrefix;
    }

    /**
     * Opens the contact card of a person with request code 5. On RESULT_OK for 5, onActivityResult
     * returns the current selections and finishes. Nothing happens when the fragment has no
     * arguments.
     */
    private void openPersonProfile(final ContactPersonInfo dept) {
        Bundle arg = getArguments();
        if (arg == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, dept, arg, 5);
    }

    /**
     * Writes the count title through updateTitleWithCount.
     */
    public static void setDeptCount(ContactPersonFragment fragment, int size) {
        fragment.updateTitleWithCount(size);
    }

    /**
     * Sets the static isLoadingAll flag that onResume checks.
     */
    public static boolean setSelectingAll(boolean flag){
        isLoadingAll = flag;
        return flag;
    }

    /**
     * Returns compareMode.
     */
    public static String getOwnerUid(ContactPersonFragment fragment){
        return fragment.compareMode;
    }

    public static String getDeptId(ContactPersonFragment fragment){
        return fragment.deptId;
    }

    /**
     * Shows or hides the menu button through setViewVisible.
     */
    public static void setLoadedFlag(ContactPersonFragment fragment,boolean flag){
        fragment.setViewVisible(flag);
    }

    /**
     * Runs loadRootData.
     */
    public static void loadPersonsByDept(ContactPersonFragment fragment){
        fragment.loadRootData();
    }

    public static int getDeptSize(ContactPersonFragment fragment){
        return fragment.deptSize;
    }

    /**
     * Repeats the current load type.
     */
    public static void reloadPersons(ContactPersonFragment fragment){
        fragment.reloadAll();
    }

    /**
     * Returns the retry image.
     */
    public static ImageView getAvatarView(ContactPersonFragment fragment){
        return fragment.emptyImage;
    }

    public static void showDeptQrCode(ContactPersonFragment fragment){
        fragment.showDeptQrCodeData();
    }

    /**
     * Writes isInitialized.
     */
    public static boolean setAllSelectedFlag(ContactPersonFragment fragment,boolean flag){
        fragment.isInitialized = flag;
        return flag;
    }

    /**
     * Opens group chat creation for the department through startCreateGroupChat.
     */
    public static void showDepartmentInfo(ContactPersonFragment fragment,ContactsDepartmentInfo personInfo){
        fragment.startCreateGroupChat(personInfo);
    }

    /**
     * URL-encodes the text through urlEncode.
     */
    public static String resolveDeptName(ContactPersonFragment fragment,String targetDept){
        return fragment.urlEncode(targetDept);
    }
    /**
     * Set through setListener2 when embedded in a search screen. While it is set, several loaders
     * return early, the toolbar header hides, and selection counts are reported to it.
     */
    public SearchResultListener actionCallback;
    /**
     * QR invitation dialog, created the first time showDeptQrCodeData succeeds.
     */
    public InviteQrCodeDialog personIndexer;
    /**
     * Person-to-department relation table used to build uid lists and refresh relations.
     */
    public PersonsDeptsDao contactCache;
    public BuildDeptViewModel deptViewModel;
    public LiveData<TDataList<String>> deptDataLiveData;
    public TList<ContactsDepartmentInfo> deptDataBean;
    /**
     * Second paging cursor of loadDepartmentList. When it is set in the type 4 view, letter
     * grouping is off.
     */
    public String lastAuxValue;
    /**
     * Person DAO used for cache reads and for replacing department members after a download.
     */
    public ContactPersonDao cacheManager;
    /**
     * From the KEY_FROM argument; decides what a person click does and several visibility rules.
     */
    public int mFrom;
    public int memberCount;
    public int departmentPageIndex = 1;
    public String currentDeptId = "";

    /**
     * Returns the QR invitation dialog.
     */
    public static InviteQrCodeDialog getPersonIndexer(ContactPersonFragment fragment) {
        return fragment.personIndexer;
    }

    /**
     * Registers this fragment with EventBus (onDestroy unregisters it) and installs the list,
     * select-all, title, long-click and scroll listeners. The listeners read the adapter and
     * fields only when an event comes, so installing them before the adapter is configured is
     * enough.
     */
    private void bindListeners() {
        EventBus.getDefault().register(this);

        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are either departments or persons, depending on the group.
                Object objItem = adapter.getChild(groupPosition, childPosition);

                // In an embedded search with a department id, the host is told the search closed
                // before the click is handled.
                if (!TextUtils.isEmpty(getDeptId(ContactPersonFragment.this)) && actionCallback != null){
                    actionCallback.onClosed();
                }

                if (objItem instanceof ContactsDepartmentInfo) {
                    // A department row showing the chat-group view returns false, so the click
                    // counts as unhandled here.
                    if (v instanceof DeptItemChatGroupView) {
                        return false;
                    }
                    return openDepartment((ContactsDepartmentInfo) objItem, (DeptItemView) v);
                } else {
                    if (v instanceof PersonItemView) {
                        LogFacade.createWriter().logger().d("ContactPersonFragment","onItemClick objectinstanceof PersonItemView");

                        PersonItemView targetView = (PersonItemView) v;
                        ContactPersonInfo info = targetView.getPersonInfo();
                        // In choice mode a person cannot be toggled when already passed in as
                        // selected, already in the target group, or the signed-in user when flag
                        // is 1. Otherwise the row toggles its own selection.
                        if (choiceMode) {
                            if(selectedPersons != null && selectedPersons.size() > 0 ){
                                for(int i = 0; i < selectedPersons.size(); i++){
                                    if (info.getPuid().equals(selectedPersons.get(i).getPuid())) {
                                        return false;
                                    }
                                }
                            }
                            if(getGroupPuidList(ContactPersonFragment.this) != null && getGroupPuidList(ContactPersonFragment.this).size() > 0 ){
                                for(int i = 0; i < getGroupPuidList(ContactPersonFragment.this).size(); i++){
                                    if (TextUtils.equals(info.getPuid(), ((ContactPersonInfo) getGroupPuidList(ContactPersonFragment.this).get(i)).getPuid())) {
                                        return false;
                                    }
                                }
                            }

                            if(callIsSelected(ContactPersonFragment.this, info)){
                                return false;
                            }
                            targetView.toggleSelect();

                        } else if (mFrom == CommonConstants.FROM_SEND_PERSON) {
                            // Send-person entry: opens a chat with this person using a copy of the
                            // arguments and closes the picker with RESULT_OK.
                            Bundle bundle = new Bundle();
                            if (getArguments() != null) {
                                bundle.putAll(getArguments());
                            }
                            bundle.putParcelable("personInfo", info);
                            CallBackHub.getChatCallBack().openChatting(getContext(), bundle);
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        } else if (mFrom == CommonConstants.FROM_PERSON_DETAIL) {
                            // Detail entry opens the contact card.
                            openPersonProfileOf(ContactPersonFragment.this, info);
                        } else if (mFrom == CommonConstants.FROM_PICK_PERSON) {
                            // Single pick: the result holds just this person under selectedItems.
                            allPersons.clear();
                            allPersons.add(info);
                            Intent data = new Intent();
                            data.putParcelableArrayListExtra("selectedItems", allPersons);
                            activity.setResult(Activity.RESULT_OK, data);
                            activity.finish();
                        } else {
                            // Default: posts the context holder event and opens the person with
                            // request code 65283, whose RESULT_OK reloads this level.
                            EventBus.getDefault().post(new ContextHolder(getContext()));
                            CallBackHub.getUserProfileCallBack().openChatForResult(activity, ContactPersonFragment.this, info.getUid(), info.getPuid(), 65283);
                        }
                    }
                }
                // Person rows of other view types also reach this line, so the click counts as
                // handled.
                return true;
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // CompoundButton flips its checked state before it calls this listener, so
                // isChecked is the new state. An unchecked box selects all persons; a checked one
                // calls removeDeselected.
                if (!getSelectAllBox(ContactPersonFragment.this).isChecked()) {
                    adapter.selectAll();
                    setAllSelected(ContactPersonFragment.this, false);
                    if (checkPickMode(ContactPersonFragment.this)) {
                        // In pick mode the departments of this level follow the box too, matched
                        // by id so each is added once.
                        if (deptList2 != null && !deptList2.isEmpty()) {

                            // add every department of this level that is not picked yet
                            for (ContactsDepartmentInfo type : deptList2) {
                                boolean hasPick = false;
                                for (ContactsDepartmentInfo type2 : selectedDepts) {
                                    // type2.getId() is turned into a string before the comparison,
                                    // so ids are matched as text.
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
                        if (selectedDepts != null) {
                            selectedDepts.clear();
                        }
                    }
                }

                // Recounts the selection for the confirm button and the box.
                refreshDeptList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The title works as a sort menu only while a sort type is active.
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
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ContactPersonInfo) {
                    ContactPersonInfo info = (ContactPersonInfo) item;
                    // A long press on a person with status 2 and a phone number offers an
                    // invitation. The event is always consumed.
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
                // When embedded in a search screen, scrolling hides the soft keyboard.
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
     * Returns the comma-joined uids of the current department from the relation table, or of the
     * folder's unit when there is no department id; an empty string when neither applies. Example:
     * uids 12 and 34 give 12,34. Time stamps are logged around the query.
     */
    private String buildPersonUids() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "start===================:" + System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        if (currentDept != null && !TextUtils.isEmpty(currentDept.getId())) {
            LogFacade.createWriter().logger().i("ContactPersonFragment", "start=sql===================:" + System.currentTimeMillis());
            List<String> uids = contactCache.getPersonUidsByDeptId(currentDept.getId());
            LogFacade.createWriter().logger().i("ContactPersonFragment", "end=sql====================:" + System.currentTimeMillis());
            appendUids(builder, uids);
        } else if (!TextUtils.isEmpty(folderId)) {
            appendUids(builder, contactCache.getUidsByUnitFid(folderId));
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "end===================:" + System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * Returns contactCache, the relation DAO.
     */
    public static PersonsDeptsDao getPersonDao(ContactPersonFragment fragment) {
        return fragment.contactCache;
    }

    /**
     * Applies a sort type through changeSortType.
     */
    public static void sortBy(ContactPersonFragment fragment, int sortItem) {
        fragment.changeSortType(sortItem);
    }

    /**
     * Downloads all members of a self-built team department page by page, refreshes the local
     * cache and shows them, with the creator handled apart. It runs after loadSelfNetworkData, and
     * from showSelfCacheData when the cached count differs.
     */
    private void loadNetTeamDeptPersons() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getNetTeamDeptPerson start..." + hasLoaded);
        // The full-screen spinner is used only before anything has been shown.
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        // list receives every downloaded person, lp1 the same persons for caching and counting,
        // and lp only the non-creators for display.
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
                    // Requests run synchronously on the job thread with unit -1 and the
                    // URL-encoded deptId as search term. A null response ends the loop.
                    retrofit2.Response<TMsgList<ContactPersonInfo>> response = allContactViewModel.searchPersons("-1", deptId,
                            resolveDeptName(ContactPersonFragment.this, getDeptId(ContactPersonFragment.this)), currpage);
                    if (response == null) {
                        break;
                    }
                    TMsgList<ContactPersonInfo> mt = response.body();
                    // A failed page ends the loop with loadcomplete false, so the callback leaves
                    // the screen as it was.
                    if (null == mt || mt.getResult() != 1) {
                        if (mt != null) {
                            errorMsg[0] = mt.getErrorMsg();
                        }

                        break;
                    } else {
                        List<ContactPersonInfo> persons = mt.getMsg();
                        // The page count is taken from page 1 only.
                        if (currpage == 1) {
                            pageCount = mt.getPageCount();
                        }
                        if (persons != null) {
                            list.addAll(persons);
                        }
                        currpage++;
                        // Example: a page count of 3 requests pages 1, 2 and 3 and then completes;
                        // a page count of 0 stops after page 1.
                        if (currpage > pageCount) {
                            loadcomplete = true;
                            break;
                        }
                    }
                }

                if (!list.isEmpty()) {
                    // Assumes currentDept is set whenever members arrived. Its creator id is
                    // compared as text with each uid.
                    String creatorId = "" + currentDept.getCreatorid();
                    // An account without a dxfid uses -2 in the comparison below.
                    String dxFid = AccountManager.getInstance().getAccount().getDxfid();
                    if (TextUtils.isEmpty(dxFid)) {
                        dxFid = "-2";
                    }
                    // the creator is kept out of the plain member list
                    for (ContactPersonInfo info : list) {
                        lp1.add(info);
                        // The creator gets show type 3. In a custom department it is also pinned
                        // through the adapter and kept in selectedPerson together with its
                        // department name.
                        if (creatorId.equals(info.getUid())) {
                            info.setShowType(3);
                            if(currentDept != null && currentDept.getCustom() == 1){
                                adapter.setCreator(info);
                                setSelectedPerson(ContactPersonFragment.this, info);
                                setDepartmentName(ContactPersonFragment.this, getSelectedPerson(ContactPersonFragment.this).getDept());
                            }
                        } else {
                            // Members are marked removable only when the signed-in user created
                            // this department, and members from another dxfid get show type 2.
                            if (isDataLoaded(ContactPersonFragment.this)){
                                info.setCanDel(true);
                                if (!dxFid.equals(info.getDxfid())) {
                                    info.setShowType(2);
                                }
                            }
                            lp.add(info);
                        }
                    }


                    if (!lp1.isEmpty()) {
                        // The cached members of this department are replaced: old cata-2 rows and
                        // relations are deleted, then every member is saved with cata 2 and this
                        // department id.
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
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean loaded) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                personList.onRefreshComplete();
                if (loaded) {
                    // The menu button is shown for loaded members unless fromType is
                    // FROM_TEAM_DEPT.
                    if (!list.isEmpty() && fromType != CommonConstants.FROM_TEAM_DEPT) {
                        setLoadedFlag(ContactPersonFragment.this, true);
                    }
                    if (lp1.size() > 0) {
                        // Follow states are requested for all members, and the static
                        // allSelectedPersons now points at this list for openAddGroupMember.
                        setPersonsData(ContactPersonFragment.this, lp1);
                        allSelectedPersons = (ArrayList<ContactPersonInfo>) lp1;
                    }
                    LogFacade.createWriter().logger().i("ContactPersonFragment", "getNetTeamDeptPerson setListPersonData per=" + lp.size() + ",lp1=" + lp1.size());
                    // Only non-creators go to the list; setPersonListData pins or inserts the
                    // creator according to the sort type.
                    setPersonListData(lp);
                    if (lp1.size() > 0) {
                        // The member total includes the users of child departments. Example: 5
                        // members with extraPersonCount 3 show 8 in the title, and 8 is written to
                        // the department record.
                        int selectAllCount = lp1.size();
                        if (getSelectedCount(ContactPersonFragment.this) > 0) {
                            selectAllCount = selectAllCount + getSelectedCount(ContactPersonFragment.this);
                        }
                        setDeptCount(ContactPersonFragment.this, selectAllCount);
                        if (currentDept != null) {
                            currentDept.setUsercount(selectAllCount);
                            deptDao.insertOrUpdate(currentDept);
                            // These flags make the overview and team loaders reload later.
                            AllContactNewFragment.needRefresh = true;
                            dataChanged = true;
                        }
                    } else {
                        if (getSelectedCount(ContactPersonFragment.this) > 0) {
                            setDeptCount(ContactPersonFragment.this, getSelectedCount(ContactPersonFragment.this));
                        }
                    }
                    // hasLoaded becomes true and the network reload request counts as done.
                    setSelectAll(ContactPersonFragment.this, true);
                    needReload = false;
                    // Without any group the no-data text is shown.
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
                    // A failed load hides the retry image only when nothing was shown before.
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

    /**
     * Requests follow states through onPersonListChanged; the list itself is not shown here.
     */
    public static void setPersonsData(ContactPersonFragment fragment, List list) {
        fragment.onPersonListChanged(list);
    }

    /**
     * Looks up the child departments of departmentId in the map the parent instance handed over as
     * a DataHolder, whose id is in currentTitle. Returns null when the id is empty, the holder or
     * map is absent or empty, the lookup throws, or the list is empty; otherwise a non-empty list.
     */
    public final List<ContactsDepartmentInfo> findPickDepts(String departmentId) {
        if (TextUtils.isEmpty(departmentId)) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getPickDeptList deptId is empty,return");
            return null;
        }
        DataHolder dh = DataHolder.findById(currentTitle, Map.class);
        if (null != dh) {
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
     * Central step from a person list to the screen. For team departments the creator is handled
     * first. The list is then sorted by the active metric and split into groups, letter groups
     * only when unsorted and outside the type 4 search view. The passed list itself changes: the
     * creator may be added or removed, and the sort runs in place.
     */
    public void setPersonListData(List<ContactPersonInfo> personInfos) {
        LogFacade.createWriter().logger().i("ContactPersonFragment", " = setListPersonData start...sortType=" + sortType + ",from3=" + fromType + ",s=" + (selectedPerson != null));
        // Sorted view of a team department: the creator is listed once among the members, and
        // pinnedCount keeps later calls from adding it again.
        if (sortType != 0 && selectedPerson != null && fromType == CommonConstants.FROM_TEAM_DEPT) {
            // sorted view: the creator is listed once among the members
            boolean isFind = false;
            for (int i = 0; i < personInfos.size(); i++) {
                if (selectedPerson.getPuid().equals(personInfos.get(i).getPuid())) {
                    isFind = true;
                }
            }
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

            // remove relies on ContactPersonInfo.equals. The creator then shows above the list
            // with its department name and no rank line.
            if (isFind && selectedPerson != null) {
                personInfos.remove(selectedPerson);
            }
            selectedPerson.setDept(departmentName);
            selectedPerson.setShowDesc("");
            adapter.setCreator(selectedPerson);
        }

        if (sortType != 0) {
            // Stable sort, so persons with equal metrics keep their incoming order.
            Collections.sort(personInfos, flowerComparator);
        }
        // In the type 4 view with a paging cursor, the creator header is dropped and the list is
        // never grouped by letter.
        if (!TextUtils.isEmpty(lastAuxValue) && loadType == 4) {
            adapter.setCreator(null);
            setPersonGroupData(ContactPersonHelper.getInstance().getContactPersonGroups(personInfos, false), personInfos);
        } else {
            setPersonGroupData(ContactPersonHelper.getInstance().getContactPersonGroups(personInfos, sortType == 0), personInfos);
        }
    }
    /**
     * Page size of loadPersonsByUnit.
     */
    public static int mPageSize = 20;
    /**
     * While it is set, loadPersonsByUnit requests nothing.
     */
    public SearchResultListener searchHelper;
    /**
     * Maximum number of selected departments, from selectmaxCount; -1 means no limit.
     */
    public int deptPosition;
    public String deptTitle;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> listLiveData;
    public View searchLayout;
    public boolean loadError = false;
    public boolean pendingOpenDept = false;
    public int deptMode = 0;
    public int userCount = 0;
    /**
     * From the serviceId argument; initServiceId fills it from the department when it is empty. It
     * scopes the pick-mode requests.
     */
    public String serviceId = "";
    /**
     * Title size chosen by adjustTitleTextSize, 14 or 18 dip; showTitleWithCount reuses it.
     */
    public int titleTextSize = 0;
    public int deptSource = 0;
    public int deptUserCount = 0;
    // 分页加载人员，缓存已加载人员
    public List<ContactPersonInfo> orderedPersons = new ArrayList<>();

    /**
     * Hands departments and person groups to the adapter and the list. Departments are set first,
     * also when the group list is null.
     */
    public void setPersonGroupData(List<ContactPersonGroup> list_group, List<ContactPersonInfo> list_person) {
        if (null != deptList2) {
            LogFacade.createWriter().logger().i("ContactPersonFragment", "setListPersonGroupData start..." + (null == list_person) + ",dept=" + deptList2.size());
            // deptUserCount is recomputed as the sum of the child departments' user counts:
            // departments of 4 and 6 users give 10.
            if (fromType != CommonConstants.CONTACTS_SINGLE) {
                if (deptUserCount > 0) {
                    deptUserCount = 0;
                }
                for (ContactsDepartmentInfo deptInfo : deptList2) {
                    deptUserCount += deptInfo.getUsercount();
                }
            }
            // With deptMode 5 or deptSource 20, every department gets a child-count marker: 1 for
            // a leaf, 3 when the DAO returns children or null. Only deptMode 5 passes the map to
            // the adapter.
            if ((deptList2.size() > 0) && (deptMode == 5 || deptSource == 20)) {
                hasChildDept = true;
                for (int i = 0; i < deptList2.size(); i++) {
                    visibleDepts = deptDao.queryByPid(deptList2.get(i).getId());
                    if (null != visibleDepts && visibleDepts.size() == 0) {
                        positionMap.put(i, 1);
                    } else {
                        positionMap.put(i, 3);
                    }
                }
                if (null != positionMap && deptMode == 5) {
                    adapter.setChildCountMap(positionMap);
                }
            }
        }
        // Departments are set on the adapter even when deptList2 is null, so the adapter is always
        // cleared or updated before the early return for a null group list.
        adapter.setDepartments(deptList2);

        if (null == list_group) {
            LogFacade.createWriter().logger().i("ContactPersonFragment", "setListPersonGroupData..list..return..");
            return;
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "setListPersonGroupData s.=" + sortType
                + ",de=" + (null == deptList2) + ",list=" + list_group.size());
        // Both branches show the same groups and rank lines. Unsorted lists use letter grouping;
        // sorted ones use flat order with a footer, footer mode for newTeamDept 2 and the end tip
        // otherwise.
        if (sortType == 0) {
            applyGroupByLetter(true);
            setRankDescs(list_person);
            personList.setList_group(list_group);
            personList.refreshAdapter();
        } else {
            applyGroupByLetter(false);
            setRankDescs(list_person);
            personList.setList_group(list_group);
            personList.refreshAdapter();
            if (newTeamDept == 2) {
                personList.setFooterMode(true);
            } else {
                personList.updateFooterTip(true, null);
            }
        }
    }

    /**
     * Shows the cached members of a team department, split as in loadNetTeamDeptPersons: the
     * creator is flagged (and pinned in a custom department) and other members may be removable.
     * The title count is the cached total plus extraPersonCount, and a network reload is scheduled
     * when that total differs from userCount.
     */
    public final void showSelfCacheData(List<ContactPersonInfo> list) {
        personList.onRefreshComplete();
        List<ContactPersonInfo> list_ps = new ArrayList<>();
        List<ContactPersonInfo> list_cz = new ArrayList<>();
        if (null != list && !list.isEmpty()) {
            // Assumes currentDept is set when the cache returned persons.
            String custom_ownerId = "" + currentDept.getCreatorid();
            String myVnid = AccountManager.getInstance().getAccount().getDxfid();
            if (TextUtils.isEmpty(myVnid)) {
                myVnid = "-2";
            }
            for (ContactPersonInfo p_info : list) {
                list_cz.add(p_info);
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
        // Marks data as shown even when the list was empty.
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
            // Example: 4 cached persons and extraPersonCount 2 show 6. With userCount at 6 nothing
            // more happens; any other value schedules the network load.
            int uCount = list_cz.size();
            if (extraPersonCount > 0) {
                uCount += extraPersonCount;
            }
            int mSize = uCount;
            updateTitleWithCount(mSize);
            LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfCacheData uc=" + userCount + ",uCount=" + uCount);
            if (userCount != uCount) {
                // The network load starts 350 ms after the cached list is drawn.
                handler.postDelayed(() -> loadNetTeamDeptPersons(), 350);
            }
        }
    }

    /**
     * Shows a person list, or the no-result text when there are neither persons nor departments.
     * Persons with cata 2 or 6 become deletable, follow states are requested only when
     * isSearching, and the adapter is notified whenever it exists.
     */
    public final void showPersonList(List<ContactPersonInfo> list) {
        if ((list == null || list.size() <= 0) && (deptList2 == null || deptList2.size() <= 0)) {
            personList.setVisibility(View.GONE);
            showEmptyResult();
        } else {
            personList.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            if (list != null) {
                for (ContactPersonInfo info : list) {
                    int cata = info.getCata();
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
        // Without a network the call returns silently and the cached screen stays.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getSelfNetworkData NetworkNotConnected,return");
            return;
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfNetworkData start...");
        // While a sort is active nothing is requested; the spinner and the refresh state are
        // cleared 100 ms later.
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
        // extraPersonCount restarts at 0 and is rebuilt below from the child departments' user
        // counts.
        extraPersonCount = 0;
        if (currentDept == null) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getSelfNetworkData dept empty,return");
            return;
        }
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        // Requests the department tree one level below the current department.
        listLiveData = allContactViewModel.getDeptTree(currentDept.getId(), currentDept.getLevel() + 1);
        listLiveData.observe(getViewLifecycleOwner(), new Observer<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<ListContactsDepartmentInfo> a) {
                if (a != null) {
                    JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {

                        @Override
                        public Boolean doInBackground() {
                            // The background step stores each child department as type 2 in the
                            // DAO, rebuilds deptList2 from them and sorts it by pinyin. A failed
                            // result or a detached fragment leaves deptList2 as it was.
                            if (a.getResult() == 1 && ContactPersonFragment.this.isAdded()) {
                                List<ContactsDepartmentInfo> depts = a.getData().getDepts();
                                if (depts != null && depts.size() > 0) {
                                    deptList2 = new ArrayList<>();
                                    for (ContactsDepartmentInfo dept : depts) {
                                        dept.setType(2);
                                        deptDao.insertOrUpdate(dept);
                                        deptList2.add(dept);
                                        // Example: children with 3 and 5 users raise
                                        // extraPersonCount to 8.
                                        ContactPersonFragment.addSelectedCount(ContactPersonFragment.this, dept.getUsercount());
                                    }
                                    ContactPersonFragment.applyDepts(ContactPersonFragment.this, deptList2);
                                    LogFacade.createWriter().logger().i("ContactPersonFragment", "getSelfNetworkData ss=" + deptList2.size());
                                }
                            }
                            return true;
                        }
                    }).enqueue(new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                            // Members are downloaded next, once the background step completes.
                            ContactPersonFragment.this.loadNetTeamDeptPersons();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            personList.onRefreshComplete();
                        }
                    });
                }
                // The pull-to-refresh state is cleared as soon as the response arrives, before the
                // background step finishes.
                personList.onRefreshComplete();
            }
        });
    }

    /**
     * Resolves a string through the activity only while attached; otherwise returns an empty
     * string without touching the activity.
     */
    public String getStringRes(int textResId) {
        if (isAdded()) {
            return activity.getString(textResId);
        } else {
            return "";
        }
    }

    /**
     * Decides whether the select-all box shows. In pick mode it shows only for deptIndex 1 in
     * choice mode. Otherwise it needs isVisible, at least one unselected person in the adapter,
     * and multi-choice.
     */
    public final void updateChoiceViewVisibility(boolean isVisible) {
        if (selectAllBox == null) {
            return;
        }
        if (isPickMode()) {
            if (deptIndex == 1 && choiceMode) {
                selectAllBox.setVisibility(View.VISIBLE);
            } else {
                selectAllBox.setVisibility(View.GONE);
            }
        } else if (isVisible && adapter.hasUnselectedPersons()) {
            selectAllBox.setVisibility(!isSingleChoice() ? View.VISIBLE : View.GONE);
        } else {
            selectAllBox.setVisibility(View.GONE);
        }
    }

    /**
     * Maps persons to their cached records matched by puid, with department descriptions filled in
     * by UnitDeptCountManager. Order follows the input list. Persons without a cached match are
     * dropped, and a puid cached twice appears twice. Null or empty input gives an empty list.
     */
    public final List<ContactPersonInfo> getCachedPersonInfos(List<ContactPersonInfo> list) {
        List<ContactPersonInfo> lps = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            // The cached set is read with searchFriendsByKeyword(folderId).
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
        // Fills serviceId from the current department only once; callers check currentDept before
        // calling.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = TextUtils.isEmpty(currentDept.getServiceId()) ? "" : currentDept.getServiceId();
        }
    }

    /**
     * Measures the title after the next layout pass and stores the chosen size in titleTextSize
     * for showTitleWithCount. Each call adds a separate listener.
     */
    public final void adjustTitleTextSize() {
        // 添加全局布局监听器来检测标题是否会换行
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titleView.getLineCount() >= 2) {
                    // 当标题文本会换行时，减小字体大小
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    titleTextSize = 14;
                } else {
                    // 当标题文本不会换行时，使用较大字体
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    titleTextSize = 18;
                }
                // 移除监听器，避免重复回调
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onPersonInfoClick(ContactPersonInfo info) {}

    /**
     * Asks the chat callback for the unread count of a chat group id. setNoDataVisible calls it
     * from a background job for each department chat.
     */
    public final int getUnreadCountByChat(String chatId) {
        return CallBackHub.getChatCallBack().getGroupUnreadCount(chatId);
    }

    /**
     * 更新标题栏和总数
     */
    public final void updateTitleWithCount(int mSize) {
        // Only the unsorted view shows counts; while sorted the title holds the sort label.
        // Example: fullName Sales and 12 show Sales(12). Without fullName, currentDept must be
        // set. The font is measured again unless hasCachedData is set.
        if (sortType == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName + "(" + mSize + ")");
                currentTitle = fullName;
            } else {
                titleView.setText(currentDept.getName() + "(" + mSize + ")");
            }
            if (!hasCachedData) {
                adjustTitleTextSize();
            }
        }
    }

    /**
     * Returns the cached child list itself, so adding to it changes the cache, or a new empty list
     * that is not stored. loadDepartmentList puts that list back into the map after adding to it.
     */
    public final List<ContactsDepartmentInfo> getDeptsByPid(String pid) {
        List<ContactsDepartmentInfo> list = this.deptCacheMap.get(pid);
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
        // Reuses the size found by adjustTitleTextSize instead of measuring again.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
    }

    /**
     * Search entry from the host; empty keywords are ignored. The keyword is stored in folderId.
     * Pick mode restarts the paged server search from an empty loadedPersons; other modes switch
     * to load type 4.
     */
    @Override
    public void onQueryChanged(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (adapter != null) {
                // The adapter switches to search display and the pinned creator is dropped.
                adapter.setHasSearch(true);
                selectedPerson = null;
            }
            folderId = keyword;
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

    /**
     * Loads the next page of unit department members for pick mode and shows all pages loaded so
     * far. After a page that does not reach the total, loadedPage is set to 2, so the load-more
     * listener comes back here.
     */
    public final void loadPersonsByUnit() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getUnitDeptByPerson start...");
        // Nothing is loaded while a search helper is attached.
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
        // Example: 40 persons already loaded with mPageSize 20 request page 3; 0 to 19 loaded
        // request page 1, which clears the list first.
        int page = orderedPersons.size() / mPageSize + 1;
        if (page == 1) {
            if (orderedPersons != null) {
                orderedPersons.clear();
            }
            loadingView.setVisibility(View.VISIBLE);
        }
        // serviceId scopes the request; initServiceId above fills it from the department when
        // empty.
        allContactViewModel.searchUnitPersons(unitId, deptId, "", page, mPageSize, serviceId)
                .observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> contactPersonInfoTMsgList) {
                View loading = ContactPersonFragment.this.loadingView;
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                personList.onRefreshComplete();
                if (contactPersonInfoTMsgList != null && contactPersonInfoTMsgList.getResult() == 1) {
                    // A successful page marks data as shown and clears the error flag.
                    ContactPersonFragment.setSelectAll(ContactPersonFragment.this, true);
                    loadError = false;
                    if (contactPersonInfoTMsgList.getData() != null
                            && !contactPersonInfoTMsgList.getData().getList().isEmpty()) {
                        ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this)
                                .addAll(contactPersonInfoTMsgList.getData().getList());
                    }
                    setPersonListData(ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this));
                    ContactPersonFragment.setTotalCount(ContactPersonFragment.this,
                            contactPersonInfoTMsgList.getData() != null ? contactPersonInfoTMsgList.getData().getAllCount() : 0);
                    LogFacade.createWriter().logger().i("ContactPersonFragment",
                            "getUnitDeptByPerson mTotalCount =" + ContactPersonFragment.getTotalCount(ContactPersonFragment.this)
                            + ",lpA=" + ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).size());
                    // Example: 40 shown with an allCount of 40 stops paging and posts the end tip
                    // after 120 ms; with an allCount of 45 the next page stays available.
                    if (ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).size()
                            >= ContactPersonFragment.getTotalCount(ContactPersonFragment.this)) {
                        personList.setHasMoreData(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                personList.updateFooterTip(true, null);
                            }
                        }, 120);
                    } else {
                        ContactPersonFragment.setLoadedPage(ContactPersonFragment.this, 2);
                        personList.setHasMoreData(true);
                    }
                    if (ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this) != null
                            && !ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).isEmpty()) {
                        if (fromType != CommonConstants.CONTACTS_SINGLE) {
                            // Menu button: hidden in contrast mode with filterMode 0, shown
                            // otherwise, and left alone for CONTACTS_SINGLE. Outside choice mode
                            // the check at the end hides it anyway.
                            if ("contrast".equals(ContactPersonFragment.getOwnerUid(ContactPersonFragment.this))
                                    && ContactPersonFragment.getFilterMode(ContactPersonFragment.this) == 0) {
                                ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                            } else {
                                ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, true);
                            }
                        }
                        if (ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this) != null
                                && ContactPersonFragment.getOrderedPersons(ContactPersonFragment.this).size() > 0) {
                            pendingOpenDept = false;
                            // With persons, the pending flag is cleared and the plain department
                            // title is set.
                            ContactPersonFragment.this.updateTitle();
                        } else if (pendingOpenDept) {
                            ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                            ContactPersonFragment.this.updateTitle();
                        }
                    } else {
                        if (ContactPersonFragment.getSelectAllBox(ContactPersonFragment.this) != null) {
                            ContactPersonFragment.getSelectAllBox(ContactPersonFragment.this).setVisibility(View.GONE);
                        }
                        // Without persons, the empty text shows only when the adapter has no
                        // departments either.
                        deptList2 = adapter.getDepartments();
                        if (deptList2 == null || deptList2.isEmpty()) {
                            LogFacade.createWriter().logger().i("ContactPersonFragment", "getUnitDeptByPerson NoDataView..!!.");
                            setContentVisible(true);
                            emptyView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                        }
                        if (pendingOpenDept) {
                            ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                            ContactPersonFragment.this.updateTitle();
                        }
                    }
                    LogFacade.createWriter().logger().i("ContactPersonFragment",
                            "getUnitDeptByPerson from3=" + fromType + ",choiceModel=" + choiceMode);
                    if (!choiceMode) {
                        ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                    }
                } else if (!ImageLoader2.isActivityDestroyed(activity)) {
                    String errorMsg = contactPersonInfoTMsgList != null ? contactPersonInfoTMsgList.getErrorMsg() : "";
                    CxToast.make(activity, errorMsg).show();
                    ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }
    public LiveData<TDataList<String>> buildDeptLiveData;
    public ContactChain<ContactsDepartmentInfo> departmentCache;
    public int selectType = 0;

    /**
     * Builds the more-actions menu. With friendsLoaded it offers add member, group chat and invite
     * code; otherwise invite code only. Clicks are matched by label text, so a branch fires only
     * when its label equals the clicked item's text.
     */
    public final void showMorePopup(View view) {
        String[] popMenuItems = friendsLoaded
                ? new String[]{getString(com.elnoren.study.contacts.R.string.myfriend_addmember),
                getString(com.elnoren.study.contacts.R.string.pcenter_notes_group_topic_groupchat),
                getString(R.string.inviteCode_title)}
                : new String[]{getString(R.string.inviteCode_title)};

        new PopupMenu2().setMenuItems(Arrays.asList(popMenuItems))
                .setBackground(getResources().getDrawable(com.elnoren.library.R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnMenuItemClickListener(new PopupMenu2.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(String name) {
                        if (TextUtils.equals(name,
                                getString(com.elnoren.study.contacts.R.string.myfriend_addmember))) {
                            // Add member reloads the current type through loadData(loadType).
                            reloadPersons(ContactPersonFragment.this);
                        }
                        //点击的 排序的
                        else if (TextUtils.equals(name,
                                getString(com.elnoren.study.contacts.R.string.pcenter_contents_ApplicationRanks))) {
                            if ((personList.getList_person().isEmpty())) {
                                CxToast.makeText(activity, "没有可排序人员").show();
                                View loadingView = ContactPersonFragment.this.loadingView;
                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                }

                            } else {
                                refreshEmptyView();
                            }
                        }
                        //点击的 邀请的
                        else if (TextUtils.equals(name, getString(R.string.inviteCode_title))) {
                            // Invite code fetches the department configuration and shows the QR
                            // dialog.
                            showDeptQrCode(ContactPersonFragment.this);
                        }

                        //点击的 群聊的
                        else if (TextUtils.equals(name,
                                getString(com.elnoren.study.contacts.R.string.pcenter_notes_group_topic_groupchat))) {
                            if (currentDept != null) {
                                // Group chat opens chat creation with this department preselected.
                                showDepartmentInfo(ContactPersonFragment.this, currentDept);
                            }
                        }
                    }
                }).showWithGravity(btnMenu,
                (int) -DimensionUtils.dpToPx(getContext(), 4.0F),
                (int) -DimensionUtils.dpToPx(getContext(), -2.0F),
                Gravity.END | Gravity.BOTTOM);
    }

    /**
     * Starts the first load from onActivityCreated. At the root with no host callback: the refresh
     * argument forces a type 1 load, pick mode loads departments only when both folder and service
     * ids are known, and other cases read the cache through resetDeptList. Every other case goes
     * through initLoadByType.
     */
    public void initFieldAndLoadData() {
        LogFacade.createWriter().getLogger().i("ContactPersonFragment", "initFieldAndLoadData..");
        if (currentDept == null && actionCallback == null) {
            // Accounts of any type other than 1 set isEmptyShown.
            if (AccountManager.getInstance().getAccount().getType() != 1) {
                isEmptyShown = true;
            }

            if (hasSearchResult) {
                emptyTextView.setVisibility(View.GONE);
                loadData(1);

            } else if (isPickMode()) {
                if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(serviceId)) {
                    loadDepartmentList();
                }
            } else {
                resetDeptList();
            }
        } else {
            initLoadByType();
        }

    }

    public void setContentVisible(boolean visible) {
        contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes any open swipe menu, then opens group chat creation with this department as the only
     * selected entry and chatCreateFrom 2; startCreateGroupChat does the same with 3.
     */
    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo departmentInfo) {
        personList.dismissSwipe();
        Bundle extras = new Bundle();
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_dept.add(departmentInfo);
        extras.putParcelable("selPersonInfo", selPersonInfo);
        extras.putString("groupName", departmentInfo.getName());
        extras.putInt("chatCreateFrom", 2);
        CallBackHub.getChatCallBack().openCreateChatOrAddMember(getContext(), extras);
    }

    /**
     * A host callback without a department uses type 4, a custom department (getCustom() == 1)
     * type 3, and any other department type 2. currentDept must be set unless a host callback is
     * present, which the caller ensures.
     */
    public final void initLoadByType() {
        LogFacade.createWriter().getLogger().i("ContactPersonFragment", "initFieldAndLoadData2");

        if (currentDept == null && actionCallback != null) {
            loadData(4);
        } else {
            if (currentDept.getCustom() == 1) {
                loadData(3);
            } else {
                loadData(2);
            }

        }
    }

    /**
     * Ignores its argument. When this folder has no recorded complete contact load for the account
     * and ContactManager is still syncing, the list shows the refreshing state.
     */
    public void onDeptsLoaded(List<ContactsDepartmentInfo> deptList) {
        View loadingView = this.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // The preference key joins the account puid, folderId and a fixed suffix; an absent entry
        // reads as 0.
        int sp = SharedPrefsUtils.getInt2(getContext(), uid + "_" + folderId + "_getAllContactSuccess", 0);
        LogFacade.createWriter().getLogger()
                .i("ContactPersonFragment", "showNoDataView2..." + "load=" + ContactManager.syncing + ",sp=" + sp);
        if (!TextUtils.isEmpty(folderId) && sp == 0) {
            if (ContactManager.syncing) {
                personList.showRefreshing();
            }
        }

    }

    /**
     * Only pick-mode lists page on scroll. loadedPage picks the next request: 1 the next
     * department page, 2 the next member page, any other value the search with deptId as keyword.
     */
    public final void setLoadMoreListener() {
        if (isPickMode()) {
            personList.setLoadNextPageListener(
                    new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {
                        @Override
                        public void onLoadNextPage() {
                            LogFacade.createWriter().getLogger()
                                    .i("ContactPersonFragment", "LoadNextPage onLoad mLoadMoreType="
                                            + getLoadedPage(ContactPersonFragment.this));
                            if (getLoadedPage(ContactPersonFragment.this) == 1) {
                                loadDepartmentList();
                            } else if (getLoadedPage(ContactPersonFragment.this) == 2) {
                                reloadDeptInfo(ContactPersonFragment.this);
                            } else {
                                searchByKeyOf(ContactPersonFragment.this, getDeptId(ContactPersonFragment.this));
                            }
                        }
                    });
        }
    }

    /**
     * Tells why a name was refused. An empty name gives the empty-name message. Digits only give a
     * length message: 7 digits use the shorter-than format with 7, 12 digits the longer-than
     * format with 12, and exactly 11 digits a fixed text. Anything else gives the email-format
     * message.
     */
    public final void showGroupNameError(String name) {
        if (name.length() == 0) {
            CxToast.makeText(activity, com.elnoren.study.contacts.R.string.message_create_group_name_null).show();
        } else if (Pattern.matches("^[0-9]+$", name)) {
            String msg = "";
            int length = name.length();
            if (length < 11) {
                msg = String.format(activity.getResources()
                        .getString(com.elnoren.study.contacts.R.string.message_create_group_phone_less), length);
            } else if (length > 11) {
                msg = String.format(activity.getResources()
                        .getString(com.elnoren.study.contacts.R.string.message_create_group_phone_more), length);
            } else if (length == 11) {
                msg = "亲，这个手机号不存在哦╯﹏╰";
            }
            CxToast.makeText(activity, msg).show();
        } else {
            CxToast.makeText(activity, com.elnoren.study.contacts.R.string.message_create_group_email_error).show();
        }
    }

    /**
     * Opens the user's chat groups with request code 1, passing mFrom and a title; a fragment
     * without arguments gets a fresh bundle. The result goes through the same onActivityResult
     * branch as child instances.
     */
    @Override
    public void onOpenChatGroup() {

        Bundle activityBundle = getArguments();
        if (null == activityBundle) {
            activityBundle = new Bundle();
        }
        activityBundle.putInt(CommonConstants.FROM, mFrom);
        activityBundle.putString("title",
                getStringRes(com.elnoren.study.contacts.R.string.pcenter_notes_group_addmember_MyGrouChatme));
        CallBackHub.getChatCallBack().openMyChatGroups(activity, this, activityBundle,
                1);
    }

    /**
     * Opens the department editor for this department, then closes the swipe menu.
     */
    @Override
    public void onDeptClick(ContactsDepartmentInfo departmentInfo) {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", departmentInfo);
        startActivity(intent);
        personList.dismissSwipe();
    }

    /**
     * Root reset: deptList2 is cleared, then setNoDataVisible(true) reloads from the cache and, if
     * that is empty, from the network.
     */
    public final void resetDeptList() {
        deptList2 = null;

        setNoDataVisible(true);
    }

    public final void onNoopClick(View view) {
    }

    /**
     * Sets the search header, title and menu button for the current mode. The search bar becomes a
     * list header here, before setAdapter in onActivityCreated, and only when not embedded.
     * Outside choice mode the block at the end decides the menu button last: it is visible only
     * for FROM_SEND_MESSAGE.
     */
    public void setupToolbar() {
        Fragment parentFragment = getParentFragment();
        if (actionCallback == null) {
            personList.addHeaderView(footerView);
            footerView.setOnClickListener(this);
        }
        cancelButton.setVisibility(View.VISIBLE);
        if (actionCallback != null) {
            headerView.setVisibility(View.GONE);

        } else if (currentDept != null) {
            // Inside a department the title is its name, and the menu button depends on the entry
            // point, contrast mode and choice mode.
            titleView.setText(currentDept.getName());
            if (mFrom == CommonConstants.FROM_SELECT_PERSON || addGroupMemberMode == 11) {
                if (choiceMode) {
                    setViewVisible(true);
                }
                else {
                    setViewVisible(false);
                }
            }
            else if ("contrast".equals(compareMode)) {
                setViewVisible(false);
            }
            else {
                setViewVisible(true);
            }
            if (friendsLoaded) {
                if (!choiceMode) {
                    btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            } else {
                if (!choiceMode) {
                    btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
            // Choice mode starts with the box in its checked state.
            if (choiceMode) {
                updateSelectAllCheckBox(true);
            }
            else if (fromType != CommonConstants.FROM_SEND_MESSAGE) {
                if (hasCachedData) {
                    setViewVisible(true);
                } else {
                    setViewVisible(false);
                }
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
            }
        }

        else {
            // At the root the menu shows unless a ButtonHolder parent owns the button. The title
            // depends on choice and pick mode, the send-message entry and deptKeyword.
            if (null == parentFragment || !(parentFragment instanceof ButtonHolder)) {
                setViewVisible(true);
            }
            if (choiceMode) {
                if (isPickMode()) {
                    if (!TextUtils.isEmpty(deptKeyword)) {
                        titleView.setText("" + deptKeyword);
                    } else {
                        titleView.setText(
                                getString(com.elnoren.study.contacts.R.string.pcenter_contents_selectcontants));
                    }
                } else {
                    titleView.setText(
                            getString(com.elnoren.study.contacts.R.string.pcenter_contents_selectcontants));
                }
            } else if (fromType == CommonConstants.FROM_SEND_MESSAGE) {
                titleView.setText(activity
                        .getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_MyContacts));
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);

            } else {
                if (!TextUtils.isEmpty(deptKeyword)) {
                    titleView.setText("" + deptKeyword);
                    adjustTitleTextSize();
                }
                else {
                    titleView.setText(activity
                            .getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));
                }
                btnMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
            }
        }
        if (!choiceMode) {
            if (fromType == CommonConstants.FROM_SEND_MESSAGE) {
                setViewVisible(true);
            } else {
                setViewVisible(false);
            }
        }
        cancelButton.setOnClickListener(this);

        btnMenu.setOnClickListener(this);
    }

    @Override
    public void onPersonChecked(ContactPersonInfo record, boolean select) {
    }

    /**
     * Sorts deptList2 in place by numeric category, ascending or descending. A non-numeric
     * category or a null list throws inside the try and is only logged.
     */
    public final void sortDepts(boolean isAsc) {

        try {

            if (isAsc) {
                Collections.sort(deptList2, (arg0, arg1) -> ContactPersonFragment.compareByCategoryAsc(arg0, arg1));
            } else {
                Collections.sort(deptList2, (arg0, arg1) -> compareByCategoryDesc(arg0, arg1));
            }
        } catch (Exception ex) {
            LogFacade.createWriter().getLogger().e("ContactPersonFragment", "sortDeptsByCategory ex=" + ex);
        }
    }

    /**
     * Shows a confirmation dialog with the person's name. The positive button sends an invitation
     * through invitePerson; the negative one only closes.
     */
    @Override
    public void onPersonItemClick(final ContactPersonInfo personInfo) {
        new CustomerDialog(activity)
                .addMessage(personInfo.getShowName() + "还没有使用云帆客户端\n快邀请你的小伙伴吧")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //发送短信的
                        invitePerson(personInfo);
                    }
                }).show();
    }

    // 把部门作为一条人员记录加入或移出已选列表
    public final void updateSelectedDept(ContactsDepartmentInfo departmentInfo, boolean isAdd) {
        // Skipped in pick mode with selectType 1.
        if (isPickMode() && selectType == 1) {
            return;
        }
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        // The record carries only an empty picture, the department id and the name, and is stored
        // under type 11 in selPersonInfo.
        ContactPersonInfo info = new ContactPersonInfo();
        info.setPic("");
        info.setDeptID(departmentInfo.getId());
        info.setName(departmentInfo.getName());
        if (isAdd) {
            list.add(info);
            selPersonInfo.addPersonList(list, 11);
        } else {
            // Removal matches every type-11 entry by department id, so duplicates all go.
            List<ContactPersonInfo> selectedList = selPersonInfo.getPersonList(new int[]{11});
            for (int i = 0; i < selectedList.size(); i++) {
                if (TextUtils.equals(info.getDeptID(), selectedList.get(i).getDeptID())) {
                    selPersonInfo.removeItem(selectedList.get(i));
                }
            }
            list.remove(info);
        }
    }

    /**
     * Despite the callback name, this opens group chat creation for the department through
     * startCreateGroupChat.
     */
    @Override
    public void onDeptDelete(ContactsDepartmentInfo departmentInfo) {
        startCreateGroupChat(departmentInfo);

    }

    /**
     * True only when flag is 1 and the person's puid equals the signed-in account's puid; the
     * click handler uses it to block picking yourself.
     */
    public final boolean isSelfPerson(ContactPersonInfo person) {
        if (flag == 1) {
            if (TextUtils.equals(AccountManager.getInstance().getAccount().getPuid(),
                    person.getPuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the current list through setPersonListData again, so a new sort type and new rank lines
     * take effect.
     */
    public void refreshPersonList() {
        setPersonListData(personList.getList_person());
    }

    //搜索匹配
    public boolean matchPerson(ContactPersonInfo person, String key) {
        // Local search test on name, full pinyin and short pinyin. Phone and email are checked
        // only for keys longer than 3 characters, so 138 cannot match a phone number but 1380 can.
        if (containsKeyword(person.getName(), key)) {
            return true;

        } else if (containsKeyword(person.getFullpinyin(), key)) {
            return true;

        } else if (containsKeyword(person.getSimplepinyin(), key)) {
            return true;

        }
        else if (key.length() > 3) {
            if (containsKeyword(person.getPhone(), key)) {
                return true;
            } else if (containsKeyword(person.getEmail(), key)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Department level; pick mode re-reads top-level departments in setNoDataVisible only when it
     * is 0.
     */
    public int deptLevel;
    public String searchKeyword;
    public LiveData<TMsg<String>> inviteLiveData;
    public ArrayList<CommonReceiver> commonReceivers;
    /**
     * From the showTeam argument. Without a folder in the CommonConstants.x view, top-level
     * departments are read only when it is set.
     */
    public boolean showTeam;
    public int maxCount;
    public boolean choiceAttach = false;
    public boolean isDeptInitialize = false;

    /**
     * Root and team-overview load from the local cache. A background job optionally re-reads the
     * top-level departments, adds chat unread counts and reads the cached persons. The callback
     * shows them, or, when both are empty and updateRootListView is true, starts a network load
     * through loadRootData. That load ends in createLoadTask, which calls back here with
     * isLoadingMore, cleared below, so the network step runs once.
     */
    public void setNoDataVisible(final boolean updateRootListView) {
        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView = " + updateRootListView + ",from3=" + fromType + ",fi=" + folderId + ",showDeptList=" + showDeptList);
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        JobFactory.createRetryJob().submit(new BackgroundWork<List<ContactPersonGroup>>() {
            @Override
            public List<ContactPersonGroup> doInBackground() {
                // Departments are queried only when showDeptList is set. Otherwise deptList2 keeps
                // whatever it held from an earlier load.
                if (showDeptList) {
                    // Outside pick mode the folder decides the query; without a folder the
                    // CommonConstants.x view depends on showTeam.
                    if (!isPickMode()) {
                        if (!TextUtils.isEmpty(folderId)) {
                            //文件夹进入
                            deptList2 = deptDao.queryTopLevelByFid(fromType != CommonConstants.x, folderId);
                        } else {
                            if (fromType != CommonConstants.x) {
                                deptList2 = deptDao.queryTopLevel(true);
                            } else {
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
                        // Pick mode re-reads top-level departments only for level 0 with countB 1,
                        // and only without a folder or with a service id.
                        if (deptLevel == 0 && countB == 1 && (TextUtils.isEmpty(folderId) || !TextUtils.isEmpty(serviceId))) {
                            deptList2 = deptDao.queryTopLevel(fromType != CommonConstants.x);
                        }
                        LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView else size=" + (deptList2 != null ? deptList2.size() : -1));
                    }
                }

                if (deptList2 != null && deptList2.size() > 0) {
                    StringBuffer groupIds = new StringBuffer();
                    for (int i = 0; i < deptList2.size(); i++) {
                        if (deptList2.get(i).getDeptConfig() != null) {
                            String chatgroupid = deptList2.get(i).getDeptConfig().getChatgroupid();
                            if (!TextUtils.isEmpty(chatgroupid)) {
                                // 部门群聊的未读数
                                int index = getUnreadCountByChat(chatgroupid);
                                // Only positive unread counts are written, so a department keeps
                                // any count it already had.
                                if (index > 0)
                                    deptList2.get(i).setChatUnreadCount(index);
                            }
                            String circleid = deptList2.get(i).getDeptConfig().getCircleid();
                            if (!TextUtils.isEmpty(circleid)) {
                                groupIds.append(circleid + ",");
                            }
                        }
                    }
                }

                // Cached persons by unit flag. An empty cache makes the job return null, which the
                // callback treats as no group list.
                cachedPersons = cacheManager.getContactsByUnitFlag(fromType != CommonConstants.x);
                if (cachedPersons == null || cachedPersons.isEmpty()) {
                    LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView getHomeContactPerson = null");
                    return null;
                }
                for (ContactPersonInfo cpi : cachedPersons) {
                    // Cached persons show with type 1, and in the CommonConstants.x view none of
                    // them is removable.
                    cpi.setShowType(1);
                    if (fromType == CommonConstants.x)
                        cpi.setCanDel(false);
                }
                if (sortType != 0) {
                    Collections.sort(cachedPersons, flowerComparator);
                }
                return ContactPersonHelper.getInstance().getContactPersonGroups(cachedPersons, sortType == 0);
            }
        }).enqueue(new TaskCallback<List<ContactPersonGroup>>() {
            @Override
            public void onComplete(List<ContactPersonGroup> listGroup) {
                // Results are dropped once the activity is gone.
                if (ImageLoader2.isActivityDestroyed(activity))
                    return;

                if ((cachedPersons == null || cachedPersons.isEmpty()) && (deptList2 == null || deptList2.isEmpty())) {
                    LogFacade.createWriter().logger().info("ContactPersonFragment", "updateRootListView null reload = " + updateRootListView);
                    // First empty pass: request from the network, clear isLoadingMore so the
                    // follow-up pass does not request again, and after 500 ms show the container
                    // and run onDeptsLoaded.
                    if (updateRootListView) {
                        loadPersonsByDept(ContactPersonFragment.this);
                        setLoadingMore(ContactPersonFragment.this, false);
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
                    // Clears the adapter with empty lists and shows the no-data text, which stays
                    // hidden for a root load started by the refresh argument.
                    setPersonGroupData(new ArrayList<>(), new ArrayList<>());
                    emptyTextView.setText("暂无该架构下的可查看数据");
                    if (hasSearchResult && loadType == 1) {
                        emptyTextView.setVisibility(View.GONE);
                    } else {
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                    onDeptsLoaded(deptList2);
                } else {
                    LogFacade.createWriter().logger().info("ContactPersonFragment", fromType + " = updateRootListView onComplete else = " + (cachedPersons == null ? -1 : cachedPersons.size()));
                    // Follow states are requested for the cached persons before they are shown.
                    setPersonsData(ContactPersonFragment.this, cachedPersons);
                    setPersonGroupData(listGroup, cachedPersons);
                    if (fromType == CommonConstants.x && newTeamDept == 2) {
                        setContentVisible(true);
                        contentContainer.setVisibility(View.GONE);
                    } else {
                        setContentVisible(false);
                    }
                    onDeptsLoaded(deptList2);
                    setSelectAll(ContactPersonFragment.this, true);
                }

                // The rest only sets the menu button visibility from the view type, autoLoadFlag,
                // mFrom and choice mode.
                if (fromType == CommonConstants.x && newTeamDept == 2) {
                    if (autoLoadFlag == 1) {
                        setLoadedFlag(ContactPersonFragment.this, true);
                    }
                } else if (cachedPersons == null || cachedPersons.isEmpty()) {
                    if (fromType != CommonConstants.x && countA != 5 && countB != 1) {
                        if (autoLoadFlag == 1) {
                            if (mFrom == CommonConstants.o) {
                                setLoadedFlag(ContactPersonFragment.this, false);
                            } else {
                                setLoadedFlag(ContactPersonFragment.this, true);
                            }
                        } else if (choiceMode) {
                            setLoadedFlag(ContactPersonFragment.this, true);
                        } else {
                            setLoadedFlag(ContactPersonFragment.this, false);
                        }
                    } else {
                        setLoadedFlag(ContactPersonFragment.this, true);
                    }
                } else {
                    setLoadedFlag(ContactPersonFragment.this, true);
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {
            }
        });
    }

    public void resetList() {
        personList.hideFooterTip();
    }

    /**
     * Recounts the selection after any change. Only entries of allPersons with a puid or uid
     * count, so department records without ids do not. In choice mode the confirm button gets the
     * count, and the select-all box is synced when the adapter has groups.
     */
    public void refreshDeptList() {
        if (allPersons == null) {
            return;
        }
        int totalCheckCount = 0;
        for (ContactPersonInfo info : allPersons) {
            if (!TextUtils.isEmpty(info.getPuid()) || !TextUtils.isEmpty(info.getUid())) {
                totalCheckCount++;
            }
        }
        if (choiceMode) {
            if (confirmButton != null) {
                updateButtonCount(selectedDepts, totalCheckCount, confirmButton);
            }
            if (adapter != null && adapter.getGroups() != null && adapter.getGroups().size() > 0) {
                updateSelectAllCheckBox(adapter.checkAllSelected(true));
            }
        }
    }

    //启动添加组员页面
    public void openAddGroupMember() {
        // Opens the contact picker for adding team members, with the department list and search
        // header on, new-team mode 2, this department as pid, and choice forced to persons only.
        // The current members travel through ContactSelectionCache rather than the bundle.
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
        ContactSelectionCache.save(allSelectedPersons);

        FragmentLauncher.startFragment(getContext(), AllContactNewFragment2.class, data);
    }

    /**
     * Unsorted: the department title with a count, or a fixed root title. Sorted: the sort option
     * label with an arrow, pointing up while the popup is open. Both paths hide the menu button.
     */
    public void updateTitle(final boolean isShow) {
        if (sortType == 0) {
            if (currentDept != null) {
                isInitialized = false;
                if (fromType == CommonConstants.x) {
                    // In the CommonConstants.x view the count adds 1 for the creator shown apart,
                    // plus extraPersonCount; other views add deptSize. Example: 10 listed persons
                    // and deptSize 25 show 35.
                    showTitleWithCount(personList.getList_person().size() + 1 + extraPersonCount);
                } else {
                    showTitleWithCount(personList.getList_person().size() + deptSize);
                }
            } else {
                if (fromType == CommonConstants.x) {
                    titleView.setText(activity.getString(R.string.pcenter_contents_hint_team));
                } else {
                    titleView.setText(activity.getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts));
                }
            }
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 0.0F));
            setViewVisible(false);
        } else {
            titleView.setText(SortOptionIds.sortOptionIds[sortType]);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(activity, 2.0F));
            if (isShow) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
            setViewVisible(false);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
        }
    }

    /**
     * Opens the department editor to create a child of the current department; newTeamDept is
     * passed only when it is 2. onResume reloads when the editor sets
     * BuildNewDeptActivity.changed.
     */
    public void openBuildDept() {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (currentDept != null) {
            intent.putExtra("pid", currentDept.getId());
        }
        if (newTeamDept == 2) {
            intent.putExtra("newTeamDept", newTeamDept);
        }
        startActivity(intent);
    }

    /**
     * Sorts by full pinyin in place; null or empty lists are left alone.
     */
    public final void sortDepts(List<ContactsDepartmentInfo> result) {
        if (result != null && result.size() != 0) {
            Collections.sort(result, (lhs, rhs) -> {
                return compareByPinyin(lhs, rhs);
            });
        }
    }

    /**
     * Entry point for all loads. loadType is stored first, so refresh, retry and callbacks repeat
     * the same type. 1 is the root through ContactManager, 2 a unit department (paged in pick
     * mode), 3 a team department, 4 departments and persons for a search or embedded view. Other
     * values only change loadType.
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
            loadDepartments();
        }
    }

    /**
     * Opens the friend validation screen asking for the opposite of the current follow state, with
     * empty strings for a missing uid or puid.
     */
    @Override
    public void onFollowClick(ContactPersonInfo info, boolean isFollowed) {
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
     * Turns the person count into the count shown on the confirm button or reported to the host.
     * In choice mode, unless confirmDisabled is set or mFrom is CommonConstants.k or n,
     * departments are added. Contrast mode counts only departments; otherwise departments
     * preselected on entry (selectedDepts2) are not counted again in most branches.
     */
    public void updateButtonCount(ArrayList<ContactsDepartmentInfo> selectedDepts, int totalCheckCount, Button confirmButton) {
        if (choiceMode && !confirmDisabled) {
            if (mFrom != CommonConstants.k && mFrom != CommonConstants.n) {
                if ("contrast".equals(compareMode)) {
                    if (selectedDepts.size() > 0)
                        totalCheckCount = selectedDepts.size();
                } else if (selectedDepts.size() > 0 || totalCheckCount > 0) {
                    if (isPickMode()) {
                        if (countB != 1) {
                            // Pick mode with countB other than 1 adds every selected department.
                            totalCheckCount = totalCheckCount + selectedDepts.size();
                        } else {
                            if (selectedDepts2 != null && selectedDepts2.size() > 0) {
                                // Example: 3 persons and 4 selected departments, 1 of them
                                // preselected, give 3 + 4 - 1 = 6.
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
        if (actionCallback != null) {
            actionCallback.onItemSelected(totalCheckCount);
        } else {
            SubmitButtonUtils.updateSubmitButton(activity, confirmButton, totalCheckCount);
        }
    }

    /**
     * Swipe action on a department row. Removable departments confirm with a delete label and call
     * deleteDepartment; others confirm with the exit label and call deleteDept, which removes the
     * signed-in user. Cancel closes the swipe menu, and the message differs between the root and a
     * sub-level.
     */
    @Override
    public void onDeptItemClick(final ContactsDepartmentInfo info) {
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
    /**
     * From the typeIsUnit_child_bool argument. It makes unit loads use the network and pick-mode
     * department lists come from the parent's index.
     */
    public boolean isSortShown;
    public String addMemberFrom;
    public LiveData<TMsgList<MultipleUnitsInfo>> multiUnitsLiveData;
    /**
     * Typed keyword that reloadList checks as a phone number or email in the add-member entry.
     */
    public String keyword;
    /**
     * Largest department size accepted in contrast mode, from the maxPerson argument.
     */
    public int maxPerson;
    public View contentView;
    public int unitCount;
    public boolean filterApplied = false;
    /**
     * Handler used for the delayed list refresh in onUnitsPostExecute.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler83 = new MessageHandler(this);

    /**
     * Asks the flower callback to load statistics; when it reports 2 the adapter redraws. Failures
     * are ignored.
     */
    public final void registerLoadListener() {
        CallBackHub.getFlowerCallBack().loadFlowerData(activity, new FlowerDialogHost.FlowerCountListener() {
            @Override
            public void onFlowerCount(int loadResult) {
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

    /**
     * Refresh notice that may arrive off the main thread; the re-sort and redraw are posted to the
     * UI thread.
     */
    @Override
    public void onRefresh3() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPersonList();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }


    /**
     * Confirm handler that sends the selection back. A call within 500 ms of the previous
     * throttled call is ignored. Persons travel through ContactSelectionCache, and departments go
     * in the result intent under selectedDeptItems.
     */
    @SuppressLint("StringFormatMatches")
    public final void reloadList() {
        departmentClickState = 0;
        // 频率限制
        if (ThrottleGate.isThrottled(500L))
            return;
        LogFacade.createWriter().logger().i("ContactPersonFragment", "checkboxSumbitData..from=" + mFrom + ",cFrom=" + this.compareMode);
        // The chat entry returns at once, even with nothing selected.
        if (mFrom == CommonConstants.FROM_CHAT) {
            Intent intent = new Intent();
            ContactSelectionCache.save(allPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);

            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            // Nothing selected: the add-group-member entry accepts a typed phone number or email,
            // e.g. 13800138000, and returns empty lists with the keyword; otherwise a hint shows.
            // Other entries just stay open.
            if (selectedDepts.isEmpty() && allPersons.isEmpty()) {
                if ("addGroupMember".equals(addMemberFrom)) {
                    String regexPhone = "^(1[3|4|5|7|8])[\\d]{9}$";
                    String regexEmail = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
                    // A null keyword matches neither pattern and shows the hint instead.
                    if (keyword != null && (Pattern.matches(regexPhone, keyword) || Pattern.matches(regexEmail, keyword))) {
                        Intent intent = new Intent();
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
            // Contrast mode caps the department size: when the first selected department has more
            // users than maxPerson, it is refused with a hint.
            if ("contrast".equals(this.compareMode)) {
                int deptPeopleCount = 0;
                if (selectedDepts != null && selectedDepts.size() > 0) {
                    deptPeopleCount = selectedDepts.get(0).getUsercount();
                }
                if (deptPeopleCount > maxPerson) {
                    String personnelPrompt = "";
                    if (isAdded()) {
                        personnelPrompt = getResources().getString(com.elnoren.study.contacts.R.string.pcenter_contents_contrasthint, maxPerson, "部门");
                    }


                    CxToast.makeText(getActivity(), personnelPrompt).show();
                    return;
                }
            }
            Intent intent = new Intent();
            // With countB 1 the persons preselected on entry, kept in the static selectedPersons,
            // are added to the result.
            if (this.countB == 1) {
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


    /**
     * Starts the server person search for key through loader 69. The old loader is destroyed
     * first, because initLoader would otherwise reuse the existing loader with that id and its old
     * URL.
     */
    public final void loadUrlData(String key) {
        loaderManager.destroyLoader(69);
        String finalUrl = ApiUrls.buildSearchPersonUrl(key, 1, 20);
        Bundle arg = new Bundle();
        arg.putString("url", finalUrl);
        loaderManager.initLoader(69, arg, new PersonListLoaderCallbacks());
    }

    /**
     * Despite the name, opens the sort popup anchored at the title.
     */
    public void refreshEmptyView() {
        showSortPopup(titleView);
    }


    /**
     * Type 1 load through ContactManager; the createLoadTask callbacks then show the cache through
     * setNoDataVisible. Units with a folder id load with isEnabled, and other non-team views load
     * all contacts. Team views with type 1 request data only after a pull-to-refresh
     * (isInitialized) or a recorded change (dataChanged); otherwise nothing is requested.
     */
    public final void loadRootData() {
        LogFacade.createWriter()
                .logger()
                .i("ContactPersonFragment", "loadRootData from3 = " + fromType + "; fid_mu = " + folderId + ",loadType=" + loadType);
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

    /**
     * Swipe action on a person: asks for confirmation, then calls removePerson.
     */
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
        // The copied arguments drop the typed keyword and carry the current selection; the static
        // preselected persons go through ContactSelectionCache.
        args.remove("kw");
        args.putParcelableArrayList("selectedItems", allPersons);
        ContactSelectionCache.save(selectedPersons);
        args.putParcelable("dept", dept);
        args.putInt("usercount", dept.getUsercount());
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        // With countA 5 a department without children is checked in place instead of opened.
        if (countA == 5) {
            List<ContactsDepartmentInfo> demos = deptDao.queryByPid(dept.getId());
            boolean isEmpty = demos != null && demos.size() == 0;
            if (isEmpty) {
                // 没有子部门时直接勾选该部门
                onDeptItemChecked(deptItemView, deptItemView.isCheckBoxChecked());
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
     * Casts every element without checking, so a wrong element type fails only where the caller
     * reads it. Null in gives null out.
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

    /**
     * Person step after loadDepartments. Team views search the department cache by lastKeyword,
     * fall back to the uids built for the department, and show the result mapped through
     * getCachedPersonInfos. Other views only store deptId as currentKeyword. A pending earlier run
     * is cancelled first.
     */
    public final void loadPersonsAsync(List<ContactPersonInfo> personInfos) {
        // One-slot array, so the job can replace the list the callback reads.
        List<ContactPersonInfo>[] holder = new List[]{personInfos};
        if (asyncTaskHelper != null && !asyncTaskHelper.isCanceled()) {
            asyncTaskHelper.cancel();
        }
        (asyncTaskHelper = JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (fromType == CommonConstants.FROM_TEAM) {
                    if (!TextUtils.isEmpty(getLastKeyword(ContactPersonFragment.this))) {
                        holder[0] = cacheManager.searchPersonsInDept(getDeptId(ContactPersonFragment.this), fromType != CommonConstants.FROM_TEAM, 0, getLastKeyword(ContactPersonFragment.this));
                    }
                    if (holder[0] == null || holder[0].isEmpty()) {
                        holder[0] = cacheManager.searchUnitPersonsInDept(getDeptId(ContactPersonFragment.this), buildPersonUidsOf(ContactPersonFragment.this), fromType != CommonConstants.FROM_TEAM, folderId);
                    }
                }
                return true;
            }
        })).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (fromType == CommonConstants.FROM_TEAM) {
                    displayPersonsOf(ContactPersonFragment.this, filterPersonsOf(ContactPersonFragment.this, holder[0]));
                } else {
                    setCurrentKeyword(ContactPersonFragment.this, getDeptId(ContactPersonFragment.this));
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Asks the server through loader 21 to create a group for the department; GroupCreateCallbacks
     * opens it on success. The old loader is destroyed first, so initLoader sends a new request.
     */
    public final void createDeptCircle(final ContactsDepartmentInfo deptInfo) {
        loaderManager.destroyLoader(21);
        loadingView.setVisibility(View.VISIBLE);
        Bundle arg = new Bundle();
        String url = ApiUrls.createDeptCircleUrl(deptInfo.getId(), deptInfo.getName());
        arg.putString("url", url);
        loaderManager.initLoader(21, arg, new GroupCreateCallbacks(deptInfo));
    }

    /**
     * Type 3 load for a team department. needReload takes the network path. Otherwise a plain
     * thread reads the child departments and cata-2 members from the DAOs into deptResultList and
     * personCache, points allSelectedPersons at the members, and sends message 2 to uiHandler to
     * continue on the main thread.
     */
    public final void loadTeamAllData() {
        if (actionCallback != null) {
            return;
        }
        // Resets the shared static page size.
        pageSize = 20;
        if (deptList2 != null && deptList2.size() > 0) {
            // deptList2 is emptied in place, so any other holder of the same list sees it empty
            // too.
            deptList2.clear();
        }
        if (needReload) {
            loadSelfNetworkData();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (currentDept != null) { // 获取下一级部门
                        setDeptList(ContactPersonFragment.this, deptDao.queryByPid(currentDept.getId()));
                        setPersonCache(ContactPersonFragment.this, cacheManager.getPersonsByDeptAndCata(currentDept.getId(), 2));
                        allSelectedPersons = (ArrayList<ContactPersonInfo>) getPersonCache(ContactPersonFragment.this);
                        LogFacade.createWriter().logger().i("ContactPersonFragment", "loadTeamAllData dept=" + getDeptList(ContactPersonFragment.this).size() + ",per=" + getPersonCache(ContactPersonFragment.this).size());
                    }
                    LogFacade.createWriter().logger().d("ContactPersonFragment", "loadTeamAllData send2 dept=" + (currentDept == null));
                    getUiHandler(ContactPersonFragment.this).sendEmptyMessage(2);
                }


            }).start();
        }

    }

    /**
     * Opens group chat creation for a department with chatCreateFrom 3 and the department name as
     * group name; a null department does nothing.
     */
    public final void startCreateGroupChat(ContactsDepartmentInfo dept) {
        if (dept != null) {
            personList.clearFocus();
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
                    .openCreateChatOrAddMember(getContext(), arg);
        }
    }

    /**
     * Type 2 load outside pick mode. With showDeptList, the children of currentDept come from the
     * DAO and deptSize becomes their user total, e.g. 4 + 6 = 10. Members then come from the
     * network when needReload or isSortShown is set, otherwise from the cache on a plain thread
     * through loadUnitPersons.
     */
    public final void loadUnitsAllData() {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "loadUnitsAllData...");
        if (actionCallback != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        if (showDeptList) {
            deptList2 = deptDao.queryByPid(currentDept.getId());
            deptSize = 0;
            if (deptList2 != null && deptList2.size() > 0) {
                for (int i = 0; i < deptList2.size(); i++) {
                    deptSize += deptList2.get(i).getUsercount();
                }
            }
            adapter.setDepartments(deptList2);
        }
        if (needReload || isSortShown) {
            loadDeptPersons();
        } else {
            new Thread(() -> loadUnitPersons()).start();
        }
    }


    /**
     * Department arrow: team views create a group for the department. Otherwise an existing circle
     * id opens its topic, and no circle id opens the group page by department id.
     */
    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo dept) {
        personList.clearFocus();
        if (dept != null) {
            if (fromType == CommonConstants.FROM_TEAM) {
                createDeptCircle(dept);
            } else if (dept.getDeptConfig() != null) {
                String circleid = dept.getDeptConfig().getCircleid();
                if (!TextUtils.isEmpty(circleid)) {
                    new Group().setId(circleid);
                    CallBackHub
                            .getGroupCallBack()
                            .openBbsTopic(activity, circleid, "" , "");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("deptId", dept.getId());
                    CallBackHub
                            .getGroupCallBack()
                            .openGroupPage(activity, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("deptId", dept.getId());
                CallBackHub
                        .getGroupCallBack()
                        .openGroupPage(activity, bundle);
            }
        }
    }

    /**
     * Ends a department page; success means the last page arrived. At the root, an empty person
     * list is shown, with the no-data text if there are no departments; inside a department the
     * members load next. Paging stops and the end tip shows 20 ms later. Otherwise loadedPage
     * becomes 1, so the next scroll fetches another department page.
     */
    public final void dealDeptData(boolean success) {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "dealDeptData ...= " + success + ",dt=" + (currentDept == null));
        if (success) {
            personList.onRefreshComplete();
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

            personList.setHasMoreData(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    personList.updateFooterTip(true, null);
                }
            }, 20);
        } else {
            loadedPage = 1;
            personList.setHasMoreData(true);
            // An empty person list is pushed so the departments render now.
            setPersonListData(new ArrayList<>());

        }
    }

    /**
     * Only redraws the adapter; hasFocus is not read.
     */
    public void loadPersons(boolean hasFocus) {
        if (null != personList && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }


    public final boolean isSingleChoice() {
        return fromCourseAddMember == 1 || isClassChat;
    }

    /**
     * Shows unit department members from the cache or after a network load. A department with
     * hideUser 1 shows no members. The title count is members plus deptSize, and the list
     * refreshes again 350 ms later when that total differs from the usercount argument.
     */
    public final void onUnitsPostExecute(List<ContactPersonInfo> unitsPersonInfolist) {
        LogFacade.createWriter().logger().i("ContactPersonFragment", "onUnitsPostExecute...");
        personList.onRefreshComplete();
        loadingView.setVisibility(View.GONE);
        if (currentDept != null && currentDept.getHideUser() == 1) {
            unitsPersonInfolist = new ArrayList<>();
        }
        setPersonListData(unitsPersonInfolist);
        if (unitsPersonInfolist != null && !unitsPersonInfolist.isEmpty()) {
            updateChoiceViewVisibility(true);
            // Menu button rules for non-team views; outside choice mode the button is hidden right
            // after anyway.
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
            if (!choiceMode) {
                setViewVisible(false);
            }


            // Needs currentDept whenever members are present.
            currentTitle2 = currentDept.getName();
            updateTitleWithCount(unitsPersonInfolist.size() + deptSize);

            onPersonListChanged(unitsPersonInfolist);
            int personsSize = unitsPersonInfolist.size() + deptSize;
            // Example: usercount 30 against 10 members and deptSize 18 gives 28, so the list
            // refreshes once more.
            if (sourceIndex != personsSize) {
                // 数量变化时延迟刷新一次列表
                handler83.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personList.refreshAdapter();
                    }
                }, 350);
            }
        } else {
            // Without members, the empty text shows only when there are no departments, and a
            // positive filterMode with filterApplied becomes the title count.
            deptList2 = adapter.getDepartments();
            if (deptList2 == null || deptList2.isEmpty()) {
                setContentVisible(true);
                emptyView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
            if (filterMode > 0 && filterApplied) {
                currentTitle2 = currentDept.getName();
                updateTitleWithCount(filterMode);
            }
            updateChoiceViewVisibility(false);
            adjustTitleTextSize();
        }
    }
    public int fromNoticeReceiver;
    public int fromPick;
    public boolean isEdit = false;
    public boolean isEdit2 = false;
    public boolean dataLoaded = false;

    /**
     * 删除部门
     */
    public void deleteDepartment(final ContactsDepartmentInfo dept) {
        //取消编辑
        personList.dismissSwipe();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        // The request is sent through getDeptDetail with the department id.
        inviteLiveData = allContactViewModel.getDeptDetail(dept.getId());
        inviteLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> apiResult) {
                // Answers that arrive after the fragment was removed are ignored.
                if (!isAdded()) return;
                loadingView.setVisibility(View.GONE);
                if (apiResult != null) {
                    String msg = null;
                    // On success the department leaves the adapter list and the local DAO,
                    // hasLoaded is reset so later loads show the spinner, and a success text
                    // shows. A failure shows an empty toast text.
                    if (apiResult.getResult() == 1) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(com.elnoren.study.contacts.R.string.resource_delete_success);
                        }
                        setSelectAll(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> depts = adapter.getDepartments();
                        if (depts != null) {
                            depts.remove(dept);
                            //刷新
                            personList.refreshAdapter();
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
        personList.dismissSwipe();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        // userids is a one-element JSON array holding the person's uid.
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
                        // Sets the static isLoadingAll, so the next onResume of an instance
                        // reloads its team data.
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
                                // The friend row is deleted from the cache, the person leaves the
                                // shown list and allSelectedPersons, and ContactManager reloads
                                // contacts without a callback.
                                cacheManager.deleteDeptFriend(contactPersonInfo.getPuid(), currentDept.getId());
                                list.remove(contactPersonInfo);
                                if (allSelectedPersons != null && allSelectedPersons.size() > 0) {
                                    allSelectedPersons.remove(contactPersonInfo);
                                }
                                if (contactManager != null) {
                                    contactManager.loadContactData(null);
                                }
                            }
                            // The creator is shown apart from the list, so 6 remaining listed
                            // members give a count of 7, which is also saved to the department
                            // record.
                            int count = list.size() + 1;
                            //更新当前群成员数量
                            titleView.setText(currentDept.getName() + "(" + count + ")");
                            if (currentDept != null) {
                                currentDept.setUsercount(count);
                                //更新本地群成员数量
                                deptDao.insertOrUpdate(currentDept);
                                AllContactNewFragment.needRefresh = true;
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

    /**
     * Department row click. Repeats within 500 ms and fid -1000 are ignored. In choice mode an
     * unchecked department opens a child picker (or, as a leaf with countA 5, is checked in
     * place); a checked one is unchecked or, in contrast mode, opened. Outside choice mode the
     * child opens as a plain list. Returns true when the click was handled.
     */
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
            // With countB 1, departments preselected on entry can be neither opened nor toggled.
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
                // With the full department index loaded, the child receives it through a
                // DataHolder id and can list its children without a request.
                if (allLoaded && deptCacheMap != null && deptCacheMap.size() > 0) {
                    args.putString("pick_dept_list_id", DataHolder.create(activity, Map.class)
                            .setAutoClear(false).setValue(deptCacheMap).getHolderId());
                }
                // The child is told to use the unit path through typeIsUnit_child_bool.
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
            // Outside the group type, the child shows the department menu (deptMenu).
            if (fromType != CommonConstants.TYPE_GROUP) {
                args.putBoolean("deptMenu", true);
            }
            args.putParcelable("dept", dept);
            args.putInt("usercount", dept.getUsercount());
            args.putString("", dept.getFid());
            // Builds the breadcrumb: parent A and department B give A\B\, trimmed to A\B.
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

    /**
     * Second half of setup, after onViewCreated has bound views and read most arguments. It
     * creates managers and the adapter, reads the remaining arguments, configures the adapter,
     * installs the refresh listener and starts the first load. setupToolbar adds the list header
     * before setAdapter, and initFieldAndLoadData runs only after the adapter is attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the system property java.util.Arrays.useLegacyMergeSort to true for the process.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Prefix of the preference key that stores the department flag per folder.
        flagPrefix = AccountManager.getInstance().getAccount().getPuid() + "_";
        selectedPerson = null;
        loaderManager = activity.getSupportLoaderManager();
        contactManager = ContactManager.getInstance(activity);
        contactsManager = new AttentionManager(activity);

        adapter = new ContactsPersonAdapter(activity);
        adapter.setFollowStatusManager(contactsManager);
        // In choice mode the confirm button comes from a ButtonProvider activity, or else the menu
        // button is reused; contrast mode hides the menu button.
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

        // The forward, share and organization entries hide the menu button.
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
        // Department of this level; null at the root.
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
        // Holds the DataHolder id that findPickDepts reads.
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
        adapter.setSelectedDeptIds(selectedDepts2);
        adapter.setSourceStyle(newTeamDept);
        adapter.setSelectableFlag(addGroupMemberMode);
        adapter.setSelectMode(countB);
        adapter.setMultilevel(hasChildDept);
        adapter.setContrastFrom(compareMode);
        adapter.setCustomizedFrom(deptPosition);
        adapter.setMemberMode(flag);
        // Preselected persons come from ContactSelectionCache into the static selectedPersons. The
        // adapter's fixed list is that list, or groupPuidList when nothing was preselected but
        // group members exist.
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
        // Swipe actions are off while picking and in the organization entry.
        personList.setSwipeMode(choiceMode || mFrom == CommonConstants.FROM_ORGANIZATION ? SwipeExpandableListView.MODE_NONE : SwipeExpandableListView.MODE_RIGHT);
        resetList();
        personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogFacade.createWriter().getLogger().i("ContactPersonFragment",
                        "mListView onRefresh loadType=" + loadType + ",-isLoading = " + ContactManager.syncing);
                // Pull-to-refresh. A root load still running only shows the spinner. Pick mode and
                // an ongoing sync only end the refresh animation later. Otherwise flags are reset
                // and the current type reloads, from the network for types 2 and 3.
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

                // While ContactManager syncs no new load starts, and a root folder's local flags
                // are cleared.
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
                // isInitialized true lets loadRootData reload team data.
                setAllSelectedFlag(ContactPersonFragment.this, true);

                if (fromType != CommonConstants.TYPE_GROUP) {
                    ContactPersonFragment.this.emptyView.setVisibility(View.GONE);
                }
                if (loadType == 2 || loadType == 3) {
                    needReload = true;
                }
                loadData(loadType);
            }
        });

        personList.setOpenLongClickMod(true);
        try {
            // A uid that is not a number leaves currentUid at -1.
            currentUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }
        // friendsLoaded means the signed-in user created this custom department; it enables member
        // removal and extra menu items.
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
        // First load.
        initFieldAndLoadData();
        registerLoadListener();
        if (choiceMode) {
            confirmButton.setBackgroundColor(Color.TRANSPARENT);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    reloadList();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            updateSelectAllCheckBox(true);
        }
        personList.setHasMoreData(false);
        personList.onRefreshComplete();
        // Only root views listen for unit department count updates; onDestroy removes the
        // listener.
        if (loadType == 1) {
            UnitDeptCountManager.getInstance(activity).addListener(this);
        }
    }
    public int deptCount;
    public int checkedCount;
    public int headerCount;
    public String deptKeyword2;

    /**
     * Handles results from child instances and opened screens. Request 1 or 2 with result 11
     * copies the child's selection back and recounts. RESULT_OK passes the result up and finishes,
     * so a whole chain of nested pickers closes together.
     */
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
            } else if (resultCode == Activity.RESULT_OK) {
                LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onActivityResult..111");
                activity.setResult(Activity.RESULT_OK, data);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else if (requestCode == 3) {
            // Request 3 only refreshes the list.
            if (resultCode == Activity.RESULT_OK) {
                personList.refreshAdapter();
            }
        } else if (requestCode == 5) {
            // Request 5 (contact card) returns the current selection.
            if (resultCode == Activity.RESULT_OK) {
                Intent resultIntent = new Intent();
                resultIntent.putParcelableArrayListExtra("selectedItems", allPersons);
                resultIntent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.finish();
            }
        } else if (requestCode == 65281) {
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 65283) {
            // Request 65283 reloads this level, choosing the type the same way initLoadByType
            // does.
            if (resultCode == Activity.RESULT_OK) {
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

    /**
     * Keeps the activity, reports an analytics event and creates the view models; later code uses
     * the activity field instead of getActivity.
     */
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
            showPopupMenu(v);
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
            String fid = event.getFid();
            LogFacade.createWriter().defaultLogger().i("ContactPersonFragment", "onUpdateContactEvent f=" + fid + ";" + folderId);
            if (TextUtils.equals(fid, folderId)) {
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
                CallBackHub.getChatCallBack().loginIm(getContext());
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
    public void clearResults() {
        reloadList();
    }

    public TaskListener createLoadTask() {
        return new TaskListener() {
            @Override
            public void onPostExecute(Object ob) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                ContactPersonFragment.this.emptyView.setVisibility(View.GONE);
                ContactPersonFragment.this.dataLoaded = true;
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
                        ContactPersonFragment.this.setNoDataVisible(ContactPersonFragment.isLoadingMoreOf(ContactPersonFragment.this));
                        if (ContactPersonFragment.this.fromType != CommonConstants.FROM_TYPE_NO_FLAG
                                && !TextUtils.isEmpty(ContactPersonFragment.getLastDeptId(ContactPersonFragment.this))) {
                            SharedPrefsUtils.putString2(ContactPersonFragment.this.activity,
                                    ContactPersonFragment.getHeaderText(ContactPersonFragment.this) + ContactPersonFragment.this.folderId
                                            + "_flag", ContactPersonFragment.getLastDeptId(ContactPersonFragment.this));
                        }
                    } else if (msg.getResult() == 2) {
                        ContactPersonFragment.this.setNoDataVisible(ContactPersonFragment.isLoadingMoreOf(ContactPersonFragment.this));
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
            public void onUpdateProgress(Object progress) {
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
        personList.dismissSwipe();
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
    public int loadedPersonCount = 0;
    public String deptFilter = "";

    public final void onDeptItemClicked(DeptItemView deptItemView) {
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
        } else {
            if (countB == 1) {
                deptInfo.setNoticeReceiveType(1);
            }
        }
        deptItemView.updateCheckBoxState(!deptItemView.isCheckBoxChecked());
        if (!deptItemView.isCheckBoxChecked()) {//移除部门
            for (int i = 0; i < selectedDepts.size(); i++) {
                String uid = selectedDepts.get(i).getId();
                if (deptInfo.getId().equals(uid)) {
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {//添加部门
            if (deptPosition >= 0 && selectedDepts != null && selectedDepts.size() >= deptPosition) {
                deptItemView.updateCheckBoxState(true);
                CxToast.makeText(activity, deptKeyword2 + "").show();
                return;
            }

            if ("contrast".equals(compareMode)) {
                if (selectedDepts != null && selectedDepts.size() > 0) {
                    selectedDepts.clear(); //清空已选部门
                    adapter.notifyDataSetChanged();
                }
                if (departmentCache != null && departmentCache.size() > 0)
                    departmentCache.clear(); //清空部门列表
                departmentCache.add(deptInfo);
            }

            if (ContactManager.isAddressBookUnit(folderId)) {
                LogFacade.createWriter().logger().i("ContactPersonFragment", "setNoticeReceiveType isAddressBookDataType fid = "+folderId);
                deptInfo.setNoticeReceiveType(1);
            }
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
        if (actionCallback != null) {
            return;
        }

        final String dept = currentDept != null ? currentDept.getId() : "";
        if (currentDept != null) {
            initServiceId(); //更新接口身份
        }
        if (isSortShown) {
            loadUnitsAllData();
            List<ContactsDepartmentInfo> pickDepts = findPickDepts(dept);
            if (pickDepts != null) {
                for (ContactsDepartmentInfo it : pickDepts) {
                    it.setType(2);
                    deptList2.add(it);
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
            if (TextUtils.isEmpty(deptFilter) && TextUtils.isEmpty(lastAuxValue)) {
                deptList2 = new ArrayList<>();
                deptList2.clear();
                loadingView.setVisibility(View.VISIBLE);
            }
            deptCacheMap.clear();
            if (fromPick == 1 || fromPick == 2) {
                allLoaded = PickConfigManager.getInstance(activity).isShowAllDept(folderId, fromPick);
                LogFacade.createWriter().logger().i("ContactPersonFragment", "getDepartmentByUnitList isNotShowAllDept= " + allLoaded);
            }
            LiveData<TMsgList2<TList<ContactsDepartmentInfo>>> liveData;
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
                                    ContactPersonFragment.this.deptFilter = response.getData().getLastValue();
                                    ContactPersonFragment.this.lastAuxValue = response.getData().getLastAuxValue();
                                    List<ContactsDepartmentInfo> listShow = response.getData().getList(); //处理显示数据
                                    if (ContactPersonFragment.this.allLoaded) {
                                        int type = response.getData().getType();
                                        for (final ContactsDepartmentInfo it : listShow) {
                                            if (it != null && it.getLevel() == 1) {
                                                it.setType(2);
                                                deptList2.add(it);
                                                ContactPersonFragment.addSelectedCount(ContactPersonFragment.this, it.getUsercount());
                                            }
                                            List<ContactsDepartmentInfo> list = ContactPersonFragment.callGetChildDepts(ContactPersonFragment.this, it.getPid());
                                            list.add(it);
                                            ContactPersonFragment.getDeptCacheMap(ContactPersonFragment.this).put(it.getPid(), list);
                                        }
                                        ContactPersonFragment.callSortPersons(ContactPersonFragment.this, false);
                                        LogFacade.createWriter().logger().i("ContactPersonFragment", type + " = getDepartmentByUnitList list_depts = "
                                                + deptList2.size() + ",listShow = " + listShow.size() + ",serviceId=" + serviceId);
                                    } else {
                                        for (final ContactsDepartmentInfo it : listShow) {
                                            it.setType(2);
                                            deptList2.add(it);
                                            ContactPersonFragment.addSelectedCount(ContactPersonFragment.this, it.getUsercount());
                                        }
                                    }
                                    isSetData = lastPage == 1;
                                } else {
                                    isSetData = true;
                                }
                            }
                            return isSetData;
                        }
                    }).enqueue(new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean isSetData) {
                            ContactPersonFragment.this.dealDeptData(isSetData);
                        }
                        @Override
                        public void onError(Throwable error) {
                            personList.hideFooterTip();
                        }
                    });
                }
            });
        }
    }

    public void invitePerson(final ContactPersonInfo personInfo) {
        personList.showRefreshing();
        loadingView.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        inviteLiveData = allContactViewModel.updateContact(personInfo.getUid(), personInfo.getPhone(), personInfo.getEmail());
        inviteLiveData.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> response) {
                loadingView.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                String msg;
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
        if (ContactManager.isAddressBookUnit(folderId) || isSortShown) {
            loadDeptPersons2();
            return;
        }
        loadedPersonCount = 0;
        if (currentDept == null) {
            LogFacade.createWriter().logger().w("ContactPersonFragment", "getDeptNetworkData dept ,,,empty");
            return;
        }
        if (currentDept.getHideUser() == 1) {
            onUnitsPostExecute(new ArrayList<ContactPersonInfo>());
            return;
        }
        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkData...");
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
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
                if (!listAll.isEmpty()) {
                    cacheManager.deleteUnitPersonsByUnitFid("1", ContactPersonFragment.buildPersonUidsOf(ContactPersonFragment.this), folderId);
                    if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null && currentDept != null) {
                        ContactPersonFragment.getPersonDao(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                    }
                    for (ContactPersonInfo item : listAll) {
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
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean isSetData) {
                personList.hideFooterTip();
                loadingView.setVisibility(View.GONE);
                LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkData---onComplete---b=" + isSetData + ",listAll=" + listAll.size());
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
        if (btnMenu == null) {
            return;
        }
        if (visible) {
            btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }
    }
    public View mainView;

    public int unitUserCount = 0;

    public String queryText = "";

    public final void loadDeptPersons2() {
        unitUserCount = 0;
        if (currentDept == null) {
            return;
        }

        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew...HideUser=" + currentDept.getHideUser());

        if (currentDept.getHideUser() == 1) {
            onUnitsPostExecute(new ArrayList<>());
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);

        final String[] err = new String[1];
        final List<ContactPersonInfo> listAll = new ArrayList<>();

        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        String deptId = currentDept != null ? currentDept.getId() : "";
                        boolean complete = false;
                        String lastOffset = "";
                        do {
                            LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew offset=" + lastOffset);
                            retrofit2.Response<TData<TList<ContactPersonInfo>>> res = allContactViewModel.searchPersonsByOffset(folderId, deptId,
                                    ContactPersonFragment.resolveDeptName(ContactPersonFragment.this, ContactPersonFragment.getDeptId(ContactPersonFragment.this)), lastOffset);
                            if (res != null) {
                                TData<TList<ContactPersonInfo>> data = res.body();
                                if (data != null && data.getResult() == 1 && data.getData() != null) {
                                    int lastPage = data.getData().getLastPage();
                                    List<ContactPersonInfo> list = data.getData().getList();
                                    if (list != null) {
                                        listAll.addAll(list);
                                    }
                                    lastOffset = data.getData().getLastValue();
                                    if (TextUtils.isEmpty(lastOffset) || lastPage == 1) {
                                        complete = true;
                                        break;
                                    }
                                } else {
                                    if (data != null) {
                                        LogFacade.createWriter().logger().w("ContactPersonFragment", "getDeptNetworkDataNew do.." + data.getErrorMsg());
                                        err[0] = data.getErrorMsg();
                                    }
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);
                        if (!(listAll == null || listAll.isEmpty())) {//此时需要更新一波人变更的缓存
                            LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew listAll=" + listAll.size());
                            cacheManager.deleteUnitPersonsByUnitFid("1", ContactPersonFragment.buildPersonUidsOf(ContactPersonFragment.this), folderId);
                            if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null && currentDept != null) {
                                ContactPersonFragment.getPersonDao(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                            }

                            for (ContactPersonInfo ci : listAll) {
                                ci.setCata(1);
                                if (currentDept != null) {
                                    ci.setDeptID(currentDept.getId());
                                }
                            }
                            cacheManager.saveUnitPersons(listAll, "1", deptId, folderId);

                            if (ContactPersonFragment.getPersonDao(ContactPersonFragment.this) != null) {
                                ContactPersonFragment.getPersonDao(ContactPersonFragment.this).updateRelations(currentDept, listAll, folderId);
                            }
                        }
                        LogFacade.createWriter().logger().i("ContactPersonFragment", "doInBackground---end=" + complete);
                        return complete;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {

                        personList.onRefreshComplete();

                        loadingView.setVisibility(View.GONE);

                        LogFacade.createWriter().logger().i("ContactPersonFragment", "onComplete---aBoolean=" + aBoolean + ",choiceModel=" + choiceMode);

                        if (aBoolean) {
                            ContactPersonFragment.setSearchVisible(ContactPersonFragment.this, true);
                            needReload = false;
                            setPersonListData(listAll);
                            if (listAll != null && !listAll.isEmpty()) {
                                LogFacade.createWriter().logger().i("ContactPersonFragment", "onComplete---2---from1=contrast,from2="
                                        + ContactPersonFragment.getOwnerUid(ContactPersonFragment.this) + ",unitUserCount="
                                        + ContactPersonFragment.getFilterMode(ContactPersonFragment.this));

                                if (fromType != CommonConstants.SPECIAL_FROM_TYPE) {
                                    if ("contrast".equals(ContactPersonFragment.getOwnerUid(ContactPersonFragment.this))
                                            && ContactPersonFragment.getFilterMode(ContactPersonFragment.this) == 0) {
                                        ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                                    } else {
                                        ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, true);
                                    }
                                }

                                ContactPersonFragment.setPersonsData(ContactPersonFragment.this, listAll);

                                if (listAll != null && listAll.size() > 0) {
                                    hasCachedData = false;
                                    ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                    ContactPersonFragment.setDeptCount(ContactPersonFragment.this,
                                            listAll.size() + ContactPersonFragment.getDeptSize(ContactPersonFragment.this));
                                    LogFacade.createWriter().logger().i("ContactPersonFragment", "-----------------onComplete---3----------");
                                } else {
                                    if (ContactPersonFragment.getFilterMode(ContactPersonFragment.this) > 0 && hasCachedData) {
                                        ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                        ContactPersonFragment.setDeptCount(ContactPersonFragment.this, ContactPersonFragment.getFilterMode(ContactPersonFragment.this));
                                    }
                                    LogFacade.createWriter().logger().i("ContactPersonFragment", "---4----listAll is empty");
                                }

                            } else {
                                //为空
                                LogFacade.createWriter().logger().i("ContactPersonFragment", "onComplete--1 listAll is empty");
                                deptList2 = adapter.getDepartments();
                                if (deptList2 == null || deptList2.isEmpty()) {
                                    setContentVisible(true);

                                    emptyView.setVisibility(View.GONE);
                                    emptyTextView.setVisibility(View.VISIBLE);
                                }

                                if (ContactPersonFragment.getFilterMode(ContactPersonFragment.this) > 0 && hasCachedData) {
                                    ContactPersonFragment.setSortKey(ContactPersonFragment.this, currentDept.getName());
                                    ContactPersonFragment.setDeptCount(ContactPersonFragment.this, ContactPersonFragment.getFilterMode(ContactPersonFragment.this));
                                }
                            }
                        } else {
                            ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                        }
                        if (!choiceMode) {
                            ContactPersonFragment.setLoadedFlag(ContactPersonFragment.this, false);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogFacade.createWriter().logger().i("ContactPersonFragment", "getDeptNetworkDataNew onError..." + e.toString());
                        personList.onRefreshComplete();
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    public final String getSelectedUids() {
        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(contactSource) || TextUtils.isEmpty(folderId)) {
            return sb.toString();
        }

        List<PersonsDeptsInfo> selectedPeples = contactCache.queryByPpath(contactSource, folderId);
        if (selectedPeples != null && selectedPeples.size() > 0) {
            for (int i = 0; i < selectedPeples.size(); i++) {
                PersonsDeptsInfo info = selectedPeples.get(i);
                sb.append(info.getUid() + ",");
            }
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            String beforeStr = sb.substring(sb.length() - 1, sb.length());
            if (beforeStr.equals(",")) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        return sb.toString();
    }

    public final void updateTitle() {
        if (sortType == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName);
                currentTitle2 = fullName;
            } else if (currentDept != null) {
                titleView.setText(currentDept.getName());
            }
            if (!isInitialized) {
                adjustTitleTextSize();
            }
        }
    }

    public final void applyGroupByLetter(boolean groupByLetter) {
        // 如果在选择，不能分组显示
        if (!isPickMode()) {
            personList.setGroupByLetter(groupByLetter);
        }
    }

    public void setDepartments(List<ContactsDepartmentInfo> deptList) {
    }

    public class GroupCreateCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

        public ContactsDepartmentInfo group;

        public GroupCreateCallbacks(ContactsDepartmentInfo group) {
            this.group = group;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<String>(activity, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            ContactPersonFragment.getLoaderManagerOf(ContactPersonFragment.this).destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            String datas = data.getJson();
            if (!TextUtils.isEmpty(datas)) {

                try {
                    JSONObject json = new JSONObject(datas);
                    int result = json.optInt("result", 0);
                    if (result == 1) {
                        String circleId = json.getJSONObject("msg").optString("circleid", "");
                        if (!TextUtils.isEmpty(circleId)) {

                            BuildNewDeptActivity.changed = true;
                            BuildPersonActivity.addSucceeded = true;

                            Group group = new Group();
                            group.setId(circleId);
                            CallBackHub.getGroupCallBack().openBbsTopic(activity, circleId, "", "");
                        }

                    } else {
                        CxToast.makeText(activity, "一键小组失败").show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                CxToast.makeText(activity, "一键小组失败").show();
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    public final class PersonListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        public PersonListLoaderCallbacks() {
        }

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TDataList<ContactPersonInfo>> loader = null;
            switch (id) {
                case 69: {
                    loader = new DataListLoader<ContactPersonInfo>(activity, args, ContactPersonInfo.class, false);
                    break;
                }
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            ContactPersonFragment.getLoaderManagerOf(ContactPersonFragment.this).destroyLoader(69);
            if (data.getResult() == 1) {
                if (data.getData() != null && data.getData().getList() != null && data.getData().getList().size() > 0) {
                    ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this).clear();
                    ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this).addAll(data.getData().getList());

                    ContactPersonFragment.showLoadedPersonsOf(ContactPersonFragment.this, data.getData().getList());
                } else {
                    ContactPersonFragment.startFriendLoad(ContactPersonFragment.this);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }

    }
}
