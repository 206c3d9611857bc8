package com.elnoren.mobile.dalnetia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.SelectOptions;
import com.elnoren.files.FilesIntents;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataSelector;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.dalnetia.bean.IllegalParams;
import com.elnoren.mobile.dalnetia.bean.SaveFailedResponse;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.EmptyPlaceholder;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import network.ResponseConverter;

import app.dalnetia.download.InviteCodeDialog;

import app.json.JsonUtils;

import com.yanzhenjie.recyclerview.SwipeMenu;

import app.mirror.MirrorUtil;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.solvitor.IllegalParamsUploader;

import app.util4.CommonUtils2;
import app.util4.SpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CloudFragment extends BaseFragment {

    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD,
        TYPE_SHARE_FOLDER,
        TYPE_MIRROR_PERSONAL_CLOUD
    }

    public View contentView;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public LoadMoreFooter loadMoreFooter;

    public CloudListAdapter adapter;
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    public Map<Integer, SwipeMenu> itemCache = new HashMap<>();
    public DalneTiaFile1 rootFolder;
    public DalneTiaFile1 currentFolder;
    @Nullable
    public DataSelector<Object> dataSelector;

    public FolderShare folderShare;

    public boolean isSuperAdmin = false;

    public boolean hasShareFolder = false;

    public View emptyView;
    public TextView titleView;

    public int editMode;
    public int comeFrom;

    public int pageNum = 1;
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    public int pageIndex = 0;
    public int role;
    public String fid;
    public MirrorConfig mirrorConfig;

    public int actionMode = 0;

    public String searchKeyword;

    public GridLayoutItemDecoration gridDecoration = null;

    public final void showFolderPicker() {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 parent, DalneTiaFile1 target) {
                // At the root (no current folder), a move happens only when the picked parent is a
                // share owned by the user, and the share folder is the source; otherwise nothing
                // happens at the root.
                if (CloudFragment.getCurrentFolder(CloudFragment.this) == null && DalneTiaFileUtils.isOwnedShare(parent)) {
                    CloudFragment.moveToFolder(CloudFragment.this, CloudFragment.getShareFolder(CloudFragment.this), parent);
                } else if (CloudFragment.getCurrentFolder(CloudFragment.this) != null) {
                    // Inside a folder, an unshared target gets a plain move, while a shared target
                    // goes through the selected-folder update instead.
                    if (DalneTiaFileUtils.isNotShared(parent)) {
                        CloudFragment.moveToFolder(CloudFragment.this, CloudFragment.getCurrentFolder(CloudFragment.this), parent);
                    } else {
                        CloudFragment.updateSelectedFolder(CloudFragment.this, parent, CloudFragment.getCurrentFolder(CloudFragment.this));
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void replaceFileInSelection(DalneTiaFile1 file) {
        // The comparator returns 0 only for two DalneTiaFile1 items with equal resid, so at most
        // one entry per resid is matched; any other pairing compares as different.
        this.dataSelector.addItem(file, new Comparator<Object>() {
            public int compare(Object item1, Object item2) {
                if (item1 instanceof DalneTiaFile1 && item2 instanceof DalneTiaFile1) {
                    if (!Objects.equals(((DalneTiaFile1) item1).getResid(), ((DalneTiaFile1) item2).getResid())) {
                        return 1;
                    }
                    return 0;
                }
                return 1;
            }
        });
    }

    public final boolean isNotUnitCloud() {
        return this.cloudType != CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    }


    public final void moveFile(DalneTiaFile1 targetFolder, DalneTiaFile1 parent) {
        DalneTiaSaver.getInstance(getContext()).saveFolderToShare(getContext(), parent, targetFolder, new DalneTiaSaver.SaveCallback() {
            @Override
            public void onResult(int code, String message) {
                CxToast.makeText(CloudFragment.this.getContext(), message).show();
            }
        });
    }

    public final void resetSelection() {
    }

    public final boolean isSelected(DalneTiaFile1 file) {
        // Resource items are skipped, and a match is decided by resid alone, never by object
        // identity.
        for (Object item : this.dataSelector.getItems()) {
            if (!(item instanceof Resource) && item instanceof DalneTiaFile1
                    && StringUtils3.isEqual(file.getResid(), ((DalneTiaFile1) item).getResid())) {
                return true;
            }
        }
        return false;
    }

    public final void copyShareFolder(DalneTiaFile1 targetFolder, DalneTiaFile1 parent) {
        DalneTiaSaver.getInstance(getContext()).saveFolderToDisk(getContext(), targetFolder, parent, new DalneTiaSaver.SaveCallback() {
            @Override
            public void onResult(int code, String message) {
                CxToast.makeText(CloudFragment.this.getContext(), message).show();
            }
        });
    }

    public final void addToFavorites() {
        if (this.currentFolder == null) {
            return;
        }
        Resource folderResource = DalneTiaFileUtils.toFolderResource(this.currentFolder);
        // The application context is kept so the toasts do not hold the fragment's context.
        final Context appContext = getContext().getApplicationContext();
        // The observer is tied to this fragment, so results after the fragment is destroyed are
        // not delivered; 1 means added, 2 means already in the list, and other values show
        // nothing.
        RecentManager.getInstance().getTopSignLiveData(appContext, folderResource).observe(CloudFragment.this, new Observer<Integer>() {
            public void onChanged(@Nullable Integer res) {
                if (res != null) {
                    if (res.intValue() == 1) {
                        CxToast.makeText(appContext, "添加成功").show();
                    } else if (res.intValue() == 2) {
                        CxToast.makeText(appContext, "已经加为常用了").show();
                    }
                }
            }
        });
    }

    public final void saveFilesToFolder(List<DalneTiaFile1> files) {
        // 没有选择 路径，默认保存到根目录下
        String group = this.currentFolder == null ? "0" : this.currentFolder.getResid();
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).setResponseConverter(new ResponseConverter<UnitCloudSaveResponse>() {
            @Override
            public UnitCloudSaveResponse convert(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                return CloudFragment.parseSaveResponse(CloudFragment.this, json);
            }
        }).baseUrl(MirrorUtil.resolveYunPanBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).saveSarepanResources(AccountManager.getInstance().getAccount().getPuid(), joinResIds(files), AccountManager.getInstance().getAccount().getPuid(), group, this.fid).observe(CloudFragment.this, new androidx.lifecycle.Observer<Resource2<UnitCloudSaveResponse>>() {
            public void onChanged(@Nullable Resource2<UnitCloudSaveResponse> res) {
                if (res.isLoading()) {
                    // The loading view shows only on the first page, so a save started while
                    // paging does not cover the list.
                    if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                    } else {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    }
                } else if (res.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    if (res.data != null) {
                        if (res.data.getResult()) {
                            List<SaveFailedResponse> data = res.data.getData();
                            // A successful result with a non-empty failure list means a partial
                            // save; the list is reloaded in both cases.
                            if (data == null || data.isEmpty()) {
                                CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                            } else {
                                CxToast.makeText(CloudFragment.this.getContext(), "部分文件保存失败").show();
                            }
                            CloudFragment.reloadAfterSave(CloudFragment.this, true);
                        } else {
                            CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                        }
                    }
                } else if (res.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }

    public final void openBatchEdit() {
        Intent intent = new Intent(getContext(), CloudBatchEditActivity.class);
        // With no open folder, the root folder is passed, so the batch editor always receives a
        // folder; special entries are left out of its list.
        intent.putExtra("params", new CloudBatchEditActivity.Params().setFolder(this.currentFolder == null ? this.rootFolder : this.currentFolder).setYunPanType(this.cloudType).setFid(this.fid).setMirrorConfig(this.mirrorConfig).setList(getNonSpecialFiles()));
        startActivityForResult(intent, 20628);
    }

    public final void applyLayoutMode() {
        // Layout changes apply only inside a folder; at the root the current layout manager is
        // kept.
        if (this.currentFolder != null) {
            // Action mode 1 is a two-column staggered grid; any other value is a linear list.
            if (this.actionMode == 1) {
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                manager.setGapStrategy(0);
                this.recyclerView.setLayoutManager(manager);
                // The old decoration is removed before a new one is added, so repeated toggles do
                // not stack dividers.
                if (this.gridDecoration != null) {
                    this.recyclerView.removeItemDecoration(this.gridDecoration);
                }
                GridLayoutItemDecoration decoration = new GridLayoutItemDecoration(getContext(), R.drawable.item_divider_white);
                this.gridDecoration = decoration;
                this.recyclerView.addItemDecoration(decoration);
                this.recyclerView.invalidateItemDecorations();
            } else {
                if (this.gridDecoration != null) {
                    this.recyclerView.removeItemDecoration(this.gridDecoration);
                }
                this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            updateToolbar();
            this.adapter.setActionMode(this.actionMode);
            // The adapter is set again so the new layout manager rebinds every item in the new
            // mode.
            this.recyclerView.setAdapter(this.adapter);
            this.adapter.notifyDataSetChanged();
        }
    }

    public final boolean isChapterSelectable(String courseId, String chapterId) {
        boolean exp;
        List<String> subscribeSupport = getSubscribeSupportList();
        if (this.dataSelector == null || !(this.dataSelector.getRules() instanceof CloudSelectRules) || ((CloudSelectRules) this.dataSelector.getRules()).getContainZTChapter() != 0) {
            exp = true;
        } else {
            exp = false;
        }
        // A chapter is selectable only when courseId equals chapterId, courseId is in the
        // subscribe-support list and the rules allow it; all three must hold.
        if (!Objects.equals(courseId, chapterId) || !subscribeSupport.contains(courseId) || !exp) {
            return false;
        }
        return true;
    }

    public final void shareCurrentFolder() {
        List<DalneTiaFile1> files = new ArrayList<>();
        files.add(this.currentFolder);
        // 1.共享文件夹 不请求， 直接 发送
        if (this.comeFrom == 20498) {
            if (this.currentFolder != null && this.currentFolder.getShareInfo() != null) {
                openFolderShare(this.currentFolder.getShareInfo());
            }
        } else if (this.folderShare != null) {
            openFolderShare(this.folderShare);
        } else {
            // 2.个人云和单位云 请求接口获取 分享链接
            requestFolderShare(files);
        }
    }

    public final void unshareFile(DalneTiaFile1 item) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).baseUrl(MirrorUtil.resolveYunPanBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).cancelTop(AccountManager.getInstance().getAccount().getPuid(), item.getResid(), this.currentFolder == null ? "0" : this.currentFolder.getResid()).observe(CloudFragment.this, new androidx.lifecycle.Observer<Resource2<CloudBaseResponse>>() {
            public void onChanged(@Nullable Resource2<CloudBaseResponse> res) {
                if (res.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (res.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    if (res.data != null) {
                        CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                        if (res.data.getResult()) {
                            CloudFragment.refreshFiles(CloudFragment.this, true);
                        }
                    }
                } else if (res.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }

    public final void openFolderShare(FolderShare folderShare2) {
        // currentFolder is dereferenced before any null check, so this must only be called while a
        // folder is open.
        FolderShare oldShare = this.currentFolder.getShareInfo();
        String oldResType = this.currentFolder.getRestype();
        // The share info and restype are changed on the live currentFolder so the forward screen
        // sees it as a cloud-disk folder; both are put back afterwards.
        this.currentFolder.setShareInfo(folderShare2);
        this.currentFolder.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_FOLDER.name());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(38);
        sourceData.setDalneTiaFile(this.currentFolder);
        sourceData.setUser(AccountManager.getInstance().getAccount());
        ForwardAttachmentFactory.startForwardSingle(getContext(), sourceData);
        // Both fields are restored only when the folder already had share info; when oldShare was
        // null, the new share and the folder restype stay on currentFolder after forwarding.
        if (this.currentFolder != null && oldShare != null) {
            this.currentFolder.setShareInfo(oldShare);
            this.currentFolder.setRestype(oldResType);
        }
    }

    public final void toggleActionMode() {
        // The mode flips between 0 and 1 only, and it is persisted per account puid so each user
        // keeps their own layout.
        if (this.actionMode == 0) {
            this.actionMode = 1;
        } else {
            this.actionMode = 0;
        }
        SpUtils.putInt(getContext(), "cloud_belrafen_", "action_mode_" + AccountManager.getInstance().getAccount().getPuid(), this.actionMode);
        EventBus.getDefault().post(new EmptyPlaceholder());
        applyLayoutMode();
    }

    public final void showDeleteDialog(final DalneTiaFile1 dalneTiaFile1) {
        CustomerDialog deleteDialog = new CustomerDialog(getContext());
        String message = getResources().getString(R.string.cloud_delete);
        if (dalneTiaFile1.getShareInfo() != null && DalneTiaFileUtils.isSharedRwFolderOwnedByMe(dalneTiaFile1)) {
            message = getResources().getString(R.string.cloud_delete_personal_share);
        }
        deleteDialog.addMessage(message);
        deleteDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.setPositiveButton(getResources().getString(com.gartetor.R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CloudFragment.deleteFile(CloudFragment.this, dalneTiaFile1);
            }
        });
        deleteDialog.show();
    }

    public final void reportIllegalFiles(final List<Object> fileList2) {
        List<IllegalParams> illegalParamsList = new ArrayList<>();
        for (Object o : fileList2) {
            if (o instanceof DalneTiaFile1) {
                DalneTiaFile1 file = (DalneTiaFile1) o;
                // Collected-class entries are skipped; only video, office, audio and image files
                // are reported.
                if (!DalneTiaFileUtils.isCollectClass(file)) {
                    if (DalneTiaFileUtils.isVideoCloudFile(file) || DalneTiaFileUtils.isOfficeDocument(file) || DalneTiaFileUtils.isAudioCloudFile(file) || DalneTiaFileUtils.isImageCloudFile(file)) {
                        IllegalParams illegalParams = new IllegalParams();
                        illegalParams.setFileName(file.getName());
                        illegalParams.setObjectId(file.getObjectId());
                        illegalParamsList.add(illegalParams);
                    }
                }
            }
        }
        // The upload runs only when at least one file qualified.
        if (!CommonUtils2.anyCollectionEmpty(illegalParamsList)) {
            // 上传 非法参数
            IllegalParamsUploader.getInstance().reportIllegalParams(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), illegalParamsList);
        }
    }

    public final boolean isShareOwner() {
        boolean owner = false;
        // Ownership is checked only for a self read-write share; role 1 counts as owner without
        // checking the share owner puid.
        if (DalneTiaFileUtils.isSharedRwSelf(this.currentFolder)) {
            if (this.role == 1) {
                return true;
            }
            if (this.currentFolder != null && this.currentFolder.getShareInfo() != null && Objects.equals(this.currentFolder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid())) {
                owner = true;
            }
        }
        return owner;
    }

    public final void openFileSelector() {
        SelectOptions selectOptions = new SelectOptions();
        startActivityForResult(FilesIntents.newFilesIntent(getContext(), selectOptions), 20626);
    }

    public final void loadData(boolean reload) {
        // 加载 搜索结果
        if (this.comeFrom == 20497) {
            search(this.searchKeyword);
        } else if (this.comeFrom == 20498) {
            refreshSharedFolders(reload);
        } else {
            loadByType(reload);
        }
    }

    public final void showInviteDialog() {
        if (this.currentFolder == null) {
            return;
        }
        try {
            InviteCodeDialog inviteDialog = new InviteCodeDialog(getContext());
            // Any failure here, including missing share or rw info, is caught and printed, so no
            // dialog appears.
            inviteDialog.showInvite(this.currentFolder.getName(), this.currentFolder.getShareInfo().getRw().getInviteCode(), this.currentFolder.getShareInfo().getRw().getJoinpage());
            inviteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openDocumentList(String type) {
        Intent intent = new Intent(this.getContext(), CategoryDocumentsListActivity.class);

        Bundle argument = new Bundle();

        argument.putString("documentType", type);

        argument.putInt("yunPanType", cloudType);

        argument.putString("fid", fid);

        // Shared folders query with mode 3 by share id, plain folders with mode 0 inside their own
        // folder; at the root the query is scoped to rootFolder.
        if (currentFolder != null) {
            if (currentFolder.getShareInfo() != null) {
                // 云分享文件夹，根据文件类型分类
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", currentFolder.getShareInfo().getShareid());
                intent.putExtra("folderId", currentFolder.getResid());
            } else {
                // 普通文件夹， 只能在当前目录下 查询
                intent.putExtra("mode", 0);
                intent.putExtra("folderId", currentFolder.getResid());
            }
        } else {
            argument.putInt("mode", 0);
            argument.putString("folderId", rootFolder.getResid());
        }

        argument.putParcelable("mirrorConfig", this.mirrorConfig);
        intent.putExtras(argument);
        startActivityForResult(intent, 20741);
    }

    public final void loadByType(boolean isRefresh) {
        // The unit cloud loads its own folder list; every other type loads the folder contents.
        if (!isNotUnitCloud()) {
            loadUnitFolders(isRefresh);
            return;
        }
        loadFolder(isRefresh);
    }

    public final void showEmptyOrError() {
        // With an empty list the empty view becomes a retry target; otherwise the error shows in
        // the load-more footer so loaded items stay visible.
        if (this.fileList.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.setOnClickListener(this.clickListener);
        } else {
            this.recyclerView.loadMoreError(0, "加载出错了!");
            this.loadMoreFooter.showLoadError();
            updateLoadMoreFooter();
        }
    }

    public final void openAlbumSelector() {
        // open AlbumSelector
        AlbumSelector.newBuilder().setMode(0).setShowCamera(true).setMaxCount(Integer.MAX_VALUE).setUriMode(AlbumSelector.UriMode.MEDIA).launchFromFragment(this, 20632);
    }

    public final void requestFolderShare(List<DalneTiaFile1> files) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).setResponseConverter(new ResponseConverter<CloudFolderShareResponse>() {
            @Override
            public CloudFolderShareResponse convert(ResponseBody responseBody) throws IOException {
                return JsonUtils.fromJson(responseBody.string(), CloudFolderShareResponse.class);
            }
        }).baseUrl(MirrorUtil.resolveYunPanBaseUrl(this.mirrorConfig.getFid(), this.mirrorConfig.getIsMirror(), this.mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).createFolderShare(AccountManager.getInstance().getAccount().getPuid(), joinFolderResIds(files), "SHARE_APP", "VT_FOREVER", "USER_PAN").observe(CloudFragment.this, new androidx.lifecycle.Observer<Resource2<CloudFolderShareResponse>>() {
            public void onChanged(@Nullable Resource2<CloudFolderShareResponse> res) {
                if (res.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (res.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    // When res.data is null this branch still reads its message, so a null body is
                    // not handled here.
                    if (res.data == null || !res.data.getResult()) {
                        CxToast.makeText(CloudFragment.this.getContext(), res.data.getMsg()).show();
                        return;
                    }
                    CloudFragment.setFolderShare(CloudFragment.this, res.data.getData());
                    // With exactly one selection, every folder in the list takes the new share
                    // info and the list refreshes; otherwise the share is applied through
                    // applyFolderShare.
                    if (CloudFragment.getSelectedCount(CloudFragment.this) == 1) {
                        for (Object file : CloudFragment.getFileList(CloudFragment.this)) {
                            if (file instanceof DalneTiaFile1) {
                                DalneTiaFile1 dalneTiaFile1 = (DalneTiaFile1) file;
                                if (!dalneTiaFile1.isIsfile()) {
                                    dalneTiaFile1.setShareInfo(CloudFragment.getFolderShare(CloudFragment.this));
                                }
                            }
                        }
                        CloudFragment.refreshFileList(CloudFragment.this);
                        return;
                    }
                    CloudFragment.applyFolderShare(CloudFragment.this, CloudFragment.getFolderShare(CloudFragment.this));
                } else if (res.isError()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }

    public final boolean needsEmptyView() {
        // The empty/header view is needed outside the unit cloud at the root when selecting with
        // chooseResource 1, or at the root in normal browsing that is neither search (20497) nor
        // share list (20498).
        if (isNotUnitCloud() && this.editMode == 1 && this.dataSelector != null && this.dataSelector.getRules() != null && (this.dataSelector.getRules() instanceof CloudSelectRules) && ((CloudSelectRules) this.dataSelector.getRules()).getChooseResource() == 1 && this.currentFolder == null) {
            return true;
        }
        // The unit cloud, edit mode, search, share list or an open folder all rule out the view in
        // browse mode.
        if (!isNotUnitCloud() || this.editMode != 0 || this.comeFrom == 20497 || this.comeFrom == 20498 || this.currentFolder != null) {
            return false;
        }
        return true;
    }

    public final void selectCloudFiles() {
        CloudSelectRules rules = new CloudSelectRules();
        // At most 10 files can be chosen, and original data is requested for them.
        rules.setMaxCount(10);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        rules.setNeedOriginalData(1);
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromFragment(this, rules).observe(CloudFragment.this, new androidx.lifecycle.Observer<List<Object>>() {
            public void onChanged(@Nullable List<Object> fileList) {
                if (fileList != null) {
                    List<DalneTiaFile1> cloudFileList = new ArrayList<>();
                    // Only DalneTiaFile1 entries are kept; other selected types are dropped
                    // before onFilesChosen.
                    for (Object item : fileList) {
                        if (item instanceof DalneTiaFile1) {
                            cloudFileList.add((DalneTiaFile1) item);
                        }
                    }
                    CloudFragment.onFilesChosen(CloudFragment.this, cloudFileList);
                }
            }
        });
    }

    public final void handleListError(CloudListResponse response) {
        CxToast.makeText(getContext(), response.getMsg()).show();
        // These three server codes close the whole screen after the toast; other errors fall back
        // to the empty or load-more error state.
        if (response.getNewCode() == 200004 || response.getNewCode() == 200019
                || response.getNewCode() == 200007) {
            getActivity().finish();
        } else {
            showEmptyOrError();
        }
    }

    public final void openSharePersonList() {
        Intent mIntent = new Intent(getContext(), CloudSharePersonListActivity.class);
        mIntent.putExtra("folder", this.currentFolder);

        mIntent.putExtra("mirrorConfig", this.mirrorConfig);
        mIntent.putExtra("role", this.role);
        startActivity(mIntent);
    }
}
