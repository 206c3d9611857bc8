/*
 * Lets a user batch-edit a course's or group's missions, shown as group header rows each followed
 * by that group's attachments. Rows can be dragged, selected, deleted, moved to another group or
 * regrouped. onCreate reads the list from TempObjectCache under "data", and the same list object
 * is put back there before launching the group screens. Network work uses three LoaderManager ids:
 * each start method destroys its loader and then inits a DataLoader, onCompleteInBackground parses
 * the raw JSON into the Result by id, and MissionLoaderCallbacks.onLoadFinished routes that Result
 * to the matching finish handler. Any drag, move or delete sets changed, so the back press saves
 * the order instead of leaving.
 */
package com.elnoren.mobile.fanya.ui;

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
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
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

import app.api2.ApiUrls;

import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import attachment2.AttachmentParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑任务列表
 */
@NBSInstrumented
public class MissionEditActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener,
        DataLoader.OnCompleteListener {
    /**
     * Loader ids; dispatchLoadFinished and onCompleteInBackground switch on them, so each id must
     * stay distinct.
     */
    public final static int SAVE_LOADER = 12432;
    public final static int DELETE_LOADER = 12433;
    public final static int LOAD_LIST_LOADER = 12434;
    /**
     * Request codes for the three screens launched for a result; onActivityResult tells the
     * replies apart by them.
     */
    public final static int REQUEST_CREATE_GROUP = 20737;
    public final static int REQUEST_EDIT_GROUPS = 20738;
    public final static int REQUEST_MOVE_MISSIONS = 20739;
    public Course course;
    public Clazz clazz;
    public Group group;
    public Button backButton, rightButton, selectAllButton;
    public TextView titleView;
    public DragSortListView listView;
    public View loadingView;
    /**
     * Set by drag, move and delete. While true, a back press runs saveChanges instead of
     * finishing, and it is never reset, so a failed save leaves the next back press retrying.
     */
    public boolean changed = false;
    public LoaderManager loaderManager;
    /**
     * Groups in display order, each with its attachment list. The flat row index used by drop,
     * findMissionListAt and removeItemAt counts each group as one row followed by one row per
     * attachment.
     */
    public ArrayList<MissionListData> missionDataList;
    public MissionEditAdapter adapter;
    // 选中的项
    public List<Attachment> selectedAttachments = new ArrayList<Attachment>();
    /**
     * Flattened copy of every attachment in missionDataList, rebuilt by collectAllAttachments.
     * isAllSelected and select-all compare against it, so it must be refreshed whenever the list
     * is replaced.
     */
    public List<Attachment> allAttachments = new ArrayList<Attachment>();
    /**
     * Passed to the adapter and reused as the status argument of the task list URL when reloading.
     */
    public int status;
    /**
     * Row to scroll to on first display, taken from the launch bundle.
     */
    public int position;
    /**
     * 0 means course missions, any other value means group missions; it picks the URLs and whether
     * course or group is sent to the create-group screen.
     */
    public int type;
    public View editToolbar;
    public Button moveButton;
    public Button deleteButton;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only attachment rows toggle their checkbox on tap; taps on group header rows do nothing
     * here.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Object data = parent.getItemAtPosition(position);
            if (data instanceof Attachment) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
                checkBox.setChecked(!checkBox.isChecked());
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Keeps selectedAttachments in step with the adapter's checkboxes. Membership uses
     * List.contains, so it depends on Attachment equality, and each change refreshes the toolbar
     * enabled state and the select-all label.
     */
    public MissionEditAdapter.SelectionListener selectionCallback = new MissionEditAdapter.SelectionListener() {
        @Override
        public boolean isSelected(Attachment attachment) {
            return selectedAttachments.contains(attachment);
        }

        @Override
        public void onSelectionChanged(boolean isChecked, Attachment attachment) {
            if (isChecked) {
                selectedAttachments.add(attachment);
            } else {
                selectedAttachments.remove(attachment);
            }
            updateToolbar();
        }
    };

    /**
     * Binds the title bar, list and bottom toolbar. It relies on missionDataList and status
     * already being set from the launch bundle, so onCreate must call it after reading the bundle.
     */
    public final void initView() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        selectAllButton = findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setVisibility(View.VISIBLE);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.mission_batch_edit));
        loadingView = findViewById(R.id.viewLoading);
        listView = findViewById(R.id.list_view);
        adapter = new MissionEditAdapter(this, missionDataList, status);
        adapter.setSelectionListener(selectionCallback);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setSelection(position);
        // Drag sorting is on; DragSortListView reports each finished drag to drop(from, to) below.
        listView.setDragEnabled(true);
        listView.setDropListener(this);

        // 下面是工具栏
        editToolbar = findViewById(R.id.edit_toolbar);
        deleteButton = findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setText("新建分组");
        // Sets the initial disabled look, since nothing is selected yet.
        updateToolbar();
    }

    /**
     * Compares counts only. With 3 attachments in total and 3 selected it returns true. When
     * either list is empty it returns false, so an empty list never shows "cancel select all".
     */
    public final boolean isAllSelected() {
        return !(selectedAttachments.isEmpty() || allAttachments.isEmpty())
                && selectedAttachments.size() == allAttachments.size();
    }

    // 更新工具栏
    public final void updateToolbar() {
        if (selectedAttachments == null || selectedAttachments.isEmpty()) {
            moveButton.setClickable(false);
            deleteButton.setClickable(false);
            moveButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setTextColor(Color.parseColor("#999999"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            moveButton.setClickable(true);
            deleteButton.setClickable(true);
            moveButton.setTextColor(Color.WHITE);
            deleteButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }
        if (missionDataList.isEmpty()) {
            selectAllButton.setVisibility(View.GONE);
        } else if (isAllSelected()) {
            selectAllButton.setText(getString(com.gartetor.R.string.public_cancel_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setText(getString(com.gartetor.R.string.public_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    // 开始新建任务分组
    public final void startCreateGroup() {
        Intent intent = new Intent(this, CreateMissonGroupActivity.class);
        Bundle bundle = new Bundle();
        if (type == 0) {
            bundle.putParcelable("course", course);
        } else {
            bundle.putParcelable("group", group);
        }
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    // 开始维护任务分组
    public final void startGroupEditing() {
        Bundle bundle = new Bundle();
        // 启动任务分组列表界面
        bundle.putInt("mode", 1);
        bundle.putParcelable("course", course);
        bundle.putInt("type", 0);
        TempObjectCache.getInstance().putObject("data", missionDataList);
        Intent intent = new Intent(this, MissonGroupActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_EDIT_GROUPS);
    }

    // 开始移动任务到某个分组
    public final void startMoveToGroup() {
        if (selectedAttachments.isEmpty()) {
            return;
        }
        changed = true;
        Bundle bundle = new Bundle();
        // 启动任务分组列表界面
        bundle.putInt("mode", 0);
        TempObjectCache.getInstance().putObject("data", missionDataList);
        TempObjectCache.getInstance().putObject("attachments", (ArrayList<Attachment>) selectedAttachments);
        bundle.putParcelable("course", course);
        bundle.putInt("type", 0);
        Intent intent = new Intent(this, MissonGroupActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_MOVE_MISSIONS);
    }

    // 开始删除选中的任务
    public final void startDelete() {
        if (selectedAttachments.isEmpty()) {
            return;
        }
        changed = true;
        // 启动删除异步处理
        loaderManager.destroyLoader(DELETE_LOADER);
        Bundle bundle = new Bundle();
        try {
            String aid = buildAidString();
            String apiUrl = "";
            if (type == 0) {
                apiUrl = ApiUrls.batchDelUrl(aid);
            }
            bundle.putString("apiUrl", apiUrl);
            loaderManager.initLoader(DELETE_LOADER, bundle, new MissionLoaderCallbacks(null));
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开始保存
    public final void saveChanges() {
        loaderManager.destroyLoader(SAVE_LOADER);
        Bundle bundle = new Bundle();
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("data", buildSaveJson().toString());
            String apiUrl = "";
            if (type == 0) {
                apiUrl = String.format(ApiUrls.moveActiveSortUrl());
            } else {
                apiUrl = String.format(ApiUrls.groupMoveActiveSortUrl());
            }
            bundle.putString("apiUrl", apiUrl);
            loaderManager.initLoader(SAVE_LOADER, bundle, new MissionLoaderCallbacks(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Comma-joins the aids of selected type-15 attachments. Separators go only between appended
     * aids, e.g. [15:a, 15:b, 3:c] gives "a,b".
     */
    public final String buildAidString() {
        StringBuilder aid = new StringBuilder();
        for (int i = 0; i < selectedAttachments.size(); i++) {
            Attachment attachment = selectedAttachments.get(i);
            if (attachment.getAttachmentType() == 15) {
                if (aid.length() > 0) {
                    aid.append(",");
                }
                aid.append(attachment.getAtt_chat_course().getAid() + "");
            }
        }
        return aid.toString();
    }

    /**
     * Serialises every group in display order as {"plantid": group id, "aid": comma-joined aids of
     * its attachments}, wrapped as {"data": [...]}. Example: G1 with aids 7 and 9 and an empty G2
     * give [{"plantid":"G1","aid":"7,9"},{"plantid":"G2","aid":""}]. Unlike buildAidString, it
     * does not filter by attachment type.
     */
    public final JSONObject buildSaveJson() {
        try {
            JSONObject dataJson = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (MissionListData listData : missionDataList) {
                JSONObject itemJson = new JSONObject();
                String missionId = listData.getMissionGroup().getId();
                ArrayList<Attachment> attachments = (ArrayList<Attachment>) listData.getMissionList();
                StringBuilder aid = new StringBuilder();
                if (attachments != null && !attachments.isEmpty()) {
                    for (int i = 0; i < attachments.size(); i++) {
                        Attachment attachment = attachments.get(i);
                        // The last attachment gets no trailing comma, so the list reads "7,9"
                        // rather than "7,9,".
                        if (i == attachments.size() - 1) {
                            aid.append(attachment.getAtt_chat_course().getAid() + "");
                        } else {
                            aid.append(attachment.getAtt_chat_course().getAid() + ",");
                        }
                    }
                }
                itemJson.put("plantid", missionId);
                itemJson.put("aid", aid.toString());
                jsonArray.put(itemJson);
            }
            dataJson.put("data", jsonArray);
            return dataJson;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        if (changed) {
            saveChanges();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        final int id = v.getId();
        if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.btnRight) {
            startCreateGroup();
        } else if (id == R.id.btn_delete) {
            CustomerDialog dialog = new CustomerDialog(this);
            // Deletion starts only from the dialog's positive button; cancel just closes the
            // dialog.
            dialog.addMessage(R.string.activity_delete_message).setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    startDelete();
                }
            }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
            dialog.show();
        } else if (id == R.id.btn_move) {
            startMoveToGroup();
        } else if (id == R.id.btnLeft2) {
            // Toggles between selecting nothing and selecting every attachment. The adapter is
            // refreshed so the checkboxes redraw from selectionCallback.isSelected.
            if (isAllSelected()) {
                selectedAttachments.clear();
                adapter.notifyDataSetChanged();
            } else {
                selectedAttachments.clear();
                selectedAttachments.addAll(allAttachments);
                adapter.notifyDataSetChanged();
            }
            updateToolbar();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A long press on a group header opens group maintenance. Returning false leaves the event
     * unconsumed.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof MissionGroup) {
                // 进入分组列表界面
                startGroupEditing();
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_edit);
        loaderManager = getSupportLoaderManager();
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            Object data = TempObjectCache.getInstance().getObject("data");
            if (data == null) {
                missionDataList = new ArrayList<>();
            } else {
                missionDataList = (ArrayList<MissionListData>) data;
            }
            course = bundle.getParcelable("course");
            clazz = bundle.getParcelable("clazz");
            group = bundle.getParcelable("group");
            status = bundle.getInt("status");
            position = bundle.getInt("position");
            type = bundle.getInt("type");
        }
        initView();
        collectAllAttachments();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Rebuilds allAttachments from the current groups, skipping null entries and groups with no or
     * empty mission lists. It is called after the list is first read and after every reload.
     */
    public final void collectAllAttachments() {
        allAttachments.clear();
        for (MissionListData listData : missionDataList) {
            if (listData == null || listData.getMissionList() == null
                    || listData.getMissionList().isEmpty()) {
                continue;
            }
            allAttachments.addAll(listData.getMissionList());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    // 保存完成
    public final void onSaveFinished(Loader<Result> loader, Result result) {
        if (result.getStatus() == 1) {
            CxToast.makeText(this, result.getMessage()).show();
            setResult(RESULT_OK);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    // 删除完成，需要更新界面
    public final void onDeleteFinished(Loader<Result> loader, Result result) {
        if (result.getStatus() == 1) {
            selectedAttachments.clear();
            CxToast.makeText(this, result.getMessage()).show();
            loadMissionList();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    // 加载后刷新界面
    public final void onLoadListFinished(Loader<Result> loader, Result result) {
        if (result.getStatus() == 1) {
            List<MissionListData> data = (List<MissionListData>) result.getData();
            missionDataList.clear();
            missionDataList.addAll(data);
            collectAllAttachments();
            adapter.notifyDataSetChanged();
            updateToolbar();
        }
    }

    /**
     * Requests the task list for the course and the optional class, with the signed-in account's
     * puid, the current status and the course role. onCompleteInBackground parses it into
     * MissionListData.
     */
    public final void loadMissionList() {
        loaderManager.destroyLoader(LOAD_LIST_LOADER);
        Bundle bundle = new Bundle();
        String apiUrl = ApiUrls.taskListUrl(course.id,
                clazz == null ? "" : clazz.id,
                AccountManager.getInstance().getAccount().getPuid(),
                status, 0, "", course.role);
        bundle.putString("apiUrl", apiUrl);
        loaderManager.initLoader(LOAD_LIST_LOADER, bundle, new MissionLoaderCallbacks(null));
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_GROUP) {
            if (resultCode == RESULT_OK && data != null) {
                //新增了分组，需要添加到列表数据中
                MissionGroup group = data.getParcelableExtra("data");
                if (group != null) {
                    MissionListData missionListData = new MissionListData();
                    missionListData.setMissionGroup(group);
                    missionDataList.add(missionListData);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(adapter.getCount());
                }
            }
        } else if (requestCode == REQUEST_EDIT_GROUPS) {
            if (resultCode == RESULT_OK && data != null) {
                //删除了分组，需要刷新列表界面
                List<MissionGroup> removeGroups = data.getParcelableArrayListExtra("removeGroup");
                List<Attachment> removeAttachments = data.getParcelableArrayListExtra("removeMission");
                onGroupsRemoved(removeGroups, removeAttachments);
            }
        } else if (requestCode == REQUEST_MOVE_MISSIONS) {
            if (resultCode == RESULT_OK) {
                // 刷新界面
                selectedAttachments.clear();
                loadMissionList();
            }
        }
    }

    /**
     * Moves every attachment of the removed groups into the first group, then deletes the removed
     * groups from the list by matching id. Example: removing G2 from [G1(a), G2(b)] leaves [G1(a,
     * b)]. The iterator's remove keeps the walk valid while entries are dropped.
     */
    public final void onGroupsRemoved(List<MissionGroup> removeGroups, List<Attachment> removeAttachments) {
        missionDataList.get(0).getMissionList().addAll(removeAttachments);
        Iterator<MissionListData> iterator = missionDataList.iterator();
        while (iterator.hasNext()) {
            MissionListData cur = iterator.next();
            MissionGroup missionGroup = cur.getMissionGroup();
            for (MissionGroup group : removeGroups) {
                if (StringUtils3.isEqual(group.getId(), missionGroup.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOAD_LIST_LOADER:
                parseMissionListResponse(result);
                break;
            case SAVE_LOADER:
            case DELETE_LOADER:
                parseSaveResponse(result);
                break;
        }
    }

    /**
     * Copies "status" and the "messages" text from the JSON reply into the Result. A blank body
     * leaves the Result unchanged, and so does a body that is not JSON.
     */
    public final void parseSaveResponse(Result result) {
        String rawData = result.getRawData();
        if (StringUtils3.isBlank(rawData)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            int status = jsonObject.optInt("status");
            String msg = jsonObject.optString("messages");
            result.setStatus(status);
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads attachments from the "message" array and groups from the "taskList" array, then pairs
     * them into MissionListData. The status and list are set only when the JSON parses; otherwise
     * the Result stays as the loader left it.
     */
    public final void parseMissionListResponse(Result result) {
        String rawData = result.getRawData();
        if (!StringUtils3.isEmpty(rawData)) {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                int status = jsonObject.optInt("status");
                JSONArray messageArray = jsonObject.optJSONArray("message");
                JSONArray taskListArray = jsonObject.optJSONArray("taskList");
                List<Attachment> attachments = new ArrayList<Attachment>();
                List<MissionGroup> missionGroups = new ArrayList<MissionGroup>();
                if (messageArray != null) {
                    attachments = AttachmentParser.parseAttachmentList(messageArray.toString());
                }
                if (taskListArray != null) {
                    for (int i = 0; i < taskListArray.length(); i++) {
                        JSONObject object = taskListArray.getJSONObject(i);
                        missionGroups.add(GsonHolder.gson().fromJson(object.toString(), MissionGroup.class));
                    }
                }
                List<MissionListData> list = buildMissionLists(attachments, missionGroups);
                result.setStatus(status);
                result.setData(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pairs each group with the attachments whose plan id equals the group id, keeping the server
     * order in both. Attachments without chat-course data or with an unmatched plan id appear in
     * no group. Each group scans the full attachment list.
     */
    public final List<MissionListData> buildMissionLists(List<Attachment> attachments, List<MissionGroup> groups) {
        final List<MissionListData> missionListDataList = new ArrayList<>();
        for (MissionGroup group : groups) {
            MissionListData listData = new MissionListData();
            listData.setMissionGroup(group);
            List<Attachment> wrapAttachments = new ArrayList<>();
            for (Attachment attachment : attachments) {
                AttChatCourse attChat = attachment.getAtt_chat_course();
                if (attChat == null) {
                    continue;
                }
                if (StringUtils3.isEqual(group.getId(), attChat.getPlanId())) {
                    wrapAttachments.add(attachment);
                }
            }
            listData.setMissionList(wrapAttachments);
            missionListDataList.add(listData);
        }
        return missionListDataList;
    }

    @Override
    public void drop(int from, int to) {
        changed = true;
        if (from == to || to == 0) {
            return;
        }
        // 从from移动到to
        Attachment moveAttachment = (Attachment) adapter.getItem(from);
        int curPos = 0;
        boolean done = false;
        // Walks the flat rows with curPos until reaching the target row, either a group header at
        // the top of the outer loop or an attachment in the inner loop. The dragged row is removed
        // before it is inserted at the target.
        for (int i = 0; i < missionDataList.size(); i++) {
            if (curPos == to) {
                // 原来的数据项移除
                removeItemAt(from);
                MissionListData listData = null;
                // Dropped on a header: moving down puts the item first in that header's group, and
                // moving up puts it last in the group above. Example: with G0[a, b] at rows 0 to 2
                // and G1[c] at rows 3 and 4, dragging c from 4 to 3 gives G0[a, b, c], while
                // dragging a from 1 to 3 gives G1[a, c].
                if (i == 0 || from < to) {
                    listData = missionDataList.get(i);
                } else {
                    listData = missionDataList.get(i - 1);
                }
                List<Attachment> attachments = listData.getMissionList();
                if (attachments == null) {
                    attachments = new ArrayList<Attachment>();
                }
                if (i == 0 || from < to) {
                    attachments.add(0, moveAttachment);
                } else {
                    attachments.add(attachments.isEmpty() ? 0 : attachments.size(), moveAttachment);
                }
                // Stores the list back, because a group that had none gets a new list here.
                listData.setMissionList(attachments);
                done = true;
                break;
            }
            MissionListData curListData = missionDataList.get(i);
            curPos++;
            List<Attachment> attachments = curListData.getMissionList();
            if (attachments == null) {
                continue;
            }
            for (int j = 0; j < attachments.size(); j++) {
                if (curPos == to) {
                    // Both lookups run before the removal so that the flat indexes still match the
                    // original layout.
                    MissionListData oriListData = findMissionListAt(from);
                    MissionListData curListData1 = findMissionListAt(to);
                    // 原来的数据项移除
                    removeItemAt(from);
                    // Moving down within one group, the removal has already shifted later items
                    // left, so index j lands after the target. Example: G0[a, b], dragging a from
                    // 1 to 2 gives [b, a]. Moving down into another group inserts after the
                    // target; moving up inserts before it.
                    if (from < to) {
                        if (oriListData == curListData1) {
                            attachments.add(j, moveAttachment);
                        } else {
                            attachments.add(j + 1, moveAttachment);
                        }
                    } else {
                        attachments.add(j, moveAttachment);
                    }
                    done = true;
                    break;
                }
                curPos++;
            }
            if (done) {
                break;
            }
        }
        adapter.notifyDataSetChanged();
        updateToolbar();
    }

    /**
     * Returns the group owning the flat row index, whether that row is its header or one of its
     * attachments. It returns null when the index is past the last row.
     */
    public final MissionListData findMissionListAt(int index) {
        int curPos = 0;
        for (int i = 0; i < missionDataList.size(); i++) {
            if (curPos == index) {
                return missionDataList.get(i);
            }
            MissionListData curListData = missionDataList.get(i);
            curPos++;
            List<Attachment> attachments = curListData.getMissionList();
            if (attachments == null) {
                continue;
            }
            for (int j = 0; j < attachments.size(); j++) {
                if (curPos == index) {
                    return missionDataList.get(i);
                }
                curPos++;
            }
        }
        return null;
    }

    /**
     * Uses the same flat walk as findMissionListAt. An index on a header removes the whole group
     * entry with its attachments; an index on an attachment removes only that attachment. An
     * out-of-range index does nothing.
     */
    public final void removeItemAt(int index) {
        int curPos = 0;
        for (int i = 0; i < missionDataList.size(); i++) {
            if (curPos == index) {
                missionDataList.remove(i);
                return;
            }
            MissionListData curListData = missionDataList.get(i);
            curPos++;
            List<Attachment> attachments = curListData.getMissionList();
            if (attachments == null) {
                continue;
            }
            for (int j = 0; j < attachments.size(); j++) {
                if (curPos == index) {
                    // 到了这个坐标，就是要移除的
                    attachments.remove(j);
                    return;
                }
                curPos++;
            }
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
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
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * One instance per request. The map holds POST form fields for saves and is null for deletes
     * and list loads; it reaches DataLoader through the "fieldsMap" argument.
     */
    public class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public MissionLoaderCallbacks(HashMap<String, String> map) {
            this.fieldsMap = map;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(MissionEditActivity.this, args);
            loader.setOnCompleteListener(MissionEditActivity.this);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the finished loader means a later initLoader with the same id starts a
            // new request instead of returning this cached Result.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchLoadFinished(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Routes a finished Result to the handler for its loader id. Ids other than the three
     * constants are ignored.
     */
    public final void dispatchLoadFinished(Loader<Result> loader, Result data) {
        switch (loader.getId()) {
            case LOAD_LIST_LOADER:
                onLoadListFinished(loader, data);
                break;
            case SAVE_LOADER:
                onSaveFinished(loader, data);
                break;
            case DELETE_LOADER:
                onDeleteFinished(loader, data);
                break;
        }
    }
}
