/*
 * Shows the resources stored in one folder as a swipeable list, with actions on each row to open,
 * delete, move, pin, subscribe and share. The fragment runs in one of two modes, read from its
 * arguments. In the own-folder mode the list is loaded through ResourceManager and reloaded on a
 * local broadcast, on a ResourceSubscriber change, or when RssPrefs holds a newer subscription
 * version. In the other-user mode (isHisSubscribe) the list is read-only and loaded once through
 * FolderResourceManager, together with flower data. onAttach must run before onCreateView, because
 * it sets activity and the managers that views and listeners use.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.mobile.ApiUrls;
import app.resource.db.ResourceDao;
import app.download.OfflineTopicHelper;
import app.favorite.RssPrefs;
import app.content.GsonHolder;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.downloadcenter.download.DownloadDirs;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.main.ui.MenuPopupWindow;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.main.ui.OptionsMenuListener;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.ActionResultTask;
import com.elnoren.mobile.resource.FolderChooser;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderManager;
import com.elnoren.mobile.resource.FolderShareTypeHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActions;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceFolderDialog;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceSubscriber;
import com.elnoren.mobile.resource.UrlFetchTask;
import com.elnoren.mobile.resource.flower.FlowerViewBinder;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import popupmenu.PopupMenu2;

import org.json.JSONObject;

/**
 * 文件夹收藏列表界面
 */
@NBSInstrumented
public class FolderShelfFragment extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResourceSubscriber.ResourceListener {

    public static final int COLOR_NONE = 0xFFFF00FF;
    /**
     * Request code for MySubDataSearchActivity. onActivityResult opens the resource that the
     * search returns under this code.
     */
    public static final int REQUEST_SEARCH = 0xFFF0;
    public static final int REQUEST_UNUSED = 0xFEF0;
    /**
     * The first %s receives the resource's unique id and the second its cataid, in the order
     * openRelativeUrl passes them to String.format.
     */
    public static final String RELATIVE_URL_FORMAT =
            "https://market.example/circlemarket/relative?resourceId=%s&cataid=%s";

    /**
     * Local broadcast action that RefreshFolderReceiver listens for. The receiver is registered
     * only in the own-folder mode.
     */
    public static final String ACTION_REFRESH_FOLDER = "action_broadcast_resource_refresh_folder";

    /**
     * When an activity returns RESULT_OK for this code, onActivityResult reloads the folder
     * contents.
     */
    public static final int REQUEST_REFRESH = 1;
    /**
     * For this code, onActivityResult moves selectedResource into the FolderInfo returned in the
     * "folder" extra.
     */
    public static final int REQUEST_MOVE_TO_FOLDER = 2;

    public NBSTraceUnit traceUnit;
    public CToolbar toolbar;
    public SwipeListView listView;
    public TextView tipView;
    public View waitView;
    /**
     * Rows shown by the adapter. The code refills it in place with clear and addAll and follows
     * each change with notifyDataSetChanged. onItemClick indexes into it after subtracting the
     * header count.
     */
    public List<Resource> resources = new ArrayList<>();
    public ResourceAdapter3 adapter;
    public DownloadManager downloadTaskManager;
    public FolderInfo folder;
    public ResourceOpener resourceOpener = new ResourceOpener();
    public View contentView;
    public Handler handler = new Handler();

    /**
     * Set by loadFolderResources and cleared only in folderLoadListener.onLoaded. While it is
     * true, further load requests are dropped.
     */
    public boolean isLoading;
    public Activity activity;
    /**
     * Read from the "isCanOperate" argument, default true. It enables right swipes on rows and
     * makes onResume call refreshIfChanged instead of only redrawing.
     */
    public boolean canOperate; //是否可以操作
    /**
     * Subscription version last seen from RssPrefs. It is first read in onAttach and updated
     * whenever refreshIfChanged sees a different value.
     */
    public long lastSyncTime;
    public FolderManager folderDataManager;
    public FlowerViewBinder flowerAdapter;
    public List<Group> groups;
    /**
     * Row chosen for a move. onItemMove sets it before the folder dialog opens, because both the
     * dialog callback and onActivityResult read it afterwards.
     */
    public Resource selectedResource;
    public FolderShareTypeHelper resourceMover;
    /**
     * Read from the "isHisSubscripe" argument, default false. It selects the read-only other-user
     * mode throughout the class.
     */
    public boolean isHisSubscribe;
    public FolderResourceManager flowerDataLoader;
    public RefreshFolderReceiver refreshReceiver;
    public ArrayList<SubFlowerData> subFlowers;

    /**
     * Null lists are left out of the arguments, so getParcelableArrayList("groups") in initAdapter
     * returns null for them. No "isCanOperate", "isHisSubscripe" or "uid" key is written here, so
     * canOperate defaults to true, isHisSubscribe to false, and the owner check returns false.
     */
    public static FolderShelfFragment newInstance(
            FolderInfo folder,
            @Nullable ArrayList<Resource> resources,
            @Nullable ArrayList<Group> groups) {
        FolderShelfFragment fragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);

        if (resources != null) {
            args.putParcelableArrayList("resources", resources);
        }
        if (groups != null) {
            args.putParcelableArrayList("groups", groups);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Guests are sent to login instead. Otherwise EditSubResourceFragment opens inside
     * FragmentContainerActivity with this folder's cfid and editMode. A long press passes 1 for a
     * row whose topsign is 1 and 0 otherwise, and the edit menu entry passes 0.
     */
    public final void openEditFragment(int editMode) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra("fragment", EditSubResourceFragment.class);
        Bundle extras = new Bundle();
        extras.putLong("folderId", folder.getCfid());
        extras.putInt("editMode", editMode);
        intent.putExtra("extras", extras);
        getActivity().startActivity(intent);
    }

    public class RefreshFolderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded keeps a broadcast that arrives while the fragment is not attached from
            // starting a load that would touch its views.
            if (isAdded()) {
                loadFolderResources(folder.getCfid());
            }
        }
    }

    /**
     * Acts only for cataid 100000001 with a non-null key. After stripKeyPrefix, a key of "12_abc"
     * deletes the directory "abc" under the subscript dir and the file "abc.zip" under the temp
     * subscript dir, each only if it exists.
     */
    public final void deleteCachedFiles(String cataId, String key) {
        if ("100000001".equals(cataId) && key != null) {
            key = stripKeyPrefix(key);
            String targetPath = new File(DownloadDirs.getTempSubscriptDir(getContext()).getDirectory(), key + ".zip").getAbsolutePath();
            File stuWorkDirFile = new File(DownloadDirs.getSubscriptDir(getContext()).getDirectory(),key);
            File videoFile = new File(targetPath);
            if (stuWorkDirFile.exists()) {
                VideoUploadHelper.deleteRecursively(stuWorkDirFile);
            }
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
    }

    /**
     * Serializes the current folder with Gson into the content of a new Resource with cataid
     * 100000017, then forwards it. The second right toolbar action calls this.
     */
    public final void shareFolder() {
        Resource resource = new Resource();
        resource.setContent(GsonHolder.gson().toJson(folder));
        resource.setCataid("100000017");
        forwardResource(resource);
    }

    /**
     * The owner uid is copied into an Account, which is attached as the user only when that uid is
     * non-empty. Otherwise only the resource is forwarded.
     */
    public final void forwardResource(Resource model) {
        SourceData data = new SourceData();
        data.setSourceType(11);
        data.setResource(model);
        Account account = new Account();
        account.setUid(model.getOwner());
        if (!StringUtils3.isEmpty(account.getUid())) {
            data.setUser(account);
        }
        ForwardAttachmentFactory.startForwardSingle(activity, data);
    }

    /**
     * Caches the first child of the activity's decor view on first use, so activity must already
     * be set by onAttach.
     */
    public final View getContentView() {
        if (contentView == null) {
            contentView = ((ViewGroup) (activity.getWindow().getDecorView())).getChildAt(0);
        }
        return contentView;
    }

    public FolderInfo getFolderInfo() {
        return folder;
    }

    /**
     * Drops everything up to and including the first underscore, so "a_b_c" becomes "b_c" and
     * "abc" stays "abc". findDownloadTask splits instead, and would give "b" for the same key.
     */
    public final String stripKeyPrefix(String key) {
        int index = key.indexOf("_");
        if (index != -1) {
            key = key.substring(index + 1);
        }
        return key;
    }

    /**
     * Needs folder from the arguments and the toolbar and listView set by initViews, so
     * onCreateView calls it after initViews. Rows can call back through the OwnerChecker, the
     * count provider, ResourceActionListener and, in the own-folder mode only, the key-click
     * listener. The group list comes from the arguments and may be null.
     */
    public final void initAdapter() {
        if (folder == null) {
            throw new NullPointerException("folder must not be null ... ");
        }
        toolbar.setTitle(folder.getFolderName());

        adapter = new ResourceAdapter3(activity, resources);
        adapter.setHisMode(isHisSubscribe);
        adapter.setOwnerChecker(new ResourceAdapter3.OwnerChecker() {
            // True only when the "uid" argument equals the logged-in account's uid. Missing
            // arguments give false, and so does a missing "uid" key, because equals(null) is
            // false.
            @Override
            public boolean isOwner() {
                Bundle arguments = FolderShelfFragment.this.getArguments();
                if (arguments == null) {
                    return false;
                }
                String uid = arguments.getString("uid");
                Account account = AccountManager.getInstance().getAccount();
                String userId = account.getUid();
                if (userId.equals(uid)) {
                    return true;
                }
                return false;
            }
        });
        adapter.setCollectCountProvider(collectCountProvider);
        groups = getArguments().getParcelableArrayList("groups");
        adapter.setGroups((ArrayList<Group>) groups);

        adapter.setShowMenu(true);
        adapter.setHisSubscribe(getArguments().getBoolean("isHisSubscripe", false));
        adapter.setAdapterListener(new ResourceActionListener());
        adapter.setFlowerBinder(flowerAdapter);
        if(!isHisSubscribe){
            adapter.setKeyClickListener(new ResourceAdapter3.KeyClickListener() {
                @Override
                public void onKeyClick(String key, Object object, String cataId) {
                    openRelativeUrl(key, object, cataId);
                }
            });
        }
        listView.setAdapter(adapter);
    }

    /**
     * Shows the share action (right action 2) and hides the right action. The close action (left
     * action 2) appears only in the other-user mode. Swiping is MODE_RIGHT when canOperate is true
     * and MODE_NONE otherwise. The search header is added only in the own-folder mode.
     */
    public final void initViews(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this);
        toolbar.setOnActionClickListener(toolbarListener);
        tipView = rootView.findViewById(R.id.tvTip);

        toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction2().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.GONE);

        toolbar.getLeftAction2().setVisibility(View.GONE);
        if (isHisSubscribe) {
            toolbar.getLeftAction2().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear_gray_24dp, 0, 0, 0);
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        waitView = rootView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.lvFolder);
        listView.setHasMoreData(false);
        listView.setSwipeMode(canOperate ? SwipeListView.MODE_RIGHT : SwipeListView.MODE_NONE);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Always returns true, which consumes the long press so no item click follows. In the
            // other-user mode nothing else happens. Subtracting the header count and checking
            // against resources.size() keeps the footer row out, and the instanceof check skips
            // anything that is not a Resource.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isHisSubscribe) {
                    return true;
                }
                if (position - listView.getHeaderViewsCount() < resources.size()) {
                    Object orgObject = parent.getItemAtPosition(position);
                    if (orgObject instanceof Resource) {
                        Resource selected = (Resource) orgObject;
                        openEditFragment(selected.getTopsign() == 1 ? 1 : 0);
                    }
                }
                return true;
            }
        });
        listView.setOnItemClickListener(this);
        if(!isHisSubscribe){
            View headerView = LayoutInflater.from(activity).inflate(com.gartetor.R.layout.search_bar_normal,null);
            headerView.setOnClickListener(new View.OnClickListener() {
                // The search result comes back through onActivityResult under REQUEST_SEARCH.
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    Intent intent  = new Intent(getActivity(), MySubDataSearchActivity.class);
                    startActivityForResult(intent,REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(headerView);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // The footer shows its "more" state whenever the list does not fit on screen. With 30
            // items and 12 visible, hasMoreData is true; with 8 items and 8 visible, it is false.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > visibleItemCount) {
                    listView.setHasMoreData(true);
                    listView.updateFooterTip(true, null);
                } else {
                    listView.setHasMoreData(false);
                    listView.updateFooterTip(false, null);
                }
            }
        });
    }

    /**
     * 判断文件夹里的资源是否全部收藏
     *
     * @return true - 文件夹里的资源全部已收藏
     */
    public boolean allCollected(Context context, List<Resource> list) {
        // Rows with cataid 100000017 are skipped. Every other row must exist in ResourceDao for
        // the current uid, cataid and key, and the first missing row returns false. An empty list
        // returns true. Because each row costs a database lookup, collectAll runs this off the UI
        // thread.
        for (Resource res : list) {
            if (!StringUtils3.isEqual(res.getCataid(), "100000017")
                    && !(ResourceDao.getInstance(context)
                    .exists(AccountManager.getInstance().getAccount().getUid(), res.getCataid(), res.getKey()))) {
                return false;
            }
        }
        return true;
    }


    /**
     * An empty or null key returns null. Otherwise the second underscore-separated piece is used
     * when there is one, so "x_y_z" looks up "y" and "xyz" looks up "xyz".
     */
    public final DownloadTask findDownloadTask(Resource resource) {
        String[] pieces;
        String key = resource.getKey();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        pieces = key.split("_");
        if (pieces.length > 1) {
            key = pieces[1];
        } else {
            key = pieces[0];
        }
        return downloadTaskManager.findTask(key);
    }

    /**
     * Flower items are replaced only when the filtered list is non-empty. The adapter is redrawn
     * in every case.
     */
    public final void loadFlowers(List<Resource> pureList) {
        FolderResourceManager.getInstance().filterFlowersAsync(pureList, new FolderResourceManager.FlowerCallback() {
            @Override
            public void onFiltered(List<SubFlowerData> flowers) {
                if(flowers != null && !flowers.isEmpty()){
                    flowerAdapter.setSubFlowerItems(flowers);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns at once for an empty list. The rows are copied so the background check does not read
     * the list the UI thread refills. The application context is captured here because the worker
     * thread outlives the call. The result is posted back through getHandler(): a toast when every
     * row is already stored, otherwise saveToFolder to choose a target. An exception in the check
     * is only printed.
     */
    public final void collectAll() {
        if (resources.isEmpty()) {
            return;
        }
        List<Resource> resList = new ArrayList<>();
        resList.addAll(resources);
        Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    final boolean collected = allCollected(appContext, resList);
                    getHandler().post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (collected) {
                                CxToast.makeText(activity, "你已全部收藏").show();
                            } else {
                                saveToFolder();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    /**
     * Only one load can run at a time: calls made while isLoading is true return without queuing,
     * and onLoaded clears the flag.
     */
    public void loadFolderResources(long folderId) {
        if (isLoading) return;
        isLoading = true;
        ResourceManager.getInstance().loadFolderContents(getActivity(), folderId, folderLoadListener);
    }

    /**
     * Opens the folder options menu in the middle of the anchor. Edit, create subject,
     * course-folder subject, create folder and create course are connected to this fragment's
     * methods. The other entries have empty handlers.
     */
    public final void showMoreMenu(View anchor) {
        MenuPopupWindow menuPopupWindow = new MenuPopupWindow(getActivity());
        menuPopupWindow.setMenuArrayId(R.array.my_folder_options);
        menuPopupWindow.setListener(new OptionsMenuListener() {
            @Override
            public void onShareFolder() {

            }

            @Override
            public void onRenameFolder() {

            }

            @Override
            public void onDeleteFolder() {

            }

            @Override
            public void onEditFolder() {
                openEditFragment(0);
            }

            @Override
            public void onSortFolder() {

            }

            @Override
            public void onMoveFolder() {
            }

            @Override
            public void onCreateSubject() {
                createSubject();
            }

            @Override
            public void onCreateCourseFolderSubject() {
                CreateSubjectLauncher.openCourseFolderSubject(activity, folder);
            }

            @Override
            public void onCreateFolder() {
                createFolder();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onCreateCourse() {
                createCourse();
            }
        });//设置监听者
        menuPopupWindow.showMidMenu(anchor);
    }

    // 打开相关链接页面
    public final void openRelativeUrl(String uniqueId, Object object, String cataId) {
        // An empty id returns without opening anything. For an AppInfo with cataid 100000001, the
        // first five characters of the id are dropped, so "abcde12345" becomes "12345". The page
        // title is the app name or RSS channel when that is non-empty.
        if (StringUtils3.isEmpty(uniqueId)) {
            return;
        }
        String appName = "";
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            if (appInfo.getCataId().equals("100000001")) {
                uniqueId = uniqueId.substring(5);
            }
            appName = appInfo.getName();
        } else if (object instanceof RssChannelInfo) {
            appName = ((RssChannelInfo) object).getChannel();
        }
        String url = String.format(RELATIVE_URL_FORMAT, uniqueId, cataId);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils3.isEmpty(appName)) {
            params.setTitle(appName);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Converts the resource to a Clazz and passes its id as the single argument to
     * CheckSubscribeTask.
     */
    public final void checkSubscribed(final Resource resource) {
        Clazz clazz = ResourceClassBridge.resourceToClazz(resource);
        new CheckSubscribeTask(FolderShelfFragment.this).execute(new String[]{clazz.id});
    }

    /**
     * Called only in the own-folder mode, from onActivityCreated. onDestroyView unregisters the
     * receiver when refreshReceiver is non-null.
     */
    public final void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH_FOLDER);
        refreshReceiver = new RefreshFolderReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
    }

    // 删除文件夹前确认
    public final void confirmDeleteFolder(final Resource resource) {
        // The count is looked up by the cfid of the FolderInfo held in the row's contents. A count
        // of 3 asks "该文件夹有3个收藏，是否全部删除？" before deleting, while a count of 0 deletes at once.
        // Either way the swiped row is closed first.
        int count = collectCountProvider.getCollectCount(((FolderInfo) resource.getContents()).getCfid());
        if (count > 0) {
            CustomerDialog dialog = new CustomerDialog(activity);
            dialog.addMessage("该文件夹有" + count + "个收藏，是否全部删除？");
            dialog.setNegativeButton(
                    getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeItem();
                            dialog.dismiss();
                        }
                    }
            );
            dialog.setPositiveButton(
                    getString(R.string.comment_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeItem();
                            removeResource(resource);
                        }
                    }
            );

            dialog.show();
        } else {
            listView.closeItem();
            removeResource(resource);
        }
    }

    // 文件夹数据更新
    public FolderManager.FolderUpdateListener dataUpdateListener = new FolderManager.FolderUpdateListener() {
        @Override
        public void onUpdate() {
            if (!isAdded() || adapter == null) {
                return;
            }
            adapter.notifyDataSetChanged();
        }
    };

    public final void updateEmptyView() {
        if (resources.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * onPrepared shows the spinner. onLoaded hides it and copies the loaded list into resources.
     * If the fragment is detached, it drops the list but still clears isLoading, so later loads
     * are not blocked. After the copy the caller's list is cleared, FolderManager reloads the
     * folders, and the empty tip is updated.
     */
    public ResourceManager.FolderContentsListener folderLoadListener = new ResourceManager.FolderContentsListener() {
        @Override
        public void onPrepared() {
            waitView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoaded(long folderId, List<Resource> list, Account account) {
            if (FolderShelfFragment.this.isDetached()) {
                list.clear();
                isLoading = false;
                return;
            }
            waitView.setVisibility(View.GONE);
            resources.clear();
            resources.addAll(list);
            adapter.notifyDataSetChanged();
            list.clear();
            folderDataManager.loadFolders(activity);
            List<Resource> pureList = new ArrayList<>();
            pureList.addAll(resources);
            pureList.clear();
            updateEmptyView();
            isLoading = false;
        }
    };

    /**
     * ResourceSubscriber callback. It reloads only while the fragment is added and only in the
     * own-folder mode; the other-user list is never reloaded here.
     */
    @Override
    public void onDataChanged() {
        if (isAdded() && !isHisSubscribe) {
            loadFolderResources(folder.getCfid());
        }
    }

    // 适配器数据提供
    public ResourceAdapter3.CollectCountProvider collectCountProvider = new ResourceAdapter3.CollectCountProvider() {
        @Override
        public int getCollectCount(long folderId) {
            if (isHisSubscribe) {
                return flowerDataLoader.countResourcesInFolder(folderId);
            } else {
                return folderDataManager.getResourceCount(folderId);
            }
        }
    };

    // 工具栏事件监听
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (action == toolbar.getLeftAction2()) {
                getActivity().finish();
            } else if (action == toolbar.getRightAction()) {
            } else if (action == toolbar.getRightAction2()) {
                shareFolder();
            }
        }
    };

    // 表项菜单触发事件监听
    public class ResourceActionListener implements ResourceAdapter3.AdapterListener {

        @Override
        public void onBatchManage() {
        }

        @Override
        public void onConvertToSubject(int position, Resource resource) {
            CreateSubjectLauncher.openResourceSubject(activity, resource);
            listView.closeItem();
        }

        @Override
        public void onItemOpened() {

        }

        @Override
        public void onItemClosed() {
        }

        /**
         * Rows with cataid 100000017 go through confirmDeleteFolder. For other rows the dialog
         * uses the delete message when the row has cataid 100000001 and its author puid equals the
         * current account's puid, and the remove-collection message otherwise. Both buttons close
         * the swiped row.
         */
        @Override
        public void onItemDelete(int position, final Resource resource) {
            // 移除收藏
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                confirmDeleteFolder(resource);
            } else {
                CustomerDialog dialog = new CustomerDialog(activity);
                String defaultMessage = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                String message;
                if (StringUtils3.isEqual(resource.getCataid(), "100000001") && ResourceClassBridge.getAuthorPuid(resource.getContent()) != null && ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                    message = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                } else {
                    message = defaultMessage;
                }
                dialog.addMessage(message);
                dialog.setNegativeButton(
                        getString(R.string.something_xuexitong_cancle),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listView.closeItem();
                            }
                        });
                dialog.setPositiveButton(
                        getString(R.string.something_xuexitong_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listView.closeItem();
                                removeResource(resource);
                            }
                        });
                dialog.show();
            }
        }

        /**
         * Subscribing is refused, with a plain return, when UserNameChecker reports that the user
         * name requirement is not met.
         */
        @Override
        public void onSubscribe(final Resource resource) {
            if (!UserNameChecker.ensureUserName(getContext(), false)) {
                return;
            }
            subscribe(resource);
        }

        /**
         * selectedResource must be set before moveToFolder, because the dialog callback reads it
         * later.
         */
        @Override
        public void onItemMove(int position, Resource resource) {
            listView.closeItem();
            selectedResource = resource;
            moveToFolder();
        }

        /**
         * Acts only for rows with cataid 100000017, opening CreateFolderActivity with the row and
         * this folder as "parentFolder".
         */
        @Override
        public void onFolderProperties(int position, Resource resource) {
            // 文件夹属性
            listView.closeItem();
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                Intent intent = new Intent(activity, CreateFolderActivity.class);
                intent.putExtra("resFolder", resource);
                Bundle args = new Bundle();
                args.putParcelable("parentFolder", folder);
                intent.putExtra("args", args);
                startActivity(intent);
            }
        }

        /**
         * Flips topsign on the row first, then builds the URL from the new state: a row with
         * topsign 1 becomes 0 and gets the cancel-stick URL, and 0 becomes 1 with the stick URL.
         * The list reloads only when the ResourceDao update reports true, but the URL is sent
         * through openUrl in every case.
         */
        @Override
        public void onItemTop(int position, Resource res) {
            listView.closeItem();
            String url;
            if (res.getTopsign() == 1) {
                res.setTopsign(0);
                url = ApiUrls.buildCancelStickSubscribeUrl(AccountManager.getInstance().getAccount().getUid()
                        , res.getKey(), res.getCataid(), res.getCfid());
            } else {
                res.setTopsign(1);
                url = ApiUrls.stickSubscribeUrl(AccountManager.getInstance().getAccount().getUid()
                        , res.getKey(), res.getCataid(), res.getCfid());
            }
            // 更新置顶状态，成功后刷新列表
            boolean updated = ResourceDao.getInstance(activity).updateTopSign(res.getOwner(), res.getCataid(), res.getKey(), res.getTopsign());
            if (updated) {
                loadFolderResources(folder.getCfid());
            }
            openUrl(url, null);
        }
    }

    /**
     * Params are attached only when non-null. The URL is fetched by UrlFetchTask as its single
     * argument.
     */
    public final void openUrl(String url, Map<String, String> params) {
        UrlFetchTask task = new UrlFetchTask(activity);
        if (params != null) {
            task.setExtraParams(params);
        }
        task.execute(new String[]{url});
    }

    /**
     * ResourceManager lets the user pick a folder and subscribes the resource there. The toast and
     * the other-user redraw run in the onFailure callback, gated on changed being true. onStart
     * and onSuccess have empty bodies.
     */
    public final void subscribe(final Resource resource) {
        ResourceManager.getInstance().selectFolderAndSubscribe(getActivity(), resource, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context context, List<Resource> list, boolean changed, String action) {
            }

            @Override
            public void onFailure(Context context, List<Resource> list, boolean changed, String errorMsg) {
                if (changed) {
                    CxToast.makeText(activity, R.string.add_subscription_success).show();
                    if (isHisSubscribe) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Feedback runs in the onFailure callback when changed is true. For a row with cataid
     * 100000001 authored by the current puid, the cached files for the first resource in the
     * returned list are also deleted, so that list must be non-empty. In every changed case the
     * subscription count is decremented.
     */
    public final void removeResource(final Resource resource) {
        ResourceManager.getInstance().deleteResource(getActivity(), resource, new ResourceManager.ResourceOperationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context context, List<Resource> list, boolean changed, String action) {
            }

            @Override
            public void onFailure(Context context, List<Resource> list, boolean changed, String errorMsg) {
                if (changed) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                        CxToast.makeText(getActivity(), "操作成功").show();
                    } else if (StringUtils3.isEqual(resource.getCataid(), "100000001") && ResourceClassBridge.getAuthorPuid(resource.getContent()) != null && ResourceClassBridge.getAuthorPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                        CxToast.makeText(getActivity(), "操作成功").show();
                        Resource res = list.get(0);
                        deleteCachedFiles(res.getCataid(), res.getKey());
                    } else {
                        CxToast.makeText(getActivity(), R.string.cancel_subscription).show();
                    }
                    // 更新文件夹订阅数
                    decrementSubsCount(resource);
                    if (isHisSubscribe) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Reads the resource as a FolderInfo, lowers its subsCount by one (for example 5 to 4), and
     * writes the converted resource back through ResourceDao.updateContent.
     */
    public final void decrementSubsCount(Resource resource) {
        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
        folderInfo.setSubsCount(folderInfo.getSubsCount() - 1);
        ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.folderToResource(folderInfo));
    }

    // 点击列表项引起事件，打开课程、文件夹等
    public final void openResource(final Resource resource) {
        // A row with cataid 100000002 first stamps both RssPrefs versions with the current time. A
        // row with cataid 100000017 opens as a nested read-only list in the other-user mode. A row
        // with cataid 100000001 whose download task exists opens offline and is recorded in recent
        // items. All other rows go through openWithLoginCheck.
        if (resourceOpener != null) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000002")) {
                RssPrefs.setSubRefreshVersion(activity, System.currentTimeMillis());
                RssPrefs.setSubscriptionVersion(activity, System.currentTimeMillis());
            }
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (isHisSubscribe) {
                    openSubFolder(resource);
                } else {
                    resourceOpener.openWithLoginCheck(getContext(), this, resource);
                }
            } else if ("100000001".equals(resource.getCataid())) {
                DownloadTask task = findDownloadTask(resource);
                if (task != null) {
                    OfflineTopicHelper.getInstance().openDownloadedTopic(activity, task, downloadTaskManager);
                    RecentManager.getInstance().recordDownloadTask(activity.getApplicationContext(), task);
                } else {
                    resourceOpener.openWithLoginCheck(getContext(), this, resource);
                }
            } else {
                resourceOpener.openWithLoginCheck(getContext(), FolderShelfFragment.this, resource);
            }
            hasPendingAction = true;
        } else {
            CourseFactorLoader loader = new CourseFactorLoader(activity, getLoaderManager(),
                    ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid()));
            loader.setListener(new CourseFactorLoader.LoadListener() {
                @Override
                public void onLoadStart() {
                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadResult(boolean success) {
                    waitView.setVisibility(View.GONE);
                    if (success && resourceOpener != null) {
                        resourceOpener.openWithLoginCheck(getContext(), FolderShelfFragment.this, resource);
                    }
                }
            });
            loader.load();
        }
    }

    /**
     * The nested fragment gets isCanOperate false and isHisSubscripe true, so it loads read-only
     * through FolderResourceManager. It is pushed only when the parent fragment is non-null.
     */
    public final void openSubFolder(Resource resource) {
        Fragment folderListFragment = new FolderShelfFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", ResourceClassBridge.resourceToFolderInfo(resource));
        args.putBoolean("isCanOperate", false);
        args.putBoolean("isHisSubscripe", true);
        folderListFragment.setArguments(args);
        HubFragment hubFragment = (HubFragment) getParentFragment();
        if (hubFragment != null) {
            hubFragment.addFragment(folderListFragment);
        }
    }

    /**
     * Choosing the current folder only closes the swiped row. Otherwise the row leaves this list
     * and gets the new cfid and the next order from ResourceDao. cfid is set before the move URL
     * is built because the URL reads getCfid. When result is not -1, the target folder row found
     * in ResourceDao gains one in subsCount and its share type is synced. This folder always loses
     * one. The server call is silent, and stamping both versions makes refreshIfChanged reload.
     */
    public final void moveToFolder() {
        ResourceFolderDialog folderDialog = new ResourceFolderDialog(getActivity());
        folderDialog.setTitleId(R.string.sub_moveToFolder);
        folderDialog.setOnDialogPositiveListener(new FolderMoveDialog.OnFolderSelectListener() {
            @Override
            public void onFolderSelected(long result, Resource selectedFolder) {
                listView.closeItem();
                if (result == folder.getCfid()) {
                    return;
                }
                resources.remove(selectedResource);
                if (isAdded()) {
                    CxToast.makeText(activity, "操作成功").show();
                }
                adapter.notifyDataSetChanged();

                selectedResource.setCfid(result);
                selectedResource.setOrder(ResourceDao.getInstance(activity).nextOrder());
                ResourceDao.getInstance(activity).updateFolderOrder(selectedResource);
                if (result != -1) {
                    Resource resource = ResourceDao.getInstance(activity).find(AccountManager.getInstance().getAccount().getUid(), "100000017", "" + result);
                    if (resource != null) {
                        FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(resource);
                        folderInfo.setSubsCount(folderInfo.getSubsCount() + 1);
                        ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.folderToResource(folderInfo));
                    }
                    resourceMover.syncShareTypeForMove(AccountManager.getInstance().getAccount(), folderDataManager, result, selectedResource);
                }
                folder.setSubsCount(folder.getSubsCount() - 1);
                ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.folderToResource(folder));
                ActionResultTask task = new ActionResultTask();
                task.setSilent(true);
                task.execute(new String[]{ApiUrls.moveFolderUserSubsWithCfidUrl(activity,
                        selectedResource.getCfid(), selectedResource.getKey(), selectedResource.getCataid())});

                RssPrefs.setSubRefreshVersion(activity, System.currentTimeMillis());
                RssPrefs.setSubscriptionVersion(activity, System.currentTimeMillis());
                refreshIfChanged();
            }
        });
        List<Resource> resourceList = new ArrayList<>();
        resourceList.add(selectedResource);
        folderDialog.showDialogFull(selectedResource.getCfid(), -1L, false, true, resourceList);
    }

    /**
     * Reloads only when the stored version differs. With lastSyncTime 100 and a stored version of
     * 250, the folder reloads and 250 is kept; with 250 and 250 nothing happens. A null folder
     * skips the reload but still records the version.
     */
    public final void refreshIfChanged() {
        long currVersion = RssPrefs.getSubscriptionVersion(activity);
        if (currVersion != lastSyncTime) {
            FolderInfo folderInfo = folder;
            if (folderInfo != null) {
                loadFolderResources(folderInfo.getCfid());
            }
            lastSyncTime = currVersion;
        }
    }

    /**
     * Guests are sent to login. The web viewer parameters carry the course URL, a fixed title, and
     * a JSON extra of the form {"cfid": <folder id>}. A JSON failure is only printed and leaves
     * extras unset.
     */
    public final void createCourse() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(app.api2.ApiUrls.coursectrlFactorsUrl());
        params.setTitle("新建课程");
        try {
            JSONObject json = new JSONObject();
            json.put("cfid", folder.getCfid());
            params.setExtras(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("webViewerParams", params);
    }

    /**
     * Guests are sent to login. CreateFolderActivity receives the current folder as "parentFolder"
     * inside the "args" bundle.
     */
    public final void createFolder() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
        Bundle args = new Bundle();
        args.putParcelable("parentFolder", folder);
        intent.putExtra("args", args);
        startActivity(intent);
    }

    /**
     * Guests are sent to login. The folder id is passed as a String, not a long.
     */
    public final void createSubject() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 0x7800);
        intent.putExtra("folderId", "" + folder.getCfid());
        startActivity(intent);
    }

    //归类收藏
    public final void saveToFolder() {
        Context appContext = getContext().getApplicationContext();
        FolderChooser.openFolderChooser(getActivity(), new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderSelected(Resource targetFolder) {
                String folderName = folder != null ? folder.getFolderName() : "新建文件夹";
                ResourceActions.subscribeResourcesWithName(appContext, targetFolder, folderName, resources, new ResourceActions.CopyCallback() {
                    @Override
                    public void onStart() {
                        waitView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    }

                    @Override
                    public void onResult(Result result) {
                        if (FolderShelfFragment.this.isDetached()) {
                            return;
                        }
                        toolbar.getRightAction().setEnabled(true);
                        adapter.notifyDataSetChanged();
                        waitView.setVisibility(View.GONE);
                        CxToast.makeText(activity, result.getMessage()).show();
                    }
                });
            }
        });
    }

    /**
     * The other-user mode offers only the single "全部收藏" item, which runs collectAll. The
     * own-folder mode falls through to the full options menu.
     */
    public final void showBatchMenu(View anchor) {
        if (isHisSubscribe) {
            List<String> menuItems = new ArrayList<>();
            menuItems.add("全部收藏");

            toolbar.showMenu(anchor, menuItems, new PopupMenu2.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(String itemName) {
                    if (Objects.equals(itemName, "全部收藏")) {
                        collectAll();
                    }
                }
            });
            return;
        }
        showMoreMenu(anchor);
    }

    /**
     * Set to true in openResource after each open made through resourceOpener.
     */
    public boolean hasPendingAction = false;

    /**
     * When the first visible row is 50, the list jumps to row 10 and then smooth-scrolls to 0.
     * When it is 5, there is only the smooth scroll, and when it is 0, nothing happens. The smooth
     * scroll is posted 20 ms later instead of being run directly after setSelection.
     */
    public final void scrollToTop() {
        // 第一项可见时说明已在顶部
        int firstIndex = listView.getFirstVisiblePosition();
        if (firstIndex == 0) {
            return;
        }
        // 先跳到第 10 项，再平滑滚动到顶部
        if (firstIndex > 10) {
            listView.setSelection(10);
        }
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

    /**
     * Listeners are added in onActivityCreated and removed in onDestroyView. The subscription version read here is
     * what refreshIfChanged compares against later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // All of these are set before onCreateView, because initAdapter uses flowerAdapter and the
        // listeners use activity and the managers.
        flowerAdapter = new FlowerViewBinder(activity);
        resourceMover = new FolderShareTypeHelper(this.activity);
        lastSyncTime = RssPrefs.getSubscriptionVersion(this.activity);
        folderDataManager = FolderManager.getInstance();
        downloadTaskManager = DownloadManager.getInstance(activity);
        flowerDataLoader = FolderResourceManager.getInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Listener registration here pairs with the removals in onDestroyView. In the other-user
        // mode the rows come from one asynchronous FolderResourceManager load, which also loads
        // flowers; a null message list leaves the list unchanged, and no broadcast receiver is
        // registered. The own-folder mode registers the receiver and starts a ResourceManager
        // load.
        super.onActivityCreated(savedInstanceState);
        ResourceSubscriber.getInstance().addListener(this);
        folderDataManager.addListener(dataUpdateListener);
        if (isHisSubscribe) {
            FolderResourceManager.getInstance().loadResourcesAsync(new FolderResourceManager.ResourceCallback() {
                @Override public void onResult(TMsgList<Resource> result) {
                    List<Resource> resList = result.getMsg();
                    if(resList != null){
                        resources.clear();
                        resources.addAll(resList);
                        adapter.notifyDataSetChanged();
                        loadFlowers(resList);
                        updateEmptyView();
                    }
                }
            }, folder.getCfid());
        } else {
            registerRefreshReceiver();
            loadFolderResources(folder.getCfid());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch follows the same steps as the moveToFolder dialog callback, but takes the
        // target FolderInfo from the result intent and always increments its count. A target equal
        // to the current folder only closes the swiped row.
        if (requestCode == REQUEST_MOVE_TO_FOLDER && resultCode == Activity.RESULT_OK) {
            listView.closeItem();
            FolderInfo folderInfo = data.getParcelableExtra("folder");
            if (folderInfo.getCfid() == folder.getCfid()) {//移动到相同的文件夹
                return;
            }
            resources.remove(selectedResource);
            adapter.notifyDataSetChanged();
            selectedResource.setCfid(folderInfo.getCfid());
            selectedResource.setOrder(ResourceDao.getInstance(activity).nextOrder());
            ResourceDao.getInstance(activity).updateFolderOrder(selectedResource);

            folderInfo.setSubsCount(folderInfo.getSubsCount() + 1);
            ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.folderToResource(folderInfo));

            folder.setSubsCount(folder.getSubsCount() - 1);
            ResourceDao.getInstance(activity).updateContent(ResourceClassBridge.folderToResource(folder));
            ActionResultTask task = new ActionResultTask();
            task.setSilent(true);
            task.execute(new String[]{ApiUrls.moveFolderUserSubsWithCfidUrl(activity,
                    selectedResource.getCfid(), selectedResource.getKey(), selectedResource.getCataid())});

            RssPrefs.setSubRefreshVersion(activity, System.currentTimeMillis());
            RssPrefs.setSubscriptionVersion(activity, System.currentTimeMillis());
            refreshIfChanged();
        } else if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            loadFolderResources(folder.getCfid());
        }else if(requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK){
            if(data == null) return;
            Bundle bundle = data.getBundleExtra("data");
            if(bundle == null) return;
            Resource resource = bundle.getParcelable("resource");
            if(resource != null){
                openResource(resource);
            }
        }
    }

    /**
     * Tapping the toolbar scrolls the list back to the top.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view.getId() == R.id.toolbar) {
            scrollToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);

    }

    /**
     * An existing view is reused, which skips reading the arguments again. A missing folder shows
     * a toast and returns the bare layout without initViews or initAdapter, which leaves listView
     * and adapter null. canOperate and isHisSubscribe must be read before initViews, which depends
     * on both. The begin and end session calls are paired on both return paths.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment",container);
        View view = getView();
        if (view == null) {
            view = inflater.inflate(R.layout.folder_shelf_layout, container, false);
            folder = getArguments().getParcelable("folder");
            if (folder == null) {
                CxToast.makeText(activity, "文件夹信息不能为空").show();
                NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment");
                return view;
            }
            canOperate = getArguments().getBoolean("isCanOperate", true);
            isHisSubscribe = getArguments().getBoolean("isHisSubscripe", false);
            initViews(view);
            initAdapter();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment");

        return view;
    }

    /**
     * The receiver is unregistered only when one was registered, which happens only in the
     * own-folder mode. The two listeners added in onActivityCreated are removed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshReceiver != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
        ResourceSubscriber.getInstance().removeListener(this);
        if (folderDataManager != null) {
            folderDataManager.removeListener(dataUpdateListener);
        }
    }

    /**
     * The list position includes the search header. With one header, position 1 opens
     * resources[0], while position 0 or a position at or past the last row is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, i, this);
        int headerCount = listView.getHeaderViewsCount();
        int index = i - headerCount;
        if (index >=0 && index < resources.size()) {
            Resource resource = resources.get(index);
            openResource(resource);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    /**
     * In the operable mode this reloads only when another screen stamped a newer subscription
     * version. Otherwise it just redraws the rows.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment");
        super.onResume();
        if (canOperate) {
            refreshIfChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ui.FolderShelfFragment");

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
