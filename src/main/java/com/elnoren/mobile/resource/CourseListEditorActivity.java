/*
 * One activity with two modes, chosen by the operation extra. Edit mode shows a folder's courses,
 * pinned first, for ticking to delete or move; when sortable, courses can be dragged within the
 * pinned or plain group and the order saved. Move opens a second copy in move mode, handing it the
 * ticked courses and the tree's root through MyCourseManager's move callback. That copy lists
 * folders, goes down on taps, goes up on Back, and moves the courses into the folder shown first.
 * Each server operation shows the loading view; on status 1 it patches the local Resource tree and
 * notifies MyCourseManager.
 */
package com.elnoren.mobile.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Edits the courses of one folder of "my courses" (operation 0: tick to delete or move, drag to
 * reorder when "sortable") or picks the folder to move courses into (operation 1: the courses and
 * the start folder come from MyCourseManager's move callback, which the caller sets first).
 */
public class CourseListEditorActivity extends BaseActivity {

    public CToolbar toolbar;
    public TextView operationHint;
    public SwipeRecyclerView recyclerView;
    public RvResCourseAdapter adapter;
    public Button deleteButton;
    public Button moveButton;
    public View loadingView;

    /**
     * 0 for edit, 1 for move; read once in onCreate from the operation extra, which defaults to 0.
     */
    public int operation;
    public boolean sortable;
    /**
     * The folder on screen; showFolder replaces it as the user walks the tree.
     */
    public Resource folder;
    /**
     * The adapter was given this same list object, so it is always cleared and refilled, never
     * replaced.
     */
    public List<Resource> displayList = new ArrayList<>();
    /**
     * In edit mode these are the ticked courses. In move mode they are the courses being moved:
     * showFolder keeps them out of the folder rows, and moveToFolder sends them.
     */
    public List<Resource> selectedList = new ArrayList<>();
    /**
     * Set by the first accepted drag; it reveals the save action and allows saveOrder to run.
     */
    public boolean reordering;

    public final boolean isEditMode() {
        return operation == 0;
    }

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar bar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getLeftAction2()) {
                // Select all toggles: when every shown row is ticked it clears them, otherwise it
                // ticks every shown row.
                if (isAllSelected()) {
                    selectedList.clear();
                } else {
                    // Clearing first keeps rows that were already ticked from being added twice.
                    selectedList.clear();
                    selectedList.addAll(displayList);
                }
                adapter.notifyDataSetChanged();
                updateSelectionState();
            } else if (action == toolbar.getRightAction()) {
                saveOrder();
            }
        }
    };

    public RvResCourseAdapter.CheckListener checkListener = new RvResCourseAdapter.CheckListener() {
        @Override
        public boolean isChecked(Resource resource) {
            return isSelected(resource);
        }

        @Override
        public void onItemChecked(boolean checked, Resource resource) {
            // Adds only when not already ticked, so the list never holds two items with the same
            // catalogue and key.
            if (checked && !isSelected(resource)) {
                selectedList.add(resource);
            } else if (!checked) {
                selectedList.remove(resource);
            }
            updateSelectionState();
        }

        @Override
        public boolean isSelected(Resource resource) {
            return CourseListEditorActivity.this.isSelected(resource);
        }
    };

    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < 0 || position >= displayList.size()) {
                return;
            }
            Resource item = displayList.get(position);
            // Edit mode toggles the tick. Move mode treats row 0, the shown folder itself, as the
            // target and opens any other row as a sub-folder.
            if (isEditMode()) {
                checkListener.onItemChecked(!isSelected(item), item);
                adapter.notifyItemChanged(position);
            } else if (position == 0) {
                moveToFolder(item);
            } else {
                showFolder(item);
            }
        }
    };

    public OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int from = srcHolder.getAdapterPosition();
            int to = targetHolder.getAdapterPosition();
            // Pinned and plain courses keep their own groups.
            if (from == to || displayList.get(from).getTopsign() != displayList.get(to).getTopsign()) {
                return false;
            }
            // Each callback swaps just these two rows in displayList and moves them in the
            // adapter, keeping data and screen in step.
            Collections.swap(displayList, from, to);
            adapter.notifyItemMoved(from, to);
            // Only the first accepted move changes the state and shows the save action; later
            // moves skip this.
            if (!reordering) {
                reordering = true;
                toolbar.getRightAction().setText(getString(R.string.grouplist_PresstoMoveFinish));
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            }
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder holder) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list_editor);
        // Missing extras mean edit mode with no dragging.
        operation = getIntent().getIntExtra("operation", 0);
        sortable = getIntent().getBooleanExtra("sortable", false);
        MyCourseManager manager = MyCourseManager.getInstance();
        if (isEditMode()) {
            String folderKey = getIntent().getStringExtra("folderKey");
            if (!StringUtils3.isEmpty(folderKey)) {
                // Looks the folder up under the folder catalogue id, the one isFolder checks, and
                // the given key.
                folder = manager.findResource(null, "100000017", folderKey);
            }
        } else if (manager.getMoveCallback() != null) {
            // Move mode takes its courses and starting folder from the callback set by the opener.
            // Without a callback the list starts at the root with nothing selected.
            selectedList.addAll(manager.getMoveCallback().getItems());
            folder = manager.getMoveCallback().getFolder();
        }
        // A folder that was not found, or never given, falls back to the root of the course tree.
        if (folder == null) {
            folder = manager.getRootResource();
        }
        // Views are set up before any exit, and showFolder below needs the adapter and toolbar in
        // place.
        initView();
        if (folder == null) {
            // The course tree is not loaded yet: there is nothing to edit.
            finish();
            return;
        }
        showFolder(folder);
    }

    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        operationHint = (TextView) findViewById(R.id.tv_operation_hint);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        moveButton = (Button) findViewById(R.id.btn_move);
        loadingView = findViewById(R.id.loading);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_course);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        // The adapter holds displayList itself, so later changes only need a notify call.
        adapter = new RvResCourseAdapter(this, displayList);
        adapter.setCheckListener(checkListener);
        // Hidden until a drag changes the order.
        toolbar.getRightAction().setVisibility(View.GONE);
        if (isEditMode()) {
            toolbar.setTitle(getString(R.string.bookCollections_longclick));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
            adapter.setShowMode(RvResCourseAdapter.ShowMode.EDIT.ordinal());
            adapter.setSortable(sortable);
            // Long-press dragging works only when the opener passed sortable.
            recyclerView.setLongPressDragEnabled(sortable);
            recyclerView.setOnItemMoveListener(itemMoveListener);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
            moveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMoveEditor();
                }
            });
        } else {
            toolbar.setTitle(getString(R.string.common_move_to));
            toolbar.getLeftAction2().setVisibility(View.GONE);
            operationHint.setText(R.string.course_editor_move_hint);
            adapter.setShowMode(RvResCourseAdapter.ShowMode.MOVE.ordinal());
            // Move mode hides the edit bar, since nothing can be ticked there.
            findViewById(R.id.edit_toolbar).setVisibility(View.GONE);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Edit mode lists the folder's courses, pinned ones first. Move mode lists the folder itself
     * (the move target) and then its sub-folders that are not being moved.
     */
    public final void showFolder(Resource target) {
        // Keeps the tree node itself, not a copy, so changes made to its sub-list elsewhere show
        // up on the next redraw.
        folder = target;
        displayList.clear();
        // A folder with no sub-list shows as empty.
        List<Resource> children = folder.getSubResource() == null ? new ArrayList<Resource>() : folder.getSubResource();
        if (isEditMode()) {
            for (Resource item : children) {
                // Topsign 1 marks a pinned course. Two passes put pinned courses first and keep
                // the order within each group: children [A plain, B pinned, C plain] show as B, A,
                // C. Folders are left out in edit mode.
                if (item.getTopsign() == 1 && !isFolder(item)) {
                    displayList.add(item);
                }
            }
            for (Resource item : children) {
                if (item.getTopsign() != 1 && !isFolder(item)) {
                    displayList.add(item);
                }
            }
        } else {
            // The folder itself becomes row 0, which itemClickListener treats as the move target.
            displayList.add(folder);
            for (Resource item : children) {
                // Only sub-folders appear, and any that are in the moving set are left out.
                if (isFolder(item) && !isSelected(item)) {
                    displayList.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionState();
    }

    public static boolean isFolder(Resource item) {
        // A resource counts as a folder when its catalogue id is 100000017; everything else counts
        // as a course.
        return StringUtils3.isEqual(item.getCataid(), "100000017");
    }

    /**
     * Matches by catalogue and key rather than object identity, so a different Resource with both
     * values equal counts as ticked.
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

    public final boolean isAllSelected() {
        // Compares counts only. In edit mode every ticked item comes from displayList, so equal
        // sizes mean all rows are ticked. An empty list never counts as all selected.
        return !displayList.isEmpty() && selectedList.size() == displayList.size();
    }

    public final void updateSelectionState() {
        // Move mode has none of these controls to update.
        if (!isEditMode()) {
            return;
        }
        toolbar.getLeftAction2().setText(getString(isAllSelected()
                ? R.string.bookCollections_canselSelectAll : R.string.bookCollections_SelectAll));
        toolbar.getLeftAction2().setEnabled(!displayList.isEmpty());
        boolean any = !selectedList.isEmpty();
        deleteButton.setEnabled(any);
        moveButton.setEnabled(any);
        // With nothing ticked, both buttons turn transparent with grey text; with a tick, they
        // take their colours and white text.
        deleteButton.setBackgroundColor(any ? getResources().getColor(R.color.color_commen_del) : Color.TRANSPARENT);
        deleteButton.setTextColor(any ? Color.WHITE : 0xFF999999);
        moveButton.setBackgroundColor(any ? getResources().getColor(R.color.color_commen_move) : Color.TRANSPARENT);
        moveButton.setTextColor(any ? Color.WHITE : 0xFF999999);
    }

    @Override
    public void onBackPressed() {
        // Move mode walks back up the folders it opened before leaving.
        if (!isEditMode() && folder != null && folder.getParent() != null
                && MyCourseManager.getInstance().getMoveCallback() != null
                && folder != MyCourseManager.getInstance().getMoveCallback().getFolder()) {
            // Stops at the start folder given by the callback, so Back from there leaves the
            // screen.
            showFolder(folder.getParent());
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a move started here: the moved courses are gone from this folder.
        if (isEditMode() && folder != null) {
            // Ticks are also dropped whenever the screen comes back from the background, not only
            // after a move.
            selectedList.clear();
            showFolder(folder);
        }
    }

    public final void confirmDelete() {
        if (selectedList.isEmpty()) {
            return;
        }
        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.course_editor_delete_confirm));
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                deleteSelected();
            }
        });
        dialog.show();
    }

    public final void deleteSelected() {
        // A copy, because selectedList is cleared on success while the callback still needs the
        // deleted items.
        final List<Resource> deleted = new ArrayList<>(selectedList);
        MyCourseManager.getInstance().saveCourseList(this, deleted, new MyCourseManager.OperationCallback() {
            @Override
            public void onPrepare(Resource resource) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                // The loading view is hidden before the finishing check, so it is hidden even when
                // the screen is closing.
                loadingView.setVisibility(View.GONE);
                if (isFinishing()) {
                    return;
                }
                // Status 1 means success: the items leave the local folder, the ticks reset,
                // MyCourseManager is told, and the list redraws.
                if (result.getStatus() == 1) {
                    removeFromFolder(folder, deleted);
                    selectedList.clear();
                    MyCourseManager.getInstance().notifyItemsRemoved(deleted);
                    showFolder(folder);
                } else {
                    CxToast.makeText(CourseListEditorActivity.this, result.getMessage()).show();
                }
            }
        });
    }

    /** The move screen starts at the root of this folder's tree and moves the ticked courses. */
    public final void openMoveEditor() {
        if (selectedList.isEmpty()) {
            return;
        }
        // Copied so that ticks changed here afterwards do not alter what the move screen moves.
        final List<Resource> moving = new ArrayList<>(selectedList);
        // Starting from the root lets the user pick any folder in this tree.
        final Resource root = MyCourseManager.findRoot(folder);
        MyCourseManager.getInstance().setMoveCallback(new MyCourseManager.MoveCallback() {
            @Override
            public Resource getFolder() {
                return root;
            }

            @Override
            public List<Resource> getItems() {
                return moving;
            }
        });
        Intent intent = new Intent(this, CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 0);
        // Started without waiting for a result; onResume redraws this folder when the user
        // returns.
        startActivity(intent);
    }

    public final void moveToFolder(final Resource target) {
        final List<Resource> moving = new ArrayList<>();
        // The target's cfid decides which courses actually need to move.
        long targetId = ResourceHelper.getFolderInfo(target).getCfid();
        for (Resource item : selectedList) {
            // Courses already in the target folder stay where they are.
            if (item.getCfid() != targetId) {
                moving.add(item);
            }
        }
        // When every course is already in the target, the screen simply closes without a request.
        if (moving.isEmpty()) {
            finish();
            return;
        }
        MyCourseManager.getInstance().moveCoursesToFolder(this, this, target, moving, new MyCourseManager.OperationCallback() {
            @Override
            public void onPrepare(Resource resource) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                loadingView.setVisibility(View.GONE);
                if (isFinishing()) {
                    return;
                }
                if (result != null && result.getStatus() == 1) {
                    // Each moved course takes the target's cfid and parent and is added to the
                    // target's sub-list when it has one.
                    long cfid = ResourceHelper.getFolderInfo(target).getCfid();
                    for (Resource item : moving) {
                        // The whole moving list is removed from each old parent; removal matches
                        // by catalogue and key, so courses sharing a parent go in one pass and
                        // later passes find nothing more.
                        if (item.getParent() != null) {
                            removeFromFolder(item.getParent(), moving);
                        }
                        item.setCfid(cfid);
                        item.setParent(target);
                        if (target.getSubResource() != null) {
                            target.getSubResource().add(item);
                        }
                    }
                    MyCourseManager.getInstance().notifyItemsMoved(target, moving);
                    // The callback is cleared only on success; after a failure it stays in place
                    // for another attempt.
                    MyCourseManager.getInstance().clearMoveCallback();
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null) {
                    CxToast.makeText(CourseListEditorActivity.this, result.getMessage()).show();
                }
            }
        });
    }

    public final void saveOrder() {
        // Without a drag there is nothing to save, so the tap does nothing.
        if (!reordering) {
            return;
        }
        // Sends a copy of the displayed order, which covers only the folder's courses.
        MyCourseManager.getInstance().reorderCourses(this, folder, new ArrayList<>(displayList), new MyCourseManager.OperationCallback() {
            @Override
            public void onPrepare(Resource resource) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                loadingView.setVisibility(View.GONE);
                if (isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    // The folder keeps its sub-folders first, then the courses in their new order.
                    List<Resource> ordered = new ArrayList<>();
                    for (Resource item : folder.getSubResource()) {
                        if (isFolder(item)) {
                            ordered.add(item);
                        }
                    }
                    ordered.addAll(displayList);
                    // Rewrites the same list object in place, so anything holding the folder's
                    // sub-list sees the new order. For example, sub-folder F with courses A, B
                    // dragged to B, A becomes F, B, A.
                    folder.getSubResource().clear();
                    folder.getSubResource().addAll(ordered);
                    MyCourseManager.getInstance().notifyRefresh();
                    finish();
                } else {
                    CxToast.makeText(CourseListEditorActivity.this, result.getMessage()).show();
                }
            }
        });
    }

    /**
     * Removes every child that matches any item by catalogue and key. It walks backwards so each
     * removal does not shift indexes still to be visited. A folder without a sub-list is left
     * unchanged.
     */
    public static void removeFromFolder(Resource from, List<Resource> items) {
        if (from.getSubResource() == null) {
            return;
        }
        for (Resource item : items) {
            for (int i = from.getSubResource().size() - 1; i >= 0; i--) {
                Resource child = from.getSubResource().get(i);
                if (StringUtils3.isEqual(child.getCataid(), item.getCataid())
                        && StringUtils3.isEqual(child.getKey(), item.getKey())) {
                    from.getSubResource().remove(i);
                }
            }
        }
    }
}
