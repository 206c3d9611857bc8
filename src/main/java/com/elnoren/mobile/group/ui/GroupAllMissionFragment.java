/*
 * Shows one group's missions as an expandable list: each mission group is a parent row and its
 * child rows are the attachments whose course plan id matches that group's id. Each resume calls
 * loadMissionList, which starts a DataLoader; MissionListParser turns the JSON into
 * MissionListData entries on the background side and MissionListLoaderCallbacks refills
 * missionDataList in place, expands every group and refreshes the adapter. Deletion runs from a
 * confirmation dialog through deleteMission and AttachmentDeleteCallbacks, which removes the row
 * only after a status of 1. Each editor launch first stores missionDataList in TempObjectCache
 * under "data", so the editor screen can read the same list.
 */
package com.elnoren.mobile.group.ui;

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

import com.android.common.utils.CommonUtils;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.fanya.ui.EditMissionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.SlideExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import attachment2.AttachmentParser;
import app.api2.ApiUrls;
import app.content.GsonHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级查看任务管理页面
 */
@NBSInstrumented
public class GroupAllMissionFragment extends DefaultFragment implements MediaStoreQueries.MultipleUnitsTable {

    /**
     * The two loader ids differ, so a list load and a delete request can be pending at the same
     * time without replacing each other.
     */
    public static final int LOADER_MISSION_LIST = 33041; // 加载作业列表
    public static final int LOADER_DELETE_MISSION = 33042; // 删除任务
    /**
     * Set in onAttach and used to build the adapter, the delete dialog and the web viewer intent,
     * so those steps need the fragment to be attached.
     */
    public Context context;
    /**
     * Read from the "groupInfo" argument in onCreateView; its id goes into the list request URL
     * and the object itself is passed back to the editor in createEditIntent.
     */
    public Group group;
    public PullToRefreshExpandableListView listView;
    public View loadingView;
    public View reloadView;
    /**
     * This one list instance is handed to the adapter constructor and to TempObjectCache, and
     * loads refill it with clear and addAll instead of assigning a new list.
     */
    public ArrayList<MissionListData> missionDataList = new ArrayList<>();// 任务及其任务列表
    public MediaStoreQueries adapter;
    public TextView emptyView;
    /**
     * add自定义埋点 fragment
     **/
    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle is expected to carry a parcelable "groupInfo", since onCreateView reads the group
     * from that key.
     */
    public static GroupAllMissionFragment newInstance(Bundle bundle) {
        GroupAllMissionFragment fragment = new GroupAllMissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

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
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment", container);
        // With no container, nothing is inflated and initView does not run, so the group and view
        // fields stay unset.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment");
            return null;
        }
        // getArguments must be non-null here, which holds when the fragment is made through
        // newInstance.
        group = getArguments().getParcelable("groupInfo");
        View view = inflater.inflate(R.layout.group_mission_list, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment");
        return view;
    }

    /**
     * The attachment argument is not used; the editor opens at whatever row is first visible in
     * the list, and true is returned in every case.
     */
    @Override
    public boolean canEdit(Attachment attachment) {
        openMissionEditorAt(listView.getRefreshableView().getItemAtPosition(listView.getRefreshableView().getFirstVisiblePosition()));
        return true;
    }

    /**
     * Groups attachments under their mission group by comparing each group's id with the
     * attachment's course plan id, keeping both input orders. Attachments with no course object,
     * or whose plan id matches no group, are left out. Example: groups A (id 7) and B (id 9) with
     * attachments x (plan 7), y (plan 9) and z (plan 7) give A: [x, z] and B: [y]. Every group
     * gets an entry, even one with no attachments.
     */
    public final List<MissionListData> buildMissionListData(List<Attachment> attachmentList, List<MissionGroup> missionGroupList) {
        List<MissionListData> missionListDatas = new ArrayList<>();
        for (MissionGroup missionGroup : missionGroupList) {
            MissionListData missionListData = new MissionListData();
            missionListData.setMissionGroup(missionGroup);
            List<Attachment> attachments = new ArrayList<>();
            for (Attachment attachment : attachmentList) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null && StringUtils3.isEqual(missionGroup.getId(), attChatCourse.getPlanId())) {
                    attachments.add(attachment);
                }
            }
            missionListData.setMissionList(attachments);
            missionListDatas.add(missionListData);
        }
        return missionListDatas;
    }

    /**
     * The open slide menu is closed before anything else, even when no request follows.
     */
    public final void deleteMission(int groupPositon, int childPosition, Attachment attachment) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeSlide();
        // Destroying the old delete loader first makes initLoader create a new one with this
        // bundle instead of handing back the earlier loader and its result.
        getLoaderManager().destroyLoader(LOADER_DELETE_MISSION);
        Bundle bnd = new Bundle();
        // Only type 15 attachments send a delete request; for any other type nothing is removed.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            String url = String.format(ApiUrls.groupDelUrl(), attChatCourse.getAid(), 1);
            bnd.putString("apiUrl", url);
            // The group and child positions travel with the callbacks so the matching row can be
            // removed once the server confirms.
            getLoaderManager().initLoader(LOADER_DELETE_MISSION, bnd, new AttachmentDeleteCallbacks(groupPositon, childPosition));
        }
    }

    @Override
    public void onAttachmentClick(Attachment attachment) {
        openAttachment(attachment);
    }

    /**
     * Opens the editor in mode 0, scrolled to the flat position of the tapped group or attachment
     * as counted by findItemPosition.
     */
    public final void openMissionEditorAt(Object tag) {
        TempObjectCache cache = TempObjectCache.getInstance();
        cache.putObject("data", missionDataList);
        Intent intent = createEditIntent(0, findItemPosition(tag), null);
        getActivity().startActivity(intent);
    }

    /**
     * Same as openMissionEditorAt but always starts at position 0, used when a group header is
     * long-pressed.
     */
    public final void openMissionEditor() {
        TempObjectCache cache = TempObjectCache.getInstance();
        cache.putObject("data", missionDataList);
        Intent intent = createEditIntent(0, 0, null);
        getActivity().startActivity(intent);
    }

    @Override
    public void onMoveAttachment(MissionGroup missionGroup, Attachment attachment) {
        editMission(missionGroup, attachment);
    }

    /**
     * The old list loader is destroyed first so each call, including the reload button and every
     * resume, sends a new request.
     */
    public void loadMissionList() {
        getLoaderManager().destroyLoader(LOADER_MISSION_LIST);
        Bundle bnd = new Bundle();
        String url = ApiUrls.groupListUrl();
        // The URL template is filled with the group id, the current account's puid, an empty
        // string and three zeros.
        url = String.format(url, group.getId(), AccountManager.getInstance().getAccount()
                .getPuid(), "", 0, 0, 0);
        bnd.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_MISSION_LIST, bnd, new MissionListLoaderCallbacks());
    }

    /**
     * Counts rows as if every group were expanded: one row for each group header, then one for
     * each of its children. A group tag is matched by reference, an attachment tag by course aid.
     * Example with G0 holding two children and G1 one: tag G1 returns 3 (G0, its two children,
     * then G1), and the second child of G0 returns 2. A tag that matches nothing gives the total
     * row count.
     */
    public final int findItemPosition(Object tag) {
        int position = 0;
        MissionGroup missionGroup = null;
        Attachment attachment = null;
        if (tag instanceof MissionGroup) {
            missionGroup = (MissionGroup) tag;
        } else if (tag instanceof Attachment) {
            attachment = (Attachment) tag;
        }
        for (int i = 0; i < missionDataList.size(); i++) {
            if (missionGroup != null && missionGroup == missionDataList.get(i).getMissionGroup()) {
                return position;
            }
            position++;

            List<Attachment> missionList = missionDataList.get(i).getMissionList();
            if (missionList != null) {
                for (int j = 0; j < missionList.size(); j++) {
                    // When an attachment tag is given, it and each child in the list need a
                    // non-null course object, since their aids are read directly.
                    if (attachment != null && StringUtils3.isEqual(attachment.getAtt_chat_course().getAid(), missionList.get(j).getAtt_chat_course().getAid())) {
                        return position;
                    }
                    position++;
                }
            }
        }
        return position;
    }

    /**
     * editMode is 0 to open at a row position and 3 to edit a single attachment with its group;
     * status 0 and type 1 are always sent, and missionGroup may be null.
     */
    public final Intent createEditIntent(int editMode, int position, MissionGroup missionGroup) {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("position", position);
        bundle.putInt("status", 0);
        bundle.putInt("type", 1);
        bundle.putParcelable("group", missionGroup);

        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Besides the full list, the one attachment being moved is stored under "attachments" as a
     * single-element list, and the editor opens in mode 3 with that mission group.
     */
    public final void editMission(MissionGroup missionGroup, Attachment att) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeSlide();
        TempObjectCache cache = TempObjectCache.getInstance();
        cache.putObject("data", missionDataList);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(att);
        cache.putObject("attachments", attachments);
        Intent intent = createEditIntent(3, 0, missionGroup);
        getActivity().startActivity(intent);
    }

    /**
     * Only type 15 attachments react to a tap: active type 35 opens the task editor and any other
     * active type opens the course URL in the web viewer with client tool mode 2.
     */
    public final void openAttachment(Attachment att) {
        if (att.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = att.getAtt_chat_course();
            if (attChatCourse.getActiveType() == 35) {
                openTaskEditor(attChatCourse);
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(attChatCourse.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * The aid is stored as a string by concatenation, and the intent is started through
     * startFragment rather than startActivity.
     */
    public final void openTaskEditor(AttChatCourse attChatCourse) {
        Intent intent = new Intent(getActivity(), EditorForTaskFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", 0);
        bundle.putString("aid", "" + attChatCourse.getAid());
        intent.putExtras(bundle);
        startFragment(intent);
    }

    /**
     * Called after every change to missionDataList so the empty message matches the data.
     */
    public final void updateEmptyView() {
        if (missionDataList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before any load finishes, because the loader callbacks use listView, adapter,
     * loadingView, reloadView and emptyView.
     */
    public final void initView(View view) {
        listView = (PullToRefreshExpandableListView) view.findViewById(R.id.lvMission);
        // Removing the group indicator hides the default expand arrow on group rows.
        listView.getRefreshableView().setGroupIndicator(null);
        adapter = new MediaStoreQueries(missionDataList, context, 3);
        adapter.setListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        listView.getRefreshableView().setOnChildClickListener(onChildClickListener);
        listView.getRefreshableView().setAdapter(adapter);
        // Pull-to-refresh is turned off; reloading happens on resume or through the reload view.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        ((SlideExpandableListView) listView.getRefreshableView()).setMode(SlideExpandableListView.MODE_RIGHT);
        loadingView = view.findViewById(R.id.viewLoading);
        // The loading view stays visible until the first list response arrives, whatever its
        // status.
        loadingView.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadMissionList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.showEmpty);
    }

    @Override
    public void onAttachmentUpdated(Attachment attachment) {
    }

    /**
     * Asks for confirmation first; only the positive button calls deleteMission, with the
     * positions captured from this call.
     */
    @Override
    public void onDeleteAttachment(final int groupPosition, final int childPosition, final Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.addMessage("确定删除此任务？")
                .setPositiveButton(com.gartetor.R.string.dialog_confirm_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMission(groupPosition, childPosition, attachment);
                            }
                        })
                .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment");
        super.onResume();
        // The list is fetched on every resume, so changes made in the editor show up when the user
        // returns.
        loadMissionList();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.group.ui.GroupAllMissionFragment");
    }

    @Override
    public void onCloneAttachment(int groupPosition, int childPosition, Attachment attachment) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStatusClick(Attachment attachment) {
    }

    public ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // A tap that comes too soon after the previous one is not handled and returns false.
            if (CommonUtils.isFastClick()) {
                return false;
            }
            Attachment attachment = (Attachment) adapter.getChild(groupPosition, childPosition);
            openAttachment(attachment);
            return true;
        }
    };

    public AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The flat position is turned into a packed group/child position so a header row can
            // be told apart from a child row.
            long packatePostion = listView.getRefreshableView().getExpandableListPosition(position);
            int itemType = ExpandableListView.getPackedPositionType(packatePostion);
            int groupPosition;
            int childPosition;
            switch (itemType) {
                case ExpandableListView.PACKED_POSITION_TYPE_NULL:
                    break;
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    groupPosition = ExpandableListView.getPackedPositionGroup(packatePostion);
                    childPosition = ExpandableListView.getPackedPositionChild(packatePostion);
                    // For a child row the adapter item (an attachment) becomes the tag that
                    // findItemPosition looks up.
                    Object tag = listView.getRefreshableView().getItemAtPosition(position);
                    openMissionEditorAt(tag);
                    break;
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    groupPosition = ExpandableListView.getPackedPositionGroup(packatePostion);
                    openMissionEditor();
                    break;
            }
            // Returning true reports the long click as consumed.
            return true;
        }
    };


    /**
     * Runs on the loader's background side and copies the response's status and message onto the
     * result. optInt gives 0 for a missing status, which the delete callback does not treat as
     * success; empty or malformed data leaves the result as it was.
     */
    public class ResultStatusParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String rawData = result.getRawData();
            if (!StringUtils3.isEmpty(rawData)) {
                try {
                    JSONObject jsonObject = new JSONObject(rawData);
                    final int status = jsonObject.optInt("status");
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
     * Holds the row positions of the attachment being deleted; they must still index
     * missionDataList when the response arrives.
     */
    public class AttachmentDeleteCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public int groupPosition;
        public int childPosition;

        public AttachmentDeleteCallbacks(int groupPositon, int childPosition) {
            this.groupPosition = groupPositon;
            this.childPosition = childPosition;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new ResultStatusParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the finished loader keeps LoaderManager from delivering this result again
            // on a later restart.
            getLoaderManager().destroyLoader(loader.getId());
            // The row is removed locally only when the server reports status 1; on any other
            // status the list is left unchanged.
            if (data.getStatus() == 1) {
                MissionListData missionListData = missionDataList.get(groupPosition);
                missionListData.getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Receives the parsed mission list and updates the views, hiding the loading view whatever the
     * outcome.
     */
    public class MissionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // The loader is destroyed once its result is used, so a configuration change does not
            // deliver the same list again.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);

            int status = data.getStatus();
            if (status == 1) {
                List<MissionListData> missionListDatas = (List<MissionListData>) data.getData();
                // The list is cleared and refilled in place, so the instance given to the adapter
                // and the cache stays the same.
                missionDataList.clear();
                missionDataList.addAll(missionListDatas);
                if (missionDataList != null) {
                    for (int i = 0; i < missionDataList.size(); i++) {
                        // Each group is expanded, so every attachment row shows without a tap.
                        listView.getRefreshableView().expandGroup(i);
                    }
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                }
            } else {
                // Any status other than 1 leaves the old rows in place and shows the reload view,
                // whose click calls loadMissionList again.
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Parses the list response on the background side: the "message" array holds the attachments
     * and the "taskList" array holds the mission groups, which are joined by buildMissionListData.
     * A missing array becomes an empty list, so status 1 can come with an empty result.
     */
    public class MissionListParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String rawData = result.getRawData();
            if (!StringUtils3.isEmpty(rawData)) {
                try {
                    JSONObject jsonObject = new JSONObject(rawData);
                    int status = jsonObject.optInt("status");
                    JSONArray acArray = jsonObject.optJSONArray("message");
                    JSONArray taskArray = jsonObject.optJSONArray("taskList");

                    ArrayList<Attachment> attList = new ArrayList<Attachment>();
                    List<MissionGroup> missionGroupList = new ArrayList<MissionGroup>();
                    if (acArray != null) {
                        attList = AttachmentParser.parseAttachmentList(acArray.toString());
                    }
                    if (taskArray != null) {
                        for (int i = 0; i < taskArray.length(); i++) {
                            JSONObject taskObject = taskArray.getJSONObject(i);
                            // Each task entry is read as a JSON object and mapped to a
                            // MissionGroup with the shared Gson instance; a non-object element
                            // throws JSONException.
                            MissionGroup missionGroup = GsonHolder.gson().fromJson(taskObject.toString(), MissionGroup.class);
                            missionGroupList.add(missionGroup);
                        }
                    }
                    List<MissionListData> missionListDatas = buildMissionListData(attList, missionGroupList);

                    // Status and data are set only after parsing fully succeeds; after a
                    // JSONException neither is set on the result.
                    result.setStatus(status);
                    result.setData(missionListDatas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
