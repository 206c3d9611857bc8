package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.camera.JCameraView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.GroupAtManager;
import com.elnoren.mobile.chat.manager.GroupChatInfoManager;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.viewmodel.ChattingViewModel;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.LiveItemViewHolder;
import com.elnoren.mobile.chat.widget.RiskWarnItemViewHolder;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.widget.AutoSizeTextView;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.gartetor.util.ImageLoader2;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EmConversationCache;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import task.TaskCallback;
import chat.model.GroupWrapper;
import app.content.GsonHolder;
import permission.PermissionResult;
import permission.PermissionRequester;
import com.elnoren.core.util.VoicePlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback, EMCallBack,
        ChoiceModeListener, AbsListView.OnScrollListener, VideoUploadManager.UploadListener,
        ChatFooterFragment.FooterListener, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {

    @NBSInstrumented
    public class RecordHandler extends Handler {
        public static final int HANDLER_DISTANCE_END_RECORD = 10;
        public static final int HANDLER_END_RECORD = 9;
        public transient NBSRunnableInspect nbsHandler;

        private RecordHandler() {
            super();
            nbsHandler = new NBSRunnableInspect();
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            int what = msg.what;
            if (what == 9) {
                if (ChattingFragment.this.footerFragment.isRecording()) {
                    ChattingFragment.finishVoiceRecord(ChattingFragment.this);
                }
            } else if (what == 10) {
                ChattingFragment.getVoiceRcdWindow(ChattingFragment.this).showCountdown(msg.arg1);
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public interface OnActionListener {
        void onAction();
    }

    public static final int REQUEST_CODE_SELECT_FILE = 65320;
    public static final int REQUEST_CODE_SELECT_IMAGE = 65321;
    public static final int REQUEST_CODE_SELECT_VIDEO = 65328;
    public static final int REQUEST_CODE_SELECT_LOCATION = 65337;
    public static final int REQUEST_CODE_SELECT_CONTACT = 65346;
    public static final int REQUEST_CODE_SELECT_GROUP = 65348;
    public static final int REQUEST_CODE_CHAT = 65350;
    public static final int REQUEST_CODE_SELECT_RESOURCE = 65353;
    public static final int REQUEST_CODE_SELECT_FOLDER = 65360;
    public static final int REQUEST_CODE_SELECT_CLOUD_DISK = 65361;
    public static final int REQUEST_CODE_SELECT_MEMBER = 65331;
    public static final int REQUEST_CODE_SELECT_NOTICE = 65362;
    public static final int REQUEST_CODE_SELECT_MEDIA = 65363;
    public static final int REQUEST_CODE_SELECT_SCAN = 65364;
    public static final int REQUEST_CODE_SELECT_SHARE = 65365;
    public static final int REQUEST_CODE_SELECT_SIGN = 65366;
    public static final int REQUEST_CODE_SELECT_VOTE = 65367;
    public static boolean sFirstLaunch;
    public static final int VOICE_LEVEL_MAX = 21;
    public static final int MAX_RECORD_SECONDS = 360;
    public static final String SP_LIVE_IMGROUP_ID = "sp_live_imgroup_id";
    public static final String SP_LIVE_ANCHOR_ID = "sp_live_anchor_id";
    public static final String SP_LIVE_CHAT_ID = "sp_live_chat_id";
    public static final String SP_LIVE_INFO = "sp_live_info";
    public static final String SP_LIVE_COURSE_INFO = "sp_live_course_info";
    public final static String VOICE_TO_TEXT_SHOW_IF_VALID = "voiceToTextShowIfValid";
    public final static String NO_VALID_VALUE = "NO_VALID";
    public final static String RESET_VALUE = "RESET";
    public final static int REQUEST_CODE_CAPTURE_IMAGE = 0xff04;
    public final static int REQUEST_CODE_RECORD_VIDEO = 0xff05;
    public final static int REQUEST_CODE_PERMISSION = 0x4091;
    public static PowerManager.WakeLock playVoiceWakeLock = null;

    public static final String TAG = "ChattingFragment";

    public static final int REQUEST_CODE_CAMERA = 65313;
    public static final int REQUEST_CODE_GALLERY = 65314;
    public static final int REQUEST_CODE_AUDIO = 65315;
    public static final int REQUEST_CODE_FILE_PICK = 65316;
    public static final int REQUEST_CODE_LOCATION = 65317;
    public static final int REQUEST_CODE_CONTACT_PICK = 65318;
    public static final int REQUEST_CODE_GROUP_PICK = 65319;

    public static Executor sCommonExecutor = ThreadPools.getExecutor();

    public VoiceRecorder recorder;
    public Button actionButton;
    public ChatManager chatManager;
    public Button actionButton2;
    public View headerView;
    public View footerView;
    public TextView countText;
    public SharedPreferences prefs;
    public ChatInputHelper inputHelper;
    public View connectionBarView;
    public View emptyView;
    public ChatRecordManager chatManager2;
    public ChatMessageMenuPopupWindow popupWindow;
    public LiveItemViewHolder liveItemHolder;
    public ChatManager chatDataManager;
    public RiskWarnItemViewHolder chatOptionsView;
    public VoicePlayer voicePlayer;
    public EmConversationCache conversationCache;
    public AlbumBucketLoader taskQueue;
    public AudioManager audioManager;
    public ChatFileManager fileManager;
    public SensorManager sensorManager;
    public List<String> atMeList;
    public Sensor proximitySensor;
    public List<String> atUserList;
    public LiveStatusManager chatUserManager;
    public boolean isSearching;
    public boolean isDraftSet;
    public ViewGroup batchEditLayout;
    public TextView cancelText;
    public int chatType;
    public TextView forwardButton;
    public TextView deleteButton;
    public GroupChatInfoManager chatStateManager;
    public ScreenCastController screenCastController;
    public PermissionRequester permissionHelper;
    public ViewGroup inputContainer;
    public ViewGroup bottomContainer;
    public TextView titleView2;
    public TextView subtitleText;
    public String chatName;
    public View noticeView;
    public String liveStatus;
    public boolean isFollower;
    public View contentView;
    public boolean isFollowed;
    public TextView titleView;
    public boolean firstResume;
    public AutoSizeTextView autoSizeTitleView;
    public ChattingViewModel viewModel;
    public TextView tipText;
    public OnActionListener actionListener;
    public ChatRecordListView recordListView;
    public TextView liveOnlineCountText;
    public TextView liveBannedCountText;
    public ViewGroup liveStatusLayout;
    public NBSTraceUnit nbsTraceUnit;
    public Button bottomButton;
    public ContactPersonInfo contactInfo;
    public GroupWrapper groupInfo;
    public String chatId;
    public ChatRecordAdapter messageAdapter;
    public EMConversation conversation;
    public VoiceRcdWindow voiceRecordWindow;
    public boolean isGroupChat = false;
    public ChatFooterFragment footerFragment = new ChatFooterFragment();
    public int pageIndex = 0;
    public int pageOffset = 0;
    public Handler mainHandler = new Handler();
    public Handler eventHandler = new VoiceHandler(this);
    public Handler recordHandler = new RecordHandler();
    public ExecutorService executor = Executors.newFixedThreadPool(3);
    public boolean canLoadMore = true;
    public boolean isLoadingMore = false;
    public boolean isRecording = false;
    public List<ChatMessageEntry> messageItems = new ArrayList<>();
    public long createTime = System.currentTimeMillis();
    public int unreadCount = 0;
    public EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            boolean needRefresh = false;
            for (EMMessage message : messages) {
                if (!isTargetMessage(message)) {
                    continue;
                }
                if (message.direct() == EMMessage.Direct.RECEIVE) {
                    ChattingFragment.incrementUnreadCount(ChattingFragment.this);
                }
                message.setUnread(false);
                EMMessage m = EMClient.getInstance().chatManager().getMessage(message.getMsgId());
                if (m != null) {
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
                if (chatType == CommonConstants.CHAT_TYPE_SINGLE && chatManager2.hasMoreDown()) {
                    ChattingFragment.getConversationCache(ChattingFragment.this).removeMessageInCache(message.getMsgId());
                } else {
                    needRefresh = true;
                }
                String extValue = message.getStringAttribute("classInfo", null);
                if (!TextUtils.isEmpty(extValue)) {
                    mainHandler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            refreshTitle();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }
            if (needRefresh) {
                dismissAndRefresh();
            }

        }

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    for (EMMessage message : messages) {
                        handleCmdMessage(message);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 100);

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            boolean needRefresh = false;
            for (EMMessage message : messages) {
                if (message != null && message.getTo().equals(chatId)) {
                    needRefresh = true;
                }
            }
            if (needRefresh) {
                chatManager2.refresh();
            }
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }
    };
    public ResourceSelectionManager.SelectListener resourceSelectListener = new ResourceSelectionManager.SelectListener() {
        @Override
        public void onResourceSelected(List<Resource> selectedResource) {
            ChattingFragment.callSendResources(ChattingFragment.this, selectedResource);
        }
    };
    public GroupSelector.SelectListener groupSelectListener = new GroupSelector.SelectListener() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            ArrayList list = new ArrayList<>();
            list.addAll(selectedGroup);
            selectedGroup.clear();
            ChattingFragment.callSendGroups(ChattingFragment.this, list);
        }

        @Override
        public void onItemsSelected(List<Group> selectedGroup, List<Topic> selectedTopic,
                List<TopicFolder> selectedFolder, List<Group> otherGroup) {
            LinkedStack selectedItems = LinkedStack.getInstance();
            if (selectedItems != null && selectedItems.size() > 0) {
                for (int index = 0; index < selectedItems.size(); index++) {
                    Parcelable parcelable = (Parcelable) selectedItems.get(index);
                    if (parcelable instanceof Group) {
                        Group group = (Group) parcelable;
                        ArrayList list = new ArrayList<>();
                        list.add(group);
                        selectedGroup.clear();
                        ChattingFragment.callSendGroups(ChattingFragment.this, list);
                    }
                    if (parcelable instanceof TopicFolder) {
                        LinkedObjectList selectedGroups = LinkedObjectList.getInstance();
                        if (selectedGroups != null && selectedGroups.size() > 0) {
                            List list = new ArrayList<>();
                            for (int groupIndex = 0; groupIndex < selectedGroups.size(); groupIndex++) {
                                list.add((Group) selectedGroups.get(groupIndex));
                            }
                            TopicFolder folder = (TopicFolder) parcelable;
                            ArrayList folders = new ArrayList<>();
                            folders.add(folder);
                            selectedFolder.clear();
                            ChattingFragment.callSendTopicFolders(ChattingFragment.this, folders, list);
                        }
                    }
                    if (parcelable instanceof Topic) {
                        Topic topic = (Topic) parcelable;
                        ArrayList list = new ArrayList<>();
                        list.add(topic);
                        selectedTopic.clear();
                        ChattingFragment.callSendTopics(ChattingFragment.this, list);
                    }
                }
            }
        }
    };
    public BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                ChattingFragment.callOnAudioBecomingNoisy(ChattingFragment.this);
            }
        }
    };

    public static void callHandleInput(ChattingFragment fragment, String text) {
        fragment.handleInput(text);
    }

    public static void callSendDalneTiaFiles(ChattingFragment fragment, List list) {
        fragment.sendDalneTiaFiles(list);
    }

    public static void callRefreshList(ChattingFragment fragment) {
        fragment.refreshList();
    }

    public static void callOnAudioBecomingNoisy(ChattingFragment fragment) {
        fragment.onAudioBecomingNoisy();
    }

    private void onBarClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        ChatManager.getInstance(getContext()).handleClick();
        NBSActionInstrumentation.onClickEventExit();
    }

    public static String callGetTitleText(ChattingFragment fragment) {
        return fragment.getTitleText();
    }

    public static void callHandleAction(ChattingFragment fragment, String type, Bundle args, Intent intent) {
        fragment.handleAction(type, args, intent);
    }

    private void onFooterActionClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        footerFragment.onActionClick();
        NBSActionInstrumentation.onClickEventExit();
    }

    public static void updateGroupMessage(Context context, EMMessage emMessage) {
        if (emMessage.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        GroupAtManager.getInstance(context).handleGroupMessage(emMessage);
    }

    public static String callGetSubtitleText(ChattingFragment fragment) {
        return fragment.getSubtitleText();
    }

    public static boolean setLoadingMore(ChattingFragment fragment, boolean loadingMore) {
        fragment.isLoadingMore = loadingMore;
        return loadingMore;
    }

    private void onAttentionStateLoaded(TaskCallback callback, ResponseResult result) {
        if (result.getResult() == 1) {
            try {
                AttentionState data = (AttentionState) result.getData();
                isFollower = data.isFollower();
                isFollowed = data.isFollowed();
                if (callback != null) {
                    callback.onSuccess(data.isFollowed());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(-1, e.toString());
                }
            }
        }
    }

    public static void callSendResources(ChattingFragment fragment, List list) {
        fragment.sendResources(list);
    }

    public static ChatFileManager getFileManager(ChattingFragment fragment) {
        return fragment.fileManager;
    }

    private void onTextLoaded(String text) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        handleContent(text);
    }

    public static void callSendGroups(ChattingFragment fragment, ArrayList list) {
        fragment.sendGroups(list);
    }

    public static void callUpdateViews(ChattingFragment fragment) {
        fragment.updateViews();
    }

    private void onStoragePermissionResult(Boolean granted) throws Exception {
        if (granted) {
            onStoragePermissionGranted();
        } else {
            CxToast.fromResource(getContext(),
                    com.elnoren.mobile.R.string.public_permission_external_storage_failed).show();
        }
    }

    public static void callSendTopicFolders(ChattingFragment fragment, ArrayList list, List otherGroup) {
        fragment.sendTopicFolders(list, otherGroup);
    }

    private void onReplyMessage(EMMessage message, Attachment attachment) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        // in restricted groups only members allowed to reply may quote a message
        if (isGroupChat && ChatManager.isRestrictedGroup(groupInfo.getId()) && !canReply()) {
            return;
        }
        footerFragment.setReplyMessage(buildMsgReply(message, attachment), isGroupChat);
    }

    public static void callSendTopics(ChattingFragment fragment, ArrayList list) {
        fragment.sendTopics(list);
    }

    private void onLocationPermissionResult(PermissionResult permission) throws Exception {
        if (permission.granted) {
            if (LocationUtils2.isHighAccuracyMode(getContext())) {
                startLocation();
            } else if (LocationUtils2.isLocationEnabled(getContext())) {
                CxToast.fromText(getContext(),
                        "").show();
                startLocation();
            } else {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.setMessage("\u8bf7\u5f00\u542f\u4f4d\u7f6e\u4fe1\u606f\u670d\u52a1\uff0c\u5f00\u542f\u540e\u5982\u679c\u4f9d\u7136\u65e0\u6cd5\u5b9a\u4f4d\uff0c\u8bf7\u68c0\u67e5\u4f4d\u7f6e\u4fe1\u606f\u670d\u52a1\u4e3a\u9ad8\u7cbe\u5ea6\u6a21\u5f0f\u540e\u91cd\u8bd5");
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocationUtils2.openLocationSettings(ChattingFragment.this, 10500);
                    }
                });
                dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (LocationUtils2.isLocationEnabled(ChattingFragment.this.getContext())) {
                            CxToast.fromText(ChattingFragment.this.getContext(),
                                    "").show();
                            ChattingFragment.this.startLocation();
                        } else {
                            CxToast.fromText(ChattingFragment.this.getContext(),
                                    "").show();
                        }
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else if (permission.shouldShowRationale) {
            onLocationPermissionDenied();
        } else {
            onLocationPermissionDenied();
        }
    }

    public static void callRefreshLayout(ChattingFragment fragment, boolean first, boolean second) {
        fragment.refreshLayout(first, second);
    }

    private void onCameraPermissionResult(PermissionResult permission) throws Exception {
        if (permission.granted) {
            JCameraConfig.Builder builder = new JCameraConfig.Builder();
            builder.setMaxCount(9).setRequestCode(10100);
            if (VoiceCallManager.isCalling()) {
                builder.setFeatures(257);
                builder.setDisabledTip("\u6b63\u5728\u8bed\u97f3\u901a\u8bdd\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            }
            builder.setSupportType(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR.ordinal());
            JCameraActivity.startForResult(this, builder.build(), REQUEST_CODE_CAMERA);
        } else {
            CxToast.fromResource(getContext(), com.elnoren.mobile.R.string.public_permission_camera).show();
        }
    }

    public static void start(Context context, Intent args) {
        LogFacade.createWriter().getLogger().info(TAG, "start Intent ");
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtras(args);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void callShowAttentionDialog(ChattingFragment fragment, int msg, int positiveBtn,
            boolean isMyAttent, boolean flag) {
        fragment.showAttentionDialog(msg, positiveBtn, isMyAttent, flag);
    }

    public static boolean openChatById(Context context, String cid) {
        LogFacade.createWriter().getLogger().info(TAG, "start chatId = " + cid);

        Intent intent = new Intent(context, ChattingActivity.class);
        EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(cid);
        if (emConversation != null) {
            if (emConversation.getType() == EMConversation.EMConversationType.GroupChat) {
                intent.putExtra("imGroupName", cid);
            } else {
                intent.putExtra("imUsername", cid);
            }
        } else {
            EMGroup emGroup = EMClient.getInstance().groupManager().getGroup(cid);
            if (emGroup != null) {
                intent.putExtra("imGroupName", cid);
            } else {
                // 未找到会话及群聊天，则不能跳转
                return false;
            }
        }

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static void callRefreshChatInfo(ChattingFragment fragment) {
        fragment.refreshChatInfo();
    }

    public static boolean isFirstResume(ChattingFragment fragment) {
        return fragment.firstResume;
    }

    public static void callChangeAttention(ChattingFragment fragment, String uid, String puid, boolean add,
            int requestCode) {
        fragment.changeAttention(uid, puid, add, requestCode);
    }

    /**
     * 获取 消息扩展信息 json 字符串
     */
    public static String serializeExtension(EMMessage message) {
        Map<String, Object> attributeMap = message.ext();
        if (attributeMap != null && !attributeMap.isEmpty()) {
            return GsonHolder.gson().toJson(attributeMap);
        }
        return null;
    }

}
