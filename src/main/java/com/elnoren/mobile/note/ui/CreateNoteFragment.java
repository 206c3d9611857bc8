/*
 * Fragment for editing a new or existing note. It holds a title field, a ContentView body of text
 * and images, an attachment list kept by NoteAttachmentHolder, and a footer panel that hosts
 * either the attachment operations fragment or a voice recorder. onActivityCreated decides which
 * note to edit: a note passed by holder, a stored note, an active draft, a relation draft or a
 * fresh note. It then builds the views, starts a ten-second auto-save timer and binds the
 * attachments. Pickers started for a result come back through onActivityResult, keyed by request
 * code, and add attachments or images before initNoteList refreshes the layout and the publish
 * button. Saves go from saveNote(boolean), which copies title, body and attachments into the note,
 * to the four-argument saveNote, which writes to the draft or note store in a background job and
 * then uploads, returns a result or finishes.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.database.NoteImageDao;
import app.upload.FileTypeUtil;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.note.widget.SelectNoteGroupPopup;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.util.AlbumBucketLoader;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.gartetor.util.ImageLoader2;
import app.dalnetia.DalneTiaUrls;
import app.event4.PanelState;
import app.util4.CommonUtils2;
import org.greenrobot.eventbus.EventBus;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import androidx.annotation.RequiresApi;
import com.bumptech.glide.Glide;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.note.ContentItems;
import com.gartetor.util.StringUtils3;
import app.event2.PublishFlag;
import java.util.UUID;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import android.net.Uri;
import androidx.fragment.app.Fragment;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.util.BitmapUtils;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.ObjectSerializer;
import com.gartetor.to.TData;
import com.google.gson.JsonObject;
import app.event2.NewNoteInfo;
import app.net2.Resource2;
import java.util.TimerTask;
import java.util.function.Supplier;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.apache.http.message.BasicNameValuePair;
import android.os.Parcelable;
import android.view.animation.AnimationUtils;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.VideoConfig;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.ChatCoursePage;
import com.elnoren.mobile.chat.ui.CreateRedPacketFragment;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.PageType;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.gartetor.common.PreviewConfig;
import java.util.AbstractCollection;
import ui.bottomoptions.BottomOptionsWindow;
import org.json.JSONArray;
import android.content.Context;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import com.elnoren.library.app.MessageHost;
import attachment2.AttachmentParser;
import com.umeng.analytics.MobclickAgent;
import com.android.common.utils.CommonUtils;
import com.elnoren.files.Result;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.login.BindPhoneHelper;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import java.util.Iterator;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.record.manager.AudioRecordManager;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import app.event2.CidPayload;
import chat.StreamStartedEvent;
import org.greenrobot.eventbus.Subscribe;
import android.media.MediaPlayer;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMsgReply;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.study.account.LoginAction;
import app.content.GsonHolder;
import app.reminder.RemindHelper;
import task.TaskExecutor;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Implements the recorder, expression panel, cover guide, cursor and operation-panel listener
 * interfaces, so all of those components call back into this one instance. The host activity
 * routes the back press to onBackPressed, which always reports it as handled.
 */
@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler, View.OnClickListener, ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener, View.OnTouchListener, CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {
    /**
     * Request codes for startActivityForResult. onActivityResult matches most results on the
     * literal numbers rather than on these names, so changing a constant here does not reroute a
     * result unless the matching literal changes with it.
     */
    public static final int REQUEST_CODE_1 = 62226;
    public static final int REQUEST_CODE_2 = 62241;
    public static final int REQUEST_CODE_3 = 62242;
    public static final int REQUEST_CODE_4 = 888;
    public static final int REQUEST_CODE_5 = 62245;
    public static final int REQUEST_CODE_6 = 62246;
    public static final int REQUEST_CODE_7 = 62247;
    public static final int NOTE_REQUEST_CODE = 61222;
    public static final int REQUEST_CODE_RECORD = 65315;
    public static final int MAX_ATTACHMENT_REQUEST_CODE = 62272;
    public static final int REQUEST_CODE_8 = 65360;
    public static final int REQUEST_CODE_9 = 65361;
    public static int REQUEST_CODE_10 = 65331;
    public static final int REQUEST_CODE_11 = 65332;
    public static final int REQUEST_CODE_12 = 99999;


    /**
     * Cid of the note open in the editor, held statically. It is set once onActivityCreated has
     * resolved the note, and cleared in onDestroy and after a synced save completes.
     */
    public static String currentNoteCid = null;
    /**
     * Values for pendingAction. The code also writes 1 as a literal (save once the recording is
     * attached) and compares against 2 (leave through handleBackPressed once the recording is
     * attached).
     */
    public static final int NO_OPERATION = 0;
    public static final int OPERATION_TYPE_2 = 2;
    public static final int REQUEST_CODE_13 = 65317;
    public static final int REQUEST_CODE_14 = 65320;
    public static final int REQUEST_CODE_15 = 65319;
    public static final int REQUEST_CODE_16 = 65346;
    public static final int REQUEST_CODE_17 = 65348;
    public static final int REQUEST_CODE_18 = 40976;
    public static final int REQUEST_CODE_19 = 65321;
    /**
     * Tags under which the operation fragment and the voice recorder are added to the footer
     * container. findFragmentByTag on these tags decides whether to add, show, hide or remove each
     * one.
     */
    public static String operationTag = "operation";
    public static String voiceTag = "voice";
    public static int extraRequestCode = 65335;
    /**
     * Null until onActivityCreated. The voice upload queue actually used is attachmentUploader.
     */
    public VoiceUploadManager voiceManager;
    /**
     * The note being edited. It is replaced during onActivityCreated, and by saveNote(boolean)
     * when an emptied existing note that was saved earlier is restored from originalNote.
     */
    public Note note;
    public ImageView keyboardIcon;
    public ImageView moreIcon;
    /**
     * True when onActivityCreated found the cid in the note store or as an active draft. It is
     * false for a fresh note. It selects the back-press comparisons, the edit status on save, the
     * mark sent by submitNote and the default auth in buildNoteInfo.
     */
    public boolean hasOriginalNote = false;
    /**
     * Store for saved notes. saveNote writes it only when hasOriginalNote2 (sync) is set, and
     * shareNote reads the saved status from it.
     */
    public SqliteNoteDao noteDao;
    /**
     * Notebook store. The folder list in refreshNoteBooks and the lookup in updateTitle both read
     * it.
     */
    public NoteBookDao attachmentDao;
    public View guideView;
    public FileRelationDao noteCacheDao;
    public String resourcesId;
    public NoteImageDao dao;
    public ViewGroup footerPanel;
    /**
     * Reader position from the arguments. When present, a new note opens with the cursor at the
     * start, and the position is returned with the result when needReturnData is set.
     */
    public PageMark pageMark;
    public TextView editHintView;
    public AttachmentViewLayout attachmentLayout;
    public CBook cBook;
    public TextView titleView2;
    public View toolbarView;
    public TextView notebookTitleView;
    public NoteOperationFragment operationFragment;
    /**
     * Endpoint that submitNote posts to. It comes from the "noteSyncUrl" argument.
     */
    public String noteSyncUrl;
    public ViewGroup bodyLayout;
    /**
     * Holds the note's attachments and drives attachmentLayout. It is created in
     * onActivityCreated, so every add* helper and initNoteList requires that method to have run.
     */
    public NoteAttachmentHolder attachmentManager;
    public String title;
    public ViewGroup bottomLayout;
    public int resourcesType;
    public ImageView addImageView;
    /**
     * Height of the fragment's root view, updated by onLayoutChange. updateContentLayout subtracts
     * the bars from it to size the body.
     */
    public int viewHeight = 0;
    public String otherExtra;
    public ImageView cloudSyncView;
    /**
     * Popup that offers the newest gallery picture for quick insertion. It is created in
     * onActivityCreated before setupViews installs its select listener.
     */
    public RecentImagePopup chatHelper;
    /**
     * Random tag for this editor's recording session. toggleRecording compares it with the
     * recorder's source tag, and onDestroy and onRecordDeleted release the recorder only when it
     * carries this tag.
     */
    public String recordSessionId;
    public ImageView albumIcon;
    /**
     * Gallery loader, recreated in onResume and released and nulled in onPause. showMediaPopup is
     * therefore only reachable while the fragment is resumed.
     */
    public AlbumBucketLoader mediaPicker;
    public ImageView attachIcon;
    /**
     * The "recent_picture" preferences, which store the time of the last gallery item offered by
     * showMediaPopup.
     */
    public SharedPreferences preferences;
    public ImageView attachView;
    public TextView backView;
    /**
     * Folder the note is filed in. Null stands for the root folder, both for an argument whose cid
     * is "-1" or empty and for a pick whose cid is "-1".
     */
    public NoteBook noteBook;
    /**
     * Built lazily by showNoteBookPopup and set back to null when the popup is dismissed, so each
     * opening builds a fresh picker.
     */
    public SelectNoteGroupPopup notebookPicker;
    public ScrollView scrollView;
    public PopupWindow sharePopup;
    public NBSTraceUnit traceUnit;
    public PopupWindow notebookPopup;
    public PopupWindow menuPopup;
    /**
     * Clone of the loaded note, taken before any edit. Back presses and auto-saves compare title,
     * body and attachment string against it to decide whether anything changed.
     */
    public Note originalNote;
    /**
     * Draft store. An active draft for a cid takes precedence over the stored note when the editor
     * opens, and back presses and discards delete or replace drafts here.
     */
    public NoteDraftDao noteDao2;
    /**
     * Created by scheduleAutoSave. It is cancelled by setSyncAndSave, by a synced save and in
     * onDestroy.
     */
    public Timer autoSaveTimer;
    public ImageView recordIcon;
    public TextView saveHintView;
    public AlbumItem currentAlbumItem;
    public View coverView;
    public TextView titleView;
    public TextView collapseView;
    public TextView wordCountView;
    public ContentView contentView;
    public String draftText = "";
    public EditText editText;
    public boolean hasVoiceRecord;
    public TextView countView;
    public View panelSpacer;
    public View recordContainer;
    public TextView footerHint;
    /**
     * Save or discard popup shown on back press when a voice recording exists and isModified is
     * set. It is built once and reused.
     */
    public CreateNoteMenuPopup attachPopup;
    /**
     * Undo or save-draft popup shown on back press for a changed existing note. It is built once,
     * with its labels and listener, and then reused.
     */
    public CreateNoteMenuPopup draftConfirmDialog;
    public PopupWindow popupWindow;
    public View popupView;
    public TextView leftButtonView;
    /**
     * Last photo file from the camera result. It is kept across recreation through the
     * "mTakePhoto" state entry.
     */
    public File tempFile;
    public TextView rightButtonView;
    public String contentText;
    public boolean isScrolling;
    public boolean isDeleting;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;

    /**
     * Replaced in setupViews by the title_maxLen integer resource.
     */
    public int maxImageCount = 32;
    public RecordVoiceFragment voiceFragment;
    public View anchorView;
    public View emptyView;
    public boolean hasModified = false;
    /**
     * Edit-mode flag despite its name. setEditMode and setEditModeWithCursor write it together
     * with isEditMode, and the "editMode" argument seeds it before the views exist. Tap handlers
     * read it to decide between entering edit mode and acting directly.
     */
    public boolean autoSave = true;
    public int countOfNotes = 32;
    /**
     * Handler bound to the thread that constructs the fragment. The auto-save timer and the
     * background upload work post through it, so their follow-up runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * From the "canChangeFolder" argument. When false, refreshNoteBooks does nothing and
     * updateFolderInfo hides the notebook label.
     */
    public boolean canChangeFolder = true;
    public String draftTextDefault = "";
    public boolean isResetView = false;
    /**
     * Footer panel state. hidePanel writes PANEL_NONE (0) and showPanel writes 2. No other value
     * is assigned, and the code compares against both as literals.
     */
    public int panelState = PANEL_NONE;
    public Handler delayHandler = new Handler();
    /**
     * Target of scrollToBlock, read from the "editPos" argument with a default of -1. -2 means the
     * end of the title field. Any other value is a body item index, and -1 or the last index also
     * scrolls to the bottom.
     */
    public int editPos = 0;
    public boolean isReadOnly = false;
    /**
     * Set in onStopped once the recorder stops with a recording not yet attached. Starting,
     * attaching or deleting a recording clears it. It chooses the message in showDiscardDialog2
     * and keeps the footer hint visible.
     */
    public boolean hasPendingMedia = false;
    public boolean isSubmitting = false;

    /**
     * Action deferred until a running recording turns into an attachment: 1 saves and 2 leaves
     * through handleBackPressed. onAttachmentReady runs the action and resets it to 0. While it is
     * 2, that method does not queue the voice upload.
     */
    public int pendingAction = NO_OPERATION;
    public long modifiedTime = 0L;
    public String actionText = "";
    /**
     * Ids of the red-packet attachments added in this session. The 65346 result branch appends one
     * per returned attachment.
     */
    public List<String> attachmentIds = new ArrayList<>();
    /**
     * Pictures from the "pictureList" argument. onResume inserts them into the body and clears the
     * list, so later resumes do not insert them again.
     */
    public ArrayList<ForwardPictureInfo> forwardPictures = null;
    public boolean isActive = true;
    /**
     * Where focus returns when the panel closes. If isCursorActive is true, it returns to the
     * title at cursorPosition. Otherwise it returns to the body item recorded in ContentView's
     * focusPosition and cursorPosition.
     */
    public boolean isCursorActive = false;
    public int cursorPosition = 0;
    public boolean isWaitingUpload = false;
    public boolean isInit = true;
    public int cursorIndex = 0;
    public int loadType = 0;
    public boolean isAutoSaveEnabled = true;
    public boolean isEditing = false;
    // Shares the note to the chosen group and closes the editor
    public GroupSelector.GroupSelectorCallback groupShareCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroup) {
            Group group = selectedGroup.get(0);
            NoteNavigator.createTopic(CreateNoteFragment.getHostActivity7(CreateNoteFragment.this), CreateNoteFragment.this, group);
            // Status 5 is written before finishing. onActivityCreated gives every opened note the
            // same status, and syncReminders skips notes still in it.
            CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
            CreateNoteFragment.getHostActivity9(CreateNoteFragment.this).finish();
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder,
                List<Group> otherGroup) {
            if (selectedGroup != null && selectedGroup.size() > 0) {
                Group group = selectedGroup.get(0);
                NoteNavigator.createTopic(CreateNoteFragment.getHostActivity10(CreateNoteFragment.this), CreateNoteFragment.this, group);
                CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
                CreateNoteFragment.getHostActivity14(CreateNoteFragment.this).finish();
            }
        }
    };
    // Adds the chosen groups, folders and topics to the note as attachments
    public GroupSelector.GroupSelectorCallback groupAttachCallback = groupAttachCallback(() -> attachmentManager, this::initNoteList);

    /** The same for any editor: the attachments go to holder's list, then added runs (the HTML editor's page takes them). */
    public static GroupSelector.GroupSelectorCallback groupAttachCallback(Supplier<NoteAttachmentHolder> holder, Runnable added) {
        return new GroupSelector.GroupSelectorCallback() {
            @Override
            public void onGroupsSelected(List<Group> selectedGroup) {
                addGroupAttachments(holder.get(), selectedGroup);
                added.run();
            }

            @Override
            public void onSelectionComplete(List<Group> selectedGroup, List<Topic> selectedTopic, List<TopicFolder> selectedFolder,
                    List<Group> otherGroup) {
                // Groups, folders and topics are each attached independently. After each kind, added
                // runs (the note rebuilds its list so the new attachments appear).
                if (selectedGroup != null && selectedGroup.size() > 0) {
                    addGroupAttachments(holder.get(), selectedGroup);
                    added.run();
                }
                if (selectedFolder != null && selectedFolder.size() > 0) {
                    // Folders are matched to groups through otherGroup. When that list is null the
                    // method returns at once, so the selected topics are not attached either.
                    if (otherGroup == null) {
                        return;
                    }
                    addTopicFolderAttachments(holder.get(), selectedFolder, otherGroup);
                    added.run();
                }
                if (selectedTopic != null && selectedTopic.size() > 0) {
                    addTopicAttachments(holder.get(), selectedTopic);
                    added.run();
                }
            }
        };
    }
    /**
     * Callbacks from ContentView items. Most handlers first clear the title-focus tracking
     * (isCursorActive false, position 0) so that a later panel close restores focus in the body
     * rather than in the title.
     */
    public DynamicNoteListener noteImageListener = new DynamicNoteListener() {
        // Builds one AlbumItem for each body image and opens the gallery. The start index is
        // position when it is zero or more; otherwise it is the image whose local path matches
        // noteImage, or whose URL matches when noteImage has no local path. For example, position
        // -1 with a match on the third image starts at index 2.
        public void previewImage(int position, NoteImage noteImage) {
            if (noteImage == null) {
                return;
            }
            List noteImages = CreateNoteFragment.getContentView(CreateNoteFragment.this).getContentItems().getNoteImages();
            ArrayList list = new ArrayList<>();
            int selectedIndex = 0;
            for (int index = 0; index < noteImages.size(); index++) {
                TopicImage image = (NoteImage) noteImages.get(index);
                // Each image's stored position is renumbered to its current order every time a
                // preview opens.
                image.setPosition(index);
                String localPath = noteImage.getLocalPath();
                String localPath2 = image.getLocalPath();
                if (!TextUtils.isEmpty(localPath)) {
                    if (!TextUtils.isEmpty(localPath2) && localPath.equals(localPath2)) {
                        selectedIndex = index;
                    }
                } else {
                    String url = noteImage.getImgUrl();
                    String url2 = image.getImgUrl();
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url2) && url.equals(url2)) {
                        selectedIndex = index;
                    }
                }
                AlbumItem item = new AlbumItem();
                item.setMediaUrl(image.getImgUrl());
                File file;
                if (!TextUtils.isEmpty(localPath2)) {
                    file = new File(localPath2);
                } else {
                    file = null;
                }
                // A missing local copy falls back to the server image
                if (file == null || !file.exists()) {
                    image.setLocalPath(null);
                }
                // The media path comes from the local path, which may have just been cleared.
                // Items with no readable local file are therefore flagged as server images and
                // shown from their URL.
                item.setMediaPath(image.getLocalPath());
                if (TextUtils.isEmpty(image.getLocalPath())) {
                    item.setFromServer(true);
                }
                item.setUploadOriginal(image.isUploadOriginal());
                list.add(item);
            }
            int startPosition = position < 0 ? selectedIndex : position;
            Intent intent = new Intent();
            intent.setClass(CreateNoteFragment.getHostActivity12(CreateNoteFragment.this), AlbumGalleryActivity.class);
            // Every item is marked editable and replaceable, with options shown, before the list
            // goes into the intent.
            CreateNoteFragment.this.configurePreviews(list);
            intent.putExtra("selectedBmp", list);
            intent.putExtra("position", startPosition);
            intent.putExtra("previewMode", 1);
            // The result returns under REQUEST_CODE_RECORD (65315). onActivityResult hands the
            // edited list to ContentView.syncImagesWithAlbum and returns, so the images are not
            // inserted a second time.
            CreateNoteFragment.this.startActivityForResult(intent, REQUEST_CODE_RECORD);
        }

        @Override
        public void onItemSelected(final int position) {
            CreateNoteFragment.setCursorActive(CreateNoteFragment.this, false);
            CreateNoteFragment.setCursorPosition(CreateNoteFragment.this, 0);
            if (CreateNoteFragment.accessAutoSave(CreateNoteFragment.this)) {
                new CustomerDialog(CreateNoteFragment.getHostActivity11(CreateNoteFragment.this))
                        .addMessage("删除图片后将无法恢复！\n确认删除？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CreateNoteFragment.getContentView(CreateNoteFragment.this).deleteItem(position);
                            }
                        }).show();
            }
        }

        @Override
        public void onImageClick(NoteImage image, int position) {
            CreateNoteFragment.setCursorActive(CreateNoteFragment.this, false);
            CreateNoteFragment.setCursorPosition(CreateNoteFragment.this, 0);
            if (!CreateNoteFragment.accessAutoSave(CreateNoteFragment.this)) {
                CreateNoteFragment.callSetEditMode2(CreateNoteFragment.this, true);
            }
            CreateNoteFragment.getContentView(CreateNoteFragment.this).focusItem(position + 1, false);
        }

        @Override
        public void onTextClick(NoteText text, final int position) {
            CreateNoteFragment.setCursorActive(CreateNoteFragment.this, false);
            CreateNoteFragment.setCursorPosition(CreateNoteFragment.this, 0);
            if (!CreateNoteFragment.accessAutoSave(CreateNoteFragment.this)) {
                CreateNoteFragment.callSetEditMode2(CreateNoteFragment.this, true);
                CreateNoteFragment.getContentView(CreateNoteFragment.this).focusItem(position, true);
            } else {
                CreateNoteFragment.this.delayHandler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (!CreateNoteFragment.this.isKeyboardVisible()) {
                            CreateNoteFragment.getContentView(CreateNoteFragment.this).focusItem(position, false);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100L);
            }
        }

        @Override
        public void onRefresh() {
            CreateNoteFragment.this.restoreEditView();
        }

        @Override
        public void onImageLongPress(NoteImage image, int position) {
            previewImage(position / 2, image);
        }

        @Override
        public void onLoadMore() {
            CreateNoteFragment.callRefreshPublishState(CreateNoteFragment.this);
        }
    };
    /**
     * Receives the selection from the picker opened by openResourceSelector. A null or empty list
     * changes nothing. Otherwise the resources become attachments and the list is rebound.
     */
    public ResourceSelectionManager.ResourceSelectorCallback resourceCallback = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> listSelected) {
            if (listSelected != null && !listSelected.isEmpty()) {
                CreateNoteFragment.accessAddResources(CreateNoteFragment.this, listSelected);
                CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
            }
        }
    };
    // Receives the files picked from the cloud disk
    public MessageReceiver dalneTiaReceiver = new MessageReceiver() {
        @Override
        public void deliver(Activity activity, int requestCode, Bundle bundle) {
            // Only request code 14720 is handled. The file list arrives as a string under "value"
            // and is parsed for the current account. A null parse result adds nothing.
            if (requestCode == 14720 && bundle != null) {
                ArrayList<DalneTiaFile1> list = DalneTiaFileUtils.parseCloudFileList(bundle.getString("value"),
                        AccountManager.getInstance().getAccount());
                if (list != null) {
                    CreateNoteFragment.accessAddCloudFiles(CreateNoteFragment.this, list);
                    CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
                }
            }
        }
    };

    /**
     * Static accessors used by the anonymous inner classes. Each one reads, writes or forwards to
     * the member it names, and the setters return the value they stored.
     */
    public static TextView getNotebookTitleView(CreateNoteFragment fragment) {
        return fragment.notebookTitleView;
    }

    public static void callHandleSaveResult(CreateNoteFragment fragment, Object object) {
        fragment.handleSaveResult(object);
    }

    /**
     * All the numbered getHostActivity variants return the same activity field.
     */
    public static Activity getHostActivity(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity2(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static TextView getCollapseView(CreateNoteFragment fragment) {
        return fragment.collapseView;
    }

    public static Activity getHostActivity3(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static boolean isCursorActive(CreateNoteFragment fragment) {
        return fragment.isCursorActive;
    }

    public static boolean isSubmitting(CreateNoteFragment fragment) {
        return fragment.isSubmitting;
    }

    public static boolean setCursorActive(CreateNoteFragment fragment, boolean isCursorActive) {
        fragment.isCursorActive = isCursorActive;
        return isCursorActive;
    }

    public static TextView getFooterHint(CreateNoteFragment fragment) {
        return fragment.footerHint;
    }

    public static EditText getEditText(CreateNoteFragment fragment) {
        return fragment.editText;
    }

    public static void callOpenNoteDetail(CreateNoteFragment fragment) {
        fragment.openNoteDetail();
    }

    public static int getCursorPosition(CreateNoteFragment fragment) {
        return fragment.cursorPosition;
    }

    public static NoteInfo callBuildNoteInfo(CreateNoteFragment fragment, Note note) {
        return fragment.buildNoteInfo(note);
    }

    public static int setCursorPosition(CreateNoteFragment fragment, int cursorPosition) {
        fragment.cursorPosition = cursorPosition;
        return cursorPosition;
    }

    public static boolean hasOriginalNote(CreateNoteFragment fragment) {
        return fragment.hasOriginalNote;
    }

    public static Activity getHostActivity4(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity5(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static ContentView getContentView(CreateNoteFragment fragment) {
        return fragment.contentView;
    }

    public static void callReturnResult(CreateNoteFragment fragment, Note note) {
        fragment.returnResult(note);
    }

    public static void callSetEditMode2(CreateNoteFragment fragment, boolean editMode) {
        fragment.setEditMode(editMode);
    }

    public static void callFinishActivity(CreateNoteFragment fragment) {
        fragment.finishActivity();
    }

    // Turns picked files into album items, skipping anything that is neither picture nor video
    public static List convertToAlbumItems(boolean uploadOriginal, List list) {
        List albumItems = new ArrayList<>();
        // The unchecked cast expects every element to be a UriFile, which is what the file loader
        // in loadAlbumItems produces. The media type is stored as the enum ordinal and the path as
        // the URI string. toNoteImage later parses that string as a URI when no file exists at
        // that path.
        for (UriFile file : (List<UriFile>) list) {
            AlbumItem item;
            if (FileTypeUtil.isImageFile(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                item.setUploadOriginal(uploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else if (FileTypeUtil.isVideoFile(file)) {
                item = new AlbumItem();
                item.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                item.setUploadOriginal(uploadOriginal);
                item.setMediaPath(file.getUri().toString());
            } else {
                item = null;
            }
            if (item != null) {
                albumItems.add(item);
            }
        }
        return albumItems;
    }

    public static Handler getHandler(CreateNoteFragment fragment) {
        return fragment.handler;
    }

    public static SqliteNoteDao getNoteDao(CreateNoteFragment fragment) {
        return fragment.noteDao;
    }

    public static void callRefreshPublishState(CreateNoteFragment fragment) {
        fragment.refreshPublishState();
    }

    public static Activity getHostActivity6(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static SelectNoteGroupPopup setNotebookPicker(CreateNoteFragment fragment, SelectNoteGroupPopup notebookPicker) {
        fragment.notebookPicker = notebookPicker;
        return notebookPicker;
    }

    public static NoteBook getNoteBook(CreateNoteFragment fragment) {
        return fragment.noteBook;
    }

    public static Activity getHostActivity7(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity8(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity9(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static NoteBook setNoteBook(CreateNoteFragment fragment, NoteBook book) {
        fragment.noteBook = book;
        return book;
    }

    public static Activity getHostActivity10(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity13(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity14(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity15(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * Returns noteImageDao, the NoteImageDao instance that onActivityCreated sets.
     */
    public static NoteImageDao getNoteImageDao(CreateNoteFragment fragment) {
        return fragment.noteImageDao;
    }

    public static void callInitNoteList(CreateNoteFragment fragment) {
        fragment.initNoteList();
    }

    public static Activity getHostActivity16(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity17(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void callScrollToBlock(CreateNoteFragment fragment) {
        fragment.scrollToBlock();
    }

    public static String setActionText(CreateNoteFragment fragment, String actionText) {
        fragment.actionText = actionText;
        return actionText;
    }

    public static NoteOperationFragment getOperationFragment(CreateNoteFragment fragment) {
        return fragment.operationFragment;
    }

    public static Activity getHostActivity18(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static ViewGroup getFooterPanel(CreateNoteFragment fragment) {
        return fragment.footerPanel;
    }

    public static int getViewHeight(CreateNoteFragment fragment) {
        return fragment.viewHeight;
    }

    public static View getToolbarView(CreateNoteFragment fragment) {
        return fragment.toolbarView;
    }

    public static void callShowNoteBookPopup(CreateNoteFragment fragment, View view) {
        fragment.showNoteBookPopup(view);
    }

    public static Note getNote(CreateNoteFragment fragment) {
        return fragment.note;
    }

    public static TextView getTitleView2(CreateNoteFragment fragment) {
        return fragment.titleView2;
    }

    private static final int FOOTER_STATE_HIDDEN = 0;

    private static final int PANEL_NONE = 0;
    public ImageView modeToggleView;
    public ImageView closeView;
    public NoteDraftDao noteDraftDao;
    public NoteBookDao noteBookDao;
    /**
     * From the "isSaveDraft" argument. On a back press that reaches the final branch, true saves
     * the note as a draft with RESULT_OK, and false deletes the draft and leaves.
     */
    public boolean isModified;
    public View loadingView;
    public TextView titleDisplay;
    public TextView titleDropdown;
    public View menuButtons;
    public boolean hasEdited = false;
    /**
     * True while this editor has a voice recording in progress. toggleRecording and
     * onUploadStarted set it. Attaching, deleting, closing or failing a recording clears it, and
     * so does a permission pause. Many panel, camera, back-press and save branches switch on it.
     */
    public boolean hasContentChanged = false;
    /**
     * Start time of the last saveNote write. The auto-save timer skips a tick within 3 s of it.
     */
    public long lastModifiedTime = 0L;
    /**
     * True when the editor opened from an active draft. It keeps that draft on unchanged back
     * presses, and lets saveNote() assign a new cid if the draft has since disappeared.
     */
    public boolean isDraftSaved = false;

    public static ImageView getAttachView(CreateNoteFragment fragment) {
        return fragment.attachView;
    }

    /**
     * Returns attachmentDao, the field that holds the NoteBookDao instance.
     */
    public static NoteBookDao getNoteBookDao(CreateNoteFragment fragment) {
        return fragment.attachmentDao;
    }

    public static ImageView getAddImageView(CreateNoteFragment fragment) {
        return fragment.addImageView;
    }

    public static long getLastModifiedTime(CreateNoteFragment fragment) {
        return fragment.lastModifiedTime;
    }

    public static ImageView getAlbumIcon(CreateNoteFragment fragment) {
        return fragment.albumIcon;
    }

    public static void accessSaveNote(CreateNoteFragment fragment, boolean isAutoSave) {
        fragment.saveNote(isAutoSave);
    }

    public static ImageView getModeToggleView(CreateNoteFragment fragment) {
        return fragment.modeToggleView;
    }


    public static PopupWindow getNotebookPopup(CreateNoteFragment fragment) {
        return fragment.notebookPopup;
    }

    public static Activity getHostActivity1(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static boolean accessSetHasEdited(CreateNoteFragment fragment, boolean value) {
        fragment.hasEdited = value;
        return value;
    }


    public static View getMenuButtons(CreateNoteFragment fragment) {
        return fragment.menuButtons;
    }


    public static boolean accessIsDraftSaved(CreateNoteFragment fragment) {
        return fragment.isDraftSaved;
    }

    public static PageMark getPageMark(CreateNoteFragment fragment) {
        return fragment.pageMark;
    }

    public static Note getOriginalNote(CreateNoteFragment fragment) {
        return fragment.originalNote;
    }

    public static void accessSetEditMode(CreateNoteFragment fragment, boolean editMode, boolean curToStart) {
        fragment.setEditModeWithCursor(editMode, curToStart);
    }

    public static PopupWindow getPopupWindow(CreateNoteFragment fragment) {
        return fragment.popupWindow;
    }

    public static ViewGroup getBottomLayout(CreateNoteFragment fragment) {
        return fragment.bottomLayout;
    }




    public static void accessAddResources(CreateNoteFragment fragment, List list) {
        fragment.addResources(list);
    }


    public static void accessRefreshNoteBookTitle(CreateNoteFragment fragment) {
        fragment.updateFolderInfo();
    }

    public static boolean accessAutoSave(CreateNoteFragment fragment) {
        return fragment.autoSave;
    }

    public static void accessOpenWebViewer(CreateNoteFragment fragment) {
        fragment.openWebViewer();
    }

    public static Activity getHostActivity11(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static void accessOnImagesSelected(CreateNoteFragment fragment, boolean hasContent, List list, boolean isRecent, String text) {
        fragment.loadAlbumImages(hasContent, list, isRecent, text);
    }

    public static void accessAddCloudFiles(CreateNoteFragment fragment, List list) {
        fragment.addCloudFiles(list);
    }

    public static Activity getHostActivity12(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static NoteImage accessToNoteImage(CreateNoteFragment fragment, AlbumItem item) {
        return fragment.toNoteImage(item);
    }


    public static void accessAddAlbumImages(CreateNoteFragment fragment, List list) {
        fragment.addAlbumImages(list);
    }

    public static View getLoadingView(CreateNoteFragment fragment) {
        return fragment.loadingView;
    }

    public static void accessUploadAttachment(CreateNoteFragment fragment, UploadAttachment attachment) {
        fragment.uploadAttachment(attachment);
    }



    public static void accessOnUploadFinished(CreateNoteFragment fragment, UploadAttachment attachment) {
        fragment.onUploadFinished(attachment);
    }


    public static Activity getHostActivity19(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static boolean getHasOriginalNote(CreateNoteFragment fragment) {
        return fragment.hasOriginalNote;
    }

    public static Activity getHostActivity20(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity21(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static Activity getHostActivity22(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    /**
     * Returns noteDao2, the field that holds the NoteDraftDao instance.
     */
    public static NoteDraftDao getNoteDraftDao(CreateNoteFragment fragment) {
        return fragment.noteDao2;
    }

    public static Activity getHostActivity23(CreateNoteFragment fragment) {
        return fragment.activity;
    }

    public static String accessSetDraftText(CreateNoteFragment fragment, String text) {
        fragment.draftText = text;
        return text;
    }

    public final void addCloudFiles(final List<DalneTiaFile1> cloudFiles) {
        // A null list is ignored. Otherwise the holder adds the files through the converter, and
        // callers run initNoteList afterwards to show them.
        if (cloudFiles == null) {
            return;
        }
        attachmentManager.addAttachments(cloudFiles, new NoteAttachmentHolder.AttachmentConverter<DalneTiaFile1>() {
            @Override
            public Class<DalneTiaFile1> getType() {
                return DalneTiaFile1.class;
            }

            @Override
            public List<Attachment> toAttachments(DalneTiaFile1 attachment) {//此处attchment参数无用
                return (ArrayList) DalneTiaFileUtils.toAttachmentList(cloudFiles);
            }
        });
    }

    /**
     * Opens the web viewer on the cloud disk's default upload-key page with toolbar type 0. No
     * result is awaited.
     */
    public final void openWebViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getDefaultUploadKeyUrl());
        params.setUseClientTool(0);//不使用客户端工具
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Uses replaceAttachments, unlike the add* helpers, with Note as the converter type. Each note
     * becomes attachments through AttachmentBuilder.noteToAttachmentsWithCreator with its flag set
     * to true.
     */
    public final void addNotes(ArrayList<Note> listSelected) {
        attachmentManager.replaceAttachments(listSelected, new NoteAttachmentHolder.AttachmentConverter<Note>() {
            @Override
            public Class<Note> getType() {
                return Note.class;
            }

            @Override
            public List<Attachment> toAttachments(Note note) {
                return AttachmentBuilder.noteToAttachmentsWithCreator(CreateNoteFragment.getHostActivity5(CreateNoteFragment.this), note, true);
            }
        });
    }

    /**
     * Observes the picker's LiveData for this fragment's lifecycle and sorts the result. Cloud
     * disk files go to addCloudFiles, resources go to addResources, and other object types are
     * dropped. The list is rebound once after both kinds are added.
     */
    public final void chooseCloudResources() {
        chooseCloudResources(this).observe(this, new Observer<List<Object>>()
        {

            @Override
            public void onChanged(@Nullable List<Object> selectedCloudList)
            {
                if (selectedCloudList != null && !selectedCloudList.isEmpty()) {
                    List<DalneTiaFile1> dalneTiaFiles = new ArrayList<>();
                    List<Resource> resources = new ArrayList<>();
                    for(Object selected:selectedCloudList){
                        if (selected instanceof DalneTiaFile1) {
                            dalneTiaFiles.add((DalneTiaFile1) selected);
                        } else if (selected instanceof Resource) {
                            resources.add((Resource) selected);
                        }
                    }
                    if (!dalneTiaFiles.isEmpty()) {
                        CreateNoteFragment.accessAddCloudFiles(CreateNoteFragment.this, dalneTiaFiles);
                    }
                    if (!resources.isEmpty()) {
                        CreateNoteFragment.accessAddResources(CreateNoteFragment.this, resources);
                    }
                    CreateNoteFragment.callInitNoteList(CreateNoteFragment.this);
                }
            }
        });
    }

    /** The cloud disk picker, its choice handed back (the HTML editor's Cloud drive too). */
    public static LiveData<List<Object>> chooseCloudResources(Fragment fragment) {
        // The rules allow up to 10 picks, make resources and resource folders selectable, and take
        // the subscribe types from ResourceSelectorFragment's local supports. The service is
        // looked up through ARouter on every call.
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(10);
        rules.setSupportExp(new ArrayList<String>());
        rules.setChooseResource(1);
        rules.setResourceFolderSelectable(true);
        rules.setChooseSuKe(1);
        rules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        IDalneTiaService dalneTiaService =  ARouter.getInstance().navigation(IDalneTiaService.class);
        return dalneTiaService.selectFilesFromFragment(fragment, rules);
    }

    @Override
    public void onRecordCancelled() {
        onUploadFailed();
    }

    public final void addNoteBooks(ArrayList<NoteBook> listSelected) {
        addNoteBookAttachments(listSelected);
    }

    /**
     * Only type 29 upload attachments go any further; any other type is ignored. On mobile data
     * (network available, no Wi-Fi) the user confirms the data cost first. On Wi-Fi, or with no
     * network at all, the attachment goes straight to onUploadFinished.
     */
    public final void uploadAttachment(final UploadAttachment uploadAttachment) {
        if (uploadAttachment == null) {
            return;
        }
        if (uploadAttachment.getAttachmentType() == 29) {
            // The size is the video's file length, which formatFileSize renders for the prompt.
            // For example, 5,767,168 bytes shows as 5.5MB.
            final long size = uploadAttachment.getAttachment().getAtt_video().getFileLength();
            if (!CommonUtils2.isWifiConnected(activity) &&
                    CommonUtils2.isNetworkAvailable(activity)) {
                String message = "正在使用非WiFi环境，上传将消耗" + formatFileSize(size) + "流量，是否继续";


                CustomerDialog2 customerDialog = new CustomerDialog2(activity);
                customerDialog.setCanceledOnTouchOutside(false);
                customerDialog
                        .setMessage(message)
                        .setPositiveButton(activity.getString(com.elnoren.libhtmleditor.R.string.record_upload), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CreateNoteFragment.accessOnUploadFinished(CreateNoteFragment.this, uploadAttachment);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                onUploadFinished(uploadAttachment);
            }
        }
    }

    @Override
    public void onCoverDismissed() {
        if (CoverGuideManager.getInstance().getFirstCreateNoteCoverStatus(activity) == 0) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    ImageLoader2.showSoftInput(CreateNoteFragment.getHostActivity13(CreateNoteFragment.this),
                            CreateNoteFragment.getEditText(CreateNoteFragment.this));
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 350L);
            coverView.setVisibility(View.VISIBLE);
            titleDisplay.setText(titleView.getText());
            titleDisplay.setVisibility(View.GONE);
            titleDropdown.setText(titleView2.getText());
            // With no notebook, or an opened state of 0 or less, the plain title icon is used. A
            // positive state uses the public variant, the same rule as in refreshNoteBooks and
            // showNoteBookPopup.
            if (noteBook == null || noteBook.getOpenedState() <= 0) {
                titleDropdown.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
            } else {
                titleDropdown.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
            }
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Each Resource becomes at most one attachment. When ForwardAttachmentFactory returns null the
     * converter yields an empty list, so that resource adds nothing.
     */
    public final void addResources(List<Resource> listSelected) {
        attachmentManager.addAttachments(listSelected, new NoteAttachmentHolder.AttachmentConverter<Resource>() {
            @Override
            public Class<Resource> getType() {
                return Resource.class;
            }

            @Override
            public List<Attachment> toAttachments(Resource attachment) {
                Attachment attachmentResource = ForwardAttachmentFactory.createResourceAttachment(attachment, AccountManager.getInstance().getAccount());
                List<Attachment> list = new ArrayList<>();
                if (attachmentResource != null) {
                    list.add(attachmentResource);
                }
                return list;
            }
        });
    }

    /**
     * Returns the footer to its collapsed state. The operation fragment goes back to page
     * FOOTER_STATE_HIDDEN, the panel hides and the spacer returns, the camera and voice buttons
     * reappear, and the toggle icon flips. The hint stays only while recording or with media
     * pending, and the recent-image popup is dismissed.
     */
    public void hidePanel() {
        LogFacade.createWriter().i(CreateNoteFragment.class.getSimpleName(),
                "hiddenPanel()()---isResetView=" + isResetView + ", viewHeight=" + viewHeight);
        operationFragment.setCurrentItem(FOOTER_STATE_HIDDEN);
        footerPanel.setVisibility(View.GONE);
        panelSpacer.setVisibility(View.VISIBLE);
        attachView.setVisibility(View.GONE);
        addImageView.setVisibility(View.VISIBLE);
        albumIcon.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        modeToggleView.setImageResource(R.drawable.note_panel_open);
        footerHint.setVisibility(View.GONE);
        panelState = PANEL_NONE;
        if (hasContentChanged || hasPendingMedia) {
            footerHint.setVisibility(View.VISIBLE);
        }
        if (chatHelper.isShowing()) {
            chatHelper.dismiss();
        }
    }

    @Override
    public void onConfirmWithoutRecord() {
        hidePanel();
        if (hasContentChanged && !hasPendingMedia) {
            // PanelState(false) is posted only while recording with no media pending, the same
            // condition every panel toggle uses.
            EventBus.getDefault().post(new PanelState(false));
        }
        if (isCursorActive) {
            editText.requestFocus();
            editText.requestFocusFromTouch();
            editText.setSelection(cursorPosition);
            ImageLoader2.showSoftInput(activity, editText);
        } else {
            ContentView content = contentView;
            if (content.cursorToEnd) {
                content.focusItem(content.focusPosition, true);
            } else {
                content.requestFocusAt(content.focusPosition, content.cursorPosition);
            }
        }
    }

    /**
     * Identity converter that adds the attachment unchanged. addMicroCourse, addNoteAttachment,
     * addNoteBookAttachment, insertAttachment, addVideoAttachment, addVoiceAttachment and the list
     * versions below have the same shape.
     */
    public final void addAttachment(Attachment attachmentLocation) {
        attachmentManager.addAttachment(attachmentLocation, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }
        });
    }

    /**
     * Places the cursor according to editPos. -2 selects the end of the title. Otherwise the body
     * item is focused. With 5 children, editPos 2 scrolls to the top of child 3, while -1 or 4
     * (the last) scroll to the bottom. 0 and indexes out of range focus the item without
     * scrolling.
     */
    public final void scrollToBlock() {
        if (editPos == -2) {
            editText.setFocusable(true);
            editText.requestFocusFromTouch();
            editText.setSelection(editText.getText().length());
            cursorPosition = editText.getText().length();
            isCursorActive = true;
            return;
        }
        isCursorActive = false;
        cursorPosition = 0;
        contentView.focusItem(editPos, true);
        int childCount = contentView.getChildCount();
        if (editPos != -1 && editPos != childCount - 1) {
            if (editPos > 0 && editPos < childCount - 1) {
                View view = contentView.getChildAt(editPos + 1);
                scrollView.scrollTo(0, view.getTop());
            }
            return;
        }

        scrollView.scrollTo(0, contentView.getHeight());
    }

    @Override
    public void onExpressionDeleteClicked() {
    }

    public final void addMicroCourse(Attachment attachmentMicroCourse) {
        attachmentManager.addAttachment(attachmentMicroCourse, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment attachment) {
                List<Attachment> list = new ArrayList<>();
                list.add(attachment);
                return list;
            }
        });

    }

    public TextView headerTitleView;

    // Handler for delayed processing after an upload
    public Handler uploadHandler = new Handler();

    public NoteDraftDao draftDao;

    public NoteImageDao accountManager;


    /**
     * Fills the title and body from note, loads its attachments, starts in read mode, and installs
     * the recent-image and title listeners. Called once from onActivityCreated after the note and
     * chatHelper exist.
     */
    public final void setupViews() {
        editText.setText(note.getTitle());
        countView.setText(note.getTitle());

        ContentItems contentItems = new ContentItems(activity);
        contentItems.setContentText(note.getContent());

        contentView.setContentItems(contentItems);

        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null) {
            // Attachments are bound only when the note has a list. initNoteList then installs the
            // change listener.
            addAttachmentsToList(attachments);
            initNoteList();
        }

        setEditMode(false);

        maxImageCount = getResources().getInteger(R.integer.title_maxLen);

        chatHelper.setListener(new RecentImagePopup.ImageSelectListener() {
            @Override
            public void onImageSelected(String filePath) {
                // A picture from the recent-image popup is added only while getRemainingImageCount
                // is above zero. Otherwise a limit toast is shown.
                if (getRemainingImageCount() > 0) {
                    addLocalImage(filePath);
                } else {
                    CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
                }
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            // The setText below fires this watcher again with exactly 200 characters, which passes
            // the check. Every change marks the title as the cursor holder at the selection end
            // and refreshes the publish button.
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    // Titles are cut to 200 characters
                    if (text.length() > 200) {
                        getEditText(CreateNoteFragment.this).setText(text.substring(0, 200));
                        getEditText(CreateNoteFragment.this).setSelection(200);
                        CxToast.makeText(activity, "标题限200字").show();
                    }
                }
                setCursorActive(CreateNoteFragment.this, true);
                setCursorPosition(CreateNoteFragment.this, getEditText(CreateNoteFragment.this).getSelectionEnd());
                callRefreshPublishState(CreateNoteFragment.this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        // The selection start is read 1 ms later, after the touch has moved the caret. Returning
        // false lets the EditText handle the touch normally.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setCursorActive(CreateNoteFragment.this, true);
                        setCursorPosition(CreateNoteFragment.this, getEditText(CreateNoteFragment.this).getSelectionStart());
                    }
                }, 1);
                return false;
            }
        });

    }

    public final void addNoteAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    /**
     * Does nothing unless the folder can be changed. It loads all notebooks in the background,
     * then sets the title icon on the UI thread and chooses what a title tap does: the notebook
     * popup in MODE_PICK_NOTEBOOK, the notebook selector otherwise. With no notebooks at all, no
     * click handler is set and the cover is not notified.
     */
    public final void refreshNoteBooks() {
        if (!canChangeFolder) {
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<ArrayList<NoteBook>>() {
            @Override
            public ArrayList<NoteBook> doInBackground() {
                ArrayList<NoteBook> list = new ArrayList<>(attachmentDao.getAllBooks());
                if (!list.isEmpty()) {
                    // Root folder entry at the head of the list
                    NoteBook book = new NoteBook();
                    // Root entry with an empty cid and opened state -1, put at index 0 only when
                    // at least one notebook exists.
                    book.setCid("");
                    book.setOpenedState(-1);
                    book.setName(CreateNoteFragment.this.getString(R.string.comment_root_folder));
                    list.add(0, book);
                }
                return list;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<ArrayList<NoteBook>>() {
            @Override
            public void onComplete(ArrayList<NoteBook> listAllNoteBook) {
                // The result is dropped once the activity is destroyed, since the views may be
                // gone.
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                if (listAllNoteBook != null && listAllNoteBook.size() > 0) {
                    if (getNoteBook(CreateNoteFragment.this) != null
                            && getNoteBook(CreateNoteFragment.this).getOpenedState() > 0) {
                        getTitleView2(CreateNoteFragment.this)
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0,
                                        R.drawable.blue_ic_down, 0);
                    } else {
                        getTitleView2(CreateNoteFragment.this)
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0,
                                        R.drawable.blue_ic_down, 0);
                    }
                    getTitleView2(CreateNoteFragment.this).setCompoundDrawablePadding(12);
                    if (CreateNoteFragment.this.noteMode == CommonConstants.MODE_PICK_NOTEBOOK) {
                        CreateNoteFragment.this.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callShowNoteBookPopup(CreateNoteFragment.this, v);
                            }
                        });
                        getTitleView2(CreateNoteFragment.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                callShowNoteBookPopup(CreateNoteFragment.this, v);
                            }
                        });
                    } else {
                        CreateNoteFragment.this.titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreateNoteFragment.this.openFilePicker2();
                            }
                        });
                        getTitleView2(CreateNoteFragment.this).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CreateNoteFragment.this.openFilePicker2();
                            }
                        });
                    }
                    // Notifies the cover guide manager. initView registered this fragment as its
                    // dismiss listener, and onCoverDismissed decides whether the cover shows.
                    CoverGuideManager.getInstance().notifyCoverDismissed();
                }
            }

            @Override
            public void onError(Throwable throwable) {}
        });
    }

    public final void addNoteBookAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    /**
     * Builds the camera / album / cancel bottom popup once. Its buttons, the menu area and the
     * root layout all click through to onClick, where cancel and the root close it.
     */
    public void initPopupMenu() {
        popupWindow = new PopupWindow(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.choosemenuview, null);
        popupView = contentView;
        menuButtons = contentView.findViewById(R.id.menuBtns);
        // The slide-in and slide-out animations in togglePopup run on this view.
        popupContentView = menuButtons;

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // On older Android versions a PopupWindow needs a background drawable before outside
        // touches can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        Button btnChooseCamera = (Button) popupView.findViewById(R.id.choose_camera);
        Button btnChoosePhoto = (Button) popupView.findViewById(R.id.choose_pick);
        Button btnChooseCancel = (Button) popupView.findViewById(R.id.choose_canncel);

        btnChooseCamera.setOnClickListener(this);
        btnChoosePhoto.setOnClickListener(this);
        btnChooseCancel.setOnClickListener(this);

        menuButtons.setOnClickListener(this);
        popupView.findViewById(R.id.rlMain).setOnClickListener(this);
    }

    public final void addNoteBookAttachments(List<NoteBook> noteBooks) {
        attachmentManager.replaceAttachments(noteBooks,
                new NoteAttachmentHolder.AttachmentConverter<NoteBook>() {
                    @Override
                    public Class<NoteBook> getType() {
                        return NoteBook.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(NoteBook domainData) {
                        Attachment attachment =
                                ForwardAttachmentFactory.createNoteBookAttachment(domainData);
                        List<Attachment> list = new ArrayList<>();
                        list.add(attachment);
                        return list;
                    }
                });
    }

    /**
     * With an empty title, it reloads noteBook from the note's notebook cid (when set), restyles
     * the title views and rewrites the folder label. With a non-empty title, it shows that text in
     * the header view. Both paths then reload the notebook list and hide titleView.
     */
    public final void updateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            if (note != null && !TextUtils.isEmpty(note.getNotebookCid())) {
                // The notebook is re-read from the store on each empty-title call, including the
                // one onResume posts. The field takes whatever the lookup returns.
                noteBook = attachmentDao.getByLocalId(note.getNotebookCid());
            }
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            headerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            headerTitleView.setTextColor(Color.parseColor("#333333"));
            updateFolderInfo();
        } else {
            headerTitleView.setText(title);
        }
        refreshNoteBooks();
        titleView.setVisibility(View.GONE);
    }

    public final void insertAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    // True when a voice or video attachment has not been uploaded yet
    public final boolean hasPendingUploads() {
        ArrayList<Attachment> attachments = attachmentManager.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return false;
        }
        for (Attachment attachment : attachments) {
            int type = attachment.getAttachmentType();
            // Voice (26) and video (29) attachments count as pending while their second object id
            // is empty. Any other type never counts.
            if (type == 26) {
                if (attachment.getAtt_voice() != null
                        && TextUtils.isEmpty(
                        attachment.getAtt_voice().getObjectId2())) {
                    return true;
                }
            } else if (type == 29) {
                if (attachment.getAtt_video() != null
                        && TextUtils.isEmpty(
                        attachment.getAtt_video().getObjectId2())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onRecordClose() {
        // Closing the recorder clears the changed flag and hides the panel.
        hasContentChanged = false;
        hidePanel();
    }

    /** A paused recording of this note is picked up again: the voice panel comes back. */
    @Override
    public void onResumeRecord() {
        showVoicePanel();
    }

    public final void addAttachments(List<Attachment> voices) {
        attachmentManager.addAttachments(voices,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    public final void appendAttachments(List<Attachment> voices) {
        attachmentManager.addAttachments(voices,
                new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment domainData) {
                        List<Attachment> list = new ArrayList<>();
                        list.add(domainData);
                        return list;
                    }
                });
    }

    /**
     * Builds a type 25 web-page attachment from the linker result's title, text, image and link
     * extras, and adds it. A non-empty text is also appended to the body with no separator, so
     * "Notes" plus "Summary" becomes "NotesSummary".
     */
    public final void handleSharedWebPage(Intent data) {
        String title = data.getStringExtra("title");
        String summary = data.getStringExtra("text");
        String imageUrl = data.getStringExtra("img");
        String link = data.getStringExtra("linker_url");

        AttWebPage att_web = new AttWebPage();
        att_web.setTitle(title);
        att_web.setContent(summary);
        att_web.setLogo(imageUrl);
        att_web.setUrl(link);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(att_web);
        addVideoAttachment(attachment);
        initNoteList();

        // Append the shared text to the note body
        if (!TextUtils.isEmpty(summary)) {
            ContentItems contentItems = contentView.getContentItems();
            contentItems.setContentText(contentItems.getContentText() + summary);
            // bindContentItems receives the attachment count along with the items, or 0 when there
            // are no attachments.
            int imagesCount = 0;
            ArrayList<Attachment> attachments = attachmentManager.getAttachments();
            if (attachments != null && !attachments.isEmpty()) {
                imagesCount = attachments.size();
            }
            contentView.bindContentItems(contentItems, imagesCount);
        }
    }

    public static void addTopicAttachments(NoteAttachmentHolder attachmentManager, List<Topic> topics) {
        attachmentManager.addAttachments(topics,
                new NoteAttachmentHolder.AttachmentConverter<Topic>() {
                    @Override
                    public Class<Topic> getType() {
                        return Topic.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Topic domainData) {
                        Attachment attachment =
                                ForwardAttachmentFactory.createTopicAttachment(domainData);
                        List<Attachment> list = new ArrayList<>();
                        list.add(attachment);
                        return list;
                    }
                });
    }

    /**
     * With no recording, saves with sync off: setSyncAndSave(false) writes the draft and finishes.
     * While recording, leaving is deferred: pendingAction becomes 2 and PublishFlag(false) is
     * posted, and onAttachmentReady calls back here once the voice attachment exists.
     */
    public final void handleBackPressed() {
        if (!hasContentChanged) {
            setSyncAndSave(false);
        } else {
            pendingAction = 2;
            EventBus.getDefault().post(new PublishFlag(false));
        }
    }

    @Override
    public void onExpressionSelected(ExpressionInfo expression) {
    }

    /**
     * Each folder is matched to a group whose id equals the folder's circle id as a string, so
     * circle id 42 matches id "42". When several groups match, the last one wins. A folder with no
     * match converts to null.
     */
    public static void addTopicFolderAttachments(NoteAttachmentHolder attachmentManager, List<TopicFolder> topicFolders, List<Group> groups) {
        attachmentManager.addAttachments(topicFolders,
                new NoteAttachmentHolder.AttachmentConverter<TopicFolder>() {
                    @Override
                    public Class<TopicFolder> getType() {
                        return TopicFolder.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(TopicFolder domainData) {
                        Group group = null;
                        if (groups != null && groups.size() > 0) {
                            for (int i = 0; i < groups.size(); i++) {
                                if (groups.get(i).getId().equals(String.valueOf(domainData.getCircleId()))) {
                                    group = groups.get(i);
                                }
                            }
                        }
                        if (group != null) {
                            Attachment attachment =
                                    ForwardAttachmentFactory.createTopicFolderAttachment(domainData, group);
                            List<Attachment> list = new ArrayList<>();
                            list.add(attachment);
                            return list;
                        }
                        return null;
                    }
                });
    }

    /**
     * Save triggered by the complete button. While recording, it is deferred (pendingAction 1 and
     * PublishFlag(true)) until onAttachmentReady. Otherwise a note still in status 5 becomes 1 if
     * it is an existing note not opened from a draft, and 3 in every other case.
     * setSyncAndSave(true) then writes the note store and uploads.
     */
    public final void saveNote() {
        note.getCid();
        if (hasContentChanged) {
            pendingAction = 1;
            EventBus.getDefault().post(new PublishFlag(true));
        } else {
            if (note.getEditStatus() == 5) {
                if (hasOriginalNote && !isDraftSaved) {
                    note.setEditStatus(1);
                } else {
                    note.setEditStatus(3);
                }
            }

            // When the session began from a draft that is no longer active under this cid, the
            // note gets a new random cid before it is saved.
            if (isDraftSaved && noteDao2.getActiveDraftByCid(note.getCid()) == null) {
                note.setCid(UUID.randomUUID().toString());
            }
            setSyncAndSave(true);
        }
    }

    public final void addVideoAttachment(Attachment attachment) {
        attachmentManager.addAttachment(attachment, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment domainData) {
                List<Attachment> list = new ArrayList<>();
                list.add(domainData);
                return list;
            }
        });
    }

    public boolean hasOriginalNoteContent;
    public AlbumItem pendingMedia;

    /**
     * Offers the newest gallery item for quick insertion when it is newer than the last item
     * offered and was taken within the last 10 minutes. Its time is stored, so each item is
     * offered once. The popup shows 300 ms later above the bottom bar and closes 5.3 s after this
     * call.
     */
    public void showMediaPopup() {
        pendingMedia = mediaPicker.getLatestItem(getActivity());
        if (pendingMedia == null) {
            return;
        }
        long lastImageTime = getLastPictureTime();
        if (pendingMedia.getTokenTime() <= lastImageTime) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        // 1000 * 60 * 10 = 600,000 ms. An item taken 11 minutes ago (660,000 ms) is not offered.
        if (currentTime - pendingMedia.getTokenTime() > 1000 * 60 * 10) {
            return;
        }
        // The time is stored before the path check, so an item with a blank path is still marked
        // as offered.
        saveLastPictureTime(pendingMedia.getTokenTime());
        String picturePath = pendingMedia.getMediaPath();
        if (StringUtils3.isBlank(picturePath)) {
            picturePath = pendingMedia.getMediaPath();
        }
        if (StringUtils3.isBlank(picturePath)) {
            return;
        }
        Glide.with(activity).load(picturePath).into(chatHelper.imageView);
        chatHelper.bindClick(picturePath);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                // The offset is the bottom bar height plus 136 dp, negated so the popup sits above
                // the bar. For example, a 150 px bar at density 3 gives 150 + 408 = 558, so y is
                // -558.
                int offsetY = (int) (getBottomLayout(CreateNoteFragment.this).getHeight() + DimensionUtils.dpToPx(activity, 136.0F));
                chatHelper.showAsDropDown(getBottomLayout(CreateNoteFragment.this), 0, -offsetY, Gravity.BOTTOM | Gravity.LEFT);
                PopupManager.getInstance().register(chatHelper);
            }
        }, 300);

        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                chatHelper.dismiss();
            }
        }, 5 * 1000 + 300);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void onUploadFinished(UploadAttachment uploadAttachment) {
        addVideoAttachment(uploadAttachment.getAttachment());
        uploadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callInitNoteList(CreateNoteFragment.this);
            }
        }, 200);
        ChatAttachmentManager.getInstance(activity).enqueuePending(uploadAttachment);
    }
    public TextView headerView;
    public View bottomBar;

    public String draftText2;
    /**
     * First press of the voice control: when no recording is running, handleBack and the voice
     * button only clear this flag. Later presses go to toggleRecording.
     */
    public boolean autoSave2 = true;
    /**
     * Sync flag for the four-argument saveNote, set only by setSyncAndSave. False writes the draft
     * store. True writes the note store, cancels auto-save, marks the draft deleted and uploads.
     */
    public boolean hasOriginalNote2 = false;
    /**
     * From the "needReturnData" argument. When set, returnResult puts the note, its cid, and any
     * page mark, book and other extra into the result intent.
     */
    public boolean needReturnData = false;

    /**
     * Converts the picked URIs into album items. Once the LiveData emits, loadAlbumImages inserts
     * the pictures into the body; videos are filtered out there.
     */
    public final void handleAlbumResult(AlbumResult result) {
        loadAlbumItems(result.getSelectedList(), result.isChooseOriginal())
                .observe(this, new Observer<List<AlbumItem>>() {
                    @Override
                    public void onChanged(@Nullable List<AlbumItem> result) {
                        CreateNoteFragment.accessOnImagesSelected(CreateNoteFragment.this, false, result, false, "");
                    }
                });
    }

    public final void addVoiceAttachment(Attachment attachment) {
        attachmentManager.addAttachment(
                attachment, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
                    @Override
                    public Class<Attachment> getType() {
                        return Attachment.class;
                    }

                    @Override
                    public List<Attachment> toAttachments(Attachment source) {
                        List<Attachment> attachments = new ArrayList<>();
                        attachments.add(source);
                        return attachments;
                    }
                }
        );
    }

    /**
     * Opens the file picker with default options. The picked URIs come back under 62272 and are
     * uploaded to the cloud disk.
     */
    public final void openFilePicker() {
        SelectOptions options = new SelectOptions();

        Intent intent = FilesIntents.newFilesIntent(getContext(), options);
        startActivityForResult(intent, 62272);
    }

    /**
     * After a 10 s delay, and every 10 s after that, the timer thread posts to handler, and the
     * save runs there only when the last save started more than 3 s ago. Each call assigns a new
     * Timer to the field.
     */
    public void scheduleAutoSave() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            public void run() {
                getHandler(CreateNoteFragment.this).post(new Runnable() {
                    public void run() {
                        // 两次保存间隔大于3秒时才触发自动保存
                        if (System.currentTimeMillis() - getLastModifiedTime(CreateNoteFragment.this) > 3000) {
                            accessSaveNote(CreateNoteFragment.this, true);
                        }
                    }
                });
            }
        }, 10000, 10000);
    }

    /**
     * Resolves an album item to a stored NoteImage, reusing the record with the same resolved path
     * or URL. A local path is used as a file if one exists and is parsed as a URI otherwise. An
     * unreadable URI, or blank resolved path, returns null. Runs inside loadAlbumImages'
     * background work.
     */
    public final NoteImage toNoteImage(AlbumItem item) {
        String mediaPath = item.getMediaPath();
        if (!StringUtils3.isEmpty(mediaPath)) {
            File file = new File(mediaPath);
            Uri uri;
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(mediaPath);
            }
            UriFile uriFile = UriFile.factory().fromUri(getContext(), uri);
            if (uriFile == null) {
                return null;
            }
            String pathResolve;
            if (!item.isUploadOriginal()) {
                // 200 * 1024 = 204,800 bytes. A 150 KB photo not picked as original goes through
                // resolveRotatedImagePath, a 2 MB one through resolveImagePath. Original picks
                // always take the rotated path.
                if (uriFile.length() < 200 * 1024) {
                    pathResolve = BitmapUtils.resolveRotatedImagePath(getContext(), uriFile);
                } else {
                    pathResolve = BitmapUtils.resolveImagePath(getContext(), uriFile);
                }
            } else {
                pathResolve = BitmapUtils.resolveRotatedImagePath(getContext(), uriFile);
            }
            if (CommonUtils2.hasNonBlankText(pathResolve)) {
                NoteImage noteImage = NoteImageDao.getInstance(getContext()).getByLocalPath(pathResolve);
                File resolveFile = new File(Uri.parse(pathResolve).toString());
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setCode(UUID.randomUUID().toString());
                    noteImage.setLocalPath(pathResolve);
                    NoteImageDao.getInstance(getContext()).save(noteImage);
                }
                // Dimensions are measured and the record saved again only when one of them is 0
                // and the resolved path is an actual file.
                if ((noteImage.getWidth() == 0 || noteImage.getHeight() == 0) && resolveFile.isFile()) {
                    int[] imageD = ImageUtils.getImageDimensions(pathResolve);
                    noteImage.setWidth(imageD[0]);
                    noteImage.setHeight(imageD[1]);
                    NoteImageDao.getInstance(getContext()).save(noteImage);
                }

                return noteImage;
            }
        } else if (CommonUtils2.hasNonBlankText(item.getMediaUrl())) {
            NoteImage noteImage = NoteImageDao.getInstance(getContext()).getByUrl(item.getMediaUrl());
            if (noteImage == null) {
                noteImage = new NoteImage();
                noteImage.setCode(UUID.randomUUID().toString());
                noteImage.setImgUrl(item.getMediaUrl());
                noteImage.setWidth(item.getWidth());
                noteImage.setHeight(item.getHeight());
                NoteImageDao.getInstance(getContext()).save(noteImage);
            }
            return noteImage;
        }
        return null;
    }

    /**
     * Shapes the note into the NoteInfo posted for sharing. Images and plain text come from
     * ContentItems and the creator from the current account. Notebook name and open state are
     * filled in, with state 0 and the root name when there is no notebook. The read count is at
     * least 1. A new note also gets a default UserAuth.
     */
    public final NoteInfo buildNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        ContentItems items = new ContentItems(activity);
        items.setContentText(note.getContent());
        noteInfo.setImgs(items.getNoteImages());
        noteInfo.setContent(items.getTxtContentText());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        if (noteBook == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName("根目录");
        } else {
            noteInfo.setOpenedState(noteBook.getOpenedState());
            noteInfo.setNotebookName(noteBook.getName());
        }
        if (noteInfo.getReadPersonCount() <= 0) {
            noteInfo.setReadPersonCount(1);
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        if (!hasOriginalNote) {
            UserAuth userAuth = new UserAuth();
            OperationAuth operationAuth = new OperationAuth();
            operationAuth.setDelete(0);
            userAuth.setOperationAuth(operationAuth);

            ReplyAuth replyAuth = new ReplyAuth();
            replyAuth.setDelete(1);
            replyAuth.setAdd(1);
            replyAuth.setTopSet(1);
            replyAuth.setUpdate(0);
            userAuth.setReplyAuth(replyAuth);

            noteInfo.setUserAuth(userAuth);
        }
        return noteInfo;
    }

    /**
     * Posts a JSON body to noteSyncUrl with mark 2 for an existing note or 1 for a new one, plus
     * the note's id, title, author and times. Result 1 finishes the activity with RESULT_OK. Any
     * other result, or an error, shows a toast and re-enables publishing.
     */
    public final void submitNote() {
        // 提交笔记内容到服务器
        List<BasicNameValuePair> params = new ArrayList<>();
        JsonObject dataObject = new JsonObject();
        if (hasOriginalNote) {
            dataObject.addProperty("mark", 2);
        } else {
            dataObject.addProperty("mark", 1);
        }
        JsonObject noteObject = new JsonObject();
        noteObject.addProperty("nId", note.getCid());
        noteObject.addProperty("uId", AccountManager.getInstance().getAccount().getPuid());
        noteObject.addProperty("nTitle", note.getTitle());
        noteObject.addProperty("uName", AccountManager.getInstance().getAccount().getName());
        noteObject.addProperty("createdTime", note.getCreateTime());
        noteObject.addProperty("modifyTime", note.getUpdateTime());
        dataObject.add("note", noteObject);
        params.add(new BasicNameValuePair("json", dataObject.toString()));
        loadingView.setVisibility(View.VISIBLE);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), dataObject.toString());
        NoteApiCalls.uploadBody(this, noteSyncUrl, body, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> resource) {
                // On success the response is ignored once the activity is destroyed. A null
                // payload only hides the loading view.
                if (resource.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(activity)) {
                        return;
                    }
                    getLoadingView(CreateNoteFragment.this).setVisibility(View.GONE);
                    CreateNoteFragment.this.setPublishEnabled(true);
                    TData<String> data = resource.data;
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() == 1) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        CxToast.makeText(activity, data.getErrorMsg()).show();
                    }
                } else if (resource.isError()) {
                    getLoadingView(CreateNoteFragment.this).setVisibility(View.GONE);
                    CreateNoteFragment.this.setPublishEnabled(true);
                    Throwable error = resource.throwable;
                    String errorMessage = "发表失败";
                    if (error != null) {
                        errorMessage = error.getMessage();
                    }
                    CxToast.makeText(activity, errorMessage).show();
                }
            }
        });
    }

    /**
     * Publishing is enabled if any of these hold, checked in this order: title text, body items, a
     * recording in progress, attachments. Otherwise it is disabled.
     */
    public final void refreshPublishState() {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            setPublishEnabled(true);
            return;
        } else if (!contentView.getContentItems().isEmpty()) {
            setPublishEnabled(true);
            return;
        } else if (hasContentChanged) {
            setPublishEnabled(true);
            return;
        }
        ArrayList<Attachment> attachments = attachmentManager.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            setPublishEnabled(true);
            return;
        }
        setPublishEnabled(false);
    }

    /**
     * Minimum body height = viewHeight − 48 dp − bottom bar − 20 dp − 48 dp. At density 3, with
     * viewHeight 2000 px and a 150 px bar, that is 2000 − 144 − 150 − 60 − 144 = 1502 px. A
     * non-positive result, such as before layout, leaves the body as it is.
     */
    public final void updateContentLayout() {
        float heightDP = DimensionUtils.dpToPx(activity, 48);
        float realHeight = viewHeight - heightDP - bottomBar.getHeight() - DimensionUtils.dpToPx(activity, 20);
        int contentHeight = (int) (realHeight - DimensionUtils.dpToPx(activity, 48));
        List attachments = attachmentManager.getAttachments();
        int attachmentSize = attachments != null ? attachments.size() : 0;
        if (contentHeight > 0) {
            contentView.updateMinHeight(contentHeight, attachmentSize);
        }
    }

    /**
     * Acts on countView, which initView sets to the same view as the right (complete) button. The
     * colour and clickability show whether saving is offered.
     */
    public final void setPublishEnabled(boolean enabled) {
        if (enabled) {
            countView.setTextColor(getResources().getColor(R.color.blue_0099ff));
            countView.setClickable(true);
        } else {
            countView.setTextColor(getResources().getColor(R.color.gray_999999));
            countView.setClickable(false);
        }
    }

    /**
     * Folds a pending voice recording into the note. The prepared temporary attachment is appended
     * to the list (a new list when null), the temporary fields are cleared, and the note is
     * inserted into the draft store. Without a temporary attachment nothing changes.
     */
    public final void attachToNote(@Nullable ArrayList<Attachment> attachments, Note note) {
        Attachment attachment = prepareTempAttachment(note);
        if (attachment != null) {
            ArrayList<Attachment> attachments2 = attachments;
            if (attachments2 == null) {
                attachments2 = new ArrayList<>();
            }
            attachments2.add(attachment);
            note.setTempAttachment_str(null);
            note.setTempAttachment(null);
            note.setAttachment(attachments2);
            noteDao2.insert(note);
        }
    }

    /**
     * The live-page chooser opens only after the real-name check reports success.
     */
    public final void ensureLoginThenRun() {
        RealNameHelper.checkCertifyWithNotice(getContext(), new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openWebPageChooser();
            }
        });
    }

    /**
     * Finishes the activity with RESULT_OK. Only when needReturnData is set does the result carry
     * the note, its cid and any pageMark, cBook and "other" extras.
     */
    public final void returnResult(Note note) {
        if (needReturnData) {
            Intent dataIntent = new Intent();
            dataIntent.putExtra("note", note);
            dataIntent.putExtra("noteId", note.getCid());
            if (pageMark != null) {
                dataIntent.putExtra("pageMark", pageMark);
            }
            if (cBook != null) {
                dataIntent.putExtra("cBook", cBook);
            }
            if (!TextUtils.isEmpty(otherExtra)) {
                dataIntent.putExtra("other", otherExtra);
            }
            activity.setResult(Activity.RESULT_OK, dataIntent);
            activity.finish();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onPermissionResult(boolean paused) {
        if (paused) {
            footerHint.setVisibility(View.GONE);
            hasContentChanged = false;
            Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } else {
            if (panelState == 0) {
                footerHint.setVisibility(View.VISIBLE);
            } else {
                footerHint.setVisibility(View.GONE);
            }
        }
    }

    public final void disableAutoSave() {
        autoSave2 = false;
    }

    /**
     * Writes the note in a retry job, then does the follow-up on the UI thread. The notebook cid
     * comes from noteBook, or is empty for the root folder. hasOriginalNote2 chooses the draft
     * store (false) or the note store plus upload (true). Notes in edit status 2 are neither
     * written nor followed up.
     */
    public final void saveNote(final Note note, String contentViewText, final boolean autoSave) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        note.setType(0);
        if (noteBook != null) {
            note.setNotebookCid(noteBook.getCid());
        } else {
            note.setNotebookCid("");
        }

        if (hasOriginalNote2) {
            if (isSubmitting) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }
        lastModifiedTime = System.currentTimeMillis();
        // The body view's text is wrapped into a message string that both stores receive alongside
        // the note.
        String expMsg = new Exception("saveNote\n" + contentViewText).getMessage();
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                // Status 2 is what deleteNote sets on a note with no cid, so such a note is never
                // written here.
                if (note.getEditStatus() != 2) {
                    if (CreateNoteFragment.this.hasOriginalNote2) {
                        note.setRelationId("");
                    }
                    if (!CreateNoteFragment.this.hasOriginalNote2) {
                        getNoteDraftDao(CreateNoteFragment.this).save(note, expMsg);
                    } else {
                        getNoteDao(CreateNoteFragment.this).saveNoteInThread(note, expMsg);
                    }

                    // For a new note outside group and class modes, the notebook is recorded in
                    // forward history and as the last folder. Without a notebook, a root NoteBook
                    // with cid -1 is recorded instead.
                    if (!hasOriginalNote(CreateNoteFragment.this)) {
                        NoteBook book = getNoteBook(CreateNoteFragment.this);
                        if (book == null) {
                            book = new NoteBook();
                            book.setCid("-1");
                            book.setName("根目录");
                            book.setOpenedState(0);
                            book.setOperable(1);
                            book.setDisplayable(1);
                        }
                        if (!((CreateNoteFragment.this.noteMode == CommonConstants.TYPE_NOTE_GROUP) || (CreateNoteFragment.this.noteMode == CommonConstants.TYPE_NOTE_CLASS))) {
                            new ForwardHistoryHelper().addNoteBook(activity, book);
                            if (getNoteBook(CreateNoteFragment.this) != null) {
                                NoteNavigator.saveFolderRecord(activity, getNoteBook(CreateNoteFragment.this).getCid());
                            } else {
                                NoteNavigator.saveFolderRecord(activity, "-1");
                            }
                        }
                    }
                }
                return null;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (ImageLoader2.isActivityDestroyed(activity)) {
                    return;
                }
                // For a synced save, reminders and red packets are synced, the draft copy is
                // marked deleted through a deep copy, and currentNoteCid is cleared. When the
                // status is not 0, the note is uploaded by cid and handleSaveResult processes the
                // answer.
                if (note.getEditStatus() != 2) {
                    CreateNoteFragment.this.syncReminders();
                    CreateNoteFragment.this.sendRedPacketAttachments();
                    if (CreateNoteFragment.this.hasOriginalNote2) {
                        RecentManager.getInstance().recordNote(activity, getNoteBook(CreateNoteFragment.this));
                        Note dupNote = ObjectSerializer.deepCopy(note);
                        getNoteDraftDao(CreateNoteFragment.this).markDeleted(dupNote);
                        currentNoteCid = null;
                        if (note.getEditStatus() != 0) {
                            accessSetDraftText(CreateNoteFragment.this, UUID.randomUUID().toString());
                            NoteDataManager.getInstance(activity)
                                    .uploadNoteByCid(note.getCid(), new TaskCallback<TData<String>>() {
                                        @Override
                                        public void onComplete(TData<String> data) {
                                            callHandleSaveResult(CreateNoteFragment.this, data);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            if (ImageLoader2.isActivityDestroyed(activity)) {
                                                return;
                                            }
                                            getLoadingView(CreateNoteFragment.this).setVisibility(View.GONE);
                                            CxToast.makeText(activity, "您当前网络状态不佳，请稍后再试").show();
                                        }
                                    });
                            // When a detail page is wanted outside share mode, only the loading
                            // text changes and the method stops here. The rest is left to the
                            // upload callback.
                            if ((CreateNoteFragment.this.showNoteDetail && (CreateNoteFragment.this.noteMode != CommonConstants.TYPE_NOTE_SHARE))) {
                                CreateNoteFragment.this.loadingTextView.setText(CreateNoteFragment.this.getString(R.string.note_isending));
                                return;
                            }
                        }
                        // Otherwise it opens the detail page if asked, posts NewNoteInfo in share
                        // mode (true for a new note, false for an existing one), shows a toast in
                        // forward mode, and returns the result, which finishes the activity.
                        if (CreateNoteFragment.this.showNoteDetail) {
                            callOpenNoteDetail(CreateNoteFragment.this);
                        }
                        if (CreateNoteFragment.this.noteMode == CommonConstants.TYPE_NOTE_SHARE) {
                            NoteInfo noteInfo = callBuildNoteInfo(CreateNoteFragment.this, note);
                            if (!hasOriginalNote(CreateNoteFragment.this)) {
                                EventBus.getDefault().post(new NewNoteInfo(noteInfo, true));
                            } else {
                                if (CreateNoteFragment.this.noteMode == CommonConstants.TYPE_NOTE_SHARE) {
                                    if (hasOriginalNote(CreateNoteFragment.this)) {
                                        EventBus.getDefault().post(new NewNoteInfo(noteInfo, false));
                                    }
                                }
                            }
                        }
                        if (CreateNoteFragment.this.noteMode == CommonConstants.TYPE_FORWARD) {
                            CxToast.makeText(activity, R.string.forward_successful).show();
                        }
                        callReturnResult(CreateNoteFragment.this, note);
                    } else if (!autoSave) {
                        callFinishActivity(CreateNoteFragment.this);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Opens the multi-choice chat group picker. The 65348 result replaces the holder's
     * conversation attachments with the chosen ones.
     */
    public void openChatGroupSelector() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_SELECT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }
    public ImageView operationView;
    public NoteImageDao noteImageDao;
    public ImageView cameraView;
    public ImageView voiceView;
    public ImageView pictureSelectView;
    public ImageView deleteView;
    public ImageView shareView;
    public ImageView keyboardHiddenView;
    public TextView uploadingView;
    public View titleBar;
    public TextView rightButton;
    public TextView unreadCountView;
    public TextView noteTitleView;
    public TextView loadingTextView;
    public TextView titleView3;
    public TextView titleView4;
    public View popupParentView;
    public View popupContentView;
    /**
     * Set while the popup's slide-out animation runs, so that a second hide request is ignored.
     */
    public boolean isAnimating = false;
    public boolean isEditMode = true;
    public boolean hasSaved = false;
    /**
     * Time of the last onPause, reset to 0 in onResume. saveNote(boolean) refuses to run once more
     * than 35 s have passed since then.
     */
    public long lastPauseTime = 0L;
    /**
     * From the "action" argument and passed to ContentView on every mode change. When it is empty,
     * onResume opens the keyboard.
     */
    public String action = "";

    /**
     * Gathers the editor state into note and delegates. It skips when the activity is gone or the
     * fragment paused more than 35 s ago. A completely empty note is saved only if hasSaved is
     * set: an existing note is then restored from originalNote and saved, while a new note just
     * finishes.
     */
    public final void saveNote(boolean isAutoSave) {

        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        if (this.lastPauseTime > 0 && System.currentTimeMillis() - this.lastPauseTime > 35000) {
            return;
        }
        String trim = this.editText.getText().toString();
        String contentViewText = this.contentView.toString();
        ContentItems contentItems = this.contentView.getContentItems();
        String contentText = contentItems.getContentText();
        // Empty means no body text, no title, no attachments and no temporary recording string.
        if (TextUtils.isEmpty(contentText) && TextUtils.isEmpty(trim) && this.attachmentManager.isEmpty()
                && TextUtils.isEmpty(this.note.getTempAttachment_str())) {
            if (this.hasSaved && this.originalNote != null) {
                this.note = this.originalNote;
                saveNote(this.note, contentViewText, isAutoSave);
            } else if (this.hasSaved && this.originalNote == null) {
                finishActivity();
            }
            return;
        }
        this.note.setTitle(trim);
        this.note.setContent(contentItems.getContentText());
        ArrayList<Attachment> list = this.attachmentManager.getAttachments();
        this.note.setAttachment(list);
        // Attachment titles are gathered into a JSON array: titles "A" and "B" give ["A","B"].
        // Untitled attachments are skipped. If no attachment has a title, attachTitles keeps its
        // previous value.
        if(list != null && !list.isEmpty()){
            JSONArray titles = new JSONArray();
            for(Attachment attachment : list){
                String title = AttachmentHelper.getAttachmentTitle(attachment);
                if(!TextUtils.isEmpty(title)){
                    titles.put(title);
                }
            }
            if(titles.length() > 0){
                this.note.setAttachTitles(titles.toString());
            }
        }
        // An existing note is written on auto-save only when the title, body or attachment string
        // differs from originalNote, or a recording is active. Manual saves always write, and so
        // do all saves of new notes.
        if (this.hasOriginalNote && this.originalNote != null) {
            if (!isAutoSave || !TextUtils.equals(contentText, this.originalNote.getContent())
                    || !TextUtils.equals(trim, this.originalNote.getTitle())
                    || !TextUtils.equals(this.note.getAttachments(), this.originalNote.getAttachments())
                    || this.hasContentChanged) {

                saveNote(this.note, contentViewText, isAutoSave);

            }
        } else {
            saveNote(this.note, contentViewText, isAutoSave);
        }
    }
    @Override
    public ChatCoursePage getExpressionPanel() {
        return new ChatCoursePage(PageType.DEFAULT, null);
    }
    //打开选择文件来源
    public final void showFileSourcePopup() {
        BottomOptionsWindow bow = new BottomOptionsWindow();
        bow.show(getActivity(), getPickerOptions());
        bow.showAtBottom(titleView);
        // The clicked row is identified by comparing its text with the two option strings from
        // getPickerOptions.
        bow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String item) {
                if (StringUtils3.isEqual(item,
                        CreateNoteFragment.this.getResources().getString(R.string.pupop_window_local_file))) {
                    CreateNoteFragment.this.openFilePicker();
                } else if (StringUtils3.isEqual(item,
                        CreateNoteFragment.this.getResources().getString(R.string.pc_file))) {
                    CreateNoteFragment.accessOpenWebViewer(CreateNoteFragment.this);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Opens the single-choice group selector. The chosen group goes to groupShareCallback, which
     * creates a topic and closes the editor.
     */
    public final void openGroupPicker() {
        GroupSelector.getInstance().setSelectorCallback(this.groupShareCallback);
        GroupSelector.launchSingleChoiceTitled(getActivity(), "小组");
    }

    /**
     * Opens the grade-creation web page with client tools. Its attachments return under 65320,
     * like the other web pages.
     */
    public void openGradeCreate() {
        WebViewerParams params = new WebViewerParams();
        String url = "https://learn.example/newGrade/createGrade?&appType=5";
        params.setUrl(url);
        params.setUseClientTool(1);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);

    }

    /**
     * Inserts the image only when no NoteImage is stored yet for that path. In that case a new
     * record is inserted and the body is told the image came from the recent popup.
     */
    public final void addLocalImage(String imagePath) {
        NoteImage noteImage;
        NoteImage[] noteImages = null;
        if (noteImageDao.getByLocalPath(imagePath) == null) {//数据库不存在该图片  就保存入库
            noteImage = new NoteImage();
            noteImage.setLocalPath(imagePath);
            noteImage.setCode(UUID.randomUUID().toString());
            noteImageDao.insertImage(noteImage);
            noteImages = new NoteImage[1];
            noteImages[0] = noteImage;
            contentView.setAddRecentImage(true);
            contentView.insertImages(noteImages);
        }
    }

    /**
     * The selector keeps one callback at a time. onDestroy clears it.
     */
    public static void openGroupPickerSecond(Context context, GroupSelector.GroupSelectorCallback groupAttachCallback) {
        GroupSelector.getInstance().setSelectorCallback(groupAttachCallback);
        GroupSelector.launchGroupSelector(context);
    }

    /**
     * The chosen location returns under 65360 as an attachmentList, and each entry is added.
     */
    public final void openLocationMap() {
        startActivityForResult(new Intent(activity, MyLocationMapActivity.class), 65360);

    }

    @Override
    public void onStopped() {
        hasPendingMedia = true;
    }

    /**
     * Refused while a floating live view runs or a voice call is active. Otherwise the live web
     * page opens and its attachments return under 65320.
     */
    public void openWebPageChooser() {
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(activity);
        } else if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildNoteLiveUrl(activity, 2));
            params.setUseClientTool(1);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, 65320);
        }
    }

    /**
     * Auto-saves first, then opens the red-packet creator with stype 4 and the note as origin. Its
     * result under 65346 inserts the attachment and records the attachment id.
     */
    public void openRedPacket() {
        saveNote(true);
        Bundle bundle = new Bundle();
        RedPaperParam redparam = new RedPaperParam();
        redparam.setStype("4");
        bundle.putParcelable("attachs", redparam);
        bundle.putInt(CommonConstants.KEY_FROM, CommonConstants.FROM_NOTE);
        FragmentLauncher.startFragmentForResultFromFragment(this, CreateRedPacketFragment.class, bundle, 65346);
    }

    @Override
    public void onCursorChanged(int selection, int position) {
        this.isCursorActive = false;
        this.cursorPosition = 0;
        this.contentView.focusPosition = position;
        this.contentView.cursorToEnd = false;
        this.contentView.cursorPosition = selection;
    }

    /**
     * Opens the class list in choice mode with empty preselections. The result under 65361 adds
     * each attachment through addMicroCourse.
     */
    public final void openClassList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        bundle.putParcelableArrayList("mSelectedFixedItemList", new ArrayList<>());
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        FragmentLauncher.startFragmentForResultFromFragment(this, MyClassListFragment.class, bundle, 65361);
    }

    /**
     * Edit mode shows the title EditText and the complete button. Read mode shows the static title
     * holding the edited text, blanks the button and hides the keyboard. Both set isEditMode and
     * autoSave together and pass the mode and action to ContentView.
     */
    public final void setEditMode(boolean editMode) {
        this.isEditMode = this.autoSave = editMode;
        this.rightButton.setVisibility(View.VISIBLE);
        if (editMode) {
            this.isCursorActive = false;
            this.rightButton.setBackgroundColor(Color.TRANSPARENT);
            this.rightButton.setText(getString(R.string.create_group_complete));
            this.noteTitleView.setVisibility(View.GONE);
            this.editText.setVisibility(View.VISIBLE);
        } else {
            this.rightButton.setText("");
            this.noteTitleView.setVisibility(View.VISIBLE);
            this.editText.setVisibility(View.GONE);
            this.noteTitleView.setText(this.editText.getText());
            ImageLoader2.hideSoftInput(this.activity, this.editText);
        }
        if (editMode) {
            this.isCursorActive = false;
            this.cursorPosition = 0;
        }
        this.contentView.changeEditMode(editMode, this.action);
    }

    /**
     * Media already attached are handed to the note list through a DataHolder that clears itself,
     * so only the holder id travels in the bundle. The result returns under 65317.
     */
    public void openNoteList() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<Parcelable> mediaParcelables = this.attachmentManager.getMediaParcelables();
        if (mediaParcelables != null && !mediaParcelables.isEmpty()) {
            SelectNoteData selectNoteData = new SelectNoteData();
            selectNoteData.addAll(mediaParcelables);
            bundle.putString("_note_data_holder_id", DataHolder.create(this, SelectNoteData.class).setValue(selectNoteData).setAutoClear(true).getHolderId());
        }
        FragmentLauncher.startFragmentForResultFromFragment(this, NoteListResultFragment.class, bundle, 65317);
    }


    /**
     * Same as setEditMode, except ContentView.changeEditModeToStart also receives curToStart.
     * onActivityCreated passes true when a pageMark exists.
     */
    public final void setEditModeWithCursor(boolean isEditMode, boolean curToStart) {
        this.isEditMode = this.autoSave = isEditMode;


        this.rightButton.setVisibility(View.VISIBLE);
        if (isEditMode) {
            this.isCursorActive = false;
            this.rightButton.setBackgroundColor(Color.TRANSPARENT);
            this.rightButton.setText(getString(R.string.create_group_complete));
            this.noteTitleView.setVisibility(View.GONE);
            this.editText.setVisibility(View.VISIBLE);
        } else {
            this.rightButton.setText("");
            this.noteTitleView.setVisibility(View.VISIBLE);
            this.editText.setVisibility(View.GONE);
            this.noteTitleView.setText(this.editText.getText());
            ImageLoader2.hideSoftInput(this.activity, this.editText);
        }
        if (isEditMode) {
            this.isCursorActive = false;
            this.cursorPosition = 0;
        }
        this.contentView.changeEditModeToStart(isEditMode, this.action, curToStart);
    }

    //打开多选相册选择器
    public final void openAlbumSelector() {
        if (getRemainingImageCount() <= 0) {
            CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
            return;
        }
        if (!this.isEditMode) {
            setEditMode(true);
        }

        AlbumSelector.Builder newBuilder = AlbumSelector.newBuilder()
                .selectMode(0)
                .supportChooseOriginal(true)
                .selectedMaxCount(20)
                .videoConfig(VideoConfig.create(true).setMaxLimitSize(1024 * 1024 * 1024))
                .uriMode(AlbumSelector.UriMode.MEDIA);

        newBuilder.selectedImageMaxCount(20);
        newBuilder.startWithFragment(this, 62242);
    }

    /**
     * 配置预览配置
     *
     * @param bmpList
     */
    public final void configurePreviews(List<AlbumItem> bmpList) {
        PreviewConfig config = null;
        if (bmpList != null && !bmpList.isEmpty()) {
            // Existing preview configs are reused and null items are skipped.
            for (AlbumItem bmp : bmpList) {
                if (bmp != null) {
                    config = bmp.getConfig();
                    if (config == null) {
                        config = new PreviewConfig();
                    }
                    config.setEdit(1);
                    config.setReplace(1);
                    config.setShowOpt(1);
                    bmp.setConfig(config);
                }
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        this.handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                CreateNoteFragment.this.updateContentLayout();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
    }

    /**
     * Opens the test-question page with client tools. Its attachments return under 65320.
     */
    public void openWebPageViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddTestQuestionUrl(activity, 5));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * commit() writes the time synchronously on the calling thread.
     */
    public void saveLastPictureTime(long lasttime) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("last_picture_time", lasttime);
        editor.commit();
    }


    @Override
    public void onKeyboardShown() {
        updateContentLayout();
        hidePanel();
        if (this.hasContentChanged && !this.hasPendingMedia) {
            EventBus.getDefault().post(new PanelState(false));
        }
    }

    /**
     * The picked reminder returns under 62247 and becomes a type 27 attachment.
     */
    public void openAddReminder() {
        Intent intent = new Intent(this.activity, AddRemindActivity.class);
        intent.putExtra("fromFlag", 1);
        startActivityForResult(intent, 62247);
    }

    /**
     * Looks up or creates a NoteImage for each item's path, keeping the record already stored for
     * a path, then inserts all of them into the body in one call. onActivityResult calls this
     * after every branch except those that return early, usually with an empty list.
     */
    public final void addAlbumImages(List<AlbumItem> selectedBmp) {
        if (selectedBmp != null && !selectedBmp.isEmpty()) {
            NoteImage[] images = new NoteImage[selectedBmp.size()];
            for (int i = 0; i < selectedBmp.size(); i++) {
                AlbumItem item = selectedBmp.get(i);
                String mediaPath = item.getMediaPath();
                NoteImage image = noteImageDao.getByLocalPath(mediaPath);
                if (image == null) {
                    image = new NoteImage();
                    image.setLocalPath(mediaPath);
                    image.setUploadOriginal(item.isUploadOriginal());
                    image.setCode(UUID.randomUUID().toString());
                    noteImageDao.insertImage(image);
                }
                images[i] = image;
            }
            contentView.insertImages(images);
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    /**
     * The selection arrives through resourceCallback, which is set here after the picker starts.
     * onActivityResult has no branch for 65319.
     */
    public void openResourceSelector() {
        Intent intent = ResourceSelectorFragment.buildIntent(getActivity(),
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, 65319);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(this.resourceCallback);
    }

    /**
     * Sharing requires the stored note to be in status 0. Otherwise only the loading view is
     * shown. An empty share URL is filled by putting the cid into the fixed pattern, the creator
     * comes from the account, and the forward screen opens with source type 2.
     */
    public void shareNote() {
        Note savedNote = this.noteDao.getNote(this.note.getCid());
        if (savedNote != null && savedNote.getEditStatus() != 0) {
            this.loadingView.setVisibility(View.VISIBLE);
            return;
        }
        NoteInfo info = NoteInfo.convertFromNote(this.note);
        if (info != null && TextUtils.isEmpty(info.getShareUrl())) {
            info.setShareUrl(String.format("https://share.example/share/%s?t=3", info.getCid()));
        }
        info.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        info.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        info.setCreaterName(AccountManager.getInstance().getAccount().getName());
        info.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        SourceData data = new SourceData();
        data.setSourceType(2);
        data.setNoteInfo(info);
        ForwardAttachmentFactory.startForwardSingle(this.activity, data);
    }

    /**
     * The page is opened with {"general":0} posted as the "data" field.
     */
    public void openPostWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getNoteFormUrl(activity, 5));
        params.setUseClientTool(1);
        params.setPostFields(buildGeneralParams());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65320);
    }

    /**
     * Showing registers the popup and slides the menu in. Hiding slides it out, and the dismiss is
     * posted through the toolbar view when the animation ends. isAnimating makes repeated hide
     * requests return early while that runs.
     */
    public final void togglePopup(boolean show) {
        if (show && !this.popupWindow.isShowing()) {
            this.popupWindow.showAtLocation(this.popupParentView, Gravity.BOTTOM, 0, 0);
            PopupManager.getInstance().register(this.popupWindow);
            this.popupContentView.startAnimation(this.slideInAnimation);
        } else if (!show && this.popupWindow.isShowing()) {
            // the slide-out animation is already running
            if (this.isAnimating) {
                return;
            }
            this.slideOutAnimation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    CreateNoteFragment.getToolbarView(CreateNoteFragment.this).post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            CreateNoteFragment.getPopupWindow(CreateNoteFragment.this).dismiss();
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                    CreateNoteFragment.this.isAnimating = false;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    CreateNoteFragment.this.isAnimating = true;
                }
            });
            this.popupContentView.startAnimation(this.slideOutAnimation);
        }
    }

    /**
     * Finds every view in create_note_view, hides the close, uploading, unread and cover views,
     * and routes their clicks to onClick. Runs from onCreateView, before onActivityCreated uses
     * these fields.
     */
    public final void initView(View view) {
        this.scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        this.contentView = (ContentView) view.findViewById(R.id.contentView);
        this.bodyLayout = (ViewGroup) view.findViewById(R.id.rl_note_body);

        this.attachmentLayout = (AttachmentViewLayout) view.findViewById(R.id.view_forward_info);
        this.attachmentLayout.setEditMode(true);
        this.attachmentLayout.setShowTailView(false);

        this.backView = (TextView) view.findViewById(R.id.btnLeft);
        this.anchorView = view.findViewById(R.id.note_title);
        this.headerView = (TextView) view.findViewById(R.id.iv_private_falg);
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.titleView2 = (TextView) view.findViewById(R.id.tvTitle2);
        this.titleBar = view.findViewById(R.id.viewTitleBar);
        this.rightButton = (TextView) view.findViewById(R.id.btnRight);
        this.noteTitleView = (TextView) view.findViewById(R.id.tvNoteTitle);
        this.editText = (EditText) view.findViewById(R.id.etTitle);
        // The cover guide's dismiss listener is this fragment until onDestroy clears it.
        CoverGuideManager.getInstance().setDismissListener(this);

        this.backView.setVisibility(View.VISIBLE);
        this.backView.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);

        this.loadingView = view.findViewById(R.id.loading_view);
        this.loadingTextView = (TextView) view.findViewById(R.id.tvLoading);
        this.loadingTextView.setText("正在保存...");
        this.slideInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.base_app_slide_in_bottom);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.base_app_slide_out_bottom);
        this.bottomLayout = (ViewGroup) view.findViewById(R.id.vg_bottom);
        this.cameraView = (ImageView) view.findViewById(R.id.iv_camera);
        this.pictureSelectView = (ImageView) view.findViewById(R.id.iv_pic_sel);
        this.cloudSyncView = (ImageView) view.findViewById(R.id.iv_cloudsync);
        this.voiceView = (ImageView) view.findViewById(R.id.iv_voice);
        this.deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        this.shareView = (ImageView) view.findViewById(R.id.iv_share);
        this.keyboardHiddenView = (ImageView) view.findViewById(R.id.iv_keyboard_hidden);
        this.operationView = (ImageView) view.findViewById(R.id.iv_operation);
        this.closeView = (ImageView) view.findViewById(R.id.iv_close);
        this.closeView.setVisibility(View.GONE);

        this.footerPanel = (ViewGroup) view.findViewById(R.id.fl_footer_panel);

        this.panelSpacer = view.findViewById(R.id.llkeyboard);

        this.uploadingView = (TextView) view.findViewById(R.id.tvUploading);
        this.uploadingView.setVisibility(View.GONE);
        this.unreadCountView = (TextView) view.findViewById(R.id.tv_unread_count);
        this.unreadCountView.setVisibility(View.GONE);
        this.coverView = view.findViewById(R.id.rlcover);
        this.titleView3 = (TextView) view.findViewById(R.id.tvTitle3);
        this.titleView4 = (TextView) view.findViewById(R.id.tvTitle4);
        this.coverView.setVisibility(View.GONE);
        this.coverView.setOnClickListener(this);
        this.cameraView.setOnClickListener(this);
        this.voiceView.setOnClickListener(this);
        this.pictureSelectView.setOnClickListener(this);
        this.cloudSyncView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);
        this.keyboardHiddenView.setOnClickListener(this);
        this.operationView.setOnClickListener(this);
        this.contentView.setContentItemListener(noteImageListener);
        this.contentView.setOnContentTouchListener(this);
        this.noteTitleView.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
        // The rest of the fragment reaches these views under the names it acts on them by
        this.collapseView = this.countView = this.rightButton;
        this.wordCountView = this.noteTitleView;
        this.addImageView = this.cameraView;
        this.attachView = this.pictureSelectView;
        this.albumIcon = this.voiceView;
        this.keyboardToggleView = this.shareView;
        this.attachIcon = this.keyboardHiddenView;
        this.modeToggleView = this.operationView;
        this.editHintView = this.uploadingView;
        this.footerHint = this.unreadCountView;
        this.titleDisplay = this.titleView3;
        this.titleDropdown = this.titleView4;
        this.noteLabelView = this.titleView;
        // Two names for the same view. updateFolderInfo writes the folder name through
        // folderNameView, and updateTitle writes through headerTitleView.
        this.folderNameView = this.headerTitleView = this.titleView2;
        this.openStateView = this.headerView;
        this.bottomBar = this.bottomLayout;
        this.popupParentView = view;
    }
    /**
     * Voice upload queue used by onAttachmentReady, obtained in onActivityCreated.
     */
    public VoiceUploadManager attachmentUploader;
    /**
     * From the arguments. It selects the share, forward, notebook-pick, confirm-exit, skip-refresh
     * and await-result behaviours.
     */
    public int noteMode;
    /**
     * From the "releateId" argument. It selects which relation draft is restored and is written
     * onto new notes. A synced save empties it.
     */
    public String relationId;
    public boolean showSaveDraftPrompt;
    /**
     * When set, a new note resumes the first status-5 draft stored for relationId.
     */
    public boolean readNoteDraft;
    public Animation animation;
    public Handler mainHandler = new Handler();
    /**
     * From the arguments. It decides whether a synced save opens the note detail page.
     */
    public boolean showNoteDetail = false;

    @Override
    public void onUploadFailed() {
        hasContentChanged = false;
        contentView.setIsEdit(true);
        editHintView.setVisibility(View.GONE);
    }

    public final void emptyHook() {
    }

    /**
     * Confirm dialog. The positive button calls deleteNote, and the negative button only closes
     * the dialog.
     */
    public final void showDeleteDialog() {
        new CustomerDialog(activity).addMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u7b14\u8bb0\uff1f")
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CreateNoteFragment.this.deleteNote();
                    }
                }).show();
    }

    @Override
    public void onUploadStarted() {
        hasContentChanged = true;
        hasPendingMedia = false;
    }

    /**
     * With no recording running, the first call only clears autoSave2. Later calls, or any call
     * while recording, go to toggleRecording.
     */
    public void handleBack() {
        if (!hasContentChanged && autoSave2) {
            disableAutoSave();
        } else {
            toggleRecording();
        }
    }

    /**
     * Passes the notebook cid and name from noteBook, or an empty cid and a fixed label when the
     * note is in the root folder. noteMode is forwarded only in FORWARDED_NOTE_MODE.
     */
    public final void openNoteDetail() {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        NoteBook book = noteBook;
        if (book == null) {
            intent.putExtra("notebookCid", "");
            intent.putExtra("notebookName", "\u6839\u76ee\u5f55");
        } else {
            intent.putExtra("notebookCid", book.getCid());
            intent.putExtra("notebookName", noteBook.getName());
        }
        int mode = noteMode;
        if (mode == CommonConstants.FORWARDED_NOTE_MODE) {
            intent.putExtra(CommonConstants.NOTE_MODE_KEY, mode);
        }
        intent.putExtra("showNoteDetail", showNoteDetail);
        startActivity(intent);
    }

    @Override
    public void onUploadStart() {
        editHintView.setVisibility(View.VISIBLE);
        contentView.setIsEdit(false);
    }

    /**
     * Enters edit mode if needed, then focuses the last item (-1) with the cursor at its end.
     */
    public void restoreEditView() {
        if (!autoSave) {
            setEditMode(true);
        }
        contentView.focusItem(-1, true);
    }

    /**
     * Adds the operation fragment under operationTag the first time only, and hides the recorder
     * if it is present. The panel then opens when closed (panelState 0) or closes when open (2);
     * after closing, the hint stays while recording or with media pending.
     */
    public final void showFooterPanel() {
        if (getChildFragmentManager().findFragmentByTag(operationTag) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, operationFragment, operationTag)
                    .commitAllowingStateLoss();
        }
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        footerHint.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);

        if (panelState == 0) {
            getChildFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
            showPanel();
        } else if (panelState == 2) {
            hidePanel();
            if (hasContentChanged || hasPendingMedia) {
                footerHint.setVisibility(View.VISIBLE);
            }
        }
        if (hasContentChanged && !hasPendingMedia) {
            EventBus.getDefault().post(new PanelState(false));
        }
    }

    /**
     * Closes the photo menu 210 ms after the camera launch was started.
     */
    public final void dismissPopupDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getPopupWindow(CreateNoteFragment.this) != null
                        && getPopupWindow(CreateNoteFragment.this).isShowing()) {
                    getPopupWindow(CreateNoteFragment.this).dismiss();
                }
            }
        }, 210L);
    }

    /**
     * Switches the footer to the recorder: hides the operation fragment, shows voiceFragment and
     * opens the panel. voiceFragment must already exist; toggleRecording creates it.
     */
    public final void showVoicePanel() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(operationTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
        showPanel();
        closeView.setVisibility(View.GONE);
        footerHint.setVisibility(View.GONE);
        if (hasContentChanged && !hasPendingMedia) {
            EventBus.getDefault().post(new PanelState(true));
        }
    }

    /**
     * Null or empty URIs give a LiveData that already holds an empty list. postValue delivers it
     * to observers on the main thread.
     */
    public final LiveData<List<AlbumItem>> loadAlbumItems(List<Uri> uriList, boolean isUploadOriginal) {
        if (uriList != null && !uriList.isEmpty()) {
            return Transformations.map(UriFile.factory().getLoader().loadFiles(getContext(), uriList),
                    list -> convertToAlbumItems(isUploadOriginal, list));
        }
        MutableLiveData<List<AlbumItem>> data = new MutableLiveData<>();
        data.postValue(new ArrayList<>());
        return data;
    }

    /**
     * Hides the keyboard and sets panelState to 2 immediately. 100 ms later it swaps the spacer
     * for the footer, resets the operation page and hides the camera, album and voice buttons.
     */
    public void showPanel() {
        LogFacade.get()
                .i(CreateNoteFragment.class.getSimpleName(), "showPanel()()---isResetView=" + isResetView + ", viewHeight=" + viewHeight);
        ImageLoader2.hideSoftInput(activity, editText);
        panelState = 2;
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getOperationFragment(CreateNoteFragment.this).setCurrentItem(0);
                getFooterPanel(CreateNoteFragment.this).setVisibility(View.VISIBLE);
                CreateNoteFragment.this.panelSpacer.setVisibility(View.GONE);
                getAddImageView(CreateNoteFragment.this).setVisibility(View.GONE);
                getAttachView(CreateNoteFragment.this).setVisibility(View.GONE);
                getAlbumIcon(CreateNoteFragment.this).setVisibility(View.GONE);
                getModeToggleView(CreateNoteFragment.this).setImageResource(com.gartetor.R.drawable.icon_note_down);
            }
        }, 100L);
    }

    /**
     * With a cid, the draft is deleted, the stored note's status is updated and an upload by cid
     * starts without a callback. Without a cid, the note is only marked status 2, which the save
     * path skips. Either way the activity finishes.
     */
    public final void deleteNote() {
        if (!TextUtils.isEmpty(note.getCid())) {
            noteDao2.deleteDraft(note);
            noteDao.updateNoteStatus(note);
            NoteDataManager.getInstance(activity).uploadNoteByCid(note.getCid(), null);
        } else {
            note.setEditStatus(2);
        }
        finishActivity();
    }

    /**
     * On confirm, an existing note's draft is replaced by originalNote, and a new note's draft is
     * deleted. The activity finishes in both cases.
     */
    public void showDiscardDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage("\u662f\u5426\u653e\u5f03\u7f16\u8f91\uff1f");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (hasOriginalNote(CreateNoteFragment.this)) {
                    getNoteDraftDao(CreateNoteFragment.this).deleteDraft(getNote(CreateNoteFragment.this));
                    getNoteDraftDao(CreateNoteFragment.this).insert(getOriginalNote(CreateNoteFragment.this));
                    callFinishActivity(CreateNoteFragment.this);
                } else {
                    getNoteDraftDao(CreateNoteFragment.this).deleteDraft(getNote(CreateNoteFragment.this));
                }
                getHostActivity(CreateNoteFragment.this).finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cloud-disk pick receiver is registered with the host. onDestroyView removes it.
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(dalneTiaReceiver);
        }
        EventBus.getDefault().register(this);
        recordSessionId = UUID.randomUUID().toString();
        attachmentManager = new NoteAttachmentHolder(activity);
        attachmentManager.setAttachmentView(attachmentLayout);
        attachmentDao = NoteBookDao.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);
        noteDao2 = NoteDraftDao.getInstance(activity);
        noteImageDao = NoteImageDao.getInstance(activity);
        noteCacheDao = FileRelationDao.getInstance(activity);

        preferences = activity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);

        ArrayList<Attachment> list_attachment = null;
        String title = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "editMode" argument seeds autoSave, the edit-mode flag, before the note is
            // loaded.
            autoSave = bundle.getBoolean("editMode", false);
            action = bundle.getString("action", "");
            String id = bundle.getString("_note_holder_id");
            if (!TextUtils.isEmpty(id)) {
                // A note passed by holder id is taken out of the DataHolder. If none was passed,
                // the "noteId" lookup below tries the note store first and then the active draft.
                DataHolder holder = DataHolder.findById(id, Note.class);
                if (holder != null) {
                    note = (Note) holder.take();
                }
            }
            this.relationId = bundle.getString("releateId", "");
            noteBook = bundle.getParcelable("noteBook");
            // A notebook cid of "-1" or empty means the root folder, which is held as a null
            // noteBook.
            if (noteBook != null && (TextUtils.equals("-1", noteBook.getCid()) || TextUtils.isEmpty(noteBook.getCid()))) {
                noteBook = null;
            }
            title = bundle.getString("title");
            noteMode = bundle.getInt(CommonConstants.NOTE_MODE_KEY);
            showNoteDetail = bundle.getBoolean("showNoteDetail", false);
            editPos = bundle.getInt("editPos", -1);
            list_attachment = bundle.getParcelableArrayList("listAttachment");
            forwardPictures = bundle.getParcelableArrayList("pictureList");
            isModified = bundle.getBoolean("isSaveDraft", false);
            canChangeFolder = bundle.getBoolean("canChangeFolder", true);
            showSaveDraftPrompt = bundle.getBoolean("isShowSaveDraftPmt", true);
            readNoteDraft = bundle.getBoolean("isReadNoteDraft", false);
            loadType = bundle.getInt("loadType", 0);
            needReturnData = bundle.getBoolean("needReturnData", false);
            noteSyncUrl = bundle.getString("noteSyncUrl");
            contentText = bundle.getString("content", null);
            pageMark = bundle.getParcelable("pageMark");
            cBook = bundle.getParcelable("cBook");
            otherExtra = bundle.getString("other", null);
            resourcesType = bundle.getInt("resourcesType");
            resourcesId = bundle.getString("resourcesId");
            String nid = bundle.getString("noteId");
            if (note == null && !TextUtils.isEmpty(nid)) {
                note = noteDao.getNote(nid);
                if (note == null) {
                    note = noteDao2.getActiveDraftByCid(nid);
                }
            }
        }

        //编辑笔记
        if (note != null) {
            String cid = note.getCid();
            // An active draft of the cid takes precedence over the stored note. A pending
            // recording in it is folded in first, and isDraftSaved records that the session began
            // from a draft.
            Note activeDraft = noteDao2.getActiveDraftByCid(cid);
            if (activeDraft != null) {
                attachToNote(activeDraft.getAttachment(), activeDraft);
                note = activeDraft;
                isDraftSaved = true;
            } else {
                note = noteDao.getNote(cid);
            }
            // If neither store has the cid, a blank note keeps the cid and counts as new.
            // Otherwise a clone becomes originalNote for the change checks.
            hasOriginalNote = true;
            if (note == null) {
                note = new Note();
                note.setCid(cid);
                hasOriginalNote = false;
            } else {
                originalNote = (Note) note.clone();
            }
            note.setEditStatus(5);
            // In edit mode, the editor switches to editing 300 ms later and places the cursor
            // according to editPos.
            if (autoSave) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callSetEditMode2(CreateNoteFragment.this, true);
                        callScrollToBlock(CreateNoteFragment.this);
                    }
                }, 300L);
            }
        } else {//新建笔记
            List<Note> draftList = null;
            // Only when the argument asks for it, the first status-5 draft stored for relationId
            // is resumed.
            if (readNoteDraft) {
                draftList = noteDao2.getDraftsByRelation(5, relationId);
            }
            if (draftList != null && !draftList.isEmpty()) {
                note = draftList.get(0);
            }
            if (note == null) {
                note = new Note();
                note.setCid(UUID.randomUUID().toString());
                note.setEditStatus(5);
            }
            note.setRelationId(relationId);
            hasOriginalNote = false;
            // Attachments from the arguments win. Otherwise they are parsed from the note's stored
            // attachment string when it is not empty.
            if (list_attachment != null) {
                note.setAttachment(list_attachment);
            } else {
                String attachments = note.getAttachments();
                if (!TextUtils.isEmpty(attachments)) {
                    list_attachment = AttachmentParser.parseAttachmentList(attachments);
                    note.setAttachment(list_attachment);
                }
            }
            attachToNote(note.getAttachment(), note);
            if (!TextUtils.isEmpty(contentText)) {
                note.setContent(contentText);
            }
            // New notes always open in edit mode after 100 ms, with the cursor at the start when a
            // pageMark was passed.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPageMark(CreateNoteFragment.this) == null) {
                        accessSetEditMode(CreateNoteFragment.this, true, false);
                    } else {
                        accessSetEditMode(CreateNoteFragment.this, true, true);
                    }
                }
            }, 100L);
        }

        CreateNoteFragment.currentNoteCid = note.getCid();
        attachmentLayout.setCurrentId(note.getCid());
        attachmentLayout.setEditMode(true);
        attachmentLayout.setFrom(CommonConstants.FROM_NOTE);

        attachmentUploader = VoiceUploadManager.getInstance(activity);

        chatHelper = new RecentImagePopup(activity);

        setupViews();
        refreshPublishState();

        initPopupMenu();

        if (note != null) {
            MobclickAgent.onEvent(activity, "openNote");
        }
        scheduleAutoSave();

        // Created after setupViews. It is added to the footer only when showFooterPanel first
        // runs.
        operationFragment = new NoteOperationFragment();
        operationFragment.setItemClickListener(this);

        updateTitle(title);
        // The note's tag is copied from the notebook, or cleared for the root folder. A positive
        // resourcesType also links the resource.
        if (noteBook != null) {
            note.setTag(noteBook.getTag());
        } else {
            note.setTag(null);
        }
        if (resourcesType > 0) {
            note.setResourcesType(resourcesType);
            note.setResourcesId(resourcesId);
        }
    }
    public static String extraText;
    public static int REQUEST_NOTE_LINKER = 65335;
    public ImageView keyboardToggleView;
    public PopupWindow noteBookPopup;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<AlbumItem> selectedBmp = new ArrayList<>();
        if (requestCode == 62241) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result != null) {
                    int optMode = result.getOptMode();
                    if (optMode == 1) {
                        //处理拍照图片
                        List<Uri> uris = result.getImageUris();
                        if (uris == null || uris.isEmpty()) {
                            return;
                        }
                        for (Uri uri : uris) {
                            // Each captured photo's URI path becomes an AlbumItem path. The last
                            // photo's file is kept as tempFile for state saving.
                            String path = uri.getPath();
                            AlbumItem item = new AlbumItem();
                            item.setMediaPath(path);
                            selectedBmp.add(item);
                        }
                        tempFile = new File(uris.get(uris.size() - 1).getSchemeSpecificPart());
                    } else if (optMode == 2) {
                        //处理拍视频
                        Uri uri = result.getVideoUri();
                        // Recorded video goes through uploadVoiceFromUri, which builds a video
                        // upload attachment.
                        uploadVoiceFromUri(uri);
                    }
                }
            }
        } else if (requestCode == 62242) {
            if (resultCode == Activity.RESULT_OK) {
                handleAlbumResult(AlbumSelector.getResult(data));
            }
        } else if (requestCode == 65320) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    appendAttachments(attachmentList);
                    initNoteList();
                }
            }
        } else if (requestCode == 65317 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                String dataHolderId = data.getStringExtra("_note_data_holder_id");
                ArrayList result = new ArrayList<>();
                if (!TextUtils.isEmpty(dataHolderId)) {
                    DataHolder holder = DataHolder.findById(dataHolderId, SelectNoteData.class);
                    if (holder != null) {
                        SelectNoteData selectNoteData = (SelectNoteData) holder.take();
                        if (selectNoteData != null) {
                            result.addAll(selectNoteData);
                        }
                    }
                }
                if (result.isEmpty()) {
                    return;
                }
                // NoteBook entries become notebook attachments. Note or NoteInfo entries are cast
                // to Note and become note attachments. Anything else is skipped.
                for (Parcelable obj1 : (ArrayList<Parcelable>) result) {
                    if (obj1 instanceof NoteBook) {
                        Attachment attachment = AttachmentBuilder.notebookToAttachment((NoteBook) obj1);
                        if (attachment != null) {
                            addNoteBookAttachment(attachment);
                        }
                        continue;
                    }
                    if (!(obj1 instanceof Note) && !(obj1 instanceof NoteInfo)) {
                        continue;
                    }
                    Note note = (Note) obj1;
                    addNoteAttachment(ForwardAttachmentFactory.createNoteAttachment(activity, note, AccountManager.getInstance().getAccount()));
                }
                initNoteList();
            }
        } else if (requestCode == 65321 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // A single returned note goes through addNotes, which replaces the note
                // attachments.
                Note booknote = data.getParcelableExtra("note");
                if (booknote != null) {
                    ArrayList<Note> list = new ArrayList<>();
                    list.add(booknote);
                    addNotes(list);
                }
                initNoteList();
            }
        } else if (requestCode == 65346) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                insertAttachment(att);
                initNoteList();
                attachmentIds.add(AttachmentHelper.getAttachmentId(att));
            }
        } else if (requestCode == 65348 && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems != null) {
                    addConversationAttachments(selectedItems);
                }
                initNoteList();
            }
        } else if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the first chosen notebook is used. A cid of "-1" means the root folder,
                // which clears the note's tag and notebook cid.
                List<NoteBook> noteBookList = data.getParcelableArrayListExtra("selectedNotebooks");
                if (noteBookList != null && !noteBookList.isEmpty()) {
                    NoteBook noteBook1 = noteBookList.get(0);
                    noteBook = TextUtils.equals("-1", noteBook1.getCid()) ? null : noteBook1;
                    if (noteBook != null) {
                        if (note != null) {
                            // The note's tag is overwritten only when the new notebook has one.
                            if (!TextUtils.isEmpty(noteBook.getTag())) {
                                note.setTag(noteBook.getTag());
                            }
                            note.setNotebookCid(noteBook.getCid());
                        }
                    } else {
                        if (note != null) {
                            note.setTag(null);
                            note.setNotebookCid("");
                        }
                    }
                    if (noteBook != null && noteBook.getOpenedState() > 0) {
                        titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon,
                                0,
                                R.drawable.blue_ic_down,
                                0);
                    } else {
                        titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon,
                                0,
                                R.drawable.blue_ic_down,
                                0);
                    }
                    titleView2.setCompoundDrawablePadding(12);
                    updateFolderInfo();
                }
            }
            // The notebook popup is closed for any result under this code.
            if (noteBookPopup != null) {
                noteBookPopup.dismiss();
            }
        } else if (requestCode == 62246) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Attachment att = data.getParcelableExtra("attachment");
                addAttachment(att);
                initNoteList();
            }
        } else if (requestCode == 62247) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                RemindBean remindBean = data.getParcelableExtra("reminder");
                if (remindBean != null) {
                    // The reminder bean is kept on the AttRemind with id 0 until syncReminders
                    // creates it on the server and stores the returned id.
                    AttRemind attRemind = new AttRemind();
                    attRemind.setHappenTime(remindBean.getHappenTime());
                    attRemind.setRemindContent(remindBean.getRemindContent());
                    attRemind.setCreatTime(remindBean.getCreatTime());
                    attRemind.setRemindId(remindBean.getId());
                    attRemind.setRemindTime(remindBean.getRemindTime());
                    attRemind.setRemindBean(remindBean);

                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(27);
                    attachment.setAtt_remind(attRemind);

                    addAttachment(attachment);
                    initNoteList();
                }
            }
        } else if (requestCode == 62245) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> attMents = (List<Attachment>) data.getSerializableExtra("attachMents");
                if (attMents != null && !attMents.isEmpty()) {
                    for (Attachment attachment : attMents) {
                        addAttachment(attachment);
                        initNoteList();
                    }
                }
            }
        } else if (requestCode == 65331) {
            if (resultCode == Activity.RESULT_OK) {
                uploadVoiceFromUri(data.getData());
            }
        } else if (requestCode == 65332 && data != null && data.getStringExtra("video_uri") != null) {
            //获取视频录制
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("video_uri");
                // A path passed through the "video_uri" extra is turned into a file Uri before
                // upload.
                uploadVoiceFromUri(Uri.fromFile(new File(path)));
            }
        } else if (requestCode == 61222 && resultCode == Activity.RESULT_OK) {
            //图片合集
            if (getRemainingImageCount() <= 0) {
                CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
                return;
            }
            List<AlbumItem> selectedBitmapList = (ArrayList) data.getSerializableExtra("selectedImages");
            if (selectedBitmapList != null) {
                selectedBmp.addAll(selectedBitmapList);
            }
        } else if (requestCode == REQUEST_NOTE_LINKER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSharedWebPage(data);
            }
        } else if (requestCode == 65315) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview returns the edited image list, and syncImagesWithAlbum applies it.
                // The return keeps addAlbumImages from inserting those images again.
                List<AlbumItem> selectedBitmapList = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (selectedBitmapList != null && !selectedBitmapList.isEmpty()) {
                    selectedBmp.clear();
                    selectedBmp.addAll(selectedBitmapList);
                } else {
                    selectedBmp.clear();
                }
                contentView.syncImagesWithAlbum(selectedBitmapList);
                return;
            }
        } else if (requestCode == 62272) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Two branches share 65332. A result carrying a "video_uri" extra is a recorded
                // video and is handled above. The cloud upload started here returns without that
                // extra and is handled further down.
                Result dalneTiaResult = data.getParcelableExtra("result");
                ArrayList<Uri> uriList = dalneTiaResult != null ? dalneTiaResult.getFileUriList() : null;
                if (uriList != null && !uriList.isEmpty()) {
                    UploadParams mUploadParams = new UploadParams();
                    String uploadPath = "/Upload-Files";
                    mUploadParams.setDestination(uploadPath);
                    mUploadParams.setMode(2);
                    startActivityForResult(DalneTiaIntents.createUploadIntent(getContext(), uriList, mUploadParams), 65332);
                }
            }
        } else if (requestCode == 65332) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList attachmentList = data.getParcelableArrayListExtra("data");
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    addAttachments(DalneTiaFileUtils.toAttachmentList(attachmentList));
                    initNoteList();
                }
            }
        } else if (requestCode == 40976) {
            // Recording is toggled whatever the result code.
            toggleRecording();
        } else if (requestCode == 65360) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    Iterator i = attachmentList.iterator();
                    while (true) {
                        if (!i.hasNext())
                            break;
                        Attachment att = (Attachment) i.next();
                        addAttachment(att);
                        initNoteList();
                    }
                }
            }
        } else if (requestCode == 65361 && resultCode == Activity.RESULT_OK && data != null) {
            List<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
            if (attachmentList != null && !attachmentList.isEmpty()) {
                Iterator i = attachmentList.iterator();
                while (true) {
                    if (!i.hasNext())
                        break;
                    Attachment att = (Attachment) i.next();
                    addMicroCourse(att);
                    initNoteList();
                }
            }
        }
        addAlbumImages(selectedBmp);

    }

    @Override
    public boolean onBackPressed() {
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        if (noteMode == CommonConstants.NOTE_MODE_CONFIRM_EXIT) {
            String title = editText.getText().toString();
            String content = contentView.getContentItems().getContentText();
            ArrayList<Attachment> attachments = this.attachmentManager.getAttachments();
            note.setAttachment(attachments);
            if (hasOriginalNote) {
                // Unchanged means the same body, title and attachment string as originalNote, with
                // no recording running. The draft is deleted unless the session began from one.
                if (TextUtils.equals(content, originalNote.getContent())
                        && TextUtils.equals(title, originalNote.getTitle())
                        && TextUtils.equals(note.getAttachments(), originalNote.getAttachments())
                        && !hasContentChanged) {
                    if (!isDraftSaved) {
                        noteDao2.deleteDraft(note);
                    }
                    activity.finish();
                    return true;
                }
            } else {
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) && attachmentManager.isEmpty()
                        && !hasContentChanged) {
                    noteDao2.deleteDraft(note);
                    activity.finish();
                    return true;
                }
            }
            showDiscardDialog();
            return true;
        }
        if (hasOriginalNote) {
            String title = editText.getText().toString();
            String content = contentView.getContentItems().getContentText();
            ArrayList<Attachment> attachments = this.attachmentManager.getAttachments();
            note.setAttachment(attachments);
            if (TextUtils.equals(content, originalNote.getContent())
                    && TextUtils.equals(title, originalNote.getTitle())
                    && TextUtils.equals(note.getAttachments(), originalNote.getAttachments())
                    && !hasContentChanged) {
                if (!isDraftSaved) {
                    noteDao2.deleteDraft(note);
                }
                activity.finish();
                return true;
            } else {
                if (draftConfirmDialog == null) {
                    draftConfirmDialog = new CreateNoteMenuPopup(activity);
                    draftConfirmDialog.setTextOne(getString(R.string.note_undo));
                    draftConfirmDialog.setTextTwo(getString(R.string.save_note_draft));
                    draftConfirmDialog.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                        @Override
                        public void onTipClick() {

                        }

                        @Override
                        public void onTextTwoClick() {
                            // Save-draft choice: status 5 and RESULT_OK are set, then
                            // handleBackPressed writes the draft, or defers while recording.
                            CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
                            CreateNoteFragment.getHostActivity(CreateNoteFragment.this).setResult(Activity.RESULT_OK);
                            CreateNoteFragment.this.handleBackPressed();
                        }

                        @Override
                        public void onTextOneClick() {
                            if (CreateNoteFragment.hasOriginalNote(CreateNoteFragment.this)) {
                                CreateNoteFragment.getNoteDraftDao(CreateNoteFragment.this)
                                        .deleteDraft(CreateNoteFragment.getNote(CreateNoteFragment.this));
                                CreateNoteFragment.getNoteDraftDao(CreateNoteFragment.this)
                                        .insert(CreateNoteFragment.getOriginalNote(CreateNoteFragment.this));
                                CreateNoteFragment.callFinishActivity(CreateNoteFragment.this);
                            } else {
                                CreateNoteFragment.getNoteDraftDao(CreateNoteFragment.this)
                                        .deleteDraft(CreateNoteFragment.getNote(CreateNoteFragment.this));
                                CreateNoteFragment.callFinishActivity(CreateNoteFragment.this);
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                draftConfirmDialog.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                PopupManager.getInstance().register(draftConfirmDialog);
                return true;
            }
        } else {
            // New notes compare trimmed text, so a title or body of only spaces counts as empty.
            String title = editText.getText().toString().trim();
            String content = contentView.getContentItems().getContentText().trim();
            if (TextUtils.isEmpty(content)
                    && TextUtils.isEmpty(title)
                    && attachmentManager.isEmpty()
                    && !hasContentChanged) {
                noteDao2.deleteDraft(note);
                activity.finish();
                return true;
            }
        }
        if (!hasVoiceRecord) {
            if (isModified) {
                note.setEditStatus(5);
                activity.setResult(Activity.RESULT_OK);
                handleBackPressed();
            } else {
                noteDao2.deleteDraft(note);
                activity.finish();
            }
        } else {
            if (isModified) {
                if (attachPopup == null) {
                    attachPopup = new CreateNoteMenuPopup(activity);
                    attachPopup.setMenuItemClickListener(new CreateNoteMenuPopup.MenuItemClickListener() {
                        @Override
                        public void onTipClick() {

                        }

                        @Override
                        public void onTextTwoClick() {
                            CreateNoteFragment.getNote(CreateNoteFragment.this).setEditStatus(5);
                            CreateNoteFragment.getHostActivity(CreateNoteFragment.this).setResult(Activity.RESULT_OK);
                            CreateNoteFragment.this.handleBackPressed();
                        }

                        @Override
                        public void onTextOneClick() {
                            CreateNoteFragment.getNoteDraftDao(CreateNoteFragment.this)
                                    .deleteDraft(CreateNoteFragment.getNote(CreateNoteFragment.this));
                            CreateNoteFragment.getHostActivity(CreateNoteFragment.this).finish();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
                attachPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                PopupManager.getInstance().register(attachPopup);
                return true;
            } else {
                noteDao2.deleteDraft(note);
                activity.finish();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backView) {
            ImageLoader2.hideSoftInput(activity, editText);
            onBackPressed();
        } else if (v == collapseView) {
            // 防止快速重复点击
            if (CommonUtils.isFastClick(1000L)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // In edit mode the complete button saves. When the notebook's opened state is not 0,
            // the config's no-phone value is 0 and the account has no phone, it asks the user to
            // bind a phone instead of saving. In read mode the button shares through
            // forceSaveNote.
            if (autoSave) {
                if (noteBook != null && noteBook.getOpenedState() != 0) {
                    collapseView.setEnabled(true);
                    if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 && TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                        BindPhoneHelper.promptBindPhone(getContext());
                    } else {
                        note.setTempAttachment_str(null);
                        note.setTempAttachment(null);
                        saveNote();
                    }
                } else {
                    saveNote();
                }
            } else {
                forceSaveNote();
            }
        } else if (v.getId() == R.id.choose_camera) {
            // Opens the camera, then closes the photo menu 210 ms later.
            openCamera();
            dismissPopupDelayed();
        } else if (v.getId() == R.id.choose_canncel || v.getId() == R.id.rlMain) {
            togglePopup(false);
        } else if (v.getId() == R.id.llImgChooseTip) {
            togglePopup(true);
        } else if (v == addImageView) {
            openCamera();
        } else if (v == attachView) {
            openAlbumSelector();
        } else if (v == deleteView) {
            showDeleteDialog();
        } else if (v == contentView) {
            if (!autoSave) {
                setEditMode(true);
            }
        } else if (v == cloudSyncView) {
            CxToast.makeText(activity, "攻城狮正在开发中，敬请期待").show();
        } else if (v == albumIcon) {
            if (!hasContentChanged && autoSave2) {
                disableAutoSave();
            } else {
                toggleRecording();
            }
        } else if (v == keyboardToggleView) {
            forceSaveNote();
        } else if (v == wordCountView) {
            // Tapping the title in read mode enters edit mode with the cursor at the end of the
            // title and the keyboard open.
            if (!autoSave) {
                setEditMode(true);
                editText.requestFocus();
                editText.requestFocusFromTouch();

                editText.setSelection(editText.getText().length());
                cursorPosition = editText.getText().length();
                isCursorActive = true;

                ImageLoader2.showSoftInput(activity, editText);
            }
        } else if (v == attachIcon) {
            // 将键盘收起
            ImageLoader2.hideSoftInput(activity, editText);
            hidePanel();
        } else if (v == modeToggleView) {

            // While the panel is closed, the recent-image offer is tried first. While recording,
            // this toggle opens or closes the panel, and closing restores the last focus. Without
            // a recording it always goes through showFooterPanel, which toggles by panelState
            // itself.
            if (panelState == 0) {
                showMediaPopup();
            }

            if (hasContentChanged) {
                if (panelState == 0) {
                    showFooterPanel();
                } else if (panelState == 2) {
                    hidePanel();
                    if (hasContentChanged && !hasPendingMedia) {
                        EventBus.getDefault().post(new PanelState(false));
                    }
                    // 恢复上次的输入焦点：标题输入框或正文中的位置
                    if (isCursorActive) {
                        editText.requestFocus();
                        editText.requestFocusFromTouch();
                        editText.setSelection(cursorPosition);

                        ImageLoader2.showSoftInput(activity, editText);
                    } else {
                        if (contentView.cursorToEnd) {
                            contentView.focusItem(contentView.focusPosition, true);
                        } else {
                            contentView.requestFocusAt(contentView.focusPosition, contentView.cursorPosition);
                        }

                    }
                }
            } else {
                showFooterPanel();
            }

        } else if (v == this.coverView) {
            // Tapping the cover hides it and records it as shown, so onCoverDismissed will not
            // bring it back.
            coverView.setVisibility(View.GONE);
            CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);

        } else if (v == this.closeView) {
            showDiscardDialog2();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CreateNoteFragment.this.getClass().getName());

        super.onCreate(savedInstanceState);
    }
    public View anchorView2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment", container);
        anchorView2 = inflater.inflate(R.layout.create_note_view, null);
        initView(anchorView2);
        View rootView = anchorView2;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        GroupSelector.getInstance().clearSelectorCallback();

        EventBus.getDefault().unregister(this);
        // 取消自动保存定时器
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        currentNoteCid = null;

        coverView.setVisibility(View.GONE);

        CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        CoverGuideManager.getInstance().setDismissListener(null);

        if (attachPopup != null) {
            attachPopup.dismiss();
        }

        // 释放本页面使用的录音 session
        AudioRecordManager.releaseIfSource(recordSessionId);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof MessageHost && dalneTiaReceiver != null) {
            ((MessageHost) getActivity()).removeMessageReceiver(dalneTiaReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        viewHeight = bottom - top;
        super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        lastPauseTime = System.currentTimeMillis();
        if (hasContentChanged && !hasPendingMedia) {
            PanelState ps = new PanelState(true);
            EventBus.getDefault().post(ps);
        }

        mediaPicker.release();
        mediaPicker = null;
        // 隐藏软键盘
        ImageLoader2.hideSoftInput(activity, editText);


    }

    @Subscribe
    public void onPauseRecordVoice(StreamStartedEvent event) {
        if (hasContentChanged)
            toggleRecording();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
        super.onResume();

        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                //转发过来的图片加入内容
                if (forwardPictures != null && !forwardPictures.isEmpty())
                {
                    //附加图片
                    NoteImage[] images = new NoteImage[forwardPictures.size()];
                    // Each forwarded picture with a local path is stored as a new NoteImage, not
                    // sent as original size, and keeps its index in the array passed on.
                    for (int i = 0; i < forwardPictures.size(); i++) {
                        ForwardPictureInfo forwardPictureInfo = forwardPictures.get(i);
                        if (!TextUtils.isEmpty(forwardPictureInfo.getLocalPath())) {
                            String path = forwardPictureInfo.getLocalPath();
                            NoteImage t_image = new NoteImage();
                            t_image.setLocalPath(path);
                            t_image.setUploadOriginal(false);
                            t_image.setCode(UUID.randomUUID().toString());
                            noteImageDao.insertImage(t_image);
                            images[i] = t_image;
                        }
                    }
                    contentView.insertImages(images);
                    forwardPictures.clear();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);

        lastPauseTime = 0;
        if (hasContentChanged && !hasPendingMedia) {
            PanelState ps = new PanelState(false);
            EventBus.getDefault().post(ps);
        }
        mediaPicker = new AlbumBucketLoader(getContext());
        // 没有action时弹出软键盘
        if (TextUtils.isEmpty(action)) {
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    View focusView = activity.getCurrentFocus();
                    if (focusView != null) {
                        ImageLoader2.showSoftInput(activity, focusView);
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 300);
        }
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                updateTitle("");
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 100);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mTakePhoto", tempFile);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment", this);
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.CreateNoteFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (chatHelper.isShowing()) {
            chatHelper.dismiss();
        }
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.setVisibility(View.GONE);
            CoverGuideManager.getInstance().markFirstCreateNoteCoverShown(activity);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (tempFile == null && savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }

    @Override
    public void onPageSelected(int resId) {
        if (resId == R.string.attach_video) {
            VideoUploadHelper.openVideoSelector(activity);
        } else if (resId == R.string.attach_take_pic) {
            openCamera();
        } else if (resId == R.string.attach_picture) {
            openAlbumSelector();
        } else if (resId == R.string.attach_note) {
            openNoteList();
        } else if (resId == R.string.attach_vote) {
        } else if (resId == R.string.attach_my) {
            openResourceSelector();
        } else if (resId == R.string.attach_qa) {
            openWebPageViewer();
        } else if (resId == R.string.attach_topic) {
        } else if (resId == R.string.attach_live) {
            ensureLoginThenRun();
        } else if (resId == R.string.attach_sign_in) {
            openPostWebPage();
        } else if (resId == R.string.attach_preemptive_answer) {

        } else if (resId == R.string.attach_sel_person) {
        } else if (resId == R.string.attach_red_packet) {
            openRedPacket();
        } else if (resId == R.string.attach_group) {
            openGroupPickerSecond(getActivity(), groupAttachCallback);
        } else if (resId == R.string.attach_chat_group) {
            openChatGroupSelector();
        } else if (resId == R.string.attach_voice) {
            // The voice item goes through handleBack, so the first press with no recording only
            // clears autoSave2.
            handleBack();
        } else if (resId == R.string.attach_remind) {
            openAddReminder();
        } else if (resId == R.string.attach_linker) {
            startNoteLinker();
        } else if (resId == R.string.attach_yun_pan) {
            chooseCloudResources();
        } else if (resId == R.string.attach_local_file) {
            showFileSourcePopup();
        } else if (resId == R.string.attach_location) {
            openLocationMap();
        } else if (resId == R.string.attach_microcourse) {
            openClassList();
        } else if (resId == R.string.attach_grade) {
            openGradeCreate();
        }
    }

    public final void finishActivity() {
        activity.finish();
    }


    /**
     * The message depends on whether a stopped recording is waiting. Confirming discards the
     * recording through onRecordDeleted.
     */
    public void showDiscardDialog2() {
        CustomerDialog dialog = new CustomerDialog(activity);

        if (hasPendingMedia) {
            dialog.addMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRecordDeleted();
                    }
                });
        dialog.show();
    }


    /**
     * Sets the sync flag read by the four-argument saveNote, stops the auto-save timer, and
     * performs a non-auto save. True writes the note store and uploads; false writes the draft and
     * finishes.
     */
    public final void setSyncAndSave(boolean isSync) {
        hasOriginalNote2 = isSync;
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
        }
        saveNote(false);
    }

    /**
     * 显示笔记本选择弹出框
     *
     * @param v 弹出框的锚点视图
     */
    public final void showNoteBookPopup(View v) {
        // 根据笔记本状态(是否公开)设置不同的标题图标
        if (noteBook != null && noteBook.getOpenedState() > 0) {
            titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
        } else {
            titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
        }
        titleView2.setCompoundDrawablePadding(12);
        // 隐藏软键盘和系统面板
        ImageLoader2.hideSoftInput(activity, editText);
        hidePanel();
        // Picker and popup are built on first use. notebookPicker is nulled again on dismiss, so
        // the next call builds fresh ones.
        if (notebookPicker == null) {
            notebookPicker = new SelectNoteGroupPopup();
            notebookPopup = notebookPicker.buildPopup(activity);
        }

        notebookPicker.setListener(new SelectNoteGroupPopup.OnRecentSelectListener() {
            @Override
            public void onHistorySelected(ForwardHistory forwardHistory) {
                // A group picked from history moves the note and, on success, marks it status 5
                // and finishes. A notebook picked from history updates noteBook and the note's tag
                // and cid.
                NoteNavigator.forward(activity, CreateNoteFragment.this,
                        forwardHistory, new NoteNavigator.ChangeFolderListener() {
                    @Override
                    public void onGroupChosen(Group group, boolean isSuccess) {
                        notebookPopup.dismiss();
                        if (isSuccess) {
                            note.setEditStatus(5);
                            activity.finish();
                        }
                    }

                    @Override
                    public void onNoteBookChosen(NoteBook _noteBook, boolean isSuccess) {
                        if (isSuccess) {
                            // A cid of "-1" is the root folder, held as a null noteBook.
                            if ("-1".equals(_noteBook.getCid())) {
                                noteBook = null;
                            } else {
                                noteBook = _noteBook;
                            }
                            if (noteBook != null) {
                                note.setTag(noteBook.getTag());
                                note.setNotebookCid(noteBook.getCid());
                            } else {
                                note.setTag(null);
                                note.setNotebookCid("");
                            }
                            updateFolderInfo();
                        }
                        notebookPopup.dismiss();
                    }
                }, true);
            }


            @Override
            public void onNoteBookChosen() {
                openFilePicker2();
            }

            @Override
            public void onGroupChosen() {
                openGroupPicker();
            }
        });
        notebookPicker.setNoteBookTarget(noteBook == null ? "-1" : noteBook.getCid());
        notebookPopup.setOutsideTouchable(true);
        notebookPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (noteBook != null && noteBook.getOpenedState() > 0) {
                    titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, R.drawable.blue_ic_down, 0);
                } else {
                    titleView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, R.drawable.blue_ic_down, 0);
                }
                titleView2.setCompoundDrawablePadding(12);

                // On dismiss, the button label goes back to complete and focus returns 50 ms later
                // to the title or the recorded body position.
                collapseView.setText(activity.getString(R.string.create_group_complete));
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        if (isCursorActive) {
                            editText.requestFocus();
                            editText.requestFocusFromTouch();
                            editText.setSelection(cursorPosition);
                            ImageLoader2.showSoftInput(activity, editText);
                        } else {
                            contentView.requestFocusAt(contentView.focusPosition, contentView.cursorPosition);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 50);
                refreshPublishState();
                notebookPicker = null;
            }
        });
        // On API 24 and 25 the popup is placed one pixel below the anchor using its window
        // coordinates. Other versions use showAsDropDown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            notebookPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + anchorView.getHeight() + 1);
        } else {
            notebookPopup.showAsDropDown(anchorView);
        }

        // While the popup is open, the right button shows a collapse label in blue.
        collapseView.setText("收起");
        collapseView.setTextColor(getResources().getColor(R.color.blue_0099ff));
        PopupManager.getInstance().addPopup(notebookPopup);
    }


    @Override
    public void onSmileSelected(SmileUtils.SmileData smileData) {

    }


    /**
     * Uses 1024-based units with one truncated decimal: 1,572,864 gives 1.5MB, 1,536 gives 1.5KB
     * and 1,000 gives 1000B. The decimal is the remainder times 10 divided by the unit, so
     * 2,086,666 bytes shows as 1.9MB.
     */
    public String formatFileSize(long size) {
        long k = size / 1024;
        if (k > 0) {
            long m = size / (1024 * 1024);
            if (m > 0) {
                return m + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB";
            } else {
                return k + "." + ((size % (1024)) * 10 / (1024)) + "KB";
            }
        } else {
            return size + "B";
        }
    }


    /**
     * The linker's result returns under REQUEST_NOTE_LINKER and becomes a web-page attachment.
     */
    public final void startNoteLinker() {
        Intent intent = new Intent(activity, NoteLinkerActivity.class);
        startActivityForResult(intent, REQUEST_NOTE_LINKER);
    }

    @Subscribe
    public void refreshNoteList(CidPayload cid) {
        String editCid = cid.getCid();
        Object payload = cid.getPayload();
        if (StringUtils3.isEqual(editCid, note.getCid())) {
            if (noteMode != CommonConstants.NOTE_MODE_SKIP_REFRESH) {
                handleSaveResult(payload);
            }
        }
    }


    @Override
    public void onAttachmentReady(final Attachment attachment) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        // 清除临时状态
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        hasContentChanged = false;
        hasPendingMedia = false; // 重置待上传标记

        editHintView.setVisibility(View.GONE);
        contentView.setIsEdit(true);
        hidePanel();

        // 语音附件加入上传队列
        UploadAttachment uploadAttachment = new UploadAttachment();
        uploadAttachment.setAttachment(attachment);
        uploadAttachment.setAttachmentType(26);
        uploadAttachment.setId(note.getCid());
        uploadAttachment.setFrom(CommonConstants.FROM_NOTE);
        // A deferred back action skips queuing the voice upload here.
        if (pendingAction != 2) {
            attachmentUploader.enqueueVoiceUpload(uploadAttachment);
        }

        // 插入语音卡片到 contentView
        if (attachment != null) {
            addVoiceAttachment(attachment);
            initNoteList();
        }

        // 处理挂起操作
        if (pendingAction == 1) {
            saveNote();
            pendingAction = 0;
        } else if (pendingAction == 2) {
            note.setEditStatus(5);
            activity.setResult(Activity.RESULT_OK);
            handleBackPressed();
            pendingAction = 0;
        }
    }


    /**
     * The complete button in read mode, and the share button, both come here.
     */
    public final void forceSaveNote() {
        shareNote();
    }
    public TextView openStateView;
    public TextView noteLabelView;
    public TextView folderNameView;

    /**
     * Starts, resumes or stops this note's recording. It refuses when another session's recorder
     * is in state 1 or 4, during a live stream, or during a voice call. A running recording is
     * stopped and its panel shown. An existing recorder fragment is just shown. Otherwise a new
     * RecordVoiceFragment is added hidden, tagged with this session and saving under the note cid.
     */
    public final void toggleRecording() {
        if (AudioRecordManager.peekInstance() != null
                && (AudioRecordManager.peekInstance().getState() == 1 || AudioRecordManager.peekInstance().getState() == 4)
                && !TextUtils.equals(recordSessionId, AudioRecordManager.getSourceTag())) {
            CxToast.makeText(activity, "有其他录音正在进行......").show();
            return;
        }

        if (!hasContentChanged) {
            if (LiveStatusStore.getStatusValue()) {
                CxToast.makeText(activity, "正在直播请稍后再试").show();
                return;
            }
        } else {
            if (LiveStatusStore.getStatusValue() && AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 4) {
                CxToast.makeText(activity, "正在直播请稍后再试").show();
                return;
            }
        }

        if (hasContentChanged && AudioRecordManager.peekInstance() != null) {
            AudioRecordManager.peekInstance().stopRecording();
            showVoicePanel();
        } else {
            if (VoiceCallManager.hasInstance()) {
                CxToast.makeText(getContext(), "正在语音通话，请稍后再试").show();
                return;
            }

            if (getChildFragmentManager().findFragmentByTag(voiceTag) != null) {
                getChildFragmentManager().beginTransaction().show(voiceFragment).commitAllowingStateLoss();
                showPanel();
                titleView.setVisibility(View.GONE);
                closeView.setVisibility(View.GONE);
                if (hasContentChanged && !hasPendingMedia) {
                    EventBus.getDefault().post(new PanelState(true));
                }
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("imedite", true);
            bundle.putString("record_uuid", recordSessionId);
            voiceFragment = new RecordVoiceFragment();
            voiceFragment.setArguments(bundle);
            voiceFragment.setListener(this);
            voiceFragment.setNeedResume(true);
            voiceFragment.setSavePath(note.getCid());
            getChildFragmentManager().beginTransaction().add(R.id.fl_footer_panel, voiceFragment, voiceTag).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().hide(voiceFragment).commitAllowingStateLoss();
            closeView.setVisibility(View.GONE);
            // Attach the running recording to the note once it has started
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (AudioRecordManager.peekInstance() != null) {
                        CreateNoteFragment.getNote(CreateNoteFragment.this)
                                .setTempAttachment(AudioRecordManager.peekInstance().buildLocalAttachment());
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1000L);
            // The recording state is set immediately, so publishing is enabled, and the panel
            // toggle, camera and back press treat the note as recording.
            hasContentChanged = true;
            hasPendingMedia = false;
            setPublishEnabled(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSendReply(CharSequence text, ChatMsgReply chatMsgReply, LoginAction operable) {

    }

    // Number of images that can still be added to the note
    public final int getRemainingImageCount() {
        // With 3 body images, 99,996 remain. Only body images count; attachments do not.
        return 99999 - contentView.getContentItems().getNoteImages().size();
    }

    /**
     * Acts only while submitting outside MODE_NORMAL. Result 1 in MODE_AWAIT_RESULT chains into
     * submitNote. In other modes it shows a success toast, opens the detail page, toasts forward
     * success in MODE_FORWARD and returns the result. Any other result shows the server message,
     * or a network message when that is empty.
     */
    public final void handleSaveResult(Object result) {
        if (isSubmitting && noteMode != CommonConstants.MODE_NORMAL) {
            loadingView.setVisibility(View.GONE);
            if (result == null) return;
            TData tData = (TData) result;
            if (!isAdded()) return;
            if (tData.getResult() == 1) {
                if (noteMode == CommonConstants.MODE_AWAIT_RESULT) {
                    loadingView.setVisibility(View.VISIBLE);
                    submitNote();
                    return;
                }
                CxToast.makeText(activity, getString(R.string.note_endingsuccess)).show();
                if (isSubmitting) {
                    openNoteDetail();
                }
                if (noteMode == CommonConstants.MODE_FORWARD) {
                    CxToast.makeText(activity, R.string.forward_successful).show();
                }
                returnResult(note);
            } else {
                if (TextUtils.isEmpty(tData.getErrorMsg())) {
                    CxToast.makeText(activity, "您当前网络状态不佳，请稍后再试").show();
                } else {
                    CxToast.makeText(activity, tData.getErrorMsg()).show();
                }
            }
        }
    }

    /**
     * PC file first, then local file. showFileSourcePopup matches a click against these same
     * strings.
     */
    public final List<String> getPickerOptions() {
        List<String> options = new ArrayList<>();
        String pcFiles = getResources().getString(R.string.pc_file);
        options.add(pcFiles);
        String localFiles = getResources().getString(R.string.pupop_window_local_file);
        options.add(localFiles);
        return options;
    }

    /**
     * Binds the attachment view again with a listener that resizes the body and refreshes the
     * publish state on every change, then does both once now. Called after each attachment change.
     */
    public final void initNoteList() {
        attachmentManager.bindAttachmentView(new NoteAttachmentHolder.AttachmentChangeListener() {
            @Override
            public void onChanged() {
                CreateNoteFragment.this.updateContentLayout();
                CreateNoteFragment.callRefreshPublishState(CreateNoteFragment.this);
            }
        });
        updateContentLayout();
        refreshPublishState();
    }

    @Override
    public void onRecordDeleted() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(voiceTag);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (voiceFragment != null) {
            voiceFragment.setListener(null);
        }
        note.setTempAttachment_str(null);
        note.setTempAttachment(null);
        hasContentChanged = false;
        hasPendingMedia = false;
        refreshPublishState();
        AudioRecordManager.releaseIfSource(recordSessionId);
        hidePanel();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public final void uploadVoiceFromUri(final Uri uri) {
        TaskExecutor.getInstance()
                .submit(new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() {
                        ChatAttachmentManager.getInstance(CreateNoteFragment.getHostActivity(CreateNoteFragment.this));
                        final UploadAttachment uploadAttachment = ChatAttachmentManager
                                .createVideoAttachment(CreateNoteFragment.getHostActivity(CreateNoteFragment.this), uri,
                                        CreateNoteFragment.getNote(CreateNoteFragment.this).getCid(), CommonConstants.UPLOAD_TYPE_ATTACHMENT);
                        CreateNoteFragment.getHandler(CreateNoteFragment.this).post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                CreateNoteFragment.accessUploadAttachment(CreateNoteFragment.this, uploadAttachment);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                        return null;
                    }
                }).execute();
    }

    /**
     * Returns 0 when nothing is stored yet, so the first recent gallery item always passes the
     * newer-than check.
     */
    public long getLastPictureTime() {
        return preferences.getLong("last_picture_time", 0L);
    }

    /**
     * Links each red packet (type 19) attachment to this note. Its id and the serialized
     * parameters (note cid, title, stype 4) go into a JSON array posted as "redpacketAttach".
     * Nothing is sent when there are no red packets.
     */
    public final void sendRedPacketAttachments() {
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        RedPaperParam redPaperparam = new RedPaperParam();
        redPaperparam.setSid(note.getCid());
        redPaperparam.setName(note.getNoteTitle(activity));
        redPaperparam.setStype("4");

        JSONArray jsonArray = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 19
                        && attachment.getAtt_red_packet() != null) {
                    AttRedPacket packet = attachment.getAtt_red_packet();
                    JSONObject item = new JSONObject();
                    item.put("id", packet.getId());
                    item.put("attachs", GsonHolder.gson().toJson(redPaperparam));
                    jsonArray.put(item);
                }
            }

            if (jsonArray.length() > 0) {
                String url = ApiUrls.updateAttachsUrl();
                HashMap<String, String> params = new HashMap<>();
                params.put("redpacketAttach", jsonArray.toString());
                NoteApiCalls.postFormString((FragmentActivity) activity, url, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void addAttachmentsToList(List<Attachment> attachments) {
        attachmentManager.addAttachments(attachments, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment source) {
                List<Attachment> converted = new ArrayList<>();
                converted.add(source);
                return converted;
            }
        });
    }

    /**
     * Insertion-ordered map holding one field, "data", with the JSON {"general":0}.
     */
    public HashMap<String, String> buildGeneralParams() {
        HashMap<String, String> params = new LinkedHashMap<>();
        try {
            JSONObject data = new JSONObject();
            data.put("general", 0);
            params.put("data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Skips notes still in status 5. For reminder (type 27) attachments it builds one note card
     * JSON on first need. Reminders with an id are updated with the card. Those with id 0 and a
     * bean are created together, and the returned ids are copied back.
     */
    public final void syncReminders() {
        if (note.getEditStatus() == 5) {
            return;
        }
        List<RemindBean> remindBeanList = new ArrayList<>();
        List<Attachment> attachments = note.getAttachment();
        List<Attachment> remindList = new ArrayList<>();
        if (attachments != null && !attachments.isEmpty()) {
            String card_str = null;
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 27) {
                    if (card_str == null) {
                        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
                        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                        if (noteBook != null) {
                            noteInfo.setNotebookCid(noteBook.getCid());
                            noteInfo.setNotebookName(noteBook.getName());
                        }
                        Attachment noteAttachment = ForwardAttachmentFactory.createNoteInfoAttachment(activity, noteInfo);
                        card_str = GsonHolder.gson().toJson(noteAttachment);
                    }
                    AttRemind attRemind = attachment.getAtt_remind();
                    if (attRemind == null) continue;
                    if (attRemind.getRemindId() == 0) {
                        if (attRemind.getRemindBean() != null) {
                            remindList.add(attachment);
                            remindBeanList.add(attRemind.getRemindBean());
                        }
                    } else {
                        RemindHelper.updateNote(activity, attachment.getAtt_remind().getCreatTime(), card_str);
                    }
                }
            }
            if (!remindBeanList.isEmpty()) {
                List<RemindBean> remindIds = RemindHelper.updateNoteForReminds(activity, remindBeanList, card_str);
                for (Attachment attachment : remindList) {
                    AttRemind attRemind = attachment.getAtt_remind();
                    for (RemindBean id : remindIds) {
                        // == compares references, so an id is copied only when the helper returns
                        // the same RemindBean objects it was given. The bean is then dropped from
                        // the attachment.
                        if (id == attRemind.getRemindBean()) {
                            attRemind.setRemindId(id.getId());
                            attRemind.setRemindBean(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the holder's conversation attachments with one attachment for each chosen chat.
     */
    public final void addConversationAttachments(List<ConversationInfo> conversation) {
        attachmentManager.replaceAttachments(conversation, new NoteAttachmentHolder.AttachmentConverter<ConversationInfo>() {
            @Override
            public Class<ConversationInfo> getType() {
                return ConversationInfo.class;
            }

            @Override
            public List<Attachment> toAttachments(ConversationInfo source) {
                Attachment atmt = ForwardAttachmentFactory.createConversationAttachment(source);
                List<Attachment> converted = new ArrayList<>();
                converted.add(atmt);
                return converted;
            }
        });
    }

    // Returns the note's pending voice attachment with its file size and duration filled in
    public final Attachment prepareTempAttachment(Note note) {
        Attachment tempAttachment;
        // The temporary attachment is read only when its string form is non-empty. For a voice
        // entry, size and duration are refreshed from the file when it exists and has data.
        if (!StringUtils3.isEmpty(note.getTempAttachment_str())) {
            tempAttachment = note.getTempAttachment();
            if (tempAttachment.getAttachmentType() == 26) {
                String localPath = tempAttachment.getAtt_voice().getLocal_Path();
                if (!StringUtils3.isEmpty(localPath)) {
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0L) {
                        tempAttachment.getAtt_voice().setFileLength(file.length());
                        tempAttachment.getAtt_voice().setVoiceLength(getVoiceDuration(file));
                    }
                }
            }
        } else {
            tempAttachment = null;
        }
        return tempAttachment;
    }

    /**
     * Sets the label and the folder name from noteBook, or the root name when it is null. The
     * open-state view ends hidden in every branch. The label is hidden when the folder cannot be
     * changed.
     */
    public final void updateFolderInfo() {
        NoteBook book = noteBook;
        if (book == null) {
            noteLabelView.setText("[" + activity.getString(R.string.tab_note) + "]");
            folderNameView.setText(getString(R.string.comment_root_folder));
            openStateView.setVisibility(View.GONE);
        } else {
            if (book.getOpenedState() == 1) {
                openStateView.setVisibility(View.GONE);
            } else if (noteBook.getOpenedState() == 2) {
                openStateView.setVisibility(View.GONE);
            } else if (noteBook.getOpenedState() == 3) {
                openStateView.setVisibility(View.GONE);
            } else {
                openStateView.setVisibility(View.GONE);
            }
            noteLabelView.setText("[" + activity.getString(R.string.tab_note) + "]");
            folderNameView.setText(noteBook.getName());
        }
        if (!canChangeFolder) {
            noteLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Each group becomes one group attachment through ForwardAttachmentFactory.
     */
    public static void addGroupAttachments(NoteAttachmentHolder attachmentManager, List<Group> group) {
        attachmentManager.addAttachments(group, new NoteAttachmentHolder.AttachmentConverter<Group>() {
            @Override
            public Class<Group> getType() {
                return Group.class;
            }

            @Override
            public List<Attachment> toAttachments(Group source) {
                Attachment atmt = ForwardAttachmentFactory.createGroupAttachment(source);
                List<Attachment> converted = new ArrayList<>();
                converted.add(atmt);
                return converted;
            }
        });
    }

    // Duration of the audio file in seconds, 0 if it cannot be read
    public final long getVoiceDuration(File file) {
        MediaPlayer player = new MediaPlayer();
        int seconds;
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            // Milliseconds are truncated to whole seconds: 65,800 ms gives 65. The player is
            // released in every case.
            seconds = player.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
            seconds = 0;
        } finally {
            player.release();
        }
        return seconds;
    }

    /**
     * Checks the image limit and enters edit mode, then allows up to 9 photos and compressed
     * video. During a call or a recording it passes status 257 with a message. The result returns
     * under 62241.
     */
    public final void openCamera() {
        if (getRemainingImageCount() <= 0) {
            CxToast.makeText(activity, "一篇笔记最多包含99999张图片哦").show();
            return;
        }
        if (!autoSave) {
            setEditMode(true);
        }
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(9);
        builder.withVideoNeedCompress(true);
        // While a call or recording is running the camera is limited to taking photos
        if (VoiceCallManager.hasInstance()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (hasContentChanged) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.startFromActivity(activity, builder.build(), 62241);
    }

    /**
     * Converts the picture items to NoteImages in the background, because toNoteImage touches
     * files and the image store. Videos and unresolved items are skipped, and the rest are
     * inserted into the body when the job completes.
     */
    public final void loadAlbumImages(final boolean hasContent,
                                      final List<AlbumItem> albums,
                                      final boolean isRecent,
                                      final String text) {
        TaskExecutor.getInstance()
                .submit(new BackgroundWork<List<NoteImage>>() {
                    @Override
                    public List<NoteImage> doInBackground() {
                        List<NoteImage> noteImages = new ArrayList<>();
                        for (AlbumItem item : albums) {
                            if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                                NoteImage noteImage = CreateNoteFragment.accessToNoteImage(CreateNoteFragment.this, item);
                                if (noteImage != null) {
                                    noteImages.add(noteImage);
                                }
                            }
                        }
                        return noteImages;
                    }
                }).enqueueWithLifecycle(this, new TaskCallback<List<NoteImage>>() {
            @Override
            public void onComplete(List<NoteImage> result) {
                if (result != null && !result.isEmpty()) {
                    CreateNoteFragment.getContentView(CreateNoteFragment.this).insertImages(result.toArray(new NoteImage[result.size()]));
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Opens the notebook selector through NoteNavigator with an empty cid.
     */
    public final void openFilePicker2() {
        NoteNavigator.openNoteBookSelectorWithCid(activity, this, "");
    }
}
