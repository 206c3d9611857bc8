/*
 * Shows one status tab of a class's missions as an expandable list of mission groups, and handles
 * the item actions raised by the list's adapter. A list load sends the stored code for this status
 * and parses the reply in the background into groups of attachments, matched by plan id. On the UI
 * thread the fragment then replaces or extends the shared groups list, expands every group and
 * refreshes the empty view. Start or end requests, deletes, sync and single-item detail refreshes
 * each run through their own loader id and completion parser. After a success the fragment reloads
 * the list or patches it, and asks the hosting ClassMissionActivity to switch tabs or reload
 * counts.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api2.ApiUrls;
import app.content.GsonHolder;
import attachment2.AttachmentParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's MissionItemListener, so taps, status buttons, deletes, clones and group
 * moves on list rows all end up in the methods below. The NBS annotation and the trace calls in
 * the lifecycle methods only wrap the normal fragment callbacks for performance tracing.
 */
@NBSInstrumented
public class ClassMissionFragment extends BaseFragment implements MissionExpandableAdapter.MissionItemListener {
    /**
     * Each kind of request has its own loader id. Every load method destroys its id before
     * initLoader, because initLoader would otherwise reuse an existing loader with that id instead
     * of running the new URL.
     */
    public static final int LOADER_SYNC_ID = 33044;
    public static final int LOADER_DETAIL_ID = 33045;
    /**
     * Request codes for EditMissionActivity. Create and edit results reload the list, and a view
     * result shows the pull-to-refresh state.
     */
    public static final int REQUEST_CREATE_MISSION = 37137;
    public static final int REQUEST_EDIT_MISSION = 37138;
    public static final int REQUEST_VIEW_MISSION = 37139;

    /**
     * Status of the missions this tab lists, read from the "status" argument. It chooses the code
     * slot used by saveCode and codeForStatus, and status + 1 is sent as the new status when a
     * mission is started or ended.
     */
    public int status;
    /**
     * Index from the arguments. The list loads on view creation only when it equals status.
     */
    public int index;
    public Clazz clazz;
    public Course course;
    /**
     * Hosting activity, stored in onAttach. Used as the Context for loaders, dialogs and launched
     * screens.
     */
    public Context context;
    public MissionExpandableAdapter adapter;
    public PullToRefreshExpandableListView listView;
    public View loadingView;
    public View reloadView;
    public TextView emptyView;
    /**
     * Attachment of the most recent start/end request. DetailCompleteListener reads and mutates it
     * on the loader's background thread, and AttachmentLoaderCallbacks reads it again to build the
     * chat message.
     */
    public Attachment pendingAttachment;

    /**
     * One server code per status slot: 0 maps to startCode, 1 to middleCode, and any other value
     * to endCode. They start empty, so the first list request for a slot sends an empty code.
     */
    public String startCode = "", middleCode = "", endCode = "";
    public static final int LOADER_DELETE_ID = 33042;
    public static final int LOADER_ENTER_ID = 33043;
    /**
     * Loader id for the mission list. It is kept in an instance field while the other ids are
     * constants.
     */
    public int listLoaderId = 33041;

    /**
     * The same list object is handed to the adapter in initView. Any clear, add or remove followed
     * by notifyDataSetChanged is what the user sees.
     */
    public ArrayList<MissionListData> groups = new ArrayList<>();
    /**
     * Updated by sync results and overwritten from the activity's isMissionEnabled in
     * refreshEmptyState and onCreateView. Together with status 0, it selects the highlighted empty
     * message.
     */
    public boolean syncFailed = false;

    /**
     * Static, so it is shared by every instance of this fragment in the process. It holds the aids
     * with a start/end request in flight, which blocks a second request for the same aid. An aid
     * leaves the set on a failed request, and the whole set is cleared when any list load
     * finishes.
     */
    public static Set<String> submittingAids = new HashSet<>();
    /**
     * Aids of items opened from the list. onResume fetches a fresh copy of the first one through
     * loadDetail.
     */
    public List<String> pendingAids = new ArrayList<>();
    public NBSTraceUnit _nbs_trace;

    /**
     * Pull-to-refresh does not reload this list directly. It asks ClassMissionActivity to reload
     * its mission counts, and does nothing when hosted by any other activity.
     */
    public PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            if (getActivity() instanceof ClassMissionActivity) {
                ((ClassMissionActivity) getActivity()).loadMissionCounts(true);
            }
        }

    };

    /**
     * Expects "clazz" and "course" Parcelables and "status" and "index" ints in args. onCreateView
     * reads them without null checks.
     */
    public static ClassMissionFragment newInstance(Bundle args) {
        ClassMissionFragment fragment = new ClassMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after clazz, course, status and context are set, because the adapter is built with
     * status and context.
     */
    public final void initView(View rootView) {
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lvMission);
        // A null group indicator removes the default expand arrow from group headers.
        listView.getRefreshableView().setGroupIndicator(null);
        listView.setOnRefreshListener(refreshListener);
        // Only the top edge can be pulled, so refresh is the only pull gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the flat row position into a packed value so group headers and children
                // can be told apart.
                long pos = listView.getRefreshableView().getExpandableListPosition(position);
                int itemType = ExpandableListView.getPackedPositionType(pos);
                int groupPosition;
                int childPosition;
                switch (itemType) {
                    case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                        groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        childPosition = ExpandableListView.getPackedPositionChild(pos);
                        break;
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                        // Long-pressing a group header opens the editor for a new mission in edit
                        // mode 0.
                        openNewMissionEditor();
                        break;
                    case ExpandableListView.PACKED_POSITION_TYPE_NULL:
                    default:
                        break;
                }

                // Returning false leaves the long-press unconsumed, so other handlers still
                // receive it.
                return false;
            }
        });
        // Passing groups by reference keeps the adapter and this fragment working on one list.
        adapter = new MissionExpandableAdapter(groups, context, status);
        adapter.setItemListener(this);
        listView.getRefreshableView().setAdapter(adapter);

        loadingView = rootView.findViewById(R.id.viewLoading);
        // The loading view is visible from the start and is hidden when the first list or sync
        // result arrives.
        loadingView.setVisibility(View.VISIBLE);
        reloadView = rootView.findViewById(R.id.viewReload);
        // The reload view appears after a failed list load, and tapping it retries the same
        // request.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMissionList();
            }
        });
        emptyView = (TextView) rootView.findViewById(R.id.showEmpty);
    }

    /**
     * True when the first group holds exactly one mission. A null mission list counts as false.
     */
    public final boolean isSingleMissionGroup() {
        if (groups.get(0).getMissionList() != null && groups.get(0).getMissionList().size() == 1)
            return true;
        return false;
    }

    /**
     * Stores the code under its slot; for example, saveCode("x", 2) sets endCode to "x", and so
     * does any status other than 0 or 1.
     */
    public final void saveCode(String mCode, int status) {
        if (status == 0) {
            startCode = mCode;
        } else if (status == 1) {
            middleCode = mCode;
        } else {
            endCode = mCode;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful create or edit changes the server data, so the whole list is fetched again.
        if (requestCode == REQUEST_CREATE_MISSION || requestCode == REQUEST_EDIT_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                loadMissionList();
            }
        } else if (requestCode == REQUEST_VIEW_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                // Puts the list into its refreshing state and clears syncFailed after a mission is
                // viewed and returns OK.
                listView.setRefreshing();
                syncFailed = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the current groups to the editor through TempObjectCache under "data" instead of
     * intent extras, and starts the editor from the activity with the edit request code.
     */
    public final void openNewMissionEditor() {
        TempObjectCache.getInstance().putObject("data", groups);
        Intent intent = buildEditorIntent(0, 0, null);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    /**
     * Opens the editor in mode 1 at groupPosition. Callers pass a flattened index from positionOf,
     * not a group index.
     */
    public void openMissionEditor(int groupPosition) {
        Bundle bundle = new Bundle();
        TempObjectCache.getInstance().putObject("data", groups);
        Intent intent = buildEditorIntent(1, groupPosition, null);
        // The bundle is empty, so the extras come only from buildEditorIntent.
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, REQUEST_VIEW_MISSION);

    }

    /**
     * Moves a mission by opening the editor in mode 3 for the target group. The single attachment
     * goes through TempObjectCache under "attachments" next to the groups under "data".
     */
    public final void addMissionToGroup(MissionGroup group, Attachment att) {
        TempObjectCache.getInstance().putObject("data", groups);
        ArrayList<Attachment> attList = new ArrayList<Attachment>();
        attList.add(att);
        TempObjectCache.getInstance().putObject("attachments", attList);
        Intent intent = buildEditorIntent(3, 0, group);
        getActivity().startActivityForResult(intent, REQUEST_CREATE_MISSION);

    }

    /**
     * Every editor launch carries the course, the class, the mode, the position and an optional
     * group. The status and type extras are always 0 here, whatever this tab's status is.
     */
    public final Intent buildEditorIntent(int editMode, int position, MissionGroup group) {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", editMode);
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", clazz);
        bundle.putInt("position", position);
        bundle.putParcelable("group", group);
        bundle.putInt("status", 0);
        bundle.putInt("type", 0);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Position of a group header or mission in the flattened list of groups and their missions.
     */
    public final int positionOf(Object o) {
        // Returns the flattened index. For example, with groups [G0: a, b] and [G1: c], G0 is at
        // 0, a at 1, b at 2, G1 at 3 and c at 4. A missing object, or one that is neither a group
        // nor an attachment, returns the total row count, which is 5 here.
        MissionGroup group = null;
        Attachment attachment = null;
        if (o instanceof MissionGroup) {
            group = (MissionGroup) o;
        } else if (o instanceof Attachment) {
            attachment = (Attachment) o;
        }
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            // Groups are matched by reference, so an equal copy of a MissionGroup is not found.
            if (group != null && group == groups.get(i).getMissionGroup()) {
                return count;
            }
            count++;
            List<Attachment> subs = groups.get(i).getMissionList();
            if (subs == null) {
                continue;
            }
            for (int j = 0; j < subs.size(); j++) {
                // Attachments are matched by aid, so a copy with the same aid finds the row.
                if (attachment != null && StringUtils3.isEqual(attachment.getAtt_chat_course().getAid(),
                        subs.get(j).getAtt_chat_course().getAid())) {
                    return count;
                }
                count++;
            }
        }
        return count;
    }

    /**
     * Same slot mapping as saveCode. Status 0 reads startCode, 1 reads middleCode, and anything
     * else reads endCode.
     */
    public final String codeForStatus(int status) {
        if (status == 0) {
            return startCode;
        } else if (status == 1) {
            return middleCode;
        } else {
            return endCode;
        }
    }


    /**
     * Does nothing once the fragment is detached, because getLoaderManager and the views need an
     * attached fragment.
     */
    public void loadMissionList() {
        if (!isAdded()) {
            return;
        }
        // Drops any earlier list loader so initLoader starts a fresh request instead of handing
        // back the old result.
        getLoaderManager().destroyLoader(listLoaderId);

        Bundle args = new Bundle();

        // The request carries course, class, user puid, this tab's status, the code saved for that
        // status and the user's course role.
        String dataUrl = ApiUrls.taskListUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), status, 0, codeForStatus(status), course.role);
        args.putString("apiUrl", dataUrl);
        getLoaderManager().initLoader(listLoaderId, args, new MissionListLoaderCallbacks());
    }

    /**
     * Reads "cresult" from the raw reply. When it is 1, it stores the reply's "mcode" for the
     * current status so the next list request sends it. A reply that is not JSON leaves the result
     * at -1, and a missing field gives 0.
     */
    public final int parseResultCode(Result result) {
        int returnType = -1;
        String strData = result.getRawData();
        try {
            JSONObject object = new JSONObject(strData);
            returnType = object.optInt("cresult");
            String mCode;
            if (returnType == 1) {
                mCode = object.optString("mcode");
                saveCode(mCode, status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnType;
    }

    /**
     * Moving a mission to another group is done through the editor in mode 3, not a direct
     * request.
     */
    @Override
    public void onGroupMove(MissionGroup group, Attachment att) {
        addMissionToGroup(group, att);
    }

    /**
     * Asks for confirmation first. Only the delete button runs deleteMission, and cancel just
     * closes the dialog.
     */
    @Override
    public void onDelete(final int groupPosition, final int childPosition, final Attachment attachment) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.addMessage(R.string.activity_delete_message).setPositiveButton(
                com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMission(groupPosition, childPosition, attachment);
                    }
                }).setNegativeButton(
                com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }


    /**
     * Only attachments of type 15 send a delete request; any other type does nothing. The
     * positions travel with the callbacks so the row can be removed locally after success.
     */
    public final void deleteMission(int groupPositon, int childPosition, Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_DELETE_ID);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            // The delete URL template is filled with the mission aid and the fixed value 1.
            String dataUrl = String.format(ApiUrls.setTaskDelUrl(), course.getAid(), 1);
            args.putString("apiUrl", dataUrl);
            getLoaderManager().initLoader(LOADER_DELETE_ID, args, new DeleteLoaderCallbacks(groupPositon, childPosition));
        }
    }

    /**
     * Cloning reuses the editor flow: on the status-0 tab it opens the editor at the attachment's
     * flattened position.
     */
    @Override
    public void onClone(int groupPosition, int childPosition, Attachment att) {
        openMissionOfAttachment(att, childPosition);
    }

    /**
     * Does nothing on any tab other than status 0. childPosition is not used; the position comes
     * from positionOf.
     */
    public final void openMissionOfAttachment(Attachment att, int childPosition) {
        if (status == 0) {
            openMissionEditor(positionOf(att));
        }
    }

    /**
     * Transfer has no behaviour in this fragment.
     */
    @Override
    public void onTransfer(Attachment att) {

    }

    @Override
    public void onItemClick(Attachment attachment) {
        handleAttachmentClick(attachment);
    }

    /**
     * Returning false leaves long presses on mission rows unhandled here.
     */
    @Override
    public boolean onItemLongClick2(Attachment attachment) {
        return false;
    }

    /**
     * Handles the start/end button, and only for attachments of type 15.
     */
    @Override
    public void onStatusClick(final Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            // On the status-0 tab, HTML missions skip the confirmation and the server request and
            // open their URL in the web viewer instead.
            if (course.getIshtml() == 1 && status == 0) {
                int activeType = course.getActiveType();
                String url = course.getUrl();
                // activeType 27 missions get "&startflag=1" appended, here and again in
                // startAttachment.
                if (activeType == 27) {
                    url = url + "&startflag=1";
                }

                WebViewerParams params = new WebViewerParams();
                params.setUrl(url);
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                return;
            }
            // While a request for this aid is in flight, tapping again only shows a toast, so no
            // duplicate request is sent.
            if (submittingAids.contains(course.getAid())) {
                CxToast.makeText(getActivity(), "正在提交...").show();
                return;
            }
            String dialogTitle;
            // On the status-0 tab the prompt is the start confirmation followed by the mission's
            // time; on other tabs it is the end confirmation.
            if (status == 0) {
                dialogTitle = "确认开始此活动？" + "\n" + course.getTimeLongch();
            } else {
                dialogTitle = "确认结束此活动？";
            }
            CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.addMessage(dialogTitle).setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startAttachment(attachment);
                }
            }).setNegativeButton(
                    com.gartetor.R.string.dialog_cancel_button, null);
            dialog.show();
        }
    }

    /**
     * 开始、结束活动
     */
    public final void startAttachment(final Attachment attachment) {
        // Destroys any earlier enter loader first, so the new URL is the one requested.
        getLoaderManager().destroyLoader(LOADER_ENTER_ID);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            // Stored before the null check, so pendingAttachment changes even when no request is
            // sent.
            pendingAttachment = attachment;

            AttChatCourse course = attachment.getAtt_chat_course();
            // Without a course there is nothing to send, and the aid is never added to
            // submittingAids.
            if (course == null) {
                return;
            }
            // Marks the aid as in flight. AttachmentLoaderCallbacks removes it on failure, and the
            // next list load clears the set on success.
            submittingAids.add(course.getAid());
            String url = course.getUrl();
            if (course.getActiveType() == 27) {
                url = url + "&startflag=1";
            }
            try {
                String dataUrl;
                // The mission URL and type title are URL-encoded because they are placed inside
                // the query string of the status URL.
                url = URLEncoder.encode(url, "utf-8");
                String title = URLEncoder.encode(course.getTypeTitle(), "utf-8");
                // The template takes, in order, aid, class id, the next status, user puid, encoded
                // title, encoded URL and course id. For example, a tap on the status-0 tab sends
                // 1.
                dataUrl = String.format(ApiUrls.setTaskStatusUrl(), course.getAid(), clazz.id, status + 1, AccountManager.getInstance().getAccount().getPuid(), title, url, this.course.id);

                args.putString("apiUrl", dataUrl);
                getLoaderManager().initLoader(LOADER_ENTER_ID, args, new AttachmentLoaderCallbacks(course));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a mission of type 15 in the screen that matches its activeType and this tab's status.
     * Any combination not matched below falls through to the web viewer at the end.
     */
    public final void handleAttachmentClick(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            String aid = course.getAid();
            // Queues the aid so onResume refreshes this item after the user returns. The aid "0"
            // and the status-2 tab are not queued.
            if (!"0".equals(aid) && status != 2) {
                pendingAids.add(aid);
            }
            // On the status-0 tab, activeType 35 opens the task editor fragment instead of a page.
            if (course.getActiveType() == 35 && status == 0) {
                openEditorForTask(course, 0);
            } else if (course.getActiveType() == 17 && status != 0) {//直播
                String jsonData = course.getExtraInfo();
                // The live state comes from the "status" field of extraInfo. If extraInfo is not
                // valid JSON, type stays 0 and the replay branches below are taken.
                int type = 0;
                try {
                    JSONObject object = new JSONObject(jsonData);
                    type = object.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description is serialized with Gson and parsed again below. If the
                // description is null, the text is "null", the JSONObject constructor throws, and
                // the catch ends the click.
                String liveData = GsonHolder.gson().toJson(course.getDescription());
                // States 1 and 3 go to live playback; every other state is handled as a replay or
                // shown as not supported for replay.
                if (type == 1 || type == 3) {
                    // When a floating live view is already showing, the float view is reused
                    // instead of opening a new player. Live type 1 is the only case that can
                    // rebind; any other type only shows a status toast.
                    if (LiveRoomState.isFloatViewLive()) {
                        if (LiveRoomState.getCurrentLiveType() == 1) {
                            LiveParams liveParams = course.getLiveParams(LiveParams.class);
                            if (null == liveParams) {
                                return;
                            }
                            // If the floating view already plays this same stream, a dialog tells
                            // the user so instead of binding again.
                            if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                                CustomerDialog dialog = new CustomerDialog(getContext());
                                dialog.setTitleText("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                // Binding failures are logged under "live_tag" and otherwise
                                // ignored.
                                try {
                                    LivePlayer2.getInstance().getFloatView().bind(liveParams, course.getSubTitle());
                                } catch (LiveException e) {
                                    LogFacade.createWriter().e("live_tag", null, e);
                                }
                            }

                        } else {
                            LiveRoomState.showLiveStatusToast(context);
                        }
                    } else {
                        try {
                            // Without a floating view, a LiveParams with isYunShi equal to 1
                            // starts the RkLive launcher. Any other value goes to
                            // LiveLauncher.playLive with the raw JSON text.
                            JSONObject jsonObject = new JSONObject(liveData);
                            LiveParams params = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                RkLiveLauncher.launchLive(context, params, course.getSubTitle());
                            } else {
                                LiveLauncher.playLive(context, liveData, course.getSubTitle());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (course.getIfReview() == 1) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("此直播不支持回看").setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Replay path: the same launcher choice as the live path, but the non-RkLive
                    // case calls playReplay. A floating live view blocks replay with a toast.
                    if (LiveRoomState.isFloatViewLive()) {
                        LiveRoomState.showLiveStatusToast(context);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(liveData);
                            LiveParams params = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                RkLiveLauncher.launchLive(context, params, course.getSubTitle());
                            } else {
                                LiveLauncher.playReplay(context, liveData, course.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (course.getActiveType() == 5 &&
                    status != 0) {//小组
                // activeType 5 on a non-zero tab opens the topic screen using "topicId" and
                // "groupId" from extraInfo. An empty extraInfo does nothing.
                try {
                    String jsonData = course.getExtraInfo();
                    if (!StringUtils3.isEmpty(jsonData)) {
                        JSONObject object = new JSONObject(jsonData);
                        String topicId = object.optString("topicId");
                        String groupId = object.optString("groupId");
                        if (StringUtils3.isBlank(topicId) && StringUtils3.isBlank(groupId)) {
                            CxToast.makeText(getActivity(), "小组id不能为空").show();
                            return;
                        }
                        // This check passes when only one of the two ids is blank. A blank or
                        // non-numeric topicId then makes `Integer.valueOf` throw
                        // NumberFormatException, which is caught below and shows the same toast.
                        TopicBodyFragment.launchTopicBody(context, groupId, "", "", Integer.valueOf(topicId).intValue());
                    }
                } catch (NumberFormatException e) {
                    CxToast.makeText(getActivity(), "小组id不能为空").show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (course.getActiveType() == 27 && status == 1) {
                // activeType 27 on the status-1 tab links the fragment's course into clazz before
                // opening the class.
                clazz.course = this.course;
                MoocActionManager.getInstance().openClazz(context, clazz, true);
            } else if (course.getActiveType() == 31 && status != 0) {
                try {
                    clazz.course = this.course;
                    String jsonData = course.getExtraInfo();
                    if (!StringUtils3.isEmpty(jsonData)) {
                        JSONObject object = new JSONObject(jsonData);
                        String knowledgeId = object.optString("zjid");
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Every other combination opens the mission URL in the web viewer with client tool
                // mode 2.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(course.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the task editor fragment in mode 1 for this aid. The aid is concatenated with "" so
     * the extra is always a String.
     */
    public final void openEditorForTask(AttChatCourse course, int from) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("aid", "" + course.getAid());
        FragmentLauncher.startFragment(getContext(), EditorForTaskFragment.class, bundle);
    }


    /**
     * Fetches only the first queued aid. applyDetailResult then clears the whole queue, so older
     * aids queued together with it are not fetched.
     */
    public final void loadDetail() {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_DETAIL_ID);
        Bundle args = new Bundle();
        // Requires pendingAids to be non-empty; onResume checks this before calling.
        String dataUrl = ApiUrls.activeDataUrl(pendingAids.get(0));
        args.putString("apiUrl", dataUrl);
        getLoaderManager().initLoader(LOADER_DETAIL_ID, args, new ResultLoaderCallbacks());
    }

    /**
     * ResultLoaderCallbacks serves both the sync and the detail loaders, so the loader id decides
     * which handler applies the result. Any other id is ignored.
     */
    public final void dispatchResult(int id, Result result) {
        switch (id) {
            case LOADER_SYNC_ID:
                applySyncResult(result);
                break;
            case LOADER_DETAIL_ID:
                applyDetailResult(result);
                break;
        }
    }

    /**
     * Clears the queue whatever the outcome. On success it replaces the course of every row whose
     * aid matches the server copy, then redraws.
     */
    public final void applyDetailResult(Result result) {
        pendingAids.clear();
        if (result.getStatus() == 1) {
            AttChatCourse cloudCourse = (AttChatCourse) result.getData();
            for (MissionListData group : groups) {
                if (group == null) {
                    continue;
                }
                // The inner break stops at the first match in each group, but the outer loop still
                // visits every group.
                for (Attachment attachment : group.getMissionList()) {
                    AttChatCourse localCourse = attachment.getAtt_chat_course();
                    if (StringUtils3.isEqual(cloudCourse.getAid(), localCourse.getAid())) {
                        attachment.setAtt_chat_course(cloudCourse);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a server-side sync for this course, user and class, and shows the loading view until
     * ResultLoaderCallbacks hides it.
     */
    public final void loadAttachmentList() {
        getLoaderManager().destroyLoader(LOADER_SYNC_ID);
        Bundle args = new Bundle();
        String dataUrl = ApiUrls.asyncLibDataUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id);
        args.putString("apiUrl", dataUrl);
        getLoaderManager().initLoader(LOADER_SYNC_ID, args, new ResultLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A successful sync refreshes through refreshListener, which reloads the activity's mission
     * counts. A failure shows a toast and sets syncFailed to true.
     */
    public final void applySyncResult(Result result) {
        if (result.getStatus() == 1) {
            syncFailed = false;
            refreshListener.onRefresh(listView);
        } else {
            CxToast.makeText(getActivity(), "同步数据出错").show();
            syncFailed = true;
        }
    }

    /**
     * Builds one entry per group, in groupList order, holding the attachments whose course planId
     * equals the group id. For example, groups g1 and g2 with attachments a(g1), b(g3) and c(g1)
     * give [g1: a, c] and [g2: empty]. b is left out, and so is any attachment without a course.
     */
    public final List<MissionListData> buildMissionGroups(List<Attachment> attachmentList, List<MissionGroup> groupList) {
        List<MissionListData> result = new ArrayList<>();
        for (MissionGroup group : groupList) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> missionList = new ArrayList<>();
            for (Attachment attachment : attachmentList) {
                AttChatCourse course = attachment.getAtt_chat_course();
                if (course != null && StringUtils3.isEqual(group.getId(), course.getPlanId())) {
                    missionList.add(attachment);
                }
            }
            data.setMissionList(missionList);
            result.add(data);
        }
        return result;
    }

    /**
     * Opened from the empty view; shows the course's activity sync page in the web viewer with
     * client tool and toolbar type 0.
     */
    public final void openCourseWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.asyncActivePageUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    /**
     * Chooses between the clickable no-activity message and the plain empty text, and shows the
     * empty view only when no group has a mission.
     */
    public final void refreshEmptyState() {
        if (getActivity() instanceof ClassMissionActivity) {
            // The activity's isMissionEnabled flag replaces syncFailed here, whatever the last
            // sync result was.
            syncFailed = ((ClassMissionActivity) getActivity()).isMissionEnabled();
        }
        if (status == 0 && syncFailed) {
            emptyView.setVisibility(View.VISIBLE);
            String commitString = getString(R.string.course_no_activity_tag1);
            String title = getString(R.string.course_no_activity_tag2);
            // The tag2 string must occur inside tag1, because its index and length bound the
            // colored span.
            int startIndex = commitString.indexOf(title);
            SpannableStringBuilder ssb = new SpannableStringBuilder(commitString);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0099FF"));
            ssb.setSpan(span, startIndex, startIndex + title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(ssb);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCourseWebPage();
                }
            });
        } else {
            emptyView.setText(R.string.course_no_activity);
            // Counts groups with at least one mission. For example, lists [], null and [a] give
            // count 1, so the empty view is hidden. An empty groups list always shows it.
            if (!groups.isEmpty()) {
                int count = 0;
                List<Attachment> missionList;
                for (MissionListData data : groups) {
                    missionList = data.getMissionList();
                    if (missionList == null) {
                        continue;
                    }
                    if (missionList.size() > 0) {
                        count++;
                    }
                }
                if (count > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * The activity is kept as context for the lifetime of this instance.
     */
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
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassMissionFragment", container);
        // With no container the fragment has no view: nothing is read, inflated or loaded.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
            return null;
        }
        Bundle args = getArguments();
        clazz = (Clazz) args.getParcelable("clazz");
        course = (Course) args.getParcelable("course");
        status = args.getInt("status");
        index = args.getInt("index");
        View rootView = inflater.inflate(R.layout.class_mission_list, container, false);
        initView(rootView);
        if (getActivity() instanceof ClassMissionActivity) {
            syncFailed = ((ClassMissionActivity) getActivity()).isMissionEnabled();
        }
        // Only the fragment whose status equals the index argument loads at once. Other tabs wait
        // for loadMissionList to be called later, for example from the reload view or after an
        // editor returns.
        if (status == index) {
            loadMissionList();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
        super.onResume();
        // Refreshes the item the user last opened, so changes made on the opened screen show up
        // after returning.
        if (!pendingAids.isEmpty()) {
            loadDetail();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"com.elnoren.mobile.fanya.ui.ClassMissionFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.ClassMissionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Runs the list request. GroupListCompleteListener parses the reply in the background, and
     * onLoadFinished applies it to groups on the UI thread.
     */
    public class MissionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new GroupListCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            listView.onRefreshComplete();
            // Destroyed right after delivery so the next loadMissionList runs a new request under
            // the same id.
            getLoaderManager().destroyLoader(loader.getId());
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            if (data.getStatus() == 1) {
                List<MissionListData> result = (List<MissionListData>) data.getData();
                // parseResultCode decides replace or append. With cresult 1 the old groups are
                // cleared first; otherwise the new groups are added after the existing ones.
                if (parseResultCode(data) == 1) {
                    groups.clear();
                }
                groups.addAll(result);
                // Every group is expanded so missions show without a tap. An empty result skips
                // refreshEmptyState and the redraw.
                if (groups != null && !groups.isEmpty()) {
                    for (int i = 0; i < groups.size(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                    refreshEmptyState();
                    adapter.notifyDataSetChanged();
                }
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
            // Runs after every finished list load, success or failure. It clears in-flight aids
            // for all instances, because the static set is shared.
            submittingAids.clear();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Background parser for the list reply. With "status" 1 it reads attachments from "message"
     * and groups from "taskList" and joins them with buildMissionGroups. Any other status stores
     * an empty list.
     */
    public class GroupListCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String strData = result.getRawData();
            // A blank body or a JSON error leaves the Result as the loader produced it.
            if (!StringUtils3.isBlank(strData)) {
                try {
                    JSONObject object = new JSONObject(strData);
                    int status = object.optInt("status");
                    List<MissionListData> data = new ArrayList<>();
                    if (status == 1) {
                        JSONArray msgArray = object.optJSONArray("message");
                        JSONArray taskArray = object.optJSONArray("taskList");
                        List<Attachment> attachments = new ArrayList<>();
                        List<MissionGroup> taskList = new ArrayList<>();
                        if (msgArray != null) {
                            // The attachment array is turned back into text for AttachmentParser.
                            // A missing "message" leaves the attachment list empty, so every group
                            // ends up empty.
                            attachments = AttachmentParser.parseAttachmentList(msgArray.toString());
                        }
                        if (taskArray != null) {
                            for (int i = 0; i < taskArray.length(); i++) {
                                JSONObject taskJson = taskArray.getJSONObject(i);
                                String taskData = taskJson.toString();
                                // Each task object becomes a MissionGroup through Gson, one per
                                // array element, in array order.
                                MissionGroup group = GsonHolder.gson().fromJson(taskData, MissionGroup.class);
                                taskList.add(group);
                            }
                        }
                        data = buildMissionGroups(attachments, taskList);
                        result.setStatus(status);
                        result.setData(data);
                    } else {
                        result.setStatus(status);
                        result.setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Background parser shared by the sync and detail loaders, chosen by loader id.
     */
    public class SyncCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_SYNC_ID:
                    parseStatusResult(result);
                    break;
                case LOADER_DETAIL_ID:
                    parseDataResult(result);
                    break;
            }
        }
    }

    /**
     * A "result" of 1 sets status 1 and stores the "data" object as an AttChatCourse. Any other
     * value sets status 0 with the "msg" text. A missing "data" throws inside the try and leaves
     * the Result unchanged.
     */
    public final void parseDataResult(Result result) {
        String strData = result.getRawData();
        if (StringUtils3.isBlank(strData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(strData);
            int resultValue = object.optInt("result");
            if (resultValue == 1) {
                result.setStatus(1);
                JSONObject data = object.optJSONObject("data");
                AttChatCourse cloudCourse = GsonHolder.gson().fromJson(data.toString(), AttChatCourse.class);
                result.setData(cloudCourse);

            } else {
                String message = object.optString("msg");
                result.setStatus(0);
                result.setMessage(message);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the reply's "status" into 1 or 0. For example, 2 becomes 0. A blank body leaves the
     * Result unchanged.
     */
    public final void parseStatusResult(Result result) {
        String strData = result.getRawData();
        if (StringUtils3.isBlank(strData)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(strData);
            int status = object.optInt("status");
            if (status == 1) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the sync and detail loaders. Both hide the loading view on completion and destroy
     * their loader before the result is applied.
     */
    public class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new SyncCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);

            dispatchResult(loader.getId(), data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Background parser for start/end replies. The type of the stored data depends on the pending
     * mission's activeType: for 17 the "description" JSON text, for 5 or 31 an Attachment parsed
     * from "infos", for 27 the "jurl" string, and for others the "startTime" string.
     * AttachmentLoaderCallbacks casts the data to the matching type.
     */
    public class DetailCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String strData = result.getRawData();
            if (!StringUtils3.isBlank(strData)) {
                try {
                    // Reads pendingAttachment from the loader thread, so it must not change while
                    // this request runs.
                    AttChatCourse course = pendingAttachment.getAtt_chat_course();
                    JSONObject object = new JSONObject(strData);
                    int status = object.optInt("status");
                    String messages = object.optString("messages");
                    String startTime = object.optString("startTime");
                    result.setStatus(status);
                    result.setMessage(messages);

                    // For live missions the old subtitle becomes the title and the start time
                    // becomes the new subtitle, or the subtitle is blanked. This happens here,
                    // before the UI callback.
                    if (course.getActiveType() == 17) {
                        JSONObject liveObj = object.optJSONObject("description");
                        String title = course.getSubTitle();
                        if (!StringUtils3.isEmpty(title)) {
                            course.setTitle(title);
                        }
                        if (!StringUtils3.isEmpty(startTime)) {
                            course.setSubTitle(startTime);
                        } else {
                            course.setSubTitle("");
                        }
                        result.setData(liveObj.toString());
                    } else if (course.getActiveType() == 5 ||
                            course.getActiveType() == 31) {
                        // Group-topic and course-chapter missions come back as a full attachment
                        // built from "infos".
                        JSONObject gObj = object.optJSONObject("infos");
                        result.setData(AttachmentParser.parseAttachmentObject(gObj));
                    } else if (course.getActiveType() == 27) {
                        result.setData(object.optString("jurl"));
                    } else {
                        result.setData(startTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the start/end reply. The course passed in is kept so a failure can release its aid
     * from submittingAids.
     */
    public class AttachmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public AttChatCourse attChatCourse;

        public AttachmentLoaderCallbacks(AttChatCourse attChatCourse) {
            this.attChatCourse = attChatCourse;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new DetailCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader first lets the next startAttachment create a fresh request.
            getLoaderManager().destroyLoader(loader.getId());
            // On success the list reloads and the activity shows this status tab. Only a start
            // from the status-0 tab runs the messaging and launch steps below.
            if (data.getStatus() == 1) {
                loadMissionList();
                ((ClassMissionActivity) getActivity()).switchTab(status, true);
                if (status == 0) {
                    // If the first group held exactly one mission, the list is loaded again and
                    // the activity moves to tab 1.
                    if (isSingleMissionGroup()) {
                        loadMissionList();
                        ((ClassMissionActivity) getActivity()).switchTab(1, true);

                    }
                    // Any exception in this block, such as extraInfo that is not a JSON object,
                    // skips every later step, including the live launch and the type-1 page.
                    try {
                        AttachmentMessageSender sender = new AttachmentMessageSender(context);
                        String chatId = clazz.chatid;
                        AttChatCourse course = pendingAttachment.getAtt_chat_course();
                        String extraInfo = course.getExtraInfo();
                        ArrayList<Attachment> sendList = new ArrayList<>();
                        JSONObject object = new JSONObject(extraInfo);
                        // The chat message is sent only when extraInfo's "ifSendMessage" is 1.
                        int ifSendMessage = object.optInt("ifSendMessage");
                        // activeType 27 opens the returned "jurl" page and adds nothing to
                        // sendList, so any message sent has an empty list.
                        if (course.getActiveType() == 27) {
                            String url = (String) data.getData();
                            WebViewerParams params = new WebViewerParams();
                            params.setUrl(url);
                            params.setUseClientTool(1);
                            params.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", params);
                            startActivity(intent);
                        } else if (course.getActiveType() == 5 ||
                                course.getActiveType() == 31) {
                            // For types 5 and 31 the attachment parsed from "infos" is what gets
                            // sent to the class chat.
                            sendList.add((Attachment) data.getData());
                        } else if (course.getActiveType() == 17) {
                            // The live description JSON is parsed into a HashMap and stored back
                            // on the course before the pending attachment is queued for sending.
                            String jsonDat = (String) data.getData();
                            course.setDescription(GsonHolder.gson().fromJson(jsonDat, HashMap.class));
                            pendingAttachment.setAtt_chat_course(course);
                            sendList.add(pendingAttachment);
                        } else {
                            // Same title and subtitle swap that DetailCompleteListener does for
                            // live missions, done here for all remaining types, with the start
                            // time as the new subtitle.
                            String subTitle = course.getSubTitle();
                            if (!StringUtils3.isEmpty(subTitle)) {
                                course.setTitle(subTitle);
                            }
                            String subWay = (String) data.getData();
                            if (!StringUtils3.isEmpty(subWay)) {
                                course.setSubTitle(subWay);
                            } else {
                                course.setSubTitle("");
                            }
                            pendingAttachment.setAtt_chat_course(course);
                            sendList.add(pendingAttachment);
                        }
                        if (ifSendMessage == 1) {
                            sender.sendAttachments(chatId, true, sendList);
                        }
                        // After a live mission starts, playback follows the same float-view and
                        // launcher rules as handleAttachmentClick. It uses the description text
                        // from the reply.
                        if (course.getActiveType() == 17) {
                            if (LiveRoomState.isFloatViewLive()) {
                                if (LiveRoomState.getCurrentLiveType() == 1) {
                                    LiveParams params = course.getLiveParams(LiveParams.class);
                                    if (null == params) {
                                        return;
                                    }
                                    if (params.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                                        CustomerDialog dialog = new CustomerDialog(getContext());
                                        dialog.setTitleText("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        return;
                                    }
                                    try {
                                        LivePlayer2.getInstance().getFloatView().bind(params, course.getSubTitle());
                                    } catch (LiveException e) {
                                        LogFacade.createWriter().e("live_tag", null, e);
                                    }
                                } else {
                                    LiveRoomState.showLiveStatusToast(context);
                                }
                            } else {
                                try {
                                    JSONObject liveObject = new JSONObject((String) data.getData());
                                    LiveParams liveParams = GsonHolder.gson().fromJson(liveObject.toString(), LiveParams.class);
                                    if (liveParams == null) {
                                        return;
                                    }
                                    if (liveParams.getIsYunShi() == 1) {
                                        RkLiveLauncher.launchLive(context, liveParams, course.getSubTitle());
                                    } else {
                                        LiveLauncher.playLive(context, (String) data.getData(), course.getSubTitle());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Independently of activeType, a raw reply with "type" 1 also opens the
                        // URL from its "extraInfo" object in the web viewer.
                        JSONObject jsonObject = new JSONObject(data.getRawData());
                        int type = jsonObject.optInt("type");
                        if (type == 1) {
                            JSONObject urlObject = jsonObject.optJSONObject("extraInfo");
                            String url = urlObject.optString("url");
                            WebViewerParams params = new WebViewerParams();
                            params.setUrl(url);
                            params.setUseClientTool(1);
                            params.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", params);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // On failure the server message is shown and only this aid is released, so the
                // user can try again.
                CxToast.makeText(context, data.getMessage()).show();
                if (submittingAids.contains(attChatCourse.getAid())) {
                    submittingAids.remove(attChatCourse.getAid());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Background parser for delete replies. It copies "status" and "message" into the Result, so a
     * status of 1 means success.
     */
    public class StatusCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String strData = result.getRawData();
            if (!StringUtils3.isBlank(strData)) {
                try {
                    JSONObject object = new JSONObject(strData);
                    int status = object.optInt("status");
                    String message = object.optString("message");
                    result.setStatus(status);
                    result.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class DeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Positions captured when the delete was requested, used to remove the row locally on
         * success.
         */
        public int childPosition;
        public int groupPosition;

        public DeleteLoaderCallbacks(int groupPositon, int childPosition) {

            this.groupPosition = groupPositon;
            this.childPosition = childPosition;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new StatusCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed before handling so a later delete starts a new request.
            getLoaderManager().destroyLoader(loader.getId());
            if (data.getStatus() == 1) {
                ((ClassMissionActivity) getActivity()).switchTab(status, true);
                // Removes the mission in place instead of reloading the list, then redraws and
                // updates the empty view.
                groups.get(groupPosition).getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                refreshEmptyState();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

}
