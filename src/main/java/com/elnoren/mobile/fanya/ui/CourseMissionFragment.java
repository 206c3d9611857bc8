/*
 * Shows one course's missions as an expandable list. Each group row is expanded to show its
 * mission attachments, and taps, long presses and adapter actions are routed to a viewer, the task
 * editor, the mission editing screen or a delete request. Each resume, and each tap on the reload
 * view, restarts a loader that fetches the task list; MissionListParser turns the raw JSON into
 * groups and attachments in the background, and buildMissionList pairs them by plan id.
 * MissionListCallback then refills missionDataList in place, the same list given to the adapter
 * and handed to editing screens through TempObjectCache. Deletion runs a second loader, and its
 * callback removes the child row only when the server reports status 1.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;

import app.content.GsonHolder;

import attachment2.AttachmentParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CourseMissionFragment extends BaseFragment implements MissionExpandableAdapter.MissionItemListener {

    /**
     * The two loader ids differ so that a list fetch and a delete request can run side by side
     * without replacing each other.
     */
    public static final int MISSION_LIST_LOADER_ID = 33041;
    public static final int DELETE_LOADER_ID = 33042;
    public PullToRefreshExpandableListView missionListView;
    public MissionExpandableAdapter adapter;
    /**
     * Set in onAttach and used for the adapter, the delete dialog and the preview intent, so it is
     * null until the fragment is attached.
     */
    public Context context;
    public Course course;

    /**
     * Holds one entry per group. It is cleared and refilled rather than reassigned, so the
     * reference passed to the adapter and put into TempObjectCache stays the same object.
     */
    public ArrayList<MissionListData> missionDataList = new ArrayList<MissionListData>();
    public View loadingView;
    public View reloadView;
    public TextView emptyView;

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment", container);
        // With no container, no view is built and initView never runs, so the view fields stay
        // null.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment");
            return null;
        }
        // The course must be in the arguments under "course", as newInstance supplies;
        // loadMissionList and createEditMissionIntent both read it.
        course = getArguments().getParcelable("course");
        View view = inflater.inflate(R.layout.class_mission_list,container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment");
        super.onResume();
        // Reloading on every resume brings back changes made in EditMissionActivity or the task
        // editor when the user returns.
        loadMissionList();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.fanya.ui.CourseMissionFragment");
    }

    public final void initView(View rootView) {
        missionListView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lvMission);
        ExpandableListView expandableListView = missionListView.getRefreshableView();
        // A null indicator removes the default expand arrow from the group rows.
        expandableListView.setGroupIndicator(null);
        adapter = new MissionExpandableAdapter(missionDataList, context, 3);
        // Registers this fragment to receive the adapter's row callbacks, such as onItemClick,
        // onDelete and onGroupMove.
        adapter.setItemListener(this);

        missionListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives a flat position, which is converted to a packed position
                // so a group header can be told apart from a child row.
                long packedPos = missionListView.getRefreshableView().getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(packedPos);
                switch (itemType) {
                    case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                        ExpandableListView.getPackedPositionGroup(packedPos);
                        ExpandableListView.getPackedPositionChild(packedPos);
                        break;
                    // A long press on a group header opens the mission screen in create mode.
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        ExpandableListView.getPackedPositionGroup(packedPos);
                        createMission();
                        break;
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        
        missionListView.getRefreshableView().setAdapter(adapter);
        // Pull-to-refresh is turned off, so the list refreshes only through onResume or the reload
        // view.
        missionListView.setMode(PullToRefreshBase.Mode.DISABLED);

        loadingView = rootView.findViewById(R.id.viewLoading);
        // The loading view stays visible until the first load finishes, and onLoadFinished hides
        // it whether the load succeeded or failed.
        loadingView.setVisibility(View.VISIBLE);

        reloadView = rootView.findViewById(R.id.viewReload);

        reloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadMissionList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        emptyView = rootView.findViewById(R.id.showEmpty);
    }

    public void loadMissionList() {
        // initLoader on an id that is still alive would reuse the old loader and its result.
        // Destroying it first makes every call start a new request with the current arguments.
        getLoaderManager().destroyLoader(MISSION_LIST_LOADER_ID);

        // The URL is built from the course id, the signed-in account's puid and the course role;
        // the other arguments are fixed values.
        String apiUrl = ApiUrls.taskListUrl(course.id, "", AccountManager.getInstance().getAccount().getPuid(), 3, 1, "", course.role);

        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(MISSION_LIST_LOADER_ID, args, new MissionListCallback());
    }

    /**
     * Builds one entry per group, in group order, and gives each group the attachments whose
     * att_chat_course plan id equals the group id, in their original order. Attachments with no
     * att_chat_course, or with a plan id no group has, are dropped. Example: groups A and B with
     * attachments planned for A, A and C give A two missions, B none, and the C attachment is left
     * out. The cost grows with groups times attachments.
     */
    public final List<MissionListData> buildMissionList(List<Attachment> attachmentList, List<MissionGroup> groupList) {
        List<MissionListData> dataList = new ArrayList<MissionListData>();
        for (MissionGroup group : groupList) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> list = new ArrayList<Attachment>();
            for (Attachment attachment : attachmentList) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null && StringUtils3.isEqual(group.getId(), attChatCourse.getPlanId())) {
                    list.add(attachment);
                }
            }
            data.setMissionList(list);
            dataList.add(data);
        }
        return dataList;
    }

    @Override
    public void onItemClick(Attachment itemData) {
        // A tap previews the attachment rather than opening it for editing.
        previewAttachment(itemData);
    }

    @Override
    public void onClone(int groupPosition, final int childPosition, final Attachment attachment) {
        // Opens the attachment through openMissionAttachment. The group and child positions are
        // not used here.
        openMissionAttachment(attachment);
    }

    @Override
    public void onTransfer(Attachment attachment) {

    }

    @Override
    public void onDelete(final int groupPosition, final int childPosition, final Attachment attachment) {
        // The attachment is deleted only from the positive button; the cancel button has no
        // listener and simply closes the dialog.
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage(R.string.activity_delete_message).
                setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAttachment(groupPosition, childPosition, attachment);
                    }
                }).
                setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    @Override
    public void onStatusClick(Attachment itemData) {

    }

    @Override
    public boolean onItemLongClick2(Attachment itemData) {
        // Edits whatever object sits at the list's first visible flat position; editMissionItem
        // maps it back to a flat index with findPositionOf.
        editMissionItem(missionListView.getRefreshableView().getItemAtPosition(missionListView.getRefreshableView().getFirstVisiblePosition()));
        return true;
    }

    @Override
    public void onGroupMove(MissionGroup missionGroup, Attachment attachment) {
        openGroupAttachmentEditor(missionGroup, attachment);
    }

    /**
     * A request is sent only for attachments of type 15; any other type does nothing. The group
     * and child positions are kept in the callback so the row can be removed after the server
     * confirms.
     */
    public final void deleteAttachment(int groupPositon, int childPosition, Attachment attachment) {
        getLoaderManager().destroyLoader(DELETE_LOADER_ID);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            // The delete URL is filled from a format template using the attachment's aid and the
            // value 1.
            String apiUrl = String.format(ApiUrls.setTaskDelUrl(), attChatCourse.getAid(), 1);
            args.putString("apiUrl", apiUrl);
            getLoaderManager().initLoader(DELETE_LOADER_ID, args, new DeleteAttachmentCallback(groupPositon, childPosition));
        }
    }

    /**
     * Only type 15 attachments are handled. Active type 35 goes to the task editor with from 2;
     * any other active type opens the web viewer on curl, with client tool 1 and toolbar type 2.
     */
    public final void openMissionAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() != 15) {
            return;
        }
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        if (attChatCourse.getActiveType() == 35) {
            openEditorForTask(attChatCourse, 2);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(attChatCourse.getCurl());
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * Mirrors openMissionAttachment, but uses from 0 for the editor, and for the web viewer uses
     * url with client tool 2 and leaves the toolbar type unset.
     */
    public final void previewAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() != 15) {
            return;
        }
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        if (attChatCourse.getActiveType() == 35) {
            openEditorForTask(attChatCourse, 0);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(attChatCourse.getUrl());
            params.setUseClientTool(2);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    /**
     * The editor is always started in mode 1, and the aid is passed as a string built by
     * concatenation.
     */
    public final void openEditorForTask(AttChatCourse attChatCourse, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", "" + attChatCourse.getAid());
        FragmentLauncher.startFragment(getContext(), EditorForTaskFragment.class, bundle);
    }

    // Flat position of a group or mission, counting each group row followed by its missions.
    public final int findPositionOf(Object target) {
        // Example: if group 0 has two missions and group 1 has one, the rows are 0 for group 0, 1
        // and 2 for its missions, 3 for group 1 and 4 for its mission. A target that is not found,
        // or is neither type, returns the total row count, here 5.
        int position = 0;
        int groupCount = missionDataList.size();
        MissionGroup targetGroup = null;
        Attachment targetAttachment = null;
        if (target instanceof MissionGroup) {
            targetGroup = (MissionGroup) target;
        } else if (target instanceof Attachment){
            targetAttachment = (Attachment) target;
        }
        for (int i = 0; i < groupCount; i++) {
            // Groups are matched by reference, so the target must be an object held in
            // missionDataList itself.
            if (targetGroup != null && targetGroup == missionDataList.get(i).getMissionGroup()) {
                return position;
            }
            position++;
            List<Attachment> list = missionDataList.get(i).getMissionList();
            // A group with a null mission list still takes up its own row.
            if (list == null) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                // Attachments are matched by aid, so an equal copy also matches.
                if (targetAttachment != null && StringUtils3.isEqual(
                        targetAttachment.getAtt_chat_course().getAid(),
                        list.get(j).getAtt_chat_course().getAid())) {
                    return position;
                }
                position++;
            }
        }
        return position;
    }

    public final void createMission() {
        // The shared list is put in the cache under "data" before the screen starts, so the editor
        // can read it; create mode uses position 0 and no group.
        TempObjectCache.getInstance().putObject("data", missionDataList);
        Intent intent = createEditMissionIntent(0, 0, null);
        getActivity().startActivity(intent);
    }

    public final void editMissionItem(Object targetItem) {
        TempObjectCache.getInstance().putObject("data", missionDataList);
        // Edit mode 1 passes the flat position of the target as computed by findPositionOf.
        Intent intent = createEditMissionIntent(1, findPositionOf(targetItem), null);
        getActivity().startActivity(intent);
    }

    public final void openGroupAttachmentEditor(MissionGroup missionGroup, Attachment attachment) {
        TempObjectCache.getInstance().putObject("data", missionDataList);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(attachment);
        // Mode 3 passes the target group in the intent and a one-element attachment list in the
        // cache under "attachments".
        TempObjectCache.getInstance().putObject("attachments", attachments);
        Intent intent = createEditMissionIntent(3, 0, missionGroup);
        getActivity().startActivity(intent);
    }

    /**
     * Every mode sends the course, the group (null except in mode 3), the position, and the fixed
     * values status 3 and type 0.
     */
    public final Intent createEditMissionIntent(int mode, int position, MissionGroup missionGroup) {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", mode);
        bundle.putParcelable("course", course);
        bundle.putParcelable("group", missionGroup);
        bundle.putInt("position", position);
        bundle.putInt("status", 3);
        bundle.putInt("type", 0);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public class MissionListCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader receives the Bundle that holds "apiUrl", and MissionListParser runs on
            // the loader's result in the background before onLoadFinished.
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the finished loader stops it from delivering the same result again later,
            // and leaves the next loadMissionList a clean start.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // On status 1 the list is replaced with the parsed groups and every group is expanded,
            // so all missions show without a tap.
            if (result.getStatus() == 1) {
                List<MissionListData> dataList = (List<MissionListData>) result.getData();
                missionDataList.clear();
                missionDataList.addAll(dataList);
                if (missionDataList != null) {
                    for (int i = 0; i < missionDataList.size(); i++) {
                        missionListView.getRefreshableView().expandGroup(i);
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            } else {
                // On any other status the reload view appears and the previous list contents stay
                // as they were.
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public class MissionListParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String data = result.getRawData();
            // An empty body, or a JSON error caught below, leaves the result without the status
            // and data set here, so onLoadFinished takes the failure branch unless the loader
            // already set status 1.
            if (!StringUtils3.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt yields 0 when "status" is missing, which onLoadFinished treats as
                    // failure.
                    int status = jsonObject.optInt("status");
                    // The "message" array holds the attachments and "taskList" holds the groups; a
                    // missing array is treated as empty.
                    JSONArray attachmentJSONArray = jsonObject.optJSONArray("message");
                    JSONArray jsonArray = jsonObject.optJSONArray("taskList");

                    List<Attachment> attachmentList = new ArrayList<Attachment>();
                    List<MissionGroup> groupList = new ArrayList<MissionGroup>();

                    if (attachmentJSONArray != null) {
                        attachmentList = AttachmentParser.parseAttachmentList(attachmentJSONArray.toString());
                    }

                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each group object is turned back into a string and mapped to
                            // MissionGroup with the shared Gson instance.
                            MissionGroup missionGroup = GsonHolder.gson().fromJson(object.toString(), MissionGroup.class);
                            groupList.add(missionGroup);
                        }
                    }

                    List<MissionListData> missionList = buildMissionList(attachmentList, groupList);

                    // The status and the built list are stored on the result that the loader
                    // passes to onLoadFinished.
                    result.setStatus(status);
                    result.setData(missionList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class DeleteAttachmentCallback implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * These positions are captured when the delete is requested and are used unchanged when
         * the response arrives.
         */
        public int groupPosition;
        public int childPosition;

        public DeleteAttachmentCallback(int groupPositon, int childPosition) {
            this.groupPosition = groupPositon;
            this.childPosition = childPosition;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new StatusMessageParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            // The row is removed only when the server returns status 1; on any other status the
            // list and the screen are left untouched.
            if (result.getStatus() == 1) {
                missionDataList.get(groupPosition).getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    public final void updateEmptyView() {
        // The empty view depends only on the number of groups, so groups that have no missions
        // still count as content.
        if (missionDataList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public class StatusMessageParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String data = result.getRawData();
            // Records the server's status and message so that DeleteAttachmentCallback can check
            // whether the delete succeeded.
            if (!StringUtils3.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "status" reads as 0, which DeleteAttachmentCallback treats as
                    // failure.
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");
                    result.setStatus(status);
                    result.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The Bundle must contain the course Parcelable under "course"; onCreateView reads it from
     * there.
     */
    public static CourseMissionFragment newInstance(Bundle data) {
        CourseMissionFragment fragment = new CourseMissionFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility change is reported to the tracing session before the framework handles
        // it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
