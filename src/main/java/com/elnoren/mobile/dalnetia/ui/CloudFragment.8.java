package com.elnoren.mobile.dalnetia.ui;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.android.common.utils.StringUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.library.app.IntentProvider;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.dalnetia.EmptyPlaceholder;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.downloadspecial.ui.SelectSubChapterActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;
import app.util4.SpUtils;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.MirrorUtil;
import app.json.JsonUtils;
import network.ResponseConverter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloudlog.CloudLogReporter;

@NBSInstrumented
public class CloudFragment extends BaseFragment {

    public static final int PICK_REQUEST_CODE = 0x9089;
    public static final String CLOUD_DISK_PREFIX = "cloud_belrafen_";
    //来自个人云
    public static final int COME_FROM_PERSONAL_CLOUD = 0x5011;

    public String extraInfo;
    public TextView titleView;
    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public CloudListAdapter adapter;
    public View contentView;
    public View loadingView;
    public View emptyView;
    public DalneTiaFile1 rootFolder;
    public DalneTiaFile1 currentFolder;
    public List<DalneTiaFile1> fileList = new ArrayList<>();

    /**
     * The cloud type is kept as the enum ordinal, so reordering CLOUD_TYPE would change the
     * meaning of stored and passed values.
     */
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    public MirrorConfig mirrorConfig;
    public String fid;
    public int comeFrom;

    public int titleClickAble = 0;
    public int folderEnable = 0;
    public int actionMode = 0;
    public int editMode;
    /**
     * Paging starts at 1.
     */
    public int pageNum = 1;

    public LoadMoreFooter loadMoreFooter;
    public DataSelector<Object> dataSelector;
    public boolean isSuperAdmin = false;
       
    public final void shareFileToShareFolder(DalneTiaFile1 dalneTiaFile) {
        try {
            String resid;
            // Inside a shared folder, the share id comes from that folder; otherwise it comes from
            // the file's own share info, which must then be non-null or the catch below swallows
            // the exception.
            if (currentFolder != null && currentFolder.getShareInfo() != null) {
                resid = currentFolder.getShareInfo().getRw().getShareid();
            } else {
                resid = dalneTiaFile.getShareInfo().getRw().getShareid();
            }
            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody body) throws IOException {
                            String res = body.string();
                            return CloudFragment.parseBaseResponse(CloudFragment.this, res);
                        }
                    }).baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).deleteShareResources(AccountManager.getInstance().getAccount().getPuid(), resid, dalneTiaFile.getResid()).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                    // While the request is loading the spinner is hidden, unlike deleteFile3,
                    // which shows it.
                    if (response.isLoading()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    } else if (response.isSuccess()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        CloudBaseResponse data = response.data;
                        // The item is removed locally only when the server reports success; a
                        // failed result leaves the list unchanged.
                        if (null != data && data.getResult()) {
                            CloudFragment.deleteFile(CloudFragment.this, dalneTiaFile);
                        }
                    } else {
                        if (response.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadUserAuth() {
        // User roles apply only inside a shared folder, so there is nothing to load at the root or
        // in ordinary folders.
        if (currentFolder == null || currentFolder.getShareInfo() == null) {
            return;
        }

        // Requests from this source never ask for the role.
        if (comeFrom == 20498) {
            return;
        }
        RetrofitProvider.createRetrofitBuilder().setConverter(new ResponseConverter<CloudUserAuthResponse>() {
            @Override
            public CloudUserAuthResponse convert(ResponseBody body) throws IOException {
                String res = body.string();
                CloudUserAuthResponse authResponse = JsonUtils.fromJson(res, CloudUserAuthResponse.class);
                return authResponse;
            }
        }).addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).getShareFolderUserRole(AccountManager.getInstance().getAccount().getPuid(), currentFolder.getShareInfo().getShareid()).observe(this, new Observer<Resource2<CloudUserAuthResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUserAuthResponse> apiResponse) {
                handleUserAuthState(apiResponse);
            }
        });
    }

    public final void loadShareOwnerInfo() {
        Map<String, ContactPersonInfo> ownerInfoHashMap = new HashMap<>();
        // Owner names are fetched only for shared folders whose owner the adapter does not know
        // yet, to avoid repeat lookups.
        for (final DalneTiaFile1 dalneTiaFile : fileList) {
            if (!dalneTiaFile.isIsfile() && dalneTiaFile.getShareInfo() != null) {
                if (CommonUtils2.isNotBlank(dalneTiaFile.getShareInfo().getOwner())) {
                    String key = dalneTiaFile.getShareInfo().getOwner();
                    if (!adapter.getOwnerMap().containsKey(key)) {
                        UserLoadManager.getInstance(getContext()).loadPersonByPuid(dalneTiaFile.getShareInfo().getOwner(), new UserLoadManager.PersonLoadListener() {
                            @Override
                            public void onNotFound() {

                            }

                            @Override
                            public void onFound(ContactPersonInfo personInfo) {
                                // Every found owner is added to one map, and the whole map
                                // replaces the adapter's, so results from earlier callbacks are
                                // kept.
                                ownerInfoHashMap.put(dalneTiaFile.getShareInfo().getOwner(), personInfo);
                                CloudFragment.getAdapter(CloudFragment.this).setOwnerMap(ownerInfoHashMap);
                                CloudFragment.getAdapter(CloudFragment.this).notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    public final void unshareFile2(DalneTiaFile1 dalneTiaFile) {
        try {
            String resid;
            // Without share info, an empty share id is sent to the server.
            if (dalneTiaFile.getShareInfo() != null) {
                resid = dalneTiaFile.getShareInfo().getRw().getShareid();
            } else {
                resid = "";
            }

            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody body) throws IOException {
                            String res = body.string();
                            return CloudFragment.parseBaseResponse(CloudFragment.this, res);
                        }
                    }).baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).removeJoinedShares(AccountManager.getInstance().getAccount().getPuid(), resid).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                    if (response.isLoading()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    } else if (response.isSuccess()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        CloudBaseResponse data = response.data;
                        if (null != data && data.getResult()) {
                            CloudFragment.deleteFile(CloudFragment.this, dalneTiaFile);
                        }
                    } else {
                        if (response.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void moveFile(DalneTiaFile1 dalneTiaFile) {
        // This event is logged only for the unit cloud.
        if (!isNotUnitCloud()) {
            CloudLogReporter.logEvent6024();
        }
        //复制、移动
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<DalneTiaFile1> dalneTiaFileArrayList = new ArrayList<>();
        dalneTiaFileArrayList.add(dalneTiaFile);
        bundle.putParcelableArrayList("moveList", dalneTiaFileArrayList);

        // From the personal cloud the file's own parent is the source folder, because the list may
        // hold files from several folders.
        if (comeFrom == COME_FROM_PERSONAL_CLOUD) {
            //来自个人云时
            intent.putExtra("parentItem", dalneTiaFile.getParentFolder());
        } else if (currentFolder == null) {
            intent.putExtra("parentItem", rootFolder);
        } else {
            intent.putExtra("parentItem", currentFolder);
        }
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        intent.putExtra("mode", editMode);
        intent.putExtras(bundle);
        // The request code marks the move or copy result when it comes back in onActivityResult.
        startActivityForResult(intent, 20629);
    }

    public final void insertUploadedFiles(ArrayList<DalneTiaFile1> uploadFiles) {
        int firstFileIndex = getFirstFileIndex();
        // A result of -1 means there is no valid insert point, and the uploaded files are not
        // added locally at all.
        if (firstFileIndex == -1) {
            return;
        }
        // Uploaded files go in at the first file position, so folders listed ahead of files stay
        // on top.
        fileList.addAll(firstFileIndex, uploadFiles);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Subscribe
    public void refreshCloudAction(EmptyPlaceholder emptyPlaceholder) {
        // The layout mode is stored per account, so each user keeps their own list or grid choice;
        // 0 is used when nothing is stored.
        actionMode = SpUtils.getInt(getContext(), CLOUD_DISK_PREFIX, "action_mode_" + AccountManager.getInstance().getAccount().getPuid(), 0);
        applyLayoutMode();
    }

    @Subscribe
    public void refreshCloudList(DalneTiaRefreshEvent event) {
        loadData(true);
    }

    @Subscribe
    public void refreshEditFile(DalneTiaRefreshEvent editFileEvent) {
        DalneTiaFile1 dalneTiaFile = editFileEvent.getEditFile();
        if (dalneTiaFile != null) {
            renameFileInList(dalneTiaFile);
        }
    }

    public final void deleteFile3(DalneTiaFile1 dalneTiaFile2) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String res = body.string();
                        return CloudFragment.parseBaseResponse(CloudFragment.this, res);
                    }
                }).baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class).deleteSarepanResources(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile2.getResid(), fid).observe(this, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> response) {
                if (response.isLoading()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    CloudBaseResponse data = response.data;
                    if (null != data && data.getResult()) {
                        CloudFragment.deleteFile(CloudFragment.this, dalneTiaFile2);
                    }
                } else {
                    if (response.isError()) {
                        CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public final boolean needOriginalData() {
        boolean needOriginalData = false;
        // Original data is requested only in select mode and only when the selector's rules ask
        // for it with the value 1.
        if (editMode == 1) {
            if (dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
                int needOriginalData1 = ((CloudSelectRules) dataSelector.getRules()).getNeedOriginalData();
                needOriginalData = needOriginalData1 == 1;
            }
        }
        return needOriginalData;
    }

    public final void uploadFiles(List<Uri> uris) {
        ArrayList<Uri> uriList = new ArrayList<>(uris);
        UploadParams uploadParams = new UploadParams();
        uploadParams.setYunPanType(cloudType);
        uploadParams.setFid(fid);
        uploadParams.setMirrorConfig(mirrorConfig);
        if (currentFolder != null) {
            uploadParams.setFolderId(currentFolder.getResid());
            if (currentFolder.getShareInfo() != null) {
                // Uploading into a shared folder uses mode 3 together with the share id;
                // everywhere else mode 0 is used.
                uploadParams.setMode(3);
                uploadParams.setShareId(currentFolder.getShareInfo().getShareid());
            } else {
                uploadParams.setMode(0);
            }
        } else {
            uploadParams.setMode(0);
            // At the root the upload goes to the root folder's resid.
            uploadParams.setFolderId(rootFolder.getResid());
        }
        startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), uriList, uploadParams), 20741);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The monitoring session is told first, then the normal visibility handling runs.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void openSearch() {
        if (isNotUnitCloud()) {
            CloudLogReporter.logEvent6007();
        } else {
            CloudLogReporter.logEvent6023();
        }
        Intent intent = new Intent(getContext(), CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", currentFolder);
        // Search always opens with the personal-cloud source, whatever this fragment's own
        // comeFrom value is.
        bundle.putInt("comeFrom", COME_FROM_PERSONAL_CLOUD);
        bundle.putInt("editMode", editMode);
        bundle.putString("fid", fid);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putInt("yunPanType", cloudType);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        intent.putExtras(bundle);
        // In select mode the search screen is wrapped by the data selector, so any picks it makes
        // go back through the same selector.
        if (editMode == 1) {
            startActivityForResult(DataSelector.createIntent(new IntentProvider() {
                @Override
                public Intent getIntent() {
                    return intent;
                }
            }, dataSelector), 20630);
        } else {
            startActivityForResult(intent, 20630);
        }
    }

    public final void uploadUri(Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        uploadFiles(uris);
    }

    public final void openEditActivity(DalneTiaFile1 editFile, int mode, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("folder", currentFolder);
        if (editFile != null && currentFolder != null) {
            // The edited item takes on the current folder's share info, so the edit request goes
            // to the share and not to the plain folder.
            editFile.setShareInfo(currentFolder.getShareInfo());
        }
        intent.putExtra("editItem", editFile);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("fid", fid);
        intent.putExtra("mode", mode);
        intent.putExtra("mirrorConfig", mirrorConfig);
        startActivityForResult(intent, requestCode);
    }

    public final void updateLoadMoreFooter() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            // Both results are ignored; the footer check below counts header and footer rows
            // through adapter.getItemCount().
            recyclerView.getFooterCount();
            recyclerView.getHeaderCount();

            // 如果充满屏幕每次移动超过一页的条数就让他显示加载更多
            if ((adapter.getItemCount() - 1) > (lastVisibleItem - firstVisibleItem) && lastVisibleItem > 1) {
                loadMoreFooter.showFootView();
            } else {
                loadMoreFooter.hideFootView();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        }
    }

    /**
     * 去重，过滤重复文件
     *
     * @param selectedList 上游返回的选择数据
     */
    public final void removeDuplicateFiles(List<DalneTiaFile1> selectedList) {
        Iterator<DalneTiaFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 next = iterator.next();
            // A folder picked while inside a shared folder inherits that folder's share info, so
            // later calls treat it as part of the share; files keep their own.
            if (!next.isIsfile() && currentFolder != null && currentFolder.getShareInfo() != null) {
                next.setShareInfo(currentFolder.getShareInfo());
            }

            for (DalneTiaFile1 dalneTiaFile : fileList) {
                // Any entry whose resid already appears in the current list is dropped, so
                // re-selecting an item already shown never adds a second row. Two null resids also
                // count as equal here.
                if (StringUtils3.isEqual(dalneTiaFile.getResid(), next.getResid())) {
                    // Removal goes through the iterator so the outer loop stays valid. The inner
                    // loop does not stop after a hit, so a resid listed twice in fileList reaches
                    // this line twice for the same element.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 打开选择章节页面
     */
    public final void openSelectSubChapter(Resource resource) {
        String resid = resource.getKey();
        String content = resource.getContent();
        String optString;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // If the content is not valid JSON, the title falls back to an empty string.
            optString = jsonObject.optString("appname");
        } catch (JSONException e) {
            e.printStackTrace();
            optString = "";
        }
        // Empty content overrides any parsed title with the default chapter-picker title.
        if (StringUtils3.isEmpty(content)) {
            optString = "选择章节";
        }
        String specialId = resource.getId();
        // A key such as "x_123" yields special id "123". Without an underscore the resource's own
        // id is kept.
        String[] arr = resid.split("_");
        if (CommonUtils2.allNotEmpty(arr) && arr.length > 1) {
            specialId = arr[1];
        }

        Intent intent = new Intent(getActivity(), SelectSubChapterActivity.class);
        Bundle intentBundle = new Bundle();
        intentBundle.putInt("from", 1);
        intentBundle.putString("specialId", specialId);
        intentBundle.putString("selector_id", dataSelector.getSelectorId());
        intentBundle.putString("title", optString);
        intentBundle.putString("item", content);
        // The chapter picker follows the same selection limit as this screen.
        intentBundle.putInt("maxCount", getMaxSelectCount());
        intent.putExtras(intentBundle);

        startActivityForResult(intent, 20740);
    }

    /**
     * 按支持的后缀过滤所选文件
     */
    public final void filterBySuffix(List<DalneTiaFile1> selectedList) {
        if (dataSelector == null) {
            // 无后缀限制
            return;
        }
        List<String> subscribeCloudSupportExp;
        // A null rule set and an empty allowed list both mean no restriction, so every selected
        // item is kept.
        if ((CloudSelectRules) dataSelector.getRules() == null) {
            subscribeCloudSupportExp = new ArrayList<>();
        } else {
            subscribeCloudSupportExp = ((CloudSelectRules) dataSelector.getRules()).getSubscribeCloudSupportExp();
        }
        if (subscribeCloudSupportExp == null || subscribeCloudSupportExp.isEmpty()) {
            // 无后缀限制
            return;
        }
        Iterator<DalneTiaFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            DalneTiaFile1 next = iterator.next();
            // Folders are never filtered by suffix; only files must match the allowed list.
            if (!next.isIsfile()) {
                continue;
            }
            String suffix = next.getSuffix();
            if (StringUtils.isEmpty(suffix)) {
                //如果没有得到后缀，就从文件名中取
                String dalneTiaFileName = next.getName();
                if (!StringUtils3.isEmpty(dalneTiaFileName)) {
                    // With no dot, lastIndexOf returns -1 and the whole name becomes the suffix.
                    // Example: "report.final.pdf" gives "pdf", while "README" gives "README".
                    suffix = dalneTiaFileName.substring(dalneTiaFileName.lastIndexOf(".")
                            + 1, dalneTiaFileName.length());  //后缀名
                }
            }
            boolean containsSuffix = containsSuffix(subscribeCloudSupportExp, suffix);
            if (!containsSuffix) {
                // 如果后缀不存在，则删除
                iterator.remove();
            }
        }
    }
    
    public final void openAuthUsers() {
        UnitCloudAuthUsersActivity.Params params = new UnitCloudAuthUsersActivity.Params();
        // At the root, with no current folder, the root folder is used instead.
        DalneTiaFile1 actionFolder = currentFolder == null ? rootFolder : currentFolder;
        params.setFolder(actionFolder)
                .setFid(fid)
                .setMirrorConfig(mirrorConfig);
        UnitCloudAuthUsersActivity.start(this, params);
    }

    public final String buildFileJson() {
        JSONArray jsonArray = new JSONArray();
        for (int j = 0; j < fileList.size(); j++) {
            DalneTiaFile1 sourceFile = fileList.get(j);
            JSONObject jsonObject = new JSONObject();
            if (DalneTiaFileUtils.isVideoCloudFile(sourceFile) || DalneTiaFileUtils.isAudioCloudFile(sourceFile)) {
                // Only audio and video with a missing duration, zero or less, are collected, so
                // the server can be asked to fill it in.
                if (sourceFile.getDuration() <= 0) {
                    //如果时长小于等于0，就需要刷新获取接口，此处已存储起来
                    try {
                        jsonObject.put("resid", sourceFile.getResid());
                        jsonObject.put("fromPuid", sourceFile.getPuid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
            }
        }
        // When nothing needs a duration, an empty string is returned instead of "[]".
        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        }
        return "";
    }

    public final void openCategoryList(String type) {
        String category = mapCategoryType(type);
        final Intent intent = new Intent(getContext(), CloudCategoryListActivity.class);
        intent.putExtra("editMode", editMode);
        intent.putExtra("type", category);
        intent.putExtra("yunPanType", cloudType);
        intent.putExtra("folderEnable", folderEnable);
        intent.putExtra("titleClickAble", titleClickAble);
        intent.putExtra("mirrorConfig", mirrorConfig);
        intent.putExtra("fid", fid);
        intent.putExtra("isSuperAdmin", isSuperAdmin);
        if (currentFolder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", currentFolder);
        }
        if (editMode == 1) {
            startActivityForResult(DataSelector.createIntent(new IntentProvider() {
                @Override
                public Intent getIntent() {
                    return intent;
                }
            }, dataSelector), 20736);
        } else {
            startActivityForResult(intent, 20736);
        }
    }

    public final ArrayList<DalneTiaFile1> getNonSpecialFiles() {
        ArrayList<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
        for (DalneTiaFile1 fileSource : fileList) {
            // These two resids are reserved entries rather than real files, so they are left out
            // of the copy.
            if (StringUtils3.isEqual("-2000", fileSource.getResid()) || "-1000".equals(fileSource.getResid())) {
                // 跳过特殊 resid 的条目
                continue;
            }
            dalneTiaFiles.add(fileSource);
        }
        return dalneTiaFiles;
    }

    public final void openFile2(DalneTiaFile1 dalneTiaFile) {
        if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
            openFile(dalneTiaFile);
        } else if (DalneTiaFileUtils.isCollectClass(dalneTiaFile)) {
            Resource resource = JsonUtils.fromJson(dalneTiaFile.getExtinfo(), Resource.class);
            new ResourceOpener().open(getContext(), this, resource);
        } else if (DalneTiaFileUtils.isImageCloudFile(dalneTiaFile)) {
            previewImage(dalneTiaFile);
        } else {
            CloudLogReporter.logEvent6016();
            Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
            // The detail screen is told whether it came from a shared read-write folder or from
            // another non-unit cloud; the unit cloud adds no "from" extra.
            if (DalneTiaFileUtils.isSharedRwFolder(currentFolder)) {
                intent.putExtra("from", 13108);
            } else {
                if (isNotUnitCloud()) {
                    intent.putExtra("from", 13109);
                }
            }
            intent.putExtra("yunPanType", cloudType);
            // For personal-cloud results, the parent's resid is set as the file's folder id before
            // the detail screen opens.
            if (comeFrom == COME_FROM_PERSONAL_CLOUD && dalneTiaFile.getParentFolder() != null) {
                dalneTiaFile.setCfid(dalneTiaFile.getParentFolder().getResid());
            }
            intent.putExtra("cloudFile", dalneTiaFile);
            startActivity(intent);
        }
    }

    public final List<String> getSubscribeSupportList() {
        List<String> subscribeSupportExp;
        if (editMode == 1) {
            if (dataSelector != null && dataSelector.getRules() instanceof CloudSelectRules) {
                // This null check can never succeed, because the instanceof test above already
                // rules out null.
                if ((CloudSelectRules) dataSelector.getRules() == null) {
                    subscribeSupportExp = new ArrayList<>();
                } else {
                    subscribeSupportExp = ((CloudSelectRules) dataSelector.getRules()).getSubscribeSupportExp();
                }
                // When the rules name no allowed types, the default category ids are used.
                if (subscribeSupportExp == null) {
                    subscribeSupportExp = getCloudCataIds();
                }
            } else {
                subscribeSupportExp = getCloudCataIds();
            }
        } else {
            subscribeSupportExp = getCloudCataIds();
        }

        return subscribeSupportExp;
    }

    public final void openFolder(DalneTiaFile1 folder) {
        if (isRecycleBin(folder)) {
            CloudLogReporter.logEvent6008();
        }
        Bundle bundle = new Bundle();
        // Child folders inherit the share info, so the share context carries down as the user
        // opens nested folders.
        if (currentFolder != null && currentFolder.getShareInfo() != null) {
            folder.setShareInfo(currentFolder.getShareInfo());
        }
        bundle.putParcelable("folder", folder);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", comeFrom);
        bundle.putParcelable("mirrorConfig", mirrorConfig);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickAble);
        bundle.putInt("yunPanType", cloudType);
        bundle.putString("fid", fid);
        bundle.putBoolean("isSuperAdmin", isSuperAdmin);
        // Each folder level is its own fragment on the parent hub's stack, so going back returns
        // to the folder before it.
        CloudFragment baseFragment = new CloudFragment();
        baseFragment.setArguments(bundle);
        // The cast assumes this fragment always lives inside a HubFragment.
        HubFragment hubFragment = (HubFragment) getParentFragment();
        hubFragment.addFragmentWithAnimation(baseFragment, false, true);
    }

    public enum Category {
        all,
        image,
        audio,
        video,
        doc,
        ti,
        ppt,
        word,
        excel,
        pdf,
        epub,
        rar,
        installpackage,
        subject,
        mag,
        newspaper,
        note,
        topic,
        other
    }

    /**
     * Bundles and upload parameters carry these values as ordinals, so new entries must be added
     * at the end.
     */
    public enum CLOUD_TYPE {
        //个人云盘
        TYPE_PERSONAL_CLOUD,
        //单位云盘
        TYPE_UNIT_CLOUD,
        //单位共享文件夹
        TYPE_SHARE_FOLDER,
        //镜像个人云
        TYPE_MIRROR_PERSONAL_CLOUD
    }

}
