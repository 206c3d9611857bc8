package com.elnoren.mobile.dalnetia.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.DalneTiaUrls;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.MirrorUtil;
import network.ResponseConverter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CloudFragment extends BaseFragment {

    public static final int PICK_REQUEST_CODE = 37001;
    public CToolbar toolbar;
    public String searchKeyword;
    public StiffSearchBar searchBar;
    public View contentView;
    public View emptyView;
    public View emptyView2;
    public TextView titleView;
    public SwipeRecyclerView recyclerView;
    public CloudListAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    public int comeFrom;
    public String fid;
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    public DalneTiaFile1 currentFolder;
    public DalneTiaFile1 rootFolder;
    public String category;
    public MirrorConfig mirrorConfig;
    public int pageIndex;
    public View loadingView;
    public CloudUserAuthResponse.Data.UserAuth userAuth;
    public boolean isSuperAdmin = false;
    public boolean hasShareFolder = false;
    public List<AlbumItem> albumItems;

    public int editMode;//0是非编辑，1是编辑状态
    public DataSelector<Object> dataSelector;
    public int mirrorMode = 0;
    public int actionMode = 0; //0是列表，1为网格

    public int currentPage = 1;
    public int listPage = 1;
    public int pageNum = 1;

    /**
     * A new keyword resets paging to page 1, but repeating the same keyword keeps pageNum, so
     * calling again with it fetches the next page of 100.
     */
    public void search(String keyword) {
        if (!StringUtils3.isEqual(searchKeyword, keyword)) {
            pageNum = 1;
        }
        searchKeyword = keyword;
        adapter.setComeFrom(comeFrom);
        adapter.setSearchKeyword(searchKeyword);
        // An empty keyword still updates the adapter's highlight keyword but sends no request, so
        // the list keeps what it showed before.
        if (StringUtils3.isEmpty(keyword)) {
            return;
        }

        String url;
        // Personal cloud searches by folder (or share), and unit cloud searches across the unit
        // given by fid.
        if (isNotUnitCloud()) {
            int chooseResource = 1;
            // The chooseResource flag is taken from the selector rules only in edit mode with
            // CloudSelectRules; otherwise it stays 1.
            if (editMode == 1 && dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
                chooseResource = ((CloudSelectRules) dataSelector.getRules()).getChooseResource();
            }
            if (currentFolder == null
                    || DalneTiaFileUtils.isOwnedShare(currentFolder)) {
                // Without a current folder the search is rooted at "0"; the owner's own shares use
                // the normal name search, so only folders shared by others take the share-search
                // path.
                url = DalneTiaUrls.getSearchByNameUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, 100, pageNum, currentFolder == null ? "0" : currentFolder.getResid(),chooseResource);
            } else {
                // The null check on currentFolder can never hold here, since the null case already
                // took the branch above, so the resid is always the current folder's.
                url = DalneTiaUrls.getShareSearchByNameUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, currentFolder.getShareInfo().getShareid(), 100, pageNum, currentFolder == null ? "0" : currentFolder.getResid(),chooseResource);
            }
        } else {
            url = DalneTiaUrls.getSarepanSearchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword, 100, pageNum, fid);
        }

        // The body is parsed here in the converter, so the LiveData receives a ready
        // CloudListResponse rather than raw JSON.
        ResponseConverter<CloudListResponse> converter = new ResponseConverter<CloudListResponse>() {
            @Override
            public CloudListResponse convert(ResponseBody body) throws IOException {
                CloudListResponse response = CloudFragment.parseFileList(CloudFragment.this, body.string());
                return response;
            }
        };

        // The interceptor and the base URL are built from the same mirrorConfig fields, so a
        // mirror request carries a matching token and host; mirrorConfig must be set before any
        // search.
        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                .converter(converter)
                .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);

        // Results are delivered only while this fragment's lifecycle is active.
        dalneTiaApi.fetchCloudListByUrl(url).observe(this, resource -> onLoadStateChanged(resource));
    }

    /**
     * This throws if dataSelector is null, so it may only be called while a selector is attached.
     */
    public final List<Object> getSelectedItems() {
        return dataSelector.getItems();
    }

    public final void showUploadMenu() {
        String upload = getContext().getString(R.string.cloud_upload_file);
        String pcUpload = getContext().getString(R.string.cloud_pc_upload);
        String newDir = getContext().getString(R.string.create_folder);
        String batchEdit = getContext().getString(R.string.common_batch_edit);
        String share = getContext().getString(R.string.share_person_list);
        String personalUpload = getContext().getString(R.string.personal_cloud_upload);
        String personalTransfer = getContext().getString(R.string.personal_cloud_transfer);
        String masterAuth = getContext().getString(R.string.unit_cloud_auth_setting);
        String personalAddRecent = getContext().getString(R.string.personal_cloud_add_recent);
        String createResource = getContext().getString(R.string.create_resource);
        String downloadCenter = getContext().getString(R.string.cloud_down_center);
        String recycleStation = getContext().getString(R.string.cloud_recycling_station);
        if (isNotUnitCloud()) {

            // When neither a root nor a current folder is known yet, no menu is shown at all.
            if (rootFolder != null || currentFolder != null) {
                List<String> menus = new ArrayList<>();
                // Upload and new-folder entries appear only in the unfiltered view (no category,
                // or "all").
                if (category == null || StringUtils3.isEqual(category, Category.all.name())) {
                    menus.add(upload);
                    menus.add(pcUpload);
                    menus.add(newDir);
                }
                // Resources cannot be created in folders shared to the user or in mirror mode
                // (isMirror == 1).
                if (!DalneTiaFileUtils.isSharedToMe(currentFolder)&&mirrorConfig.getIsMirror()!=1) {
                    menus.add(createResource);
                }
                if (!fileList.isEmpty()) {
                    if (DalneTiaFileUtils.isSharedToMe(currentFolder) || DalneTiaFileUtils.isInShareFolder(currentFolder)) {
                        // Inside shared folders, batch editing is offered only on page index 1 or
                        // to the folder's creator.
                        if (pageIndex == 1 || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getCreator())) {
                            menus.add(batchEdit);
                        }
                    } else {
                        menus.add(batchEdit);
                        menus.add(downloadCenter);
                        menus.add(recycleStation);
                    }
                    if (currentFolder != null) {
                        menus.add(personalAddRecent);
                    }
                }
                if (DalneTiaFileUtils.isShareRoot(currentFolder) && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getOwner())) {
                    menus.add(share);
                }
                // On page index 1 the share entry is always present, and the contains check stops
                // it being added twice when the owner rule above already added it.
                if (pageIndex == 1 && !menus.contains(share)) {
                    menus.add(share);
                }
                // This is only for the personal root list, where rootFolder is still null; the
                // contains check avoids listing "add recent" twice.
                if (rootFolder == null && !fileList.isEmpty() && !DalneTiaFileUtils.isSharedToMe(currentFolder)) {
                    if (!menus.contains(personalAddRecent)) {
                        menus.add(personalAddRecent);
                    }
                    menus.add(personalTransfer);
                }
                toolbar.showMenu(toolbar.getRightAction2(), menus,menuClickListener);
            }
        } else {
            List<String> menus = new ArrayList<>();
            // Without an auth record every upload and create entry is offered; with one, each pair
            // is gated on its flag being 1.
            if (userAuth != null) {
                if (userAuth.getUpload() == 1) {
                    menus.add(upload);
                    menus.add(pcUpload);
                    menus.add(personalUpload);
                }
                if (userAuth.getCreate() == 1) {
                    menus.add(newDir);
                }
            } else {
                menus.add(upload);
                menus.add(pcUpload);
                menus.add(personalUpload);
                menus.add(newDir);
            }
            // The auth-setting entry appears only at the unit root (resid "0") for a super admin.
            if (rootFolder != null && "0".equals(rootFolder.getResid()) && isSuperAdmin) {
                menus.add(masterAuth);
            }

            toolbar.showMenu(toolbar.getRightAction2(), menus,menuClickListener);
        }
    }


    /**
     * The instanceof test runs before the null checks, so a null dataSelector throws; any rule
     * type other than CloudSelectRules gives a limit of 10.
     */
    public final int getMaxSelectCount() {
        return dataSelector.getRules() instanceof CloudSelectRules ? dataSelector == null || dataSelector.getRules() == null ? 10 : dataSelector.getRules().getMaxCount() : 10;
    }

    public final void showSaveAllMenu() {
        String saveAll = getContext().getString(R.string.cloud_save_all);
        List<String> menus = new ArrayList<>();
        menus.add(saveAll);
        toolbar.showMenu(toolbar.getRightAction2(), menus,menuClickListener);
    }

    /**
     * Only folders are joined. The trailing comma is dropped only when the last item in the whole
     * list is a folder, so [folderA, folderB, file] gives "A,B," with a trailing comma.
     */
    public final String joinFolderResIds(List<DalneTiaFile1> files) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            DalneTiaFile1 file = files.get(i);
            if (!file.isIsfile()) {
                if (i == files.size() - 1) {
                    builder.append(file.getResid() + "");
                } else {
                    builder.append(file.getResid() + ",");
                }
            }
        }
        return builder.toString();
    }

    /**
     * The viewer gets only the images in fileList, so the start position is the clicked item's
     * index among images. For example, clicking the third image in a list that mixes in two other
     * files opens at index 2.
     */
    public final void previewImage(DalneTiaFile1 item) {
        ArrayList<TopicImage> images = new ArrayList<>();
        int position = 0;
        for (DalneTiaFile1 f : fileList) {
            if (DalneTiaFileUtils.isImage(f)) {
                TopicImage importantImage = new TopicImage();
                PreviewConfig config = new PreviewConfig();
                ImageObject imageObject = new ImageObject();
                config.setEdit(1);
                imageObject.setNeedLoadUrl(1);
                imageObject.setPreviewName(f.getName());
                imageObject.setObjectId(f.getObjectId());
                imageObject.setResId(f.getResid());
                importantImage.setImageObject(imageObject);
                config.setShowOpt(1);
                config.setJustShowOriginImg(1);
                importantImage.setConfig(config);
                importantImage.setImgUrl(f.getPreviewUrl());
                images.add(importantImage);
                // Matching is by objectId; if several images share an id, the last one wins.
                if (Objects.equals(item.getObjectId(), f.getObjectId())) {
                    position = images.indexOf(importantImage);
                }
            }
        }
        TopicImageViewerActivity.openFromContextNoFlag(getContext(), images, position, true);
    }

    public enum Category {
        all,
        image,             // 图片
        audio,             // 音频
        video,             // 视频
        doc,               // 文档
        ti,
        ppt,
        word,
        excel,
        pdf,
        epub,
        rar,
        installpackage,
        subject,
        mag,               // 报刊杂志
        newspaper,         // 报纸
        note,              // 笔记
        topic,             // 话题
        other;             // 其他

    }

    /**
     * Outside edit mode with CloudSelectRules this returns an empty list, which callers may treat
     * as no suffix restriction.
     */
    public final List<String> getSupportedSuffixes() {
        List<String> exp = new ArrayList<>();
        if(editMode==1&&dataSelector!=null&&dataSelector.getRules() instanceof CloudSelectRules){

            List<String> subscribeCloudSupportExt=((CloudSelectRules)dataSelector.getRules()).getSubscribeCloudSupportExp()==null?new ArrayList<>():((CloudSelectRules)dataSelector.getRules()).getSubscribeCloudSupportExp();
            // When the rules already hold a list, supContext is that same object, so addAll below
            // appends the subscribe suffixes into it on every call and they pile up.
            List<String> supContext=((CloudSelectRules)dataSelector.getRules()).getSupportExp()==null?new ArrayList<>():((CloudSelectRules)dataSelector.getRules()).getSupportExp();
            supContext=supContext==null?new ArrayList<>():supContext;
            if (subscribeCloudSupportExt!=null){
                supContext.addAll(subscribeCloudSupportExt);
            }
            return supContext;
        }
        return exp;
    }

    /**
     * Only the first entry with a matching resid is removed; the empty state is refreshed even
     * when nothing matched.
     */
    public final void removeFile(DalneTiaFile1 file) {
        Iterator<DalneTiaFile1> iterator = fileList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 item = iterator.next();
            if (StringUtils3.isEqual(file.getResid(), item.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyState();
    }

    /**
     * Paging is 100 items per page: a shorter page ends load-more, and a full page advances
     * currentPage for the next request.
     */
    public final void onListLoaded(CloudListResponse response) {
        try {
            if (response.getResult()) {
                // Only the first page clears the list and, at the root, asks for share owner info.
                if (currentPage == 1) {
                    fileList.clear();
                    if (currentFolder == null) {
                        loadShareOwnerInfo();
                    }
                }
                List<DalneTiaFile1> files = response.getData();
                // On the first root load a synthetic root folder is built from curDir and put at
                // the head of the list.
                if (currentFolder == null && rootFolder == null) {
                    createRootFolder(response.getCurDir());
                    rootFolder.setShareInfo(response.getShareInfo());
                    fileList.add(rootFolder); // 文件列表：添加当前目录
                } else {
                    if (currentFolder != null) {
                        currentFolder.setShareInfo(response.getShareInfo());
                    }
                }
                for (DalneTiaFile1 file : files) {
                    // Each file's parentPath holds a JSON object with only its own objectId, not
                    // the parent's.
                    JSONObject object = new JSONObject();
                    object.put("objectId", file.getObjectId());
                    if (currentFolder == null) {
                        file.setParentPath(object.toString());
                        file.setParent(rootFolder);
                    } else {
                        file.setParentPath(object.toString());
                        file.setParent(currentFolder);
                    }

                    // Mirror mode stamps every file with the mirror fid and config, so later calls
                    // on the file go to the mirror.
                    if (mirrorMode == 1) {
                        file.setIsMirror(1);
                        file.setFid(mirrorConfig.getFid());
                        file.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                    } else {
                        file.setIsMirror(0);
                    }
                }
                // The page-size check uses the raw count before deduplication and suffix
                // filtering, so a full page that gets filtered down still asks for more.
                if (files.size() < 100) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    currentPage++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }

                removeDuplicateFiles(files);
                filterBySuffix(files);
                fileList.addAll(files); // 列表添加文件内容
                adapter.notifyDataSetChanged();
                onFileListChanged();
                loadResourceInfo();
                updateEmptyState();
                updateToolbar();
            } else {
                handleListError(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The search bar is hidden for global search (20497), for the share list (20498) and in the
     * recycle bin, whether or not the list is empty.
     */
    public final void updateEmptyState() {
        updateLoadMoreFooter();
        updateToolbar();
        emptyView.setVisibility(View.GONE);
        if (fileList == null || fileList.isEmpty()) {
            // 全局搜索(20497)和分享列表(20498)不显示搜索栏
            if (comeFrom == 20497 || comeFrom == 20498) {
                searchBar.hide();
            } else {
                if (isRecycleBin(currentFolder)) {
                    searchBar.hide();
                } else {
                    searchBar.show();
                }
            }
            // In edit mode an empty list shows contentView instead of the empty tip.
            if(editMode==1){
                contentView.setVisibility(View.VISIBLE);
            }else{
                emptyView2.setVisibility(View.VISIBLE);

                if (comeFrom == 20497) {
                    // 云盘全局搜索，无搜索内容
                    titleView.setText(R.string.search_none);
                } else if (comeFrom == 20498
                        || isRecycleBin(currentFolder)) {
                    // 空共享文件，或空回收站：提示暂无共享文件
                    titleView.setText(R.string.no_share_file_tip);
                } else {
                    // The no-permission tip appears only when the auth record denies both open and
                    // create.
                    if (userAuth != null && userAuth.getOpen() == 0 && userAuth.getCreate() == 0) {
                        titleView.setText(R.string.no_auth_cloud_file_tip);
                    } else {
                        titleView.setText(R.string.no_cloud_file_tip);
                    }
                }
            }
        } else {
            if (comeFrom == 20497 || comeFrom == 20498) {
                searchBar.hide();
            } else {
                if (isRecycleBin(currentFolder)) {
                    searchBar.hide();
                } else {
                    searchBar.show();
                }
            }
            contentView.setVisibility(View.GONE);
            emptyView2.setVisibility(View.GONE);
        }
    }

    /**
     * The search paging counter is pageNum, kept apart from currentPage and listPage so that
     * browsing, searching and the share list each page on their own.
     */
    public final void onSearchLoaded(CloudListResponse response) {
        if (response.getResult()) {
            List<DalneTiaFile1> files = response.getData();
            if (pageNum == 1) {
                fileList.clear();
            }

            if (files.size() < 100) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageNum++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            removeDuplicateFiles(files);
            filterBySuffix(files);
            fileList.addAll(files); // 列表添加文件内容
            adapter.notifyDataSetChanged();
            loadResourceInfo();
            updateEmptyState();
        } else {
            CxToast.makeText(getContext(), response.getMsg()).show();
        }
    }

    public final void checkShareExpired() {

        try {
            // The try block also absorbs nulls from a missing share info or rw; the refresh runs
            // only outside shared folders and after the share end time has passed.
            if (!DalneTiaFileUtils.isInShareFolder(currentFolder) && System.currentTimeMillis() > currentFolder.getShareInfo().getRw().getEndTime()) {
                ResponseConverter<DalneTiaFile1> converter = new ResponseConverter<DalneTiaFile1>() {
                    @Override
                    public DalneTiaFile1 convert(ResponseBody body) throws IOException {
                        DalneTiaFile1 response = CloudFragment.parseFolder(CloudFragment.this, body.string());
                        return response;
                    }
                };

                DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder()
                        .addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                        .converter(converter)
                        .baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                        .create(DalneTiaApi.class);
                dalneTiaApi.loadShareFolder(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getShareid())
                        .observe(this, new Observer<Resource2<DalneTiaFile1>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<DalneTiaFile1> ar) {
                                // The loading view is shown only for page 1 of the folder list;
                                // later pages rely on the load-more footer.
                                if (ar.isLoading()) {
                                    // show loading
                                    if (CloudFragment.getCurrentPage(CloudFragment.this) == 1) {
                                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                                    } else {
                                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                                    }
                                } else if (ar.isSuccess()) {
                                    Object data = ar.data;
                                    if (data != null) {
                                        CloudFragment.setCurrentFolder(CloudFragment.this, (DalneTiaFile1) data);
                                    }
                                } else {
                                    ar.isError();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This is O(n·m) by resid and updates every list entry that matches, not just the first.
     */
    public final void updateDurations(List<DalneTiaFile1> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        for (DalneTiaFile1 f : files) {
            for (DalneTiaFile1 file : fileList) {
                if (Objects.equals(f.getResid(), file.getResid())) {
                    file.setDuration(f.getDuration());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void updateToolbar() {
        if (editMode == 0) {
            if (isRecycleBin(currentFolder)) {
                // 回收站页面：隐藏“...”，展示“列表/网格”
                toolbar.getRightAction2().setVisibility(View.GONE);
                if (actionMode == 0) {
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_list_2_grid, 0, 0, 0);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                } else if (actionMode == 1) {
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_grid_2_list, 0, 0, 0);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            } else {
                if (isNotUnitCloud()) {
                    updateToolbarActions();
                    if (currentFolder == null) {
                        // 根目录
                        updateTitleDrawable(0);
                        toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                        toolbar.getRightAction2().setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        if (comeFrom != 20498) {
                            toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                            toolbar.getRightAction2().setVisibility(View.VISIBLE);
                            if (actionMode == 0) {
                                toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_list_2_grid, 0, 0, 0);
                                toolbar.getRightAction().setVisibility(View.VISIBLE);
                            } else if (actionMode == 1) {
                                toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.cloud_icon_grid_2_list, 0, 0, 0);
                                toolbar.getRightAction().setVisibility(View.VISIBLE);
                            }
                        } else {
                            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
                            toolbar.getRightAction().setVisibility(View.VISIBLE);

                            toolbar.getRightAction2().setVisibility(View.VISIBLE);
                            toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                            if (fileList != null && !fileList.isEmpty()) {

                                if ((currentFolder.getShareInfo() != null && StringUtils3.isEqual(currentFolder.getShareInfo().getOwner(), AccountManager.getInstance().getAccount().getPuid()))) {
                                    toolbar.getRightAction2().setVisibility(View.GONE);
                                } else {
                                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    toolbar.setOnActionClickListener(actionClickListener);
                } else {
                    toolbar.getRightAction2().setActionIcon(toolbar.getIconMore());
                    toolbar.getRightAction().setVisibility(View.GONE);
                    toolbar.setOnActionClickListener(actionClickListener);
                    if (userAuth != null) {
                        // Here && binds tighter than ||, so the menu shows when the user may both
                        // open and upload, or may create at all.
                        if (userAuth.getOpen() != 0 && userAuth.getUpload() != 0 || userAuth.getCreate() != 0) {
                            toolbar.getRightAction2().setVisibility(View.VISIBLE);
                        } else {
                            toolbar.getRightAction2().setVisibility(View.GONE);
                        }
                    } else {
                        toolbar.getRightAction2().setVisibility(View.GONE);
                    }
                }

            }

        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // The isAdded guard keeps getString and getResources from running on a detached
            // fragment.
            if (CloudFragment.this.isAdded()) {
                if (getSelectedItems().isEmpty()) {
                    toolbar.getRightAction2().setText(getString(R.string.comment_ok));
                    toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.normal_gray));
                } else {
                    // The confirm label carries the selection count, such as "OK(3)", and turns
                    // blue once anything is selected.
                    toolbar.getRightAction2().setText(getString(R.string.comment_ok) + "(" + getSelectedItems().size() + ")");
                    toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.blue_0099ff));
                }
                toolbar.setOnActionClickListener(actionClickListener);
            }
        }

    }

    /**
     * The share list pages with listPage, using the same 100-item page rule.
     */
    public final void onShareLoaded(CloudListResponse response) {
        if (response.getResult()) {
            List<DalneTiaFile1> files = response.getData();
            if (listPage == 1) {
                fileList.clear();
            }
            if (files.size() < 100) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                listPage++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }

            removeDuplicateFiles(files);
            filterBySuffix(files);
            fileList.addAll(files);
            adapter.notifyDataSetChanged();
            loadResourceInfo();
            updateEmptyState();
            updateToolbar();
        } else {
            handleListError(response);
        }
    }


    public final void refreshList() {
        loadData(true);
    }

    public final boolean containsSuffix(List<String> exps, String suffix) {
        for (String item : exps) {
            if (Objects.equals(suffix, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Despite its name, this removes the file from the selection. The comparator returns 0 only
     * for DalneTiaFile1 objects with equal resid and 1 otherwise, so it works only as an equality
     * test.
     */
    public final void selectItem(DalneTiaFile1 file) {
        dataSelector.removeItem(file, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof DalneTiaFile1 && o2 instanceof DalneTiaFile1) {
                    if (!Objects.equals(((DalneTiaFile1) o1).getResid(), ((DalneTiaFile1) o2).getResid())) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            }
        });
    }

    public final boolean containsRecycleBin(List<DalneTiaFile1> list) {
        for (DalneTiaFile1 file : list) {
            // The resid "-1000" marks the recycle bin, the same value isRecycleBin checks.
            if ("-1000".equals(file.getResid())) {
                return true;
            }
        }
        return false;
    }


    public final void showActionMenu() {
        if (editMode == 1) {
            List<Object> items = getSelectedItems();
            if (items.isEmpty()) {
                return;
            }
            List<DalneTiaFile1> files = new ArrayList<>();
            for (Object object : items) {
                if (object instanceof DalneTiaFile1 && !((DalneTiaFile1) object).isIsfile()) {
                    files.add((DalneTiaFile1) object);
                }
            }
            // If any selected item is a folder, the folders' share info is requested before
            // anything is submitted; a selection of files only is submitted directly.
            if (!files.isEmpty()) {
                requestFolderShare(files);
            } else {
                submitSelection();
            }
        } else {
            if (comeFrom == 20498) {
                showSaveAllMenu();
            } else {
                showUploadMenu();
            }
        }
    }


    public final void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        // The footer is added before it is set as the load-more view, and the same listener is
        // wired to both footer and list.
        recyclerView.b(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.reset();
    }


    public final boolean isRecycleBin(DalneTiaFile1 folder) {
        return folder != null && StringUtils3.isEqual("-1000", folder.getResid());
    }
}
