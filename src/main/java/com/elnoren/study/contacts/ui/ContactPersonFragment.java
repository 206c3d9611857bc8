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
import com.elnoren.study.contacts.bean.DataWrapper;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.RefreshListener;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.InviteQrCodeDialog;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.SortPopup;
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

/**
 * 联系人列表
 */
@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackPressHandler,
        View.OnClickListener, ContactsPersonAdapter.ActionListener, SearchPresenter,
        RefreshListener {

    public static final String PICK_DEPT_LIST_KEY = "pick_dept_list_id";
    public static final int REQUEST_SELECT = 1;
    public static final int REQUEST_CHAT = 2;
    public static final int REQUEST_SEARCH = 3;
    public static final int REQUEST_EDIT = 5;
    public static final int REQUEST_DETAIL = 11;
    public static final int REQUEST_SCAN = 65283;
    public static final int REQUEST_CHOOSE_DEPT = 21;
    public static final String CONTRAST_KEY = "contrast";
    public static final String LOG_TAG = "ContactPersonFragment";
    public static final String ADD_GROUP_MEMBER = "addGroupMember";
    public static final int ACTION_SELECT = 2;
    public static final int ACTION_REMOVE = 3;
    public static final int ACTION_LOAD = 65281;
    /**
     * This limit is a mutable static, so a change made in one instance applies to every instance.
     */
    public static int MAX_SELECTED = 2046;
    public static final int ACTION_BACK = 65280;
    public static final int ACTION_DONE = 65282;
    public static final int REQUEST_CROP = 69;
    public static final int PAGE_SIZE = 20;
    public static Executor mainExecutor = ThreadPools.newExecutor();
    public static Executor backgroundExecutor = ThreadPools.newExecutor();
    /**
     * These static lists and flags are shared by every instance of this fragment and keep their
     * contents after the fragment is destroyed.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public static int departmentClickState = 0;
    public static boolean isLoadingAll = false;
    public static ArrayList<ContactPersonInfo> allSelectedPersons = new ArrayList<>();
    public static boolean dataChanged = false;
    public static int pageSize = 20;
    public int menuType;
    public int fromType;
    public int fromCustomized;
    public int courseId;
    public int currentUid;
    public int currentCid;
    public int newTeamId;
    public ViewGroup contentContainer;
    public int contactField;
    public View tipView;
    public LetterBar letterBar;
    public Button confirmButton;
    public int filterMode;
    public Button cancelButton;
    public String currentTitle;
    public TextView sortTitleView;
    public boolean choiceMode;
    public Button btnMenu;
    public View footerView;
    public View bottomBar;
    public int deptSize;
    public TextView emptyTextView;
    public int creatorId;
    public ContactManager contactManager;
    public ContactsPersonAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public String deptId;
    public boolean hasLoaded;
    public AttentionManager contactsManager;
    public int fromNewGenericType;
    public FragmentActivity activity;
    public LoaderManager loaderManager;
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
    public DataWrapper<ContactsDepartmentInfo> deptWrapper;
    public ImageView emptyImage;
    public ContactsDepartmentInfo currentDept;
    public int listSubType;
    public String searchId;
    public String addMemberName;
    public boolean isClassChat;
    public int chooseChatGroup;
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
    public boolean allLoaded;
    public int flag;
    public int fromCourseAddMember;
    public ArrayList<ContactPersonInfo> allPersons = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts2 = new ArrayList<>();
    public boolean isSearching = false;
    public boolean isEmptyShown = false;
    public int newTeamDept = 0;
    public boolean hasSearchResult = false;
    public int loadType = 1;
    public boolean needReload = false;
    public int autoLoadFlag = 0;
    public boolean confirmDisabled = false;
    public boolean hasCachedData = false;
    public List<FriendFlowerData> flowerList = new ArrayList<>();
    /**
     * The sort type selects both the comparator branch and the rank text, and must stay in the 0
     * to 5 range listed here.
     */
    public int sortType = 0; // 0-无排序 1-专题关注数 2-浏览量 3-笔记本数量 4-被关注数  5-阅读时长
    public boolean showDeptList = false;
    public boolean multipleUnitsIsSuccess = false;
    public boolean hasSentRequest = false;
    public String deptKeyword = "";
    public String unitId = "";
    public int countA = 0;
    public int countB = 0;
    public int countC = 0;
    public int deptIndex = 0;
    public ArrayList<ContactPersonInfo> groupPuidList = new ArrayList<>();
    public int addGroupMemberMode = 0;
    public String folderId = "";
    public int fromConferenceAddMember = 0;
    public boolean fromConference = false;
    public String lastKeyword = "";
    public int filterType = 0;
    public String token = "";
    public boolean forceReloadPerson = false;
    public boolean isEnabled = true;
    public String fullName = "";
    public String deptFlagValue = "";
    public boolean hasClickedInSearchMode = false;
    public String compareMode = "";
    public ContactPersonInfo selectedPerson = null;
    public int sourceIndex = 0;
    public String contactSource = "";
    public int flagPrefix = 0;
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public List<ContactPersonInfo> unitPersons = null;
    public String folderIdValue = "";
    public int addGroupMemberModeValue = 0;
    public int extraPersonCount = 0;
    public int totalSelectedCount = 0;
    @SuppressLint("HandlerLeak")
    public Handler handler = new MessageHandler(this);
    public List<ContactsDepartmentInfo> deptResultList = new ArrayList<>();
    public List<ContactPersonInfo> cachedPersons = null;
    public boolean isLoadingMore = false;
    public int pinnedCount = 0;
    public ArrayList<ContactPersonInfo> allLoadedPersons = new ArrayList<>();
    //搜索加载的人员
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    public boolean isClassChat2 = false;
    public List<ContactPersonInfo> personCache = null;
    public String lastSearchKeyword = "";
    public int positionInList = 0;
    public Map<Integer, Integer> positionMap = new HashMap<>();
    public int listPosition = 0;
    /**
     * 根据展示类型排序比较器
     */
    public Comparator<ContactPersonInfo> flowerComparator = new Comparator<ContactPersonInfo>() {
        // Persons without flower data always sort after those with it, and two such persons
        // compare equal.
        @Override
        public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
            UserFlowerData flowerData1 = o1.getUserFlowerData();
            UserFlowerData flowerData2 = o2.getUserFlowerData();
            if (flowerData1 == null) {
                return flowerData2 == null ? 0 : 1;
            } else {
                if (flowerData2 == null) {
                    return -1;
                } else {
                    // Every sort type orders descending, with the larger count first, because the
                    // second argument is compared against the first.
                    if (sortType == 1) {
                        // The long difference is reduced to its sign rather than cast to int, so a
                        // large difference cannot overflow into the wrong sign.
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
            // Sort type 0, or any value outside 1 to 5, leaves the order unchanged.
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
     * These static accessors read or write the fragment's fields and call its methods from code
     * outside the instance. Each setter returns the value it stored.
     */
    public static int setExtraPersonCount(ContactPersonFragment fragment, int count) {
        fragment.extraPersonCount = count;
        return count;
    }

    public static List setPersonCache(ContactPersonFragment fragment, List list) {
        fragment.personCache = list;
        return list;
    }

    public static List getDeptResultList(ContactPersonFragment fragment) {
        return fragment.deptResultList;
    }

    public static int callFindChatPosition(ContactPersonFragment fragment, String chatId) {
        return fragment.findChatPosition(chatId);
    }

    private void searchPersons(String keyword) {
        // Nothing is searched unless a result listener is attached or a search id has been set.
        if (searchResultListener == null && TextUtils.isEmpty(searchId)) {
            return;
        }
        ContactsDepartmentInfo dept = currentDept;
        String currentDeptId;
        if (dept != null) {
            currentDeptId = dept.getId();
            // The department filter is reset once its id has been captured, so this request is
            // still scoped to that department but the next one is not.
            resetDeptFilter();
        } else {
            currentDeptId = "";
        }
        int size = loadedPersons.size();
        int limit = pageSize;
        // Next page number comes from how many search results are already loaded: with 40 loaded
        // and a page size of 20 this asks for page 3, so clearing loadedPersons restarts the
        // search at page 1.
        int page = size / limit + 1;
        contactAllViewModel.searchPersons(unitId, currentDeptId, keyword, page, limit, contactSource)
                .observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> msgList2) {
                if (msgList2 != null && msgList2.getResult() == 1) {
                    // Only a non-empty page is processed and appended, and pages are appended in
                    // arrival order, so a repeated request for the same page adds its results
                    // twice.
                    if (msgList2.getData() != null && !msgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> list = msgList2.getData().getList();
                        ContactPersonFragment.processPersons(ContactPersonFragment.this, list);
                        ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this).addAll(list);
                    }
                    if (ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this) != null) {
                        ContactPersonFragment fragment = ContactPersonFragment.this;
                        ContactPersonFragment.bindPersons(fragment, ContactPersonFragment.getLoadedPersons(fragment));
                    } else {
                        ContactPersonFragment.bindPersons(ContactPersonFragment.this, new ArrayList<>());
                    }
                    ContactsPersonAdapter personAdapter = ContactPersonFragment.this.adapter;
                    if (personAdapter != null) {
                        personAdapter.notifyDataSetChanged();
                    }
                    int pageCount = msgList2.getData() != null ? msgList2.getData().getPageCount() : 0;
                    // The last page has been reached when the requested page is at or past the
                    // server's page count; a missing data block counts as zero pages, so it also
                    // ends paging.
                    if (page >= pageCount) {
                        ContactPersonFragment.this.personList.setHasMoreData(false);
                        // The load-more footer is switched to its finished state after a short 120
                        // ms delay instead of right away, following the no-more-data flag set just
                        // before.
                        new Handler().postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                ContactPersonFragment.this.personList.setLoadMoreState(true, null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 120L);
                    } else {
                        ContactPersonFragment.this.personList.setHasMoreData(true);
                    }
                    // An empty result shows the empty view and its text, and the tip view is
                    // hidden in both branches.
                    if (ContactPersonFragment.getLoadedPersons(ContactPersonFragment.this).isEmpty()) {
                        ContactPersonFragment.this.showEmptyView(true);
                        ContactPersonFragment.this.tipView.setVisibility(8);
                        ContactPersonFragment.this.emptyTextView.setVisibility(0);
                    } else {
                        ContactPersonFragment.this.tipView.setVisibility(8);
                        ContactPersonFragment.this.emptyTextView.setVisibility(8);
                    }
                } else {
                    String errorMsg;
                    if (msgList2 != null) {
                        errorMsg = msgList2.getErrorMsg();
                    } else {
                        errorMsg = "";
                    }
                    // When the server sends no error text, a fixed load-failure message is shown
                    // instead.
                    String message = TextUtils.isEmpty(errorMsg) ? "\u52a0\u8f7d\u5931\u8d25" : errorMsg;
                    CxToast.make(ContactPersonFragment.this.getActivity(), message).show();
                }
                // The loading view is hidden and refresh and load-more are finished on both
                // success and failure, so the list never stays stuck in a loading state.
                ContactPersonFragment.this.loadingView.setVisibility(8);
                ContactPersonFragment.this.personList.finishRefresh();
                ContactPersonFragment.this.personList.finishLoadMore();
            }
        });
    }

    public static List setDeptResultList(ContactPersonFragment fragment, List list) {
        fragment.deptResultList = list;
        return list;
    }

    public static Comparator getFlowerComparator(ContactPersonFragment fragment) {
        return fragment.flowerComparator;
    }

    public static boolean getSearching(ContactPersonFragment fragment) {
        return fragment.isSearching;
    }

    public static void callOnSelectAllChanged(ContactPersonFragment fragment, boolean selected) {
        fragment.onSelectAllChanged(selected);
    }

    /**
     * The label shows the action the next tap will take, so a checked box reads select-all and an
     * unchecked one reads cancel-select-all.
     */
    private void setSelectAllState(boolean selAll) {
        if (selAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    public static int getTotalSelectedCount(ContactPersonFragment fragment) {
        return fragment.totalSelectedCount;
    }

    public static ArrayList getGroupPuidList(ContactPersonFragment fragment) {
        return fragment.groupPuidList;
    }

    public static int addTotalSelectedCount(ContactPersonFragment fragment, int count) {
        // Adds the count and returns the new total. A negative count lowers it.
        return fragment.totalSelectedCount += count;
    }

    public static String setFatherId(ContactPersonFragment fragment, String fatherId) {
        fragment.fatherId = fatherId;
        return fatherId;
    }

    public static void callShowDepts(ContactPersonFragment fragment, List list) {
        fragment.showDepts(list);
    }

    public static String setDepartmentName(ContactPersonFragment fragment, String departmentName) {
        fragment.departmentName = departmentName;
        return departmentName;
    }

    /**
     * Time is in minutes: 135 gives 2 hours 15 minutes, 120 gives only the hours part, and 45
     * gives only the minutes part.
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
        return fragment.getChildDepts(pid);
    }

    public static List setCachedPersons(ContactPersonFragment fragment, List list) {
        fragment.cachedPersons = list;
        return list;
    }

    public static Map getDeptCacheMap(ContactPersonFragment fragment) {
        return fragment.deptCacheMap;
    }

    public static void callUpdatePersonList(ContactPersonFragment fragment, List list) {
        fragment.updatePersonList(list);
    }

    public static void callSortPersons(ContactPersonFragment fragment, boolean asc) {
        fragment.sortPersons(asc);
    }

    public static void callOnLoadFinished(ContactPersonFragment fragment) {
        fragment.onLoadFinished();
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
     * 按当前排序类型生成排名描述
     */
    @SuppressLint("StringFormatInvalid")
    private void setRankDesc(int postion, ContactPersonInfo personInfo) {
        // With no sort selected the description is cleared instead of being left over from an
        // earlier sort.
        if (sortType == 0) {
            personInfo.setShowDesc(null);
            return;
        }
        // Positions 1, 2 and 3 each use their own format string, and every later position shares
        // the fourth.
        String format = postion == 1 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm)
                : postion == 2 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm1)
                : postion == 3 ? getString(com.elnoren.study.contacts.R.string.message_contacts_pm2)
                : getString(com.elnoren.study.contacts.R.string.message_contacts_pm3);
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
     * The secondary menu type opens the menu popup, and every other type opens the more popup.
     */
    private void showPopupMenu(View v) {
        if (menuType == CommonConstants.MENU_TYPE_SECONDARY) {
            showMenuPopup(v);
        } else {
            showMorePopup(v);
        }
    }

    public static void callShowUnitsPersons(ContactPersonFragment fragment, List list) {
        fragment.showUnitsPersons(list);
    }

    public static int setLoadedPage(ContactPersonFragment fragment, int loadedPage) {
        fragment.loadedPage = loadedPage;
        return loadedPage;
    }

    /**
     * Ranks are 1-based: the index is incremented before use, so the first item in the list is
     * ranked 1.
     */
    private void setRankDescs(List<ContactPersonInfo> list) {
        int index = 0;
        while (index < list.size()) {
            ContactPersonInfo info = list.get(index);
            index++;
            setRankDesc(index, info);
        }
    }

    private void showSortPopup(View v) {
        SortPopup sortPopup = new SortPopup(sortType);
        sortPopup.setOnSortSelectedListener(new SortPopup.OnSortSelectedListener() {
            @Override
            public void onSortSelected(int sortItem) {
                ContactPersonFragment.applySortItem(ContactPersonFragment.this, sortItem);
                ContactPersonFragment.this.setSortChoosing(false);
            }
        });
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // The popup height is the space from the bottom of the anchor view to the bottom of the
        // screen.
        int bottom = location[1] + v.getHeight();
        int height = ScreenUtil.getScreenSize(requireActivity()).getHeight() - bottom;
        PopupWindow window = sortPopup.createPopupWindow(activity, height);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ContactPersonFragment fragment = ContactPersonFragment.this;
                // When the popup closes with no sort chosen, the arrow icon is removed and the
                // sort views are reset. When a sort is active, the down arrow stays.
                if (fragment.sortType != 0) {
                    fragment.sortTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    fragment.sortTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ContactPersonFragment.updateSortViews(ContactPersonFragment.this, true);
                }
            }
        });
        int[] position = sortPopup.getShowPosition(v, window.getContentView());
        // Gravity 8388659 is start and top. The x position is moved 20 px to the left, and the
        // shifted value is also written back into the position array.
        window.showAtLocation(v, 8388659, position[0] -= 20, position[1]);
        setSortChoosing(true);
        // The window is registered with the popup manager so it can be dismissed along with other
        // popups.
        PopupManager.getInstance().register(window);
    }

    public static void callLoadDepts(ContactPersonFragment fragment) {
        fragment.loadDepts();
    }

    public static int getTotalPages(ContactPersonFragment fragment) {
        return fragment.totalPages;
    }

    public static void callRefreshData(ContactPersonFragment fragment) {
        fragment.refreshData();
    }

    public static int setTotalPages(ContactPersonFragment fragment, int totalPages) {
        fragment.totalPages = totalPages;
        return totalPages;
    }

    public static boolean getHasSearchResult(ContactPersonFragment fragment) {
        return fragment.hasSearchResult;
    }

    public static void callUpdateBottomBar(ContactPersonFragment fragment) {
        fragment.updateBottomBar();
    }

    private void changeSortType(int sortItem) {
        sortType = sortItem;
        applySort();
        List<ContactsDepartmentInfo> list = deptList;
        // When department rows head the list, the view jumps to group 1 so the sorted persons come
        // into view. Otherwise it scrolls to the top.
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

    public static boolean callIsSelected(ContactPersonFragment fragment, ContactPersonInfo info) {
        return fragment.isSelected(info);
    }
}
