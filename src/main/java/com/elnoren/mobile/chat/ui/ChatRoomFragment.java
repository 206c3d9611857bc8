/*
 * Hosts a Hyphenate chat room screen: it joins the room, binds a ChatRecordManager presenter and a
 * ChatRecordAdapter to the same messages list, and embeds a ChatFooterFragment as the input bar.
 * Incoming traffic arrives through messageListener, which is registered in onResume and removed in
 * onPause; room messages are marked read, command messages toggle the mute mask, and either kind
 * triggers a refresh. Every outgoing text, voice, image, expression or attachment message ends in
 * sendAndTrack, which stamps the chat type and room id before the presenter sends it. Pickers
 * opened from onPageSelected report back through onActivityResult, keyed by request code, and most
 * results become Attachment lists that sendAttachments posts one at a time. Member names and
 * counts are rebuilt on background jobs, guarded by the isLoadingMembers, isGettingMembers and
 * needUpdateMember flags.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.chat.ChatLiveInfo2;
import com.elnoren.mobile.chat.ChatMessageEntry;
import com.elnoren.mobile.chat.ChatPresenterView;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.PopupItemButton;
import com.elnoren.mobile.chat.bean.AnswerInfoBean;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.ChatFileManager;
import com.elnoren.mobile.chat.manager.ChatForwardManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.manager.ChatRoomAtManager;
import com.elnoren.mobile.chat.manager.EditorCallback;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoicePlayHelper;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.util.MessageTipHelper;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.util.VoiceToTextCacheManager;
import com.elnoren.mobile.chat.widget.ChatFileDownloadManager;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.elnoren.mobile.chat.widget.ChatRecordListView;
import com.elnoren.mobile.chat.widget.VoiceRcdWindow;
import com.elnoren.mobile.chat.widget.textview.EventBusHelper;
import com.elnoren.mobile.chat.widget.textview.SelectTextEvent;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.MyClassListFragment;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.VoiceRecorder;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactPickListener;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.UserInfoLoadManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.common.AlbumItem;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;

import resource.cache.CacheFileUtil;
import app.storage.ClipboardHelper;
import app.contacts.ContactPersonDao;
import chatevent.ChatRefreshEvent;
import event.PlayerStateEvent;
import app.file.AppDirectories;
import app.file.FileExtensionUtils;
import app.sso.HttpHelper;
import app.content.GsonHolder;
import app.launch.FragmentIntents;
import app.imageedit.UriUtils;
import ui.bottomoptions.BottomOptionsWindow;
import permission.PermissionRequester;
import app.context.ContextTag;
import io.reactivex.functions.Consumer;
import attachment2.UploadCallback;
import app.dalnetia.DalneTiaUrls;
import app.util4.CommonUtils2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the expression panel, presenter view, footer and upload-listener callbacks at once,
 * so the adapter, footer and EditorCallback all call back into this single object. Several of
 * these overrides have empty bodies and ignore their calls.
 */
@NBSInstrumented
public class ChatRoomFragment extends BaseFragment2 implements ChatExpressionCallback, ChatPresenterView, ChatFooterFragment.FooterListener, EditorCallback.UploadListener {
    /**
     * Log tag used by every persisted LogFacade entry in this class.
     */
    public static final String TAG = "ChatRoomFragment";
    /**
     * Request codes for startActivityForResult and the fragment-result launchers. onActivityResult
     * tells results apart only by these values, so each one must stay distinct from the others
     * used by this fragment.
     */
    public static final int REQUEST_TAKE_PHOTO = 65313;
    public static final int REQUEST_ALBUM = 65314;
    public static final int REQUEST_CODE_65315 = 65315;
    public static final int REQUEST_CHAT_ROOM_DETAIL = 65316;
    public static final int REQUEST_PICK_NOTE = 65317;
    public static final int REQUEST_CODE_65318 = 65318;
    public static final int REQUEST_SPECIAL_CHAPTER = 65319;
    public static final int REQUEST_ATTACH_LIST = 65320;
    public static final int REQUEST_TOPIC_DISCUSSION = 65321;
    public static final int REQUEST_ATTACH_FORWARD = 65328;
    public static final int REQUEST_SYSTEM_VIDEO = 65331;
    public static final int REQUEST_LIVE_INFO = 65337;
    public static final int REQUEST_RED_PACKET = 65346;
    public static final int REQUEST_CODE_65348 = 65348;
    public static final int REQUEST_CHAT_GROUP = 65350;
    public static final int REQUEST_PC_FILE = 65352;
    public static final int REQUEST_LOCAL_FILE = 65353;
    public static final int REQUEST_LOCATION = 65360;
    public static final int REQUEST_NOTE_DISCUSS = 65361;
    public static final int REQUEST_MICRO_COURSE = 65362;
    public static final int REQUEST_NOTE_ATTACH = 65363;
    public static final int REQUEST_CODE_65364 = 65364;
    public static final int REQUEST_FORWARD_TEXT = 65365;
    public static final int REQUEST_UPLOAD_FILES = 65366;
    public static final int CELL_HEIGHT_DP = 360;

    /**
     * SharedPreferences keys that clearLiveCacheData removes after startLive hands a non-YunShi
     * stream to LiveLauncher.
     */
    public static final String SP_LIVE_IMGROUP_ID = "sp_live_imgroup_id";
    public static final String SP_LIVE_ANCHOR_ID = "sp_live_anchor_id";
    public static final String SP_LIVE_CHAT_ID = "sp_live_chat_id";
    public static final String SP_LIVE_INFO = "sp_live_info";
    public static final String SP_LIVE_COURSE_INFO = "sp_live_course_info";
    /**
     * Message attribute key and its two values, written on voice messages by convertVoiceToText
     * and resendMessage: RESET once converted text exists for the message, NO_VALID when
     * conversion returned a failure.
     */
    public static final String VOICE_TO_TEXT_SHOW_IF_VALID = "voiceToTextShowIfValid";
    public static final String VOICE_TO_TEXT_NO_VALID = "NO_VALID";
    public static final String VOICE_TO_TEXT_RESET = "RESET";

    /**
     * Created in onActivityCreated. Code that refreshes, sends or loads history through it assumes
     * that method has already run.
     */
    public ChatRecordManager chatPresenter;
    /**
     * Local conversation for the room, fetched or created in onActivityCreated. onUploadFinished
     * looks placeholder messages up in it, and deleteLocalMessage removes messages from it.
     */
    public EMConversation conversation;
    /**
     * The message menu currently shown, if any. showAttachmentMenu checks it to avoid reopening
     * the menu for the same message, and refreshMessages2 dismisses it when the list is scrolled
     * to the bottom.
     */
    public ChatMessageMenuPopupWindow popupToolbar;
    /**
     * Resolves @-mentions for outgoing text and receives room updates through updateAtMembers. It
     * is created in onActivityCreated and cleared in onDetach.
     */
    public ChatRoomAtManager memberManager;
    public ChatRoomChangeListener roomChangeListener;
    public AlbumBucketLoader albumHelper;
    public Clazz clazz;
    public AudioManager audioManager;
    /**
     * Set while a fetchMembers job is running, so overlapping calls return at once. Both the
     * completion and error callbacks reset it.
     */
    public boolean isGettingMembers;
    public TextView noMessageTip;
    public ChatRecordListView chatRecordList;
    public View loadingView;
    public TextView atMeView;
    public TextView memberCountView;
    public ChatFooterFragment footerFragment;
    public ViewGroup footerContainer;
    public ChatRecordAdapter chatListAdapter;
    public VoiceRcdWindow voiceRecordWindow;

    public static VoiceRcdWindow getVoiceRcdWindow(ChatRoomFragment fragment) {
        return fragment.voiceRecordWindow;
    }
    /**
     * Constructed with uiHandler in onActivityCreated. It is started from onVoiceInputStarted and
     * stopped or cancelled in endRecord.
     */
    public VoiceRecorder voiceRecorder;
    public RecentImagePopup imagePopupWindow;
    public View maskView;
    /**
     * Read from the "chatRoomId" argument in onActivityCreated. Every outgoing message and every
     * room-id filter compares against this value.
     */
    public String chatRoomId;
    /**
     * Starts as the SDK's locally cached room and is replaced by the server copy in
     * updateChatRoomInfo. isOwner, the mute state and the member lists all read it, and a null
     * value is treated as "room unknown".
     */
    public EMChatRoom chatRoom;
    public int tickCount = 0;
    /**
     * Root-view height and one fifth of it, filled lazily by isInBottomArea. Zero means not
     * measured yet, so measuring is retried on the next call.
     */
    public int viewHeight = 0;
    public int recordCancelThreshold = 0;
    /**
     * Three-thread pool shared by history loading, image and voice preparation, @-member updates
     * and the payment-status request. Jobs submitted without it run on the job factory's own
     * default.
     */
    public ExecutorService backgroundExecutor = Executors.newFixedThreadPool(3);
    /**
     * This same list object is handed to both the presenter and the adapter constructors in
     * onActivityCreated.
     */
    public List<ChatMessageEntry> messages = new ArrayList<>();
    public long lastMessageTime = -1L;
    /**
     * Created with no explicit Looper, so it binds to the thread that builds the fragment. SDK and
     * background callbacks use it to hop back to that thread before touching views or toasts.
     */
    public Handler mainHandler = new Handler();
    /**
     * Receives the recording countdown and auto-end messages scheduled by
     * onExpressionDeleteClicked. endRecord removes any still pending.
     */
    public Handler recordHandler = new RoomMessageHandler();
    public Handler uiHandler = new ChatRoomVoiceHandler(this);
    /**
     * Set when updateChatRoomMembers starts a server pull, so a second pull is skipped meanwhile.
     * It is cleared on pull error, at the end of fetchMembers, when fetchMembers finds no room,
     * and when the member-count view is tapped.
     */
    public boolean isLoadingMembers = false;
    /**
     * A synchronized list, read only by isSynced in the code shown.
     */
    public List<String> syncedUids = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Receives resources chosen in the "my resources" selector opened by openMyResources. A null
     * list counts as zero items, so it reaches forwardResources, which ignores null or empty
     * input.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceSelectCallback = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> resourceList) {
            // More than 10 selections are refused with a toast and nothing is sent. Exactly 10
            // passes.
            if ((resourceList == null ? 0 : resourceList.size()) > 10) {
                CxToast.makeText(getContext(), "选择数量最多为10").show();
                return;
            }
            forwardResources(resourceList);
        }
    };

    /**
     * Receives groups chosen in GroupSelector, which is launched by openGroupSelector.
     */
    public GroupSelector.GroupSelectorCallback groupSelectCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            // The selection is copied before the selector's own list is cleared. Clearing first
            // would empty the data that sendGroups is about to turn into attachments.
            ArrayList<Group> groupsToSend = new ArrayList<>();
            groupsToSend.addAll(selectedGroup);
            selectedGroup.clear();
            sendGroups(groupsToSend);
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder, List<Group> otherGroup) {
            // Only the selected groups are sent. Topics, folders and the other-group list passed
            // to this callback are not used.
            if (selectedGroup != null && selectedGroup.size() > 0) {
                ArrayList<Group> groupsToSend = new ArrayList<>();
                groupsToSend.addAll(selectedGroup);
                selectedGroup.clear();
                sendGroups(groupsToSend);
            }
        }
    };

    /**
     * Gate for updateMembers: collectMembers only runs while this is true and sets it false once
     * the local pass has posted. Member join and exit events set it back to true.
     */
    public boolean needUpdateMember = true;

    /**
     * Installed on the footer as its item-click listener. Each call rebuilds the member list and,
     * once data arrives, marks every person with manager -1 before handing the list to the footer
     * and refreshing its mention popup. If needUpdateMember is already false, updateMembers
     * returns LiveData that never emits, and this call changes nothing.
     */
    public MemberDataObserver memberDataObserver = new MemberDataObserver() {
        @Override
        public void updateMemberData() {
            updateMembers().observe(ChatRoomFragment.this, new Observer<List<ContactPersonInfo>>() {
                @Override
                public void onChanged(List<ContactPersonInfo> contactPersonInfos) {
                    LogFacade.createWriter().persist().i(TAG, "updateMemberData..onChanged");
                    if (footerFragment != null) {
                        for (ContactPersonInfo info : contactPersonInfos) {
                            if (info != null) {
                                info.setManager(-1);
                            }
                        }
                        footerFragment.setAllMembers(contactPersonInfos);
                        footerFragment.notifyMentionPopup();
                    }
                }
            });
        }
    };

    public EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onCmdMessageReceived(final List<EMMessage> messages) {
            // SDK listener callbacks do not arrive on the main thread. Posting to mainHandler with
            // a 100 ms delay lets handleCmdMessage change views and refresh the list safely.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (EMMessage message : messages) {
                        handleCmdMessage(message);
                    }
                }
            }, 100L);
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object change) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        // A refresh runs only when at least one read receipt is addressed to this room. Null
        // entries are skipped, and receipts for other conversations change nothing.
        @Override
        public void onMessageRead(List<EMMessage> messages) {
            boolean hasReceiptForRoom = false;
            for (EMMessage message : messages) {
                if (message != null && message.getTo().equals(chatRoomId)) {
                    hasReceiptForRoom = true;
                }
            }
            if (hasReceiptForRoom) chatPresenter.refresh();
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        // Only messages that belong to this room are marked read and written back to the local
        // store. The refresh after the loop runs even when none of the messages matched.
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // 将新消息的未读状态修改为已读
            for (EMMessage message : messages) {
                if (isCurrentRoomMessage(message)) {
                    message.setUnread(false);
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
            }
            refreshMessages2();
        }
    };

    /**
     * Registered with the host activity when the host is a MessageHost, and removed in
     * onDestroyView. Results with code 14720 carry a "value" string that is parsed into cloud
     * files, limited to 10, and forwarded the same way as REQUEST_PC_FILE results in
     * onActivityResult.
     */
    public MessageReceiver activityResultReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int resultCode, Bundle data) {
            if (resultCode == 14720 && data != null) {
                ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaFileUtils.parseCloudFileList(data.getString("value"), AccountManager.getInstance().getAccount());
                if ((dalneTiaFiles == null ? 0 : dalneTiaFiles.size()) > 10) {
                    CxToast.makeText(getContext(), "选择电脑文件数最多为10").show();
                    return;
                }
                if (dalneTiaFiles != null) {
                    forwardCloudFiles(dalneTiaFiles);
                }
            }
        }
    };

    /**
     * Same footer hand-off as memberDataObserver, except that the mention popup is not refreshed.
     * observeMemberList uses it after a server member pull.
     */
    private void setListAllPerson(List<ContactPersonInfo> finalList) {
        LogFacade.createWriter().persist().i(TAG, "setListAllPerson..onChanged");
        if (footerFragment != null) {
            for (ContactPersonInfo info : finalList) {
                if (info != null) {
                    info.setManager(-1);
                }
            }
            footerFragment.setAllMembers(finalList);
        }
    }

    /**
     * Images are sent only when saved is exactly Boolean.TRUE, so a null or false result skips
     * every image in the batch. Videos are uploaded whatever the save outcome, and each image
     * keeps the original-quality choice made in the album.
     */
    private void onAlbumFilesChecked(List<String> toSaveCachePaths, AlbumResult result, List<Uri> videoUris, Boolean saved) {
        if (saved == Boolean.TRUE) {
            for (String p : toSaveCachePaths) {
                if (!TextUtils.isEmpty(p)) {
                    sendImage(new File(p), result.isChooseOriginal());
                }
            }
        }
        if (!CommonUtils2.anyCollectionEmpty(videoUris)) {
            EditorCallback.getInstance(getContext()).uploadFileList(getActivity(), videoUris);
        }
    }

    /**
     * Sorts picked files into two groups. Files whose name extension is a video go straight to
     * upload. Every other file needs a cache path derived from its URI path, and files without one
     * are dropped. toSaveUris and toSaveCachePaths are filled together, so index i of one always
     * matches index i of the other when saveAllToFiles copies them.
     */
    private void handleUriFiles(AlbumResult result, List<UriFile> uriFiles) {
        if (uriFiles == null) {
            return;
        }
        final List<Uri> videoUris = new ArrayList<>();
        final List<Uri> toSaveUris = new ArrayList<>();
        final List<String> toSaveCachePaths = new ArrayList<>();
        for (UriFile uriFile : uriFiles) {
            if (uriFile.getUri() == null) {
                continue;
            }
            if (FileExtensionUtils.isVideo(FileExtensionUtils.getExtension(uriFile.getName()))) {
                videoUris.add(uriFile.getUri());
                continue;
            }
            String cachePath = CacheFileUtil.getImagePath(uriFile.getUri().getPath());
            if (!TextUtils.isEmpty(cachePath)) {
                toSaveUris.add(uriFile.getUri());
                toSaveCachePaths.add(cachePath);
            }
        }
        // The copy reports back through LiveData tied to this fragment's lifecycle, so
        // onAlbumFilesChecked is not called once the fragment is destroyed.
        UriUtils.saveAllToFiles(getContext(), toSaveUris, toSaveCachePaths)
                .observe(this, saved -> onAlbumFilesChecked(toSaveCachePaths, result, videoUris, saved));
    }

    /**
     * Formats the count with a "人" suffix, for example 12 gives "12人". The view is only visible
     * when the current user owns the room.
     */
    private void setMemberCountText(int memberSize) {
        String memberCountText = String.format("%d人", Integer.valueOf(memberSize));
        memberCountView.setText(memberCountText);
        ViewHelper.setVisible(memberCountView, isOwner());
    }

    /**
     * Runs on a background job. It builds the uid list as admins followed by members, moves the
     * owner to the front and removes the "admin" and system-administrator entries. For example,
     * admins [a], members [b, o] and owner o give [a, b, o], then [o, a, b]. Uids already in the
     * local contact DAO are appended to listAllPerson, unless an equal person is already there.
     * The rest are returned so onComplete can load them remotely.
     */
    private List<String> collectMembers(List<ContactPersonInfo> listAllPerson, MutableLiveData<List<ContactPersonInfo>> liveData) {
        LogFacade.createWriter().persist().i(TAG, "newJob..");
        ContactPersonDao instance = ContactPersonDao.getInstance(getContext());
        List<String> uids = new ArrayList<>(chatRoom.getAdminList());
        uids.addAll(chatRoom.getMemberList());
        String owner = chatRoom.getOwner();
        // remove drops only the first occurrence. Together with add(0, ...) this puts the owner
        // first even when the owner also appears in the admin or member list.
        uids.remove(owner);
        uids.add(0, owner);
        uids.remove("admin");
        uids.remove("系统管理员");
        List<String> listNoDaoPerson = new ArrayList<>();
        for (String uid : uids) {
            ContactPersonInfo personByUid = instance.getPersonByUid(uid);
            if (listAllPerson.contains(personByUid)) {
                continue;
            }
            if (personByUid != null) {
                listAllPerson.add(personByUid);
                continue;
            }
            listNoDaoPerson.add(uid);
        }
        LogFacade.createWriter().persist().i(TAG, uids.size() + " = updateMembers..listAllPerson = " + listAllPerson.size() + "uids = " + listNoDaoPerson.size());
        // Posts the partial list before any remote lookups, so observers see the known members at
        // once and a fuller list later.
        liveData.postValue(listAllPerson);
        needUpdateMember = false;
        // The count shown is the size of the uid list after filtering, which includes members not
        // found locally.
        updateMemberCountView(uids.size());
        return listNoDaoPerson;
    }

    /**
     * Starts the fragment inside a host activity through FragmentIntents. The extras use the same
     * keys that newInstance puts into the arguments Bundle and that onActivityCreated reads.
     */
    public static void startChatRoom(Context context, String chatRoomId, Clazz clazz) {
        Intent intent = new Intent(context, ChatRoomFragment.class);
        intent.putExtra("chatRoomId", chatRoomId);
        intent.putExtra("clazz", (Parcelable) clazz);
        FragmentIntents.startFragmentActivity(context, intent);
    }

    /**
     * Both values must be present before onActivityCreated runs, because that method reads them
     * straight from getArguments().
     */
    public static ChatRoomFragment newInstance(String chatRoomId, Clazz clazz) {
        Bundle args = new Bundle();
        args.putString("chatRoomId", chatRoomId);
        args.putParcelable("clazz", clazz);
        ChatRoomFragment fragment = new ChatRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showNotice(String msgId) {
    }

    /**
     * Completes the video flow that onUploadStart began. The placeholder is found again by its
     * message id, the temporary path is cleared, and the uploaded attachment is stored as a JSON
     * attribute before the message is sent. If the JSON cannot be parsed, the message is still
     * sent without the attachment.
     */
    @Override
    public void onUploadFinished(EditorCallback.VideoInfo videoInfo, Attachment attachment) {
        if (TextUtils.isEmpty(videoInfo.getMsgId())) {
            return;
        }
        String messageId = videoInfo.getMsgId();
        EMMessage message = conversation.getMessage(messageId, true);
        message.setAttribute("temp_video_path", "");
        String attachJson = GsonHolder.gson().toJson(attachment);
        try {
            message.setAttribute("attachment", new JSONObject(attachJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAndTrack(message, attachment, false);
    }

    @Override
    public boolean isGroupChat() {
        return false;
    }

    /**
     * Creates a local-only "[视频]" placeholder that shows the local video while the upload runs.
     * Its id is stored back into videoInfo, so later calls for the same upload skip this block and
     * onUploadFinished can find the message.
     */
    @Override
    public void onUploadStart(EditorCallback.VideoInfo videoInfo) {
        if (TextUtils.isEmpty(videoInfo.getMsgId())) {
            EMMessage message = EMMessage.createTxtSendMessage("[视频]", chatRoomId);
            message.setAttribute("temp_video_path", videoInfo.getLocalUri());
            ChatManager.saveMessage2(message);
            videoInfo.setMsgId(message.getMsgId());
            chatPresenter.refreshListToBottom();
        }
    }

    /**
     * Returns 0 when nothing has been saved yet, so the first recent gallery item always counts as
     * newer in showAlbumPopup.
     */
    public long getLastPictureTime() {
        return getContext().getSharedPreferences("recent_picture", Context.MODE_PRIVATE).getLong("last_picture_time", 0L);
    }

    /**
     * Wraps one note in a list so it follows the same attachment path as a multi-note pick. A null
     * note is ignored.
     */
    public final void forwardSingleNote(Note note) {
        if (note == null) {
            return;
        }
        ArrayList<Note> listToSend = new ArrayList<>();
        listToSend.add(note);
        forwardNotes(listToSend);
    }

    /**
     * Returns null after a toast when the room is unknown or its member list is empty. Otherwise
     * each member becomes a ContactPersonInfo that holds only the uid, with the owner moved to the
     * front. openTopicPicker passes this list on as the people to mention.
     */
    public final ArrayList<ContactPersonInfo> getMemberContactList() {
        List<String> members = new ArrayList<>();
        boolean success = false;
        if (chatRoom != null) {
            members = new ArrayList<>(chatRoom.getMemberList());
            if (!members.isEmpty()) {
                members.remove(chatRoom.getOwner());
                members.add(0, chatRoom.getOwner());
                success = true;
            }
        }
        if (!success) {
            CxToast.makeText(getContext(), "获取聊天室信息失败！请稍后重试！").show();
            return null;
        }
        ArrayList<ContactPersonInfo> contactList = new ArrayList<>();
        for (String uid : members) {
            ContactPersonInfo contact = new ContactPersonInfo();
            contact.setUid(uid);
            contactList.add(contact);
        }
        return contactList;
    }

    /**
     * Each notebook can expand to several attachments. They are all flattened into one list, so
     * sendAttachments spaces them out as one batch.
     */
    public final void forwardNoteBooks(final ArrayList<NoteBook> listSelectedNoteBook) {
        if (listSelectedNoteBook != null && !listSelectedNoteBook.isEmpty()) {
            ArrayList<Attachment> listToSend = new ArrayList<>();
            for (NoteBook book : listSelectedNoteBook) {
                List<Attachment> notebookAttachments = AttachmentBuilder.notebookToAttachments(getContext(), book);
                if (notebookAttachments != null && !notebookAttachments.isEmpty()) {
                    listToSend.addAll(notebookAttachments);
                }
            }
            sendAttachments(listToSend);
        }
    }

    /**
     * Only recounts members; it does not rebuild the person list. The synchronized modifier plus
     * isGettingMembers keep a second call from starting while a count is in flight.
     */
    public final synchronized void fetchMembers() {
        if (chatRoom == null) {
            isLoadingMembers = false;
            return;
        }
        if (isGettingMembers) {
            return;
        }
        LogFacade.createWriter().persist().i(TAG, "getMembers..");
        isGettingMembers = true;
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Integer>() {
            @Override
            public Integer doInBackground() {
                List<String> result = null;
                try {
                    if (chatRoom != null) {
                        // The member list is copied, the owner is moved to the front, and the
                        // "系统管理员" and "admin" entries are removed before counting. For example,
                        // members [x, o, admin] with owner o give [o, x], a count of 2.
                        result = new ArrayList<>(chatRoom.getMemberList());
                        if (!TextUtils.isEmpty(chatRoom.getOwner())) {
                            if (result.contains(chatRoom.getOwner())) {
                                result.remove(chatRoom.getOwner());
                            }
                            result.add(0, chatRoom.getOwner());
                        }
                        if (result.contains("系统管理员")) {
                            result.remove("系统管理员");
                        }
                        if (result.contains("admin")) {
                            result.remove("admin");
                        }
                    }
                } catch (Exception e) {
                    LogFacade.createWriter().persist().e(TAG, "getMembers..e = ", e);
                    e.printStackTrace();
                }
                int memberSize;
                if (result != null && !result.isEmpty()) {
                    memberSize = result.size();
                } else {
                    // An empty or failed lookup still reports 1, so the label never shows zero.
                    memberSize = 1;
                }
                LogFacade.createWriter().persist().i(TAG, "getMembers..members = " + memberSize);
                return memberSize;
            }
        }).enqueue(new task.TaskCallback<Integer>() {
            @Override
            public void onComplete(Integer memberSize) {
                LogFacade.createWriter().persist().i(TAG, "getMembers..onComplete = " + (memberCountView == null));
                updateMemberCountView(memberSize == null ? 0 : memberSize.intValue());
                isGettingMembers = false;
                isLoadingMembers = false;
            }

            @Override
            public void onError(Throwable throwable) {
                isLoadingMembers = false;
                isGettingMembers = false;
            }
        });
    }

    /**
     * Notes that cannot be turned into an attachment are skipped, and the rest are sent as one
     * spaced batch.
     */
    public final void forwardNotes(final ArrayList<Note> listSelectedNote) {
        if (listSelectedNote != null && !listSelectedNote.isEmpty()) {
            ArrayList<Attachment> listToSend = new ArrayList<>();
            for (Note note : listSelectedNote) {
                Attachment noteAttachment = ForwardAttachmentFactory.createNoteAttachment(getContext(), note, AccountManager.getInstance().getAccount());
                if (noteAttachment != null) {
                    listToSend.add(noteAttachment);
                }
            }
            sendAttachments(listToSend);
        }
    }

    /**
     * Produces JSON of the form {"general":0,"chatid":<room id>}. If building the JSON fails, it
     * returns an empty string.
     */
    public String buildChatIdJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("general", 0);
            object.put("chatid", chatRoomId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Opens the red packet editor for this chat room, with the class id and name when a class was
     * passed in. The finished attachment comes back under REQUEST_RED_PACKET and is sent through
     * sendAttachment.
     */
    public void sendRedPacket() {
        Intent intent = new Intent(getContext(), CreateRedPacketFragment.class);
        RedPaperParam param = new RedPaperParam();
        param.setStype("10");
        BaseGearBean bean = clazz;
        if (bean != null) {
            param.setSid(bean.id);
            param.setName(clazz.name);
        }
        intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, CommonConstants.SOURCE_CHAT_ROOM);
        intent.putExtra("attachs", param);
        FragmentIntents.startSwipeBackFragmentForResult(this, intent, REQUEST_RED_PACKET);
    }

    /**
     * Returns 0 when no cache entry exists. Within this class the other values are 2 while a
     * conversion runs and 1 once a result is cached. showAttachmentMenu only offers "to text"
     * while the value is 0.
     */
    public final int getVoiceToTextShowStatus(String msgId) {
        VoiceToTextCacheBean bean = VoiceToTextCacheManager.getInstance().get(msgId);
        if (bean != null) {
            return bean.getShowStatus();
        }
        return 0;
    }

    public final void forwardResources(final List<Resource> listSelected) {
        if (listSelected != null && !listSelected.isEmpty()) {
            ArrayList<Attachment> attachments = new ArrayList<>();
            for (Resource resource : listSelected) {
                Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            sendAttachments(attachments);
        }
    }

    /**
     * Schedules the recording countdown on recordHandler. For i from 51 to 59 it posts a
     * HANDLER_DISTANCE_END_RECORD message at i seconds with arg1 = 60 - i, so the message at 51
     * 000 ms shows 9 and the one at 59 000 ms shows 1. A HANDLER_END_RECORD follows at 60 200 ms.
     * endRecord removes all of these if recording stops first.
     */
    @Override
    public void onExpressionDeleteClicked() {
        // 录音最后 10 秒倒计时，60 秒后结束录音
        for (int i = 51; i < 60; i++) {
            Message message = new Message();
            message.what = RoomMessageHandler.HANDLER_DISTANCE_END_RECORD;
            message.arg1 = 60 - i;
            recordHandler.sendMessageDelayed(message, i * 1000);
        }
        recordHandler.sendEmptyMessageDelayed(RoomMessageHandler.HANDLER_END_RECORD, 60200L);
    }

    @Override
    public ChatRecordManager getChatManager() {
        return chatPresenter;
    }

    /**
     * Opens the cloud-file picker through ARouter, limited to 10 items. Each item returned is
     * forwarded on its own single-item list: cloud files as cloud attachments, resources as
     * resource attachments. Objects of any other type are ignored.
     */
    public final void openDalneTiaPicker() {
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setChooseSuKe(1);
        rules.setResourceFolderSelectable(true);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                .selectFilesFromFragment(this, rules)
                .observe(this, new Observer<List<Object>>() {
                    @Override
                    public void onChanged(@Nullable List<Object> datas) {
                        if (datas != null) {
                            for (Object o : datas) {
                                if (o instanceof DalneTiaFile1) {
                                    List<DalneTiaFile1> list = new ArrayList<>();
                                    list.add((DalneTiaFile1) o);
                                    forwardCloudFiles(list);
                                    continue;
                                }
                                if (o instanceof Resource) {
                                    List<Resource> list = new ArrayList<>();
                                    list.add((Resource) o);
                                    forwardResources(list);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Text that is blank after trimming is refused with a toast. The message has no recipient yet,
     * because sendAndTrack fills in the room id and chat type when it sends.
     */
    public void sendTextMessage(CharSequence content, LoginAction operable) {
        final String text = content.toString();
        if (TextUtils.isEmpty(text.trim())) {
            CxToast.makeText(getContext(), "不能发送空白消息").show();
            return;
        }
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.addBody(new EMTextMessageBody(text));
        task.JobFactory.createBatchJob().submit(new task.BackgroundWork<Object>() {
            @Override
            public Object doInBackground() {
                try {
                    // Mention data is looked up on a batch job, off the calling thread. It is
                    // attached as the "atToInfo" JSON array only when the text mentions someone.
                    // If the JSON fails, the text is still sent without mentions.
                    List<AtToInfo> atToInfoList = memberManager.getAtToInfoList(text);
                    if (atToInfoList != null && !atToInfoList.isEmpty()) {
                        String atToInfoStr = GsonHolder.gson().toJson(atToInfoList);
                        message.setAttribute("atToInfo", new JSONArray(atToInfoStr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).enqueue(new task.TaskCallback<Object>() {
            @Override
            public void onComplete(Object o) {
                LogFacade.createWriter().print("onComplete o");
                // operable runs only when sending reports success. The send path here always
                // returns true, so it runs after every successful enqueue.
                if (sendMessageDirect(message)) {
                    if (operable != null) {
                        operable.run();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                LogFacade.createWriter().print("throwable = " + throwable.toString());
            }
        });
    }

    /**
     * Opens the web page used to pick computer files, with the default upload-key URL. The page's
     * answer returns through REQUEST_PC_FILE as a "value" string.
     */
    public final void openPcFileUpload() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_PC_FILE);
    }

    /**
     * Does nothing if the recorded file is gone. length must be a decimal integer string, because
     * Integer.parseInt would throw otherwise; endRecord builds it with Integer.toString.
     */
    public void sendVoiceMessage(String filePath, String fileName, String length, boolean isResend) {
        if (!new File(filePath).exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
        message.setTo(chatRoomId);
        int len = Integer.parseInt(length);
        message.addBody(new EMVoiceMessageBody(new File(filePath), len));
        sendMessageDirect(message);
    }

    @Override
    public void setInputText(String msgId) {
    }

    /**
     * When the room is muted and the user is not its owner, the mask covers the input and the
     * footer is reset and cleared. In every other case the mask is hidden, and the hint shows the
     * member-ban text only for a muted room.
     */
    public final void applyMuteState(boolean isMute) {
        if (isMute && !isOwner()) {
            maskView.setVisibility(View.VISIBLE);
            footerFragment.setSendEnabled(true);
            footerFragment.resetInputState();
            footerFragment.clearInput();
        } else {
            maskView.setVisibility(View.GONE);
            footerFragment.setSendEnabled(false);
            if (isMute) {
                footerFragment.setInputHint(getString(R.string.message_member_ban));
            } else {
                footerFragment.setInputHint("");
            }
        }
    }

    /**
     * commit writes synchronously, so getLastPictureTime sees the new value at once, even within
     * the same popup check.
     */
    public void saveLastPictureTime(long time) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("recent_picture", Context.MODE_PRIVATE).edit();
        editor.putLong("last_picture_time", time);
        editor.commit();
    }

    /**
     * The body is cast to a command body, so this must only receive CMD messages, as
     * onCmdMessageReceived supplies. A "silentTalk" command applies mute state only when it is a
     * chat-room message addressed to this room. The action "redPacketReceive" and any other action
     * only refresh the list, again only when the message is addressed to this room.
     */
    public void handleCmdMessage(EMMessage message) {
        String action = ((EMCmdMessageBody) message.getBody()).action();
        if ("silentTalk".equals(action)) {
            try {
                if (chatRoom == null || message.getChatType() != EMMessage.ChatType.ChatRoom
                        || !TextUtils.equals(chatRoom.getId(), message.getTo())) {
                    return;
                }
                // A "silent" value of 1 means muted, and any other value unmutes. A missing
                // attribute throws HyphenateException, which is caught, and the mute state stays
                // as it was.
                applyMuteState(message.getIntAttribute("silent") == 1);
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        } else if ("redPacketReceive".equals(action)) {
            if (message.getTo().equals(chatRoomId)) {
                refreshMessages2();
            }
        } else if (message.getTo().equals(chatRoomId)) {
            refreshMessages2();
        }
    }

    /**
     * Background member jobs call this, so the text update is posted to the activity's UI thread.
     * Nothing happens before injectViews has bound the view.
     */
    public final void updateMemberCountView(final int memberSize) {
        if (memberCountView != null) {
            getActivity().runOnUiThread(() -> setMemberCountText(memberSize));
        }
    }

    @Override
    public String getConversationId() {
        return null;
    }

    /**
     * Touch handler on the root view for press-and-hold recording. While the footer's voice button
     * is held, it consumes every event. Moves toggle the cancel flag by vertical position, and
     * lifting or cancelling the gesture ends the recording.
     */
    public void setTouchListener() {
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (footerFragment.isVoicePressed()) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Moves arriving while the record window is hidden are consumed without
                        // changing the cancel flag.
                        if (voiceRecordWindow.getVisibility() == View.GONE) {
                            return true;
                        }
                        // Keeping the finger in the bottom fifth keeps the recording. Dragging
                        // above it marks the recording to be cancelled when the finger lifts.
                        if (isInBottomArea((int) event.getY())) {
                            voiceRecordWindow.setCancelRecord(false);
                        } else {
                            voiceRecordWindow.setCancelRecord(true);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        endRecord();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Deletion removes the message only from the local conversation; nothing is sent to the room.
     */
    public final void confirmDeleteMessage(final EMMessage emMessage) {
        new CustomerDialog(getContext())
                .addMessage(R.string.del_chat_message_tip)
                .setPositiveButton(com.gartetor.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLocalMessage(emMessage);
                        chatPresenter.refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onVoiceRecorded(int recordMode, File recordFile, String result, long soundLength) {
    }

    @Override
    public void onPanelModeChanged(int status) {
    }

    /**
     * Binds views from the inflated layout and installs their listeners. It runs from
     * onCreateView, before onActivityCreated uses chatRecordList and the other views.
     */
    public final void injectViews(View contentView) {
        LogFacade.createWriter().i(TAG, "injectViews");
        noMessageTip = (TextView) contentView.findViewById(R.id.tv_no_message_tip);
        atMeView = (TextView) contentView.findViewById(R.id.tvAtMe);
        memberCountView = (TextView) contentView.findViewById(R.id.tvChatRoomMembersCount);
        chatRecordList = (ChatRecordListView) contentView.findViewById(R.id.lv_chat_his);
        voiceRecordWindow = (VoiceRcdWindow) contentView.findViewById(R.id.window_voice_rcd);
        maskView = contentView.findViewById(R.id.vMask);
        footerContainer = (ViewGroup) contentView.findViewById(R.id.fl_footer);
        loadingView = contentView.findViewById(R.id.viewLoading);
        memberCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the load guard before opening the detail page, so a later
                // updateChatRoomMembers call is not blocked by a pull that never reset the flag.
                isLoadingMembers = false;
                Intent intent = new Intent(getContext(), ChatRoomDetailActivity.class);
                intent.putExtra("chatRoomId", chatRoomId);
                startActivityForResult(intent, REQUEST_CHAT_ROOM_DETAIL);
            }
        });
        chatRecordList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list collapses the input panels and posts an event that dismisses
                // any text selection. Returning false lets the list still scroll and handle
                // clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    footerFragment.resetInputState();
                    EventBusHelper.getInstance().post(new SelectTextEvent("dismissAllIns"));
                }
                return false;
            }
        });
        chatRecordList.addHeader();
        chatRecordList.setOnRefreshListener(new ChatRecordListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // The 200 ms sleep before loading and the 500 ms sleep after it keep the
                        // pull-to-refresh header visible for at least 0.7 s, even when the older
                        // page loads instantly.
                        SystemClock.sleep(200L);
                        chatPresenter.loadMoreInThread();
                        chatPresenter.refreshLoadMore();
                        SystemClock.sleep(500L);
                        return Boolean.FALSE;
                    }
                }, backgroundExecutor).enqueue(new task.TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        chatRecordList.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        });
        imagePopupWindow = new RecentImagePopup(getContext());
        imagePopupWindow.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String imagePath) {
                sendImagePath(imagePath);
            }
        });
        final View viewLoading2 = contentView.findViewById(R.id.viewLoading2);
        // The list stays hidden behind the second loading view for 800 ms, then is shown unless
        // the activity has been destroyed by then.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                chatRecordList.setVisibility(View.VISIBLE);
                viewLoading2.setVisibility(View.GONE);
            }
        }, 800L);
    }

    /**
     * Asks for confirmation, then sends the recall command and refreshes. Permission checks happen
     * inside recallMessageRequest.
     */
    public final void confirmRecallMessage(final EMMessage emMessage) {
        new CustomerDialog(getContext())
                .addMessage(R.string.withdraw_chat_message_tip)
                .setPositiveButton(R.string.message_notice_recall, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recallMessageRequest(emMessage);
                        chatPresenter.refresh();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Iterating a Collections.synchronizedList needs the caller to hold the list's lock, hence the
     * synchronized block. A null or empty uid always returns false.
     */
    public boolean isSynced(String uid) {
        synchronized (syncedUids) {
            if (uid != null && !uid.isEmpty()) {
                for (String uuid : syncedUids) {
                    if (uid.equals(uuid)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Compares the room id with the conversation id ChatManager derives for the message.
     */
    public boolean isCurrentRoomMessage(EMMessage message) {
        String from = ChatManager.getConversationId(message);
        if (TextUtils.equals(chatRoomId, from)) {
            return true;
        }
        return false;
    }

    public void stopVoicePlay() {
        VoicePlayHelper.stopPlayback(getContext());
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expressionInfo) {
        sendExpression(expressionInfo);
    }

    /**
     * Returns false while the room is unknown. Otherwise it compares the room owner's id with the
     * logged-in account's uid.
     */
    public boolean isOwner() {
        EMChatRoom room = chatRoom;
        if (room == null) {
            return false;
        }
        return room.getOwner().equals(AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Opens the custom camera for up to 9 images with a duration setting of 10 100 ms. During a
     * voice call, status 257 and a message are passed in, and the camera shows that message. The
     * result returns under REQUEST_TAKE_PHOTO.
     */
    public final void openCamera() {
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(9).withDuration(10100);
        if (VoiceCallManager.hasInstance()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        }
        JCameraActivity.startFromFragment(this, builder.build(), REQUEST_TAKE_PHOTO);
    }

    /**
     * The height is measured once and cached. The bottom area is the lowest fifth of the view: a
     * 1000 px view gives a 200 px threshold, so y from 800 upward counts as bottom. If the view
     * still reports 0 height, the next call measures again.
     */
    public boolean isInBottomArea(int y) {
        if (viewHeight == 0) {
            viewHeight = getView().getHeight();
            recordCancelThreshold = viewHeight / 5;
        }
        return y >= viewHeight - recordCancelThreshold;
    }

    /**
     * Runs the server fetch asynchronously, and its callbacks arrive on an SDK thread. Success
     * starts a member pull, replaces chatRoom, posts the all-members-muted state to the main
     * thread and refreshes the mention manager. Errors are ignored, so the cached room stays in
     * use.
     */
    public final void updateChatRoomInfo() {
        EMClient.getInstance().chatroomManager().asyncFetchChatRoomFromServer(chatRoomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom room) {
                LogFacade.createWriter().persist().i(TAG, "updateChatRoomInfo onSuccess");
                updateChatRoomMembers();
                chatRoom = room;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatRoom != null) {
                            applyMuteState(chatRoom.isAllMemberMuted());
                        }
                    }
                });
                updateAtMembers(room);
            }

            @Override
            public void onError(int error, String errorMsg) {
            }
        });
    }

    /**
     * Does nothing while a pull is already marked as running. On a background job it walks the
     * member list in pages of up to 1000, feeding each page's cursor into the next request until
     * the cursor comes back null or empty. The page results are not stored here. Completion, even
     * after a caught exception, leads to observeMemberList.
     */
    public final void updateChatRoomMembers() {
        if (isLoadingMembers) {
            return;
        }
        LogFacade.createWriter().persist().i(TAG, "updateChatRoomMembers..");
        isLoadingMembers = true;
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                if (!TextUtils.isEmpty(chatRoomId)) {
                    try {
                        // 分页拉取全部成员
                        EMCursorResult<String> result = new EMCursorResult<>();
                        do {
                            result = EMClient.getInstance().chatroomManager()
                                    .fetchChatRoomMembers(chatRoomId, result.getCursor(), 1000);
                        } while (result.getCursor() != null && !result.getCursor().isEmpty());
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).enqueue(new task.TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                observeMemberList();
            }

            @Override
            public void onError(Throwable throwable) {
                isLoadingMembers = false;
            }
        });
    }

    @Override
    public String getMessageText(EMMessage emMessage) {
        return "";
    }

    /**
     * Returns LiveData that can emit twice: first with the members found in the local DAO, then
     * again after the remote lookup of the missing uids. When chatRoom is null or needUpdateMember
     * is false, no job starts and the LiveData never emits. The list is synchronized because the
     * background job and the observer callback both add to it.
     */
    public final LiveData<List<ContactPersonInfo>> updateMembers() {
        LogFacade.createWriter().persist().i(TAG, "updateMembers..");
        MutableLiveData<List<ContactPersonInfo>> liveData = new MutableLiveData<>();
        List<ContactPersonInfo> listAllPerson = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
        LogFacade.createWriter().persist().i(TAG, "emChatRoom == null = " + (chatRoom == null) + " || needUpdateMember = " + needUpdateMember);
        if (chatRoom != null && needUpdateMember) {
            task.JobFactory.createSimpleJob().submit(() -> collectMembers(listAllPerson, liveData)).enqueue(new task.TaskCallback<List<String>>() {
                @Override
                public void onComplete(List<String> uids) {
                    LogFacade.createWriter().persist().i(TAG, "onComplete.." + uids);
                    UserInfoLoadManager.getInstance(getContext()).loadPersonsByUids("ChatRoomUpdateMember", uids)
                            .observe(ChatRoomFragment.this, new Observer<List<ContactPersonInfo>>() {
                                @Override
                                public void onChanged(List<ContactPersonInfo> contactPersonInfos) {
                                    // Remotely loaded persons are appended to the locally found
                                    // ones, and the whole list is posted again.
                                    if (contactPersonInfos != null && listAllPerson != null) {
                                        listAllPerson.addAll(contactPersonInfos);
                                        LogFacade.createWriter().persist().i(TAG, "updateMembers.onChanged.listAllPerson = " + listAllPerson.size());
                                        if (liveData != null) {
                                            liveData.postValue(listAllPerson);
                                        }
                                    }
                                }
                            });
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
        return liveData;
    }

    /**
     * Hands the refreshed room to the mention manager on the shared executor, then redraws the
     * list so mention rendering uses the new data.
     */
    public final void updateAtMembers(final EMChatRoom room) {
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                memberManager.setChatRoom(room);
                return null;
            }
        }, backgroundExecutor).enqueue(new task.TaskCallback<Void>() {
            @Override
            public void onComplete(Void aVoid) {
                chatListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * Starts recording only when the record window is hidden, so a repeated call cannot start a
     * second recording. Playing audio is stopped first, and the record-audio permission is
     * requested before the recorder is touched.
     */
    @Override
    public void onVoiceInputStarted() {
        LogFacade.createWriter().persist().i(TAG, "onClickRecordVoice...");
        if (voiceRecordWindow.getVisibility() == View.GONE) {
            stopVoicePlay();
            voiceRecordWindow.setVisibility(View.VISIBLE);
            new PermissionRequester(this).request("android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) {
                    if (granted) {
                        try {
                            // Asks for transient audio focus and stops any recording still running
                            // before starting a new one. If anything throws, the recording is
                            // marked cancelled and endRecord discards it instead of sending.
                            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            voiceRecorder.stopRecordingSeconds();
                            voiceRecorder.startRecordingWithParams(null, chatRoomId, getContext(), 3, 1, 8000, 64);
                        } catch (Exception e) {
                            LogFacade.createWriter().persist().i(TAG, "onClickRecordVoice..e." + e);
                            voiceRecordWindow.setCancelRecord(true);
                            endRecord();
                            CxToast.makeText(getContext(), "请检查是否开启录音权限!").show();
                        }
                    } else {
                        CxToast.makeText(getContext(), getResources().getString(com.gartetor.R.string.public_permission_record_audio)).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the message with no attachment through sendAndTrack and always returns true. sendImage
     * and sendMessageDirect both use this path.
     */
    @Override
    public boolean handleMessageLongPress(final EMMessage message, boolean original) {
        return sendAndTrack(message, null, original);
    }

    /**
     * Hands one URI to EditorCallback's upload. Progress comes back through the onUpload* listener
     * methods, which are registered in onActivityCreated.
     */
    public final void sendCloudUri(Uri uri) {
        EditorCallback.getInstance(getContext()).uploadSingleFile(getActivity(), uri, null);
    }

    @Override
    public void setTitle3(String msgId) {
    }

    @Override
    public void onUploadProgress(EditorCallback.VideoInfo videoInfo) {
    }

    /**
     * Non-owners may recall their own messages only within 24 h (86 400 000 ms). A message sent 25
     * h ago is 90 000 000 ms old and is refused with a toast. Owners may recall any message. The
     * recall is a CMD message with action "REVOKE_FLAG" that names the target message id.
     */
    public final void recallMessageRequest(final EMMessage emMessage) {
        boolean isOwner = isOwner();
        if (!isOwner && emMessage.direct() == EMMessage.Direct.SEND) {
            long time = emMessage.getMsgTime();
            if (System.currentTimeMillis() - time > 86400000L) {
                CxToast.makeText(getContext(), R.string.can_recall_messages).show();
                return;
            }
        }
        final EMMessage undoMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        undoMsg.setChatType(EMMessage.ChatType.ChatRoom);
        undoMsg.addBody(new EMCmdMessageBody("REVOKE_FLAG"));
        undoMsg.setTo(chatRoomId);
        undoMsg.setAttribute("msgId", emMessage.getMsgId());
        // When the owner recalls someone else's message, the sender and send time are added, so
        // the target can be identified beyond its id.
        if (isOwner && emMessage.direct() != EMMessage.Direct.SEND) {
            undoMsg.setAttribute("msgId_from", emMessage.getFrom());
            undoMsg.setAttribute("msgId_time", emMessage.getMsgTime());
        }
        undoMsg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onError(int code, String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CxToast.makeText(getContext(), "撤回失败").show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            // Runs on the SDK callback thread. It removes the message locally, notifies the chat
            // screen and the file manager, and inserts a tip when the owner recalled another
            // member's message. The tip is timed 1 ms after the original, so it sorts right behind
            // it. The final list refresh is posted to the main thread.
            @Override
            public void onSuccess() {
                deleteLocalMessage(emMessage);
                chatPresenter.refresh();
                ChattingActivity.notifyRecall(getContext(), undoMsg);
                ChatFileManager.getInstance(getContext()).onMessageDeleted(emMessage);
                if (isOwner && emMessage.direct() != EMMessage.Direct.SEND) {
                    MessageTipHelper.sendTimedTip(emMessage, getString(R.string.withdrew_a_member_message), emMessage.getMsgTime() + 1L);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages2();
                    }
                });
            }
        });
        EMClient.getInstance().chatManager().sendMessage(undoMsg);
    }

    /**
     * A two-item menu: copy the given text, or toggle the voice-to-text view for the message
     * through resendMessage.
     */
    @Override
    public void showPopupMenu(View anchor, final EMMessage emMessage, final String text) {
        ChatMessageMenuPopupWindow popupWindow = new ChatMessageMenuPopupWindow(getContext());
        popupWindow.addItem(R.string.topiclist_code_Copy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(text);
            }
        });
        popupWindow.addItem(R.string.convert_to_text_hide, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendMessage(emMessage);
            }
        });
        popupWindow.updateItems();
        popupWindow.showAtAnchor(anchor, emMessage.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().show(popupWindow);
    }

    /**
     * Only works with a local voice file. A "loading" cache entry with status 2 is stored first,
     * and the adapter redraws with it. The conversion callback then removes that entry and stores
     * the real result.
     */
    public final void convertVoiceToText(final EMMessage msg) {
        String filePath = ((EMVoiceMessageBody) msg.getBody()).getLocalUrl();
        File voiceFile = new File(filePath);
        if (voiceFile.exists() && voiceFile.isFile()) {
            final String key = msg.getMsgId();
            VoiceToTextCacheBean loadingBean = new VoiceToTextCacheBean();
            loadingBean.setId(key);
            loadingBean.setShowStatus(2);
            chatListAdapter.notifyDataSetChanged();
            VoiceToTextCacheManager.getInstance().put(key, loadingBean);
            VoicePlayHelper.convertVoiceToText(getContext(), filePath, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    VoiceToTextCacheManager.getInstance().remove(key);
                    if (ImageLoader2.isActivityDestroyed(getContext())) {
                        return;
                    }
                    if (result != null) {
                        TData res = (TData) result;
                        String id = msg.getMsgId();
                        VoiceToTextCacheBean voiceToTextCacheBean = new VoiceToTextCacheBean();
                        voiceToTextCacheBean.setId(id);
                        // A result of 1 means success. The text is cached with status 1 and saved
                        // on the message through updateMessage, so resendMessage can show it again
                        // without converting. On failure the entry is also set to status 1, but
                        // with NO_VALID, and the attribute is not saved.
                        if (res.getResult() == 1) {
                            VoiceToTextResult voiceToTextResult = (VoiceToTextResult) res.getData();
                            voiceToTextCacheBean.setText(voiceToTextResult.getResult());
                            voiceToTextCacheBean.setShowStatus(1);
                            msg.setAttribute(VOICE_TO_TEXT_SHOW_IF_VALID, VOICE_TO_TEXT_RESET);
                            msg.setAttribute("voiceToTextShow", voiceToTextResult.getResult());
                            EMClient.getInstance().chatManager().updateMessage(msg);
                        } else {
                            voiceToTextCacheBean.setShowStatus(1);
                            msg.setAttribute(VOICE_TO_TEXT_SHOW_IF_VALID, VOICE_TO_TEXT_NO_VALID);
                            CxToast.makeText(getContext(), res.getErrorMsg()).show();
                        }
                        VoiceToTextCacheManager.getInstance().put(id, voiceToTextCacheBean);
                    }
                    chatListAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // With no local file, the user is asked to retry while the voice is downloaded on the
            // executor. The PlayerStateEvent afterwards makes updateChatList redraw the list.
            CxToast.makeText(getContext(), "操作失败,请稍候重试").show();
            task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    ChatFileDownloadManager.downloadVoice(msg);
                    return null;
                }
            }, backgroundExecutor).enqueue(new task.TaskCallback<Void>() {
                @Override
                public void onComplete(Void aVoid) {
                    EventBus.getDefault().post(new PlayerStateEvent());
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Toggles the converted-text view for a voice message. A cached entry flips between shown (1)
     * and hidden (0); an entry still at 2 becomes 1. Without a cache entry, text saved on the
     * message is reused and shown. If there is none, a new conversion starts.
     */
    @Override
    public void resendMessage(final EMMessage emMessage) {
        if (emMessage == null) {
            return;
        }
        String msgId = emMessage.getMsgId();
        VoiceToTextCacheBean voiceToText = VoiceToTextCacheManager.getInstance().get(msgId);
        if (voiceToText != null) {
            voiceToText.setShowStatus(voiceToText.getShowStatus() == 1 ? 0 : 1);
            chatListAdapter.notifyDataSetChanged();
        } else {
            String voiceToTextStr = emMessage.getStringAttribute("voiceToTextShow", null);
            if (!TextUtils.isEmpty(voiceToTextStr)) {
                VoiceToTextCacheBean bean = new VoiceToTextCacheBean();
                bean.setId(msgId);
                bean.setText(voiceToTextStr);
                bean.setShowStatus(1);
                emMessage.setAttribute(VOICE_TO_TEXT_SHOW_IF_VALID, VOICE_TO_TEXT_RESET);
                VoiceToTextCacheManager.getInstance().put(msgId, bean);
                chatListAdapter.notifyDataSetChanged();
                return;
            }
            convertVoiceToText(emMessage);
        }
    }

    /**
     * Mutes one member for 24 h (24 × 60 × 60 × 1000 = 86 400 000 ms). A missing username or room
     * id returns without a request. Success and failure each show a toast, posted to the main
     * thread.
     */
    public void muteMember(String username, boolean inMuteList) {
        long muteTime = 24 * 60 * 60 * 1000;
        if (username == null || username.isEmpty() || chatRoomId == null || chatRoomId.isEmpty()) {
            return;
        }
        List<String> toMutes = new ArrayList<>();
        toMutes.add(username);
        EMClient.getInstance().chatroomManager().asyncMuteChatRoomMembers(chatRoomId, toMutes, muteTime, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom value) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CxToast.makeText(getContext(), "移出成功").show();
                    }
                });
            }

            @Override
            public void onError(int error, String errorMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CxToast.makeText(getContext(), "移出失败").show();
                    }
                });
            }
        });
    }

    @Override
    public void onCourseButtonClicked(int operation, Object o) {
    }

    @Override
    public void showContactDialog(String uid, ContactPickListener contactPickListener) {
    }

    /**
     * Feeds each member-list emission from updateMembers into the footer. updateChatRoomMembers
     * calls this after its server pull.
     */
    public final void observeMemberList() {
        updateMembers().observe(this, new Observer<List<ContactPersonInfo>>() {
            @Override
            public void onChanged(List<ContactPersonInfo> finalList) {
                setListAllPerson(finalList);
            }
        });
    }

    /**
     * Returns a new default expression page on every call.
     */
    @Override
    public ChatCoursePage getExpressionPanel() {
        return new ChatCoursePage(PageType.DEFAULT, null);
    }

    /**
     * Offers the newest gallery image once, as a floating preview. It must be newer than the last
     * one offered and taken within the last 10 minutes (600 000 ms). An item taken 9 minutes ago
     * passes; one taken 11 minutes ago does not. Its time is saved before showing, so the same
     * image is never offered twice.
     */
    public void showAlbumPopup() {
        AlbumBucketLoader loader = albumHelper;
        if (loader == null) {
            return;
        }
        AlbumItem item = loader.getLatestItem(getActivity());
        if (item == null) {
            return;
        }
        long lastPictureTime = getLastPictureTime();
        if (item.getTokenTime() <= lastPictureTime) {
            return;
        }
        if (System.currentTimeMillis() - item.getTokenTime() > 600000L) {
            return;
        }
        saveLastPictureTime(item.getTokenTime());
        String mediaPath = item.getMediaPath();
        if (StringUtils3.isEmpty(mediaPath)) {
            mediaPath = item.getMediaPath();
        }
        if (StringUtils3.isEmpty(mediaPath)) {
            return;
        }
        Glide.with(this).load(mediaPath).into(imagePopupWindow.imageView);
        imagePopupWindow.bindClick(mediaPath);
        // Appears 300 ms later below the list, offset 12 dp and 136 dp, and is dismissed at 5300
        // ms, so it stays up for about five seconds. Dismissing can throw if the window is already
        // gone, so the exception is caught.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imagePopupWindow.showAsDropDown(chatRecordList,
                        (int) -DimensionUtils.dpToPx(getContext(), 12.0F),
                        (int) -DimensionUtils.dpToPx(getContext(), 136.0F), Gravity.END);
                PopupManager.getInstance().show(imagePopupWindow);
            }
        }, 300L);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    imagePopupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5300L);
    }

    /**
     * Messages carrying an attachment are forwarded as that attachment to a chosen user. Plain
     * messages are forwarded according to their SDK message type.
     */
    public final void forwardMessage(EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            forwardToUser(emMessage, attachment);
            return;
        }
        forwardMessageContent(emMessage);
    }

    /**
     * True only for attachments of type 8 or 2. Every other case, including no attachment, returns
     * false.
     */
    public final boolean isForwardable(EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            int attachmentType = attachment.getAttachmentType();
            if (attachmentType == 8 || attachmentType == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Voice messages are uploaded again as an attachment by sendVoice. Text opens the forward page
     * in mode 4 with the text, and every other non-image type goes to the chat selector.
     */
    public final void forwardMessageContent(final EMMessage eMMessage) {
        if (eMMessage.getType() == EMMessage.Type.VOICE) {
            sendVoice(eMMessage);
            return;
        }
        if (eMMessage.getType() == EMMessage.Type.IMAGE) {
            loadingView.setVisibility(View.VISIBLE);
            // Finds an image file on the executor. It tries the local file first, then the cache
            // path of the remote URL, then a full-size Glide download. The download is moved into
            // the cache path when the rename succeeds, and otherwise used where it lies. If all of
            // these fail, the thumbnail path is used.
            task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<File>() {
                @Override
                public File doInBackground() {
                    EMImageMessageBody body = (EMImageMessageBody) eMMessage.getBody();
                    if (TextUtils.isEmpty(body.getLocalUrl())) {
                        return null;
                    }
                    File imageLocal = new File(body.getLocalUrl());
                    if (imageLocal.exists() && imageLocal.isFile()) {
                        return imageLocal;
                    }
                    String remoteUrl = body.getRemoteUrl();
                    String cachePath = CacheFileUtil.getImagePath(remoteUrl);
                    File cache = new File(cachePath);
                    if (imageLocal.exists() && cache.isFile()) {
                        return cache;
                    }
                    try {
                        File saved = Glide.with(getContext().getApplicationContext()).load(remoteUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                        if (saved != null && saved.exists() && saved.isFile()) {
                            if (saved.renameTo(cache)) {
                                return cache;
                            }
                            return saved;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    return new File(body.thumbnailLocalPath());
                }
            }, backgroundExecutor).enqueue(new task.TaskCallback<File>() {
                @Override
                public void onComplete(File file) {
                    loadingView.setVisibility(View.GONE);
                    if (file != null && file.exists() && file.isFile()) {
                        new EMImageMessageBody(file).setSendOriginalImage(true);
                        ((EMImageMessageBody) eMMessage.getBody()).getRemoteUrl();
                        sendPictureForward(file.getPath(), "");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else if (eMMessage.getType() == EMMessage.Type.TXT) {
            String msg = ((EMTextMessageBody) eMMessage.getBody()).getMessage();
            SourceData sourceData = new SourceData();
            ArrayList<String> textList = new ArrayList<>();
            textList.add(msg);
            sourceData.setTextContent(textList);
            openForwardPage(4, sourceData, null, REQUEST_FORWARD_TEXT);
        } else {
            forwardBody(eMMessage.getType(), eMMessage.getBody());
        }
    }

    @Override
    public void refreshMessages() {
    }

    /**
     * Image and voice messages can always be forwarded. Plain text can too. For text attachments,
     * type 19 is never forwardable, and type 15 only when its chat course has type 4 or atype 14.
     * Any other text attachment is allowed unless its notice is tagged "homework". All remaining
     * message types return false.
     */
    public final boolean canForward(EMMessage msg, Attachment att) {
        EMMessage.Type messageBodyType = msg.getType();
        if (messageBodyType != EMMessage.Type.IMAGE && messageBodyType != EMMessage.Type.VOICE) {
            if (messageBodyType == EMMessage.Type.TXT) {
                if (att == null) {
                    return true;
                }
                if (att.getAttachmentType() == 19) {
                    return false;
                }
                if (att.getAttachmentType() == 15) {
                    AttChatCourse attChatCourse = att.getAtt_chat_course();
                    return attChatCourse != null
                            && (attChatCourse.getType() == 4 || attChatCourse.getAtype() == 14);
                }
                return att.getAtt_notice() == null || !"homework".equals(att.getAtt_notice().getTag());
            }
            return false;
        }
        return true;
    }

    /**
     * A result without a selected list is ignored. The URIs' file details load asynchronously, and
     * handleUriFiles receives them only while the fragment is alive.
     */
    public final void handleAlbumResult(AlbumResult result) {
        if (result.getSelectedList() == null) {
            return;
        }
        List<Uri> uris = result.getSelectedList();
        UriFile.factory()
                .getLoader()
                .loadFiles(getContext(), uris)
                .observe(this, uriFiles -> handleUriFiles(result, uriFiles));
    }

    /**
     * Shows the error text only when there is one and the activity is still alive.
     */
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
     * Opens the user's group chats in choice mode. Picks come back under REQUEST_CHAT_GROUP and
     * are sent as conversation attachments.
     */
    public void openChatGroups() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_SOURCE_TYPE, CommonConstants.FROM_CHAT);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUP);
    }

    /**
     * Copies the chosen live into LiveParams; getPuid must hold a decimal integer string for
     * parseInt. If a floating live view is active and of type 1, watching the same stream again
     * only shows a dialog, while a different stream is rebound into the float view. Other float
     * types show a status toast. With no floating view, the live starts from the JSON.
     */
    public void joinLive(ChatLiveInfo2 chatLiveInfo) {
        LiveParams liveParams = new LiveParams();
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
        String liveJson = GsonHolder.gson().toJson(liveParams);
        if (LiveRoomState.isFloatViewLive()) {
            if (LiveRoomState.getCurrentLiveType() == 1) {
                if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                    CustomerDialog customerDialog = new CustomerDialog(getContext());
                    customerDialog.setTitleText("此直播正在观看").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    customerDialog.show();
                    return;
                }
                try {
                    LivePlayer2.getInstance().getFloatView().bind(liveParams, liveParams.getLiveTitle());
                } catch (LiveException e) {
                    LogFacade.createWriter().e("live_tag", null, e);
                }
            } else {
                LiveRoomState.showLiveStatusToast(getContext());
            }
        } else {
            startLive(liveJson, null);
            ContactPersonInfo info = new ContactPersonInfo();
            info.setName(chatLiveInfo.getUserName());
            info.setPic(chatLiveInfo.getIconUrl());
        }
    }

    /**
     * The two rows come from getPopupItems. Taps are matched by their resource title text, so
     * renaming either string changes both the row and its match.
     */
    public final void showLocalFilePopup() {
        BottomOptionsWindow fromLocalWindow = new BottomOptionsWindow();
        fromLocalWindow.show(activity, getPopupItems());
        fromLocalWindow.showAtBottom(chatRecordList);
        fromLocalWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, activity.getResources().getString(R.string.pupop_window_local_file))) {
                    openFilePicker();
                } else if (StringUtils3.isEqual(title, activity.getResources().getString(R.string.pc_file))) {
                    // 打开电脑文件
                    openPcFileUpload();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void joinLiveByData(String data) {
        startLive(data, null);
    }

    public void openGroupSelector() {
        GroupSelector.getInstance().setSelectorCallback(groupSelectCallback);
        GroupSelector.launchGroupSelector(getContext());
    }

    /**
     * The string is parsed as a JSONObject first, so malformed input throws and the exception is
     * only printed. A value of 1 from getIsYunShi routes to RkLiveLauncher. Anything else plays
     * through LiveLauncher, and the cached live preferences are cleared afterwards.
     */
    public void startLive(String data, String subTitle) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            LiveParams param = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
            if (param == null) {
                return;
            }
            if (param.getIsYunShi() == 1) {
                RkLiveLauncher.launchLive(getContext(), param, param.getLiveTitle());
            } else {
                LiveLauncher.playLive(getContext(), data, subTitle);
                clearLiveCacheData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Album in mode 2, up to 9 items, with the original-quality toggle and media URIs. Results
     * come back under REQUEST_ALBUM into handleAlbumResult.
     */
    public void openAlbum() {
        AlbumSelector.newBuilder()
                .selectMode(2)
                .selectedMaxCount(9)
                .supportChooseOriginal(true)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(this, REQUEST_ALBUM);
    }

    /**
     * First step of the local-file path: picked files come back under REQUEST_LOCAL_FILE and are
     * uploaded to the cloud, and the upload result under REQUEST_UPLOAD_FILES is sent as
     * attachments.
     */
    public final void openFilePicker() {
        SelectOptions options = new SelectOptions();
        startActivityForResult(FilesIntents.newFilesIntent(getContext(), options), REQUEST_LOCAL_FILE);
    }

    @Override
    public void showUserName(String userId) {
        startActivity(ProfileIntents.createIntentWithUid(getContext(), null, userId));
    }

    public void openLocation() {
        startActivityForResult(new Intent(getContext(), MyLocationMapActivity.class), REQUEST_LOCATION);
    }

    /**
     * When the list is at the bottom, the open message menu is dismissed, since its anchor row may
     * move. The presenter refresh runs in every case.
     */
    public void refreshMessages2() {
        if (chatRecordList.isAtBottom()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (popupToolbar != null && popupToolbar.isShowing()) {
                        popupToolbar.dismiss();
                    }
                }
            });
        }
        chatPresenter.refresh();
    }

    /**
     * Opens the class list in choice mode with empty preselections. The chosen attachments come
     * back under REQUEST_MICRO_COURSE as "attachmentList".
     */
    public final void openMicroCourse() {
        Intent intent = new Intent(getContext(), MyClassListFragment.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("mSelectedFixedItemList", new ArrayList<String>());
        intent.putExtra("selectedItems", new ArrayList<String>());
        FragmentIntents.startFragmentForResult(this, intent, REQUEST_MICRO_COURSE);
    }

    /**
     * Copies into the external cache "temp" folder under a name built from the current time in
     * yyyyMMddHHmmss form. Two copies made within the same second get the same name. A null input
     * or anything other than a regular file returns null.
     */
    public final File copyImageToTemp(File file) {
        if (file != null && file.isFile()) {
            File tempDir = AppDirectories.getExternalCacheSubDirectory(getContext(), "temp").getDirectory();
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File imageFile = new File(tempDir, "图片" + formatter.format(date) + ".jpg");
            ImageLoader2.copyFile(file, imageFile);
            return imageFile;
        }
        return null;
    }

    /**
     * Ignores taps that come within 1 s of the previous one. The note list is limited to 10
     * selections, and its two result codes map to REQUEST_NOTE_ATTACH and REQUEST_PICK_NOTE.
     */
    public void openNotePicker() {
        if (CommonUtils2.isClickThrottledFor(1000L)) {
            return;
        }
        NoteLauncher.launchNoteListWithLimit(getActivity(), this, REQUEST_NOTE_ATTACH, REQUEST_PICK_NOTE, null, 0, 10);
    }

    /**
     * Same as copyImageToTemp but with a voice prefix and an .amr extension. It returns null for a
     * missing or non-regular file.
     */
    public final File copyVoiceToTemp(File file) {
        if (file != null && file.isFile()) {
            File tempDir = AppDirectories.getExternalCacheSubDirectory(getContext(), "temp").getDirectory();
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            File voiceFile = new File(tempDir, "语音" + formatter.format(date) + ".amr");
            ImageLoader2.copyFile(file, voiceFile);
            return voiceFile;
        }
        return null;
    }

    @Override
    public void sendContactCard(ContactPersonInfo personInfo) {
    }

    /**
     * Opens the note editor for a note discussion. The finished note returns under
     * REQUEST_NOTE_DISCUSS and is sent as a single note attachment.
     */
    public void openNoteDiscuss() {
        NoteLauncher.launchNoteForResult(getContext(), this, 8, null, null, false, false, false, false, false, null, true, REQUEST_NOTE_DISCUSS);
    }

    /**
     * Resolves an image file the same way forwardMessageContent does, but each candidate is copied
     * to the temp folder before the cloud-save flow. A null or non-file result shows a "save
     * failed" toast.
     */
    public final void saveImage(final EMMessage eMMessage) {
        loadingView.setVisibility(View.VISIBLE);
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMImageMessageBody body = (EMImageMessageBody) eMMessage.getBody();
                if (TextUtils.isEmpty(body.getLocalUrl())) {
                    return null;
                }
                File imageLocal = new File(body.getLocalUrl());
                if (imageLocal.isFile()) {
                    return copyImageToTemp(imageLocal);
                }
                String remoteUrl = body.getRemoteUrl();
                String cachePath = CacheFileUtil.getImagePath(remoteUrl);
                File cache = new File(cachePath);
                if (cache.isFile()) {
                    return copyImageToTemp(cache);
                }
                try {
                    File saved = Glide.with(getContext().getApplicationContext()).load(remoteUrl)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (saved != null && saved.isFile()) {
                        if (saved.renameTo(cache)) {
                            return copyImageToTemp(cache);
                        }
                        return copyImageToTemp(saved);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                File thumbnail = new File(body.thumbnailLocalPath());
                return copyImageToTemp(thumbnail);
            }
        }, backgroundExecutor).enqueue(new task.TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToCloud(file);
                } else {
                    CxToast.makeText(getContext(), "保存失败！").show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "保存失败！").show();
            }
        });
    }

    @Override
    public void setBottomVisible(boolean isEmpty) {
    }

    /**
     * Schedules a mention-manager update for the given uid; no toast is shown here.
     */
    @Override
    public void showToast(String uid) {
        memberManager.scheduleUpdate(uid);
    }

    /**
     * The selector callback is installed even when buildIntent returns null, so a later selection
     * still reaches resourceSelectCallback.
     */
    public void openMyResources() {
        Intent intent = ResourceSelectorFragment.buildIntent(getContext(), ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_SPECIAL_CHAPTER);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceSelectCallback);
    }

    /**
     * Lets the user pick a cloud folder, then saves the attachment there. The saver's message is
     * shown whatever its result code, and cancelling the picker does nothing.
     */
    public final void saveAttachmentToCloud(final Attachment attachment) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext())
                        .saveAttachmentFile(getContext(), attachment, chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                CxToast.makeText(getContext(), message).show();
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds the long-press menu for one message. The keyboard and panels close first. If the menu
     * for this same message is already showing, the call returns without replacing it. Buttons are
     * collected into a list whose order becomes the menu order, and each button type maps to its
     * click action in the switch below.
     */
    @Override
    public void showAttachmentMenu(View anchor, final EMMessage emMessage, final Attachment att) {
        footerFragment.hideSoftKeyboard();
        footerFragment.resetPanels();
        final ChatMessageMenuPopupWindow popupToolbar = new ChatMessageMenuPopupWindow(getContext());
        if (this.popupToolbar != null && this.popupToolbar.isShowing() && TextUtils.equals(emMessage.getMsgId(), this.popupToolbar.getMessageId())) {
            LogFacade.createWriter().print("popupToobar..isShow");
            return;
        }
        this.popupToolbar = popupToolbar;
        popupToolbar.setMessage(emMessage);
        popupToolbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popupToolbar.setOutsideTouchable(true);
        EMMessage.Type messageBodyType = emMessage.getType();
        List<PopupItemButton> buttons = new ArrayList<>();
        // Only the owner gets the mute action, and only on received messages.
        if (isOwner() && emMessage.direct() == EMMessage.Direct.RECEIVE) {
            buttons.add(PopupItemButton.BUTTON_MUTE);
        }
        // Save-to-cloud appears for attachments with a cloud file, video or voice part, and for
        // plain image or voice messages.
        if (att != null && (att.getAtt_dalnetia() != null || att.getAtt_video() != null || att.getAtt_voice() != null)
                || messageBodyType == EMMessage.Type.IMAGE || messageBodyType == EMMessage.Type.VOICE) {
            buttons.add(PopupItemButton.BUTTON_SAVE_TO_CLOUD);
        }
        int voiceToTextShowStatus = getVoiceToTextShowStatus(emMessage.getMsgId());
        // "To text" appears only for successfully delivered voice messages with no cached
        // conversion state (status 0).
        if (messageBodyType == EMMessage.Type.VOICE && emMessage.status() == EMMessage.Status.SUCCESS && voiceToTextShowStatus == 0) {
            buttons.add(PopupItemButton.BUTTON_TO_TEXT);
        }
        boolean isAtCall;
        // Plain text offers copy and forward only when it is neither an expression (it has an
        // expression_id) nor a call message (attChatCall). Other messages get forward when
        // canForward allows it.
        if (messageBodyType == EMMessage.Type.TXT && att == null) {
            String expressionId;
            try {
                expressionId = emMessage.getStringAttribute("expression_id");
            } catch (HyphenateException e) {
                e.printStackTrace();
                expressionId = null;
            }
            isAtCall = emMessage.getBooleanAttribute("attChatCall", false);
            if (TextUtils.isEmpty(expressionId) && !isAtCall) {
                buttons.add(PopupItemButton.BUTTON_COPY);
                buttons.add(PopupItemButton.BUTTON_FORWARD);
            }
        } else {
            if (canForward(emMessage, att)) {
                buttons.add(PopupItemButton.BUTTON_FORWARD);
            }
            isAtCall = false;
        }
        // Withdraw appears for messages this user sent, or for any message when the user is the
        // owner. The message must have been delivered, must not be a call, and must not carry a
        // type 19 attachment. Delete always comes last.
        if ((emMessage.direct() == EMMessage.Direct.SEND || isOwner()) && !isAtCall && emMessage.status() == EMMessage.Status.SUCCESS
                && (att == null || att.getAttachmentType() != 19)) {
            buttons.add(PopupItemButton.BUTTON_WITHDRAW);
        }
        buttons.add(PopupItemButton.BUTTON_DELETE);
        for (int i = 0; i < buttons.size(); i++) {
            PopupItemButton buttonType = buttons.get(i);
            switch (buttonType) {
                case BUTTON_COPY:
                    popupToolbar.addItem(R.string.topiclist_code_Copy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            copyText(((EMTextMessageBody) emMessage.getBody()).getMessage());
                        }
                    });
                    break;
                case BUTTON_SAVE_TO_CLOUD:
                    popupToolbar.addItem(R.string.save_to_cloud, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveMessageToCloud(emMessage, att);
                        }
                    });
                    break;
                case BUTTON_FORWARD:
                    popupToolbar.addItem(R.string.grouplist_forward, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            forwardMessage(emMessage, att);
                        }
                    });
                    break;
                case BUTTON_DELETE:
                    popupToolbar.addItem(R.string.common_menu_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDeleteMessage(emMessage);
                        }
                    });
                    break;
                case BUTTON_WITHDRAW:
                    popupToolbar.addItem(R.string.message_notice_recall, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmRecallMessage(emMessage);
                        }
                    });
                    break;
                case BUTTON_TO_TEXT:
                    // The label follows the cached status: 1 shows the "hide" text, and any other
                    // status the "convert" text.
                    popupToolbar.addItem(voiceToTextShowStatus == 1 ? R.string.convert_to_text_hide : R.string.convert_to_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendMessage(emMessage);
                        }
                    });
                    break;
                case BUTTON_MUTE:
                    popupToolbar.addItem(R.string.chat_room_text_remove, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            muteMember(emMessage.getFrom(), false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        popupToolbar.updateItems();
        popupToolbar.showAtAnchor(anchor, emMessage.direct() == EMMessage.Direct.RECEIVE);
        PopupManager.getInstance().show(popupToolbar);
    }

    @Override
    public void clearInput() {
    }

    public void clearLiveCache() {
    }

    /**
     * Routes image and voice messages to the matching save path. Other types are ignored.
     */
    public final void dispatchMediaMessage(EMMessage emMessage) {
        if (emMessage.getType() == EMMessage.Type.IMAGE) {
            saveImage(emMessage);
        } else if (emMessage.getType() == EMMessage.Type.VOICE) {
            saveVoice(emMessage);
        }
    }

    /**
     * Opens the topic-discussion page with the room members as mention candidates. Nothing opens
     * when getMemberContactList returns null or an empty list.
     */
    public void openTopicPicker() {
        ArrayList<ContactPersonInfo> listToAt = getMemberContactList();
        if (listToAt != null && !listToAt.isEmpty()) {
            Intent intent = new Intent(getContext(), TopicDiscussionActivity.class);
            SelPersonInfo info = new SelPersonInfo();
            info.list_person.addAll(listToAt);
            intent.putExtra("selPersonInfo", info);
            startActivityForResult(intent, REQUEST_TOPIC_DISCUSSION);
        }
    }

    /**
     * Attachments are saved directly to the cloud. Plain messages are first resolved to a local
     * image or voice file.
     */
    public final void saveMessageToCloud(EMMessage emMessage, Attachment att) {
        if (att != null) {
            saveAttachmentToCloud(att);
        } else {
            dispatchMediaMessage(emMessage);
        }
    }

    /**
     * Copies plain text with a null label to the clipboard and shows a confirmation toast.
     */
    public final void copyText(String text) {
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(activity, R.string.copy_success_tip).show();
    }

    /**
     * Same folder-pick flow as saveAttachmentToCloud, but saves a local file through its file URI.
     */
    public final void saveFileToCloud(final File file) {
        DalneTiaFolderPicker.pickFolder(getContext(), new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                DalneTiaSaver.getInstance(getContext())
                        .resolveUriAndSave(getContext(), Uri.fromFile(file), chooseFolder, rootFolder, new DalneTiaSaver.SaveCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                CxToast.makeText(getContext(), message).show();
                            }
                        });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a local-only text message, with the attachment as JSON, addressed from the current
     * account to this room and stamped with the current time. sendAttachment saves it without
     * sending when a chat course has msgStatus 1.
     */
    public final EMMessage buildWelcomeMessage(Attachment attachment) {
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("欢迎使用");
        try {
            emMessage.setAttribute("attachment", new JSONObject(GsonHolder.gson().toJson(attachment)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        emMessage.addBody(body);
        emMessage.setFrom(AccountManager.getInstance().getAccount().getUid());
        emMessage.setTo(chatRoomId);
        emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        emMessage.setMsgTime(System.currentTimeMillis());
        return emMessage;
    }

    /**
     * Sent messages use their local file directly. Received ones use it when delivery succeeded
     * and the file exists. If the file is missing or the message failed, the voice is downloaded
     * synchronously on the executor and checked again. Any other status returns null, which ends
     * in a "save failed" toast.
     */
    public final void saveVoice(final EMMessage eMMessage) {
        loadingView.setVisibility(View.VISIBLE);
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                EMFileMessageBody body = (EMVoiceMessageBody) eMMessage.getBody();
                if (eMMessage.direct() == EMMessage.Direct.SEND) {
                    return copyVoiceToTemp(new File(body.getLocalUrl()));
                }
                boolean needLoadVoice = true;
                if (eMMessage.status() == EMMessage.Status.SUCCESS) {
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return copyVoiceToTemp(new File(body.getLocalUrl()));
                    }
                    System.err.println("file not exist");
                } else if (eMMessage.status() != EMMessage.Status.FAIL) {
                    needLoadVoice = false;
                }
                if (needLoadVoice) {
                    ChatFileDownloadManager.downloadVoice(eMMessage);
                    File file = new File(body.getLocalUrl());
                    if (file.exists() && file.isFile()) {
                        return copyVoiceToTemp(new File(body.getLocalUrl()));
                    }
                }
                return null;
            }
        }, backgroundExecutor).enqueue(new task.TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                loadingView.setVisibility(View.GONE);
                if (file != null && file.isFile()) {
                    saveFileToCloud(file);
                } else {
                    CxToast.makeText(getContext(), "保存失败！").show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "保存失败！").show();
            }
        });
    }

    /**
     * Setup order matters: arguments are read before the room is joined, and the presenter and
     * adapter get the same messages list before the footer and recorder are created.
     * chatRecordList is already bound because onCreateView runs before this method. The join is
     * requested with no callback, so the locally cached room may still be null here, until
     * updateChatRoomInfo replaces it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(activityResultReceiver);
        }
        memberManager = new ChatRoomAtManager(getContext());
        chatRoomId = getArguments().getString("chatRoomId");
        clazz = (Clazz) getArguments().getParcelable("clazz");
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, null);
        chatRoom = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId);
        conversation = EMClient.getInstance().chatManager().getConversation(chatRoomId, EMConversation.EMConversationType.ChatRoom, true);
        // 聊天数据管理
        chatPresenter = new ChatRecordManager(getActivity(), messages);
        chatPresenter.setLoadUserFromWeb(true);
        chatPresenter.setConversation(conversation);
        chatPresenter.setRecordCallback(this);
        chatListAdapter = new ChatRecordAdapter(getActivity(), messages);
        chatListAdapter.setChatRecordCallback(this);
        chatListAdapter.setSelfIcon(AccountManager.getInstance().getAccount().getPic());
        chatListAdapter.setFromChatRoom(true);
        chatRecordList.setAdapter(chatListAdapter);
        chatPresenter.setListView(chatRecordList);
        // 初始化输入条
        footerFragment = new ChatFooterFragment();
        footerFragment.setChatListener(this);
        footerFragment.setItemClickListener(memberDataObserver);
        // commitAllowingStateLoss lets the footer be attached even if the host's state has already
        // been saved, instead of throwing.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer, footerFragment).commitAllowingStateLoss();
        footerFragment.setFooterListener(this);
        voiceRecorder = new VoiceRecorder(uiHandler);
        updateChatRoomInfo();
        albumHelper = new AlbumBucketLoader(getContext());
        setTouchListener();
        EditorCallback.getInstance(getContext()).addListener(this);
        roomChangeListener = new ChatRoomChangeListener();
        footerFragment.setUpdatePerson(true);
        EMClient.getInstance().chatroomManager().addChatRoomChangeListener(roomChangeListener);
        // Shows the member count only to the owner. onResume repeats the check, so a change of
        // owner is picked up on return.
        if (memberCountView != null) {
            if (isOwner()) {
                memberCountView.setVisibility(View.VISIBLE);
            } else {
                memberCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dispatches every picker result by request code. Most branches act only on RESULT_OK with
     * non-null data, and their results end in sendAttachments, forwardCloudFiles or sendCloudUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // The photo time is saved before the result is checked. showAlbumPopup then skips
            // images up to this moment, even when the capture was cancelled.
            saveLastPictureTime(System.currentTimeMillis());
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            JCameraResult result = (JCameraResult) data.getParcelableExtra("data");
            if (result != null) {
                int optMode = result.getOptMode();
                // Mode 1 sends each captured image by its URI's scheme-specific part, used as a
                // file path. Mode 2 uploads the recorded video.
                if (optMode == 1) {
                    List<Uri> imageUris = result.getImageUris();
                    if (imageUris == null || imageUris.isEmpty()) {
                        return;
                    }
                    for (Uri uri : imageUris) {
                        sendImagePath(uri.getSchemeSpecificPart());
                    }
                } else if (optMode == 2) {
                    sendCloudUri(result.getVideoUri());
                }
            }
        } else if (requestCode == REQUEST_CHAT_ROOM_DETAIL) {
            // A result code of 2 from the room detail page closes the whole host activity.
            if (resultCode == 2) {
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleAlbumResult(AlbumSelector.getResult(data));
            }
        } else if (requestCode == REQUEST_PICK_NOTE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Selected notes are handed over through a DataHolder id rather than the intent.
                // take() reads the holder's content, and more than 10 items are refused.
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> parcelableNotes = new ArrayList<>();
                if (!TextUtils.isEmpty(dataHolderId)) {
                    DataHolder holder = DataHolder.findById(dataHolderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData selectNoteData = (SelectNoteData) holder.take();
                        if (selectNoteData != null) {
                            parcelableNotes.addAll(selectNoteData);
                        }
                    }
                }
                if (parcelableNotes.size() > 10) {
                    CxToast.makeText(getContext(), "选择笔记数最多为10").show();
                    return;
                }
                ArrayList<Attachment> listToSend = new ArrayList<>();
                if (!parcelableNotes.isEmpty()) {
                    for (Parcelable noteParcelable : parcelableNotes) {
                        // Notebooks expand into several attachments. Note and NoteInfo items
                        // become one note attachment each, and any other item is skipped.
                        if (noteParcelable instanceof NoteBook) {
                            NoteBook book = (NoteBook) noteParcelable;
                            List<Attachment> notebookAttachments = AttachmentBuilder.notebookToAttachments(activity, book);
                            if (notebookAttachments != null && !notebookAttachments.isEmpty()) {
                                listToSend.addAll(notebookAttachments);
                            }
                            continue;
                        }
                        if (!(noteParcelable instanceof Note) && !(noteParcelable instanceof NoteInfo)) {
                            continue;
                        }
                        Note note = (Note) noteParcelable;
                        Attachment noteAttachment = ForwardAttachmentFactory.createNoteAttachment(activity, note, AccountManager.getInstance().getAccount());
                        if (noteAttachment != null) {
                            listToSend.add(noteAttachment);
                        }
                    }
                }
                if (!listToSend.isEmpty()) {
                    sendAttachments(listToSend);
                }
            }
        } else if (requestCode == REQUEST_NOTE_ATTACH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = (Note) data.getParcelableExtra("note");
                if (note != null) {
                    forwardSingleNote(note);
                }
            }
        } else if (requestCode == REQUEST_CODE_65318 || requestCode == REQUEST_ATTACH_LIST || requestCode == REQUEST_TOPIC_DISCUSSION
                || requestCode == REQUEST_ATTACH_FORWARD || requestCode == REQUEST_LOCATION || requestCode == REQUEST_MICRO_COURSE) {
            // All these pickers return their picks as the same "attachmentList" extra, so they
            // share one branch.
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendAttachments(data.getParcelableArrayListExtra("attachmentList"));
            }
        } else if (requestCode == REQUEST_LIVE_INFO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final ChatLiveInfo2 chatLiveInfo = (ChatLiveInfo2) data.getParcelableExtra("chatLiveInfo");
                // The live is started 100 ms later, after the current result callback has
                // returned.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        joinLive(chatLiveInfo);
                    }
                }, 100L);
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                sendAttachment((Attachment) data.getParcelableExtra("attachment"));
            }
        } else if (requestCode == REQUEST_CHAT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ConversationInfo> listSelectedChatGroup = data.getParcelableArrayListExtra("selectedItems");
                if ((listSelectedChatGroup == null ? 0 : listSelectedChatGroup.size()) > 10) {
                    CxToast.makeText(getContext(), "选择群聊数最多为10").show();
                    return;
                }
                if (listSelectedChatGroup != null) {
                    sendChatGroups(listSelectedChatGroup);
                }
            }
        } else if (requestCode == REQUEST_PC_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> dalneTiaFiles = DalneTiaFileUtils.parseCloudFileList(data.getStringExtra("value"), AccountManager.getInstance().getAccount());
                if ((dalneTiaFiles == null ? 0 : dalneTiaFiles.size()) > 10) {
                    CxToast.makeText(getContext(), "选择电脑文件数最多为10").show();
                    return;
                }
                if (dalneTiaFiles != null) {
                    forwardCloudFiles(dalneTiaFiles);
                }
            }
        } else if (requestCode == REQUEST_SYSTEM_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                sendCloudUri(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                sendCloudUri(Uri.fromFile(new File(path)));
            }
        } else if (requestCode == REQUEST_LOCAL_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Result result = (Result) data.getParcelableExtra("result");
                ArrayList<Uri> fileUriList = result != null ? result.getFileUriList() : null;
                if (fileUriList != null && !fileUriList.isEmpty()) {
                    // Local files are first uploaded to the "/Upload-Files" cloud folder in mode
                    // 2. The REQUEST_UPLOAD_FILES result then turns the uploaded files into
                    // attachments.
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), fileUriList, params), REQUEST_UPLOAD_FILES);
                }
            }
        } else if (requestCode == REQUEST_UPLOAD_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> cloudFileList = data.getParcelableArrayListExtra("data");
                if (cloudFileList != null && !cloudFileList.isEmpty()) {
                    sendAttachments(DalneTiaFileUtils.toAttachmentList(cloudFileList));
                }
            }
        } else if (requestCode == REQUEST_NOTE_DISCUSS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Note note = (Note) data.getParcelableExtra("note");
                if (note != null) {
                    forwardSingleNote(note);
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is inflated with a null parent, so its root's layout parameters are not applied.
     * The views are bound here, before onActivityCreated needs them.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment", container);
        View contentView = inflater.inflate(R.layout.activity_chat_room, null);
        injectViews(contentView);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
        return contentView;
    }

    /**
     * Removes the receiver added in onActivityCreated, once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof MessageHost && activityResultReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(activityResultReceiver);
        }
    }

    /**
     * Undoes the registrations made in onActivityCreated. albumHelper becomes null, which
     * showAlbumPopup checks for before using it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        memberManager.clear();
        EditorCallback.getInstance(getContext()).removeListener(this);
        EMClient.getInstance().chatroomManager().removeChatRoomListener(roomChangeListener);
        albumHelper.release();
        albumHelper = null;
    }

    /**
     * While paused, SDK messages and EventBus events are not handled; onResume refreshes to catch
     * up. The audio mode goes back to normal unless a voice call or online lesson is still using
     * it.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
        EventBusHelper.getInstance().post(new SelectTextEvent("dismissAllIns"));
        if (audioManager != null && !VoiceCallManager.hasInstance() && !LessonOnlineManager.hasActiveInstance() && audioManager.getMode() != AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * The message listener is registered before the refresh, so nothing that arrives during the
     * refresh is missed. EventBus registration pairs with the unregister in onPause.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
        super.onResume();
        if (memberCountView != null) {
            if (isOwner()) {
                memberCountView.setVisibility(View.VISIBLE);
            } else {
                memberCountView.setVisibility(View.GONE);
            }
        }
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshMessages2();
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.ChatRoomFragment");
    }

    /**
     * Opens a red packet only when the event was posted for this fragment's own context, so other
     * screens' events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openRedPacket(ContextTag event) {
        if (event.getContext() == getContext()) {
            RedPacketMessageUtils.openRedPacketFrom(getContext(), event.getName(), CommonConstants.SOURCE_CHAT_ROOM);
        }
    }

    /**
     * Maps the footer's option ids to actions. The video option opens the selector and then falls
     * through the remaining checks without matching. -1 means "show the recent image popup", and
     * the meeting option does nothing.
     */
    @Override
    public void onPageSelected(int operation) {
        if (operation == R.string.attach_video) {
            VideoUploadHelper.openVideoSelector(getActivity());
        }
        if (operation == -1) {
            showAlbumPopup();
            return;
        }
        if (operation == R.string.attach_take_pic) {
            openCamera();
        } else if (operation == R.string.album_title) {
            openAlbum();
        } else if (operation == R.string.attach_red_packet) {
            sendRedPacket();
        } else if (operation == R.string.attach_note) {
            openNotePicker();
        } else if (operation == R.string.attach_my) {
            openMyResources();
        } else if (operation == R.string.attach_yun_pan) {
            openDalneTiaPicker();
        } else if (operation == R.string.attach_topic) {
            openTopicPicker();
        } else if (operation == R.string.attach_sync_ppt) {
            clearLiveCache();
        } else if (operation == R.string.attach_group) {
            openGroupSelector();
        } else if (operation == R.string.attach_chat_group) {
            openChatGroups();
        } else if (operation == R.string.attach_location) {
            openLocation();
        } else if (operation == R.string.attach_local_file) {
            showLocalFilePopup();
        } else if (operation != R.string.attach_meeting) {
            if (operation == R.string.attach_note_discuss) { // 笔记体讨论
                openNoteDiscuss();
            } else if (operation == R.string.attach_microcourse) { // 微课
                openMicroCourse();
            }
        }
    }

    /**
     * Removes the message from the local conversation only.
     */
    public final void deleteLocalMessage(EMMessage emMessage) {
        conversation.removeMessage(emMessage.getMsgId());
    }

    /**
     * A null attachment is ignored. A type 15 attachment without chat-course data is dropped, and
     * a course with msgStatus 1 is only saved locally as a welcome message. A type 19 attachment
     * fires a background request to its pay-status URL and ignores the reply, and the message is
     * still sent. Every other attachment goes out as "[type name]" text carrying the JSON.
     */
    public void sendAttachment(Attachment attachment) {
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) {
                return;
            }
            if (chatCourse.getMsgStatus() == 1) {
                ChatManager.saveMessage2(buildWelcomeMessage(attachment));
                chatPresenter.refresh();
                return;
            }
        } else if (attachment.getAttachmentType() == 19) {
            final String payPackUrl = ApiUrls.packetPayStatusUrl(AttachmentHelper.getAttachmentId(attachment));
            task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    try {
                        HttpHelper.getText(payPackUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, backgroundExecutor).execute();
        }
        sendAttachmentMessage(attachment, GsonHolder.gson().toJson(attachment), AttachmentHelper.getTypeName(attachment));
    }

    /**
     * Opens the image preview on the executor behind the loading overlay. The overlay is hidden on
     * completion only while the activity is alive, and on error in every case.
     */
    @Override
    public void updateMessageStatus(EMMessage eMMessage, boolean checkOriginal, boolean refresh) {
        loadingView.setVisibility(View.VISIBLE);
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                chatPresenter.openImagePreview(eMMessage, checkOriginal, refresh);
                return null;
            }
        }, backgroundExecutor).enqueue(new task.TaskCallback<Void>() {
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
    }

    /**
     * Removes all five live-related preference keys after a LiveLauncher start.
     */
    public void clearLiveCacheData() {
        SharedPrefsUtils.remove(getContext(), SP_LIVE_IMGROUP_ID);
        SharedPrefsUtils.remove(getContext(), SP_LIVE_CHAT_ID);
        SharedPrefsUtils.remove(getContext(), SP_LIVE_INFO);
        SharedPrefsUtils.remove(getContext(), SP_LIVE_ANCHOR_ID);
        SharedPrefsUtils.remove(getContext(), SP_LIVE_COURSE_INFO);
    }

    /**
     * The body text is the type name in brackets, for example "[note]" for a type name "note". The
     * attachment goes in the "attachment" attribute, and if that JSON cannot be parsed the message
     * is sent without it.
     */
    public void sendAttachmentMessage(Attachment attachment, String attachmentStr, String attTypeName) {
        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        emMessage.setChatType(EMMessage.ChatType.ChatRoom);
        emMessage.addBody(new EMTextMessageBody("[" + attTypeName + "]"));
        try {
            emMessage.setAttribute("attachment", new JSONObject(attachmentStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAndTrack(emMessage, attachment, false);
    }

    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {
        footerFragment.insertSmiley(smileData);
    }

    /**
     * Stops recording in a fixed order: audio focus is released, then the pending countdown and
     * auto-end messages are removed, so a stale HANDLER_END_RECORD cannot end a later recording.
     * The window is hidden and the button reset before the recording is cancelled or stopped.
     */
    public final void endRecord() {
        LogFacade.createWriter().persist().i(TAG, "endRecord..");
        AudioManager manager = audioManager;
        if (manager != null) {
            manager.abandonAudioFocus(null);
        }
        recordHandler.removeMessages(RoomMessageHandler.HANDLER_END_RECORD);
        recordHandler.removeMessages(RoomMessageHandler.HANDLER_DISTANCE_END_RECORD);
        voiceRecordWindow.setVisibility(View.GONE);
        footerFragment.resetVoiceRecordButton();
        if (voiceRecordWindow.isCancelRecord()) {
            voiceRecorder.cancel();
        } else {
            int res;
            try {
                // stopRecordingSeconds returns the length in seconds. Any exception counts as 0,
                // which leads to the "too short" toast.
                res = voiceRecorder.stopRecordingSeconds();
            } catch (Exception e) {
                e.printStackTrace();
                res = 0;
            }
            String recordingPermissionString = getResources().getString(R.string.recording_without_permission);
            String recordingTooShortString = getResources().getString(R.string.the_recording_time_is_too_short);
            getResources().getString(R.string.send_failure_please);
            // A positive length is sent as a voice message using the recorder's current file.
            if (res > 0) {
                sendVoiceMessage(voiceRecorder.getCurrentFilePath(activity), voiceRecorder.buildFileName(chatRoomId), Integer.toString(res), false);
            } else if (res == 401) {
                CxToast.makeText(getContext(), recordingPermissionString).show();
            } else {
                CxToast.makeText(getContext(), recordingTooShortString).show();
            }
        }
        // Reset last, so the next recording starts out as not cancelled.
        voiceRecordWindow.setCancelRecord(false);
    }

    /**
     * Sends a batch in order from a background job. Each attachment is posted to the main thread
     * and followed by a 360 ms sleep, so 10 attachments take about 3.6 s to queue. Null or empty
     * input does nothing.
     */
    public void sendAttachments(final List<Attachment> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Void>() {
                @Override
                public Void doInBackground() {
                    // 逐条发送，避免连续发送过快
                    for (final Attachment att : attachments) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendAttachment(att);
                            }
                        });
                        SystemClock.sleep(360L);
                    }
                    return null;
                }
            }).execute();
        }
    }

    /**
     * Refreshes 100 ms later, and only for events addressed to this room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshChatList(ChatRefreshEvent event) {
        if (TextUtils.equals(event.getChatId(), chatRoomId)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshMessages2();
                }
            }, 100L);
        }
    }

    /**
     * Opens ForwardActivity with the source data, the forward mode and an optional attachment
     * list, all in one Bundle.
     */
    public void openForwardPage(int forwardMode, SourceData sourceData, ArrayList<Attachment> attList, int requestCode) {
        Intent intent = new Intent(getContext(), ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attList);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Every cloud file becomes one attachment, and the batch is sent spaced out.
     */
    public final void forwardCloudFiles(final List<DalneTiaFile1> listSelected) {
        if (listSelected != null && !listSelected.isEmpty()) {
            List<Attachment> attachments = new ArrayList<>();
            for (DalneTiaFile1 dalneTiaFile : listSelected) {
                attachments.add(ForwardAttachmentFactory.createDalneTiaAttachment(dalneTiaFile));
            }
            sendAttachments(attachments);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSendReply(CharSequence content, ChatMsgReply reply, LoginAction operable) {
        sendTextMessage(content, operable);
    }

    @Override
    public void showAnswer(EMMessage message, AnswerInfoBean.AnswerItemBean answerItem) {
    }

    /**
     * Forwards an attachment as source type 9, with the original sender's uid as the user.
     */
    public final void forwardToUser(EMMessage eMMessage, Attachment attachment) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        Account user = new Account();
        user.setUid(eMMessage.getFrom());
        sourceData.setUser(user);
        ForwardAttachmentFactory.startForwardSingle(getContext(), sourceData);
    }

    /**
     * Converts each picked group chat into an attachment, skips the ones that cannot be converted,
     * and sends the rest as one batch.
     */
    public final void sendChatGroups(final ArrayList<ConversationInfo> listSelectedChatGroup) {
        if (listSelectedChatGroup != null && !listSelectedChatGroup.isEmpty()) {
            ArrayList<Attachment> listToSend = new ArrayList<>();
            for (ConversationInfo conversationInfo : listSelectedChatGroup) {
                Attachment attachment = ForwardAttachmentFactory.createConversationAttachment(conversationInfo);
                if (attachment != null) {
                    listToSend.add(attachment);
                }
            }
            sendAttachments(listToSend);
        }
    }

    /**
     * Wraps the raw SDK body and its type for the chat selector.
     */
    public final void forwardBody(EMMessage.Type type, EMMessageBody body) {
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(type);
        chatMessageBody.setMessageBody(body);
        openChatSelector(chatMessageBody);
    }

    /**
     * The visible text is the description in brackets. The "expression_id" attribute is what
     * showAttachmentMenu checks to leave out copy and forward.
     */
    public void sendExpression(ExpressionInfo expressionInfo) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        EMTextMessageBody body = new EMTextMessageBody("[" + expressionInfo.getDescription() + "]");
        message.setAttribute("expression_id", expressionInfo.getResName());
        message.addBody(body);
        sendMessageDirect(message);
    }

    /**
     * Redraws the list when a player state event arrives, for example after convertVoiceToText
     * finishes a voice download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChatList(PlayerStateEvent event) {
        chatListAdapter.notifyDataSetChanged();
    }

    /**
     * Forwards a single picture in mode 2, with its local path and remote URL in a one-item list.
     */
    public final void sendPictureForward(String filePath, String url) {
        List<ForwardPictureInfo> list = new ArrayList<>();
        ForwardPictureInfo info = new ForwardPictureInfo();
        info.setLocalPath(filePath);
        info.setImgUrl(url);
        list.add(info);
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(list);
        openForwardPage(2, sourceData, null, 16539);
    }

    /**
     * Each selected group becomes an attachment, groups that cannot be converted are skipped, and
     * the batch is sent spaced out.
     */
    public final void sendGroups(final ArrayList<Group> selectedGroup) {
        if (selectedGroup != null && !selectedGroup.isEmpty()) {
            ArrayList<Attachment> listToSend = new ArrayList<>();
            for (Group group : selectedGroup) {
                Attachment attachment = ForwardAttachmentFactory.createGroupAttachment(group);
                if (attachment != null) {
                    listToSend.add(attachment);
                }
            }
            sendAttachments(listToSend);
        }
    }

    /**
     * The same body goes in twice, as a one-item list and as a single parcel, with choice mode
     * off.
     */
    public void openChatSelector(ChatMessageBody messageBody) {
        Intent intent = new Intent(getContext(), SelectChatFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CommonConstants.EXTRA_SOURCE_TYPE, CommonConstants.TYPE_CHAT);
        bundle.putInt(CommonConstants.EXTRA_PAGE_TYPE, CommonConstants.TYPE_CHAT);
        bundle.putInt(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAT_ROOM);
        ArrayList<ChatMessageBody> messageBodyArrayList = new ArrayList<>();
        messageBodyArrayList.add(messageBody);
        bundle.putParcelableArrayList("chatMessageBodyList", messageBodyArrayList);
        bundle.putParcelable("EMMessageBody", messageBody);
        bundle.putBoolean("choiceModel", false);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivity(getContext(), intent);
    }

    /**
     * The body always sends the original image. The sendOriginalImage flag is passed on separately
     * as the presenter's "original" argument. A missing file is ignored.
     */
    public void sendImage(File file, boolean sendOriginalImage) {
        if (!file.exists()) {
            return;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setTo(chatRoomId);
        EMImageMessageBody imageBody = new EMImageMessageBody(file);
        message.addBody(imageBody);
        //发送全部图片（原图）
        imageBody.setSendOriginalImage(true);
        handleMessageLongPress(message, sendOriginalImage);
    }

    /**
     * Prepares a voice file the same way saveVoice does. It then builds a voice attachment named
     * after the sender's contact name, or "未命名" when the sender is not found locally, and uploads
     * it before forwarding. A null attachment means no file could be found, and a failure toast is
     * shown.
     */
    public final void sendVoice(final EMMessage eMMessage) {
        loadingView.setVisibility(View.VISIBLE);
        task.JobFactory.createSimpleJob().submit(new task.BackgroundWork<Attachment>() {
            @Override
            public Attachment doInBackground() {
                EMVoiceMessageBody body = (EMVoiceMessageBody) eMMessage.getBody();
                ContactPersonInfo contact = null;
                File voice = null;
                boolean needLoadVoice = false;
                if (eMMessage.direct() == EMMessage.Direct.SEND) {
                    voice = copyVoiceToTemp(new File(body.getLocalUrl()));
                } else {
                    if (eMMessage.status() == EMMessage.Status.SUCCESS) {
                        File file = new File(body.getLocalUrl());
                        if (file.exists() && file.isFile()) {
                            voice = copyVoiceToTemp(new File(body.getLocalUrl()));
                        } else {
                            System.err.println("file not exist");
                            needLoadVoice = true;
                        }
                    } else if (eMMessage.status() == EMMessage.Status.FAIL) {
                        needLoadVoice = true;
                    }
                    if (needLoadVoice) {
                        ChatFileDownloadManager.downloadVoice(eMMessage);
                        File file = new File(body.getLocalUrl());
                        if (file.exists() && file.isFile()) {
                            voice = copyVoiceToTemp(new File(body.getLocalUrl()));
                        }
                    }
                }
                if (voice != null) {
                    String userName = eMMessage.getFrom();
                    try {
                        contact = ContactPersonDao.getInstance(getContext().getApplicationContext()).getPersonByUid(userName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    String name = contact != null ? contact.getName() : "未命名";
                    return ChatForwardManager.getInstance().createVoiceAttachment(voice, body.getLength(), name + "的语音消息");
                }
                return null;
            }
        }, backgroundExecutor).enqueue(new task.TaskCallback<Attachment>() {
            @Override
            public void onComplete(Attachment attachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (attachment != null) {
                    uploadForwardAttachment(eMMessage, attachment);
                } else {
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), "转发失败！").show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "转发失败！").show();
            }
        });
    }

    public final void sendImagePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        sendImage(new File(filePath), false);
    }

    /**
     * Uploads the voice attachment as type 26 for this room. Forwarding happens in onUploadPaused,
     * using the uploaded attachment. Cancel and failure only show a toast, and every callback
     * returns early once the activity is destroyed.
     */
    public final void uploadForwardAttachment(final EMMessage eMMessage, Attachment attachment) {
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setFrom(CommonConstants.FROM_CHAT);
        uploadAttachment.setId(chatRoomId);
        VoiceUploadManager.getInstance(getContext()).uploadWithListener(uploadAttachment, new UploadCallback() {
            @Override
            public void onUploadCanceled(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "转发失败！").show();
            }

            @Override
            public void onUploadPaused(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                forwardToUser(eMMessage, uAttachment.getAttachment());
            }

            @Override
            public void onUploadFailed(UploadAttachment uAttachment) {
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(getContext(), "转发失败！").show();
            }

            @Override
            public void onUploadStarted(UploadAttachment uAttachment) {
            }

            @Override
            public void onUploadProgress(UploadAttachment uAttachment, int upload, int total) {
            }
        });
    }

    /**
     * Always true, because sendAndTrack always returns true.
     */
    public boolean sendMessageDirect(final EMMessage message) {
        return handleMessageLongPress(message, false);
    }

    /**
     * Row order is computer file first, then local file. showLocalFilePopup matches taps against
     * these same strings.
     */
    public final List<String> getPopupItems() {
        List<String> items = new ArrayList<>();
        items.add(activity.getResources().getString(R.string.pc_file));
        items.add(activity.getResources().getString(R.string.pupop_window_local_file));
        return items;
    }

    /**
     * Every send in this class passes through here. It forces chat-room type and this room's id
     * even on messages built without a recipient, then records one "sendMessage" analytics event
     * and returns true.
     */
    public boolean sendAndTrack(EMMessage message, Attachment attachment, boolean original) {
        message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setTo(chatRoomId);
        chatPresenter.sendMessageWithOptions(message, attachment, original);
        MobclickAgent.onEvent(getContext(), "sendMessage");
        return true;
    }

    /**
     * Registered in onActivityCreated and removed in onDetach. Only member join and exit react,
     * and only for this room's id; each marks the member list stale and recounts.
     */
    public class ChatRoomChangeListener extends EMChatRoomChangeAdapter {

        @Override
        public void onAdminAdded(String chatRoomId, String admin) {
        }

        @Override
        public void onAdminRemoved(String chatRoomId, String admin) {
        }

        @Override
        public void onAnnouncementChanged(String chatRoomId, String announcement) {
        }

        @Override
        public void onChatRoomDestroyed(String roomId, String roomName) {
        }

        @Override
        public void onMemberExited(String roomId, String roomName, String participant) {
            if (!TextUtils.isEmpty(roomId) && ChatRoomFragment.this.chatRoomId != null
                    && roomId.equals(ChatRoomFragment.this.chatRoomId)) {
                LogFacade.createWriter().persist().i(TAG, "onMemberExited..");
                needUpdateMember = true;
                fetchMembers();
            }
        }

        @Override
        public void onMemberJoined(String roomId, String participant) {
            if (!TextUtils.isEmpty(roomId) && ChatRoomFragment.this.chatRoomId != null
                    && roomId.equals(ChatRoomFragment.this.chatRoomId)) {
                LogFacade.createWriter().persist().i(TAG, "onMemberJoined.." + participant);
                // Joins by "admin" are ignored, matching its removal from the member lists.
                if (TextUtils.equals("admin", participant)) {
                    return;
                }
                needUpdateMember = true;
                fetchMembers();
            }
        }

        @Override
        public void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {
        }

        @Override
        public void onMuteListRemoved(String chatRoomId, List<String> mutes) {
        }

        @Override
        public void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {
        }

        @Override
        public void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
        }
    }

    /**
     * Callback the footer calls when it needs fresh member data; memberDataObserver implements it.
     */
    public interface MemberDataObserver {
        void updateMemberData();
    }

    /**
     * 传给录音器的消息处理器
     */
    public static class ChatRoomVoiceHandler extends Handler {
        /**
         * The fragment argument is not stored, so this handler holds no reference to it and
         * handles messages with Handler's default behaviour.
         */
        public ChatRoomVoiceHandler(ChatRoomFragment fragment) {
            super();
        }
    }

    /**
     * Non-static, so it reaches the footer and record window of the enclosing fragment. It
     * receives the messages scheduled by onExpressionDeleteClicked.
     */
    @NBSInstrumented
    public class RoomMessageHandler extends Handler {
        /**
         * Message codes: HANDLER_DISTANCE_END_RECORD carries the remaining seconds in arg1, and
         * HANDLER_END_RECORD ends the recording.
         */
        public static final int HANDLER_DISTANCE_END_RECORD = 10;
        public static final int HANDLER_END_RECORD = 9;

        private RoomMessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == HANDLER_END_RECORD) {
                // Auto-end applies only while the voice button is still held. If the user already
                // let go, endRecord has run from the touch handler.
                if (footerFragment.isVoicePressed()) {
                    endRecord();
                }
            } else if (what == HANDLER_DISTANCE_END_RECORD) {
                voiceRecordWindow.showRecordTime(msg.arg1);
            }
        }
    }
}
