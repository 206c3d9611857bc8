/*
 * Lists and edits a group's shared resource folders as a lazily filled tree of Resource nodes,
 * showing the current folder's children in a swipeable RecyclerView. Every loader here is started
 * through ResourceLoaderCallbacks; its DataLoader parses in onCompleteInBackground, and
 * onLoadFinished routes the result by loader id to the group, folder, delete or submit handler.
 * Each folder node caches its children in subResource: openFolder shows that cache or asks
 * loadFolder to fetch it, and handlers that change server data patch or clear the cache before
 * reopening. Pickers for notes, cloud files, local files and other resources end in
 * submitResources. onGroupLoaded fills in a missing GroupAuth before the first openFolder, because
 * later permission checks dereference it.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.SubscribeStatusManager;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatus;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardBuilder;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ResourceCountLoading;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.ListPopupMenu;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.callback2.CallBackHub;
import app.cloudlog.CloudLogJsonBuilder;
import app.cloudlog.GroupTrackEvents;
import app.dalnetia.DalneTiaUrls;
import app.content.GsonHolder;
import app.util4.CommonUtils2;

import chat.listener2.SearchPresenter;
import chat.listener2.SearchResultListener;

import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * Fragment hosting the folder browser; it acts as the click listener, the DataLoader completion
 * listener and a SearchPresenter whose search results reuse the folder list view.
 */
@NBSInstrumented
public class GroupResourceFragmentNew extends BaseFragment implements View.OnClickListener, DataLoader.OnCompleteListener, AdapterView.OnItemClickListener, SearchPresenter {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must stay
     * distinct from each other and from the REQUEST_PICK_FILE, REQUEST_CLOUD_PICK,
     * REQUEST_NOTE_SELECT and REQUEST_CLOUD_SELECT codes below, or a result would land in the
     * wrong branch.
     */
    public static final int REQUEST_NEW_FOLDER = 0xff23;
    public static final int REQUEST_EDIT_FOLDER = 0xff24;
    public static final int REQUEST_TOPIC_INDEX = 0xff25;
    public static final int REQUEST_MOVE_RESOURCE = 0xff26;
    public static final int REQUEST_RESOURCE_COUNT = 0xff27;

    /**
     * Loader ids shared by ResourceLoaderCallbacks, onLoadFinished and onCompleteInBackground.
     * Each start destroys any loader with the same id before initLoader, because initLoader would
     * otherwise reuse the existing loader and its old result instead of running the new request.
     */
    public final static int LOADER_SUBMIT_RESOURCES = 0xff30;
    public final static int LOADER_FOLDER_LIST = 0xff31;
    public final static int LOADER_DELETE_RESOURCE = 0xff32;
    public final static int LOADER_GROUP = 0xff33;

    public final static int LOADER_SEARCH = 0xff34;
    public final static int REQUEST_PICK_FILE = 62247;
    public static final int REQUEST_CLOUD_PICK = 65079;

    /**
     * Passed to adapter.setShowFavorite and to the web viewer's toolbar type.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    public static final int REQUEST_NOTE_SELECT = 61216;
    public static final int REQUEST_CLOUD_SELECT = 61218;

    /**
     * Set in onAttach and used for inflating, dialogs, toasts and intents; it is null before
     * attachment.
     */
    public Context context;
    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView leftAction2;
    public ActionView rightAction;
    public AppCompatTextView titleView;
    public SwipeRecyclerView listView;
    public View emptyTip;
    public TextView emptyMessage;
    public View tvTip;
    public View loadingView;
    public View reloadView;
    public TextView loadingText;

    /**
     * Starts as the group from the arguments and is replaced by the fully loaded group in
     * onGroupLoaded.
     */
    public Group group;
    public String groupId;
    public String bbsId;
    /**
     * Folder node whose children are on screen; openFolder moves it only once that node's children
     * are available.
     */
    public Resource folder;
    /**
     * Read from the "aboutResourceCount" argument; a value of 1 together with dataChanged sends
     * handleBack through ResourceCountLoading instead of finishing directly.
     */
    public int resourceCount;
    /**
     * Set by every handler that changes server data (submit, delete, create, rename, reorder,
     * move, favorite) and read only by handleBack.
     */
    public boolean dataChanged;
    /**
     * From the "from" argument; 1 turns the right action into a share button and shows the plain
     * tip instead of the add hint on an empty folder.
     */
    public int fromSource;
    /**
     * From "isShowTitle"; 1 makes the toolbar visible, any other value hides it.
     */
    public int showTitle;
    /**
     * Taken from the last successful folder or search result and attached to opened resources as
     * analytics data when not blank.
     */
    public String sourceFrom;

    public ListFooter footer;
    public ResourceAdapter adapter;
    /**
     * Synthetic node with cfid -1 built in onCreateView; it is the move target handed to the move
     * screen, and its cached children are dropped after a move.
     */
    public Resource rootFolder;
    /**
     * Backing list shared with the adapter; it is a copy of the current folder's subResource
     * (filled with addAll), so edits to one must be repeated on the other.
     */
    public ArrayList<Resource> resources = new ArrayList<Resource>();
    /**
     * Holds the single resource being moved between moveResource and the REQUEST_MOVE_RESOURCE
     * result; folderSelectListener hands the same list to the move screen.
     */
    public List<Resource> selectedResources = new ArrayList<>();
    public ForwardBuilder forwardManager;
    public ResourceOpener resourceOpener = new ResourceOpener();

    /**
     * Created on the thread that builds the fragment and used to post the delayed load-more check
     * from refreshEmptyState.
     */
    public Handler handler = new Handler();

    public String searchKeyword;
    /**
     * Set through setListener2; while it is non-null, loadFolder returns at once, so only search
     * loads fill the list.
     */
    public SearchResultListener menuListener;
    /**
     * Reused by buildSwipeMenuItem to measure label widths; its text size is reset on each call.
     */
    public Paint paint = new Paint();
    public NBSTraceUnit traceUnit;

    /**
     * Standard factory; the bundle must carry a "folder" whose contents are a FolderInfo, since
     * initToolbar casts it without a null check.
     */
    public static GroupResourceFragmentNew newInstance(Bundle args) {
        GroupResourceFragmentNew fragment = new GroupResourceFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Fragment tracing starts before super.onCreate so the create phase is included in the
        // trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The NBS begin and end calls bracket the whole view creation, including the first loader
        // start.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupResourceFragmentNew", container);
        View view = inflater.inflate(R.layout.activity_collected_resource_new, container, false);
        // Records a topic-material tracking event with argument 0; onAddFavorite records the same
        // event with 1.
        GroupTrackEvents.trackTopicMaterial(0);

        Bundle args = getArguments();
        // Built before the arguments are read; it needs getString, so the fragment must already be
        // attached.
        rootFolder = createRootFolder();
        if (args != null) {
            group = args.getParcelable("group");
            groupId = args.getString("groupId");
            bbsId = args.getString("bbsId");
            folder = args.getParcelable("folder");
            resourceCount = args.getInt("aboutResourceCount");
            fromSource = args.getInt("from");
            showTitle = args.getInt("isShowTitle", 0);
        }
        // When the arguments carry a group object but no explicit ids, the ids are taken from that
        // group; explicit non-blank ids win.
        if ((group != null)) {
            if (StringUtils3.isBlank(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isBlank(bbsId)) {
                bbsId = group.getBbsid();
            }
        }
        forwardManager = ForwardBuilder.getInstance();
        // Must follow argument parsing: initToolbar reads folder and showTitle, and the swipe menu
        // decision reads the argument group.
        initView(view);
        // Runs after initView because it shows loadingView; the folder list is fetched only after
        // the group arrives.
        loadGroup();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
        return view;
    }

    /**
     * Wires toolbar, list, footer and status views; every view field used by the loaders is
     * assigned here.
     */
    public final void initView(View view) {
        initToolbar(view);
        // Runs after initToolbar has assigned titleView and leftAction2, which refreshHeader
        // writes to.
        refreshHeader();
        listView = view.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ResourceAdapter(context, resources);
        footer = new ListFooter(getActivity());
        footer.contentView.setBackgroundColor(getResources().getColor(R.color.white));
        // The footer is never used for paging here; loadMoreIfNeeded only switches it on to show
        // its end state.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });
        footer.setLoadEnable(false);
        adapter.setFromType(3);
        adapter.addFooter(footer);
        adapter.setItemOperateListener(adapterListener);
        // Swipe actions are decided once, from the group in the arguments, since the loaded group
        // arrives later; a later change of folder permissions does not add or remove the menu.
        if (canAddFolder(group)) {
            listView.setSwipeMenuCreator(swipeMenuCreator);
        }
        listView.setOnItemMenuClickListener(menuClickListener);
        listView.setOnItemLongClickListener(longClickListener);
        listView.setAdapter(adapter);
        emptyTip = view.findViewById(R.id.empty_tip);
        // The message view sits inside emptyTip, so emptyTip must be found first.
        emptyMessage = (TextView) emptyTip.findViewById(R.id.tv_empty_message);

        // Prepares the clickable empty-folder hint once; refreshEmptyState only toggles its
        // visibility.
        setupAddHint();
        emptyTip.setVisibility(View.GONE);
        tvTip = view.findViewById(R.id.tvTip);
        tvTip.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) view.findViewById(R.id.tvLoading);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Finds the toolbar, sets its visibility from showTitle, and sets the first title from the
     * current folder.
     */
    public final void initToolbar(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        if (showTitle == 1){
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setOnActionClickListener(toolbarListener);
        titleView = toolbar.getTitleView();
        // The folder's contents must be a FolderInfo or this cast throws; a blank name becomes an
        // empty title.
        String folderName = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isBlank(folderName)) {
            folderName = "";
        }
        // cfid -1 is the value createRootFolder gives the root, so the root shows the
        // cloud-storage string instead of its folder name.
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1){
            titleView.setText(getResources().getString(R.string.pcenter_groupsetting_cloudstorage_text));
        }else {
            titleView.setText(folderName);
        }
        // Shrinks long titles; the watcher is added after the first setText, but refreshHeader,
        // called right after in initView, sets the text again and so applies the sizing from the
        // start.
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a 13-character title gets 14sp, a 5-character one 18sp; the threshold
                // is 8 characters.
                if (titleView.getText().length() >= 8){
                    titleView.setTextSize(14);
                }else {
                    titleView.setTextSize(18);
                }
            }
        });
        leftAction = toolbar.getLeftAction();
        leftAction2 = toolbar.getLeftAction2();
        leftAction2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp,0,0,0);
        rightAction = toolbar.getRightAction();
    }

    //判断权限，是否显示添加按钮
    public final void updateRightAction(){
        if (group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddData() == 1 && fromSource != 1){
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left,0,0,0);
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    showAddMenu(v);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }else if (fromSource == 1) {
            // An empty folder has nothing to share, so the button is hidden in that case.
            if (resources != null && !resources.isEmpty()) {
                rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared,0,0,0);
                rightAction.setVisibility(View.VISIBLE);
                rightAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        onSharePressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                rightAction.setVisibility(View.GONE);
            }
        }else{
            rightAction.setVisibility(View.GONE);
        }
    }

    //弹出关联资源的框
    public final void showCollectPopup(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.resource_collection_popwindow_view, null);
        PopupWindow failPW = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvNote = (TextView) contentView.findViewById(R.id.tvNote);
        TextView tvBookRoom = (TextView) contentView.findViewById(R.id.tvBookRoom);
        TextView tvPcCloud = (TextView) contentView.findViewById(R.id.tvPcCloud);
        tvPcCloud.setVisibility(View.GONE);
        tvNote.setVisibility(View.GONE);
        tvNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openNoteSelector();
                failPW.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvBookRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openResourceSelector();
                failPW.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvPcCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                openCloudSelector();
                failPW.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A background drawable plus outsideTouchable lets touches outside dismiss the popup, and
        // focusable lets it take key events such as back.
        failPW.setOutsideTouchable(true);
        failPW.setBackgroundDrawable(new BitmapDrawable());
        failPW.setFocusable(true);
        failPW.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // Registered with the shared PopupManager so it can be tracked or dismissed from outside
        // this fragment.
        PopupManager.getInstance().addPopup(failPW);

    }

    /**
     * leftAction steps up one folder through onBackPressed; leftAction2 leaves the screen directly
     * through handleBack.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == leftAction) {
                onBackPressed();
            } else if (v == leftAction2) {
                handleBack();
            }
        }
    };

    /**
     * Permission rules per item: folders (cataid "100000017", the value createRootFolder uses)
     * need delDataFolder to delete and modifyDataFolder to rename, other items need delData to
     * delete, and moving needs addData. Each check dereferences group.getGroupAuth(), which
     * onGroupLoaded guarantees is non-null.
     */
    public GroupResourceAdapter.ResourceOptionsListener resourceActionListener = new GroupResourceAdapter.ResourceOptionsListener() {

        @Override
        public boolean canDelete(Resource resource) {
            boolean canDelete = false;
            if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                canDelete = group.getGroupAuth().getDelDataFolder() == 1;
            } else {
                canDelete = group.getGroupAuth().getDelData() == 1;
            }
            return canDelete;
        }

        @Override
        public boolean canRename(Resource resource) {
            return StringUtils3.isEqual("100000017", resource.getCataid())
                    && group.getGroupAuth().getModifyDataFolder() == 1;
        }

        @Override
        public void onRename(Resource resource) {
            editFolder(resource);
        }

        @Override
        public void onDelete(Resource resource) {
            confirmDelete(resource);
        }

        @Override
        public void onMove(Resource resource) {
            moveResource(resource);
        }

        @Override
        public boolean canMove(Resource resource) {
            boolean canMove = group.getGroupAuth().getAddData() == 1;
            return canMove;
        }

    };

    /**
     * Routes item taps: folders open in a new folder screen through GroupUtils, cataid "100000019"
     * items with YunPan contents go to handleYunPanItem, and everything else opens through
     * resourceOpener after a login check.
     */
    public ResourceAdapter.OnItemOperateListener adapterListener = new ResourceAdapter.OnItemOperateListener() {

        @Override
        public void onItemClick(Resource pResource) {
            if (StringUtils3.isEqual("100000017", pResource.getCataid())) {
                GroupUtils.openGroupResourceFolder(getActivity(), group, pResource, 0, 64172);
            } else if (StringUtils3.isEqual(pResource.getCataid(), "100000019")){
                Object contents = pResource.getContents();
                if (contents instanceof YunPan){
                    YunPan yunPan = (YunPan) contents;
                    handleYunPanItem(pResource, yunPan);
                }
            } else {
                // Analytics data is attached only when the last folder load supplied a source; if
                // encoding throws, the map may be partial but the resource still opens.
                if (CommonUtils2.isNotBlank(sourceFrom)) {
                    HashMap<String, String> analysisMap = new HashMap<>();
                    try {
                        analysisMap.put("_from_", URLEncoder.encode(sourceFrom, "UTF-8"));
                        analysisMap.put("uid", AccountManager.getInstance().getAccount().getPuid());
                        analysisMap.put("busi", "1");
                        analysisMap.put("ext", buildAnalysisExt());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pResource.setAnalysisMap(analysisMap);
                }
                resourceOpener.openWithLoginCheck(getContext(), GroupResourceFragmentNew.this, pResource);
            }
        }

        // Builds the URL-encoded "ext" value. Example: sourceFrom "x", groupId "g1", puid "p9"
        // gives {"_from_":"x","group":"g1_p9"}, then URL-encoded; the group key is left out when
        // groupId stays blank. Returns "" when sourceFrom is blank or encoding fails, and may fill
        // groupId from group as a side effect.
        public final String buildAnalysisExt() {
            if (group != null && StringUtils3.isBlank(groupId)) {
                groupId = group.getId();
            }
            String puid = AccountManager.getInstance().getAccount().getPuid();
            if (CommonUtils2.isNotBlank(sourceFrom)) {
                try {
                    JSONObject ext = new JSONObject();
                    ext.put("_from_", sourceFrom);
                    if (!StringUtils3.isBlank(groupId)) {
                        ext.put("group", groupId + "_" + puid);
                    }
                    return URLEncoder.encode(ext.toString(), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        // Converts the YunPan entry to a cloud file, copies the resource's forbid-download flag,
        // tags analytics with book source 2, and opens it through the routed cloud service.
        public final void openYunPanInCloud(Resource resource, YunPan yunPan) {
            DalneTiaFile1 dalneTiaFile = DalneTiaFileUtils.yunPanToCloudFile(yunPan);
            dalneTiaFile.setName(yunPan.getName());
            CloudParams params = new CloudParams();
            params.setDalneTiaFile(dalneTiaFile);
            params.setForbidDownload(resource.getForbidDownload());
            YunPanAnalysis analysis = new YunPanAnalysis();
            analysis.setBookFrom(2);
            params.setAnalysisObject(analysis);
            ARouter.getInstance().navigation(IDalneTiaService.class).openDalneTiaHome(getContext(), params);
        }

        // Image files open in the gallery built from the whole list; other files get cloud-log
        // analytics and source 2 before going through the normal opener.
        public final void handleYunPanItem(Resource resource, YunPan yunPan) {
            final DalneTiaFile1 file = DalneTiaFileUtils.yunPanToCloudFile(yunPan);
            if (DalneTiaFileUtils.isImageCloudFile(file)){
                previewYunPanImages(yunPan);
            }else {
                if (CommonUtils2.isNotBlank(sourceFrom)) {
                    HashMap<String, String> analysisMap = new HashMap<>();
                    try {
                        analysisMap.put("ext", CloudLogJsonBuilder.buildFromJson(sourceFrom));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resource.setAnalysisMap(analysisMap);
                    resource.setSourceFrom(2);
                }
                resourceOpener.openWithLoginCheck(getContext(), GroupResourceFragmentNew.this, resource);
            }
        }
        // Collects every image YunPan in the current list, in list order, into one gallery and
        // starts at the tapped image, matched by both resid and objectId. Example: list [doc,
        // imgA, imgB] with imgB tapped gives images [imgA, imgB] and position 1; if nothing
        // matches, the gallery starts at 0.
        public final void previewYunPanImages(YunPan yunPan){
            ArrayList<Resource> resourceList = resources;
            ArrayList<TopicImage> images = new ArrayList<>();
            int currentPosition = 0;
            for (Resource resource : resourceList) {
                Object contents = resource.getContents();
                if (contents instanceof YunPan){
                    YunPan yunPan1 = (YunPan) contents;
                    if (DalneTiaFileUtils.isImageYunPan(yunPan1)){
                        TopicImage  topicimage = new TopicImage();
                        PreviewConfig    previewConfig = new PreviewConfig();
                        ImageObject imageObject = new ImageObject();
                        previewConfig.setEdit(1);
                        imageObject.setNeedLoadUrl(1);
                        imageObject.setPreviewName(yunPan1.getName());
                        imageObject.setObjectId(yunPan1.getObjectId());
                        imageObject.setResId(yunPan1.getResid());
                        topicimage.setImageObject(imageObject);
                        previewConfig.setShowOpt(1);
                        previewConfig.setJustShowOriginImg(1);
                        topicimage.setConfig(previewConfig);
                        images.add(topicimage);
                        if (Objects.equals(yunPan.getResid(), yunPan1.getResid()) && Objects.equals(yunPan.getObjectId(), yunPan1.getObjectId())) {
                            currentPosition = images.indexOf(topicimage);
                        }
                    }
                }
            }
            TopicImageViewerActivity.
                    openFromContextNoFlag(getContext(), images, currentPosition, true);
        }

        // Lets the user pick a cloud folder and copy the resource there; on status 1, every listed
        // item with the same key is marked favorite and the adapter switches favorite display on.
        @Override
        public void onAddFavorite(final Resource target) {
            GroupTrackEvents.trackTopicMaterial(1);
            //收藏
            ResourceActions.pickFolderAndAdd(context, target, 1, new ResourceActions.CopyCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Result result) {
                    // The copy callback can arrive after the fragment has left its activity;
                    // returning early avoids touching views and resources then.
                    if (!isAdded()) {
                        return;
                    }
                    if (result != null && result.getStatus() == 1) {
                        String key = target.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            if (resources != null && !resources.isEmpty()) {
                                for (Resource resource : resources) {
                                    if (TextUtils.equals(key, resource.getKey())) {
                                        resource.setFavoriteStatus(true);
                                    }
                                }
                            }
                        }
                        if (adapter != null) {
                            adapter.setShowFavorite(FLAG_ON);
                            adapter.notifyDataSetChanged();
                        }
                        dataChanged = true;
                        CxToast.makeText(context, "已保存到云盘").show();
                    }
                }
            });
        }

        // Confirms before toggling the subscription. For cataid "100000001" items whose author
        // puid equals the current account, a different message is shown than for all other items;
        // the confirmed result updates every listed item with the returned key.
        @Override
        public void onRemoveFavorite(Resource resource) {
            final Resource resource1 = resource;
            final CustomerDialog dialog = new CustomerDialog(context);
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                boolean isContentCreate = ResourceClassBridge.getAuthorPuid(resource.getContent()) != null &&
                        ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid());
                if (isContentCreate) {
                    dialog.addMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>\ufe4f<)"));
                } else {
                    dialog.addMessage(getString(R.string.something_xuexitong_issaveloction));
                }
            } else {
                dialog.addMessage(getString(R.string.something_xuexitong_issaveloction));
            }
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog22, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog22, int which) {
                    // The observer is bound to this fragment's lifecycle, so no update is
                    // delivered once it is destroyed.
                    new SubscribeStatusManager().subscribe(resource1).observe(
                            GroupResourceFragmentNew.this,
                            new Observer<SubscribeStatus>() {
                                @Override
                                public void onChanged(@Nullable SubscribeStatus subscribeStatus) {
                                    if (subscribeStatus != null) {
                                        String resourceId = subscribeStatus.getResourceId();
                                        boolean status = subscribeStatus.isStatus();
                                        if (!TextUtils.isEmpty(resourceId)) {
                                            if (resources != null && !resources.isEmpty()) {
                                                for (Resource resource : resources) {
                                                    if (TextUtils.equals(resourceId, resource.getKey())) {
                                                        resource.setFavoriteStatus(status);
                                                    }
                                                }
                                            }
                                        }
                                        if (adapter != null) {
                                            adapter.setShowFavorite(FLAG_ON);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                }
            });
            dialog.show();

        }
    };

    /**
     * A long press anywhere in the list opens the folder editing screen when the user has addData
     * permission; the pressed position is not used.
     */
    public OnItemLongClickListener longClickListener = new OnItemLongClickListener() {

        @Override
        public void onItemLongClick(View itemView, int adapterPosition) {
            if (group != null && group.getGroupAuth().getAddData() == 1) {
                openFolderSelector();
            }
        }

    };

    /**
     * The single selected resource is stored first because the move screen reads it through
     * folderSelectListener, and onActivityResult needs it to drop the item from the current
     * folder.
     */
    public final void moveResource(Resource resource) {
        selectedResources.clear();
        selectedResources.add(resource);
        ResourceOperationManager manager = ResourceOperationManager.getInstance();
        // Callbacks go on the shared ResourceOperationManager; onDestroy clears them again.
        manager.setMoveCallbacks(folderSelectListener);
        Intent intent = manager.createMoveIntent(context, this.group);
        startActivityForResult(intent, REQUEST_MOVE_RESOURCE);
    }

    /**
     * The editing screen reports inserted items through folderPickListener, and its result comes
     * back under REQUEST_TOPIC_INDEX.
     */
    public void openFolderSelector() {
        ResourceOperationManager manager = ResourceOperationManager.getInstance();
        manager.setEditCallbacks(folderPickListener);
        Intent intent = manager.createEditIntent(context, group);
        startActivityForResult(intent, REQUEST_TOPIC_INDEX);
    }

    /**
     * The parameter shadows the fragment's resources field, so the clear below empties the
     * selector's list, not the displayed one; the copy is taken first so the submitted list keeps
     * the items.
     */
    public ResourceSelectionManager.ResourceSelectorCallback selectListener = new ResourceSelectionManager.ResourceSelectorCallback() {

        @Override
        public void onResourcesSelected(List<Resource> resources) {
            if (resources != null && !resources.isEmpty()) {
                List<Resource> submitResources = new ArrayList<>();
                submitResources.addAll(resources);
                resources.clear();
                submitResources(submitResources);
            }
        }
    };

    /**
     * Supplies the current folder as the target and inserts each edited item into the cached tree.
     */
    public ResourceOperationManager.EditCallbacks folderPickListener = new ResourceOperationManager.EditCallbacks() {

        @Override
        public Resource getTarget() {
            return folder;
        }

        @Override
        public void onEdited(Resource folder, Resource curResource){
            insertIntoTree(folder, curResource);
        }
    };

    /**
     * Gives the move screen the selected items and rootFolder as the starting target, and inserts
     * moved items into the cached tree.
     */
    public ResourceOperationManager.MoveCallbacks folderSelectListener = new
            ResourceOperationManager.MoveCallbacks() {
        @Override
        public List<Resource> getResources() {
            return selectedResources;
        }

        @Override
        public Resource getTarget() {
            return rootFolder;
        }

        @Override
        public void onMoved(Resource folder, Resource curResource) {
            insertIntoTree(folder, curResource);
        }
    };

    /**
     * When the target is the tree root, the item is appended to the root's children. Otherwise a
     * breadth-first walk over cached folder nodes finds the folder with the target id, creating
     * its child list if needed, and appends there. Nodes whose children are not cached are
     * skipped, so unloaded subtrees are never searched. Both paths reopen the current folder to
     * refresh the list.
     */
    public final void insertIntoTree(Resource folder, Resource curResource) {
        Resource root = findRootFolder();
        Resource cur;
        if (StringUtils3.isEqual(root.getId(), folder.getId())) {
            curResource.setParent(root);
            root.getSubResource().add(curResource);
            openFolder(this.folder);
        } else {
            ArrayDeque<Resource> arrayDeque = new ArrayDeque<>();
            arrayDeque.add(root);
            while (arrayDeque.size() != 0) {
                cur = arrayDeque.poll();
                List<Resource> subResource = cur.getSubResource();
                if (subResource == null) {
                    continue;
                }
                for (Resource res : subResource) {
                    if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                        if (StringUtils3.isEqual(res.getId(), folder.getId())) {
                            curResource.setParent(res);
                            if (res.getSubResource() == null) {
                                res.setSubResource(new ArrayList<Resource>());
                            }
                            res.getSubResource().add(curResource);
                            openFolder(GroupResourceFragmentNew.this.folder);
                            // The break ends the scan of this node's children only; the outer walk
                            // continues over nodes already queued.
                            break;
                        } else {
                            arrayDeque.add(res);
                        }
                    }
                }
            }
        }

    }

    /**
     * Follows parent links from the current folder up to the node with no parent; this is the tree
     * built from the argument folder, which is a different object from the rootFolder field.
     */
    public final Resource findRootFolder() {
        Resource pNew = folder;
        while (pNew.getParent() != null) {
            pNew = pNew.getParent();
        }
        return pNew;
    }

    /**
     * Opens the note list in choice mode; the chosen notes come back under REQUEST_NOTE_SELECT.
     */
    public final void openNoteSelector() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.CHOICE_MODE);
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, bundle, REQUEST_NOTE_SELECT);
    }

    /**
     * The selector returns its picks through the shared ResourceSelectionManager callback rather
     * than an activity result, which is why plain startActivity is used; the prefix list restricts
     * which cataid types can be chosen.
     */
    public final void openResourceSelector() {
        ArrayList<String> filePrefixList = new ArrayList<>();
        filePrefixList.add("100000001");
        filePrefixList.add("100000006");
        filePrefixList.add("100000017");
        filePrefixList.add("100000019");
        filePrefixList.add("100000018");
        filePrefixList.add("100000020");
        filePrefixList.add("100000021");
        filePrefixList.add("100000015");
        filePrefixList.add("100000005");
        Intent resource = ResourceSelectorFragment.buildIntent(context,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), filePrefixList, Integer.MAX_VALUE,20);
        ResourceSelectionManager.getInstance().setSelectorCallback(selectListener);
        startActivity(resource);
    }

    /**
     * Opens the cloud picker allowing folders and up to 20 items; picked cloud files are turned
     * into resources by forwardManager, picked Resources pass through unchanged, and other types
     * are ignored before one batch submit.
     */
    public final void openCloudSelector(){
        ArrayList<String> supportList = new ArrayList<>();
        supportList.add("100000001");
        supportList.add("100000006");
        supportList.add("100000017");
        supportList.add("100000019");
        supportList.add("100000018");
        supportList.add("100000020");
        supportList.add("100000021");
        supportList.add("100000015");
        supportList.add("100000005");
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setTitleClickAble(0);
        rules.setSupportExp(new ArrayList<>());
        rules.setFolderEnable(1);
        rules.setChooseResource(1);
        rules.setSubscribeSupportExp(supportList);
        ARouter.getInstance().navigation(IDalneTiaService.class)
                .selectFilesFromFragment(this,rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> uploadingDalneTiaFiles) {
                // A null or fully ignored selection submits nothing.
                if (uploadingDalneTiaFiles != null){
                    List<Resource> submitResources = new ArrayList<>();
                    for (Object object:uploadingDalneTiaFiles) {
                        if (object instanceof DalneTiaFile1){
                            DalneTiaFile1 o = (DalneTiaFile1) object;
                            Resource resource = forwardManager.buildDalneTiaResource(o, AccountManager.getInstance().getAccount());
                            submitResources.add(resource);
                        }else if (object instanceof Resource){
                            submitResources.add((Resource) object);
                        }
                    }
                    if (!submitResources.isEmpty()){
                        submitResources(submitResources);
                    }
                }
            }
        });

    }

    /**
     * Opens the upload-key help page in the in-app web viewer with client tools and the toolbar
     * type turned off.
     */
    public final void openWebHelp(){
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(FLAG_OFF);
        Intent target = new Intent(context, WebAppViewerActivity.class);
        target.putExtra("webViewerParams", params);
        startActivity(target);
    }

    /**
     * The result of this screen closes the host activity in onActivityResult, passing its data on
     * when it returns OK.
     */
    public final void openResourceCount() {
        Intent intent = new Intent(context, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RESOURCE_COUNT);
    }

    /**
     * The listener maps each popup choice to a picker; the final call invokes the popup's
     * onResSelected directly instead of displaying the popup from here.
     */
    public void showAddResourceDialog() {
        final SelectResPopup popup = new SelectResPopup(context, titleView);
        popup.setListener(new SelectResPopup.SelectResListener() {
            @Override
            public void onCloudSelected() {
                openCloudSelector();
            }

            @Override
            public void onNoteSelected() {
                openNoteSelector();
            }

            @Override
            public void onResSelected() {
                openResourceSelector();
            }

            @Override
            public void onFileSelected() {
                openWebHelp();
            }

            @Override
            public void onLocalFileSelected() {
                pickLocalFile();
            }
        });
        popup.onResSelected();
    }

    /**
     * Picked files come back under REQUEST_PICK_FILE and are then passed to an upload screen under
     * REQUEST_CLOUD_PICK.
     */
    public void pickLocalFile() {
        SelectOptions options = new SelectOptions();
        startActivityForResult(FilesIntents.newFilesIntent(context, options), REQUEST_PICK_FILE);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must choose delete or
     * cancel.
     */
    public final void confirmDelete(final Resource resource) {
        String tip = getString(R.string.common_delete_remind);
        final CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(tip);
        customerDialog.setCancelable(false);
        customerDialog.setPositiveButton(getString(com.gartetor.R.string.common_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteResource(resource);
                    }
                });
        customerDialog.setNegativeButton(getString(R.string.comment_cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        customerDialog.show();
    }

    /**
     * Opens the folder editor in edit mode; the renamed folder comes back under
     * REQUEST_EDIT_FOLDER.
     */
    public final void editFolder(Resource resource) {
        Intent editIntent = new Intent(context, ResourceFolderCreatorActivity.class);
        editIntent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        editIntent.putExtra("group", group);
        editIntent.putExtra("folder", resource);
        startActivityForResult(editIntent, REQUEST_EDIT_FOLDER);
    }

    /**
     * When opened with a resource count of 1 and something changed, exit goes through
     * ResourceCountLoading, whose result then finishes the activity; otherwise the activity
     * finishes at once.
     */
    public final void handleBack() {
        if (resourceCount == 1 && dataChanged && group != null) {
            openResourceCount();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Entering search mode stops loadFolder from running, so later openFolder calls on uncached
     * folders load nothing.
     */
    @Override
    public void setListener2(SearchResultListener listener) {
        menuListener = listener;
    }

    @Override
    public void onQueryChanged(String keyword) {
        searchResources(keyword);
    }

    /**
     * Empty keywords are ignored. The search loader uses the current folder as its parent, so
     * onFolderLoaded stores the results as that folder's cached children and shows them through
     * openFolder.
     */
    public void searchResources(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        searchKeyword = keyword;
        if (adapter != null) {
            // Gives the keyword to the adapter before results arrive.
            adapter.setSegWord(keyword);
        }
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_SEARCH);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.searchRecsUrl(group.getId(), keyword));
        getActivity().getSupportLoaderManager().initLoader(LOADER_SEARCH, args, new
                GroupResourceFragmentNew.ResourceLoaderCallbacks(folder));
    }

    @Override
    public void clearResults() {

    }

    /**
     * A group with isCheck 1 makes sharing go through a confirmation dialog first.
     */
    public final boolean isShareable(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    //判断是否有添加文件夹的接口权限
    public final boolean canAddFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * Posts the picked resources into the current folder. The form fields are owner type 1, the
     * group id as owner, the user's puid when not blank, the folder's cfid (-1 at the root), atTop
     * 0, and the list serialized with the shared Gson. The map reaches the loader through the
     * callbacks' constructor, and onCreateLoader adds it to the loader arguments.
     */
    public final void submitResources(final List<Resource> resourceList) {
        if (resourceList == null || resourceList.isEmpty()) {
            return;
        }
        try {
            HashMap<String, String> fieldsMap = new HashMap<>();
            fieldsMap.put("ownertype", String.valueOf(1));
            fieldsMap.put("ownerId", this.group.getId());
            if (!StringUtils3.isBlank(AccountManager.getInstance().getAccount().getPuid())) {
                fieldsMap.put("creatorId", AccountManager.getInstance().getAccount().getPuid());
            }
            fieldsMap.put("cfid", String.valueOf(((FolderInfo) this.folder.getContents()).getCfid()));
            int atTop = 0;
            fieldsMap.put("atTop", String.valueOf(atTop));
            Gson gson = GsonHolder.gson();
            String data = gson.toJson(resourceList);
            LogFacade.createWriter().d("123456789", "" + resourceList.size());
            fieldsMap.put("data", data);
            LogFacade.createWriter().d("123456789", "" + data);
            Bundle args = new Bundle();
            String apiUrl = ApiUrls.buildInsertRecsUrl();
            args.putString("apiUrl", apiUrl);
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_SUBMIT_RESOURCES);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);
            getActivity().getSupportLoaderManager().initLoader(LOADER_SUBMIT_RESOURCES, args, new
                    GroupResourceFragmentNew.ResourceLoaderCallbacks(fieldsMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the subscription status of all listed items and marks each item whose key matches a
     * returned id; an empty answer leaves the list and adapter untouched.
     */
    public final void refreshFavoriteStatus(){
        //刷新收藏状态
        if (resources == null) {
            return;
        }
        new SubscribeStatusManager().fetchStatus(resources).observe(this,
                new Observer<List<SubscribeStatus>>() {
                    @Override
                    public void onChanged(@Nullable List<SubscribeStatus> subscribeStatuses) {
                        if (subscribeStatuses != null && !subscribeStatuses.isEmpty()) {
                            for (int i = 0; i < subscribeStatuses.size(); i++) {
                                SubscribeStatus status = subscribeStatuses.get(i);
                                String resourceId = status.getResourceId();
                                boolean statusNum = status.isStatus();
                                if (!TextUtils.isEmpty(resourceId)) {
                                    for (Resource resource : resources) {
                                        if (TextUtils.equals(resourceId, resource.getKey())) {
                                            resource.setFavoriteStatus(statusNum);
                                        }
                                    }
                                }
                            }
                            if (adapter != null) {
                                adapter.setShowFavorite(FLAG_ON);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Stepping back from a subfolder cancels pending submit and folder loads, so their results are
     * not delivered after navigation, then shows the parent, which is cached because its child was
     * opened from it. At the top it defers to handleBack; it returns true in both cases, so the
     * host never handles back itself.
     */
    @Override
    public boolean onBackPressed(){
        Resource parentFolder = folder.getParent();
        if (parentFolder == null){
            handleBack();
        }else {
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_SUBMIT_RESOURCES);
            getActivity().getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);
            loadingView.setVisibility(View.GONE);
            openFolder(parentFolder);
        }
        return true;
    }

    /**
     * Registered click target that does nothing beyond the instrumentation hooks.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Fetches the full group, including permissions, for the current user; its result arrives
     * through onGroupLoaded.
     */
    public final void loadGroup() {
        Bundle args = new Bundle();
        final String loginPuid = AccountManager.getInstance().getAccount().getPuid();
        args.putString("apiUrl", ApiUrls.getCircleUrl(groupId, bbsId, loginPuid, 256));
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().initLoader(LOADER_GROUP, args, new
                ResourceLoaderCallbacks());
    }

    /**
     * On success the loaded group replaces the argument group, a missing GroupAuth is filled with
     * defaults so permission checks never see null, and the argument folder is opened. On failure
     * a retry view calls loadGroup again and the server message is shown.
     */
    public final void onGroupLoaded(Result result) {
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            updateRightAction();
            openFolder(folder);
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadGroup();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            CxToast.makeText(context, result.getMessage()).show();
        }
    }

    /**
     * Carries the request-specific data a loader needs: the folder or item for folder, search and
     * delete loads, the form map for submits, or nothing for the group load.
     */
    public class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public Resource resource;
        public HashMap<String, String> fieldsMap;

        public ResourceLoaderCallbacks(Resource resource) {
            super();
            this.resource = resource;
        }

        public ResourceLoaderCallbacks(HashMap<String, String> map) {
            super();
            fieldsMap = map;
        }

        public ResourceLoaderCallbacks() {
        }

        /**
         * Only the submit loader adds the form map to the arguments; all loaders report background
         * parsing to the fragment, and an unknown id returns null.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_DELETE_RESOURCE:
                case LOADER_FOLDER_LIST:
                case LOADER_GROUP:
                case LOADER_SEARCH:
                    loader = new DataLoader(context, args);
                    loader.setOnCompleteListener(GroupResourceFragmentNew.this);
                    break;
                case LOADER_SUBMIT_RESOURCES:
                    args.putSerializable("fieldsMap", fieldsMap);
                    loader = new DataLoader(context, args);
                    loader.setOnCompleteListener(GroupResourceFragmentNew.this);
                    break;
            }
            return loader;
        }

        /**
         * The loader is destroyed first so the next request with the same id starts fresh, and the
         * loading view is hidden before dispatching on the id.
         */
        @Override
        public void onLoadFinished(Loader<Result> loader, Result resp) {
            getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_DELETE_RESOURCE:
                    onDeleteResult(resp, resource);
                    break;
                case LOADER_FOLDER_LIST:
                case LOADER_SEARCH:
                    onFolderLoaded(resource, resp);
                    break;
                case LOADER_GROUP:
                    onGroupLoaded(resp);
                    break;
                case LOADER_SUBMIT_RESOURCES:
                    onSubmitResult(resp);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    //获取文件夹数据
    public final void loadFolder(Resource folder){
        if(menuListener!=null){
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);
        Bundle args = new Bundle();
        String url = ApiUrls.getRecsUrl(1,
                this.group.getId(),
                ResourceHelper.getFolderInfo(folder).getCfid());
        args.putString("apiUrl", url);
        getActivity().getSupportLoaderManager().initLoader(LOADER_FOLDER_LIST, args, new
                ResourceLoaderCallbacks(folder));
    }

    /**
     * With cached children the folder becomes current and the list, header, empty state and
     * favorites refresh; without them a fetch starts and the old folder stays on screen until
     * onFolderLoaded calls this again with the cache filled. updateRightAction runs in both cases.
     */
    public final void openFolder(Resource resource) {
        List<Resource> subResource = resource.getSubResource();
        if (subResource == null) {
            loadFolder(resource);
        } else {
            folder = resource;
            refreshHeader();
            resources.clear();
            resources.addAll(subResource);
            adapter.notifyDataSetChanged();
            refreshEmptyState();
            refreshFavoriteStatus();
        }
        updateRightAction();
    }

    /**
     * An empty folder shows the clickable add hint when the user can add folders and fromSource is
     * not 1, and the plain tip otherwise; a non-empty folder hides both. The load-more check runs
     * after 200 ms so the list has laid out its rows.
     */
    public final void refreshEmptyState() {
        emptyTip.setVisibility(View.GONE);
        tvTip.setVisibility(View.GONE);
        if (resources != null && resources.isEmpty()) {
            if (group.getGroupAuth().getAddDataFolder() == 1 && fromSource != 1) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                tvTip.setVisibility(View.VISIBLE);
            }
        }
        footer.setLoadEnable(false);
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                loadMoreIfNeeded();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }

    /**
     * Works only when the footer reports status 2. Example: 12 items plus 1 footer give 12 data
     * rows; with rows 0 to 7 visible the span is 7, and 12 > 7 turns the footer on in its end
     * state, otherwise it is switched off.
     */
    public final void loadMoreIfNeeded() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (listView.getAdapter().getItemCount() -
                    adapter.getFooterViews().size() > lastItemPosition - firstItemPosition) {
                footer.setLoadEnable(true);
                footer.showEndState();
            } else {
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Folders and other items use different delete endpoints; the loading text is changed for the
     * delete, and onDeleteResult puts the default text back.
     */
    public final void deleteResource(Resource resource) {
        Bundle args = new Bundle();
        String apiUrl;
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            apiUrl = ApiUrls.buildCloudDeleteUrl(1, this.group.getId(), resource.getId(), 1);
        } else {
            apiUrl = ApiUrls.deleteRecsByOwnerUrl(1, this.group.getId(), resource.getId(), 0);
        }
        args.putString("apiUrl", apiUrl);
        getActivity().getSupportLoaderManager().destroyLoader(LOADER_DELETE_RESOURCE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.resource_datamanager_delete_hint);
        getActivity().getSupportLoaderManager().initLoader(LOADER_DELETE_RESOURCE, args, new
                ResourceLoaderCallbacks(resource));
    }

    /**
     * Does nothing when the first row is already visible. Otherwise it jumps to row 10 when the
     * last visible row is past 10, so the smooth scroll to the top covers few rows; example: rows
     * 35 to 40 visible jump to 10, then scroll smoothly to 0.
     */
    public void scrollToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
        int pos = layoutManager.findLastVisibleItemPosition();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == 0) {
            return;
        }
        int scrollThreshold = 10;
        if (pos > scrollThreshold) {
            listView.scrollToPosition(scrollThreshold);
        }
        listView.smoothScrollToPosition(0);
    }

    /**
     * Uses the same title rule as initToolbar (cfid -1 shows the cloud-storage string) and hides
     * leftAction2 at every level.
     */
    public final void refreshHeader() {
        String folderName = ((FolderInfo) folder.getContents()).getFolderName();
        if (StringUtils3.isBlank(folderName)) {
            folderName = "";
        }
        if (ResourceHelper.getFolderInfo(folder).getCfid() == -1){
            titleView.setText(getResources().getString(R.string.pcenter_groupsetting_cloudstorage_text));
        } else {
            titleView.setText(folderName);
        }


        if (folder.getParent() == null) {
            leftAction2.setVisibility(View.GONE);
        } else {
            leftAction2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the right swipe menu as move, then rename for folders only, then delete; folders get
     * three items and others two, and menuClickListener depends on this order.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof Resource) {
                Resource resource = (Resource) item;
                SwipeMenuItem rightMoving = buildSwipeMenuItem(getString(R.string.move_resource), ContextCompat.getColor(context, R.color.public_swipe_menu_blue));
                rightMenu.addMenuItem(rightMoving);
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    SwipeMenuItem rightRename = buildSwipeMenuItem(getString(R.string.common_rename), ContextCompat.getColor(context, R.color.color_commen_stick));
                    rightMenu.addMenuItem(rightRename);
                }
                SwipeMenuItem rightDeleting = buildSwipeMenuItem(getString(R.string.grouplist_Delete), ContextCompat.getColor(context, R.color.public_swipe_menu_red));
                rightMenu.addMenuItem(rightDeleting);
            }
        }
    };
    /**
     * Maps the swipe menu position back to its action using the same order as swipeMenuCreator:
     * for folders 0 move, 1 rename, 2 delete; for other items 0 move, 1 delete. The menu is closed
     * before acting.
     */
    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            Object item = adapter.getItem(adapterPosition);
            menuBridge.closeMenu();
            if (item instanceof Resource) {
                Resource resource = (Resource) item;
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    if (menuBridge.getPosition() == 0) {
                        moveResource(resource);
                    } else if (menuBridge.getPosition() == 1) {
                        editFolder(resource);
                    } else if (menuBridge.getPosition() == 2) {
                        confirmDelete(resource);
                    }
                } else {
                    if (menuBridge.getPosition() == 0) {
                        moveResource(resource);
                    } else if (menuBridge.getPosition() == 1) {
                        confirmDelete(resource);
                    }
                }
            }
        }
    };

    /**
     * The width is the label measured at 16sp plus 24dp of padding. Example: a label 64px wide at
     * density 3 gives 64 + 72 = 136px.
     */
    public final SwipeMenuItem buildSwipeMenuItem(String content, int bgColor) {
        Paint paint = this.paint;
        paint.setTextSize(DimensionUtils.spToPx(context, 16));
        int width = (int) paint.measureText(content);
        int padding = (int) (width + DimensionUtils.dpToPx(context, 24));
        return new SwipeMenuItem(context)
                .setBackground(bgColor)
                .setText(content)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(padding)
                .setTextColor(Color.WHITE);
    }

    /**
     * Accepts only message 14720 with a bundle; its "value" string is parsed as cloud files for
     * the current account, null entries are skipped, and the rest are submitted as one batch.
     */
    public MessageReceiver messageReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity context, int what, Bundle data) {
            if (what != 14720) {
                return;
            }
            if (data == null) {
                return;
            }

            String value = data.getString("value");
            ArrayList<DalneTiaFile1> clouds = DalneTiaFileUtils.parseCloudFileList(value, AccountManager.getInstance().getAccount());
            if (clouds == null || clouds.isEmpty()) {
                return;
            }

            List<Resource> selected = new ArrayList<>();
            for (DalneTiaFile1 dalneTiaFile : clouds) {
                if (dalneTiaFile == null) {
                    continue;
                }
                selected.add(forwardManager.buildDalneTiaResource(dalneTiaFile, AccountManager.getInstance().getAccount()));
            }

            if (!selected.isEmpty()) {
                submitResources(selected);
            }
        }
    };

    /**
     * Registers the receiver with a MessageHost activity; onDestroyView removes it, so messages
     * reach only a fragment that still has its view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageHost){
            ((MessageHost) getActivity()).addMessageReceiver(messageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageHost){
            if (messageReceiver != null){
                ((MessageHost) getActivity()).removeMessageReceiver(messageReceiver);
            }
        }
        super.onDestroyView();
    }

    /**
     * Clears the shared managers' callbacks and the fields holding them so the singletons keep no
     * reference to this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        ResourceSelectionManager.getInstance().setSelectorCallback(null);
        selectListener = null;
        ResourceOperationManager.getInstance().setEditCallbacks(null);
        folderPickListener = null;
        ResourceOperationManager.getInstance().setMoveCallbacks(null);
        folderSelectListener = null;
        super.onDestroy();
    }

    /**
     * The menu shows new folder when addDataFolder is 1, and edit plus add resource when addData
     * is 1; with both permissions there are three items, with neither no menu appears. Taps are
     * matched by label text, so the labels must stay different.
     */
    public final void showAddMenu(View v) {
        List<String> menuItems = new ArrayList<>();
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            menuItems.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            menuItems.add(getString(R.string.menu_group_list_edit));
            menuItems.add(getString(R.string.menu_group_add_resource));
        }
        if (menuItems.isEmpty()){
            return;
        }
        final ListPopupMenu popup = new ListPopupMenu();
        popup.setItems(context, menuItems);
        popup.showAtLocation(rightAction, Gravity.END | Gravity.BOTTOM, (int) DimensionUtils.dpToPx(context, 8), (int) DimensionUtils.dpToPx(context, 1));
        popup.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String item) {
                popup.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    createFolder();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_add_resource))) {
                    showAddResourceDialog();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openFolderSelector();
                }
            }
        });
    }


    /**
     * Opens the folder creator for the current folder; the new folder comes back under
     * REQUEST_NEW_FOLDER.
     */
    public void createFolder() {
        Intent intent = new Intent(context, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_NEW_FOLDER);
    }

    /**
     * Builds a parentless folder node: cfid -1 on both the resource and its FolderInfo, the folder
     * cataid, and the FolderInfo stored as a JSON string in the content.
     */
    public final Resource createRootFolder() {
        Resource resource = new Resource();
        resource.setCfid(-1);
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(getString(R.string.comment_root_folder));
        folderInfo.setCfid(-1);
        resource.setContent(GsonHolder.gson().toJson(folderInfo));
        return resource;
    }

    /**
     * Sharing goes ahead only after the positive button; the negative button has no listener and
     * just closes the dialog.
     */
    public final void showShareConfirm() {
        final CustomerDialog cd = new CustomerDialog(context);
        cd.addMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        cd.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareToForward();
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        cd.show();
    }

    /**
     * Groups that pass isShareable get a confirmation first; others share at once.
     */
    public final void onSharePressed() {
        boolean canShare = isShareable(group);
        if (canShare) {
            showShareConfirm();
        } else {
            shareToForward();
        }
    }

    /**
     * Shares the whole current folder together with its group, with source type 48, through the
     * forward flow.
     */
    public final void shareToForward() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(48);
        sourceData.setResource(folder);
        sourceData.setGroup(group);
        ForwardAttachmentFactory.startForwardFromFragmentSingle(this, sourceData);
    }

    /**
     * On success the current folder's cache is dropped so openFolder refetches and shows the added
     * items; either way the server message is shown.
     */
    public final void onSubmitResult(Result result) {
        if (result.getStatus() == 1) {
            dataChanged = true;
            CxToast.makeText(context, result.getMessage()).show();
            folder.setSubResource(null);
            openFolder(folder);
        } else {
            CxToast.makeText(context, result.getMessage()).show();
        }
    }

    /**
     * Links every returned item to its parent folder, stores the list as that folder's cached
     * children, and reopens the folder, which now takes the cached path; sourceFrom is refreshed
     * from the same result.
     */
    public final void onFolderLoaded(Resource parentResource, Result result) {
        List<Resource> list = new ArrayList<>();
        if (result.getStatus() == 1) {
            sourceFrom = result.get_from();
            List<Resource> data = (List<Resource>) result.getData();
            for (Resource res : data) {
                res.setParent(parentResource);
            }
            if (parentResource != null) {
                parentResource.setSubResource(data);
                openFolder(parentResource);
            }

        } else {
            CxToast.makeText(context, result.getMessage()).show();
        }
    }

    /**
     * Removes the first item with the deleted id from both the displayed list and the folder's
     * cached children, since they are separate lists; the empty state is re-evaluated after the
     * displayed list changes.
     */
    public final void onDeleteResult(Result result, Resource resource) {
        loadingText.setText(R.string.loading_data_please_wait);
        if (result.getStatus() == 1) {
            dataChanged = true;
            CxToast.makeText(context, R.string.resource_delete_success).show();
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                Resource res = iterator.next();
                if (StringUtils3.isEqual(res.getId(), resource.getId())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            refreshEmptyState();

            //更新文件夹树
            List<Resource> list = folder.getSubResource();
            for (int i = 0; i < list.size(); i++) {
                Resource res = list.get(i);
                if (StringUtils3.isEqual(res.getId(), resource.getId())) {
                    list.remove(i);
                    break;
                }
            }

        } else {
            CxToast.makeText(context, result.getMessage()).show();
        }

    }

    //点击list item 跳转详情页
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Resource resource = (Resource) parent.getItemAtPosition(position);
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            openFolder(resource);
        } else {
            resourceOpener.openWithLoginCheck(context, this, resource);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The count screen ends this screen either way; an OK result with data is handed to the
        // host activity first.
        if (requestCode == REQUEST_RESOURCE_COUNT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // The notes are fetched from DataHolder by the returned id; each is converted to
            // NoteInfo, stamped with the current account as creator, turned into a resource, and
            // all of them are submitted together.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Resource> res = new ArrayList<>();
                String holderId = data.getStringExtra("_note_data_holder_id");
                List<Parcelable> list = new ArrayList<>();
                if (!StringUtils3.isEmpty(holderId)) {
                    DataHolder dh = DataHolder.findById(holderId, SelectNoteData.class);
                    if (dh != null) {
                        SelectNoteData noteData = (SelectNoteData) dh.take();
                        if (noteData != null) {
                            list.addAll(noteData);
                        }
                    }
                }

                if (!list.isEmpty()) {
                    for (Parcelable p : list) {
                        if (!(p instanceof Note) && !(p instanceof NoteInfo)) {
                            continue;
                        }
                        NoteInfo noteInfo = NoteInfo.convertFromNote((Note) p);
                        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        res.add(forwardManager.buildNoteResource(noteInfo, context));

                    }
                }

                if (!res.isEmpty()) {
                    submitResources(res);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_SELECT) {
            // The picked files come in a nested bundle under "data" and the list key
            // "selectedCloudList"; a missing bundle or empty list submits nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }

                ArrayList<DalneTiaFile1> clouds = bundle.getParcelableArrayList("selectedCloudList");
                if (clouds == null || clouds.isEmpty()) {
                    return;
                }

                List<Resource> selected = new ArrayList<>();
                for (DalneTiaFile1 dalneTiaFile : clouds) {
                    if (dalneTiaFile == null) {
                        continue;
                    }
                    selected.add(forwardManager.buildDalneTiaResource(dalneTiaFile, AccountManager.getInstance().getAccount()));
                }

                if (!selected.isEmpty()) {
                    submitResources(selected);
                }
            }
        } else if (requestCode == REQUEST_PICK_FILE) {
            // Picked local file URIs are handed to the upload screen from CallBackHub, whose
            // uploaded cloud files come back under REQUEST_CLOUD_PICK.
            if (resultCode == Activity.RESULT_OK && data != null) {
                com.elnoren.files.Result result = data.getParcelableExtra("result");
                ArrayList<Uri> validityFiles = result == null ? null : result.getFileUriList();
                if (validityFiles != null && !validityFiles.isEmpty()) {
                    Intent intent = CallBackHub.getBottomOperationCallBack().buildFileIntent(getContext(), validityFiles);
                    startActivityForResult(intent, REQUEST_CLOUD_PICK);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_PICK) {
            // Uploaded cloud files are turned into resources for the current account and submitted
            // as one batch.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> uploadingDalneTiaFiles = data.getParcelableArrayListExtra("data");
                if (uploadingDalneTiaFiles == null || uploadingDalneTiaFiles.isEmpty()) {
                    return;
                }
                List<Resource> selected = new ArrayList<>();
                for (Parcelable parcel : uploadingDalneTiaFiles) {
                    // This cast assumes every entry under "data" is a DalneTiaFile1.
                    DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) parcel;
                    if (dalneTiaFile == null) {
                        continue;
                    }
                    selected.add(forwardManager.buildDalneTiaResource(dalneTiaFile, AccountManager.getInstance().getAccount()));
                }

                if (!selected.isEmpty()) {
                    submitResources(selected);
                }
            }
        } else if (requestCode == REQUEST_NEW_FOLDER) {
            // The new folder is added to both the cached children and the displayed list only when
            // the current folder's children are cached; otherwise nothing is patched.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Resource newFolder = data.getParcelableExtra("resourceFolder");
                if (newFolder != null && folder.getSubResource() != null) {
                    dataChanged = true;
                    newFolder.setParent(folder);
                    folder.getSubResource().add(newFolder);
                    resources.add(newFolder);
                    adapter.notifyDataSetChanged();
                    refreshEmptyState();
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            // The renamed folder replaces the item with the same cataid and id, keeping the old
            // parent and cached children, first in the displayed list and then by index in the
            // folder's cache.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Resource editFolder = data.getParcelableExtra("resourceFolder");
                if (editFolder == null) {
                    return;
                }
                dataChanged = true;

                for (int i = 0; i < resources.size(); i++) {
                    Resource res = resources.get(i);
                    if (StringUtils3.isEqual(res.getCataid(), editFolder.getCataid()) &&
                            StringUtils3.isEqual(res.getId(), editFolder.getId())) {
                        res = resources.remove(i);
                        editFolder.setParent(res.getParent());
                        editFolder.setSubResource(res.getSubResource());
                        resources.add(i, editFolder);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                List<Resource> list = folder.getSubResource();
                for (int i = 0; i < list.size(); i++) {
                    Resource res = list.get(i);
                    if (StringUtils3.isEqual(res.getCataid(), editFolder.getCataid()) &&
                            StringUtils3.isEqual(res.getId(), editFolder.getId())) {
                        list.remove(i);
                        list.add(i, editFolder);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_TOPIC_INDEX) {
            // Any OK result marks the data as changed; isShow 1 empties the displayed list, a
            // topicIndex of 0 or more is stored on the group, and the folder is reopened from its
            // cache.
            if (resultCode == Activity.RESULT_OK) {
                dataChanged = true;
                if (data != null) {
                    int topicIndex = data.getIntExtra("topicIndex", -1);
                    int isShow = data.getIntExtra("isShow",-1);
                    // 1:表示显示
                    if(isShow == 1){
                        resources.clear();
                    }
                    if (topicIndex >= 0) {
                        group.setTopicIndex(topicIndex);
                    }
                }
                openFolder(folder);
            }
        } else if (requestCode == REQUEST_MOVE_RESOURCE) {
            // Removes the moved item from the current folder's cache, then walks cached folders
            // from the tree root to find the target folder by id and drops its cache so it
            // refetches when opened. Example: moving X into folder F that was opened before clears
            // F's children, so opening F reloads it including X.
            if (resultCode == Activity.RESULT_OK && data != null) {
                dataChanged = true;
                String targetFolderId = data.getStringExtra("folderId");
                long targetCfid = data.getLongExtra("folderCfid", -1);
                Resource curRes = selectedResources.get(0);

                //删除原目录中的数据
                Iterator<Resource> iterator = folder.getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource res = iterator.next();
                    if (StringUtils3.isEqual(res.getCataid(), curRes.getCataid()) &&
                            StringUtils3.isEqual(res.getId(), curRes.getId())) {
                        iterator.remove();
                        break;
                    }
                }

                //更新文件夹树
                ArrayDeque<Resource> queue = new ArrayDeque<>();
                queue.add(findRootFolder());
                while (queue.size() != 0) {
                    Resource root = queue.poll();
                    if (StringUtils3.isEqual(root.getId(), targetFolderId)) {
                        if (root.getSubResource() != null) {
                            root.setSubResource(null);
                            // selectedResources is cleared here only when the target folder had
                            // cached children.
                            selectedResources.clear();
                        }
                        break;
                    }
                    List<Resource> list = root.getSubResource();
                    if (list != null && !list.isEmpty()) {
                        for (Resource res : list) {
                            if (StringUtils3.isEqual("100000017", res.getCataid())) {
                                queue.add(res);
                            }
                        }
                    }
                }
                queue.clear();

                // Drops rootFolder's cache as well, then reshows the current folder from its
                // already updated cache.
                rootFolder.setSubResource(null);
                openFolder(folder);
            }
        }
    }

    /**
     * Runs on the loader's background thread before onLoadFinished: delete and submit results are
     * parsed for status only, the group as a Group object, and folder and search results as a
     * Resource list.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_DELETE_RESOURCE:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_FOLDER_LIST:
            case LOADER_SEARCH: {
                DataParser.parseList3(context, result, Resource.class);
                // For users who cannot add folders, items with cataid "100000001" whose AppInfo
                // level is above 900 are removed (level 950 removed, 900 kept), and the contents
                // of the kept items with that cataid are cleared.
                if (!canAddFolder(group) && result.getStatus() == 1) {
                    Iterator<Resource> iterator = ((List<Resource>) result.getData()).iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils3.isEqual("100000001", resource.getCataid())) {
                            final int ARTICLE_VALUE = 900;
                            if (ARTICLE_VALUE < ((AppInfo) resource.getContents()).getLevel()) {
                                iterator.remove();
                            }
                            resource.setContents(null);
                        }
                    }
                }
                break;
            }
            case LOADER_SUBMIT_RESOURCES:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_GROUP:
                DataParser.parseObject(context, result, Group.class);
                break;
        }
    }

    /**
     * Session hooks report pause, resume, start and visibility changes to the NBS session for this
     * fragment around the matching super calls.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupResourceFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.group.ui.GroupResourceFragmentNew");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Colors the highlight text inside the hint and makes it open showAddResourceDialog when
     * tapped. Example: text "tap Add here" with highlight "Add" gives start 4 and count 3, so
     * characters 4 to 7 become the link; if the highlight is missing, the plain text is shown.
     */
    public final void setupAddHint() {
        String text = getString(R.string.topiclist_add_resource);
        String highlight = getString(R.string.topiclist_add_resource_tag);
        int start = text.indexOf(highlight);
        int count = highlight.length();
        if (start < 0) {
            emptyMessage.setText(text);
            return;
        }

        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan sp = new ForegroundColorSpan(0xff0099ff);
        ss.setSpan(sp, start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // updateDrawState keeps the link color and removes the default underline.
        ClickableSpan cs = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                showAddResourceDialog();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(cs, start, start + count, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan to receive taps.
        emptyMessage.setMovementMethod(LinkMovementMethod.getInstance());
        emptyMessage.setText(ss);
        setSpanClickable(emptyMessage);
    }

    /**
     * 设置内部Span点击后效果消失
     *
     * @param view 放Span的View
     */
    public final void setSpanClickable(View view) {
        //这里解决Spannable组件点击背景色问题
        if (view instanceof TextView) {
            ((TextView) view).setHighlightColor(getResources().getColor(android.R.color
                    .transparent));
        }
    }

}
