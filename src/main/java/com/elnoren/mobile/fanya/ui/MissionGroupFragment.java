/*
 * Lets the user manage the mission groups of a course or a group: rename, delete, reorder by
 * dragging, create, or pick a group to move the selected attachments into. The group list is read
 * from TempObjectCache under "data" in onCreateView, and in editMode 0 its first entry is split
 * off into headerData and not shown. Each server action builds a fields map and an API URL, then
 * runs a DataLoader through GroupLoaderCallbacks. The fragment's background hook parses status and
 * message from the JSON, and onLoadFinished dispatches by loader id to a handler. Rename, delete
 * and create rewrite the cached "data" list with the header in front again, while move and save
 * order return results to the activity and finish it.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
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
 * The fragment registers itself as the click, drop and loader-completion listener in initView and
 * onCreateLoader, so all of these callbacks land in this one object.
 */
@NBSInstrumented
public class MissionGroupFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DragSortListView.DropListener, DataLoader.OnCompleteListener {

    /**
     * These ids also pick the parsing in onCompleteInBackground and the handler in
     * handleLoaderResult; each action reuses one id, so a new request of the same kind destroys
     * the previous loader first.
     */
    public static final int LOADER_MOVE_GROUP = 61328;     //移动活动到分组的Loader
    public static final int LOADER_RENAME_GROUP = 61329;   //编辑分组名的Loader
    public static final int LOADER_DELETE_GROUP = 61330;   //删除分组的Loader
    public static final int LOADER_SAVE_ORDER = 61331;     //保存分组顺序的Loader

    /**
     * Read from the "editMode" argument; onItemClick renames in mode 0 and moves otherwise, and
     * btnRight creates a group in mode 3 and saves the order otherwise.
     */
    public int editMode;   //分组编辑模式（0：编辑分组，3：添加分组，其他：选择移动到的分组）
    /**
     * Any value other than TYPE_COURSE takes the group branch, both for API URLs and for the
     * parcelable passed to the create screen.
     */
    public int type;       //分组的类型（0为课程，其他为群组）
    public Course course;  //分组所属的课程
    public Group group;    //分组所属的群组
    /**
     * When set, tapping the row with the same id in move mode only shows a toast instead of
     * sending a request.
     */
    public MissionGroup currentGroup; //当前所在的分组

    public DragSortListView listView;
    public MissionGroupAdapter adapter;

    /**
     * In mode 0 this is the first cached entry, kept out of missionDataList so it is neither shown
     * nor dragged; it is put back at index 0 whenever the cache is rewritten.
     */
    public MissionListData headerData;

    /**
     * The adapter holds this same list, so edits here appear only after notifyDataSetChanged.
     */
    public List<MissionListData> missionDataList = new ArrayList<>();
    /**
     * Replaced in onCreateView by the cached "attachments" list whenever arguments exist; a move
     * sends only its type-15 entries.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Both removal lists grow with each successful delete and are handed back to the caller only
     * when saving the order succeeds.
     */
    public List<Attachment> removedMissions = new ArrayList<>(); //组内移除的活动
    public List<MissionGroup> removedGroups = new ArrayList<>(); //被移除的分组
    /**
     * Set only by drop when an entry really changes place.
     */
    public boolean changed = false;    //是否移动了分组的顺序

    public static final int REQUEST_CREATE_GROUP = 61056;     //创建分组的请求码
    public static final int TYPE_COURSE = 0;              //班级分组
    public static final int TYPE_GROUP = 1;                //群组分组
    /**
     * Shown when a request starts and hidden again in onLoadFinished.
     */
    public View loadingView;

    //编辑分组时的临时名称
    public String pendingGroupName;

    @Override
    public void drop(int from, int to) {
        // A drop onto its own place changes nothing, so changed and the host buttons are left
        // untouched.
        if (from == to) {
            return;
        }

        //分组顺序已改变
        changed = true;
        // Only an EditMissionActivity host is told to refresh its buttons; other hosts get no
        // notice.
        if (getActivity() instanceof EditMissionActivity) {
            ((EditMissionActivity) getActivity()).updateButtons();
        }

        // Remove then insert shifts the rest; for example from 0 to 2 on [A,B,C] gives [B,C] and
        // then [B,C,A].
        MissionListData groupData = missionDataList.remove(from);
        missionDataList.add(to, groupData);
        adapter.notifyDataSetChanged();

    }

    /**
     * 初始化
     */
    public final void initView(View rootView) {
        // Must run after missionDataList and editMode hold their final values, since the adapter
        // is built from both; onCreateView calls it last.
        loadingView = rootView.findViewById(R.id.viewLoading);

        listView = (DragSortListView) rootView.findViewById(R.id.listView);
        listView.setDragEnabled(true);   //拖动
        listView.setDropListener(this);
        listView.setOnItemClickListener(this);

        // The adapter gets the list by reference and the mode, so it shares every later change
        // made here.
        adapter = new MissionGroupAdapter(getActivity(), missionDataList, editMode);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // This is the adapter's own listener, separate from row clicks, and it leads to a delete
        // confirmation; the delete request itself is keyed on the group id, not on pos.
        adapter.setItemListener(new MissionGroupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MissionGroup group, int pos) {
                confirmDeleteGroup(group, pos);
            }
        });

    }

    /**
     * 创建分组
     */
    public void startCreateGroup() {
        // Only the course or the group matching type is passed along with type, and
        // onActivityResult picks up the created group under REQUEST_CREATE_GROUP.
        Intent intent = new Intent(getActivity(), CreateMissonGroupActivity.class);
        Bundle bundle = new Bundle();
        if (type == TYPE_COURSE) {
            bundle.putParcelable("course", course);
        } else {
            bundle.putParcelable("group", group);
        }
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CREATE_GROUP);
    }

    /**
     * 删除Group的确认操作
     *
     * @param group 对象
     * @param ind   所在的位置
     */
    public final void confirmDeleteGroup(final MissionGroup group, final int ind) {
        // Only the positive button starts the delete request; cancel just closes the dialog.
        CustomerDialog dialog = new CustomerDialog(getActivity());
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
                startDeleteGroupLoader(group, ind);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 开始获取删除分组loader
     *
     * @param group 删除的分组对象
     * @param ind   所在的位置
     */
    public final void startDeleteGroupLoader(MissionGroup group, int ind) {
        // Destroying first makes initLoader build a new loader with this bundle instead of reusing
        // an earlier one under the same id.
        getLoaderManager().destroyLoader(LOADER_DELETE_GROUP);

        Bundle bundle = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        // The delete request carries only the group id.
        fieldsMap.put("id", group.getId());

        String apiUrl;
        if (type == TYPE_COURSE) {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getCourseDeleteGroupUrl());
        } else {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getGroupDeleteGroupUrl());
        }

        bundle.putString("apiUrl", apiUrl);

        // An empty name is passed because only the rename handler reads it.
        getLoaderManager().initLoader(LOADER_DELETE_GROUP, bundle, new GroupLoaderCallbacks(fieldsMap, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示编辑分组名的弹窗
     */
    public final void showRenameDialog(final MissionGroup group, final int ind) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText("编辑分组名称");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mission_group_et, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_name);
        editText.setText(group.getName());
        // Places the cursor after the existing name so typing continues at the end.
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
                // The text is sent as typed and also kept in pendingGroupName.
                pendingGroupName = editText.getText().toString();
                startRenameGroupLoader(group, pendingGroupName, ind);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 开始编辑分组名loader
     *
     * @param group 分组对象
     * @param name  编辑后的名称
     * @param ind   所在的位置
     */
    public final void startRenameGroupLoader(MissionGroup group, String name, int ind) {
        // Same restart pattern as delete, so each rename gets a fresh loader with its own fields.
        getLoaderManager().destroyLoader(LOADER_RENAME_GROUP);

        Bundle bundle = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("id", group.getId());
        // The local list keeps the old name until the server answers with status 1.
        fieldsMap.put("name", name);

        String apiUrl;
        if (type == TYPE_COURSE) {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getCourseRenameGroupUrl());
        } else {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getGroupRenameGroupUrl());
        }

        bundle.putString("apiUrl", apiUrl);

        getLoaderManager().initLoader(LOADER_RENAME_GROUP, bundle, new GroupLoaderCallbacks(fieldsMap, group, name));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 拼装所有要转移位置的活动id
     *
     * @return 拼装结果
     */
    public final String getAttachmentAids() {
        // Joins the aids of type-15 attachments with commas. For example, three such attachments
        // with aids 7, 8 and 9 give "7,8,9"; commas are put only between the joined aids.
        StringBuilder aids = new StringBuilder();
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            if (attachment.getAttachmentType() == 15) {
                if (aids.length() > 0) {
                    aids.append(",");
                }
                aids.append("" + attachment.getAtt_chat_course().getAid());
            }
        }
        return aids.toString();
    }

    /**
     * 开始移动到分组的loader
     *
     * @param group 选中的分组对象
     * @param ind   所在的位置
     */
    public final void startMoveGroupLoader(MissionGroup group, int ind) {
        // A move sends all selected aids in one request, with the chosen group's id as planId.
        getLoaderManager().destroyLoader(LOADER_MOVE_GROUP);

        Bundle bundle = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("aids", getAttachmentAids());
        fieldsMap.put("planId", group.getId());

        String apiUrl;
        if (type == TYPE_COURSE) {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getCourseMoveToGroupUrl());
        } else {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getGroupMoveToGroupUrl());
        }

        bundle.putString("apiUrl", apiUrl);

        getLoaderManager().initLoader(LOADER_MOVE_GROUP, bundle, new GroupLoaderCallbacks(fieldsMap, group, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks for group loader
     */
    public class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        /**
         * Each start method builds one instance, so the fields, group and name captured here come
         * back to handleLoaderResult for exactly that request.
         */
        public HashMap<String, String> fieldsMap;
        public MissionGroup group;
        public String name;

        public GroupLoaderCallbacks(HashMap<String, String> fieldsMap, MissionGroup group, String name) {
            this.fieldsMap = fieldsMap;
            this.group = group;
            this.name = name;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The fields map rides inside the args bundle under "fieldsMap", next to the "apiUrl"
            // the caller put there.
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(getActivity(), args);
            // With the fragment as completion listener, onCompleteInBackground fills in the status
            // and message that the handlers later read.
            loader.setOnCompleteListener(MissionGroupFragment.this);

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {

            // The finished loader is destroyed so the same id starts fresh on the next request of
            // that kind.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            handleLoaderResult(loader.getId(), result, group, name);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Routes a finished request by loader id, and ids not listed do nothing; the save-order id
     * goes to handleRemoveGroupResult, which returns the removals.
     */
    public final void handleLoaderResult(int loaderId, Result result, MissionGroup group, String name) {
        switch (loaderId) {
            case LOADER_MOVE_GROUP:      //移动到分组
                handleMoveGroupResult(result, group);
                break;
            case LOADER_RENAME_GROUP:    //编辑分组
                handleRenameGroupResult(result, group, name);
                break;
            case LOADER_DELETE_GROUP:    //删除分组
                handleDeleteGroupResult(result, group);
                break;
            case LOADER_SAVE_ORDER:
                handleRemoveGroupResult(result);
                break;
        }
    }

    public final void handleRemoveGroupResult(Result result) {

        // Status 1 is success as set by parseResultJson; on success the removed groups and
        // missions go back in one intent and the screen closes, and anything else only shows the
        // message.
        if (result.getStatus() == 1) {  //操作成功
            CxToast.makeText(getActivity(), result.getMessage()).show();
            Intent intent = new Intent();
            intent.putExtra("removeGroup", (ArrayList<MissionGroup>) removedGroups);
            intent.putExtra("removeMission", (ArrayList<Attachment>) removedMissions);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }

    }

    /**
     * 处理删除分组的后续操作，删除列表
     */
    public final void handleDeleteGroupResult(Result result, MissionGroup group) {
        // Both lists keep every deletion made on this screen, so they describe all removed groups.

        if (result.getStatus() == 1) {  //操作成功
            // The loop stops at the first group whose id matches, so at most one entry is removed.
            // The activity list is read only from the matching entry.
            Iterator<MissionListData> iterator = missionDataList.iterator();
            // Entries are matched by group id through StringUtils3.isEqual, not by object
            // identity.
            while (iterator.hasNext()) {
                MissionListData missionListData = iterator.next();
                MissionGroup temp = missionListData.getMissionGroup();
                if (StringUtils3.isEqual(group.getId(), temp.getId())) {
                    // A group whose mission list is null adds no missions but is still recorded
                    // and removed.
                    if (missionListData.getMissionList() != null) {
                        removedMissions.addAll(missionListData.getMissionList());
                    }
                    removedGroups.add(temp);
                    iterator.remove();
                    break;
                }
            }

            /* 分组列表产生变化，更新缓存数据 */
            List<MissionListData> listData = new ArrayList<>();
            listData.add(headerData);
            listData.addAll(missionDataList);
            TempObjectCache.getInstance().putObject("data", listData);

            adapter.notifyDataSetChanged();

            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }

    }

    /**
     * 处理编辑分组名的后续操作，修改单项
     */
    public final void handleRenameGroupResult(Result result, MissionGroup group, String name) {
        // On success the matching group object is renamed in place; the adapter shares that
        // object, so a refresh shows the new name.
        if (result.getStatus() == 1) {  //操作成功

            for (MissionListData listData : missionDataList) {
                MissionGroup tempGroup = listData.getMissionGroup();
                if (StringUtils3.isEqual(group.getId(), tempGroup.getId())) {
                    tempGroup.setName(name);
                    break;
                }
            }

            /* 分组列表产生变化，更新缓存数据 */
            List<MissionListData> listData = new ArrayList<>();
            listData.add(headerData);
            listData.addAll(missionDataList);
            TempObjectCache.getInstance().putObject("data", listData);

            adapter.notifyDataSetChanged();

            CxToast.makeText(getActivity(), result.getMessage()).show();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * 移动到分组的后续操作，返回分组信息
     */
    public final void handleMoveGroupResult(Result result, MissionGroup group) {
        // On success the chosen group goes back under "moveGroup" and the screen closes; on
        // failure the user stays on the list.
        if (result.getStatus() == 1) {  //操作成功
            CxToast.makeText(getActivity(), result.getMessage()).show();
            Intent intent = new Intent();
            intent.putExtra("moveGroup", group);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * Copies "status" and "messages" from the raw JSON into the result; optInt and optString give
     * 0 and "" for missing keys, so a reply without status counts as failure.
     */
    public final void parseResultJson(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("messages");

            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the result keeps whatever status and message it
            // had before.
            e.printStackTrace();
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        String jsonResult = result.getRawData();
        // Empty raw data skips parsing, so the handlers see the result's prior status and message.
        if (StringUtils3.isEmpty(jsonResult)) {
            return;
        }
        // All four request kinds share one reply shape and one parser.
        switch (id) {
            case LOADER_MOVE_GROUP:     //移动Loader
            case LOADER_RENAME_GROUP:   //改名Loader
            case LOADER_DELETE_GROUP:   //删除Loader
            case LOADER_SAVE_ORDER:
                parseResultJson(result);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // btnLeft closes without saving anything; btnRight depends on editMode.
        if (id == R.id.btnLeft) {
            getActivity().finish();
        } else if (id == R.id.btnRight) {
            if (editMode == 3) {  //添加分组
                startCreateGroup();
            } else { //保存活动组
                saveMissionOrder();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 更新活动组
     */
    public void saveMissionOrder() {
        // Same restart pattern as the other requests, so the latest list order is what gets sent.
        getLoaderManager().destroyLoader(LOADER_SAVE_ORDER);

        Bundle bundle = new Bundle();
        HashMap<String, String> fieldsMap = new HashMap<>();
        try {
            // Builds {"data":[{"id":...},...]} in the current list order; for example groups b and
            // a after a drag give {"data":[{"id":"b"},{"id":"a"}]}, and in mode 0 the header is
            // not included.
            JSONArray array = new JSONArray();
            for (MissionListData groupData : missionDataList) {
                JSONObject object = new JSONObject();
                object.put("id", groupData.getMissionGroup().getId());
                array.put(object);
            }
            JSONObject object = new JSONObject();
            object.put("data", array);
            fieldsMap.put("data", object.toString());
        } catch (Exception e) {
            // A JSON failure is only logged and leaves "data" out of the fields map, and the
            // request is still started.
            e.printStackTrace();
        }

        String apiUrl;
        if (type == TYPE_COURSE) {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getCourseSortGroupUrl());
        } else {
            apiUrl = String.format(com.elnoren.mobile.ApiUrls.getGroupSortGroupUrl());
        }

        bundle.putString("apiUrl", apiUrl);

        // The order result needs no group, so null is passed.
        getLoaderManager().initLoader(LOADER_SAVE_ORDER, bundle, new GroupLoaderCallbacks(
                fieldsMap, null, ""));
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 编辑分组名或者选择移动到的分组
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes missionDataList directly, which lines up because initView adds no
        // header views to the list.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (editMode == 0) {  //编辑分组
            MissionListData missionListData;
            MissionGroup missionGroup;
            missionListData = missionDataList.get(position);
            missionGroup = missionListData.getMissionGroup();
            showRenameDialog(missionGroup, position);   //重命名
        } else {  //移动到分组
            MissionListData missionListData;
            MissionGroup missionGroup;
            missionListData = missionDataList.get(position);
            missionGroup = missionListData.getMissionGroup();

            //重复选择当前所在的分组
            if (currentGroup != null && StringUtils3.isEqual(missionGroup.getId(), currentGroup.getId())) {
                CxToast.makeText(getActivity(), "该活动已在此分组").show();
            } else {
                startMoveGroupLoader(missionGroup, position);   //移动到分组
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionGroupFragment", container);

        View rootView = inflater.inflate(R.layout.fragment_misson_group, null);

        //获取缓存数据
        List<MissionListData> listData = (List<MissionListData>)
                TempObjectCache.getInstance().getObject("data");
        if (listData != null && !listData.isEmpty()) {
            missionDataList.addAll(listData);
        }

        // Arguments are read after the cache because mode 0 needs the filled list to split off its
        // first entry.
        Bundle bundle = getArguments();
        if (bundle != null) {
            editMode = bundle.getInt("editMode");
            type = bundle.getInt("type");
            currentGroup = bundle.getParcelable("group");
            if (editMode == 0) {
                // In mode 0 the cached list must hold at least one entry, or remove(0) throws.
                headerData = missionDataList.remove(0); //编辑模式下首项不显示，单独保存
            }
            // Replaces the empty default list with whatever is cached under "attachments".
            attachments = (List<Attachment>)
                    TempObjectCache.getInstance().getObject("attachments");
            if (type == TYPE_COURSE) {
                course = bundle.getParcelable("course");
            } else {
                // The owning group comes from the "groupInfo" key, while "group" above fills
                // currentGroup.
                group = bundle.getParcelable("groupInfo");
            }
        }
        // Runs last so the adapter is built from the final list and mode.
        initView(rootView);

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionGroupFragment");
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The created group arrives under "data" and is appended at the end, after any existing
        // groups.
        if (requestCode == REQUEST_CREATE_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    MissionGroup group = data.getParcelableExtra("data");
                    if (group != null) {
                        MissionListData groupData = new MissionListData();
                        groupData.setMissionGroup(group);
                        List<MissionListData> listData = new ArrayList<>();
                        listData.add(groupData);
                        missionDataList.addAll(listData);

                        /* 分组列表产生变化，更新缓存数据 */
                        List<MissionListData> cacheData = new ArrayList<>();
                        // headerData is only set in mode 0; in other modes the header is still in
                        // missionDataList.
                        if (headerData != null) {
                            cacheData.add(headerData);
                        }
                        cacheData.addAll(missionDataList);
                        TempObjectCache.getInstance().putObject("data", cacheData);

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The instrumentation session calls wrap each lifecycle step around the matching super
        // call.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionGroupFragment");
        super.onResume();
         NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.fanya.ui.MissionGroupFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionGroupFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionGroupFragment");
    }
}
