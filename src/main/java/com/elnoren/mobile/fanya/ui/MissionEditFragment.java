/*
 * Shows a course's or group's folders (MissionListData) as one flat drag-sort list, where each
 * folder takes one row followed by one row per attachment, and lets the user reorder, select,
 * delete and move attachments. The data, selectedData and allData lists are shared by the adapter,
 * the listeners and the request callbacks, and each change is written back to TempObjectCache
 * under "data" so other screens see the same list. Reordering, deleting or moving sets flag; a
 * later back press then posts the new order as JSON. When the server accepts it, the hosting
 * activity finishes with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.course.persistence.CourseApi;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.error.ErrorMessages;
import app.net2.Resource2;

@NBSInstrumented
public class MissionEditFragment extends BaseFragment implements BackPressHandler,
        View.OnClickListener, DragSortListView.DropListener {
    /**
     * Request codes that onActivityResult uses to tell apart the create-folder, delete-folder and
     * move screens; each value is distinct.
     */
    public static final int REQ_GROUPE_CREATE = 0x5101;
    public static final int REQ_MISSION_GROUP = 0x5102;
    public static final int REQ_MOVE = 0x5103;

    public DragSortListView mListView;
    public MissionEditAdapter mAdapter;
    public View viewLoading;
    public Button btnDelete;
    public Button btnMoveTo;
    public View llToolbar;

    /**
     * Folders in display order; the adapter is built on this same list instance, so it is refilled
     * in place and never replaced.
     */
    public ArrayList<MissionListData> data = new ArrayList<>();
    /**
     * Passed to the adapter and to listMissions, both taken from the fragment arguments.
     */
    public int status;
    public Course course;
    public Clazz clazz;
    public Group group;
    /**
     * Row the list scrolls to once the view is built, read from the "position" argument.
     */
    public int selection;
    /**
     * Chooses the path: 0 sends the course to the create screen and saves through saveData, any
     * other value sends the group and saves through uploadData.
     */
    public int type;

    /**
     * Set by drop, deleteMissionData and onMoveTo; while true, back presses are consumed and
     * trigger saveChanges, and hasPrevious reports true.
     */
    public boolean flag = false;

    // 选中的数据
    public List<Attachment> selectedData = new ArrayList<>();
    // 所有的数据
    public List<Attachment> allData = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing call runs before super.onCreate so the trace covers the whole creation.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionEditFragment", container);
        View v = inflater.inflate(R.layout.fragment_mission_edit, null);
        // Seeds the list from whatever the previous screen cached under "data"; nothing is added
        // when the cache is null or empty.
        List<MissionListData> tempData = (List<MissionListData>) TempObjectCache.getInstance().getObject("data");
        if (tempData != null && !tempData.isEmpty()) {
            data.addAll(tempData);
        }

        // Arguments are read before initView because the adapter needs status and the list scroll
        // needs selection.
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = bundle.getParcelable("course");
            clazz = bundle.getParcelable("clazz");
            group = bundle.getParcelable("group");
            status = bundle.getInt("status");
            selection = bundle.getInt("position");
            type = bundle.getInt("type");
        }

        initView(v);

        // Runs after data is filled so select-all covers every attachment loaded from the cache.
        initAllData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionEditFragment");
        return v;
    }

    /**
     * 提交小组文件夹排序
     */
    public final void requestListData(final String json) {
        // The observer is bound to this fragment's lifecycle, so callbacks stop once the fragment
        // is destroyed.
        CourseApi.getInstance().uploadData(json).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                // The loading view is shown while the request runs and hidden on any outcome
                // before success or error is handled.
                if (result.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else {
                    viewLoading.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        handleResult2(result.data);
                    } else if (result.isError()) {
                        CxToast.makeText(getActivity(), ErrorMessages.getMessage(result.throwable)).show();
                    }
                }
            }
        });
    }

    /**
     * 提交排序的回调处理，成功后关闭页面
     */
    public final void handleResult2(Result result) {
        // A status of 1 means the order was saved; the activity then returns RESULT_OK and closes,
        // otherwise the server message is shown and the screen stays open.
        if (result.getStatus() == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }

    }

    /**
     * 提交课程文件夹排序
     */
    public final void requestFanyaData(final String json) {
        // Same flow as requestListData but posts through saveData; both send their result to
        // handleResult2.
        CourseApi.getInstance().saveData(json).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else {
                    viewLoading.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        handleResult2(result.data);
                    } else if (result.isError()) {
                        CxToast.makeText(getActivity(), ErrorMessages.getMessage(result.throwable)).show();
                    }
                }
            }
        });
    }

    public final void fanyaData() {
        // Without a class, an empty string is sent as the class id; course must already be set,
        // because its id and role are read here.
        String clazzId = clazz == null ? "" : clazz.id;
        String uid = AccountManager.getInstance().getAccount().getPuid();

        // Reloads the folder list; a successful result goes to handleResult, which replaces data
        // entirely.
        CourseApi.getInstance().listMissions(course.id, clazzId, uid, status, 0, "", course.role)
                .observe(this, new Observer<Resource2<Result<List<MissionListData>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<List<MissionListData>>> result) {
                if (result.isLoading()) {
                    viewLoading.setVisibility(View.VISIBLE);
                } else {
                    viewLoading.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        handleResult(result.data);
                    } else if (result.isError()) {
                        CxToast.makeText(getContext(), ErrorMessages.getMessage(result.throwable)).show();
                    }
                }
            }
        });
    }

    public final void initView(View v) {
        viewLoading = v.findViewById(R.id.viewLoading);
        mListView = (DragSortListView) v.findViewById(R.id.list_view);
        // The adapter shares the data list, so later calls to notifyDataSetChanged pick up
        // in-place edits.
        mAdapter = new MissionEditAdapter(getActivity(), data, status);
        mAdapter.setSelectionListener(mSelectionLister);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(mOnItemLongClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // Dragging is turned on and drops go to this fragment's drop method.
        mListView.setSelection(selection);
        mListView.setDragEnabled(true);
        mListView.setDropListener(this);

        llToolbar = v.findViewById(R.id.edit_toolbar);

        btnDelete = (Button) v.findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        btnMoveTo = (Button) v.findViewById(R.id.btn_move);
        btnMoveTo.setOnClickListener(this);
        updateButtons();
    }

    /**
     * With nothing selected, both buttons are grey, transparent and not clickable; with any
     * selection they get white text and their colored backgrounds.
     */
    public final void updateButtons() {
        if (selectedData == null || selectedData.isEmpty()) {
            btnMoveTo.setClickable(false);
            btnDelete.setClickable(false);
            btnMoveTo.setTextColor(Color.parseColor("#999999"));
            btnDelete.setTextColor(Color.parseColor("#999999"));
            btnMoveTo.setBackgroundColor(Color.TRANSPARENT);
            btnDelete.setBackgroundColor(Color.TRANSPARENT);
        } else {
            btnMoveTo.setClickable(true);
            btnDelete.setClickable(true);
            btnMoveTo.setTextColor(Color.WHITE);
            btnDelete.setTextColor(Color.WHITE);
            btnMoveTo.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            btnDelete.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
        }

        // The host activity is asked to refresh its own buttons only when it is an
        // EditMissionActivity.
        Activity activity = getActivity();
        if (activity instanceof EditMissionActivity) {
            ((EditMissionActivity) activity).updateButtons();
        }
    }

    /**
     * The adapter asks this listener whether each attachment is selected and reports checkbox
     * changes, so selectedData is the only selection state.
     */
    public MissionEditAdapter.SelectionListener mSelectionLister = new MissionEditAdapter.SelectionListener() {
        @Override
        public boolean isSelected(Attachment attachment) {
            // Membership uses Attachment.equals through List.contains.
            return selectedData.contains(attachment);
        }

        @Override
        public void onSelectionChanged(boolean selected, Attachment attachment) {
            if (selected) {
                // add does not check for an existing entry; the button state is refreshed after
                // every change.
                selectedData.add(attachment);
            } else {
                selectedData.remove(attachment);
            }
            updateButtons();
        }
    };

    public AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long-pressing a folder row asks the host activity to switch to mode 0; the listener
            // returns false, so the long click is not consumed.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof MissionGroup) {
                editCourseData();
            }
            return false;
        }
    };

    public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // A tap on an attachment row flips its checkbox; taps on folder rows do nothing here.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof Attachment) {
                CheckBox cbSelector = (CheckBox) view.findViewById(R.id.cb_selector);
                cbSelector.setChecked(!cbSelector.isChecked());
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 编辑部分课程文件夹数据
     */
    public final void editCourseData() {
        Activity activity = getActivity();
        if (activity instanceof EditMissionActivity) {
            ((EditMissionActivity) activity).showFragmentForMode(0);
        }
    }

    /**
     * 创建分组
     */
    public void onCreateMissionGroup() {
        Intent intent = new Intent(getActivity(), CreateMissonGroupActivity.class);
        Bundle bundle = new Bundle();
        // Type 0 passes the course to the create screen, any other type passes the group; the type
        // itself is always passed.
        if (type == 0) {
            bundle.putParcelable("course", course);
        } else {
            bundle.putParcelable("group", group);
        }
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_GROUPE_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_GROUPE_CREATE) {// 分组创建完成后，返回结果数据
            if (resultCode == Activity.RESULT_OK && data != null) {
                MissionGroup g = data.getParcelableExtra("data");
                if (g != null) {
                    // The new folder is appended with no attachments and the cache is updated
                    // before the list is refreshed.
                    MissionListData missionListData = new MissionListData();
                    missionListData.setMissionGroup(g);
                    this.data.add(missionListData);

                    TempObjectCache.getInstance().putObject("data", this.data);
                    mAdapter.notifyDataSetChanged();
                    // Scrolling to the adapter count brings the newly appended folder into view.
                    mListView.setSelection(mAdapter.getCount());
                }
            }
        } else if (requestCode == REQ_MISSION_GROUP) {// 删除分组后返回的结果
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The delete screen returns both the removed folders and the attachments they
                // held.
                List<MissionGroup> missionGroups = data.getParcelableArrayListExtra("removeGroup");
                List<Attachment> removeMission = data.getParcelableArrayListExtra("removeMission");
                delete(missionGroups, removeMission);
            }
        } else if (requestCode == REQ_MOVE) {// 移到到课程中的其他文件夹
            if (resultCode == Activity.RESULT_OK) {
                // After a move the old selection no longer matches the server state, so it is
                // cleared and the whole list is reloaded.
                selectedData.clear();
                fanyaData();
            }
        }
    }

    /**
     * 删除分组数据
     *
     * @param missionGroups 文件夹数据
     * @param removeMission 课程数据
     */
    public final void delete(List<MissionGroup> missionGroups, List<Attachment> removeMission) {
        // Attachments from deleted folders are kept by adding them to the first folder, which must
        // exist; its list is created if missing.
        if (data.get(0).getMissionList() == null) {
            data.get(0).setMissionList(new ArrayList<Attachment>());
        }
        data.get(0).getMissionList().addAll(removeMission);

        // The iterator is used so folders can be removed from data while it is being walked; each
        // folder whose id equals any removed folder's id is dropped.
        for (Iterator<MissionListData> iterator = data.iterator(); iterator.hasNext(); ) {
            MissionListData listData = iterator.next();
            MissionGroup group1 = listData.getMissionGroup();
            for (MissionGroup g2 : missionGroups) {
                if (StringUtils3.isEqual(g2.getId(), group1.getId())) {
                    iterator.remove();
                    break;
                }
            }
        }
        TempObjectCache.getInstance().putObject("data", data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 处理fanyaData结果
     *
     * @param result 请求总结果值
     */
    public final void handleResult(Result<List<MissionListData>> result) {
        // On status 1 the list is replaced in place, cached, and allData is rebuilt so select-all
        // matches the new contents; otherwise only the message is shown.
        if (result.getStatus() == 1) {
            List<MissionListData> newData = result.getData();
            data.clear();
            data.addAll(newData);
            TempObjectCache.getInstance().putObject("data", data);
            //总大纲的所有文件
            initAllData();
            mAdapter.notifyDataSetChanged();
            updateButtons();

        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }

    }

    /**
     * 初始化总大纲数据
     */
    public final void initAllData() {
        // Flattens every attachment of every folder into allData, skipping null folders and null
        // or empty lists; for example, folders holding 2 and 3 attachments give 5 entries.
        allData.clear();
        for (MissionListData item : data) {
            if (item != null && item.getMissionList() != null && !item.getMissionList().isEmpty()) {
                allData.addAll(item.getMissionList());
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true keeps the back press from closing the screen; the screen closes later in
        // handleResult2 once the save succeeds.
        if (flag) {
            saveChanges();
            return true;
        }
        return false;
    }

    /**
     * 提交当前的文件夹排序
     */
    public void saveChanges() {
        try {
            // If building or sending the JSON throws, the exception is printed and no request is
            // made.
            String json = buildSortJson().toString();
            if (type == 0) {
                requestFanyaData(json);
            } else {
                requestListData(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成各分组及其课程aid的排序数据
     */
    public final JSONObject buildSortJson() {
        // Builds {"data":[...]} with one object per folder in display order; for example, a folder
        // holding aids 11 and 12 gives plantid set to its id and aid "11,12", and an empty folder
        // gives aid "".
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            for (MissionListData item : data) {
                JSONObject itemObject = new JSONObject();
                // Every folder must carry a MissionGroup, because its id is read without a check.
                String id = item.getMissionGroup().getId();
                ArrayList<Attachment> missionList = (ArrayList<Attachment>) item.getMissionList();
                StringBuilder builder = new StringBuilder();
                if (missionList != null && !missionList.isEmpty()) {
                    for (int i = 0; i < missionList.size(); i++) {
                        Attachment attachment = missionList.get(i);
                        // The last aid gets no trailing comma, so three aids 1, 2 and 3 give
                        // "1,2,3".
                        if (i == missionList.size() - 1) {
                            builder.append(attachment.getAtt_chat_course().getAid() + "");
                        } else {
                            builder.append(attachment.getAtt_chat_course().getAid() + ",");
                        }
                    }
                }
                itemObject.put("plantid", id);
                itemObject.put("aid", builder.toString());
                array.put(itemObject);
            }
            object.put("data", array);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取课程aids
     */
    public final String getAids() {
        // For example, selected items of type 15 with aid 7, another type, then type 15 with aid 9
        // give "7,9"; with no type-15 items the result is "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < selectedData.size(); i++) {
            Attachment attachment = selectedData.get(i);
            // Only attachments of type 15 contribute an aid. A separator is written only between
            // aids that are actually added.
            if (attachment.getAttachmentType() == 15) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(attachment.getAtt_chat_course().getAid() + "");
            }
        }

        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // The return value of onBackPressed is ignored here; with flag false nothing happens.
        if (id == R.id.btnLeft) {
            onBackPressed();

        } else if (id == R.id.btnRight) {
            onCreateMissionGroup();

        } else if (id == R.id.btn_delete) {
            // Deletion runs only after the user confirms in the dialog; cancel simply closes it.
            CustomerDialog d = new CustomerDialog(getActivity());
            d.addMessage(R.string.activity_delete_message)
                    .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMissionData();
                        }
                    })
                    .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null)
            ;
            d.show();

        } else if (id == R.id.btn_move) {
            onMoveTo();

        } else if (id == R.id.btnLeft2) {
            // Toggles select-all: when the selection already covers everything it is cleared,
            // otherwise it is replaced by a copy of allData.
            if (isAll()) {
                selectedData.clear();
                mAdapter.notifyDataSetChanged();
            } else {
                selectedData.clear();
                selectedData.addAll(allData);
                mAdapter.notifyDataSetChanged();
            }
            updateButtons();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public boolean isAll() {
        // Only the sizes are compared, so the check is true when both lists are non-empty and have
        // equal counts.
        return !selectedData.isEmpty() && !allData.isEmpty() && selectedData.size() == allData.size();
    }

    /**
     * 删除数据
     */
    public final void deleteMissionData() {
        // An empty selection returns before flag is set.
        if (selectedData.isEmpty()) return;
        flag = true;
        try {
            String aids = getAids();
            // The delete request is sent only for type 0; for other types only flag changes.
            if (type == 0) {
                CourseApi.getInstance().queryByAids(aids).observe(this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> result) {
                        if (result.isLoading()) {
                            viewLoading.setVisibility(View.VISIBLE);
                        } else {
                            viewLoading.setVisibility(View.GONE);
                            if (result.isSuccess()) {
                                handleDeleteResult(result.data);
                            } else if (result.isError()) {
                                CxToast.makeText(getActivity(), ErrorMessages.getMessage(result.throwable)).show();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据的回调处理，成功后重新加载列表
     */
    public final void handleDeleteResult(Result result) {
        // On status 1 the selection is cleared before the reload, because the deleted attachments
        // will not come back in the new list.
        if (result.getStatus() == 1) {
            selectedData.clear();
            CxToast.makeText(getActivity(), result.getMessage()).show();
            fanyaData();
        } else {
            CxToast.makeText(getActivity(), result.getMessage()).show();
        }
    }

    /**
     * 移到课程中的其他文件夹
     */
    public final void onMoveTo() {
        // The move screen reads the folder list and the chosen attachments from TempObjectCache,
        // not from the intent; a successful move comes back as REQ_MOVE.
        if (selectedData.isEmpty()) return;
        flag = true;
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        TempObjectCache.getInstance().putObject("data", data);
        TempObjectCache.getInstance().putObject("attachments", (ArrayList<Attachment>) selectedData);
        bundle.putParcelable("course", course);
        // The move screen is always opened in mode 0 with type 0 and the course, whatever this
        // fragment's own type is.
        bundle.putInt("type", 0);
        Intent intent = new Intent(getActivity(), MissonGroupActivity.class);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQ_MOVE);

    }

    /**
     * Rows are counted as each folder's own row followed by its attachments; with [G0: a, b] and
     * [G1: c] the positions are 0 G0, 1 a, 2 b, 3 G1, 4 c, and this counting is shared with
     * removeItem and findGroupData. The dragged row is read as an Attachment.
     */
    @Override
    public void drop(int from, int to) {
        // flag is set before the early returns, so even a drop that changes nothing counts as a
        // change.
        flag = true;
        if (from == to) return;
        // Position 0 is the first folder's row, so a drop onto it is ignored.
        if (to == 0) return;
        // s is the running flat position while walking the folders.
        int s = 0;

        // 取出Attachment中的值
        Attachment attachment = (Attachment) mAdapter.getItem(from);

        // 遍历分组中的数据
        for (int i = 0; i < data.size(); i++) {
            // 如果就是分组
            if (s == to) {
                // 删除拖动的attachment数据
                this.removeItem(from);
                MissionListData missionListData = null;
                // Dropping onto a folder row from above puts the attachment first in that folder;
                // from the example, drop(1, 3) gives G1 as [a, c].
                if (i == 0 || from < to) { // 如果是拖动到第一分组，或者开始位置小于目标位置
                    missionListData = data.get(i);
                } else {// 如果是被拉回来的，则取上一个Group中的值
                    // Dropping onto a folder row from below appends it to the folder above
                    // instead; drop(4, 3) gives G0 as [a, b, c].
                    missionListData = data.get(i - 1);
                }
                List<Attachment> attachments = missionListData.getMissionList();
                // A folder without a list gets a new one, which setMissionList then attaches.
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                if (i == 0 || from < to) {// 放到开头
                    attachments.add(0, attachment);
                } else {// 否则排在最后
                    attachments.add(attachments.isEmpty() ? 0 : attachments.size(), attachment);
                }
                missionListData.setMissionList(attachments);
                break;
            }
            // Steps past the folder's own row before counting its attachments.
            s += 1;
            List<Attachment> attachments = data.get(i).getMissionList();
            if (attachments != null) {
                boolean includeSame = false;
                int newPosition = 0;

                // 分组内进行遍历
                for (int j = 0; j < attachments.size(); j++) {
                    // Target found at attachment j. Both folders are looked up before removeItem
                    // changes the positions.
                    if (s == to) {// 如果移动到第j个位置上
                        // 获得开始位置和到达位置所在的分组
                        MissionListData listDataFrom = this.findGroupData(from);
                        MissionListData listDataTo = this.findGroupData(to);
                        // 移动前移除旧的Attachment值
                        this.removeItem(from);
                        // Moving down into another folder puts the item after row j, since j is
                        // the row that was dropped on; drop(1, 4) gives G1 as [c, a]. Within one
                        // folder, or moving up, it goes at j: drop(1, 2) gives G0 as [b, a] and
                        // drop(4, 1) gives G0 as [c, a, b].
                        if (from < to && listDataFrom != listDataTo) {
                            newPosition = j + 1;//从其他分组向下移动，排在下边
                        } else {
                            newPosition = j;
                        }
                        includeSame = true;
                        break;
                    }
                    s += 1;
                }
                if (includeSame) {
                    // The attachments list belongs to the target folder, so after the insertion
                    // the walk stops.
                    attachments.add(newPosition, attachment);
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        updateButtons();
    }

    // 移动前移除旧的Attachment值
    public final void removeItem(int from) {
        // Uses the same flat counting as drop; a position on a folder row removes the whole folder
        // from data, and a position past the end changes nothing.
        int s = 0;
        // 遍历分组中的数据
        for (int i = 0; i < data.size(); i++) {
            // 如果就是分组
            if (s == from) {
                data.remove(i);
                return;
            }
            s += 1;
            // Steps past the folder row, then checks each attachment of that folder in turn.
            List<Attachment> attachments = data.get(i).getMissionList();
            if (attachments != null) {
                // 分组内进行遍历
                for (int j = 0; j < attachments.size(); j++) {
                    if (s == from) {// 如果移除的的第s个位置上
                        attachments.remove(j);
                        return;
                    }
                    s += 1;
                }
            }
        }
    }

    // 判断给定的开始的位置是属于哪个分组的数据
    public final MissionListData findGroupData(int from) {
        // Returns the folder that owns the flat position, whether that is the folder's own row or
        // one of its attachments, or null when the position is past the end.
        int s = 0;
        // 遍历分组中的数据
        for (int i = 0; i < data.size(); i++) {
            // 如果就是分组
            if (s == from) {
                return data.get(i);
            }
            s += 1;
            List<Attachment> attachments = data.get(i).getMissionList();
            if (attachments != null) {
                // 分组内进行遍历
                for (int j = 0; j < attachments.size(); j++) {
                    if (s == from) {// 如果是第s个位置上
                        return data.get(i);
                    }
                    s += 1;
                }
            }
        }
        return null;
    }

    /**
     * Same select-all toggle as the btnLeft2 click, exposed so the host activity can trigger it.
     */
    public void reFreshListData() {
        if (isAll()){
            selectedData.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            selectedData.clear();
            selectedData.addAll(allData);
            mAdapter.notifyDataSetChanged();
        }
        updateButtons();
    }

    @Override
    public boolean hasPrevious() {
        // Reports true only while there are unsaved changes in flag.
        if (flag) return true;
        return false;
    }

    @Override
    public void onStart() {
        // The session-start trace runs before super.onStart and the end trace after it, so the
        // trace spans the lifecycle call.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionEditFragment");
    }

    @Override
    public void onResume() {
        // Resume tracing is wrapped around super.onResume in the same way.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.MissionEditFragment");
    }

    @Override
    public void onPause() {
        // The pause is reported to the tracing session before the fragment itself pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is passed to tracing before the framework records it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
