/*
 * Shows one group's tasks as an expandable list in which each group row is a task and its children
 * are the activities filed under it, loaded from a URL built from the group id, the account puid
 * and the status argument. MissionListParser parses the response on the loader's background
 * callback and groups activities under tasks with buildMissionList. MissionListLoaderCallbacks
 * then refills missionDataList in place, expands every group and notifies the shared adapter.
 * Taps, long presses and adapter callbacks lead into handleAttachmentClick, the editor intents, or
 * the delete and status loaders, which hand missionDataList to editors through TempObjectCache
 * under "data". initView must run before loadMissions because the loader callbacks use the views
 * it binds, and status decides both the URL and which click branches apply.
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
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TempObjectCache;
import com.elnoren.mobile.fanya.ui.EditMissionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.rklive.RkLiveLauncher;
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

import com.elnoren.mobile.ApiUrls;
import app.content.GsonHolder;
import attachment2.AttachmentParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import event.RefreshEvent2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组任务列表
 */
@NBSInstrumented
public class GroupMissionFragment extends DefaultFragment
        implements MediaStoreQueries.MultipleUnitsTable {
    /**
     * 加载任务或者活动列表的loader id
     */
    public static final int LOADER_MISSION_LIST = 0x8111;
    /**
     * Each request kind has its own loader id, so it can be destroyed and restarted without
     * disturbing the other two kinds.
     */
    public static final int LOADER_DELETE_ATTACHMENT = 0x8112;
    /**
     * Used by sendActivityStatus, whose result callback also reads selectedAttachment.
     */
    public static final int LOADER_SEND_STATUS = 0x8113;

    /**
     * Request codes for screens started with startActivityForResult. onActivityResult reloads the
     * list only for these two codes and only on RESULT_OK.
     */
    public static final int REQUEST_EDIT_MISSION = 0x9110;
    /**
     * Used only by createMission. openEditor uses plain startActivity, so returning from it never
     * triggers a reload here.
     */
    public static final int REQUEST_CREATE_MISSION = 0x9111;

    /**
     * Set in onAttach and used for loaders, dialogs, toasts and intents. It is null before the
     * fragment is attached.
     */
    public Context context;//上下文

    public View loadingView;
    public View reloadView;

    /**
     * Read from the "groupInfo" argument in onCreateView. Its id is formatted into the list URL,
     * sent as circleId in the status fields, and passed back to editors under "groupInfo".
     */
    public Group group;//当前小组
    //列表状态，取自参数
    public int status;
    /**
     * Backing list for the adapter, which receives this same reference in initView. It must be
     * changed in place (clear/addAll/remove) so the adapter sees the new rows. The same object is
     * also put in TempObjectCache for editor screens.
     */
    public ArrayList<MissionListData> missionDataList = new ArrayList<MissionListData>();
    /**
     * Built in initView with missionDataList and status. This fragment is registered as its
     * listener, so swipe-menu actions come back to the overridden callbacks below.
     */
    public MediaStoreQueries adapter;
    public PullToRefreshExpandableListView missionListView;
    /**
     * Remembered by sendActivityStatus before its loader starts. Both AttachmentDetailParser and
     * ActivityStatusLoaderCallbacks read it later to decide how to handle the response.
     */
    public Attachment selectedAttachment;
    public TextView emptyView;//空数据时，文案提示
    public NBSTraceUnit traceUnit;

    /**
     * Child taps are passed to handleAttachmentClick only when CommonUtils.isFastClick reports no
     * rapid repeat.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returning false for a rapid repeat leaves the tap unconsumed, so it is not handled a
            // second time here.
            if (!CommonUtils.isFastClick()) {
                Attachment attachment = (Attachment) adapter.getChild(groupPosition, childPosition);
                handleAttachmentClick(attachment);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Long presses arrive with a flat list position and must be converted to a packed group/child
     * position before their type can be read.
     */
    public AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // getExpandableListPosition maps the flat index, which counts header rows and expanded
            // children together, onto the expandable list's packed position.
            long pos = missionListView.getRefreshableView().getExpandableListPosition(position);
            int itemType = ExpandableListView.getPackedPositionType(pos);
            int groupPosition = 0;
            int childPosition = 0;
            // A long press on any task header starts creating a new task. The header's group
            // position is read but not used to choose a task.
            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                createMission();
            } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                childPosition = ExpandableListView.getPackedPositionChild(pos);
                // Children open the editor only in status 0. The item passed is the one at the
                // first visible position, not the pressed row, and findFlatPosition resolves its
                // index.
                if (status == 0) {
                    Object item = missionListView.getRefreshableView().getItemAtPosition
                            (missionListView.getRefreshableView().getFirstVisiblePosition());
                    openEditor(item);
                    return true;
                }
            }
            // Any other case, including child rows when status is not 0, leaves the long press
            // unconsumed.
            return false;
        }
    };

    /**
     * Pull-to-refresh delegates to the host's loadMission(true) only when the host is a
     * GroupMissionActivity. Under any other host, this listener does not reload.
     */
    public PullToRefreshBase.OnRefreshListener refreshListener =
            new PullToRefreshBase.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshBase refreshView) {
                    if (getActivity() instanceof GroupMissionActivity) {
                        ((GroupMissionActivity) getActivity()).loadMission(true);
                    }
                }
            };

    /**
     * The bundle must carry a "groupInfo" parcelable and an int "status", because onCreateView
     * reads both without checks.
     */
    public static GroupMissionFragment newInstance(Bundle bundle) {
        GroupMissionFragment fragment = new GroupMissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is stored as the fragment's Context and used for the rest of its life.
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts tracing instrumentation for this fragment. The End calls in onCreateView must
        // match the Begin call on every return path.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment", container);
        // Without a container, no view is created, the arguments are not read and nothing is
        // loaded.
        if (container == null) {
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
            return null;
        }
        // Arguments are read here rather than in onCreate, so group and status are set just before
        // initView gives status to the adapter.
        Bundle args = getArguments();
        group = args.getParcelable("groupInfo");
        status = args.getInt("status");
        View contentView = inflater.inflate(R.layout.group_mission_list, container, false);
        initView(contentView);
        // Runs after initView because the load callbacks use missionListView, loadingView,
        // reloadView, emptyView and adapter.
        loadMissions();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
        return contentView;
    }

    /**
     * 复制课程
     *
     * @param groupPosition
     * @param childPosition
     * @param attachment
     */
    @Override
    public void onCloneAttachment(int groupPosition, int childPosition, Attachment attachment) {
        ((SlideExpandableListView) missionListView.getRefreshableView()).closeSlide();
        // Closes the open swipe menu first, then opens the activity through openAttachment, which
        // passes from=2 for task editing.
        openAttachment(attachment);
    }

    /**
     * 编辑课程
     *
     * @param attachment
     * @return
     */
    @Override
    public boolean canEdit(Attachment attachment) {
        // The attachment argument is not consulted. In status 0 the first visible item is opened
        // in the editor and true is returned; in any other status nothing opens and false is
        // returned.
        if (status == 0) {
            Object item = missionListView.getRefreshableView().getItemAtPosition
                    (missionListView.getRefreshableView().getFirstVisiblePosition());
            openEditor(item);
            return true;
        }
        return false;
    }

    /**
     * 课程点击 直播、聊天、讨论、作业等
     *
     * @param attachment
     */
    @Override
    public void onAttachmentClick(Attachment attachment) {
        // Shares the same routing as child-row taps, without the fast-click guard.
        handleAttachmentClick(attachment);
    }

    /**
     * 课程标题的编辑按钮响应 打开编辑器
     *
     * @param group
     * @param attachment
     */
    @Override
    public void onMoveAttachment(MissionGroup group, Attachment attachment) {
        // Opens the editor in mode 3 for this single activity inside the given task.
        editGroupMission(group, attachment);
    }

    /**
     * 删除课程
     *
     * @param groupPositon
     * @param childPosition
     * @param attachment
     */
    @Override
    public void onDeleteAttachment(final int groupPositon, final int childPosition, final Attachment attachment) {
        // Deletion only starts from the positive button. The negative button has a null listener,
        // so cancelling just closes the dialog.
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("确定删除此活动？")
                .setPositiveButton(com.gartetor.R.string.dialog_confirm_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestDeleteAttachment(groupPositon, childPosition, attachment);
                            }
                        })
                .setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * 课程状态修改
     *
     * @param attachment
     */
    @Override
    public void onStatusClick(final Attachment attachment) {
        // Only attachment type 15 carries an AttChatCourse here. Any other type is ignored.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            // In status 0, an activity whose ishtml flag is 1 opens its sendurl in the web viewer
            // with client tool 1 and toolbar type 2, instead of asking for confirmation.
            if (att_chat_course.getIshtml() == 1 && status == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(att_chat_course.getSendurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else {
                String ms;// 提示信息
                // In status 0 the prompt asks to start the activity and appends getTimeLongch. In
                // any other status it asks to end it. Either way, confirming sends the same
                // request with status + 1.
                if (status == 0) {
                    ms = "确认开始此活动？\n" + att_chat_course.getTimeLongch();
                } else {
                    ms = "确认结束此活动？";
                }
                CustomerDialog dialog = new CustomerDialog(activity);
                dialog.addMessage(ms).setPositiveButton(com.gartetor.R.string.dialog_confirm_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request runs only after confirmation. sendActivityStatus
                                // also records the attachment for the result parser.
                                sendActivityStatus(attachment);
                            }
                        }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
                dialog.show();
            }

        }
    }

    /**
     * 打开课程进行编辑
     *
     * @param attachment
     */
    public final void openEditor(Object attachment) {
        // The cache must be filled before the intent starts, because the editor reads the list
        // from TempObjectCache under "data", not from the intent.
        TempObjectCache.getInstance().putObject("data", missionDataList);
        // Mode 1 edits an existing item at the flat row index that findFlatPosition computes over
        // missionDataList.
        Intent intent = buildEditIntent(1, findFlatPosition(attachment), null);
        getActivity().startActivity(intent);
    }

    /**
     * 创建任务
     */
    public final void createMission() {
        // Mode 0 creates a new task with position 0. It is started for a result, so RESULT_OK
        // triggers loadMissions in onActivityResult.
        TempObjectCache.getInstance().putObject("data", missionDataList);
        Intent intent = buildEditIntent(0, 0, null);
        startActivityForResult(intent, REQUEST_CREATE_MISSION);
    }

    /**
     * 找到点击列表位置的position
     *
     * @param attachment
     * @return
     */
    public final int findFlatPosition(Object attachment) {
        // Counts rows the way they would appear in a flattened list: one row per task header
        // followed by one row per child. For tasks A with two children and B with one, A is 0, A's
        // children are 1 and 2, B is 3 and B's child is 4.
        MissionGroup group = null;
        Attachment att = null;
        // Any other object, including null, leaves both targets null, so the loop runs to the end
        // and returns the total row count.
        if (attachment instanceof MissionGroup) {
            group = (MissionGroup) attachment;
        } else if (attachment instanceof Attachment) {
            att = (Attachment) attachment;
        }

        int result = 0;
        for (int i = 0; i < missionDataList.size(); i++) {
            // Tasks are matched by object identity, so only a MissionGroup instance taken from
            // missionDataList itself can match.
            if (group != null && group == missionDataList.get(i).getMissionGroup()) {
                return result;
            } else {
                // The header row is counted only after the task comparison fails, so a matching
                // task returns the index of its own header.
                result++;
            }

            MissionListData data = missionDataList.get(i);
            List<Attachment> missionList = data.getMissionList();
            if (missionList != null) {
                for (int j = 0; j < missionList.size(); j++) {
                    // Children are matched by the aid of their AttChatCourse. This expects every
                    // listed child, as well as the target, to have a non-null AttChatCourse.
                    if (att != null && StringUtils3.isEqual(att.getAtt_chat_course().getAid(),
                            missionList.get(j).getAtt_chat_course().getAid())) {
                        return result;
                    }
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * 构造一个intent
     *
     * @param mode
     * @param position
     * @param group
     * @return
     */
    public final Intent buildEditIntent(int mode, int position, MissionGroup group) {
        // status is always 0 and type is always 1, whatever this fragment's status is. "groupInfo"
        // carries the fragment's group, while "group" carries the MissionGroup argument, which is
        // null for modes 0 and 1.
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", mode);
        bundle.putParcelable("groupInfo", this.group);
        bundle.putInt("position", position);
        bundle.putInt("status", 0);
        bundle.putParcelable("group", group);
        bundle.putInt("type", 1);

        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 加载任务列表
     */
    public void loadMissions() {
        // initLoader reuses an existing loader with the same id and ignores new arguments.
        // Destroying it first makes each call start a fresh request with the current URL.
        getLoaderManager().destroyLoader(LOADER_MISSION_LIST);
        Bundle bundle = new Bundle();
        // The format arguments, in order, are the group id, the account puid, the list status and
        // three literal zeros.
        bundle.putString("apiUrl", String.format(app.api2.ApiUrls.groupListUrl(),
                group.getId(), AccountManager.getInstance().getAccount().getPuid(), status, 0, 0, 0));
        getLoaderManager().initLoader(LOADER_MISSION_LIST, bundle, new MissionListLoaderCallbacks());
    }

    /**
     * 编辑活动
     *
     * @param group
     * @param attachment
     */
    public final void editGroupMission(MissionGroup group, Attachment attachment) {
        ((SlideExpandableListView) missionListView.getRefreshableView()).closeSlide();
        // Mode 3 reads two cache entries, the whole list under "data" and a one-element list under
        // "attachments", so both are put in before the intent starts.
        TempObjectCache.getInstance().putObject("data", missionDataList);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(attachment);
        TempObjectCache.getInstance().putObject("attachments", attachments);
        Intent intent = buildEditIntent(3, 0, group);
        startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    /**
     * 课程点击 直播、聊天、讨论、作业等
     *
     * @param attachment
     */
    public final void handleAttachmentClick(Attachment attachment) {
        // Routing depends on activeType checked in order, and some branches also depend on the
        // status field. For example, a type 35 activity outside status 0 matches no earlier branch
        // and falls through to the last else, which opens getUrl.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            int activeType = att_chat_course.getActiveType();
            // In status 0, type 35 opens the task editor with from=0. openAttachment uses from=2
            // for the same type.
            if (activeType == 35 && status == 0) {
                // 活动为作业， 跳转到作业页面
                openEditorForTask(att_chat_course, 0);

            } else if (att_chat_course.getActiveType() == 17 && status != 0) {
                // 活动为直播
                String extraInfo = att_chat_course.getExtraInfo();
                // This local shadows the status field. From here to the end of this branch, status
                // means the value read from extraInfo's "status". It stays 0 when the key is
                // missing or the JSON cannot be parsed.
                int status = 0;
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    status = jsonObject.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description object is turned into a JSON string with Gson. The string is
                // then parsed into LiveParams and also passed unchanged to LiveLauncher.
                String description = GsonHolder.gson().toJson(att_chat_course.getDescription());
                // Values 1 and 3 take the play-live path. Every other value, including 0 from a
                // parse failure, takes the replay path below.
                if (status == 1 || status == 3) {
                    // While a floating live view is active and its current type is 1, the tap
                    // either reports that this live is already playing or rebinds the floating
                    // view to the new params. Any other current type shows LiveRoomState's status
                    // toast instead.
                    if (LiveRoomState.isFloatViewLive()) {
                        if (LiveRoomState.getCurrentLiveType() == 1) {
                            LiveParams liveParams = att_chat_course.getLiveParams(LiveParams.class);
                            // Without params the click ends silently, and no dialog or toast is
                            // shown.
                            if (liveParams == null) return;
                            if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                                // 点击的是正在播放的直播
                                CustomerDialog customerDialog = new CustomerDialog(getContext());
                                customerDialog.setTitleText("此直播正在观看")
                                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                customerDialog.show();
                            } else {
                                // 点击的不是正在播放的直播
                                try {
                                    LivePlayer2.getInstance().getFloatView().bind(liveParams, att_chat_course.getSubTitle());
                                } catch (LiveException e) {
                                    LogFacade.createWriter().e("live_tag", null, e);
                                }
                            }
                        } else
                            LiveRoomState.showLiveStatusToast(context);
                    } else {
                        // With no floating view, the params are parsed from the description.
                        // getIsYunShi 1 chooses RkLiveLauncher and any other value chooses
                        // LiveLauncher.playLive. Any exception is only printed.
                        try {
                            JSONObject jsonObject = new JSONObject(description);
                            LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
                            if (liveParams == null) return;
                            if (liveParams.getIsYunShi() == 1) {
                                RkLiveLauncher.launchLive(context, liveParams, att_chat_course.getSubTitle());
                            } else {
                                LiveLauncher.playLive(context, description, att_chat_course.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // getIfReview() == 1 stops the replay with an OK dialog. Other values go on to
                    // the replay path.
                    if (att_chat_course.getIfReview() == 1) {
                        // 不支持回看
                        CustomerDialog customerDialog = new CustomerDialog(getActivity());
                        customerDialog.setTitleText("此直播不支持回看")
                                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        customerDialog.show();
                    } else {
                        // A floating live view blocks the replay and shows the status toast
                        // instead.
                        if (LiveRoomState.isFloatViewLive())
                            LiveRoomState.showLiveStatusToast(context);
                        else {
                            // 回看
                            try {
                                JSONObject jsonObject = new JSONObject(description);
                                LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
                                if (liveParams == null) return;
                                if (liveParams.getIsYunShi() == 1) {
                                    RkLiveLauncher.launchLive(context, liveParams, att_chat_course.getSubTitle());
                                } else {
                                    LiveLauncher.playReplay(context, description, att_chat_course.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (att_chat_course.getActiveType() == 5 && status != 0) {
                // In a non-zero status, type 5 opens a topic using topicId and groupId from
                // extraInfo. Empty extraInfo ends the click without feedback.
                try {
                    String extraInfo = att_chat_course.getExtraInfo();
                    if (StringUtils3.isEmpty(extraInfo)) return;
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String topicId = jsonObject.optString("topicId");
                    String groupId = jsonObject.optString("groupId");
                    // The toast appears only when both ids are blank. A blank topicId with a
                    // non-blank groupId makes Integer.valueOf throw NumberFormatException, which
                    // the catch below only prints.
                    if (StringUtils3.isBlank(topicId) && StringUtils3.isBlank(groupId)) {
                        CxToast.makeText(getActivity(), "").show();
                        return;
                    }
                    TopicBodyFragment.launchTopicBody(getActivity(), groupId, "", "", Integer.valueOf(topicId));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (att_chat_course.getActiveType() == 34) {
                // 公告通知
                String extraInfo = att_chat_course.getExtraInfo();
                if (StringUtils3.isEmpty(extraInfo)) return;
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    int noticeId = jsonObject.optInt("noticeId");
                    if (noticeId != 0) {
                        Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("noticeId", noticeId);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Every other activity type opens its getUrl in the web viewer with client tool 2
                // and the default toolbar.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(att_chat_course.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * 打开作业编辑界面
     *
     * @param att_chat_course
     * @param from
     */
    public final void openEditorForTask(AttChatCourse att_chat_course, int from) {
        // The from value records the caller (0 from a tap, 2 from the clone action), and the aid
        // is stored under an empty-string key. The intent goes to startFragment rather than
        // startActivity.
        Intent intent = new Intent(getActivity(), EditorForTaskFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", from);
        bundle.putString("", att_chat_course.getAid() + "");
        intent.putExtras(bundle);
        startFragment(intent);
    }

    /**
     * 刷新空数据视图
     */
    public final void refreshEmptyView() {
        // The empty view hides only when at least one task has a non-null, non-empty activity
        // list. For example, three tasks with no activities still show it, and so does an empty
        // list.
        if (!missionDataList.isEmpty()) {
            int count = 0;
            for (MissionListData missionListData : missionDataList) {
                List<Attachment> missionList = missionListData.getMissionList();
                if (missionList != null && missionList.size() > 0) {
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

    /**
     * Checks only the first task and is true when it holds exactly one activity. It expects
     * missionDataList to contain at least one task.
     */
    public final boolean hasSingleMission() {
        List<Attachment> attachments = missionDataList.get(0).getMissionList();
        return attachments != null && attachments.size() == 1;
    }

    /**
     * 初始化view
     *
     * @param contentView
     */
    public final void initView(View contentView) {
        // Wires the pull-to-refresh list: no group indicator, pull only from the start, plus the
        // long-click and child-click listeners defined above.
        missionListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.lvMission);
        missionListView.getRefreshableView().setGroupIndicator(null);
        missionListView.setOnRefreshListener(refreshListener);
        missionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        missionListView.getRefreshableView().setOnItemLongClickListener(longClickListener);
        missionListView.getRefreshableView().setOnChildClickListener(childClickListener);
        //创建adapter
        adapter = new MediaStoreQueries(missionDataList, context, status);
        ((SlideExpandableListView) missionListView.getRefreshableView()).
                setMode(SlideExpandableListView.MODE_RIGHT);
        // The fragment implements the adapter's listener interface, so delete, status, move, clone
        // and click actions from rows come back here.
        adapter.setListener(this);
        //将adapter关联到ListView
        missionListView.getRefreshableView().setAdapter(adapter);
        // The loading view stays visible until the first list load finishes, whether it succeeds
        // or fails.
        loadingView = contentView.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        reloadView = contentView.findViewById(R.id.viewReload);
        // The reload view is shown only after a failed list load. Tapping it repeats loadMissions
        // with the same URL.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                loadMissions();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        //空数据提示
        emptyView = (TextView) contentView.findViewById(R.id.showEmpty);
    }

    /**
     * The group and child positions are passed to the callbacks, so a successful delete removes
     * the row locally instead of reloading the whole list.
     */
    public final void requestDeleteAttachment(int groupPositon, int childPosition, Attachment attachment) {
        ((SlideExpandableListView) missionListView.getRefreshableView()).closeSlide();
        getLoaderManager().destroyLoader(LOADER_DELETE_ATTACHMENT);
        Bundle bundle = new Bundle();
        // Only type 15 sends a request. For other types the slide still closes but nothing is
        // deleted. The URL is formatted with the activity's aid and a fixed userid of 1.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            String activeid = att_chat_course.getAid();
            int userid = 1;
            bundle.putString("apiUrl", String.format(app.api2.ApiUrls.groupDelUrl(), activeid, userid));
            getLoaderManager().initLoader(LOADER_DELETE_ATTACHMENT, bundle, new DeleteAttachmentLoaderCallbacks(groupPositon, childPosition));
        }
    }

    /**
     * Sends status + 1 as the new state, so a list in status 0 asks for 1 and a list in status 1
     * asks for 2. selectedAttachment is set before the loader starts because its parser reads it.
     */
    public final void sendActivityStatus(Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_SEND_STATUS);
        Bundle bundle = new Bundle();
        if (attachment.getAttachmentType() == 15) {
            selectedAttachment = attachment;
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("", att_chat_course.getAid() + "");
            fields.put("uid", AccountManager.getInstance().getAccount().getPuid());
            fields.put("tuid", AccountManager.getInstance().getAccount().getUid());
            fields.put("status", (status + 1) + "");
            fields.put("jurl", att_chat_course.getUrl());
            fields.put("title", att_chat_course.getTitle());
            fields.put("circleId", group.getId());
            fields.put("alogo", att_chat_course.getLogo());
            // The fields travel in the loader's args under "fieldsMap", which
            // ActivityStatusLoaderCallbacks adds in onCreateLoader.
            bundle.putString("apiUrl", ApiUrls.setTaskStatusPrefixUrl());
            getLoaderManager().initLoader(LOADER_SEND_STATUS, bundle, new ActivityStatusLoaderCallbacks(fields));
        }
    }

    /**
     * 打开课程
     *
     * @param attachment
     */
    public final void openAttachment(Attachment attachment) {
        // For type 15 only, type 35 goes to the task editor with from=2. Any other activity opens
        // its curl, not url, in the web viewer with client tool 1 and toolbar type 2.
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse att_chat_course = attachment.getAtt_chat_course();
            if (att_chat_course.getActiveType() == 35) {
                // 活动为作业， 跳转到作业页面
                openEditorForTask(att_chat_course, 2);
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(att_chat_course.getCurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful edit or create results reload the list. Other request codes just go on
        // to the superclass.
        if (requestCode == REQUEST_EDIT_MISSION || requestCode == REQUEST_CREATE_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                loadMissions();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the parsed list. Because MissionListParser runs first, result already holds the
     * server status and the grouped data.
     */
    public class MissionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        //加载结束，处理返回结果
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The refresh spinner stops and the loader is destroyed on every outcome, so the next
            // loadMissions always starts a new request.
            missionListView.onRefreshComplete();
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Status 1 replaces the list contents. Any other status, including a result the parser
            // left untouched, shows the reload view.
            if (result.getStatus() == 1) {
                List<MissionListData> data = (List<MissionListData>) result.getData();
                missionDataList.clear();
                missionDataList.addAll(data);
                if (missionDataList != null) {
                    // Every task is expanded so that all activities are visible, and the empty
                    // view is then judged from the new data before the adapter redraws.
                    for (int i = 0; i < missionDataList.size(); i++) {
                        missionListView.getRefreshableView().expandGroup(i);
                    }
                    refreshEmptyView();
                    adapter.notifyDataSetChanged();
                }
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * 解析任务列表数据
     */
    public class MissionListParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Runs on the loader's background callback. A blank body or a JSON error leaves status
            // and data unset, so onLoadFinished treats the result as a failure unless status is 1.
            String src = result.getRawData();
            if (StringUtils3.isBlank(src)) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(src);
                int status = jsonObj.optInt("status");
                // The "message" array holds the activities and the "taskList" array holds the
                // tasks. When either key is missing, an empty list is used for it.
                JSONArray messages = jsonObj.optJSONArray("message");
                JSONArray taskList = jsonObj.optJSONArray("taskList");
                List<MissionGroup> missionGroups = new ArrayList<MissionGroup>();
                List<Attachment> attachments = new ArrayList<Attachment>();
                if (messages != null) {
                    attachments = AttachmentParser.parseAttachmentList(messages.toString());
                }
                if (taskList != null) {
                    for (int i = 0; i < taskList.length(); i++) {
                        JSONObject object = taskList.getJSONObject(i);
                        MissionGroup missionGroup = GsonHolder.gson().fromJson
                                (object.toString(), MissionGroup.class);
                        missionGroups.add(missionGroup);
                    }
                }
                // The grouped data and the server status are stored together. onLoadFinished uses
                // the data only when the status is 1.
                List<MissionListData> data = buildMissionList(attachments, missionGroups);
                result.setStatus(status);
                result.setData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按任务分组归类活动
     *
     * @param attachments
     * @param missionGroups
     * @return
     */
    public final List<MissionListData> buildMissionList(List<Attachment> attachments, List<MissionGroup> missionGroups) {
        // For each task, all activities are scanned and kept when their course planId equals the
        // task id, in their original order. For tasks g1 and g2 and activities a(g1), b(g2),
        // c(g1), d(x), the result is g1:[a, c] and g2:[b], and d is left out.
        List<MissionListData> list = new ArrayList<MissionListData>();
        for (MissionGroup group : missionGroups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> att = new ArrayList<Attachment>();
            for (Attachment attachment : attachments) {
                AttChatCourse course = attachment.getAtt_chat_course();
                if (course != null && StringUtils3.isEqual(group.getId(),
                        course.getPlanId())) {
                    att.add(attachment);
                }
            }
            data.setMissionList(att);
            // A task with no matching activities is still added, with an empty list, so it still
            // shows as a header row.
            list.add(data);
        }
        return list;
    }

    /**
     * 解析删除课程返回的数据
     */
    public class DeleteResultParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // Only status and message are copied. A blank body or a JSON error leaves the result
            // unchanged, and the callback then removes nothing.
            String src = result.getRawData();
            if (StringUtils3.isBlank(src)) {
                return;
            }
            try {
                JSONObject jsonObj = new JSONObject(src);
                int status = jsonObj.optInt("status");
                String message = jsonObj.optString("message");
                result.setStatus(status);
                result.setMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the form fields for the status change until the loader is created.
     */
    public class ActivityStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public HashMap<String, String> fieldsMap;

        public ActivityStatusLoaderCallbacks(HashMap<String, String> fields) {
            super();
            fieldsMap = fields;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The fields are added to the args bundle here, alongside apiUrl, so the DataLoader
            // receives both.
            args.putSerializable("fieldsMap", fieldsMap);
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new AttachmentDetailParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed on every outcome, so a later sendActivityStatus starts a new
            // request.
            getLoaderManager().destroyLoader(loader.getId());
            // On success, other screens are notified through EventBus and the host tab for the
            // current status is selected. This cast expects the host to be a GroupMissionActivity.
            if (result.getStatus() == 1) {
                EventBus.getDefault().post(new RefreshEvent2());
                ((GroupMissionActivity) getActivity()).selectTab(status);
                // Follow-up work runs only when an activity was started from status 0. Ending an
                // activity stops after the tab selection.
                if (status == 0) {
                    // When the first task held exactly one activity, the list is reloaded and the
                    // host switches to tab 1.
                    if (hasSingleMission()) {
                        loadMissions();
                        ((GroupMissionActivity) getActivity()).selectTab(1);
                    }
                    AttachmentMessageSender ms = new AttachmentMessageSender(context);
                    AttChatCourse att_chat_course = selectedAttachment.getAtt_chat_course();
                    List<Attachment> attList = new ArrayList<Attachment>();

                    // For type 27, the parser stored the "jurl" string as data, and it is opened
                    // in the web viewer.
                    if (att_chat_course.getActiveType() == 27) {
                        String jurl = (String) result.getData();
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(jurl);
                        params.setUseClientTool(1);
                        params.setToolbarType(2);
                        Intent intent = new Intent(context, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else {

                        // For type 17, the description JSON string from the parser is parsed into
                        // a HashMap and stored back on the course.
                        if (att_chat_course.getActiveType() == 17) {
                            String description = (String) result.getData();
                            att_chat_course.setDescription(GsonHolder.gson().fromJson(description, HashMap.class));
                        } else if (att_chat_course.getActiveType() == 5 || att_chat_course.getActiveType() == 31) {
                            att_chat_course.setSubTitle(att_chat_course.getSubTitle());
                        } else {
                            // For other types, the parser's startTime is appended to the subtitle
                            // only when StringUtils3.isEmpty reports the subtitle empty. A
                            // non-empty subtitle is kept as it is.
                            String subTitle = att_chat_course.getSubTitle();
                            if (StringUtils3.isEmpty(subTitle)) {
                                subTitle += result.getData();
                            }
                            att_chat_course.setSubTitle(subTitle);
                        }
                        try {
                            // ifSendMessage is read from extraInfo. Only the value 1 adds the
                            // updated attachment to attList. A missing or invalid extraInfo is
                            // printed and skipped.
                            int ifSendMessage = new JSONObject(att_chat_course.getExtraInfo()).optInt("ifSendMessage");
                            if (ifSendMessage == 1) {
                                selectedAttachment.setAtt_chat_course(att_chat_course);
                                attList.add(selectedAttachment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // Starting a type 17 activity then launches the live stream with the same
                    // floating-view rules as handleAttachmentClick. The difference is that the
                    // params come from the server's returned description (result data), not the
                    // stored one.
                    if (att_chat_course.getActiveType() == 17) {
                        if (LiveRoomState.isFloatViewLive()) {
                            if (LiveRoomState.getCurrentLiveType() == 1) {
                                LiveParams liveParams = att_chat_course.getLiveParams(LiveParams.class);
                                if (liveParams == null) return;
                                if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                                    // 点击的是正在播放的直播
                                    CustomerDialog customerDialog = new CustomerDialog(getContext());
                                    customerDialog.setTitleText("此直播正在观看")
                                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    customerDialog.show();
                                } else {
                                    // 点击的不是正在播放的直播
                                    try {
                                        LivePlayer2.getInstance().getFloatView().bind(liveParams, att_chat_course.getSubTitle());
                                    } catch (LiveException e) {
                                        LogFacade.createWriter().e("live_tag", null, e);
                                    }
                                }
                            } else
                                LiveRoomState.showLiveStatusToast(context);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject((String) result.getData());
                                LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
                                if (liveParams == null) return;
                                if (liveParams.getIsYunShi() == 1) {
                                    RkLiveLauncher.launchLive(context, liveParams, att_chat_course.getSubTitle());
                                } else {
                                    LiveLauncher.playLive(context, (String) result.getData(), att_chat_course.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            } else {
                // On failure, the message the parser read from the "messages" key is shown as a
                // toast.
                CxToast.makeText(context, result.getMessage()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Holds the row positions captured when deletion was confirmed, so the finished callback knows
     * which child to remove.
     */
    public class DeleteAttachmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public int groupPosition;
        public int childPosition;

        public DeleteAttachmentLoaderCallbacks(int groupPositon, int childPosition) {
            super();
            this.groupPosition = groupPositon;
            this.childPosition = childPosition;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DeleteResultParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            // Only status 1 removes the row. Any other response leaves the list unchanged and
            // shows no message.
            if (result.getStatus() == 1) {
                // Only lists in status 1 or 2 broadcast RefreshEvent2 after a delete.
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new RefreshEvent2());
                }
                // The child is removed from the shared list. The adapter and the empty view are
                // then refreshed, since the list may now have no activities.
                missionDataList.get(groupPosition).getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                refreshEmptyView();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Runs in the background for the status change. It reads selectedAttachment to decide which
     * field of the response becomes result data.
     */
    public class AttachmentDetailParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int arg1, Result result) {
            String src = result.getRawData();
            if (StringUtils3.isBlank(src)) {
                return;
            }
            try {
                AttChatCourse course = selectedAttachment.getAtt_chat_course();
                JSONObject jsonObj = new JSONObject(src);
                int status = jsonObj.optInt("status");
                // The message comes from the "messages" key, unlike the list and delete parsers,
                // which use "message".
                String message = jsonObj.optString("messages");
                String startTime = jsonObj.optString("startTime");
                result.setStatus(status);
                result.setMessage(message);
                // Data by type: 17 stores the description object as a string, 5 and 31 store a
                // parsed attachment from "infos", 27 stores "jurl", and every other type stores
                // "startTime".
                if (course.getActiveType() == 17) {
                    result.setData(jsonObj.optJSONObject("description").toString());
                } else if (course.getActiveType() == 5 || course.getActiveType() == 31) {
                    JSONObject infos = jsonObj.optJSONObject("infos");
                    result.setData(AttachmentParser.parseAttachmentObject(infos));
                } else if (course.getActiveType() == 27) {
                    result.setData(jsonObj.optString("jurl"));
                } else {
                    result.setData(startTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the tracing instrumentation before the superclass handles
        // them.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Updates reported by the adapter have no effect on this fragment.
     */
    @Override
    public void onAttachmentUpdated(Attachment attachment) {
    }

    @Override
    public void onPause() {
        // Records the pause for the tracing session before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are each wrapped in Begin/End tracing calls around the superclass call.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.group.ui.GroupMissionFragment");
    }
}
