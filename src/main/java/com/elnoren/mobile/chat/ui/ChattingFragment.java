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
import com.elnoren.mobile.chat.manager.EditorCallback;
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
import event.PlayerStateEvent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import app.contacts.ContactPersonDao;
import app.sso.HttpHelper;
import chat.model.ChatGroupInfo;
import task.BackgroundWork;
import task.JobFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.GroupChatInfo;
import com.elnoren.mobile.chat.util.GroupInfoCache;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ClipData;
import android.net.Uri;
import com.bumptech.glide.request.target.Target;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.widget.ChatFileDownloadManager;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import app.launch.FragmentIntents;
import app.storage.ClipboardHelper;
import clipboard.AttachmentItem;
import clipboard.ClipContent;
import clipboard.ClipboardManager2;
import attachment2.UploadCallback;
import resource.cache.CacheFileUtil;
import java.util.concurrent.ExecutionException;
import app.chat.event.ConversationDeleteEvent;
import android.content.ComponentName;
import android.os.SystemClock;
import callback.MessageCallback;
import app.book.ThrottleGate;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.AttachmentMessageSender;
import com.elnoren.mobile.chat.manager.SendLimitManager;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.login.personalInfo.AttentionLoader;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskListener;
import com.elnoren.library.helper.KeyboardUtils;
import com.gartetor.to.TData;
import com.hyphenate.exceptions.HyphenateException;
import android.graphics.BitmapFactory;
import androidx.lifecycle.Observer;
import ui.bottomoptions.BottomOptionsWindow;
import app.chat3.CustomerServiceApi;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgBody;
import com.elnoren.mobile.chat.bean.MsgMarkInfo;
import com.elnoren.mobile.chat.bean.MsgReadUsers;
import com.elnoren.mobile.chat.util.ReadUsersCache;
import com.elnoren.mobile.chat.util.VoiceCallUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.to.TDataList;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import org.json.JSONArray;
import io.reactivex.functions.Consumer;
import app.api.UserApi2;
import app.util4.CommonUtils2;
import app.chat.event.ConversationRefreshEvent;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.meeting.AttachmentCallback;
import com.elnoren.mobile.meeting.MeetingLauncher;
import com.elnoren.mobile.meeting.MeetingConfig;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ui.MyClassListFragment;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.umeng.analytics.MobclickAgent;
import attachment2.AttachmentOpener;
import attachment2.AttachmentParser;
import java.util.HashSet;
import java.util.LinkedHashMap;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.manager.ChatCourseRepository;
import com.elnoren.mobile.chat.manager.MessageLimitManager;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.util.WebViewerLauncher;
import org.greenrobot.eventbus.Subscribe;
import event.AttachmentList;
import androidx.appcompat.app.AppCompatActivity;
import app.dalnetia.DalneTiaUrls;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.util.MessageTipHelper;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.mine.ProfileIntents;
import event.GetPublicEvent;
import org.greenrobot.eventbus.ThreadMode;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.study.contacts.SelPersonInfo;
import app.chat.event.ChatIdEvent;
import android.graphics.drawable.ColorDrawable;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.chat.ChatLiveList;
import com.elnoren.mobile.chat.util.StringListHolder;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import android.content.res.Configuration;
import android.provider.Settings;
import android.text.Html;
import androidx.lifecycle.ViewModelProvider;
import com.elnoren.android.file.UriFile;
import com.elnoren.files.Result;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.library.data.DataHolder;
import app.contacts.ContactPersonDao;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import events.ChattingActivityOpenedEvent;
import app.chat.event.KeyboardShownEvent;
import app.file.FileExtensionUtils;
import app.imageedit.UriUtils;
import app.chat.event.CallRedialEvent;
import app.chat.event.EditDescriptionEvent;
import app.chat.event.GroupSilentEvent;
import app.chat.event.LoginAnotherDeviceEvent;
import app.chat.event.OpenLiveEvent;
import app.chat.event.PlayNextVoiceEvent;
import app.chat.event.UpdateGroupChatEvent;
import android.hardware.SensorEvent;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import app.social.bean.PersonInfoHolder;
import app.context.ContextTag;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.chat.util.AttachmentCache;
import com.elnoren.mobile.chat.util.ChatCacheHelper;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.textview.EventBusHelper;
import chatevent.CallStartEvent;
import chatevent.ChatRefreshEvent;
import app.callback2.CallBackHub;
import android.content.IntentFilter;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.chat.widget.BatchForwardPopup;
import com.elnoren.mobile.chat.widget.GroupPublicDialog;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import app.file.AppDirectories;
import app.permission.BroadcastPermissions;
import java.text.SimpleDateFormat;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class ChattingFragment extends BaseFragment2 implements View.OnClickListener, ChatExpressionCallback, EMCallBack,
        ChoiceModeListener, AbsListView.OnScrollListener, EditorCallback.UploadListener,
        ChatFooterFragment.FooterListener, SensorEventListener, ChatForwardManager.SelectListener, ChatPresenterView {


    @NBSInstrumented
    public class RecordHandler extends Handler {

        /**
         * endRecord removes both messages from the queue.
         */
        public static final int HANDLER_DISTANCE_END_RECORD = 10;
        public static final int HANDLER_END_RECORD = 9;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private RecordHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            switch (msg.what) {
                case HANDLER_END_RECORD:
                    // Only finishes if the voice button is still held, so a release that already
                    // ended the recording is not ended a second time.
                    if (ChattingFragment.this.footerFragment.isVoicePressed()) {
                        ChattingFragment.this.endRecord();
                    }
                    break;
                // arg1 carries the value handed to the record window's time display.
                case HANDLER_DISTANCE_END_RECORD:
                    ChattingFragment.getVoiceRecordWindow(ChattingFragment.this).showRecordTime(msg.arg1);
                    break;
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }


    public interface OnActionListener {
        void onAction();
    }


    public static int REQUEST_CODE_SELECT_FILE = 65320;

    public static final int REQUEST_CODE_SELECT_IMAGE = 65321;

    public static final int REQUEST_CODE_SELECT_VIDEO = 65328;

    public static final int REQUEST_CODE_SELECT_LOCATION = 65337;

    public static final int REQUEST_CODE_SELECT_CONTACT = 65346;

    public static final int REQUEST_CODE_SELECT_GROUP = 65348;

    public static final int REQUEST_CODE_CHAT = 65350;

    public static final int REQUEST_CODE_SELECT_RESOURCE = 65353;

    public static final int REQUEST_CODE_SELECT_FOLDER = 65360;

    public static final int REQUEST_CODE_SELECT_CLOUD_DISK = 65361;

    public static final int REQUEST_CODE_SELECT_MEMBER = 0xFF33;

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

    public com.elnoren.record.VoiceRecorder recorder;

    public Button actionButton;

    public ChatManager chatManager;

    public Button actionButton2;

    public View headerView;

    public View footerView;

    public TextView countText;

    public SharedPreferences prefs;

    public ChatFooterFragment inputHelper;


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



    public boolean isSearching = false;


    public boolean isDraftSet = false;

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

    public AutoSizeTextView titleView2;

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

    public static VoiceRcdWindow getVoiceRecordWindow(ChattingFragment fragment) {
        return fragment.voiceRecordWindow;
    }

    public boolean isGroupChat = false;


    

    public ChatFooterFragment footerFragment = new ChatFooterFragment(  );

    public int pageIndex = 0;

    public int pageOffset = 0;

    public Handler mainHandler = new Handler();


    public Handler eventHandler = new ChattingFragmentVoiceHandler(this);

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
                    ChattingFragment.this.unreadCount++;
                }
                message.setUnread(false);
                EMMessage m = EMClient.getInstance().chatManager().getMessage(message.getMsgId());
                if (m != null) {
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
                if (chatType == CommonConstants.CHAT_TYPE_SINGLE && chatManager2.hasMoreDown()) {
                    ChattingFragment.this.conversationCache.removeMessageInCache(message.getMsgId());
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

    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectListener = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> selectedResource) {
            ChattingFragment.callSendResources(ChattingFragment.this, selectedResource);
        }
    };

    public GroupSelector.GroupSelectorCallback groupSelectListener = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            ArrayList list = new ArrayList<>();
            list.addAll(selectedGroup);
            selectedGroup.clear();
            ChattingFragment.callSendGroups(ChattingFragment.this, list);
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic,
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
        fragment.sendText(text);
    }


    public static void callSendDalneTiaFiles(ChattingFragment fragment, List list) {
        fragment.sendDalneTiaFiles(list);
    }


    public static void callRefreshList(ChattingFragment fragment) {
        fragment.dismissAndRefresh();
    }


    public static void callOnAudioBecomingNoisy(ChattingFragment fragment) {
        fragment.stopVoice();
    }


    private void onBarClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        ChatManager.getInstance(getContext()).handleClick();
        NBSActionInstrumentation.onClickEventExit();
    }


    public static String callGetTitleText(ChattingFragment fragment) {
        return fragment.getChatName();
    }


    public static void callHandleAction(ChattingFragment fragment, String type, Bundle args, Intent intent) {
        fragment.startActivityWithAccount(type, args, intent);
    }


    private void onFooterActionClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        footerFragment.resetPanels();
        NBSActionInstrumentation.onClickEventExit();
    }


    public static void updateGroupMessage(Context context, EMMessage emMessage) {
        if (emMessage.getChatType() != EMMessage.ChatType.GroupChat) {
            return;
        }
        ChatFileManager.getInstance(context).onMessageReceived(emMessage);
    }


    public static String callGetSubtitleText(ChattingFragment fragment) {
        return fragment.subtitleText.getText().toString();
    }


    public static boolean setLoadingMore(ChattingFragment fragment, boolean loadingMore) {
        fragment.isLoadingMore = loadingMore;
        return loadingMore;
    }


    private void onAttentionStateLoaded(MessageCallback callback, ResponseResult result) {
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
                    callback.onFailed(-1, e.toString());
                }
            }
        }
    }


    public static void callSendResources(ChattingFragment fragment, List list) {
        fragment.attachResources(list);
    }


    public static ChatFileManager getFileManager(ChattingFragment fragment) {
        return fragment.fileManager;
    }


    private void onTextLoaded(String text) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        footerFragment.insertTextWithSmileys(text);
    }


    public static void callSendGroups(ChattingFragment fragment, ArrayList list) {
        fragment.forwardSelectedGroups(list);
    }


    public static void callUpdateViews(ChattingFragment fragment) {
        fragment.updateTipBarVisibility();
    }


    private void onStoragePermissionResult(Boolean granted) throws Exception {
        if (granted) {
            showRecentImagePopup();
        } else {
            CxToast.makeTextRes(getContext(),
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
        if (isGroupChat && ChatManager.isRestrictedGroup(groupInfo.getEmGroup()) && !canReply()) {
            return;
        }
        footerFragment.setReplyMessage(buildReply(message, attachment), isGroupChat);
    }


    public static void callSendTopics(ChattingFragment fragment, ArrayList list) {
        fragment.sendTopics(list);
    }


    private void onLocationPermissionResult(PermissionResult permission) throws Exception {
        if (permission.granted) {
            if (LocationUtils2.isGpsEnabled(getContext())) {
                openLocationMap();
            } else if (LocationUtils2.isLocationServiceEnabled(getContext())) {
                CxToast.fromText(getContext(),
                        "").show();
                openLocationMap();
            } else {
                CustomerDialog dialog = new CustomerDialog(getContext());
                dialog.addMessage("\u8bf7\u5f00\u542f\u4f4d\u7f6e\u4fe1\u606f\u670d\u52a1\uff0c\u5f00\u542f\u540e\u5982\u679c\u4f9d\u7136\u65e0\u6cd5\u5b9a\u4f4d\uff0c\u8bf7\u68c0\u67e5\u4f4d\u7f6e\u4fe1\u606f\u670d\u52a1\u4e3a\u9ad8\u7cbe\u5ea6\u6a21\u5f0f\u540e\u91cd\u8bd5");
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocationUtils2.openLocationSettings(ChattingFragment.this, 10500);
                    }
                });
                dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (LocationUtils2.isLocationServiceEnabled(ChattingFragment.this.getContext())) {
                            CxToast.fromText(ChattingFragment.this.getContext(),
                                    "").show();
                            ChattingFragment.this.openLocationMap();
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
            showLocationPermissionDialog();
        } else {
            showLocationPermissionDialog();
        }
    }


    public static void callRefreshLayout(ChattingFragment fragment, boolean first, boolean second) {
        fragment.postAttentionState(first, second);
    }


    private void onCameraPermissionResult(PermissionResult permission) throws Exception {
        if (permission.granted) {
            JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
            builder.withMaxImage(9).withDuration(10100);
            if (VoiceCallManager.hasInstance()) {
                builder.withStatus(257);
                builder.withSingleOptMessage("\u6b63\u5728\u8bed\u97f3\u901a\u8bdd\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
            }
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR.ordinal());
            JCameraActivity.startFromFragment(this, builder.build(), REQUEST_CODE_CAMERA);
        } else {
            CxToast.makeTextRes(getContext(), com.elnoren.mobile.R.string.public_permission_camera).show();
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
        fragment.refreshTitle();
    }


    public static boolean isFirstResume(ChattingFragment fragment) {
        return fragment.firstResume;
    }


    public static void callChangeAttention(ChattingFragment fragment, String uid, String puid, boolean add,
            int requestCode) {
        fragment.openValidateFriend(uid, puid, add, requestCode);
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


    public static final int REQUEST_CODE = 65320;

    public String currentUid;




    public TextView hintDismissView;


    public boolean groupChatMode = false;

    public ContactPersonDao contactManager;

    public RecentImagePopup chatAdapter;

    public boolean atMeHintShown;


    public static void startGroupChat(Context context, String chatId) {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "startGroupChat chatId = " + chatId);
        Intent intent = new Intent(context, ChattingActivity.class);
        intent.putExtra("imGroupName", chatId);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for this call.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * A missing group, an empty name, or a name ending in "_" plus the group id all count as a
     * default name. For example, a group with id 42 and the name "abc_42" counts as default.
     */
    public static boolean isGroupInfoNameDefault(GroupWrapper emGroup) {
        if (null == emGroup) return true;
        // getGroupName() must not return null here, because equals is called on the literal and
        // endsWith is called on the result.
        return "".equals(emGroup.getGroupName()) ||
                emGroup.getGroupName()
                        .endsWith("_" + emGroup.getGroupId());
    }


    public static String getMessageFileUrl(EMMessage emMessage) {
        EMMessageBody body = emMessage.getBody();
        if (body instanceof EMFileMessageBody) {
            return ((EMFileMessageBody) body).getRemoteUrl();
        }

        return null;
    }


    public static void reportChatMessage(final Context context, EMMessage emMessage) {
        final HashMap<String, String> params = new HashMap<>();
        switch (emMessage.getType()) {
            case TXT: {
                EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
                if (!TextUtils.isEmpty(body.getMessage())) {
                    params.put("content", body.getMessage());
                }
                break;
            }
            case IMAGE: {
                String url = getMessageFileUrl(emMessage);
                if (!TextUtils.isEmpty(url)) {
                    params.put("imgUrl", url);
                }
                break;
            }
            case VOICE: {
                String url = getMessageFileUrl(emMessage);
                if (!TextUtils.isEmpty(url)) {
                    params.put("voiceUrl", url);
                }
                break;
            }
            case CMD:
                EMCmdMessageBody body = (EMCmdMessageBody) emMessage.getBody();
                if (!TextUtils.isEmpty(body.action())) {
                    params.put("action", body.action());
                }
                break;
        }
        // The ext value is added only when serialization gives a non-empty string. The other
        // fields are also added only when non-empty, so the request may carry no content field at
        // all.
        String ext = serializeExtension(emMessage);
        if (!TextUtils.isEmpty(ext)) params.put("ext", ext);
        int chatType = 0;
        String chatMode = null;
        // chatMode is set only for group chats that have cached group info. chatType is 0 for
        // groups, 1 for one-to-one chats and 2 for chat rooms, and it stays 0 for any other type.
        if (emMessage.getChatType() == EMMessage.ChatType.GroupChat) {
            chatType = 0;
            ChatGroupInfo groupInfo = GroupInfoCache.getInstance().getGroupInfo(emMessage.getTo());
            if (groupInfo != null) {
                chatMode = groupInfo.getGroupType();
            }
            ChatManager chatManager = ChatManager.getInstance(context);
            GroupWrapper emGroup = ChatManager.getCachedGroup(emMessage.getTo());
            params.put("chatName", chatManager.getGroupTitle(emGroup));
            List<String> uids = new ArrayList<>();
            // Each avatar uid is followed by ";", so the chatIco value ends with a separator. For
            // example, uids a and b give "a;b;". No uids give an empty string.
            uids = chatManager.getGroupAvatars(emGroup, uids);
            StringBuilder temp = new StringBuilder();
            for (String uid : uids) {
                temp.append(uid).append(";");
            }
            params.put("chatIco", temp.toString());
        } else if (EMMessage.ChatType.Chat == emMessage.getChatType()) {
            chatType = 1;
        } else if (EMMessage.ChatType.ChatRoom == emMessage.getChatType()) {
            chatType = 2;
        }
        final String url = ApiUrls.buildAddChatMessageUrl(chatType, emMessage.getTo(), emMessage.getMsgId(), chatMode);
        // The report runs on the shared executor, and a request failure is only logged. The group
        // update below runs at once, without waiting for the report to finish.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        try {
                            HttpHelper.getTextWithQuery(url, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }, sCommonExecutor)
                .execute();
        updateGroupMessage(context, emMessage);
    }


    @Override
    public void setInputText(String msgId) {

        // A message id that the chat client no longer knows is ignored without any other effect.
        if (EMClient.getInstance()
                .chatManager()
                .getMessage(msgId) == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity2) {
            KeyboardUtils.hideSoftInput(activity.getWindow().getDecorView());
        }
        // The 100 ms delay lets the keyboard finish hiding before the message is sent again.
        mainHandler.postDelayed(() -> chatManager2.smoothToItem(msgId), 100);
    }


    @Override
    public void onUploadFinished(EditorCallback.VideoInfo videoInfo, Attachment att) {
        if (TextUtils.isEmpty(videoInfo.getMsgId())) return;
        String msgId = videoInfo.getMsgId();
        // Passing true to getMessage tells the conversation to search its stored messages as well
        // as the loaded ones.
        EMMessage emMessage = conversation.getMessage(msgId, true);
        if (emMessage == null) return;
        String toChatId = emMessage.getStringAttribute("to_chat", null);
        if (TextUtils.isEmpty(toChatId)) return;
        // Uploads continue after the user leaves a chat. A result is applied only when the
        // message's to_chat marker names this fragment's chat, so one chat never sends another
        // chat's video.
        if (!TextUtils.equals(toChatId, chatId)) return;
        // Clearing to_chat and temp_video_path marks the placeholder as finished, so a repeated
        // callback for the same message returns early at the empty check above.
        emMessage.setAttribute("to_chat", "");
        emMessage.setAttribute("temp_video_path", "");
        String json = GsonHolder.gson().toJson(att);
        try {
            emMessage.setAttribute("attachment", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageWithAttachment(emMessage, att, false);
    }


    @Override
    public boolean isGroupChat() {
        ChatGroupInfo chatGroupInfo = GroupInfoCache.getInstance()
                .getGroupInfo(chatId);
        if (chatGroupInfo == null) return false;
        return chatGroupInfo.isType103GroupSet();
    }


    @Override
    public void onUploadStart(EditorCallback.VideoInfo videoInfo) {
        // A placeholder text message is created only when the upload has no message id yet. Its id
        // is stored back on videoInfo so that onUploadFinished can find it and replace its body.
        if (TextUtils.isEmpty(videoInfo.getMsgId())) {
            EMMessage emMessage = EMMessage.createTxtSendMessage("[视频]", chatId);
            emMessage.setAttribute("temp_video_path", videoInfo.getLocalUri());
            emMessage.setAttribute("to_chat", chatId);
            ChatManager.saveMessage2(emMessage);
            videoInfo.setMsgId(emMessage.getMsgId());
            chatManager2.scrollToBottom();
        }
    }


    public final void forwardAttachment(EMMessage emMessage, Attachment attachment) {
        // Only course attachments are checked. Inside them, only type 4 (live) can be blocked, and
        // it is blocked when the live status is absent or its forward value is 0.
        if (attachment != null && attachment.getAttachmentType() == 15) {
            AttChatCourse courseItem = attachment.getAtt_chat_course();
            // 4是直播
            if (courseItem.getType() == 4) {
                LiveStatus liveStatus = courseItem.getLiveStatus(LiveStatus.class);
                // 直播有转发，没有liveStatus 或者 forward为0都不允许转发
                if (liveStatus == null || liveStatus.getForward() == 0) {
                    CxToast.makeText(getContext(), "该直播不允许转发").show();
                    return;
                }
            }
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        Account user = new Account();
        user.setUid(emMessage.getFrom());
        sourceData.setUser(user);
        ForwardAttachmentFactory.startForwardFromFragmentSingle(this, sourceData);
    }


    public final boolean hasVoiceToText(EMMessage emMessage) {
        // Only voice messages that carry a voiceToText attribute count; other message types always
        // give false, even if they have the attribute.
        return (emMessage.getType() == EMMessage.Type.VOICE) && emMessage.getStringAttribute("voiceToText", null) != null;
    }


    public LiveData<Bitmap> loadBitmapLiveData(final File file, String url) {
        MutableLiveData<Bitmap> mutableLiveData = new MutableLiveData<>();
        Glide.with(getContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is written to the file only when no file exists there yet, so
                        // an existing cached copy is never overwritten. A write failure is logged,
                        // and the bitmap is still delivered.
                        if (!file.isFile()) {
                            try {
                                BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                                resource.compress(Bitmap.CompressFormat.JPEG, 80, os);
                                os.flush();
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        EventBus.getDefault()
                                .post(new PlayerStateEvent());
                        // postValue is used because the LiveData may be observed from another
                        // thread. Observers receive the bitmap on success and null on failure, so
                        // they must handle null.
                        mutableLiveData.postValue(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        mutableLiveData.postValue(null);
                    }
                });
        return mutableLiveData;
    }



    public final void showJobHuntGroupTitle(GroupChatInfo groupChatInfo) {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "showJobHuntGroupTitle...");
        titleView.setVisibility(View.GONE);
        titleView2.setVisibility(View.VISIBLE);
        // A null groupChatInfo shows an empty title. Removing the click listener makes this title
        // a plain label.
        chatName = groupChatInfo == null ? "" : groupChatInfo.getCircleName();
        titleView2.setText(chatName);
        titleView2.setOnClickListener(null);
    }


    public final void forwardMessageBody(final EMMessage.Type type, final EMMessageBody body) {
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(type);
        chatMessageBody.setMessageBody(body);
        forwardChatMessage(chatMessageBody);
    }


    public void saveContactPerson(final String uid, final String name, final String fid) {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "saveContactPerson..");
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        // The save runs on this fragment's own three-thread pool, not the shared
                        // executor, so it competes only with this fragment's other background
                        // work.
                        contactManager.insertOrUpdateImUser(uid, name, fid);
                        return null;
                    }
                }, executor)
                .execute();


    }


    public final void showJobHuntView() {
        LogFacade.createWriter()
                .logger()
                .i("ChattingFragment", "showJobHuntView...");
        List<ChatToolbarItem> items = new ArrayList<>();
        ChatToolbarItem toolbarItem = new ChatToolbarItem(R.string.topic_job_hunt, R.drawable.ic_topic_job_hunt);
        items.add(toolbarItem);
        toolbarItem = new ChatToolbarItem(R.string.topic_study_community, R.drawable.ic_topic_study_community);
        items.add(toolbarItem);

        // footerFragment is created when the field is initialised, but the null check keeps this
        // safe if the field is later cleared.
        if (footerFragment != null) {
            footerFragment.setCourseItems(items);
        }
    }


    public final void forwardPicture(String path, String url) {
        List<ForwardPictureInfo> forwardPictureInfoList = new ArrayList<>();
        ForwardPictureInfo fpi = new ForwardPictureInfo();
        fpi.setLocalPath(path);
        fpi.setImgUrl(url);
        forwardPictureInfoList.add(fpi);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(forwardPictureInfoList);
        startForward(2, sourceData, null, 16539);
    }


    public final void showRecentImagePopup() {
        // This returns quietly when there is no loader or no latest album item.
        if (taskQueue == null) return;
        AlbumItem dec = taskQueue.getLatestItem(getActivity());
        if (dec == null) return;
        long lastTime = getLastRecentImageTime();
        // An item whose time is at or before the stored time has already been offered, so each new
        // image triggers the popup at most once.
        if (dec.getTokenTime() <= lastTime) return;
        // The popup is offered only for an image taken within the last ten minutes (10 * 60 * 1000
        // = 600000 ms); an older latest item is ignored even if it has never been shown.
        if ((System.currentTimeMillis() - dec.getTokenTime()) > 10 * 60 * 1000L) return;
        // The time is stored before the image is loaded, so an item that then fails the path check
        // below is still treated as offered and will not come back.
        setLastRecentImageTime(dec.getTokenTime());
        String imgUrl = dec.getMediaPath();
        if (StringUtils3.isEmpty(imgUrl)) {
            imgUrl = dec.getMediaPath();
        }
        if (StringUtils3.isEmpty(imgUrl)) return;
        Glide.with(this)
                .load(imgUrl)
                .into(chatAdapter.imageView);
        chatAdapter.bindClick(imgUrl);
        // Showing waits 300 ms and dismissal waits 5300 ms from the same moment, so the popup
        // stays up for about five seconds unless dismissed earlier.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatAdapter.showAsDropDown(
                        recordListView,
                        (int) -DimensionUtils.dpToPx(getContext(), 12.0F),
                        (int) -DimensionUtils.dpToPx(getContext(), 136.0F),
                        Gravity.END);
                PopupManager.getInstance().add(chatAdapter);
            }
        }, 300L);
        // Dismissal runs on a timer whether or not the popup was shown or already closed, so any
        // exception it throws is caught and only logged.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    chatAdapter.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5300L);
    }

    public TextView atMeCountView;

    public View emptyView2;

    public View loadingView;

    public LiveItemViewHolder actionWindow;



    /**
     * 转发消息
     */
    public void forwardChatMessage(ChatMessageBody chatMessageBody) {
        Intent feedIntent = new Intent(getContext(), SelectChatFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT);
        bundle.putInt(CommonConstants.KEY_FROM_TYPE, CommonConstants.FROM_CHAT);
        bundle.putInt(CommonConstants.KEY_TARGET_TYPE, CommonConstants.TARGET_FORWARD_MESSAGE);
        ArrayList<ChatMessageBody> chatMessageArray = new ArrayList<>();
        chatMessageArray.add(chatMessageBody);
        bundle.putParcelableArrayList("chatMessageBodyList", chatMessageArray);
        bundle.putParcelable("EMMessageBody", chatMessageBody);
        bundle.putBoolean("choiceModel", false);
        feedIntent.putExtras(bundle);
        FragmentIntents.startFragmentActivity(getContext(), feedIntent);
    }


    /**
     * 下载图片
     */
    public final void downloadImageMessage(final EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMImageMessageBody body = (EMImageMessageBody) message.getBody();
                if (TextUtils.isEmpty(body.getLocalUrl())) {
                    return null;
                }
                File out = new File(body.getLocalUrl());
                if (out.isFile()) {
                    return copyImageToTemp(out);
                }

                String downUrl = body.getRemoteUrl();
                String fileName = CacheFileUtil.getImagePath(downUrl);
                out = new File(fileName);
                if (out.isFile()) {
                    return copyImageToTemp(out);
                }

                try {
                    File file = Glide.with(getContext())
                            .load(downUrl)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

                    if (file != null && file.isFile()) {
                        if (file.renameTo(out)) {
                            return copyImageToTemp(out);
                        } else {
                            return copyImageToTemp(file);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                File file = new File(body.thumbnailLocalPath());

                return copyImageToTemp(file);
            }


        }, executor).enqueue(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToDalneTia(file);
                } else {
                    CxToast.makeText(getContext(), "").show();
                }
            }

            @Override
            public void onError(Throwable error) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }



    public final void showLocationPermissionDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setTitle(R.string.request_permission);
        dialog.addMessage(R.string.request_permission_location);
        dialog.setPositiveButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CxToast.makeTextRes(getContext(), R.string.request_permission_location_failed).show();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }



    public final void sendVoiceAttachment(final EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Attachment>() {
            @Override
            public Attachment doInBackground() {
                EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                File file = null;
                boolean needDownload = false;
                if (message.direct() == EMMessage.Direct.SEND) {
                    file = new File(body.getLocalUrl());
                    file = copyVoiceToTemp(file);
                    needDownload = false;
                } else if (message.status() == EMMessage.Status.SUCCESS) {
                    File localFile = new File(body.getLocalUrl());
                    if (localFile.exists() && localFile.isFile()) {
                        file = new File(body.getLocalUrl());
                        file = copyVoiceToTemp(file);
                        needDownload = false;
                    } else {
                        System.err.println("file not exist");
                        needDownload = true;
                    }
                } else if (message.status() == EMMessage.Status.FAIL) {
                    needDownload = true;
                }

                if (needDownload) {
                    ChatFileDownloadManager.downloadVoice(message);

                    File localFile = new File(body.getLocalUrl());
                    if (localFile.exists() && localFile.isFile()) {
                        file = copyVoiceToTemp(new File(body.getLocalUrl()));
                    }
                }


                if (file != null) {
                    String from = message.getFrom();

                    ContactPersonInfo info = null;
                    try {
                        info = ContactPersonDao.getInstance(getContext()).getPersonByUid(from);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    String nickName = info != null ? info.getName() : "";

                    Attachment audioAttachment = ChatForwardManager.getInstance().createVoiceAttachment(file,
                            body.getLength(), nickName + "");
                    return audioAttachment;
                }

                return null;
            }
        }, executor).enqueue(new TaskCallback<Attachment>() {
            @Override
            public void onComplete(Attachment attachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                if (attachment != null) {
                    uploadAndSendAttachment(message, attachment);
                } else {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), "").show();
                }

            }

            @Override
            public void onError(Throwable error) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }


    public void saveLiveInfo(String f) {
        if (isGroupChat2()) {
            SharedPrefsUtils.putString2(getContext(), "sp_live_imgroup_id", chatId);
        } else {
            SharedPrefsUtils.putString2(getContext(), "sp_live_chat_id", chatId);
        }
        SharedPrefsUtils.putString2(getContext(), "sp_live_info",
                f);
    }


    public void showRightButton() {
        LogFacade.createWriter().logger().i("ChattingFragment", "showRightBtn..");
        actionButton.setVisibility(View.VISIBLE);
    }



    /**
     * 录音最后几秒倒计时，60 秒后结束录音
     */
    @Override
    public void onExpressionDeleteClicked() {
        for (int i = 51; i < 60; i++) {
            Message msg = new Message();
            msg.what = RecordHandler.HANDLER_DISTANCE_END_RECORD;
            msg.arg1 = 60 - i;
            recordHandler.sendMessageDelayed(msg, i * 1000);
        }

        recordHandler.sendEmptyMessageDelayed(RecordHandler.HANDLER_END_RECORD, 60200);
    }


    @Override
    public ChatRecordManager getChatManager() {
        return chatManager2;
    }


    public final void uploadAndSendAttachment(final EMMessage message, Attachment attachment) {
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(26);
        upload.setFrom(CommonConstants.FROM_TYPE_FORWARD);
        upload.setId(chatId);
        VoiceUploadManager.getInstance(getContext()).uploadWithListener(upload, new UploadCallback() {
            @Override
            public void onUploadCanceled(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }

            @Override
            public void onUploadProgress(UploadAttachment uAttachment, int progress, int total) {

            }

            @Override
            public void onUploadPaused(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                forwardAttachment(message, uAttachment.getAttachment());
            }

            @Override
            public void onUploadStarted(UploadAttachment uAttachment) {
            }

            @Override
            public void onUploadFailed(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();

            }
        });
    }


    /**
     * 保存到云盘
     */
    public final void saveToDalneTia(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext()).saveAttachmentFile(getContext(), attachment, targetFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int status, String msg) {
                        CxToast.makeText(getContext(), msg).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }


    public final void confirmWithdrawMessage(final EMMessage message) {
        new CustomerDialog(getContext())
                .addMessage(R.string.withdraw_chat_message_tip)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recallMessage(message);
                        chatManager2.refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    public final void openValidateFriend(String uid, String puid, boolean add, int requestCode) {
        ValidateFriendActivity.startFromFragment(this, requestCode, uid, puid, !add);
    }



    public final String getCacheMessage() {
        LogFacade.createWriter().logger().i("ChattingFragment", "getCacheMessage..");
        return prefs.getString("message_" + chatId, "");
    }


    /**
     * 打开消息媒体
     */
    public final void openMessageMedia(final EMMessage message) {
        if (message.getType() == EMMessage.Type.IMAGE) {
            downloadImageMessage(message);
        } else if (message.getType() == EMMessage.Type.VOICE) {
            playVoiceMessage(message);
        }
    }


    public void postSilentTalk(final boolean isno) {
        scheduleSilentTalk(isno, 500L);
    }


    @Override
    public void setTitle3(String chatrecordid) {
        if (atMeList == null || atMeList.isEmpty()) {
            return;
        }
        if (atMeList.contains(chatrecordid)) {
            LogFacade.createWriter().logger().i("ChattingFragment", "checkAtMeMsgId..remove" + chatrecordid);
            atMeList.remove(chatrecordid);
        }
        if (atMeList.isEmpty()) {
            LogFacade.createWriter().logger().i("ChattingFragment", "checkAtMeMsgId..isEmpty");
            atMeCountView.setVisibility(View.GONE);
            atMeList = null;
        } else {
            LogFacade.createWriter().logger().i("ChattingFragment", "checkAtMeMsgId.show." + atMeList.size());
            atMeCountView.setText(getString(R.string.n_at_me, atMeList.size()));
        }
    }


    public final void addReplyButton(EMMessage message, List<PopupItemButton> listPopupBtn) {
        if (message.getBooleanAttribute("attChatCall", false)) {
            return;
        }
        if (listPopupBtn.contains(PopupItemButton.BUTTON_FORWARD)) {
            listPopupBtn.add(listPopupBtn.indexOf(PopupItemButton.BUTTON_FORWARD), PopupItemButton.BUTTON_REPLY);
        } else {
            listPopupBtn.add(PopupItemButton.BUTTON_REPLY);
        }
    }


    public final String getCacheMessageReply() {
        LogFacade.createWriter().logger().i("ChattingFragment", "getCacheMessageReply...");
        return prefs.getString("message_reply_" + chatId, "");
    }



    public final void handleMessageOpen(final EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            saveToDalneTia(attachment);
        } else {
            openMessageMedia(emMessage);
        }
    }


    public void scheduleSilentTalk(final boolean isno, long delay) {
        LogFacade.createWriter().logger().i("ChattingFragment", "silentTalk...= " + isno);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                boolean isNo;
                if (isno && !isFromSelf()) {
                    isNo = true;
                } else {
                    isNo = false;
                }
                maskView.setVisibility(isNo ? View.VISIBLE : View.GONE);
                if (isNo) {
                    clearCacheMessage();
                    headerView.setVisibility(View.GONE);
                    footerFragment.resetInputState();
                    footerFragment.clearInput();
                    footerFragment.setSendEnabled(true);
                    footerFragment.setInputHint("");
                } else {
                    String cacheMessage = getCacheMessage();
                    String cacheMessageReply = getCacheMessageReply();
                    if (!TextUtils.isEmpty(cacheMessage) || !TextUtils.isEmpty(cacheMessageReply)) {
                        ChatMsgReply msgReply = null;
                        if (!TextUtils.isEmpty(cacheMessageReply)) {
                            msgReply = GsonHolder.gson().fromJson(cacheMessageReply, ChatMsgReply.class);
                        }
                        footerFragment.setCurrentMessage(cacheMessage, msgReply, isGroupChat);
                    }
                    footerFragment.setSendEnabled(false);
                    headerView.setVisibility(View.GONE);
                    if (isno) {
                        footerFragment.setInputHint(getMemberBanHint());
                    } else {
                        footerFragment.setInputHint("");
                    }
                }
            }
        }, delay);
    }


    public final boolean canReplyToMessage(EMMessage emMessage, Attachment attachment) {
        if (emMessage.getType() == EMMessage.Type.IMAGE) {
            return true;
        } else if (emMessage.getType() == EMMessage.Type.TXT) {
            if (attachment != null) {
                if (attachment.getAttachmentType() == 19) {
                    return false;
                }
                if (attachment.getAttachmentType() == 25) {
                    AttWebPage att_web = attachment.getAtt_web();
                    if (att_web != null && att_web.getType() == 1) {
                        return false;
                    }
                }
                if (attachment.getAttachmentType() == 15) {
                    AttChatCourse atc = attachment.getAtt_chat_course();
                    if (atc == null || (atc.getType() != 4 && atc.getAtype() != 14)) {
                        return false;
                    }
                    if (atc.getAtype() == 14) {
                        return false;
                    }
                    if (atc.getType() == 4) {
                        return true;
                    }
                }
                if (attachment.getAtt_notice() != null && "homework".equals(attachment.getAtt_notice().getTag())) {
                    return false;
                }
                if (attachment.getAttachmentType() == 46) {
                    AttShareTeacherScreen attShareTeacherScreen = attachment.getAtt_shareTeacherScreen();
                    if (attShareTeacherScreen != null) {
                        AttShareTeacherScreenData data = attShareTeacherScreen.getData();
                        if (data != null) {
                            boolean canReply = data.getScreenShareType() != 1;
                            return canReply;
                        }
                    }
                    return false;
                }
                return true;
            }
        }
        return false;
    }



    /**
     * 获取剪切板图片
     */
    public final String getClipboardImagePath() {
        ClipboardHelper clipboard = ClipboardHelper.create(getContext());
        ClipData clip = clipboard.getPrimaryClip();
        String imagePath = null;
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            ClipContent content = ClipboardManager2.getInstance().getSingle();
            if (item != null && content != null && content.size() > 0) {
                if (clip.getDescription() != null && TextUtils.equals(clip.getDescription().getLabel(), "image")) {
                    if (TextUtils.equals(content.getLabel(), "image")) {
                        AttachmentItem attachmentItem = (AttachmentItem) content.getItem(0);
                        imagePath = attachmentItem.getAttachment();
                    }
                }
            }
        }
        return imagePath;
    }


    //保存云盘
    public final void saveFileToDalneTia(final File file) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 targetFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext()).resolveUriAndSave(getContext(), Uri.fromFile(file), targetFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                    @Override
                    public void onResult(int status, String msg) {
                        CxToast.makeText(getContext(), msg).show();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }


    @Override
    public String getConversationId() {
        return chatManager2.getLastReadMsgId();
    }


    public final boolean isEmojiAttachment(EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            int type = attachment.getAttachmentType();
            if (type == 8 || type == 2) {
                return true;
            }
        }
        return false;
    }


    public final void refreshAttentState() {
        loadAttentState(null);
    }


    public final EMConversation getConversation3() {
        if (conversation == null && chatManager2 != null) {
            conversation = chatManager2.getConversation();
        }
        if (conversation == null && !TextUtils.isEmpty(chatId)) {
            conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        }
        return conversation;
    }


    public final void playVoiceMessage(final EMMessage message) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMVoiceMessageBody body = (EMVoiceMessageBody) message.getBody();
                if (message.direct() == EMMessage.Direct.SEND) {
                    return copyVoiceToTemp(new File(body.getLocalUrl()));
                }
                boolean needDownload;
                if (message.status() == EMMessage.Status.SUCCESS) {
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return copyVoiceToTemp(new File(body.getLocalUrl()));
                    } else {
                        System.err.println("file not exist");
                    }
                    needDownload = true;
                } else if (message.status() == EMMessage.Status.FAIL) {
                    needDownload = true;
                } else {
                    needDownload = false;
                }
                if (needDownload) {
                    ChatFileDownloadManager.downloadVoice(message);
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return copyVoiceToTemp(new File(body.getLocalUrl()));
                    }
                }

                return null;
            }
        }, executor).enqueue(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToDalneTia(file);
                } else {
                    CxToast.makeText(getContext(), "").show();
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }


    @Override
    public void onVoiceRecorded(int type, File voiceFile, String voiceText, long soundLength) {
        if (type == 0) {
            sendVoiceMessage(voiceFile, "" + soundLength / 1000, voiceText);
        } else if (type == 1) {
            sendVoiceMessage(voiceFile, "" + soundLength / 1000, null);
        } else {
            sendTextMessage(voiceText, null, null);
        }
    }


    @Override
    public void onPanelModeChanged(int panelMode) {
        if (panelMode == 0) {
            voiceCoverView.setVisibility(View.GONE);
        } else {
            voiceCoverView.setVisibility(View.VISIBLE);
        }
    }


    public final boolean canShareMessage(EMMessage message, Attachment attachment) {
        EMMessage.Type type = message.getType();
        if (type == EMMessage.Type.IMAGE || type == EMMessage.Type.VOICE) {
            return true;
        } else if (type == EMMessage.Type.TXT) {
            if (attachment == null) {
                return true;
            }
            if (attachment.getAttachmentType() == 19) {
                return false;
            }
            if (attachment.getAttachmentType() == 25) {
                AttWebPage webPage = attachment.getAtt_web();
                if (webPage != null && webPage.getType() == 1) {
                    return false;
                }
            }
            if (attachment.getAttachmentType() == 15) {
                AttChatCourse chatCourse = attachment.getAtt_chat_course();
                if (chatCourse == null || (chatCourse.getType() != 4 && chatCourse.getAtype() != 14)) {
                    return false;
                }
                if (chatCourse.getAtype() == 14
                        && (ChatManager.isClassGroup(groupInfo) || ChatManager.isTeacherGroup(groupInfo) || ChatManager.isCourseGroup(groupInfo))) {
                    return false;
                }
                if (chatCourse.getType() == 4) {
                    return true;
                }
            }
            if (attachment.getAtt_notice() != null
                    && "homework".equals(attachment.getAtt_notice().getTag())) {
                return false;
            }
            if (attachment.getAttachmentType() == 46) {
                AttShareTeacherScreen data = attachment.getAtt_shareTeacherScreen();
                if (data == null) {
                    return false;
                }
                AttShareTeacherScreenData screenData = data.getData();
                if (screenData != null) {
                    if(screenData.getScreenShareType() == 1){
                        return false;
                    }
                }else{
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    public String getChatName() {
        if (isGroupChat) {
            return ChatManager.getInstance(getContext()).getGroupTitle(groupInfo);
        } else {
            return chatName;
        }
    }


    public final void loadAttentState(final MessageCallback callBack) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadAttentState..");
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.getUid())) {
            if (callBack != null) {
                callBack.onFailed(-1, "personInfo is null");
            }
            return;
        }

        Account account = new Account();
        account.setUid(contactInfo.getUid());
        new AttentionLoader().observeAttention(this, account, result -> {
            onAttentionStateLoaded(callBack, result);
        });
    }


    /**
     * 发送消息
     */
    public void handleAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return;
            }
            if (chatCourse.getMsgStatus() == 1) {// 只在前端显示的消息
                EMMessage emMessage = null;
                if ((chatCourse.getType() == 2)) {
                    String msg = chatCourse.getTitle();
                    if (!TextUtils.isEmpty(chatCourse.getSubTitle())) {
                        msg = msg + "\n" + chatCourse.getSubTitle();
                    }
                    emMessage = AttachmentMessageSender.createTipMessage(chatId, msg);
                } else {
                    emMessage = AttachmentMessageSender.createWelcomeMessage(chatId, attachment);
                    emMessage.setChatType(isGroupChat ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
                }
                conversation.appendMessage(emMessage);
                ChatManager.saveMessage2(emMessage);
                dismissAndRefresh();
                return;
            }
        }

        if (attachment.getAttachmentType() == 19) {
            final String url = ApiUrls.packetPayStatusUrl(AttachmentHelper.getAttachmentId(attachment));
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    try {
                        HttpHelper.getText(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            },executor).execute();
        }

        String attachmentJson = GsonHolder.gson().toJson(attachment);
        sendAttachment(attachment, attachmentJson, AttachmentHelper.getTypeName(attachment));
    }


    public void startIntentActivity(Intent intent) {
        ComponentName cn = intent.getComponent();
        try {
            Class fn = Class.forName(cn.getClassName());
            FragmentLauncher.startFragment(getContext(), fn, intent.getExtras());

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public final boolean isSelfManagerNotice(EMMessage msg) {
        if (groupInfo != null && msg != null) {
            String owner = groupInfo.getOwner();
            List<String> admins = groupInfo.getAdmins();
            String emFromId = msg.getFrom();
            String currentUser = AccountManager.getInstance().getAccount().getUid();
            if (TextUtils.equals(owner, emFromId)) {
                return false;
            }
            if (admins != null && !admins.isEmpty()) {
                for (String admin : admins) {
                    if (TextUtils.equals(admin, emFromId)) {
                        return false;
                    }
                }
                for (String admin : admins) {
                    if (TextUtils.equals(admin, currentUser)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * @return puid of the smart customer service among the given members, or null
     */
    public final String findCustomerServicePuid(GroupWrapper groupInfo, List<AtToInfo> atInfos) {
        LogFacade.createWriter().logger().i("ChattingFragment", "getCurrentCustomerService");
        if (groupInfo != null) {
            for (AtToInfo it : atInfos) {
                if (it == null) {
                    continue;
                }
                ContactPersonInfo personInfo = ContactPersonDao.getInstance(getContext()).getPersonByUid(it.getUid());
                if (personInfo == null) {
                    continue;
                }
                if (personInfo.isSmartService()) {
                    return personInfo.getPuid();
                }
            }
        }
        return null;
    }


    /**
     * 语音转文字
     */
    public final void convertVoiceToText(final EMMessage message) {
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        String localPath = voiceBody.getLocalUrl();
        File voiceFile = new File(localPath);
        if (!voiceFile.exists() || !voiceFile.isFile()) {
            CxToast.makeText(getContext(), "").show();
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    ChatFileDownloadManager.downloadVoice(message);
                    return null;
                }
            }, executor).enqueue(new TaskCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    EventBus.getDefault().post(new PlayerStateEvent());
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        } else {
            final String messageId = message.getMsgId();
            VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
            voiceToTextCacheBean.setId(messageId);
            voiceToTextCacheBean.setShowStatus(2);//转化中，需要显示正在转化文字
            messageAdapter.notifyDataSetChanged();
            VoiceToTextCacheManager.getInstance().put(messageId, voiceToTextCacheBean);
            VoicePlayHelper.convertVoiceToText(getContext(), localPath, new TaskListener() {
                @Override
                public void onPostExecute(Object o) {
                    VoiceToTextCacheManager.getInstance().remove(messageId);
                    if(ImageLoader2.isActivityDestroyed(getContext())){
                        return;
                    }
                    if (o != null) {
                        TData t = (TData)o;
                        String currentMessageId = message.getMsgId();
                        VoiceToTextCacheBean cacheBean = new VoiceToTextCacheBean();
                        cacheBean.setId(currentMessageId);
                        if (t.getResult() == 1) {
                            VoiceToTextResult voiceToTextResult = (VoiceToTextResult) t.getData();
                            cacheBean.setText(voiceToTextResult.getResult());
                            cacheBean.setShowStatus(1);//转化完毕，需要显示转化完的文字内容
                            message.setAttribute("voiceToTextShowIfValid", "RESET");
                            message.setAttribute("voiceToTextShow", voiceToTextResult.getResult());
                            if (message.direct() == EMMessage.Direct.RECEIVE && !message.isListened()) {
                                try {
                                    EMClient.getInstance().chatManager().ackMessageRead(chatId, currentMessageId);
                                    ChatRecordManager.dispatchGroupReadRaw(getContext(),message);
                                    message.setListened(true);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                            EMClient.getInstance().chatManager().updateMessage(message);

                        } else {
                            cacheBean.setShowStatus(1);
                            message.setAttribute("voiceToTextShowIfValid", "NO_VALID");
                            CxToast.makeText(getContext(), t.getErrorMsg()).show();
                        }
                        VoiceToTextCacheManager.getInstance().put(currentMessageId, cacheBean);
                    }
                    messageAdapter.notifyDataSetChanged();
                }
            });

        }
    }


    /**
     * 发送附件消息
     */
    public void sendAttachment(Attachment attachment, String attachJson, String hintText) {
        LogFacade.createWriter().logger().i("ChattingFragment", "sendAttachment...");
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        emMessage.addBody(new EMTextMessageBody("[" + hintText + "]"));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(attachJson);
            emMessage.setAttribute("attachment", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessageWithAttachment(emMessage, attachment, false);
    }


    public void startIntentForResult(Intent intent, int requestCoe) {
        ComponentName cn = intent.getComponent();
        try {
            Class fn = Class.forName(cn.getClassName());
            FragmentLauncher.startFragmentForResultFromFragment(this, fn, intent.getExtras(), requestCoe);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public void updateTipBarVisibility() {
        if (ChatManager.getInstance(getContext()).isAnotherLoggedIn()) {
            ViewHelper.setVisibility(footerView, View.VISIBLE);
        } else {
            ViewHelper.setVisibility(footerView, View.GONE);
        }
    }


    public void fetchGroupDetail(final String groupId) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadGroupDetail.." + groupId);
        fetchGroupDetail(groupId, false);
    }


    public void sendAttachmentList(final List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    LogFacade.createWriter().logger().i("ChattingFragment", "sendAttachmentList list" + attachments);
                    for (final Attachment attachment : attachments) {
                        SystemClock.sleep(180);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleAttachment(attachment);
                            }
                        });
                        SystemClock.sleep(180);
                    }
                    return null;
                }
            }).execute();
        }
    }


    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {
        if (SendLimitManager.getInstance(getContext()).canSend()) {
            if (ThrottleGate.isThrottled(500L)) {
                return;
            }
            CxToast.makeText(getContext(), getString(R.string.tip_message_send_limit)).show();
        } else {
            sendExpression(expressionInfo);
        }
    }


    public final void ensureLoggedIn() {
        RealNameHelper.checkCertifyWithNotice(getContext(), new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                startLiveChat();
            }
        });
    }


    public final String buildGroupInfoJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("chatId", groupInfo.getGroupId());
            root.put("chatName", ChatManager.isGroupInfoNameDefault(groupInfo) ? "" : groupInfo.getGroupName());
            ContactPersonInfo owner = contactManager.getPersonByUid(groupInfo.getOwner());
            if (null != owner) {
                root.put("groupOwner", owner.getShowName());
                root.put("groupOwnerPuid", owner.getPuid());
            }
        } catch (Exception e) {
        }
        return root.toString();
    }


    public void fetchGroupDetail(final String groupId, final boolean refreshMember) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadGroupDetail.." + groupId + ";refreshMember = " + refreshMember);
        final int[] errorCode = {0};
        JobFactory.createRetryJob().submit(
                new BackgroundWork<EMGroup>() {
                    @Override
                    public EMGroup doInBackground() {
                        try {
                            EMGroup emGroup = ChatManager.fetchGroup(groupId, refreshMember);
                            ChatManager.cacheGroup(emGroup);
                            return emGroup;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                            errorCode[0] = e.getErrorCode();
                        }
                        return null;
                    }
                }, executor)
                .enqueue(
                        new TaskCallback<EMGroup>() {
                            @Override
                            public void onComplete(EMGroup emGroup) {
                                if (ImageLoader2.isActivityDestroyed(getContext())) {
                                    return;
                                }
                                updateImGroup(emGroup);
                                if (emGroup != null) {
                                    showRightButton();
                                } else {
                                    if (errorCode[0] == 606 ||
                                            errorCode[0] == 602 ||
                                            errorCode[0] == 600) {
                                        if (errorCode[0] == 602) {
                                            CxToast.makeText(getContext(), "").show();
                                        } else {
                                            CxToast.makeText(getContext(), "").show();
                                        }
                                        EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                                        EventBus.getDefault().post(new ConversationDeleteEvent(groupId));
                                        new ForwardHistoryHelper().countConversationHistory(getContext(), chatId);
                                        onFinishFragment();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogFacade.createWriter().logger().i("ChattingFragment", "loadGroupDetail e.." + e);
                            }
                        });
    }

    public View actionContainer;


    public final void sendDalneTiaFiles(final List<DalneTiaFile1> selectedFiles) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return;
        }
        final List<Attachment> attachments = new ArrayList<>();
        final List<AttVideo> videos = new ArrayList<>();
        for (DalneTiaFile1 file : selectedFiles) {
            Attachment videoAttachment = DalneTiaFileUtils.toVideoAttachmentFromCloud(file);
            if (videoAttachment != null) {
                if (videoAttachment.getAtt_video() != null) {
                    videos.add(videoAttachment.getAtt_video());
                }
                attachments.add(videoAttachment);
            } else {
                Attachment attachment = ForwardAttachmentFactory.createDalneTiaAttachment(file);
                attachments.add(attachment);
            }
        }
        if (videos.isEmpty()) {
            sendAttachmentList(attachments);
        } else {
            // 视频封面需要先取得宽高，全部完成后再发送
            final CountDownLatch latch = new CountDownLatch(videos.size());
            for (int i = 0; i < videos.size(); i++) {
                final AttVideo video = videos.get(i);
                String imgUrl = video.getCoverUrl();
                String fileName = CacheFileUtil.getImagePath(imgUrl);
                final File file = new File(fileName);
                // A cached cover is measured in place and counts down at once; only uncached
                // covers are fetched and keep the spinner visible.
                if (file.isFile()) {
                    latch.countDown();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decode reads outWidth/outHeight without allocating pixel memory
                    // for the cover.
                    options.inJustDecodeBounds = true;
                    NBSBitmapFactoryInstrumentation.decodeFile(fileName, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    video.setVideoWidth(width);
                    video.setVideoHeight(height);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    // observeForever is not tied to the fragment lifecycle, so this callback can
                    // fire after the view is gone; the context check below guards hiding the
                    // loading view.
                    loadBitmapLiveData(file, imgUrl).observeForever(new Observer<Bitmap>() {
                        @Override
                        public void onChanged(@Nullable Bitmap bitmap) {
                            // Counted down even when the bitmap is null or recycled, so a failed
                            // cover load still lets the batch send, with that video's size left
                            // unset.
                            latch.countDown();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                video.setVideoWidth(bitmap.getWidth());
                                video.setVideoHeight(bitmap.getHeight());
                            }
                            // Only the callback that brings the count to zero sends, so the list
                            // goes out once from the asynchronous path.
                            if (latch.getCount() == 0) {
                                sendAttachmentList(attachments);
                                if (!ImageLoader2.isActivityDestroyed(ChattingFragment.this.getContext())) {
                                    loadingView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                // Covers this synchronous path when every cover was already cached: the last
                // countDown happens inside the loop and no callback will send. When an earlier
                // async load already reached zero, this check can also be true.
                if (latch.getCount() == 0) {
                    sendAttachmentList(attachments);
                }
            }
        }
    }


    public final void startActivityWithAccount(String type, Bundle bundle, Intent intent) {
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        intent.putExtra("args", bundle);
        startActivity(intent);
    }


    public final boolean checkLogin() {
        return chatRecordManager.checkLogin(false);
    }


    /**
     * Returns true only when a background load was started from the normal entry; the search entry
     * refreshes synchronously and returns false.
     */
    public final boolean loadInitData() {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadInitData..from = " + chatType);
        if (chatType == CommonConstants.FROM_MESSAGE_SEARCH) {
            Bundle arguments = getArguments();
            long targetMsgTime = 0L;
            if (arguments != null) {
                targetMsgTime = arguments.getLong("firstMsgTime", 0L);
            }
            chatManager2.setHasMoreDown(true);
            // The in-memory conversation is cleared so only the window around the search result is
            // shown.
            conversation.clear();
            // Loads 30 messages downward starting one millisecond before the search hit, so the
            // hit itself is the first message; e.g. firstMsgTime 1000 searches from 999.
            List<EMMessage> emMessageList = conversation.searchMsgFromDB(targetMsgTime - 1, 30, EMConversation.EMSearchDirection.DOWN);
            for (EMMessage message : emMessageList) {
                conversation.insertMessage(message);
            }
            // Fewer than 30 results means the end of history was reached, so downward paging
            // stops.
            if (emMessageList.size() < 30) {
                chatManager2.setHasMoreDown(false);
            }
            String keyword = null;
            if (arguments != null) {
                keyword = arguments.getString("kw");
            }
            // The keyword mark is attached to the first loaded message, which is the search hit.
            if (!CommonUtils2.anyCollectionEmpty(emMessageList) && !TextUtils.isEmpty(keyword)) {
                MsgMarkInfo markInfo = new MsgMarkInfo();
                markInfo.setKeyword(keyword);
                markInfo.setMsgId(emMessageList.get(0).getMsgId());
                messageAdapter.setMsgMarkInfo(markInfo);
            }
            chatManager2.refresh();
        } else {
            int messageCount = conversation != null && conversation.getAllMessages() != null ? conversation.getAllMessages().size() : 0;
            // Early history is only loaded when both the shown list and the conversation are
            // small; returns true so the caller knows a load was started.
            if (messageItems.size() <= 10 && messageCount < 20) {
                chatManager2.loadMoreInThread();
                return true;
            }
        }
        return false;
    }


    public final void sendForwardedConversations(final ArrayList<ConversationInfo> selectedConversations) {
        if (selectedConversations == null || selectedConversations.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        for (ConversationInfo info : selectedConversations) {
            Attachment attachment = ForwardAttachmentFactory.createConversationAttachment(info);
            if (attachment != null) {
                attachmentList.add(attachment);
            }
        }
        sendAttachmentList(attachmentList);
    }


    public final void requestLocationPermission() {
        permissionHelper.requestCombined("android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION")
                .subscribe(permission -> onLocationPermissionResult(permission));
    }


    public void openMyChatGroups() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_CHAT_GROUP_CHOICE);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65350);
    }


    public final List<String> getAttachmentOptions() {
        List<String> optionType = new ArrayList<>();
        optionType.add(getResources().getString(R.string.pc_file));
        optionType.add(getResources().getString(R.string.pupop_window_local_file));
        return optionType;
    }


    public final void loadGroupChatInfo(final GroupChatInfo groupChatInfo) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadJobHuntData...");
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RetrofitProvider.createTokenRetrofit("https://groupapi.example/")
                .create(CustomerServiceApi.class)
                .getJobHuntGroupChats(puid, chatId).observe(this, new Observer<Resource2<TDataList<GroupChatInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<GroupChatInfo>> response) {
                        // Loading states are ignored; only a final success or error decides which
                        // header is shown.
                        if (response.isLoading()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                TDataList<GroupChatInfo> data = response.data;
                                if (data.getResult() == 1) {
                                    String msg = data.getMsg();
                                    if(data.getData() != null && data.getData().getList() != null && data.getData().getList() != null){
                                        List<GroupChatInfo> list = data.getData().getList();
                                        for (GroupChatInfo bean : list) {
                                            // Group chat type "6" switches the screen to the
                                            // job-hunt view and refreshes the cached group entry;
                                            // the first match returns, skipping the plain group
                                            // view.
                                            if (TextUtils.equals(bean.getLcGroupChatType(), "6")) {
                                                showJobHuntView();
                                                showJobHuntGroupTitle(bean);
                                                GroupChatInfoManager.getInstance(getContext()).removeGroupChat("" + bean.getCircleId());
                                                GroupChatInfoManager.getInstance(getContext()).updateGroupChatInfo("" + bean.getCircleId(), bean.getCircleName(), "6");
                                                return;
                                            }
                                        }
                                    }else {
                                        LogFacade.createWriter().logger().e("ChattingFragment", "msg = " + msg);
                                    }
                                } else {
                                    LogFacade.createWriter().logger().e("ChattingFragment", "error  = " + data.getErrorMsg());
                                }
                            }

                            // Reached on success without a type-"6" group, including result codes
                            // other than 1 or empty data.
                            showCommonGroupTitle(groupChatInfo);
                        } else if (response.isError()) {
                            // Errors still fall back to the ordinary group view so the screen is
                            // not left without a header.
                            LogFacade.createWriter().logger().e("ChattingFragment", "isError = ");
                            showCommonGroupTitle(groupChatInfo);
                        }
                    }
                });
    }


    public final void sendAttentionMessage() {
        if (StringUtils3.isEmpty(contactInfo.getUid())) {
            return;
        }
        String msg = getString(R.string.send_attention_chat_msg);
        sendTextMessage(msg, null, null);
    }


    public void openChat() {
        // Same unit (fid): call directly. Different unit: call directly only if isFollowed,
        // otherwise follow the follow-state path.
        if(TextUtils.equals(AccountManager.getInstance().getAccount().getFid(),contactInfo.getFid())) { //机构内
            VoiceCallUtils.startVoiceCall(getContext(),chatId,contactInfo);
        }else if(!TextUtils.equals(AccountManager.getInstance().getAccount().getFid(),contactInfo.getFid()) && isFollowed){ //机构外
            VoiceCallUtils.startVoiceCall(getContext(),chatId,contactInfo);
        }else if(!TextUtils.equals(AccountManager.getInstance().getAccount().getFid(),contactInfo.getFid())){
            startVoiceCall(isFollower, isFollowed);
        }
    }


    @Override
    public String getMessageText(EMMessage message) {
        // Read counts are only shown in group chats; single chats get an empty string.
        if (groupInfo == null) {
            return "";
        }
        MsgReadUsers users = ReadUsersCache.getInstance().getReadUsers(message);
        StringBuilder builder = new StringBuilder();
        // Format "<has read>N/M": read count over the total tracked for that message, e.g. 3/10.
        builder.append(getString(R.string.has_read)).append(users.getReadUserCount()).append("/").append(users.size());
        return builder.toString();
    }


    public final void showAttachmentMenu(){
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(getContext(), getAttachmentOptions());
        bottomOptionsWindow.showAtBottom(titleView);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener(){

            @Override
            public void onTitleClick(String title) {
                if(StringUtils3.isEqual(title,getResources().getString(R.string.pupop_window_local_file))){
                    openFilePicker();
                }else if(StringUtils3.isEqual(title,getResources().getString(R.string.pc_file))){
                    openWebAppViewer();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }


    public long getLastRecentImageTime() {
        LogFacade.createWriter().logger().i("ChattingFragment", "getLastRecentImageTime");
        SharedPreferences sharedPref = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        return sharedPref.getLong("last_picture_time", 0);
    }


    public void loadUnitConfigList(final ContactPersonInfo personalInfo, final MessageCallback<Boolean> callback) {
        LogFacade.createWriter().logger().i("ChattingFragment", "loadUnitConfigList..");
        if (personalInfo == null) {
            callback.onFailed(-1, "personalInfo is null");
            return;
        }
        ViewHelper.setVisible(loadingView, true);
        Account account = AccountManager.getInstance().getAccount();
        RetrofitProvider.createTokenRetrofit("https://userapi.example/")
                .create(UserApi2.class).getUserSchoolPrivacyConfig(personalInfo.getPuid(), account.getPuid())
                .observe(this, new Observer<Resource2<ResponseResult<UserUnit>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> response) {
                        // Only success is handled; on error or loading the callback is never
                        // called and the loading view stays visible.
                        if (response.isSuccess()) {
                            ViewHelper.setVisible(loadingView, false);
                            ResponseResult<UserUnit> result = response.data;
                            boolean hasIntersection = false;
                            if (result != null && result.getResult() == 1) {
                                UserUnit data = result.getData();
                                if (data != null && data.getFidList() != null) {
                                    // true when the other user shares at least one unit with the
                                    // current account.
                                    hasIntersection = hasIntersectionUnit(data.getFidList());
                                }
                            }
                            callback.onSuccess(hasIntersection);
                        }
                    }
                });
    }


    public void sendExpression(ExpressionInfo expressionInfo) {
        EMMessage emmessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Expressions are sent as text "[description]" so clients without the expression still
        // show readable text; expression_id carries the resource name.
        EMTextMessageBody txtBody = new EMTextMessageBody("[" + expressionInfo.getDescription() + "]");
        emmessage.setAttribute("expression_id", expressionInfo.getResName());
        emmessage.addBody(txtBody);
        sendMessageDefault(emmessage);
    }


    public void stopVoice() {
        LogFacade.createWriter().logger().i("ChattingFragment", "stopVoice..");
        VoicePlayHelper.stopPlayback(getContext());
    }


    public void openWebViewer() {
        JSONArray uids = buildUidArray();
        // Nothing to show without member uids, so the viewer is not opened.
        if (uids == null || uids.length() == 0) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getChatMembersUrl(getContext()));
        params.setUseClientTool(1);
        HashMap<String, String> postFields = buildUidsData(uids);
        params.setPostFields(postFields);

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }


    public final ArrayList<ContactPersonInfo> getGroupContacts() {
        List<String> groupIds = new ArrayList<>();
        if (isGroupChat) {
            boolean hasChatGroupInfos = false;
            if (groupInfo != null) {
                // groupIds is the list returned by getMembers, and admins and the owner are
                // appended to it directly.
                groupIds = groupInfo.getMembers();
                groupIds.addAll(groupInfo.getAdmins());
                // Owner is added only when members or admins exist; an empty group counts as a
                // failure.
                if (!groupIds.isEmpty()) {
                    groupIds.add(groupInfo.getOwner());
                    hasChatGroupInfos = true;
                }
            }
            if (!hasChatGroupInfos) {
                CxToast.makeText(getContext(), "获取群聊信息失败！请稍后重试！").show();
                // Returns null, not an empty list, when group info is missing; callers must check
                // for null.
                return null;
            }
        } else {
            // A single chat has exactly two participants: the current user and the peer id.
            groupIds.add(AccountManager.getInstance().getAccount().getUid());
            groupIds.add(chatId);
        }
        ArrayList<ContactPersonInfo> result = new ArrayList<>();
        for (String uid : groupIds) {
            ContactPersonInfo info = new ContactPersonInfo();
            info.setUid(uid);
            result.add(info);
        }
        return result;
    }


    public void queryContactPerson(Set<String> ids, final ContactPickListener listener) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        UserLoadManager.getInstance(getContext()).loadUsersFromWebDefault(ids, new TaskListener() {
            @Override
            public void onPostExecute(Object o) {
                // Only the first loaded user is reported, even when several ids were requested.
                List result = (List) o;
                if (result != null && !result.isEmpty() && listener != null) {
                    listener.onPersonPicked((ContactPersonInfo) result.get(0));
                }
            }
        });
    }


    public void sendFile(File file) {
        // A missing file is silently dropped without sending.
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
        message.setTo(chatId);
        EMFileMessageBody body = new EMNormalFileMessageBody(file);
        message.addBody(body);
        sendMessageDefault(message);
    }


    //对方返回的fidlist中有单位与我的fids_suported相同时返回true
    public boolean hasIntersectionUnit(List<Integer> fids) {
        List<UnitConfigInfo> fids_suported = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        // Either list missing means no shared unit can be proven, so false.
        if (fids == null || fids_suported == null) {
            LogFacade.createWriter().logger().i("ChattingFragment", "takeIntersectionUnits = null");
            return false;
        }
        for (Integer fid : fids) {
            int fidValue = fid;
            for (UnitConfigInfo fid_suported : fids_suported) {
                // Unit ids are compared by value through Objects.equals, so boxed Integer identity
                // does not matter.
                if (Objects.equals(Integer.valueOf(fid_suported.getFid()), Integer.valueOf(fidValue))) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onVoiceInputStarted() {
        // Only starts when the record window is hidden, so a second press while recording does
        // nothing.
        if (voiceRecordWindow.getVisibility() == View.GONE) {
            // Playback is stopped first so it does not get mixed into the recording.
            stopVoice();
            voiceRecordWindow.setVisibility(View.VISIBLE);
            permissionHelper.request("android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) {
                        try {
                            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            // Recording starts only after the permission is granted; any failure
                            // cancels the window and asks the user to check the recording
                            // permission.
                            recorder.startRecordingWithParams(null, chatId, getContext(), 3, 1, 8000, 64);
                        } catch (Exception e) {
                            getVoiceRecordWindow(ChattingFragment.this).setCancelRecord(true);
                            endRecord();
                            CxToast.makeText(getContext(), "请检查是否开启录音权限!").show();
                        }
                    }else{
                        CxToast.makeText(getContext(), getResources().getString(com.gartetor.R.string.public_permission_record_audio)).show();
                    }
                }
            });
        }
    }


    @Override
    public boolean handleMessageLongPress(final EMMessage message, boolean original) {
        return sendMessageWithAttachment(message, null, original);
    }


    public void initGroupNotice(){
        GroupSelector.getInstance().setSelectorCallback(groupSelectListener);
        GroupSelector.launchGroupSelector(getContext());
    }


    public final ChatMsgReply buildReply(EMMessage message, Attachment attachment){
        ChatMsgReply reply = new ChatMsgReply();
        reply.setUid(message.getFrom());
        ContactPersonInfo pinfo = contactManager.getPersonByUid(message.getFrom());
        if(pinfo != null){
            reply.setName(pinfo.getShowName());
        }
        reply.setTimestamp(message.getMsgTime());
        reply.setMessageId(message.getMsgId());
        reply.setMessageFrom(message.getFrom());
        reply.setMessageTo(message.getTo());
        reply.setGroup(isGroupChat);
        // The group id is set only for group chats, where chatId is the group.
        if (isGroupChat){
            reply.setMessageGroupId(chatId);
        }

        ChatMsgBody chatMsgBody = new ChatMsgBody();
        String attTitle = attachment != null? AttachmentHelper.getAttachmentTitle(attachment): "";
        // Preview text plus the attachment title forms the quoted reply content; the title is
        // empty without an attachment.
        String body = chatDataManager.buildMessagePreview(message,new ArrayList<>(),false).toString() + attTitle;
        chatMsgBody.setContent(body);

        if(message.getType() == EMMessage.Type.IMAGE){
            EMImageMessageBody emMsgBody = (EMImageMessageBody)(message.getBody());
            if (emMsgBody != null){
                chatMsgBody.setRemotePath(emMsgBody.getRemoteUrl());
            }
        }else if(message.getType() == EMMessage.Type.TXT){
            // A text message without an "attachment" attribute is marked as plain text.
            if(TextUtils.isEmpty(message.getStringAttribute("attachment",null))){
                chatMsgBody.setText(true);
            }
        }
        reply.setBody(chatMsgBody);
        return reply;
    }


    public VoiceRecorder voiceRecorder;

    public ChatRecordManager chatRecordManager;

    public RiskWarnItemViewHolder riskWarnViewHolder;

    public boolean choiceMode;

    public Button leftButton;

    public ContactPersonInfo contactPersonInfo;

    public boolean updateSilentByCmd = false;


    // 选中群组的转发
    public final void forwardSelectedGroups(final ArrayList<Group> listSelectedGroup) {
        // Null and empty lists do nothing, so no empty forward is sent. Groups the factory cannot
        // turn into an attachment are dropped, and the rest are sent together as one list.
        if (null != listSelectedGroup && !listSelectedGroup.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Group group : listSelectedGroup) {
                Attachment attachment = ForwardAttachmentFactory.createGroupAttachment(group);
                if (null != attachment) {
                    attachments.add(attachment);
                }
            }

            sendAttachmentList(attachments);
        }
    }


    // 获取摄像头权限
    public final void requestCameraPermission() {
        ChattingFragment fragment = this;
        // The result is handled asynchronously in onCameraPermissionResult. The fragment is
        // captured in a local so the lambda calls back on this instance.
        permissionHelper.requestEach("android.permission.CAMERA").subscribe(result -> fragment.onCameraPermissionResult(result));
    }


    // 检查群公告消息
    @Override
    public void showNotice(String msgId) {
        // atUserList holds pending public-notice message ids. Once the last one is checked, the
        // list is set to null, and later calls take the else branch straight to
        // onPublicMsgChecked.
        if (atUserList != null && !atUserList.isEmpty()) {
            if (atUserList.contains(msgId)) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "checkPublicMsgId.remove." + msgId);
                atUserList.remove(msgId);
            }

            // The subtitle hides only when no notice is left. Otherwise it shows the remaining
            // count, so removing one of three shows 2.
            if (atUserList.isEmpty()) {
                subtitleText.setVisibility(View.GONE);
                atUserList = null;
                LogFacade.createWriter().getLogger().i("ChattingFragment", "checkPublicMsgId.isEmpty.");
                // With pending notices, onPublicMsgChecked runs only for the id that empties the
                // list. Ids checked while others remain only update the count.
                setTitle3(msgId);
            } else {
                subtitleText.setText(getString(R.string.chat_new_group_public, atUserList.size()));
                LogFacade.createWriter().getLogger().i("ChattingFragment", "checkPublicMsgId.show." + atUserList.size());
            }
        } else {
            setTitle3(msgId);
        }
    }


    @Override
    public void onUploadProgress(EditorCallback.VideoInfo videoInfo) {

    }


    public void startLiveChat() {
        // A floating live view or an active voice call blocks starting live. Each returns after a
        // toast, so two sessions never run at once.
        if (LiveRoomState.isFloatViewLive()){
            LiveRoomState.showLiveStatusToast(getContext());
            return;
        }
        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
            return;
        }

        // The request code 65320 must match the one onActivityResult checks for the live result.
        LiveLauncher.launchLiveForResult(getContext(), "0", "1",
                chatId, true,
                65320);
    }


    public String getMemberBanHint() {
        return getString(R.string.message_member_ban);
    }


    public void handleBackPress() {
        // In choice mode, back only leaves multi-select and does not close the screen.
        if (choiceMode) {
            setChoiceMode(false);
            return;
        }

// 判断上传状态
        Boolean isUploadTaskRunning = (Boolean) SharedPrefsUtils.getValue(getContext(),
                "UPLOADTASKSTATE", Boolean.FALSE);
        // While an upload is marked running in shared prefs, back shows the upload dialog instead
        // of leaving. The stored flag defaults to FALSE when absent.
        if (isUploadTaskRunning) {
            VideoUploadHelper.showUploadDialog(getContext(), titleView);
        } else {
            // When opened as the main tab, the fragment is not finished. MainTabActivity is
            // started instead.
            if (chatType != CommonConstants.TYPE_MAIN_TAB) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "onBackPressed onCloseClick");
                onFinishFragment();
            } else {
                startActivity(new Intent(getContext(), MainTabActivity.class));
            }
        }
    }


    public void sendImageFile(final File file, boolean original) {
        // A missing file is dropped silently and no message is created.
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(chatId);
        message.addBody(new EMImageMessageBody(file));
        this.handleMessageLongPress(message, original);
    }


    // 加载群聊信息
    public boolean showGroupChatInfo() {
        GroupChatInfo groupChatInfo = chatStateManager.getGroupChatInfo(chatId);
        if (null != groupChatInfo) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "groupChatInfo = " + groupChatInfo.toString());
            // Group chat type "6" is treated as a circle group with its own layout. Every other
            // type uses the normal group info.
            if (TextUtils.equals(groupChatInfo.getLcGroupChatType(), "6")) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "getLcGroupChatType equ 6");
                showJobHuntView();
                showJobHuntGroupTitle(groupChatInfo);
            } else {
                loadGroupChatInfo(groupChatInfo);
            }
            // True means cached info was found and applied. False leaves loading to the caller.
            return true;
        }
        return false;
    }


    // 弹出菜单
    @Override
    public void showPopupMenu(View decorView, EMMessage emMessage, final String text) {
        ChatMessageMenuPopupWindow messagePopupWindow = new ChatMessageMenuPopupWindow(getContext());
        messagePopupWindow.addItem(R.string.topiclist_code_Copy,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ChattingFragment.this.copyText(text);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
        messagePopupWindow.addItem(R.string.convert_to_text_hide,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        ChattingFragment.this.resendMessage(emMessage);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

        messagePopupWindow.updateItems();
        // The menu anchor side follows the message direction, with received messages on one side
        // and sent on the other.
        messagePopupWindow.showAtAnchor(decorView, emMessage.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().show(messagePopupWindow);
    }


    public void openAlbumSelector() {
        AlbumSelector.newBuilder()
                .selectMode(2)
                .selectedMaxCount(20)
                .useCamera(true)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(this, 65314);
    }


    public HashMap<String, String> buildUidsData(JSONArray array) {
        // LinkedHashMap keeps insertion order. The payload is a single "data" entry holding JSON
        // with uids, general=0 and chatid. On a JSON error the map is returned empty.
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("uids", array);
            data.put("general", 0);
            data.put("chatid", chatId);
            params.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }


    // 批量复制
    public final void batchCopy() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "onBatchCopy..");
        List<MessageForwardInfo> forwardList = ChatForwardManager.getInstance().getForwardList();
        // The clipboard multi-buffer is cleared only when a selection exists. Every item is then
        // appended with the multi flag true, so the selected messages copy together.
        if (forwardList == null) return;

        ClipboardManager2.getInstance().clearMulti();

        for (MessageForwardInfo info : forwardList) {
            EMMessage emMessage = conversation.getMessage(info.getMsgId(), false);
            // Images copy as images. Other messages copy as an attachment when one can be parsed,
            // and as text otherwise.
            if (emMessage.getType() == EMMessage.Type.IMAGE) {
                LogFacade.createWriter().getLogger().i("ChattingFragment", "copyImage..");
                loadImageMessage(emMessage, true);
            } else {
                Attachment attachment = ChatRecordManager.getAttachment(new EmMessage(emMessage));
                if (attachment != null) {
                    LogFacade.createWriter().getLogger().i("ChattingFragment", "copyAtta..");
                    AttachmentShareHelper.copyAttachmentItems(getContext(), attachment, true);
                } else {
                    LogFacade.createWriter().getLogger().i("ChattingFragment", "copyOther..");
                    handleTextSelection(emMessage, true);
                }
            }
        }

    }


    public void sendImagePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        sendImageFile(new File(filePath), false);
    }


    // 切换多选模式
    public final void setChoiceMode(boolean enterChoiceMode) {
        // The flag is set first, before the panels and the adapter change. Leaving choice mode
        // also clears the forward selection, so old picks do not carry into the next session.
        choiceMode = enterChoiceMode;
        if (enterChoiceMode) {
            footerFragment.resetPanels();
            footerFragment.hideSoftKeyboard();
            batchEditLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            inputContainer.setVisibility(View.GONE);
        } else {
            batchEditLayout.setVisibility(View.GONE);
            showRightButton();
            inputContainer.setVisibility(View.VISIBLE);
            ChatForwardManager.getInstance().clear();
        }
        messageAdapter.setChoiceModel(enterChoiceMode);
        messageAdapter.notifyDataSetChanged();
    }



    @Override
    public void resendMessage(final EMMessage message) {
        if (message == null) {
            return;
        }
        String msgId = message.getMsgId();
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().get(msgId);
        if (cache != null) {
            int showStatus = cache.getShowStatus();
            // showStatus toggles between 1 (shown) and 0 (hidden).
            cache.setShowStatus(showStatus == 1 ? 0 : 1);
            messageAdapter.notifyDataSetChanged();
        } else {
            // With no cache entry, text already stored on the message is cached as shown. The
            // message is then marked "RESET". Only when no text exists is a new conversion
            // started.
            String voiceToTextText = message.getStringAttribute("voiceToTextShow", null);
            if (!TextUtils.isEmpty(voiceToTextText)) {
                VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
                voiceToTextCacheBean.setId(msgId);
                voiceToTextCacheBean.setText(voiceToTextText);
                voiceToTextCacheBean.setShowStatus(1);
                VoiceToTextCacheManager.getInstance().put(msgId, voiceToTextCacheBean);
                message.setAttribute("voiceToTextShowIfValid", "RESET");
                messageAdapter.notifyDataSetChanged();
            } else {
                convertVoiceToText(message);
            }
        }
    }


    // 我的位置
    public void openLocationMap() {
        Intent intent = new Intent(getContext(), MyLocationMapActivity.class);
        intent.putExtra("hasPermission", true);
        startActivityForResult(intent, 65360);
    }


    public final void loadPublicDialog() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "getPublicDialogRes..");
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String groupId = chatId;
        RetrofitProvider.createRetrofit("https://im.messaging.example/")
                .create(CustomerServiceApi.class)
                .getPublicDialog(uid, groupId)
                .observe(this, new Observer<Resource2<TData<ChatGroupPublicBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<ChatGroupPublicBean>> apiResponse) {
                        // The result is used only when the call succeeds, a body exists and result
                        // == 1. Any other outcome leaves the dialog untouched.
                        if (apiResponse.isSuccess()) {
                            TData<ChatGroupPublicBean> response = apiResponse.data;
                            if (response != null) {
                                if (response.getResult() == 1) {
                                    ChatGroupPublicBean chatGroupPublicBean = response.getData();
                                    ChattingFragment.this.showGroupPublicDialog(chatGroupPublicBean);
                                }
                            }
                        }
                    }
                });
    }


    // 批量删除
    public final void batchDelete() {
        List<MessageForwardInfo> forwardList = ChatForwardManager.getInstance().getForwardList();
        if (forwardList == null) return;

        for (MessageForwardInfo info : forwardList) {
            // Messages are removed from the conversation by id. The selection is then cleared
            // before refreshing, so the count resets to 0.
            conversation.removeMessage(info.getMsgId());
        }
        forwardList.clear();

        dismissAndRefresh();
        onCountChanged(0);
        // This runs while still in choice mode, so handleBackPress only leaves multi-select and
        // does not close the screen.
        handleBackPress();
    }


    public boolean sendMessage(final EMMessage emMessage) {
        return handleMessageLongPress(emMessage, false);
    }


    // 更新群组信息
    public void updateImGroup(EMGroup group) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "updateImGroup...");
        if (null == group) {
            return;
        }
        // chatId is replaced by the wrapped group id and recorded in ChatManager.loadedIds before
        // the title and read state refresh.
        groupInfo = new GroupWrapper(group);
        if (isGroupChat) {
            footerFragment.setGroupForVoice(getContext(), group, isFromSelf());
        }
        saveImGroup(group);

        chatId = groupInfo.getGroupId();
        ChatManager.loadedIds.add(chatId);
        refreshTitle();
        updateShowRead();
        // After a command-driven silence update, the group is re-read from the client 5 s later
        // and the flag is reset, so the newer silent state is applied. Otherwise the state is
        // applied after 500 ms.
        if (updateSilentByCmd) {
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ChattingFragment.this.updateSilentByCmd = false;
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(groupInfo.getGroupId());
                    if (null != group) {
                        groupInfo = new GroupWrapper(group);
                        LogFacade.createWriter().getLogger().i("ChattingFragment", "silentTalk isUpdateSilentByCmd ");
                        scheduleSilentTalk(ChatManager.isGroupSilent(group), 10L);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 5000L);
        } else {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "silentTalk not ByCmd ");
            scheduleSilentTalk(ChatManager.isGroupSilent(group), 500L);
        }
    }


    @Override
    public void onCourseButtonClicked(int position, Object data) {
        // With a toolbar item, position holds a string resource id that picks the target. With an
        // app bean, its attachment is parsed and opened.
        if (data instanceof ChatToolbarItem) {
            if (position == R.string.topic_job_hunt) {
                gotoJobHunt();
            } else if (position == R.string.topic_study_community) {
                gotoStudyCommunity();
            } else if (position == R.string.tag_community_chat) {
                GroupChatInfo groupChatInfo = chatStateManager.getGroupChatInfo(chatId);
                gotoGroupCircle(groupChatInfo);
            }
        } else if (data instanceof ChatAppBean) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "------ChatAppBean-----");
            ChatAppBean chatAppBean = (ChatAppBean) data;

            Attachment attachment = AttachmentParser.parseAttachment(chatAppBean.getAttachment());
            AttachmentOpener.openAttachment(getContext(), attachment);
        }
    }


    public final void joinMeeting() {
        loadingView.setVisibility(View.VISIBLE);
        MeetingConfig.join(getContext(), chatId, 1, new AttachmentCallback() {
            @Override
            public void onFailed(final String msg) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Callbacks arrive off the UI thread and are posted to mainHandler. The
                        // context is checked because the fragment may be gone by the time they
                        // run.
                        if (ImageLoader2.isActivityDestroyed(getContext())) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }

                        loadingView.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(getContext(), msg).show();
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }

            @Override
            public void onAttachmentReady(final Attachment attMeeting) {
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!ImageLoader2.isActivityDestroyed(getContext())) {
                            loadingView.setVisibility(View.GONE);
                        }

                        // The attachment is handled and the meeting opened even when the context
                        // check fails. Only the loading view update is skipped.
                        handleAttachment(attMeeting);
                        MeetingLauncher.openMeetingById(getContext(), attMeeting.getAtt_meeting().getMeetingID());
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        });
    }


    // 关注状态提示
    public final int[] getAttentionTips(boolean myAttent, boolean attentMe) {
        int tipResId = 0;
        int awayResId = 0;
// 判断 是否互相关注
        if (attentMe) {
            if (myAttent) {
                tipResId = 0;
                awayResId = 0;
            } else {
                tipResId = R.string.attention_other_tip;
                awayResId = R.string.attention_other_btn;
            }
        } else {
            tipResId = R.string.attention_each_tip;
            awayResId = R.string.attention_ask;
        }
        return new int[]{tipResId, awayResId};
    }


    // 转发聊天记录
    public final void forwardChatHistory(boolean combine) {
        String title;
        if (isGroupChat) {
            // The title names both sides in one-to-one chats and uses a fixed group title in group
            // chats.
            title = "群聊的聊天记录";
        } else {
            String user = AccountManager.getInstance().getAccount().getName();
            title = chatName + "和" + user + "的聊天记录";
        }
        loadingView.setVisibility(View.VISIBLE);
        ChatForwardManager.getInstance().forward(getContext(), combine, conversation, title,
                9, 65364,

                new ChatForwardManager.ForwardCallback() {
                    @Override
                    public void onAttachments(List<Attachment> attachments) {
                        if (ImageLoader2.isActivityDestroyed(getContext())) return;
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(final String message) {
                        if (ImageLoader2.isActivityDestroyed(getContext())) return;
                        loadingView.setVisibility(View.GONE);
                        String msg = TextUtils.isEmpty(message) ? "操作失败" : message;
                        CxToast.makeText(getContext(), msg).show();
                    }
                });
    }


    public boolean sendMessageWithAttachment(EMMessage message, Attachment attachment,
                                             boolean original) {
        // Only message and original are forwarded. The attachment argument is passed on as null.
        return ChattingFragment.this.sendMessageInternal(message, null, original, null);
    }


    // 存入群组信息
    public final void saveImGroup(final EMGroup group) {
        // Saving the group runs on the 3-thread executor so database work stays off the UI thread.
        JobFactory.createBatchJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                ChattingFragment.this.chatPanelHelper.setGroupMembers(group);
                return null;
            }
        }, executor).execute();
    }


    @Override
    public void showContactDialog(String from, ContactPickListener callback) {
        // An empty sender is ignored. Otherwise a single-tag lookup is run.
        if (TextUtils.isEmpty(from)) return;
        Set<String> allTags = new HashSet<>();
        allTags.add(from);
        queryContactPerson(allTags, callback);

    }


    // 打开班级列表
    public final void openClassList() {
        Intent intent = new Intent(getContext(), MyClassListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList",
                new ArrayList<Group>());
        intent.putExtra("selectedItems",
                new ArrayList<Group>());
        FragmentIntents.startFragmentForResult(this, intent, 65362);
    }


    public final int getVoiceToTextShowStatus(String msgId) {
        // 0 is returned when there is no cache entry, the same as the hidden state.
        int showStatus = 0;
        VoiceToTextCacheBean cache = VoiceToTextCacheManager.getInstance().get(msgId);
        if (cache != null) {
            showStatus = cache.getShowStatus();
        }
        return showStatus;
    }


    // 标记所有消息已读
    public final void markAllRead() {
        EMConversation conversation1 = getConversation3();
        if (conversation1 != null) {
            // The current unread count is added to any pending count before reporting, then reset
            // to 0 once the messages are marked read.
            unreadCount += conversation1.getUnreadMsgCount();
            LogFacade.createWriter().getLogger().i("ChattingFragment", unreadCount + "；markAllMsgRead  = " + conversation1.getUnreadMsgCount());
            chatDataManager.onAllMessagesRead(conversation1, unreadCount);
            conversation1.markAllMessagesAsRead();
            LogFacade.createWriter().getLogger().i("ChattingFragment", "markAllMsgRead mark end  = " + conversation1.getUnreadMsgCount());
            unreadCount = 0;
            EventBus.getDefault().post(new ConversationRefreshEvent());
        } else {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "markAllMsgRead err conversation1 is null");
        }
    }


    public final void showNextPendingMsg() {
        if (atMeList.isEmpty()) {
            atMeCountView.setVisibility(View.GONE);
            return;
        }
        // Pending @-me ids are taken from the end of the list, so the most recently added id comes
        // first. The badge hides once the list is empty.
        String msgId = atMeList.remove(atMeList.size() - 1);
        if (atMeList.isEmpty()) {
            atMeCountView.setVisibility(View.GONE);
        }
        refreshUnreadItem(msgId);
    }


    public boolean sendMessageInternal(EMMessage message, Attachment attachment, boolean original, MessageCallback operateCallBack) {
        // Nothing is sent when not logged in, and false is returned. Group chats must set the chat
        // type before sending so the message goes to the group.
        if (!checkLogin()) {
            return false;
        }
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setTo(chatId);
        chatRecordManager.sendWithCallback(message, attachment, original, operateCallBack);
        MobclickAgent.onEvent(getContext(), "sendMessage");
        return true;
    }


    public ViewGroup courseTitleLayout;


    public TextView courseTitleView;


    public TextView courseSubtitleView;


    public ActionListener chatFragmentListener;


    public interface ActionListener {
        void onAction();
    }


    /**
     * 群聊人数超过200时关闭消息已读显示，并插入一条提示消息
     */
    public final void updateShowRead() {
        LogFacade.createWriter().logger().i("ChattingFragment", "updateShowRead..");
        if (ChatManager.getShowReadState(groupInfo.getEmGroup()) == 1 && groupInfo.getMemberCount() > 200
                && groupInfo.getMembers().size() > 200) {
            String extension = groupInfo.getEmGroup().getExtension();
            JSONObject object;
            if (!TextUtils.isEmpty(extension)) {
                try {
                    object = new JSONObject(extension);
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = null;
                }
            } else {
                object = null;
            }
            if (object == null) {
                object = new JSONObject();
            }
            try {
                object.put("showRead", -1);
                ChatManager.getInstance(getContext()).updateGroupExtension(groupInfo.getGroupId(), object,
                        new TaskListener() {
                            @Override
                            public void onPostExecute(Object result) {
                                if ((Boolean) result) {
                                    EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                    message.setChatType(EMMessage.ChatType.GroupChat);
                                    message.addBody(new EMCmdMessageBody("CMD_GROUP_CHAT_SHOW_READ"));
                                    message.setTo(groupInfo.getGroupId());
                                    message.setAttribute("showRead", -1);
                                    EMClient.getInstance().chatManager().sendMessage(message);
                                    EMMessage tipMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
                                    EMTextMessageBody body = new EMTextMessageBody(" ");
                                    ChatMessageTip tip = new ChatMessageTip();
                                    tip.setMsg("\u7fa4\u804a\u4eba\u6570\u8d85\u8fc7200\uff0c\u5df2\u5173\u95ed\u663e\u793a\u6d88\u606f\u5df2\u8bfb\u529f\u80fd");
                                    tipMessage.setAttribute("chatMessageTip", GsonHolder.gson().toJson(tip));
                                    tipMessage.addBody(body);
                                    tipMessage.setFrom(message.getFrom());
                                    tipMessage.setTo(message.getTo());
                                    tipMessage.setChatType(message.getChatType());
                                    tipMessage.setMsgTime(message.getMsgTime());
                                    ChatManager.saveMessage2(tipMessage);
                                    dismissAndRefresh();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public ChatCoursePage getExpressionPanel() {
        return new ChatCoursePage(PageType.CHAT_FRAGMENT, null);
    }


    public void openNoteSelector() {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        NoteLauncher.launchNoteListWithLimit(getActivity(), null, 65363, 65317,
                null, 0, 10);
    }


    public final JSONArray buildUidArray() {
        List<String> uidList = new ArrayList<>();
        if (isGroupChat) {
            boolean isMemberReady = false;
            if (groupInfo != null) {
                groupInfo = new GroupWrapper(groupInfo.getEmGroup());
                uidList = groupInfo.getMembers();
                uidList.addAll(groupInfo.getAdmins());
                uidList.add(groupInfo.getOwner());
                if (groupInfo.getMemberCount() > uidList.size()) {
                    // 本地成员数量与群聊人数不一致时，重新获取群信息
                    ChatManager.fetchGroupAsync(groupInfo.getGroupId(), true, null);
                } else {
                    isMemberReady = true;
                }
            }
            if (!isMemberReady) {
                CxToast.makeText(getContext(), "").show();
                return null;
            }
        } else {
            uidList.add(AccountManager.getInstance().getAccount().getUid());
            uidList.add(chatId);
        }

        try {
            JSONArray array = new JSONArray();
            for (String uid : uidList) {
                array.put(buildUidJson(uid));
            }
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public final void onClickPublic() {
        LogFacade.createWriter().logger().i("ChattingFragment", "onClickBtnPublic..");
        if (atUserList == null || atUserList.isEmpty()) {
            subtitleText.setVisibility(View.GONE);
            return;
        }
        String atUid = atUserList.remove(atUserList.size() - 1);
        if (atUserList.isEmpty()) {
            subtitleText.setVisibility(View.GONE);
        }
        refreshUnreadItem(atUid);
    }


    public boolean sendMessageWithCallback(final EMMessage msg, MessageCallback callBack) {
        return sendMessageInternal(msg, null, false, callBack);
    }


    /**
     * 刷新会话标题
     */
    public void refreshTitle() {
        if (isGroupChat) {
            bottomContainer.setVisibility(View.VISIBLE);
            courseTitleLayout.setVisibility(View.GONE);
            chatOptionsView.rootView.setVisibility(View.GONE);
            footerFragment.loadChatApps();
            if (showGroupChatInfo()) {
                return;
            }
            titleView.setVisibility(View.GONE);
            titleView2.setVisibility(View.VISIBLE);
            if (groupInfo == null) {
                chatName = "";
                titleView2.setText(chatName);
            } else {
                if (isGroupInfoNameDefault(groupInfo)) {
                    chatName = groupInfo.getMemberCount() + ")";
                } else {
                    chatName = groupInfo.getGroupName();
                }
                titleView2.setText(chatName);
            }
        } else if (!TextUtils.isEmpty(chatId)) {
            ChatCourseInfo courseInfo = ChatCourseRepository.getInstance(getContext()).getCourseInfo(chatId);
            chatName = chatId;
            viewModel.getContactInfo(chatId).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    if (contactPersonInfo != null) {
                        chatName = contactPersonInfo.getShowName();
                    }

                    String courseName = null;
                    if (courseInfo != null) {
                        String cname = courseInfo.getCoursename();
                        String className = courseInfo.getClazzName();
                        if (!TextUtils.isEmpty(cname) && !TextUtils.isEmpty(className)) {
                            courseName = getString(R.string.message_tag_from) + cname + "-" + className;
                        } else if (!TextUtils.isEmpty(cname)) {
                            courseName = getString(R.string.message_tag_from) + cname;
                        } else if (!TextUtils.isEmpty(className)) {
                            courseName = getString(R.string.message_tag_from) + className;
                        }
                    }

                    if (TextUtils.isEmpty(courseName)) {
                        titleView.setVisibility(View.GONE);
                        titleView2.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                        courseTitleLayout.setVisibility(View.GONE);
                        titleView2.setOnClickListener(null);
                        titleView2.setText(chatName);
                    } else {
                        bottomContainer.setVisibility(View.GONE);
                        courseTitleLayout.setVisibility(View.VISIBLE);
                        courseTitleView.setText(chatName);
                        courseSubtitleView.setText(courseName);
                    }
                    if (!riskWarningClosed
                            && contactPersonInfo != null
                            && MessageLimitManager.getInstance(getContext()).isFidLimited(contactPersonInfo.getFid())) {
                        chatOptionsView.rootView.setVisibility(View.VISIBLE);
                    } else {
                        chatOptionsView.rootView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    public void openNoteEditor() {
        NoteLauncher.launchNoteForResult(getContext(), null, 8, null, null, false, false, false, false, false,
                null, true, 65361);
    }


    public final JSONObject buildUidJson(String uid) throws JSONException {
        JSONObject uidJson = new JSONObject();
        uidJson.put("uid", uid);
        return uidJson;
    }


    public final void gotoGroupCircle(GroupChatInfo groupChatInfo) {
        if (groupChatInfo == null) {
            return;
        }
        GroupUtils.openGroupById(getContext(), "" + groupChatInfo.getCircleId(), null, groupChatInfo.getCircleName());
    }


    /**
     * 发送页面参数中携带的文本、图片、直播数据及附件
     */
    public final void sendMessageOnInit() {
        LogFacade.createWriter().logger().i("ChattingFragment", "sendMessageOnInit..");
        final Bundle bundle = getArguments();
        final String cacheText = this.getCacheMessage();
        // 如果是直播插入的数据点，则发送点信息
        final String liveData;
        final String imSendText;
        final ArrayList<String> imSendImgs;
        final String replyContent;
        final boolean isHideKeyBoard;
        if (bundle != null) {
            liveData = bundle.getString("liveData");
            imSendText = bundle.getString("imSendText");
            imSendImgs = bundle.getStringArrayList("imSendImgs");
            replyContent = bundle.getString("replyContent");
            isHideKeyBoard = bundle.getBoolean("showKeyboard", false);
        } else {
            liveData = "";
            imSendText = "";
            replyContent = "";
            imSendImgs = null;
            isHideKeyBoard = false;
        }
        if (!TextUtils.isEmpty(replyContent)) {
            this.saveCacheMessage(cacheText, replyContent);
        }
        final String cacheMessageReply = getCacheMessageReply();
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(imSendText)) {
                    sendTextMessage(imSendText, null, null);
                } else {
                    ChatMsgReply msgReply = null;
                    if (!TextUtils.isEmpty(cacheMessageReply)) {
                        msgReply = GsonHolder.gson().fromJson(cacheMessageReply, ChatMsgReply.class);
                    }
                    footerFragment.setCurrentMessage(cacheText, msgReply, isGroupChat);
                    if (isHideKeyBoard) {
                        footerFragment.hideKeyboard();
                    }
                }
                if (imSendImgs != null && !imSendImgs.isEmpty()) {
                    for (String path : imSendImgs) {
                        sendImagePath(path);
                    }
                }
                chatManager2.scrollToBottom();
                if (!TextUtils.isEmpty(liveData)) {
                    sendText(liveData);
                }
            }
        }, 300);
        final List<Attachment> attachmentList = bundle != null
                ? bundle.getParcelableArrayList("attachmentList") : null;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    for (Attachment attachment : attachmentList) {
                        handleAttachment(attachment);
                    }
                    ConversationInfo conversation = (ConversationInfo) bundle.getParcelable("conversationInfo");
                    if (conversation == null) {
                        if (isGroupChat && groupInfo != null) {
                            conversation = new ConversationInfo();
                            conversation.setListPic(chatDataManager.getGroupAvatars(groupInfo, new ArrayList<>()));
                            conversation.setTitle(chatDataManager.getGroupTitle(groupInfo));
                            conversation.setId(chatId);
                            conversation.setType(2);
                        } else if (!isGroupChat && contactInfo != null) {
                            conversation = chatDataManager.toConversationInfo(contactInfo);
                        }
                    }
                    if (conversation != null) {
                        new ForwardHistoryHelper().addConversation(getContext(), conversation);
                    }
                }
            }, 350);
        }
    }


    public void checkSendLimit(final Uri uri) {
        MessageLimitManager.getInstance(getContext()).checkPersonLimit(chatId, new MessageLimitManager.LimitCallback() {
            @Override
            public void onPersonCheck(boolean isLimite, String limitMessage) {
                if (isLimite && !TextUtils.isEmpty(limitMessage)) {
                    CxToast.makeText(getContext(), limitMessage).setGravity(Gravity.CENTER, 0, 0).show();
                }
            }

            @Override
            public void onQRCheck(boolean isLimite, String limitMessage) {
            }

            @Override
            public void onMessageCheck(boolean isLimite, int remain, String limitMessage) {
                if (isLimite) {
                    if (!TextUtils.isEmpty(limitMessage)) {
                        CxToast.makeText(getContext(), limitMessage).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                    EditorCallback.getInstance(getContext())
                            .uploadSingleFile(getActivity(), uri, null);
                }
            }
        });
    }


    public void openUidWebPage() {
        JSONArray array = buildUidArray();
        if (array == null || array.length() == 0) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.buildProductAnswerUrl(getContext(), 1));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildUidsData(array));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, 65320);
    }


    /**
     * 去工作圈
     */
    public final void gotoJobHunt() {
        LogFacade.createWriter().logger().i("ChattingFragment", "gotoJobHunt..");
        String title = getString(R.string.topic_job_hunt);
        String url = "https://app.example/job/v2";
        WebViewerLauncher.openUrlWithCloseOption(getContext(), title, url, 0);
    }


    public void requestStoragePermission() {
        permissionHelper.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe(granted -> onStoragePermissionResult(granted));
    }


    /**
     * 发给单聊/群聊中的笔记
     */
    public final void sendNote(Note note) {
        if (note == null) {
            return;
        }

        ArrayList<Note> list = new ArrayList<>();
        list.add(note);
        sendNotes(list);
    }


    @Subscribe
    public void addLiveAttachment(AttachmentList event) {
        sendAttachmentList(event.getAttachments());
    }


    public <T extends View> T findView(View container, int viewId) {
        return AndroidUtil.findChildView(container, viewId);
    }


    @Override
    public void refreshMessages() {
        dismissPopupWindow();
    }


    public void openUidWebPageAlt() {
        JSONArray array = buildUidArray();
        if (array == null || array.length() == 0) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.preAddTestQuestionUrl(getContext(), 1));
        webViewerParams.setUseClientTool(1);
        webViewerParams.setPostFields(buildUidsData(array));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivityForResult(intent, 65320);
    }


    public final void gotoStudyCommunity() {
        LogFacade.createWriter().logger().i("ChattingFragment", "gotoStudyCommunity..");
        gotoGroupCircle(chatStateManager.getGroupChatInfo(chatId));
    }


    public final void onFinishFragment() {
        LogFacade.createWriter().logger().i("ChattingFragment", "onFinishFragment");
        if (chatFragmentListener != null) {
            chatFragmentListener.onAction();
        }
    }


    /**
     * 给单聊或群聊发送笔记
     */
    public final void sendNotes(final ArrayList<Note> listSelectedNote) {
        if (listSelectedNote == null || listSelectedNote.isEmpty()) {
            return;
        }
        ArrayList<Attachment> list = new ArrayList<>();
        for (Note data : listSelectedNote) {
            Attachment attachment = ForwardAttachmentFactory
                    .createNoteAttachment(getContext(), data, AccountManager.getInstance().getAccount());
            if (attachment != null) {
                list.add(attachment);
            }
        }
        sendAttachmentList(list);
    }

    public NBSTraceUnit traceUnit;



    public final void clearCache() {
        VoicePlayHelper.stopPlayback(getContext());
    }


    /**
     * Adds the message to the forward selection and turns on choice mode, reporting a count of 1.
     */
    public final void sendAttachment(final EMMessage message, final Attachment attachment) {
        setChoiceMode(true);
        ChatForwardManager.getInstance().addToForward(message, attachment);
        onCountChanged(1);
    }


    /**
     * Resources that produce no attachment are skipped. If nothing is passed in, nothing is sent.
     */
    public final void attachResources(final List<Resource> resources) {
        if (resources == null || resources.isEmpty()) return;
        List<Attachment> messages = new ArrayList<>();
        for (Resource resource : resources) {
            Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());
            if (attachment != null) messages.add(attachment);
        }
        sendAttachmentList(messages);
    }



    /**
     * Each of these three methods posts the uid list to its own page and returns under request
     * code 65320. Nothing opens when the uid list is null or empty.
     */
    public void openSelectPersonPage() {
        JSONArray jsonArray = buildUidArray();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddSelectUrl(getContext(), 1));
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(jsonArray));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }


    public void openSignInPage() {
        JSONArray jsonArray = buildUidArray();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.produceSignViewUrl(getContext(), 1));
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(jsonArray));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }


    public void openThesisPage() {
        JSONArray jsonArray = buildUidArray();
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.thesisTeacherStartUrl(getContext(), 1));
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(jsonArray));
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }


    /**
     * The selector callback is registered even if no selector intent could be built.
     */
    public void selectResource() {
        Intent intent = ResourceSelectorFragment.buildIntent(getContext());
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectListener);

    }



    /**
     * At most 20 files can be picked. Each picked file or resource is sent as its own one-item
     * list, one at a time, in the order picked.
     */
    public final void selectDalneTiaFiles() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(20);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        // The cloud disk service needs an AppCompatActivity host; under any other host the picker
        // is not opened.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity((AppCompatActivity) getActivity(), rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> fileList) {
                if (fileList == null) {
                    return;
                }
                for (Object item : fileList) {
                    if (item instanceof DalneTiaFile1) {
                        List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
                        dalneTiaFiles.add((DalneTiaFile1) item);
                        sendDalneTiaFiles(dalneTiaFiles);
                    } else if (item instanceof Resource) {
                        List<Resource> resources = new ArrayList<>();
                        resources.add((Resource) item);
                        attachResources(resources);
                    }
                }
            }
        });

    }


    public final void openWebAppViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    public final void dispatchAttachment(final EMMessage message, final Attachment attachment) {
        if (attachment != null) {
            forwardAttachment(message, attachment);
        } else {
            dispatchMessageByType(message);
        }
    }



    /**
     * The send is delayed by 100 ms on the main thread.
     */
    public final void scheduleAttachmentHandling(final EMMessage message, final Attachment attachment) {
        mainHandler.postDelayed(() -> dispatchAttachment(message, attachment), 100L);
    }


    /**
     * Withdraws a message by sending a REVOKE_FLAG command to the conversation; the withdrawn
     * message is identified by its id in the "msgId" attribute.
     */
    public final void recallMessage(final EMMessage message) {
        boolean isSelfMessage = isFromSelf();
        // The 24-hour limit applies only when isFromSelf() is false and the message went out from
        // this device; otherwise the withdraw goes ahead at any age. Example: a message sent 25
        // hours ago is refused with a toast.
        if (!isSelfMessage && message.direct() == EMMessage.Direct.SEND) {// 判断是否是自己发的消息
            long messageTime = message.getMsgTime();
            long day = 24 * 60 * 60 * 1000;
            if ((System.currentTimeMillis() - messageTime) > day) {
                CxToast.makeText(getContext(), getString(R.string.can_recall_messages)).show();
                return;
            }
        }
        final EMMessage cmdMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroupChat) {
            cmdMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("REVOKE_FLAG");
        cmdMessage.addBody(cmdMessageBody);
        cmdMessage.setTo(chatId);
        cmdMessage.setAttribute("msgId", message.getMsgId());
        // Messages received from someone else also carry their sender and time, which are only set
        // for incoming messages, so the receiving side can match the original message.
        if (isSelfMessage || isSelfManagerNotice(message)) {
            if (message.direct() != EMMessage.Direct.SEND) {
                cmdMessage.setAttribute("msgId_from", message.getFrom());
                cmdMessage.setAttribute("msgId_time", message.getMsgTime());
            }
        }
        // The SDK calls this back off the main thread, so view work is posted to mainHandler; the
        // data updates above the post run on the callback thread.
        cmdMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                removeLocalMessage(message);
                chatManager2.refresh();
                reportChatMessage(getContext(), cmdMessage);

                //清除缓存的数据
                ChatFileManager.getInstance(getContext()).onMessageDeleted(message);

                // Incoming messages withdrawn here get a "withdrew a member message" tip, timed 1
                // ms after the original so it sorts right after it. Everything else gets a type 6
                // tip stored with the original message time.
                if ((isSelfMessage || isSelfManagerNotice(message))
                        && message.direct() != EMMessage.Direct.SEND) {
                    MessageTipHelper.sendTimedTip(message, getString(R.string.withdrew_a_member_message), message.getMsgTime() + 1);
                } else {
                    ChatMessageTip tip = new ChatMessageTip();
                    tip.setType(6);
                    if (message.getType() == EMMessage.Type.TXT) {
                        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                        String text = body.getMessage();
                        String attachmentStr = message.getStringAttribute("attachment", null);
                        String expression = message.getStringAttribute("expression_id", null);
                        // 纯文本消息
                        tip.setDescription(TextUtils.isEmpty(attachmentStr) && TextUtils.isEmpty(expression) ? text : null);
                    }
                    tip.setTime(System.currentTimeMillis());
                    EMMessage eMessage = MessageTipHelper.createTipMessage(cmdMessage, tip);
                    eMessage.setMsgTime(message.getMsgTime());
                    ChatManager.saveMessage2(eMessage);
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissAndRefresh();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CxToast.makeText(getContext(), "撤回失败").show();
                    }
                });
            }
        });
        // Sending happens last, after the status callback is in place, so the outcome is never
        // missed.
        EMClient.getInstance().chatManager().sendMessage(cmdMessage);
    }


    @Override
    public void onUploadError(EditorCallback.VideoInfo videoInfo, String errorMsg) {
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            CxToast.makeText(getContext(), errorMsg).show();
        }
    }



    /**
     * Re-dispatches a message that has no attachment, depending on its type: voice, image, text,
     * or any other body.
     */
    public final void dispatchMessageByType(final EMMessage message) {
        if (message.getType() == EMMessage.Type.VOICE) {
            sendVoiceAttachment(message);
        } else if (message.getType() == EMMessage.Type.IMAGE) {
            loadingView.setVisibility(View.VISIBLE);
            // The image is resolved on the executor because it may touch disk or the network. The
            // sources are tried in order: the local file, then the cache file for the remote URL,
            // then a Glide download, and finally the thumbnail path.
            JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
                @Override
                public File doInBackground() {
                    EMImageMessageBody imagBody = (EMImageMessageBody) message.getBody();
                    // With no local path the job returns null right away, so the thumbnail
                    // fallback is never reached.
                    if (TextUtils.isEmpty(imagBody.getLocalUrl())) {
                        return null;
                    }
                    File imageFile = new File(imagBody.getLocalUrl());
                    if (imageFile.exists() && imageFile.isFile()) {
                        return imageFile;
                    }

                    String url = imagBody.getRemoteUrl();
                    String cacheFileUrl = CacheFileUtil.getImagePath(url);
                    File cacheFile = new File(cacheFileUrl);
                    if (cacheFile.exists() && cacheFile.isFile()) {
                        return cacheFile;
                    }
                    try {
                        imageFile = Glide.with(ChattingFragment.this.getContext()).load(url)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                            // The download is moved into the cache path so a later call finds it
                            // at the cache step. If the rename fails, the downloaded file is used
                            // where it is.
                            boolean rename = imageFile.renameTo(cacheFile);
                            return rename ? cacheFile : imageFile;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    // Reached after a failed or empty download. The file may not exist, which
                    // onComplete checks before sending.
                    imageFile = new File(imagBody.thumbnailLocalPath());
                    return imageFile;
                }
            }, executor).enqueue(new TaskCallback<File>() {
                @Override
                public void onComplete(File file) {
                    loadingView.setVisibility(View.GONE);
                    // Null, missing or non-regular results end quietly; the loading view is
                    // already hidden.
                    if (file == null || !file.exists() || !file.isFile()) {
                        return;
                    }
                    EMImageMessageBody imgBody = new EMImageMessageBody(file);
                    imgBody.setSendOriginalImage(true);
                    String imagePath = ((EMImageMessageBody) message.getBody()).getRemoteUrl();
                    forwardPicture(file.getPath(), "");
                }

                @Override
                public void onError(Throwable error) {
                    loadingView.setVisibility(View.GONE);
                }
            });

        } else if (message.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            // The forwarded text is the "TextSelected" attribute, not the body text. If the
            // attribute is absent, an empty string is forwarded.
            String txtContent = message.getStringAttribute("TextSelected", "");
            SourceData sourceData = new SourceData();
            ArrayList<String> txtList = new ArrayList<>();
            txtList.add(txtContent);
            sourceData.setTextContent(txtList);
            startForward(4, sourceData, null, 65365);
        } else {
            forwardMessageBody(message.getType(), message.getBody());
        }
    }


    /**
     * Sends a redPacketReceive command to the current chat. The payload goes in "data" as a JSON
     * object; if it does not parse, the command is sent without it.
     */
    public final void sendRedPacketReceive(String redPaperDeatilStr) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else {
            message.setChatType(EMMessage.ChatType.Chat);
        }
        EMCmdMessageBody body = new EMCmdMessageBody("redPacketReceive");
        message.addBody(body);
        message.setTo(chatId);
        try {
            JSONObject jsonObject = new JSONObject(redPaperDeatilStr);
            message.setAttribute("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EMClient.getInstance().chatManager().sendMessage(message);
    }



    /**
     * Only id 14720 is handled, but every id returns true. More than 10 parsed files are refused
     * with a toast; 10 or fewer are sent.
     */
    public boolean onReceiveMessage(int id, Bundle bundle) {
        if (id == 14720) {
            LogFacade.createWriter().logger().i("ChattingFragment", "onReceiveMessage WEB_EXTRA_INFO_ID");
            if (bundle != null) {
                String result = bundle.getString("value");
                ArrayList<DalneTiaFile1> lists = DalneTiaFileUtils.parseCloudFileList(result, AccountManager.getInstance().getAccount());
                int size = lists == null ? 0 : lists.size();
                if (size > 10) {
                    CxToast.makeText(getContext(), "选择电脑文件数最多为10").show();
                    return true;
                }
                if (lists != null) {
                    sendDalneTiaFiles(lists);
                }
            }
        }
        return true;
    }


    /**
     * Stype "1" marks a group and "2" a person; chatId goes under emGroupId or personId to match.
     */
    public void openRedPacketCreator() {
        Intent intent = new Intent(getContext(), CreateRedPacketFragment.class);
        RedPaperParam attList = new RedPaperParam();
        attList.setStype(isGroupChat ? "1" : "2");
        attList.setSid(chatId);
        attList.setName(chatName);
        intent.putExtra("attachs", attList);
        if (isGroupChat) {
            intent.putExtra("emGroupId", chatId);
        } else {
            intent.putExtra("personId", chatId);
        }
        FragmentIntents.startSwipeBackFragmentForResult(this, intent, 65346);
    }


    @Override
    public void showUserName(String uid) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(), null, uid);
        if (!isGroupChat) {
            intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAT);
        }
        if (isGroupChat) {
            if (groupInfo != null) {
                String extroInfo = buildGroupInfoJson();
                intent.putExtra("extroInfo", extroInfo);
            }
        }
        startActivity(intent);
    }


    public void sendTextMessage(final CharSequence content,ChatMsgReply repliedAttachment,LoginAction operable) {
        sendTextInternal(content, repliedAttachment, operable, null);
    }


    /**
     * Blank or whitespace-only input is refused before any message is built. The callback decision
     * is made on a background job, and the actual send runs in whenDone.
     */
    public void sendTextInternal(final CharSequence content,
                                 ChatMsgReply repliedAttachment,
                                 LoginAction operable,
                                 AnswerInfoBean.AnswerItemBean answerId) {
        final String text = content.toString();
        if (TextUtils.isEmpty(text.trim())) {
            CxToast.makeText(getContext(), "不能发送空白消息").show();
            return;
        }
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody(text);
        message.addBody(body);
        JobFactory.createBatchJob().submit(new BackgroundWork<MessageCallback>() {
            @Override
            public MessageCallback doInBackground() {
                SendCallback callback = null;
                // In a group, a send callback is attached only when the text @-mentions someone
                // and a customer service id is found for the group. The at-list is also stored on
                // the message as "atToInfo".
                if (isGroupChat) {
                    String contentStr = text;
                    List<AtToInfo> atToInfoList = chatPanelHelper.getAtToInfoList(contentStr);
                    LogFacade.createWriter().logger().d("ChattingFragment", "sendText contentStr = " + contentStr);
                    if (atToInfoList != null && !atToInfoList.isEmpty()) {
                        String atToInfoStr = GsonHolder.gson().toJson(atToInfoList);
                        try {
                            JSONArray jsonArray = new JSONArray(atToInfoStr);
                            message.setAttribute("atToInfo", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String currentCustomerServiceID = findCustomerServicePuid(groupInfo, atToInfoList);
                        if (!TextUtils.isEmpty(currentCustomerServiceID)) {
                            LogFacade.createWriter().logger().i("ChattingFragment", "sendText currentCustomerServiceID = " + currentCustomerServiceID);
                            // The group callback uses the helper's plainText rather than the raw
                            // text. A one-to-one chat uses the raw text, and only for a
                            // smart-service contact.
                            callback = new SendCallback(chatPanelHelper.remainingContent
, currentCustomerServiceID, answerId);
                        } else {
                            LogFacade.createWriter().logger().i("ChattingFragment", "sendText no currentCustomerServiceID");
                        }
                    } else {
                        LogFacade.createWriter().logger().i("ChattingFragment", "sendText atToInfo list null");
                    }
                } else {
                    if (contactInfo != null && contactInfo.isSmartService()) {
                        callback = new SendCallback(text, contactInfo.getPuid(), answerId);
                    }
                }
                return callback;
            }
        }).enqueue(new TaskCallback<MessageCallback>() {
            @Override
            public void onComplete(MessageCallback callback) {
                // The reply info is attached and the hook runs before sending. The operable runs
                // only when the send reports success.
                attachReplyInfo(message, repliedAttachment);
                onSendFinishHook();
                boolean status = sendMessageWithCallback(message, callback);
                if (status && operable != null) {
                    operable.run();
                }
            }

            // A failed background step drops the message silently; nothing is sent.
            @Override
            public void onError(Throwable error) {

            }
        });
    }


    public void onStopHook() {
    }


    public void onSendFinishHook() {
        // Empty hook; subclasses may override
    }


    /**
     * Recording is stopped after a 50 ms delay, not immediately.
     */
    @Override
    public void onKeyboardShown() {
        if (footerFragment != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerFragment.stopRecording();
                }
            }, 50);
        }
        // Reloading on keyboard show is skipped during the first 1500 ms after the fragment object
        // is created. The hasMoreDown flag is cleared before the reload so it runs only once.
        if (chatManager2.hasMoreDown()
                && (System.currentTimeMillis() - createTime) > 1500) {
            chatManager2.setHasMoreDown(false);
            chatManager2.reloadMessages();
        }
    }


    /**
     * The body is cast to EMCmdMessageBody without a check, so only CMD messages may be passed in.
     */
    public void handleCmdMessage(EMMessage message) {
        EMMessageBody body = message.getBody();
        String action = ((EMCmdMessageBody) body).action();
        if ("silentTalk".equals(action)) {
            // Mute commands count only for group messages addressed to this group. The "silent"
            // value 1 means muted; getIntAttribute throws when the attribute is missing.
            if (!isGroupChat || message.getChatType() != EMMessage.ChatType.GroupChat) {
                return;
            }
            try {
                String groupId = message.getTo();
                int silent = message.getIntAttribute("silent");
                if (groupId.equals(chatId)) {
                    isSearching = true;
                    postSilentTalk(silent == 1);
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("REVOKE_FLAG".equals(action)) {
        } else if ("redPacketReceive".equals(action)) {
            String to = message.getTo();
            String from = message.getFrom();
            // In a one-to-one chat the conversation is identified by the sender, in a group by the
            // recipient.
            String conversationId = !isGroupChat ? from : to;
            if (conversationId.equals(chatId)) {
                dismissAndRefresh();
            }
        } else {
            String to = message.getTo();
            String from = message.getFrom();
            String conversationId = !isGroupChat ? from : to;
            if (conversationId.equals(chatId)) {
                dismissAndRefresh();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPublic(GetPublicEvent event) {
        if (TextUtils.equals(event.getChatId(), chatId)) {
            LogFacade.createWriter().logger().i("ChattingFragment", "getPublic..");
            loadPublicDialog();
        }
    }

    public Button secondButton;

    public ChatManager chatHelper;


    public boolean riskWarningClosed;

    public ViewGroup contentLayout;

    public Button toolbarButton;

    public int screenHeight = 0;

    public boolean loaded = false;


    public void openTopicDiscussion() {
        ArrayList<ContactPersonInfo> list = getGroupContacts();
        // Topic discussion opens only when the group contact list is non-empty.
        if (list != null && !list.isEmpty()) {
            Intent intent = new Intent(getContext(), TopicDiscussionActivity.class);
            SelPersonInfo info = new SelPersonInfo();
            info.list_person.addAll(list);
            intent.putExtra("selPersonInfo", info);
            startActivityForResult(intent, 65321);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelector(SelectTextEvent event) {
        // Only the "dismissOperatePop" event type triggers a refresh. This handler runs on the
        // main thread.
        if ("dismissOperatePop".equals(event.getType())) {
            LogFacade.createWriter().logger().i("ChattingFragment", "handleSelector..dismissOperatePop");
            refreshMessages();
        }
    }


    /**
     * 初始化@me提示视图
     */
    public final void initAtMeHint() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initAtMeHintView..");
        atMeList = chatManager.getAtUsers(chatId);
        // Mentions are cleared only after they have been read into atMeList. An empty or null list
        // leaves the hint hidden and clears nothing.
        if (atMeList == null || atMeList.isEmpty()) return;
        chatManager.clearAtMention(chatId);
        atMeCountView.setVisibility(View.VISIBLE);
        atMeCountView.setOnClickListener(this);
        hintDismissView.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
        atMeCountView.setText(getString(com.elnoren.mobile.R.string.n_at_me, atMeList.size()));
    }


    /**
     * In a group chat, looks up the sender in the background and opens a chat with that sender,
     * with the reply prefilled and the keyboard shown. If the sender is not found, nothing
     * happens. In a one-to-one chat, this just goes back.
     */
    public final void selectReplyPerson(final EMMessage message, final Attachment attachment) {
        if (isGroupChat) {
            // 显示回复人信息
            JobFactory.createBatchJob()
                    .submit(new BackgroundWork<ContactPersonInfo>() {
                        @Override
                        public ContactPersonInfo doInBackground() {
                            LogFacade.createWriter().logger().i("ChattingFragment", "onSelectReplyPerson doInBackground");
                            return ContactPersonDao
                                    .getInstance(getContext()).getPersonByUid(message
                                            .getFrom());
                        }
                    })
                    .enqueue(new TaskCallback<ContactPersonInfo>() {
                        @Override
                        public void onComplete(ContactPersonInfo result) {
                            if (result == null) return;
                            LogFacade.createWriter().logger().i("ChattingFragment", "onSelectReplyPerson onComplete");
                            Intent intent = new Intent();
                            intent.putExtra("imUsername", result.getUid());
                            intent.putExtra("showUsername", result.getShowName());
                            intent.putExtra("avatarUrl", result.getPic());
                            ChatMsgReply cr = buildReply(message, attachment);
                            String replyContent = GsonHolder.gson().toJson(cr);
                            intent.putExtra("replyContent", replyContent);
                            intent.putExtra("showKeyboard", true);
                            start(getContext(), intent);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogFacade.createWriter().logger().e("ChattingFragment", "onSelectReplyPerson error = ", e);
                        }
                    });
        } else {
            handleBackPress();
        }
    }


    /**
     * time must be a decimal integer string, or parseInt throws NumberFormatException. If the file
     * does not exist, nothing is sent.
     */
    public void sendVoiceMessage(File recordFile, String time, String voiceText) {
        if (recordFile.exists()) {
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
            message.setTo(chatId);
            int duration = Integer.parseInt(time);
            EMVoiceMessageBody body = new EMVoiceMessageBody(recordFile, duration);
            message.addBody(body);
            // The voiceToText attribute is added only when a transcript exists.
            if (voiceText != null) {
                message.setAttribute("voiceToText", voiceText);
            }
            sendMessageDefault(message);
        }
    }


    public final void startVoiceInput() {
        // Voice input is refused while a live broadcast is running. Otherwise the panel opens only
        // after RECORD_AUDIO is granted.
        if (LiveStatusStore.getStatusValue()) {
            CxToast.makeText(getContext(), "正在直播请稍后再试").show();
        } else {
            permissionHelper.request("android.permission.RECORD_AUDIO")
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                footerFragment.showVoicePanel();
                            } else {
                                CxToast.makeText(getContext(), getResources().getString(com.gartetor.R.string.public_permission_record_audio)).show();
                            }
                        }
                    });
        }
    }


    /**
     * 初始化数据
     */
    public void initData() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initDatas...");
        unreadCount = 0;
        ChatForwardManager.getInstance().clear();
        actionButton.setVisibility(View.GONE);
        Bundle params = getArguments();
        if (params != null) {
            // A missing argument bundle leaves chatType at its previous value. The field's default
            // is 0.
            chatType = params.getInt(CommonConstants.EXTRA_CHAT_TYPE, 0);
        }
        if (chatType == CommonConstants.TYPE_PUBLIC) {
            recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        chatManager2.setSourceType(chatType);
        initGroup();
        // 初始化对方用户信息
        if (!initPersonInfo()) {
            return;
        }

        // If the conversation cannot be obtained, the user is told the account is unusable and the
        // fragment finishes. Nothing after this point runs without a conversation.
        try {
            conversation = EMClient.getInstance()
                    .chatManager()
                    .getConversation(chatId, isGroupChat ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
            LogFacade.createWriter().logger().i("ChattingFragment", "chatid = " + chatId + " ;isGoupChat = " + isGroupChat);
            conversationCache = new EmConversationCache(conversation);
        } catch (Exception e) {
            CxToast.makeText(getContext(), "账号异常,无法收发消息").show();
            e.printStackTrace();
            onFinishFragment();
            return;
        }

        chatManager2.setConversation(conversation);
        if (!loadInitData() && chatType != CommonConstants.FROM_MESSAGE_SEARCH) {
            chatManager2.refreshListToBottom();
        }
        // Public chats skip reply clearing, notice, @ hints, the unread hint and
        // sendMessageOnInit.
        if (chatType != CommonConstants.TYPE_PUBLIC) {
            chatManager.clearReplies(chatId);
            // 初始化公告信息
            if (isGroupChat && !initPublicHintView()) {
                initAtMeHint();
            }
            boolean noAtMe = atMeList == null || atMeList.isEmpty();
            boolean noAtUser = atUserList == null || atUserList.isEmpty();
            // The unread hint appears only when there are neither @me mentions nor @user mentions.
            if (noAtMe && noAtUser) {
                showUnreadHint();
            }
        } else {
            recordListView.setDisableSelection(true);
            // For public chats, list selection stays disabled for 2.5 s after init and is then
            // turned back on.
            mainHandler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    recordListView.setDisableSelection(false);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 2500);
        }
        markMessagesAsRead();
        // 设置用户头像
        messageAdapter.setSelfIcon(AccountManager.getInstance().getAccount().getPic());
        if (!messageAdapter.isEmpty()) {
            setBottomVisible(false);
        }

        // REQUEST_CODE_SELECT_FILE is derived from screen height, not used as a request code. For
        // example, a 1920 px screen gives 1920 / 6 = 320.
        screenHeight = ScreenUtil.getScreenSize(requireActivity()).getHeight();
        REQUEST_CODE_SELECT_FILE = screenHeight / 6;
        recorder = new VoiceRecorder(eventHandler);

        // Each selected recent image is first copied into the cache, and the copy's path is what
        // gets sent.
        chatAdapter.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String filePath) {
                String path = copyFileToCache(filePath);
                sendImagePath(path);
            }
        });

        actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.toolbar_menu, 0);
        if (chatType != CommonConstants.TYPE_PUBLIC) {
            sendMessageOnInit();
        }

        initLiveData();
        ChatManager.getInstance(getContext()).setMarked(chatId, false);
        chatOptionsView.warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                startGroupReport("user");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        chatOptionsView.closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                chatOptionsView.rootView.setVisibility(View.GONE);
                riskWarningClosed = true;
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    public void emptyHook() {
    }


    public void sendVoiceFromPath(String filePath, String timeSpan) {
        if (TextUtils.isEmpty(filePath)) return;
        sendVoiceMessage(new File(filePath), timeSpan, null);
    }


    @Override
    public void sendContactCard(ContactPersonInfo mContacts) {
        // Contact cards are sent only in group chats, and only when the group is not silenced or
        // the sender is this user. In one-to-one chats nothing is sent.
        if (this.isGroupChat) {
            if (!ChatManager.isGroupSilent(groupInfo.getEmGroup()) || this.isFromSelf()) {
                footerFragment.insertMention(mContacts);
            }
        }
    }


    public void openVotePage() {
        JSONArray uids = buildUidArray();
        // A null or empty uid array opens nothing.
        if (uids == null || uids.length() == 0) return;
        String url = ApiUrls.preAddVoteUrl(getContext(), 1);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setPostFields(buildUidsData(uids));

        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65318);
    }


    /**
     * Assumes getArguments() is non-null, because getString is called on it directly. A group
     * found in the cache fills state from that group. Otherwise chatId is set to the group name
     * and the details are loaded asynchronously.
     */
    public final void initGroup() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initGroup..");
        // 初始化群组
        Bundle param = getArguments();
        String imGroupName = param.getString("imGroupName");
        if (!TextUtils.isEmpty(imGroupName)) {
            isGroupChat = true;
            EMGroup group = ChatManager.getGroupAndCache(imGroupName);
            if (group != null) {
                updateImGroup(group);
                showRightButton();
            } else {
                chatId = imGroupName;
                fetchGroupDetail(imGroupName);
            }
        } else {
            isGroupChat = false;
        }
    }


    public void joinLiveRoom(ChatLiveInfo2 chatLiveInfo) {
        LiveParams liveParams = new LiveParams();
        // puid must parse as an int, or NumberFormatException is thrown.
        liveParams.setPuid(Integer.parseInt(chatLiveInfo.getPuid()));
        liveParams.setStreamName(chatLiveInfo.getStreamName());
        liveParams.setVdoid(chatLiveInfo.getVdoid());
        liveParams.setPushUrl(chatLiveInfo.getPushUrl());
        liveParams.setViewerName(chatLiveInfo.getViewerName());
        liveParams.setPullUrl(chatLiveInfo.getPullUrl());
        liveParams.setChatRoomId(chatLiveInfo.getChatRoomId());
        liveParams.setLiveTitle(chatLiveInfo.getLiveTitle());
        liveParams.setLiveIntroduce(chatLiveInfo.getLiveIntroduce());
        liveParams.setIconUrl(chatLiveInfo.getIconUrl());
        liveParams.setUserName(chatLiveInfo.getUserName());
        String liveInfo = GsonHolder.gson().toJson(liveParams);
        // When a floating live view is active and of type 1, either the same stream triggers a
        // "already watching" dialog or a different stream is switched in place. Any other live
        // type only shows a status toast.
        if (LiveRoomState.isFloatViewLive()) {
            if (LiveRoomState.getCurrentLiveType() == 1) {
                // Matching depends on LiveParams.equals against the floating view's current
                // params.
                if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.addMessage("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    try {
                        LivePlayer2.getInstance().getFloatView().bind(liveParams, liveParams.getLiveTitle());
                    } catch (LiveException e) {
                        LogFacade.createWriter().logger().e("live_tag", null, e);
                    }
                }
            } else {
                LiveRoomState.showLiveStatusToast(getContext());
            }
        } else {
            openLiveFromJson(liveInfo, null);
            ContactPersonInfo info = new ContactPersonInfo();
            info.setName(chatLiveInfo.getUserName());
            info.setPic(chatLiveInfo.getIconUrl());
        }
    }


    /**
     * Keeps the footer's current text and reply as a draft, or wipes the draft when both are
     * empty. setInitMessage is told whether any text exists, and a reply alone does not count.
     */
    public final void restoreCacheMessage() {
        String text = footerFragment.getInputText();
        LogFacade.createWriter().logger().i("ChattingFragment", "setCacheMessage..." + text);
        ChatMsgReply reply = footerFragment.getReplyMessage();
        String replyText = null;
        if (reply != null) {
            replyText = GsonHolder.gson().toJson(reply);
        }
        setInitMessage(!TextUtils.isEmpty(text));
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(replyText)) {
            clearCacheMessage();
        } else {
            saveCacheMessage(text, replyText);
        }
    }


    @Override
    public void setBottomVisible(boolean visible) {
        if (visible) {
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }


    @Override
    public void showToast(String uid) {
        chatPanelHelper.scheduleUpdate(uid);
    }


    /**
     * Removes all three draft keys for this chat together. commit() writes synchronously, so the
     * draft is gone from disk before this method returns.
     */
    public final void clearCacheMessage() {
        LogFacade.createWriter().logger().i("ChattingFragment", "clearCacheMessage..");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("message_" + chatId);
        editor.remove("message_reply_" + chatId);
        editor.remove("message_time_" + chatId);
        editor.commit();
    }


    public void observeFileResult() {
        footerFragment.setFileObserver(new Observer<TData<File>>() {
            @Override
            public void onChanged(@Nullable TData<File> fileTData) {
                // A result of -5 shows the loading view. Any other result hides it and sends the
                // data only if it is an existing regular file. This dereferences fileTData without
                // a null check.
                if (fileTData.getResult() == -5) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                    File file = fileTData.getData();
                    if (file != null && file.isFile()) {
                        sendImageFile(file, true);
                    }
                }
            }
        });
    }


    public void sendText(String text) {
        openLiveFromJson(text, null);
    }


    /**
     * Drafts are stored in prefs under "message_", "message_reply_" and "message_time_" plus
     * chatId, so the key depends on chatId being set before this is called. The trimmed body is
     * used only for the emptiness test, and the untrimmed text is what gets stored.
     */
    public final void saveCacheMessage(String messageBody, String messageReply) {
        LogFacade.createWriter().logger().i("ChattingFragment", "setCacheMessage..");
        String text = messageBody.trim();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(messageReply)) return;
        String tempBody = getCacheMessage();
        String tempReply = getCacheMessageReply();
        // Skips the write when body and reply both equal what is already cached, so an unchanged
        // draft keeps its old timestamp instead of being refreshed.
        if (TextUtils.equals(tempBody, messageBody) && TextUtils.equals(tempReply, messageReply)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("message_" + chatId, messageBody);
        editor.putString("message_reply_" + chatId, messageReply);
        editor.putLong("message_time_" + chatId, System.currentTimeMillis());
        editor.commit();
    }


	public final void startVoiceCall(final boolean video, final boolean direct) {
        if (!CommonUtils2.isNetworkAvailable(getContext())) {
            CxToast.makeText(getContext(), R.string.net_connection_closed_message).show();
            return;
        }
		if (direct) {
			VoiceCallUtils.startVoiceCall(getContext(), chatId, contactInfo);
			return;
		}
		loadUnitConfigList(contactInfo, new MessageCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean success) {
                LogFacade.createWriter().logger().i("ChattingFragment", "startVoiceCall..onSuccess = " + success);
				if (success) {
                    VoiceCallUtils.startVoiceCall(getContext(), chatId, contactInfo);
				} else {
					ChattingFragment.this.postAttentionState(video, direct);
				}
			}

			@Override
			public void onFailed(int errorCode, String message) {
                LogFacade.createWriter().logger().i("ChattingFragment", "startVoiceCall..onFailed = " + message);
				ChattingFragment.this.postAttentionState(video, direct);
			}
		});
	}


    public final void markMessagesAsRead() {
        JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                LogFacade.createWriter().logger().i("ChattingFragment", "init markMessagesAsRead");
                chatDataManager.markConversationRead(conversation);
                EventBus.getDefault().post(new ConversationRefreshEvent());
                EventBus.getDefault().post(new ChatIdEvent(chatId));
                return ChattingFragment.this.isFirstResume;
            }
        }, executor).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean success) {
                if (success) {
                    chatManager2.scrollToBottom();
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }


	public void openLiveFromJson(String json, String attchStr) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
			if (liveParams == null) {
				return;
			}
			if (liveParams.getIsYunShi() == 1) {
				RkLiveLauncher.launchLive(getContext(), liveParams, liveParams.getLiveTitle());
			} else {
				LiveLauncher.playLive(getContext(), json, attchStr);
				clearLiveCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setChatFragmentListener(ActionListener chatFragmentListener) {
		this.chatFragmentListener = chatFragmentListener;
	}


    @Override
    public void showAttachmentMenu(View v, final EMMessage message, final Attachment att) {
        LogFacade.createWriter().logger().i("ChattingFragment", "popupToobar..");
        if (choiceMode) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing() && TextUtils.equals(message.getMsgId(), popupWindow.getMessageId())) {
            LogFacade.createWriter().logger().i("ChattingFragment", "popupToobar..isShow");
            return;
        }
        footerFragment.resetPanels();
        ChatMessageMenuPopupWindow temp = new ChatMessageMenuPopupWindow(getContext());
        dismissPopupWindow();
        popupWindow = temp;
        temp.setMessage(message);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);

        EMMessage.Type msgType = message.getType();
        List<PopupItemButton> listPopupBtn = new ArrayList<>();
        boolean isChatCallAtt = false;
        String expressionId = null;
        if (att != null && (att.getAtt_dalnetia() != null || att.getAtt_cloudFolder() != null
                || att.getAtt_video() != null || att.getAtt_voice() != null)
                || msgType == EMMessage.Type.IMAGE || msgType == EMMessage.Type.VOICE) {
            listPopupBtn.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        int showStatus = getVoiceToTextShowStatus(message.getMsgId());
        if (msgType == EMMessage.Type.VOICE && message.status() == EMMessage.Status.SUCCESS) {
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
            if (showStatus == 0 && !hasVoiceToText(message) && voiceBody.getLength() <= 60) {
                listPopupBtn.add(PopupItemButton.BUTTON_TO_TEXT);
            }
        }
        if (msgType == EMMessage.Type.TXT && att == null) {
            try {
                expressionId = message.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            isChatCallAtt = message.getBooleanAttribute("attChatCall", false);
            if (TextUtils.isEmpty(expressionId) && !isChatCallAtt) {
                listPopupBtn.add(PopupItemButton.BUTTON_COPY);
                listPopupBtn.add(PopupItemButton.BUTTON_TODO);
                listPopupBtn.add(PopupItemButton.BUTTON_FORWARD);
            }
        } else if (hasVoiceToText(message)) {
            listPopupBtn.add(PopupItemButton.BUTTON_COPY);
            listPopupBtn.add(PopupItemButton.BUTTON_TODO);
            listPopupBtn.add(PopupItemButton.BUTTON_FORWARD);
        } else {
            if (canReplyToMessage(message, att)) {
                listPopupBtn.add(PopupItemButton.BUTTON_COPY);
            }
            if (isEmojiAttachment(message, att)) {
                listPopupBtn.add(PopupItemButton.BUTTON_TODO);
            }
            if (canShareMessage(message, att)) {
                listPopupBtn.add(PopupItemButton.BUTTON_FORWARD);
            }
        }
        addReplyButton(message, listPopupBtn);
        // 判断是否是自己发出的消息，根据是否可以撤回消息来决定
        if ((message.direct() == EMMessage.Direct.SEND || isFromSelf() || isSelfManagerNotice(message))
                && !isChatCallAtt && message.status() == EMMessage.Status.SUCCESS
                && (att == null || att.getAttachmentType() != 19)) {
            listPopupBtn.add(PopupItemButton.BUTTON_WITHDRAW);
        }
        reorderPopupButtons(listPopupBtn);
        listPopupBtn.add(PopupItemButton.BUTTON_DELETE);
        if (msgType == EMMessage.Type.IMAGE && message.getLongAttribute("gifFileSize", 0) <= 0) { // 支持编辑
            listPopupBtn.add(PopupItemButton.BUTTON_EDIT);
        }
        if (listPopupBtn.contains(PopupItemButton.BUTTON_FORWARD)) {
            listPopupBtn.add(PopupItemButton.BUTTON_MULTI_SELECT);
        }
        if (isGroupChat && !TextUtils.equals(message.getFrom(), AccountManager.getInstance().getAccount().getUid())) {
            listPopupBtn.add(PopupItemButton.BUTTON_REPLY_PERSON);
        }
        if (message.direct() == EMMessage.Direct.RECEIVE && AttachmentShareHelper.canReport(att)) {
            listPopupBtn.add(PopupItemButton.BUTTON_REPORT);
        }

        for (int i = 0; i < listPopupBtn.size(); i++) {
            PopupItemButton pBtn = listPopupBtn.get(i);
            switch (pBtn) {
                case BUTTON_COPY:
                    popupWindow.addItem(R.string.topiclist_code_Copy, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            if (message.getType() == EMMessage.Type.IMAGE) {
                                ChattingFragment.this.loadImageMessage(message, false);
                            } else if (att != null) {
                                AttachmentShareHelper.copyAttachment(getContext(), att);
                            } else {
                                ChattingFragment.this.handleSelectedText(message);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_TODO:
                    popupWindow.addItem(R.string.message_to_do, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.attachChatMessage(message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    popupWindow.addItem(R.string.save_to_cloud_short, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.handleMessageOpen(message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    popupWindow.addItem(R.string.grouplist_forward, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.scheduleAttachmentHandling(message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_DELETE:
                    popupWindow.addItem(R.string.common_menu_delete, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.showDeleteMessageDialog(message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_WITHDRAW:
                    popupWindow.addItem(R.string.message_notice_recall, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            boolean isFromSelf = isFromSelf();
                            if (isGroupChat && message.direct() != EMMessage.Direct.SEND) {
                                if (isFromSelf || ChattingFragment.this.isSelfManagerNotice(message)) {
                                    ChattingFragment.this.confirmWithdrawMessage(message);
                                }
                            } else {
                                ChattingFragment.this.recallMessage(message);
                                chatManager2.refresh();
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_TO_TEXT:
                    int msgId = showStatus == 1 ? R.string.convert_to_text_hide : R.string.convert_to_text;
                    popupWindow.addItem(msgId, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            resendMessage(message);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_EDIT:
                    popupWindow.addItem(R.string.edit, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            updateMessageStatus(message, true, false);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_MULTI_SELECT:
                    popupWindow.addItem(R.string.multi_select, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.sendAttachment(message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_REPLY:
                    popupWindow.addItem(R.string.pcenter_letter_reply, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.onReplyMessage(message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                case BUTTON_REPLY_PERSON:
                    popupWindow.addItem(R.string.message_tip_reply_person, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            ChattingFragment.this.selectReplyPerson(message, att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;

                case BUTTON_REPORT:
                    popupWindow.addItem(R.string.topic_Report, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v);
                            AttachmentShareHelper.reportAttachment(getContext(), att);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        popupWindow.updateItems();
        popupWindow.showAtAnchor(v, message.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().register(popupWindow);
    }


    @Override
    public void clearInput() {
        LogFacade.createWriter().logger().i("ChattingFragment", "hiddenToUnReadView..");
        hintDismissView.setVisibility(View.GONE);
    }


    public final void openFilePicker() {
        SelectOptions selectOptions = new SelectOptions();
        Intent intent = FilesIntents.newFilesIntent(getContext(), selectOptions);
        startActivityForResult(intent, 65353);
    }


    /**
     * 初始化直播数据，获取直播列表视图
     */
    public void initLiveData() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initLiveData..");
        actionWindow.rootView.setVisibility(View.GONE);
        final String chatId = this.chatId;
        if (!isGroupChat) {// 只在群圈使用该功能
            return;
        }
        if (StringListHolder.items.contains(chatId)) {// 忽略之后，不做直播关闭前不再显示
            return;
        }
        liveStatusManager.fetchChatLiveList(chatId, new TaskListener() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null && !ImageLoader2.isActivityDestroyed(getContext())) {
                    final ChatLiveList chatLiveList = (ChatLiveList) result;
                    if (chatLiveList.getLiveList() != null && !chatLiveList.getLiveList().isEmpty()) {
                        actionWindow.rootView.setVisibility(View.VISIBLE);
                        String tip = String.format("有%d个直播正在进行，点击查看", chatLiveList.getLiveList().size());
                        actionWindow.tipText.setText(tip);
                        actionWindow.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                if (chatLiveList.getLiveList().size() == 1) {
                                    joinLiveRoom(chatLiveList.getLiveList().get(0));
                                } else {
                                    Intent intent = new Intent(getContext(), ChatLiveListFragment.class);
                                    intent.putExtra("chatLiveList", chatLiveList);
                                    intent.putExtra("title", ChattingFragment.this.chatName);
                                    FragmentIntents.startFragmentForResult(ChattingFragment.this, intent, 65337);
                                }
                                actionWindow.rootView.setVisibility(View.GONE);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        actionWindow.closeText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                actionWindow.rootView.setVisibility(View.GONE);
                                StringListHolder.items.add(ChattingFragment.this.chatId);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        // 10秒后小窗口自动消失
                        mainHandler.postDelayed(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                actionWindow.rootView.setVisibility(View.GONE);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }, 10 * 1000);
                    }
                }
            }
        });
    }


    public final void handleSelectedText(EMMessage message) {
        handleTextSelection(message, false);
    }


    public final void handleTextSelection(EMMessage message, boolean isBatch) {
        String originText;
        if (message.getType() == EMMessage.Type.VOICE) {
            originText = message.getStringAttribute("voiceToText", null);
            copyOrBatchText(isBatch, originText);
            return;
        }
        originText = message.getStringAttribute("TextSelected", "");
        copyOrBatchText(isBatch, originText);
    }


    public void onViewReady() {
    }


    public final boolean initPersonInfo() {
        LogFacade.createWriter().logger().i("ChattingFragment", "initPersonInfo..");
        if (isGroupChat) {
            return true;
        }
		/*
		 * 个人聊天页面 
		 */
        postSilentTalk(false);
        // 从参数中获取联系人信息
        Bundle args = this.getArguments();
        contactInfo = args.getParcelable("personInfo");
        if (contactInfo == null) {
            final String username = args.getString("imUsername");
            if (TextUtils.isEmpty(username)) {
                CxToast.makeTextFromString(getContext(), "").show();
                onFinishFragment();
                return false;
            }
            viewModel.getContactInfo(username).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    contactInfo = personInfo;
                    if (contactInfo == null) {
                        String showName = args.getString("showUsername");
                        contactInfo = new ContactPersonInfo();
                        contactInfo.setUid(username);
                        if (TextUtils.isEmpty(showName)) {
                            showName = username;
                        } else {
                            String avatarUrl = args.getString("avatarUrl");
                            if (!TextUtils.isEmpty(avatarUrl)) {
                                contactInfo.setPic(avatarUrl);
                            }
                            saveContactPerson(showName, username, contactInfo.getPic());
                        }
                        contactInfo.setName(showName);
                        Set<String> set = new HashSet<>();
                        set.add(contactInfo.getUid());
                        queryContactPerson(set, new ContactPickListener() {
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onPersonPicked(ContactPersonInfo contact) {
                                if (contact != null && TextUtils.equals(contactInfo.getUid(), contact.getUid())) {
                                    contactInfo = contact;
                                    actionButton.setVisibility(View.VISIBLE);
                                    refreshTitle();
                                }
                            }
                        });
                    } else {
                        actionButton.setVisibility(View.VISIBLE);
                    }
                }
            });
            chatId = username;
        } else {
            actionButton.setVisibility(View.VISIBLE);
            chatId = contactInfo.getUid();
        }
        refreshAttentState();
        refreshTitle();
        return true;
    }


    private static final String USER_PREFS2_NAME = "chat_info";


    public GroupAtManager chatPanelHelper;

    public TextView firstActionView;

    public RecentImagePopup recentImagePopup;

    public LiveStatusManager liveStatusManager;


    public boolean contactUpdated;


    /**
     * Opens this app's system settings page; the result returns under 16529 and triggers a new
     * location permission request. Failures to start the screen are only printed.
     */
    public final void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 16529);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posted to the main handler so copying runs on the UI thread; a null path does nothing.
     */
    public final void addImageToNote(final String imagePath, final boolean isBatch) {
        mainHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (imagePath == null) {
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                AttachmentShareHelper.copyImageItems(getContext(), imagePath, isBatch);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }


    @Override
    public void notifyDataSetChanged() {
        // Skipped once the context is destroyed, so a late data callback does not touch a dead
        // adapter.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        messageAdapter.notifyDataSetChanged();
    }


    public final void copyToClipboard(String text) {
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeTextRes(getContext(), R.string.copy_success_tip).show();
    }


    /***
     * 根据会话获取推送对应的文字
     */
    public final boolean initPublicHintView() {
        // Shows the "new group notice" subtitle only when this chat has pending reply ids. The ids
        // are kept in atUserList, but the stored @ records are cleared right away, so the subtitle
        // appears once per set of records. It hides the dismiss hint and the @-me counter so only
        // one banner is visible. Returns whether the subtitle was shown.
        LogFacade.createWriter().getLogger().info("ChattingFragment", "initPublicHintView..");
        atUserList = chatManager.getReplyIds(chatId);
        if (atUserList == null || atUserList.isEmpty()) {
            return false;
        }
        chatManager.clearAtRecords(chatId);// 清除@记录
        subtitleText.setVisibility(View.VISIBLE);
        subtitleText.setOnClickListener(this);
        hintDismissView.setVisibility(View.GONE);
        atMeCountView.setVisibility(View.GONE);
        subtitleText.setText(
                this.getString(R.string.chat_new_group_public, atUserList.size()));
        return true;
    }


    public final void openAttachment(Attachment attachment) {
        final String url = GsonHolder.gson().toJson(attachment);
        ScheduleHelper.createSchedule(getContext(), 1, url);
    }


    /**
     * Single chats only. With a draft, an empty conversation gets a local welcome message from the
     * current user to this chat so it is kept in the list. Without a draft, a conversation whose
     * only message is that welcome message is removed entirely.
     */
    public final void setInitMessage(boolean hasDraft) {
        LogFacade.createWriter().getLogger().info("ChattingFragment", "setInitMessage..hasDraft = " + hasDraft);
        if (isGroupChat) {
            return;
        }
        if (hasDraft) {
            if (conversation.getAllMsgCount() <= 0) {
                EMMessage emMessage = WelcomeMessages.createChatWelcome();
                emMessage.setMsgTime(System.currentTimeMillis());
                emMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
                emMessage.setTo(chatId);
                ChatManager.saveMessage2(emMessage);
            }
        } else if (conversation.getAllMsgCount() == 1) {
            if (WelcomeMessages.isInitMessage(conversation.getLastMessage())) {
                conversation.removeMessage(conversation.getLastMessage().getMsgId());
                ChatManager.deleteConversation(getContext(), chatId);
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the view model and views must exist before the managers bind to
        // recordListView and messageItems, and the adapter must be set before initData loads
        // records.
        viewModel = new ViewModelProvider(this).get(ChattingViewModel.class);
        onViewReady();
        liveStatusManager = LiveStatusManager.getInstance(getContext());
        chatManager = ChatManager.getInstance(getContext());
        // The record manager and the adapter share the same messageItems list instance, so loading
        // through one is visible to the other.
        chatManager2 = new ChatRecordManager(getActivity(), messageItems);
        chatRecordManager = chatManager2;
        chatManager2.setLoadUserFromWeb(true);
        chatManager2.setRecordCallback(this);
        chatManager2.setActivityCallback(this);
        chatDataManager = ChatManager.getInstance(getContext());
        contactManager = ContactPersonDao.getInstance(getContext());
        prefs = getActivity().getSharedPreferences(USER_PREFS2_NAME, Context.MODE_PRIVATE);
        chatPanelHelper = new GroupAtManager(getContext());
        chatStateManager = GroupChatInfoManager.getInstance(getContext());
        ChatForwardManager.getInstance().setSelectListener(this);
        // Registered here for the keyboard and chat-opened events below.
        EventBus.getDefault().register(this);
        observeFileResult();
        // commitAllowingStateLoss lets the footer attach even if state was already saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_footer, footerFragment)
                .commitAllowingStateLoss();
        messageAdapter = new ChatRecordAdapter(getActivity(), messageItems);
        messageAdapter.setChatRecordCallback(this);

        //设置消息适配器
        recordListView.setAdapter(messageAdapter);

        //设置数据管理器的控件
        chatManager2.setListView(recordListView);

        //清除过期的消息记录
        MessageLimitManager.getInstance(getContext()).clearExpiredMessageRecords();

        initData();

        messageAdapter.setChatId(chatId);
        recordListView.setOnScrollListener(this);
        initRightButton();
        EditorCallback.getInstance(getContext()).addListener(this);
        footerFragment.setFooterListener(this);
        footerFragment.setChatListener(this);
        footerFragment.setGroupUserManager(chatPanelHelper);
        this.audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        ChatFileManager.getInstance(getContext()).syncFiles();

        permissionHelper = new PermissionRequester(this);

        this.registerNoisyReceiver();

        // The wake lock is created only on first use and then reused across fragment instances.
        if (playVoiceWakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            playVoiceWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "elnoren:playMessageVoice");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every exit from the capture branch records the recent-image time first, even on cancel
        // or empty result, so the time is updated however the camera screen was closed.
        if (requestCode == 65313) {
            //拍摄
            setLastRecentImageTime(System.currentTimeMillis());
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            JCameraResult result = data.getParcelableExtra("data");
            if (result == null) {
                return;
            }
            // Mode 1 delivers still images plus optional OCR text; mode 2 delivers one video. Any
            // other mode is ignored.
            int optMode = result.getOptMode();
            if (optMode == 1) {
                List<Uri> practiceList = result.getImageUris();
                if (practiceList == null || practiceList.isEmpty()) {
                    return;
                }

                // Each captured image is copied into the cache by its scheme-specific part and
                // sent one message per image, in list order, before any OCR text.
                for (Uri uri : practiceList) {
                    final String filePath = copyFileToCache(uri.getSchemeSpecificPart());
                    sendImagePath(filePath);
                }

                // OCR text arrives as HTML; it is flattened to plain text through Html.fromHtml
                // and sent as a separate text message only when something is left after
                // flattening.
                String ocrResult = result.getOcrResult();
                if (!TextUtils.isEmpty(ocrResult)) {
                    ocrResult = "" + Html.fromHtml(ocrResult);
                }
                // Checked a second time because flattening HTML can yield an empty string.
                if (!TextUtils.isEmpty(ocrResult)) {
                    sendTextMessage(ocrResult, null, null);
                }
            } else if (optMode == 2) {
                Uri videoUrl = result.getVideoUri();
                checkSendLimit(videoUrl);
            }
        } else if (requestCode == 65316) {
            // Result code 2 from this screen is passed up to the hosting activity and closes the
            // chat, so the caller sees the same code.
            if (resultCode == 2) {
                getActivity().setResult(2);
                onFinishFragment();
            }
        } else if (requestCode == 65314) {
            //选择本地图片
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null) {
                return;
            }
            MessageLimitManager manager = MessageLimitManager.getInstance(getContext());
            // Album picks are sent only after the per-person and per-message limit checks report
            // back; when limited, only the tip is shown and nothing is sent.
            manager.checkPersonLimit(chatId, new MessageLimitManager.LimitCallback() {
                @Override
                public void onPersonCheck(boolean isLimit, String tip) {
                    if (isLimit && !TextUtils.isEmpty(tip)) {
                        CxToast.makeText(getContext(), tip).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }

                @Override
                public void onQRCheck(boolean isLimit, String tip) {
                }

                @Override
                public void onMessageCheck(boolean isLimit, int canNum, String tip) {
                    if (isLimit) {
                        if (!TextUtils.isEmpty(tip)) {
                            CxToast.makeText(getContext(), tip).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    } else {
                        // The album result is read from the original intent inside the callback,
                        // so it is parsed only when sending is allowed.
                        AlbumResult albumResult = AlbumSelector.getResult(data);
                        if (albumResult == null || albumResult.getSelectedList() == null) {
                            return;
                        }
                        List<Uri> list = albumResult.getSelectedList();
                        // Picked URIs are resolved asynchronously and observed with this fragment
                        // as lifecycle owner, so the result is dropped if the fragment is gone.
                        UriFile.factory().getLoader()
                                .loadFiles(getContext(), list)
                                .observe(ChattingFragment.this, uriFiles -> {
                                    classifyPickedFiles(albumResult, uriFiles);
                                });
                    }
                }

                // Splits picked files by extension: videos go to the video uploader as URIs,
                // everything else is treated as an image and copied to a cache target path first.
                // A file whose target path comes back empty is skipped, so imageUris and
                // targetPaths stay the same length and index-aligned.
                private void classifyPickedFiles(AlbumResult albumResult, List<UriFile> uriFiles) {
                    if (uriFiles == null) {
                        return;
                    }
                    List<Uri> videoUris = new ArrayList<>();
                    List<Uri> imageUris = new ArrayList<>();
                    List<String> targetPaths = new ArrayList<>();
                    for (UriFile uriFile : uriFiles) {
                        // Entries without a URI cannot be copied or uploaded and are skipped.
                        if (uriFile.getUri() == null) {
                            continue;
                        }
                        String extension = FileExtensionUtils.getExtension(uriFile.getName());
                        if (FileExtensionUtils.isVideo(extension)) {
                            videoUris.add(uriFile.getUri());
                        } else {
                            String targetPath = CacheFileUtil.getFilePath(uriFile.getUri().getPath());
                            if (!TextUtils.isEmpty(targetPath)) {
                                imageUris.add(uriFile.getUri());
                                targetPaths.add(targetPath);
                            }
                        }
                    }
                    // 图片复制到目标目录
                    UriUtils.saveAllToFiles(getContext(), imageUris, targetPaths)
                            .observe(ChattingFragment.this, allCopied -> {
                                onImagesConfirmed(targetPaths, albumResult, videoUris, allCopied);
                            });
                }

                // Images are sent only when every copy succeeded, because the callback reports one
                // Boolean for the whole batch; videos are uploaded regardless of the image
                // outcome.
                private void onImagesConfirmed(List<String> targetPaths, AlbumResult albumResult, List<Uri> videoUris, Boolean allCopied) {
                    // 图片发送
                    if (allCopied == Boolean.TRUE) {
                        for (String path : targetPaths) {
                            if (!TextUtils.isEmpty(path)) {
                                // The original-size flag comes from the album choice and applies
                                // to every image in the batch.
                                sendImageFile(new File(path), albumResult.isChooseOriginal());
                            }
                        }
                    }
                    // 视频发送
                    if (!CommonUtils2.anyCollectionEmpty(videoUris)) {
                        EditorCallback.getInstance(getContext())
                                .uploadFileList(getActivity(), videoUris);
                    }
                }
            });

        } else if (requestCode == 65317) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Selected notes travel through a DataHolder looked up by id rather than
                    // inside the intent; take() is used, so the holder is read once here.
                    String selectDataHolderId = data.getStringExtra("_note_data_holder_id");
                    ArrayList<Object> selectedSources = new ArrayList<>();
                    if (!StringUtils3.isEmpty(selectDataHolderId)) {
                        DataHolder<SelectNoteData> dataHolder = DataHolder.findById(selectDataHolderId, SelectNoteData.class);
                        if (dataHolder != null) {
                            SelectNoteData selectData = dataHolder.take();
                            if (selectData != null) {
                                selectedSources.addAll(selectData);
                            }
                        }
                    }
                    // At most 10 selected items are allowed; above that nothing is sent, only a
                    // toast.
                    if (selectedSources.size() > 10) {
                        CxToast.makeText(getContext(), "选择笔记数最多为10").show();
                    } else {
                        ArrayList<Attachment> attachmentList = new ArrayList<>();
                        if (!selectedSources.isEmpty()) {
                            for (Object o : selectedSources) {
                                // Notebooks expand to several attachments, while single notes
                                // become one attachment each; other object types are silently
                                // ignored.
                                if (o instanceof NoteBook) {
                                    NoteBook noteBook = (NoteBook) o;
                                    List<Attachment> attachments = AttachmentBuilder.notebookToAttachments(getContext(), noteBook);
                                    if (attachments != null && !attachments.isEmpty()) {
                                        attachmentList.addAll(attachments);
                                    }
                                } else if (o instanceof Note || o instanceof NoteInfo) {
                                    // NoteInfo is also cast to Note here, so this path relies on
                                    // NoteInfo being assignable to Note.
                                    Note note = (Note) o;
                                    Attachment noteAttachment = ForwardAttachmentFactory.createNoteAttachment(getContext(), note, AccountManager.getInstance().getAccount());
                                    if (noteAttachment != null) {
                                        attachmentList.add(noteAttachment);
                                    }
                                }
                            }
                        }
                        // An empty attachment list sends nothing.
                        if (!attachmentList.isEmpty()) {
                            sendAttachmentList(attachmentList);
                        }
                    }
                }
            }
        } else if (requestCode == 65363) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        sendNote(note);
                    }
                }
            }
        } else if (requestCode == 65318 || requestCode == 65320 || requestCode == 65321 || requestCode == 65328
                || requestCode == 65360 || requestCode == 65362) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendAttachmentList(data.getParcelableArrayListExtra("attachmentList"));
            }
        } else if (requestCode == 65337) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ChatLiveInfo2 chatLiveInfo2 = data.getParcelableExtra("chatLiveInfo");
                // Joining the live room is deferred by 100 ms on the main handler instead of
                // running inside onActivityResult.
                mainHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        joinLiveRoom(chatLiveInfo2);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        } else if (requestCode == 65346) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment attachment = data.getParcelableExtra("attachment");
                handleAttachment(attachment);
            }
        } else if (requestCode == 65350) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList listSelectedChatGroup = data.getParcelableArrayListExtra("selectedItems");
                // A null selection counts as zero; more than 10 groups is refused with a toast
                // before anything is forwarded.
                if ((listSelectedChatGroup != null ? listSelectedChatGroup.size() : 0) > 10) {
                    CxToast.makeText(getContext(), "选择群聊数最多为10").show();
                    return;
                }
                if (listSelectedChatGroup != null) {
                    sendForwardedConversations(listSelectedChatGroup);
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            Uri videoUri = data.getData();
            checkSendLimit(videoUri);
        } else if (requestCode == 65332) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            String videoPath = data.getStringExtra("video_uri");
            // The recorder returns a file path string, which is wrapped as a file URI so it goes
            // through the same limit check as other videos.
            checkSendLimit(Uri.fromFile(new File(videoPath)));
        } else if (requestCode == 65353) {
            LogFacade.createWriter().getLogger().info("ChattingFragment", "REQUEST_CODE_SELECT_SDCARD_FILE");
            if (resultCode == Activity.RESULT_OK && data != null) {
                // SD-card files are not sent directly: they are first uploaded to the cloud folder
                // "/Upload-Files" in mode 2, and the upload screen's result (65367) turns the
                // uploaded files into attachments.
                ArrayList<Uri> fileUris = null;
                Result result = data.getParcelableExtra("result");
                if (result != null) {
                    fileUris = result.getFileUriList();
                }
                if (fileUris != null && !fileUris.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), fileUris, params), 65367);
                }
            }
        } else if (requestCode == 65367) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Uploaded cloud files are converted to attachments and sent as one list; an empty
                // or missing list sends nothing.
                ArrayList uploadedFiles = data.getParcelableArrayListExtra("data");
                if (uploadedFiles != null && !uploadedFiles.isEmpty()) {
                    sendAttachmentList(DalneTiaFileUtils.toAttachmentList(uploadedFiles));
                }
            }
        } else if (requestCode == 65361) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Note note = data.getParcelableExtra("note");
                    if (note != null) {
                        sendNote(note);
                    }
                }
            }
        } else if (requestCode == 65364) {
            if (resultCode == Activity.RESULT_OK) {
                setChoiceMode(false);
            }
        } else if (requestCode == 65284) {
            // Marks the contact as changed so later code can react, then refreshes the stored
            // contact for this chat.
            if (resultCode == Activity.RESULT_OK) {
                contactUpdated = true;
                ContactPersonDao.getInstance(getContext()).saveOrUpdatePerson(contactInfo);
            }
        } else if (requestCode == 10500) {
            // Returning from location settings: GPS opens the map directly, network-only location
            // opens it with a low-accuracy warning, and neither shows a failure toast without
            // opening the map.
            if (LocationUtils2.isGpsEnabled(getContext())) {
                openLocationMap();
            } else if (LocationUtils2.isNetworkEnabled(getContext())) {
                CxToast.makeText(getContext(), "未开启高精度位置信息服务").show();
                openLocationMap();
            } else {
                CxToast.makeText(getContext(), "开启位置信息服务失败").show();
            }
        } else if (requestCode == 16529) {
            // Coming back from the app-details screen opened by openAppSettings, which uses
            // request code 16529, the location permission is asked for again.
            requestLocationPermission();
        } else if (requestCode == 10501) {
            if (LocationUtils2.hasLocationPermission(getContext())) {
                openLocationMap();
            } else {
                CxToast.makeTextRes(getContext(), R.string.public_permission_get_location_failed).show();
            }

        } else if (requestCode == 65366) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String fileName = data.getStringExtra("filePath");
                if (fileName != null) {
                    sendImageFile(new File(fileName), true);
                }
            }
        }
    }


    @Subscribe
    public void onChatInputTextViewChangedEvent(KeyboardShownEvent event) {
        chatManager2.onInputTextChanged();
    }


    /**
     * 其他聊天页面打开时关闭当前页面
     */
    @Subscribe
    public void onChattingActivityOpened(ChattingActivityOpenedEvent event) {
        // Another chat screen opening closes this one, unless the event comes from this same
        // context or this context is already destroyed.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        if (event.getContext() == getContext()) {
            return;
        }
        onFinishFragment();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // A single listener handles all header and banner views by identity; views not listed are
        // ignored.
        if (v == actionButton2) {
            handleBackPress();
        } else if (v == atMeCountView) {
            showNextPendingMsg();
        } else if (v == subtitleText) {
            onClickPublic();
        } else if (v == hintDismissView) {
            hintDismissView.setVisibility(View.GONE);
            refreshUnreadItem(null);
        } else if (v == firstActionView) {
            showActionPopup();
        } else if (v == deleteButton) {
            showDeleteHistoryDialog();
        } else if (v == cancelText) {
            batchCopy();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        updateRootBackground(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    public static PowerManager.WakeLock wakeLock;

    public ChatMessageMenuPopupWindow menuPopupWindow;

    public AlbumBucketLoader albumBucketLoader;


    public ChatManager conversationManager;

    public boolean skipStopVoice;

    /** The thumbnail path of the image last asked to be copied; a finished download copies only if it is still this one. */
    public String currentImagePath;

    public AutoSizeTextView subtitleView;

    public TextView tipView;

    public ViewGroup containerView;

    public String toChatUsername;

    public ChatRecordAdapter chatRecordAdapter;

    public Handler uiHandler = new ChattingFragmentVoiceHandler(this);

    public ExecutorService executorService = Executors.newFixedThreadPool(3);

    public boolean isFirstResume = true;

    public boolean reEditDisabled = false;

    public long enterTime = System.currentTimeMillis();

    public int initialUnreadCount = 0;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_chatting, null);
        initViews(rootView);
        updateRootBackground(getActivity().getResources().getConfiguration());
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
        return rootView;
    }


    @Override
    public void onDestroy() {
        GroupSelector.getInstance().clearSelectorCallback();
        this.liveStatusManager.clearItems();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.chatPanelHelper.clear();
        this.executorService.shutdownNow();
        AttachmentCache.getInstance().detachViews();
        EditorCallback.getInstance(getContext()).removeListener(this);
        VoiceToTextCacheManager.getInstance().clear();
        if (this.conversation == null) {
            LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..conversation is null");
            getConversation3();
        }
        if (this.conversation != null) {
            if (this.chatRecordManager.hasMoreDown()) {
                this.conversation.clear();
                this.conversation.loadMoreMsgFromDB(null, 20);
            } else {
                List<EMMessage> allMessages = this.conversation.getAllMessages();
                if (allMessages != null && allMessages.size() > 50) {
                    this.conversation.clear();
                }
            }
            LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..markAllMessagesAsRead() = " +
                    "" + this.conversation.conversationId());
            this.conversation.markAllMessagesAsRead();
            this.chatManager.onAllMessagesRead(this.conversation, this.initialUnreadCount);
            LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..unRaedCount = " + this.conversation
                    .getUnreadMsgCount() + ";conversation = " + this.conversation);
        }
        LogFacade.createWriter().getLogger().info("ChattingFragment", "onDestroy..end");
        ChatForwardManager.getInstance().clear();
        ChatForwardManager.getInstance().setSelectListener(null);
        getActivity().unregisterReceiver(this.noisyReceiver);
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (this.isGroupChat) {
            ChatManager.loadedIds.remove(this.toChatUsername);
        }
    }


    @Override
    public void onError(int code, String error) {
        if (code == 21) {
            chatManager.loginImWithCallback(this);
        } else if (code == 602) {
            this.mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ChatManager.deleteConversation(ChattingFragment.this.getContext(), ChattingFragment.this.toChatUsername);
                    CxToast.makeText(ChattingFragment.this.getContext(), "您已不在该群组").show();
                    new ForwardHistoryHelper().countConversationHistory(ChattingFragment.this.getContext(),
                            ChattingFragment.this.toChatUsername);
                    ChattingFragment.this.onFinishFragment();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginAnotherDevice(LoginAnotherDeviceEvent loginAnotherDeviceEvent) {
        updateTipBarVisibility();
        if (!loginAnotherDeviceEvent.anotherFlag) {
            markMessagesAsRead();
        }
        dismissAndRefresh();
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
        this.chatManager.clearReplies(this.toChatUsername);
        if (this.isGroupChat) {
            this.chatManager.clearAtRecords(this.toChatUsername);
            this.chatManager.clearAtMention(this.toChatUsername);
        }
        EventBusHelper.getInstance().post(new SelectTextEvent("dismissAllIns"));
        refreshMessages();
        this.recordListView.setOnPause(true);
        this.footerFragment.hideSoftKeyboard();
        this.albumBucketLoader.release();
        this.albumBucketLoader = null;
        this.liveStatusManager.onStop();
        this.sensorManager.unregisterListener(this);
        EMClient.getInstance().chatManager().removeMessageListener(this.messageListener);
        ChatCacheHelper.getInstance(getContext()).setChatId(null);
        if (!this.skipStopVoice) {
            stopVoice();
        }
        if (this.audioManager != null && !VoiceCallManager.hasInstance() && !LessonOnlineManager.hasActiveInstance() && this
                .audioManager.getMode() != AudioManager.MODE_NORMAL) {
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }


    @Override
    public void onProgress(int progress, String status) {
    }


    @Subscribe
    public void onReEditText(EditDescriptionEvent editDescriptionEvent) {
        if (editDescriptionEvent.getContext() == getContext() && !this.reEditDisabled) {
            this.footerFragment.setInputType(ChatFooterFragment.TYPE_TEXT);
            this.footerFragment.insertTextWithSmileys(editDescriptionEvent.getText());
        }
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
        super.onResume();
        this.mainHandler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                ChattingFragment.this.recordListView.setOnPause(false);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        if (this.isFirstResume) {
            this.isFirstResume = false;
        } else {
            dismissAndRefresh();
            refreshMessages();
            if (this.isGroupChat) {
                EMGroup andCache = ChatManager.getGroupAndCache(this.toChatUsername);
                updateImGroup(andCache);
                this.footerFragment.setGroup(getContext(), andCache, isFromSelf());
            }
            refreshTitle();
        }
        this.albumBucketLoader = new AlbumBucketLoader(getContext());
        this.liveStatusManager.onStart();
        this.sensorManager.registerListener(this, this.proximitySensor, 3);
        EMClient.getInstance().chatManager().addMessageListener(this.messageListener);
        ChatCacheHelper.getInstance(getContext()).setChatId(this.toChatUsername);
        this.skipStopVoice = false;
        if (this.isGroupChat) {
            loadPublicDialog();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("toChatUsername", this.toChatUsername);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.chatType == CommonConstants.CHAT_TYPE_ACTIVITY && System.currentTimeMillis() - this.enterTime > 1500 && totalItemCount - firstVisibleItem
                - visibleItemCount < 5) {
            this.chatRecordManager.loadNewerFromDb();
            if (this.recordListView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_DISABLED) {
                this.recordListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.menuPopupWindow != null) {
            this.menuPopupWindow.dismiss();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (this.proximitySensor != null && this.audioManager != null && !isWiredHeadsetOn() && !isBluetoothHeadsetConnected() && !VoiceCallManager.hasInstance() && !LessonOnlineManager.hasActiveInstance()) {
            if (sensorEvent.values[0] == this.proximitySensor.getMaximumRange()) {
                if (this.audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    this.audioManager.setMode(AudioManager.MODE_NORMAL);
                    this.audioManager.setSpeakerphoneOn(true);
                }
            } else if (VoicePlayHelper.isPlaying()) {
                // Sensor covered while a voice message plays: route audio to the earpiece
                if (this.audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    this.audioManager.setSpeakerphoneOn(false);
                    this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }
            }
        }
    }


    @Subscribe
    public void onSilentTalk(GroupSilentEvent groupSilentEvent) {
        if (this.toChatUsername.equals(groupSilentEvent.getChatId())) {
            postSilentTalk(groupSilentEvent.getSilent());
        }
    }


    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.chat.ui.ChattingFragment");
    }


    @Override
    public void onStop() {
        super.onStop();
        onStopHook();
    }


    @Override
    public void onSuccess() {
        try {
            EMClient.getInstance().chatManager().loadAllConversations();
            EMClient.getInstance().groupManager().loadAllGroups();
            this.conversation = EMClient.getInstance().chatManager().getConversation(this.toChatUsername, this.isGroupChat ?
                    EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
            this.conversationCache = new EmConversationCache(this.conversation);
            this.mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ChattingFragment.this.chatRecordManager.setConversation(ChattingFragment.this.conversation);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe
    public void onUpdateGroupChat(UpdateGroupChatEvent updateGroupChatEvent) {
        showGroupChatInfo();
    }


    @Subscribe
    public void onUpdatePersonInfo(PersonInfoHolder personInfoHolder) {
        if (this.chatRecordAdapter != null) {
            this.chatRecordAdapter.updateContact(personInfoHolder.getPersonInfo());
        }
    }


    @Subscribe
    public void onVoiceCallAgain(CallRedialEvent callRedialEvent) {
        openChat();
    }


    @Subscribe
    public void openLive(OpenLiveEvent openLiveEvent) {
        if (openLiveEvent.getContext() == getContext()) {
            openLiveFromJson(openLiveEvent.getData(), openLiveEvent.getAttChatCourse().getSubTitle());

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openRedPacket(ContextTag contextTag) {
        if (contextTag.getContext() == getContext()) {
            RedPacketMessageUtils.openRedPacketFrom(getContext(), contextTag.getName(), this.isGroupChat ? CommonConstants
                    .SOURCE_CHAT_GROUP : CommonConstants.SOURCE_CHAT);
        }
    }


    @Override
    public void onPageSelected(int textRes) {
        if (textRes == R.string.attach_video) {
            VideoUploadHelper.openVideoSelectorFragment(this);
        }
        if (textRes == -1) {
            requestStoragePermission();
            return;
        }
        if (textRes == R.string.attach_take_pic) {
            requestCameraPermission();
            return;
        } else if (textRes == R.string.album_title) {
            openAlbumSelector();
            return;
        } else if (textRes == R.string.attach_red_packet) {
            openRedPacketCreator();
            return;
        } else if (textRes == R.string.attach_note) {
            openNoteSelector();
            return;
        } else if (textRes == R.string.attach_vote) {
            openVotePage();
            return;
        } else if (textRes == R.string.attach_my) {
            selectResource();
            return;
        } else if (textRes == R.string.attach_yun_pan) {
            selectDalneTiaFiles();
            return;
        } else if (textRes == R.string.attach_qa) {
            openUidWebPageAlt();
            return;
        } else if (textRes == R.string.attach_topic) {
            openTopicDiscussion();
            return;
        } else if (textRes == R.string.attach_live) {
            MessageLimitManager.getInstance(getContext()).checkPersonLimit(toChatUsername, new MessageLimitManager.LimitCallback() {
                @Override
                public void onPersonCheck(boolean limite, String msg) {
                    if (limite && !TextUtils.isEmpty(msg)) {
                        CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }

                @Override
                public void onQRCheck(boolean limite, String msg) {

                }

                @Override
                public void onMessageCheck(boolean limite, int maxCount, String msg) {
                    if (limite) {
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    } else {
                        ensureLoggedIn();
                    }
                }
            });
            return;
        } else if (textRes == R.string.attach_sign_in) {
            openSignInPage();
            return;
        } else if (textRes == R.string.attach_preemptive_answer) {
            openUidWebPage();
            return;
        } else if (textRes == R.string.attach_sel_person) {
            openSelectPersonPage();
            return;
        } else if (textRes == R.string.attach_sync_ppt) {
            emptyHook();
            return;
        } else if (textRes == R.string.attach_thesis) {
            openThesisPage();
            return;
        } else if (textRes == R.string.attach_grade) {
            openWebViewer();
            return;
        } else if (textRes == R.string.attach_group) {
            initGroupNotice();
            return;
        } else if (textRes == R.string.attach_chat_group) {
            openMyChatGroups();
            return;
        } else if (textRes == R.string.attach_voice_call) {
            MessageLimitManager.getInstance(getContext()).checkPersonLimit(toChatUsername, new MessageLimitManager.LimitCallback() {
                @Override
                public void onPersonCheck(boolean limite, String msg) {
                    if (limite && !TextUtils.isEmpty(msg)) {
                        CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                    }
                }

                @Override
                public void onQRCheck(boolean limite, String msg) {

                }

                @Override
                public void onMessageCheck(boolean limite, int maxCount, String msg) {
                    if (limite) {
                        if (!TextUtils.isEmpty(msg)) {
                            CxToast.makeText(getContext(), msg).setGravity(Gravity.CENTER, 0, 0).show();
                        }
                    } else {
                        ChattingFragment.this.openChat();
                    }
                }
            });
            return;
        } else if (textRes == R.string.attach_location) {
            requestLocationPermission();
            return;
        } else if (textRes == R.string.attach_local_file) {
            showAttachmentMenu();
            return;
        } else if (textRes == R.string.attach_meeting) {
            joinMeeting();
            return;
        } else if (textRes == R.string.attach_note_discuss) {
            openNoteEditor();
            return;
        } else if (textRes == R.string.attach_microcourse) {
            openClassList();
            return;
        } else if (textRes == R.string.attach_voice_input) {
            startVoiceInput();
            return;
        }
    }


    public final void sendMessageDefault(EMMessage emMessage) {
        handleMessageLongPress(emMessage, false);
    }


    public final void showUnreadHint() {
        LogFacade.createWriter().getLogger().info("ChattingFragment", "initUnReadHintView..");
        final int unreadMsgCount = this.conversation.getUnreadMsgCount();
        if (unreadMsgCount >= 20) {
            final String msgId = this.conversation.getLastMessage().getMsgId();
            JobFactory.createRetryJob().submit(new BackgroundWork<String>() {
                @Override
                public String doInBackground() {
                    SystemClock.sleep(200);
                    return ChattingFragment.this.chatRecordManager.findMessageIdBefore(msgId, unreadMsgCount);
                }
            }, this.executorService).enqueue(new TaskCallback<String>() {
                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete(String messageId) {
                    if (!TextUtils.isEmpty(messageId)) {
                        ChattingFragment.this.hintDismissView.setVisibility(View.VISIBLE);
                        String text;
                        if (unreadMsgCount > 999) {
                            text = "999+条未读消息";
                        } else {
                            text = String.format("%d条未读消息", unreadMsgCount);
                        }
                        ChattingFragment.this.hintDismissView.setText(text);
                        ChattingFragment.this.hintDismissView.setOnClickListener(ChattingFragment
                                .this);
                        ChattingFragment.this.chatRecordManager.refresh();
                    }
                }
            });
        }
    }


    public final void attachChatMessage(EMMessage eMMessage, Attachment attachment) {
        if (attachment != null) {
            openAttachment(attachment);
            return;
        }
        String stringAttribute;
        if (eMMessage.getType() == EMMessage.Type.VOICE) {
            stringAttribute = eMMessage.getStringAttribute("voiceToText", null);
        } else {
            stringAttribute = ((EMTextMessageBody) eMMessage.
                    getBody()).getMessage();
            String textSelected = eMMessage.getStringAttribute("TextSelected", "");
            if (!TextUtils.isEmpty(textSelected)) {
                stringAttribute = textSelected;
            }
        }
        AttChatMessage attChatMessage = new AttChatMessage();
        attChatMessage.setConversationId(this.toChatUsername);
        attChatMessage.setConversationType(this.isGroupChat ? 2 : 1);
        attChatMessage.setConversationName(getChatName());
        attChatMessage.setConversationOwner(AccountManager.getInstance().getAccount().getUid());
        attChatMessage.setMessageId(eMMessage.getMsgId());
        attChatMessage.setMessageContent(stringAttribute);
        attChatMessage.setMessageSender(eMMessage.getFrom());
        attChatMessage.setMessageTime(eMMessage.getMsgTime());
        Attachment chatMessageAttachment = new Attachment();
        chatMessageAttachment.setAtt_chat_message(attChatMessage);
        openAttachment(chatMessageAttachment);
    }


    public void setLastRecentImageTime(long time) {
        LogFacade.createWriter().getLogger().info("ChattingFragment", "setLastRecentImageTime..time = " + time);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE).edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }


    @Subscribe
    public void playNextVoice(PlayNextVoiceEvent playNextVoiceEvent) {
        this.chatRecordManager.playNextVoice(playNextVoiceEvent.getMsgId());
    }

    public boolean isLoading;

    public View voiceCoverView;

    public long startTimeMillis = System.currentTimeMillis();




    @Override
    public void updateMessageStatus(final EMMessage message, boolean redPackMsgType, boolean ignoreSound) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                chatManager2.openImagePreview(message, redPackMsgType, ignoreSound);
                return null;
            }
        }, executor).enqueue(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
            }
        });
        isLoading = true;
    }


    public final void loadImageMessage(EMMessage imageMessage, boolean redPackMsgType) {
        loadingView.setVisibility(View.VISIBLE);
        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMImageMessageBody messageBody = (EMImageMessageBody) imageMessage.getBody();
                if (TextUtils.isEmpty(messageBody.getLocalUrl())) {
                    return null;
                }
                File imgFile = new File(messageBody.getLocalUrl());
                if (imgFile.isFile()) {
                    ChattingFragment.this.addImageToNote(imgFile.getAbsolutePath(), redPackMsgType);
                    return imgFile;
                } else {
                    String url = messageBody.getRemoteUrl();
                    String cacheFilePath = CacheFileUtil.getImagePath(url);
                    File cacheFile = new File(cacheFilePath);
                    if (cacheFile.isFile()) {
                        ChattingFragment.this.addImageToNote(cacheFile.getAbsolutePath(), redPackMsgType);
                        return cacheFile;
                    }
                    ChattingFragment.this.currentImagePath = messageBody.thumbnailLocalPath();
                    ChattingFragment.this.addImageToNote(ChattingFragment.this.currentImagePath, redPackMsgType);
                    try {
                        File file = Glide.with(getContext())
                                .load(url)
                                .downloadOnly(SIZE_ORIGINAL, SIZE_ORIGINAL)
                                .get();
                        if (null != file && file.exists() && file.isFile()) {
                            VideoUploadHelper.copyFile(file, cacheFile);
                            File tempFile = cacheFile;
                            if (!tempFile.isFile()) {
                                tempFile = file;
                            }
                            if (TextUtils.equals(ChattingFragment.this.currentImagePath,
                                    messageBody.thumbnailLocalPath())) {
                                ChattingFragment.this.addImageToNote(tempFile.getAbsolutePath(), redPackMsgType);
                            }
                            return tempFile;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    return new File(messageBody.thumbnailLocalPath());
                }
            }
        }, executor).enqueue(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (null == file) {
                    CxToast.makeText(getContext(), "").show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "").show();
            }
        });
    }


    public final void initViews(View view) {


        LogFacade.createWriter().logger().i("ChattingFragment", "injectViews..");
        emptyView2 = findView(view, R.id.soft_keyboard_status_layout);
        bottomContainer = (ViewGroup) findView(view, R.id.vgTitle1);
        courseTitleLayout = (ViewGroup) findView(view, R.id.vgTitle2);
        titleView = findView(view, R.id.tvTitle);
        titleView2 = findView(view, R.id.tvTitle2);
        courseTitleView = findView(view, R.id.tvTitle3);
        courseSubtitleView = findView(view, R.id.tvTitle4);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        courseTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        actionButton = findView(view, R.id.btnRight);
        actionButton.setContentDescription("");
        bottomButton = findView(view, R.id.btnRight2);
        titleView2.setAutoSizeEnable(true);
        hintDismissView = findView(view, R.id.tvNewMsgCount);
        countText = findView(view, R.id.tv_no_message_tip);

        atMeCountView = findView(view, R.id.tvAtMe);
        subtitleText = findView(view, R.id.tvPublic);

        recordListView = findView(view, R.id.lv_chat_his);
        actionButton2 = findView(view, R.id.btnLeft);
        actionButton2.setContentDescription("");
        voiceRecordWindow = findView(view, R.id.window_voice_rcd);
        // The voice button leaves the held touch to this view: lifting the finger ends the recording.
        view.setOnTouchListener((v, event) -> {
            if (footerFragment == null || !footerFragment.isVoicePressed()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                endRecord();
            }
            return true;
        });
        maskView = findView(view, R.id.vMask);
        batchEditLayout = view.findViewById(R.id.vgBatchEdit);
        firstActionView = view.findViewById(R.id.btnForward);
        deleteButton = view.findViewById(R.id.btnDelete);
        cancelText = view.findViewById(R.id.btnCopy);
        inputContainer = view.findViewById(R.id.fl_footer);
        screenCastController = view.findViewById(R.id.screen_control);
        screenCastController.setVisibility(View.GONE);
        actionButton2.setVisibility(View.VISIBLE);
        actionButton2.setOnClickListener(this);
        firstActionView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        recordListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    footerFragment.resetInputState();
                    EventBusHelper.getInstance().post(new SelectTextEvent( "dismissAllIns"));
                }
                return false;
            }
        });
        recordListView.addHeader();
        recordListView.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                JobFactory.createRetryJob().submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        boolean isSucess = chatManager2.checkLogin(false);
                        if (!isSucess) {
                            return false;
                        }
                        SystemClock.sleep(200);
                        chatManager2.loadMoreInThread();
                        chatManager2.refreshLoadMore();
                        SystemClock.sleep(500);
                        return false;
                    }
                }, executor).enqueue(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        recordListView.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
            }
        });
        //添加headerview和footerview
        View footerView = new View(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dpToPx(getContext(), 10)));
        recordListView.addFooterView(footerView);

        chatAdapter = new RecentImagePopup(getContext());
        View vLiveHeader = view.findViewById(R.id.vLiveHeader);
        notLoginView = view.findViewById(R.id.vNotLogin);
        notLoginView.findViewById(R.id.tv_reLogin).setOnClickListener(v -> onBarClick(v));
        updateTipBarVisibility();

        headerView = vLiveHeader;
        actionWindow = new LiveItemViewHolder(vLiveHeader);
        View vRiskHeader = view.findViewById(R.id.vRiskHeader);
        chatOptionsView = new RiskWarnItemViewHolder(vRiskHeader);
        chatOptionsView.rootView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.viewLoading);
        emptyView = view.findViewById(R.id.viewLoading2);
        voiceCoverView = view.findViewById(R.id.view_voice_cover);
        voiceCoverView.setOnClickListener(v -> onFooterActionClick(v));

    }



    public void openUrl(String url, String title, int requestCode) {
        LogFacade.createWriter().logger().i("ChattingFragment", "openUrl..");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        if (!TextUtils.isEmpty(title)) {

            params.setTitle(title);
        }
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, requestCode);
    }


    public final void initRightButton() {


        actionButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (ThrottleGate.isTagThrottled(v)) {
                    NBSActionInstrumentation.onClickEventExit();return;

                }
                if (isGroupChat && groupInfo != null) {
                    LogFacade.createWriter().logger().i("ChattingFragment", "btnRight onClick isGoupChat");
                    Intent intent = new Intent(getContext(), ConversationNewGroupChatDetailActivity.class);
                    intent.putExtra("imGroupName", groupInfo.getGroupId());

                    startActivityForResult(intent, 65316);
                } else {
                    if (contactInfo != null) {
                        LogFacade.createWriter().logger().i("ChattingFragment", "btnRight onClick personInfo");
                        Intent intent = new Intent(getContext(), ConversationPersonDetailActivity.class);
                        intent.putExtra("personInfo", contactInfo);
                        startActivity(intent);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }


    @Override
    public void onCountChanged(int count) {
        if (count == 0) {
            batchEditLayout.setBackgroundColor(Color.parseColor(""));
            firstActionView.setClickable(false);
            deleteButton.setClickable(false);
            cancelText.setClickable(false);

        } else {


            batchEditLayout.setBackgroundColor(Color.parseColor(""));
            firstActionView.setClickable(true);
            cancelText.setClickable(true);
            deleteButton.setClickable(true);
        }
    }



    /**
     * 点击表情图片显示表情文字
     */
    @Override
    public void onSmileSelected(SmileUtils.SmileData data) {

        footerFragment.insertSmiley(data);
    }



    public String copyFileToCache(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        String des = "";

        try {
            String cachePath = CacheFileUtil.getImagePath(path);
            des = cachePath;
            File desFile = new File(cachePath);
            File srcFile = new File(path);
            ImageLoader2.copyFile(srcFile, desFile);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return des;
    }




    public final void sendTopicFolders(ArrayList<TopicFolder> topicFolders, List<Group> groups) {
        if (topicFolders == null || topicFolders.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        Group g = null;
        for (TopicFolder topicFolder : topicFolders) {
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i).getId().equals(String.valueOf(topicFolder.getCircleId()))) {
                        g = groups.get(i);
                    }
                }
            }
            if (g != null) {
                Attachment attachment = CallBackHub
                        .getForwardCallBack()
                        .fromTopicFolder(topicFolder, g);
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
        }
        sendAttachmentList(attachments);
    }


    public final void postAttentionState(boolean attentState, boolean attentStateMe) {
        LogFacade.createWriter().logger().i("ChattingFragment", "postCallToAttentionState = " + attentState + "_" + attentStateMe);
        int[] tips = getAttentionTips(attentState, attentStateMe);

        final int attentTip = tips[0];
        final int attentTipSecond = tips[1];
        ViewHelper.setVisible(loadingView, true);
        MessageCallback<Boolean> absDataCallback = new MessageCallback<Boolean>() {
            @Override
            public void onFailed(int code, String msg) {
                LogFacade.createWriter().logger().e("ChattingFragment", "code = " + code + "; msg = " + msg);
                ChattingFragment.this.showAttentionDialog(attentTip, attentTipSecond, attentState, attentStateMe);
                ViewHelper.setVisible(loadingView, false);

            }

            @Override
            public void onSuccess(Boolean callBackObj) {
                LogFacade.createWriter().logger().i("ChattingFragment", "postCallToAttentionState..onSuccess = " + callBackObj);
                if (callBackObj) {
                    VoiceCallUtils.startVoiceCall(getContext(),chatId,contactInfo);
                } else {
                    ChattingFragment.this.showAttentionDialog(attentTip, attentTipSecond, attentState, false);
                }
                ViewHelper.setVisible(loadingView, false);
            }
        };
        loadAttentState(absDataCallback);
    }


    public final void attachReplyInfo(EMMessage message, ChatMsgReply replyMessage) {
        if (replyMessage == null) {
            return;
        }
        String replyJson = GsonHolder.gson().toJson(replyMessage);
        try {
            message.setAttribute("replyInfo", new JSONObject(replyJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshChatList(ChatRefreshEvent event) {
        if (TextUtils.equals(event.getChatId(), chatId)) {
            dismissAndRefresh();
        }
    }


    public ClipContent copyText(String string) {
        Application app = AppLifecycleManager.getInstance().getApplication();
        ClipboardHelper.create(app).setPrimaryClip(
                ClipData.newPlainText("text", string));

        ClipboardManager2 clipboardManager2 = ClipboardManager2.getInstance();
        ClipContent clipContent = ClipContent.ofPlain(string);
        clipContent.setLabel("text");
        clipboardManager2.copySingle(clipContent);
        CxToast.makeText(getContext(), R.string.copy_success_tip).show();

        return clipContent;
    }



    public final void sendTopics(ArrayList<Topic> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (Topic topic : topics) {
            Attachment attachment = CallBackHub
                    .getForwardCallBack()
                    .fromTopic(topic);
            if (attachment != null) {
                attachments.add(attachment);
            }
        }
        sendAttachmentList(attachments);
    }


    public View maskView;

    public View notLoginView;


    public final void updateRootBackground(Configuration configuration) {
        if (configuration == null) {
            return;
        }
        LogFacade.createWriter().i("ChattingFragment", "setRootViewBackground = " + configuration.orientation);
        if (null == emptyView2) {
            return;
        }
        if (configuration.orientation == 2) {
            LogFacade.createWriter().logger().i("ChattingFragment", "横屏onConfigurationChanged radius_ffffff_bl_tl_20dp");
            Drawable drawable = getResources().getDrawable(R.drawable.radius_ffffff_bl_tl_20dp);
            emptyView2.setBackground(drawable);
        } else {
            LogFacade.createWriter().logger().i("ChattingFragment", "竖屏onConfigurationChanged radius_ffffff_tl_tr_20dp");
            Drawable drawable = getResources().getDrawable(R.drawable.radius_ffffff_tl_tr_20dp);
            emptyView2.setBackground(drawable);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Subscribe
    public void startCall(CallStartEvent event){
        if (event.getContext()==getContext()&&!isGroupChat)
            openChat();
    }


    public final boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null &&
                BluetoothHeadset.STATE_CONNECTED == bluetoothAdapter.
                        getProfileConnectionState(BluetoothHeadset.HEADSET);
    }


    @Override
    public void onSendReply(CharSequence text, ChatMsgReply chatMsgReply, LoginAction loginAction) {
        clearCacheMessage();
        sendTextMessage(text, chatMsgReply, loginAction);
    }




    @Override
    public void showAnswer(EMMessage message,AnswerInfoBean.AnswerItemBean answerItemBean) {
        LogFacade.createWriter().logger().i("ChattingFragment", "onClickAnswer...");
        if (message==null||answerItemBean==null)return;
        if (!TextUtils.isEmpty(answerItemBean.getUrl())){
            LogFacade.createWriter().logger().i("ChattingFragment", "open url");
            WebViewerLauncher.openUrlWithTitle(getContext(),answerItemBean.getContent(),answerItemBean.getUrl());
        } else{
            viewModel.getContactInfo(message.getFrom()).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    String content=isGroupChat?"@"+(personInfo==null?message.getFrom():personInfo.getName())+""+answerItemBean.getContent():answerItemBean.getContent();
                    sendTextInternal(content,null,null,answerItemBean);
                }
            });
        }
    }


    public final void copyOrBatchText(boolean batch, String selectText) {
        if (batch) {
            copyText(selectText);
        } else {
            copyToClipboard(selectText);
        }
    }


    public class SendCallback implements MessageCallback {
        public String resultJson = "";
        public String serviceId;
        public String content;
        public AnswerInfoBean.AnswerItemBean answerBean;

        public SendCallback(String content, String customerServiceId, AnswerInfoBean.AnswerItemBean bean) {
            this.serviceId = customerServiceId;
            this.content = content;
            this.answerBean = bean;
        }

        @Override
        public void onFailed(int code, String msg) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "MySmartCallBack onFailed msg = " + msg);
        }

        @Override
        public void onSuccess(Object data) {
            LogFacade.createWriter().getLogger().i("ChattingFragment", "MySmartCallBack onSuccess data = " + data);

            // If building the JSON throws, resultJson keeps its empty default and
            // questionToCustomerService returns at its empty check, so nothing is sent.
            try {
                JSONObject jo = new JSONObject();
                // A chosen answer item takes precedence over the typed text; only the item's
                // fields go into the payload then.
                if (answerBean != null) {
                    jo.put("content", answerBean.getContent());
                    jo.put("id", answerBean.getId());
                    // A missing robot is sent as an empty string rather than left out.
                    jo.put("robot", answerBean.getRobot() == null ? "" : answerBean.getRobot().toString());
                } else {
                    jo.put("content", content);

                }
                resultJson = jo.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            ChattingFragment.this.questionToCustomerService(resultJson, serviceId);

        }
    }

    public TextView secondaryTextView;


    /**
     * 问题传给智能客服
     */
    public void questionToCustomerService(String question, String robotUid) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "questionToCustomerService...");
        // Both the question and the robot id are required; either being null or empty logs an
        // error and sends nothing.
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(robotUid)) {
            LogFacade.createWriter().getLogger().e("ChattingFragment", "question || robotUid is null");
            return;
        }

        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String name = AccountManager.getInstance().getAccount().getName();
        // The conversation id is sent only for group chats; a one-to-one chat sends an empty cid.
        String cid = "";
        if (isGroupChat) {
            cid = this.chatId;
        }
        String atDoctor = "";
        // The at-list always holds exactly one entry, the current account; if serialising fails,
        // atDoctor stays an empty string and the request is still sent.
        try {
            List<AtToInfo> infos = new ArrayList<>();
            AtToInfo info = new AtToInfo(uid,name, puid);
            infos.add(info);
            String atDoctor_str = GsonHolder.gson().toJson(infos);
            JSONArray array = new JSONArray(atDoctor_str);
            atDoctor = array.toString();
        }  catch (Exception e) {
            e.printStackTrace();
        }

        RetrofitProvider.createRetrofitBuilderWithToken().build("https://im.chatservice.example/")
                .create(CustomerServiceApi.class)
                .sendQuestion(question, puid, cid, name, atDoctor, robotUid, "")
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogFacade.createWriter().getLogger().i("ChattingFragment", "questionToCustomerService onFailure" + t.toString());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LogFacade.createWriter().getLogger().i("ChattingFragment", "questionToCustomerService onResponse" + response.message());

                    }
                });

    }


    public final void showAttentionDialog(int msg, int positiveBtn, boolean isMyAttent, boolean dismissOnly) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(msg);
        dialog.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            public final void onConfirm() {
                // With dismissOnly set, confirming does nothing beyond closing the dialog;
                // otherwise the conversation is refreshed and the contact is updated as selected.
                if (!dismissOnly) {
                    ChattingFragment.this.sendAttentionMessage();
                    ChattingFragment fragment = ChattingFragment.this;
                    fragment.openValidateFriend(fragment.contactInfo.getUid(),
                            ChattingFragment.this.contactInfo.getPuid(), true, 65285);
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });
        dialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * The message is always removed from the conversation; the placeholder handling below applies
     * to group chats only.
     */
    public final void removeLocalMessage(EMMessage emMessage) {
        conversation.removeMessage(emMessage.getMsgId());
        if (!isGroupChat) {
            return;
        }
        // a group chat left with at most one message gets a fresh placeholder message
        if (conversation.getAllMsgCount() <= 1) {
            EMMessage lastMessage = conversation.getLastMessage();
            long msgTime = emMessage.getMsgTime();
            if (lastMessage != null) {
                // A remaining real message is kept as it is and no placeholder is added.
                if (!WelcomeMessages.isInitMessage(lastMessage)) {
                    return;
                }
                // A remaining placeholder is replaced: the conversation is deleted first so only
                // the new placeholder remains.
                ChatManager.deleteConversation(getContext(), chatId);
            }
            EMMessage message = WelcomeMessages.createGroupWelcome();
            // The placeholder takes the removed message's time, so the conversation keeps its
            // position in time order.
            message.setMsgTime(msgTime);
            message.setFrom(AccountManager.getInstance().getAccount().getUid());
            message.setTo(chatId);
            ChatManager.saveMessage2(message);
        }
    }


    public final boolean isWiredHeadsetOn() {
        // Returns false when no AudioManager has been set.
        if (audioManager != null) {
            return audioManager.isWiredHeadsetOn();
        }
        return false;
    }


    public void dismissAndRefresh() {
        // Does nothing once the context is destroyed, so no popup or list work is done on a dead
        // screen.
        if (ImageLoader2.isActivityDestroyed(getContext())) {
            return;
        }
        // The message popup is closed only when the list is at the bottom, and the close is posted
        // to the main handler; the refresh runs in either case.
        if (recordListView.isAtBottom()) {
            mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (ChattingFragment.this.popupWindow != null
                            && ChattingFragment.this.popupWindow.isShowing()) {
                        ChattingFragment.this.popupWindow.dismiss();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
        }
        chatManager2.refresh();
    }


    public final void showDeleteHistoryDialog() {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.history_file_delete_dialog);
        dialog.setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChattingFragment.this.batchDelete();
            }
        });

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatList(PlayerStateEvent event) {
        messageAdapter.notifyDataSetChanged();
    }


    @Override
    public void onMaxReached(int max) {
        CxToast.makeText(getContext(), R.string.more_than_maximum_limit).show();
    }


    public final void dismissPopupWindow() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "dismissPW..");
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    public final void refreshUnreadItem(final String status) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "refreshUnReadItem.." + status);

        // The scroll runs inside a background job submitted through JobFactory's retry job.
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // An empty or null status scrolls to the last read position; any other value is
                // passed on as the item to scroll to.
                if (TextUtils.isEmpty(status)) {
                    chatManager2.smoothToLastRead();
                } else {
                    chatManager2.smoothToItem(status);
                }
                return null;
            }
        }).execute();
    }


    public final void showActionPopup() {
        BatchForwardPopup actionPopup = new BatchForwardPopup(getContext());
        actionPopup.setListener(new BatchForwardPopup.BatchForwardListener() {
            @Override
            public void onSingleForward() {
                ChattingFragment.this.forwardChatHistory(false);
            }

            @Override
            public void onCombineForward() {
                ChattingFragment.this.forwardChatHistory(true);
            }
        });
        actionPopup.showAtLocation(titleView, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Removes every stored live-session key; keys that are absent are simply skipped.
     */
    public void clearLiveCache() {
        SharedPrefsUtils.remove(getContext(), "sp_live_imgroup_id");
        SharedPrefsUtils.remove(getContext(), "sp_live_chat_id");
        SharedPrefsUtils.remove(getContext(), "sp_live_info");
        SharedPrefsUtils.remove(getContext(), "sp_live_anchor_id");
        SharedPrefsUtils.remove(getContext(), "sp_live_course_info");
    }


    public boolean isGroupChat2() {
        return isGroupChat;
    }


    public final void registerNoisyReceiver() {
        IntentFilter downloadComplete = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The receiver is registered on the activity with the app's broadcast permission, so only
        // senders holding that permission reach it.
        getActivity().registerReceiver(noisyReceiver, downloadComplete,
                BroadcastPermissions.getBroadcastPermission(getContext()), null);
    }


    public final void showCommonGroupTitle(GroupChatInfo groupChatInfo) {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "showCommonGroupTitle...");

        // A null group info leaves the title and footer unchanged.
        if (groupChatInfo == null) {
            return;
        }
        titleView2.setText(groupChatInfo.getCircleName());
        showFooterTypes();
    }


    public final void endRecord() {
        // Returns early when the fragment is detached, because the resource strings and context
        // used below need an attached fragment.
        if (!isAdded()) {
            return;
        }
        LogFacade.createWriter().getLogger().i("ChattingFragment", "endRecord..");

        // Audio focus and both pending record messages are dropped before the recording is
        // stopped, so a queued timer message cannot act on a recording that has already ended.
        audioManager.abandonAudioFocus(null);
        recordHandler.removeMessages(RecordHandler.HANDLER_END_RECORD);
        recordHandler.removeMessages(RecordHandler.HANDLER_DISTANCE_END_RECORD);
        voiceRecordWindow.setVisibility(View.GONE);
        footerFragment.resetVoiceRecordButton();
        // A cancelled recording is thrown away without a length check; the cancel flag is cleared
        // at the end in both cases so the next recording starts uncancelled.
        if (voiceRecordWindow.isCancelRecord()) {
            recorder.cancel();
        } else {
            int length = 0;
            try {
                length = recorder.stopRecordingSeconds();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String noPermissionStr = getResources().getString(R.string.recording_without_permission);
            String tooShortStr = getResources()
                    .getString(R.string.the_recording_time_is_too_short);
            String otherError = getResources().getString(R.string.send_failure_please);
            // A positive length is the recorded duration in seconds and is sent along with the
            // file path; zero, which is also the result when stopping throws, shows the too-short
            // message.
            if (length > 0) {
                sendVoiceFromPath(recorder.getCurrentFilePath(getContext()), Integer.toString(length));
            } else if (length == 401) {
                CxToast.makeText(getContext(), noPermissionStr).show();
            } else {
                CxToast.makeText(getContext(), tooShortStr).show();
            }
        }
        voiceRecordWindow.setCancelRecord(false);
    }


    public boolean isTargetMessage(EMMessage message) {
        String targetChatId = ChatManager.getConversationId(message);
        boolean equals = TextUtils.equals(chatId, targetChatId);
        return equals;
    }


    /**
     * Returns null for a null or non-file source. The copy is named with a second-precision stamp,
     * yyyyMMddHHmmss, which is 14 digits, so two copies made in the same second get the same name.
     */
    public final File copyImageToTemp(File src) {
        if (src != null && src.isFile()) {
            File tempDir = AppDirectories.getExternalCacheSubDirectory(
                    getContext(), "temp").getDirectory();
            if (!tempDir.exists())
                tempDir.mkdirs();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File dest = new File(tempDir, "图片" + df.format(date) + ".jpg");
            ImageLoader2.copyFile(src, dest);
            return dest;
        }
        return null;
    }


    public final void showDeleteMessageDialog(final EMMessage message) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.addMessage(R.string.del_chat_message_tip);
        dialog.setPositiveButton(
                com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is refreshed right after deletion so the removed message leaves
                        // the screen.
                        ChattingFragment.this.removeLocalMessage(message);
                        ChattingFragment.this.chatManager2.refresh();
                    }
                });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }


    // moves the withdraw button right before the forward button
    public final void reorderPopupButtons(List<PopupItemButton> listPopupBtn) {
        PopupItemButton forwardPos = PopupItemButton.BUTTON_FORWARD;
        if (listPopupBtn.contains(forwardPos)) {
            PopupItemButton multiSelectPos = PopupItemButton.BUTTON_WITHDRAW;
            if (listPopupBtn.contains(multiSelectPos)) {
                boolean bRemoved = listPopupBtn.remove(multiSelectPos);
                int index = listPopupBtn.indexOf(forwardPos);
                // Insertion happens only if the removal succeeded, so the list never gains a
                // second withdraw entry.
                if (bRemoved) {
                    listPopupBtn.add(index, multiSelectPos);
                }
            }
        }
    }


    /** In a restricted group only the owner and the admins may reply. */
    public boolean canReply() {
        return groupInfo != null && ChatManager.isGroupAdmin(groupInfo.getEmGroup(), ChatManager.currentUid());
    }


    public boolean isFromSelf() {
        // No group info means the chat is not treated as owned by the current account.
        if (groupInfo == null) {
            return false;
        }
        return groupInfo.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
    }


    /**
     * Same rules as copyImageToTemp, with an .amr name for voice files.
     */
    public final File copyVoiceToTemp(File src) {
        if (src != null && src.isFile()) {
            File tempDir = AppDirectories.getExternalCacheSubDirectory(
                    getContext(), "temp").getDirectory();
            if (!tempDir.exists())
                tempDir.mkdirs();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File dest = new File(tempDir, "语音" + df.format(date) + ".amr");
            ImageLoader2.copyFile(src, dest);
            return dest;
        }
        return null;
    }


    public final void showFooterTypes() {
        LogFacade.createWriter().getLogger().i("ChattingFragment", "showJobHuntView...");

        // The footer always gets exactly one toolbar item, the group-chat entry.
        List<ChatToolbarItem> items = new ArrayList<>();
        items.add(new ChatToolbarItem(R.string.tag_community_chat, R.drawable.ic_chat_footer_type_group));
        if (footerFragment != null) {
            footerFragment.setCourseItems(items);
        }
    }


    /**
     * ForwardActivity reads the keys sourceData, forwardMode and attachments, so they must match
     * on both sides.
     */
    public void startForward(int type, SourceData sourceData, ArrayList<Attachment> muliSelects, int requestCode) {
        Intent intent = new Intent(getContext(), ForwardActivity.class);
        Bundle bd = new Bundle();
        bd.putParcelable("sourceData", sourceData);
        bd.putInt("forwardMode", type);
        bd.putParcelableArrayList("attachments", muliSelects);
        intent.putExtras(bd);
        startActivityForResult(intent, requestCode);
    }


    /**
     * A position counts as visible when it is at least pageIndex minus REQUEST_CODE_SELECT_FILE.
     * Example: with 30 and 10, positions 20 and above are visible; with both at their initial 0,
     * every non-negative position is.
     */
    public boolean isPositionVisible(int position) {
        if (position >= pageIndex - REQUEST_CODE_SELECT_FILE) {
            return true;
        }
        return false;
    }


    public final void startGroupReport(String type) {
        Intent intent = new Intent(getContext(), GroupReportActivity.class);
        Bundle bd = new Bundle();
        if (!TextUtils.isEmpty(chatId)) {
            // The report opens from the observer once the contact loads; with no contact found, no
            // sourceId is added.
            viewModel.getContactInfo(chatId).observe(this, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
                    if (contactPersonInfo != null) {
                        // The puid is parsed as a long for sourceId; a value that is not numeric
                        // throws here.
                        bd.putLong("sourceId", Long.valueOf(contactPersonInfo.getPuid()));
                    }
                    ChattingFragment.this.startActivityWithAccount(type, bd, intent);
                }
            });
        } else {
            startActivityWithAccount(type, bd, intent);
        }
    }


    public final void showGroupPublicDialog(ChatGroupPublicBean publicBean) {
        if (publicBean == null) {
            return;
        }

        LogFacade.createWriter().getLogger().i("ChattingFragment", "showGroupPublicDialog..");

        new GroupPublicDialog(getContext(), publicBean).show();
    }
}
