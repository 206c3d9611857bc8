/*
 * Drives a combined search screen over the user's courses and folders, joined groups, public
 * groups, notes and contacts, shown in one swipeable list where each section has a header and an
 * optional "more" row. onQueryChanged stores the trimmed keyword and starts the group search.
 * Local data is filtered on worker threads, and the results are posted back through uiHandler.
 * Data not yet loaded is fetched through helper loaders, whose listeners re-run the search with
 * the current keyword. The lists handed to HomeSearchAdapter in initView are never reassigned,
 * only cleared, refilled and followed by notifyDataSetChanged. Swipe actions on groups and courses
 * become Loader requests or dialogs, and their results patch those same lists.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ListSeparation;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupFolderEditorActivity;
import com.elnoren.mobile.group.branch.GroupId;
import com.elnoren.mobile.group.branch.GroupListEditorLauncher;
import com.elnoren.mobile.group.branch.GroupListLoader;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.main.CourseListHelper;
import com.elnoren.mobile.main.OnDataReadyListener;
import com.elnoren.mobile.main.RecentContactsHelper;
import com.elnoren.mobile.main.ResourceListHelper;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.resource.CourseFolderCreatorActivity;
import com.elnoren.mobile.resource.CourseListEditorActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.MyCourseSearchActivity;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;
import app.resource.db.CourseResourceDao;
import app.content.GsonHolder;
import app.launch.FragmentIntents;
import app.event2.NoteBookContext;
import search.SearchHistoryDao;
import chat.listener2.SearchParams;
import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements SearchPresenter so a host can push queries through onQueryChanged,
 * View.OnClickListener for the back button, and DataLoader.OnCompleteListener so the loaders built
 * in GroupLoaderCallback report raw results to onCompleteInBackground.
 */
@NBSInstrumented
public class NewHomeSearchFragment extends BaseFragment implements SearchPresenter, View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * REQUEST_JOIN_GROUP, REQUEST_DELETE_FOLDER and REQUEST_TOGGLE_TOP, together with
     * REQUEST_QUIT_GROUP, REQUEST_SET_TOP and REQUEST_CANCEL_TOP below, are LoaderManager ids.
     * handleLoaderResult and onCompleteInBackground switch on them, so they must stay distinct
     * from each other.
     */
    public static final int REQUEST_JOIN_GROUP = 30864;
    public static final int REQUEST_GROUP_FOLDER_ACTION = 30865;
    public static final int REQUEST_DELETE_FOLDER = 30866;
    public static final int REQUEST_TOGGLE_TOP = 30867;
    /**
     * Activity request code passed to the group move editor; onActivityResult reloads the groups
     * when the editor returns with a change.
     */
    public static final int REQUEST_MOVE_GROUP = 0x8091;
    public static final int REQUEST_QUIT_GROUP = 0x8092;
    public static final int REQUEST_SET_TOP = 0x8093;
    public static final int REQUEST_CANCEL_TOP = 0x8094;

    /**
     * Request code handed to GroupFolderEditorActivity by onEditGroup; onActivityResult handles it
     * by merging the renamed folder into GroupManager.
     */
    public static final int REQUEST_EDIT_GROUP_FOLDER = 31120;

    /**
     * Cap on rows per section. Each search copies at most this many items into its displayed list
     * and adds a "more" separator when more matched. For example, 7 contacts show 5 plus the more
     * row, while exactly 5 show all 5 without it.
     */
    public static final int MAX_DISPLAY_COUNT = 5;

    /**
     * Request code for CourseFolderCreatorActivity in edit mode; the result carries folderKey and
     * folderName, which are used to rename the stored folder.
     */
    public static final int REQUEST_EDIT_FOLDER = 31121;

    /**
     * Request code for ValidateFriendActivity; an OK result only refreshes the list.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 32912;
    private CourseResourceDao courseResourceDao;
    private SwipeListView listView;
    private HomeSearchAdapter adapter;
    private HomeSearchFooter footer;

    private View loadingView;
    private View loadingContainer;
    private View emptyView;
    private TextView emptySearchTip;
    private NoteDataManager noteManager;
    private Activity hostActivity;
    private LoaderManager loaderManager;

    /**
     * Helpers and loaders created in onAttach; each reports through one of the OnDataReadyListener
     * fields further down.
     */
    private CourseListHelper courseListHelper;
    public ResourceListHelper resourceListHelper;

    private RecentContactsHelper recentContactsHelper;
    /**
     * Runs the remote group-market search. searchGroupsAsync calls search(key) on it, its results
     * come back through groupListListener, and getCount() supplies searchCount.
     */
    private CataAdapter retryLoadCourseCached;
    private GroupListLoader groupListLoader;

    private boolean keywordSearching;
    /**
     * Result total recorded by searchGroupsAsync and exposed to the adapter through
     * adapterCallbacks.getMarketCount.
     */
    private int searchCount;
    /**
     * Each search returns immediately while its own flag is set, so only one run of a kind is in
     * flight. resourceSearching is volatile because the resource worker thread clears it and
     * re-enters searchResources.
     */
    private volatile boolean resourceSearching;
    private boolean groupSearching;
    private boolean noteSearching;
    private boolean contactSearching;

    /**
     * remoteGroupsLoaded and contactsLoaded mark that a fetch has delivered data. The next search
     * call of that kind consumes the data and resets the flag to false, so the following search
     * fetches again.
     */
    private boolean remoteGroupSearching;
    private boolean remoteGroupsLoaded;

    private boolean contactsLoaded;
    private NBSTraceUnit traceUnit;
    /**
     * Current trimmed query. Worker threads compare their own key against it to detect that the
     * user typed on, so it is volatile. It starts as an empty string rather than null, so
     * comparisons and URL encoding always have a value.
     */
    private volatile String keyword = "";
    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads post their
     * results through it so the lists and adapter are changed on that thread.
     */
    private Handler uiHandler = new Handler();
    private ResourceOpener resourceOpener = new ResourceOpener();

    /**
     * Full course and folder list that searchResources filters. It is copy-on-write because the
     * worker thread copies it while resource change callbacks may clear it. An empty list makes
     * the next search trigger a reload through courseListHelper.
     */
    private List<Resource> allResources = new CopyOnWriteArrayList<>();
    /**
     * selectedResources keeps every resource match, while resourceResults keeps only the first
     * MAX_DISPLAY_COUNT of them for display.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    private List<Resource> resourceResults = new ArrayList<>();
    private List<Resource> courseList = new ArrayList<>();
    private List<Resource> resourceList = new ArrayList<>();
    /**
     * Filled by resourceListHelper; findFolderResource searches it for the folder a course belongs
     * to.
     */
    private List<Resource> searchedResources = new ArrayList<>();
    /**
     * hasResourceResult is set when a resource search posts its results. hasSearchResults is set
     * only when a local group search posts its results, and it lets updateEmptyView show the empty
     * view. Both are reset on each new query, so no empty view appears before that search
     * finishes.
     */
    private boolean hasResourceResult = false;
    private boolean hasSearchResults = false;

    /**
     * allGroups is the joined-group list that searchGroups filters; groupFolderResults keeps every
     * match and groupResults the first five shown.
     */
    private List<Group> allGroups = new ArrayList<>();
    private List<Group> groupResults = new ArrayList<>();
    private List<Group> groupFolderResults = new ArrayList<>();
    private boolean groupResultsReady = false;

    /**
     * Public group-market results as delivered by groupListListener; displayedGroups is the capped
     * slice that is shown.
     */
    private List<Group> groupListItems = new ArrayList<>();

    private List<Group> displayedGroups = new ArrayList<>();

    /**
     * Note books and notes from the latest note search, and the parts of each that are shown;
     * searchNotes describes how the five slots are shared.
     */
    private List<NoteBook> noteBookList = new ArrayList<>();

    private List<NoteBook> noteBookResults = new ArrayList<>();

    private List<Note> noteList = new ArrayList<>();

    private List<Note> noteResults = new ArrayList<>();

    /**
     * contactList holds every contact delivered by recentContactsHelper, and contactItems the
     * capped slice that is shown.
     */
    private List<ContactPersonInfo> contactList = new ArrayList<>();

    private List<ContactPersonInfo> contactItems = new ArrayList<>();

    /**
     * Each separator's id is the ordinal of a SeparatorId constant; moreClickListener compares
     * against the same ordinals to pick the screen to open.
     */
    private ListSeparation bookRoomSeparator = new ListSeparation(SeparatorId.BOOK_ROOM.ordinal(), "书房");
    private ListSeparation moreResourceSeparator = new ListSeparation(SeparatorId.MORE_RESOURCE.ordinal(), "查看更多资料");
    private ListSeparation courseSeparator = new ListSeparation(SeparatorId.COURSE.ordinal(), "我的课程");
    private ListSeparation noteBookSeparator = new ListSeparation(SeparatorId.NOTE.ordinal(), "笔记");
    private ListSeparation noteSeparator = new ListSeparation(SeparatorId.MORE_NOTE.ordinal(), "查看更多笔记");
    private ListSeparation groupSeparator = new ListSeparation(SeparatorId.GROUP.ordinal(), "我的小组");

    private ListSeparation moreGroupSeparator = new ListSeparation(SeparatorId.MORE_GROUP.ordinal(), "点击查看更多");
    private ListSeparation contactSeparator = new ListSeparation(SeparatorId.CONTACT.ordinal(), "通讯录");
    private ListSeparation moreContactSeparator = new ListSeparation(SeparatorId.MORE_CONTACT.ordinal(), "查看更多联系人");
    private ListSeparation groupMarketSeparator = new ListSeparation(SeparatorId.GROUP_MARKET.ordinal(), "小组广场");
    private ListSeparation moreGroupMarketSeparator = new ListSeparation(SeparatorId.MORE_GROUP_MARKET.ordinal(), "点击查看更多");

    /**
     * Each section list holds either nothing or one separator. The search methods clear them and
     * add a separator only when there is something to head, so an empty section draws no header.
     */
    private List<ListSeparation> resourceSeparators = new ArrayList<>();
    private List<ListSeparation> courseSeparators = new ArrayList<>();
    private List<ListSeparation> resourceSection = new ArrayList<>();
    private List<ListSeparation> courseSectionItems = new ArrayList<>();
    private List<ListSeparation> noteBookSection = new ArrayList<>();
    private List<ListSeparation> groupSection = new ArrayList<>();
    private List<ListSeparation> groupSectionItems = new ArrayList<>();
    private List<ListSeparation> contactSection = new ArrayList<>();
    private List<ListSeparation> moreContactSection = new ArrayList<>();
    private List<ListSeparation> groupMarketSection = new ArrayList<>();
    private List<ListSeparation> moreGroupMarketSection = new ArrayList<>();
    private List<ListSeparation> noteSection = new ArrayList<>();

    /**
     * Factory; the given bundle becomes the fragment arguments, which openNoteBookItem later
     * copies and forwards.
     */
    public static NewHomeSearchFragment newInstance(Bundle args) {
        NewHomeSearchFragment fragment = new NewHomeSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setListener2(SearchResultListener listener) {

    }

    /**
     * Binds views and wires the adapter. It is called from onCreateView, after onAttach has set
     * hostActivity, which the footer and adapter are built with.
     */
    private void initView(View v) {
        loadingView = v.findViewById(R.id.loading);
        loadingContainer = v.findViewById(R.id.loadingView);
        // The loading container, the empty view and its tip all start hidden; updateEmptyView and
        // the loader methods toggle them later.
        loadingContainer.setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptySearchTip = emptyView.findViewById(R.id.tv_empty_search_tip);
        emptySearchTip.setVisibility(View.GONE);
        listView = v.findViewById(R.id.lv_mine);
        // Pull-to-refresh is off. Swiping reveals the row actions that the operation listeners
        // below handle, and several handlers call closeItem to fold a swiped row back.
        listView.setRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);

        // The footer and the empty-view tip both open the web search for the current keyword.
        footer = new HomeSearchFooter(hostActivity);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                openSearchWeb();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // These list objects live as long as the fragment. Every search clears and refills them
        // and then calls notifyDataSetChanged, and no new list is ever assigned to the fields.
        adapter = new HomeSearchAdapter(hostActivity, resourceList, courseList, resourceSeparators,
                courseSeparators, resourceSection, selectedResources, resourceResults, courseSectionItems,
                groupSection, groupFolderResults, groupResults, groupSectionItems, noteBookSection,
                noteList, noteResults, noteBookList, noteBookResults, noteSection, contactSection,
                contactList, contactItems, moreContactSection, groupMarketSection, displayedGroups,
                moreGroupMarketSection);

        // Lets the adapter resolve the folder containing a course through findFolderResource, and
        // open it by the same path as a list tap.
        adapter.setFolderCallback(new HomeSearchAdapter.FolderCallback() {
            @Override
            public Resource getFolderResource(Resource item) {
                if (item == null) {
                    return null;
                }
                return findFolderResource(item);
            }

            @Override
            public void onFolderAction(Resource resource) {
                if (resource != null) {
                    openResourceItem(resource);
                }
            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        adapter.setOperationListener(moreClickListener);
        // ValidateFriendActivity receives the inverse of isAddedFriend; its OK result returns
        // under REQUEST_VALIDATE_FRIEND in onActivityResult.
        adapter.setOnAddFriendListener(new HomeSearchAdapter.AddFriendListener() {
            @Override
            public void onAddFriend(ContactPersonInfo contactPersonInfo, boolean isAddedFriend) {
                ValidateFriendActivity.startByUid(hostActivity, REQUEST_VALIDATE_FRIEND,
                        contactPersonInfo.getUid(), !isAddedFriend);
            }
        });
        adapter.setGroupOperationListener(groupOperationListener);
        adapter.setCourseOperationListener(courseOperationListener);
        adapter.setOnAddGroupListener(addGroupListener);
        adapter.setAdapterCallbacks(adapterCallbacks);
    }

    /**
     * Handles results of screens started from this fragment. Each branch checks its own request
     * code, and most act only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_MOVE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                // The move editor wraps its answer in a "result" bundle. Groups are reloaded from
                // the server only when something moved or new folders were created; for example,
                // moved false with an empty newFolderList skips the reload.
                Bundle bundle = data.getBundleExtra("result");
                ArrayList<GroupId> newFolderList = bundle.getParcelableArrayList("newFolderList");
                if (bundle.getBoolean("moved") || !newFolderList.isEmpty()) {
                    GroupManager.getInstance(hostActivity).loadGroupsFromServer(hostActivity, GroupManager.LoadMode.REFRESH);
                }
            }
        } else if (requestCode == REQUEST_EDIT_GROUP_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                // GroupManager merges the returned folder. The callback copies the name from out
                // into in when in is not null, and returns whether it did so.
                bundle.getString("option");
                Group folder = bundle.getParcelable("folder");
                GroupManager.getInstance(getActivity()).mergeGroup(getActivity(), folder, new GroupManager.GroupMergeCallback() {
                    @Override
                    public boolean merge(Group in, Group out) {
                        if (in != null) {
                            in.setName(out.getName());
                            return true;
                        }
                        return false;
                    }
                });
            }
            // The list refreshes for every result of this request code, cancellations included.
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_EDIT_FOLDER && resultCode == Activity.RESULT_OK && data != null) {
            // Finds the stored folder whose cataid is 100000017 and whose key matches, and renames
            // its FolderInfo. It then re-serialises that info with Gson into the content string
            // and writes it back through courseResourceDao. Only the first match is changed.
            WebViewerUtil.getInstance().notifyRefresh();
            String folderKey = data.getStringExtra("folderKey");
            String folderName = data.getStringExtra("folderName");
            for (Resource item : allResources) {
                if (StringUtils3.isEqual(item.getCataid(), "100000017") && StringUtils3.isEqual(item.getKey(), folderKey)) {
                    FolderInfo folderInfo = (FolderInfo) item.getContents();
                    folderInfo.setFolderName(folderName);
                    item.setContent(GsonHolder.gson().toJson(folderInfo));
                    courseResourceDao.updateResource(item);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the data helpers in the order their dependencies need. loaderManager is fetched
     * first because recentContactsHelper and retryLoadCourseCached take it. The EventBus
     * registration and the resource listener added here are undone in onDestroy.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
        // Each helper gets the listener field that receives its data. For example,
        // courseListHelper delivers to allResourcesListener, which refills allResources and
        // re-runs the resource search.
        courseListHelper = new CourseListHelper(getActivity(), this, allResourcesListener);
        resourceListHelper = new ResourceListHelper(searchedResourcesListener, getActivity());
        groupListLoader = new GroupListLoader(groupAllListener, getActivity());
        recentContactsHelper = new RecentContactsHelper(getActivity(), contactsListener, loaderManager);
        noteManager = NoteDataManager.getInstance(activity);
        retryLoadCourseCached = new CataAdapter(getActivity(), loaderManager, groupListListener);
        EventBus.getDefault().register(this);
        MyCourseManager.getInstance().addResourceListener(resourceChangeListener);
        courseResourceDao = CourseResourceDao.getInstance(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Only the back button is handled; it forwards to the host activity's back handling.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.btnLeft) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * DataLoader completion callback for the group requests. Empty raw data is skipped. For the
     * six group loader ids, the result goes to DataParser.parseResultStatus; other ids are
     * ignored.
     */
    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result data) {
        if (StringUtils3.isEmpty(data.getRawData())) {
            return;
        }
        switch (loaderId) {
            case REQUEST_JOIN_GROUP:
            case REQUEST_DELETE_FOLDER:
            case REQUEST_SET_TOP:
            case REQUEST_CANCEL_TOP:
            case REQUEST_QUIT_GROUP:
            case REQUEST_TOGGLE_TOP:
                handleResultStatus(context, loaderId, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing hooks in the lifecycle methods wrap the super calls and pass the class name
        // as their label.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.resource.home.NewHomeSearchFragment", container);

        // Inflates without attaching to container, because the fragment framework attaches the
        // returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_home_search, container, false);
        initView(contentView);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.resource.home.NewHomeSearchFragment");
        return contentView;
    }

    /**
     * Mirrors onAttach: it stops the course and resource observers and removes the event and
     * resource listeners, so no callbacks arrive after destruction.
     */
    @Override
    public void onDestroy() {
        courseListHelper.stopObserving();
        resourceListHelper.stopObserving();
        EventBus.getDefault().unregister(this);
        MyCourseManager.getInstance().removeResourceListener(resourceChangeListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.resource.home.NewHomeSearchFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.resource.home.NewHomeSearchFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.resource.home.NewHomeSearchFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.resource.home.NewHomeSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * EventBus subscriber. When the event comes from this fragment's own activity and names no
     * note book, it opens the note list screen. It then cancels delivery, so subscribers later in
     * the chain do not also handle it. Events from other contexts, or with a note book, pass
     * through untouched.
     */
    @Subscribe
    public void toNoteBook(NoteBookContext event) {
        if (hostActivity == event.getContext() && event.getNoteBook() == null) {
            Intent intent = new Intent(hostActivity, NoteListResultFragment.class);
            FragmentIntents.startFragmentActivity(getContext(), intent);
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    /**
     * Opens whatever row was tapped, dispatching on the item's class. Taps within 1000 ms of a
     * previous one are dropped. A group whose status_join is not 1 and whose isCheck is 1 opens
     * the join dialog instead and returns without recording history. Every other tap, including
     * one on a row type not matched here, records the keyword as history type 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (CommonUtils2.isClickThrottledFor(1000L)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            Object items = adapterView.getItemAtPosition(position);
            if (items instanceof Resource) {
                openResourceItem((Resource) items);
            } else if (items instanceof Group) {
                Group group = (Group) items;
                if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
                    requestJoinGroup(group);
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                openGroupItem(group);
            } else if (items instanceof NoteBook) {
                openNoteBookItem((NoteBook) items);
            } else if (items instanceof Note) {
                openNoteItem((Note) items);
            } else if (items instanceof ContactPersonInfo) {
                openContactItem((ContactPersonInfo) items);
            }
            recordSearchHistoryByType(2);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Opens the profile screen for the contact's uid.
     */
    private void openContactItem(ContactPersonInfo contactPersonInfo) {
        startActivity(ProfileIntents.createIntent(getContext(), contactPersonInfo.getUid()));
    }

    /**
     * Opens the web search page for the current keyword, URL-encoded as UTF-8 so that spaces and
     * non-ASCII text survive in the query string. Any failure while encoding or launching is
     * printed and otherwise ignored.
     */
    private void openSearchWeb() {
        try {
            String encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            WebAppLauncher.launch(hostActivity, ApiUrls.searchUrl(encodedKeyword));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens only resources with cataid 100000017, in ResCourseFragment with mode 26928; any other
     * resource is ignored here. The adapter's open-folder action uses it.
     */
    private void openResource(Resource item) {
        if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
            Bundle args = new Bundle();
            args.putParcelable("resource", item);
            args.putInt("mode", 26928);
            Intent intent = new Intent(hostActivity, ResCourseFragment.class);
            intent.putExtras(args);
            FragmentIntents.startFragmentActivity(getContext(), intent);
        }
    }

    /**
     * Handles folders the same way as openResource, but any other resource goes to ResourceOpener,
     * which checks login before opening.
     */
    private void openResourceItem(Resource item) {
        if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
            Bundle args = new Bundle();
            args.putParcelable("resource", item);
            args.putInt("mode", 26928);
            Intent intent = new Intent(hostActivity, ResCourseFragment.class);
            intent.putExtras(args);
            FragmentIntents.startFragmentActivity(getContext(), intent);
        } else {
            resourceOpener.openWithLoginCheck(getContext(), this, item);
        }
    }

    /**
     * An isFolder value of 1 opens the group's child list; any other value opens the topic list.
     */
    private void openGroupItem(Group group) {
        if (group.getIsFolder() == 1) {
            GroupUtils.openGroupList(getActivity(), group);
        } else {
            GroupUtils.openTopicList(getActivity(), group);
        }
    }

    /**
     * Copies the fragment's arguments rather than editing them, so the original bundle keeps its
     * "kw" entry. It then adds the note book and drops "kw" before opening NoteListResultFragment.
     * The fragment instance is built only to take its class for the intent.
     */
    private void openNoteBookItem(NoteBook item) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        } else {
            bundle = new Bundle(bundle);
        }
        bundle.putParcelable("noteBook", item);
        bundle.remove("kw");
        NoteListResultFragment fragment = NoteListResultFragment.newInstance(bundle);
        Intent intent = new Intent(getActivity(), fragment.getClass());
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * For a note whose editStatus is not 0, an upload by cid is started before the viewer opens.
     * The viewer receives the cid and whether the note is a cooperative note.
     */
    private void openNoteItem(Note item) {
        if (item.getEditStatus() != 0) {
            UUID.randomUUID().toString();
            NoteDataManager.getInstance(hostActivity).uploadNoteByCid(item.getCid(), null);
        }
        Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
        intent.putExtra("noteId", item.getCid());
        intent.putExtra("isCooperateNoteNew", item.isCooperateNote());
        startActivity(intent);
    }

    /**
     * Delegates status parsing to DataParser.
     */
    private void handleResultStatus(Context context, int loaderId, Result data) {
        DataParser.parseResultStatus(context, data);
    }

    /**
     * Keeps the search results in step with changes reported by MyCourseManager.
     */
    private MyCourseManager.ResourceChangeListener resourceChangeListener = new MyCourseManager.ResourceChangeListener() {
        @Override
        public void onItemCreated(final Resource parent, final Resource created) {
            listView.closeItem();
            loadingView.setVisibility(View.GONE);
            WebViewerUtil.getInstance().notifyRefresh();
            MyCourseManager.findRoot(moveSourceFolder);
            Resource moveResource = MyCourseManager.getInstance().findSubResource(created.getCataid(), created.getKey());
            if (moveResource == null) {
                return;
            }
            Resource preParent = moveResource.getParent();
            Resource moveItem = null;
            // Removal goes through the iterator, so the loop does not fail with
            // ConcurrentModificationException.
            Iterator<Resource> it = preParent.getSubResource().iterator();
            while (it.hasNext()) {
                Resource item = it.next();
                if (StringUtils3.isEqual(created.getCataid(), item.getCataid()) && StringUtils3.isEqual(created.getKey(), item.getKey())) {
                    moveItem = item;
                    it.remove();
                    break;
                }
            }
            if (moveItem == null) {
                return;
            }
            // The moved item takes the cfid of the folder it was put into, read from that folder's
            // FolderInfo.
            moveItem.setCfid(ResourceHelper.getFolderInfo(parent).getCfid());

            Resource newResource = MyCourseManager.getInstance().findSubResource(parent.getCataid(), parent.getKey());

            if (newResource != null) {
                moveItem.setParent(newResource);
                // Matching in resourceResults is by cataid and key rather than by identity; the
                // first match gets the new parent so the list shows the new location.
                for (Resource resource : resourceResults) {
                    if (StringUtils3.isEqual(moveItem.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(moveItem.getKey(), resource.getKey())) {
                        resource.setParent(newResource);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                List<Resource> subResourceList = newResource.getSubResource();
                // An empty folder takes the item directly at index 0.
                if (subResourceList.isEmpty()) {
                    newResource.getSubResource().add(0, moveItem);
                    return;
                }
                // insert after the leading folders
                for (int i = 0; i < subResourceList.size(); i++) {
                    Resource resource = subResourceList.get(i);
                    // Children are kept with entries of cataid 100000017 first. The moved item
                    // goes in at the first other entry. For example, in [F, F, C] it lands at
                    // index 2. If every child has that cataid, it is appended after the loop.
                    if (!StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                        newResource.getSubResource().add(i, moveItem);
                        return;
                    }
                }
                newResource.getSubResource().add(moveItem);
            }
        }

        @Override
        public void onItemsAdded(Resource parent, List<Resource> added) {
            allResources.clear();
        }

        @Override
        public void onItemsMoved(Resource parent, List<Resource> moved) {

        }

        @Override
        public void onItemsRemoved(List<Resource> removed) {
            allResources.clear();
        }

        @Override
        public void onRefresh() {
            allResources.clear();
        }

        @Override
        public void onItemChanged(Resource resource) {
            WebViewerUtil.getInstance().notifyRefresh();
            listView.closeItem();

            // The parent is taken from the changed item itself. The changed item is then
            // removed from that parent and from the visible results.
            Resource newParent = resource.getParent();
            Iterator<Resource> it = newParent != null ? newParent.getSubResource().iterator()
                    : new ArrayList<Resource>().iterator();
            while (it.hasNext()) {
                Resource subResource = it.next();
                if (StringUtils3.isEqual(resource.getCataid(), subResource.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), subResource.getKey())) {
                    it.remove();
                    break;
                }
            }
            // The same item is removed from the visible results, so its row disappears and
            // updateEmptyView can switch to the empty state.
            Iterator<Resource> it2 = resourceResults.iterator();
            while (it2.hasNext()) {
                Resource resultResource = it2.next();
                if (StringUtils3.isEqual(resource.getCataid(), resultResource.getCataid())
                        && StringUtils3.isEqual(resource.getKey(), resultResource.getKey())) {
                    it2.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Records the keyword under the given history type on a new thread, so database access stays
     * off the UI thread. A blank keyword is ignored. keyword is read again inside run, so the
     * value used is the one the field holds when the thread runs. An existing record for the same
     * type and keyword has its count raised by one and its time updated; otherwise a record with
     * count 1 is inserted. For example, the third selection for one keyword leaves count 3.
     */
    private void recordSearchHistoryByType(final int type) {
        if (StringUtils3.isBlank(keyword)) {
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                SearchHistoryDao dao = SearchHistoryDao.getInstance(hostActivity.getApplicationContext());
                SearchParams recordByKeyword = dao.findByKeyword(type, keyword);
                if (recordByKeyword != null) {
                    recordByKeyword.setCount(recordByKeyword.getCount() + 1);
                    recordByKeyword.setSearchTime(System.currentTimeMillis());
                    dao.updateRecord(recordByKeyword);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                SearchParams params = new SearchParams();
                params.setCount(1);
                params.setSearchTime(System.currentTimeMillis());
                params.setKeyword(keyword);
                params.setType(type);
                dao.insertRecord(params);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Any earlier quit loader is destroyed first, because initLoader with an existing id would
     * reuse that loader and its old arguments. A group whose auth reports dismiss 1 uses the
     * creator quit URL built from the account puid; others use the member quit URL with uid and
     * bbsid. GroupLoaderCallback carries the group on to handleQuitGroupResult.
     */
    private void loadQuitGroup(Group group) {
        getLoaderManager().destroyLoader(REQUEST_QUIT_GROUP);
        Bundle args = new Bundle();
        if (group.getGroupAuth().getDismiss() == 1) {
            String url = ApiUrls.quitCircleToCreaterUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
            args.putString("apiUrl", url);
        } else {
            String url = ApiUrls.quitCircleUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
            args.putString("apiUrl", url);
        }
        getLoaderManager().initLoader(REQUEST_QUIT_GROUP, args, new GroupLoaderCallback(group));
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the list, the empty view and the footer. Any non-empty displayed list hides
     * the empty view and shows the footer. When all are empty, the empty view appears only once a
     * finished group search has set hasSearchResults; before that it stays hidden, so a search
     * still running does not show the empty state early. The tip then opens the web search, and
     * the footer hides.
     */
    private void updateEmptyView() {
        if (!courseList.isEmpty() || !resourceResults.isEmpty() || !noteResults.isEmpty() || !noteBookResults.isEmpty() || !contactItems.isEmpty() || !groupResults.isEmpty() || !displayedGroups.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            footer.show();
        } else {
            if (hasSearchResults) {
                emptyView.setVisibility(View.VISIBLE);
                emptySearchTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view);
                        openSearchWeb();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                footer.hide();
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for each new query from the host; empty queries are ignored. Visible group,
     * market and resource results are cleared at once so old rows vanish, and keyword takes the
     * trimmed query. If the fragment is attached, the flags are reset and the group search starts.
     * The adapter and searchGroups receive the untrimmed query. When it differs from keyword, as
     * with "math " versus "math", the group worker detects the mismatch and restarts with keyword.
     */
    @Override
    public void onQueryChanged(String query) {
        if (StringUtils3.isEmpty(query)) {
            return;
        }

        if (displayedGroups != null) {
            displayedGroups.clear();
        }

        if (groupResults != null) {
            groupResults.clear();
        }
        if (resourceResults != null) {
            resourceResults.clear();
        }
        adapter.notifyDataSetChanged();
        keyword = query.trim();
        // When the fragment is detached, the keyword is stored but no search starts.
        boolean isAdded = isAdded();
        if (!isAdded) {
            return;
        }

        hasResourceResult = false;
        hasSearchResults = false;
        groupResultsReady = false;

        if (adapter != null) {
            adapter.setKeyWord(query);
        }

        onKeywordChanged(query);
        searchGroups(query);
    }

    private void onKeywordChanged(String query) {
    }

    /**
     * Contact search works in two calls. On the first, with contactsLoaded false, it asks
     * recentContactsHelper to search; contactsListener then stores the contacts, sets
     * contactsLoaded and clears contactSearching. The next call copies up to MAX_DISPLAY_COUNT
     * contacts for display and adds the header and the "more" row as needed. It then resets both
     * flags, so the call after that searches again.
     */
    private void searchContacts(String query) {
        if (contactSearching) {
            return;
        }
        contactSearching = true;
        if (StringUtils3.isEmpty(query)) {
            return;
        }
        if (!contactsLoaded) {
            recentContactsHelper.search(query);
        } else {
            contactItems.clear();
            contactSection.clear();
            moreContactSection.clear();
            // Cap at five: 3 contacts are copied whole, 5 or more take subList(0, 5), and only
            // more than 5 adds the "more" row.
            if (contactList != null && contactList.size() < MAX_DISPLAY_COUNT) {
                contactItems.addAll(contactList);
            } else {
                contactItems.addAll(contactList.subList(0, MAX_DISPLAY_COUNT));
            }
            if (!contactItems.isEmpty()) {
                contactSection.add(contactSeparator);
            }
            if (contactList.size() > MAX_DISPLAY_COUNT) {
                moreContactSection.add(moreContactSeparator);
            }
            contactSearching = false;
            contactsLoaded = false;
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    /**
     * Filters allResources for the key on a worker thread. Each resource's name comes from its
     * parsed content: the course name, the class's course name, or the folder name. For cataid
     * 100000002, the teacherfactor is appended after a space. A resource matches when that text,
     * upper-cased, contains the upper-cased key; for example, a course "Algebra" with
     * teacherfactor "Lab B" gives "Algebra Lab B", which matches "lab". An empty allResources
     * starts courseListHelper loading instead, and its listener re-runs this method.
     */
    private void searchResources(final String key) {
        if (resourceSearching) {
            return;
        }
        resourceSearching = true;
        if (StringUtils3.isEmpty(key)) {
            resourceSearching = false;
            return;
        }
        // The worker iterates a private copy, so clearing allResources from a change callback does
        // not affect a pass that is already running.
        final List<Resource> snapshot = new ArrayList<>(allResources);
        if (snapshot.isEmpty()) {
            resourceSearching = false;
            courseListHelper.startLoading();
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final List<Resource> resultList = new ArrayList<>();
                // The keyword is checked before each resource, so a pass for an outdated key stops
                // early and hands over to a new search for the current keyword.
                for (Resource resource : snapshot) {
                    // the keyword changed meanwhile: start over with the current one
                    if (!StringUtils3.isEqual(key, keyword)) {
                        resourceSearching = false;
                        searchResources(keyword);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    Object content = ResourceClassBridge.parseContentByCataid(resource);
                    boolean isCourse = content instanceof Course;
                    String name;
                    if (isCourse) {
                        name = ((Course) content).name;
                    } else if (content instanceof Clazz) {
                        name = ((Clazz) content).course.name;
                    } else if (content instanceof FolderInfo) {
                        name = ((FolderInfo) content).getFolderName();
                    } else {
                        name = "";
                    }
                    String teacherFactor;
                    if (resource.getCataid().equals("100000002")) {
                        if (isCourse) {
                            teacherFactor = ((Course) content).teacherfactor;
                        } else if (content instanceof Clazz) {
                            teacherFactor = ((Clazz) content).course.teacherfactor;
                        } else {
                            teacherFactor = "";
                        }
                    } else {
                        teacherFactor = "";
                    }
                    StringBuilder builder = new StringBuilder("");
                    if (!StringUtils3.isEmpty(name)) {
                        builder.append(name);
                    }
                    if (!StringUtils3.isEmpty(teacherFactor)) {
                        builder.append(" " + teacherFactor);
                    }
                    if (builder.toString().toUpperCase().contains(key.toUpperCase())) {
                        resultList.add(resource);
                    }
                }
                // Checked once more after the pass, since the keyword can change after the last
                // resource was examined; only results for the current keyword are posted.
                resourceSearching = false;
                if (!StringUtils3.isEqual(key, keyword)) {
                    resourceSearching = false;
                    searchResources(keyword);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                // Results are applied on uiHandler's thread. selectedResources receives all
                // matches and resourceResults the first five, and the course header goes into
                // resourceSection only when something matched.
                uiHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        resourceResults.clear();
                        selectedResources.clear();
                        selectedResources.addAll(resultList);
                        // For example, 8 matches leave 8 in selectedResources and 5 in
                        // resourceResults, while 2 matches leave 2 in both.
                        if (resultList != null && resultList.size() < MAX_DISPLAY_COUNT) {
                            resourceResults.addAll(resultList);
                        } else {
                            resourceResults.addAll(resultList.subList(0, MAX_DISPLAY_COUNT));
                        }

                        resourceSection.clear();
                        courseSectionItems.clear();
                        if (!resourceResults.isEmpty()) {
                            resourceSection.add(courseSeparator);
                        }
                        adapter.notifyDataSetChanged();
                        hasResourceResult = true;
                        updateEmptyView();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();

    }

    /**
     * Filters allGroups on a worker thread by a case-insensitive substring of the name, then posts
     * the result. When allGroups is empty, it asks groupListLoader for the groups instead;
     * groupAllListener then refills allGroups and calls this again with the current keyword.
     * Posting the results also sets hasSearchResults, which enables the empty view.
     */
    private void searchGroups(final String key) {
        if (groupSearching) {
            return;
        }
        groupSearching = true;
        if (StringUtils3.isEmpty(key)) {
            groupSearching = false;
            return;
        }
        if (allGroups.isEmpty()) {
            groupSearching = false;
            groupListLoader.loadGroups();
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final List<Group> resultList = new ArrayList<>();
                for (Group group : allGroups) {
                    if (group.getName().toUpperCase().contains(key.toUpperCase())) {
                        // The keyword check runs only when a group matches, so a pass with no
                        // matches goes on to the check after the loop.
                        if (!StringUtils3.isEqual(key, keyword)) {
                            groupSearching = false;
                            searchGroups(keyword);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }

                        resultList.add(group);
                    }
                }

                groupSearching = false;
                if (!StringUtils3.isEqual(key, keyword)) {
                    groupSearching = false;
                    searchGroups(keyword);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                uiHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Besides showing the results, this hides the loading indicator that the
                        // market search may have shown.
                        loadingView.setVisibility(View.GONE);

                        groupResults.clear();
                        groupFolderResults.clear();
                        groupFolderResults.addAll(resultList);
                        if (resultList != null && resultList.size() < MAX_DISPLAY_COUNT) {
                            groupResults.addAll(resultList);
                        } else {
                            groupResults.addAll(resultList.subList(0, MAX_DISPLAY_COUNT));
                        }

                        groupSection.clear();
                        groupSectionItems.clear();
                        if (!groupResults.isEmpty()) {
                            groupSection.add(groupSeparator);
                        }

                        adapter.notifyDataSetChanged();
                        hasSearchResults = true;
                        updateEmptyView();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Market search in two calls, like searchContacts. Without loaded data, it shows the loading
     * indicator and asks retryLoadCourseCached to search; groupListListener stores the results and
     * calls back in with the current keyword. That second call shows up to five groups with the
     * market header, plus a "more" row when there are over five. It also stores the total from
     * getCount for the adapter and resets the flags for the next query.
     */
    private void searchGroupsAsync(String key) {
        if (remoteGroupSearching) {
            return;
        }
        remoteGroupSearching = true;
        if (StringUtils3.isEmpty(key)) {
            remoteGroupSearching = false;
            return;
        }
        if (!remoteGroupsLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            retryLoadCourseCached.search(key);
            return;
        } else {
            loadingView.setVisibility(View.GONE);
        }

        displayedGroups.clear();
        groupMarketSection.clear();
        moreGroupMarketSection.clear();

        // Same cap as elsewhere: for example, 9 groups show the first 5 and add the "more" row.
        if (groupListItems != null && groupListItems.size() < MAX_DISPLAY_COUNT) {
            displayedGroups.addAll(groupListItems);
        } else {
            displayedGroups.addAll(groupListItems.subList(0, MAX_DISPLAY_COUNT));
        }

        if (!displayedGroups.isEmpty()) {
            groupMarketSection.add(groupMarketSeparator);
        }
        if (groupListItems.size() > MAX_DISPLAY_COUNT) {
            moreGroupMarketSection.add(moreGroupMarketSeparator);
        }

        remoteGroupSearching = false;
        remoteGroupsLoaded = false;
        searchCount = retryLoadCourseCached.getCount();
        adapter.notifyDataSetChanged();
        groupResultsReady = true;
        updateEmptyView();

    }

    /**
     * Searches note books and notes through NoteDataManager on a worker thread and shows both
     * under one header. The five rows are shared: note books fill first, and notes take only the
     * slots left over. The "more" row appears when books and notes together exceed five.
     */
    private void searchNotes(final String key) {
        if (noteSearching) {
            return;
        }
        noteSearching = true;
        if (StringUtils3.isEmpty(key)) {
            return;
        }
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                final List<NoteBook> resultNoteBookList = noteManager.searchNoteBooks(key);
                final List<Note> resultNoteList = noteManager.searchNotes(key);
                uiHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        noteBookResults.clear();
                        noteResults.clear();
                        noteBookSection.clear();
                        noteSection.clear();
                        noteBookList.clear();
                        noteList.clear();
                        noteBookList.addAll(resultNoteBookList);
                        noteList.addAll(resultNoteList);
                        // For example, 2 books and 6 notes give 8 in total, so both the header and
                        // the "more" row appear; the 2 books are shown and notes fill the 3
                        // remaining slots. With 7 books, the first 5 books are shown and no notes.
                        if (noteList.size() + noteBookList.size() > 0) {
                            noteBookSection.add(noteBookSeparator);
                        }
                        if (noteList.size() + noteBookList.size() > MAX_DISPLAY_COUNT) {
                            noteSection.add(noteSeparator);
                        }
                        // note books first, then notes fill the remaining slots
                        if (noteBookList.size() > MAX_DISPLAY_COUNT) {
                            noteBookResults.addAll(noteBookList.subList(0, MAX_DISPLAY_COUNT));
                        } else {
                            noteBookResults.addAll(noteBookList);
                            if (noteList.isEmpty() || noteList.size() <= MAX_DISPLAY_COUNT - noteBookList.size()) {
                                noteResults.addAll(noteList);
                            } else {
                                noteResults.addAll(noteList.subList(0, MAX_DISPLAY_COUNT - noteBookList.size()));
                            }
                        }

                        noteSearching = false;
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Receives the resource list from resourceListHelper; findFolderResource searches it.
     */
    private OnDataReadyListener<Resource> searchedResourcesListener = new OnDataReadyListener<Resource>() {
        @Override
        public void onDataReady(List<Resource> result) {
            searchedResources.clear();
            searchedResources.addAll(result);
        }
    };

    /**
     * Receives the full course list, replaces the contents of allResources in place, and re-runs
     * the resource search for whatever keyword is current.
     */
    private OnDataReadyListener<Resource> allResourcesListener = new OnDataReadyListener<Resource>() {
        @Override
        public void onDataReady(List<Resource> result) {
            allResources.clear();
            allResources.addAll(result);
            searchResources(keyword);
        }
    };

    /**
     * Only stores the contacts and marks them loaded; they are not shown until searchContacts runs
     * again.
     */
    private OnDataReadyListener<ContactPersonInfo> contactsListener = new OnDataReadyListener<ContactPersonInfo>() {
        @Override
        public void onDataReady(List<ContactPersonInfo> result) {
            contactList.clear();
            contactList.addAll(result);
            contactsLoaded = true;
            contactSearching = false;
        }
    };

    /**
     * Refills allGroups and re-runs the group search with the current keyword, completing the load
     * started from searchGroups.
     */
    private OnDataReadyListener<Group> groupAllListener = new OnDataReadyListener<Group>() {
        @Override
        public void onDataReady(List<Group> result) {
            allGroups.clear();
            allGroups.addAll(result);
            searchGroups(keyword);
        }
    };

    /**
     * Stores the market results and re-enters searchGroupsAsync, which now takes its display
     * branch because remoteGroupsLoaded is true and remoteGroupSearching has been cleared.
     */
    private OnDataReadyListener<Group> groupListListener = new OnDataReadyListener<Group>() {
        @Override
        public void onDataReady(List<Group> result) {
            groupListItems.clear();
            groupListItems.addAll(result);
            remoteGroupsLoaded = true;
            remoteGroupSearching = false;
            searchGroupsAsync(keyword);
        }
    };

    /**
     * The join button in a row takes the same path as selecting a group in onGroupSelected.
     */
    private HomeSearchAdapter.AddGroupListener addGroupListener = new HomeSearchAdapter.AddGroupListener() {
        @Override
        public void onJoinGroup(Group group) {
            onGroupSelected(group);
        }
    };

    /**
     * Lets the adapter read the market total recorded by searchGroupsAsync.
     */
    private HomeSearchAdapter.AdapterCallbacks adapterCallbacks = new HomeSearchAdapter.AdapterCallbacks() {
        @Override
        public int getMarketCount() {
            return searchCount;
        }
    };

    /**
     * Loader callbacks that remember which group a request concerns, so the handlers can patch
     * that group when the response arrives. One instance is created per request.
     */
    private class GroupLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        private Group group;

        public GroupLoaderCallback(Group group) {
            this.group = group;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(hostActivity, args);
            dataLoader.setOnCompleteListener(NewHomeSearchFragment.this);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result d) {
            loadingView.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            // The finished loader is destroyed, so the same result is not delivered again and the
            // next request with this id builds a new loader.
            getLoaderManager().destroyLoader(loader.getId());
            NewHomeSearchFragment.this.handleLoaderResult(loader.getId(), d, group);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Routes a finished group request to its handler by loader id; unknown ids are ignored.
     */
    private void handleLoaderResult(int loaderId, Result result, Group group) {
        switch (loaderId) {
            case REQUEST_JOIN_GROUP:
                handleJoinGroupResult(result, group);
                break;
            case REQUEST_SET_TOP:
                handleSetTopResult(result, group);
                break;
            case REQUEST_CANCEL_TOP:
                handleCancelTopResult(result, group);
                break;
            case REQUEST_DELETE_FOLDER:
                handleDeleteFolderResult(result, group);
                break;
            case REQUEST_QUIT_GROUP:
                handleQuitGroupResult(result, group);
                break;
            case REQUEST_TOGGLE_TOP:
                handleToggleTopResult(result, group);
                break;
            default:
        }
    }

    /**
     * On status 1, the group list is reloaded from the server, and the group passed in is updated
     * when a shown market group has the same id. It is marked as joined, given a GroupAuth if it
     * had none, and its quit value is set to 1. The server message is shown in either case.
     */
    private void handleJoinGroupResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            GroupManager.getInstance(hostActivity).loadGroupsFromServer(hostActivity, GroupManager.LoadMode.REFRESH);
            for (Group item : displayedGroups) {
                if (StringUtils3.isEqual(item.getId(), group.getId())) {
                    // The values are set on the group handed to the loader callback; the loop only
                    // confirms that a group with that id is in displayedGroups.
                    group.setIsFolder(-65425);
                    group.setStatus_join(1);
                    if (group.getGroupAuth() == null) {
                        group.setGroupAuth(new GroupAuth());
                    }
                    group.getGroupAuth().setQuit(1);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(hostActivity, result.getMessage()).show();
    }

    /**
     * On success, the folder is removed from GroupManager and from both group result lists by
     * equality; the message is shown in every case.
     */
    private void handleDeleteFolderResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), group);
            groupResults.remove(group);
            groupFolderResults.remove(group);
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }


    /**
     * Mirrors the server state locally: cancelling sets top to 0, setting it below sets 1, and
     * both also reload the groups from the server.
     */
    private void handleCancelTopResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(hostActivity).loadGroupsFromServer(hostActivity, GroupManager.LoadMode.REFRESH);
            group.setTop(0);
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(hostActivity, result.getMessage()).show();
    }

    private void handleSetTopResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(hostActivity).loadGroupsFromServer(hostActivity, GroupManager.LoadMode.REFRESH);
            group.setTop(1);
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(hostActivity, result.getMessage()).show();
    }


    /**
     * Toggling relies only on the server reload; the group's top value is not changed here.
     */
    private void handleToggleTopResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), GroupManager.LoadMode.REFRESH);
            adapter.notifyDataSetChanged();
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }

    /**
     * On success, the group is marked as not joined and not on top, and it is removed from
     * groupResults. A group whose auth has dismiss 1 is also removed from groupFolderResults. Each
     * loop breaks right after its remove call, since continuing a for-each loop over a changed
     * list throws ConcurrentModificationException. Only failures show the message.
     */
    private void handleQuitGroupResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(hostActivity).loadGroupsFromServer(hostActivity, GroupManager.LoadMode.REFRESH);
            group.setIsFolder(-65409);
            group.setStatus_join(0);
            group.setTop(0);
            if (group.getGroupAuth().getDismiss() == 1) {
                for (Group magor : groupFolderResults) {
                    if (StringUtils3.isEqual(magor.getId(), group.getId())) {
                        groupFolderResults.remove(magor);
                        break;
                    }
                }
            }
            for (Group magor : groupResults) {
                if (StringUtils3.isEqual(magor.getId(), group.getId())) {
                    groupResults.remove(magor);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            CxToast.makeText(hostActivity, result.getMessage()).show();
        }
    }

    /**
     * Remembers the resource for moveCallback.getItems and registers that callback with
     * MyCourseManager, then opens the list editor in move mode.
     */
    private void moveResource(Resource item) {
        currentFolder = item;
        MyCourseManager.getInstance().setMoveCallback(moveCallback);
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    /**
     * Opens the folder editor with the folder's key, cfid and name. The new name comes back under
     * REQUEST_EDIT_FOLDER in onActivityResult, which looks the folder up by folderKey. The swiped
     * row is folded back right after the editor starts.
     */
    private void editFolder(Resource item) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", item.getKey());
        intent.putExtra("folderId", ResourceHelper.getFolderInfo(item).getCfid());
        intent.putExtra("folderName", ResourceHelper.getFolderInfo(item).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        listView.closeItem();
    }

    /**
     * currentFolder is the resource being moved. moveSourceFolder is the last known current
     * resource of courseListHelper, from which findRoot obtains the target that getFolder returns.
     */
    private Resource currentFolder;
    private Resource moveSourceFolder = null;
    /**
     * Swipe actions on course and folder rows.
     */
    private HomeSearchAdapter.CourseOperationListener courseOperationListener = new HomeSearchAdapter.CourseOperationListener() {
        @Override
        public void onOpenFolder(Resource item) {
            openResource(item);
        }

        @Override
        public void onMove(Resource item) {
            moveResource(item);
        }

        @Override
        public void onEdit(Resource item) {
            // Only resources with cataid 100000017 can be edited; the action is ignored for any
            // other resource.
            if (StringUtils3.isEqual(item.getCataid(), "100000017")) {
                editFolder(item);
            }
        }

        @Override
        public void onDelete(final Resource item) {
            if (!confirmDeleteFolder(item)) {
                listView.closeItem();
                return;
            }

            boolean allowAction = true;
            String message;
            boolean isFolder = StringUtils3.isEqual(item.getCataid(), "100000017");
            if (isFolder) {
                message = getString(R.string.comment_delete_folder_message);
            } else {
                Object contents = item.getContents();
                if (contents instanceof Course) {
                    message = "结课后学生将无法学习课程，确认结课？";
                } else if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    if (clazz.isretire == 0) {
                        message = "教师不允许退课";
                        allowAction = false;
                    } else {
                        message = "确认要退课吗？";
                    }
                } else {
                    message = "真的要删除课程吗(>\ufe4f<)";
                }
            }
            final CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitleText("提示");
            dialog.addMessage(message);

            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    listView.closeItem();
                    dialogInterface.dismiss();
                }
            });
            // Copied into a final local so the anonymous listener can capture it.
            final boolean finalAllowAction = allowAction;
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    listView.closeItem();
                    dialogInterface.dismiss();
                    if (finalAllowAction) {
                        performDeleteResource(item);
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * 获取需要移动的对象和用户选择的目标文件夹
     */
    private MyCourseManager.MoveCallback moveCallback = new MyCourseManager.MoveCallback() {
        @Override
        public List<Resource> getItems() {
            List<Resource> items = new ArrayList<>();
            items.add(currentFolder);
            return items;
        }

        @Override
        public Resource getFolder() {
            if (courseListHelper.getCurrentResource() != null) {
                moveSourceFolder = courseListHelper.getCurrentResource();
            }
            return MyCourseManager.findRoot(moveSourceFolder);
        }
    };

    /**
     * Deletes the resource through MyCourseManager, and onPrepare shows the loading container.
     * When a result arrives while the fragment is attached, status 1 does three things. It removes
     * the row from the local database by uid, cataid, key and person id, notifies MyCourseManager
     * that the item changed, and drops it from selectedResources. Any other status shows the
     * server message.
     */
    private void performDeleteResource(final Resource item) {
        MyCourseManager.getInstance().subscribeItem(getActivity(), NewHomeSearchFragment.this, item,
                new MyCourseManager.OperationCallback() {
                    @Override
                    public void onResult(Resource item, Result result) {
                        // The callback can arrive after the fragment has been detached; nothing is
                        // touched then.
                        if (!isAdded()) {
                            return;
                        }
                        loadingContainer.setVisibility(View.GONE);
                        if (result.getStatus() == 1) {
                            CourseResourceDao.getInstance(getActivity()).deleteByKey(AccountManager.getInstance().getAccount().getUid(), item.getCataid(),
                                    item.getKey(), item.getPersonId());
                            MyCourseManager.getInstance().notifyItemChanged(item);
                            if (selectedResources.contains(item)) {
                                selectedResources.remove(item);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            CxToast.makeText(getActivity(), result.getMessage()).show();
                        }
                    }

                    @Override
                    public void onPrepare(Resource item) {
                        loadingContainer.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Finds the folder a course sits in. For a resource with cfid above 0, it returns the first
     * entry of searchedResources with cataid 100000017 whose FolderInfo cfid equals that cfid. It
     * returns null for a null resource, a cfid of 0 or less, an empty list, or no match.
     */
    private Resource findFolderResource(Resource resource) {
        if (resource != null && resource.getCfid() > 0L) {
            if (searchedResources != null && !searchedResources.isEmpty()) {
                for (Resource item : searchedResources) {
                    if (item != null && StringUtils3.isEqual("100000017", item.getCataid())) {
                        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(item);
                        if (folderInfo != null && resource.getCfid() == folderInfo.getCfid()) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A group with isCheck 1 goes through the join dialog. Otherwise the join request goes
     * straight out as a loader that replaces any earlier one, and a missing bbsid is sent as an
     * empty string.
     */
    private void onGroupSelected(Group group) {
        if (group.getIsCheck() == 1) {
            requestJoinGroup(group);
        } else {
            getLoaderManager().destroyLoader(REQUEST_JOIN_GROUP);
            Bundle args = new Bundle();

            String bbsId = !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "";
            String url = ApiUrls.getJoinCircleUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId(), bbsId);
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(REQUEST_JOIN_GROUP, args, new GroupLoaderCallback(group));
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows JoinGroupWithDialogHelper for the group. On success, the group's check flag is set to
     * 0, so a later tap opens the group instead of asking again, and a default text replaces an
     * empty message. Failures also fall back to a default text.
     */
    private void requestJoinGroup(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        JoinGroupWithDialogHelper helper = JoinGroupWithDialogHelper.newInstance(args);
        helper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onJoinResult(TData<String> result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onJoinSuccess(Group group, String message) {
                group.setCheck(0);
                adapter.notifyDataSetChanged();

                if (StringUtils3.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                CxToast.makeText(hostActivity, message).show();
            }

            @Override
            public void onJoinFailed(String message) {
                if (StringUtils3.isEmpty(message)) {
                    message = "请求发送失败";
                }
                CxToast.makeText(hostActivity, message).show();
            }

            @Override
            public void onRequestStart() {

            }
        });
        helper.show(getFragmentManager(), "tag");

    }

    /**
     * Sends the single group, with its id, bbsid, folder flag and folder id, to the move editor;
     * the answer arrives as REQUEST_MOVE_GROUP.
     */
    private void openGroupMoveEditor(Group group) {
        ArrayList<GroupId> selectedGroups = new ArrayList<>();
        GroupId groupId = new GroupId();
        groupId.setId(group.getId());
        groupId.setBbsId(group.getBbsid());
        groupId.setIsFolder(group.getIsFolder());
        groupId.setFolderId(group.getFolderId());
        selectedGroups.add(groupId);
        GroupListEditorLauncher.openMoveEditor(getActivity(), selectedGroups, REQUEST_MOVE_GROUP);
    }

    /**
     * Asks for confirmation; OK starts loadQuitGroup.
     */
    private void confirmQuitGroup(final Group group) {
        group.getGroupAuth().getDismiss();
        final CustomerDialog quitDialog = new CustomerDialog(hostActivity);
        quitDialog.addMessage(R.string.topiclist_quite);
        quitDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quitDialog.dismiss();
            }
        });
        quitDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadQuitGroup(group);
            }
        });
        quitDialog.show();
    }

    /**
     * Returns false and shows a notice for a folder with at least one child. It returns true for
     * any other resource, including an empty folder.
     */
    private boolean confirmDeleteFolder(Resource folder) {
        if (StringUtils3.isEqual(folder.getCataid(), "100000017")) {
            if (folder.getSubResource() != null && !folder.getSubResource().isEmpty()) {
                final CustomerDialog dialog = new CustomerDialog(getActivity());
                dialog.setTitleText("提示");
                dialog.addMessage("文件夹中存在课程不允许删除");
                dialog.setPositiveButton(R.string.ok, null);
                dialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Deleting a group folder is allowed only when its subtree holds no non-folder groups. The
     * queue walks nested folders breadth-first. The break leaves only the current child loop, and
     * once the flag is set it stays set. For example, folder A holding an empty folder B passes,
     * but if B holds a group the user sees only the notice.
     */
    private void editGroupFolder(final Group folder) {
        // breadth-first search for any non-folder group inside the folder
        ArrayDeque<Group> fifo = new ArrayDeque<>();
        fifo.add(folder);
        boolean notEmptyFolder = false;
        while (fifo.size() != 0) {
            Group parent = fifo.poll();
            for (Group item : parent.getList()) {
                if (item.getIsFolder() == 1) {
                    fifo.add(item);
                } else {
                    notEmptyFolder = true;
                    break;
                }
            }
        }
        // A folder with groups in it gets only an informational dialog; an empty one asks for
        // confirmation before deleteGroupFolder runs.
        if (notEmptyFolder) {
            final CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(getResources().getString(R.string.grouplist_root_move_text));
            dialog.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            listView.closeItem();
                        }
                    });
            dialog.show();
        } else {
            final CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(getString(R.string.comment_delete_folder_message));
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    listView.closeItem();
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    listView.closeItem();
                    deleteGroupFolder(folder);
                }
            });
            dialog.show();
        }
    }

    /**
     * Destroys the old loader before init, so the request runs with this folder's URL instead of
     * reusing a previous delete loader.
     */
    private void deleteGroupFolder(final Group folder) {
        getLoaderManager().destroyLoader(REQUEST_DELETE_FOLDER);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.deleteCircleFolderUrl(folder.getId()));
        getLoaderManager().initLoader(REQUEST_DELETE_FOLDER, args, new GroupLoaderCallback(folder));
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Set-top, cancel-top and toggle-top use the same destroy-then-init pattern. This one shows
     * loadingView while the others show loadingContainer; onLoadFinished hides both.
     */
    private void setGroupTop(Group group) {
        getLoaderManager().destroyLoader(REQUEST_SET_TOP);
        Bundle args = new Bundle();
        args.putString("apiUrl",
                ApiUrls.setTopUrl(group.getId(), group.getBbsid()));
        getLoaderManager().initLoader(REQUEST_SET_TOP, args, new GroupLoaderCallback(group));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the cancel-top request for the group; the adapter's unpin action lands here.
     */
    private void openGroupSettings(Group group) {
        getLoaderManager().destroyLoader(REQUEST_CANCEL_TOP);
        Bundle args = new Bundle();
        args.putString("apiUrl",
                ApiUrls.getTopCancelUrl(group.getId(), group.getBbsid()));
        getLoaderManager().initLoader(REQUEST_CANCEL_TOP, args, new GroupLoaderCallback(group));
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void toggleGroupTop(Group group) {
        // The requested value flips the current one: top 0 asks for 1, and any other value asks
        // for 0.
        int top = group.getTop() == 0 ? 1 : 0;
        getLoaderManager().destroyLoader(REQUEST_TOGGLE_TOP);
        Bundle args = new Bundle();
        args.putString("apiUrl",
                ApiUrls.toggleTopUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), top));
        getLoaderManager().initLoader(REQUEST_TOGGLE_TOP, args, new GroupLoaderCallback(group));
        loadingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Actions on group rows, each mapped to one of the methods above.
     */
    private HomeSearchAdapter.GroupOperationListener groupOperationListener = new HomeSearchAdapter.GroupOperationListener() {
        @Override
        public void onMoveGroup(Group item) {
            listView.closeItem();
            openGroupMoveEditor(item);
        }

        @Override
        public void onDeleteGroup(Group item) {
            editGroupFolder(item);
        }

        @Override
        public void onToggleTop(Group item) {
            toggleGroupTop(item);
        }

        @Override
        public void onUnpin(Group item) {
            openGroupSettings(item);
        }

        @Override
        public void onTop(Group item) {
            setGroupTop(item);
        }

        @Override
        public void onQuitGroup(Group item) {
            confirmQuitGroup(item);
        }

        @Override
        public void onOpenParentGroup(Group item) {
            GroupUtils.openGroupList(getActivity(), item);
        }

        // The editor is started from the host activity rather than the fragment, with the folder
        // and "edit" in an "args" bundle.
        @Override
        public void onEditGroup(Group item) {
            listView.closeItem();
            Intent intent = new Intent(getActivity(), GroupFolderEditorActivity.class);
            Bundle args = new Bundle();
            args.putString("option", "edit");
            args.putParcelable("folder", item);
            intent.putExtra("args", args);
            getActivity().startActivityForResult(intent, REQUEST_EDIT_GROUP_FOLDER);
        }
    };

    @Override
    public void clearResults() {

    }

    /**
     * Opens the full search screen that matches the tapped "more" row and passes it the keyword.
     * Most targets read it as "key" inside an "args" extra; the two group searches read "keyword"
     * from the top-level extras. The group-results row also asks for a footer trigger.
     */
    private HomeSearchAdapter.MoreClickListener moreClickListener = new HomeSearchAdapter.MoreClickListener() {
        @Override
        public void onMoreClick(ListSeparation item) {
            if (item.getId() == SeparatorId.MORE_RESOURCE.ordinal()) {
                Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", keyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                getActivity().startActivity(intent);
            } else if (item.getId() == SeparatorId.MORE_COURSE.ordinal()) {
                Intent intent = new Intent(getActivity(), MyCourseSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", keyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                getActivity().startActivity(intent);
            } else if (item.getId() == SeparatorId.MORE_GROUP.ordinal()) {
                Intent intent = new Intent(getActivity(), GroupOnLineSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("keyword", keyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                args.putInt("showFooterTrigger", 1);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            } else if (item.getId() == SeparatorId.MORE_NOTE.ordinal()) {
                Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", keyword);
                args.putInt(CommonConstants.KEY_TYPE, CommonConstants.TYPE_NOTE);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            } else if (item.getId() == SeparatorId.MORE_CONTACT.ordinal()) {
                Intent intent = new Intent(getActivity(), ContactPersonSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("key", keyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtra("args", args);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            } else if (item.getId() == SeparatorId.MORE_GROUP_MARKET.ordinal()) {
                Intent intent = new Intent(getActivity(), GroupOnLineSearchActivity.class);
                Bundle args = new Bundle();
                args.putString("keyword", keyword);
                args.putInt("showToolBar", 1);
                args.putInt("showSearchView", 1);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * The ordinals of these constants are both the ids of the separators built above and the
     * values moreClickListener compares against, so reordering the constants changes both
     * consistently.
     */
    public enum SeparatorId {
        BOOK_ROOM, MORE_RESOURCE, NOTE, MORE_NOTE, GROUP, MORE_GROUP, COURSE, MORE_COURSE, CONTACT, MORE_CONTACT, GROUP_MARKET, MORE_GROUP_MARKET
    }
}
