/*
 * Shows one folder of the subject resource tree held by the ResourceTreeManager singleton as a
 * swipeable list, and routes taps, swipe-menu buttons, toolbar actions and popup-menu picks to
 * editor, creator, search, forward and web-viewer screens. onAttach registers three listeners with
 * that manager and onDestroy removes them. Their load, change and operation callbacks redraw the
 * list through showFolderContents, which rebuilds resourceList from currentFolder's children.
 * resourceList is the same list object held by SubjectListAdapter, so it is only cleared and
 * refilled, and each change is followed by notifyDataSetChanged. Views are bound in initView,
 * called from onCreateView; the change and operation callbacks expect it to have run.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.resource.ui.CreateSubjectLauncher;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListPopupMenu;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.content.GsonHolder;
import app.resource.db.SubjectResourceDao;
import config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

@NBSInstrumented
public class ResSubjectFragment extends BaseFragment implements View.OnClickListener {

    public static final int FIRST_TYPE = 1;
    public static final int SECOND_TYPE = 2;

    /**
     * Request codes matched in onActivityResult to tell a folder-create result from a
     * folder-rename result.
     */
    public static final int REQUEST_CREATE_FOLDER = 36960;
    public static final int REQUEST_RENAME_FOLDER = 36961;

    /**
     * When the "from" argument equals this value, setDefaultTitle shows R.string.createsubject
     * instead of R.string.mine_createsubject.
     */
    public static final String FROM_PROTOCOL = "protocol";

    /**
     * Used by itemClickListener for every tapped entry whose cataid is not 100000017.
     */
    public ResourceOpener itemOperator = new ResourceOpener();
    public CToolbar toolbar;
    public SwipeRecyclerView listView;
    public View loadingView;
    public View reloadView;
    /**
     * Rows shown by the adapter; showFolderContents fills it with currentFolder's children, pinned
     * ones (topsign 1) first.
     */
    public List<Resource> resourceList = new ArrayList<>();
    public SubjectListAdapter adapter;
    public ListPopupMenu popupMenu = new ListPopupMenu();
    public SearchBar searchBar;
    public Activity hostActivity;
    /**
     * Set from the "from" argument in onCreateView; "search" stops onRefreshed from loading
     * channels, and FROM_PROTOCOL changes the default title.
     */
    public String from = "";

    public TextView tipView;

    public SubjectResourceDao resourceDbHelper;
    /**
     * Folder whose children are listed; set from the folderKey argument or by showFolderContents,
     * which falls back to the tree root when it can't resolve one.
     */
    public Resource currentFolder;
    /**
     * Entry picked for a move from the swipe menu; moveCallback hands it to the move editor, so it
     * must be set before openMoveEditorPage.
     */
    public Resource selectedResource;

    /**
     * Right action 2 serves as the add-menu button at the root and as the forward button inside a
     * folder; updateTitle swaps its icon to match.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolBar, View actionView) {
            if (actionView == toolbar.getRightAction2()) {
                if (isRootFolder()) {
                    showAddMenu(toolbar.getRightAction2());
                } else {
                    forwardFolder();
                }
            } else if (actionView == toolbar.getRightAction()) {
                // The right action is only visible inside a folder (see updateTitle), where it
                // opens the add menu.
                showAddMenu(toolbar.getRightAction());
            } else if (actionView == toolbar.getLeftAction()) {
                // The left action delegates to the host activity's back handling.
                getActivity().onBackPressed();
            }
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override public void onItemClick(View view, int position) {
            // Repeated taps inside CommonUtils' fast-click window are dropped so a screen is not
            // launched twice.
            if (CommonUtils.isFastClick()) return;
            Resource resource = (Resource) adapter.getItem(position);
            // A null item ends the tap with no action.
            if (resource == null) return;
            // Entries with cataid 100000017 open a new ResSubjectActivity keyed by the entry and
            // log an openFolder event; all other entries go to itemOperator.
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                ResSubjectActivity.launchFromFolder(getActivity(), "", resource.getKey());
                MobclickAgent.onEvent(getContext(), "openFolder");
            } else {
                itemOperator.openWithLoginCheck(getContext(), ResSubjectFragment.this, resource);
            }
        }
    };

    /**
     * Builds each row's right swipe menu. The order of the items added here is the index
     * menuItemClickListener switches on, so both must change together: entries with cataid
     * 100000017 get four buttons (pin label, move, rename, delete), others get three (pin label,
     * move, delete).
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            Resource resource = (Resource) adapter.getItem(position);
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) { //文件夹
                // topsign 1 shows the unpin label; any other value shows the top label.
                String pinLabel = resource.getTopsign() == 1 ? getString(R.string.topic_Unpin) : getString(R.string.topic_Top);
                rightMenu.addMenuItem(createMenuItem(pinLabel, getResources().getColor(R.color.public_swipe_menu_gray)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_rename), getResources().getColor(R.color.public_swipe_menu_orange)));
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));
            } else {
                String pinLabel = resource.getTopsign() == 1 ? getString(R.string.topic_Unpin) : getString(R.string.topic_Top);
                rightMenu.addMenuItem(createMenuItem(pinLabel, getResources().getColor(R.color.public_swipe_menu_gray)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.public_swipe_menu_blue)));
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.delete), getResources().getColor(R.color.public_swipe_menu_red)));
            }
        }
    };

    /**
     * Sizes each swipe button to its label: the text width measured at 16sp plus 24dp of padding.
     * For example, a label measuring 64 px on a screen where 24dp is 72 px gives a 136 px button;
     * the height fills the row.
     */
    public final SwipeMenuItem createMenuItem(String title, int background) {
        // The shared paint gets its text size set on every call, before measuring; the paint field
        // is initialised at construction, before any menu can be created.
        paint.setTextSize(DimensionUtils.spToPx(getContext(), 16));

        // The cast drops the fractional part of the measured width.
        int width = (int) paint.measureText(title);
        float padding = DimensionUtils.dpToPx(getContext(), 24f);

        return new SwipeMenuItem(getContext())
                .setBackgroundColor(background)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth((int) (width + padding))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Maps the tapped swipe button index back to an action, using the order in which
     * swipeMenuCreator added the buttons.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            if (CommonUtils.isFastClick()) return;
            Resource resource = (Resource) adapter.getItem(position);

            // Index within the right menu. For cataid 100000017 it is 0 pin label, 1 move, 2
            // rename, 3 delete; for other entries it is 0 pin label, 1 move, 2 delete.
            int menuPosition = menuBridge.getPosition();
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                if (menuPosition == 0) {
                    // topsign 0 is sent to deleteResource and topsign 1 to createResource, both
                    // against currentFolder with operationCallback reporting progress; any other
                    // topsign only closes the menu.
                    if (resource.getTopsign() == 0) {
                        ResourceTreeManager.getInstance().deleteResource(hostActivity, currentFolder, resource, operationCallback);
                    } else if (resource.getTopsign() == 1) {
                        ResourceTreeManager.getInstance().createResource(hostActivity, currentFolder, resource, operationCallback);
                    }
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    // The move editor receives no item in its intent; it asks moveCallback, which
                    // returns this field.
                    selectedResource = resource;
                    openMoveEditorPage();
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                        openRenameFolderPage(resource);
                    }
                    menuBridge.closeMenu();
                } else if (menuPosition == 3) {
                    // The menu stays open here; showDeleteDialog closes it from either dialog
                    // button.
                    showDeleteDialog(resource, menuBridge);
                }
            } else {
                if (menuPosition == 0) {
                    if (resource.getTopsign() == 0) {
                        ResourceTreeManager.getInstance().deleteResource(hostActivity, currentFolder, resource, operationCallback);
                    } else if (resource.getTopsign() == 1) {
                        ResourceTreeManager.getInstance().createResource(hostActivity, currentFolder, resource, operationCallback);
                    }
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    selectedResource = resource;
                    openMoveEditorPage();
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    // Without a rename button, index 2 is delete for these entries.
                    showDeleteDialog(resource, menuBridge);
                }
            }
        }
    };

    /**
     * Reused by createMenuItem to measure labels.
     */
    public Paint paint = new Paint();

    /**
     * A long press on any non-null row opens batch edit for currentFolder, whichever row was
     * pressed.
     */
    public OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override public void onItemLongClick(View view, int position) {
            Resource resource = (Resource) adapter.getItem(position);
            if (resource == null) return;
            openBatchEditorPage();
        }
    };

    /**
     * Reacts to subject loads started by fetchRootResources.
     */
    public ResourceTreeManager.SubjectLoadListener refreshListener = new ResourceTreeManager.SubjectLoadListener() {
        @Override public void onRefreshed(boolean remote) {
            // Callbacks that arrive after the fragment leaves its activity, or before the views
            // exist, are ignored.
            if (!isAdded() || loadingView == null) return;
            loadingView.setVisibility(View.GONE);
            // Redraws from the tree first, so cached data shows before any follow-up load.
            showFolderContents(currentFolder);

            if (StringUtils3.isEqual(from, "search")) {
                return;
            } else {
                // The channel load in refreshFolder follows only when remote is true, and never
                // when the fragment was opened from search.
                if (remote) {
                    refreshFolder();
                }
            }
        }

        @Override public void onStart() {
            if (!isAdded() || loadingView == null) return;
            loadingView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Reacts to channel loads started by refreshFolder. The reload view is offered only when
     * nothing is listed; with rows on screen an error just shows a toast.
     */
    public ResourceTreeManager.LoadListener loadStateListener = new ResourceTreeManager.LoadListener() {
        @Override public void onError(String msg) {
            if (!isAdded() || loadingView == null) return;
            loadingView.setVisibility(View.GONE);
            if (resourceList.isEmpty()) {
                // Tapping reload runs refreshFolder again.
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        refreshFolder();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }

            CxToast.makeText(getActivity(), msg).show();
        }

        @Override public void onStart() {
            if (!isAdded() || loadingView == null) return;
            reloadView.setVisibility(View.GONE);
            // The spinner covers only an empty list, so a refresh over existing rows leaves them
            // visible.
            if (resourceList.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override public void onSuccess(String msg) {
            if (!isAdded() || loadingView == null) return;
            loadingView.setVisibility(View.GONE);
            showFolderContents(currentFolder);
        }
    };

    /**
     * Registered on ResourceTreeManager by openMoveEditorPage for the move editor to query.
     */
    public ResourceTreeManager.MoveCallback moveCallback = new ResourceTreeManager.MoveCallback() {
        @Override
        public List<Resource> getMovedResources() {
            // Always a one-item list holding selectedResource.
            List<Resource> list = new ArrayList<>();
            list.add(selectedResource);
            return list;
        }

        @Override
        public Resource getTargetFolder() {
            // The move target is the root of the tree that contains currentFolder.
            return ResourceTreeManager.findRoot(currentFolder);
        }
    };

    /**
     * Tree change notifications. Several only clear the list and notify the adapter, which leaves
     * it empty until a later load calls showFolderContents; onItemDeleted and onItemMoved patch
     * both the tree and the visible list instead.
     */
    public ResourceTreeManager.ResourceChangeListener dataChangeListener = new ResourceTreeManager.ResourceChangeListener() {
        @Override
        public void onItemsMovedTo(Resource where, List<Resource> addedResources) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemsMoved(List<Resource> resources) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemAdded(Resource resource) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemDeleted(Resource added) {
            // Web viewers are told to refresh before the local tree and list are patched.
            WebViewerUtil.getInstance().notifyRefresh();
            Resource root = ResourceTreeManager.findRoot(currentFolder);
            // Finds the entry by cataid and key under currentFolder's root, then removes the first
            // child of its parent with the same cataid and key.
            Resource target = ResourceTreeManager.findResource(root, added.getCataid(), added.getKey());
            if (null != target) {
                List<Resource> collection = target.getParent().getSubResource();
                Iterator<Resource> iterator = collection.iterator();
                while (iterator.hasNext()) {
                    Resource item = iterator.next();
                    if (StringUtils3.isEqual(added.getCataid(), item.getCataid())
                            && StringUtils3.isEqual(added.getKey(), item.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // The visible list is searched separately, because it holds currentFolder's children,
            // which need not include the deleted entry.
            Iterator<Resource> iterator = resourceList.iterator();
            while (iterator.hasNext()) {
                Resource item = iterator.next();
                if (StringUtils3.isEqual(added.getCataid(), item.getCataid())
                        && StringUtils3.isEqual(added.getKey(), item.getKey())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            // Re-enables the action disabled by operationCallback.onStart3 and hides the spinner.
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onRefresh() {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemMoved(Resource where, Resource move) {
            WebViewerUtil.getInstance().notifyRefresh();
            Resource root = ResourceTreeManager.findRoot(currentFolder);
            // The tree's copy of the moved entry is found by cataid and key and detached from its
            // old parent, then gets the new cfid and order from the notification and goes first
            // under the destination. If the destination is not in the tree, the entry stays
            // detached.
            Resource source = ResourceTreeManager.findResource(root, move.getCataid(), move.getKey());
            if (source == null) return;
            Resource moved = null;
            List<Resource> collection = source.getParent().getSubResource();
            Iterator<Resource> iterator = collection.iterator();
            while (iterator.hasNext()) {
                Resource item = iterator.next();
                if (StringUtils3.isEqual(move.getCataid(), item.getCataid())
                        && StringUtils3.isEqual(move.getKey(), item.getKey())) {
                    iterator.remove();
                    moved = item;
                    break;
                }
            }
            // Nothing is redrawn when the entry is missing from its parent's child list.
            if (moved == null) return;

            moved.setCfid(move.getCfid());
            moved.setOrder(move.getOrder());

            Resource target = ResourceTreeManager.findResource(root, where.getCataid(), where.getKey());
            if (target != null) {
                moved.setParent(target);
                target.getSubResource().add(0, moved);
            }

            // currentFolder is looked up again by cataid and key, in case the move changed where
            // it sits; the root is shown if it is gone.
            Resource next = ResourceTreeManager.findResource(root, currentFolder.getCataid(), currentFolder.getKey());
            if (next == null) {
                next = root;
            }
            showFolderContents(next);
        }

        @Override
        public void onResourcesDeleted(List<Resource> removeds) {
            resourceList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onResourceChanged(Resource refreshed) {
            // Reloads channels after telling web viewers to refresh; the list redraws later
            // through loadStateListener.onSuccess.
            WebViewerUtil.getInstance().notifyRefresh();
            ResourceTreeManager.getInstance().loadChannels(hostActivity);
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }
    };

    /**
     * Progress callbacks for the deleteResource and createResource calls made from the first swipe
     * button.
     */
    public ResourceTreeManager.OperationListener operationCallback = new ResourceTreeManager.OperationListener() {
        @Override
        public void onStart3(Resource resource) {
            // Disables the right action and shows the spinner while the request runs; the failure
            // branch below or the change callbacks undo this.
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResult(Resource resource, Result result) {
            // Status 1 counts as success: the entry is written to SubjectResourceDao and the tree
            // is notified, which reaches dataChangeListener. Any other status restores the toolbar
            // and shows the returned message.
            if (result.getStatus() == 1) {
                SubjectResourceDao dbHelper = SubjectResourceDao.getInstance(getActivity());
                dbHelper.updateResource(resource);

                ResourceTreeManager.getInstance().notifyItemUpdated(resource);
            } else {
                toolbar.getRightAction().setEnabled(true);
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getActivity(), result.getMessage()).show();
            }
            // The spinner is hidden in both branches.
            loadingView.setVisibility(View.GONE);
        }
    };

    public static ResSubjectFragment newInstance() {
        return new ResSubjectFragment();
    }

    /**
     * Wraps one entry in a list for ResourceManager.removeResourceList with no callback;
     * deleteResourceRemote calls it after a successful response.
     */
    public final void forwardResourceTo(final Resource resource) {
        List<Resource> list = new ArrayList<>();
        list.add(resource);
        ResourceManager.getInstanceFor(getContext()).removeResourceList(hostActivity, list, null);
    }

    //打开批量编辑页面
    public final void openBatchEditorPage() {
        // Batch edit is operation 0 for the key of currentFolder, which must be non-null here.
        Intent intent = new Intent(getActivity(), SubjectListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("folderKey", currentFolder.getKey());
        startActivity(intent);
    }

    /**
     * Copies ten fields of currentFolder into a new Resource, so the forwarded data does not
     * reference the tree node; parent and children are not copied.
     */
    public final void forwardFolder() {
        Resource resource = new Resource();
        resource.setCataid(currentFolder.getCataid());
        resource.setKey(currentFolder.getKey());
        resource.setContent(currentFolder.getContent());
        resource.setCataName(currentFolder.getCataName());
        resource.setTopsign(currentFolder.getTopsign());
        resource.setOwner(currentFolder.getOwner());
        resource.setUnitId(currentFolder.getUnitId());
        resource.setCfid(currentFolder.getCfid());
        resource.setId(currentFolder.getId());
        resource.setOrder(currentFolder.getOrder());

        SourceData data = new SourceData();
        data.setSourceType(37);
        data.setResource(resource);

        // The owner is attached as the forward's user only when its uid is non-empty.
        Account account = new Account();
        account.setUid(resource.getOwner());
        if (!StringUtils3.isEmpty(account.getUid())) {
            data.setUser(account);
        }
        ForwardAttachmentFactory.startForwardSingle(getContext(), data);
    }

    /**
     * Adds the search bar, and, when the fragment starts at the root and
     * AppConfig.showSubjectMarket is set, a market header. It runs once from initView, so the
     * market header depends on the folder the fragment opened with, not on later navigation.
     */
    public final void addHeaders() {
        searchBar = new SearchBar(getActivity());
        searchBar.setSearchText(R.string.elnoren_finding);
        // onClick opens search when this bar is the clicked view.
        searchBar.setOnClickListener(this);

        listView.addHeaderView(searchBar);
        //专题市场入口
        boolean hasMarket = AppConfig.showSubjectMarket;
        if (isRootFolder() && hasMarket) {
            LabelHeader marketView = new LabelHeader(getContext());
            marketView.setIcon(R.drawable.ic_resource_bookmark);
            marketView.showRightArrow();
            marketView.setLabel(getString(R.string.subscrip_res_center));
            marketView.setLabelTextColor(0xFF0099FF);
            marketView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openSubjectMarket();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            listView.addHeaderView(marketView);
        }
    }

    /**
     * Returns false and shows a notice for a cataid 100000017 entry that has children; every other
     * entry, including one whose children are null or empty, returns true.
     */
    public final boolean checkFolderDeletable(Resource resource) {
        boolean isFolder = StringUtils3.isEqual(resource.getCataid(), "100000017");
        if (isFolder && resource.getSubResource() != null
                && !resource.getSubResource().isEmpty()) {
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setTitleText("提示");
            dialog.addMessage("文件夹中存在内容不允许删除");
            dialog.setPositiveButton(R.string.ok, null);
            dialog.show();
            return false;
        }
        return true;
    }

    public final void openSearch() {
        Intent intent = new Intent(getActivity(), ResSubjectSearchActivity.class);
        startActivity(intent);
    }

    /**
     * True when no folder is set, the folder has no parent, or its folder info's cfid is -1L;
     * checked in that order, so getFolderInfo is only reached for a folder that has a parent.
     */
    public final boolean isRootFolder() {
        return currentFolder == null
                || currentFolder.getParent() == null
                || ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1L;
    }

    public final void fetchRootResources() {
        // The result arrives through refreshListener.
        ResourceTreeManager.getInstance().loadSubjects(getActivity(), true);
    }

    public final void refreshFolder() {
        // The result arrives through loadStateListener.
        ResourceTreeManager.getInstance().loadChannels(getActivity());
    }

    public final void openMoveEditorPage() {
        // moveCallback is registered on the singleton before the editor starts, so the editor can
        // ask for the moved items and the target.
        ResourceTreeManager.getInstance().setMoveCallback(moveCallback);
        Intent intent = new Intent(getActivity(), SubjectListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    public final void openCreateFolderPage() {
        // Does nothing until a folder is known; the current folder's cfid is passed as the parent.
        if (currentFolder == null) return;
        long folderId = ResourceHelper.getFolderInfo(currentFolder).getCfid();
        SubjectFolderCreatorActivity.startForResult(getActivity(), folderId, REQUEST_CREATE_FOLDER);
    }

    public final void openCreateSubjectPage() {
        Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
        intent.putExtra("type", 30720);
        if (currentFolder != null) {
            // The cfid is sent as a string and is omitted when no folder is set.
            intent.putExtra("folderId", "" + ResourceHelper.getFolderInfo(currentFolder).getCfid());
        }
        hostActivity.startActivity(intent);
    }

    public final void deleteResourceRemote(Resource resource) {
        // Sends the entry through fetchResource with a one-off listener. On status 1 the entry is
        // deleted from SubjectResourceDao under the current account's uid, the tree gets
        // notifyItemAdded, and forwardResourceTo passes it on to ResourceManager. On any other
        // status the toolbar and spinner are restored and the message shown.
        ResourceTreeManager.getInstance().fetchResource(getActivity(), resource, new ResourceTreeManager.OperationListener() {
            @Override
            public void onResult(Resource resource, Result result) {
                // After detaching, getActivity returns null, so late results are ignored.
                if (!isAdded()) return;

                if (result.getStatus() == 1) {
                    SubjectResourceDao dbHelper = SubjectResourceDao.getInstance(getActivity());
                    dbHelper.deleteByKey(AccountManager.getInstance().getAccount().getUid(),
                            resource.getCataid(), resource.getKey());

                    ResourceTreeManager.getInstance().notifyItemAdded(resource);

                    forwardResourceTo(resource);
                } else {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(getActivity(), result.getMessage()).show();
                }
            }

            @Override
            public void onStart3(Resource subject) {
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void openRenameFolderPage(Resource resource) {
        // Opens the creator in rename mode (operation 1) with the entry's key, cfid and name and
        // the current folder's cfid as parent; the result comes back under REQUEST_RENAME_FOLDER
        // carrying folderKey and folderName.
        long parentId = ResourceHelper.getFolderInfo(currentFolder).getCfid();
        Intent intent = new Intent(getActivity(), SubjectFolderCreatorActivity.class);
        intent.putExtra("folderKey", resource.getKey());
        intent.putExtra("folderId", ResourceHelper.getFolderInfo(resource).getCfid());
        intent.putExtra("folderName", ResourceHelper.getFolderInfo(resource).getFolderName());
        intent.putExtra("parentFolderId", parentId);
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_RENAME_FOLDER);
    }

    public final void showFolderContents(Resource resource) {
        if (resource != null) {
            // Resolves the argument to the tree's own node by cataid and key, so a copy still
            // shows the live children; if the lookup fails, or the argument is null and no folder
            // is set, the root is used.
            currentFolder = ResourceTreeManager.getInstance().findResource(resource.getCataid(), resource.getKey());
        }

        if (currentFolder == null) {
            currentFolder = ResourceTreeManager.getInstance().getRootResource();
        }

        resourceList.clear();

        // Two passes keep the original order inside each group: children A(0), B(1), C(0), D(1) by
        // topsign are listed as B, D, A, C.
        List<Resource> topList = new ArrayList<>();
        for (Resource src : currentFolder.getSubResource()) {
            if (src.getTopsign() == 1) {
                topList.add(src);
            }
        }

        for (Resource src : currentFolder.getSubResource()) {
            if (src.getTopsign() != 1) {
                topList.add(src);
            }
        }

        resourceList.addAll(topList);
        adapter.notifyDataSetChanged();
        updateTitle();
        // A folder without a parent is the root and gets the root empty text; any other folder
        // gets the folder empty text.
        if (currentFolder.getParent() == null) {
            if (resourceList.isEmpty()) {
                tipView.setText(R.string.subject_no_data);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        } else {
            if (resourceList.isEmpty()) {
                tipView.setText(R.string.subjectfolder_no_data);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }
        // Guests never see the tip or right action 2, which overrides the visibility updateTitle
        // just set.
        if (AccountManager.getInstance().isGuest()) {
            tipView.setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    public final void openSubjectMarket() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        // The market URL is built from the account's fid.
        params.setUrl(ApiUrls.buildCircleMarketUrl("专题市场", AccountManager.getInstance().getAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);

        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The popup always offers create folder, batch edit and create resource; the folder-subject
     * item is added only when a folder is set and its cfid is not -1L. Picks are matched by label
     * text, so if two labels were equal the first matching branch would run.
     */
    public final void showAddMenu(View menuItemView) {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.create_folder));
        list.add(getString(R.string.common_batch_edit));
        if (currentFolder != null && ResourceHelper.getFolderInfo(currentFolder).getCfid() != -1L) {
            list.add(getString(R.string.create_folder_subject));
        }
        list.add(getString(R.string.create_resource));
        popupMenu.setItems(getActivity(), list);
        int offset = 0;
        // At the root the popup is offset 8dp; elsewhere it uses the middle background and a 38dp
        // offset.
        if (isRootFolder()) {
            offset = (int) DimensionUtils.dpToPx(hostActivity, 8f);
            popupMenu.showAtLocation(menuItemView, Gravity.RIGHT | Gravity.TOP, offset, 0);
        } else {
            popupMenu.setBackground(hostActivity, com.gartetor.R.drawable.bg_popup_mid);
            offset = (int) DimensionUtils.dpToPx(hostActivity, 38f);
            popupMenu.showAtLocation(menuItemView, Gravity.RIGHT | Gravity.TOP, offset, 0);
        }
        // The listener is set after the popup is shown; each pick dismisses it before acting.
        popupMenu.setOnItemClickListener(new ListPopupMenu.OnItemClickListener() {
            @Override
            public void onClickItem(String item) {
                popupMenu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.create_folder))) {
                    openCreateFolderPage();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_resource))) {
                    openCreateSubjectPage();
                } else if (StringUtils3.isEqual(item, getString(R.string.common_batch_edit))) {
                    openBatchEditorPage();
                } else if (StringUtils3.isEqual(item, getString(R.string.create_folder_subject))) {
                    FolderInfo folderInfo = ResourceClassBridge.resourceToFolderInfo(currentFolder);
                    CreateSubjectLauncher.openFolderSubject(hostActivity, folderInfo);
                }
            }
        });
    }

    /**
     * 非根目录时标题显示文件夹名称
     */
    public final void updateTitle() {
        // Inside a folder: the folder name as title, the group_shared icon on right action 2 and a
        // visible right action. At the root: the default title, the add icon and a hidden right
        // action.
        if (currentFolder != null && currentFolder.getParent() != null) {
            toolbar.setTitle(ResourceHelper.getFolderInfo(currentFolder).getFolderName());
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared, 0, 0, 0);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            setDefaultTitle();
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction().setVisibility(View.GONE);
        }
    }

    /**
     * 初始化默认标题
     */
    public final void setDefaultTitle() {
        if (StringUtils3.isEqual(from, FROM_PROTOCOL)) {
            toolbar.setTitle(R.string.createsubject);
        } else {
            toolbar.setTitle(R.string.mine_createsubject);
        }
    }

    public final void showDeleteDialog(Resource resource, SwipeMenuBridge menuBridge) {
        String message;
        // Entries with cataid 100000017 get the non-empty or empty folder message depending on
        // their children; other entries get the subject message.
        if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017") && resource.getSubResource() != null
                    && !resource.getSubResource().isEmpty()) {
                message = getString(R.string.comment_delete_folder_nonempty_message);
            } else {
                message = getString(R.string.comment_delete_folder_empty_message);
            }
        } else {
            message = getString(R.string.subject_delete_tip);
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(message);
        // Cancel closes the swipe menu, if one was passed, and the dialog.
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (menuBridge != null) {
                    menuBridge.closeMenu();
                }
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Delete starts the server request and closes the swipe menu; menuBridge may be
                // null.
                deleteResourceRemote(resource);
                if (menuBridge != null) {
                    menuBridge.closeMenu();
                }
            }
        });
        dialog.show();
    }

    public final void initView(View rootView) {
        toolbar = (CToolbar) rootView.findViewById(R.id.toolbar);
        // A default title is set before any folder is shown; the first showFolderContents replaces
        // it through updateTitle.
        setDefaultTitle();
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        listView = (SwipeRecyclerView) rootView.findViewById(R.id.lv_subject);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setSwipeMenuCreator(swipeMenuCreator);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemMenuClickListener(menuItemClickListener);
        addHeaders();
        // The adapter gets resourceList itself, which is why the list is only cleared and
        // refilled, never replaced.
        adapter = new SubjectListAdapter(getActivity(), resourceList);
        listView.setAdapter(adapter);
        loadingView = rootView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        // A "toolBar" argument of 2 hides the toolbar, and any other value shows it. Missing
        // arguments show it.
        Bundle args = getArguments();
        int toolbarVisibility = args != null ? args.getInt("toolBar", 1) : 1;
        if (toolbarVisibility == 2) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        tipView = (TextView) rootView.findViewById(R.id.tv_message_tip);
        tipView.setVisibility(View.GONE);

        // Guests get no tip and no right action 2 from the start.
        if (AccountManager.getInstance().isGuest()) {
            tipView.setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the folderKey argument resolved to a node that already has children, they show at
        // once; otherwise a subject load starts and refreshListener draws the result.
        if (currentFolder != null && currentFolder.getSubResource() != null
                && !currentFolder.getSubResource().isEmpty()) {
            showFolderContents(currentFolder);
        } else {
            fetchRootResources();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                WebViewerUtil.getInstance().notifyRefresh();
            }
        } else if (requestCode == REQUEST_RENAME_FOLDER) {
            // A rename result writes the new name into the FolderInfo of the matching row and of
            // the matching child of currentFolder, and stores each back as JSON content; only the
            // tree child is saved through resourceDbHelper.
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebViewerUtil.getInstance().notifyRefresh();
                String targetKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                for (Resource resource : resourceList) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")
                            && StringUtils3.isEqual(resource.getKey(), targetKey)) {
                        // The cast expects getContents to return a FolderInfo for entries with
                        // this cataid; anything else throws ClassCastException.
                        FolderInfo info = (FolderInfo) resource.getContents();
                        info.setFolderName(folderName);
                        resource.setContent(GsonHolder.gson().toJson(info));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                for (Resource resource : currentFolder.getSubResource()) {
                    if (StringUtils3.isEqual(resource.getCataid(), "100000017")
                            && StringUtils3.isEqual(resource.getKey(), targetKey)) {
                        FolderInfo info = (FolderInfo) resource.getContents();
                        info.setFolderName(folderName);
                        resource.setContent(GsonHolder.gson().toJson(info));

                        resourceDbHelper.updateResource(resource);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The three listeners registered here are the same field instances onDestroy removes, so
        // they must not be reassigned.
        hostActivity = getActivity();
        ResourceTreeManager.getInstance().addSubjectLoadListener(refreshListener);
        ResourceTreeManager.getInstance().addLoadListener(loadStateListener);
        ResourceTreeManager.getInstance().addChangeListener(dataChangeListener);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == searchBar.getId()) {
            openSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The NBS trace starts before super.onCreate so the whole creation is covered.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    public NBSTraceUnit _nbs_trace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectFragment", container);
        // Inflated without a parent view.
        View rootView = inflater.inflate(R.layout.activity_res_suject, null);
        // A separate SubjectResourceDao instance, used by onActivityResult; the operation and
        // delete callbacks use SubjectResourceDao.getInstance instead.
        resourceDbHelper = new SubjectResourceDao(getActivity());

        Bundle arguments = getArguments();
        if (null != arguments) {
            // from becomes null when the bundle has no "from" key.
            from = arguments.getString("from");
            String folderKey = arguments.getString("folderKey");
            if (!StringUtils3.isEmpty(folderKey)) {
                // The tree is searched with cataid 100000017 and the given key; the result is null
                // if the tree has no match yet, and onActivityCreated then starts a load.
                currentFolder = ResourceTreeManager.getInstance().findResource("100000017", folderKey);
            }
        }
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes the listeners added in onAttach so the singleton stops calling into this
        // fragment.
        ResourceTreeManager.getInstance().removeSubjectLoadListener(refreshListener);
        ResourceTreeManager.getInstance().removeLoadListener(loadStateListener);
        ResourceTreeManager.getInstance().removeChangeListener(dataChangeListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The NBS session hooks wrap each lifecycle call and do not touch the list state.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.resource.ResSubjectFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
