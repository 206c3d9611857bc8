package com.elnoren.mobile.dalnetia.ui;
import android.graphics.Paint;
import android.view.View;
import androidx.core.content.ContextCompat;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.data.DataSelector;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.solvitor.CloudFileRepository;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net2.Resource2;

import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class CloudFragment extends BaseFragment {
    public CToolbar toolbar;
    public List<DalneTiaFile1> fileList = new ArrayList<>();
    public SwipeRecyclerView recyclerView;
    public DataSelector<Object> dataSelector;
    public Map<Integer, SwipeMenu> itemCache = new HashMap<>();
    public View loadingView;
    public StiffSearchBar searchBar;
    public int currentPage = 1;
    public int pageNum = 1;
    public int cloudType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();
    public DalneTiaFile1 currentFolder;
    public DalneTiaFile1 rootFolder;
    public int actionMode = 0;
    public int editMode;
    public int userRole;
    public String searchKeyword;
    public SwipeMenuCreator swipeMenuListener = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The menu is built for the row at this position of fileList, so fileList must match
            // the adapter's order and size when the swipe menu is created; a stale or shorter list
            // throws here.
            DalneTiaFile1 dalneTiaFile = fileList.get(position);
            // A row whose resid is "-2000" never gets a swipe menu, and returning here also skips
            // the itemCache update at the end, so no menu is cached for that position.
            if ("-2000".equals(dalneTiaFile.getResid())) {
                return;
            }
            // When getViewMode reports 1 and a folder is open, rows inside it get no swipe actions
            // and nothing is cached for them; at the root (currentFolder null) the menu is still
            // built.
            if (getViewMode(CloudFragment.this) == 1 && getCurrentFolder(CloudFragment.this) != null) {
                return;
            }
            // The menu is decided by two choices: folder or file first, then unit cloud or not.
            // Each leaf adds items in a fixed order (stick or unstick, move, rename or modify,
            // delete). Code that reads the cached menu by item index depends on that order.
            if (!dalneTiaFile.isIsfile()) {
                // This branch handles folders outside unit cloud mode. The creator gets the full
                // move, rename and delete set; anyone else gets only the actions their folder
                // authorization grants.
                if (!isUnitCloudMode(CloudFragment.this)) {
                    // The authorize item goes first when canAuthorize allows it, so it comes
                    // before move, rename and delete in the menu.
                    if (canAuthorize(CloudFragment.this)) {
                        SwipeMenuItem authAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.unit_auth_title), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                        rightMenu.addMenuItem(authAction);
                    }
                    // The creator is matched by comparing the signed-in account's puid with the
                    // file's creator. This branch runs before the authorization check, so the
                    // creator never depends on getFolderAuthorization.
                    if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    } else if (dalneTiaFile.getFolderAuthorization() != null) {
                        // Each authorization flag grants its action only when it equals 1; any
                        // other value hides that action.
                        if (dalneTiaFile.getFolderAuthorization().getMove() == 1) {
                            SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                            rightMenu.addMenuItem(moveAction);
                        }
                        if (dalneTiaFile.getFolderAuthorization().getRename() == 1) {
                            SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                            rightMenu.addMenuItem(renameAction);
                        }
                        if (dalneTiaFile.getFolderAuthorization().getDelete() == 1) {
                            SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                            rightMenu.addMenuItem(deleteAction);
                        }
                    }
                } else {
                    //文件夹菜单
                    if (DalneTiaFileUtils.isOwnedShare(dalneTiaFile)) {
                        // Stick and unstick are offered only in unit cloud mode and only when
                        // getFromType is not 20497. This inner unit cloud check repeats the outer
                        // one, so only the from type decides here.
                        if (isUnitCloudMode(CloudFragment.this) && getFromType(CloudFragment.this) != 20497) {
                            // A topsort of 0 means the item is not stuck yet, so stick is offered;
                            // any other value offers unstick instead. Exactly one of the two is
                            // added.
                            if (dalneTiaFile.getTopsort() == 0) {
                                SwipeMenuItem topAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(topAction);
                            } else {
                                SwipeMenuItem cancelTopAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_cancel_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(cancelTopAction);
                            }
                        }
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        // Owned shares use the "modify" label while plain files use "rename", but
                        // the item still sits second after move.
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_modify), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    } else if (DalneTiaFileUtils.isSharedRwSubItem(dalneTiaFile)) {
                        if (getUserRole(CloudFragment.this) == 1 || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                            SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_modify), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                            rightMenu.addMenuItem(renameAction);
                            SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                            rightMenu.addMenuItem(deleteAction);
                        }
                    } else if (!DalneTiaFileUtils.isRootFolder(dalneTiaFile)) {
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                }
            } else if (!isUnitCloudMode(CloudFragment.this)) {
                if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                    // A SPEED_CLASS file with a null authorization gets no actions, even for its
                    // creator, because this branch is tested before the creator check.
                    if (dalneTiaFile.getFolderAuthorization() != null) {
                        if (dalneTiaFile.getFolderAuthorization().getMove() == 1) {
                            SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                            rightMenu.addMenuItem(moveAction);
                        }
                        if (dalneTiaFile.getFolderAuthorization().getDelete() == 1) {
                            SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                            rightMenu.addMenuItem(deleteAction);
                        }
                    }
                } else if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                    SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                    rightMenu.addMenuItem(moveAction);
                    SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                    rightMenu.addMenuItem(renameAction);
                    SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                    rightMenu.addMenuItem(deleteAction);
                } else if (dalneTiaFile.getFolderAuthorization() != null) {
                    if (dalneTiaFile.getFolderAuthorization().getMove() == 1) {
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                    }
                    if (dalneTiaFile.getFolderAuthorization().getRename() == 1) {
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                    }
                    if (dalneTiaFile.getFolderAuthorization().getDelete() == 1) {
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                }
            } else {
                // This handles files in unit cloud mode. When the open folder is not an owned
                // share, permission comes from userRole 1 or creator; otherwise it falls through
                // to the owner-puid check. At the root (currentFolder null) the puid branch below
                // is always used.
                if (getCurrentFolder(CloudFragment.this) != null && !DalneTiaFileUtils.isOwnedShare(getCurrentFolder(CloudFragment.this))) {
                    // userRole is filled in by handleUserAuthState. Until that response arrives it
                    // stays at its default 0, so only creators see actions.
                    if (getUserRole(CloudFragment.this) == 1 || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getCreator())) {
                        //没有速课
                        if (!StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                            SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                            rightMenu.addMenuItem(moveAction);
                            SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                            rightMenu.addMenuItem(renameAction);
                        }
                        //无论有没有速课，都有删除
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                } else if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), dalneTiaFile.getPuid())) {
                    // A SPEED_CLASS file gets stick or unstick, move and delete, but no rename.
                    // Other files also get rename, placed between move and delete.
                    if (StringUtils3.isEqual(dalneTiaFile.getFiletype(), DalneTiaFile1.RES_TYPE.SPEED_CLASS.name())) {
                        if (isUnitCloudMode(CloudFragment.this) && getFromType(CloudFragment.this) != 20497) {
                            if (dalneTiaFile.getTopsort() == 0) {
                                SwipeMenuItem topAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(topAction);
                            } else {
                                SwipeMenuItem cancelTopAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_cancel_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(cancelTopAction);
                            }
                        }
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    } else {
                        if (isUnitCloudMode(CloudFragment.this) && getFromType(CloudFragment.this) != 20497) {
                            if (dalneTiaFile.getTopsort() == 0) {
                                SwipeMenuItem topAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(topAction);
                            } else {
                                SwipeMenuItem cancelTopAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_cancel_stick), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_gray));
                                rightMenu.addMenuItem(cancelTopAction);
                            }
                        }
                        SwipeMenuItem moveAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_move), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_blue));
                        rightMenu.addMenuItem(moveAction);
                        SwipeMenuItem renameAction = createSwipeMenuItem(CloudFragment.this, getString(R.string.common_rename), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_orange));
                        rightMenu.addMenuItem(renameAction);
                        SwipeMenuItem deleteAction = createSwipeMenuItem(CloudFragment.this, getString(com.gartetor.R.string.common_delete), ContextCompat.getColor(getContext(), R.color.public_swipe_menu_red));
                        rightMenu.addMenuItem(deleteAction);
                    }
                }
            }
            // The built menu is stored per adapter position, replacing any earlier menu for that
            // index. Early returns above skip this, so a position can keep a menu from earlier
            // contents after fileList changes.
            itemCache.put(position, rightMenu);
        }
    };
    public Paint paint = new Paint();

    public static String getSearchKeyword(CloudFragment fragment) {
        return fragment.searchKeyword;
    }

    public static void callClearSelection(CloudFragment fragment) {
        fragment.clearSelection();
    }

    public static void callRefreshFiles(CloudFragment fragment, boolean refresh) {
        fragment.refreshFiles(refresh);
    }

    public static void callRenameFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.renameFile(file);
    }

    public static void callLoadData(CloudFragment fragment, boolean refresh) {
        fragment.loadData(refresh);
    }

    public static void callLoadPage(CloudFragment fragment, int page, boolean showLoading) {
        fragment.loadPage(page, showLoading);
    }

    /**
     * These are fixed category ids returned in this order. A new list is built on each call, so
     * callers may change it freely.
     */
    public static List<String> getCloudCataIds() {
        List<String> list = new ArrayList<>();
        list.add("100000001");
        list.add("100000006");
        list.add("100000017");
        list.add("100000019");
        list.add("100000018");
        list.add("100000020");
        list.add("100000021");
        list.add("100000015");
        list.add("100000022");
        return list;
    }

    public static boolean isUnitCloudMode(CloudFragment fragment) {
        return fragment.isUnitCloud();
    }

    public static void callLoadCloudInfo(CloudFragment fragment) {
        fragment.loadCloudInfo();
    }

    public static int getEditMode(CloudFragment fragment) {
        return fragment.editMode;
    }

    public static void callMoveFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.moveFile(file);
    }

    public static int getUserRole(CloudFragment fragment) {
        return fragment.userRole;
    }

    public static boolean callIsChapterSelectable(CloudFragment fragment, String resourceCataZhuanti, String cataid) {
        return fragment.isChapterSelectable(resourceCataZhuanti, cataid);
    }

    public static void callOnCloseRequested(CloudFragment fragment) {
        fragment.onCloseRequested();
    }

    public static void callOpenResource(CloudFragment fragment, Resource resource) {
        fragment.openResource(resource);
    }

    public static void callOpenFolder(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.openFolder(file);
    }

    public static boolean callCanMoveFile(CloudFragment fragment, DalneTiaFile1 file) {
        return fragment.canMoveFile(file);
    }

    public static DalneTiaFile1 getCurrentFolder(CloudFragment fragment) {
        return fragment.currentFolder;
    }

    public static void callOnFileSelected(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.onFileSelected(file);
    }

    public static DataSelector getDataSelector(CloudFragment fragment) {
        return fragment.dataSelector;
    }

    public static Map getItemCache(CloudFragment fragment) {
        return fragment.itemCache;
    }

    /**
     * This returns the folder it was given so a caller can assign and use it in one expression.
     * Passing null clears the current folder.
     */
    public static DalneTiaFile1 setCurrentFolder(CloudFragment fragment, DalneTiaFile1 folder) {
        fragment.currentFolder = folder;
        return folder;
    }

    public static void callHandleOptionClick(CloudFragment fragment, List list, int position, DalneTiaFile1 file) {
        fragment.handleOptionClick(list, position, file);
    }

    public static int callGetMaxSelectCount(CloudFragment fragment) {
        return fragment.getMaxSelectCount();
    }

    public static List getFileList(CloudFragment fragment) {
        return fragment.fileList;
    }

    public static SwipeRecyclerView getRecyclerView(CloudFragment fragment) {
        return fragment.recyclerView;
    }

    public static int getViewMode(CloudFragment fragment) {
        return fragment.actionMode;
    }

    public static void callOnResourceSelected(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.onResourceSelected(file);
    }

    public static void callLoadMore(CloudFragment fragment) {
        fragment.loadMore();
    }

    public static CToolbar getToolbar(CloudFragment fragment) {
        return fragment.toolbar;
    }

    public static SwipeMenuItem createSwipeMenuItem(CloudFragment fragment, String menuText, int color) {
        return fragment.createMenuItem(menuText, color);
    }

    public static void callShowOptionMenu(CloudFragment fragment) {
        fragment.showOptionMenu();
    }

    public static void callPreviewFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.previewFile(file);
    }

    public static void callShowSearchBar(CloudFragment fragment) {
        fragment.showSearchBar();
    }

    public static void callDeleteFile(CloudFragment fragment, DalneTiaFile1 file) {
        fragment.deleteFile(file);
    }

    public static void callRefreshPaging(CloudFragment fragment) {
        fragment.refreshPaging();
    }

    public static CloudBaseResponse callParseBaseResponse(CloudFragment fragment, String resId) {
        return fragment.parseBaseResponse(resId);
    }

    public static void callRefreshList(CloudFragment fragment) {
        fragment.refreshList();
    }

    public static void callLoadSharePage(CloudFragment fragment, int page, boolean showLoading) {
        fragment.loadSharePage(page, showLoading);
    }

    public static void callShowAddDialog(CloudFragment fragment) {
        fragment.showAddDialog();
    }

    public static boolean callCheckDuplicateSelection(CloudFragment fragment, DalneTiaFile1 file) {
        return fragment.checkDuplicateSelection(file);
    }

    public static void callUpdateSelectionState(CloudFragment fragment) {
        fragment.updateSelectionState();
    }

    public static StiffSearchBar getSearchBar(CloudFragment fragment) {
        return fragment.searchBar;
    }

    /**
     * The full-screen loading view is shown only while the first page loads and the caller asked
     * for it. Later pages load without it, so paging does not cover the list.
     */
    private void handleShareListState(boolean showLoading, Resource2 resource) {
        if (resource.isLoading()) {
            // currentPage must already be set to the requested page before the loading state
            // arrives, or the first-page check compares against the previous page.
            if (currentPage == 1 && showLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (resource.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            // On success the response is passed on without a null check, so onShareLoaded gets
            // null when the data is empty.
            onShareLoaded((CloudListResponse) resource.data);
        } else if (resource.isError()) {
            loadingView.setVisibility(View.GONE);
            // An error goes to showEmptyOrError, while handleFolderListState below shows nothing
            // on error.
            showEmptyOrError();
        }
    }

    public static void callResetList(CloudFragment fragment) {
        fragment.resetList();
    }

    /**
     * The loading state does nothing here, so this path never shows or hides loadingView.
     */
    private void handleFolderListState(Resource2 resource) {
        if (!resource.isLoading()) {
            if (resource.isSuccess()) {
                Object data = resource.data;
                if (data != null) {
                    // The share info of the open folder is replaced by the one from the response,
                    // so currentFolder must be non-null when this runs.
                    currentFolder.setShareInfo(((CloudListResponse) data).getShareInfo());
                }
                // cache the loaded page for the current folder
                CloudFileRepository.getInstance(getContext())
                        .saveFiles(AccountManager.getInstance().getAccount().getPuid(), cloudType, currentFolder.getResid(), ((CloudListResponse) resource.data).getData());
                onListLoaded((CloudListResponse) resource.data);
            } else {
                resource.isError();
            }
        }
    }

    public static DalneTiaFile1 getRootFolder(CloudFragment fragment) {
        return fragment.rootFolder;
    }

    /**
     * Unlike the share handler, a successful response with null data is ignored, so onListLoaded
     * never receives null.
     */
    private void handleListState(boolean showLoading, Resource2 resource) {
        if (resource.isLoading()) {
            if (currentPage == 1 && showLoading) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else if (resource.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            Object data = resource.data;
            if (data != null) {
                onListLoaded((CloudListResponse) data);
            }
        } else if (resource.isError()) {
            loadingView.setVisibility(View.GONE);
            showEmptyOrError();
        }
    }

    public static void callMoveToFolder(CloudFragment fragment, DalneTiaFile1 shareFolder, DalneTiaFile1 selectedFolder) {
        fragment.moveToFolder(shareFolder, selectedFolder);
    }

    /**
     * The loading view is always shown while the role request is pending, whatever the page,
     * because the menus and toolbar depend on userRole.
     */
    private void handleUserAuthState(Resource2 response) {
        if (response.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
        } else if (response.isSuccess()) {
            loadingView.setVisibility(View.GONE);
            Object cloudUserAuthResponse = response.data;
            if (cloudUserAuthResponse != null) {
                CloudUserAuthResponse.Data data = ((CloudUserAuthResponse) cloudUserAuthResponse).getData();
                // If the response has no data, userRole keeps its earlier value, but the toolbar
                // is still refreshed.
                if (data != null) {
                    userRole = data.getRole();
                }
                // The toolbar is refreshed only after userRole is set, so it reflects the new
                // role. A null response body skips the refresh.
                updateToolbar();
            }
        } else if (response.isError()) {
            // On error userRole stays as it was (0 if never loaded), so role-based actions stay
            // hidden.
            loadingView.setVisibility(View.GONE);
        }
    }
}
