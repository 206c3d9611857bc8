/*
 * Lets the user name a new cloud folder, or rename an existing file or folder. For folders it can
 * also switch between private and read-write shared mode and manage the share's members and their
 * manager role. onCreate reads the target item, parent folder, mode and mirror settings from the
 * intent, and initView sets up the header, member list and paging for that case. Saving starts in
 * onConfirmClick, which sends personal-cloud items to saveEdit and unit-cloud items to renameItem;
 * each request builds its own API client from mirrorConfig and is observed on this activity.
 * Folder edits chain rename, share change and member roles through the response handlers, with
 * personList, changedPersons, shareMode and totalCount shared between the UI callbacks and the
 * request code.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.StringUtils2;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.SharePerson;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.view.CloudCreateFolderHeader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AllContactNewFragment2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import app.dalnetia.DalneTiaApi;

import app.dalnetia.MirrorTokenInterceptor;

import app.mirror.MirrorUtil;

import app.net2.Resource2;

import network.ResponseConverter;

import selection.ContactSelectionCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * The annotation marks the class for the tracing agent whose begin and end calls wrap the
 * lifecycle methods below.
 */
@NBSInstrumented
public class CloudEditActivity extends BaseActivity {
    /**
     * Values of mode, read from the "mode" extra. Any value other than MODE_CREATE takes the
     * rename/edit branches in initView, saveEdit, renameItem and initEditText.
     */
    public static final int MODE_RENAME = 1;
    public static final int MODE_CREATE = 0;
    /**
     * Page size for member requests. A page that returns fewer entries than this ends paging in
     * handleSharePersonsResponse.
     */
    public static final int PAGE_SIZE = 20;
    
    /**
     * The two values kept in shareMode and originalShareMode. PUBLIC leads to a read-write share
     * being created through createShare or createShareFolder, and PRIVATE leads to cancelShare or
     * a plain create.
     */
    public static final int PRIVATE_SHARE_MODE = 38805;
    public static final int PUBLIC_SHARE_MODE = 38806;
    /**
     * Request code that onActivityResult matches to pick up the contacts chosen in the picker
     * opened by openContactPicker.
     */
    public static final int REQUEST_CODE_SELECT_CONTACTS = 38807;
    
    /**
     * Ordinal of the cloud type, defaulting to the personal cloud. isPersonalCloud treats every
     * value except the unit cloud as personal.
     */
    public int cloudType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    public int mode;
    
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public CloudCreateFolderHeader folderHeader;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Members shown in the list. The adapter is built on this same list instance, so each change
     * to it is followed by notifyDataSetChanged.
     */
    public List<ContactPersonInfo> personList = new ArrayList<>();
    /**
     * Queued member changes for submitPersonRoles, each carrying its action in cata.
     * markPersonChanged keeps at most one entry per puid.
     */
    public List<ContactPersonInfo> changedPersons = new ArrayList<>();
    public SharePersonsAdapter adapter;
    public InputMethodManager inputMethodManager;
    
    /**
     * Item being renamed or edited. Outside create mode, initEditText, saveEdit and renameItem
     * dereference it.
     */
    public DalneTiaFile1 editFile;
    /**
     * Parent folder that the item lives in or is created in. When it is null the item is at the
     * root, and only there can the share-mode option appear.
     */
    public DalneTiaFile1 folder;
    public MirrorConfig mirrorConfig;
    public String resourceId;
    
    /**
     * shareMode is the mode now chosen in the header, and originalShareMode is the mode the item
     * had when the screen opened. saveEdit and handleRenameFolderResponse call updateShare only
     * when the two differ.
     */
    public int shareMode = PRIVATE_SHARE_MODE;
    public int originalShareMode = PRIVATE_SHARE_MODE;
    /**
     * Next page of members to request. It starts at 1 and advances only after a full page arrives.
     */
    public int pageIndex = 1;
    /**
     * Member count taken from the server and adjusted locally by adds and deletes.
     * submitPersonRoles refuses to send when it is over 1000.
     */
    public int totalCount = 0;
    /**
     * Reused by buildSwipeMenuItem to measure menu titles, so no new Paint is created for each
     * menu.
     */
    public Paint paint = new Paint();
    public NBSTraceUnit nbsTraceUnit;
    
    /**
     * Shared by the footer, the list's automatic load-more and initView's first load, so each page
     * request first puts the footer into its loading state.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            loadSharePersons();
        }
    };
    
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // The left action hides the keyboard before going back. The right action saves and
            // then records an analytics event.
            if (actionView == CloudEditActivity.this.toolbar.getLeftAction()) {
                hideKeyboard();
                onBackPressed();
            } else if (actionView == CloudEditActivity.this.toolbar.getRightAction()) {
                onConfirmClick();
                MobclickAgent.onEvent(CloudEditActivity.this, "createFolder");
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end,
        // so the whole creation is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        
        Intent intent = getIntent();
        if (null != intent) {
            // Without a "mode" extra the screen opens in create mode.
            mode = intent.getIntExtra("mode", MODE_CREATE);
            editFile = intent.getParcelableExtra("editItem");
            folder = intent.getParcelableExtra("folder");
            resourceId = intent.getStringExtra("");
            mirrorConfig = intent.getParcelableExtra("mirrorConfig");
            // When the caller passes no mirror config, one is built from the current account's
            // fid. That way every request below still has an interceptor and a base URL to use.
            if (mirrorConfig == null) {
            	mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
            }
            cloudType = intent.getIntExtra("", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        
        // initView runs before inputMethodManager is assigned, so nothing reached from initView
        // may call hideKeyboard.
        initView();
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    public final void initView() {
        toolbar = findViewById(R.id.top);
        toolbar.setOnActionClickListener(toolbarActionListener);
        loadingView = findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        // The header holds the name field and the share options. It is added as a list header
        // view, so it scrolls together with the members.
        folderHeader = new CloudCreateFolderHeader(this);
        folderHeader.setOnOptionListener(headerOptionListener);
        
        recyclerView = findViewById(R.id.rv_person);
        // Load-more is wired before the header and adapter are attached. The footer stays hidden
        // until a member page result calls onLoadFinish.
        initLoadMore();
        recyclerView.addHeaderView(folderHeader);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setSwipeMenuCreator(personSwipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(personMenuClickListener);
        adapter = new SharePersonsAdapter(this, personList, 1);
        recyclerView.setAdapter(adapter);
        
        // In create mode the share option is offered only for a new folder at the root of the
        // personal cloud, and it starts as private. Inside a parent folder the option is hidden,
        // and createFolder chooses the shared or plain endpoint from the parent instead.
        if (mode == MODE_CREATE) {
            // 标题
            toolbar.getTitleView().setText(getResources().getString(R.string.create_folder));
            // 设置是否轮显，根据 folder 是否存在
            if (folder == null) {
                if (isPersonalCloud()) {
                    folderHeader.setPublicVisibility(View.VISIBLE);
                    folderHeader.setPublicChecked(R.id.rb_private);
                } else {
                    folderHeader.setPublicVisibility(View.GONE);
                }
            } else {
                folderHeader.setPublicVisibility(View.GONE);
            }
            
        } else {
            // 根据 folder 判断是文件重命名，还是编辑
            if (isPersonalCloud()) {
                // This branch covers a root-level shared read-write folder owned by the current
                // user. It fetches the first member page through the load-more listener and
                // preselects shared. Because the original mode is recorded as shared too, only a
                // switch to private counts as a change.
                if (folder == null && DalneTiaFileUtils.isSharedRwFolderOwnedByMe(editFile) && !editFile.isIsfile()) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    folderHeader.setPublicVisibility(View.VISIBLE);
                    folderHeader.setPublicChecked(R.id.rb_share);
                    originalShareMode = PUBLIC_SHARE_MODE;
                    shareMode = PUBLIC_SHARE_MODE;
                } else if (folder == null && editFile!=null && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), editFile.getPuid()) && !editFile.isIsfile()) {
                    folderHeader.setPublicVisibility(View.VISIBLE);
                    folderHeader.setPublicChecked(R.id.rb_private);
                    originalShareMode = PRIVATE_SHARE_MODE;
                    shareMode = PRIVATE_SHARE_MODE;
                } else {
                    // Files, items inside a folder, and root folders that match neither owner
                    // check get no share option.
                    folderHeader.setPublicVisibility(View.GONE);
                }
            } else {
                folderHeader.setPublicVisibility(View.GONE);
            }
            toolbar.getTitleView().setText(getResources().getString(R.string.topic_rename_folder));
        }
        // Both run in every mode. initEditText fills the field from editFile, and updateSaveButton
        // sets up the toolbar's save action.
        initEditText();
        updateSaveButton();
    }
    
    /**
     * Makes the footer the list's load-more view with automatic loading on scroll, then hides it
     * until the paging state is known.
     */
    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(this);
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }
    
    /**
     * The share and private choices only change shareMode and the header's checked button. Nothing
     * reaches the server until save.
     */
    public CloudCreateFolderHeader.FolderHeaderListener headerOptionListener = new CloudCreateFolderHeader.FolderHeaderListener() {
        @Override
        public void onShareClick() {
            folderHeader.setPublicChecked(R.id.rb_share);
            shareMode = PUBLIC_SHARE_MODE;
        }
        
        @Override
        public void onPrivateClick() {
            folderHeader.setPublicChecked(R.id.rb_private);
            shareMode = PRIVATE_SHARE_MODE;
        }
        
        @Override
        public void onDeleteClick() {
            // Clears the name field. The text-change callback then runs updateSaveButton.
            folderHeader.setEditContent("");
        }
        
        @Override
        public void onAddClick() {
            // Members can be added only while the shared mode is selected.
            if (shareMode == PUBLIC_SHARE_MODE) {
                openContactPicker();
            }
        }
        
        @Override
        public void onEditTextChanged() {
            // Called as the name text changes, so the save action follows the field.
            updateSaveButton();
        }
    };
    
    /**
     * Handles swipe menu actions on a member row. position is used directly as the index into
     * personList.
     */
    public OnItemMenuClickListener personMenuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Ignores rapid repeated taps, so one swipe cannot toggle the role twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ContactPersonInfo person = personList.get(position);
            int menuPosition = menuBridge.getPosition();
            // Menu index 0 is the manager toggle and index 1 is delete, matching the order in
            // which personSwipeMenuCreator adds them.
            if (menuPosition == 0) {
                // 设置 或 取消 管理员
                person.setManager(person.getManager() == 1 ? 0 : 1);
                // The toggle flips manager between 0 and 1. A member loaded from the server (type
                // 10) is queued as an update (cata 10). A member picked in this session (type 11)
                // stays an add (cata 11) and carries the new role.
                if (person.getType() == 10) {
                    person.setCata(10);
                } else if (person.getType() == 11) {
                    person.setCata(11);
                }
                markPersonChanged(person);
                
            } else if (menuPosition == 1) {
                // 删除
                if (person.getType() == 10) {
                    // Deleting a server-loaded member queues a delete (cata 12). Deleting one
                    // added in this session only drops its queued add, so no request ever mentions
                    // that member.
                    person.setCata(12);
                    markPersonChanged(person);
                } else {
                    changedPersons.remove(person);
                }
                // In both cases the row leaves personList and totalCount drops by one, which keeps
                // the 1000 check in submitPersonRoles in step with the list.
                personList.remove(person);
                totalCount -= 1;
            }
            menuBridge.closeMenu();// 关闭菜单。
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Builds each row's right swipe menu, using viewType as the index into personList. The current
     * user's own row gets no menu, so that user cannot change their own role or remove themselves.
     */
    public SwipeMenuCreator personSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            ContactPersonInfo person = personList.get(viewType);
            if (Objects.equals(person.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                return;
            }
            
            // The first item's title names what the toggle will do: cancel when the member is
            // already a manager, set otherwise.
            if (person.getManager() == 1) {
                swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.cancel_manager), getResources()
                        .getColor(R.color.blue_3f9cfa)));
            } else {
                swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(R.string.set_manager), getResources()
                        .getColor(R.color.blue_3f9cfa)));
            }
            
            // Delete is always the second item, which personMenuClickListener relies on.
            swipeRightMenu.addMenuItem(buildSwipeMenuItem(getString(com.gartetor.R.string.common_delete), getResources()
                    .getColor(R.color.common_delete)));
        }
    };
    
    /**
     * The width is the title's pixel width at 16sp plus 24dp of padding. For example, a title
     * measuring 96px on a screen where 24dp is 72px gives a 168px item. The height fills the row.
     */
    public final SwipeMenuItem buildSwipeMenuItem(String title, int color) {
        paint.setTextSize(DimensionUtils.spToPx(this, 16));
        int itemWidth = (int) paint.measureText(title);
        float offset = DimensionUtils.dpToPx(this, 24);
        itemWidth = (int) (itemWidth + offset);
        return new SwipeMenuItem(this)
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(itemWidth)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public final boolean isPersonalCloud() {
        // Only the unit cloud counts as non-personal. Any other cloudType ordinal takes the
        // personal paths.
        return cloudType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }
    
    /**
     * Removes an earlier entry with the same puid, if there is one, and then appends this one. The
     * latest state of each member therefore wins, and that member moves to the end of the queue.
     */
    public final void markPersonChanged(ContactPersonInfo person) {
        Iterator<ContactPersonInfo> iterator = changedPersons.iterator();
        while (iterator.hasNext()) {
            ContactPersonInfo contact = iterator.next();
            if (Objects.equals(person.getPuid(), contact.getPuid())) {
                iterator.remove();
                break;
            }
        }
        changedPersons.add(person);
    }
    
    //--------------网络请求-------------
    
    public final void saveEdit(final String editName) {
        // Save for the personal cloud. In create mode, shareMode picks a plain create or a
        // shared-folder create. For a folder the checks run in order and start only the first
        // pending step; the response handlers start the later ones. Any exception from building or
        // sending a request is caught and printed, and the screen stays open.
        hideKeyboard();
        
        try {
            if (mode == MODE_CREATE) {
                // 创建文件夹/文件
                if (shareMode == PRIVATE_SHARE_MODE) {
                    createFolder(editName);
                } else {
                    createShareFolder(editName);
                }
            } else {
                // 重命名文件夹/编辑 是否编辑并且更新轮显
                String name = editFile.getName();
                // For an unchanged folder (same name, same share mode, no queued member changes)
                // the screen closes with no request and no result set.
                if (editFile != null && !editFile.isIsfile() && Objects.equals(name, editName) && originalShareMode == shareMode && changedPersons.isEmpty()) {
                    finish();
                    return;
                }
                // A rename goes first. handleRenameFolderResponse then goes on to a share switch
                // or to member changes if any are still pending.
                if (editFile != null && !editFile.isIsfile() && !Objects.equals(name, editName)) {
                    renameSharedItem(editName);
                    return;
                }
                // With the name unchanged but the share mode different, updateShare runs
                // createShare or cancelShare. After a new share, onShareCreated submits any queued
                // member changes.
                if (editFile != null && !editFile.isIsfile() && originalShareMode != shareMode) {
                    // 更新轮显
                    updateShare();
                    return;
                }
                // When only the member list changed, the role request is sent on its own.
                if (editFile != null && !editFile.isIsfile() && !changedPersons.isEmpty()) {
                    // 增删查改权限
                    submitPersonRoles();
                    return;
                }
                
                // Files keep their extension: everything from the last dot of the old name is
                // appended to the typed name. For example, "report.pdf" edited to "summary" is
                // sent as "summary.pdf". Names with no dot, and collect/speed class files, are
                // sent exactly as typed.
                if (editFile.isIsfile()) {
                    String newName = editName;
                    if (!DalneTiaFileUtils.isCollectOrSpeedClass(editFile)) {
                        // 取后缀名
                        int start = name.lastIndexOf(".");
                        if (start != -1) {
                            String suffix = name.substring(start, name.length());
                            newName += suffix;
                        }
                    }
                    renameSharedItem(newName);
                }
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    //--------------------新建带权限的文件夹--------
    public final void createShareFolder(String name) throws UnsupportedEncodingException {
        // Creates a folder that is shared read-write from the start, with no time limit. It goes
        // under the parent folder, or under "0" at the root, with the members in personList as its
        // first rows. Each client built in this class uses the mirror token interceptor and the
        // mirror-resolved base URL, and parses the body with Gson.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                    @Override
                    public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                        return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String role = "SHARE_FOLDER_RW";
        String limit = "VT_FOREVER";
        String fid = AccountManager.getInstance().getAccount().getPuid();
        String resid = folder == null ? "0" : folder.getResid();
        String rows = buildSharePersonsJson();
        // The observer shows the overlay while loading and hides it on success or error. Only
        // successful responses are passed on; an error shows nothing and leaves the screen open.
        api.createShareFolderWithType(fid, name, resid, role, limit, rows).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleCreateFolderResponse(apiResponse.data);
                } else if (apiResponse.isError() ) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Builds one JSON object per listed member with its puid as userId and its manager flag as
     * roleVal. An empty list returns an empty string rather than "[]".
     */
    public final String buildSharePersonsJson() {
        JSONArray array = new JSONArray();
        try {
            for (ContactPersonInfo person : personList) {
                JSONObject object = new JSONObject();
                object.put("userId", person.getPuid());
                object.put("roleVal", person.getManager());
                array.put(object);
            }
            
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return array.length() > 0 ? array.toString() : "";
    }
    
    /**
     * Plain create. Inside a shared read-write parent, the folder is created through the share
     * endpoint with the parent's read-write share id. Otherwise it is created under the parent, or
     * under "0" at the root.
     */
    public final void createFolder(String name) throws UnsupportedEncodingException {
        
        String fid = "0";
        // 共享权限下的创建文件夹
        if (DalneTiaFileUtils.isSharedRwFolder(folder)) {
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                            return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            String id = AccountManager.getInstance().getAccount().getPuid();
            // The share id comes from the parent's read-write share info, which isSharedRwFolder
            // has just checked for.
            String shareid = folder.getShareInfo().getRw().getShareid();
            api.createShareFolder(id, name, folder != null ? folder.getResid() : fid, shareid).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleCreateFolderResponse(apiResponse.data);
                    } else if (apiResponse.isError() ) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
            // 我的文件创建文件夹
        } else {
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                            return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            String id = AccountManager.getInstance().getAccount().getPuid();
            // Folders created outside a shared parent carry no share id.
            api.createFolder(id, name, folder != null ? folder.getResid() : fid).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleCreateFolderResponse(apiResponse.data);
                    } else if (apiResponse.isError() ) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    
    /**
     * On success it posts a refresh event, then returns the created item, flagged empty, in the
     * "editItem" extra and closes. A failed result shows the server message and keeps the screen
     * open for another try.
     */
    public final void handleCreateFolderResponse(CloudCreateFolderResponse result) {
        if (result.getResult()) {
            DalneTiaRefreshEvent event = new DalneTiaRefreshEvent();
            event.setFile(editFile);
            EventBus.getDefault().post(event);
            
            Intent intent = new Intent();
            DalneTiaFile1 file = result.getData();
            file.setIsempty(true);
            intent.putExtra("editItem", file);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMsg()).show();
        }
    }
    
    //--------------行政专用重名文件-------------
    
    public final void renameItem(final String editName) {
        // Unit-cloud path, used when isPersonalCloud is false. The overlay is shown at once,
        // before any request. Create mode creates the folder under the parent (or "0") together
        // with resourceId. Otherwise the item is renamed, and a file keeps its old extension as in
        // saveEdit. Share mode and members are not touched on this path.
        String editName1;
        hideKeyboard();
        loadingView.setVisibility(View.VISIBLE);
        
        if (mode == MODE_CREATE) {
            editName1 = editName;
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                            return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            String fid = AccountManager.getInstance().getAccount().getPuid();
            api.createSarepanFolder(fid, editName1, folder != null ? folder.getResid() : "0", resourceId).observe(this,
                    new Observer<Resource2<CloudCreateFolderResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                            if (apiResponse.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                handleCreateFolderResponse(apiResponse.data);
                            } else if (apiResponse.isError() ) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
            
        } else {
            editName1 = editName;
            String name = editFile.getName();
            // Follows the same extension rule as saveEdit. Because lastIndexOf finds the final
            // dot, "a.b.txt" edited to "c" becomes "c.txt".
            if (editFile.isIsfile() && !DalneTiaFileUtils.isCollectOrSpeedClass(editFile)) {
                // 取后缀名
                int start = name.lastIndexOf(".");
                if (start != -1) {
                    String suffix = name.substring(start, name.length());
                    editName1 = editName + suffix;
                }
            }
            
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                            return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            
            String fid = AccountManager.getInstance().getAccount().getPuid();
            // A final copy of the name that was sent, so the observer can pass it to
            // handleRenameFileResponse.
            final String newName = editName1;
            
            api.renameSarepanFile(fid,
                    editName1,
                    editFile != null ? editFile.getResid() : "0",
                    resourceId).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleRenameFileResponse(apiResponse.data, newName);
                    } else if (apiResponse.isError() ) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    
    /**
     * Unlike handleRenameFolderResponse, this stores the name that was sent on editFile, not a
     * name read from the response. The item is then flagged empty, broadcast in a refresh event
     * and returned with RESULT_OK.
     */
    public final void handleRenameFileResponse(CloudCreateFolderResponse result, String editName) {
        if (result.getResult()) {
            editFile.setIsempty(true);
            editFile.setName(editName);
            // refresh
            DalneTiaRefreshEvent event = new DalneTiaRefreshEvent();
            event.setFile(editFile);
            EventBus.getDefault().post(event);
            
            Intent intent = new Intent();
            intent.putExtra("editItem", editFile);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMsg()).show();
        }
    }
    
    //--------------更新轮显-------------
    public final void updateShare() {
        // Applies the chosen mode to editFile: shared creates a read-write share, and private
        // cancels the existing one.
        if (shareMode == PUBLIC_SHARE_MODE) {
            createShare(editFile);
        } else {
            cancelShare(editFile);
        }
    }
    
    //创建共享
    public final void createShare(DalneTiaFile1 file) {
        // Creates a read-write share with no expiry for the folder. onShareCreated runs only when
        // a response exists and reports success. A failed result just hides the overlay and leaves
        // the screen open.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudCreateShareResponse>() {
                    @Override
                    public CloudCreateShareResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return GsonHolder.gson().fromJson(json, CloudCreateShareResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String type = "SHARE_FOLDER_RW";
        String limit = "VT_FOREVER";
        String fid = AccountManager.getInstance().getAccount().getPuid();
        String resid = file.getResid();
        api.createShare(fid, resid, type, limit).observe(this, new Observer<Resource2<CloudCreateShareResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudCreateShareResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        onShareCreated(file, apiResponse.data);
                    }
                } else if (apiResponse.isError() ) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    //    取消共享
    public final void cancelShare(DalneTiaFile1 file) {
        // Cancels the share using the share id at the top level of the item's share info, whereas
        // the other requests use the id under getRw(). On success, finishWithUnshared clears the
        // share locally and closes.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return GsonHolder.gson().fromJson(json, CloudBaseResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String shareid = file.getShareInfo().getShareid();
        api.cancelShare(puid, shareid).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null && apiResponse.data.getResult()) {
                        finishWithUnshared(file);
                    }
                } else if (apiResponse.isError() ) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    public final void onShareCreated(DalneTiaFile1 file, CloudCreateShareResponse result) {
        if (result.getResult()) {
            if (result.getData() != null) {
                // Before submitting queued member changes, the new share info is stored on
                // editFile, because submitPersonRoles reads the share id from it. With no member
                // changes the screen closes at once.
                if (!editFile.isIsfile() && !changedPersons.isEmpty()) {
                    editFile.setShareInfo(result.getData());
                    submitPersonRoles();
                } else {
                    finishWithShared();
                }
                
            } else {
                CxToast.makeText(this, "").show();
            }
        } else {
            CxToast.makeText(this, "").show();
        }
    }
    
    /**
     * Closes after a rename, a new share or submitted member changes. It flags editFile empty,
     * broadcasts it in a refresh event and returns it in "editItem" with RESULT_OK.
     */
    public final void finishWithShared() {
        DalneTiaRefreshEvent event = new DalneTiaRefreshEvent();
        editFile.setIsempty(true);
        event.setFile(editFile);
        EventBus.getDefault().post(event);
        
        Intent intent = new Intent();
        intent.putExtra("editItem", editFile);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    /**
     * Clears the share info on the item so the receiver sees it as private, then broadcasts and
     * returns it the same way finishWithShared does.
     */
    public final void finishWithUnshared(DalneTiaFile1 file) {
        file.setIsempty(true);
        file.setShareInfo(null);
        // refresh
        DalneTiaRefreshEvent event = new DalneTiaRefreshEvent();
        event.setFile(editFile);
        EventBus.getDefault().post(event);
        
        Intent intent = new Intent();
        intent.putExtra("editItem", file);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    //--------------重命名共享文件-------------
    public final void renameSharedItem(String name) throws Exception {
        // Items inside a shared read-write folder, or that are one themselves, go through the
        // share-aware request in renameSharedFile. Everything else goes through
        // renameSharedFolder, which uses the plain rename endpoint.
        if (DalneTiaFileUtils.isSharedRwFolder(folder) || DalneTiaFileUtils.isSharedRwFolder(editFile)) {
            renameSharedFile(name);
        } else {
            renameSharedFolder(name);
        }
    }
    
    public final void renameSharedFile(String name) throws Exception {
        // A file is renamed within the parent folder's read-write share, using the file's own
        // resid.
        if (editFile.isIsfile()) {
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                            return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String resid = editFile.getResid();
            String shareid = folder.getShareInfo().getRw().getShareid();
            api.renameShareResource(puid, name, resid, shareid).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleRenameFolderResponse(apiResponse.data);
                    } else if (apiResponse.isError() ) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            String resid;
            String shareid;
            // A folder with no parent is itself the shared root, so both the resid and the share
            // id come from its own read-write share info. Inside a parent, the folder's resid is
            // paired with the parent's share id.
            if (folder == null) {
                resid = editFile.getShareInfo().getRw().getResid();
                shareid = editFile.getShareInfo().getRw().getShareid();
            } else {
                resid = editFile.getResid();
                shareid = folder.getShareInfo().getRw().getShareid();
            }
            
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                        @Override
                        public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                            return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                        }
                    }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class);
            String puid = AccountManager.getInstance().getAccount().getPuid();
            api.renameShareResource(puid, name, resid, shareid).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                    if (apiResponse.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (apiResponse.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        handleRenameFolderResponse(apiResponse.data);
                    } else if (apiResponse.isError() ) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    
    public final void renameSharedFolder(String name) throws Exception {
        // Plain rename by resid, with no share id.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudCreateFolderResponse>() {
                    @Override
                    public CloudCreateFolderResponse convert(ResponseBody body) throws IOException {
                        return GsonHolder.gson().fromJson(body.string(), CloudCreateFolderResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String resid = editFile.getResid();
        api.renameResource(puid, name, resid).observe(this, new Observer<Resource2<CloudCreateFolderResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudCreateFolderResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    handleRenameFolderResponse(apiResponse.data);
                } else if (apiResponse.isError() ) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Copies the name returned by the server onto editFile, then continues the save chain. First
     * comes a share-mode switch, when the folder is a shared read-write folder owned by the
     * current user or its puid matches the account. Otherwise queued member changes are sent for a
     * folder, and failing both the screen closes. Because onShareCreated can go on to
     * submitPersonRoles, one save can send up to three requests in sequence.
     */
    public final void handleRenameFolderResponse(CloudCreateFolderResponse result) {
        if (result.getResult()) {
            DalneTiaFile1 file = result.getData();
            editFile.setName(file.getName());
            
            if ((DalneTiaFileUtils.isSharedRwFolderOwnedByMe(editFile) && originalShareMode != shareMode) || (editFile!=null && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), editFile.getPuid()) && originalShareMode != shareMode)) {
                updateShare();
            } else if (!editFile.isIsfile() && !changedPersons.isEmpty()) {
                // 增删查改权限
                submitPersonRoles();
            } else {
                finishWithShared();
            }
        } else {
            CxToast.makeText(this, result.getMsg()).show();
        }
    }
    
    /**
     * 处理权限
     */
    public final void submitPersonRoles() {

        // Member changes are refused, and nothing is sent, when the member count is over 1000.
        if(totalCount>1000){
            CxToast.makeText(this, "").show();
            return;
        }

        // The request body carries the account puid, the folder's resid, its share id and name,
        // and the change list from buildPersonRoleJson.
        HashMap<String,Object> requestParams = new HashMap<>();
        requestParams.put("puid", AccountManager.getInstance().getAccount().getPuid());
        requestParams.put("resid", editFile.getResid());
        requestParams.put("shareid", editFile.getShareInfo().getShareid());
        requestParams.put("name", editFile.getName());
        requestParams.put("puidRoleArray", buildPersonRoleJson());
        
        // Unlike the other clients in this class, this one sets no custom JSON converter.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        // Only a successful result closes the screen. A failed result or an error keeps it open
        // with the changes still in changedPersons, so saving again sends them again.
        api.editShareFolderInfo(requestParams).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null) {
                        if (apiResponse.data.getResult()) {
                            finishWithShared();
                        } else {
                            CxToast.makeText(CloudEditActivity.this, "").show();
                        }
                    }
                } else if (apiResponse.isError() ) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Maps each queued member to an action by its cata: 10 is update, 11 is add and 12 is delete.
     * Each object also carries the member's puid and manager flag as roleVal. A cata outside these
     * three gets no type key. Unlike buildSharePersonsJson, an empty queue returns "[]".
     */
    public final String buildPersonRoleJson() {
        JSONArray array = new JSONArray();
        try {
            for (ContactPersonInfo person : changedPersons) {
                JSONObject object = new JSONObject();
                if (person.getCata() == 10) {
                    object.put("type", "update");
                } else if (person.getCata() == 11) {
                    object.put("type", "add");
                } else if (person.getCata() == 12) {
                    object.put("type", "delete");
                }
                object.put("userId", person.getPuid());
                object.put("roleVal", person.getManager());
                array.put(object);
            }
            
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return array.toString();
    }
    
    /**
     * An empty name stops the save with a toast. Personal-cloud items go through saveEdit with its
     * share and member handling. Unit-cloud items go only through renameItem.
     */
    public final void onConfirmClick() {
        String name = folderHeader.getEditContent();
        if (StringUtils2.isEmpty(name)) {
            CxToast.makeText(this, "").show();
            return;
        }
        if (isPersonalCloud()) {
            saveEdit(name);
        } else {
            //  行政空间文件 重命名
            renameItem(name);
        }
    }
    
    /**
     * Create mode leaves the field empty and shows a folder hint. A file's name is shown without
     * its extension, cut at the last dot, so "photo.final.jpg" shows as "photo.final".
     * Collect/speed class files show their full name. saveEdit and renameItem add the extension
     * back.
     */
    public final void initEditText() {
        if(mode == MODE_CREATE){
            folderHeader.setEditHint(getResources().getString(R.string.rename_cloud_folder));
        }else{
            if (editFile.isIsfile()) {
                String name;
                if (DalneTiaFileUtils.isCollectOrSpeedClass(editFile)) {
                    name = editFile.getName();
                } else {
                    name = editFile.getName();
                    int start = name.lastIndexOf(".");
                    if (start != -1) {
                        name = name.substring(0, start);
                    }
                }
                folderHeader.setEditContent(name);
                folderHeader.setEditHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                String name = editFile.getName();
                folderHeader.setEditContent(name);
                folderHeader.setEditHint(getResources().getString(R.string.rename_cloud_folder));
            }
        }
    }
    
    /**
     * Sets the toolbar's right action to the save label and keeps it visible whatever the field
     * holds. An empty name is rejected by onConfirmClick, not here.
     */
    public final void updateSaveButton() {
        toolbar.getRightAction().setText(R.string.save);
        if (folderHeader.getEditContent().length() > 0) {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setTextColor(Color.parseColor(""));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }
    
    public final void hideKeyboard() {
        // Depends on inputMethodManager, which onCreate assigns only after initView has returned.
        inputMethodManager.hideSoftInputFromWindow(folderHeader.getWindowToken(), 0);
    }
    
    /**
     * Turns server share members into list rows. Name, photo and puid come from the user info and
     * manager comes from the role. Type 10 is set so that later edits count as updates or deletes
     * rather than adds.
     */
    public final List<ContactPersonInfo> convertToContactInfos(List<SharePerson> list) {
        List<ContactPersonInfo> infos = new ArrayList<>();
        for (SharePerson person : list) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setName(person.getUserInfo().getRealname());
            info.setPic(person.getUserInfo().getPhoto());
            info.setPuid(person.getUserInfo().getPuid());
            info.setType(10);
            info.setManager(person.getRole());
            infos.add(info);
        }
        return infos;
    }
    
    /**
     * Requests page pageIndex of the folder's share members, PAGE_SIZE at a time, using the
     * read-write share id when editFile has one.
     */
    public final void loadSharePersons() {
        int pageNo = pageIndex;
        String shareId = "";
        if(editFile != null && editFile.getShareInfo() != null && editFile.getShareInfo().getRw() != null){
            shareId = editFile.getShareInfo().getRw().getShareid();
        }
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<SharePersonListResponse>() {
                    @Override
                    public SharePersonListResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return GsonHolder.gson().fromJson(json, SharePersonListResponse.class);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String id = AccountManager.getInstance().getAccount().getPuid();
        api.listShareUsers(id, shareId, pageNo, CloudEditActivity.PAGE_SIZE, 1).observe(this, new Observer<Resource2<SharePersonListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<SharePersonListResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    // The full-screen overlay appears only for the first page; later pages rely on
                    // the footer's loading state.
                    if (pageIndex == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (apiResponse.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (apiResponse.data != null) {
                        handleSharePersonsResponse(apiResponse.data);
                    }
                    
                } else if (apiResponse.isError() ) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Takes the total count from the server, then replaces the list on page 1 or appends to it on
     * later pages.
     */
    public final void handleSharePersonsResponse(SharePersonListResponse sharePersonListResponse) {
        if (sharePersonListResponse.getResult()) {
            List<SharePerson> persons = sharePersonListResponse.getData();
            totalCount = sharePersonListResponse.getTotalCount();
            if(pageIndex == 1){
                personList.clear();
            }
            List<ContactPersonInfo> contacts = convertToContactInfos(persons);
            
            // A page shorter than PAGE_SIZE ends paging, and a full page advances pageIndex and
            // keeps load-more on. With 45 members, pages 1 and 2 bring 20 each and page 3 brings
            // 5, which ends paging with pageIndex at 3. An exact multiple such as 40 needs one
            // more, empty page before paging stops.
            if ( persons.size() < CloudEditActivity.PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            
            personList.addAll(contacts);
            adapter.notifyDataSetChanged();
        } else {
            CxToast.makeText(this, sharePersonListResponse.getMsg()).show();
        }
    }
    
    /**
     * Reuses this activity's launch extras, adds the picker settings for choosing people for a
     * cloud share, and opens the contact picker for a result. onActivityResult reads the choice
     * from ContactSelectionCache, not from the returned intent.
     */
    public final void openContactPicker() {
        Bundle createGroupInfo = getIntent().getExtras();
        createGroupInfo.putInt(CommonConstants.EXTRA_PICKER_MODE, CommonConstants.PICKER_MODE_CLOUD_SHARE);
        createGroupInfo.putString("from", "addGroupMember");
        createGroupInfo.putInt(CommonConstants.EXTRA_PICKER_FROM, CommonConstants.PICKER_FROM_CLOUD_EDIT);
        createGroupInfo.putInt("newTeamDept", 2);
        createGroupInfo.putInt("fromNote", 6);
        createGroupInfo.putBoolean("showDeptList", true);
        createGroupInfo.putString("pageTitle", "");
        createGroupInfo.putBoolean("showSearchHeader", true);
        createGroupInfo.putBoolean("choiceModel", true);
        createGroupInfo.putBoolean("onlyChoicePerson", true);
        FragmentLauncher.startFragmentForResultWithSwipe(this,
                AllContactNewFragment2.class,
                createGroupInfo,
                REQUEST_CODE_SELECT_CONTACTS,
                false);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwards each touch to the gesture tracing call before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the contact picker adds members.
        if (requestCode == REQUEST_CODE_SELECT_CONTACTS) {
            if (resultCode == RESULT_OK) {
                List<ContactPersonInfo> addedList = new ArrayList<>();
                if (addedList.isEmpty()) {
                    // A selected person who is already in personList, matched by puid, is removed
                    // from the selection and skipped; the labelled continue moves straight to the
                    // next selected person. The rest are marked as new adds (type 11, cata 11) and
                    // queued in changedPersons.
                    List<ContactPersonInfo> selectedList = ContactSelectionCache.getSelectedPersons(true);
                    Iterator<ContactPersonInfo> iterator = selectedList.iterator();
                    selection:
                    while (iterator.hasNext()) {
                        ContactPersonInfo selected = iterator.next();
                        for (ContactPersonInfo exist : personList) {
                            if (Objects.equals(selected.getPuid(), exist.getPuid())) {
                                iterator.remove();
                                continue selection;
                            }
                        }
                        selected.setType(11);
                        selected.setCata(11);
                        markPersonChanged(selected);
                    }
                    
                    addedList.clear();
                    addedList.addAll(selectedList);
                    // New members are appended after the loaded ones and counted into totalCount,
                    // so the 1000 limit in submitPersonRoles includes them.
                    personList.addAll(addedList);
                    totalCount += addedList.size();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    public void onRestart() {
        // The lifecycle overrides only wrap the super calls in tracing begin and end markers.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    
    @Override
    public void onStart() {
        // Start and stop report the activity's start and stop to the tracing state monitor before
        // calling super.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
    
}
