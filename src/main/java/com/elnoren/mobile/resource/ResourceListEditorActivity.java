/*
 * Lets the user batch-select, delete, move and drag-reorder the children of one folder, then sends
 * the new order to the server. onCreate reads the folder key, registers for ResourceManager
 * changes and fills resources from the folder's sub-resources, with pinned items (topsign 1)
 * first. Checkbox events add entries to or remove them from selectedResources, matched by cataid
 * and key, and refreshToolbarState redraws the toolbar and bottom buttons after each change. Each
 * drop keeps the dragged item inside its pinned or unpinned group and widens the shared
 * dragStart/dragEnd range, which saveOrder turns into request parameters. Delete and move
 * callbacks shrink that range before clearing the selection.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.bean.SortResult;
import com.elnoren.mobile.resource.viewmodel.ResourceEditorViewModel;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import app.error.ErrorMessages;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import app.net2.Resource2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceListEditorActivity extends BaseActivity {

    /**
     * Intent extra name under which start passes the folder key that onCreate reads back.
     */
    public static final String FOLDER_KEY = "folderKey";
    public ResourceEditorViewModel viewModel;

    /**
     * Launches the editor for one folder; the key is what loadResources and saveOrder use to find
     * the folder under the root.
     */
    public static void start(Activity activity, String folderKey) {
        Intent intent = new Intent(activity, ResourceListEditorActivity.class);
        intent.putExtra(FOLDER_KEY, folderKey);
        activity.startActivity(intent);
    }

    /**
     * Key of the folder being edited, read from the launching intent in onCreate; it is null if
     * the extra was missing.
     */
    public String folderKey;

    public CToolbar toolbar;
    public View loadingView;
    public SwipeRecyclerView recyclerView;
    public ResourceBatchEditorAdapter adapter;

    /**
     * Children shown in the list, in on-screen order. The adapter gets this same list object, so
     * any edit here must be followed by an adapter notify call.
     */
    public List<Resource> resources = new ArrayList<>();
    /**
     * Current selection. Membership is decided by cataid and key (see isSelected), so its entries
     * need not be the same objects as those in resources.
     */
    public List<Resource> selectedResources = new ArrayList<>();

    public TextView deleteButton;
    public TextView moveButton;


    /**
     * Routes the three toolbar actions: the left one leaves the screen, the second-left one
     * toggles select-all, and the right one (visible only while reordering) saves the order.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == ResourceListEditorActivity.this.toolbar.getLeftAction()) {
                ResourceListEditorActivity.this.onBackPressed();
            } else if (v == ResourceListEditorActivity.this.toolbar.getLeftAction2()) {
                // 全选或者取消全选
                if (isAllSelected()) {
                    selectedResources.clear();
                } else {
                    selectedResources.clear();
                    // Select-all copies every entry, so isAllSelected then holds because the two
                    // sizes match.
                    selectedResources.addAll(resources);
                }
                // A whole-list refresh so that every row's checkbox is redrawn from isSelected.
                adapter.notifyDataSetChanged();
                refreshToolbarState();
            } else if (v == ResourceListEditorActivity.this.toolbar.getRightAction()) {
                // 完成，保存排序操作
                saveOrder();
            }
        }
    };

    /**
     * Looks up the views and wires the listeners. It must run after setContentView and before
     * loadResources, which uses the adapter and the toolbar.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setTitle(R.string.bookCollections_longclick);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);

        // The adapter shares the resources list rather than a copy, so swaps and reloads on that
        // list appear after a notify.
        adapter = new ResourceBatchEditorAdapter(this, resources);
        adapter.setItemOperationListener(adapterListener);
        recyclerView.setAdapter(adapter);

        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(clickListener);
        moveButton = (TextView) findViewById(R.id.tv_move);
        moveButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loading_transparent);
        // Stays hidden until a delete, move or save request reports that it has started.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Handles bottom-bar clicks and drops fast repeated taps. The instrumentation exit call is
     * made on both return paths, so each enter has a matching exit.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_delete) {
                showDeleteDialog();
            } else if (id == R.id.tv_move) {
                showMoveDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Tapping a row flips the checkbox found in that row; this listener does not change
     * selectedResources itself.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            CheckBox checkBox = itemView.findViewById(R.id.cb_select);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    /**
     * Called for each step of a drag. Swapping the neighbouring entries keeps resources in the
     * same order as the rows while the item moves.
     */
    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcItemHolder, RecyclerView.ViewHolder targetItemHolder) {
            int srcPos = srcItemHolder.getAdapterPosition();
            int targetPos = targetItemHolder.getAdapterPosition();
            Collections.swap(resources, srcPos, targetPos);
            adapter.notifyItemMoved(srcPos, targetPos);
            return true;
        }

        // Swipe-dismiss is not handled, so nothing is removed here.
        @Override
        public void onItemDismiss(RecyclerView.ViewHolder e) {

        }
    };
    /**
     * Inclusive range of list positions touched by drags since the screen opened. A value of -1 in
     * either field means no drag has happened yet, and saveOrder then just leaves.
     */
    public int dragStart = -1;
    public int dragEnd = -1;
    /**
     * On drop, checks that the dragged item stayed in its own group, undoes the move if it did
     * not, and widens the drag range.
     */
    public OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        // Position the item had when the drag began, recorded when the state turns to dragging.
        public int dragFromPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder old, int newState) {
            if (newState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragFromPosition = old.getAdapterPosition();
            } else if (newState == ItemTouchHelper.ACTION_STATE_IDLE) {
                int newPosition = old.getAdapterPosition();
                // A drop on the starting spot, or one with an unknown position (-1), changes
                // nothing.
                if (newPosition != dragFromPosition && dragFromPosition >= 0 && newPosition >= 0) {
                    boolean wasReordering = reordering;
                    reordering = true;
                    int from = dragFromPosition;
                    int to = newPosition;
                    boolean canDrag;
                    // When the item moves down, its new upper neighbour must share its topsign;
                    // when it moves up, the lower neighbour must. to-1 and to+1 stay in bounds
                    // because to differs from from. Example: dragging P1 in [P1,P2,C1,C2] from 0
                    // to 2 gives [P2,C1,P1,C2]; the item above, C1, has topsign 0, so the drop is
                    // undone.
                    if (to > from) {
                        canDrag = resources.get(to - 1).getTopsign() == resources.get(to).getTopsign();
                    } else {
                        canDrag = resources.get(to + 1).getTopsign() == resources.get(to).getTopsign();
                    }
                    if (!canDrag) { // 置顶只能在置顶组内排序，不能移动到非置顶组内,同理非置顶组也一样
                        // When the drop has to be undone, reordering goes back to its earlier
                        // value. The Finish action then stays hidden unless an earlier drag
                        // already set it.
                        reordering = wasReordering;
                        // Reinserts the item at the edge of its own group: a pinned item goes
                        // before the first unpinned one, and any other item goes before the first
                        // item with its topsign. Continuing the example, P1 is removed and
                        // [P2,C1,C2] is scanned. Index 1 (C1) is the first unpinned item, which
                        // gives [P2,P1,C1,C2] with to = 1.
                        Resource resource = resources.remove(to);
                        // Default for when the scan finds no such index; in that case the item
                        // goes at the end.
                        to = resources.size();
                        for (int i = 0; i < resources.size(); i++) {
                            if (resource.getTopsign() == 1) {
                                if (resources.get(i).getTopsign() != resource.getTopsign()) {
                                    to = i;
                                    resources.add(to, resource);
                                    break;
                                }
                            } else {
                                if (resources.get(i).getTopsign() == resource.getTopsign()) {
                                    to = i;
                                    resources.add(to, resource);
                                    break;
                                }
                            }
                        }
                        // True only when the loop inserted nothing, because an insert makes size
                        // larger than to.
                        if (to == resources.size()) {
                            resources.add(resource);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The first drop seeds the range, and the min/max steps then order it and
                    // merge in later drops. In the example, from 0 and to 1 give dragStart 0 and
                    // dragEnd 1.
                    if (dragStart == -1 || dragEnd == -1) {
                        dragStart = from;
                        dragEnd = to;
                    }
                    dragStart = Math.min(dragStart, from);
                    dragStart = Math.min(dragStart, to);
                    dragEnd = Math.max(dragEnd, from);
                    dragEnd = Math.max(dragEnd, to);

                    refreshToolbarState();
                }
            }
        }
    };

    /**
     * Links the row widgets to this activity: drag handles start a drag, and checkbox changes
     * update the selection.
     */
    public ResourceBatchEditorAdapter.OnItemOperationListener adapterListener = new ResourceBatchEditorAdapter.OnItemOperationListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            recyclerView.startDrag(holder);
        }

        @Override
        public void onItemChecked(Resource resource, boolean checked) {
            // Unchecking removes only the first entry with the same cataid and key. Checking adds
            // the resource unless a matching one is already present, so the list holds no
            // duplicates by that match.
            if (!checked) {
                Iterator<Resource> iterator = selectedResources.iterator();
                while (iterator.hasNext()) {
                    Resource item = iterator.next();
                    if (StringUtils3.isEqual(item.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(item.getKey(), resource.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            } else if (!ResourceListEditorActivity.this.isSelected(resource)) {
                selectedResources.add(resource);
            }
            adapter.notifyDataSetChanged();
            refreshToolbarState();
        }

        @Override
        public boolean isSelected(Resource resource) {
            return ResourceListEditorActivity.this.isSelected(resource);
        }
    };
    /**
     * Reloads the list after the manager reports a change, unless the activity is closing.
     */
    public ResourceManager.ChangeListener resourceListener = new ResourceManager.ChangeListener() {
        @Override
        public void onBefore() {

        }

        @Override
        public void onAfter() {
            if (isFinishing()) {
                return;
            }
            // loadResources replaces resources but leaves selectedResources, dragStart and dragEnd
            // as they were.
            loadResources();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end marks the end
        // of creation.
        NBSTraceEngine.startTracing(this.getClass().getName());;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_batch_editor);

        viewModel = new ViewModelProvider(this).get(ResourceEditorViewModel.class);

        // Read before loadResources runs, because the folder lookup needs it.
        folderKey = getIntent().getStringExtra(FOLDER_KEY);
        // Registered here and removed in onDestroy, so manager changes trigger loadResources only
        // while this activity exists.
        ResourceManager.getInstanceFor(this).addChangeListener(resourceListener);
        initView();
        loadResources();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        ResourceManager.getInstanceFor(this).removeChangeListener(resourceListener);
        super.onDestroy();
    }

    /**
     * Looks up the folder under root id "100000017" and copies its sub-resources. A missing folder
     * or a null child list leaves the list empty, and the toolbar then disables select-all.
     */
    public final void loadResources() {
        Resource self = ResourceManager.getInstanceFor(this).findInRoot("100000017", folderKey);
        resources.clear();
        if (self != null && self.getSubResource() != null) {
            resources.addAll(self.getSubResource());
        }
        // A stable sort by topsign, descending, so pinned items come first and each group keeps
        // the folder's own order. The drop rules in itemStateListener rely on this grouping.
        Collections.sort(resources, sortComparator);
        adapter.notifyDataSetChanged();
        refreshToolbarState();
    }

    /**
     * Sends the reordered part of the list to the server through the view model. With no folder,
     * no drag, or fewer than two items, it only leaves the screen.
     */
    public final void saveOrder() {
        Resource self = ResourceManager.getInstanceFor(this).findInRoot("100000017", folderKey);
        if (self == null || dragStart < 0 || dragEnd < 0 || resources.size() < 2) {
            onBackPressed();
            return;
        }
        List<Resource> topsignResource = new ArrayList<>();
        List<Resource> commonResource = new ArrayList<>();
        List<Resource> dragResources = new ArrayList<>();
        // Only the drag range is sent, split by topsign. Example: [P1,P2,P3,C1,C2] with range 1..2
        // gives pinned [P2,P3] and unpinned []. upper is then P1, and the request carries only
        // cfid, upper and channelList.
        dragResources.addAll(resources.subList(dragStart, dragEnd + 1));
        for (Resource res : dragResources) {
            if (res.getTopsign() == 1) {
                topsignResource.add(res);
            } else {
                commonResource.add(res);
            }
        }

        Resource upper = null;
        // The anchor above the range is sent only when the range holds more than one pinned item
        // and a row exists above it. Likewise, the anchor below needs more than one unpinned item
        // and a row below.
        if (topsignResource.size() > 1 && dragStart - 1 >= 0) {
            upper = resources.get(dragStart - 1);
        }
        Resource bottom = null;
        if (commonResource.size() > 1 && dragEnd + 1 < resources.size()) {
            bottom = resources.get(dragEnd + 1);
        }

        try {
            Map<String, String> params = new HashMap<>();
            // The folder's contents are cast to FolderInfo. A ClassCastException there, like any
            // JSONException, falls to the catch below, and nothing is sent.
            params.put("cfid", String.valueOf(((FolderInfo) self.getContents()).getCfid()));
            // A group with fewer than two items in the range adds neither a list nor an anchor.
            if (topsignResource.size() > 1) {
                if (upper != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cataid", upper.getCataid());
                    jsonObject.put("key", upper.getKey());
                    params.put("upper", jsonObject.toString());
                }
                JSONArray channelArray = new JSONArray();
                for (Resource ch : topsignResource) {
                    JSONObject chJson = new JSONObject();
                    chJson.put("cataid", ch.getCataid());
                    chJson.put("key", ch.getKey());
                    channelArray.put(chJson);
                }
                params.put("channelList", channelArray.toString());
            }
            if (commonResource.size() > 1) {
                if (bottom != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cataid", bottom.getCataid());
                    jsonObject.put("key", bottom.getKey());
                    params.put("lower2", jsonObject.toString());
                }
                JSONArray channelArray = new JSONArray();
                for (Resource ch : commonResource) {
                    JSONObject chJson = new JSONObject();
                    chJson.put("cataid", ch.getCataid());
                    chJson.put("key", ch.getKey());
                    channelArray.put(chJson);
                }
                params.put("channelList2", channelArray.toString());
            }

            LiveData<Resource2<Data1<SortResult>>> result = viewModel.loadSortResults(params);
            // Observed with this activity as owner, so updates stop once it is destroyed. While
            // loading, Finish is disabled and the loading view is shown. A final state undoes both
            // and then either applies the result or shows the error in a toast.
            result.observe(this, new Observer<Resource2<Data1<SortResult>>>() {
                @Override
                public void onChanged(@Nullable Resource2<Data1<SortResult>> response) {
                    if (response.isLoading()) {
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                        return;
                    }
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        applyDeleteResult(response.data);
                    } else if (response.isError()) {
                        CxToast.makeText(ResourceListEditorActivity.this,
                                ErrorMessages.getMessage(response.throwable)).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes all toolbar and bottom-bar state from resources, selectedResources and
     * reordering; call it after any change to them.
     */
    public final void refreshToolbarState() {
        if (isAllSelected()) {
            toolbar.getLeftAction2().setActionText(getString(com.gartetor.R.string.public_cancel_select_all));
        } else {
            toolbar.getLeftAction2().setActionText(com.gartetor.R.string.public_select_all);
        }
        // An empty list greys out and disables select-all.
        if (resources.isEmpty()) {
            toolbar.getLeftAction2().setTextColor(0xFF999999);
            toolbar.getLeftAction2().setEnabled(false);
        } else {
            toolbar.getLeftAction2().setTextColor(0xFF0099FF);
            toolbar.getLeftAction2().setEnabled(true);
        }
        // Finish appears once a drop has been kept, since an undone drop puts reordering back to
        // its earlier value.
        if (reordering) {
            toolbar.getRightAction().setActionText(getString(R.string.finish));
            toolbar.getRightAction().setTextColor(0xFF0099FF);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }
        // The buttons stay enabled with nothing selected; showDeleteDialog and showMoveDialog
        // check for that case and show a toast instead.
        if (selectedResources.isEmpty()) {
            deleteButton.setTextColor(0xFF999999);
            deleteButton.setBackgroundColor(0xFFF5F6F8);
            moveButton.setTextColor(0xFF999999);
            moveButton.setBackgroundColor(0xFFF5F6F8);
        } else {
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.common_delete));
            moveButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.common_move));
        }
    }

    /**
     * 判断一个对象是否为选中的
     */
    public final boolean isSelected(Resource resource) {
        // A linear scan comparing cataid and key, so a reloaded copy of an item still counts as
        // selected.
        for (Resource item : selectedResources) {
            if (StringUtils3.isEqual(item.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(item.getKey(), resource.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for confirmation before deleting; an empty selection only shows a toast.
     */
    public final void showDeleteDialog() {
        if (selectedResources.isEmpty()) {
            CxToast.makeText(this, "没有选中任何文件").show();
            return;
        }
        CustomerDialog dialog = new CustomerDialog(ResourceListEditorActivity.this);
        dialog.addMessage(getString(R.string.something_xuexitong_isdelete));
        dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), null);
        dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        dialog.show();
    }

    public final void showMoveDialog() {
        if (selectedResources.isEmpty()) {
            CxToast.makeText(this, "没有选中任何文件").show();
            return;
        }
        // The chooser receives new Resource objects holding only the cataid and key of each
        // selected item, not the selected objects themselves.
        ArrayList<Resource> allShelterList = new ArrayList<>();
        for (Resource res : selectedResources) {
            Resource r = new Resource();
            r.setCataid(res.getCataid());
            r.setKey(res.getKey());
            allShelterList.add(r);
        }
        FolderChooser.FolderChooserCallback callback = new FolderChooser.FolderChooserCallback() {
            @Override
            public void onFolderSelected(Resource targetDir) {
                moveSelected(targetDir);
            }
        };
        // The chooser is given the current folder key, and the chosen folder goes to moveSelected.
        FolderChooser.openFolderChooserWithHold(this, folderKey, allShelterList, callback);
    }

    /**
     * Deletes the selection on the server. onStart shows the loading view and disables select-all
     * and Finish; onResult restores them unless the activity is finishing.
     */
    public final void deleteSelected() {
        ResourceActions.deleteResourcesFromServer(this,
                selectedResources,
                new ResourceActions.CopyCallback() {
                    @Override
                    public void onResult(Result result) {
                        if (isFinishing()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        toolbar.getLeftAction2().setEnabled(true);
                        toolbar.getRightAction().setEnabled(true);

                        if (result.getStatus() == 1) {

                            // For each deleted item found in resources by cataid and key, the
                            // range moves up by one if the item sat at or above dragStart, or
                            // shrinks by one if it sat inside the range; both ends are then
                            // clamped at 0. Example: with range 2..5, deleting index 1 gives 1..4,
                            // then index 3 gives 1..3, and index 7 changes nothing.
                            if (dragStart >= 0 && dragEnd >= 0) {
                                // 根据删除的项调整排序区间
                                for (Resource ssr : selectedResources) {
                                    for (Resource ar : resources) {
                                        if (StringUtils3.isEqual(ssr.getCataid(), ar.getCataid())
                                                && StringUtils3.isEqual(ssr.getKey(), ar.getKey())) {
                                            // Positions are taken from resources as it stands;
                                            // this method does not remove the deleted items from
                                            // that list.
                                            int removePos = resources.indexOf(ar);
                                            if (removePos != -1) {
                                                if (removePos <= dragStart) {
                                                    dragStart--;
                                                    dragEnd--;
                                                } else if (removePos <= dragEnd) {
                                                    dragEnd--;
                                                }
                                                // 保证区间不为负
                                                if (dragStart < 0) {
                                                    dragStart = 0;
                                                }
                                                if (dragEnd < 0) {
                                                    dragEnd = 0;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // The selection is cleared only on success; on failure it is kept and
                            // the server message is shown.
                            selectedResources.clear();
                            adapter.notifyDataSetChanged();
                            refreshToolbarState();
                        } else {
                            CxToast.makeText(ResourceListEditorActivity.this, result.getMessage()).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getLeftAction2().setEnabled(false);
                        toolbar.getRightAction().setEnabled(false);
                    }
                });
    }

    /**
     * Handles the sort response: a result of 1 asks the manager to reload and closes the screen,
     * and any other result shows the error in a toast. A null body does nothing.
     */
    public final void applyDeleteResult(Data1<SortResult> result) {
        if (result == null) {
            return;
        }
        if (result.getResult() == 1) {
            ResourceManager.getInstanceFor(this).reloadResources(this);
            finish();
        } else {
            CxToast.makeText(this, result.getErrorMsg()).show();
        }
    }

    /**
     * True only when the list is non-empty and the selection has as many entries as the list;
     * entries are counted, not matched.
     */
    public final boolean isAllSelected() {
        return !resources.isEmpty() && selectedResources.size() == resources.size();
    }

    /**
     * Moves the selection into targetDir through ResourceManager, with the same loading and
     * toolbar handling as deleteSelected.
     */
    public final void moveSelected(Resource targetDir) {
        ResourceManager.getInstanceFor(this).moveResources(this,
                selectedResources,
                targetDir,
                new ResourceManager.ResultCallback2() {

                    @Override
                    public void onResult(Result result) {
                        if (isFinishing()) {
                            return;
                        }
                        toolbar.getLeftAction2().setEnabled(true);
                        toolbar.getRightAction().setEnabled(true);
                        loadingView.setVisibility(View.GONE);
                        if (result.getStatus() == 1) {

                            // 根据移走的项调整排序区间
                            for (int i = 0; i < selectedResources.size(); i++) {
                                Resource s = selectedResources.get(i);
                                if (dragStart >= 0 && dragEnd >= 0) {
                                    // Unlike deleteSelected, this finds positions with indexOf,
                                    // which depends on Resource.equals rather than on the
                                    // cataid/key match.
                                    int removePos = resources.indexOf(s);
                                    if (removePos != -1) {
                                        if (removePos <= dragStart) {
                                            dragStart--;
                                            dragEnd--;
                                        } else if (removePos <= dragEnd) {
                                            dragEnd--;
                                        }
                                        // 保证区间不为负
                                        if (dragStart < 0) {
                                            dragStart = 0;
                                        }
                                        if (dragEnd < 0) {
                                            dragEnd = 0;
                                        }
                                    }
                                }
                            }
                            selectedResources.clear();
                            adapter.notifyDataSetChanged();
                            refreshToolbarState();
                        }
                        // The server message is shown after both success and failure.
                        CxToast.makeText(ResourceListEditorActivity.this, result.getMessage()).show();
                    }

                    @Override
                    public void onStart() {
                        toolbar.getLeftAction2().setEnabled(false);
                        toolbar.getRightAction().setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Higher topsign sorts first. Items with equal topsign compare as equal, so the stable sort
     * keeps their order.
     */
    public Comparator<Resource> sortComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource o1, Resource o2) {
            return Integer.compare(o2.getTopsign(), o1.getTopsign());
        }
    };
    public NBSTraceUnit _nbsTraceUnit;

    /**
     * Set to true by a drop in itemStateListener and put back to its earlier value when the drop
     * is undone; refreshToolbarState shows Finish only while it is true.
     */
    public boolean reordering;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Instrumentation calls bracket the super call in each lifecycle method.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());;
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());;
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch event is reported to the gesture instrumentation before normal dispatch, and
        // the return value is left unchanged.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
