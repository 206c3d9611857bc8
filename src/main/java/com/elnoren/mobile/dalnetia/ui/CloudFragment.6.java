package com.elnoren.mobile.dalnetia.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.CategoryOptionsPanel;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileTypePopup;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import cloud.belrafen.api.CloudListApi;
import app.cloudlog.CloudLogReporter;
import app.solvitor.CloudFileRepository;
import network.ResponseConverter;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudFragment extends BaseFragment {
    public View contentView;
    public StiffSearchBar searchBar;
    public String searchKeyword;
    public MirrorConfig mirrorConfig;
    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD,
        TYPE_SHARE_FOLDER,
        TYPE_MIRROR_PERSONAL_CLOUD
    }
    /**  根目录 **/
    public DalneTiaFile1      rootFolder;
    /**  当前目录 **/
    public DalneTiaFile1      currentFolder;
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    /**  顶部栏 **/
    public CToolbar            toolbar;
    public TextView            titleView;
    public String title;
    public SwipeRecyclerView   recyclerView;
    public CloudListAdapter    adapter;
    public View                loadingView;
    public View                emptyView;
    public View emptyView2;
    public LoadMoreFooter loadMoreFooter;
    public int comeFrom;//0：云盘里面 1：选择文件
    public DataSelector<Object> dataSelector;
    public int currentPage = 1;//记录文件列表获取的页码
    public int listPage = 1;//记录共享文件列表的页码
    public int pageNum = 1;

    public int titleClickAble = 0;
    public int folderEnable = 0;
    public int mirrorMode = 0;// 0: not mirror 1: mirror
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    public boolean isSuperAdmin = false;
    public int editMode;

    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            if (CloudFragment.getDataSelector(CloudFragment.this) != null) {
                CloudFragment.getDataSelector(CloudFragment.this).dispatchResults();
            }
        }
    };

    /**
     * 进入选择文件库选择文件
     */
    public final void openResourceSelector() {
        boolean resourceFolder = false;
        int maxCount = 100;
        List<String> sources = new ArrayList<>();
        // The instanceof check also rejects a null rules object, so the cast below never sees
        // null.
        if (dataSelector != null && dataSelector.getRules() != null && dataSelector.getRules() instanceof CloudSelectRules) {
            CloudSelectRules rules = (CloudSelectRules) dataSelector.getRules();
            // The rules' max count replaces the default of 100 only when the rules are
            // CloudSelectRules; other selectors keep 100.
            maxCount = dataSelector.getRules().getMaxCount();
            List<String> subscribeSupportList = rules.getSubscribeSupportExp();
            resourceFolder = rules.isResourceFolderSelectable();
            if (null != subscribeSupportList) {
                sources.addAll(subscribeSupportList);
            }
        }
        // When the rules give an empty or null list of libraries, the fixed default set below is
        // offered.
        if(sources.isEmpty()){
            // default resource libraries offered when the rules name none
            sources.add("100000001");
            sources.add("100000006");
            sources.add("100000017");
            sources.add("100000019");
            sources.add("100000018");
            sources.add("100000020");
            sources.add("100000021");
            sources.add("100000015");
            sources.add("100000028");
            sources.add("100000022");
            sources.add("100000026");
            sources.add("100000023");
        }
        Intent intent = ResourceSelectorFragment.buildIntent(
                getContext(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                resourceFolder,
                maxCount,
                sources,
                dataSelector == null ? "" : dataSelector.getSelectorId()
        );
        if (intent != null) {
            // The callback is registered even when no intent was built, so a later selection still
            // reaches resourceSelectListener.
            startActivityForResult(intent, 20739);
        }
        // Selection results come back through this callback, which hands them to the data
        // selector, not through onActivityResult.
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);
    }

    public final void loadCloudList(int cloudType) {
        // With no current folder the listing is keyed by "0", the same id createRootFolder falls
        // back to for the root.
        String id = currentFolder != null ? currentFolder.getResid() : "0";
        CloudFileRepository.getInstance(getContext())
                .getCloudFiles(AccountManager.getInstance().getAccount().getPuid(), cloudType, id)
                .observe(this, new androidx.lifecycle.Observer<List<DalneTiaFile1>>() {
                    @Override
                    public void onChanged(@Nullable List<DalneTiaFile1> dalneTiaFile10s) {
                        // An empty or null cached list leaves fileList unchanged, so stale entries
                        // stay visible until the network page replaces them.
                        if (null != dalneTiaFile10s && !dalneTiaFile10s.isEmpty()) {
                            CloudFragment.setFileList(CloudFragment.this, dalneTiaFile10s);
                        }
                        // Only the first page triggers a follow-up load; the cached list observed
                        // here is shown first, then the branch below picks the loader that matches
                        // cloudType.
                        if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                            if (CloudFragment.isFolderAccessible(CloudFragment.this, CloudFragment.getCurrentFolder(CloudFragment.this))) {
                                CloudFragment.reloadCurrentDir(CloudFragment.this);
                            } else {
                                // Personal and mirror-personal clouds share one loader; only the
                                // MirrorTokenInterceptor settings from mirrorConfig tell them
                                // apart.
                                if (cloudType == CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal() || cloudType == CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal()) {
                                    CloudFragment.fetchPage(CloudFragment.this, 1, false);
                                } else if (cloudType == CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal()) {
                                    CloudFragment.loadSharePage(CloudFragment.this, 1, false);
                                    CloudFragment.onRefreshRequested(CloudFragment.this);
                                } else if (cloudType == CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()) {
                                    CloudFragment.loadPageWithCache(CloudFragment.this, 1, false);
                                }
                            }
                        }
                    }
                });
    }

    public final void showCategoryPanel() {
        updateTitleDrawable(1);
        final CategoryOptionsPanel categoryOptionsPanel = new CategoryOptionsPanel(cloudType);
        categoryOptionsPanel.setOnItemOperateListener(new CategoryOptionsPanel.OnItemOperateListener() {
            @Override
            public void onItemOperate(String item, CategoryOptionsPanel.OptionsAdapter optionAdapter) {
                CloudFragment.setTitleDrawableMode(CloudFragment.this, 0);
                optionAdapter.notifyDataSetChanged();
                CloudFragment.openCategory(CloudFragment.this, item);
                categoryOptionsPanel.hidePanel();
            }
        });
        categoryOptionsPanel.setOnWindowDismissListener(new CategoryOptionsPanel.OnWindowDismissListener() {
            @Override
            public void onDismiss() {
                CloudFragment.setTitleDrawableMode(CloudFragment.this, 0);
            }
        });
        categoryOptionsPanel.show(getActivity(), toolbar, getCategoryOptions(), "");
    }

    public final void openVideoSelector() {
        Intent intent = new Intent(getContext(), VideoSelectActivity.class);
        intent.putExtra("Meizu", 3);
        intent.putExtra("compress", false);// 取消视频的压缩
        intent.putExtra("limitVideoSize", false);// 取消视频的大小限制
        startActivityForResult(intent, 37001);
    }

    //加载文件列表
    public final void loadPersonalFiles(int p, boolean showLoading) {
        int page = p;
        int chooseResource = 1;
        int addrec = 0;
        // Selection rules change the request only in picker mode (comeFrom == 1); inside the cloud
        // disk addrec stays 0 and chooseResource 1.
        if (comeFrom == 1 && dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
            addrec = ((CloudSelectRules) dataSelector.getRules()).getAddRec();
            chooseResource = ((CloudSelectRules) dataSelector.getRules()).getChooseResource();
            // When original data is requested, chooseResource is forced back to 1 whatever the
            // rules set.
            if (((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData() == 1) {//返回原始数据
                chooseResource = 1;
            }
        }
        // Unlike loadCloudList, the root is sent as an empty folder id here, not "0".
        String folderId = currentFolder == null ? "" : currentFolder.getResid();
        // mirrorConfig must be set before this call; both the token interceptor and the base URL
        // read it.
        RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody body) throws IOException {
                        // The body can be read only once, so it is read into a string before
                        // parsing.
                        String bodyString = body.string();
                        return CloudFragment.parseFileList(CloudFragment.this, bodyString);
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .listMyDirAndFiles(AccountManager.getInstance().getAccount().getPuid(), folderId, page, 100, addrec, chooseResource)
                .observe(this, cloudListResponse -> handleListResponse(showLoading, cloudListResponse));
    }

    public final void loadFolderDetail() {
        String fid = "0";
        // The recycle bin is not a real parent, so its folder listing falls back to the root id
        // "0".
        if (currentFolder != null && !isRecycleBin(currentFolder)) {
            fid = currentFolder.getResid();
        }
        CloudListApi.getInstance()
                .listFolders(fid, mirrorConfig)
                .observe(this, cloudListResponse -> {
                    handleShareResult(cloudListResponse);
                });
    }

    public final void showMoreMenu() {
        FileTypePopup popup = new FileTypePopup(getActivity(), toolbar.getRightAction());
        popup.show();
        popup.setFileTypeListener(new FileTypePopup.FileTypeListener() {
            @Override
            public void onVideoSelected() {
                CloudFragment.showVideoFiles(CloudFragment.this);
            }

            @Override
            public void onAllSelected() {
                CloudFragment.showAllFiles(CloudFragment.this);
            }

            @Override
            public void onPictureSelected() {
                CloudFragment.showPictureFiles(CloudFragment.this);
            }

            @Override
            public void onDocumentSelected() {
                CloudFragment.filterByType(CloudFragment.this, "document");
            }

            @Override
            public void onMusicSelected() {
                CloudFragment.filterByType(CloudFragment.this, "music");
            }
        });
    }

    public final void initView(View view) {
        // set title bar
        toolbar = view.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        toolbar.getLeftAction().setContentDescription(getResources().getString(R.string.accessibility_back_content_description));

        if (currentFolder == null) {
            if (isNotUnitCloud()) {
                toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_belrafen));
            } else {
                if (CommonUtils2.isNotBlank(title)) {
                    toolbar.getTitleView().setText(title);
                } else {
                    toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_belrafen_unit_share));
                }
            }
        } else {
            toolbar.getTitleView().setText(currentFolder.getName());
        }

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        emptyView = view.findViewById(R.id.reload_view);
        emptyView.setVisibility(View.GONE);

        emptyView2 = view.findViewById(R.id.empty_view);
        titleView = emptyView2.findViewById(R.id.tvNoDataTip);

        contentView = view.findViewById(R.id.tv_select_no_file_tip);
        contentView.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);

        //set RecyclerView
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Swipe menus are offered only while browsing the disk (comeFrom == 0) and not in edit
        // mode 20498.
        if (comeFrom == 0 && editMode != 20498) {
            recyclerView.setSwipeMenuCreator(swipeMenuListener);
            recyclerView.setOnItemMenuClickListener(popupMenuListener);
        }

        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        recyclerView.c(searchBar);
        // Mode 20497 hides both the search bar and the toolbar; 20498 keeps the toolbar but hides
        // search and passes -1 to updateTitleDrawable.
        if (editMode == 20497) {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
        } else if (editMode == 20498) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            updateTitleDrawable(-1);
        } else {
            searchBar.show();
            updateTitleDrawable(0);
            toolbar.setVisibility(View.VISIBLE);
        }

        initLoadMore();

        recyclerView.setOnItemClickListener(itemTapListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any open dialog is dismissed on every scroll state change.
                CloudFragment.dismissDialog(CloudFragment.this);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Staggered grids can leave gaps after scrolling, so spans and decorations
                        // are recomputed once scrolling stops.
                        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                            gridLayoutManager.invalidateSpanAssignments();
                            recyclerView.invalidateItemDecorations();
                        }
                        break;
                }
            }
        });
        recyclerView.setOnItemLongClickListener(itemClickListener);
        adapter = new CloudListAdapter(getContext(), fileList);
        adapter.setItemOperationCallbacks(itemSelectListener);
        // dataSelector must not be null in picker mode; unlike the other branches this one reads
        // it without a null check.
        if (comeFrom == 1 && dataSelector.getRules() instanceof CloudSelectRules) {
            // The instanceof test already excludes null, so the zero fallback here is never taken.
            adapter.setChooseType(((CloudSelectRules) dataSelector.getRules()) == null ? 0 : ((CloudSelectRules) dataSelector.getRules()).getChooseSuKe());
            adapter.setShowOriginalData(needOriginalData());
            adapter.setSingleChoose(dataSelector.getRules() != null ? dataSelector.getRules().isSingle() : false);
        }
        adapter.setEditMode(comeFrom);
        adapter.setSupportedSuffixes(getSupportedSuffixes());
        adapter.setSupportedCataIds(getSubscribeSupportList());
        adapter.setFolderSelectable(folderEnable);
        adapter.setSuperAdmin(isSuperAdmin);
        adapter.setParentFolder(currentFolder);
        recyclerView.setAdapter(adapter);
        // The layout mode is applied after the adapter is attached.
        applyLayoutMode();
    }

    public final void startFileAction(DalneTiaFile1 dalneTiaFile) {
        // Personal edits are logged only for folders that are not shared to the user; unit-cloud
        // edits are always logged.
        if (isNotUnitCloud()) {
            if (!DalneTiaFileUtils.isOwnedShare(currentFolder)) {
                CloudLogReporter.onPersonalFileEdit();
            }
        } else {
            CloudLogReporter.onUnitFileEdit();
        }
        openEditActivity(dalneTiaFile, 1, 20624);
    }

    public final void openRootFolder() {
        openEditActivity(null, 0, 20625);
    }

    /**
     * Picks the loader from the folder kind: recycle bin, shared read-write folder, or
     * personal/mirror folder.
     */
    public final void loadFolder(boolean isResetPage) {
        if (isResetPage) {
            currentPage = 1;
        }
        if (isRecycleBin(currentFolder)) {
            loadCloudList(cloudType);
        } else if (DalneTiaFileUtils.isSharedRwFolder(currentFolder)) {
            checkShareExpired();
            refreshSharedFolders(isResetPage);
        } else {
            // mirrorMode decides whether personal listings go through the mirror cloud type;
            // cloudType is overwritten on every call.
            if (mirrorMode == 1) {
                cloudType = CLOUD_TYPE.TYPE_MIRROR_PERSONAL_CLOUD.ordinal();
            } else {
                cloudType = CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
            }
            // Page 1 goes through the cached list path so something shows at once; later pages go
            // straight to the network.
            if (currentPage == 1) {
                loadCloudList(cloudType);
            } else {
                loadPersonalFiles(currentPage, true);
            }
        }
    }

    public final void deleteFile(DalneTiaFile1 dalneTiaFile) {
        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        // Despite the method name, this sends a stick request for the file in the current folder,
        // with "0" as the parent at the root.
        dalneTiaApi.stickFile(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getResid(), currentFolder == null ? "0" : currentFolder.getResid()).observe(this, new androidx.lifecycle.Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> cloudBaseResponse) {
                // The response is read without a null check; the observed value must never be
                // null.
                if (cloudBaseResponse.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (cloudBaseResponse.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    if (cloudBaseResponse.data != null) {
                        CxToast.makeText(CloudFragment.this.getContext(), cloudBaseResponse.data.getMsg()).show();
                        // The server message is shown whether or not the request succeeded; the
                        // list is refreshed only on success.
                        if (cloudBaseResponse.data.getResult()) {
                            CloudFragment.refreshFiles(CloudFragment.this, true);
                        }
                    }
                } else if (cloudBaseResponse.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });

    }

    public final void createRootFolder(String id) {
        rootFolder = new DalneTiaFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        rootFolder.setPuid(AccountManager.getInstance().getAccount().getPuid());
        // An empty id falls back to "0", the root id used by loadCloudList.
        if (StringUtils3.isEmpty(id)) {
            id = "0";
        }
        // The object id "-1" marks this as a synthetic root rather than a server entry.
        rootFolder.setObjectId("-1");
        rootFolder.setResid(id);
    }

    /**
     * Builds a virtual "shared to me" folder; the fixed resid "-1000" and shared read-write type
     * route it through the shared-folder branch of loadFolder.
     */
    public final DalneTiaFile1 createShareToMeFolder(String id) {
        DalneTiaFile1 shareToMeFolder = new DalneTiaFile1();
        shareToMeFolder.setResid("-1000");
        shareToMeFolder.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name());
        // An empty FolderShare is attached so code reading getShareInfo finds an object.
        shareToMeFolder.setShareInfo(new FolderShare());
        shareToMeFolder.setName(getString(R.string.cloud_share_to_me));
        if (StringUtils3.isEmpty(id)) {
            id = "0";
        }
        shareToMeFolder.setCfid(id);
        shareToMeFolder.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
        shareToMeFolder.setCloudType(cloudType);
        shareToMeFolder.setIsfile(false);
        return shareToMeFolder;
    }

    /**
     * Shared folders page through listPage, which is kept apart from currentPage so the two
     * listings do not disturb each other.
     */
    public final void refreshSharedFolders(boolean isResetPage) {
        if (isResetPage) {
            listPage = 1;
        }
        // The page is copied before cloudType is changed, so it stays the value checked below.
        int mlistPage = listPage;
        cloudType = CLOUD_TYPE.TYPE_SHARE_FOLDER.ordinal();
        if (listPage == 1) {
            loadCloudList(cloudType);
        } else {
            loadSharedFolderPage(mlistPage, true);
        }
    }

    public final void loadSharedFolderPage(int p, boolean showLoading) {
        int page = p;
        // Mirror settings come from the current folder, not from mirrorConfig, since a shared
        // folder may sit on another mirror.
        RetrofitProvider.createRetrofitBuilder()
                .addNetworkInterceptors(new MirrorTokenInterceptor(currentFolder == null ? "" : currentFolder.getFid(), currentFolder == null ? 0 : currentFolder.getIsMirror(), currentFolder == null ? "" : currentFolder.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody body) throws IOException {
                        return CloudFragment.parseFileList(CloudFragment.this, body.string());
                    }
                }).build(MirrorUtil.resolveYunPanBaseUrl(currentFolder == null ? "" : currentFolder.getFid(), currentFolder == null ? 0 : currentFolder.getIsMirror(), currentFolder == null ? "" : currentFolder.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getShareContent(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getShareid(), currentFolder.getResid(), 100, page).observe(this, new androidx.lifecycle.Observer<Resource2<CloudListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudListResponse> cloudListResponseResource) {
                handleListState(showLoading, cloudListResponseResource);
            }
        });
    }

    public final void updateToolbarActions() {
        // The share owner gets a clickable QR icon on the title; other users lose both the icon
        // and the click handler.
        if (isShareOwner()) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_mamager_qrcode, 0, 0, 0);
            toolbar.getTitleView().setOnClickListener(clickListener);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getTitleView().setOnClickListener(null);

            // The first matching branch wins: a self-shared folder hides the share action before
            // the empty-list check is reached.
            if (DalneTiaFileUtils.isSharedRwSelf(currentFolder)) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else if (fileList == null || fileList.isEmpty()) {
                // An empty list hides the second right action, not the share action.
                toolbar.getRightAction2().setVisibility(View.GONE);
            } else if (isNotUnitCloud()) {
                if (DalneTiaFileUtils.isShareDisabled(currentFolder)) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else {
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }

    public final void handleOptionClick(List<SwipeMenuItem> menuBridges, int position, DalneTiaFile1 dalneTiaFile) {
        SwipeMenuItem item = menuBridges.get(position);
        // The menu action is found by comparing the item's label with localized strings, so labels
        // must match these resources exactly.
        if (Objects.equals(getString(R.string.unit_auth_title), item.getText())) {
            openAuthUsers(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_move), item.getText())) {
            moveFile(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_rename), item.getText())
                || Objects.equals(getString(R.string.common_modify), item.getText())) {
            startFileAction(dalneTiaFile);
        } else if (Objects.equals(getString(com.gartetor.R.string.common_delete), item.getText())) {
            showDeleteDialog(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_stick), item.getText())) {
            toggleStick(dalneTiaFile);
        } else if (Objects.equals(getString(R.string.common_cancel_stick), item.getText())) {
            toggleStick(dalneTiaFile);
        }
    }

    public final void toggleStick(DalneTiaFile1 dalneTiaFile) {
        // A topsort of 0 means the file is not stuck yet, so the stick request is sent; any other
        // value cancels it.
        if (dalneTiaFile.getTopsort() == 0) {
            deleteFile(dalneTiaFile);
        } else {
            cancelStick(dalneTiaFile);
        }
    }

    public final void submitSelection() {
        // The action is disabled before the throttle check so a quick second tap is rejected even
        // while throttled.
        toolbar.getRightAction().setEnabled(false);
        toolbar.getRightAction().setClickable(false);
        if (CommonUtils2.isClickThrottled()) return;
        toolbar.getRightAction().setClickable(false);
        toolbar.getRightAction().setEnabled(false);
        List<Object> list = dataSelector.getItems();
        List<Object> mlist = new ArrayList<>();
        // Items are converted only for CloudSelectRules; for other rules mlist stays empty and the
        // selector ends up cleared.
        if (dataSelector.getRules() instanceof CloudSelectRules) {
            if (((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData() == 1) {//返回原始数据
                mlist.addAll(list);
            } else {
                for (Object object : list) {
                    if (object instanceof DalneTiaFile1) {
                        // Items of the collect class carry a serialized Resource in their extinfo
                        // and are returned as that Resource instead of the file.
                        if (DalneTiaFileUtils.isCollectClass((DalneTiaFile1) object)) {
                            Resource resource = (Resource) JsonUtils.fromJson(((DalneTiaFile1) object).getExtinfo(), Resource.class);
                            mlist.add(resource);
                        } else {
                            mlist.add(object);
                        }
                    } else if (object instanceof Resource) {
                        mlist.add(object);
                    }
                }
            }
        }
        // Illegal files are reported from the original list before the selector is cleared and
        // refilled.
        reportIllegalFiles(list);
        dataSelector.clear();
        dataSelector.addItems(mlist, null);
        DataSelector.dispatchResult(dataSelector);
    }

    public final void openCreateSubject() {
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        String id = "";
        // The root folder id wins over the current folder; with neither set, an empty folder id is
        // sent.
        if (null != rootFolder) {
            id = rootFolder.getResid();
        } else if (null != currentFolder) {
            id = currentFolder.getResid();
        }
        intent.putExtra("folderResId", id);
        startActivity(intent);
    }

    public final void loadUnitFolders(boolean isResetPage) {
        if (isResetPage) {
            currentPage = 1;
        }
        // Unit folders page with currentPage, the same counter as personal listings, and the
        // user's access is checked before loading.
        cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
        loadUserAuth(isResetPage);
    }
}
