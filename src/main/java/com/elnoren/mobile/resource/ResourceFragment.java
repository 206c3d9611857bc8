/*
 * Shows the user's collected resources from the shared ResourceManager tree as a swipeable list,
 * in either a standalone folder-browsing mode or an embedded search mode chosen by the "from"
 * argument. onCreateView resolves the current folder from the folder-key argument, registers a
 * change listener with the manager and builds the list, headers, footer and ResourceAdapter;
 * onActivityCreated then fills the list, either from one folder or, when embedded, from a
 * flattened copy of the whole tree that search filters on a background thread. Each later change
 * in the manager's tree reloads the folder or re-runs the last search. Taps, swipe-menu buttons
 * and adapter callbacks dispatch to open, pin, move, edit, delete and forward actions, which go
 * through ResourceOpener, ResourceActionHandler and ResourceActions.
 */
package com.elnoren.mobile.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.document.Book;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectLauncher;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.resource.viewmodel.ResourceViewModel;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.model.Account;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import popupmenu.PopupMenu2;
import preload.PreloadAnalytics;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * Fragment behind both the resource browser and the embedded resource search. In standalone mode
 * each opened subfolder is a new instance pushed onto the parent HubFragment. In embedded mode a
 * tapped subfolder opens ResourceActivity instead.
 */
@NBSInstrumented
public class ResourceFragment extends BaseFragment {
    /**
     * Argument key read into sourceType in onCreateView. Only the value MODE_EMBEDDED changes
     * behaviour: the toolbar is hidden, no header views are added, and the list is filled by
     * search() rather than by loadFolder.
     */
    public static final String ARG_FROM = "from";
    public static final int MODE_EMBEDDED = 1;

    /**
     * Builds a fragment from a prepared argument bundle. itemClickListener uses it to open a
     * subfolder, passing only ARG_FOLDER_KEY, so the new instance runs in the default standalone
     * mode.
     */
    public static ResourceFragment newInstance(Bundle args) {
        ResourceFragment instance = new ResourceFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Key of the folder to show. It is resolved against the manager's root in onCreateView, and an
     * unknown or missing key falls back to the root folder.
     */
    public static final String ARG_FOLDER_KEY = "folderKey";

    /**
     * Stays 0 when no arguments are given, which isEmbedded treats as standalone mode.
     */
    private int sourceType;
    private String folderKey;

    /**
     * Folder whose children fill the list in standalone mode. loadFolder re-resolves it from the
     * manager's tree on each reload, and isRootFolder treats null as the root.
     */
    private Resource currentFolder;

    /**
     * Rows the adapter shows as resources. It is the list object handed to the ResourceAdapter
     * constructor, so every update clears and refills it in place before notifyDataSetChanged
     * rather than assigning a new list.
     */
    private List<Resource> resourceList = new ArrayList<>();
    private List<String> labelList = new ArrayList<>();
    private List<Resource> folderList = new ArrayList<>();
    private List<SharedData> sharedDataList = new ArrayList<>();
    private List<TalentData> talentDataList = new ArrayList<>();
    /**
     * Read only by adapterListener.getFavorCount, which matches a resource key against each
     * entry's course id.
     */
    private List<RecommendSubscripData> recommendList = new ArrayList<>();
    /**
     * Read only by adapterListener.getTalentCount, which matches by puid.
     */
    private List<SubscribePublicCnt> subscribeCountList = new ArrayList<>();

    /**
     * Flattened copy of every resource below the root, built by collectAllResources. search()
     * copies it into a separate list before its background thread starts, so the thread never
     * iterates this field while it is rebuilt.
     */
    private List<Resource> allResources = new ArrayList<>();

    /**
     * Opens a tapped non-folder resource after a login check.
     */
    private ResourceOpener itemOpener = new ResourceOpener();
    /**
     * Runs the pin toggle and the move into a target folder.
     */
    private ResourceActionHandler resourceManager = new ResourceActionHandler();

    private ResourceAdapter adapter;

    private View loadingView;
    private View reloadView;

    private TextView messageView;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;
    private StiffSearchBar searchBar;

    private SwipeBackLayout swipeBackLayout;

    private ResourceViewModel viewModel;

    /**
     * Latest keyword requested. The background search compares it against its own snapshot to
     * detect that the user typed again.
     */
    private String searchKeyword;
    /**
     * True while a background search pass is running, so at most one pass runs at a time. It is
     * reset on the main thread when the pass posts its results or abandons itself.
     */
    private boolean searching;

    /**
     * Dispatches by which toolbar action view was tapped. The second right action serves two
     * roles: at the root, updateTitleBar gives it the plus icon and it opens the add menu; inside
     * a folder it has the share icon and forwards the folder.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ResourceFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == ResourceFragment.this.toolbar.getRightAction()) {
                showAddMenu(v);
            } else if (v == ResourceFragment.this.toolbar.getRightAction2()) {
                if (isRootFolder()) {
                    showAddMenu(v);
                } else {
                    forwardResource();
                }
            }
        }
    };

    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Opens the separate search screen when the search-bar header is tapped. The instrumentation
     * enter and exit calls bracket the handler.
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            v.getId();
            if (v.equals(searchBar)) {
                Intent intent = new Intent(getContext(), ResourceSearchActivity.class);
                startActivity(intent);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Orders resources by descending topsign, so pinned items come first. For example, lhs topsign
     * 1 and rhs topsign 0 gives topValue2 < topValue1, so it returns -1 and lhs sorts first.
     * Collections.sort is stable, so items with equal topsign keep the folder's own order.
     */
    private Comparator<Resource> topComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource lhs, Resource rhs) {
            int topValue1 = lhs.getTopsign();
            int topValue2 = rhs.getTopsign();
            return (topValue2 < topValue1) ? -1 : ((topValue2 == topValue1) ? 0 : 1);
        }
    };

    /**
     * Registered with the manager in onCreateView and removed in onDestroyView. After each change
     * in the tree, it re-reads the data that the current mode shows.
     */
    private ResourceManager.ChangeListener accountListener = new ResourceManager.ChangeListener() {
        @Override
        public void onBefore() {
        }

        @Override
        public void onAfter() {
            // The manager can call back after the fragment is detached; touching views or
            // getContext() then would fail.
            if (!isAdded()) {
                return;
            }

            // Embedded mode shows search results, so it rebuilds the flat list and re-runs the
            // last keyword. Otherwise it reloads currentFolder, which loadFolder re-finds in the
            // new tree by catalog id and key.
            if (isEmbedded()) {
                collectAllResources();
                search(searchKeyword);
            } else {
                loadFolder(currentFolder);
            }

        }
    };

    /**
     * Callback for syncMemoryResources. onBegin hides the reload view, and onResult hides the
     * loading view and handles failure.
     */
    private ResourceManager.MemorySyncCallback loadListener = new ResourceManager.MemorySyncCallback() {
        @Override
        public void onResult(boolean status, String message) {
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);

            // An error is surfaced only when nothing can be shown. A failed sync leaves an already
            // populated folder on screen without a toast.
            if (!status &&
                    (currentFolder.getSubResource() == null
                            || currentFolder.getSubResource().isEmpty())) {

                CxToast.makeText(getContext(), message).show();

                // 点击刷新
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ResourceManager.getInstanceFor(getContext()).syncMemoryResources(getContext(), ResourceFragment.this.loadListener);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            }
        }

        @Override
        public void onBegin() {
            reloadView.setVisibility(View.GONE);
        }
    };

    /**
     * Builds the right-side swipe buttons from the row's view type. The order of buttons here must
     * match the index mapping in menuClickListener. Types 29 and 30 get four buttons (pin or
     * unpin, move, modify, delete). Types 416, 448, 672 and 704 get three, with no modify. Types
     * 30, 448 and 704 show the cancel-pin label instead of pin. Other types get no buttons.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            try {
                int itemType = adapter.getItemViewType(position);
                if (itemType == 29) {
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (itemType == 30) {
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.public_swipe_menu_orange)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (itemType == 416) {
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (itemType == 672) {
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (itemType == 448) {
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(com.gartetor.R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));
                } else if (itemType == 704) {
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.public_swipe_menu_gray)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                    rightMenu.addMenuItem(createSwipeMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.public_swipe_menu_red)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared Paint used by createSwipeMenuItem only to measure button titles. It is mutated on
     * each call.
     */
    private Paint measurePaint = new Paint();

    /**
     * Handles row taps. The fast-click guard drops repeated taps, so a double tap does not open
     * two screens.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int viewType = adapter.getItemViewType(position);
            // Every view type that swipeMenuCreator gives a menu, plus 2048, holds a Resource row.
            if (viewType == 29
                    || viewType == 30
                    || viewType == 416
                    || viewType == 448
                    || viewType == 672
                    || viewType == 704
                    || viewType == 2048) {
                Resource folderRes = (Resource) adapter.getItem(position);
                // Rows whose catalog id passes the same check that collectAllResources uses to
                // descend into children are opened as folders; other rows are opened as items.
                if (StringUtils3.isEqual(folderRes.getCataid(), "")) {
                    // Embedded mode has no HubFragment stack to push onto, so the folder opens in
                    // its own ResourceActivity.
                    if (isEmbedded()) {
                        openResourceActivity(folderRes.getKey());
                    } else {
                        Bundle args = new Bundle();
                        args.putString(ARG_FOLDER_KEY, folderRes.getKey());
                        ResourceFragment instance = newInstance(args);
                        ((HubFragment) getParentFragment()).addFragment(instance);
                        MobclickAgent.onEvent(getContext(), "openFolder");
                    }
                } else {
                    Object contents = folderRes.getContents();
                    if (contents instanceof YunPan) {
                        YunPan yunPan = (YunPan) contents;
                        // Image files from the cloud drive open in the in-app image viewer; every
                        // other item goes through the login-checked opener.
                        if (DalneTiaFileUtils.isImageYunPan(yunPan)) {
                            previewYunPan(yunPan);
                        } else {
                            itemOpener.openWithLoginCheck(getContext(), ResourceFragment.this, folderRes);
                        }
                    } else {
                        itemOpener.openWithLoginCheck(getContext(), ResourceFragment.this, folderRes);

                        // Notes are also reported to the preload analytics after they are opened.
                        if (contents instanceof ResNote) {
                            PreloadAnalytics.reportNoteIgnored();
                        }
                    }
                }

            } else if (viewType == 4096) {
                SharedData sharedData = (SharedData) adapter.getItem(position);
                openSharedData(sharedData);
            } else if (viewType == 8192) {
                TalentData talentData = (TalentData) adapter.getItem(position);
                openTalentData(talentData);
            }
        }

    };

    /**
     * Maps the tapped swipe button to an action by its index, in the order swipeMenuCreator added
     * the buttons. For example, on a type 416 row index 2 is delete, while on a type 29 row index
     * 2 is modify and index 3 is delete.
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int viewType = adapter.getItemViewType(position);
            int menuIndex = menuBridge.getPosition();
            if (viewType == 29) {
                Resource folderRes = (Resource) adapter.getItem(position);
                if (menuIndex == 0) {
                    toggleTop(folderRes);
                    menuBridge.closeMenu();
                } else if (menuIndex == 1) {
                    moveResource(folderRes);
                    menuBridge.closeMenu();
                } else if (menuIndex == 2) {
                    editFolder(folderRes);
                    menuBridge.closeMenu();
                } else if (menuIndex == 3) {
                    // Delete does not close the menu here. The confirmation dialog's buttons close
                    // it, so the row stays open while the user decides.
                    deleteResource(menuBridge, folderRes);
                }
            } else if (viewType == 30) {
                Resource resource = (Resource) adapter.getItem(position);
                if (menuIndex == 0) {
                    toggleTop(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 2) {
                    editFolder(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 3) {
                    deleteResource(menuBridge, resource);
                }
            } else if (viewType == 416
                    || viewType == 672) {
                Resource resource = (Resource) adapter.getItem(position);
                if (menuIndex == 0) {
                    toggleTop(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 2) {
                    deleteResource(menuBridge, resource);
                }
            } else if (viewType == 448
                    || viewType == 704) {
                Resource resource = (Resource) adapter.getItem(position);
                if (menuIndex == 0) {
                    toggleTop(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuIndex == 2) {
                    deleteResource(menuBridge, resource);
                }
            }
        }
    };

    /**
     * Callbacks from the adapter's own row views, separate from the tap and swipe listeners.
     */
    private ResourceAdapter.ResourceCallback adapterListener = new ResourceAdapter.ResourceCallback() {
        @Override
        public void onFavorClick(Resource resource) {
            // Passes the resource to ResourceActions.pickFolderAndAddDefault through
            // unfavoriteResource.
            unfavoriteResource(resource);
        }

        @Override
        public void onActionClick(Resource resource) {
            // Opens a related-content web page for the resource. It needs a key, and the title
            // comes from the app or channel name when the contents have one.
            if (StringUtils3.isEmpty(resource.getKey())) return;

            String key = resource.getKey();
            String title = "";

            if (resource.getContents() instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) resource.getContents();
                if (StringUtils3.isEqual(appInfo.getCataId(), "") && appInfo.getCataId().length() > 5) {
                    key = key.substring(5);
                }
                title = appInfo.getName();

            } else if (resource.getContents() instanceof RssChannelInfo) {
                RssChannelInfo channelInfo = (RssChannelInfo) resource.getContents();
                title = channelInfo.getChannel();
            }

            String recommendUrl = "https://market.example/circlemarket/relative?resourceId=%s&cataid=%s";
            // The first %s takes the key and the second takes the resource's catalog id.
            recommendUrl = String.format(recommendUrl, key, resource.getCataid());

            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(recommendUrl);
            // The title is set only when one was found, so otherwise the viewer uses its default
            // title.
            if (!StringUtils3.isEmpty(title)) {
                params.setTitle(title);
            }
            intent.putExtra("webViewerParams", params);
            startActivity(intent);

        }

        @Override
        public void onShareClick(Resource resource) {
            // Goes straight to the delete confirmation with no swipe-menu bridge; deleteResource
            // and its dialog buttons handle a null bridge.
            confirmDelete(resource);
        }

        @Override
        public void onParentFolderClick(Resource resource) {
            // Opens the resource's own key in ResourceActivity, using the same path as an embedded
            // folder tap.
            openResourceActivity(resource.getKey());
        }

        @Override
        public void onItemLongPress(Resource resource) {
            openListEditor();
        }

        // Linear search of subscribeCountList by puid. The first match's count is returned. When
        // nothing matches the result is 0, because cnt is never changed.
        @Override
        public int getTalentCount(TalentData data) {
            int cnt = 0;
            List<SubscribePublicCnt> list = subscribeCountList;
            for (SubscribePublicCnt cntData : list) {
                if (StringUtils3.isEqual(data.getPuid(), cntData.getPuid())) {
                    return cntData.getCnt();
                }
            }
            return cnt;
        }

        // Same lookup as getTalentCount, but it matches the resource key against each
        // recommendation's course id.
        @Override
        public int getFavorCount(Resource resource) {
            List<RecommendSubscripData> list = recommendList;
            for (RecommendSubscripData data : list) {
                if (StringUtils3.isEqual(resource.getKey(), data.getMooc_courseId())) {
                    return data.getSubCount();
                }
            }
            return 0;
        }

        @Override
        public void onMoreClick() {
        }

        @Override
        public void onTabChanged() {
            openSubscribeCenter();
        }
    };

    /**
     * The setup order matters. sourceType must be read before isEmbedded is used. currentFolder
     * must be resolved before initHeaders, because isRootFolder reads it. The headers and the
     * footer are added before the adapter is attached.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.resource.ResourceFragment", container);
        viewModel = new ViewModelProvider(this).get(ResourceViewModel.class);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceType = bundle.getInt(ARG_FROM);
            folderKey = bundle.getString(ARG_FOLDER_KEY);
        }

        if (StringUtils3.isEmpty(folderKey)) {
            // With no folder key this fragment shows the root.
            currentFolder = ResourceManager.getInstanceFor(getContext()).getRootResource();
        } else {
            // A key that is no longer in the tree yields null, and the code then shows the root
            // instead of failing.
            currentFolder = ResourceManager.getInstanceFor(getContext()).findInRoot("", folderKey);
            if (currentFolder == null) {
                currentFolder = ResourceManager.getInstanceFor(getContext()).getRootResource();
            }
        }

        // Balanced by removeChangeListener in onDestroyView.
        ResourceManager.getInstanceFor(getContext()).addChangeListener(accountListener);

        View rootView = inflater.inflate(R.layout.fragment_resource, container, false);
        toolbar = (CToolbar) rootView.findViewById(R.id.toolbar);
        if (isEmbedded()) {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = (SwipeRecyclerView) rootView.findViewById(R.id.rv_resource);
        // Footer visibility depends on how much of the list is on screen, so it is recomputed each
        // time scrolling changes state.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateLoadMore();
            }
        });

        loadingView = rootView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuClickListener);

        // Header views (the search bar, plus the root-only headers) are added only in standalone
        // mode.
        if (sourceType != MODE_EMBEDDED) {
            initHeaders();
        }

        initLoadMore();

        adapter = new ResourceAdapter(getContext(), resourceList, labelList, folderList, sharedDataList, talentDataList);
        adapter.setMode(sourceType);
        adapter.setCallback(adapterListener);

        recyclerView.setAdapter(adapter);

        // Wraps the inflated layout so that swiping back acts like the back button.
        // onActivityCreated turns the gesture off at the root for logged-in users.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View view = swipeBackLayout.wrapInLayout(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.resource.ResourceFragment");

        return view;
    }


    /**
     * Picks one of three fill paths. Embedded mode builds the flat search list. At the root, a
     * logged-in user loads or reloads from the manager. Inside a folder, the folder's children are
     * shown. In each path loadMoreFinish(false, false) is followed by updateLoadMore to settle the
     * footer.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isEmbedded()) {
            recyclerView.loadMoreFinish(false, false);
            updateLoadMore();
            collectAllResources();
        } else if (isRootFolder()) {
            updateTitleBar();

            if (!AccountManager.getInstance().isGuest()) {
                swipeBackLayout.setEnableGesture(false);

                // A root with no children asks the manager to reload; a populated root is shown at
                // once from memory.
                if (currentFolder == null
                        || currentFolder.getSubResource() == null
                        || currentFolder.getSubResource().isEmpty()) {
                    ResourceManager.getInstanceFor(getContext()).reloadResources(getContext());
                } else {
                    loadFolder(currentFolder);
                }

                ResourceManager manager = ResourceManager.getInstanceFor(getContext());
                // A memory sync runs only when the manager's cache is not ready, and its result
                // arrives through loadListener.
                if (!manager.isCacheReady()) {
                    ResourceManager.getInstanceFor(getContext()).syncMemoryResources(getContext(), loadListener);
                }

                recyclerView.loadMoreFinish(false, false);
                updateLoadMore();
            } else {
                // 游客模式
                recyclerView.loadMoreFinish(false, false);
                updateLoadMore();
            }
        } else {
            recyclerView.loadMoreFinish(false, false);
            updateLoadMore();
            loadFolder(currentFolder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters the change listener added in onCreateView so that tree changes stop reaching a
     * fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ResourceManager.getInstanceFor(getContext()).removeChangeListener(accountListener);
    }

    /**
     * The lifecycle overrides from here to onStart only wrap the superclass call with
     * performance-instrumentation session hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.resource.ResourceFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.resource.ResourceFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.resource.ResourceFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.resource.ResourceFragment");
    }

    /**
     * Opens the bookshelf screen; it is reached from the download header.
     */
    private void openBookshelf() {
        BookshelfActivity.startFromActivity(getActivity(), null);
    }

    /**
     * Any open swipe menu is closed first. The popup then reports the tapped text, which is
     * matched against the same localized strings used to build it, so the three labels must stay
     * distinct.
     */
    private void showAddMenu(View v) {
        recyclerView.smoothCloseMenu();

        final String newFolder = getString(R.string.public_new_folder);
        final String batchEdit = getString(R.string.common_batch_edit);
        final String createSubject = getString(R.string.create_folder_subject);

        List<String> menuList = new ArrayList<>();
        menuList.add(newFolder);
        menuList.add(batchEdit);
        // Creating a subject from a folder is offered only inside a subfolder, matching
        // openFolderDetail's need for a FolderInfo folder.
        if (!isRootFolder()) {
            menuList.add(createSubject);
        }

        toolbar.showMenu(v, menuList, new PopupMenu2.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String text) {
                if (StringUtils3.isEqual(text, newFolder)) {
                    createFolder();
                } else if (StringUtils3.isEqual(text, batchEdit)) {
                    openListEditor();
                } else if (StringUtils3.isEqual(text, createSubject)) {
                    openFolderDetail();
                }
            }
        });
    }

    /**
     * Breadth-first walk of the manager's tree from the root. Each child is added to allResources,
     * and children that pass the folder check are queued so their own children follow. For
     * example, a root holding folder A and item x, where A holds y, yields [A, x, y]. The root
     * itself is not added, and nodes without a child list are skipped.
     */
    private void collectAllResources() {
        allResources.clear();

        Resource root = ResourceManager.getInstanceFor(getContext()).getRootResource();

        ArrayDeque<Resource> deque = new ArrayDeque<Resource>();
        deque.add(root);

        while (deque.size() != 0) {
            Resource node = deque.poll();
            if (node.getSubResource() == null) {
                continue;
            }
            for (Resource item : node.getSubResource()) {
                allResources.add(item);
                if (StringUtils3.isEqual(item.getCataid(), "")) {
                    deque.add(item);
                }
            }
        }
    }

    /**
     * Filters allResources by keyword for the embedded mode. Null becomes "" and is stored as the
     * latest keyword before the busy check, so a call made during a running pass is not lost: that
     * pass notices the change and restarts.
     */
    public void search(String keyword) {
        if (keyword == null) {
            keyword = "";
        }
        searchKeyword = keyword;
        if (searching) {
            return;
        }
        searching = true;
        // An empty keyword clears the results on the calling thread without starting a thread, and
        // it does not change the message view.
        if (StringUtils3.isEmpty(keyword)) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }
        // Snapshot taken on the calling thread, so the background loop iterates a private list
        // while allResources may be rebuilt by the change listener.
        final List<Resource> searchContentList = new ArrayList<>();
        searchContentList.addAll(allResources);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // The keyword is captured once. Each item below compares it against the live field
                // to detect a newer request.
                final String lastKeyword = searchKeyword;
                String upperKeyword = searchKeyword.toUpperCase();
                final List<Resource> resultList = new ArrayList<>();
                StringBuilder builder = new StringBuilder();
                for (Resource resource : searchContentList) {
                    // the keyword changed meanwhile: restart the search with the latest one
                    if (!StringUtils3.isEqual(lastKeyword, searchKeyword)) {
                        // The restart is posted to the main thread, where searching is cleared and
                        // search runs again with the newest keyword. The isAdded check drops it
                        // after detach.
                        getHandler().post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                if (!isAdded()) {
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                    return;
                                }
                                searching = false;
                                search(searchKeyword);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    // The display name is taken from whichever content type the resource holds;
                    // unknown types contribute no name.
                    Object contents = resource.getContents();
                    String author = "";
                    String name;
                    if (contents instanceof AppInfo) {
                        name = ((AppInfo) contents).getName();
                    } else if (contents instanceof Course) {
                        name = ((Course) contents).name;
                    } else if (contents instanceof Clazz) {
                        name = ((Clazz) contents).course.name;
                    } else if (contents instanceof RssChannelInfo) {
                        name = ((RssChannelInfo) contents).getChannel();
                    } else if (contents instanceof ResVideo) {
                        name = ((ResVideo) contents).getTitle();
                    } else if (contents instanceof ResWeb) {
                        name = ((ResWeb) contents).getResTitle();
                    } else if (contents instanceof FolderInfo) {
                        name = ((FolderInfo) contents).getFolderName();
                    } else if (contents instanceof Region) {
                        name = ((Region) contents).getName();
                    } else if (contents instanceof YunPan) {
                        name = ((YunPan) contents).getName();
                    } else if (contents instanceof ResTopic) {
                        name = ((ResTopic) contents).getTitle();
                    } else if (contents instanceof ResNote) {
                        name = ((ResNote) contents).getTitle();
                    } else if (contents instanceof ResNotice) {
                        name = ((ResNotice) contents).getTitle();
                    } else {
                        name = "";
                    }
                    if (resource.getCataid().equals("")) {
                        author = ((AppInfo) contents).getAuthor();
                    } else if (resource.getCataid().equals("")) {
                        if (contents instanceof Course) {
                            author = ((Course) contents).teacherfactor;
                        } else if (contents instanceof Clazz) {
                            author = ((Clazz) contents).course.teacherfactor;
                        }
                    } else if (resource.getCataid().equals("")) {
                        author = ((RssChannelInfo) contents).getVideoOwner();
                    } else if (resource.getCataid().equals("")) {
                        author = ((ResVideo) contents).getCreator();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        author = ((Region) contents).getCreatorName();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        author = ((ResTopic) contents).getCreaterName();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        author = ((ResNote) contents).getCreaterName();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        author = ((YunPan) contents).getAuthor();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "")) {
                        author = ((ResNotice) contents).getCreaterName();
                    }
                    // Matching is a case-insensitive substring test over "NAME AUTHOR". For
                    // example, name "Linear Algebra" with author "Li" becomes "LINEAR ALGEBRA LI",
                    // and keyword "alg" becomes "ALG", which is found, so the resource matches. A
                    // resource with neither name nor author never matches, because of the length
                    // check.
                    builder.delete(0, builder.length());
                    if (!StringUtils3.isEmpty(name)) {
                        builder.append(name);
                    }
                    if (!StringUtils3.isEmpty(author)) {
                        builder.append(" " + author);
                    }
                    builder.replace(0, builder.length(), builder.toString().toUpperCase());
                    if (builder.length() > 0 && builder.indexOf(upperKeyword) != -1) {
                        resultList.add(resource);
                    }
                }
                // Results are applied on the main thread. The list is replaced in place, an empty
                // result shows the no-match message, and the footer is re-evaluated.
                getHandler().post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!isAdded()) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        resourceList.clear();
                        resourceList.addAll(resultList);
                        adapter.notifyDataSetChanged();
                        if (resourceList.isEmpty()) {
                            messageView.setText(R.string.search_none);
                            messageView.setVisibility(View.VISIBLE);
                        } else {
                            messageView.setVisibility(View.GONE);
                        }
                        updateLoadMore();
                        // The busy flag is cleared before the final comparison, so a keyword typed
                        // after the loop's last check starts a fresh pass here.
                        searching = false;
                        if (!StringUtils3.isEqual(lastKeyword, searchKeyword)) {
                            search(searchKeyword);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Shows the children of a folder. The folder is looked up again by catalog id and key because
     * the object passed in may belong to an older copy of the tree. A missing folder falls back to
     * the root.
     */
    private void loadFolder(Resource folder) {

        if (folder != null) {
            currentFolder = ResourceManager.getInstanceFor(getContext()).findInRoot(folder.getCataid(), folder.getKey());
        }
        if (currentFolder == null) {
            currentFolder = ResourceManager.getInstanceFor(getContext()).getRootResource();
        }

        updateTitleBar();

        // A folder without a child list gets an empty one, so this fragment and later callers see
        // a list rather than null.
        if (currentFolder.getSubResource() == null) {
            currentFolder.setSubResource(new ArrayList<>());
        }

        // update resource list
        resourceList.clear();
        resourceList.addAll(currentFolder.getSubResource());
        // The children are copied into resourceList before sorting, so the folder's own child
        // order is not changed by pinning.
        Collections.sort(resourceList, topComparator);

        adapter.notifyDataSetChanged();

        // update message
        if (!isRootFolder() && resourceList.isEmpty()) {
            messageView.setText(R.string.folder_empty_tip);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

    }

    /**
     * Opens a folder in a new ResourceActivity, passing the key under the same argument name this
     * fragment reads.
     */
    private void openResourceActivity(String folderKey) {
        Intent intent = new Intent(getContext(), ResourceActivity.class);
        Bundle args = new Bundle();
        args.putString(ARG_FOLDER_KEY, folderKey);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * At the root, the second right action gets the plus icon and the first is hidden. Inside a
     * folder, the first shows the more icon and the second shows the share icon, matching the two
     * branches in toolbarListener.
     */
    private void updateTitleBar() {
        if (isRootFolder()) {
            toolbar.setTitle(R.string.common_schoolroom);

            toolbar.getRightAction2().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            // The cast requires the current folder's contents to be a FolderInfo.
            FolderInfo folder = (FolderInfo) currentFolder.getContents();
            toolbar.setTitle(folder.getFolderName());

            toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
            toolbar.getRightAction2().setActionIcon(R.mipmap.public_ic_share_blue_24dp);
        }
    }

    private boolean isEmbedded() {
        return sourceType == ResourceFragment.MODE_EMBEDDED;
    }

    /**
     * Embedded mode never counts as root, and a missing folder does. Otherwise the root is the
     * folder whose FolderInfo cfid is -1, and the cast requires FolderInfo contents.
     */
    private boolean isRootFolder() {
        if (isEmbedded()) return false;

        if (currentFolder == null) return true;

        FolderInfo folder = (FolderInfo) currentFolder.getContents();

        return folder.getCfid() == -1;
    }

    /**
     * Opens a shared item by its type, compared as text. Web types open the detail URL in the web
     * viewer. The book type branches on the book's source: sources 0 and 2 need a login and a
     * library binding, and other sources accepted by Book.isFromShuCheng open the OPDS detail page
     * by book uid.
     */
    private void openSharedData(final SharedData data) {

        if (StringUtils3.isEqual("" + data.getType(), "") || StringUtils3.isEqual("" + data.getType(), "")) {
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(data.getInterfdetailurl());
            params.setTitle(data.getTitle());
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else if (StringUtils3.isEqual("" + data.getType(), "")) {
            final int booktype = data.getSource();
            if (booktype == 0 || booktype == 2) {
                AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
                    @Override
                    public void run() {

                        // Without a library binding, the user is sent to that login and the book
                        // is not opened.
                        if (!AccountManager.getInstance().hasOpacBinding()) {
                            AccountManager.getInstance().openFidLogin();
                            return;
                        }

                        // With binding 1 already present the detail page opens directly. Otherwise
                        // loginIfNotBound runs first and then opens the same page with the same
                        // bundle.
                        if (AccountManager.getInstance().hasLoginBinding(1)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 6);
                            bundle.putString("detailUrl", data.getInterfdetailurl());
                            Intent intent = new Intent(getContext(), BookDetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            AccountManager.getInstance().loginIfNotBound(1, ResourceFragment.this, new LoginAction() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 6);
                                    bundle.putString("detailUrl", data.getInterfdetailurl());
                                    Intent intent = new Intent(getContext(), BookDetailActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                });
            } else if (Book.isFromShuCheng(booktype)) {
                Intent intent = new Intent(getContext(), OpdsBookDetailActivity.class);
                intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_UID, data.getBookuid());
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the talent's subscriptions in a generic container activity. The hosted fragment is
     * named by class name, and its arguments travel as a nested bundle under "data".
     */
    private void openTalentData(TalentData data) {
        Intent intent = new Intent(getContext(), ContainerFragmentActivity.class);
        intent.putExtra("class", HisSubscripeDataFragment.class.getName());
        Bundle args = new Bundle();
        args.putString("name", data.getName());
        args.putParcelable("talentData", data);
        args.putString("puid", data.getPuid());
        args.putString("uid", data.getTid());
        intent.putExtra("data", args);
        startActivity(intent);
    }

    private void openUnitPortal() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.group_unit_portal));
        // The unit portal opens in the web viewer from the app index URL.
        params.setUrl(ApiUrls.buildAppIndexUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The subject list needs a logged-in account, so the launch runs inside loginIfNeeded.
     */
    private void openSubjects() {
        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                ResSubjectActivity.launch(getActivity());
            }
        });
    }

    /**
     * The subscription center URL is built with the current account's fid.
     */
    private void openSubscribeCenter() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        params.setUrl(ApiUrls.buildCircleMarketUrl("", AccountManager.getInstance().getAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the batch editor for the current folder after login. It does nothing when no folder is
     * resolved.
     */
    private void openListEditor() {
        if (currentFolder == null) {
            return;
        }

        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {
                ResourceListEditorActivity.start(getActivity(), currentFolder.getKey());
            }
        });
    }

    /**
     * Opens subject creation for the current folder after login. It is reached only from the add
     * menu inside a subfolder, where the contents are a FolderInfo.
     */
    private void openFolderDetail() {

        AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
            @Override
            public void run() {

                FolderInfo info = (FolderInfo) currentFolder.getContents();
                CreateSubjectLauncher.openCourseFolderSubject(getActivity(), info);
            }
        });

    }


    /**
     * The search bar is always added. At the root, the my-subjects header is added only for
     * logged-in users, and the download header is added for everyone. The unit-portal label built
     * here gets a click handler, but it is not passed to addHeaderView.
     */
    private void initHeaders() {

        searchBar = new StiffSearchBar(getContext());
        searchBar.setOnClickListener(searchClickListener);
        recyclerView.addHeaderView(searchBar);

        if (isRootFolder()) {
            LabelHeader unitPortal = new LabelHeader(getContext());
            unitPortal.setIcon(R.drawable.ic_resource_bookmark);
            unitPortal.showRightArrow();
            unitPortal.setLabel(getString(R.string.group_unit_portal));
            unitPortal.setLabelTextColor(0xFF0099FF);
            unitPortal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openUnitPortal();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (!AccountManager.getInstance().isGuest()) {
                recyclerView.addHeaderView(createSubjectHeader());
            }
            recyclerView.addHeaderView(createDownloadHeader());
        }

    }

    /**
     * The same footer view serves as both the footer row and the load-more view, and the same
     * listener is given to both the footer and the list.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this.getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
    }

    /**
     * Root header that opens the subject list.
     */
    private View createSubjectHeader() {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_adapter_header_folder, null);

        ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        iconView.setImageResource(com.gartetor.R.drawable.ic_folder_private);
        TextView labelView = (TextView) itemView.findViewById(R.id.tv_label);
        labelView.setText(R.string.bookCollections_mySubjects);
        labelView.setTextColor(getResources().getColor(com.gartetor.R.color.public_list_title));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openSubjects();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return itemView;
    }


    /**
     * Root header that opens the bookshelf.
     */
    private View createDownloadHeader() {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_adapter_header_folder, null);

        ImageView iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        iconView.setImageResource(R.drawable.ic_resource_download);
        TextView labelView = (TextView) itemView.findViewById(R.id.tv_label);
        labelView.setText(R.string.mine_header_download);
        labelView.setTextColor(getResources().getColor(com.gartetor.R.color.public_list_title));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openBookshelf();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return itemView;
    }


    /**
     * Button width is the title's measured width at 16sp plus 24dp of padding. For example, a
     * title measuring 64px on a density-2 screen gives 64 + 48 = 112px. The height fills the row.
     */
    private SwipeMenuItem createSwipeMenuItem(String title, int bgColor) {

        measurePaint.setTextSize(DimensionUtils.spToPx(getContext(), 16.0F));
        int width = (int) ((int) measurePaint.measureText(title) + DimensionUtils.dpToPx(getContext(), 24.0F));

        SwipeMenuItem top = new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        return top;
    }


    /**
     * Folders go through confirmDeleteFolder. Other items get a confirmation dialog, whose message
     * changes when the catalog check matches and the content's author puid equals the current
     * account's puid. Both buttons close the swipe menu when there is one; only delete calls
     * deleteRemote.
     */
    private void deleteResource(final SwipeMenuBridge menuBridge, final Resource data) {
        if (StringUtils3.isEqual(data.getCataid(), "")) {
            confirmDeleteFolder(menuBridge, data);
        } else {
            CustomerDialog dialog = new CustomerDialog(this.getContext());

            String msg = getString(R.string.something_delete_resource);
            if (StringUtils3.isEqual(data.getCataid(), "")) {

                String crateId = ResourceClassBridge.getAuthorPuid(data.getContent());
                String userId = AccountManager.getInstance().getAccount().getPuid();

                if (StringUtils3.isEqual(crateId, userId)) {
                    msg = getString(R.string.something_xuexitong_isdeleteclloction, "");
                }
            }
            dialog.addMessage(msg);
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if (menuBridge != null)
                        menuBridge.closeMenu();
                }
            });
            dialog.setPositiveButton(getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (menuBridge != null)
                        menuBridge.closeMenu();
                    deleteRemote(data);
                }
            });
            dialog.show();
        }
    }


    /**
     * Counts every leaf below the folder. When there are any, a dialog showing the count asks
     * before deleting, so three leaves show a message starting with "3". An empty folder is
     * deleted at once, and the menu is closed.
     */
    public void confirmDeleteFolder(final SwipeMenuBridge menuBridge, final Resource rootNode) {
        // check leaves;
        int leavesCount = ResourceManager.countLeaves(rootNode);

        if (leavesCount > 0) {
            final CustomerDialog dialog = new CustomerDialog(this.getContext());
            dialog.addMessage("" + leavesCount + "个收藏，是否全部删除？");
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialog.dismiss();
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int id) {
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                    deleteRemote(rootNode);
                }
            });
            dialog.show();
        } else {
            if (menuBridge != null) {
                menuBridge.closeMenu();
            }
            deleteRemote(rootNode);
        }
    }

    /**
     * Only rows that pass the folder check open the folder editor; other rows are ignored.
     */
    private void editFolder(Resource folderRes) {
        if (StringUtils3.isEqual(folderRes.getCataid(), "")) {
            ResourceFolderEditorActivity.launchEdit(getContext(), folderRes.getKey());
        }
    }

    /**
     * The chooser receives a minimal copy carrying only catalog id and key as the selection. It
     * starts at the item's parent, or at the current folder when there is no parent. The chosen
     * folder is then passed to transferResource with the original resource.
     */
    private void moveResource(final Resource res) {

        Resource filteredRes = new Resource();
        filteredRes.setCataid(res.getCataid());
        filteredRes.setKey(res.getKey());

        ArrayList<Resource> filteredSelection = new ArrayList<>();
        filteredSelection.add(filteredRes);

        final String rootKey = currentFolder.getKey();
        String targetKey = rootKey;
        if (res.getParent() != null) {
            targetKey = res.getParent().getKey();

        }

        FolderChooser.openFolderChooserWithHold(getActivity(), targetKey, filteredSelection
                , new FolderChooser.FolderChooserCallback() {
                    @Override
                    public void onFolderSelected(final Resource targetFolder) {
                        transferResource(res, targetFolder);
                    }
                });

    }

    /**
     * Adds the resource to the chosen folder through the action handler and toasts the result
     * message, unless the fragment has been detached.
     */
    private void transferResource(Resource res, Resource targetFolder) {
        resourceManager.addToFolder(getActivity(), res, targetFolder, new ResourceManager.ResultCallback2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result r) {

                if (!isAdded()) return;

                CxToast.makeText(ResourceFragment.this.getContext(), r.getMessage()).show();

            }
        });

    }

    /**
     * Sends the flipped pin state: topsign 0 becomes 1, and any other value becomes 0. Only a
     * failure produces a toast.
     */
    private void toggleTop(Resource resource) {
        resourceManager.updateTopsign(getContext(), resource.getOwner(), resource, resource.getTopsign() == 0 ? 1 : 0,
                new ResourceActionHandler.ResourceActionCallback() {
                    @Override
                    public void onRequestSent(String uid, Resource target, int topSign) {
                    }

                    @Override
                    public void onResult(boolean status, String message, String uid, Resource target, int topSign) {
                        if (!isAdded()) return;

                        if (!status) {
                            CxToast.makeText(ResourceFragment.this.getContext(), message).show();
                        }
                    }
                });
    }

    /**
     * Opens the folder editor in create mode under the current folder after login.
     */
    private void createFolder() {
        AccountManager.getInstance().loginIfNeeded(ResourceFragment.this, new LoginAction() {
            @Override
            public void run() {
                ResourceFolderEditorActivity.launchCreate(getContext(), currentFolder.getKey());
            }
        });

    }


    /**
     * Leaves the footer alone while it is loading. Otherwise the footer is shown when the item
     * count minus one exceeds the visible span. For example, 20 items with positions 0 to 9
     * visible gives 19 > 9, so it is shown; 5 items with 0 to 4 visible gives 4 > 4, so it is
     * hidden. Nothing is shown when no row is visible (-1).
     */
    private void updateLoadMore() {

        if (!loadMoreFooter.isLoading()) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (recyclerView.getAdapter().getItemCount() - 1 > lastVisibleItem - firstVisibleItem && lastVisibleItem != -1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        }
    }

    /**
     * Opens a single-image viewer at index 0 for one cloud-drive image, identified by object id
     * and resource id.
     */
    private void previewYunPan(YunPan yunPan) {
        ArrayList<TopicImage> images = new ArrayList<>();
        TopicImage image = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject imageObject = new ImageObject();
        config.setEdit(1);
        imageObject.setNeedLoadUrl(1);
        imageObject.setPreviewName(yunPan.getName());
        imageObject.setObjectId(yunPan.getObjectId());
        imageObject.setResId(yunPan.getResid());
        image.setImageObject(imageObject);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);
        image.setConfig(config);
        images.add(image);
        TopicImageViewerActivity.openFromContext(getContext(), images, 0, true);
    }

    /**
     * Hands the resource to pickFolderAndAddDefault and toasts the result message, unless the
     * fragment has been detached.
     */
    private void unfavoriteResource(Resource res) {
        ResourceActions.pickFolderAndAddDefault(ResourceFragment.this.getContext(), res, new ResourceActions.CopyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result r) {

                if (!isAdded()) return;

                CxToast.makeText(getActivity(), r.getMessage()).show();
            }
        });
    }

    /**
     * Delete path with no swipe menu involved.
     */
    private void confirmDelete(Resource res) {
        deleteResource(null, res);
    }


    /**
     * Deletes through ResourceActions. Status 1 shows a fixed toast text; any other status shows
     * the server message.
     */
    private void deleteRemote(Resource resource) {

        ResourceActions.deleteResource(getActivity(), resource, new ResourceActions.CopyCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result r) {

                if (!isAdded()) return;

                if (r.getStatus() == 1) {
                    CxToast.makeText(ResourceFragment.this.getContext(), "").show();
                } else {
                    CxToast.makeText(ResourceFragment.this.getContext(), r.getMessage()).show();
                }
            }
        });
    }

    /**
     * Forwards the current folder. Its identifying fields are copied into a new Resource and sent
     * with source type 11. The owner is attached as the user only when the owner uid is not empty.
     */
    private void forwardResource() {
        Resource targetRes = new Resource();
        targetRes.setCataid(currentFolder.getCataid());
        targetRes.setKey(currentFolder.getKey());
        targetRes.setContent(currentFolder.getContent());
        targetRes.setCataName(currentFolder.getCataName());
        targetRes.setTopsign(currentFolder.getTopsign());
        targetRes.setOwner(currentFolder.getOwner());

        targetRes.setUnitId(currentFolder.getUnitId());
        targetRes.setCfid(currentFolder.getCfid());
        targetRes.setId(currentFolder.getId());
        targetRes.setOrder(currentFolder.getOrder());

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(targetRes);

        Account account = new Account();
        account.setUid(targetRes.getOwner());
        if (!StringUtils3.isEmpty(account.getUid())) {
            sourceData.setUser(account);
        }

        ForwardAttachmentFactory.startForwardSingle(getContext(), sourceData);
    }

    /**
     * Reports visibility changes to the instrumentation session before passing them to the
     * superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
