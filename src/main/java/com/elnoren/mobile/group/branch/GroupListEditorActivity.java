/*
 * Runs a group list editor in one of two modes, chosen by the "option" extra: edit mode, where
 * pinned entries are reordered by dragging, rows are checked and the new order is submitted; and
 * move mode, where folders are listed as targets for the items being moved. onCreate copies the
 * cached group tree into rootFolder and resolves the starting folder. initView then builds the
 * toolbar, the drag list and the adapter, and showFolder fills displayGroups from currentFolder.
 * selectedGroups, displayGroups, topCount and the reordered, changed and moved flags are shared
 * state, read by updateToolbar, updateActionColors and the adapter callbacks. Server calls go
 * through the view model as observed LiveData, and outcomes go back to the caller in a "result"
 * bundle.
 */
package com.elnoren.mobile.group.branch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupListEditorViewModel;
import com.elnoren.mobile.resource.CourseGroupHelper;
import com.gartetor.loader.SimpleData;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.error.ErrorMessages;
import app.cloudlog.GroupTrackEvents;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分组管理器，用于编辑分组顺序和移动分组
 */
@NBSInstrumented
public class GroupListEditorActivity extends BaseActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        DragSortListView.DropListener,
        GroupListAdapter.GroupCheckListener,
        GroupListAdapter.GroupStateChecker,
        GroupListAdapter.FolderMoveListener {
    /**
     * Extra key whose string value is compared with editKey or moveKey by isEditMode and
     * isMoveMode to pick the screen's mode.
     */
    public static final String optionKey = "option";
    public static final String editKey = "edit";
    public static final String moveKey = "move";
    /**
     * Extra key for editArea; Bundle.getInt returns 0 when the key is absent, so a missing value
     * reads as areaDefault.
     */
    public static final String editAreaKey = "editArea";
    /**
     * Values that editArea is compared against in updateDragMode, updateOptionBar, showFolder,
     * updateEmptyTag and onItemClick.
     */
    public final static int areaDefault = 0;
    public final static int areaEdit = 1;

    /**
     * Request codes given to startActivityForResult; onActivityResult dispatches on them to tell a
     * created folder from a finished move.
     */
    public static final int requestCreateFolder = 36912;
    public static final int requestMoveFolder = 36913;
    public static final int requestEditFinish = 36914;
    public NBSTraceUnit traceUnit;
    public String option;
    public int editArea;//分组编辑器位置
    public Group rootFolder;//分组根目录
    public Group currentFolder;//当前打开的目录，根目录或包含子目录或分组类型
    /**
     * Saved first-visible list positions keyed by GroupUtils.parseGroupId of a folder: stored when
     * navigateTo goes forward, dropped when it goes back, and applied by showFolder when that
     * folder is shown again.
     */
    public Map<Long, Integer> scrollPositions = new HashMap<>();
    /**
     * Filled in onCreate in move mode from the "movedIdList" extra; canMoveInto,
     * shouldShowMoveOption and moveSelectedTo all read it.
     */
    public List<Group> movedGroups = new ArrayList<>();//移动分组逻辑用到，也就是正在移动的分组列表
    public CToolbar toolbar;
    public ActionView leftAction, leftAction2;
    public AppCompatTextView titleView;
    public ActionView rightAction;
    // 标识是否已成功移动分组
    public boolean moved;
    // 标识是否做了编辑分组操作
    public boolean reordered;

    /**
     * The right toolbar action is shared: in move mode it opens folder creation, and in edit mode
     * it submits the sort order.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == leftAction) {
                onBackPressed();
            } else if (view == leftAction2) {
                toggleSelectAllItems();
            } else if (view == rightAction) {
                if (isMoveMode()) {
                    openCreateFolderActivity();
                } else if (isEditMode()) {
                    submitSortOrder();
                }
            }
        }
    };

    /**
     * Must run before updateToolbar or any toolbar listener call, since leftAction, leftAction2,
     * titleView and rightAction stay null until these lookups assign them.
     */
    public final void initToolbar() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        leftAction = toolbar.getLeftAction();
        leftAction2 = toolbar.getLeftAction2();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();
    }

    public final boolean isMoveMode() {
        return StringUtils3.isEqual(option, moveKey);
    }

    public final boolean isEditMode() {
        return StringUtils3.isEqual(option, editKey);
    }

    /**
     * Set by the first drop that changes a position; it makes the confirm action visible and lets
     * submitSortOrder send a request instead of just backing out.
     */
    public final boolean hasReordered() {
        return reordered;
    }

    public DragSortListView listView;
    public GroupListAdapter adapter;
    public List<Group> displayGroups = new ArrayList<>();//当前显示的分组列表
    public View headerView;//置顶分组的提示头部

    public View optionBar;//编辑分组时的底部选择工具条
    public View editToolbar;
    public Button moveButton, deleteButton;
    public View loadingView;
    // 标识分组是否被修改
    public boolean changed;
    public TextView emptyTagView;//空组提示
    /**
     * Starts at -1 and is raised by one for each pinned entry (getTop() == 1), so three pinned
     * rows give 2, the index of the last pinned row when pinned rows lead the list. drop clamps
     * its target to it.
     */
    public int topCount = -1;//最后一个置顶组的位置，-1 表示没有置顶组

    /**
     * 全选是否选中
     */
    public final boolean isAllSelected() {
        // An empty list is never reported as fully selected.
        if (displayGroups.isEmpty()) {
            return false;
        }
        // Each displayed group must match some selected entry by a non-empty id or bbsid. A course
        // group counts as matched as soon as the inner loop runs, which needs at least one
        // selected entry. With displayed [A, C], where C is a course group, and selected [A], A
        // matches by id and C passes on its first inner step, so the result is true.
        for (Group group : displayGroups) {
            boolean isExist = false;
            for (Group selectedGroup : selectedGroups) {
                boolean isSameId = !StringUtils3.isEmpty(selectedGroup.getId()) && StringUtils3.isEqual(selectedGroup
                        .getId(), group.getId());
                boolean isSameBbsId = !StringUtils3.isEmpty(selectedGroup.getBbsid()) && StringUtils3.isEqual(selectedGroup
                        .getBbsid(), group.getBbsid());
                if (isSameId || isSameBbsId || CourseGroupHelper.isCourseGroup(group)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                return false;
            }
        }
        return true;
    }

    public final void updateToolbar() {
        if (isMoveMode()) {
            rightAction.setText("");
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
        } else if (isEditMode()) {
            if (isAllSelected()) {
                if (selectedGroups.isEmpty()) {
                    leftAction2.setText(getString(R.string.grouplist_SelectAll));
                    leftAction2.setTextColor(0xFF999999);
                    leftAction2.setEnabled(false);
                } else {
                    leftAction2.setText(getString(R.string.grouplist_CancelAll));
                    leftAction2.setTextColor(0xFF0099FF);
                    leftAction2.setEnabled(true);
                }
            } else {
                leftAction2.setText(getString(R.string.grouplist_SelectAll));
                leftAction2.setTextColor(0xFF0099FF);
                leftAction2.setEnabled(true);
            }
            leftAction2.setVisibility(View.GONE);


            // In edit mode the confirm action is labelled and coloured here, but it is visible
            // only after a reorder, so an untouched list offers just the back action.
            rightAction.setText(getResources().getString(R.string.topiclist_code_Sure));
            rightAction.setTextColor(Color.parseColor("#0099FF"));

            if (hasReordered()) {
                rightAction.setVisibility(View.VISIBLE);
            } else {
                rightAction.setVisibility(View.GONE);
            }
        }

        leftAction2.setVisibility(View.GONE);

        // The pinned-rows header has nothing to describe when topCount is below zero, so it is
        // taken off the list.
        if (topCount < 0 && headerView != null) {
            listView.removeHeaderView(headerView);
        }
    }

    /**
     * When everything shown is selected, each displayed group removes the first selected entry
     * that matches it by id or bbsid. Otherwise each displayed group that is not already matched
     * is appended, and a course group counts as matched once the selection is non-empty.
     */
    public final void toggleSelectAllItems() {
        if (isAllSelected()) {
            for (Group group : displayGroups) {
                for (int i = 0; i < selectedGroups.size(); i++) {
                    Group selectedGroup = selectedGroups.get(i);
                    boolean isSameId = !StringUtils3.isEmpty(selectedGroup.getId()) && StringUtils3.isEqual(selectedGroup
                            .getId(), group.getId());
                    boolean isSameBbsId = !StringUtils3.isEmpty(selectedGroup.getBbsid()) && StringUtils3.isEqual(selectedGroup
                            .getBbsid(), group.getBbsid());
                    if (isSameId || isSameBbsId) {
                        // The break right after remove keeps the index loop from stepping over the
                        // shifted entries.
                        selectedGroups.remove(i);
                        break;
                    }
                }
            }
        } else {
            for (Group group : displayGroups) {
                boolean isExist = false;
                for (Group selectedGroup : selectedGroups) {
                    boolean isSameId = !StringUtils3.isEmpty(selectedGroup.getId()) && StringUtils3.isEqual(selectedGroup
                            .getId(), group.getId());
                    boolean isSameBbsId = !StringUtils3.isEmpty(selectedGroup.getBbsid()) && StringUtils3.isEqual(selectedGroup
                            .getBbsid(), group.getBbsid());
                    if (isSameId || isSameBbsId || CourseGroupHelper.isCourseGroup(group)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    selectedGroups.add(group);
                }
            }
        }

        // Rows are redrawn so their checkboxes pick up the new selection through isChecked, then
        // the move button colours and the toolbar labels follow it.
        adapter.notifyDataSetChanged();
        updateActionColors();
        updateToolbar();
    }

    /**
     * Dragging is on in edit mode, with this activity as drop listener, and off otherwise. It must
     * run before addHeaderView and adapter.setSortable, which both read listView.isDragEnabled().
     */
    public final void updateDragMode() {
        if (isMoveMode()) {
            listView.setDragEnabled(false);
        } else if (isEditMode()) {
            if (editArea == areaEdit) {
                listView.setDragEnabled(true);
                listView.setDropListener(this);
            } else {
                listView.setDragEnabled(true);
                listView.setDropListener(this);
            }
        } else {
            listView.setDragEnabled(false);
        }
    }

    /**
     * In edit mode this activity becomes the adapter's check listener, groups and folders are both
     * made selectable, and the bottom option bar is shown. In any other mode the bar is hidden.
     */
    public final void updateOptionBar() {
        if (isEditMode()) {
            adapter.setCheckListener(this);
            if (editArea == areaEdit) {
                adapter.setSelectable(true);
                adapter.setFolderSelectable(true);
                optionBar.setVisibility(View.VISIBLE);
            } else {
                adapter.setSelectable(true);
                adapter.setFolderSelectable(true);
                optionBar.setVisibility(View.VISIBLE);
            }
        } else {
            optionBar.setVisibility(View.GONE);
        }
    }

    /**
     * In move mode a folder row is highlighted only if the moved items may go into it; in any
     * other mode every row is highlighted.
     */
    @Override
    public boolean isHighlighted(Group folder) {
        if (isMoveMode()) {
            return canMoveInto(folder);
        }
        return true;
    }

    /**
     * Rejects a target that is already the parent of a moved item, or that is itself a moved
     * folder. For example, a moved group with folderId 12 turns "" + 12 into "12", which equals a
     * target with id "12", so the result is false.
     */
    public final boolean canMoveInto(Group folder) {
        for (Group group : movedGroups) {
            if (StringUtils3.isEqual("" + group.getFolderId(), folder.getId())) {
                return false;
            }
            if (group.getIsFolder() == 1 && StringUtils3.isEqual(group.getId(), folder.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The header is inflated and added only when dragging is on; updateToolbar and updateEmptyTag
     * remove it again when there are no pinned rows.
     */
    public final void addHeaderView() {
        if (listView.isDragEnabled()) {
            headerView = LayoutInflater.from(this).inflate(R.layout.layout_editor_top_group_header, null);
            listView.addHeaderView(headerView);
        }
    }

    /**
     * Order matters: the toolbar comes first for the title, drag mode is set before the header and
     * the adapter read it, and the option bar and action colours come after their views are found.
     */
    public final void initView() {
        initToolbar();
        if (isMoveMode()) {
            titleView.setText(getString(R.string.sub_moveToFolder));
        } else if (isEditMode()) {
            titleView.setText(getString(R.string.menu_group_list_edit));
        }

        listView = findViewById(R.id.lv_group);
        updateDragMode();
        addHeaderView();
        adapter = new GroupListAdapter(this, displayGroups);
        adapter.setFromSource(1);
        adapter.setSortable(listView.isDragEnabled());
        adapter.setShowMessageTip(false);
        adapter.setSlideable4(false);
        adapter.setGroupStateChecker(this);
        listView.setOnItemClickListener(this);
        adapter.setShowFolderList(true);
        // The adapter's edit mode follows whether dragging was enabled, 1 when it is and 0 when it
        // is not.
        if (isEditMode()) {
            if (listView.isDragEnabled()) {
                adapter.setEditMode(1);
            } else {
                adapter.setEditMode(0);
            }
        }
        adapter.setFolderMoveListener(this);
        listView.setAdapter(adapter);

        loadingView = findViewById(R.id.loading);
        optionBar = findViewById(R.id.option_bar);
        editToolbar = findViewById(R.id.edit_toolbar);
        updateOptionBar();
        moveButton = (Button) findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        // moveButton and editToolbar are both assigned above this call, which reads them to colour
        // the bar for the current selection.
        updateActionColors();
        deleteButton = (Button) findViewById(R.id.btn_delete);

        emptyTagView = (TextView) findViewById(R.id.tvEmptyTag);
        emptyTagView.setVisibility(View.GONE);
    }

    /**
     * With no rows, a hint is shown whose tag text can be tapped to open folder creation.
     * Otherwise the hint is hidden and topCount is recounted from the displayed entries.
     */
    public final void updateEmptyTag() {
        if (displayGroups.size() < 1) {
            // 提示文案中包含可以点击的文字
            String message = getString(R.string.topiclist_createfolder);
            String tagStr = getString(R.string.topiclist_createfolder_tag);
            // The span covers the tag text where it sits inside the message, so the tag string has
            // to occur in the message for the bounds to be valid.
            int start = message.indexOf(tagStr);
            SpannableString ss = new SpannableString(message);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    openCreateFolderActivity();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);    //去除超链接的下划线
                }
            };
            ss.setSpan(span, start, start + tagStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyTagView.setText(ss);
            emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyTagView.setVisibility(View.VISIBLE);


            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }
        } else {
            emptyTagView.setVisibility(View.GONE);
            // Recounting from -1 keeps topCount from carrying over increments made earlier, such
            // as those in showFolder's edit branch. Only folders (1) and groups (0) are counted.
            topCount = -1;
            if (displayGroups != null && displayGroups.size() > 0) {
                for (Group g : displayGroups) {
                    if (g.getIsFolder() == 1 || g.getIsFolder() == 0) {
                        if (editArea == areaEdit) {
                            if (g.getTop() == 1) {
                                topCount = topCount + 1;
                            }
                        } else {
                            if (g.getTop() == 1) {
                                topCount = topCount + 1;
                            }
                        }
                    }
                }
            }
            // With nothing pinned the header is removed, the same rule updateToolbar applies.
            if (topCount < 0 && headerView != null) {
                listView.removeHeaderView(headerView);
            }
        }

    }

    /**
     * The view model is created before anything can call it. loadFolders must run before
     * setEditFolder and resolveMovedGroups, because both search rootFolder. initView must come
     * before showFolder, which uses listView and adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupListEditorActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_editor);
        viewModel = new ViewModelProvider(this).get(GroupListEditorViewModel.class);
        GroupTrackEvents.trackBatchEdit(0);
        Bundle intentExtras = getIntent().getExtras();
        option = intentExtras.getString(optionKey);
        editArea = intentExtras.getInt(editAreaKey);
        loadFolders();
        if (isEditMode()) {
            // Edit mode opens the folder named by "editFolderId", and setEditFolder falls back to
            // the root when that id is not found.
            GroupId folder = intentExtras.getParcelable("editFolderId");
            setEditFolder(folder);
        } else if (isMoveMode()) {
            Group folder = intentExtras.getParcelable("currentFolder");
            // Move mode starts in the folder passed as "currentFolder", or at the root when none
            // was passed.
            if (folder == null) {
                currentFolder = rootFolder;
            } else {
                currentFolder = folder;
            }
            List<GroupId> movedIdList = intentExtras.getParcelableArrayList("movedIdList");
            movedGroups = resolveMovedGroups(movedIdList);
        }
        initView();
        showFolder(currentFolder);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds the synthetic row that showFolder puts at the top of the root listing in move mode,
     * so the root itself can be picked as a target. It uses id "0" and folderId 0.
     */
    public final Group createRootFolder() {
        Group root = new Group();
        root.setIsFolder(1);
        root.setId("0");
        root.setFolderId(0L);
        root.setName(getString(R.string.comment_root_folder));
        root.setList(new ArrayList<Group>());
        return root;
    }

    /**
     * The cached root's children are appended to a root from GroupManager.createEmptyRoot. addAll
     * copies references, so the Group objects are shared with the cache while list reordering here
     * stays local.
     */
    public final void loadFolders() {
        rootFolder = GroupManager.createEmptyRoot();
        Group allGroups = GroupManager.getInstance(this).getRootGroup();
        rootFolder.getList().addAll(allGroups.getList());

        if (rootFolder.getList() == null) {
            rootFolder.setList(new ArrayList<Group>());
        }
    }

    /**
     * Falls back to rootFolder when the id is empty or no entry in the tree has it.
     */
    public final void setEditFolder(GroupId folderId) {
        String id = folderId.getId();
        Group group = findGroupById(id);
        currentFolder = group == null ? rootFolder : group;
    }

    /**
     * Searches breadth-first from rootFolder's children, descending only into entries with
     * isFolder 1, and returns the first id match. The root itself is never matched. Any null child
     * list met on the way is replaced with an empty list.
     */
    public final Group findGroupById(String id) {
        if (StringUtils3.isEmpty(id)) {
            return null;
        }
        ArrayDeque<Group> deque = new ArrayDeque<>();
        deque.add(rootFolder);
        while (deque.size() != 0) {
            Group current = deque.poll();
            if (current.getList() == null) {
                current.setList(new ArrayList<Group>());
                continue;
            }
            for (Group group : current.getList()) {
                if (StringUtils3.isEqual(group.getId(), id)) {
                    return group;
                }
                if (group.getIsFolder() == 1) {
                    deque.add(group);
                }
            }
        }
        return null;
    }

    /**
     * Ids that are not found in the tree are dropped silently. A null list yields an empty result.
     */
    public final List<Group> resolveMovedGroups(List<GroupId> movedIdList) {
        List<Group> result = new ArrayList<>();
        if (movedIdList == null) {
            return result;
        }
        for (GroupId groupId : movedIdList) {
            Group folder = findGroupById(groupId.getId());
            if (folder != null) {
                // For a moved folder, folderId is set to its parent's numeric id, so that
                // canMoveInto can compare it with a target id.
                if (folder.getIsFolder() == 1 && folder.getParent() != null && !StringUtils3.isBlank(folder.getParent().getId())) {
                    folder.setFolderId(Long.parseLong(folder.getParent().getId()));
                }
                result.add(folder);
            }
        }
        return result;
    }

    public final void submitSortOrder() {
        // Disabled to block repeat taps while a request runs; handleResponse enables it again once
        // the request finishes.
        rightAction.setEnabled(false);
        // Without a reorder there is nothing to send, so this backs out, which in edit mode
        // finishes with the changed flag.
        if (!hasReordered()) {
            onBackPressed();
            return;
        }
        try {

            // Course group positions are written to their cache before the payload is built.
            prepareTopFolders();
            JSONArray jsonArray = new JSONArray();
            List<Group> groups = new ArrayList<>();
            for (Group g : displayGroups) {
                if (g.getTop() == 1) {
                    groups.add(g);
                }
            }
            for (Group g : displayGroups) {
                if (g.getTop() != 1) {
                    CourseGroupHelper.isCourseGroup(g);
                }
            }

            // Only pinned entries are sent, in their current display order, with sort 0..n-1. If B
            // is displayed above A, both pinned, the payload is [{id:B,sort:0},{id:A,sort:1}],
            // each also carrying isFolder.
            for (int order = 0; order < groups.size(); order++) {
                Group group = groups.get(order);
                JSONObject folderObj = new JSONObject();
                folderObj.put("id", group.getId());
                folderObj.put("isFolder", group.getIsFolder());
                folderObj.put("sort", order);
                jsonArray.put(folderObj);
            }
            // Each emission of the returned LiveData, loading or final, is handled by
            // handleResponse.
            viewModel.quitGroups(jsonArray.toString())
                    .observe(this, this::handleResponse);
        } catch (Exception e) {
            // If building the JSON throws, the screen closes through onBackPressed.
            e.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * A loading state shows the spinner and keeps the action disabled. A final state restores
     * both, then passes success data to handleSubmitSuccess or shows the error message in a toast.
     */
    private void handleResponse(Resource2<SimpleData> response) {
        if (response.isLoading()) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        rightAction.setEnabled(true);
        loadingView.setVisibility(View.GONE);
        if (response.isSuccess()) {
            handleSubmitSuccess(response.data);
        } else if (response.isError()) {
            CxToast.makeText(this, ErrorMessages.getMessage(response.throwable)).show();
        }
    }

    // 每次提交排序之前将置顶课程组存入缓存
    public final void prepareTopFolders() {
        // Each course group stores its current index in displayGroups through
        // CourseGroupHelper.saveOrder.
        for (int i = 0; i < displayGroups.size(); i++) {
            Group group = displayGroups.get(i);
            if (CourseGroupHelper.isCourseGroup(group)) {
                CourseGroupHelper.saveOrder(this, i);
            }
        }
    }

    /**
     * A result of 1 marks the list as changed and finishes with that flag. Either way the server's
     * msg or errorMsg is shown. Null data leaves the screen open with no message.
     */
    public final void handleSubmitSuccess(SimpleData data) {
        if (data != null) {
            if (data.getResult() == 1) {
                changed = true;
                finishWithChanged();
            }
            CxToast.makeText(this, data.getResult() == 1 ? data.getMsg() : data.getErrorMsg()).show();
        }
    }

    public final boolean hasSelection() {
        return !selectedGroups.isEmpty();
    }

    /**
     * The move button and edit toolbar colours show whether anything is selected; hasSelection
     * reads selectedGroups.
     */
    public final void updateActionColors() {
        if (hasSelection()) {
            moveButton.setTextColor(0xFFFFFFFF);
            editToolbar.setBackgroundColor(Color.parseColor("#3e9cfa"));
        } else {
            moveButton.setTextColor(0xFFB3B3B3);
            editToolbar.setBackgroundColor(Color.parseColor("#f5f6f8"));
        }
    }

    /**
     * Going forward records the scroll position of the folder being left; going back forgets it.
     * showFolder then restores any position saved for the destination.
     */
    public final void navigateTo(Group folder, boolean backward) {
        // A null currentFolder takes the destination's place, so the scroll key below is never
        // built from null.
        if (currentFolder == null) {
            currentFolder = folder;
        }
        if (!backward) {
            scrollPositions.put(GroupUtils.parseGroupId(currentFolder), listView.getFirstVisiblePosition());
        } else {
            scrollPositions.remove(GroupUtils.parseGroupId(currentFolder));
        }
        showFolder(folder);
    }

    /**
     * Edit mode never steps up a level, so back leaves the screen there. In move mode, back climbs
     * while the current folder has a parent.
     */
    public final boolean canNavigateUp() {
        if (isEditMode()) {
            return false;
        }
        return currentFolder != null && currentFolder.getParent() != null;
    }

    public final void navigateUp() {
        navigateTo(currentFolder.getParent(), true);
    }

    /**
     * Returns RESULT_OK whether or not anything changed; the caller reads "changed" from the
     * "result" bundle.
     */
    public final void finishWithChanged() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("changed", changed);
        result.putExtra("result", bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * newFolders is copied into an ArrayList because Bundle.putParcelableArrayList takes that
     * type. The bundle carries the folders created here and the moved flag, which the editing
     * instance reads in onActivityResult under requestMoveFolder.
     */
    public final void finishWithMovedResult() {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Group> tempList = new ArrayList<>();
        tempList.addAll(newFolders);
        bundle.putParcelableArrayList("newFolderList", tempList);
        bundle.putBoolean("moved", moved);
        result.putExtra("result", bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back climbs folders first, then finishes with the edit result or the move cancel, and
        // only then falls to the default behaviour.
        if (canNavigateUp()) {
            navigateUp();
        } else if (isEditMode()) {
            finishWithChanged();
        } else if (isMoveMode()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.btn_move) {
            if (hasSelection()) {
                GroupTrackEvents.trackBatchEdit(2);

                // Each selected entry is packed as a GroupId with its id, bbsId, type and parent
                // folder id. The move editor is launched for requestMoveFolder and resolves them
                // again through resolveMovedGroups.
                ArrayList<GroupId> groupIdList = new ArrayList<>();
                for (Group selectGroup : selectedGroups) {
                    GroupId groupId = new GroupId();
                    groupId.setId(selectGroup.getId());
                    groupId.setBbsId(selectGroup.getBbsid());
                    groupId.setIsFolder(selectGroup.getIsFolder());
                    groupId.setFolderId(selectGroup.getFolderId());
                    groupIdList.add(groupId);
                }
                GroupListEditorLauncher.openMoveEditor(this, groupIdList, requestMoveFolder);
            } else if (selectedGroups.isEmpty()) {
                CxToast.makeText(this, "请选择要移动的小组").show();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public List<Group> selectedGroups = new ArrayList<>();

    public final void showFolder(Group folder) {
        // Captured before the list changes, so the restore at the end skips setSelection when the
        // list already starts at the saved position.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        currentFolder = folder;
        if (folder.getList() == null) {
            folder.setList(new ArrayList<Group>());
        }
        displayGroups.clear();
        // Move mode lists only folders. A non-root folder gets a copy of itself at index 0 that
        // carries its id, list, parent id, type and name, so it can be picked as the target. At
        // the root, the synthetic root row from createRootFolder is placed there instead.
        if (isMoveMode()) {
            for (Group group : folder.getList()) {
                if (group.getIsFolder() == 1) {
                    displayGroups.add(group);
                }
            }
            if (!currentFolder.getId().equals(rootFolder.getId())) {
                Group m = new Group();
                m.setId(currentFolder.getId());
                m.setList(currentFolder.getList());
                m.setFolderId(currentFolder.getFolderId());
                m.setIsFolder(currentFolder.getIsFolder());
                m.setName(currentFolder.getName());
                displayGroups.add(0, m);
            } else {
                if (GroupUtils.parseGroupId(currentFolder) == 0) {
                    displayGroups.add(0, createRootFolder());
                    updateEmptyTag();
                }
            }
        } else if (isEditMode()) {
            // Edit mode lists folders (1) and groups (0) and skips other types. The topCount
            // increments made here are recounted from -1 by updateEmptyTag below.
            for (Group group : folder.getList()) {
                int type = group.getIsFolder();
                if (type == 1 || type == 0) {
                    if (editArea == areaEdit) {
                        if (group.getTop() == 1) {
                            topCount = topCount + 1;
                        }
                        displayGroups.add(group);
                    } else {
                        if (group.getTop() == 1) {
                            topCount = topCount + 1;
                        }
                        displayGroups.add(group);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyTag();
        // Restores the scroll position saved for this folder, if any, by navigateTo going forward.
        Integer position = scrollPositions.get(GroupUtils.parseGroupId(currentFolder));
        if (position != null && position != firstVisiblePosition) {
            listView.setSelection(position);
        }
        updateToolbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A newly created folder is parented to the current folder, then to the cached copy of
        // that folder when one exists, and is added to both the cache and the visible list.
        if (requestCode == requestCreateFolder) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }

                Bundle resultMap = data.getBundleExtra("result");
                Group folder = resultMap.getParcelable("folder");
                folder.setParent(currentFolder);

                // 新建的分组插入缓存中置顶分组之后
                Group currGroup = GroupManager.getInstance(this).findInRoot(currentFolder.getId());
                if (currGroup != null && currGroup.getList() != null) {
                    folder.setParent(currGroup);
                    if (!currGroup.getList().isEmpty()) {
                        // Inserts the new folder in the cache before the first unpinned entry. If
                        // every entry is pinned, the folder is added at the end.
                        boolean isCached = false;
                        for (int i = 0; i < currGroup.getList().size(); i++) {
                            Group g = currGroup.getList().get(i);
                            if (g.getTop() != 1) {
                                currGroup.getList().add(i, folder);
                                isCached = true;
                                break;
                            }
                        }
                        if (!isCached) {
                            currGroup.getList().add(folder);
                        }

                    } else {
                        currGroup.getList().add(folder);
                    }
                }


                // Kept at the head of newFolders so finishWithMovedResult hands it back to the
                // editing instance.
                newFolders.add(0, folder);
                if (!displayGroups.isEmpty()) {
                    if (displayGroups.size() > 1) {
                        boolean isAdd = false;
                        // The scan starts at 1 because index 0 holds the target row for the
                        // current folder or root in move mode, and the folder goes in before the
                        // first unpinned row. With [root, P(pinned), X] it lands at index 2; a
                        // one-row list gets it appended.
                        for (int i = 1; i < displayGroups.size(); i++) {
                            Group g = displayGroups.get(i);
                            if (g.getTop() == 1) {
                                continue;
                            } else {
                                displayGroups.add(i, folder);
                                isAdd = true;
                                break;
                            }
                        }
                        if (!isAdd) {
                            displayGroups.add(folder);
                        }
                    } else {
                        displayGroups.add(folder);
                    }

                } else {
                    displayGroups.add(folder);
                }

                updateEmptyTag();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == requestMoveFolder) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The child move editor returns its "moved" flag and any folders it created.
                // Either one marks this list as changed.
                Bundle resultMap = data.getBundleExtra("result");
                // moved 标识是否移动了位置
                List<Group> temp = resultMap.getParcelableArrayList("newFolderList");
                boolean moved = resultMap.getBoolean("moved");
                if (moved || !temp.isEmpty()) {
                    changed = true;
                    if (moved) {
                        // 移动分组
                        for (Group group : selectedGroups) {
                            Iterator<Group> groupIterator = displayGroups.iterator();
                            while (groupIterator.hasNext()) {
                                if (StringUtils3.isEqual(groupIterator.next().getId(), group.getId())) {
                                    groupIterator.remove();
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        selectedGroups.clear();
                    }
                    // Folders created in the child editor are put in front of the current folder's
                    // list, the cached root's list and the display, and recorded in newFolders.
                    if (!temp.isEmpty()) {
                        newFolders.addAll(temp);
                        currentFolder.getList().addAll(0, temp);
                        GroupManager.getInstance(this).getRootGroup().getList().addAll(0, temp);
                        displayGroups.addAll(0, temp);
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyTag();
                    updateActionColors();
                }
            }
        } else if (requestCode == requestEditFinish) {
            // The child's "result" bundle is passed on unchanged to this activity's caller before
            // finishing.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", data.getBundleExtra("result"));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupListEditorActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupListEditorActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupListEditorActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupListEditorActivity.this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Taps that CommonUtils.isFastClick(100) flags are ignored.
        if (CommonUtils.isFastClick(100)) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // A tap on the header row gives a null item, since addHeaderView was called without data,
        // so such taps are ignored.
        Group item = (Group) parent.getItemAtPosition(position);

        if (item == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        if (isMoveMode()) {
            // In move mode a tap on an allowed folder starts the move; a disallowed target only
            // gets a toast.
            if (canMoveInto(item)) {
                moveSelectedTo(item);
            } else {
                CxToast.makeText(this, "不能移动到此目录").show();
            }
        } else if (isEditMode() && (editArea == areaDefault || editArea == areaEdit) && (item.getIsFolder() == 0 || (item.getIsFolder() == 1 && adapter.isFolderSelectable()))) {
            // In edit mode a tap on a group, or on a folder while folders are selectable, flips
            // the row's checkbox.
            CheckBox cb = view.findViewById(R.id.cb_selector);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    public List<Group> newFolders = new ArrayList<>();//新创建的分组列表

    /**
     * Ids of items with isFolder 1 are comma-joined into groupId and all others into folderId.
     * Folders F1 and F2 with group G give groupId "F1,F2" and folderId "G". The target's id is
     * passed last.
     */
    public final void moveSelectedTo(Group item) {
        try {
            String folderId = "";
            String groupId = "";
            for (int i = 0; i < movedGroups.size(); i++) {
                Group tempGroup = movedGroups.get(i);
                if (tempGroup.getIsFolder() == 1) {
                    if ("".equals(groupId)) {
                        groupId = groupId + tempGroup.getId();
                    } else {
                        groupId = groupId + "," + tempGroup.getId();
                    }
                } else {
                    if ("".equals(folderId)) {
                        folderId = folderId + tempGroup.getId();
                    } else {
                        folderId = folderId + "," + tempGroup.getId();
                    }
                }
            }
            viewModel.moveGroupsToFolder(folderId, groupId, item.getId())
                    .observe(this, (@Nullable Resource2<SimpleData> data) -> {
                        // While loading, the spinner is shown and the right action is disabled;
                        // both are restored once a final state arrives.
                        if (data.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                            rightAction.setEnabled(false);
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        rightAction.setEnabled(true);
                        if (data.isSuccess()) {
                            handleMoveResult(data.data);
                        } else if (data.isError()) {
                            CxToast.makeText(this, ErrorMessages.getMessage(data.throwable)).show();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckChanged(Group item, boolean checked) {
        // Unchecking removes by id, the same key isChecked uses; checking appends without a
        // duplicate check.
        if (!checked) {
            Iterator<Group> iterator = selectedGroups.iterator();
            while (iterator.hasNext()) {
                if (StringUtils3.isEqual(iterator.next().getId(), item.getId())) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            // Folder checks and group checks are reported to different tracking events.
            selectedGroups.add(item);
            if (item != null && item.getIsFolder() == 1) {
                GroupTrackEvents.trackGroupAction(1);
            } else {
                GroupTrackEvents.trackBatchEdit(1);
            }
        }
        // Refreshes the move button colours and the select-all label for the new selection.
        updateActionColors();
        updateToolbar();
    }

    public final void openCreateFolderActivity() {
        // The current folder is passed as the new folder's parent, and the result comes back
        // through requestCreateFolder.
        Intent intent = GroupFolderEditorActivity.createIntent(this, currentFolder);
        startActivityForResult(intent, requestCreateFolder);
    }

    public final void handleMoveResult(SimpleData data) {
        if (data != null) {
            // A result of 1 sets moved and finishes with the moved result. finish does not stop
            // this method, so updateToolbar and the toast still run.
            if (data.getResult() == 1) {
                moved = true;
                finishWithMovedResult();
                updateToolbar();
            }
            CxToast.makeText(this, data.getResult() == 1 ? data.getMsg() : data.getErrorMsg()).show();
        }
    }

    /**
     * Opens the folder directly, without recording a scroll position the way navigateTo does.
     */
    @Override
    public void onFolderClick(Group folder) {
        showFolder(folder);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * No move option for the current folder, outside move mode, or on a folder that is itself
     * being moved. Otherwise the option appears only when the folder has at least one subfolder.
     */
    @Override
    public boolean shouldShowMoveOption(Group folder) {//需要判断小组是否在当前目录
        if (folder.getId().equals(currentFolder.getId())) {
            return false;
        }
        if (!isMoveMode()) {
            return false;
        } else {
            // 正在移动的目录本身不显示移动选项
            if (folder.getIsFolder() == 1) {
                for (Group group : movedGroups) {
                    if (group.getIsFolder() == 1 && StringUtils3.isEqual(folder.getId(), group.getId())) {
                        return false;
                    }
                }
            }

            List<Group> folderList = folder.getList();
            if (folderList != null) {
                for (Group group : folderList) {
                    if (group.getIsFolder() == 1) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Every folder but the one being shown can be selected.
     */
    @Override
    public boolean canSelectFolder(Group folder) {
        return !currentFolder.getId().equals(folder.getId());
    }

    /**
     * Matches by id alone, the same key onCheckChanged uses when removing, whereas isAllSelected
     * also accepts a bbsid match.
     */
    @Override
    public boolean isChecked(Group item) {
        for (Group group : selectedGroups) {
            if (StringUtils3.isEqual(group.getId(), item.getId())) {
                return true;
            }
        }
        return false;
    }

    // 排序拖动回调
    @Override
    public void drop(int from, int to) {
        // Dropping a row back where it started changes nothing and leaves reordered untouched.
        if (from == to) {
            return;
        }
        // With no pinned rows there is nothing to reorder.
        if (topCount < 0) {
            return;
        }

        // The first real drop sets reordered and refreshes the toolbar, which shows the confirm
        // action.
        if (!hasReordered()) {
            reordered = true;
            updateToolbar();
        }
        // Drop target is clamped to topCount: any drop below the last pinned row lands at index
        // topCount instead. With pinned rows at 0..2 (topCount 2), a drop to 5 inserts at 2. Drops
        // with no pinned rows (topCount -1) return above.
        if (topCount - 1 < to) {
            displayGroups.add(topCount, displayGroups.remove(from));
        } else {
            displayGroups.add(to, displayGroups.remove(from));
        }
        adapter.notifyDataSetChanged();
    }

    public GroupListEditorViewModel viewModel;

}
