/*
 * Runs a contact search screen that merges results from the local database with paged server
 * results into one list, displayList, which ContactSearchAdapter renders; in choice mode the user
 * can tick persons and departments and hand them back to the host activity. onAttach reads the
 * argument bundle and configures the adapter, and onActivityCreated binds it to the list.
 * onQueryChanged stores the keyword in keyword15 and takes one of three paths. loadLocalSearch
 * runs a local query in the background, then pulls a server page through a Loader.
 * searchContactsLocal runs a local friends query, then pulls a server page through LiveData in
 * loadPersonPage. searchWithPickConfig first reads fid and fids from PickConfigManager and then
 * picks one of the other two paths. personList and serverRowCount count fetched rows to derive the
 * next page number, currentTask holds the running background job, and clearResults packs
 * selectedPersons and selectedDepts into the result intent.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.R;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import task.BackgroundTaskHandle;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.contacts.api.CareApi;
import app.net2.RetrofitProvider;
import app.social.bean.AttentionItemHolder;
import app.util4.CommonUtils2;
import selection.ContactSelectionCache;
import app.callback2.CallBackHub;

/**
 * Acts as its own list item click listener, its own footer click listener and the adapter's
 * ItemListener, so row taps, footer taps and friend-button taps all land in the methods below.
 */
@NBSInstrumented
public class SearchPersonFragment extends BaseSearchFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, ContactSearchAdapter.ItemListener {

    public NBSTraceUnit _nbs_trace;

    public ContactAllViewModel viewModel;
    public static final String TAG = "SearchPersonFragment";
    /**
     * onLoadFinished destroys the loader with this id, and so does loadContacts before each
     * initLoader, so every request builds a new DataListLoader with fresh arguments instead of
     * reusing the previous one.
     */
    public static final int LOADER_ID_SEARCH = 69;

    public static final int REQUEST_CODE_VALIDATE_FRIEND = 3;
    /**
     * Not final, so onActivityResult compares against whatever value the field holds when the
     * result arrives.
     */
    public static int REQUEST_CODE_PROFILE = 66;
    public static final int REQUEST_CODE_PERSON_DETAIL = 23;
    public static final int REQUEST_CODE_SELECT_PERSON = 0xFF00;
    public static final int REQUEST_CODE_SELECT_DEPT = 0xFF02;
    public static final int REQUEST_CODE_CHAT_INFO = 0xFF01;


    /**
     * Rows per page on both server paths; the next page number is always derived as fetched rows /
     * PAGE_SIZE + 1.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * When the addGroupNewMember2 argument equals this value and choice mode is off, tapping a
     * person or department finishes the activity at once with that item appended to the selection.
     */
    public static int ADD_GROUP_MEMBER_TYPE = 11;
    public static int UNUSED_FLAG = 2046;

    public Activity activity;
    public LoaderManager loaderManager;
    public ContactPersonDao contactRepository;
    public PickConfigManager contactsSettings;
    public ContactDepartmentDao contactDataSource;

    /**
     * Static, so it is shared by every instance and outlives the fragment; onAttach replaces it
     * with the ContactSelectionCache list when that is non-null. Persons whose puid is in it
     * cannot be toggled, and when fromNotice is 1 clearResults appends them to the result.
     */
    public static ArrayList<ContactPersonInfo> sSelectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Synchronized because background tasks fill lists while the UI reads this one; the same
     * instance is handed to the adapter, so a mutation here followed by notifyDataSetChanged is
     * what refreshes the rows. It can hold persons and departments side by side.
     */
    public List<Parcelable> displayList = Collections.synchronizedList(new ArrayList<Parcelable>());
    public SwipeListView listView;
    public ContactSearchAdapter adapter;
    public View loadingView;
    public View reloadView;
    public View footerView;//底部布局
    public boolean showContacts = false;
    public boolean choiceMode = false;

    /**
     * Collects every row the Loader path receives, duplicates included; its size, not the size of
     * displayList, sets the next page in loadContacts.
     */
    public ArrayList<ContactPersonInfo> personList;
    /**
     * The server's allCount from the last Loader response; paging stops once personList reaches
     * it.
     */
    public int totalCount;
    public String contrastFrom;//为"contrast"时不可多选
    public String unitFid;
    public String serviceId;
    public int fromNoticeReceiver;
    public TextView emptyTipView;

    /**
     * At most one background search runs at a time; starting a new one cancels this handle first,
     * so a slow earlier keyword does not append results after a newer search has cleared the list.
     */
    public BackgroundTaskHandle currentTask;
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();

    public int addGroupNewMember2 = 0;
    public int fromNotice = 0;

    public String fid;
    public String fids;
    public int contactSource;
    public int contactSourceExtra;
    public boolean hasFidFilter;
    public boolean hasFidsFilter;

    /**
     * The current query. onQueryChanged sets it and background work reads it, so the search always
     * uses the latest keyword and never a copy.
     */
    public String keyword15;
    public int functionalDept = 0;
    public int showJoinTeam;
    public int fromPick = 0; // 为 1、2 时按选人配置搜索
    public ArrayList<ContactPersonInfo> groupPuidList = new ArrayList<ContactPersonInfo>();//不可重复选择的人员
    /**
     * A copy of the departments selected on entry. The adapter shows them as fixed,
     * toggleDeptSelection refuses to change them, and updateSelectedCount subtracts them from the
     * count.
     */
    public ArrayList<ContactsDepartmentInfo> initialSelectedDepts = new ArrayList<>();
    public int fromCustomized = 0;
    /**
     * The number of server rows fetched on the LiveData path for the current search; it is reset
     * to 0 whenever a new search starts, so paging restarts at page 1.
     */
    private int serverRowCount = 0;

    /**
     * Builds the local list used when showContacts is set and showJoinTeam is 3. Persons found by
     * type come first, sorted for the keyword, and custom contacts are appended after them in the
     * order the DAO returns.
     */
    public final List<Parcelable> loadContactsList() {
        List<Parcelable> listAllContactsList = Collections.synchronizedList(new ArrayList<Parcelable>());
        List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> tmpList = contactRepository.searchPersonsByType(keyword15, false);
        if (tmpList != null && !tmpList.isEmpty()) {
            for (ContactPersonInfo personInfo : tmpList) {
                // The contains check relies on ContactPersonInfo.equals, so repeated entries in
                // the query result are dropped; each kept person is marked type 8.
                if (!personList.contains(personInfo)) {
                    personInfo.setType(8);
                    personList.add(personInfo);
                }
            }
        }
        // Whatever fillDeptDescriptions returns for the collected persons is appended to
        // personList before sorting.
        tmpList = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(personList);
        if (tmpList != null && !tmpList.isEmpty()) {
            personList.addAll(tmpList);
        }
        listAllContactsList.clear();

        // The sort runs before the custom contacts are added, so those entries always stay after
        // the persons.
        UserLoadManager.getInstance(activity).sortPersons(personList, keyword15);

        listAllContactsList.addAll(personList);

        listAllContactsList.addAll(contactDataSource.searchCustomContacts(keyword15));
        return listAllContactsList;
    }

    public static SearchPersonFragment newSearchInstance(String keyword) {
        SearchPersonFragment personFragment = new SearchPersonFragment();
        Bundle args = new Bundle();
        args.putString("kw", keyword);
        personFragment.setArguments(args);
        return personFragment;
    }

    /**
     * Builds the local result for the default search. In choice mode the order is: chat results
     * first, then persons whose puid is not among the chat results, then open departments when
     * functionalDept is 1. Outside choice mode the list is the sorted persons plus matching
     * entries of the customized group.
     */
    public final List<Parcelable> loadSearchContacts() {
        List<Parcelable> listAllContactsList = Collections.synchronizedList(new ArrayList<Parcelable>());
        List<Parcelable> tails = Collections.synchronizedList(new ArrayList<Parcelable>());
        List<ContactPersonInfo> chatInfoList;
        List<ContactPersonInfo> personList = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> tmpList = new ArrayList<ContactPersonInfo>();

        List<ContactPersonInfo> contactList;
        // Under a pick config (fromPick 1 or 2) the local search is limited to the departments in
        // fid and to the uids resolved from it; otherwise a plain keyword search is run.
        if (fromPick != 1 && fromPick != 2) {
            contactList = contactRepository.searchContactsByKeyword(keyword15);
        } else {
            contactList = contactRepository.searchPersonsInDeptList(keyword15, true
                    , 1
                    , fid
                    , buildUidsFromFids(fid));
        }
        LogFacade.createWriter().logger().info(TAG, "loadSearchContact = " + keyword15 + " ;size" + (contactList == null ? 0 : contactList.size()));
        // Pick-config results are used as they are; all other results go through
        // fillDeptDescriptions, and a null return from it leaves personList empty.
        if ((fromPick == 1 || fromPick == 2)
                && contactList != null) {
            tmpList.addAll(contactList);
        } else {
            tmpList = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(contactList);
        }

        if (tmpList != null && !tmpList.isEmpty()) {
            personList.addAll(tmpList);
        }

        UserLoadManager.getInstance(activity).sortPersons(personList, keyword15);

        if (!choiceMode) {
            // The customized group is skipped only for the forward source when the account fid is
            // the string "0"; every other case merges it.
            if (!(contactSource == CommonConstants.SOURCE_FORWARD
                    && TextUtils.equals("0", AccountManager.getInstance().getAccount().getFid()))) {
                // 加入“自定义”分组中匹配关键字的联系人
                List<ContactPersonInfo> customized = PersonGroupDataManager.getInstance(getContext()).getNamedContacts(1);
                if (customized != null && !customized.isEmpty()) {
                    // The customized entries are sorted by pinyin here and appended after the
                    // already sorted persons, so they keep their own order at the end of the list.
                    sortByPinyin(customized);
                }

                for (ContactPersonInfo customizedPerson : customized) {
                    // An entry is added only if its name, pinyin, or (for keywords longer than
                    // three characters) phone or email contains the keyword, and it is not already
                    // present by equals. Added entries are marked type 14.
                    if (matchesKeyword(customizedPerson, keyword15) && !personList.contains(customizedPerson)) {
                        customizedPerson.setType(14);
                        personList.add(customizedPerson);
                    }
                }
            }

            chatInfoList = null;
        } else {
            // Choice mode asks the chat callback for matching contacts; these are placed at the
            // top of the list further down.
            chatInfoList = CallBackHub.getChatCallBack().searchContacts(activity, keyword15);
            LogFacade.createWriter().logger().info(TAG, "loadSearchContact = " + keyword15 + " ;chatInfoList size" + (chatInfoList == null ? 0 : chatInfoList.size()));
        }
        listAllContactsList.clear();

        int contActSize = personList.size();
        int chatSize = (chatInfoList == null || chatInfoList.isEmpty()) ? 0 : chatInfoList.size();

        // Persons already present among the chat results, matched by puid, are dropped so they
        // show only once. Example: persons [A,B,C] and chat [B] give tails [A,C], and after the
        // prepend below the final list is [B,A,C].
        if (chatSize > 0) {
            for (int i = 0; i < contActSize; i++) {
                ContactPersonInfo person = personList.get(i);
                boolean containsSimiChat = false;
                for (int j = 0; j < chatSize; j++) {
                    if (chatInfoList.get(j) instanceof ContactPersonInfo) {
                        if (TextUtils.equals(chatInfoList.get(j).getPuid(), person.getPuid())) {
                            containsSimiChat = true;
                            break;
                        }
                    }
                }
                if (!containsSimiChat) {
                    tails.add(personList.get(i));
                }
            }
            listAllContactsList.addAll(tails);
        } else {
            listAllContactsList.addAll(personList);
        }

        // Open departments matching the keyword are appended after the persons only when
        // functionalDept is 1.
        if (functionalDept == 1) {
            listAllContactsList.addAll(contactDataSource.searchOpenContacts(keyword15));
        }

        // The chat results are inserted at index 0 so they lead the list; outside choice mode
        // chatInfoList is null and nothing is inserted.
        if (chatInfoList != null && choiceMode) {
            listAllContactsList.addAll(0, chatInfoList);
        }
        LogFacade.createWriter().logger().info(TAG, "loadSearchContact = " + keyword15 + " ;listResult size" + (listAllContactsList == null ? 0 : listAllContactsList.size()));
        return listAllContactsList;
    }


    @Override
    public void onAttach(Activity activity) {
        // Everything the fragment needs is prepared here, before onActivityCreated binds the
        // adapter to the list and before any search can run.
        super.onAttach(activity);
        this.activity = activity;
        viewModel = new ViewModelProvider(this).get(ContactAllViewModel.class);
        loaderManager = getLoaderManager();
        contactRepository = ContactPersonDao.getInstance(activity);
        contactsSettings = PickConfigManager.getInstance(activity);
        contactDataSource = ContactDepartmentDao.getInstance(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is "choiceModel"; a missing key, or a missing bundle, leaves choice mode
            // off.
            choiceMode = bundle.getBoolean("choiceModel", false);
            showContacts = bundle.getBoolean("showContacts", false);
            ArrayList<ContactPersonInfo> selectedPersons = bundle.getParcelableArrayList("selectedItems");
            ArrayList<ContactsDepartmentInfo> selectedDepts = bundle.getParcelableArrayList("selectedDeptItems");
            addGroupNewMember2 = bundle.getInt("AddGroupNewMember2Activity", 0);
            // With a bundle present contrastFrom defaults to ""; without one it stays null. It is
            // read only in choice mode, which needs a bundle.
            contrastFrom = bundle.getString("contrastFrom", "");
            unitFid = bundle.getString("unitFid", "");
            serviceId = bundle.getString("serviceId", "");
            fromNoticeReceiver = bundle.getInt("fromNoticeReceiver", 0);
            // Absent lists keep the empty defaults. initialSelectedDepts gets a copy of the
            // entries, so later changes to selectedDepts do not move the fixed set.
            if (selectedPersons != null) {
                this.selectedPersons = selectedPersons;
            }
            if (selectedDepts != null) {
                this.selectedDepts = selectedDepts;
                initialSelectedDepts.addAll(selectedDepts);
            }
            contactSource = bundle.getInt(CommonConstants.KEY_CONTACT_SOURCE);
            contactSourceExtra = bundle.getInt(CommonConstants.KEY_CONTACT_SOURCE_EXTRA);
            fromNotice = bundle.getInt("fromNotice", 0);
            functionalDept = bundle.getInt("functionalDept", 0);
            fromCustomized = bundle.getInt("from_customized", 0);
            showJoinTeam = bundle.getInt("showJoinTeam", 0);
            fromPick = bundle.getInt("fromPick", 0);
            // A missing key replaces the empty default with null; every later use checks for null
            // first.
            groupPuidList = bundle.getParcelableArrayList("groupPuidList");
        }

        this.personList = new ArrayList<ContactPersonInfo>();

        adapter = new ContactSearchAdapter(getActivity(), displayList);
        // keyword15 is normally still null at this point; onQueryChanged sets the real keyword
        // later.
        adapter.setKeyword(keyword15);
        adapter.setCustomizedChoose(isFromChooseActivity());
        adapter.setShowContacts(true);
        adapter.setShowJoinTeam(showJoinTeam);
        if (choiceMode) {
            // The value "contrast" keeps the adapter out of multi-select even though choice mode
            // is on for this fragment.
            if (contrastFrom.equals("contrast")) {
                adapter.setChoiceMode(false);
            } else {
                adapter.setChoiceMode(choiceMode);
            }
            adapter.setSelectedPersons(this.selectedPersons);
            adapter.setSelectedDepts(this.selectedDepts);
            ArrayList<ContactPersonInfo> tmpPersonList = ContactSelectionCache.getSelectedPersons(true);
            if (tmpPersonList != null) {
                sSelectedPersons = tmpPersonList;
            }

            // The adapter shows groupPuidList as the fixed persons only while sSelectedPersons is
            // empty; otherwise sSelectedPersons is used. togglePersonSelection still locks the
            // entries of both lists.
            if (sSelectedPersons.size() == 0 && groupPuidList != null && groupPuidList.size() > 0) {
                adapter.setSelectedFixedPersons(groupPuidList);
            } else {
                adapter.setSelectedFixedPersons(sSelectedPersons);
            }
            // Departments selected on entry are shown as fixed, matching the guard in
            // toggleDeptSelection.
            adapter.setSelectedFixedDepts(initialSelectedDepts);
        }
        adapter.setItemListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment", container);
        // The super result is ignored; the fragment inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.elnoren.study.contacts.R.layout.fragment_search_person, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter was built in onAttach, so it exists before it is bound to the list here.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Without showContacts a server page is requested at once with the current keyword15. With
        // showContacts the list waits for a query and shows a footer instead.
        if (!showContacts) {
            loadContacts();
        } else {
            createFooterView(activity);
            listView.onRefreshComplete();
            listView.addFooterView(footerView);
            // Outside the choose activity, paging stays off until the footer is tapped; onClick
            // installs the listener again.
            if (!isFromChooseActivity()) {
                listView.setLoadNextPageListener(null);
            }
            footerView.setOnClickListener(this);
        }
        // Shows the count of selections passed in through the arguments before the user changes
        // anything.
        updateSelectedCount();
    }

    public void createFooterView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_footer_conversation_search, null);
        footerView = v;
    }

    public final void initViews(View view) {
        listView = (SwipeListView) view.findViewById(com.elnoren.study.contacts.R.id.listView);
        listView.setOnItemClickListener(this);
        loadingView = view.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        reloadView = view.findViewById(com.elnoren.study.contacts.R.id.viewReload);
        emptyTipView = (TextView) view.findViewById(com.elnoren.study.contacts.R.id.tvNoDataTip);
        emptyTipView.setText(R.string.common_no_search_result);
        reloadView.setOnClickListener(this);
        // Reaching the end of the list requests the next page; loadContacts derives the page from
        // rows already fetched.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadContacts();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard as soon as the user starts scrolling or flinging the
                // results.
                if (scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * True when the from_customized argument equals
     * ChooseContactsPersonnelActivity.maxSelectCount; the default 0 matches only if that value is
     * 0 too.
     */
    public final boolean isFromChooseActivity() {
        return fromCustomized == ChooseContactsPersonnelActivity.maxSelectCount;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
    }

    @Override
    public void onQueryChanged(String query) {
        // An empty query is ignored, so the previous results stay on screen.
        if (!TextUtils.isEmpty(query)) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            keyword15 = query;
            adapter.setKeyword(query);
            // A pick config (fromPick 1 or 2) has its own route. Otherwise the choose activity
            // clears the list and searches friends plus unit persons, and every other case runs
            // the local search followed by the Loader page.
            if (fromPick != 1 && fromPick != 2) {
                if (isFromChooseActivity()) {
                    if (displayList != null) {
                        displayList.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.removeFooterView(footerView);
                    searchContactsLocal();
                } else {
                    loadLocalSearch();
                }
            } else {
                searchWithPickConfig();
            }
        }
    }

    /**
     * 按选人配置中的 fid 和 fids 决定搜索方式
     */
    public final void searchWithPickConfig() {
        // fromPick 1 reads the notice settings and 2 the mail settings. In both, fid filters local
        // departments and fids filters the structure search on the server.
        if (fromPick == 1) {
            fid = contactsSettings.getNoticeContactFids();
            fids = contactsSettings.getNoticeStructureFids();
        } else if (fromPick == 2) {
            fid = contactsSettings.getMailContactFids();
            fids = contactsSettings.getMailStructureFids();
        }
        // These flags are only ever set to true here; they decide the route below and whether
        // mergeSelectedPersons acts after a server page.
        if (!StringUtils3.isBlank(fid)) {
            hasFidFilter = true;
        }
        if (!StringUtils3.isBlank(fids)) {
            hasFidsFilter = true;
        }
        // With both filters the server search runs and mergeSelectedPersons merges local
        // department matches into the result. With only fid the local search runs, and with only
        // fids the server search runs. With neither, no search starts.
        if (hasFidFilter && hasFidsFilter) {
            displayList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            searchContactsLocal();
        } else if (hasFidFilter) {
            loadLocalSearch();
        } else if (hasFidsFilter) {
            if (displayList != null) {
                displayList.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            listView.removeFooterView(footerView);
            searchContactsLocal();
        }
    }

    /**
     * Starts a fresh search: it clears both lists and the server row count, then loads local
     * matches in the background. When the device is online it then requests the first server page
     * through loadContacts.
     */
    public final void loadLocalSearch() {
        personList.clear();
        displayList.clear();
        serverRowCount = 0;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        listView.removeFooterView(footerView);
        listView.onRefreshComplete();
        // 需要关键字且关键字为空时不进行查找
        if (showContacts && TextUtils.isEmpty(keyword15)) {
            return;
        }
        if (currentTask != null && !currentTask.isCanceled()) {
            currentTask.cancel();
        }
        currentTask = JobFactory.createBatchJob()
                .submit(new BackgroundWork<List<Parcelable>>() {
                    @Override
                    public List<Parcelable> doInBackground() {
                        // Without showContacts the background work returns null, so only server
                        // rows appear.
                        if (showContacts) {
                            if (showJoinTeam == 3) {
                                return loadContactsList();
                            }
                            return loadSearchContacts();
                        }
                        return null;
                    }
                });
        currentTask.enqueue(new TaskCallback<List<Parcelable>>() {
                    @Override
                    public void onComplete(List<Parcelable> pParcelables) {
                        if (pParcelables != null && !pParcelables.isEmpty()) {
                            displayList.addAll(pParcelables);
                        }
                        // Offline, only the local matches are shown and the empty tip appears when
                        // there are none.
                        if (!CommonUtils2.isNetworkAvailable(activity)) {
                            loadingView.setVisibility(View.GONE);
                            if (displayList.isEmpty()) {
                                emptyTipView.setVisibility(View.VISIBLE);
                                emptyTipView.setText(R.string.common_no_search_result);
                            } else {
                                emptyTipView.setVisibility(View.GONE);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Online, loadContacts appends the server page. The local rows already
                            // in displayList are what addPersonsToList deduplicates against, and
                            // the adapter refreshes there.
                            loadContacts();
                        }

                    }

                    // Any failure of the local query ends the search with the no-result tip.
                    @Override
                    public void onError(Throwable pThrowable) {
                        loadingView.setVisibility(View.GONE);
                        emptyTipView.setVisibility(View.VISIBLE);
                        emptyTipView.setText(R.string.common_no_search_result);
                    }
                });

    }

    public final void searchContactsLocal() {
        // Resetting the counter makes loadPersonPage request page 1. displayList is not cleared
        // here; the callers clear it beforehand.
        serverRowCount = 0;
        if (currentTask != null && !currentTask.isCanceled()) {
            currentTask.cancel();
        }

        currentTask = JobFactory.createBatchJob().submit(new BackgroundWork<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                List<ContactPersonInfo> contactList = null;
                // Friends are searched locally only when fromNotice is 1 and fromNoticeReceiver is
                // not 1; otherwise the list is null and server rows are added without
                // deduplication.
                if (fromNotice == 1 && fromNoticeReceiver != 1) {
                    contactList = contactRepository.searchFriendsByKeyword(keyword15);
                }
                return contactList;
            }
        });
        currentTask.enqueue(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> personInfoList) {

                if (personInfoList != null && !personInfoList.isEmpty()) {
                    displayList.addAll(personInfoList);
                }
                // The local list is passed on so server rows with the same puid are skipped.
                loadPersonPage(keyword15, personInfoList);
            }

            @Override
            public void onError(Throwable pThrowable) {
                loadingView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.VISIBLE);
                emptyTipView.setText(R.string.common_no_search_result);
            }
        });

    }

    /**
     * 加载服务端的人员
     */
    public final void loadPersonPage(String keyword, List<ContactPersonInfo> existsContacts) {
        // 需要关键字且关键字为空时不进行查找
        if (showContacts && TextUtils.isEmpty(keyword15)) {
            // In showContacts mode an empty keyword returns before any request, leaving
            // loadingView as the caller set it.
            return;
        }
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Page number is derived from how many server rows this search has fetched: with 40
        // fetched rows and PAGE_SIZE 20 the next request is page 3.
        final int page = (serverRowCount / PAGE_SIZE) + 1;
        String sourceType = "" + serviceId;

        //选择不同的数据时替换不同的接口
        final LiveData<TMsgList2<TList<ContactPersonInfo>>> liveData;
        // The default route searches unit persons through the view model; a pick config uses the
        // structure search in searchPersonsRemote instead.
        if (fromPick != 1 && fromPick != 2) {
            liveData = viewModel.searchUnitPersons(unitFid, "", keyword, page, PAGE_SIZE, sourceType);
        } else {
            liveData = searchPersonsRemote(page);
        }
        // The observer is tied to the view lifecycle, so a response that arrives after the view is
        // destroyed is not delivered. Each call observes a new LiveData.
        liveData.observe(getViewLifecycleOwner(), new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> msgList2) {
                // Only result 1 counts as success. A null value, which searchPersonsRemote posts
                // on failure, skips straight to hiding the loading indicators.
                if (msgList2 != null && msgList2.getResult() == 1) {
                    if (msgList2.getData() != null && !msgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> contacts = msgList2.getData().getList();
                        // Counts the raw server rows, including any skipped as duplicates below,
                        // so the next page number follows the server's pagination.
                        serverRowCount += contacts.size();

                        preparePhotoUrls(contacts);

                        // Without local rows the page is sorted for the keyword. With local rows,
                        // server rows are appended in server order and those with a puid already
                        // in the local list are skipped.
                        if (existsContacts == null || existsContacts.isEmpty()) {
                            UserLoadManager.getInstance(getContext()).sortPersons(contacts, keyword);//重新适配名字排序
                            displayList.addAll(contacts);
                        } else {
                            //去除重复的联系人
                            boolean repeat;
                            for (ContactPersonInfo contact : contacts) {
                                repeat = false;
                                for (ContactPersonInfo contactPersonInfo : existsContacts) {
                                    if (TextUtils.equals(contactPersonInfo.getPuid(), contact.getPuid())) {
                                        repeat = true;
                                        break;
                                    }
                                }
                                if (!repeat) {
                                    displayList.add(contact);
                                }
                            }
                        }

                    }
                    // Runs after each page and changes displayList only when both pick-config
                    // filters are set.
                    mergeSelectedPersons();
                    onListUpdated(displayList);
                    if (adapter != null) {
                        adapter.setDataList(displayList);
                        adapter.notifyDataSetChanged();
                    }

                    // A missing data block counts as no pages. When page
                    // reaches the server's page count, paging stops and the footer is marked
                    // finished after a short delay.
                    int pageCount = msgList2.getData() != null ? msgList2.getData().getPageCount() : 0;
                    if (page >= pageCount) {
                        listView.setHasMoreData(false);
                        // The footer is marked finished 120 ms later, after the list has laid out
                        // the new rows.
                        new Handler().postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                listView.updateFooterTip(true, null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 120);
                    } else {
                        listView.setHasMoreData(true);
                    }
                    if (displayList.isEmpty()) {
                        emptyTipView.setVisibility(View.VISIBLE);
                        emptyTipView.setText(R.string.common_no_search_result);
                    } else {
                        emptyTipView.setVisibility(View.GONE);
                    }

                }
                // Runs for every emitted value, success or not, so the spinner and the
                // pull-to-refresh state always end.
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                listView.hideFooterTip();
            }
        });
    }

    public final void openPersonDetail(final ContactPersonInfo personInfo) {
        // Without arguments the card is not opened at all. Otherwise the bundle is forwarded and
        // the result arrives in onActivityResult under REQUEST_CODE_PERSON_DETAIL.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        CallBackHub.getForwardCallBack()
                .openContactCard(getActivity(),
                        this,
                        personInfo,
                        bundle,
                        REQUEST_CODE_PERSON_DETAIL);
    }

    /**
     * Name, full pinyin and simple pinyin are always checked. Phone and email are checked only for
     * keywords of four or more characters: "138" never matches a phone, while "1380" can. Matching
     * is case-sensitive.
     */
    public boolean matchesKeyword(ContactPersonInfo personInfo, String keyword) {
        if (containsKeyword(personInfo.getName(), keyword)) {
            return true;
        }
        if (containsKeyword(personInfo.getFullpinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(personInfo.getSimplepinyin(), keyword)) {
            return true;
        }
        if (keyword.length() > 3) {
            if (containsKeyword(personInfo.getPhone(), keyword)) {
                return true;
            }
            if (containsKeyword(personInfo.getEmail(), keyword)) {
                return true;
            }
        }
        return false;
    }

    public final boolean containsKeyword(String name, String keyword) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Only the candidate loses its spaces, not the keyword: "Li Ming" matches "LiM" but not
        // "Li M".
        if (name.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    public final void loadContacts() {
        if (isFromChooseActivity()) {
            // The choose activity pages through the LiveData path with no local list to
            // deduplicate against; every other case uses the Loader.
            loadPersonPage(keyword15, null);
        } else {
            // initLoader would return the existing loader with its old url, so the loader is
            // destroyed first to force a new request with this page.
            loaderManager.destroyLoader(LOADER_ID_SEARCH);
            if (adapter.getCount() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            }
            reloadView.setVisibility(View.GONE);
            // Clears the retry listener that a failed load may have installed.
            reloadView.setOnClickListener(null);
            // Example: 40 rows in personList with PAGE_SIZE 20 requests page 3.
            int page = (personList.size() / PAGE_SIZE) + 1;
            String url = ApiUrls.searchUserWithCountUrl(keyword15, page, PAGE_SIZE);
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("url", url);
            loaderManager.initLoader(LOADER_ID_SEARCH, loaderArgs, new ContactLoaderCallbacks());
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment", this);
        super.onStart();
        // Registered only between onStart and onStop, so updateFollowState runs only while the
        // fragment is started.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed friend validation only redraws the rows; a profile return redraws them
        // whatever the result code.
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_PROFILE) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_PERSON_DETAIL) {
            // A successful detail screen finishes the host activity with RESULT_OK and an empty
            // intent.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CODE_CHAT_INFO) {
            // Successful chat-info results are handed to the forward callback for handling.
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack()
                        .handleActivityResult(requestCode,
                                resultCode,
                                data);
            }
        }

    }

    /** EventBus Subscribe */
    @Subscribe
    public void updateFollowState(AttentionItemHolder itemHolder) {
        // Any posted AttentionItemHolder redraws the visible rows so follow states update; the
        // event's contents are not read.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the server pages for loadContacts; the page number is already encoded in the url
     * argument.
     */
    public final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID_SEARCH is served; any other id yields no loader.
            if (id == LOADER_ID_SEARCH) {
                return new DataListLoader<ContactPersonInfo>(activity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // Destroyed as soon as data arrives, so the next loadContacts always creates a new
            // loader.
            loaderManager.destroyLoader(LOADER_ID_SEARCH);
            if (data.getResult() == 1) {
                totalCount = data.getData().getAllCount();
                // On the first page the adapter is pointed at displayList, which the local search
                // may have partly filled already.
                if (personList.isEmpty()) {
                    adapter.setDataList(displayList);
                }

                addPersonsToList(data.getData().getList());
                adapter.notifyDataSetChanged();
                // Paging stops once the accumulated rows reach the server's total; the footer is
                // marked finished 150 ms later.
                if (personList.size() >= totalCount) {
                    listView.setHasMoreData(false);
                    new Handler().postDelayed(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            listView.updateFooterTip(true, null);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    }, 150);
                } else {
                    listView.setHasMoreData(true);
                }
                if (displayList.isEmpty()) {
                    emptyTipView.setVisibility(View.VISIBLE);
                    emptyTipView.setText(R.string.common_no_search_result);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            } else {
                // The retry view appears only when nothing is shown; a failure with rows already
                // on screen just shows a toast with the server message or a fixed fallback text.
                if (displayList.isEmpty()) {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSActionInstrumentation.onClickEventEnter(view);
                            loadContacts();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }

                String msg = data.getErrorMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "加载失败";
                }
                CxToast.makeText(getActivity(), msg).show();
            }
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            listView.hideFooterTip();
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }

    }

    /**
     * Every fetched row goes into personList so page counting stays in step with the server, but
     * only rows not already shown are added to displayList and saved locally. Example: if
     * displayList already holds puid P, a fetched row with puid P is counted but not shown again.
     */
    public final void addPersonsToList(List<ContactPersonInfo> persons) {
        personList.addAll(persons);
        boolean repeat;
        for (ContactPersonInfo contact : persons) {
            repeat = false;
            for (Parcelable parcelable : displayList) {
                if (!(parcelable instanceof ContactPersonInfo)) {
                    continue;
                }
                ContactPersonInfo contactPersonInfo = (ContactPersonInfo) parcelable;

                // 两边都有 puid 时按 puid 比较，否则按 uid 比较
                if (!TextUtils.isEmpty(contact.getPuid()) && !TextUtils.isEmpty(contactPersonInfo.getPuid())) {
                    if (TextUtils.equals(contact.getPuid(), contactPersonInfo.getPuid())) {
                        repeat = true;
                        break;
                    }
                } else if (!TextUtils.isEmpty(contact.getUid()) && !TextUtils.isEmpty(contactPersonInfo.getUid())) {
                    if (TextUtils.equals(contact.getUid(), contactPersonInfo.getUid())) {
                        repeat = true;
                        break;
                    }
                }

            }
            // Every fetched row is marked type 11, including the duplicates that are not shown.
            contact.setType(11);
            if (!repeat) {
                displayList.add(contact);
                if (contactRepository != null) {
                    contactRepository.saveOrUpdatePerson(contact);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The row comes from the list's own lookup, so positions shifted by footer or refresh
        // views still resolve to the right item.
        Parcelable obj = (Parcelable) parent.getItemAtPosition(position);
        if (obj instanceof ContactPersonInfo) {
            ContactPersonInfo personInfo = (ContactPersonInfo) obj;

            if (personInfo == null) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // The order of checks matters: the forward source always opens the card, then choice
            // mode toggles, then add-member mode returns at once, and otherwise the chat profile
            // opens.
            if (contactSource == CommonConstants.SOURCE_FORWARD) {
                openPersonDetail(personInfo);
            } else if (choiceMode) {
                // In choice mode each person row view is expected to be a FriendItemView; its
                // checkbox is what the toggle reads and flips.
                FriendItemView friendItemView = (FriendItemView) view;
                togglePersonSelection(personInfo, friendItemView);
            } else if (addGroupNewMember2 == ADD_GROUP_MEMBER_TYPE) {
                Intent intent = new Intent();
                selectedPersons.add(personInfo);
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                CallBackHub.getUserProfileCallBack()
                        .openChatForResult(getActivity(),
                                this,
                                personInfo.getUid(),
                                personInfo.getPuid(),
                                REQUEST_CODE_PROFILE);
            }
            clearSelection();
        } else if (obj instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo contactsDepartmentInfo = (ContactsDepartmentInfo) obj;
            // Departments react only in choice mode or add-member mode; any other tap on a
            // department does nothing.
            if (choiceMode) {
                FriendItemView friendItemView = (FriendItemView) view;
                toggleDeptSelection(contactsDepartmentInfo, friendItemView);
            } else if (addGroupNewMember2 == ADD_GROUP_MEMBER_TYPE) {
                Intent intent = new Intent();
                selectedDepts.add(contactsDepartmentInfo);
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Tapping the footer turns paging back on, which showContacts mode disables in
        // onActivityCreated, and loads the next page right away.
        if (view == footerView) {
            listView.removeFooterView(footerView);
            listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
                @Override
                public void onLoadNextPage() {
                    loadContacts();
                }
            });
            listView.setHasMoreData(true);
            loadContacts();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFriendAction(ContactPersonInfo personInfo, boolean toAdd) {
        // The flag passed is the inverse of toAdd.
        ValidateFriendActivity.startWithAccount(activity, REQUEST_CODE_VALIDATE_FRIEND, personInfo.getUid(), personInfo.getPuid(), !toAdd);
    }

    public final void toggleDeptSelection(ContactsDepartmentInfo contactsDepartmentInfo, FriendItemView friendItemView) {
        if (choiceMode) {
            // Departments selected on entry are locked: tapping them changes nothing.
            if (initialSelectedDepts != null && initialSelectedDepts.size() > 0) {
                for (int k = 0; k < initialSelectedDepts.size(); k++) {
                    if (TextUtils.equals(contactsDepartmentInfo.getId(), initialSelectedDepts.get(k).getId())) {
                        return;
                    }
                }
            }
            // The checkbox state, not the selection list, decides the direction. Unchecking
            // removes the first department with the same id; checking appends without a duplicate
            // check.
            if (friendItemView.checkBox.isChecked()) {
                friendItemView.checkBox.setChecked(false);
                friendItemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int t = 0; t < selectedDepts.size(); t++) {
                    ContactsDepartmentInfo selectedPerson = selectedDepts.get(t);
                    if (contactsDepartmentInfo.getId().equals(selectedPerson.getId())) {
                        selectedDepts.remove(t);
                        break;
                    }
                }
            } else {
                friendItemView.checkBox.setChecked(true);
                selectedDepts.add(contactsDepartmentInfo);
                friendItemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            }
            updateSelectedCount();
        }

    }

    public final void togglePersonSelection(ContactPersonInfo contactPersonInfo, FriendItemView friendItemView) {
        if (choiceMode) {

            // Persons whose puid is in sSelectedPersons or groupPuidList are locked and cannot be
            // toggled.
            if (sSelectedPersons != null && sSelectedPersons.size() > 0) {
                for (int k = 0; k < sSelectedPersons.size(); k++) {
                    if (TextUtils.equals(contactPersonInfo.getPuid(), sSelectedPersons.get(k).getPuid())) {
                        return;
                    }
                }
            }
            if (groupPuidList != null && groupPuidList.size() > 0) {
                for (int k = 0; k < groupPuidList.size(); k++) {
                    if (TextUtils.equals(contactPersonInfo.getPuid(), groupPuidList.get(k).getPuid())) {
                        return;
                    }
                }
            }
            // Unchecking removes the first selected entry that matches by puid, falling back to
            // uid when a puid is missing. Checking appends the person.
            if (friendItemView.checkBox.isChecked()) {
                friendItemView.checkBox.setChecked(false);
                friendItemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int t = 0; t < selectedPersons.size(); t++) {
                    ContactPersonInfo selectedPerson = selectedPersons.get(t);
                    // 两边都有 puid 时按 puid 比较，否则按 uid 比较
                    if (!TextUtils.isEmpty(contactPersonInfo.getPuid()) && !TextUtils.isEmpty(selectedPerson.getPuid())) {
                        if (TextUtils.equals(contactPersonInfo.getPuid(), selectedPerson.getPuid())) {
                            selectedPersons.remove(t);
                            break;
                        }
                    } else if (!TextUtils.isEmpty(contactPersonInfo.getUid()) && !TextUtils.isEmpty(selectedPerson.getUid())) {
                        if (contactPersonInfo.getUid().equals(selectedPerson.getUid())) {
                            selectedPersons.remove(t);
                            break;
                        }
                    }
                }
            } else {
                friendItemView.checkBox.setChecked(true);
                selectedPersons.add(contactPersonInfo);
                friendItemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            }
            updateSelectedCount();
        }

    }

    public final void updateSelectedCount() {
        // Departments selected on entry are excluded from the count. Example: 2 persons and 3
        // departments, 1 of them from entry, shows 4.
        if (selectedPersons != null && selectedDepts != null && choiceMode) {
            if (selectedDepts != null && selectedDepts.size() > 0) {
                updateSubmitButton(null, selectedPersons.size() + selectedDepts.size() - initialSelectedDepts.size());
            } else {
                updateSubmitButton(null, selectedPersons.size());
            }
        }
    }

    /**
     * 返回选中的人员和部门
     */

    @Override
    public void clearResults() {
        // With functionalDept 1 both lists are returned even when empty. Under fromNotice the
        // static preselected persons are appended without a duplicate check, and entry departments
        // are added back only if missing by equals.
        if (functionalDept == 1) {
            if (fromNotice == 1) {
                if (sSelectedPersons != null && sSelectedPersons.size() > 0) {
                    for (ContactPersonInfo selectedPerson : sSelectedPersons) {
                        this.selectedPersons.add(selectedPerson);
                    }
                }
                if (initialSelectedDepts != null && initialSelectedDepts.size() > 0) {
                    for (ContactsDepartmentInfo cursor : initialSelectedDepts) {
                        if (!selectedDepts.contains(cursor)) {
                            selectedDepts.add(cursor);
                        }
                    }
                }
            }


            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            // Every other case requires at least one person and returns only persons; an empty
            // selection shows a toast and the activity stays open.
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                CxToast.makeText(getActivity(), "至少选中一个要添加的人").show();
                return;
            }
            if (fromNotice == 1) {
                if (sSelectedPersons != null && sSelectedPersons.size() > 0) {
                    for (ContactPersonInfo selectedPerson : sSelectedPersons) {
                        this.selectedPersons.add(selectedPerson);
                    }
                }
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * 列表中已有该联系人时返回 true；已有的一项没有 puid 时，用传入的联系人替换它。
     */
    public final boolean replaceExistingPerson(List<ContactPersonInfo> contactList, ContactPersonInfo contactPersonInfo) {
        // indexOf uses ContactPersonInfo.equals. A replacement keeps the old entry's lastReadTime
        // and type and the same position.
        int existingIndex = contactList.indexOf(contactPersonInfo);
        if (existingIndex > -1) {

            ContactPersonInfo existingPerson = contactList.get(existingIndex);
            if (!TextUtils.isEmpty(existingPerson.getPuid())) {
                return true;
            }
            contactList.remove(existingIndex);
            contactPersonInfo.setLastReadTime(existingPerson.getLastReadTime());
            contactPersonInfo.setType(existingPerson.getType());
            contactList.add(existingIndex, contactPersonInfo);
            return true;
        }
        return false;
    }

    /**
     * 数据加载完成后被回调的钩子
     */
    public final void onListUpdated(List<Parcelable> personInfoList) {
    }


    /**
     * Acts only when both pick-config filters are set. It reruns the local department search, puts
     * those rows first, appends the shown rows whose puid is not among them, then sorts the whole
     * list for the keyword.
     */
    public final void mergeSelectedPersons() {
        if (hasFidFilter && hasFidsFilter) {
            List<ContactPersonInfo> contactList = contactRepository.searchPersonsInDeptList(keyword15, true
                    , 1
                    , fid
                    , buildUidsFromFids(fid));
            List<ContactPersonInfo> deptSearchList = new ArrayList<>();
            if ((fromPick == 1 || fromPick == 2)
                    && contactList != null) {
                deptSearchList.addAll(contactList);
            } else {
                deptSearchList = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(contactList);
            }

            List<ContactPersonInfo> finalResultList = new ArrayList<>();
            List<Parcelable> srcPersonList = new ArrayList<>();
            srcPersonList.addAll(displayList);
            boolean repeat;
            List<ContactPersonInfo> resultData = new ArrayList<>();
            if (deptSearchList != null && !deptSearchList.isEmpty()) {
                resultData.addAll(deptSearchList);
                finalResultList.addAll(deptSearchList);
            }
            for (Parcelable parcelable : srcPersonList) {
                // Every shown entry is cast to ContactPersonInfo, so this path relies on
                // displayList holding only persons.
                ContactPersonInfo srcPerson = (ContactPersonInfo) parcelable;
                repeat = false;
                for (ContactPersonInfo contactPersonInfo : resultData) {
                    if (TextUtils.equals(contactPersonInfo.getPuid(), srcPerson.getPuid())) {
                        repeat = true;
                        break;
                    }
                }
                if (!repeat) {
                    finalResultList.add(srcPerson);
                }
            }
            displayList.clear();
            UserLoadManager.getInstance(getContext()).sortPersons(finalResultList, keyword15);//重新适配名字排序
            displayList.addAll(finalResultList);
        }
    }

    public final LiveData<TMsgList2<TList<ContactPersonInfo>>> searchPersonsRemote(int page) {
        // Used as a plain holder that loadPersonPage observes; postValue is used because Retrofit
        // callbacks may arrive off the main thread.
        final MediatorLiveData<TMsgList2<TList<ContactPersonInfo>>> liveData = new MediatorLiveData<>();
        Map<String, String> map = new HashMap<>();
        map.put("fid", "");
        map.put("fids", fids);
        // Only fids, the account's puid, the keyword, the page and searchMode carry values; the
        // other keys are sent empty.
        map.put("puid", AccountManager.getInstance().getAccount().getPuid());
        map.put("keyword", keyword15);
        map.put("deptId", "");
        map.put("includeSub", "");
        map.put("queryVisible", "");
        map.put("page", Integer.toString(page));
        map.put("serviceId", "");
        map.put("searchMode", "1");
        map.put("scrollId", "");
        // Page size is not sent; failures and responses that are not successful post null.
        RetrofitProvider.createTokenRetrofit("https://structure.example/")
                .create(CareApi.class)
                .searchRosterUsersForClient(map)
                .enqueue(new Callback<TMsgList2<TList<ContactPersonInfo>>>() {
                    @Override
                    public void onFailure(Call<TMsgList2<TList<ContactPersonInfo>>> call, Throwable t) {
                        liveData.postValue(null);
                    }

                    @Override
                    public void onResponse(Call<TMsgList2<TList<ContactPersonInfo>>> call, Response<TMsgList2<TList<ContactPersonInfo>>> response) {
                        if (response.isSuccessful()) {
                            liveData.postValue(response.body());
                        } else {
                            liveData.postValue(null);
                        }

                    }
                });
        return liveData;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void sortByPinyin(List<ContactPersonInfo> list) {
        // Orders by full pinyin, then by name. A null on either side skips that key, and equal or
        // missing keys give 0.
        Collections.sort(list, new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                if (o1.getFullpinyin() != null && o2.getFullpinyin() != null
                        && o1.getFullpinyin().compareTo(o2.getFullpinyin()) != 0) {
                    // The comparison result is collapsed to +1 or -1, which keeps the order
                    // unchanged.
                    return o1.getFullpinyin().compareTo(o2.getFullpinyin()) >= 0 ? 1 : -1;
                }
                if (o1.getName() != null && o2.getName() != null
                        && o1.getName().compareTo(o2.getName()) != 0) {
                    return o1.getName().compareTo(o2.getName()) >= 0 ? 1 : -1;
                }
                return 0;
            }
        });
    }

    /**
     * The %s placeholder is filled with the contact's puid to build a default avatar url.
     */
    public String photoUrlFormat = "https://photo.example/p/%s_80";

    public final void preparePhotoUrls(List<ContactPersonInfo> contacts) {
        ContactPersonInfo tmpContact;
        for (int i = 0, size = contacts.size(); i < size; i++) {
            tmpContact = contacts.get(i);
            if (tmpContact != null) {
                // Server rows are marked type 201. A picture url is filled in only when the row
                // has none and its puid is not empty.
                tmpContact.setType(201);
            }
            if (TextUtils.isEmpty(tmpContact.getPic()) && !TextUtils.isEmpty(tmpContact.getPuid())) {
                tmpContact.setPic(String.format(photoUrlFormat, tmpContact.getPuid()));
            }
        }
    }

    /**
     * Joins the uids of the people in the given departments with commas and drops the trailing
     * comma, so uids u1 and u2 give "u1,u2". An empty argument or no match returns an empty
     * string.
     */
    public final String buildUidsFromFids(String fids) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(fids)) {
            //根据Fid获取Uid
            List<PersonsDeptsInfo> personsDepts = PersonsDeptsDao.getInstance(getContext()).queryByPpath("", fids);
            if (personsDepts != null && personsDepts.size() > 0) {
                for (int i = 0; i < personsDepts.size(); i++) {
                    sb.append(personsDepts.get(i).getUid() + ",");
                }
            }
            if (!TextUtils.isEmpty(sb.toString()) && sb.substring(sb.length() - 1, sb.length()).equals(",")) {
                sb.deleteCharAt(sb.length() - 1);
            }

        }
        return sb.toString();
    }

}
