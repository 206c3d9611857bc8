package com.elnoren.mobile.dalnetia.ui;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.files.Result;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;

import app.util4.SpUtils;

import app.net2.Resource2;

import app.dalnetia.DalneTiaApi;

import app.dalnetia.MirrorTokenInterceptor;

import network.ResponseConverter;

import app.json.JsonUtils;

import app.mirror.MirrorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.cloudlog.CloudLogReporter;

import com.yanzhenjie.recyclerview.SwipeMenu;

/**
 * Fragment that lists one folder of a cloud disk (personal, unit, share folder or mirror) and
 * handles paging, deletion, upload results and selection mode. One instance shows one folder; a
 * null currentFolder means the top-level list.
 */
@NBSInstrumented
public class CloudFragment extends BaseFragment {

    public enum CLOUD_TYPE {
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD,
        TYPE_SHARE_FOLDER,
        TYPE_MIRROR_PERSONAL_CLOUD
    }

    public static final int REQUEST_CODE_LIST_RESULT = 20628;
    public String searchKeyword;
    public DataSelector<Object> dataSelector; // 数据集
    public MirrorConfig mirrorConfig;
    public String fid;
    public String title;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public View emptyView;
    public SwipeBackLayout swipeBackLayout; // 滑动退出支持
    public LoadMoreFooter loadMoreFooter;
    public View contentView;
    public StiffSearchBar searchBar;
    public CToolbar toolbar;
    public CloudListAdapter adapter;
    public DalneTiaFile1 currentFolder;
    public DalneTiaFile1 rootFolder; // 根目录
    public int editMode; // 编辑模式
    public int comeFrom;
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    public Map<Integer, SwipeMenu> itemCache = new HashMap<>();
    public Handler handler = new Handler();
    public boolean isSuperAdmin = false;
    public boolean hasShareFolder = false;
    public int currentPage = 1;
    public int pageNum = 1;
    public int mirrorMode = 0;
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal(); // 个人云/机构云
    public int folderEnable = 0;
    public int titleClickAble = 0;
    public int actionMode = 0; // 操作模式
    public CloudListHubFragment.OnListChangedListener hubChangedListener = new CloudListHubFragment.OnListChangedListener() {
        @Override
        public void onChanged() {
            // When hosted by the search screen (comeFrom 20497), a hub change refreshes the search
            // results instead of this list. This casts getActivity() to CloudSearchActivity, so
            // 20497 must only be used inside that activity.
            if (CloudFragment.getComeFrom(CloudFragment.this) == 20497) {
                ((CloudSearchActivity) CloudFragment.this.getActivity()).refreshResult();
            } else {
                CloudFragment.this.notifyListChanged();
            }
        }
    };

    /**
     * 批量获取资料详情
     */
    public final void loadResourceInfo() {
        Map<String, String> params = new HashMap<>();
        String resArray = buildFileJson();
        if (CommonUtils2.isBlank(resArray)) {
            return;
        }
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("resArray", resArray);
        RetrofitProvider.createRetrofitBuilder()
                .converter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody value) throws IOException {
                        String responseStr = value.string();
                        return JsonUtils.fromJson(responseStr, CloudListResponse.class);
                    }
                })
                .interceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getResourceInfo(params)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {

                        // Loading state shows the spinner and returns. Success and error both hide
                        // it, and only a non-null body is shown.
                        if (apiResponse.isLoading()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                            return;
                        } else if (apiResponse.isSuccess()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                CloudFragment.showFiles(CloudFragment.this, apiResponse.data.getData());
                            }
                        } else if (apiResponse.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }

                    }
                });
    }

    public final void removeFile(DalneTiaFile1 dalneTiaFile) {
        if (isNotUnitCloud()) {
            removePersonalFile(dalneTiaFile);
        } else {
            CloudLogReporter.reportUnitCloudAction();
            removeUnitFile(dalneTiaFile);
        }
    }

    /**
     * Page 1 reloads from the root, which also refreshes auth and root data through getRootData.
     * Any later page re-requests only that page with the spinner allowed. The refresh flag is not
     * used.
     */
    public final void reload(boolean refresh) {
        CloudLogReporter.reportRefresh();
        int page = currentPage;
        if (page == 1) {
            getRootData(cloudType);
        } else {
            loadFilePage(page, true);
        }
    }

    /**
     * A newly edited file is inserted at the top rather than in server order, and the empty state
     * is re-evaluated because the list may have been empty.
     */
    public final void addEditedFile(DalneTiaFile1 editFile) {
        fileList.add(0, editFile);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * A file is deleted directly only when the current account owns it (same puid). Files owned by
     * others go through removeOtherFile, which splits shared files from normal ones.
     */
    public final void removePersonalFile(DalneTiaFile1 dalneTiaFile) {
        if (StringUtils3.isEqual(dalneTiaFile.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            RetrofitProvider.createRetrofitBuilder()
                    .interceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .converter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody value) throws IOException {
                            String responseStr = value.string();
                            return CloudFragment.parseBaseResponse(CloudFragment.this, responseStr);
                        }
                    })
                    .baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .create(DalneTiaApi.class)
                    .deleteResource(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getResid())
                    .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                            if (apiResponse.isLoading()) {
                                // Deletion keeps the spinner hidden even while loading. The row is
                                // removed only when the server reports result true.
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            } else if (apiResponse.isSuccess()) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                                if (apiResponse.data != null && apiResponse.data.getResult()) {
                                    CloudFragment.handleDeleteSuccess(CloudFragment.this, dalneTiaFile);
                                }
                            } else if (apiResponse.isError()) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            removeOtherFile(dalneTiaFile);
        }
    }

    public final void loadFilePage(int page, boolean showLoading) {
        DalneTiaFile1 folder = currentFolder;
        // "0" is the folder id sent for the top-level list, when no folder was passed in.
        String folderId = folder == null ? "0" : folder.getResid();
        RetrofitProvider.createRetrofitBuilder()
                .interceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .converter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody value) throws IOException {
                        String responseStr = value.string();
                        return CloudFragment.parseListResponse(CloudFragment.this, responseStr);
                    }
                })
                .baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class)
                .getFileList(AccountManager.getInstance().getAccount().getPuid(), folderId, page, 100, fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            // The full-screen spinner appears only for the first page and only
                            // when asked. Later pages rely on the load-more footer.
                            if (CloudFragment.getCurrentPage(CloudFragment.this) == 1 && showLoading) {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                            } else {
                                CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            }
                        } else if (apiResponse.isSuccess()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                // A response with result false shows the server message and leaves
                                // the list unchanged.
                                if (!apiResponse.data.getResult()) {
                                    CxToast.makeText(CloudFragment.this.getContext(), apiResponse.data.getMsg()).show();
                                } else {
                                    CloudFragment.handleListResponse(CloudFragment.this, apiResponse.data);
                                }
                            }
                        } else if (apiResponse.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            CloudFragment.handleListError(CloudFragment.this);
                        }
                    }
                });
    }

    public final void appendFiles(List<DalneTiaFile1> list) {
        try {
            DalneTiaFile1 folder = currentFolder;
            // On the first page at the top level, a root folder is created so every file has a
            // parent, and the selection state is reset.
            if (folder == null && rootFolder == null) {
                createRootFolder("");
                resetSelection();
            } else if (folder != null) {
                folder.setShareInfo(folder.getShareInfo());
            }
            // Each file records its objectId as a JSON parent path and links to the current
            // folder, or to the root when at the top level.
            for (DalneTiaFile1 file : list) {
                JSONObject object = new JSONObject();
                object.put("objectId", file.getObjectId());
                if (currentFolder == null) {
                    file.setParentPath(object.toString());
                    file.setParent(rootFolder);
                    continue;
                }
                file.setParentPath(object.toString());
                file.setParent(currentFolder);
            }
            // The page size requested in loadFilePage is 100. A page with fewer than 100 items is
            // treated as the last page. Exactly 100 items keeps load-more enabled, so a folder
            // holding exactly 100 files costs one extra empty request.
            if (list.size() < 100) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            // States and selection are initialised before the items join fileList, so the adapter
            // never draws them uninitialised.
            initFileStates(list);
            initFileSelection(list);
            fileList.addAll(list);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            notifyListChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 顶层列表不支持滑动退出
        if (currentFolder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20624 results are ignored. Results that return RESULT_OK (-1) with data drive uploads,
        // edits and list refreshes. 20741 is the upload screen started below.
        if (requestCode != 20624) {
            if (requestCode == 20625) {
                if (resultCode == -1 && data != null) {
                    addEditedFile((DalneTiaFile1) data.getParcelableExtra("editItem"));
                }
            } else if (requestCode == 20626) {
                if (resultCode == -1 && data != null) {
                    Result result = (Result) data.getParcelableExtra("result");
                    ArrayList<Uri> fileUriList;
                    if (result != null) {
                        fileUriList = result.getFileUriList();
                    } else {
                        fileUriList = null;
                    }
                    if (fileUriList != null && !fileUriList.isEmpty()) {
                        UploadParams params = new UploadParams();
                        params.setYunPanType(cloudType);
                        params.setFid(fid);
                        params.setMirrorConfig(mirrorConfig);
                        // Uploading inside a shared folder uses mode 3 with its share id.
                        // Everywhere else mode 0 is used, and the top level falls back to the root
                        // folder's id.
                        DalneTiaFile1 folder = currentFolder;
                        if (folder != null) {
                            params.setFolderId(folder.getResid());
                            if (currentFolder.getShareInfo() != null) {
                                params.setMode(3);
                                params.setShareId(currentFolder.getShareInfo().getShareid());
                            } else {
                                params.setMode(0);
                            }
                        } else {
                            params.setMode(0);
                            params.setFolderId(rootFolder.getResid());
                        }
                        startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), fileUriList, params),
                                20741);
                    }
                }
            } else if (requestCode == 20741) {
                if (resultCode == -1 && data != null) {
                    ArrayList uploadedList = data.getParcelableArrayListExtra("data");
                    if (uploadedList == null) {
                        return;
                    }
                    addUploadedFiles(uploadedList);
                }
            } else if (requestCode == 20627) {
                loadData(true);
            } else if (requestCode != 20628 && requestCode != 20629) {
                if (requestCode == 20632) {
                    if (resultCode == -1 && data != null) {
                        AlbumResult result = AlbumSelector.obtainResult(data);
                        if (!result.getSelectedList().isEmpty()) {
                            CloudFragment fragment = this;
                            // The album upload is delayed by 200 ms rather than started inside
                            // onActivityResult.
                            handler.postDelayed(() -> fragment.uploadAlbumResult(result), 200L);
                        }
                    }
                } else if (requestCode == 20633) {
                    if (resultCode == -1 && data != null) {
                        addUploadedFiles(data.getParcelableArrayListExtra("data"));
                    }
                } else if (requestCode == 37001) {
                    if (resultCode == -1) {
                        // This assumes data is non-null whenever resultCode is RESULT_OK, and that
                        // video_uri is a file path. The upload only happens if that file exists.
                        String videoUri = data.getStringExtra("video_uri");
                        File file = new File(videoUri);
                        if (file.exists()) {
                            uploadVideo(Uri.fromFile(file));
                        }
                    }
                } else if (requestCode == 20739) {
                    notifyListChanged();
                } else if (requestCode == 20740 && resultCode == -1) {
                    reloadData();
                }
            } else if (resultCode != -1 && resultCode == 0 && data != null && comeFrom != 20497) {
                List resultList = data.getParcelableArrayListExtra("list");
                if (resultList == null) {
                    return;
                }
                // At the top level of a non-unit cloud, the share folder entry is kept as the
                // first row. If the returned list lacks it, it is rebuilt and inserted at index 0
                // so it does not vanish after the replacement.
                if (currentFolder == null && isNotUnitCloud() && hasShareFolder && !containsShareFolder(resultList)) {
                    resultList.add(0, buildShareFolder(""));
                }
                fileList.clear();
                fileList.addAll(resultList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment", container);
        View view = inflater.inflate(R.layout.fragment_cloud, container, false);
        EventBus.getDefault().register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            currentFolder = (DalneTiaFile1) arguments.getParcelable("folder");
            mirrorConfig = (MirrorConfig) arguments.getParcelable("mirrorConfig");
            editMode = arguments.getInt("editMode", 0);
            folderEnable = arguments.getInt("folderEnable", 0);
            titleClickAble = arguments.getInt("titleClickAble", 0);
            comeFrom = arguments.getInt("comeFrom", 0);
            fid = arguments.getString("fid");
            cloudType = arguments.getInt("yunPanType", CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            title = arguments.getString("title");
            isSuperAdmin = arguments.getBoolean("isSuperAdmin", false);
            // Action mode is stored per account, keyed by puid.
            actionMode = SpUtils.getInt(getContext(), "cloud_belrafen_", "action_mode_" + AccountManager.getInstance().getAccount().getPuid(), 0);
            // In selection mode (editMode 1), the selector comes from the host activity's intent.
            // Any selection change redraws the list, and finishing the selector closes the
            // activity.
            if (editMode == 1) {
                DataSelector.observe(dataSelector = DataSelector.fromIntent(getActivity().getIntent(), Object.class), this,
                        new Observer<DataSelector<Object>>() {
                            @Override
                            public void onChanged(@Nullable DataSelector<Object> selector) {
                                CloudFragment.this.notifyListChanged();
                            }
                        });
                DataSelector.setOnFinishListener(this, dataSelector, new DataSelector.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        CloudFragment.this.getActivity().finish();
                    }
                });
            }
        }
        // A missing mirrorConfig is replaced with a non-mirror config for the account's own fid.
        // Every request builder dereferences mirrorConfig, so this must run before initView and
        // the first load.
        MirrorConfig config = mirrorConfig;
        if (config == null) {
            mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
        } else {
            mirrorMode = config.getIsMirror();
        }
        DalneTiaFile1 folder = currentFolder;
        // A mirror folder overrides the passed config with its own fid and mirror config. When the
        // folder has no mirror config of its own, one is built from its fid.
        if (folder != null) {
            int isMirror = folder.getIsMirror();
            mirrorMode = isMirror;
            if (isMirror == 1) {
                mirrorConfig.setIsMirror(isMirror);
                mirrorConfig.setFid(currentFolder.getFid());
                mirrorConfig.setMirrorConfig(CommonUtils2.isEmpty(currentFolder.getMirrorConfig())
                        ? MirrorUtil.buildMirrorConfig(currentFolder.getFid()) : currentFolder.getMirrorConfig());
                // A mirror folder without a fid, or whose mirror has no cloud-disk domain, cannot
                // be opened. The host activity is finished and the bare view is returned early.
                // initView, load-more and the swipe-back wrapper are then skipped, and the tracing
                // session is still closed.
                if (!CommonUtils2.isNotEmpty(currentFolder.getFid())) {
                    CxToast.makeText(getActivity(), "\u6682\u4e0d\u652f\u6301\u6253\u5f00").show();
                    getActivity().finish();
                    NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                            "com.elnoren.mobile.dalnetia.ui.CloudFragment");
                    return view;
                }
                Mirror mirror = MirrorUtil.findMirror(currentFolder.getFid());
                if (mirror == null || !CommonUtils2.isNotEmpty(mirror.getYunPanDomain())) {
                    CxToast.makeText(getActivity(), "\u6682\u4e0d\u652f\u6301\u6253\u5f00").show();
                    getActivity().finish();
                    NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                            "com.elnoren.mobile.dalnetia.ui.CloudFragment");
                    return view;
                }
            }
        }
        // Action mode from preferences is forced to 0 in selection mode, when opened from search,
        // and for the unit cloud. The stored value applies only to browsing a non-unit cloud.
        if (editMode == 1 || comeFrom == 20497 || !isNotUnitCloud()) {
            actionMode = 0;
        }
        // Registers with a parent hub so sibling lists can notify this one. onDestroy unregisters
        // it.
        if ((CloudListHubFragment) getParentFragment() != null) {
            ((CloudListHubFragment) getParentFragment()).addOnListChangedListener(hubChangedListener);
        }
        initView(view);
        // Triggers the first page load right after the views exist. It does nothing if no
        // load-more listener was set up.
        SwipeRecyclerView.LoadMoreListener listener = loadMoreListener;
        if (listener != null) {
            listener.onLoadMore();
        }
        (swipeBackLayout = new SwipeBackLayout(getContext())).init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                CloudFragment.this.getActivity().onBackPressed();
            }
        });
        View rootView = swipeBackLayout.attachView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets paging so a recreated instance starts again at page 1.
        currentPage = 1;
        EventBus.getDefault().unregister(this);
        if ((CloudListHubFragment) getParentFragment() != null) {
            ((CloudListHubFragment) getParentFragment()).removeOnListChangedListener(hubChangedListener);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.dalnetia.ui.CloudFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFragment");
    }

    public final void removeOtherFile(DalneTiaFile1 dalneTiaFile) {
        CloudLogReporter.reportAction();
        if (DalneTiaFileUtils.isShareFile(dalneTiaFile)) {
            removeSharedFile(dalneTiaFile);
        } else {
            removeNormalFile(dalneTiaFile);
        }
    }

    /**
     * Fetches the user's rights for the current folder ("0" at the top). It sets the super-admin
     * flag, and the user auth when present, then always calls onAuthLoaded on success, even when
     * the body is null.
     */
    public final void loadUserAuth(boolean reload) {
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .converter(new ResponseConverter<CloudUserAuthResponse>() {
                    @Override
                    public CloudUserAuthResponse convert(ResponseBody value) throws IOException {
                        return JsonUtils.fromJson(value.string(), CloudUserAuthResponse.class);
                    }
                })
                .interceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .baseUrl(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(DalneTiaApi.class);
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String currentFid = fid;
        DalneTiaFile1 folder = currentFolder;
        api.getUserAuth(puid, currentFid, folder == null ? "0" : folder.getResid())
                .observe(this, new Observer<Resource2<CloudUserAuthResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUserAuthResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                CloudUserAuthResponse.Data authData = apiResponse.data.getData();
                                if (authData != null) {
                                    CloudFragment.setSuperAdmin(CloudFragment.this, authData.isIsSuperAdmin());
                                    if (authData.getUserAuth() != null) {
                                        CloudFragment.setUserAuth(CloudFragment.this, authData.getUserAuth());
                                        CloudFragment.this.notifyListChanged();
                                    }
                                }
                                CloudFragment.getAdapter(CloudFragment.this).setSuperAdmin(CloudFragment.isSuperAdmin(CloudFragment.this));
                            }
                            CloudFragment.onAuthLoaded(CloudFragment.this, reload);
                        } else if (apiResponse.isError()) {
                            CloudFragment.getLoadingView(CloudFragment.this).setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Renames only the first entry with a matching resid. If no entry matches, nothing is redrawn.
     */
    public final void updateFileName(DalneTiaFile1 editFile) {
        for (DalneTiaFile1 file : fileList) {
            if (StringUtils3.isEqual(editFile.getResid(), file.getResid())) {
                file.setName(editFile.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

}
