/*
 * Lets the user work with one group's resources in one of two modes, chosen by the "operation"
 * extra. Edit mode takes its folder from ResourceOperationManager and lets the user reorder items
 * by dragging, select them, delete them or hand them to a move picker. Move mode shows a folder
 * tree built under rootFolder from the group's folder hierarchy and sends a move request for the
 * folder the user taps. Each server call destroys its loader id, shows the loading view and calls
 * initLoader with a ResourceLoaderCallbacks that holds its fields. onLoadFinished then destroys
 * the loader again and passes the result to the matching on...Finished or on...Loaded handler,
 * which updates the shared lists and the views.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.ui.GroupResourceAdapter;
import com.elnoren.mobile.group.ui.ResourceFolderCreatorActivity;
import com.elnoren.mobile.group.ui.ResourceOperationManager;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceHelper;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity with two modes: edit mode and move mode. Mode, group and currentFolder must all be
 * set before initView and showFolder run. onCreate finishes the activity when the mode is neither
 * EDIT_MODE nor MOVE_MODE, or when the folder or the group is missing.
 */
@NBSInstrumented
public class ResourceListEditorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the mode string. It is also used as the key for the operation type sent to the
     * folder creator.
     */
    public static final String OPERATION_KEY = "operation";
    public static final String GROUP_KEY = "group";
    public static final String EDIT_MODE = "edit";
    public static final String MOVE_MODE = "move";

    /**
     * Request codes for startActivityForResult. onActivityResult tells the picker result apart
     * from the folder-creator result by these codes.
     */
    public static final int REQUEST_PICK_FOLDER = 0x1010;
    public static final int REQUEST_CREATE_FOLDER = 0x1011;

    /**
     * Loader ids, one for each kind of request. Each id is destroyed before it is started, so
     * initLoader never reuses an older loader that has stale args or callbacks.
     */
    public static final int LOADER_FOLDER_CONTENTS = 0x9801;
    public static final int LOADER_DELETE = 0x9802;
    public static final int LOADER_FOLDER_LIST = 0x9803;
    public static final int LOADER_MOVE = 0x9804;
    public static final int LOADER_BATCH_EDIT = 0x9805;
    /**
     * Either EDIT_MODE or MOVE_MODE, read from the intent extras. Any other value makes onCreate
     * finish the activity.
     */
    private String mode;
    private Group group;
    private NBSTraceUnit _nbs_trace;
    /**
     * Root of the folder tree that move mode builds. It starts as a synthetic folder with cfid -1.
     * onActivityResult sets its children to null so that the tree is fetched again.
     */
    private Resource rootFolder;
    /**
     * Folder whose children are on screen now. showFolder sets it only once that folder's children
     * are loaded.
     */
    private Resource currentFolder;
    /**
     * Items the list shows, in their on-screen order. showFolder refills it, drops reorder it in
     * place, and batch-edit submission reads the new order from it.
     */
    private List<Resource> displayedResources = new ArrayList<Resource>();
    private View toolbar;
    private Button btnMove;
    private Button btnDelete;
    private View splitLine;
    private TextView emptyTipView;
    private View loadingView;
    private TextView loadingText;

    private Button btnLeft;
    private TextView titleView;
    private Button btnSelectAll;
    private Button btnSure;

    /**
     * DragSortListView; when the list reports isDragEnabled() true, edit-mode clicks with a negative position
     * are ignored instead of being passed to toggleCheck.
     */
    private DragSortListView listView;
    private GroupResourceAdapter resourceAdapter;
    /**
     * Items the user has selected in edit mode, or the items being moved in move mode. isSelected
     * compares them by getKey, while isAllSelected compares them by cataid and id.
     */
    private List<Resource> selectedResources = new ArrayList<Resource>();
    /**
     * Set to 1 after a successful delete. onBackPressed returns it as the "isShow" extra.
     */
    private int deleteFlag = 0;
    /**
     * Runs on the loader's background thread before onLoadFinished. It parses the response into
     * Result data for each loader id.
     */
    DataLoader.OnCompleteListener loaderListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_FOLDER_CONTENTS:
                    parseResourceList(context, result);
                    // Entries with cataid 100000001 are kept only if their AppInfo level is 900 or
                    // lower. Their contents are then cleared. The removal goes through the
                    // iterator so the list can be changed during the loop.
                    if (result.getStatus() == 1) {
                        List<Resource> resources = (List<Resource>)result.getData();
                        for (Iterator<Resource> iter = resources.iterator(); iter.hasNext();) {
                            Resource resource = iter.next();
                            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                                if(900 < ((AppInfo) resource.getContents()).getLevel()) {
                                    iter.remove();
                                }
                                resource.setContents(null);
                            }
                        }
                    }
                    break;

                case LOADER_DELETE:
                case LOADER_MOVE:
                case LOADER_BATCH_EDIT:
                    // Write requests only need the response status parsed. No list is expected.
                    DataParser.parseResultStatus(context, result);
                    break;

                case LOADER_FOLDER_LIST:
                    parseResourceList(context, result);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * In edit mode a click toggles selection. In move mode a click on a folder entry (cataid
     * 100000017) sends the move request, unless isValidMoveTarget rejects that folder; then a
     * toast says the folder cannot be the target.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (isEditMode()) {
                // DragSortListView; when isDragEnabled() is true a negative position is skipped, otherwise
                // the position is passed through unchecked.
                if (listView.isDragEnabled()) {
                    if (position >= 0) {
                        resourceAdapter.toggleCheck(view, position);
                    }
                } else {
                    resourceAdapter.toggleCheck(view, position);
                }
            } else if (isMoveMode()) {
                Resource resource = (Resource) adapterView.getItemAtPosition(position);
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    if (isValidMoveTarget(resource)) {
                        moveSelectedTo(resource);
                    } else {
                        CxToast.makeText(ResourceListEditorActivity.this, "不能移动到此目录").show();
                    }
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    /**
     * Tells the adapter the selection state of each row and keeps selectedResources in step with
     * the checkboxes.
     */
    GroupResourceAdapter.ResourceSelectListener selectionListener = new GroupResourceAdapter.ResourceSelectListener() {
        @Override
        public boolean isSelected(Resource resource) {
            for (Resource res : selectedResources) {
                if (StringUtils3.isEqual(res.getKey(), resource.getKey())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onSelectionChanged(boolean selected, Resource resource) {
            // Deselection removes only the first entry with the same key. Selection appends the
            // item without checking for duplicates.
            if (!selected) {
                for (Iterator<Resource> iter = selectedResources.iterator(); iter.hasNext(); ) {
                    Resource res = iter.next();
                    if (StringUtils3.isEqual(res.getKey(), resource.getKey())) {
                        iter.remove();
                        break;
                    }
                }
            } else {
                selectedResources.add(resource);
            }
            // Both buttons depend on the selection, so both are refreshed after every change.
            refreshSelectAllState();
            refreshToolbarButtons();
        }
    };

    /**
     * Adapter callbacks used only in move mode. The favorite callbacks do nothing here. Choosing a
     * folder opens it, and the two predicates decide how each folder row may be used.
     */
    GroupResourceAdapter.ItemOptionListener moveModeListener = new GroupResourceAdapter.ItemOptionListener() {
        @Override
        public void onAddFavorite(Resource resource) {
        }

        @Override
        public void onRemoveFavorite(Resource resource) {

        }

        @Override
        public void onFolderChosen(Resource resource) {
            if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                showFolder(resource);
            }
        }

        @Override
        public boolean isFolderSelectable(Resource folder) {
            return isDropAllowed(folder);
        }

        @Override
        public boolean isFolderEnabled(Resource folder) {
            return isValidMoveTarget(folder);
        }
    };
    /**
     * Registered with ResourceOperationManager before the move picker starts. getResources gives
     * the items to move, getTarget gives rootFolder, and onMoved adds a new resource under the
     * folder with the given id in this activity's tree.
     */
    private ResourceOperationManager.MoveCallbacks targetPickerListener = new ResourceOperationManager.MoveCallbacks() {
        @Override
        public void onMoved(Resource folder, Resource added) {
            // If the folder is the top of the tree, the item is added there directly. Otherwise a
            // breadth-first walk over folder children looks for the matching id. The item is added
            // only if that folder's children are already loaded, and the current folder is then
            // shown again.
            Resource root = findTopFolder();
            if (StringUtils3.isEqual(root.getId(), folder.getId())) {
                root.getSubResource().add(added);
                showFolder(currentFolder);
            } else {
                ArrayDeque<Resource> arrayDeque = new ArrayDeque<>();
                arrayDeque.add(root);
                while (arrayDeque.size() != 0) {
                    Resource resource = arrayDeque.poll();
                    List<Resource> subResource = resource.getSubResource();
                    if (subResource == null) {
                        continue;
                    }
                    for (Resource res : subResource) {
                        if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                            if (StringUtils3.isEqual(res.getId(), folder.getId())) {
                                if (res.getSubResource() != null) {
                                    res.getSubResource().add(added);
                                    showFolder(currentFolder);
                                }
                                // This break leaves only the inner for loop. The walk goes on with
                                // any folders already queued.
                                break;
                            } else {
                                arrayDeque.add(res);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public List<Resource> getResources() {
            return selectedResources;
        }

        @Override
        public Resource getTarget() {
            // The move target handed to the picker is this activity's rootFolder, not
            // currentFolder.
            return rootFolder;
        }
    };
    // 批量修改结果提交时使用，记录排序时选取的范围及是否需要提交
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private boolean orderChanged;
    /**
     * Moves the dragged item from index from to index to. Drops that count are recorded by
     * widening the range. For example, a drop from 2 to 5 sets the range to [2,5]; a later drop
     * from 7 to 6 widens it to [2,7].
     */
    DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop back onto the same slot changes nothing. It must not start a range or set
            // orderChanged.
            if (from == to) {
                return;
            }

            Resource fromRes = displayedResources.get(from);
            Resource toRes = displayedResources.get(to);

            // 根目录参与的拖动只调整显示，不计入提交范围
            boolean dropRootForbid = false;
            // Drags that move the cfid -1 root folder entry, or that move an item next to it by
            // one slot, only rearrange the screen. They do not touch the range and do not set
            // orderChanged.
            if (StringUtils3.isEqual(fromRes.getCataid(), "100000017")
                    && ResourceHelper.getFolderInfo(fromRes).getCfid() == -1) {
                dropRootForbid = true;
            }
            if (StringUtils3.isEqual(toRes.getCataid(), "100000017")
                    && ResourceHelper.getFolderInfo(toRes).getCfid() == -1
                    && Math.abs(from - to) == 1) {
                dropRootForbid = true;
            }
            if (dropRootForbid) {
                displayedResources.add(to, displayedResources.remove(from));
                resourceAdapter.notifyDataSetChanged();
                return;
            }

            // The first counted drop seeds the range. The min and max steps below then widen it,
            // whichever way the item moved.
            if (rangeStart == -1 || rangeEnd == -1) {
                rangeStart = from;
                rangeEnd = to;
            }

            rangeStart = Math.min(rangeStart, from);
            rangeStart = Math.min(rangeStart, to);
            rangeEnd = Math.max(rangeEnd, from);
            rangeEnd = Math.max(rangeEnd, to);

            // 这里只是显示变更，实际要等到提交时刷新根据范围刷新
            orderChanged = true;
            // The order is changed in place in displayedResources. currentFolder's children are
            // only updated after the server accepts the batch edit.
            displayedResources.add(to, displayedResources.remove(from));
            refreshSelectAllState();
            resourceAdapter.notifyDataSetChanged();
        }
    };

    // 加载以root为根的树递归组装完成, 树上到父子关系已记录
    private void buildFolderTree(Resource node, List<Resource> allFolders) {
        long cfid = ResourceHelper.getFolderInfo(node).getCfid();
        List<Resource> folderList = new ArrayList<Resource>(); // 保存node的直系子结点
        for (Resource folder : allFolders) {
            if (folder.getCfid() == cfid) {
                folder.setParent(node);
                folderList.add(folder);
            }
        }
        // Every node that is visited gets a non-null child list, even an empty one. showFolder
        // treats that as loaded.
        node.setSubResource(folderList);
        allFolders.removeAll(folderList);
        for (Resource folder : folderList) {
            buildFolderTree(folder, allFolders);
        }
    }

    /**
     * Shifts the range when an item leaves the list. It must run before the item is taken out of
     * displayedResources, or indexOf returns -1 and nothing shifts. For example, with range [3,6],
     * removing index 2 gives [2,5], removing index 4 gives [3,5], and removing index 8 leaves it
     * as it is.
     */
    private void adjustRangeOnRemove(Resource removed) {
        if (rangeStart >= 0 && rangeEnd >= 0) {
            int position = displayedResources.indexOf(removed);
            if (position != -1) {
                if (position <= rangeStart) {
                    --rangeStart;
                    --rangeEnd;
                } else if (position <= rangeEnd) {
                    --rangeEnd;
                }
                // Clamp at 0 so that removing index 0 cannot turn a valid range into -1. The value
                // -1 means no range.
                rangeStart = rangeStart < 0 ? 0 : rangeStart;
                rangeEnd = rangeEnd < 0 ? 0 : rangeEnd;
            }
        }
    }

    // 选中源目录中是否包含目标目录，或者与目标目录相同
    private boolean isValidMoveTarget(Resource target) {
        // Rejects the target when a selected item's cfid equals the target folder's cfid, or when
        // a selected folder has the target's id.
        long cfid = ResourceHelper.getFolderInfo(target).getCfid();
        for (Resource src : selectedResources) {
            if (src.getCfid() == cfid) {
                return false;
            }
            if (StringUtils3.isEqual(src.getCataid(), "100000017")
                    && StringUtils3.isEqual(src.getId(), target.getId())) {
                return false;
            }
        }
        return true;
    }

    // 目标文件夹下包含子文件夹，且该子文件夹不在源文件的列表中，则允许move
    private boolean isDropAllowed(Resource target) {
        // Returns false when a selected folder shares the target's folder cfid. Otherwise it
        // returns true only when the target has at least one loaded child folder. A target whose
        // children are not loaded gives false.
        for (Resource src : selectedResources) {
            if (StringUtils3.isEqual(src.getCataid(), "100000017")
                && ((FolderInfo) src.getContents()).getCfid() == ((FolderInfo) target.getContents()).getCfid()) {
                return false;
            }
        }

        if (target.getSubResource() != null) {
            for (Resource sub : target.getSubResource()) {
                if (StringUtils3.isEqual(sub.getCataid(), "100000017")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the folder creator for the folder on screen. The REQUEST_CREATE_FOLDER result adds
     * the new folder to the current list.
     */
    private void openFolderCreator() {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra(OPERATION_KEY, ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra(GROUP_KEY, group);
        intent.putExtra("folder", currentFolder);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Builds the synthetic top folder with cfid -1 on both the resource and its JSON FolderInfo
     * content. It serves as rootFolder and, in move mode, as the first row, so the top level can
     * be picked as a target.
     */
    private Resource createRootFolderResource() {
        Resource resource = new Resource();
        resource.setCfid(-1);
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(getString(R.string.comment_root_folder));
        folderInfo.setCfid(-1);
        resource.setContent(GsonHolder.gson().toJson(folderInfo));
        return resource;
    }

    // 删除选中的资源
    private void deleteSelected() {
        // 执行删除
        if (selectedResources.size() <= 0) {
            return;
        }
        try {
            String url;
            String folderIds = "";
            String recIds = "";
            StringBuilder folderIdBuilder = new StringBuilder("");
            StringBuilder recIdBuider = new StringBuilder("");
            // Splits the selected ids into folder ids and other ids, each joined with commas. The
            // trailing comma is cut off below, so folders with ids 5 and 9 give "5,9".
            for (int i = 0; i < selectedResources.size(); i++) {
                Resource resource = selectedResources.get(i);
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    folderIdBuilder.append(resource.getId() + ",");
                } else {
                    recIdBuider.append(resource.getId() + ",");
                }
            }
            if (folderIdBuilder.length() > 0) {
                folderIds = folderIdBuilder.substring(0, folderIdBuilder.length() - 1);
            }
            if (recIdBuider.length() > 0) {
                recIds = recIdBuider.substring(0, recIdBuider.length() - 1);
            }

            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("ownertype", String.valueOf(1));
            fields.put("ownerId", group.getId());
            // Unlike the move request, both id fields are always sent here, as empty strings when
            // a kind has no items.
            fields.put("folderIds", folderIds);
            fields.put("recIds", recIds);
            fields.put("type", "1");

            url = ApiUrls.deleteRecsUrl();

            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            getSupportLoaderManager().destroyLoader(LOADER_DELETE);
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.resource_datamanager_delete_hint);
            // The fields map goes into the callbacks object. onCreateLoader puts it into the
            // loader args as "fieldsMap".
            getSupportLoaderManager().initLoader(LOADER_DELETE, args, new ResourceLoaderCallbacks(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 根目录文件夹(cfid为-1)在displayedResources中的位置，找不到时为0
    private int findRootFolderIndex() {
        // Returns 0 both when the root folder entry is first and when it is not in the list at
        // all.
        int toplevelFolderIndex = 0;
        for (int i = 0; i < displayedResources.size(); ++i) {
            Resource res = displayedResources.get(i);
            if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                if (ResourceHelper.getFolderInfo(res).getCfid() == -1) {
                    toplevelFolderIndex = i;
                    break;
                }
            }
        }
        return toplevelFolderIndex;
    }

    /**
     * Follows parent links from currentFolder up to the top of the tree. currentFolder must not be
     * null.
     */
    private Resource findTopFolder() {
        Resource folder = currentFolder;
        while (folder.getParent() != null) {
            folder = folder.getParent();
        }
        return folder;
    }

    /**
     * Clears the old children of rootFolder and builds the tree again from the flat folder list.
     * It then inserts the synthetic root entry at index 0 and shows the top level.
     */
    private void onFolderListLoaded(Result result) {
        if (result.getStatus() == 1) {
            List<Resource> folders = (List<Resource>) result.getData();
            // 移动模式需要加载以root为根的树(包括root在内)
            if (rootFolder.getSubResource() != null) {
                rootFolder.getSubResource().clear();
            }
            buildFolderTree(rootFolder, folders);
            // buildFolderTree always sets a child list, so this branch only protects the add
            // below.
            if (rootFolder.getSubResource() == null) {
                rootFolder.setSubResource(new ArrayList<Resource>());
            }
            rootFolder.getSubResource().add(0, createRootFolderResource());
            showFolder(rootFolder);
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * On success each deleted id is removed from currentFolder's children and then from
     * displayedResources. The range is adjusted between these two steps, while the item can still
     * be found on screen.
     */
    private void onDeleteFinished(Result result) {
        if (result.getStatus() == 1) {
            CxToast.makeText(this, getString(R.string.resource_delete_success)).show();
            deleteFlag = 1;

            for (Resource delRes : selectedResources) {
                Iterator<Resource> iterator = currentFolder.getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource resource = iterator.next();
                    if (StringUtils3.isEqual(resource.getId(), delRes.getId())) {
                        iterator.remove();
                        adjustRangeOnRemove(resource);
                        break;
                    }
                }
                iterator = displayedResources.iterator();
                while (iterator.hasNext()) {
                    Resource resource = iterator.next();
                    if (StringUtils3.isEqual(resource.getId(), delRes.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }

            // The selection is cleared last because the loop above walks over it.
            selectedResources.clear();
            resourceAdapter.notifyDataSetChanged();
            refreshSelectAllState();
            refreshToolbarButtons();
            updateEmptyTip();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Returns the chosen folder's id and cfid to the activity that started the picker and closes
     * this one. The REQUEST_PICK_FOLDER branch of onActivityResult reads "folderId".
     */
    private void onMoveFinished(Result result, Resource folder) {
        if (result.getStatus() == 1) {
            CxToast.makeText(this, "操作成功").show();
            Intent data = new Intent();
            data.putExtra("folderId", folder.getId());
            data.putExtra("folderCfid", ResourceHelper.getFolderInfo(folder).getCfid());
            setResult(RESULT_OK, data);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * Sets each loaded item's parent to the folder before storing the children. showFolder then
     * sees a non-null child list and shows it instead of loading it again.
     */
    private void onFolderContentsLoaded(Resource folder, Result result) {
        if (result.getStatus() == 1) {
            List<Resource> contents = (List<Resource>) result.getData();
            for (Resource resource : contents) {
                resource.setParent(folder);
            }
            folder.setSubResource(contents);
            showFolder(folder);
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * After the server accepts the new order, currentFolder's children take the on-screen order.
     * The root folder entry's index is returned as "topicIndex".
     */
    private void onBatchEditFinished(Result result) {
        if (result.getStatus() == 1) {
            currentFolder.getSubResource().clear();
            currentFolder.getSubResource().addAll(displayedResources);
            Intent data = new Intent();
            data.putExtra("topicIndex", findRootFolderIndex());
            setResult(RESULT_OK, data);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    private boolean isEditMode() {
        return StringUtils3.isEqual(mode, EDIT_MODE);
    }

    private boolean isMoveMode() {
        return StringUtils3.isEqual(mode, MOVE_MODE);
    }

    /**
     * An empty or unloaded folder never counts as fully selected. Each child must match a selected
     * item by both cataid and id, so the check takes children times selected steps.
     */
    private boolean isAllSelected() {
        if (currentFolder.getSubResource() == null || currentFolder.getSubResource().isEmpty()) {
            return false;
        }

        for (Resource resource : currentFolder.getSubResource()) {
            boolean check = false;
            for (Resource selected : selectedResources) {
                if (StringUtils3.isEqual(resource.getCataid(), selected.getCataid())
                        && StringUtils3.isEqual(resource.getId(), selected.getId())) {
                    check = true;
                    break;
                }
            }
            if (!check) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the whole folder hierarchy of the group. onFolderListLoaded builds it into a tree
     * under rootFolder.
     */
    private void loadGroupFolders() {
        loadingView.setVisibility(View.VISIBLE);

        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);

        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.folderHierarchyUrl(1, group.getId()));
        getSupportLoaderManager().initLoader(LOADER_FOLDER_LIST, args, new ResourceLoaderCallbacks());
    }

    /**
     * Fetches one folder's items by its folder cfid. The folder is kept in the callbacks so the
     * result can be attached to it.
     */
    private void loadFolderContents(Resource folder) {
        loadingView.setVisibility(View.VISIBLE);
        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_CONTENTS);

        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getRecsUrl(1, group.getId(), ResourceHelper.getFolderInfo(folder).getCfid()));
        getSupportLoaderManager().initLoader(LOADER_FOLDER_CONTENTS, args, new ResourceLoaderCallbacks(folder));
    }

    /**
     * The callbacks must be registered before the picker starts, so the picker can find the items
     * and the target through ResourceOperationManager.
     */
    private void openMoveTargetPicker() {
        if (selectedResources.isEmpty()) {
            return;
        }
        ResourceOperationManager.getInstance().setMoveCallbacks(targetPickerListener);
        Intent intent = ResourceOperationManager.getInstance().createMoveIntent(this, group);
        startActivityForResult(intent, REQUEST_PICK_FOLDER);
    }

    /**
     * Builds the move request from the same comma-joined id lists as deleteSelected. Empty lists
     * are left out, the target is the chosen folder's cfid, and "atTop" is always "0". The folder
     * is kept in the callbacks so onMoveFinished can return its id.
     */
    private void moveSelectedTo(Resource res) {
        try {
            String url;
            String folderIds = "";
            String recIds = "";
            StringBuilder folderIdBuilder = new StringBuilder("");
            StringBuilder recIdBuider = new StringBuilder("");
            for (int i = 0; i < selectedResources.size(); i++) {
                Resource resource = selectedResources.get(i);
                if (StringUtils3.isEqual("100000017", resource.getCataid())) {
                    folderIdBuilder.append(resource.getId() + ",");
                } else {
                    recIdBuider.append(resource.getId() + ",");
                }
            }
            if (folderIdBuilder.length() > 0) {
                folderIds = folderIdBuilder.substring(0, folderIdBuilder.length() - 1);
            }
            if (recIdBuider.length() > 0) {
                recIds = recIdBuider.substring(0, recIdBuider.length() - 1);
            }

            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("ownertype", String.valueOf(1));
            fields.put("ownerId", group.getId());
            if (!StringUtils3.isEmpty(folderIds)) {
                fields.put("folderIds", folderIds);
            }
            if (!StringUtils3.isEmpty(recIds)) {
                fields.put("recIds", recIds);
            }
            fields.put("targetId", ResourceHelper.getFolderInfo(res).getCfid() + "");
            fields.put("atTop", "0");

            url = ApiUrls.moveRecsUrl();

            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            getSupportLoaderManager().destroyLoader(LOADER_MOVE);
            loadingView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_MOVE, args, new ResourceLoaderCallbacks(res, fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before deleting. The dialog cannot be cancelled by tapping outside it,
     * and only the positive button calls deleteSelected.
     */
    private void confirmDelete() {
        if (selectedResources.isEmpty()) {
            return;
        }
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.something_xuexitong_isdelete));
        dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.schedule_delete_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteSelected();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void onMoveClicked() {
        if (selectedResources.isEmpty()) {
            return;
        }
        openMoveTargetPicker();

    }

    /**
     * Shows a folder only once its children are known. Otherwise it starts a load, and the load
     * result calls this method again. In move mode a folder that has a parent but no loaded
     * children starts no load and nothing changes.
     */
    private void showFolder(Resource parent) {
        if (parent.getSubResource() == null) {
            if (isMoveMode()) {
                if (parent.getParent() == null) {
                    loadGroupFolders();
                }
            } else {
                loadFolderContents(parent);
            }
        } else {
            // currentFolder changes only here, after the children are present. Back navigation and
            // the range logic therefore always refer to a loaded folder.
            currentFolder = parent;
            String title = ((FolderInfo) parent.getContents()).getFolderName();
            if (StringUtils3.isEmpty(title)) {
                title = "";
            }
            if (isMoveMode()) {
                titleView.setText(R.string.sub_moveToFolder);
            } else if (isEditMode()) {
                titleView.setText(R.string.common_batch_edit);
            } else { //普通模式
                if (ResourceHelper.getFolderInfo(currentFolder).getCfid() == -1) {
                    titleView.setText(getResources().getString(R.string.group_res));
                } else {
                    titleView.setText(title);
                }
            }

            displayedResources.clear();
            // Move mode lists only folder entries (cataid 100000017). Edit mode lists every child.
            if (isMoveMode()) {
                for (Resource res : parent.getSubResource()) {
                    if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                        displayedResources.add(res);
                    }
                }
            } else {
                displayedResources.addAll(parent.getSubResource());
            }
            resourceAdapter.notifyDataSetChanged();

            // The select-all label, the empty tip and the toolbar all depend on the new list, so
            // all three are refreshed.
            refreshSelectAllState();
            updateEmptyTip();
            refreshToolbarButtons();
        }
    }

    private void parseResourceList(Context context, Result result) {
        DataParser.parseList3(context, result, Resource.class);
    }

    /**
     * The tip is hidden while the list has items and shown when it is empty.
     */
    private void updateEmptyTip() {
        if (!displayedResources.isEmpty()) {
            emptyTipView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In edit mode the toolbar stays visible but turns grey when nothing is selected. In move mode
     * it is hidden.
     */
    private void refreshToolbarButtons() {
        if (isEditMode()) {
            if (selectedResources.isEmpty()) {
                btnMove.setTextColor(Color.parseColor("#999999"));
                btnMove.setBackgroundColor(Color.TRANSPARENT);
                btnDelete.setTextColor(Color.parseColor("#999999"));
                btnDelete.setBackgroundColor(Color.TRANSPARENT);
                splitLine.setBackgroundColor(Color.parseColor("#d9d9d9"));
            } else {
                btnMove.setTextColor(Color.WHITE);
                btnMove.setBackgroundColor(Color.parseColor("#0099FF"));
                btnDelete.setTextColor(Color.WHITE);
                btnDelete.setBackgroundColor(getResources().getColor(R.color.common_delete));
                splitLine.setBackgroundColor(Color.WHITE);
            }
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    /**
     * In edit mode the right button is only made visible once the order has changed, and it is
     * never hidden again. In move mode the same button becomes the create-folder button.
     */
    private void refreshSelectAllState() {
        if (isEditMode()) {
            // 操作按钮布局：取消全选 完成
            if (isAllSelected()) {
                btnSelectAll.setText(R.string.grouplist_CancelAll);
            } else {
                btnSelectAll.setText(R.string.grouplist_SelectAll);
            }
            btnSelectAll.setTextColor(Color.parseColor("#0099FF"));
            btnSelectAll.setVisibility(View.VISIBLE);
            btnSure.setText(R.string.sure);
            btnSure.setTextColor(Color.parseColor("#0099FF"));
            if (orderChanged) {
                btnSure.setVisibility(View.VISIBLE);
            }
        } else if (isMoveMode()) {
            // 新建文件夹
            btnSure.setBackgroundResource(R.drawable.note_create_folder);
            btnSure.setVisibility(View.VISIBLE);
            btnSure.setOnClickListener(this);
        }
    }

    // 全选或取消全选
    private void toggleSelectAll() {
        if (currentFolder.getSubResource() == null) {
            return;
        }
        if (isAllSelected()) {
            selectedResources.clear();
        } else {
            selectedResources.clear();
            selectedResources.addAll(currentFolder.getSubResource());
        }
        resourceAdapter.notifyDataSetChanged();
        refreshSelectAllState();
        refreshToolbarButtons();
    }

    /**
     * Goes back without a request when no range was recorded or when fewer than 3 items are on
     * screen.
     */
    private void submitBatchEdit() {
        if (rangeStart < 0 || rangeEnd < 0 || displayedResources.size() < 3) {
            onBackPressed();
            return;
        }

        try {
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("ownertype", "1");
            fields.put("ownerId", group.getId());

            JSONArray array = new JSONArray();
            // Sends the cataid and id of each item inside the recorded range, in on-screen order,
            // skipping the root folder entry. For example, with items [A,B,C,D] and range [1,2],
            // "data" holds B then C.
            for (int i = rangeStart; i <= rangeEnd; ++i) {
                Resource res = displayedResources.get(i);
                if (StringUtils3.isEqual(res.getCataid(), "100000017")
                        && ResourceHelper.getFolderInfo(res).getCfid() == -1) {
                    continue;
                }
                JSONObject object = new JSONObject();
                object.put("cataid", res.getCataid());
                object.put("id", res.getId());
                array.put(object);
            }
            fields.put("data", array.toString());

            getSupportLoaderManager().destroyLoader(LOADER_BATCH_EDIT);
            loadingView.setVisibility(View.VISIBLE);

            String apiUrl = ApiUrls.updateNorderUrl();

            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            getSupportLoaderManager().initLoader(LOADER_BATCH_EDIT, args, new ResourceLoaderCallbacks(fields));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 排序有变化且范围有效时提交，否则直接返回
    private void onSureClicked() {
        // Submits only when the order changed, at least 2 items are on screen, and both range ends
        // are still valid indexes. Otherwise it behaves like the back button.
        if (orderChanged && displayedResources.size() > 1
                && displayedResources.size() - 1 >= rangeStart
                && displayedResources.size() - 1 >= rangeEnd) {
            submitBatchEdit();
        } else {
            onBackPressed();
        }
    }

    // 调用此方法前必须设置好mode和group参数
    private void initView() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btnLeft2);
        btnSelectAll.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if (isMoveMode()) {
            titleView.setText(R.string.sub_moveToFolder);
        } else if (isEditMode()) {
            titleView.setText(R.string.common_batch_edit);
        } else { //普通模式
            titleView.setText(getResources().getString(R.string.group_res));
        }
        btnSure = (Button) findViewById(R.id.btnRight);
        btnSure.setOnClickListener(this);

        // The adapter is given displayedResources. This class changes that list and then calls
        // notifyDataSetChanged.
        listView = (DragSortListView) findViewById(R.id.lv_resource);
        listView.setOnItemClickListener(itemClickListener);
        resourceAdapter = new GroupResourceAdapter(this, displayedResources);
        // Edit mode turns on dragging and the drop and selection listeners. Move mode turns off
        // dragging and uses the move-mode listener.
        if (isEditMode()) {
            listView.setDragEnabled(true);
            listView.setDropListener(dropListener);
            resourceAdapter.setEditMode(GroupResourceAdapter.EditMode.EDIT);
            resourceAdapter.setItemSelectedListener(selectionListener);
        } else if (isMoveMode()) {
            listView.setDragEnabled(false);
            resourceAdapter.setEditMode(GroupResourceAdapter.EditMode.MOVE);
            resourceAdapter.setItemOptionListener(moveModeListener);
        }
        listView.setAdapter(resourceAdapter);

        toolbar = findViewById(R.id.operation_toolbar);
        btnMove = (Button) toolbar.findViewById(R.id.btn_move);
        btnMove.setOnClickListener(this);
        btnDelete = (Button) toolbar.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        splitLine = toolbar.findViewById(R.id.split_line);

        emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
        if (isEditMode()) {
            emptyTipView.setText(R.string.topiclist_resourcelist_no_resource);
        }  else if (isMoveMode()) {
            emptyTipView.setText("");
        }
        emptyTipView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        // Sets the initial button state before showFolder loads any data.
        refreshSelectAllState();
        refreshToolbarButtons();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the picker succeeds, the moved items are removed from the current folder in the
        // tree. The target folder's children are set to null so they are fetched again on the next
        // visit.
        if (requestCode == REQUEST_PICK_FOLDER) {
            if (resultCode == RESULT_OK && data != null) {
                String folderId = data.getStringExtra("folderId");
                data.getLongExtra("folderCfid", -1);
                // 移动后，从当前目录中删除选中的元素，并将目标目录标记为未加载(目录内容只能从服务器刷新)
                Resource root = findTopFolder();
                ArrayDeque<Resource> arrayDeque = new ArrayDeque<>();
                arrayDeque.add(root);
                // Breadth-first search for currentFolder, matched by cataid and id. Only selected
                // items whose cfid equals that folder's cfid are removed, and the range is
                // adjusted while they are still on screen.
                while (arrayDeque.size() != 0) {
                    Resource resource = arrayDeque.poll();
                    List<Resource> subResource = resource.getSubResource();
                    if (subResource == null || subResource.isEmpty()) {
                        continue;
                    }

                    long cfid = ResourceHelper.getFolderInfo(resource).getCfid();
                    if (StringUtils3.isEqual(resource.getCataid(), currentFolder.getCataid())
                            && StringUtils3.isEqual(resource.getId(), currentFolder.getId())) {
                        for (Resource source : selectedResources) {
                            if (source.getCfid() == cfid) {
                                for (int i = 0; i < subResource.size(); i++) {
                                    Resource srcRes = subResource.get(i);
                                    if (StringUtils3.isEqual(source.getId(), srcRes.getId())) {
                                        subResource.remove(i);
                                        adjustRangeOnRemove(source);
                                        break;
                                    }
                                }
                            }
                        }
                        // 处理完当前目录即结束
                        selectedResources.clear();
                        break;
                    }

                    for (Resource res : subResource) {
                        if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                            arrayDeque.add(res);
                        }
                    }
                }

                // 强制目标目录下次进入需要服务端刷新
                arrayDeque.clear();
                arrayDeque.add(root);
                // Second breadth-first search, for the target folder by id. Clearing its children
                // makes showFolder reload it next time.
                while (arrayDeque.size() != 0) {
                    Resource resource = arrayDeque.poll();
                    if (StringUtils3.isEqual(resource.getId(), folderId)) {
                        resource.setSubResource(null);
                        break;
                    }
                    List<Resource> subResource = resource.getSubResource();
                    if (subResource == null || subResource.isEmpty()) {
                        continue;
                    }

                    for (Resource res : subResource) {
                        if (StringUtils3.isEqual(res.getCataid(), "100000017")) {
                            arrayDeque.add(res);
                        }
                    }
                }
                arrayDeque.clear();

                // Drops the cached move-mode tree so the next picker session rebuilds it;
                // the shown list keeps its order and only drops the moved items.
                rootFolder.setSubResource(null);
                // Keeps only the on-screen items that are still among currentFolder's children, so
                // the moved items disappear without changing the order.
                displayedResources.retainAll(currentFolder.getSubResource());
                resourceAdapter.notifyDataSetChanged();
                refreshSelectAllState();
                updateEmptyTip();
                refreshToolbarButtons();
            }
        } else if (requestCode == REQUEST_CREATE_FOLDER) {
            // A new folder is added only when the creator returned one and the current folder's
            // children are loaded. ResourceOperationManager is then told about it.
            if (data != null) {
                Resource folder = data.getParcelableExtra("resourceFolder");
                if (folder != null && currentFolder.getSubResource() != null) {
                    folder.setParent(currentFolder);
                    currentFolder.getSubResource().add(folder);
                    displayedResources.add(folder);
                    resourceAdapter.notifyDataSetChanged();
                    updateEmptyTip();
                    ResourceOperationManager.getInstance().notifyMoved(currentFolder, folder);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Sends each button to its action. The right button means confirm in edit mode and new
        // folder in move mode.
        int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (id == R.id.btnRight) {
            if (isEditMode()) {
                onSureClicked();
            } else if (isMoveMode()) {
                openFolderCreator();
            }
        } else if (id == R.id.btn_move) {
            onMoveClicked();
        } else if (id == R.id.btn_delete) {
            confirmDelete();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onBackPressed() {
        // Edit mode always returns RESULT_OK with the group's topic index and the delete flag,
        // even when nothing changed.
        if (isEditMode()) {
            Intent data = new Intent();
            data.putExtra("topicIndex", group.getTopicIndex());
            data.putExtra("isShow", deleteFlag);
            setResult(RESULT_OK, data);
            finish();
        } else if (isMoveMode()) {
            // In move mode back goes up one folder, or closes the picker at the top. Any pending
            // move request is destroyed first, so its result is not delivered after leaving.
            Resource parent = currentFolder.getParent();
            if (parent == null) {
                finish();
            } else {
                getSupportLoaderManager().destroyLoader(LOADER_MOVE);
                showFolder(parent);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        // rootFolder is created before anything else so that move mode always has a tree root.
        rootFolder = createRootFolderResource();
        setContentView(R.layout.activity_resource_list_editor);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString(OPERATION_KEY);
            group = extras.getParcelable(GROUP_KEY);
        }

        // The folder and, in move mode, the items to move come from the ResourceOperationManager
        // singleton, not from the intent.
        if (isEditMode()) {
            currentFolder = ResourceOperationManager.getInstance().getEditTarget();
        } else if (isMoveMode()) {
            currentFolder = ResourceOperationManager.getInstance().getMoveTarget();
            selectedResources.addAll(ResourceOperationManager.getInstance().getMoveResources());
        } else {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        if (currentFolder != null && group != null) {
            initView();
            showFolder(currentFolder);
        } else {
            finish();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Removes this activity's callbacks from the singleton so it no longer holds them after
        // destroy.
        ResourceOperationManager.getInstance().setMoveCallbacks(null);
        targetPickerListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Loader callbacks that carry the request's context: the folder that receives the result and
     * the form fields to send. The constructor used decides which of the two is set.
     */
    private class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private Resource folder;
        private HashMap<String, String> fields;

        private ResourceLoaderCallbacks() {
        }

        private ResourceLoaderCallbacks(Resource folder) {
            this.folder = folder;
        }

        private ResourceLoaderCallbacks(HashMap<String, String> fields) {
            this.fields = fields;
        }

        private ResourceLoaderCallbacks(Resource folder, HashMap<String, String> fields) {
            this.folder = folder;
            this.fields = fields;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_FOLDER_CONTENTS:
                case LOADER_FOLDER_LIST:
                    loader = new DataLoader(ResourceListEditorActivity.this, args);
                    loader.setOnCompleteListener(loaderListener);
                    break;

                case LOADER_DELETE:
                case LOADER_MOVE:
                case LOADER_BATCH_EDIT:
                    // Write requests carry their form fields in the loader args. The two read
                    // requests send only the URL.
                    args.putSerializable("fieldsMap", fields);
                    loader = new DataLoader(ResourceListEditorActivity.this, args);
                    loader.setOnCompleteListener(loaderListener);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Each loader is used once. It is destroyed as soon as its result arrives, so the next
            // initLoader with this id starts a new request.
            ResourceListEditorActivity.this.getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            switch (loader.getId()) {
                case LOADER_FOLDER_LIST:
                    onFolderListLoaded(result);
                    break;

                case LOADER_FOLDER_CONTENTS:
                    onFolderContentsLoaded(folder, result);
                    break;

                case LOADER_DELETE:
                    onDeleteFinished(result);
                    break;

                case LOADER_MOVE:
                    onMoveFinished(result, folder);
                    break;

                case LOADER_BATCH_EDIT:
                    onBatchEditFinished(result);
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
