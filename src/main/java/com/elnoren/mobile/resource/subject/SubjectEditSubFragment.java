/*
 * Shows one level of a subject tree as a list in one of two modes, picked by the "operation"
 * argument. Mode 0 lets the user select, drag to reorder, delete, or start a move; mode 1 lets the
 * user pick the folder the selection moves into. onAttach registers load and change listeners on
 * the ResourceTreeManager singleton. onCreateView reads the arguments and resolves the folder by
 * key, and onActivityCreated either starts a subject load or renders the move target at once.
 * loadFolderContents rebuilds displayList, which the adapter holds by reference, while
 * selectedList is handed out through moveDataProvider so a move screen or a nested instance can
 * read the same selection.
 */
package com.elnoren.mobile.resource.subject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.db.SubjectResourceDao;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.app.HubFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResSubjectEditorAdapter;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceTreeManager;
import com.elnoren.mobile.resource.SubjectFolderCreatorActivity;
import com.elnoren.mobile.resource.SubjectListEditorActivity;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.yanzhenjie.recyclerview.OnItemClickListener;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

/**
 * Most fields are public and are read by the anonymous listeners below, so each listener sees the
 * current folder, selection and views. The view fields are null until initView runs from
 * onCreateView.
 */
@NBSInstrumented
public class SubjectEditSubFragment extends BaseFragment implements View.OnClickListener {
    public NBSTraceUnit traceUnit;

    /**
     * Set in onAttach from getActivity(); used as the context for dialogs, loads and toasts, and
     * finished after a successful server operation.
     */
    public Activity activity;

    public CToolbar toolbar;
    /**
     * Assigned in initView; loadingView is shown while a server operation or subject load runs and
     * hidden when its result arrives.
     */
    public TextView operationHint;
    public SwipeRecyclerView recyclerView;
    public ResSubjectEditorAdapter adapter;
    public Button deleteButton;
    public Button moveButton;
    public View editToolbar;
    public View loadingView;

    /**
     * Passed by launchFolderCreator when it starts the folder creator through the activity, so
     * that result is delivered to the activity.
     */
    public static final int REQUEST_CREATE_FOLDER = 36896;
    public static final int REQUEST_SUB_FOLDER = 36897;
    /**
     * Created in onAttach. Successful delete, batch move and order saves clear the current
     * account's rows with deleteByUser, while a single move rewrites one row with updateResource.
     */
    public SubjectResourceDao cacheStore;

    // 显示列表
    public List<Resource> displayList = new ArrayList<>();

    /**
     * 0 selects edit mode and 1 selects move mode; any other value turns both off, so most
     * branches below then do nothing.
     */
    public int operation;
    /**
     * Used only by moveToFolder: 0 moves the whole selection and broadcasts notifyItemsMovedTo,
     * any other value moves just the first selected item and updates it locally.
     */
    public int moveMethod;
    /**
     * Looked up together with the fixed cataid "100000017" in onCreateView; when empty, folder
     * stays null until a load or the move callback fills it.
     */
    public String folderKey;
    /**
     * Always replaced in loadFolderContents by the tree manager's own instance for the same cataid
     * and key, so edits act on the live tree rather than on a stale copy.
     */
    public Resource folder;
    /**
     * Returned by reference from moveDataProvider, so clearing or filling it also changes what
     * another screen reads through the move callback.
     */
    public List<Resource> selectedList = new ArrayList<>();
    /**
     * Set by the first accepted drag swap; while true, the right toolbar action saves the order
     * instead of opening the folder creator.
     */
    public boolean reordering = false;

    /**
     * Routes toolbar taps by comparing the tapped view with each action view of the toolbar.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == SubjectEditSubFragment.this.toolbar.getLeftAction()) {
                activity.onBackPressed();
            } else if (action == SubjectEditSubFragment.this.toolbar.getLeftAction2()) {
                toggleSelectAllItems();
            } else if (action == SubjectEditSubFragment.this.toolbar.getRightAction()) {
                // In edit mode the same button has two roles, chosen by reordering; in move mode
                // it always opens the folder creator.
                if (isEditMode()) {
                    if (reordering) {
                        saveOrder();
                    } else {
                        launchFolderCreator();
                    }
                } else if (isMoveMode()) {
                    launchFolderCreator();
                }
            }
        }
    };

    /**
     * Receives the results of loadSubjects, which loadCachedResources starts in edit mode.
     */
    public ResourceTreeManager.SubjectLoadListener resourceRefreshListener
            = new ResourceTreeManager.SubjectLoadListener() {
        @Override
        public void onStart() {
            // The callback can arrive when the fragment is not attached; touching views or
            // getString then would fail, so it is ignored.
            if (!isAdded()) {
                return;
            }

            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRefreshed(boolean succeed) {
            if (!isAdded()) {
                return;
            }

            loadingView.setVisibility(View.GONE);
            Resource root = ResourceTreeManager.getInstance().getRootResource();
            // The first load falls back to the root, while later refreshes keep the folder the
            // user is looking at.
            if (folder == null) {
                folder = root;
            }
            // loadFolderContents looks the folder up again by cataid and key, so the list is built
            // from the freshly loaded tree.
            loadFolderContents(folder);
        }
    };

    /**
     * Keeps this screen in step with moves and deletions broadcast by the tree manager, including
     * those started by other screens.
     */
    public ResourceTreeManager.ResourceChangeListener resourceOperationListener
            = new ResourceTreeManager.ResourceChangeListener() {

        @Override
        public void onItemsMovedTo(Resource folder, List<Resource> movedList) {
            WebViewerUtil.getInstance().notifyRefresh();
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);

            // Only the edit screen prunes its lists, because the move screen finishes its activity
            // after a successful move.
            if (isEditMode()) {
                // 删除显示列表和原始列表中的文件
                for (Resource resource : movedList) {
                    Iterator<Resource> iterator = SubjectEditSubFragment.this.folder.getSubResource().iterator();

                    while (iterator.hasNext()) {
                        Resource item = iterator.next();

                        if (StringUtils3.isEqual(resource.getCataid(), item.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), item.getKey())) {

                            iterator.remove();
                        }
                    }
                }

                // displayList is a separate list from the folder's children, so the same items
                // must also be removed here or the adapter would still show them.
                for (Resource resource : movedList) {
                    Iterator<Resource> iterator = displayList.iterator();

                    while (iterator.hasNext()) {
                        Resource item = iterator.next();

                        if (StringUtils3.isEqual(resource.getCataid(), item.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), item.getKey())) {

                            iterator.remove();
                        }
                    }
                }
                // The selected items are gone, so the selection is emptied before the buttons and
                // the select-all label are refreshed.
                selectedList.clear();
                adapter.notifyDataSetChanged();
                updateButtonColors();
                updateSelectAllState();
            }
        }

        @Override
        public void onItemAdded(Resource item) {
        }

        @Override
        public void onRefresh() {
            WebViewerUtil.getInstance().notifyRefresh();
        }

        @Override
        public void onItemMoved(Resource folder, Resource res) {
        }

        @Override
        public void onItemDeleted(Resource item) {
        }

        // Reached through notifyItemsMoved from deleteOnServer; the pruning matches
        // onItemsMovedTo, but here folder is the fragment's field.
        @Override
        public void onItemsMoved(List<Resource> moved) {
            WebViewerUtil.getInstance().notifyRefresh();
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);

            if (isEditMode()) {
                // 删除显示列表和原始列表中的文件
                for (Resource resource : moved) {
                    Iterator<Resource> iterator = folder.getSubResource().iterator();

                    while (iterator.hasNext()) {
                        Resource item = iterator.next();

                        if (StringUtils3.isEqual(resource.getCataid(), item.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), item.getKey())) {

                            iterator.remove();
                        }
                    }
                }

                for (Resource resource : moved) {
                    Iterator<Resource> iterator = displayList.iterator();

                    while (iterator.hasNext()) {
                        Resource item = iterator.next();

                        if (StringUtils3.isEqual(resource.getCataid(), item.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), item.getKey())) {

                            iterator.remove();
                        }
                    }
                }
                selectedList.clear();
                adapter.notifyDataSetChanged();
                updateButtonColors();
                updateSelectAllState();
            }

        }

        // Grey text on a transparent background when nothing is selected, the delete and move
        // colours with white text otherwise.
        public final void updateButtonColors() {
            if (selectedList.isEmpty()) {
                deleteButton.setBackgroundColor(Color.TRANSPARENT);
                deleteButton.setTextColor(0xFF999999);
                moveButton.setBackgroundColor(Color.TRANSPARENT);
                moveButton.setTextColor(0xFF999999);
            } else {
                deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
                deleteButton.setTextColor(Color.WHITE);
                moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
                moveButton.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * Active only in edit mode, where initView installs it; each accepted call swaps two adjacent
     * rows, so a long drag is a chain of swaps.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int srcPosition = srcHolder.getAdapterPosition();
            int targetPosition = targetHolder.getAdapterPosition();
            // A drop on its own position changes nothing and is rejected.
            if (srcPosition == targetPosition) {
                return false;
            }

            // Adapter positions are used directly as indexes into displayList, which the adapter
            // shows.
            Resource src = displayList.get(srcPosition);
            Resource target = displayList.get(targetPosition);
            // 置顶和非置顶项之间不能交换位置
            if (src.getTopsign() != target.getTopsign()) {
                return false;
            }

            Collections.swap(displayList, srcPosition, targetPosition);
            adapter.notifyItemMoved(srcPosition, targetPosition);
            reordering = true;
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder holder) {

        }
    };

    /**
     * Remembers where a drag began and, on release, refreshes the right action only when the row
     * ended elsewhere. A drag from 3 that settles back on 3 returns without a change.
     */
    public OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        public int dragStartPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder holder, int state) {
            if (state == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragStartPosition = holder.getAdapterPosition();
            } else if (state == ItemTouchHelper.ACTION_STATE_IDLE) {
                int currentPosition = holder.getAdapterPosition();
                if (dragStartPosition == currentPosition) {
                    return;
                }
                updateRightAction();
            }
        }
    };

    /**
     * Lets the adapter start a drag, for example from a handle in a row, through the swipe
     * recycler view.
     */
    public ResSubjectEditorAdapter.ItemDragListener itemDragListener = new ResSubjectEditorAdapter.ItemDragListener() {
        @Override
        public void startDrag(RecyclerView.ViewHolder viewHolder) {
            recyclerView.startDrag(viewHolder);
        }
    };
    /**
     * 项目选择状态监听器
     */
    public ResSubjectEditorAdapter.ItemSelectionListener itemSelectionListener = new ResSubjectEditorAdapter.ItemSelectionListener() {
        // Uses the move-target rule, so with an empty selection every item can be selected, while
        // later items are checked against what is already selected.
        @Override
        public boolean isSelectable(Resource item) {
            return canMoveTo(item);
        }

        // Adding and removing change the shared list, so the bottom buttons and the select-all
        // label are refreshed each time.
        @Override
        public void onSelectionChanged(boolean selected, Resource item) {
            if (selected) {
                selectedList.add(item);
            } else {
                selectedList.remove(item);
            }
            updateBottomButtons();
            updateSelectAllState();
        }

        // Delegates to the fragment's check, which matches by cataid and key rather than by object
        // identity.
        @Override
        public boolean isSelected(Resource item) {
            return SubjectEditSubFragment.this.isSelected(item);
        }
    };

    /**
     * Installed only in move mode; decides which rows are hidden and which can be opened as
     * subfolders.
     */
    public ResSubjectEditorAdapter.SubFolderListener folderMoveFilter = new ResSubjectEditorAdapter.SubFolderListener() {
        @Override
        public boolean isHiddenFolder(FolderInfo folder) {
            // A null folder info is never hidden.
            if (folder == null) {
                return false;
            }
            Resource current = SubjectEditSubFragment.this.folder;
            FolderInfo currentFolder = (FolderInfo) current.getContents();
            // Hides the row whose cfid equals the current folder's, which is the header row
            // loadFolderContents adds first in move mode.
            return folder.getCfid() == currentFolder.getCfid();
        }

        @Override
        public void onEnterFolder(Resource subFolder) {
            openSubFolder(subFolder);
        }

        // An item can be opened only when its cataid is "100000017", it has children, it is not
        // the current folder, it is not part of the selection, and it has at least one child with
        // that cataid.
        @Override
        public boolean canEnter(Resource subFolder) {
            if (!StringUtils3.isEqual(subFolder.getCataid(), "100000017")) {
                return false;
            }

            if (subFolder.getSubResource() == null ||
                    subFolder.getSubResource().isEmpty()) {
                return false;
            }
            FolderInfo item = (FolderInfo) subFolder.getContents();

            if (isHiddenFolder(item)) {
                return false;
            }

            // 不能进入正在移动的文件夹
            for (Resource selected : selectedList) {
                if (StringUtils3.isEqual(selected.getCataid(), "100000017")
                        && ((FolderInfo) selected.getContents()).getCfid() == item.getCfid()) {
                    return false;
                }
            }
            // Children of other cataids alone do not make an item enterable; one child with the
            // fixed cataid is enough.
            for (Resource sub : subFolder.getSubResource()) {
                if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                    return true;
                }
            }
            return false;
        }
    };


    /**
     * Pushes a new instance of this fragment for subFolder onto the parent, which must be a
     * HubFragment or the cast fails. It registers moveDataProvider first so the child's
     * onCreateView can copy the selection from the tree manager, and passes the mode, moveMethod
     * and the subfolder key as arguments.
     */
    public final void openSubFolder(Resource subFolder) {
        if (!StringUtils3.isEqual(subFolder.getCataid(), "100000017")) {
            return;
        }
        this.folder = subFolder;
        ResourceTreeManager.getInstance().setMoveCallback(moveDataProvider);
        Fragment subFragment = new SubjectEditSubFragment();
        Bundle args = new Bundle();
        args.putInt("operation", operation);
        args.putInt("moveMethod", moveMethod);
        args.putString("folderKey", subFolder.getKey());
        subFragment.setArguments(args);
        ((HubFragment) getParentFragment()).addFragment(subFragment);
    }

    public final boolean isEditMode() {
        return operation == 0;
    }

    public final boolean isMoveMode() {
        return operation == 1;
    }

    /**
     * Compares cataid and key, so a different object that stands for the same resource counts as
     * selected.
     */
    public final boolean isSelected(Resource item) {
        for (Resource selected : selectedList) {
            if (StringUtils3.isEqual(item.getCataid(), selected.getCataid())
                    && StringUtils3.isEqual(item.getKey(), selected.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * When everything is selected the label offers to cancel; otherwise it offers select-all and
     * is disabled and greyed only when the list is empty. The enabled state is left untouched in
     * the all-selected branch.
     */
    public final void updateSelectAllState() {
        if (isAllSelected()) {
            toolbar.getLeftAction2().setText(getString(R.string.bookCollections_canselSelectAll));
        } else {
            toolbar.getLeftAction2().setText(getString(R.string.bookCollections_SelectAll));
            if (displayList.isEmpty()) {
                toolbar.getLeftAction2().setTextColor(Color.parseColor("#999999"));
                toolbar.getLeftAction2().setEnabled(false);
            } else {
                toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099ff"));
                toolbar.getLeftAction2().setEnabled(true);
            }
        }
    }

    /**
     * Compares counts only. With 3 rows and 3 selected it returns true, and with both lists empty
     * it returns false, so an empty screen never shows the cancel label.
     */
    public final boolean isAllSelected() {
        return selectedList.size() == displayList.size() && !displayList.isEmpty();
    }

    /**
     * The load result arrives through resourceRefreshListener rather than as a return value.
     */
    public final void loadCachedResources() {
        ResourceTreeManager.getInstance().loadSubjects(activity, false);
    }

    /**
     * Does nothing without a selection; the positive button starts deleteOnServer and the negative
     * one closes the dialog.
     */
    public final void showDeleteConfirm() {
        if (selectedList.isEmpty()) {
            return;
        }
        final CustomerDialog confirmDialog = new CustomerDialog(activity);
        confirmDialog.addMessage("真的要删除专题吗(>﹏<)");
        confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteOnServer();
            }
        });
        confirmDialog.show();
    }

    /**
     * The editor screen started here with operation 1 reads the selection through the tree
     * manager's move callback, so the callback is registered before the activity starts.
     */
    public final void openSubjectListEditor() {
        if (selectedList.isEmpty()) {
            return;
        }
        ResourceTreeManager.getInstance().setMoveCallback(moveDataProvider);
        Intent intent = new Intent(activity, SubjectListEditorActivity.class);
        intent.putExtra("operation", 1);
        startActivity(intent);
    }

    /**
     * Each selected item is checked against the target's FolderInfo, so the target's contents must
     * be a FolderInfo or the cast fails. With an empty selection the result is true.
     */
    public final boolean canMoveTo(Resource targetFolder) {
        FolderInfo folder = ((FolderInfo) targetFolder.getContents());

        for (Resource item : selectedList) {
            // 目标文件夹就是项目当前所在的文件夹时不能移动
            if (folder.getCfid() == item.getCfid()) {
                return false;
            }

            // 不允许移动到正在移动的文件夹
            if (StringUtils3.isEqual(item.getCataid(), "100000017")
                    && ((FolderInfo) item.getContents()).getCfid() == folder.getCfid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Registered with the tree manager by openSubFolder and openSubjectListEditor;
     * getMovedResources returns the live selectedList, and getTargetFolder returns the root that
     * findRoot gives for the current folder.
     */
    public ResourceTreeManager.MoveCallback moveDataProvider = new ResourceTreeManager.MoveCallback() {
        @Override
        public List<Resource> getMovedResources() {
            return selectedList;
        }

        @Override
        public Resource getTargetFolder() {
            return ResourceTreeManager.findRoot(folder);
        }
    };

    /**
     * Sends the selection to the tree manager's publishSubjects call; onStart3 disables the right
     * action and shows the loading view until onResult.
     */
    public final void deleteOnServer() {
        ResourceTreeManager.getInstance().publishSubjects(activity, selectedList, new ResourceTreeManager.OperationListener() {
            @Override
            public void onStart3(Resource target) {
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource folder, Result result) {
                if (!isAdded()) {
                    return;
                }

                // A status of 1 counts as success; any other status restores the toolbar and shows
                // the server message.
                if (result.getStatus() == 1) {
                    List<Resource> deleted = new ArrayList<>();
                    // A copy is taken because onItemsMoved, triggered just below, clears
                    // selectedList before removeResourceList runs.
                    deleted.addAll(selectedList);

                    // 清空缓存
                    cacheStore.deleteByUser(AccountManager.getInstance().getAccount().getUid());
                    // Edit-mode listeners prune their lists and hide the loading view;
                    // loadChannels then reloads from the server after the cache was cleared.
                    ResourceTreeManager.getInstance().notifyItemsMoved(deleted);
                    ResourceTreeManager.getInstance().loadChannels(activity);
                    ResourceManager manager = ResourceManager.getInstanceFor(activity);
                    manager.removeResourceList(activity, deleted, null);

                } else {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(activity, result.getMessage()).show();
                }
            }
        });
    }

    /**
     * Moves the selection into targetFolder on the server; on success the activity is finished
     * with RESULT_OK, on failure the screen stays open with a toast.
     */
    public final void moveToFolder(final Resource targetFolder) {
        ResourceTreeManager.getInstance().moveSubjects(activity, targetFolder, selectedList,
                new ResourceTreeManager.OperationListener() {
                    @Override
                    public void onStart3(Resource target) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(Resource folder, Result result) {
                        if (!isAdded()) {
                            return;
                        }

                        if (result.getStatus() == 1) {
                            // The selection is copied and then cleared before the broadcast, so
                            // the shared list is already empty when listeners on other screens
                            // run.
                            if (moveMethod == 0) {
                                List<Resource> deleted = new ArrayList<>();
                                deleted.addAll(selectedList);
                                selectedList.clear();

                                // 清空缓存
                                cacheStore.deleteByUser(AccountManager.getInstance().getAccount().getUid());
                                ResourceTreeManager.getInstance().notifyItemsMovedTo(targetFolder, deleted);
                                ResourceTreeManager.getInstance().loadChannels(activity);
                            } else {    // 其他移动
                                // Only the first selected item moves in this branch, so the
                                // selection must not be empty or get(0) throws.
                                Resource selected = selectedList.get(0);
                                // 更新所属文件夹id，更新顺序
                                selected.setCfid(ResourceHelper.getFolderInfo(targetFolder).getCfid());
                                selected.setOrder(SubjectResourceDao.getInstance(activity).getNextOrder());
                                cacheStore.updateResource(selected);

                                ResourceTreeManager.getInstance().notifyItemMoved(targetFolder, selected);
                            }


                            // Both success branches end the activity, so no local list refresh is
                            // needed here.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            toolbar.getRightAction().setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(activity, result.getMessage()).show();
                        }
                    }
                });
    }

    /**
     * Passes cfid -1 when no folder is set yet, so the creator receives -1 instead of a folder id.
     */
    public final void launchFolderCreator() {
        Resource current = this.folder;
        long cfid = -1;
        if (current != null) {
            cfid = ((FolderInfo) current.getContents()).getCfid();
        }
        SubjectFolderCreatorActivity.startForResult(activity, cfid, REQUEST_CREATE_FOLDER);
    }

    /**
     * The folder is always resolved again through the tree manager, falling back to the root when
     * targetFolder is null.
     */
    public final void loadFolderContents(Resource targetFolder) {

        if (targetFolder != null) {
            this.folder = ResourceTreeManager.getInstance().findResource(targetFolder.getCataid(), targetFolder.getKey());
        }

        if (targetFolder == null) {
            this.folder = ResourceTreeManager.getInstance().getRootResource();
        }

        List<Resource> origin = new ArrayList<>();

        // In edit mode children are grouped as pinned (topsign 1) then normal (topsign 0), keeping
        // their order within each group; other topsign values are left out.
        if (isEditMode()) {
            List<Resource> topList = new ArrayList<>();
            List<Resource> normalList = new ArrayList<>();
            // 编辑模式下分开置顶和普通顺序分别显示
            for (Resource resource : folder.getSubResource()) {
                if (resource.getTopsign() == 1) {
                    topList.add(resource);
                    continue;
                }
                if (resource.getTopsign() == 0) {
                    normalList.add(resource);
                }
            }
            origin.addAll(topList);
            origin.addAll(normalList);
            topList.clear();
            normalList.clear();
        } else if (isMoveMode()) {
            FolderInfo currentFolder = (FolderInfo) folder.getContents();
            for (Resource item : this.folder.getSubResource()) {
                if (StringUtils3.isEqual(item.getCataid(), "100000017")
                        && item.getCfid() == currentFolder.getCfid()) {
                    origin.add(item);
                }
            }
        }


        displayList.clear();

        long folderId = ((FolderInfo) folder.getContents()).getCfid();
        // In move mode the first row is the current folder, so items can be moved to its own
        // level; a cfid of -1 marks the root, which uses a newly created root entry.
        if (isMoveMode()) {
            // 移动时首项为当前文件夹，位于根目录时使用根目录项
            if (folderId == -1) {
                Resource rootFolder = ResourceTreeManager.createRootFolder();
                displayList.add(rootFolder);
            } else {
                displayList.add(folder);
            }
        }

        // A stable split puts pinned rows first. For example, [N1, T1, N2] becomes [T1, N1, N2],
        // while the edit-mode list, already grouped, keeps its order.
        List<Resource> temp = new ArrayList<>();
        for (Resource resource : origin) {
            if (resource.getTopsign() == 1) {
                temp.add(resource);
            }
        }
        for (Resource resource : origin) {
            if (resource.getTopsign() != 1) {
                temp.add(resource);
            }
        }

        displayList.addAll(temp);
        // The adapter holds displayList itself, so a full refresh is enough after rebuilding it.
        adapter.notifyDataSetChanged();
        origin.clear();

        // Only edit mode shows the select-all action, as initView hides it in move mode.
        if (isEditMode()) {
            updateSelectAllState();
        }
    }

    public final void updateBottomButtons() {
        if (selectedList.isEmpty()) {
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(0xFF999999);
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            moveButton.setTextColor(0xFF999999);
        } else {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            deleteButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            moveButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * If every row is selected the selection is emptied; otherwise it is replaced by all displayed
     * rows, clearing first so no item is added twice.
     */
    public final void toggleSelectAllItems() {
        if (isAllSelected()) {
            selectedList.clear();
        } else {
            selectedList.clear();
            selectedList.addAll(displayList);
        }
        adapter.notifyDataSetChanged();
        updateSelectAllState();
        updateBottomButtons();
    }

    /**
     * During a reorder the right action shows a finish label without an icon; otherwise it shows
     * only the create-folder icon.
     */
    public final void updateRightAction() {
        if (reordering) {
            toolbar.getRightAction().setText(getString(R.string.grouplist_PresstoMoveFinish));
            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            toolbar.getRightAction().setText("");
            toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        }
    }

    /**
     * Hands a snapshot of displayList in its current on-screen order to the tree manager's
     * deleteSubjects call. On success it clears the cache, broadcasts a refresh, reloads channels
     * and finishes the activity.
     */
    public final void saveOrder() {
        List<Resource> saveItems = new ArrayList<>();
        saveItems.addAll(displayList);
        ResourceTreeManager.getInstance().deleteSubjects(activity, saveItems,
                new ResourceTreeManager.OperationListener() {
                    @Override
                    public void onStart3(Resource target) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(Resource folder, Result result) {
                        if (!isAdded()) {
                            return;
                        }

                        if (result.getStatus() == 1) {
                            // 清空缓存
                            cacheStore.deleteByUser(AccountManager.getInstance().getAccount().getUid());
                            ResourceTreeManager.getInstance().notifyRefresh();
                            ResourceTreeManager.getInstance().loadChannels(activity);
                            toolbar.getRightAction().setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            activity.finish();
                        } else {
                            toolbar.getRightAction().setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            CxToast.makeText(activity, result.getMessage()).show();
                        }
                    }
                });
    }


    /**
     * Taps arriving too fast after the last one are ignored. Each exit path closes the
     * instrumentation call opened on entry.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.btn_delete:
                showDeleteConfirm();
                break;
            case R.id.btn_move:
                openSubjectListEditor();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Edit mode loads subjects and waits for the refresh callback. Move mode renders at once,
     * using the move callback's target folder when no key resolved a folder, so a callback must
     * already be registered.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (isEditMode()) {
            loadCachedResources();
        } else if (isMoveMode()) {
            if (folder == null) {
                this.folder = ResourceTreeManager.getInstance().getMoveCallback().getTargetFolder();
            }
            loadFolderContents(folder);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The listeners registered here are removed in onDestroyView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.cacheStore = new SubjectResourceDao(activity);
        ResourceTreeManager.getInstance().addSubjectLoadListener(resourceRefreshListener);
        ResourceTreeManager.getInstance().addChangeListener(resourceOperationListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.resource.subject.SubjectEditSubFragment", container);
        View rootView = inflater.inflate(R.layout.activity_subject_list_editor, null);

        Bundle args = getArguments();
        if (args != null) {
            this.operation = args.getInt("operation");
            this.folderKey = args.getString("folderKey");
            this.moveMethod = args.getInt("moveMethod");
        }
        if (!StringUtils3.isEmpty(folderKey)) {
            this.folder = ResourceTreeManager.getInstance().findResource("100000017", folderKey);
        }
        if (isMoveMode()) {
            this.selectedList.addAll(ResourceTreeManager.getInstance().getMoveCallback().getMovedResources());
        }
        initView(rootView);

        // Wraps the layout so a swipe-back gesture triggers the activity's back handling.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View finalView = swipeBackLayout.wrapInLayout(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.resource.subject.SubjectEditSubFragment");
        return finalView;
    }

    /**
     * Also clears the shared move callback, whichever instance registered it, so later reads
     * through getMoveCallback see it cleared.
     */
    @Override
    public void onDestroyView() {
        ResourceTreeManager.getInstance().removeSubjectLoadListener(resourceRefreshListener);
        ResourceTreeManager.getInstance().removeChangeListener(resourceOperationListener);
        ResourceTreeManager.getInstance().clearMoveCallback();
        super.onDestroyView();
    }

    /**
     * Sets up the toolbar, list, bottom bar and loading view by mode. It must run after operation
     * is read, and before any listener touches the view fields.
     */
    public final void initView(View rootView) {
        this.toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099ff"));
        operationHint = (TextView) rootView.findViewById(R.id.tv_operation_hint);
        if (isEditMode()) {
            this.toolbar.setTitle(getString(R.string.bookCollections_longclick));
            this.toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            updateRightAction();
            this.toolbar.getRightAction().setVisibility(View.VISIBLE);
            this.toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            operationHint.setVisibility(View.VISIBLE);
        } else if (isMoveMode()) {
            this.toolbar.setTitle(getString(R.string.common_move_to));
            this.toolbar.getLeftAction2().setVisibility(View.GONE);
            this.toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
            this.toolbar.getRightAction().setVisibility(View.VISIBLE);
            operationHint.setVisibility(View.GONE);
        }
        recyclerView = rootView.findViewById(R.id.lv_subject);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is given displayList itself, which is why updates only call notify methods
        // instead of passing new data.
        adapter = new ResSubjectEditorAdapter(getContext(), displayList);
        if (isEditMode()) {
            recyclerView.setOnItemMoveListener(itemMoveListener);
            recyclerView.setOnItemStateChangedListener(itemStateListener);
            adapter.setItemOperationListener(itemDragListener);
            adapter.setShowMode(ResSubjectEditorAdapter.ShowMode.EDIT.ordinal());
            adapter.setSelectionListener(itemSelectionListener);

        } else if (isMoveMode()) {
            adapter.setShowMode(ResSubjectEditorAdapter.ShowMode.MOVE.ordinal());
            adapter.setSelectionListener(itemSelectionListener);
            adapter.setSubFolderListener(folderMoveFilter);

            final ListFooter footer = new ListFooter(getActivity());
            footer.setLoadEnable(false);
            recyclerView.addFooterView(footer);

            // When the footer's status is 2 and the item count minus one exceeds the visible span,
            // the footer shows its end state. For example, 20 items with rows 0 to 9 visible gives
            // 19 > 9.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (footer.getStatus() == 2) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) SubjectEditSubFragment.this.recyclerView.getLayoutManager();
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        int firstItem = layoutManager.findFirstVisibleItemPosition();
                        if (SubjectEditSubFragment.this.recyclerView.getAdapter().getItemCount() - 1
                                > lastItem - firstItem) {
                            footer.setLoadEnable(true);
                            footer.showEndState();
                        } else {
                            footer.setLoadEnable(false);
                        }
                    }
                }
            });
        }
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // The delete and move bar is visible only in edit mode.
        editToolbar = rootView.findViewById(R.id.edit_toolbar);
        if (isEditMode()) {
            editToolbar.setVisibility(View.VISIBLE);
        } else {
            editToolbar.setVisibility(View.GONE);
        }
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (Button) rootView.findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);

        loadingView = rootView.findViewById(R.id.loading);
    }

    /**
     * In edit mode a tap flips the row's checkbox; in move mode it moves the selection into the
     * tapped folder when canMoveTo allows, otherwise it shows a toast.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Resource resource = displayList.get(position);

            if (isEditMode()) {
                CheckBox selector = (CheckBox) view.findViewById(R.id.cb_selector);
                selector.setChecked(!selector.isChecked());

            } else if (isMoveMode()) {
                if (canMoveTo(resource)) {
                    moveToFolder(resource);
                } else {
                    CxToast.makeText(activity, "不能移动到该目录").show();
                }
            }
        }
    };

    /**
     * The lifecycle overrides below only wrap the superclass calls with instrumentation session
     * calls.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.resource.subject.SubjectEditSubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.resource.subject.SubjectEditSubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.resource.subject.SubjectEditSubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.resource.subject.SubjectEditSubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }
}
