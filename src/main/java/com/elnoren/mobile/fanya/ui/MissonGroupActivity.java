/*
 * Lets the user either move the attachments passed in through a shared object cache into one
 * mission group (mode 0), or edit the group list itself by renaming, deleting and drag-reordering
 * groups (mode 1). It works for a course or a group, depending on type. Each server action builds
 * a field map and an API URL, then starts a loader keyed by one of the LOADER_ constants. The
 * shared GroupLoaderCallbacks hands the fields to a DataLoader, onCompleteInBackground fills
 * status and message from the JSON reply, and onLoadFinished routes the result by loader id to a
 * handler. A successful move or order save closes the screen with RESULT_OK and extras, while
 * rename and delete update missionDataList in place.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑活动分组
 *
 */
@NBSInstrumented
public class MissonGroupActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener, DataLoader.OnCompleteListener {


    /**
     * Loader ids double as request kinds: routeLoaderResult and onCompleteInBackground both switch
     * on them, so each action needs its own distinct id.
     */
    public static final int LOADER_MOVE_GROUP = 0xef90;  //移至分组
    public static final int LOADER_RENAME_GROUP = 0xef91; //重命名分组
    public static final int LOADER_DELETE_GROUP = 0xef92; //删除分组

    public static final int LOADER_SAVE_ORDER = 0xef93; //保存分组顺序
    /**
     * Request code for the create-group screen; onActivityResult only adds a row when this code
     * comes back with RESULT_OK.
     */
    public static final int REQUEST_CREATE_GROUP = 0xee80; // 创建分组

    /**
     * Type picks the API endpoint family for every request and which parcelable, course or group,
     * is read and forwarded; any value other than TYPE_COURSE takes the group branch.
     */
    public static final int TYPE_COURSE = 0;
    public static final int TYPE_GROUP = 1;
    private Button rightButton;
    private Button leftButton;
    private TextView titleView;
    private DragSortListView listView;
    /**
     * Rows shown by the adapter, one per mission group. drop reorders it, a successful delete
     * trims it, a created group extends it, and saveGroupOrder serializes it in its current order.
     */
    private List<MissionListData> missionDataList;
    /**
     * Replaced in onCreate by the cached list; only entries of attachment type 15 feed the aids
     * field of a move request.
     */
    private List<Attachment> attachments = new ArrayList<>();
    int mode; //0:绑定分组，1：编辑列表
    int type;
    /**
     * Group the attachments are in now; in mode 0, tapping a row with this id only shows a toast
     * instead of sending a move.
     */
    MissionGroup currentGroup;
    Course course;
    Group group;
    private MissionGroupAdapter adapter;
    private View loadingView;
    private String editedName;
    /**
     * Filled by handleDeleteResult and returned with removedGroups by handleSaveOrderResult, so
     * deletions reach the caller only when the order save succeeds.
     */
    private List<Attachment> removedMissions = new ArrayList<>();
    private List<MissionGroup> removedGroups = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    @Override
    public void drop(int from, int to) {
        // Any drop, even one back to the same slot, reveals the right button, which in mode 1 is
        // the hidden save-order action.
        rightButton.setVisibility(View.VISIBLE);
        if (from == to) {
            return;
        }
        // Remove then insert, with the to index read against the shortened list; e.g. from 0 to 2
        // on [A,B,C] removes A giving [B,C], then inserts at 2 giving [B,C,A].
        MissionListData item = missionDataList.remove(from);
        missionDataList.add(to, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.btnRight) {
            // The right button means create group in mode 0 and done (save order) in mode 1,
            // matching the labels initView sets.
            if (mode == 0) {
                openCreateGroup();
            } else {
                saveGroupOrder();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // In edit mode a tap renames the group; in move mode it sends the attachments to the
        // tapped group.
        if (mode == 1) {
            showRenameDialog(missionDataList.get(position).getMissionGroup(), position);
        } else {
            MissionGroup group = missionDataList.get(position).getMissionGroup();
            // Groups are compared by id, not by reference; the exit hook is called before the
            // early return so every instrumentation enter has its matching exit.
            if (currentGroup != null && StringUtils3.isEqual(group.getId(), currentGroup.getId())) {
                CxToast.makeText(this, "该活动已在此分组").show();
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            moveGroup(group, position);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void openCreateGroup() {
        // 新建分组
        Intent intent = new Intent(this, CreateMissonGroupActivity.class);
        Bundle bundle = new Bundle();
        // The create screen receives the same course or group context and type that this screen
        // was opened with.
        if (type == TYPE_COURSE) {
            bundle.putParcelable("course", course);
        } else {
            bundle.putParcelable("group", group);
        }
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    /***
     * 删除分组
     * @param group 当前分组
     * @param position 分组所在位置
     */
    private void deleteGroup(MissionGroup group, int position) {
        // initLoader reuses a live loader with the same id and ignores new args, so the old one is
        // destroyed first; each request then starts a fresh load with this bundle.
        getSupportLoaderManager().destroyLoader(LOADER_DELETE_GROUP);
        Bundle bundle = new Bundle();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", group.getId());
        // The delete endpoint takes the group id in its URL through format, and the id is also
        // sent as a field.
        bundle.putString("apiUrl", type == TYPE_COURSE ? String.format(ApiUrls.deleteTaskTpUrl(), group.getId()) : String.format(ApiUrls.deleteGroupTpUrl(), group.getId()));
        // The empty name is ignored for deletes; only the rename handler reads it.
        getSupportLoaderManager().initLoader(LOADER_DELETE_GROUP, bundle, new GroupLoaderCallbacks(map, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /***
     *
     * @param group 所选分组
     * @param name 重命名
     */
    private void renameGroup(MissionGroup group, String name, int position) {
        getSupportLoaderManager().destroyLoader(LOADER_RENAME_GROUP);
        Bundle bundle = new Bundle();
        HashMap<String, String> map = new HashMap<>();
        map.put("id", group.getId());
        map.put("name", name);
        // Rename sends id and name as fields; the URL needs no format arguments.
        bundle.putString("apiUrl", type == TYPE_COURSE ? String.format(ApiUrls.updateTaskTpUrl()) : String.format(ApiUrls.updateTpGroupUrl()));
        getSupportLoaderManager().initLoader(LOADER_RENAME_GROUP, bundle, new GroupLoaderCallbacks(map, group, name));
        loadingView.setVisibility(View.VISIBLE);
    }

    /***
     * 移动活动
     */

    private void moveGroup(MissionGroup group, int position) {
        getSupportLoaderManager().destroyLoader(LOADER_MOVE_GROUP);
        Bundle bundle = new Bundle();
        HashMap<String, String> map = new HashMap<>();
        // aids is the comma list of type-15 attachment aids, and planId is the id of the
        // destination group.
        map.put("aids", getAttachmentAids());
        map.put("planId", group.getId());
        bundle.putString("apiUrl", type == TYPE_COURSE ? String.format(ApiUrls.taskMoveActiveUrl()) : String.format(ApiUrls.moveActiveUrl()));
        getSupportLoaderManager().initLoader(LOADER_MOVE_GROUP, bundle, new GroupLoaderCallbacks(map, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /***
     * 获取附件Aid
     * @return aids
     */
    private String getAttachmentAids() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment at = attachments.get(i);
            // Only type-15 attachments contribute, each through the aid of getAtt_chat_course().
            if (at.getAttachmentType() == 15) {

                // The last index appends without a comma. When the last attachment is not type 15,
                // a comma is left over and trimmed below: types [15 aid 7, 15 aid 9, 3] give
                // "7,9," then "7,9", while [15 aid 7, 15 aid 9] give "7,9" directly.
                if (i == attachments.size() - 1) {
                    builder.append("" + at.getAtt_chat_course().getAid());
                    continue;
                }
                builder.append(at.getAtt_chat_course().getAid() + ",");
            }
        }
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * One instance per request, carrying the fields to post plus the target group and new name
     * that the result handler needs once the load finishes.
     */
    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private HashMap<String, String> requestFields;
        private MissionGroup targetGroup;
        private String newName;

        public GroupLoaderCallbacks(HashMap<String, String> requestFields, MissionGroup group, String name) {
            this.requestFields = requestFields;
            this.targetGroup = group;
            this.newName = name;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // The field map is added to the args bundle under fieldsMap beside apiUrl, so the
            // DataLoader is built with both.
            bundle.putSerializable("fieldsMap", requestFields);
            DataLoader dataLoader = new DataLoader(MissonGroupActivity.this, bundle);
            // The activity is the completion listener, which lets onCompleteInBackground set
            // status and message on the result.
            dataLoader.setOnCompleteListener(MissonGroupActivity.this);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The finished loader is destroyed so the next action of the same kind always gets a
            // new loader; the loading overlay is hidden before the result is handled.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            routeLoaderResult(loader.getId(), result, targetGroup, newName);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private void routeLoaderResult(int id, Result result, MissionGroup group, String name) {
        // Dispatches on loader id; any id not listed is ignored.
        switch (id) {
            case LOADER_MOVE_GROUP:
                handleMoveResult(result, group);
                break;
            case LOADER_RENAME_GROUP:
                handleRenameResult(result, group, name);
                break;
            case LOADER_DELETE_GROUP:
                handleDeleteResult(result, group);
                break;
            case LOADER_SAVE_ORDER:
                handleSaveOrderResult(result);
                break;
        }
    }

    /***
     * 处理移动结果。成功后finish当前界面，并将目标分组回传.
     * @param result
     * @param targetGroup
     */
    private void handleMoveResult(Result result, MissionGroup targetGroup) {
        // Status 1 means success; any other value, including the 0 that optInt yields when the key
        // is absent, only shows the message.
        if (result.getStatus() == 1) {
            CxToast.makeText(this, result.getMessage()).show();
            Intent intent = new Intent();
            // The destination group goes back as the moveGroup extra so the caller learns where
            // the attachments went.
            intent.putExtra("moveGroup", targetGroup);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /***
     * 处理重命名结果。需要自己更新list集合中的分组（MissionGroup）
     * @param result
     */
    private void handleRenameResult(Result result, MissionGroup targetGroup, String newName) {
        if (result.getStatus() == 1) {
            // Renames the list's own group object found by id, then refreshes the adapter; only
            // the first match is changed.
            for (MissionListData data : missionDataList) {
                MissionGroup group = data.getMissionGroup();
                if (StringUtils3.isEqual(targetGroup.getId(), group.getId())) {
                    group.setName(newName);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            CxToast.makeText(this, result.getMessage()).show();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /**
     * 处理删除结果。需要删除target(MissionGroup)分组对象。
     *
     * @param result
     */
    private void handleDeleteResult(Result result, MissionGroup targetGroup) {
        // The results of every successful delete are kept, so handleSaveOrderResult reports all
        // of them.
        if (result.getStatus() == 1) {
            // The iterator's remove lets the row be dropped mid-loop without a
            // ConcurrentModificationException; its missions and group are recorded first.
            Iterator<MissionListData> it = missionDataList.iterator();
            while (it.hasNext()) {
                MissionListData data = it.next();
                MissionGroup group = data.getMissionGroup();
                if (StringUtils3.isEqual(targetGroup.getId(), group.getId())) {
                    removedMissions.addAll(data.getMissionList());
                    removedGroups.add(group);
                    it.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            CxToast.makeText(this, result.getMessage()).show();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /***
     * 保存分组顺序。只传数据data=[{id:groupId},...],保存成功后finish，传递删除的分组（removeGroup）和其下的活动（removeMission）回去
     *
     * @param result
     */
    private void handleSaveOrderResult(Result result) {
        if (result.getStatus() == 1) {
            CxToast.makeText(this, result.getMessage()).show();
            Intent intent = new Intent();
            // The raw ArrayList casts select the Serializable overload of putExtra; both lists are
            // sent empty when nothing was deleted.
            intent.putExtra("removeGroup", (ArrayList) removedGroups);
            intent.putExtra("removeMission", (ArrayList) removedMissions);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, result.getMessage()).show();
        }
    }

    /***
     * 对返回的数据进行统一解析。此方法在onCompleteInBackground方法中执行
     * @param result
     */
    private void parseResponse(Result result) {
        try {
            // Reads status and messages from the reply; optInt and optString give 0 and an empty
            // string for absent keys. If the text is not a JSON object, the exception is printed
            // and the result keeps its previous status and message.
            JSONObject object = new JSONObject(result.getRawData());
            int status = object.optInt("status");
            String message = object.optString("messages");
            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * 处理数据。此方法在子线程中执行
     * @param context
     * @param id
     * @param result
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        // An empty body skips parsing and leaves the result as the loader produced it.
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        // Only this screen's four loader ids are parsed.
        switch (id) {
            case LOADER_MOVE_GROUP:
            case LOADER_RENAME_GROUP:
            case LOADER_DELETE_GROUP:
            case LOADER_SAVE_ORDER:
                parseResponse(result);
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // All launch arguments sit in a nested args bundle; without it, mode and type keep their
        // default of 0.
        Bundle bundle = getIntent().getBundleExtra("args");
        setContentView(R.layout.activity_misson_group);
        if (bundle != null) {
            mode = bundle.getInt("mode");
            type = bundle.getInt("type");
            // The group rows arrive through TempObjectCache under data, not through the intent; a
            // missing entry gives an empty list.
            Object cached = TempObjectCache.getInstance().getObject("data");
            if (cached == null) {
                missionDataList = new ArrayList<>();
            } else {
                missionDataList = (ArrayList<MissionListData>) cached;
            }

            currentGroup = bundle.getParcelable("group");
            // In edit mode the first row is dropped before display, so it cannot be renamed,
            // deleted or reordered here.
            if(mode==1){
                missionDataList.remove(0);
            }
            attachments = (List<Attachment>) TempObjectCache.getInstance().getObject("attachments");

            // The course comes from course for type 0; otherwise the group context comes from
            // groupInfo, while group above is the current mission group.
            if (type == TYPE_COURSE) {
                course = bundle.getParcelable("course");
            } else {
                group = bundle.getParcelable("groupInfo");
            }
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        loadingView = findViewById(R.id.viewLoading);
        // Move mode shows create new group at once; edit mode keeps the done button hidden until
        // the first drop.
        if (mode == 0) {
            rightButton.setVisibility(View.VISIBLE);
            titleView.setText(getString(R.string.sub_moveToFolder));
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setText(getResources().getString(R.string.mission_create_new_group));
        } else {
            rightButton.setVisibility(View.GONE);
            titleView.setText("编辑分组");
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setText("完成");
        }
        listView = (DragSortListView) findViewById(R.id.listView);
        // Dragging is on in both modes, and drop reorders missionDataList directly.
        listView.setDragEnabled(true);
        listView.setDropListener(this);
        listView.setOnItemClickListener(this);
        adapter = new MissionGroupAdapter(this, missionDataList, mode);
        listView.setAdapter(adapter);
        // The adapter's own item callback, separate from the row click, opens the delete
        // confirmation.
        adapter.setItemListener(new MissionGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MissionGroup group, int position) {
                showDeleteDialog(group, position);
            }
        });
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create with a non-null data group adds a row; the group is wrapped in
        // a new MissionListData and appended at the end.
        if (requestCode == REQUEST_CREATE_GROUP && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            MissionGroup group = data.getParcelableExtra("data");
            if (group != null) {
                MissionListData missionListData = new MissionListData();
                missionListData.setMissionGroup(group);
                List<MissionListData> missionDataList = new ArrayList<>();
                missionDataList.add(missionListData);
                this.missionDataList.addAll(missionDataList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    private void showRenameDialog(final MissionGroup group, final int position) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText("编辑分组名称");
        View view = LayoutInflater.from(this).inflate(R.layout.mission_group_et, null);
        final EditText editText = view.findViewById(R.id.et_name);
        editText.setText(group.getName());
        // Puts the cursor after the existing name.
        editText.setSelection(editText.length());
        dialog.addContentView(view);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text goes to renameGroup; the list changes only after the server
                // reports success.
                editedName = editText.getText().toString();
                renameGroup(group, editedName, position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showDeleteDialog(final MissionGroup group, final int position) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText("删除此分组，组下的活动会移动到未分组，确认删除？");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is requested only after confirmation, and the row stays until
                // handleDeleteResult sees success.
                deleteGroup(group, position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /***
     * 构建请求参数data
     */
    private void saveGroupOrder() {
        getSupportLoaderManager().destroyLoader(LOADER_SAVE_ORDER);
        Bundle bundle = new Bundle();
        HashMap<String, String> map = new HashMap<>();
        try {
            // Builds {"data":[{"id":g1},{"id":g2},...]} in the current on-screen order and sends
            // its text as the data field; e.g. after dragging B above A the array is
            // [{"id":B},{"id":A}].
            JSONArray array = new JSONArray();
            for (MissionListData data : missionDataList) {
                JSONObject object = new JSONObject();
                object.put("id", data.getMissionGroup().getId());
                array.put(object);
            }
            JSONObject object = new JSONObject();
            object.put("data", array);
            map.put("data", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putString("apiUrl", type == TYPE_COURSE ? String.format(ApiUrls.moveTaskTpUrl()) : String.format(ApiUrls.moveTpGroupUrl()));
        // No target group is passed because the save-order handler uses only the result.
        getSupportLoaderManager().initLoader(LOADER_SAVE_ORDER, bundle, new GroupLoaderCallbacks(map, null, ""));
        loadingView.setVisibility(View.VISIBLE);
    }
}
