/*
 * Lets a user write a new group topic or edit an existing one, with text, images and attachments,
 * and then publish it. readArguments unpacks the intent bundle and decides between new and edit
 * mode. It then fills the editors either from a saved draft or the given topic (initData), or,
 * when opened from a topic's detail page, from a topic body fetched through a loader. Picked
 * images live in selectedImages, counted by the static imageCount, and attachments live in
 * attachmentList; for new topics both are written back to a TopicHistory draft as they change. The
 * footer switches between a text panel, an operation fragment listing attachment sources and a
 * voice recording fragment; most sources are started for a result and merged in onActivityResult
 * through addAttachments. Sending builds a TopicUploadParam, uploads local images first, then
 * creates or updates the topic and hands the outcome to onTopicSubmitted.
 */
package com.elnoren.mobile.group.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.VideoConfig;
import com.elnoren.libhtmleditor.bean.LinkedStack;
import com.elnoren.libhtmleditor.bean.LinkedObjectList;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ChatToolbarItem;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.util.ChatShareUtil;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicEditResult;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicUploadParam;
import com.elnoren.mobile.group.TopicUploader;
import com.elnoren.mobile.group.TopicUploader2;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.dao.TopicHistoryDao;
import com.elnoren.mobile.group.topic.CourseClassTags;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;
import com.elnoren.mobile.group.widget.ChoosePopup;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteNavigator;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.note.widget.SelectNoteGroupPopup;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.RedPaperUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.PermissionHelper;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.htmleditor.AlbumLimitChecker;
import resource.cache.CacheFileUtil;
import com.android.common.utils.NetworkUtils;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.launch.FragmentIntents;
import ui.bottomoptions.BottomOptionsWindow;
import app.dalnetia.DalneTiaUrls;
import app.file.AppDirectories;
import app.group.ui.NoOpChatListener;
import topicevents.TopicPublishedEvent;
import app.cloudlog.GroupTrackEvents;
import app.upload.FileTypeUtil;
import app.upload.VideoAttachmentFactory;
import app.event4.PanelState;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import task.TaskCallback;
import com.google.gson.reflect.TypeToken;

/**
 * Serves as its own click listener for the toolbar views and as the RecordVoiceFragment listener,
 * so the recording flags isVoiceMode and isRecordDone are moved by the fragment callbacks further
 * down (onStopped, onAttachmentReady, onRecordDeleted, onRecordClose, onUploadStarted,
 * onUploadFailed).
 */
@NBSInstrumented
public class CreateTopicActivity extends SwipeBackActivity2 implements View.OnClickListener, RecordVoiceFragment.RecordVoiceListener {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult.
     * REQUEST_NO_ACTION is accepted there and deliberately ignored.
     */
    public static final int REQUEST_NO_ACTION = 65321;
    public static final int REQUEST_RED_PACKET = 61216;
    public static final int REQUEST_TEST_PAPER = 61217;
    public static final int REQUEST_ATTACH_VOICE = 65322;
    /**
     * Passed to TopicTextWatcher to pick which length rule applies: the title limit with its
     * toast, or the content limit with its truncation.
     */
    public static final int TEXT_TYPE_TITLE = 0;
    public static final int TEXT_TYPE_CONTENT = 1;
    /**
     * REQUEST_SELECT_GROUP shares its value 61221 with FROM_SELECT_GROUP below. The two never
     * clash because one is compared with requestCode and the other with fromType.
     */
    public static final int REQUEST_CHAT_GROUPS = 61218;
    public static final int REQUEST_GROUP_RESERVED = 61219;
    public static final int REQUEST_SELECT_GROUP = 61221;
    public static final int REQUEST_ALBUM_PREVIEW_ORIGINAL = 61222;
    public static final int REQUEST_LOCAL_FILE = 61223;
    public static final int REQUEST_NOTE_LINKER = 61224;
    public static final int REQUEST_OVERLAY_PERMISSION = 61225;
    public static final int REQUEST_LOCATION = 61232;
    public static final int REQUEST_CLOUD_UPLOAD = 61233;
    /**
     * Static, so it is shared by every instance of the screen. Each path that adds or removes
     * images updates it by hand to stay in step with selectedImages. initData and onDestroy reset
     * it to 0. buildTopicHistory, openAlbumPicker, openCamera and updateSendButton read this
     * counter instead of the list size.
     */
    public static int imageCount;
    /**
     * Values of currentPanelState. The state holds the panel that the next press of the operation
     * button will open: showTextPanel sets PANEL_OPERATION and showFooterPanel sets PANEL_TEXT.
     */
    public static final int PANEL_OPERATION = 100;
    public static final int PANEL_TEXT = 101;
    /**
     * Tags used with findFragmentByTag, so the voice and operation fragments are found again
     * rather than added twice to fl_footer_panel.
     */
    public static final String VOICE_FRAGMENT_TAG = "voice";
    public static final String OPERATION_FRAGMENT_TAG = "operation";
    /**
     * Values of the "from" argument read in readArguments. FROM_GROUP_ID builds a bare Group from
     * two id strings. FROM_TOPIC_DETAIL forces edit mode and loads the topic body over the
     * network.
     */
    public static final int FROM_GROUP_ID = 1;
    public static final int FROM_TOPIC_DETAIL = 2;
    public static final int FROM_SELECT_GROUP = 61221;
    /**
     * Loader ids. LOADER_TOPIC_BODY is destroyed before each initLoader so that a reload starts a
     * fresh request instead of redelivering the last result.
     */
    public static final int LOADER_TOPIC_BODY = 65280;
    public static final int LOADER_TOPIC_RESULT = 65281;
    public static final int REQUEST_ATTACH_RESERVED = 65298;
    /** 照相 */
    public static final int REQUEST_CAMERA = 65313;
    /** 相册 */
    public static final int REQUEST_ALBUM = 65314;
    public static final int REQUEST_ALBUM_PREVIEW = 65315;
    public static final int REQUEST_WEB_PREVIEW = 65316;
    public static final int REQUEST_NOTE_SELECT = 65317;
    public static final int REQUEST_NOTE_PICK = 65318;
    public static final int REQUEST_RESOURCE_SELECT = 65319;
    public static final int REQUEST_WEB_VIEWER = 65320;
    /**
     * Shared thread pool; handleVideoUri uses it to leave the caller's thread before hopping back
     * to the main handler.
     */
    public static Executor executor = ThreadPools.getExecutor();
    public File photoFile;
    /**
     * Images shown in the grid, in display order. Items loaded from an existing topic carry
     * isFromServer, so buildUploadParam can send their URLs as they are and upload only the rest.
     */
    public List<AlbumItem> selectedImages;
    public String currentPhotoPath;
    public LoaderManager loaderManager;
    /**
     * Attached to titleEdit and contentEdit in initViews. They update the send button and save the
     * draft as text changes.
     */
    public TopicTextWatcher titleWatcher;
    public TopicTextWatcher contentWatcher;
    /**
     * Supplies the newest album picture to startCameraThread. onDestroy releases it and sets it to
     * null.
     */
    public AlbumBucketLoader fileCache;
    /**
     * Built lazily the first time the title is clicked outside select-group mode. It is reset to
     * null once an entry is chosen, so the next click rebuilds popupWindow.
     */
    public SelectNoteGroupPopup forwardPanel;
    public PopupWindow popupWindow;
    public PopupWindow popupWindow2;
    public TopicHistoryDao topicDao;
    public PopupWindow popupWindow3;
    public Group group;
    public NoteAttachmentHolder noteAttachHelper;
    public ChoosePopup pictureMenu;
    /**
     * Value of the "from" argument. It selects the title styling, whether the body is fetched
     * remotely and whether TopicPublishedEvent is posted after success.
     */
    public int fromType;
    /**
     * True from the moment the voice fragment is created until the recording is deleted, closed,
     * turned into an attachment or fails to upload. hasUnsavedChanges counts this state as unsaved
     * on its own.
     */
    public boolean isVoiceMode;
    /**
     * Draft row looked up in readArguments, and only when a topic object was passed in. loadDraft
     * does nothing while this is null.
     */
    public TopicHistory topicHistory;
    public TextView uploadingText;
    public TopicFolder topicFolder;
    public ImageView cameraButton;
    public RelativeLayout operaPanelLayout;
    public ImageView voiceButton;
    public ImageView operaPanelButton;
    public ImageView picButton;
    public CheckBox remindCheckBox;
    public LinearLayout remindLayout;
    public FrameLayout footerPanel;
    public AttachmentViewLayout attachmentLayout;
    public TopicOperationFragment operationFragment;
    public CourseGroupClassItem courseGroupClassItem;
    public View imageCountView;
    public NoteBook noteBook;
    public TextView voiceTagView;
    /**
     * Screen width minus 24dp of padding, in pixels. It is sent in the topic body URL; for
     * example, a 1080 px screen at density 3 gives 1080 - 72 = 1008.
     */
    public int contentWidth;
    public RecordVoiceFragment voiceFragment;
    public TopicGridView imageGridView;
    public TextView cancelView;
    /**
     * Random per screen instance. It is handed to RecordVoiceFragment as record_uuid, compared
     * with AudioRecordManager.getSourceTag to tell whether the active recorder belongs to this
     * screen, and passed to releaseIfSource in onDestroy.
     */
    public String recordUuid;
    public TextView sendView;
    public AtToInBlueEditText titleEdit;
    public AtToInBlueEditText contentEdit;
    /**
     * Upload uuid for a new topic. It is created on the first send and kept across failed
     * attempts, so a retry reuses the same value; onTopicSubmitted clears it after a success.
     */
    public UUID randomUuid;
    public View loadingView;
    public TextView loadingText;
    public View rootView;
    /**
     * Newest album picture found by startCameraThread on a background thread. It is offered as the
     * "new picture" shortcut and added by addCameraImage.
     */
    public AlbumItem cameraItem;
    public TextView titleView;
    public NBSTraceUnit _nbs_trace;
    public RelativeLayout imageGridLayout;
    public FrameLayout footerFrame;
    public ViewAttachment viewAttachment;
    public View loadingViewPage;
    public View reloadView;
    public View newPictureView;
    public ImageView newPictureImage;
    public View toolbarView;
    public View mainBottomView;
    public View bottomView;
    public ImageView hideKeyboardButton;
    public Bundle args;
    /**
     * Two uploaders: sendTask (TopicUploader2) creates new topics and uploadTask (TopicUploader)
     * updates edited ones. onBackAction can cancel the running task of sendTask only.
     */
    public TopicUploader2 sendTask;
    public TopicUploader uploadTask;
    /**
     * Set by the submit methods and cleared on every failure or completion path. It blocks a
     * second send and makes cancel and back abort the upload instead of leaving.
     */
    public boolean isSending = false;
    public boolean canEdit = true;
    public int maxTitleLength = 32;
    /**
     * Main-thread handler for the delayed UI steps: panel switching, popup dismissal, refreshes
     * after attachments arrive, and the camera thread hand-off.
     */
    public Handler handler = new Handler();
    public Topic topic = null; // 如果topic不为空，则是编辑
    /**
     * Starts as topic == null and is forced to false for FROM_TOPIC_DETAIL, where the topic only
     * arrives later from the loader.
     */
    public boolean isNewTopic = true;
    /**
     * Holds the list last parsed from a draft's attachment JSON in loadDraft. The live list is
     * attachmentList.
     */
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Live attachment list. It is shown by attachmentLayout, serialized into drafts and the upload
     * param, and compared against the original topic to detect edits.
     */
    public ArrayList<Attachment> attachmentList = new ArrayList<>();
    public int currentPanelState = PANEL_OPERATION;
    /**
     * Set by onStopped when the recorder stops. While isVoiceMode is true and this is false, panel
     * changes post PanelState events and toggle voiceTagView.
     */
    public boolean isRecordDone = false;
    public boolean canSaveDraft = true;
    public String uuidArg = null;
    /**
     * Both limits are 20. Some image-limit checks (newPictureView, REQUEST_ALBUM_PREVIEW_ORIGINAL)
     * compare imageCount with maxVideoCount, and openAlbumPicker caps a pick at the smaller of the
     * remaining room and maxVideoCount.
     */
    public int maxVideoCount = 20;
    public int maxImageCount = 20;

    /**
     * Receives the target group chosen in openGroupPicker or the title popup. The pick replaces
     * the group this topic will be posted to.
     */
    public GroupSelector.GroupSelectorCallback groupCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            // saveGroupPreference compares the pick with the current group. It therefore runs
            // before group is replaced; after the assignment the ids would match and nothing would
            // be stored.
            saveGroupPreference(groups.get(0));
            group = groups.get(0);
            if (group != null && group.getGroupAuth() != null) {
                // The manager flag follows the new group's add-member permission, so the operation
                // fragment can show manager-only items.
                operationFragment.setManager(group.getGroupAuth().getAddMem() == 1);
            }
            new ForwardHistoryHelper().addGroup(CreateTopicActivity.this, group);
            updateTitleView();
        }

        @Override
        public void onSelectionComplete(List<Group> multiSelectedGroups, List<Topic> multiSelectedTopic, List<TopicFolder> multiSelectedClassFolder, List<Group> groups) {
            // Applies the first group of a multi-selection in the same way as onGroupsSelected. An
            // empty or null selection leaves the target group unchanged.
            if (multiSelectedGroups != null && multiSelectedGroups.size() > 0) {
                saveGroupPreference(multiSelectedGroups.get(0));
                group = multiSelectedGroups.get(0);
                if (group != null && group.getGroupAuth() != null) {
                    operationFragment.setManager(group.getGroupAuth().getAddMem() == 1);
                }
                new ForwardHistoryHelper().addGroup(CreateTopicActivity.this, group);
                updateTitleView();
            }
        }
    };

    /**
     * Receives groups, topics and folders picked in openChatGroupPicker and turns them into
     * forward attachments of this topic, without changing the target group.
     */
    public GroupSelector.GroupSelectorCallback chatGroupCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> groups) {
            // Copies the picks before clearing the selector's list, so the conversion still sees
            // the groups after the caller's list is emptied.
            ArrayList<Group> list = new ArrayList<>();
            list.addAll(groups);
            groups.clear();
            addAttachments(groupsToAttachments(list));
        }

        @Override
        public void onSelectionComplete(List<Group> multiSelectedGroups, List<Topic> multiSelectedTopic, List<TopicFolder> multiSelectedClassFolder, List<Group> groups) {
            // The picks of mixed types are read from the LinkedObjectList singleton and routed by
            // runtime type: Group, TopicFolder or Topic. Each pick is added on its own through
            // addAttachments.
            LinkedObjectList itemHolder = LinkedObjectList.getInstance();
            if (itemHolder != null && itemHolder.size() > 0) {
                for (int i = 0; i < itemHolder.size(); i++) {
                    Parcelable parcelable = (Parcelable) itemHolder.get(i);
                    if (parcelable instanceof Group) {
                        ArrayList<Group> list = new ArrayList<>();
                        list.add((Group) parcelable);
                        multiSelectedGroups.clear();
                        addAttachments(groupsToAttachments(list));
                    }
                    if (parcelable instanceof TopicFolder) {
                        // A folder needs its owning group, taken from the LinkedStack singleton.
                        // When that stack is empty the folder is skipped.
                        LinkedStack groupHolder = LinkedStack.getInstance();
                        if (groupHolder != null && groupHolder.size() > 0) {
                            List<Group> groupList = new ArrayList<>();
                            for (int j = 0; j < groupHolder.size(); j++) {
                                groupList.add((Group) groupHolder.get(j));
                            }
                            ArrayList<TopicFolder> folders = new ArrayList<>();
                            folders.add((TopicFolder) parcelable);
                            multiSelectedClassFolder.clear();
                            addAttachments(foldersToAttachments(folders, groupList));
                        }
                    }
                    if (parcelable instanceof Topic) {
                        ArrayList<Topic> list = new ArrayList<>();
                        list.add((Topic) parcelable);
                        multiSelectedTopic.clear();
                        addAttachments(topicsToAttachments(list));
                    }
                }
            }
        }
    };

    public Handler postHandler = new Handler();

    /**
     * Registered on the ResourceSelectionManager singleton by openCloudResourceSelector. Picked
     * resources arrive here, not in onActivityResult, and a null or empty pick is ignored.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceCallback = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            if (listSelected != null && !listSelected.isEmpty()) {
                List<Attachment> attachments = resourcesToAttachments(listSelected);
                addAttachments(attachments);
            }
        }
    };

    /**
     * Converter handed to NoteAttachmentHolder.addAttachment by addNoteAttachment. It wraps the
     * single attachment in a one-item list.
     */
    private NoteAttachmentHolder.AttachmentConverter<Attachment> noteCandidate = new NoteAttachmentHolder.AttachmentConverter<Attachment>() {

        @Override
        public Class<Attachment> getType() {
            return Attachment.class;
        }

        @Override
        public List<Attachment> toAttachments(Attachment candidate) {
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(candidate);
            return attachments;
        }
    };

    /**
     * Same one-item wrapping as noteCandidate, used by addVoiceAttachment for voice and location
     * attachments.
     */
    private NoteAttachmentHolder.AttachmentConverter<Attachment> voiceCandidate = new NoteAttachmentHolder.AttachmentConverter<Attachment>() {

        @Override
        public Class<Attachment> getType() {
            return Attachment.class;
        }

        @Override
        public List<Attachment> toAttachments(Attachment candidate) {
            List<Attachment> attachments = new ArrayList<>();
            attachments.add(candidate);
            return attachments;
        }
    };

    /**
     * Converts loaded files into grid items by content type: images become TYPE_PICTURE and videos
     * become TYPE_VIDEO, both keeping the URI string as media path and the original-upload flag.
     * Other files are dropped; for example, an image, a PDF and a video give two items.
     */
    public static List<AlbumItem> toAlbumItems(boolean isUploadOriginal, List<UriFile> uriFiles) {
        List<AlbumItem> items = new ArrayList<>();
        for (UriFile file : uriFiles) {
            AlbumItem item;
            if (FileTypeUtil.isImageFile(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                item.setUploadOriginal(isUploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else if (FileTypeUtil.isVideoFile(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                item.setUploadOriginal(isUploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else {
                item = null;
            }
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Binds views and listeners. It runs from readArguments after group and fromType are resolved,
     * because it reads both at the end. For FROM_TOPIC_DETAIL it also starts the topic body load
     * with the given ids.
     */
    public final void initViews(String topicId, String uuidStr) {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleEdit = (AtToInBlueEditText) findViewById(R.id.etTitle);
        contentEdit = (AtToInBlueEditText) findViewById(R.id.etContent);

        cancelView = (TextView) findViewById(R.id.tvCanncel);
        sendView = (TextView) findViewById(R.id.tvSend);
        imageGridView = (TopicGridView) findViewById(R.id.imgGridView);
        imageGridLayout = (RelativeLayout) findViewById(R.id.rlImgGridView);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTitleTooLong();
                return false;
            }
        });
        imageGridView.setOnItemClickListener(new TopicGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A position equal to the image count is the cell past the last image, and it
                // opens the image chooser. Any lower position opens the gallery preview of the
                // whole list.
                if (position == selectedImages.size()) {
                    hideInputMethod();

                    showImageChooser();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(CreateTopicActivity.this, AlbumGalleryActivity.class);
                    // Marks each item as editable and replaceable before the list is serialized.
                    // The gallery hands back the edited list under REQUEST_ALBUM_PREVIEW.
                    setPreviewConfig();
                    intent.putExtra("selectedBmp", (Serializable) selectedImages);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, REQUEST_ALBUM_PREVIEW);
                }
            }
        });
        imageGridView.setOnItemLongClickListener(new TopicGridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returns false for the cell past the last image, so the long press is not
                // consumed there. Real images get the delete popup.
                if (position == selectedImages.size()) {
                    return false;
                }
                showItemPopup(view, position);

                return true;
            }
        });
        cancelView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        titleWatcher = new TopicTextWatcher(TEXT_TYPE_TITLE);
        contentWatcher = new TopicTextWatcher(TEXT_TYPE_CONTENT);
        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);

        loadingView = findViewById(R.id.loading_view);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        operaPanelButton = (ImageView) findViewById(R.id.btnOperaPanel);
        operaPanelButton.setOnClickListener(this);
        footerPanel = (FrameLayout) findViewById(R.id.fl_footer_panel);
        operaPanelLayout = (RelativeLayout) findViewById(R.id.rlOperaPanel);

        newPictureView = findViewById(R.id.ll_new_picture);
        newPictureView.setOnClickListener(this);
        newPictureImage = (ImageView) findViewById(R.id.img_new_picture);
        toolbarView = findViewById(R.id.rlToolbar);
        // The page loading and reload views exist only in the detail flow. They start hidden, and
        // loadTopicBody then shows the loading view and detaches this reload listener until a
        // failure installs a new one.
        if (fromType == FROM_TOPIC_DETAIL) {
            loadingViewPage = findViewById(R.id.viewLoading);
            loadingViewPage.setVisibility(View.GONE);
            reloadView = findViewById(R.id.viewReload);
            reloadView.setVisibility(View.GONE);
            reloadView.setOnClickListener(new ViewReloadClickListener(topicId, uuidStr));
            loadTopicBody(topicId, uuidStr);
        }
        mainBottomView = findViewById(R.id.fl_main_bottom);
        bottomView = findViewById(R.id.llBottom);
        hideKeyboardButton = (ImageView) findViewById(R.id.btn_hide_key_board);
        hideKeyboardButton.setOnClickListener(this);

        uploadingText = (TextView) findViewById(R.id.tvUploading);
        uploadingText.setVisibility(View.GONE);
        cameraButton = (ImageView) findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(this);
        voiceButton = (ImageView) findViewById(R.id.iv_voice);
        voiceButton.setOnClickListener(this);
        picButton = (ImageView) findViewById(R.id.iv_pic_sel);
        picButton.setOnClickListener(this);

        remindCheckBox = (CheckBox) findViewById(R.id.cbsendMessageToMember);
        // Starts unchecked. shareTopicToChat and the remind flag in buildUploadParam read it after
        // sending.
        remindCheckBox.setChecked(false);
        remindLayout = (LinearLayout) findViewById(R.id.llShowPushRemind);

        imageCountView = findViewById(R.id.tvImageCount);
        imageCountView.setVisibility(View.GONE);

        contentEdit.requestFocus();

        attachmentLayout = (AttachmentViewLayout) findViewById(R.id.attachmentLayout);
        voiceTagView = (TextView) findViewById(R.id.tvVoiceTag);
        attachmentLayout.setFrom(CommonConstants.FROM_GROUP);
        // Tags the attachment views with the group id, so group must already be resolved when
        // initViews runs.
        attachmentLayout.setCurrentId(group.getId());
    }

    /**
     * Starts a live broadcast page unless one is already active (a live type other than -1) or a
     * voice call is running. Attachments the page returns under REQUEST_WEB_VIEWER are merged in
     * onActivityResult.
     */
    public final void openLive() {
        if (LiveRoomState.getCurrentLiveType() != -1) {
            LiveRoomState.showLiveStatusToast(this);
            return;
        }
        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(CreateTopicActivity.this, "正在语音通话，请稍后再试").show();
            return;
        }
        WebViewerParams webParams = new WebViewerParams();
        webParams.setUrl(ApiUrls.getLiveUrl(CreateTopicActivity.this, 1));
        webParams.setUseClientTool(1);

        Intent intent = new Intent(CreateTopicActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Decides whether back must ask for confirmation. New topics count any text, image or
     * attachment. Edits compare the editors, images and attachments with the loaded topic body.
     */
    public final boolean hasUnsavedChanges() {
        if (isVoiceMode) {
            return true;
        }

        if (isNewTopic) {
            if (!StringUtils3.isEmpty(titleEdit.getText().toString()) || !StringUtils3.isEmpty(contentEdit.getText().toString())) {
                return true;
            }

            // 没有编辑标题和内容
            if (!selectedImages.isEmpty()) {
                return true;
            }

            return !attachmentList.isEmpty();
        }

        // An edit whose body never loaded has nothing to compare against, so nothing counts as
        // changed.
        if (topic == null || topic.getTopicBody() == null) {
            return false;
        }

        TopicBody topicBody = topic.getTopicBody();
        String titleOld = topicBody.getTitle();
        // Nulls become empty strings so that equals treats a missing server title as matching an
        // empty editor.
        if (titleOld == null) {
            titleOld = "";
        }

        String textContentOld = topicBody.getText_content();
        if (textContentOld == null) {
            textContentOld = "";
        }

        if (!titleEdit.getText().toString().equals(titleOld) || !contentEdit.getText().toString().equals(textContentOld)) {
            return true;
        }

        // 查看图片
        boolean hasSelectedNewImage = false;

        // A picked item without isFromServer is new. Otherwise a different count means server
        // images were removed; for example, 2 items left of 3 server images gives true.
        if (selectedImages != null) {
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem item = selectedImages.get(i);
                if (!item.isFromServer()) {
                    hasSelectedNewImage = true;
                    break;
                }
            }
        }

        if (!hasSelectedNewImage && topicBody.getImg_data() != null) {
            hasSelectedNewImage = selectedImages.size() != topicBody.getImg_data().size();
        }

        List<Attachment> attachments = topic.getTopicBody().getAttachment();
        // The lists are compared as sets in both directions, so reordering alone is not a change.
        // The check is skipped when the body had no attachment list.
        if (attachments != null && !(attachments.containsAll(attachmentList) && attachmentList.containsAll(attachments))) {
            return true;
        }

        return hasSelectedNewImage;
    }

    @Override
    public void onResumeRecord() {
        toggleVoicePanel();
    }

    public final void openMyChatGroups() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_CHAT_LIST);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, REQUEST_CHAT_GROUPS);
    }

    public boolean isSpecialGroup(Group group) {
        return group.getDeptId() == 10000;
    }

    public final void openNoteList() {
        // Opens the note list with the helper's current media. A single picked note returns under
        // REQUEST_NOTE_PICK, and a multi-selection returns under REQUEST_NOTE_SELECT through a
        // DataHolder id.
        NoteLauncher.launchNoteListFromActivity(this, REQUEST_NOTE_PICK, REQUEST_NOTE_SELECT, noteAttachHelper.getMediaParcelables());
    }

    /**
     * Estimates the title width as 17 px per character plus 32 and compares it with the screen
     * width. For example, 20 characters give 372, which is at least 360, so the title counts as
     * too long on a 360 px wide screen.
     */
    public final boolean isTitleTooLong() {
        int mCount = titleEdit.getText().toString().length() * 17 + 32;
        int mWidth = ScreenUtil.getScreenSize(this).getWidth();
        return mCount >= mWidth;
    }

    @Override
    public void onConfirmWithoutRecord() {
        // Goes back to the text panel. An unfinished recording gets PanelState(false) posted, and
        // then the content editor takes focus with the keyboard shown.
        showTextPanel();
        if (isVoiceMode && !isRecordDone) {
            EventBus.getDefault().post(new PanelState(false));
        }
        contentEdit.requestFocus();
        ImageLoader2.showSoftInput(this, contentEdit);
    }

    /**
     * Opens the test-paper page in the web viewer, with the form fields from buildPostFields
     * posted to it.
     */
    public final void openPreAddTestPaper() {
        WebViewerParams webParams = new WebViewerParams();
        String url = ApiUrls.getPreAddTestPaperUrl(this, 2);
        webParams.setUrl(url);
        webParams.setUseClientTool(1);
        webParams.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_PREVIEW);
    }

    /**
     * Matches by media path, so the same camera shot offered twice is added only once.
     */
    public final boolean containsImage(AlbumItem item) {
        for (AlbumItem img : selectedImages) {
            String imgPath = item.getMediaPath();
            String tempPath = img.getMediaPath();
            if (StringUtils3.isEqual(imgPath, tempPath)) {
                return true;
            }
        }

        return false;
    }

    public final void openQa() {
        WebViewerParams webParams = new WebViewerParams();
        String url = ApiUrls.getQaUrl(this, 6);
        webParams.setUrl(url);
        webParams.setPostFields(buildPostFields());
        webParams.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Reports an audio or video attachment that holds no server object id. Type 26 entries are
     * read through getAtt_voice and type 29 entries through getAtt_video; one with both ids empty
     * blocks sending in onClick.
     */
    public final boolean hasFailedMedia() {
        for (Attachment attachment : attachmentList) {
            if (attachment.getAttachmentType() == 26) {
                if (attachment.getAtt_voice() != null) {
                    AttVoice attV = attachment.getAtt_voice();
                    if (StringUtils3.isEmpty(attV.getObjectId2()) && StringUtils3.isEmpty(attV.getObjectId())) {
                        return true;
                    }
                }
            } else if (attachment.getAttachmentType() == 29) {
                if (attachment.getAtt_video() != null) {
                    AttVideo attV = attachment.getAtt_video();
                    if (StringUtils3.isEmpty(attV.getObjectId2()) && StringUtils3.isEmpty(attV.getObjectId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the red packet form in a fragment host with the group's member count. The created
     * attachment returns under REQUEST_RED_PACKET.
     */
    public final void openRedPacket() {
        Intent intent = new Intent(this, CreateRedPacketFragment.class);

        RedPaperParam param = new RedPaperParam();
        param.setStype("3");
        intent.putExtra("attachs", param);

        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_GROUP);
        intent.putExtra("memberCount", group.getMem_count());
        FragmentIntents.startFragmentActivityForResult(this, intent, REQUEST_RED_PACKET);
    }

    /**
     * Handles the server answer of either submit path. A result of 1 is success: share or update
     * the topic, send red papers, clear the draft, return the group and topic id, then finish. Any
     * other result re-enables sending and shows the error. setSending(false) runs in both cases.
     */
    public void onTopicSubmitted(TData<TopicEditResult> data) {
        loadingView.setVisibility(View.GONE);
        if (data.getResult() == 1) {
            CxToast.makeText(CreateTopicActivity.this, data.getMsg()).show();
            Intent intent = new Intent();
            if (data.getData() != null) {
                intent.putExtra("TopicId", data.getData().getTopicId());
                if (isNewTopic) {
                    // New topics may be shared to chat. Edits instead copy the sent values into
                    // topic, which is returned so the caller can show the edited version.
                    shareTopicToChat(data.getData());
                } else {
                    updateEditedTopic(data);
                    intent.putExtra("topic", topic);
                }
                // Clearing the upload uuid ends the retry reuse, so the next new topic gets a
                // fresh one.
                randomUuid = null;
                // 红包
                Topic ntopic = new Topic();
                ntopic.setId(data.getData().getTopicId());
                ntopic.setTitle(titleEdit.getText().toString());
                ntopic.setContent(contentEdit.getText().toString());

                RedPaperUtils.sendTopicRedPapers(group, ntopic, selectedImages, attachmentList);
            }
            intent.putExtra("group", group);
            clearDraft();
            setResult(RESULT_OK, intent);

            new ForwardHistoryHelper().addGroup(this, group);

            // Only the attach flow is told about the publish through the event bus.
            if (fromType == CommonConstants.FROM_ATTACH_FLOW) {
                EventBus.getDefault().post(new TopicPublishedEvent());
            }

            finish();
            GroupManager.getInstance(CreateTopicActivity.this).refresh(CreateTopicActivity.this);
        } else {
            // On failure removeForwardHistory may drop this group from the recent targets,
            // depending on the error JSON.
            removeForwardHistory(data.getJson());
            CxToast.makeText(CreateTopicActivity.this, data.getErrorMsg()).show();
            sendView.setClickable(true);
        }
        setSending(false);
    }

    /**
     * The callback is stored on the ResourceSelectionManager singleton, and picks come back
     * through resourceCallback. When buildIntent returns null nothing is launched, but the
     * callback is still stored.
     */
    public final void openCloudResourceSelector() {
        Intent intent = ResourceSelectorFragment.buildIntent(this);
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE_SELECT);
        }
        ResourceSelectionManager.getInstance().selectorCallback = resourceCallback;
    }

    /**
     * Adds camera images once their URIs have been loaded as files. The count is increased by the
     * number of converted items, then the draft is saved and the grid and send button refreshed.
     */
    public final void addImagesFromUris(final List<Uri> uriList) {
        buildAlbumItems(uriList, false).observe(this, new Observer<List<AlbumItem>>() {
            @Override
            public void onChanged(@Nullable List<AlbumItem> albumItems) {
                for (AlbumItem item : albumItems) {
                    selectedImages.add(item);
                }
                CreateTopicActivity.imageCount += albumItems.size();
                saveHistory();
                if (imageGridView != null) {
                    imageGridView.refresh();
                    updateSendButton();
                }
            }
        });
    }

    public final void openWebTool() {
        WebViewerParams webParams = new WebViewerParams();
        String url = ApiUrls.getWebToolUrl(this, 2);
        webParams.setUrl(url);
        webParams.setUseClientTool(1);
        webParams.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);

        startActivityForResult(intent, REQUEST_WEB_PREVIEW);
    }

    public void openGroupList() {
        Intent intent = new Intent(this, GroupListActivity.class);
        startActivity(intent);
    }

    /**
     * Removes the voice fragment, leaves voice mode and returns to the text panel.
     */
    @Override
    public void onRecordClose() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        isVoiceMode = false;
        showTextPanel();
    }

    public final void openLocalFilePicker() {
        SelectOptions options = new SelectOptions();
        Intent localFileIntent = FilesIntents.newFilesIntent(this, options);
        startActivityForResult(localFileIntent, REQUEST_LOCAL_FILE);
    }

    /**
     * The sign-in URL needs the group's bbsid; without one an empty URL is passed to the web
     * viewer.
     */
    public final void openSignIn() {
        WebViewerParams webParams = new WebViewerParams();
        String url = group != null && !StringUtils3.isEmpty(group.getBbsid())
                ? ApiUrls.getSignInUrl(this, 6, group.getBbsid(), group.getId()) : "";
        webParams.setUrl(url);
        webParams.setUseClientTool(1);
        webParams.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webParams);

        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    /**
     * Shows a floating delete button above a grid image. The content is measured with UNSPECIFIED
     * specs, so its size is known before the popup is shown.
     */
    public final void showItemPopup(View anchorView, final int position) {

        View contentView = LayoutInflater.from(CreateTopicActivity.this).inflate(R.layout.pw_toolbar_1,
                null);
        LinearLayout itemsLayout = (LinearLayout) contentView.findViewById(R.id.llItems);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        Button btn = (Button) contentView.findViewById(R.id.btn);
        btn.setText("删除");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                // Removes by the position captured when the popup was built and decrements
                // imageCount to keep it in step.
                selectedImages.remove(position);
                imageCount--;
                imageGridView.refresh();
                updateSendButton();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();
        int offsetX = 0;
        // The popup is centred when the image is wider. showAsDropDown starts at the anchor's
        // bottom, so subtracting both heights lifts it above the image: a 100x100 image with a
        // 60x40 popup gives offsets 20 and -140, leaving the popup 40 px above the image's top.
        if (anchorView.getWidth() > contentWidth) {
            offsetX = (anchorView.getWidth() - contentWidth) / 2;
        }
        int offsetY = -contentHeight - anchorView.getHeight();
        popup.showAsDropDown(anchorView, offsetX, offsetY);
        // Registered with the PopupManager singleton alongside the other popups shown by this
        // screen.
        PopupManager.getInstance().add(popup);
    }

    public void onVoiceClick() {
        toggleVoicePanel();
    }

    /**
     * remindLayout ends hidden in all three branches. Only the branch for add-member managers on a
     * new topic also wires its click to onRemindClick.
     */
    public final void updateRemindView() {
        if (group == null) {
            return;
        }
        GroupAuth groupAuth = group.getGroupAuth();
        if (groupAuth != null) {
            if (groupAuth.getAddMem() == 1 && isNewTopic) {
                remindLayout.setVisibility(View.GONE);
                remindLayout.setOnClickListener(this);
            } else {
                remindLayout.setVisibility(View.GONE);
            }
        } else {
            remindLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the stored draft that matches the current user, group and topic uuid. It acts only
     * when topic is set and such a row exists.
     */
    public final void clearDraft() {
        if (topic != null && topicDao.exists(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid(), topic.getUuid())) {
            topicDao.deleteByUuid(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid(), topic.getUuid());
        }
    }

    /**
     * Styles the title as a group label in the attach flow and in select-group mode. Select-group
     * mode colours the name blue and makes the title open the group picker; the attach flow
     * colours it grey and opens the forward popup. The remind view is refreshed in every mode.
     */
    public final void updateTitleView() {
        if (fromType == CommonConstants.FROM_ATTACH_FLOW || fromType == FROM_SELECT_GROUP) {
            String title = "[小组] " + group.getName();
            SpannableString spannable = new SpannableString(title);
            int length = title.length();
            if (fromType == FROM_SELECT_GROUP) {
                // Offset 5 skips the "[小组] " prefix, which is exactly five chars, so only the
                // group name is coloured.
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.gartetor.R.drawable.ic_down, 0);
            } else {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            }
            // Shrinks only the five-character prefix to 13sp, leaving the group name at the view's
            // own size.
            spannable.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.spToPx(this, 13.0F)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannable);
            titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(this, 5.0F));
            updateTitleSelector();
        }
        updateRemindView();
    }

    /**
     * Dismisses the image chooser 210 ms after one of its choices has started the picker or
     * camera.
     */
    public final void dismissPictureMenuDelayed() {
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (pictureMenu != null) {
                    pictureMenu.dismiss5();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 210L);
    }

    /**
     * Drafts are kept for new topics only. Edits are never written to the draft table.
     */
    public final void saveHistory() {
        if (!isNewTopic) {
            return;
        }
        TopicHistory history = buildTopicHistory();
        topicDao.save(history);
    }

    /**
     * Maps the loaded files to grid items through Transformations.map. A null or empty URI list
     * yields a LiveData with an empty list posted, so observers still receive one value.
     */
    public final LiveData<List<AlbumItem>> buildAlbumItems(List<Uri> uriList, final boolean original) {
        if (uriList != null && !uriList.isEmpty()) {
            return Transformations.map(UriFile.factory().getLoader().loadFiles(this, uriList), uriFiles -> toAlbumItems(original, uriFiles));
        }
        MutableLiveData<List<AlbumItem>> result = new MutableLiveData<>();
        result.postValue(new ArrayList<AlbumItem>());
        return result;
    }

    /**
     * Stores the shortcut photo's timestamp, so startCameraThread does not offer the same photo
     * again. commit writes it synchronously.
     */
    public final void saveLastPictureTime() {
        getSharedPreferences("recent_picture", MODE_PRIVATE).edit().putLong("last_picture_time", cameraItem.getTokenTime()).commit();
    }

    /**
     * Relays the file loaded from a video URI into a fresh LiveData. A null URI posts null, which
     * its observer then receives.
     */
    public final LiveData<UriFile> loadVideoFile(Uri videoUri) {
        final MutableLiveData<UriFile> data = new MutableLiveData<>();
        if (videoUri == null) {
            data.postValue(null);
            return data;
        }
        UriFile.factory().getLoader().loadFile(this, videoUri).observe(this, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                data.postValue(uriFile);
            }
        });
        return data;
    }

    public final void openLocationMap() {
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Turns on editing, replacing and the option bar in each item's preview config, creating the
     * config when it is missing. Null items are skipped.
     */
    public final void setPreviewConfig() {
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (AlbumItem item : selectedImages) {
                if (item == null) {
                    continue;
                }
                PreviewConfig cfg = item.getConfig();
                if (cfg == null) {
                    cfg = new PreviewConfig();
                }
                cfg.setEdit(1);
                cfg.setReplace(1);
                cfg.setShowOpt(1);
                item.setConfig(cfg);
            }
        }
    }

    /**
     * Adds the shortcut photo unless an item with the same path is already in the grid. The
     * photo's time is saved either way and the shortcut is hidden.
     */
    public final void addCameraImage() {
        if (cameraItem != null) {
            if (!containsImage(cameraItem)) {
                selectedImages.add(cameraItem);
                CreateTopicActivity.imageCount++;
                imageGridView.refresh();
                updateSendButton();
            }
            saveLastPictureTime();
        }
        newPictureView.setVisibility(View.GONE);
    }

    public final void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    /**
     * Snapshots the editors, images and attachments into a draft row. Text that is blank after
     * trimming is stored as an empty string; other text is stored untrimmed, so "  hi " stays "
     * hi " while "   " becomes "".
     */
    public final TopicHistory buildTopicHistory() {
        String title = titleEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(title)) {
            title = titleEdit.getText().toString();
        }
        String content = contentEdit.getText().toString().trim();
        if (!StringUtils3.isEmpty(content)) {
            content = contentEdit.getText().toString();
        }
        String imgs = "";
        // Joins the first imageCount media paths with ';' and no trailing separator; for example,
        // paths a and b give "a;b". This relies on imageCount matching the list size.
        for (int i = 0; i < imageCount; i++) {
            if (i == imageCount - 1) {
                imgs += selectedImages.get(i).getMediaPath();
            } else {
                imgs += selectedImages.get(i).getMediaPath() + ";";
            }
        }

        String jsonStr = GsonHolder.gson().toJson(attachmentList);
        TopicHistory history = new TopicHistory();
        history.setUid(AccountManager.getInstance().getAccount().getUid());
        history.setSelectImg(imgs);
        history.setTitle(title);
        history.setContent(content);
        history.setGroupId(group.getId());
        history.setGroupBBSId(group.getBbsid());
        history.setAttachments(jsonStr);
        // The uuid comes from the topic when it has one. Otherwise each call generates a new
        // random uuid.
        if (topic != null && !StringUtils3.isEmpty(topic.getUuid())) {
            history.setUuid(topic.getUuid());
        } else {
            history.setUuid(UUID.randomUUID().toString());
        }
        return history;
    }

    /**
     * Builds the create or update request from the screen state, or returns null. Null means one
     * of three things: a group with both ids empty (with a toast), a guest user (sent to login,
     * screen finished), or an edit with no changes (handled as back). The callers handle null
     * differently.
     */
    public final TopicUploadParam buildUploadParam() {
        String circleId;
        String groupBBSId;
        if (group != null) {
            circleId = group.getId();
            groupBBSId = group.getBbsid();
            if (StringUtils3.isEmpty(circleId) && StringUtils3.isEmpty(groupBBSId)) {
                CxToast.makeText(CreateTopicActivity.this, "未选择小组").show();
                return null;
            }
        } else {
            // Without a group both ids are sent as empty strings.
            circleId = "";
            groupBBSId = "";
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            finish();
            return null;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();

        // Repeats the change detection of hasUnsavedChanges with one extra size check. The old
        // title is taken from the topic, not its body.
        if (!isNewTopic) {
            // 图片是否有修改
            boolean selectNewImg = false;
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem item = selectedImages.get(i);
                if (!item.isFromServer()) {
                    selectNewImg = true;
                    break;
                }
            }
            if (!selectNewImg && topic.getTopicBody().getImg_data() != null) {
                selectNewImg = selectedImages.size() != topic.getTopicBody().getImg_data().size();
            }

            // 附件是否有修改
            boolean isAttachChanged = false;
            List<Attachment> attachments = topic.getTopicBody().getAttachment();

            if (attachments != null) {
                isAttachChanged = !(attachments.containsAll(attachmentList) && attachmentList.containsAll(attachments));

                if (!isAttachChanged) {
                    // The size check catches differences that set equality misses: an old list [A,
                    // A] against a new [A] passes containsAll both ways, but 2 differs from 1.
                    isAttachChanged = attachmentList.size() != topic.getTopicBody().getAttachment().size();
                }

            } else {
                // 原来没有附件
                if (attachmentList != null && attachmentList.size() > 0) {
                    isAttachChanged = true;
                }
            }

            String oldTitle = topic.getTitle();
            if (oldTitle == null) {
                oldTitle = "";
            }

            String oldContent = topic.getTopicBody().getText_content();
            if (oldContent == null) {
                oldContent = "";
            }

            if (oldTitle.equals(title) && oldContent.equals(content) && !selectNewImg && !isAttachChanged) {
                onBackPressed();

                return null;
            }
        }

        TopicUploadParam param = new TopicUploadParam();
        param.setCircleId(circleId);
        param.setGroupBBSId(groupBBSId);
        param.setPuid(puid);
        param.setUid(uid);
        if (!isNewTopic) {
            param.setTopicId("" + topic.getId());
            // Edits carry the topic id and the maxW argument. The uuid comes from the detail
            // arguments in the detail flow and from the topic otherwise.
            param.setMaxW(args.getInt("maxW"));
            if (fromType == FROM_TOPIC_DETAIL) {
                param.setUuid("" + uuidArg);
            } else if (topic != null) {
                param.setUuid("" + topic.getUuid());
            }

        } else {
            // Created once and reused, so a retried send of the same new topic carries the same
            // uuid.
            if (randomUuid == null) {
                randomUuid = UUID.randomUUID();
            }

            param.setUuid(randomUuid.toString());
        }

        if (courseGroupClassItem != null) {
            param.setTags(CourseClassTags.getTagByType(courseGroupClassItem, 0));
        }

        param.setTitle(title);
        param.setContent(content);

        // Splits the images: server items contribute their URL with a trailing ';' and local items
        // go to files for upload. For example, server u1 and u2 plus local p give "u1;u2;" and
        // files [p]; when local files exist, the submit paths later replace filesUrl after
        // uploading them.
        int count = selectedImages.size();

        List<AlbumItem> filesChoosed = new ArrayList<>();
        String imgUrl = "";
        for (int i = 0; i < count; i++) {
            AlbumItem item = selectedImages.get(i);

            if (item.isFromServer()) {
                imgUrl += item.getMediaUrl() + ";";
            } else {
                filesChoosed.add(selectedImages.get(i));
            }
        }

        param.setFiles(filesChoosed);
        // Only edits that still have at least one image send the server URL list at this stage.
        if (!isNewTopic && (imgUrl.length() != 0 || filesChoosed.size() != 0)) {
            param.setFilesUrl(imgUrl);
        }

        if (topicFolder != null) {
            if (!TextUtils.isEmpty(topicFolder.getFolder_uuid())) {
                param.setFolder_uuid(topicFolder.getFolder_uuid());
            }

            param.setFolderId("" + topicFolder.getId());
        }

        // 去掉空附件，已上传的音视频不再带本地路径
        if (attachmentList != null) {

            // This loop changes attachmentList itself, so null entries also leave the on-screen
            // list, and local paths are cleared on the shared attachment objects before they are
            // serialized.
            Iterator<Attachment> iterator = attachmentList.iterator();

            while (iterator.hasNext()) {
                Attachment attachment = iterator.next();
                if (attachment == null) {
                    iterator.remove();
                    continue;
                }
                if (attachment.getAttachmentType() == 29) {
                    AttVideo attV = attachment.getAtt_video();
                    if (attV != null && (!StringUtils3.isEmpty(attV.getObjectId()) || !StringUtils3.isEmpty(attV.getObjectId2()))) {
                        attV.setFile_path(null);
                    }
                }

                if (attachment.getAttachmentType() == 26) {
                    AttVoice attV = attachment.getAtt_voice();
                    if (attV != null && (!StringUtils3.isEmpty(attV.getObjectId()) || !StringUtils3.isEmpty(attV.getObjectId2()))) {
                        attV.setLocal_Path(null);
                    }
                }
            }

            // No attachment field is sent when the list is empty.
            if (!attachmentList.isEmpty()) {
                param.setAttachment(GsonHolder.gson().toJson(attachmentList));
            }
        }

        if (remindCheckBox.isChecked()) {
            param.setRemind(1);
        } else {
            param.setRemind(0);
        }

        return param;
    }

    /**
     * Runs only when the remind box is checked. Groups matching isSpecialGroup share to courses by
     * bbsid; other groups share to their group chat when they have a chat id.
     */
    public void shareTopicToChat(TopicEditResult data) {
        if (group != null && remindCheckBox.isChecked() && data != null) {
            Topic topic = buildTopicFromResult(data);

            if (isSpecialGroup(group)) {
                ChatShareUtil.shareTopicToCourses(this, topic, group.getBbsid());
            } else if (!StringUtils3.isEmpty(group.getGroupChatId())) {
                ChatShareUtil.shareTopicToGroup(this, group, topic);
            }
        }
    }

    /**
     * The acknowledgement sets createTopicRemind to 1, and onRemindClick does not show this dialog
     * again after that.
     */
    public void showRemindDialog() {
        CustomerDialog dialog = new CustomerDialog(this);

        dialog.addMessage("成员将收到红点提醒，且此话题默认置顶");
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefsUtils.putInt2(CreateTopicActivity.this, "createTopicRemind", 1);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * A deleted recording removes the voice fragment and leaves voice mode. Otherwise the voice
     * tag is shown only while the text panel is up, which is when currentPanelState is
     * PANEL_OPERATION.
     */
    @Override
    public void onPermissionResult(boolean isDeleted) {
        if (isDeleted) {
            voiceTagView.setVisibility(View.GONE);
            isVoiceMode = false;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } else if (currentPanelState == PANEL_OPERATION) {
            voiceTagView.setVisibility(View.VISIBLE);
        } else {
            voiceTagView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends an edited topic. When buildUploadParam returns null (mostly a no-change edit), the
     * screen finishes with RESULT_OK. Local images are uploaded first into a map from media path
     * to URL, then the full URL list is rebuilt in grid order.
     */
    public final void submitEditedTopic() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CxToast.makeText(this, com.gartetor.R.string.message_no_network).show();
            return;
        }
        setSending(true);
        uploadTask = new TopicUploader(this);
        final TopicUploadParam param = buildUploadParam();
        if (param == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        sendView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.add_topic_tip);
        List<AlbumItem> files = param.getFiles();
        if (files.size() > 0) {
            ImageUploadUtil.uploadAlbumItemsToMap(this, files, new ImageUploadUtil.MapResultListener() {
                @Override
                public void onFailure(String errorMsg) {
                    loadingView.setVisibility(View.GONE);
                    sendView.setClickable(true);
                    setSending(false);
                    String msg = StringUtils3.isEmpty(errorMsg) ? "抱歉，发表失败~~(>_<)~~，请稍后再试" : errorMsg;
                    CxToast.makeText(CreateTopicActivity.this, msg).show();
                }

                @Override
                public void onSuccess(Map<String, String> uploadImgs) {
                    StringBuilder builder = new StringBuilder();
                    List<String> urls = new ArrayList<>();
                    // Walks selectedImages rather than the uploaded files, so server and new
                    // images keep their grid order. For example, server u1 and local p2 with map
                    // {p2: u2} give "u1;u2".
                    for (AlbumItem item : selectedImages) {
                        if (!item.isFromServer()) {
                            String mediaPath = item.getMediaPath();
                            if (!StringUtils3.isEmpty(mediaPath)) {
                                item.setMediaUrl(uploadImgs.get(mediaPath));
                            }
                        }
                        urls.add(item.getMediaUrl());
                    }
                    if (!urls.isEmpty()) {
                        for (int i = 0; i < urls.size(); i++) {
                            if (i == urls.size() - 1) {
                                builder.append(urls.get(i));
                            } else {
                                builder.append(urls.get(i));
                                builder.append(";");
                            }
                        }
                    }
                    param.setFilesUrl(builder.toString());
                    uploadTask.upload(CreateTopicActivity.this, param, new TaskCallback<TData<TopicEditResult>>() {
                        // The update request goes out only after every local image has a URL; an
                        // upload failure stops the send in onFailure above.
                        @Override
                        public void onComplete(TData<TopicEditResult> result) {
                            onTopicSubmitted(result);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loadingView.setVisibility(View.GONE);
                            sendView.setClickable(true);
                            setSending(false);
                        }
                    });
                }
            });
        } else {
            uploadTask.upload(this, param, new TaskCallback<TData<TopicEditResult>>() {
                @Override
                public void onComplete(TData<TopicEditResult> result) {
                    onTopicSubmitted(result);
                }

                @Override
                public void onError(Throwable throwable) {
                    loadingView.setVisibility(View.GONE);
                    sendView.setClickable(true);
                    setSending(false);
                }
            });
        }
    }

    /**
     * Looks up the newest album picture off the main thread, then decides on the main thread
     * whether to offer it as a shortcut. It is offered only when it is recent and its time differs
     * from the stored last time.
     */
    public final void startCameraThread() {
        new Thread() {
            @Override
            public void run() {
                cameraItem = fileCache.getLatestItem(CreateTopicActivity.this);
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (cameraItem == null) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        long now = System.currentTimeMillis();
                        long picTime = cameraItem.getTokenTime();
                        // 只提示 15 分钟内拍摄的照片
                        if (now - picTime < 900000L) {
                            // A photo already offered once is skipped. For example, a photo taken
                            // 5 minutes ago whose time differs from the stored one is shown, and
                            // its time is then saved.
                            if (picTime == getSharedPreferences("recent_picture", MODE_PRIVATE).getLong("last_picture_time", 0L)) {
                                newPictureView.setVisibility(View.GONE);
                            } else {
                                newPictureView.setVisibility(View.VISIBLE);
                                String path;
                                if (cameraItem != null) {
                                    path = cameraItem.getThumbPath();
                                    if (StringUtils3.isEmpty(path)) {
                                        path = cameraItem.getMediaPath();
                                    } else if (!new File(path).exists()) {
                                        path = cameraItem.getMediaPath();
                                    }
                                } else {
                                    path = "camera_default";
                                }

                                path = "file://" + path;

                                Glide.with(CreateTopicActivity.this).load(path).into(newPictureImage);
                                saveLastPictureTime();
                            }
                        } else {
                            newPictureView.setVisibility(View.GONE);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }.start();
    }

    public final List<Attachment> conversationsToAttachments(ArrayList<ConversationInfo> converations) {
        List<Attachment> result = new ArrayList<>();
        for (ConversationInfo converation : converations) {
            result.add(ForwardAttachmentFactory.createConversationAttachment(converation));
        }
        return result;
    }

    /**
     * Hides the voice fragment, adds the operation fragment the first time (found by its tag
     * afterwards), shows it and opens the footer.
     */
    public final void showOperationPanel() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }

        if (getSupportFragmentManager().findFragmentByTag(OPERATION_FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, OPERATION_FRAGMENT_TAG).commitAllowingStateLoss();
        }
        getSupportFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
        showFooterPanel();
    }

    /**
     * Fetches the topic body for the detail flow. The loader is destroyed first so that initLoader
     * starts a fresh request with the new bundle, and the reload view is hidden and detached while
     * loading.
     */
    public final void loadTopicBody(String topicId, String uuid) {
        loaderManager.destroyLoader(LOADER_TOPIC_BODY);
        // For example, a 1080 px wide screen at density 3 gives 1080 - 72 = 1008 for the width
        // sent in the URL.
        contentWidth = (int) (ScreenUtil.getScreenSize(this).getWidth() - DimensionUtils.dpToPx(this, 24.0F));
        String url = ApiUrls.getTopicBodyUrl(topicId, uuid, AccountManager.getInstance().getAccount().getPuid(), contentWidth);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        loadingViewPage.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_TOPIC_BODY, bundle, new TopicBodyLoaderCallBack(topicId, uuid));
    }

    /**
     * Closes the keyboard, then 50 ms later shows the footer panel in place of the quick buttons
     * and switches currentPanelState to PANEL_TEXT, so the next button press returns to text. An
     * unfinished recording hides its tag.
     */
    public final void showFooterPanel() {
        hideInputMethod();
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                operationFragment.setCurrentItem(0);
                footerPanel.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                picButton.setVisibility(View.GONE);
                operaPanelLayout.setVisibility(View.VISIBLE);
                operaPanelButton.setImageResource(com.gartetor.R.drawable.icon_note_down);
                currentPanelState = PANEL_TEXT;
                hideKeyboardButton.setVisibility(View.GONE);
                refreshAttachmentView();
                imageCountView.setVisibility(View.GONE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 50L);

        if (isVoiceMode && !isRecordDone) {
            voiceTagView.setVisibility(View.GONE);
        }
    }

    public final List<Attachment> groupsToAttachments(ArrayList<Group> groups) {
        List<Attachment> result = new ArrayList<>();
        for (Group group : groups) {
            result.add(ForwardAttachmentFactory.createGroupAttachment(group));
        }
        return result;
    }

    /**
     * Creates the camera/album chooser once and reuses it. Each choice starts its screen, then
     * dismisses the chooser after a delay.
     */
    public final void showImageChooser() {
        if (pictureMenu == null) {
            pictureMenu = new ChoosePopup(this);
            pictureMenu.setListener(new ChoosePopup.ChooseListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onPick() {
                    // 从相册选取
                    openAlbumPicker();
                    dismissPictureMenuDelayed();
                }

                @Override
                public void onCamera() {
                    // 拍照
                    openCamera();
                    dismissPictureMenuDelayed();
                }
            });
        }
        pictureMenu.showOrHide(rootView, true);
    }

    /**
     * The two labels shown by openAttachmentMenu. The click handler there matches the chosen label
     * back against these same resource strings.
     */
    public final List<String> buildPickerOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.pc_file));
        options.add(getResources().getString(R.string.pupop_window_local_file));
        return options;
    }

    /**
     * Confirming drops the unfinished recording through onRecordDeleted and, when send is true,
     * sends right away.
     */
    public void showUnfinishedRecordDialog(final boolean send) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage("录音未完成，确定要发表吗？");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onRecordDeleted();
                if (send) {
                    onSendClick();
                }
            }
        });
        dialog.show();
    }

    public final List<Attachment> notesToAttachments(List<Note> notes) {
        List<Attachment> result = new ArrayList<>();
        for (Note note : notes) {
            result.add(ForwardAttachmentFactory.createNoteAttachment(this, note, AccountManager.getInstance().getAccount()));
        }
        return result;
    }

    /**
     * In select-group mode a title click opens the group picker. Otherwise it opens a popup with
     * recent forward targets and the choices of notebook or group, with the title arrow pointing
     * up while the popup is open.
     */
    public final void updateTitleSelector() {
        if (fromType == FROM_SELECT_GROUP) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    openGroupPicker();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    showTextPanel();
                    hideKeyboard();
                    if (forwardPanel == null) {
                        forwardPanel = new SelectNoteGroupPopup();
                        popupWindow = forwardPanel.buildPopup(CreateTopicActivity.this);
                        forwardPanel.setListener(new SelectNoteGroupPopup.OnRecentSelectListener() {
                            @Override
                            public void onHistorySelected(ForwardHistory history) {
                                // A recent target is resolved by NoteNavigator. A group becomes
                                // the new posting target, and a successful notebook choice
                                // finishes this screen.
                                popupWindow.dismiss();
                                forwardPanel = null;
                                loadingView.setVisibility(View.VISIBLE);

                                NoteNavigator.forwardFromActivity(CreateTopicActivity.this, history, new NoteNavigator.ChangeFolderListener() {
                                    @Override
                                    public void onGroupChosen(Group group, boolean success) {
                                        loadingView.setVisibility(View.GONE);

                                        saveGroupPreference(group);

                                        CreateTopicActivity.this.group = group;

                                        new ForwardHistoryHelper().addGroup(CreateTopicActivity.this, CreateTopicActivity.this.group);

                                        updateTitleView();
                                    }

                                    @Override
                                    public void onNoteBookChosen(NoteBook book, boolean success) {
                                        loadingView.setVisibility(View.GONE);
                                        if (success) {
                                            finish();
                                        }
                                    }
                                }, false);
                            }

                            @Override
                            public void onNoteBookChosen() {
                                openNoteSelector();
                                popupWindow.dismiss();
                                forwardPanel = null;
                            }

                            @Override
                            public void onGroupChosen() {
                                openGroupPicker();
                                popupWindow.dismiss();
                                forwardPanel = null;
                            }
                        });

                    }

                    // The dismiss listener puts the down arrow back however the popup closes.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                        }
                    });

                    // From API 24 the popup is placed just below the clicked title using its
                    // window position; earlier versions drop it below the toolbar.
                    if (Build.VERSION.SDK_INT >= 24) {
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + v.getHeight());
                    } else {
                        popupWindow.showAsDropDown(toolbarView);
                    }
                    PopupManager.getInstance().add(popupWindow);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @Override
    public void onStopped() {
        isRecordDone = true;
    }

    public final List<Attachment> notebooksToAttachments(List<NoteBook> notebooks) {
        List<Attachment> result = new ArrayList<>();
        for (NoteBook notebook : notebooks) {
            result.add(ForwardAttachmentFactory.createNoteBookAttachment(notebook));
        }
        return result;
    }

    public final void openNoteLinker() {
        Intent intent = new Intent(this, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    /**
     * Returns one posted field, "data", holding the JSON {"general":0}. The map keeps insertion
     * order.
     */
    public HashMap<String, String> buildPostFields() {
        HashMap<String, String> postFields = new LinkedHashMap<>();

        try {
            JSONObject jTopic = new JSONObject();
            jTopic.put("general", 0);

            postFields.put("data", jTopic.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postFields;
    }

    /**
     * Three cases. Already in voice mode: the operation fragment is hidden and the voice fragment
     * shown in the footer. No voice fragment yet and no voice call: a new one is added but hidden,
     * and voice mode starts. A fragment already exists: it is shown again. A running voice call
     * blocks entering voice mode with a toast.
     */
    public final void toggleVoicePanel() {
        if (isVoiceMode) {
            Fragment operation = getSupportFragmentManager().findFragmentByTag(OPERATION_FRAGMENT_TAG);
            if (operation != null) {
                getSupportFragmentManager().beginTransaction().hide(operation).commitAllowingStateLoss();
            }
            getSupportFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
            showFooterPanel();
            if (isVoiceMode && !isRecordDone) {
                EventBus.getDefault().post(new PanelState(true));
                voiceTagView.setVisibility(View.GONE);
            }
        } else {

            if (VoiceCallManager.hasInstance()) {
                CxToast.makeText(CreateTopicActivity.this, "正在语音通话，请稍后再试").show();
                return;
            }

            if (getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG) != null && voiceFragment != null) {
                getSupportFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();

                showFooterPanel();
                if (isVoiceMode && !isRecordDone) {
                    EventBus.getDefault().post(new PanelState(true));
                    voiceTagView.setVisibility(View.GONE);
                }
                return;
            }

            // The new fragment gets record_uuid, which ties the recorder to this screen for the
            // checks in onClick and onDestroy.
            Bundle bundle = new Bundle();
            bundle.putBoolean("imedite", true);
            bundle.putString("record_uuid", recordUuid);
            voiceFragment = new RecordVoiceFragment();
            voiceFragment.setArguments(bundle);
            voiceFragment.setNeedResume(true);
            voiceFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, VOICE_FRAGMENT_TAG).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();

            isVoiceMode = true;
            isRecordDone = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Twelve fixed toolbar entries. Sign-in and examination are added when the group auth allows
     * renaming or adding members.
     */
    public List<ChatToolbarItem> buildToolbarItems() {
        List<ChatToolbarItem> items = new ArrayList<>();
        items.add(new ChatToolbarItem(R.string.attach_aubum, com.gartetor.R.drawable.image_icon));
        items.add(new ChatToolbarItem(R.string.attach_take_pic, com.gartetor.R.drawable.photograph_icon));
        items.add(new ChatToolbarItem(R.string.attach_voice, com.gartetor.R.drawable.item_voice));
        items.add(new ChatToolbarItem(R.string.attach_yun_pan, com.gartetor.R.drawable.item_att_cloud_file));
        items.add(new ChatToolbarItem(R.string.attach_local_file, com.gartetor.R.drawable.item_att_file));
        items.add(new ChatToolbarItem(R.string.attach_note, com.gartetor.R.drawable.item_chat_note));
        items.add(new ChatToolbarItem(R.string.attach_wechat, R.drawable.item_groulist));
        items.add(new ChatToolbarItem(R.string.attach_grouplist, R.drawable.item_wechat));
        items.add(new ChatToolbarItem(R.string.attach_qa, com.gartetor.R.drawable.item_chat_qa));
        items.add(new ChatToolbarItem(R.string.attach_live, com.gartetor.R.drawable.item_chat_live));
        items.add(new ChatToolbarItem(R.string.attach_location, com.gartetor.R.drawable.item_chat_location));
        items.add(new ChatToolbarItem(R.string.attach_linker, R.drawable.item_chat_linkers));
        if (group.getGroupAuth().getModifyName() == 1 || group.getGroupAuth().getAddMem() == 1) {
            items.add(new ChatToolbarItem(R.string.attach_sign_in, com.gartetor.R.drawable.item_chat_sign_in));
            items.add(new ChatToolbarItem(R.string.attach_examination, com.gartetor.R.drawable.item_chat_test_mission));
        }
        return items;
    }

    /**
     * Drops the pending video and voice uploads held by the two manager singletons. onBackAction
     * calls it when the screen is left.
     */
    public final void releaseChatManagers() {
        VoiceUploadManager.getInstance(this).clearPending();
        ChatAttachmentManager.getInstance(this).clearPending();
    }

    /**
     * Resources the factory cannot convert come back null and are skipped.
     */
    public final List<Attachment> resourcesToAttachments(List<Resource> resourceList) {
        List<Attachment> attachmentList = new ArrayList<>();

        for (Resource resource : resourceList) {
            Attachment a = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());
            if (a == null) {
                continue;
            }
            attachmentList.add(a);
        }

        return attachmentList;
    }

    /**
     * Ignores a send while one is running or after a fast repeat click. New topics are created and
     * edits are updated.
     */
    public final void onSendClick() {
        if (!isSending && !CommonUtils.isFastClick()) {
            hideInputMethod();

            if (isNewTopic) {
                submitNewTopic();
            } else {
                submitEditedTopic();
            }

            if (newPictureView.getVisibility() == View.VISIBLE) {
                newPictureView.setVisibility(View.GONE);
            }
        }
    }

    public final List<Attachment> topicsToAttachments(List<Topic> topics) {
        List<Attachment> result = new ArrayList<>();
        for (Topic topic : topics) {
            result.add(ForwardAttachmentFactory.createTopicAttachment(topic));
        }
        return result;
    }

    /**
     * Copies the loaded body's fields into the topic and keeps the body itself, since
     * loadEditTopic and the change checks read topic.getTopicBody().
     */
    public final void copyBodyToTopic(TopicBody body, Topic topic) {
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setReadPersonCount(body.getReadPersonCount());
        topic.setShareUrl(body.getShareUrl());
        topic.setUuid(body.getUuid());
    }

    /**
     * Pairs each folder with the group whose id equals the folder's circle id as a string; the
     * last match in gList wins. A folder is skipped while no group has been matched.
     */
    public final List<Attachment> foldersToAttachments(List<TopicFolder> ftList, List<Group> gList) {
        List<Attachment> result = new ArrayList<>();
        Group group = null;
        for (TopicFolder ft : ftList) {
            if (gList != null && gList.size() > 0) {
                for (int i = 0; i < gList.size(); i++) {
                    if (gList.get(i).getId().equals(String.valueOf(ft.getCircleId()))) {
                        group = gList.get(i);
                    }
                }
            }
            if (group != null) {
                result.add(ForwardAttachmentFactory.createTopicFolderAttachment(ft, group));
            }
        }
        return result;
    }

    /**
     * Builds a type 31 attachment from the linker result's title, text, image and URL and merges
     * it. The linked text, when present, is appended to the content editor.
     */
    public final void handleLinkerResult(Intent data) {
        String title = data.getStringExtra("title");
        String text = data.getStringExtra("text");
        String img = data.getStringExtra("img");
        String url = data.getStringExtra("linker_url");
        AttLinker attLinker = new AttLinker();
        attLinker.setTitle("" + title);
        attLinker.setTextContent("" + text);
        attLinker.setImgUrl("" + img);
        attLinker.setUrl("" + url);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(31);
        attachment.setAtt_linker(attLinker);
        addNoteAttachment(attachment);
        refreshAttachmentView();
        if (!TextUtils.isEmpty(text)) {
            contentEdit.setText(contentEdit.getText().toString() + text);
        }
    }

    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public final void openNoteSelector() {
        NoteNavigator.openNoteBookSelector(this, null);
    }

    /**
     * Hides the attachment view when the list is empty. Otherwise it rebinds the list in edit mode
     * with a removal listener that deletes the first entry equal by compareTo and refreshes the
     * send button.
     */
    public final void refreshAttachmentView() {
        if (attachmentList.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setAttachmentList(attachmentList);
        attachmentLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Attachment attachment) {
                Iterator<Attachment> iterator = attachmentList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().compareTo(attachment)) {
                        iterator.remove();
                        break;
                    }
                }

                updateSendButton();
            }
        });
    }

    /**
     * Resets the image list and the shared counter, installs the grid adapter, then fills the
     * screen from the draft for new topics or from topic for edits. In the detail flow it runs
     * only after the body has loaded.
     */
    public final void initData() {
        selectedImages = new ArrayList<>();
        imageCount = 0;

        TopicImageAdapter adapter = new TopicImageAdapter(this);
        imageGridView.setAdpter(adapter);

        if (isNewTopic) {
            GroupTrackEvents.trackOpenGroup(4);
            titleView.setText(getString(R.string.topiclist_createTopic));
            loadDraft();
        } else {
            titleView.setText(getString(R.string.topiclist_editTopic));
            loadEditTopic();
        }
    }

    @Override
    public void onUploadFailed() {
        isVoiceMode = false;
        uploadingText.setVisibility(View.GONE);
    }

    /**
     * Opens the album limited to the remaining room, capped by maxVideoCount. For example, 15
     * images leave 5, so at most 5 can be picked. With no room left it shows a toast instead.
     */
    public final void openAlbumPicker() {
        int remain = maxImageCount - imageCount;
        if (remain == 0) {
            CxToast.makeText(this, String.format(getString(R.string.choose_pic_max_count), Integer.valueOf(maxImageCount))).show();
            return;
        }
        int maxCount = remain >= maxVideoCount ? maxVideoCount : remain;
        // Videos up to 1073741824 bytes (2^30) are allowed. The image cap is a fixed 20, while the
        // overall pick cap is set just below.
        AlbumSelector.Builder builder = AlbumSelector.newBuilder().selectMode(0).supportChooseOriginal(true).selectedImageMaxCount(20)
                .videoConfig(VideoConfig.create(true).setMaxLimitSize(1073741824L));
        builder.selectedMaxCount(maxCount);
        builder.imageLoader(new AlbumLimitChecker());
        builder.uriMode(AlbumSelector.UriMode.MEDIA);
        builder.startWithActivity(this, REQUEST_ALBUM);
    }

    /**
     * Remembers a newly chosen group as JSON under dynamic_new_group, only when its id differs
     * from the current group's.
     */
    public final void saveGroupPreference(Group g) {
        if (!StringUtils3.isEqual(g.getId(), group.getId())) {
            SharedPrefsUtils.putString2(this, "dynamic_new_group", GsonHolder.gson().toJson(g));
        }
    }

    @Override
    public void onUploadStarted() {
        isVoiceMode = true;
        isRecordDone = false;
    }

    /**
     * Previews the shortcut photo with the original-size option. The result returns under
     * REQUEST_ALBUM_PREVIEW_ORIGINAL.
     */
    public final void openAlbumPreview() {
        Intent intent1 = new Intent(this, AlbumPreviewActivity.class);
        intent1.putExtra("canChooseOriginalImg", 1);
        ArrayList<AlbumItem> bmpList = new ArrayList<>();
        bmpList.add(cameraItem);
        intent1.putExtra("showImgList", bmpList);
        startActivityForResult(intent1, REQUEST_ALBUM_PREVIEW_ORIGINAL);
    }

    /**
     * Copies the sent title, content and attachments, plus the server's image data and update
     * text, into topic and its body. The result intent then carries the edited topic.
     */
    public final void updateEditedTopic(TData<TopicEditResult> result) {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        topic.setTitle(title);
        topic.setContent(content);
        topic.getTopicBody().setTitle(title);
        topic.getTopicBody().setText_content(content);
        topic.getTopicBody().setUpdateText(result.getData().getUpdateText());
        topic.getTopicBody().setImg_data(result.getData().getImg_data());
        topic.getTopicBody().setAttachment(attachmentList);
        topic.setAttachment(attachmentList);
        topic.setContent_imgs(result.getData().getImg_data());
    }

    @Override
    public void onRecordCancelled() {
    }

    /**
     * Drops incoming entries equal by compareTo to ones already present, then appends the rest,
     * refreshes the view and send button, and saves the draft. The incoming list is modified in
     * place, so it has to be mutable, and entries are not checked against each other.
     */
    public void addAttachments(List<Attachment> list) {
        Iterator<Attachment> iterator = list.iterator();
        while (iterator.hasNext()) {
            Attachment attachment = iterator.next();
            for (Attachment attachment1 : attachmentList) {
                if (attachment1 != null && attachment1.compareTo(attachment)) {
                    iterator.remove();
                    break;
                }
            }
        }

        attachmentList.addAll(list);
        refreshAttachmentView();
        updateSendButton();
        saveHistory();
    }

    public final void openGroupPicker() {
        GroupSelector.getInstance().setSelectorCallback(groupCallback);
        GroupSelector.launchSingleChoiceTitled(this, "小组");
    }

    /**
     * Sends a new topic. Local images are uploaded first and come back as a URL list joined with
     * ';'; for example, u1 and u2 give "u1;u2". A null param only resets the sending flag.
     */
    public final void submitNewTopic() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CxToast.makeText(this, com.gartetor.R.string.message_no_network).show();
            return;
        }
        setSending(true);
        sendTask = new TopicUploader2(this);
        final TopicUploadParam param = buildUploadParam();
        if (param == null) {
            setSending(false);
            return;
        }
        sendView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.add_topic_tip);
        List<AlbumItem> files = param.getFiles();
        if (files.size() > 0) {
            ImageUploadUtil.uploadLocalUriImages(this, files, new ImageUploadUtil.ListResultListener() {
                @Override
                public void onFailure(String errorMsg) {
                    loadingView.setVisibility(View.GONE);
                    sendView.setClickable(true);
                    setSending(false);
                    String msg = StringUtils3.isEmpty(errorMsg) ? "抱歉，发表失败~~(>_<)~~，请稍后再试" : errorMsg;
                    CxToast.makeText(CreateTopicActivity.this, msg).show();
                }

                @Override
                public void onSuccess(List<String> listUrl) {
                    StringBuilder builder = new StringBuilder();
                    if (listUrl != null && !listUrl.isEmpty()) {
                        for (int i = 0; i < listUrl.size(); i++) {
                            if (i == listUrl.size() - 1) {
                                builder.append(listUrl.get(i));
                            } else {
                                builder.append(listUrl.get(i));
                                builder.append(";");
                            }
                        }
                    }
                    param.setFilesUrl(builder.toString());
                    sendTask.createTopic(CreateTopicActivity.this, param, new TaskCallback<TData<TopicEditResult>>() {
                        @Override
                        public void onComplete(TData<TopicEditResult> result) {
                            onTopicSubmitted(result);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loadingView.setVisibility(View.GONE);
                            sendView.setClickable(true);
                            setSending(false);
                        }
                    });
                }
            });
        } else {
            sendTask.createTopic(this, param, new TaskCallback<TData<TopicEditResult>>() {
                @Override
                public void onComplete(TData<TopicEditResult> result) {
                    onTopicSubmitted(result);
                }

                @Override
                public void onError(Throwable throwable) {
                    loadingView.setVisibility(View.GONE);
                    sendView.setClickable(true);
                    setSending(false);
                }
            });
        }
    }

    /**
     * The attachment goes through the note holder with noteCandidate. Whatever the holder then
     * holds is merged, and the holder is cleared so it cannot be added again. A null attachment
     * stops after the holder call.
     */
    public final void addNoteAttachment(Attachment attachment) {
        noteAttachHelper.addAttachment(attachment, noteCandidate);
        if (attachment == null) {
            return;
        }
        addAttachments(noteAttachHelper.getAttachments());
        noteAttachHelper.clear();
    }

    /**
     * Opens the upload-key page in the web viewer without client tools. It is not started for a
     * result.
     */
    public final void openWebBrowser() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the camera with room for the remaining images and video compression turned on. During
     * a voice call or voice mode it passes status 257 with a message string instead.
     */
    public final void openCamera() {
        // The external cache image directory is created when it is missing.
        File directory = AppDirectories.getExternalCacheSubDirectory(this, "image").getDirectory();
        if (!directory.exists()) {
            directory.mkdirs();
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxImageCount - imageCount);
        builder.withVideoNeedCompress(true);
        if (VoiceCallManager.hasInstance()) {
            builder.withStatus(257);
            builder.withSingleOptMessage(getString(R.string.on_voice_call));
        } else if (isVoiceMode) {
            builder.withStatus(257);
            builder.withSingleOptMessage(getString(R.string.topiclist_send_wirte));
        }
        JCameraActivity.startFromActivity(this, builder.build(), REQUEST_CAMERA);
    }

    /**
     * Opens the cloud drive picker through its ARouter service with at most 20 files, resources
     * and folders allowed. Cloud files and resources from the returned LiveData become
     * attachments; other object types are ignored.
     */
    public final void openDalneTia() {
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(20);
        selectRules.setSupportExp(new ArrayList<>());
        selectRules.setChooseResource(1);
        selectRules.setResourceFolderSelectable(true);
        selectRules.setChooseSuKe(1);
        selectRules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());

        IDalneTiaService service = ARouter.getInstance().navigation(IDalneTiaService.class);

        service.selectFilesFromActivity(this, selectRules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                if (objects != null) {
                    List<Attachment> attachments = new ArrayList<>();
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            attachments.add(ForwardAttachmentFactory.createDalneTiaAttachment((DalneTiaFile1) object));
                            continue;
                        }
                        if (object instanceof Resource) {
                            attachments.add(ForwardAttachmentFactory.createResourceAttachment((Resource) object, AccountManager.getInstance().getAccount()));
                        }
                    }
                    addAttachments(attachments);
                }
            }
        });
    }

    /**
     * Turns a video URI into an upload attachment. The work moves to the executor, back to the
     * main handler, then waits for the file to load. The attachment is added at once, refreshed
     * again 200 ms later, and queued with ChatAttachmentManager, whose pending count blocks
     * sending until the upload ends.
     */
    @TargetApi(19)
    @RequiresApi(api = 19)
    public final void handleVideoUri(final Uri uri) {
        executor.execute(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                handler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        loadVideoFile(uri).observe(CreateTopicActivity.this, new Observer<UriFile>() {
                            @Override
                            public void onChanged(@Nullable UriFile uriFile) {
                                // A null result from the factory, for example for an unloadable
                                // file, adds nothing.
                                final UploadAttachment uploadAttachment = VideoAttachmentFactory.createVideoAttachment(CreateTopicActivity.this, uriFile, group.getId(), CommonConstants.FROM_GROUP);
                                if (uploadAttachment == null) {
                                    return;
                                }

                                handler.post(new Runnable() {
                                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                    @Override
                                    public void run() {
                                        NBSRunnableInstrumentation.preRunMethod(this);
                                        addNoteAttachment(uploadAttachment.getAttachment());

                                        handler.postDelayed(new Runnable() {
                                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                            @Override
                                            public void run() {
                                                NBSRunnableInstrumentation.preRunMethod(this);
                                                refreshAttachmentView();
                                                NBSRunnableInstrumentation.sufRunMethod(this);
                                            }
                                        }, 200L);

                                        ChatAttachmentManager.getInstance(CreateTopicActivity.this).enqueuePending(uploadAttachment);
                                        NBSRunnableInstrumentation.sufRunMethod(this);
                                    }
                                });
                            }
                        });
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Same flow as addNoteAttachment but with voiceCandidate. It serves recorded voice and
     * location attachments.
     */
    public final void addVoiceAttachment(Attachment attachment) {
        noteAttachHelper.addAttachment(attachment, voiceCandidate);
        if (attachment == null) {
            return;
        }
        addAttachments(noteAttachHelper.getAttachments());
        noteAttachHelper.clear();
    }

    /**
     * Reads a JSON array under "message" in the raw result and merges it as attachments. An empty
     * raw result shows the result's message instead.
     */
    public final void handleWebResult(Result data) {
        if (data != null) {
            String result = data.getRawData();
            if (StringUtils3.isEmpty(result)) {
                CxToast.makeText(this, data.getMessage()).show();
                return;
            }

            try {
                JSONObject json = new JSONObject(result);
                Gson gson = GsonHolder.gson();
                Type type = new TypeToken<ArrayList<Attachment>>() {
                }.getType();
                ArrayList<Attachment> attachments = gson.fromJson(json.optJSONArray("message").toString(), type);
                addAttachments(attachments);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes each returned request code. needRefresh is set only by the image preview paths, which
     * replace selectedImages directly and need the grid and send button updated at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean needRefresh = false;
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");
                if (cameraResult != null) {
                    int optMode = cameraResult.getOptMode();
                    // optMode 1 returns image URIs and optMode 2 returns one video URI; an empty
                    // image list adds nothing.
                    if (optMode == 1) {
                        List<Uri> imageUris = cameraResult.getImageUris();
                        if (imageUris == null || imageUris.isEmpty()) {
                            return;
                        }
                        addImagesFromUris(imageUris);
                    } else if (optMode == 2) {
                        handleVideoUri(cameraResult.getVideoUri());
                    }
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                AlbumResult result = AlbumSelector.getResult(data);
                if (result == null || result.getSelectedList() == null) {
                    return;
                }
                buildAlbumItems(result.getSelectedList(), result.isChooseOriginal()).observe(this, new Observer<List<AlbumItem>>() {
                    @Override
                    public void onChanged(@Nullable List<AlbumItem> albumItems) {
                        if (albumItems != null && !albumItems.isEmpty()) {
                            selectedImages.addAll(albumItems);
                            // The counter is recomputed from the list here rather than
                            // incremented.
                            imageCount = selectedImages.size();
                            saveHistory();
                        }

                        if (imageGridView != null) {
                            imageGridView.refresh();
                        }

                        updateSendButton();
                    }
                });
            }
        } else if (requestCode == REQUEST_ALBUM_PREVIEW) {
            if (resultCode == RESULT_OK && data != null) {
                List list = (List) data.getSerializableExtra("selectedBmp");
                // A non-empty list from the gallery replaces the grid. An empty or missing list
                // leaves the current images as they are.
                if (list != null && !list.isEmpty()) {
                    selectedImages.clear();
                    selectedImages.addAll(list);
                    imageCount = selectedImages.size();
                }
                needRefresh = true;
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList selectedData = new ArrayList<>();
                if (!StringUtils3.isEmpty(dataHolderId)) {
                    DataHolder holder = DataHolder.findById(dataHolderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData container = (SelectNoteData) holder.getData();
                        if (container != null) {
                            selectedData.addAll(container);
                        }
                    }
                }
                if (selectedData.isEmpty()) {
                    return;
                }
                ArrayList<Attachment> attachments = new ArrayList<>();

                // Notebooks use AttachmentBuilder, Note and NoteInfo entries use the note factory,
                // and other parcelables are skipped.
                for (Parcelable p : (ArrayList<Parcelable>) selectedData) {
                    if (p instanceof NoteBook) {
                        Attachment attachment = AttachmentBuilder.notebookToAttachment((NoteBook) p);
                        if (attachment != null) {
                            attachments.add(attachment);
                        }
                        continue;
                    }
                    if (!(p instanceof Note) && !(p instanceof NoteInfo)) {
                        continue;
                    }
                    attachments.add(ForwardAttachmentFactory.createNoteAttachment(this, (Note) p, AccountManager.getInstance().getAccount()));
                }
                addAttachments(attachments);
            }
        } else if (requestCode == REQUEST_NOTE_PICK && data != null) {
            if (resultCode == RESULT_OK) {
                Note add = (Note) data.getParcelableExtra("note");
                if (add != null) {
                    ArrayList<Note> list = new ArrayList<>();
                    list.add(add);
                    addAttachments(notesToAttachments(list));
                    refreshAttachmentView();
                }
            }
        } else if (requestCode == REQUEST_WEB_VIEWER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null) {
                    addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_TEST_PAPER) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList list = data.getParcelableArrayListExtra("attachmentList");
                if (list != null) {
                    addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_RED_PACKET) {
            if (resultCode == RESULT_OK && data != null) {
                Attachment attachment = (Attachment) data.getParcelableExtra("attachment");
                if (attachment != null) {
                    ArrayList<Attachment> list = new ArrayList<>();
                    list.add(attachment);
                    addAttachments(list);
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUPS && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList selectedConversations = data.getParcelableArrayListExtra("selectedItems");
                if (selectedConversations != null) {
                    addAttachments(conversationsToAttachments(selectedConversations));
                }
            }
        } else if (requestCode == 888) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList list = data.getParcelableArrayListExtra("selectedNotebooks");
                if (list != null && !list.isEmpty()) {
                    NoteNavigator.createNote(this, null, (NoteBook) list.get(0));
                    finish();
                }
                popupWindow.dismiss();
            }
        } else if (requestCode == REQUEST_NO_ACTION) {
            // 无需处理
        } else if (requestCode == REQUEST_ATTACH_VOICE) {
            if (resultCode == RESULT_OK && data != null) {
                addVoiceAttachment((Attachment) data.getParcelableExtra("attachment"));
                refreshAttachmentView();
            }
        } else if (requestCode == 65331) {
            if (resultCode == RESULT_OK && data != null) {
                handleVideoUri(data.getData());
            }
        } else if (requestCode == 65332) {
            if (resultCode == RESULT_OK && data != null) {
                String uriStr = data.getStringExtra("video_uri");
                handleVideoUri(Uri.fromFile(new File(uriStr)));
            }
        } else if (requestCode == REQUEST_ALBUM_PREVIEW_ORIGINAL) {
            // Rejects the preview result when the grid is already at the limit. Otherwise the
            // picks are appended and the list is cut to the first maxImageCount; for example, 18
            // plus 4 keeps 20.
            if (imageCount >= maxVideoCount) {
                CxToast.makeText(this, String.format(getString(R.string.choose_pic_max_count), Integer.valueOf(maxVideoCount))).show();
                return;
            }
            if (data == null) {
                return;
            }
            ArrayList list = (ArrayList) data.getSerializableExtra("selectedImages");
            if (list != null) {
                selectedImages.addAll(list);
                // 最多保留前 maxImageCount 张
                if (selectedImages.size() > maxImageCount) {
                    ArrayList<AlbumItem> newList = new ArrayList<>();
                    newList.addAll(selectedImages.subList(0, maxImageCount));
                    selectedImages.clear();
                    selectedImages.addAll(newList);
                }
                imageCount = selectedImages.size();
                needRefresh = true;
            }
        } else if (requestCode == REQUEST_LOCAL_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                com.elnoren.files.Result result = (com.elnoren.files.Result) data.getParcelableExtra("result");
                ArrayList<Uri> list = null;
                if (result != null) {
                    list = result.getFileUriList();
                }
                // Local files are first uploaded to the cloud folder /Upload-Files. The uploaded
                // files come back under REQUEST_CLOUD_UPLOAD and are merged there.
                if (list != null && !list.isEmpty()) {
                    UploadParams params = new UploadParams();
                    params.setDestination("/Upload-Files");
                    params.setMode(2);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(this, list, params), REQUEST_CLOUD_UPLOAD);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList files = data.getParcelableArrayListExtra("data");
                if (files != null && !files.isEmpty()) {
                    addAttachments(DalneTiaFileUtils.toAttachmentList(files));
                }
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                handleLinkerResult(data);
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            // Coming back from the overlay permission screen re-runs the voice panel toggle,
            // whatever the outcome.
            toggleVoicePanel();
        } else if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK && data != null) {
            ArrayList list = data.getParcelableArrayListExtra("attachmentList");
            if (list != null && !list.isEmpty()) {
                // Each location attachment goes through addVoiceAttachment, one at a time, with a
                // refresh after each.
                for (Attachment attachment : (ArrayList<Attachment>) list) {
                    addVoiceAttachment(attachment);
                    refreshAttachmentView();
                }
            }
        }

        if (needRefresh) {
            imageGridView.refresh();
            updateSendButton();
        }
    }

    /**
     * Asks before leaving when hasUnsavedChanges finds something. Giving up and having nothing to
     * lose both go through onBackAction.
     */
    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            final CustomerDialog confirmDialog = new CustomerDialog(this);
            confirmDialog.addMessage(getString(R.string.topiclist_nothing_hint_give));
            confirmDialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(getString(R.string.topiclist_nothing_hint_giveUp), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                    onBackAction();
                }
            });

            confirmDialog.show();
            return;
        }
        onBackAction();
    }

    /**
     * Cancel is ignored while sending. Send is checked in this order: an active recorder owned by
     * this screen, pending video uploads, unuploaded voice, then failed media; only then does the
     * topic go out.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);

        if (v == cancelView) {
            if (isSending) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            onBackPressed();
        } else if (v == sendView) {
            AudioRecordManager rm = AudioRecordManager.getInstance();
            // The recorder checks apply only when its source tag equals this screen's recordUuid.
            // Recorder states 1 and 4 each block with their own toast.
            if (rm != null && StringUtils3.isEqual(recordUuid, AudioRecordManager.getSourceTag())) {
                if (rm.getState() == 1) {
                    CxToast.makeText(this, "正在录音，请上传后发表").show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (rm.getState() == 4) {
                    CxToast.makeText(this, "录音未上传，请上传后发表").show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
            }

            if (ChatAttachmentManager.getInstance(this).getPendingCount() != 0) {
                CxToast.makeText(this, "有未上传完成的视频，请稍后…").show();
            } else if (VoiceUploadManager.getInstance(this).getUnuploadedCount() != 0) {
                CxToast.makeText(this, "有未上传完成的录音，请稍后…").show();
            } else if (hasFailedMedia()) {
                CxToast.makeText(this, "有失败的音频或者视频文件,请检查重试...").show();
            } else if (!hasMediaAttachments()) {
                onSendClick();
            } else {
                onSendClick();
            }
        } else if (v.getId() == R.id.llImgChooseTip) {
            hideInputMethod();
            showImageChooser();
        } else if (v.getId() == R.id.btnOperaPanel) {
            // In voice mode the operation button only switches panels. Outside it, opening the
            // operation panel also looks for a recent photo to offer.
            if (isVoiceMode) {
                if (currentPanelState == PANEL_OPERATION) {
                    showOperationPanel();
                } else if (currentPanelState == PANEL_TEXT) {
                    showTextPanel();
                    onKeyboardHiden();
                    newPictureView.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (currentPanelState == PANEL_OPERATION) {
                showOperationPanel();
                startCameraThread();
            } else if (currentPanelState == PANEL_TEXT) {
                showTextPanel();
                onKeyboardHiden();
                newPictureView.setVisibility(View.GONE);
            }
        } else if (v == newPictureView) {
            // The shortcut photo is refused once the grid reaches maxVideoCount images.
            if (imageCount >= maxVideoCount) {
                String msg = String.format(getString(R.string.choose_pic_max_count), Integer.valueOf(maxVideoCount));
                CxToast.makeText(CreateTopicActivity.this, msg).show();
                newPictureView.setVisibility(View.GONE);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            addCameraImage();
        } else if (v == hideKeyboardButton) {
            hideInputMethod();
        } else if (v == voiceButton) {
            toggleVoicePanel();
        } else if (v == cameraButton) {
            // A true UPLOADTASKSTATE preference blocks the camera with a toast.
            if ((Boolean) SharedPrefsUtils.getValue(this, "UPLOADTASKSTATE", Boolean.FALSE)) {
                CxToast.makeText(CreateTopicActivity.this, "视频上传中,请稍后...").show();
            } else {
                if (imageCount >= maxImageCount) {
                    String msg = String.format(getString(R.string.choose_pic_max_count), Integer.valueOf(maxImageCount));
                    CxToast.makeText(CreateTopicActivity.this, msg).show();
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                openCamera();
            }
        } else if (v == picButton) {
            openAlbumPicker();
        } else if (v == remindLayout) {
            onRemindClick();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters here. initManagers creates the loader manager and file cache that
     * readArguments (through initViews and loadTopicBody) relies on. initOperationFragment runs
     * after readArguments because it reads the resolved group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        recordUuid = UUID.randomUUID().toString();
        rootView = getLayoutInflater().inflate(R.layout.new_create_topic_view, null);
        setContentView(rootView);

        SwipeBackHelper.get(this).setSwipeEnabled(false);

        initManagers();

        readArguments();

        initOperationFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Resets the static counter shared by every instance and clears the selector callback held by
     * the GroupSelector singleton. It also closes the draft DAO, releases the recorder only if
     * this screen's recordUuid is its source, and releases the file cache.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        imageCount = 0;
        if (selectedImages != null) {
            selectedImages.clear();
        }

        GroupSelector.getInstance().clearSelectorCallback();

        if (topicDao != null) {
            topicDao.close();
        }
        AudioRecordManager.releaseIfSource(recordUuid);

        fileCache.release();
        fileCache = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs 30 ms after the keyboard hides. In the PANEL_TEXT state the quick bar comes back;
     * otherwise the operation panel and the main bottom area are hidden.
     */
    @Override
    public void onKeyboardHiden() {
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (currentPanelState == PANEL_TEXT) {
                    mainBottomView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.VISIBLE);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                    return;
                }
                operaPanelLayout.setVisibility(View.GONE);
                mainBottomView.setVisibility(View.GONE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 30L);
    }

    /**
     * Shows the quick bar and the hide-keyboard button at once. After 30 ms it returns to the text
     * panel and hides the photo shortcut.
     */
    @Override
    public void onKeyboardShow() {
        mainBottomView.setVisibility(View.GONE);
        hideKeyboardButton.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                operaPanelLayout.setVisibility(View.VISIBLE);
                showTextPanel();
                if (newPictureView.getVisibility() == View.VISIBLE) {
                    newPictureView.setVisibility(View.GONE);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 30L);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Tells listeners the voice panel is closed while an unfinished recording is paused with the
     * screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isVoiceMode && !isRecordDone) {
            EventBus.getDefault().post(new PanelState(false));
        }
    }

    /**
     * Messages carrying a cloud file list in "value" become attachments and are consumed. Anything
     * else is passed to the superclass.
     */
    @Override
    public boolean onReceiveMessage(int what, Bundle data) {
        if (data != null) {
            ArrayList<DalneTiaFile1> files = DalneTiaFileUtils.parseCloudFileList(data.getString("value"), AccountManager.getInstance().getAccount());
            if (files != null) {
                addAttachments(DalneTiaFileUtils.toAttachmentList(files));
                return true;
            }
        }
        return super.onReceiveMessage(what, data);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * While sending, back cancels a running new-topic task and stays on the screen; otherwise it
     * hides the keyboard and finishes. The draft is cleared and the pending uploads are dropped in
     * both cases.
     */
    public final void onBackAction() {
        if (isSending) {
            if (sendTask != null && sendTask.task != null && !sendTask.task.isCanceled()) {
                sendTask.task.cancel();
            }
            loadingView.setVisibility(View.GONE);
            setSending(false);
        } else {
            hideInputMethod();
            finish();
        }
        clearDraft();
        releaseChatManagers();
    }

    /**
     * Only the topic result loader's data is handled, and it goes to handleWebResult.
     */
    public final void handleLoaderResult(int id, Result data) {
        if (id == LOADER_TOPIC_RESULT) {
            handleWebResult(data);
        }
    }

    /**
     * True when any attachment is type 29 or type 26.
     */
    public final boolean hasMediaAttachments() {
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (Attachment attachment : attachmentList) {
                if (attachment.getAttachmentType() != 29 && attachment.getAttachmentType() != 26) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Ticking the box for the first time shows the explanation dialog until it has been
     * acknowledged once. The check state flips on every click.
     */
    public final void onRemindClick() {
        if (!remindCheckBox.isChecked() && SharedPrefsUtils.getInt2(this, "createTopicRemind", 0) == 0) {
            showRemindDialog();
        }
        remindCheckBox.setChecked(!remindCheckBox.isChecked());
    }

    /**
     * Restores the text editing layout with the camera and voice buttons, and sets
     * currentPanelState to PANEL_OPERATION so the next press opens the operations. An unfinished
     * recording shows its tag again.
     */
    public final void showTextPanel() {
        operationFragment.setCurrentItem(0);
        footerPanel.setVisibility(View.GONE);
        operaPanelLayout.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.VISIBLE);
        picButton.setVisibility(View.GONE);
        operaPanelButton.setImageResource(R.drawable.note_panel_open);
        currentPanelState = PANEL_OPERATION;
        imageCountView.setVisibility(View.GONE);
        if (isVoiceMode && !isRecordDone) {
            EventBus.getDefault().post(new PanelState(false));
            voiceTagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives a finished recording. It adds the attachment, removes the voice fragment, resets
     * the voice flags and queues an upload of type 26 for the group with VoiceUploadManager. Its
     * unuploaded count blocks sending in onClick until the upload is done.
     */
    @Override
    @TargetApi(19)
    @RequiresApi(api = 19)
    public void onAttachmentReady(Attachment attachment) {
        if (attachment != null) {
            addVoiceAttachment(attachment);
            refreshAttachmentView();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        isVoiceMode = false;
        isRecordDone = false;
        voiceTagView.setVisibility(View.GONE);
        showTextPanel();
        voiceFragment = null;

        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setId(group.getId());
        uploadAttachment.setFrom(CommonConstants.FROM_GROUP);

        // A second refresh 200 ms later redraws the attachment list after the fragment removal has
        // been committed.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                refreshAttachmentView();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200L);

        VoiceUploadManager.getInstance(this).enqueueVoiceUpload(uploadAttachment);
    }

    public final void hideInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * The grid shows only while imageCount is above 0. Sending is enabled when the trimmed title
     * or content, the images or the attachments are non-empty; a title of only spaces with nothing
     * else leaves it grey and unclickable.
     */
    public final void updateSendButton() {
        if (imageCount == 0) {
            imageGridView.setVisibility(View.GONE);
        } else {
            imageGridView.setVisibility(View.VISIBLE);
        }
        if (titleEdit.getText().toString().trim().length() <= 0 && contentEdit.getText().toString().trim().length() <= 0 && imageCount <= 0 && attachmentList.size() <= 0) {
            sendView.setTextColor(getResources().getColor(R.color.gray_999999));
            sendView.setClickable(false);
        } else {
            sendView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            sendView.setClickable(true);
        }
    }

    /**
     * Restores a new topic's draft. Title and content get the cursor at their end. Saved image
     * paths are split on ';' and kept only when the file still exists, so imageCount counts the
     * survivors. Saved attachments are parsed from JSON and merged.
     */
    public final void loadDraft() {
        if (group != null) {
            group.getId();
        }

        TopicHistory history = topicHistory;
        if (history == null) {
            return;
        }
        String title = history.getTitle();
        String content = topicHistory.getContent();
        String selectImg = topicHistory.getSelectImg();

        if (title.length() > 0) {
            titleEdit.setText(title);
            titleEdit.setSelection(StringUtils3.isEmpty(titleEdit.getText().toString()) ? 0 : titleEdit.getText().toString().length());
        }

        if (content.length() > 0) {
            contentEdit.setText(content);
            contentEdit.setSelection(StringUtils3.isEmpty(contentEdit.getText().toString()) ? 0 : contentEdit.getText().toString().length());
        }

        if (selectImg.length() > 0) {
            String[] selectImgs = selectImg.split(";");
            int len = selectImgs.length;
            int count = 0;
            // For example, "a;b;c" where b has been deleted gives two items and imageCount 2.
            for (int i = 0; i < len; i++) {
                AlbumItem item = new AlbumItem();
                item.setMediaPath(selectImgs[i]);
                if (new File(selectImgs[i]).exists()) {
                    selectedImages.add(item);
                    count++;
                }
            }
            imageCount = count;
            imageGridView.refresh();
        }

        String attachmentJson = topicHistory.getAttachments();
        if (!StringUtils3.isEmpty(attachmentJson)) {
            attachments = GsonHolder.gson().fromJson(attachmentJson, new TypeToken<ArrayList<Attachment>>() {
            }.getType());
            addAttachments(attachments);
        }
    }

    @Override
    public void onUploadStart() {
    }

    /**
     * When the failure JSON has data.errorCode -1 and a circleId, that group (target type 1) is
     * removed from the user's recent forward targets. Parse errors are printed and ignored.
     */
    public final void removeForwardHistory(final String json) {
        try {
            if (json != null && !StringUtils3.isEmpty(json)) {
                JSONObject o = new JSONObject(json).optJSONObject("data");
                if (o != null && o.optInt("errorCode") == -1) {
                    String circleId = o.optString("circleId");
                    if (!StringUtils3.isEmpty(circleId)) {
                        ForwardHistory history = new ForwardHistory();
                        history.setId(circleId);
                        history.setTargetType(1);
                        history.setUserId(AccountManager.getInstance().getAccount().getUid());
                        new ForwardHistoryHelper().removeHistory(getApplicationContext(), AccountManager.getInstance().getAccount(), history);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the editors from the existing topic. Server images become items marked isFromServer,
     * with the full URL in mediaUrl and the small image in mediaPath, which the grid adapter looks
     * up in the image cache.
     */
    public final void loadEditTopic() {
        String title = topic.getTitle();

        if (topic.getTopicBody() != null) {
            String content = topic.getTopicBody().getText_content();
            if (!StringUtils3.isEmpty(content)) {
                contentEdit.setText(content);
                contentEdit.setSelection(StringUtils3.isEmpty(contentEdit.getText().toString()) ? 0 : contentEdit.getText().toString().length());
            }
        }

        if (!StringUtils3.isEmpty(title)) {
            titleEdit.setText(title);
            titleEdit.setSelection(StringUtils3.isEmpty(titleEdit.getText().toString()) ? 0 : titleEdit.getText().toString().length());
        }

        List<TopicImage> images = topic.getTopicBody().getImg_data();
        if (images != null && !images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                AlbumItem item = new AlbumItem();
                TopicImage image = images.get(i);
                item.setMediaUrl(image.getImgUrl());
                item.setMediaPath(image.getLitimg());
                item.setFromServer(true);
                selectedImages.add(item);
            }

            imageCount = images.size();
            imageGridView.refresh();
        }

        List<Attachment> attachments = topic.getTopicBody().getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            addAttachments(attachments);
        }
    }

    /**
     * Drops the recording: removes the fragment, resets the voice flags, releases the recorder
     * instance and returns to the text panel.
     */
    @Override
    public void onRecordDeleted() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        isVoiceMode = false;
        isRecordDone = false;
        uploadingText.setVisibility(View.GONE);
        AudioRecordManager.releaseInstance();
        voiceTagView.setVisibility(View.GONE);
        showTextPanel();
        voiceFragment = null;
    }

    /**
     * Opens the live page only after the real-name check reports success.
     */
    public final void openLiveWithCertify() {
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openLive();
            }
        });
    }

    /**
     * Course-type groups get the course layout without the exam item. The manager flag follows the
     * add-member permission, as the group callbacks do.
     */
    public final void initOperationFragment() {
        operationFragment = new TopicOperationFragment();
        operationFragment.setItemClickListener(new OperationListener());
        if (group != null) {
            operationFragment.setShowExam(!isSpecialGroup(group));
            operationFragment.setCourseGroup(isSpecialGroup(group));
            if (group.getGroupAuth() != null) {
                operationFragment.setManager(group.getGroupAuth().getAddMem() == 1);
            }
        }
    }

    /**
     * Turns off draft saving through canSaveDraft and asks for the overlay permission. A denial
     * re-runs the voice toggle, and the settings round trip returns under
     * REQUEST_OVERLAY_PERMISSION.
     */
    public final void requestOverlayPermission() {
        canSaveDraft = false;
        PermissionHelper.requestPermissionFromActivity(this, "android.permission.SYSTEM_ALERT_WINDOW", getString(R.string.permission_system_alert_window_rationale_record), REQUEST_OVERLAY_PERMISSION, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
            }

            @Override
            public void onPermissionDenied(String permission) {
                toggleVoicePanel();
            }
        });
    }

    /**
     * Creates the loader manager, note holder and album file cache. onCreate calls this before
     * readArguments, which needs them.
     */
    public final void initManagers() {
        loaderManager = getSupportLoaderManager();
        noteAttachHelper = new NoteAttachmentHolder(this);
        fileCache = new AlbumBucketLoader(getApplicationContext());
    }

    /**
     * Offers PC upload or a local file. The chosen label is compared with the option strings to
     * pick the action.
     */
    public final void openAttachmentMenu() {
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(this, buildPickerOptions());
        bottomOptionsWindow.showAtBottom(titleView);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String item) {
                if (StringUtils3.isEqual(item, getResources().getString(R.string.pupop_window_local_file))) {
                    openLocalFilePicker();
                } else if (StringUtils3.isEqual(item, getResources().getString(R.string.pc_file))) {
                    openWebBrowser();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reads the args bundle, finishing at once when it is missing. FROM_GROUP_ID builds a bare
     * group from its ids and writes it back into args. FROM_TOPIC_DETAIL forces edit mode and
     * defers initData until the body loader finishes. The other flows fill the screen here.
     */
    public final void readArguments() {
        args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            return;
        }

        group = (Group) args.getParcelable("groupInfo");
        topic = (Topic) args.getParcelable("topic");
        topicFolder = (TopicFolder) args.getParcelable("folder");
        courseGroupClassItem = (CourseGroupClassItem) args.getParcelable("courseGroupClassInfo");
        isNewTopic = topic == null;
        fromType = args.getInt("from");
        String topicId;
        if (fromType == FROM_GROUP_ID) {
            String gid = args.getString("groupId");
            String gbid = args.getString("groupBBSId");

            group = new Group();
            group.setId(gid);
            group.setBbsid(gbid);
            args.putParcelable("groupInfo", group);
            topicId = null;
        } else if (fromType == FROM_TOPIC_DETAIL) {
            isNewTopic = false;
            topicId = args.getString("topicId");
            uuidArg = args.getString("uuid");
        } else {
            topicId = null;
        }

        topicDao = TopicHistoryDao.getInstance(this);
        initViews(topicId, uuidArg);
        if (fromType != FROM_TOPIC_DETAIL) {
            if (topic != null) {
                // A draft is looked up only for a passed-in topic, keyed by user, group ids and
                // the topic's uuid.
                topicHistory = topicDao.getTopic(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid(), topic.getUuid());
            }

            initData();
            updateSendButton();
            updateSourceText();
            // What a forward hands the new topic (a course's group: ForwardCourseActivity) goes in as its attachments.
            ForwardParams forwardParams = args.getParcelable("forwardParams");
            if (forwardParams != null && forwardParams.getAttachmentList() != null) {
                addAttachments(new ArrayList<>(forwardParams.getAttachmentList()));
            }
        }

        // 禁止回复粘贴
        if (group != null) {
            // The group's paste-prohibition setting is passed on to the content editor in every
            // flow.
            int prohibitTopicPasting = group.getProhibitTopicPasting();
            if (contentEdit != null) {
                contentEdit.setProhibitReplyPasting(prohibitTopicPasting);
            }
        }
    }

    /**
     * Builds the exam URL from the user's puid and the group id. Results return under
     * REQUEST_TEST_PAPER.
     */
    public final void openExamination() {
        WebViewerParams webParams = new WebViewerParams();
        String url = String.format(DomainConfig.MOBILE_LEARN_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                AccountManager.getInstance().getAccount().getPuid(), group.getId());

        webParams.setUrl(url);
        webParams.setUseClientTool(1);
        webParams.setPostFields(buildPostFields());
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webParams);

        startActivityForResult(intent, REQUEST_TEST_PAPER);
    }

    /**
     * Source 1 relabels the send button and title. The group title styling is applied afterwards.
     */
    public final void updateSourceText() {
        if (args.getInt("source", 0) == 1) {
            sendView.setText(R.string.submit);
            titleView.setText(R.string.create_new_topic_qikan);
        }
        updateTitleView();
    }

    /**
     * Picks chats, topics or folders to forward. Results arrive through chatGroupCallback.
     */
    public final void openChatGroupPicker() {
        GroupSelector.getInstance().setSelectorCallback(chatGroupCallback);
        GroupSelector.launchSingleChoice(this);
    }

    /**
     * Rebuilds the published topic from the server result and the editor contents for sharing to
     * chat. If the uid is not numeric, both the creator id and name stay unset because they share
     * one try block.
     */
    public Topic buildTopicFromResult(TopicEditResult editResult) {
        Topic topic = new Topic();
        topic.setId(editResult.getTopicId());
        topic.setShareUrl(editResult.getShareUrl());
        topic.setContent_imgs(editResult.getImg_data());
        topic.setCreate_time(editResult.getCreate_time());
        topic.setCreaterFacility(editResult.getCreaterFacility());
        topic.setPhoto(editResult.getPhoto());
        topic.setTitle(titleEdit.getText().toString());
        topic.setContent(contentEdit.getText().toString());
        topic.setAttachment(attachmentList);
        try {
            topic.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
            topic.setCreaterName(AccountManager.getInstance().getAccount().getName());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        topic.setGroup(group);

        return topic;
    }

    /**
     * Destroys the loader as soon as it finishes, so the same result is not delivered again, then
     * hands it to handleLoaderResult.
     */
    public class AttachmentLiveLoaderCallBack implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager.destroyLoader(loader.getId());
            handleLoaderResult(loader.getId(), data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            return new DataLoader(CreateTopicActivity.this, args);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Retries the topic body load with the ids captured when the listener was created.
     */
    @NBSInstrumented
    public class ViewReloadClickListener implements View.OnClickListener {
        public String topicId;
        public String uuid;

        public ViewReloadClickListener(String topicid, String uuid) {
            this.topicId = topicid;
            this.uuid = uuid;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.getId() == R.id.viewReload) {
                loadTopicBody(topicId, uuid);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * A result of 1 turns the body into topic and runs the edit setup (initData, labels, send
     * button). Any other result shows the reload view wired to a retry with the same ids, plus a
     * toast.
     */
    public class TopicBodyLoaderCallBack implements LoaderManager.LoaderCallbacks<TData<TopicBody>> {
        public String topicId;
        public String uuid;

        public TopicBodyLoaderCallBack(String topicId, String uuid) {
            this.topicId = topicId;
            this.uuid = uuid;
        }

        @Override
        public void onLoadFinished(Loader<TData<TopicBody>> loader, TData<TopicBody> data) {
            loaderManager.destroyLoader(LOADER_TOPIC_BODY);
            loadingViewPage.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                TopicBody body = data.getData();
                Topic topic = new Topic();
                copyBodyToTopic(body, topic);
                CreateTopicActivity.this.topic = topic;
                initData();
                updateSourceText();
                updateSendButton();
            } else {
                loadingViewPage.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        loadTopicBody(topicId, uuid);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                String errorMsg = data.getErrorMsg();
                String msg = StringUtils3.isEmpty(errorMsg) ? "话题正文加载失败了" : errorMsg;
                CxToast.makeText(CreateTopicActivity.this, msg).show();
            }
        }

        @Override
        public Loader<TData<TopicBody>> onCreateLoader(int id, Bundle args) {
            // Only LOADER_TOPIC_BODY gets a loader, which parses into TopicBody.
            if (id == LOADER_TOPIC_BODY) {
                return new DepDataLoader<>(CreateTopicActivity.this, args, TopicBody.class);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TData<TopicBody>> loader) {
        }
    }

    /**
     * Runs the action for the operation item clicked, chosen by the item's string resource id, and
     * only while the fragment is attached. A few ids have no action here.
     */
    public class OperationListener extends NoOpChatListener {

        @Override
        public void onPageSelected(int resId) {
            if (operationFragment != null && operationFragment.isAdded()) {
                if (newPictureView.getVisibility() == View.VISIBLE) {
                    newPictureView.setVisibility(View.GONE);
                }
                if (resId == R.string.attach_video) {
                    VideoUploadHelper.openVideoSelector(CreateTopicActivity.this);
                    return;
                }
                if (resId == R.string.attach_take_pic) {
                    // The camera is refused once the grid holds maxImageCount images.
                    if (imageCount >= maxImageCount) {
                        String msg = String.format(getString(R.string.choose_pic_max_count), Integer.valueOf(maxImageCount));
                        CxToast.makeText(CreateTopicActivity.this, msg).show();
                        return;
                    }
                    openCamera();
                } else if (resId == R.string.attach_picture) {
                    openAlbumPicker();
                } else if (resId == R.string.attach_note) {
                    openNoteList();
                } else if (resId == R.string.attach_vote) {
                    // 不处理
                } else if (resId == R.string.attach_my) {
                    openCloudResourceSelector();
                } else if (resId == R.string.attach_qa) {
                    openQa();
                } else if (resId == R.string.attach_topic) {
                    // 不处理
                } else if (resId == R.string.attach_live) {
                    openLiveWithCertify();
                } else if (resId == R.string.attach_sign_in) {
                    openSignIn();
                } else if (resId == R.string.attach_preemptive_answer || resId == R.string.attach_sel_person) {
                    // 不处理
                } else if (resId == R.string.attach_red_packet) {
                    openRedPacket();
                } else if (resId == R.string.attach_grouplist) {
                    openChatGroupPicker();
                } else if (resId == R.string.attach_wechat) {
                    openMyChatGroups();
                } else if (resId == R.string.attach_yun_pan) {
                    openDalneTia();
                } else if (resId == R.string.attach_remind) {
                    // 不处理
                } else if (resId == R.string.attach_voice) {
                    onVoiceClick();
                } else if (resId == R.string.attach_examination) {
                    openExamination();
                } else if (resId == R.string.attach_local_file) {
                    openAttachmentMenu();
                } else if (resId == R.string.attach_linker) {
                    openNoteLinker();
                } else if (resId == R.string.attach_location) {
                    openLocationMap();
                }
            }
        }
    }

    /**
     * Feeds the image grid from selectedImages, reusing item views through a holder stored in the
     * view tag.
     */
    public class TopicImageAdapter implements TopicGridView.ItemAdapter {
        public Context context;
        public LayoutInflater inflater;

        public TopicImageAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getItemView(View convertView, final int position) {
            ImageViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ImageViewHolder();
                v = inflater.inflate(R.layout.item_topic_select_img_grid, null);
                holder.image = (ImageView) v.findViewById(R.id.item_grid_image);
                holder.deleteButton = v.findViewById(R.id.ivDelete);
                v.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
                v = convertView;
            }

            // The delete listener is rebound on each bind so that it captures the position
            // currently shown.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    removeImageAt(position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            AlbumItem item = selectedImages.get(position);
            String displayPath;
            if (item.isFromServer()) {
                displayPath = CacheFileUtil.getImagePath(item.getMediaPath());
                if (!StringUtils3.isEmpty(displayPath)) {
                    displayPath = !new File(displayPath).exists() ? item.getMediaPath() : "file://" + displayPath;
                }
            } else {
                // Local images use the thumbnail when it exists, otherwise the media path. An
                // existing file is loaded by its path, and anything else is treated as a URI
                // string, as picker content URIs are.
                String thumbPath = item.getThumbPath();
                if (StringUtils3.isEmpty(thumbPath)) {
                    thumbPath = item.getMediaPath();
                } else if (!new File(thumbPath).exists()) {
                    thumbPath = item.getMediaPath();
                }
                if (!StringUtils3.isEmpty(thumbPath)) {
                    File file = new File(thumbPath);
                    if (file.exists()) {
                        displayPath = file.getPath();
                    } else {
                        Uri uri = Uri.parse(thumbPath);
                        if (uri != null) {
                            displayPath = uri.toString();
                        } else {
                            displayPath = "";
                        }
                    }
                } else {
                    displayPath = "";
                }
            }
            ImageLoader2.loadImage(context, displayPath, holder.image);
            holder.image.setBackgroundResource(R.drawable.ic_topic_image_border);

            return v;
        }

        /**
         * Removes the image and decrements the shared counter to keep it in step, then redraws the
         * grid.
         */
        public final void removeImageAt(int position) {
            selectedImages.remove(position);
            imageCount--;
            imageGridView.refresh();
        }

        @Override
        public int getCount() {
            return selectedImages.size();
        }

        public class ImageViewHolder {
            public ImageView image;
            public View deleteButton;
        }
    }

    /**
     * Watches one editor, chosen by editTextType. It keeps the send button, length limits and
     * draft in step with typing.
     */
    public class TopicTextWatcher implements TextWatcher {
        public int lastLength = 0;
        public int editTextType; // 0--标题，1--内容

        public TopicTextWatcher(int editTextType) {
            this.editTextType = editTextType;
        }

        /**
         * Counts characters 1 to 126 as half a unit and any other as one, then rounds. For
         * example, "ab" followed by one CJK character gives 0.5 + 0.5 + 1 = 2, and "abc" gives
         * 1.5, which rounds to 2.
         */
        public final int countWeightedChars(CharSequence string) {
            double weight = 0.0;
            for (int i = 0; i < string.length(); i++) {
                char ch = string.charAt(i);
                if (ch > 0 && ch < 0x7f) {
                    weight += 0.5;
                } else {
                    weight += 1.0;
                }
            }
            return (int) Math.round(weight);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int newLength = s.toString().trim().length();
            // The send button is refreshed only when the trimmed length crosses zero, since only
            // then can its state change.
            if (lastLength == 0 && newLength > 0 || lastLength > 0 && newLength == 0) {
                updateSendButton();
            }
            if (editTextType == 1) {
                // Content above 20000 trimmed characters is cut to its first 20000 characters.
                // setText fires this watcher again, so the draft is saved from the cut text.
                if (newLength > 20000) {
                    CharSequence sb = s.subSequence(0, 20000);
                    contentEdit.setText(sb);
                    CxToast.makeText(CreateTopicActivity.this, "话题内容不能超过2万字哦").show();
                }
            } else if (editTextType == 0 && newLength > 200) {
                CxToast.makeText(CreateTopicActivity.this, "话题标题不能超过200字哦").show();
                return;
            }
            // 存到草稿箱
            saveHistory();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the trimmed length before the edit, so afterTextChanged can see a crossing
            // of zero.
            lastLength = s.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
