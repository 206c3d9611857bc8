/*
 * Shows one level of a cloud-disk folder tree as a list in which the user picks a target folder,
 * either to hand it back to the calling activity or to move the items passed in moveList into it.
 * onCreateView reads the arguments, builds the mirror configuration, sets up the views and starts
 * the first page load. getFileData then picks a listing request by cloud type and current folder,
 * and every listing result goes through handleListResult, which fills fileList in pages of
 * PAGE_SIZE. Opening a subfolder pushes a new instance of this fragment, with the same arguments,
 * onto the parent hub fragment, so each level keeps its own list and paging counters. Tapping a
 * target either finishes the activity with that folder or sends one of several move or copy
 * requests; a successful one posts a refresh event and closes the activity.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.DomainSwitcher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaRefreshEvent;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.FolderShare;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import cloud.belrafen.api.CloudListApi;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.util4.CommonUtils2;
import network.ResponseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds all state for one folder level: the loaded list, the paging counters, and the arguments
 * that are passed on unchanged to child levels. The parent fragment is cast to HubFragment for
 * navigation and to CloudListHubFragment for the shared selection list, so it must be both.
 */
@NBSInstrumented
public class CloudFolderFragment extends BaseFragment implements BackPressHandler {
    /**
     * Sent as the page size of every listing request. It is also the threshold for paging: a page
     * with fewer entries than this ends it.
     */
    public static final int PAGE_SIZE = 500;
    public static final int REQUEST_CODE_ALT = 16786;
    /**
     * Request code for the edit activity that is opened to create a folder; onActivityResult
     * reacts only to this code.
     */
    public static final int REQUEST_CODE_EDIT = 20881;

    public CToolbar toolbar;
    public View loadingView;
    public View reloadView;
    public TextView noDataTip;
    public SwipeRecyclerView recyclerView;
    public CloudFolderAdapter adapter;

    /**
     * Folder whose contents are listed. Null means the top level, where the synthetic root entries
     * are added and the empty tip offers folder creation.
     */
    public DalneTiaFile1 currentFolder;
    /**
     * Supplies the interceptor and the base URL for every request, and each request builder uses
     * it directly, so it must be set before the first load. onCreateView assigns it whenever
     * arguments exist; with no arguments it stays null.
     */
    public MirrorConfig mirrorConfig;

    /**
     * Entries shown by the adapter, including the synthetic share-root and root entries at the top
     * level. Pages are appended to it after entries with a resid already in the list are dropped.
     */
    public List<DalneTiaFile1> fileList = new ArrayList<DalneTiaFile1>();

    /**
     * Items being moved, taken from the arguments and passed on to subfolders. Most move requests
     * send all of their resids joined by commas; the share-to-personal and share-to-share requests
     * send only the first entry.
     */
    public List<DalneTiaFile1> moveList = new ArrayList<DalneTiaFile1>();

    /**
     * Item the moved entries came from, taken from the arguments. It is compared by resid so it
     * cannot be chosen as a target, and its share info feeds the share-to-personal and
     * share-to-share requests.
     */
    public DalneTiaFile1 parentItem;
    /**
     * Picker mode from the arguments. In modes 32919 and 32920 a tapped folder is returned through
     * choose instead of being a move target, and mode 32919 also gets its own title.
     */
    public int mode;
    public Handler handler = new Handler();
    /**
     * Cloud type ordinal. Any value other than the unit cloud takes the non-unit listing and move
     * paths; see isShareFolder.
     */
    public int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    public SwipeBackLayout swipeBackLayout;
    public LoadMoreFooter loadMoreFooter;
    /**
     * Synthetic root entry created on a top-level first page. It is reset to null whenever page
     * one clears the list, so it is rebuilt once per refresh, and addNewFolder uses it to place
     * new folders right after it.
     */
    public DalneTiaFile1 rootFolder;
    /**
     * Next page to request for ordinary and unit listings. It starts at 1 and a fresh load resets
     * it to 1.
     */
    public int pageNumber = 1;
    /**
     * Next page for shared read-write folder listings; it is advanced together with pageNumber
     * after each full page.
     */
    public int sharePage = 1;
    public String fid;
    /**
     * Shared by the footer and the list for auto load-more, and also called once directly by
     * onCreateView for the first page. It passes false to getFileData, so the current page
     * counters decide which page is fetched.
     */
    public SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            getFileData(false);
        }
    };
    public NBSTraceUnit appMethodBeat;
    /**
     * Lets the adapter ask, per folder, whether it may be selected and whether it shows an enter
     * control. Enter taps are forwarded to jumpToSubFolder.
     */
    public CloudFolderAdapter.FolderActionListener folderListener = new CloudFolderAdapter.FolderActionListener() {

        @Override
        public void onEnterFolder(DalneTiaFile1 folder) {
            jumpToSubFolder(folder);
        }

        @Override
        public boolean isSelectable(DalneTiaFile1 folder) {
            return !isOperationFolder(folder);
        }

        @Override
        public boolean shouldShowEnter(DalneTiaFile1 folder) {
            if (isFolderInOperationList(folder)) {
                return true;
            }
            return false;
        }
    };

    /**
     * The arguments are only read in onCreateView, so they must be attached here before the
     * fragment is shown.
     */
    public static Fragment newInstance(Bundle args) {
        CloudFolderFragment fragment = new CloudFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after the arguments are read, because the visibility of the right action and the
     * title depend on currentFolder and mode. The load-more footer is attached before the adapter
     * is set, and the scroll listener checks footer visibility again on every change of scroll
     * state.
     */
    public final void initView(View view) {
        toolbar = view.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        toolbar.getRightAction().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toolbar.getLeftAction().setContentDescription("返回按钮");
        // The create-folder action is hidden when isRootResId holds for the current folder.
        if (DalneTiaFileUtils.isRootResId(currentFolder)) {
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
        // Mode 32919 gets one title; every other mode, including the default 32921, gets the
        // move-to title.
        if (mode == 32919) {
            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.mine_header_clond));
        } else {
            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.move_to));
        }
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        noDataTip = (TextView) view.findViewById(R.id.no_data_tip);
        noDataTip.setVisibility(View.GONE);
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateFooterVisibility();
            }
        });
        // The adapter is built over fileList. Later code changes fileList in place and then calls
        // notifyDataSetChanged, rather than giving the adapter a new list.
        adapter = new CloudFolderAdapter(getContext(), fileList);
        adapter.setFolderListener(folderListener);
        adapter.setOperationCallbacks(selectListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Registers the same footer both as a footer view and as the load-more view, with the same
     * listener on both. It starts hidden until a page result decides whether it shows.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideFootView();
    }

    /**
     * Builds the child level's arguments from this level's own state, so moveList, parentItem,
     * mode, cloud type, fid and mirror config pass down unchanged and only the folder differs. The
     * parent must be a HubFragment. The child's onCreateView rebuilds mirrorConfig from the folder
     * whenever the folder is non-null.
     */
    private void jumpToSubFolder(DalneTiaFile1 currentFolder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", currentFolder);
        // The cast needs moveList to be an ArrayList. Both the field's default and the list
        // returned by getParcelableArrayList are ArrayLists.
        args.putParcelableArrayList("moveList", (ArrayList<DalneTiaFile1>) this.moveList);
        args.putParcelable("parentItem", this.parentItem);
        args.putInt("mode", this.mode);
        args.putInt("yunPanType", yunPanType);
        args.putString("fid", fid);
        args.putParcelable("mirrorConfig", mirrorConfig);
        CloudFolderFragment subFolderFragment = (CloudFolderFragment) CloudFolderFragment.newInstance(args);
        ((HubFragment) getParentFragment()).addFragmentWithAnimation(subFolderFragment, false, true);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * True when a folder must not be chosen as a target: it is the parent item or one of the moved
     * items, compared by resid. Root folders and modes 32919, 32920 and 33024 never count.
     * Example: moving resids a and b out of parent p, tapping b or p returns true and the tap is
     * ignored.
     */
    private boolean isOperationFolder(DalneTiaFile1 folder) {
        if (!DalneTiaFileUtils.isRootFolder(folder)) {
            if (mode == 32920 || mode == 32919 || mode == 33024) {
                return false;
            }
            if (parentItem != null
                    && StringUtils3.isEqual(folder.getResid(), parentItem.getResid())) {
                return true;
            }
            if (moveList != null) {
                for (DalneTiaFile1 f : moveList) {
                    if (StringUtils3.isEqual(folder.getResid(), f.getResid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether the adapter shows the enter control. Modes 32919 and 32920 always show it.
     * For a folder other than a non-null parentItem, the first moved entry decides: true if that
     * entry is a file or has a different resid, false if it is this same folder or the list is
     * empty. Example: moveList holding only folder x gives false for x and true for y.
     */
    private boolean isFolderInOperationList(DalneTiaFile1 folder) {
        if (mode == 32920
                || mode == 32919) {
            return true;
        }
        if (parentItem != null
                && !StringUtils3.isEqual(folder.getResid(), parentItem.getResid())) {
            // only the first entry of the move list is checked
            Iterator<DalneTiaFile1> iterator = moveList.iterator();
            if (iterator.hasNext()) {
                DalneTiaFile1 file = iterator.next();
                if (file.isIsfile() || !StringUtils3.isEqual(folder.getResid(), file.getResid())) {
                    return true;
                }
            }
        } else {
            if (moveList == null)
                return false;

            // In this branch a folder that matches a moved folder returns false. Otherwise any
            // non-empty moveList returns true, and an empty one returns false.
            boolean inList = false;
            for (DalneTiaFile1 file : moveList) {
                if (!file.isIsfile() && StringUtils3.isEqual(folder.getResid(), file.getResid())) {
                    return false;
                }
                inList = true;
            }
            return inList;
        }
        return false;
    }

    /**
     * Records the choice with the picker helper, returns the folder under the key folder with
     * RESULT_OK, and closes the activity.
     */
    private void choose(DalneTiaFile1 folder) {
        DalneTiaFolderPicker.select(folder, currentFolder);
        Intent result = new Intent();
        result.putExtra("folder", folder);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * A null edit item with operate type 0 asks for a new folder; the result comes back through
     * onActivityResult under REQUEST_CODE_EDIT.
     */
    private void createFolder() {
        openEditActivity(null, 0, REQUEST_CODE_EDIT);
    }

    /**
     * Builds the top-level root entry and also stores it in rootFolder, which handleListResult,
     * addNewFolder and onActivityResult rely on. An empty cfid gives resid 0, and objectId -1 and
     * isempty true are fixed.
     */
    private DalneTiaFile1 createRootFolder(String cfid) {
        rootFolder = new DalneTiaFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        String resId = StringUtils3.isEmpty(cfid) ? "0" : cfid;
        rootFolder.setResid(resId);
        rootFolder.setObjectId("-1");
        rootFolder.setPuid(AccountManager.getInstance().getAccount().getPuid());
        rootFolder.setIsempty(true);
        return rootFolder;
    }

    /**
     * Builds the entry for folders shared to the user. It has the fixed resid -1000, the shared
     * read-write folder type, an empty FolderShare, the cfid or 0, and the current cloud type.
     * Unlike the root entry, it is not stored in a field.
     */
    private DalneTiaFile1 createShareRootFolder(String cfid) {
        DalneTiaFile1 shareRootFolder = new DalneTiaFile1();
        shareRootFolder.setResid("-1000");
        shareRootFolder.setRestype(DalneTiaFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name());
        shareRootFolder.setShareInfo(new FolderShare());
        shareRootFolder.setName(getString(R.string.cloud_share_to_me));
        shareRootFolder.setCfid(StringUtils3.isEmpty(cfid) ? "0" : cfid);
        shareRootFolder.setCloudUserId(AccountManager.getInstance().getAccount().getPuid());
        shareRootFolder.setIsfile(false);
        shareRootFolder.setCloudType(yunPanType);
        shareRootFolder.setIsfile(false);
        return shareRootFolder;
    }

    /**
     * Passes the current folder and the request context to CloudEditActivity. When an existing
     * item is edited inside a folder, the item is first given that folder's share info, which
     * changes the caller's object.
     */
    private void openEditActivity(DalneTiaFile1 item, int operateType, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("folder", currentFolder);
        if (item != null && currentFolder != null) {
            item.setShareInfo(currentFolder.getShareInfo());
        }
        intent.putExtra("fid", fid);
        intent.putExtra("editItem", item);
        intent.putExtra("yunPanType", yunPanType);
        intent.putExtra("mirrorConfig", mirrorConfig);
        intent.putExtra("mode", operateType);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the index of the first entry that is a file, or 0 when there is none; 0 is also
     * returned when the first entry itself is a file. Example: folder, folder, file gives 2.
     */
    public int getFirstFilePosition() {
        int position = 0;
        for (DalneTiaFile1 f : fileList) {
            if (f.isIsfile()) {
                position = fileList.indexOf(f);
                break;
            }
        }
        return position;
    }

    /**
     * Any cloud type other than the unit cloud counts here. It sends listing to
     * getRootFolderShareInfo or loadFolders, and taps to moveToCloudFolder.
     */
    private boolean isShareFolder() {
        if (yunPanType != CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the folder by resid in the selection list held by the parent, which must be a
     * CloudListHubFragment.
     */
    private boolean isFolderSelected(DalneTiaFile1 folder) {
        List<DalneTiaFile1> files = ((CloudListHubFragment) getParentFragment()).getFiles();
        for (DalneTiaFile1 f : files) {
            if (StringUtils3.isEqual(folder.getResid(), f.getResid()))
                return true;
        }
        return false;
    }

    /**
     * Acts only once paging has ended. The footer shows only when the adapter's item count minus
     * two is greater than the visible span. Example: 12 items with rows 0 to 7 visible gives 10 >
     * 7, so it shows; 8 items gives 6 > 7, which is false, so it hides. A position of -1, meaning
     * no rows are laid out, also hides it.
     */
    private void updateFooterVisibility() {
        if (!loadMoreFooter.hasMore()) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (!(recyclerView.getAdapter().getItemCount() - 2 > (lastVisibleItemPosition - firstVisibleItemPosition)) ||
                    lastVisibleItemPosition == -1 || firstVisibleItemPosition == -1) {
                loadMoreFooter.hideFootView();
            } else {
                loadMoreFooter.showFootView();
            }
        }
    }

    /**
     * Lists a root folder in the non-unit cloud through CloudListApi, asking for resid 0 when
     * isRootFolder holds. The response's share info is copied to currentFolder before
     * handleListResult runs. Paging is then forced to finished, so this path loads only one page
     * and ignores isFresh.
     */
    private void getRootFolderShareInfo() {
        CloudListApi.getInstance().listFiles(DalneTiaFileUtils.isRootFolder(currentFolder) ? "0" : currentFolder.getResid(), mirrorConfig).observe(this, new Observer<Resource2<CloudListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                } else if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        currentFolder.setShareInfo(apiResponse.data.getShareInfo());
                    }
                    // A null body still reaches handleListResult, whose catch block then shows the
                    // reload view.
                    handleListResult(apiResponse.data);
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else if (apiResponse.isError()) {
                }
            }
        });
    }

    private void handleListResult(CloudListResponse cloudListResponse) {
        // Any exception here, including a null response or null data, is printed. The list
        // stays as it was, and the reload view is shown.
        try {
            if (cloudListResponse.getResult()) {
                reloadView.setVisibility(View.GONE);
                // Only the first page replaces the list; later pages are appended after the
                // entries already shown.
                if (pageNumber == 1) {
                    fileList.clear();
                    rootFolder = null;
                }
                // Synthetic entries are created on each top-level page-1 load, when rootFolder
                // has been reset to null. The share root goes first and the root folder second, so
                // later pages do not add them again.
                if (currentFolder == null && rootFolder == null) {
                    // 第一次进来需要刷新根目录
                    createRootFolder(cloudListResponse.getCurDir());
                    if (cloudListResponse.getShareCount() > 0) {
                        DalneTiaFile1 shareRootFolder = createShareRootFolder(cloudListResponse.getCurDir());
                        fileList.add(shareRootFolder);
                    }
                    fileList.add(rootFolder);

                } else if (currentFolder != null) {
                    // Inside a folder, its share info is refreshed from each page, so
                    // prepareFolderList can pass it on to the child folders.
                    currentFolder.setShareInfo(cloudListResponse.getShareInfo());
                }
                List<DalneTiaFile1> folderList = cloudListResponse.getData();
                // A page shorter than PAGE_SIZE is taken as the last one. Only a full page of 500
                // items advances pageNumber and sharePage, so the next onLoadMore fetches the
                // following page.
                if (folderList.size() < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.onLoadFinish(false, false);
                } else {
                    pageNumber ++;
                    sharePage ++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.onLoadFinish(false, true);
                }
                // Entries whose resid is already shown are dropped before the page is appended, so
                // overlapping pages do not show the same row twice.
                prepareFolderList(folderList);
                fileList.addAll(folderList);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            } else {
                // The server reported a failure. The list stays as it was, and the reload view
                // retries through refresh, which starts again at page one.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(retryClickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            recyclerView.loadMoreFinish(false, false);
            loadMoreFooter.onLoadFinish(false, false);
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(retryClickListener);
        }
    }

    /**
     * Copies the current folder's share info, when present, onto each folder entry, so later moves
     * into those folders know their share. It then removes any entry whose resid already appears
     * in fileList. Because this runs before addAll, only entries from earlier pages are matched;
     * duplicates within the same page are kept.
     */
    private void prepareFolderList(List<DalneTiaFile1> folderList) {
        for (Iterator<DalneTiaFile1> iterator = folderList.iterator(); iterator.hasNext(); ) {
            DalneTiaFile1 dalneTiaFile = iterator.next();
            if (!dalneTiaFile.isIsfile()) {
                if (currentFolder != null && currentFolder.getShareInfo() != null) {
                    dalneTiaFile.setShareInfo(currentFolder.getShareInfo());
                }
            }
            for (DalneTiaFile1 dalneTia : fileList) {
                if (StringUtils3.isEqual(dalneTia.getResid(), dalneTiaFile.getResid())) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Passes isFresh true, which resets the page counter used by the loadFolders,
     * loadSharedFolders and loadUnitFolders paths to 1.
     */
    private void refresh() {
        getFileData(true);
    }


    /**
     * Picks the listing request. In the non-unit cloud a root folder is listed through
     * getRootFolderShareInfo, and any other folder, or the top level, through loadFolders; the
     * unit cloud always uses loadUnitFolders. isFresh matters only to the last two.
     */
    private void getFileData(boolean isFresh) {
        if (isShareFolder()) {
            if (currentFolder != null) {
                if (DalneTiaFileUtils.isRootFolder(currentFolder)) {
                    // 根目录
                    getRootFolderShareInfo();
                } else {
                    // 子目录
                    loadFolders(isFresh);
                }
            } else {
                loadFolders(isFresh);
            }
        } else {
            // 单位云盘
            loadUnitFolders(isFresh);
        }
    }

    /**
     * Shared read-write folders are handed to loadSharedFolders with isFresh false, so sharePage
     * is never reset from here. Any other folder is listed for the current account with
     * pageNumber, and the top level is requested with an empty resid.
     */
    private void loadFolders(boolean isFresh) {
        if (DalneTiaFileUtils.isSharedRwFolder(currentFolder)) {
            loadSharedFolders(false);
        } else {
            if (isFresh) {
                pageNumber = 1;
            }
            // A new client is built for each request. The interceptor and the base URL both come
            // from mirrorConfig, and the converter reads the whole body as a string and parses it
            // with parseListResponse.
            DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                        @Override
                        public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                            String result = responseBody.string();
                            return parseListResponse(result);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class);
            dalneTiaApi.listDirs(AccountManager.getInstance().getAccount().getPuid(), currentFolder == null ? "" : currentFolder.getResid(), pageNumber, PAGE_SIZE)
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                            // Only the first page shows the full-screen spinner; later pages rely
                            // on the footer's loading state set in onLoadMore. An error only hides
                            // the spinner.
                            if (apiResponse.isLoading()) {
                                if (pageNumber == 1) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                }
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                // A success without a body is ignored.
                                if (apiResponse.data != null) {
                                    handleListResult(apiResponse.data);
                                }
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Lists a shared read-write folder using the share id from the current folder's read-write
     * share info. It sends the folder's resid with sharePage and PAGE_SIZE, and the results go
     * through handleListResult like the other listings.
     */
    private void loadSharedFolders(boolean isFresh) {
        if (isFresh) {
            sharePage = 1;
        }
        // The page is read before the request is sent; handleListResult advances sharePage only
        // after a full page arrives.
        int page = sharePage;
        String shareid = currentFolder == null ? "" : currentFolder.getShareInfo().getRw().getShareid();
        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseListResponse(result);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class);
        dalneTiaApi.listShareFolderDirs(AccountManager.getInstance().getAccount().getPuid(), shareid, currentFolder.getResid(), page, PAGE_SIZE)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            if (pageNumber == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                handleListResult(apiResponse.data);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Joins the moved resids with commas and no trailing comma. Example: resids a, b and c give
     * a,b,c; an empty move list gives an empty string.
     */
    private String getMoveResids() {
        StringBuilder resid = new StringBuilder();
        for (int i = 0; i < moveList.size(); i++) {
            if (i == moveList.size() - 1) {
                resid.append("" + moveList.get(i).getResid());
            } else {
                resid.append(moveList.get(i).getResid() + ",");
            }
        }
        return resid.toString();
    }

    /**
     * Lists the unit cloud with the same paging as loadFolders, but through the shared-disk
     * directory call, which also carries fid.
     */
    private void loadUnitFolders(boolean isFresh) {
        if (isFresh) {
            pageNumber = 1;
        }
        // The value sent is the page in force when the request starts; a full page in
        // handleListResult then moves the counter on for the next load-more.
        int page = pageNumber;
        DalneTiaApi dalneTiaApi = RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseListResponse(result);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class);
        String resid = currentFolder == null ? "" : currentFolder.getResid();
        dalneTiaApi.listSarepanDirectory(AccountManager.getInstance().getAccount().getPuid(), resid, page, PAGE_SIZE, fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            if (pageNumber == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                handleListResult(apiResponse.data);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Checks the footer first, then shows the empty tip when nothing is listed. At the top level
     * the tip is colored from its third character to the end, and clicking it opens folder
     * creation through the no_data_tip branch of retryClickListener. Inside a folder it is plain
     * text and no click listener is set here.
     */
    private void updateEmptyView() {
        updateFooterVisibility();
        if (fileList == null || fileList.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
            if (currentFolder == null) {
                SpannableString spannableString = new SpannableString(getContext().getResources().getString(R.string.create_folder_first));
                // The color string is parsed as ARGB hex. setSpan needs the text to have at least
                // two characters.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 2, spannableString.length(), 0);
                noDataTip.setText(spannableString);
                noDataTip.setOnClickListener(retryClickListener);
            } else {
                noDataTip.setText(getContext().getResources().getString(R.string.no_folder));
            }
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * In modes 32919 and 32920, root folders are opened and any other folder is returned through
     * choose. In other modes, operation folders are ignored, root folders are opened, and anything
     * else becomes a move target through the path chosen by isShareFolder.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            DalneTiaFile1 item = adapter.getItem(position);
            if (mode == 32920 || mode == 32919) {
                if (DalneTiaFileUtils.isRootFolder(item)) {
                    jumpToSubFolder(item);
                } else {
                    choose(item);
                }
            } else {
                if (!isOperationFolder(item)) {
                    if (DalneTiaFileUtils.isRootFolder(item)) {
                        jumpToSubFolder(item);
                    } else {
                        if (isShareFolder()) {
                            moveToCloudFolder(item);
                        } else {
                            moveToUnitFolder(item);
                        }
                    }
                }
            }
        }
    };

    /**
     * Picks the move or copy request from DalneTiaFileUtils checks on the parent item and the
     * target, in this order. If canOperateOnFile(parentItem, folder) holds: canOperateOnFile(null,
     * folder) leads to moveResources, then isSameShareType to copyUserResToShare, otherwise
     * moveShareResources. If it fails: isSharedFromOtherOwner leads to copyShareToShare, then
     * canOperateOnFile(null, folder) to saveShareToTarget, otherwise copyUserResToShare.
     */
    private void moveToCloudFolder(DalneTiaFile1 folder) {
        if (DalneTiaFileUtils.canOperateOnFile(parentItem, folder)) {
            if (DalneTiaFileUtils.canOperateOnFile(null, folder)) {
                moveToFolder(folder);
            } else if (DalneTiaFileUtils.isSameShareType(parentItem, folder)) {
                moveToShareFolder(folder);
            } else {
                moveWithinShare(folder);
            }
        } else if (DalneTiaFileUtils.isSharedFromOtherOwner(parentItem, folder)) {
            moveBetweenShares(folder);
        } else if (DalneTiaFileUtils.canOperateOnFile(null, folder)) {
            moveShareToPersonal(folder);
        } else {
            moveToShareFolder(folder);
        }
    }

    /**
     * Sends copyUserResToShare with the target's resid, its share id and all moved resids. Any
     * exception while building the request, such as one from a target without share info, is
     * printed and nothing is sent.
     */
    private void moveToShareFolder(DalneTiaFile1 folder) {
        try {
            String shareid = folder.getShareInfo().getShareid();
            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                        @Override
                        public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                            String result = responseBody.string();
                            return parseListResponse(result);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .copyUserResToShare(AccountManager.getInstance().getAccount().getPuid(), folder.getResid(), shareid, getMoveResids())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                            if (apiResponse.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (apiResponse.data != null) {
                                    handleMoveResult(apiResponse.data);
                                }
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as moveToShareFolder, but through moveShareResources, with the target's
     * share id and all moved resids.
     */
    private void moveWithinShare(DalneTiaFile1 folder) {
        try {
            String shareid = folder.getShareInfo().getShareid();
            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                        @Override
                        public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                            String result = responseBody.string();
                            return parseListResponse(result);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .moveShareResources(AccountManager.getInstance().getAccount().getPuid(), folder.getResid(), shareid, getMoveResids())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                            if (apiResponse.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (apiResponse.data != null) {
                                    handleMoveResult(apiResponse.data);
                                }
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves all moved resids into the target for the current account; no share id is involved.
     */
    private void moveToFolder(DalneTiaFile1 folder) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseListResponse(result);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .moveResources(AccountManager.getInstance().getAccount().getPuid(), folder.getResid(), getMoveResids())
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                handleMoveResult(apiResponse.data);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Moves in the unit cloud through moveSarepanResources, with the target resid, all moved
     * resids and fid.
     */
    private void moveToUnitFolder(DalneTiaFile1 folder) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                    @Override
                    public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return parseListResponse(result);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .moveSarepanResources(AccountManager.getInstance().getAccount().getPuid(), folder.getResid(), getMoveResids(), fid)
                .observe(this, new Observer<Resource2<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data != null) {
                                handleMoveResult(apiResponse.data);
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Saves a shared item into the target, sending the parent item's share id, the target resid
     * and only the first moved resid. The response is a CloudBaseResponse, so the result is
     * handled here rather than in handleMoveResult. Success shows a toast, posts the refresh event
     * and closes with RESULT_OK; failure only shows a toast.
     */
    private void moveShareToPersonal(DalneTiaFile1 item) {
        RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody responseBody) throws IOException {
                        String result = responseBody.string();
                        return JsonUtils.fromJson(result, CloudBaseResponse.class);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                .saveShareToTarget(AccountManager.getInstance().getAccount().getPuid(), parentItem.getShareInfo().getShareid(), item.getResid(), moveList.get(0).getResid())
                .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (apiResponse.data != null && apiResponse.data.getResult()) {
                                CxToast.makeText(getContext(), apiResponse.data.getMsg()).show();
                                EventBus.getDefault().post(new DalneTiaRefreshEvent());
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else if (apiResponse.data != null) {
                                CxToast.makeText(getContext(), apiResponse.data.getMsg()).show();
                            }
                        } else if (apiResponse.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Copies from one share to another, sending the first moved resid, the source share id from
     * parentItem, the target share id, the source owner, the target's puid and the target resid.
     * Exceptions while building, such as missing share info, are printed and nothing is sent.
     */
    private void moveBetweenShares(DalneTiaFile1 item) {
        try {
            RetrofitProvider.createRetrofitBuilder().addInterceptor(new MirrorTokenInterceptor(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                    .setJsonConverter(new ResponseConverter<CloudListResponse>() {
                        @Override
                        public CloudListResponse convert(ResponseBody responseBody) throws IOException {
                            String result = responseBody.string();
                            return parseListResponse(result);
                        }
                    })
                    .build(MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig())).create(DalneTiaApi.class)
                    .copyShareToShare(AccountManager.getInstance().getAccount().getPuid(), moveList.get(0).getResid(), parentItem.getShareInfo().getShareid(), item.getShareInfo().getShareid(), parentItem.getShareInfo().getOwner(), item.getPuid(), item.getResid())
                    .observe(this, new Observer<Resource2<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudListResponse> apiResponse) {
                            if (apiResponse.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (apiResponse.data != null) {
                                    handleMoveResult(apiResponse.data);
                                }
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serves both the reload view, which restarts the listing at page one, and the empty tip,
     * which starts folder creation; other ids do nothing. The enter and exit calls wrap the click
     * for tracing.
     */
    public View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.reload_view) {
                refresh();
            } else if (id == R.id.no_data_tip) {
                createFolder();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * The left action goes back through the activity; the right action starts folder creation.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CloudFolderFragment.this.toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == CloudFolderFragment.this.toolbar.getRightAction()) {
                createFolder();
            }
        }
    };

    /**
     * Clears the folder picker's state each time back is pressed, then returns false.
     */
    @Override
    public boolean onBackPressed() {
        DalneTiaFolderPicker.clear();
        return false;
    }

    /**
     * At the top level, inserts the new folder just after the synthetic root entry. Example: share
     * root, root, A becomes share root, root, new, A. With no rootFolder the insert goes to index
     * 1, or 0 when the list is empty. If rootFolder is not in the list, indexOf gives -1 and the
     * folder goes first. Inside a folder it always goes first.
     */
    private void addNewFolder(DalneTiaFile1 file) {
        if (currentFolder == null) {
            int pos = 0;    // 新建文件夹位置
            if (rootFolder != null) {
                pos = fileList.indexOf(rootFolder);
            }
            if (fileList.size() > pos) {
                fileList.add(pos + 1, file);
            } else {
                fileList.add(0, file);
            }
        } else {

            fileList.add(0, file);
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Parses a listing body with JsonUtils; every converter that expects a CloudListResponse calls
     * it.
     */
    private CloudListResponse parseListResponse(String body) {
        return JsonUtils.fromJson(body, CloudListResponse.class);
    }

    /**
     * Swipe-back is turned off at the top level. In that case swipeBackLayout has always been
     * created by onCreateView, because the early returns there happen only when currentFolder is
     * non-null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null == currentFolder) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the arguments, settles the mirror configuration, builds the views and loads the first
     * page, then wraps the view so that a swipe acts as back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment", container);
        View view = inflater.inflate(R.layout.fragment_cloud_folder, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // moveList becomes null when the key is absent, replacing the empty default list.
            moveList = args.getParcelableArrayList("moveList");
            currentFolder = args.getParcelable("folder");
            fid = args.getString("fid");
            parentItem = args.getParcelable("parentItem");
            // An absent mode falls back to 32921; with no arguments at all, mode stays 0.
            mode = args.getInt("mode", 32921);
            mirrorConfig = args.getParcelable("mirrorConfig");
            // With no configuration passed in, the account's fid is used with mirror flag 0 and an
            // empty config.
            if (mirrorConfig == null) {
                mirrorConfig = new MirrorConfig(AccountManager.getInstance().getAccount().getFid(), 0, "");
            }

            // Inside a folder, the passed configuration is discarded and rebuilt from the folder.
            // It is filled from the folder only when the folder's isMirror is 1; otherwise a
            // default MirrorConfig is kept.
            if (currentFolder != null) {
                mirrorConfig = new MirrorConfig();

                if (currentFolder.getIsMirror() == 1) {
                    mirrorConfig.setIsMirror(currentFolder.getIsMirror());
                    mirrorConfig.setFid(currentFolder.getFid());
                    // An empty mirror config on the folder is replaced by one built from the
                    // folder's fid.
                    mirrorConfig.setMirrorConfig(CommonUtils2.isEmpty(currentFolder.getMirrorConfig()) ? MirrorUtil.buildMirrorJson(currentFolder.getFid()) : currentFolder.getMirrorConfig());
                    // A mirror folder with a blank fid, or whose mirror has no cloud-disk domain,
                    // cannot be opened. A toast is shown, the activity finishes, and the bare view
                    // is returned without initView or any load.
                    if (!CommonUtils2.hasNonBlankText(currentFolder.getFid())) {
                        CxToast.makeText(getActivity(), "暂不支持打开").show();
                        getActivity().finish();
                        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
                        return view;
                    }
                    Mirror mirror = DomainSwitcher.findMirror(currentFolder.getFid());
                    if (mirror == null || !CommonUtils2.hasNonBlankText(mirror.getYunPanDomain())) {
                        CxToast.makeText(getActivity(), "暂不支持打开").show();
                        getActivity().finish();
                        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
                        return view;
                    }
                }
            }
            // Read after the mirror setup. When the key is absent the personal cloud is used,
            // unlike the field's unit-cloud default, which applies only when there are no
            // arguments at all.
            yunPanType = args.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }
        initView(view);
        // Loads the first page through the same path as scrolling, since pageNumber and sharePage
        // still hold 1.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The swipe wrapper becomes the fragment's root view; a swipe triggers the activity's back
        // handling, just as the toolbar's left action does.
        view = swipeBackLayout.wrapInLayout(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
        return view;
    }

    /**
     * This and the following lifecycle overrides only report to the tracing session around the
     * superclass calls.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.dalnetia.ui.CloudFolderFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Takes the created folder from editItem and gives it the share info of the root entry at the
     * top level, or of the current folder otherwise, before inserting it. Other request codes,
     * cancelled results and missing data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDIT
                && resultCode == Activity.RESULT_OK
                && data != null) {
            DalneTiaFile1 parcelableExtra = data.getParcelableExtra("editItem");
            if (currentFolder == null) {
                if (rootFolder != null) {
                    parcelableExtra.setShareInfo(rootFolder.getShareInfo());
                }
            } else {
                parcelableExtra.setShareInfo(currentFolder.getShareInfo());
            }
            addNewFolder(parcelableExtra);
        }
    }

    private void handleMoveResult(CloudListResponse cloudListResponse) {
        // On success, every open list is notified through DalneTiaRefreshEvent and the picker
        // activity closes with RESULT_OK.
        if (cloudListResponse.getResult()) {
            List<DalneTiaFile1> data = cloudListResponse.getData();
            // A non-empty data list is treated as same-name conflicts, and the server message is
            // replaced by the same-name text, in its plural form when more than one item was
            // moved. Example: moving 3 items with 1 entry returned uses the multiple variant.
            if (data != null && data.size() > 0) {
                cloudListResponse.setMsg(moveList.size() > 1 ? getResources().getString(R.string.cloud_has_same_name_mutiple) : getResources().getString(R.string.cloud_has_same_name));
            }
            CxToast.makeText(getContext(), cloudListResponse.getMsg()).show();
            EventBus.getDefault().post(new DalneTiaRefreshEvent());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            // On failure the fragment stays open, so the user can try another target.
            CxToast.makeText(getContext(), cloudListResponse.getMsg()).show();
        }
    }

    /**
     * Keeps the adapter's selection in the parent CloudListHubFragment's file list: selecting adds
     * the item, deselecting removes it by resid, and the selected state is read back from the same
     * list. Long clicks do nothing.
     */
    public CloudFolderAdapter.ItemOperationCallbacks selectListener = new CloudFolderAdapter.ItemOperationCallbacks() {

        @Override
        public void onItemLongClick(DalneTiaFile1 item) {
        }

        @Override
        public void onSelectionChanged(boolean selected, DalneTiaFile1 item) {
            if (selected) {
                ((CloudListHubFragment) getParentFragment()).addFile(item);
            } else {
                removeSelectedFile(item);
            }
        }

        @Override
        public boolean isSelected(DalneTiaFile1 item) {
            return isFolderSelected(item);
        }
    };

    /**
     * Removes only the first entry with a matching resid from the parent's list.
     */
    private void removeSelectedFile(DalneTiaFile1 item) {
        List<DalneTiaFile1> files = ((CloudListHubFragment) getParentFragment()).getFiles();
        for (Iterator<DalneTiaFile1> iterator = files.iterator(); iterator.hasNext(); ) {
            DalneTiaFile1 f = iterator.next();
            if (StringUtils3.isEqual(item.getResid(), f.getResid())) {
                iterator.remove();
                break;
            }
        }
    }

}
