/*
 * Shows the signed-in user's groups and folders, with pinned entries first, followed by a filtered
 * list of recommended groups, in one swipeable list. The group tree lives in the GroupManager
 * singleton: this fragment asks it to load or sync, and rebuilds `groups` from its root group
 * whenever it reports a change through `groupChangeListener` or a failed load through
 * `GroupLoadListenerImpl`. Recommended groups come from the view model as LiveData, go through
 * `applyRecommendResult` and land in `recommendList`. The adapter holds both lists by reference,
 * so they are always cleared and refilled in place, never reassigned. Row actions call view-model
 * requests whose results pass through a matching `handle*Response` and `on*Result` pair, which
 * toggle the transparent overlay and usually trigger a REFRESH load. Listeners are registered in
 * `onActivityCreated` and removed in `onDestroyView`, and `initView` must run before any of them
 * touches a view.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import event.GroupChangedEvent;

import app.cloudlog.GroupTrackEvents;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.media.audioplayer.ui.AudioPlayerUiClient;
import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.scan.ScanOptions;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.JoinGroupWithDialogHelper;
import com.elnoren.mobile.group.branch.GroupManager.LoadMode;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.group.viewmodel.HomeGroupViewModel;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.resource.home.DoubleClickEvent;
import com.elnoren.mobile.resource.home.GroupHeader;
import com.elnoren.mobile.resource.home.HomeSearchActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.loader.Data2;
import com.gartetor.to.TList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import config.AppConfig;

import app.error.ErrorMessages;

import app.net2.Resource2;

import tab.HomeRefreshEvent;

import app.util4.CommonUtils2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 群聊列表页面
 */
@NBSInstrumented
public class HomeGroupFragment extends BaseFragment {

    public static final int FROM_NONE = 0;
    /**
     * Request codes for editor screens started with `startActivityForResult`; `onActivityResult`
     * switches on them to decide whether the group tree must be reloaded or patched locally.
     */
    public static final int REQUEST_GROUP_OPTIONS = 0x6712;
    public static final int REQUEST_NEW_FOLDER = 0x6713;
    public static final int REQUEST_MOVE_GROUP = 0x6714;
    public static final int REQUEST_FOLDER_EDIT = 0x6715;

    /**
     * Argument keys read in `onCreateView`; they must be read before `initView`, because the
     * toolbar and header setup check the flags they fill.
     */
    public static final String ARG_BACK_ENABLE = "backEnable";
    public static final String ARG_TOOLBAR_ENABLE = "toolbarEnable";
    public static final String ARG_SEARCHBAR_ENABLE = "searchbarEnable";
    public static final String ARG_GROUP_MARKET_ENABLE = "groupMarketEnable";

    /**
     * Pinned-then-normal ordering of the root group's children, rebuilt by `updateGroupList`; the
     * adapter holds this very list.
     */
    public List<Group> groups = new ArrayList<>();
    /**
     * Recommended groups shown after the user's own, led by a synthetic title row when non-empty;
     * shared by reference with the adapter.
     */
    public List<Group> recommendList = new ArrayList<>();

    public GroupListAdapter adapter;
    public NoDataTipView noDataTip;
    public SwipeListView listView;
    public View rootView;
    public ActionView leftAction;
    public AppCompatTextView titleView;
    public ActionView rightAction;
    public GroupHeader resourceCenterHeader;
    public GroupHeader groupMarketHeader;
    public View loadingTransparentView;
    public View loadingView;
    public View reloadView;
    public ListFooter footer;
    public SearchBar searchBar;

    public int fromType;
    public int screenHeight = 0; // 手机屏幕高度
    public boolean backEnabled;
    public boolean toolbarEnabled = true;
    public boolean searchbarEnabled = true;
    public boolean groupMarketEnabled;
    /**
     * True while a recommend request is in flight; it gates `loadGroupsIfNeeded` against duplicate
     * requests and is reported to the adapter through `loadMoreListener.isLoading`.
     */
    public boolean loading;

    /**
     * GroupManager load-state observer; it is created in `onCreateView`, added in
     * `onActivityCreated` and removed in `onDestroyView` using this same reference.
     */
    public BaseGroupLoader loadStateListener;

    public HomeGroupViewModel viewModel;
    public NBSTraceUnit _nbs_trace;

    /**
     * With no arguments every flag keeps its field default: toolbar and search bar shown, back
     * button and market header hidden.
     */
    public static HomeGroupFragment newInstance() {
        return new HomeGroupFragment();
    }

    public static HomeGroupFragment newInstance(Bundle args) {
        HomeGroupFragment fragment = new HomeGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tracing has to start before `super.onCreate` so that the fragment's own creation falls
     * inside the traced span.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(HomeGroupFragment.this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment", container);
        View view = inflater.inflate(R.layout.fragment_home_group, container, false);

        // The view model is scoped to this fragment, so the LiveData it returns for requests is
        // observed with the fragment itself as lifecycle owner throughout the class.
        viewModel = new ViewModelProvider(this).get(HomeGroupViewModel.class);
        loadStateListener = new GroupLoadListenerImpl(getActivity());

        // Without arguments all flags keep their defaults, and `fromType` stays 0.
        Bundle args = getArguments();
        if (args != null) {
            fromType = args.getInt("from");
            backEnabled = args.getBoolean(ARG_BACK_ENABLE, false);
            toolbarEnabled = args.getBoolean(ARG_TOOLBAR_ENABLE, true);
            searchbarEnabled = args.getBoolean(ARG_SEARCHBAR_ENABLE, true);
            groupMarketEnabled = args.getBoolean(ARG_GROUP_MARKET_ENABLE, false);
        }

        GroupTrackEvents.trackGroupList();
        // `initView` builds the toolbar, list, headers and adapter and reads the flags set just
        // above, so those reads must come first.
        initView(view);

        Context context = getContext();
        // The inflated layout is wrapped in a transparent swipe-back container, and a completed
        // swipe is treated like the back key on the host activity.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(context);
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });

        // The wrapper, not the inflated view, is returned as the fragment's root, while `initView`
        // has already looked up child views on the inflated view.
        View contentView = swipeBackLayout.wrapInLayout(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment");
        return contentView;
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    /**
     * A resume triggers a fresh sync and a recommend load for non-guest users, so returning from
     * any editor or detail screen shows current data.
     */
    @Override
    public void onResume() {

        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment");
        super.onResume();
        refreshGroupsOnResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.branch.HomeGroupFragment");
    }

    /**
     * 页面显示时刷新数据。
     *
     * @param hasFocus 是否显示
     */
    public void onFocusChanged(boolean hasFocus) {
        // A focus loss does nothing; only gaining focus repeats the resume refresh.
        if (hasFocus) {
            refreshGroupsOnResume();
        }
    }

    /**
     * 非游客时同步群列表，并加载推荐群列表。
     */
    public final void refreshGroupsOnResume() {
        // Guest accounts skip both the group sync and the recommend load, so a guest sees whatever
        // the adapter already holds.
        if (AccountManager.getInstance().isGuest()) {
            return;
        }

        // The group tree is synced before recommendations are requested; the two run independently
        // and their results reach the adapter in any order.
        syncGroupData();

        loadGroupsIfNeeded();
    }

    /**
     * Callback for the per-row actions the adapter offers. Most actions log a tracking code and
     * then either open a dialog or editor, or send a view-model request whose outcome is handled
     * by a `handle*Response` method.
     */
    public GroupListAdapter.GroupOperationCallback groupActionListener = new GroupListAdapter.GroupOperationCallback() {
        @Override
        public void onQuitGroup(Group bean) {
            GroupTrackEvents.trackGroupAction(10);
            showQuitGroupDialog(bean);
        }

        @Override
        public void onRenameGroup(Group folder) {
            // Any swiped-open row is closed before leaving, so it is not still open on return.
            listView.closeItem();
            Intent intent = new Intent(getActivity(), GroupFolderEditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("option", "edit");
            bundle.putParcelable("folder", folder);
            intent.putExtra("args", bundle);
            // The edited folder comes back in the result bundle and is merged into the tree
            // locally in `onActivityResult`.
            startActivityForResult(intent, REQUEST_FOLDER_EDIT);
        }

        @Override
        public void onTopGroup(Group bean) {
            // The tracking code depends on the current state: an unpinned folder logs one code,
            // and every other case, including all non-folder groups, logs the other.
            if (bean.getIsFolder() == 1 && bean.getTop() == 0) {
                GroupTrackEvents.trackGroupAction(2);
            } else {
                GroupTrackEvents.trackGroupAction(3);
            }
            requestToggleTop(bean);
        }

        @Override
        public void onJoinGroup(Group bean) {
            openGroup(bean);
        }

        @Override
        public void onUnpinGroup(Group bean) {
            GroupTrackEvents.trackGroupAction(8);
            requestRemoveGroup(bean);
        }

        @Override
        public void onGroupClick(Group bean) {
        }

        @Override
        public void onDeleteGroup(Group bean) {
            GroupTrackEvents.trackGroupAction(6);
            showDeleteFolderDialog(bean);
        }

        @Override
        public void onMoveGroup(Group bean) {
            listView.closeItem();
            moveGroupToFolder(bean);
        }

        @Override
        public void onPinGroup(Group bean) {
            GroupTrackEvents.trackGroupAction(7);
            requestLeaveGroupInstance(bean);
        }
    };

    /**
     * Lets the adapter request more recommendations and ask whether a request is already pending;
     * both go through the shared `loading` flag.
     */
    public GroupListAdapter.RecommendGroupCallback loadMoreListener = new GroupListAdapter.RecommendGroupCallback() {
        @Override
        public void onLoadMore() {
            loadGroupsIfNeeded();
        }

        @Override
        public boolean isLoading() {
            return loading;
        }
    };

    /**
     * 本地无群数据时按需同步或加载，否则同步群列表。
     */
    public final void syncGroupData() {
        // Three cases are handled. With an empty local tree and no load yet, a full LOAD is used;
        // with an empty tree after an earlier load, or with a non-empty tree, a SYNC is used. So
        // LOAD happens only on the very first fetch.
        if (CommonUtils2.anyCollectionEmpty(GroupManager.getInstance(getActivity()).getRootGroup().getList())) {
            if (GroupManager.isDataLoaded()) {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.SYNC);
            } else {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.LOAD);
            }
        } else {
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.SYNC);
        }
    }

    /**
     * 加载推荐群列表，正在加载或单位为专属版时跳过。
     */
    public final void loadGroupsIfNeeded() {
        // This guard keeps repeated resumes, focus changes and adapter load-more calls from
        // sending parallel recommend requests.
        if (loading) {
            return;
        }

        // Accounts whose unit config returns 1 from `getUnitPrivate` never get recommendations;
        // `recommendList` keeps its current contents.
        if (AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate() == 1) {
            return;
        }

        // The flag is set and the adapter notified before the request, so the adapter can already
        // reflect the pending state through `isLoading`.
        loading = true;
        notifyDataSetChanged();
        viewModel.loadHomeGroups().observe(this, new Observer<Resource2<Data2<Group>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data2<Group>> response) {
                // The flag tracks the resource state, so it drops back to false on both success
                // and error, which lets the next call send a new request.
                loading = response.isLoading();
                // On error nothing else changes, so `recommendList` keeps its previous contents.
                if (response.isSuccess()) {
                    applyRecommendResult(response.data);
                }
            }
        });
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            NBSActionInstrumentation.onItemClickEnter(v, position, this);
            // Taps less than 500 ms apart are dropped. The instrumentation exit must still be
            // called on this early return to pair with the enter above.
            if (CommonUtils.isFastClick(500L)) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            GroupTrackEvents.trackGroupAction(0);

            // The item is fetched through the AdapterView so that header and footer positions are
            // mapped correctly; header views are not Group instances and fall through untouched.
            Object item = arg0.getItemAtPosition(position);
            if (item instanceof Group) {
                Group bean = (Group) item;
                // Rows are routed by `isFolder`: 0 opens the group's topic list, 1 opens the
                // folder's content list, and -65409 (set on recommendations by
                // `applyRecommendResult`) also opens the topic list. The recommend title row
                // (-65408) matches no branch and does nothing.
                if (bean.getIsFolder() == 0) {
                    openGroupNative(bean);
                } else if (bean.getIsFolder() == 1) {
                    GroupUtils.openGroupList(getActivity(), bean);
                } else if (bean.getIsFolder() == -65409) { // 自定义参数，表示该群为推荐群
                    openGroupNative(bean);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Long presses on headers, the footer and recommendation rows return false, so the
            // event is not consumed; only real groups and folders open the editor.
            Object object = arg0.getItemAtPosition(position);
            if (!(object instanceof Group)) {
                return false;
            }

            Group data = (Group) object;
            if (data.getIsFolder() != 0 && data.getIsFolder() != 1) {
                return false;
            }

            // Whatever row was pressed, the editor always starts at the root group with edit type
            // 1, the same as the "edit" menu entry.
            openGroupEditor(1);
            return true;
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // The reload view is matched by id and the headers by identity. When the search bar or
            // market header was not created, its field is null and `equals` returns false, so that
            // branch never matches.
            if (v.getId() == R.id.reload) {
                // A manual reload always uses LOAD, whatever mode originally failed. The retry
                // listener set in `onLoadError` replaces this listener on the same view.
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.LOAD);
            } else if (v.equals(searchBar)) {
                Intent intent = new Intent(getActivity(), HomeSearchActivity.class);
                startActivity(intent);
            } else if (v.equals(resourceCenterHeader)) {
                openResourceCenterPage();
            } else if (v.equals(groupMarketHeader)) {
                openGroupMarketPage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // The toolbar action views are compared by reference against the ones captured in
            // `initToolbar`.
            if (v == leftAction) {
                getActivity().onBackPressed();
            } else if (v == rightAction) {
                showAddMenuPopup();
            } else if (v == titleView) {
                scrollListToTop();
            }
        }
    };

    public ExtListView.ScrollListener scrollListener = new ExtListView.ScrollListener() {

        @Override
        public void onHeaderShow(View arg0) {
        }

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int currentVisbleItemCount, int totalVisibleItemCount) {
            // The end-of-list footer is only adjusted while its status is 2: the end state is
            // shown only when the third count exceeds the second, meaning the list holds more
            // items than are on screen, and is hidden otherwise.
            if (footer.getStatus() == 2) {
                if (totalVisibleItemCount > currentVisbleItemCount) {
                    footer.setLoadEnable(true);
                    footer.showEndState();
                } else {
                    footer.setLoadEnable(false);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {

            // Only a finger-driven scroll brings the audio player window back; flings and idle
            // states do not.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                AudioPlayerUiClient.showMusicWindowForAll();
            }
        }
    };

    /**
     * 打开分组列表，包含“根分组”
     */
    public void openGroupEditor(int editType) {
        // The work runs only once the account is logged in, as decided by `loginIfNeeded`.
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {

            @Override
            public void run() {
                // The editor is seeded with a GroupId copied from the root group, so it opens at
                // the top of the folder tree instead of at the row that was pressed.
                Group group = GroupManager.getInstance(getActivity()).getRootGroup();
                GroupId id = new GroupId();
                id.setId(group.getId());
                id.setBbsId(group.getBbsid());
                id.setIsFolder(group.getIsFolder());
                id.setFolderId(group.getFolderId());
                // A result is expected under REQUEST_GROUP_OPTIONS, and only a `changed` flag set
                // in its bundle triggers a REFRESH.
                GroupListEditorLauncher.openFolderEditor(getActivity(), id, editType, REQUEST_GROUP_OPTIONS);
            }
        });
    }

    public void openNewFolderEditor() {
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {

            @Override
            public void run() {
                // Null is passed in place of a folder. Any RESULT_OK under REQUEST_NEW_FOLDER
                // refreshes the whole tree.
                Intent intent = GroupFolderEditorActivity.createIntent(getActivity(), null);
                startActivityForResult(intent, REQUEST_NEW_FOLDER);
            }
        });
    }

    public final void moveGroupToFolder(Group bean) {
        // A null row is ignored without logging.
        if (bean == null) {
            return;
        }

        if (bean.getIsFolder() == 1) {
            GroupTrackEvents.trackGroupAction(4);
        } else {
            GroupTrackEvents.trackGroupAction(9);
        }

        // The move editor takes a list of GroupIds, so the single row is wrapped in a one-element
        // list. Its outcome returns under REQUEST_MOVE_GROUP.
        GroupId id = new GroupId();
        id.setId(bean.getId());
        id.setBbsId(bean.getBbsid());
        id.setIsFolder(bean.getIsFolder());
        id.setFolderId(bean.getFolderId());
        ArrayList<GroupId> list = new ArrayList<>();
        list.add(id);
        GroupListEditorLauncher.openMoveEditor(getActivity(), list, REQUEST_MOVE_GROUP);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All four registrations are undone in `onDestroyView` using the same objects, so they
        // span exactly the life of this fragment's view.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        GroupManager.getInstance(getActivity()).addLoader(loadStateListener);
        GroupManager.getInstance(getActivity()).addOperationCallback(groupChangeListener);
        EventBus.getDefault().register(this);

        // If the manager already holds groups from an earlier load, the list is filled at once
        // instead of waiting for the next change callback.
        if (!CommonUtils2.anyCollectionEmpty(GroupManager.getInstance(getActivity()).getRootGroup().getList())) {
            updateGroupList();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps manager or event callbacks from reaching views that are about
        // to be destroyed.
        AccountManager.getInstance().removeAccountListener(accountListener);
        GroupManager.getInstance(getActivity()).removeLoader(loadStateListener);
        GroupManager.getInstance(getActivity()).removeOperationCallback(groupChangeListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onChangeToHomeForRefresh(HomeRefreshEvent event) {
    }

    /**
     * 双击事件：定位到下一个带角标的列表项
     *
     * @param event
     */
    @Subscribe
    public void onDoubleClickEvent(DoubleClickEvent event) {
        // The event can arrive while the fragment is detached, in which case the list views are
        // not touched.
        if (!isAdded()) {
            return;
        }

        // When the list is not treated as fully shown, the search starts after the first visible
        // row. For example, with one header and first visible position 4, the offset is 3, so the
        // search starts at adapter index 4.
        boolean showAll = listView.getLastVisiblePosition() == listView.getCount() ? true : false;
        int from = 0;
        if (!showAll) {
            int offset = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
            if (offset >= 0) {
                from = offset + 1;
            }
        }

        // The first pass looks for a badged item from `from` to the end of the adapter; if it
        // finds none, the second pass wraps around and searches again from index 0.
        int index = -1;
        for (int i = from; i < adapter.getCount(); i++) {
            if (adapter.getItemBadgeCount(i) > 0) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            // 从列表第一项重新查找
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItemBadgeCount(i) > 0) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                // Resetting the adapter before `setSelection` puts the list back at its start so
                // that the jump lands on the badged row. The header count is added to turn an
                // adapter index into a list position: index 2 with one header selects position 3.
                listView.setAdapter(adapter);
                listView.setSelection(index + listView.getHeaderViewsCount());
            }
        } else {
            listView.setAdapter(adapter);
            listView.setSelection(index + listView.getHeaderViewsCount());
        }
    }

    /**
     * The result is the height of the first child after the headers times `position`, for example
     * 120 px rows × 5 = 600. It is -1 when no such child is currently laid out.
     */
    public final int getScrollOffset(int position) {
        View view = listView.getChildAt(listView.getHeaderViewsCount());
        return view == null ? -1 : view.getHeight() * position;
    }

    public final void requestLeaveGroupInstance(Group group) {
        // Each call observes a new request with the fragment as owner. The result is routed to
        // `handleLeaveResponse`, which refreshes the tree on status 1.
        viewModel.deleteGroupBbs(group.getId(), group.getBbsid()).observe(
                this, resource -> handleLeaveResponse(group, resource));
    }

    public final void requestToggleTop(Group group) {
        // The requested value is the inverse of the current one: a group with top 0 is sent 1
        // (pin), and any other value is sent 0 (unpin).
        final boolean top = group.getTop() == 0;
        viewModel.setBbsTop(group.getId(), top ? 1 : 0).observe(
                this, resource -> handleTopResponse(group, resource));
    }

    public final void showDeleteFolderDialog(final Group folder) {
        boolean isNotFolder = false;

        // The folder's subtree is walked breadth-first. Finding any entry that is not a folder
        // marks the folder as non-empty, and only folders whose descendants are all folders can be
        // deleted.
        ArrayDeque<Group> queue = new ArrayDeque<Group>();
        queue.add(folder);
        while (queue.size() != 0) {
            Group g = queue.poll();
            for (Group subGroup : g.getList()) {
                if (subGroup.getIsFolder() == 1) {
                    queue.add(subGroup);
                } else {
                    isNotFolder = true;
                    break;
                }
            }
        }

        if (isNotFolder) {
            // A non-empty folder gets an information dialog whose only button dismisses it and
            // closes the swiped row, so no request is sent.
            final CustomerDialog check = new CustomerDialog(getActivity());
            check.addMessage(getResources().getString(R.string.grouplist_root_move_text));
            check.setNegativeButton(getResources().getString(R.string.grouplist_root_move_text_finish), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    listView.closeItem();
                }
            });
            check.show();

        } else {
            final CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(getString(R.string.common_delete_remind));
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    listView.closeItem();
                }
            });

            dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Confirming closes the swiped row before the delete request goes out. The
                    // tree is updated locally in `onFolderDeleteResult` only if the server returns
                    // status 1.
                    listView.closeItem();
                    requestDeleteFolder(folder);
                }
            });
            dialog.show();
        }
    }

    public final void requestRemoveGroup(Group group) {

        // Loading and error feedback come from `handleRemoveGroupResponse`; on status 1 the tree
        // is reloaded with REFRESH.
        viewModel.getGroupBbs(group.getId(), group.getBbsid()).observe(
                this, resource -> handleRemoveGroupResponse(group, resource));
    }

    public final void requestDeleteFolder(final Group folder) {
        // Only the folder id is sent. On success the folder is removed from the local tree without
        // a server reload.
        viewModel.deleteBbsById(folder.getId()).observe(
                this, resource -> handleFolderDeleteResponse(folder, resource));
    }

    public final void openGroup(Group bean) {
        // Groups with `isCheck` equal to 1 go through the join dialog instead of a direct request.
        if (bean.getIsCheck() == 1) {
            showJoinDialog(bean);
            return;
        }

        // Starting from an empty string keeps a null bbsid from reaching the request. A blank
        // bbsid selects the id-based call and any other value selects the bbsid-based one, and
        // both end in `onUnjoinResult`.
        String bbsid = "";
        if (!TextUtils.isEmpty(bean.getBbsid())) {
            bbsid = bean.getBbsid();
        }
        if (TextUtils.isEmpty(bbsid)) {
            viewModel.markGroupRead(bean.getId()).observe(
                    this, resource -> handleQuitResponse(bean, resource));
        } else {
            viewModel.markBbsRead(bbsid).observe(
                    this, resource -> handleQuitBbsResponse(bean, resource));
        }
    }

    /**
     * Recommended groups and plain groups both open here, while folders go to
     * `GroupUtils.openGroupList` instead.
     */
    public final void openGroupNative(Group group) {
        GroupUtils.openGroupTopicList(getActivity(), group);
    }

    public final void showQuitGroupDialog(final Group bean) {
        bean.getGroupAuth().getDismiss();
        final CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(R.string.sure_quit_group);
        // The cancel button only dismisses; the request is sent only from the confirm button.
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getString(R.string.course_screen_exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                requestDismissGroup(bean);
            }
        });
        dialog.show();
    }

    /**
     * 请求解散分组或退出分组
     *
     * @param data 分组
     */

    public final void requestDismissGroup(final Group data) {
        // The dismiss flag sent is true only when the group's auth reports dismiss as 1; any other
        // value sends false.
        GroupAuth groupAuth = data.getGroupAuth();
        viewModel.quitOrDismissGroup(data.getId(), groupAuth.getDismiss() == 1, data.getBbsid()).observe(
                this, resource -> handleDismissResponse(data, resource));
    }

    /**
     * Every `handle*Response` method follows the same pattern. A loading state shows the
     * transparent overlay and waits; a final state hides it; on success `data` must be a Result
     * and goes to the matching `on*Result`; on error a toast shows the message built from the
     * throwable.
     */
    private void handleRemoveGroupResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onRemoveGroupResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Same pattern, ending in `onFolderDeleteResult`, which removes the folder locally.
     */
    private void handleFolderDeleteResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onFolderDeleteResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Same pattern for the id-based request from `openGroup`, ending in `onUnjoinResult`.
     */
    private void handleQuitResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onUnjoinResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Same pattern for the bbsid-based request from `openGroup`; both variants share
     * `onUnjoinResult`.
     */
    private void handleQuitBbsResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onUnjoinResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Same pattern for the quit-or-dismiss request; success goes to `onDismissResult`, which also
     * broadcasts a GroupChangedEvent.
     */
    private void handleDismissResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onDismissResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Same pattern for the pin toggle; success goes to `onTopResult`.
     */
    private void handleTopResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onTopResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    /**
     * Same pattern for `requestLeaveGroupInstance`; success goes to `onLeaveResult`.
     */
    private void handleLeaveResponse(Group group, Resource2 resource) {
        if (resource.isLoading()) {
            showLoading();
            return;
        }
        hideLoading();
        if (resource.isSuccess()) {
            onLeaveResult((Result) resource.data, group);
        } else if (resource.isError()) {
            CxToast.makeText(getActivity(), ErrorMessages.getMessage(resource.throwable)).show();
        }
    }

    public final void openGroupMarketPage() {
        // The web viewer reads everything from a WebViewerParams passed under the
        // "webViewerParams" extra; here the title comes from the menu string and client tools are
        // switched on.
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.menu_group_list_group_market));
        params.setUrl("https://circle.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the same web viewer with the home page address from ApiUrls. The close button on
     * forward pages is turned off, with 0 passed.
     */
    public final void openResourceCenterPage() {
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle("资源中心");
        params.setUrl(ApiUrls.getHomePageUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void startCreateCourse() {
        // Login is required first. The course screen is opened with the fixed mode value 30721.
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {

            @Override
            public void run() {
                Intent intent = new Intent(getActivity(),
                        CreateCourseActivity.class);
                intent.putExtra("mode", 30721);
                HomeGroupFragment.this.startActivity(intent);
            }
        });
    }

    public void openCreateGroup() {
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {

            @Override
            public void run() {
                // Login is required first. The create screen receives the folder id "0" and is
                // started without a request code, so no result comes back here.
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                intent.putExtra("folderid", "0");
                startActivity(intent);
            }
        });
    }

    public void startInvitationCode(Activity activity, int mustBindHome) {
        // The "fromWhere" and "mustBindHome" extras set up the invitation code screen, and request
        // code 889 is passed.
        Intent intent = new Intent(activity, InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        intent.putExtra("mustBindHome", mustBindHome);
        startActivityForResult(intent, 889);
    }

    public void startScan() {

        Context context = requireContext();
        // The scan intent enables manual input and is started through the host activity. Its
        // result therefore goes to the activity's `onActivityResult`, not to this fragment's.
        Intent intent = ScanHelper.createIntent(context, new ScanOptions.Builder().setInput(true).build());
        requireActivity().startActivityForResult(intent, 991);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK. Reading `data.getBundleExtra` in the first two
        // branches assumes a non-null intent, while the folder-edit branch checks for null.
        if (requestCode == REQUEST_GROUP_OPTIONS) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null) {
                    // A missing "changed" key reads as false, so the tree is reloaded only when
                    // the editor reports a change.
                    boolean changed = bundle.getBoolean("changed");
                    if (changed) {
                        GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null) {
                    ArrayList moveList = bundle.getParcelableArrayList("newFolderList");
                    boolean moved = bundle.getBoolean("moved");
                    // A reload happens if the editor either set "moved" or returned a non-empty
                    // "newFolderList".
                    if (moved || !CommonUtils2.anyCollectionEmpty(moveList)) {
                        GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
                    }
                }
            }
        } else if (requestCode == REQUEST_FOLDER_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null) {
                    String option = bundle.getString("option");
                    final Group folder = bundle.getParcelable("folder");
                    // A rename is patched locally instead of reloading. The callback copies the
                    // new name onto the matching group and returns true, or returns false when the
                    // manager passes no match.
                    GroupManager.getInstance(getActivity()).mergeGroup(getActivity(), folder, new GroupManager.GroupMergeCallback() {

                        @Override
                        public boolean merge(Group group, Group rend) {
                            if (group != null) {
                                group.setName(rend.getName());
                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
        } else if (requestCode == REQUEST_NEW_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
            }
        }

    }

    public final void showAddMenuPopup() {
        List<String> items = new ArrayList<String>();
        // The "new group" entry is added only when the config flag allows it, so the menu holds
        // either two or three labels.
        if (AppConfig.createGroupEnabled) {  //是否展示创建群选项
            items.add(getString(R.string.menu_group_list_new_group));
        }

        items.add(getString(R.string.menu_group_list_new_folder));
        items.add(getString(R.string.menu_group_list_edit));

        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(getActivity(), items);
        // The popup is anchored to the bottom-end of the add button, offset by 7 dp horizontally
        // and 1 dp vertically after conversion to pixels.
        int rightMargin = (int) DimensionUtils.dpToPx(getContext(), 7.0F);
        int yMargin = (int) DimensionUtils.dpToPx(getContext(), 1.0F);
        menu.showAtLocation(rightAction, Gravity.END | Gravity.BOTTOM, rightMargin, yMargin);
        menu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {

            @Override
            public void onClickItem(String item) {
                // Entries are identified by their label text, so each branch compares the clicked
                // string with the same string resource; a repeated fast tap is ignored before the
                // menu is dismissed.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                menu.dismiss();
                String scan = getString(R.string.to_scan);
                if (StringUtils3.isEqual(item, scan)) {
                    startScan();
                } else if (StringUtils3.isEqual(item, getString(R.string.inviteCode_title))) {
                    AccountManager.getInstance().loginIfNeeded(HomeGroupFragment.this, new LoginAction() {

                        @Override
                        public void run() {
                            startInvitationCode(getActivity(), 0);
                        }
                    });

                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    openNewFolderEditor();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openGroupEditor(1);
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_group))) {
                    openCreateGroup();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_course))) {
                    startCreateCourse();
                } else if (TextUtils.equals(item, getString(R.string.menu_group_list_join))) {
                    openGroupMarketPage();
                }
            }
        });
    }

    /**
     * Reacts to login outcomes. A successful login reloads both lists, and a cancelled login
     * clears all group state.
     */
    public LoginCallback accountListener = new AccountChangeAdapter() {

        @Override
        public void onSuccess() {
            // 登录完成后，默认先加载群列表数据，然后加载推荐群列表数据
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.LOAD);
            // This runs right after the group load is started, without waiting for it.
            loadGroupsIfNeeded();
        }

        @Override
        public void onCancel() {
            // Removing the view-model observers keeps a pending recommend response from refilling
            // `recommendList` after it was cleared. Resetting `loading` allows the next
            // `loadGroupsIfNeeded` to send a request.
            GroupManager.getInstance(getActivity()).reset();
            recommendList.clear();
            viewModel.removeGroupObservers(HomeGroupFragment.this);
            loading = false;
            notifyDataSetChanged();
        }
    };

    public GroupManager.OperationCallback groupChangeListener = new GroupManager.OperationCallback() {
        @Override
        public void onOperationChanged(boolean refreshDynamic) {
            updateGroupList();
        }
    };

    /**
     * The partition keeps order within each half. For example, root children [A(top 0), B(top 1),
     * C(top 0)] become [B, A, C].
     */
    public final void updateGroupList() {
        // 获取最新的群列表
        Group allGroups = GroupManager.getInstance(getActivity()).getRootGroup();
        // 置顶的群排在前面
        List<Group> topList = new ArrayList<>();
        List<Group> normalList = new ArrayList<>();
        for (Group group : allGroups.getList()) {
            if (group.getTop() == 1) {
                topList.add(group);
            } else {
                normalList.add(group);
            }
        }

        // 数据更新到Adapter中
        groups.clear();
        // The adapter holds `groups` itself, so its contents are replaced in place rather than
        // assigning a new list.
        groups.addAll(topList);
        groups.addAll(normalList);
        notifyDataSetChanged();
    }

    /**
     * Receives GroupManager load events for this fragment and updates the reload, loading and list
     * views. Each callback returns early unless the fragment is added, so detached callbacks never
     * touch views.
     */
    public class GroupLoadListenerImpl extends BaseGroupLoader {

        public GroupLoadListenerImpl(Context context) {
            super(context);
        }

        @Override
        public void onLoadStart(GroupManager.LoadMode mode) {
            // 判断Fragment是否已添加。
            if (!isAdded()) {
                return;
            }

            // An open swipe row is closed before new data arrives, so its actions do not stay
            // attached to a row that may change.
            if (listView.isOpened()) {
                listView.closeItem();
            }
            loadingTransparentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoadError(final GroupManager.LoadMode mode, String message) {
            if (!isAdded()) {
                return;
            }
            // The message is always shown as a toast. The retry button appears only for LOAD and
            // REFRESH failures and only for non-guest users.
            CxToast.makeText(getActivity(), message).show();
            // 需要展示重试操作
            if (mode.equals(LoadMode.LOAD) || mode.equals(LoadMode.REFRESH)) {
                if (AccountManager.getInstance().isGuest()) {
                    return;
                }
                reloadView.setVisibility(View.VISIBLE);
                // The retry listener captures the failing mode and replaces the shared
                // `clickListener` on this view, so later taps repeat that mode instead of LOAD.
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), mode);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            }
        }

        @Override
        public void onLoadSuccess(LoadMode mode) {
            if (!isAdded()) {
                return;
            }
            // All three status views are hidden first; then LOAD turns `loadingView` back on and
            // REFRESH turns the transparent overlay back on.
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingTransparentView.setVisibility(View.GONE);

            if (mode.equals(LoadMode.LOAD)) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (mode.equals(LoadMode.REFRESH)) {
                loadingTransparentView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadFailed(LoadMode mode, String message) {
            if (!isAdded()) {
                return;
            }
            // After a failure the list is rebuilt from whatever the root group still holds.
            updateGroupList();
        }
    }

    public final void initView(View contentView) {
        rootView = contentView.findViewById(R.id.content_view);
        // The toolbar is set up first because its action views are used by `toolbarActionListener`
        // and `showAddMenuPopup`.
        initToolbar(rootView);
        listView = (SwipeListView) contentView.findViewById(R.id.lv_group);
        // Swiping is off, but the swipe mode is still set, and `closeItem` and `isOpened` are
        // called across the class.
        listView.setSwipeEnabled(false);
        listView.setSwipeMode(SwipeListView.MODE_RIGHT);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(scrollListener);

        noDataTip = ((NoDataTipView) contentView.findViewById(R.id.vNoData));
        noDataTip.hideArrow();
        noDataTip.tipView.setText(R.string.no_join_group);

        // Headers are added here, and the footer a few lines below, before `setAdapter`, so all of
        // them are in the list when the adapter is attached.
        initHeaders();

        loadingTransparentView = contentView.findViewById(R.id.loading_transparent);
        loadingView = contentView.findViewById(R.id.loading);
        reloadView = contentView.findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);

        // The adapter receives the fragment's own `groups` and `recommendList` instances; every
        // later update mutates these lists and then calls `notifyDataSetChanged`.
        adapter = new GroupListAdapter(getActivity(), groups, recommendList, null, 0);
        adapter.setOptionsListener(groupActionListener);
        adapter.setRecommendGroupCallback(loadMoreListener);
        footer = new ListFooter(getActivity());
        footer.setBackgroundColor(getResources().getColor(R.color.white));
        footer.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        // The footer starts with loading disabled; `scrollListener` later turns its end state on
        // or off.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    public final void initHeaders() {
        // The search bar is created only when enabled; otherwise `searchBar` stays null and
        // `clickListener` never matches it.
        if (searchbarEnabled) {
            searchBar = new SearchBar(getActivity());
            searchBar.setSearchText(getString(R.string.elnoren_finding));
            searchBar.setOnClickListener(clickListener);
            listView.addHeaderView(searchBar);
        }

        // The resource center header is created and wired to `clickListener` with its icon hidden.
        resourceCenterHeader = new GroupHeader(getActivity());
        resourceCenterHeader.setIcon(R.drawable.ic_group_resource_center);
        resourceCenterHeader.hideIcon();
        resourceCenterHeader.setText(getString(R.string.group_unit_portal));
        resourceCenterHeader.setTextColor(0xFF0099FF);
        resourceCenterHeader.setOnClickListener(clickListener);

        // The market header is created and added only when enabled; otherwise `groupMarketHeader`
        // stays null.
        if (groupMarketEnabled) {
            groupMarketHeader = new GroupHeader(getActivity());
            groupMarketHeader.setIcon(R.drawable.ic_group_groups);
            groupMarketHeader.hideIcon();
            groupMarketHeader.setText(getString(R.string.menu_group_list_group_market));
            groupMarketHeader.setTextColor(0xFF0099FF);
            groupMarketHeader.setOnClickListener(clickListener);
            listView.addHeaderView(groupMarketHeader);
        }
    }

    public final void showJoinDialog(Group group) {
        Bundle args = new Bundle();
        args.putParcelable("group", group);

        // The dialog helper receives the group as a parcelable argument and reports back through
        // the listener below.
        JoinGroupWithDialogHelper helper = JoinGroupWithDialogHelper.newInstance(args);
        helper.setRequestListener(new JoinGroupWithDialogHelper.RequestListener() {
            @Override
            public void onJoinSuccess(Group group, String message) {
                // The group handed to the callback has its check flag cleared, so the next tap on
                // it goes straight to `openGroup`'s request path instead of this dialog.
                group.setCheck(0);
                notifyDataSetChanged();

                String noticeStr = message;
                // An empty server message is replaced with a default success text.
                if (StringUtils3.isEmpty(noticeStr)) {
                    noticeStr = "您的申请已发送成功";
                }
                CxToast.makeText(getActivity(), noticeStr).show();
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onJoinFailed(String failedMessage) {
                String noticeStr = failedMessage;
                // An empty failure message is replaced with a default failure text.
                if (StringUtils3.isEmpty(noticeStr)) {
                    noticeStr = "请求发送失败";
                }
                CxToast.makeText(getActivity(), noticeStr).show();
            }

            @Override
            public void onJoinResult(TData<String> data) {
            }

            @Override
            public void onCancel() {

            }
        });
        helper.show(getFragmentManager(), "tag");
    }

    public final void applyRecommendResult(Data2<Group> data) {
        // Only a result code of 1 replaces the recommendations. A null or failed response leaves
        // `recommendList` as it was, but the adapter is still notified below.
        if (data != null && data.getResult() == 1) {
            TList<Group> listData = data.getData();
            List<Group> dataList = new ArrayList<>();

            // 推荐群列表的数据需要进行筛选处理
            if (!CommonUtils2.anyCollectionEmpty(listData.getList())) {
                dataList.addAll(listData.getList());
            }
            // Entries whose join status is not 0 are dropped, and the rest are tagged -65409 so
            // that click handling treats them as recommendations. For example, statuses [0, 1, 0]
            // for a, b, c keep a and c.
            Iterator<Group> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                Group bean = iterator.next();
                if (bean.getStatus_join() != 0) {  // status_join=0说明为未加入的群列表。
                    iterator.remove();
                } else {
                    bean.setIsFolder(-65409); // 内部指定该群为推荐群
                }
            }

            // 新的数据加入推荐列表中
            recommendList.clear();
            // The title row, tagged -65408, is added only when at least one recommendation
            // survives filtering, so an empty result leaves `recommendList` empty and shows no
            // title. With a and c kept, the list becomes [title, a, c].
            if (!CommonUtils2.anyCollectionEmpty(dataList)) {
                Group header = new Group();
                header.setName(getString(R.string.grouplist_list_recommend));
                header.setIsFolder(-65408); // 自定义“推荐”标题栏参数，不与正常数据发生冲突
                recommendList.add(header);
                recommendList.addAll(dataList);
            }
        }
        notifyDataSetChanged();
    }

    public final void initToolbar(View contentView) {
        CToolbar toolbar = (CToolbar) contentView.findViewById(R.id.toolbar);
        // A tap anywhere on the toolbar scrolls the list to the top, whether or not the action
        // listener below is attached.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                scrollListToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        leftAction = toolbar.getLeftAction();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();
        // With the toolbar disabled, it is hidden and no action listener is attached.
        if (toolbarEnabled) {
            toolbar.setOnActionClickListener(toolbarActionListener);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }

        if (backEnabled) {
            leftAction.setVisibility(View.VISIBLE);
        } else {
            leftAction.setVisibility(View.GONE);
        }


        titleView.setText(R.string.active);
        // The right action always shows the add icon and stays visible; its taps reach
        // `showAddMenuPopup` only when the toolbar is enabled.
        rightAction.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
        rightAction.setVisibility(View.VISIBLE);
    }

    /**
     * This overlay is shared with `GroupLoadListenerImpl`, so a group load and a row request can
     * each show or hide it.
     */
    public final void showLoading() {
        loadingTransparentView.setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        loadingTransparentView.setVisibility(View.GONE);
    }

    /**
     * The "no joined group" tip is shown exactly when the adapter's count is 0, so it is
     * re-evaluated on every data change.
     */
    public final void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        if (adapter.getCount() > 0) {
            noDataTip.setVisibility(View.GONE);
        } else {
            noDataTip.setVisibility(View.VISIBLE);
        }

    }

    public final void scrollListToTop() {
        int firstPosition = listView.getFirstVisiblePosition();
        if (firstPosition == 0) {
            return;
        }

        // 当前列表的项目很少时，直接使用smoothScrollToPosition。
        // 但是当列表项很多的时候直接运行动画可能会非常耗时，这里进行优化。
        // 效果是当列表很长的时候，先跳到10的位置，再执行动画。
        if (firstPosition > 10) {
            // Example: with the first visible position at 50, the list jumps to 10 and then
            // animates from there; at 5 it animates the whole way. At 0 the method has already
            // returned.
            listView.setSelection(10);
        }
        // The 20 ms delay lets the list lay out after the jump before the smooth scroll starts
        // from that position.
        listView.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                listView.smoothScrollToPosition(0);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 20L);
    }

    public final void onUnjoinResult(Result result, Group bean) {
        // Only status 1 changes state; the server message is shown as a toast in every case.
        if (result.getStatus() == 1) {

            // 将已经申请成功的群列表从推荐列表中移除
            List<Group> tempList = new ArrayList<>();
            // The first recommendation with a matching id is removed on a copy, and then
            // `recommendList` is refilled in place so the adapter keeps the same list instance.
            tempList.addAll(recommendList);
            Iterator<Group> iterator = tempList.iterator();
            while (iterator.hasNext()) {
                Group data = iterator.next();
                if (StringUtils3.isEqual(data.getId(), bean.getId())) {
                    iterator.remove();
                    break;
                }
            }
            recommendList.clear();
            recommendList.addAll(tempList);
            notifyDataSetChanged();

            tempList.clear();
            // The group tree is reloaded with REFRESH, and then a new recommend load is attempted,
            // subject to the guards in `loadGroupsIfNeeded`.
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);

            // 刷新群列表后重新加载推荐群列表
            loadGroupsIfNeeded();
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }

    public final void onDismissResult(Result result, Group bean) {
        if (result.getStatus() == 1) {
            // On success the group is removed locally, a GroupChangedEvent is posted on the
            // default EventBus, and the tree is then reloaded from the server.
            listView.closeItem();
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), bean);
            EventBus.getDefault().post(new GroupChangedEvent(bean));
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }

    public final void onFolderDeleteResult(Result result, Group folder) {
        // On success the folder is removed locally only; no server reload follows.
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(getActivity()).removeGroup(getActivity(), folder);
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }

    public final void onRemoveGroupResult(Result result, Group bean) {
        // On success the swiped row is closed and a REFRESH is started; the adapter is notified
        // right away, before that load finishes.
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }

    public final void onLeaveResult(Result result, Group bean) {
        // Same handling as `onRemoveGroupResult`: close the row, reload with REFRESH, notify the
        // adapter.
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }

    public final void onTopResult(Result result, Group bean) {
        // Same handling as `onRemoveGroupResult`; the reloaded tree brings the new pin state, and
        // `updateGroupList` moves the row between the pinned and normal halves.
        if (result.getStatus() == 1) {
            listView.closeItem();
            GroupManager.getInstance(getActivity()).loadGroupsFromServer(getActivity(), LoadMode.REFRESH);
            notifyDataSetChanged();
        }
        CxToast.makeText(getActivity(), result.getMessage()).show();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility changes are reported to the instrumentation before the base fragment handles
        // them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
