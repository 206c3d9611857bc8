/*
 * Drives a compose screen with title and body fields, a grid of up to nine images, an attachment
 * list and a voice-record panel; subclasses supply labels, menu entries and initial attachments,
 * and a SubmitListener acts on send. Each picker opens from the attach menu or toolbar and answers
 * through onActivityResult, a singleton selector callback or a LiveData observer. Nearly every
 * answer becomes Attachment objects, is deduplicated by mergeAttachments and is stored by
 * setAttachments, which redraws the list. The voicePanelShown and recordUploading flags, set by
 * the recorder fragment's callbacks, make back, send and the add button confirm first.
 * buildSourceInfo packs the attachments and source fields for sending.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.chat.ui.SelectChatFragment;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.group.AttachmentBuilder;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.branch.GroupSelector;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceSelectionManager;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import ui.bottomoptions.BottomOptionsWindow;
import app.content.GsonHolder;
import app.content.PickerIntentKeys;
import app.event4.PanelState;
import com.google.gson.reflect.TypeToken;
import app.dalnetia.DalneTiaUrls;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract activity: a subclass must implement the four setup hooks, getAttachMenuItems,
 * getInitialAttachments and the examination, sign-in and red-packet actions. Clicks on the back,
 * send, add, hide-keyboard, voice and camera views all arrive in this class's own onClick.
 */
@NBSInstrumented
public abstract class ForwardEditorActivity extends SwipeBackActivity2 implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult and startFragmentForResult; onActivityResult tells
     * the pickers apart by these values, so each must differ from the others and from the literal
     * 65332 tested there. REQUEST_UNUSED_1 reaches an empty branch.
     */
    public static final int REQUEST_UNUSED_1 = 61488;           // Result is ignored
    public static final int REQUEST_VOICE_ATTACHMENT = 61489;   // Voice attachment result
    public static final int REQUEST_ATTACHMENT_LIST = 61490;    // Attachment list picker
    public static final int REQUEST_FILE_PICKER = 61491;        // Local file picker
    public static final int REQUEST_LOCATION = 61492;           // Map location picker
    public static final int REQUEST_LINKER = 61493;             // Note linker picker
    public static final int REQUEST_CLOUD_UPLOAD = 61494;       // Cloud upload result

    /**
     * Upper bound on selectedImages: openAlbum passes it to the album picker as the maximum, and
     * openCamera refuses to open at or above it and lets the camera take only the remainder.
     */
    public static final int MAX_IMAGE_COUNT = 9;                // Max images that can be attached

    /**
     * Set by onRecordCancelled and cleared by onUploadStarted, onAttachmentReady, onRecordDeleted
     * and resetVoicePanel. While true, back and send ask for confirmation, and both dialogs show
     * the not-uploaded message instead of the string resource.
     */
    public boolean recordUploading = false;                     // True while a recorded voice clip has not been uploaded

    /**
     * The attach-menu popup: dismiss4 closes it before other panels open, and isShowing is read
     * after the keyboard hides to pick the add button icon.
     */
    public OptionsPopupWindow panelController = new OptionsPopupWindow();

    /**
     * Tag under which showVoiceRecorder places the recorder in fl_container; every removal finds
     * the fragment again by this tag.
     */
    public static final String VOICE_FRAGMENT_TAG = "voice";     // Fragment tag for the voice record fragment
    public static final int REQUEST_ALBUM = 61472;              // Album gallery result
    public static final int REQUEST_CAMERA = 61473;             // Camera result
    public static final int REQUEST_NOTE = 61474;               // Note list result
    public static final int REQUEST_RESOURCE = 61475;           // Resource (my material) selector result
    public static final int REQUEST_WEB_APP = 61476;            // Web app picker result
    public static final int REQUEST_ATTACHMENT = 61477;          // Single attachment result
    /**
     * Used as a loader id, not an activity request code: handleLoaderResult acts only on a loader
     * with this id.
     */
    public static final int REQUEST_LOADER_DATA = 61478;         // Loader result
    public static final int REQUEST_CLOUD_SELECT = 61479;        // Cloud disk file selector
    public static final int REQUEST_CHAT_GROUP = 61480;          // Chat group selector

    /**
     * Panel kinds for switchPanel. PANEL_NONE has no branch there, so passing it only hides the
     * keyboard.
     */
    public static final int PANEL_NONE = 0;    // Panel state: nothing visible


    public static final int PANEL_ATTACH = 1;  // Panel state: attachment menu showing
    public static final int PANEL_VOICE = 2;   // Panel state: voice recorder showing

    /**
     * Created in onCreate after initView. loadAttachment routes one attachment through it and
     * clears it afterwards, so it holds nothing between calls.
     */
    public NoteAttachmentHolder noteAttachmentHelper;

    /**
     * Set by onUploadStarted and cleared when the clip is ready, deleted, confirmed empty, failed
     * or reset. Together with recordUploading it gates back, send, add and voice clicks;
     * setVoicePanelVisibility posts PanelState events only while this is true and recordUploading
     * is false.
     */
    public boolean voicePanelShown = false;                     // True while a voice recording is active
    /**
     * Lets setVoicePanelVisibility post the hidden PanelState once per showing: it is reset to
     * false when a visible state is posted and set to true after a hidden one.
     */
    public boolean keyboardEventSent = false;                   // True after the hidden-state event has been broadcast

    public interface SubmitListener {
        void onSubmit();
    }

    // -------------------------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------------------------

    public SubmitListener submitListener;
    /**
     * Random UUID made once in onCreate and handed to every recorder fragment as record_uuid, so
     * repeated recordings in one editor session carry the same id.
     */
    public String recordUuid;                                    // Unique ID for the current voice recording session
    /**
     * The same list object is kept for the activity's life: setAttachments clears and refills it,
     * and the removal listener in refreshAttachmentView deletes from it in place.
     */
    public List<Attachment> attachments = new ArrayList<>();    // All attached items (non-image)
    /**
     * Filled in place by setSelectedImages and trimmed by the grid's delete actions; the grid
     * adapter is built over this list object, and refreshImageGrid redraws after each change.
     */
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>(); // All attached images
    public File tempFile;                                        // Camera capture file

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; the keyboard callbacks schedule their delayed view updates through it.
     */
    public Handler handler = new Handler();

    // -------------------------------------------------------------------------
    // View references
    // -------------------------------------------------------------------------

    public View container;         // Root container
    public Button leftButton;      // Back button
    public TextView titleView;     // Title bar center label
    public Button rightButton;     // Send button


    public EditText titleEdit;                      // Title input
    public EditText contentEdit;                    // Body text input
    public View loadingView;                        // Loading overlay
    /**
     * Shows selectedImages; refreshImageGrid hides it whenever that list is empty.
     */
    public TopicGridView imageGrid;                 // Grid of attached images

    // Bottom toolbar
    public View bottomBar;                          // Bottom toolbar container
    /**
     * Its icon switches between note_panel_open and note_panel_close as the attach menu or
     * recorder opens and closes; what a tap does depends on the two voice flags, handled in
     * onClick.
     */
    public ImageButton addButton;                   // "+" attachment menu toggle
    public ImageView hideKeyboardButton;            // Hides the soft keyboard
    public ImageView cameraButton;                  // Camera shortcut button
    public ImageView voiceButton;                   // Voice shortcut button
    public View imageCountView;                     // Image count badge
    /**
     * Hidden at startup by initView. showVoiceRecorder shows it and places the fragment, and
     * setVoicePanelVisibility changes it together with the PanelState event.
     */
    public FrameLayout voiceContainer;              // Container FrameLayout for RecordVoiceFragment
    /**
     * Shown by onUploadStart and hidden when the clip is ready, deleted, fails to upload or the
     * panel is reset.
     */
    public View uploadingView;                      // "Uploading..." indicator
    public View loadingView2;                       // Secondary loading overlay
    /**
     * Drawn from attachments by refreshAttachmentView in edit mode, which lets the user remove
     * items.
     */
    public AttachmentViewLayout attachmentLayout;   // Renders attached files/notes/voice clips

    // -------------------------------------------------------------------------
    // RecordVoiceFragment callbacks
    // -------------------------------------------------------------------------

    public RecordVoiceFragment.RecordVoiceListener voiceCallback = new RecordVoiceFragment.RecordVoiceListener() {
        // Callbacks from the recorder fragment. Most remove the fragment by tag, update the two
        // voice flags and reopen the attach menu. Removals use commitAllowingStateLoss so they do
        // not throw if a callback arrives after the activity's state has been saved.
        @Override
        public void onResumeRecord() {}

        @Override
        public void onRecordClose() {}

        @Override
        public void onConfirmWithoutRecord() {
            // Closes the recorder with nothing recorded: the fragment is removed, voicePanelShown
            // cleared and the attach menu reopened, while recordUploading keeps its value.
            Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
            if (voiceFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
            }
            voicePanelShown = false;
            switchPanel(PANEL_ATTACH);
        }

        @Override
        public void onRecordCancelled() {
            // After a cancel the clip counts as not uploaded, so back and send ask before
            // discarding it and the dialogs pick the not-uploaded message.
            recordUploading = true;
        }

        @Override
        public void onAttachmentReady(Attachment voiceAttachment) {
            // A finished clip: the fragment is removed and both flags are cleared before the
            // attachment is added, so the confirmation gates in onClick and onBackPressed stop
            // firing.
            Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
            if (voiceFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
            }
            voicePanelShown = false;
            recordUploading = false;
            uploadingView.setVisibility(View.GONE);
            // loadAttachment merges the clip into attachments and redraws the list before the
            // attach menu reopens.
            loadAttachment(voiceAttachment);
            switchPanel(PANEL_ATTACH);
        }

        @Override
        public void onPermissionResult(boolean paused) {}

        @Override
        public void onRecordDeleted() {
            // Same teardown as onAttachmentReady without adding anything; the effect matches
            // resetVoicePanel followed by switchPanel(PANEL_ATTACH).
            Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
            if (voiceFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
            }
            voicePanelShown = false;
            recordUploading = false;
            uploadingView.setVisibility(View.GONE);
            switchPanel(PANEL_ATTACH);
        }

        @Override
        public void onUploadFailed() {
            // On failure the fragment stays in place; only the uploading label and voicePanelShown
            // are cleared, and recordUploading keeps its value.
            voicePanelShown = false;
            uploadingView.setVisibility(View.GONE);
        }

        @Override
        public void onUploadStarted() {
            // Marks the recorder as active, so later back, send, add and voice taps take the
            // confirm or re-show paths and setVoicePanelVisibility starts posting PanelState
            // events.
            voicePanelShown = true;
            recordUploading = false;
        }

        @Override
        public void onUploadStart() {
            uploadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopped() {
            // Shows the recorder container again; with voicePanelShown set and recordUploading
            // clear this also closes the popup and keyboard and posts a visible PanelState.
            setVoicePanelVisibility(View.VISIBLE);
        }
    };

    public ResourceSelectionManager.ResourceSelectorCallback resourceCallback = new ResourceSelectionManager.ResourceSelectorCallback() {
        @Override
        public void onResourcesSelected(List<Resource> selectedResources) {
            // Converts each selected resource for the current account and skips any the factory
            // returns as null; when none convert, the attachments stay as they were.
            List<Attachment> converted = new ArrayList<>();
            for (Resource resource : selectedResources) {
                Attachment attachment = ForwardAttachmentFactory.createResourceAttachment(resource, AccountManager.getInstance().getAccount());
                if (attachment != null) {
                    converted.add(attachment);
                }
            }
            if (!converted.isEmpty()) {
                List<Attachment> merged = mergeAttachments(converted);
                setAttachments(merged);
            }
        }
    };

    public GroupSelector.GroupSelectorCallback groupCallback = new GroupSelector.GroupSelectorCallback() {
        @Override
        public void onGroupsSelected(List<Group> selectedGroups) {
            // Copies the selector's list and then clears it, so the caller's list is empty after
            // this callback while the copy is converted to group attachments.
            ArrayList<Group> groups = new ArrayList<>();
            groups.addAll(selectedGroups);
            selectedGroups.clear();
            List<Attachment> converted = convertGroups(groups);
            List<Attachment> merged = mergeAttachments(converted);
            setAttachments(merged);
        }

        @Override
        public void onSelectionComplete(List<Group> selectedGroups, List<Topic> selectedTopics,
                                        List<TopicFolder> selectedFolders, List<Group> suggestGroups) {
            // Only the groups are used; topics, folders and suggested groups are ignored, and a
            // null or empty group list leaves the attachments unchanged.
            if (selectedGroups != null && selectedGroups.size() > 0) {
                ArrayList<Group> groups = new ArrayList<>();
                groups.addAll(selectedGroups);
                selectedGroups.clear();
                List<Attachment> converted = convertGroups(groups);
                List<Attachment> merged = mergeAttachments(converted);
                setAttachments(merged);
            }
        }
    };

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the recording id and initial attachments are set before any view exists,
        // initView must run before refreshAttachmentView because it looks up attachmentLayout, and
        // noteAttachmentHelper must exist before a voice clip reaches loadAttachment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_editor);
        recordUuid = UUID.randomUUID().toString();
        List<Attachment> initialAttachments = getInitialAttachments();
        // getInitialAttachments may return null, which leaves the list empty and attachmentLayout
        // hidden.
        if (initialAttachments != null) {
            attachments.addAll(initialAttachments);
        }
        initView();
        noteAttachmentHelper = new NoteAttachmentHolder(this);
        refreshAttachmentView();
    }

    @Override
    public void onDestroy() {
        // The GroupSelector singleton was given groupCallback, an inner object tied to this
        // activity; clearing it here stops later selections from reaching a destroyed editor.
        GroupSelector.getInstance().clearSelectorCallback();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also receives the gallery opened by openImageGallery, since both use REQUEST_ALBUM. The
        // returned list replaces selectedImages wholesale, so deletions made in the gallery carry
        // over, and a missing list clears all images.
        if (requestCode == REQUEST_ALBUM) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<AlbumItem> album = (ArrayList) data.getSerializableExtra("selectedBmp");
                if (album == null) {
                    album = new ArrayList<>();
                }
                panelController.dismiss4();
                setSelectedImages(album);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK && data != null) {
                JCameraResult cameraResult = (JCameraResult) data.getParcelableExtra("data");
                if (cameraResult != null) {
                    // optMode 1 reads image URIs and 2 reads a video URI; any other value does
                    // nothing.
                    int optMode = cameraResult.getOptMode();
                    if (optMode == 1) {
                        List<Uri> imageUris = cameraResult.getImageUris();
                        if (imageUris != null && !imageUris.isEmpty()) {
                            List<AlbumItem> images = new ArrayList<>();
                            // New captures are appended after the current images instead of
                            // replacing them, and the part of each URI after its scheme becomes
                            // the media path. For example 7 existing images plus 2 captures gives
                            // 9.
                            images.addAll(selectedImages);
                            for (Uri imageUri : imageUris) {
                                String path = imageUri.getSchemeSpecificPart();
                                AlbumItem albumItem = new AlbumItem();
                                albumItem.setMediaPath(path);
                                images.add(albumItem);
                            }
                            setSelectedImages(images);
                            tempFile = null;
                            panelController.dismiss4();
                        }
                    } else if (optMode == 2) {
                        Uri uri = cameraResult.getVideoUri();
                        handleVideoUri(uri);
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE) {
            if (resultCode == RESULT_OK && data != null) {
                panelController.dismiss4();
                List<Attachment> converted = new ArrayList<>();
                String noteDataId = data.getStringExtra("_note_data_holder_id");
                ArrayList<Parcelable> selectedNotes = new ArrayList<>();
                // The notes arrive through a DataHolder looked up by id instead of inside the
                // intent; a blank id, a missing holder or an empty take leaves the attachments
                // untouched.
                if (!StringUtils3.isBlank(noteDataId)) {
                    DataHolder dataHolder = DataHolder.findById(noteDataId, SelectNoteData.class);
                    if (dataHolder != null) {
                        SelectNoteData holdedData = (SelectNoteData) dataHolder.take();
                        if (holdedData != null) {
                            selectedNotes.addAll(holdedData);
                        }
                    }
                }
                if (!selectedNotes.isEmpty()) {
                    for (Parcelable parcelable : selectedNotes) {
                        // A notebook expands into the list AttachmentBuilder builds for it, while
                        // a single note becomes one attachment through the factory; null or empty
                        // results are dropped.
                        if (parcelable instanceof NoteBook) {
                            List<Attachment> attachments = AttachmentBuilder.notebookToAttachments(this, (NoteBook) parcelable);
                            if (attachments != null && !attachments.isEmpty()) {
                                converted.addAll(attachments);
                            }
                        } else if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                            Attachment attachment = ForwardAttachmentFactory.createNoteAttachment(this, (Note) parcelable, AccountManager.getInstance().getAccount());
                            if (attachment != null) {
                                converted.add(attachment);
                            }
                        }
                    }
                }
                if (!converted.isEmpty()) {
                    List<Attachment> merged = mergeAttachments(converted);
                    setAttachments(merged);
                }
            }
        } else if (requestCode == REQUEST_WEB_APP) {
            if (resultCode == RESULT_OK && data != null) {
                panelController.dismiss4();
                // The returned list is copied and then cleared, so only the copy is merged.
                ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
                List<Attachment> converted = new ArrayList<>();
                if (attachments != null) {
                    converted.addAll(attachments);
                    attachments.clear();
                }
                if (!converted.isEmpty()) {
                    List<Attachment> merged = mergeAttachments(converted);
                    setAttachments(merged);
                }
            }
        } else if (requestCode == REQUEST_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {
                panelController.dismiss4();
                Attachment attachment = data.getParcelableExtra("attachment");
                if (attachment != null) {
                    List<Attachment> converted = new ArrayList<>();
                    converted.add(attachment);
                    List<Attachment> merged = mergeAttachments(converted);
                    setAttachments(merged);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_SELECT) {
            if (resultCode == RESULT_OK && data != null) {
                // Cloud files are nested in a Bundle under data, not placed directly in the intent
                // extras.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<DalneTiaFile1> parcelables = bundle.getParcelableArrayList("selectedCloudList");
                    if (parcelables != null) {
                        List<Attachment> converted = DalneTiaFileUtils.toAttachmentList(parcelables);
                        List<Attachment> merged = mergeAttachments(converted);
                        setAttachments(merged);
                    }
                }
            }
        } else if (requestCode == REQUEST_CHAT_GROUP) {
            if (resultCode == RESULT_OK && data != null) {
                // The chat picker received the current attachments from openChatGroupSelector; its
                // selected conversations return as selectedItems and each becomes one attachment.
                ArrayList<ConversationInfo> conversations = data.getParcelableArrayListExtra("selectedItems");
                if (conversations != null) {
                    List<Attachment> converted = convertConversations(conversations);
                    List<Attachment> merged = mergeAttachments(converted);
                    setAttachments(merged);
                }
            }
        } else if (requestCode == REQUEST_UNUSED_1) {
            // nothing to do
        } else if (requestCode == REQUEST_VOICE_ATTACHMENT) {
            if (resultCode == RESULT_OK && data != null) {
                // A null attachment still reaches loadAttachment, which then returns without
                // touching the list.
                Attachment voiceAttachment = data.getParcelableExtra("attachment");
                loadAttachment(voiceAttachment);
            }
        } else if (requestCode == 65332) {
            // video file path result
            if (resultCode == RESULT_OK && data != null) {
                // The extra holds a file path, which is wrapped in a file URI and then handled
                // like a video from the camera.
                String videoPath = data.getStringExtra("video_uri");
                Uri uri = Uri.fromFile(new File(videoPath));
                handleVideoUri(uri);
            }
        } else if (requestCode == REQUEST_ATTACHMENT_LIST) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null) {
                    List<Attachment> merged = mergeAttachments(attachmentList);
                    setAttachments(merged);
                }
            }
        } else if (requestCode == REQUEST_FILE_PICKER) {
            if (resultCode == RESULT_OK && data != null) {
                // Fully qualified because com.gartetor.loader.Result is imported under the same
                // simple name.
                com.elnoren.files.Result filesResult = data.getParcelableExtra("result");
                ArrayList<Uri> fileUriList = null;
                if (filesResult != null) {
                    fileUriList = filesResult.getFileUriList();
                }
                if (fileUriList != null && !fileUriList.isEmpty()) {
                    // Local files are not attached directly: they are first sent to the cloud-disk
                    // upload screen with destination /Upload-Files, and that screen's result
                    // returns under REQUEST_CLOUD_UPLOAD, where the uploaded files become
                    // attachments.
                    UploadParams uploadParams = new UploadParams();
                    uploadParams.setDestination("/Upload-Files");
                    uploadParams.setMode(2);
                    Intent uploadIntent = DalneTiaIntents.createUploadIntent(this, fileUriList, uploadParams);
                    startActivityForResult(uploadIntent, REQUEST_CLOUD_UPLOAD);
                }
            }
        } else if (requestCode == REQUEST_CLOUD_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> cloudFiles = data.getParcelableArrayListExtra("data");
                if (cloudFiles != null && !cloudFiles.isEmpty()) {
                    List<Attachment> converted = DalneTiaFileUtils.toAttachmentList(cloudFiles);
                    List<Attachment> merged = mergeAttachments(converted);
                    setAttachments(merged);
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            if (resultCode == RESULT_OK && data != null) {
                // Each field is prefixed with an empty string, so a missing extra becomes the text
                // null and no linker field is ever null.
                String title = data.getStringExtra("title");
                String text = data.getStringExtra("text");
                String img = data.getStringExtra("img");
                String linkerUrl = data.getStringExtra("linker_url");
                AttLinker linker = new AttLinker();
                linker.setTitle("" + title);
                linker.setTextContent("" + text);
                linker.setImgUrl("" + img);
                linker.setUrl("" + linkerUrl);
                Attachment attachment = new Attachment();
                // The type value is set alongside the linker object, and the record is then merged
                // and deduplicated like any other pick.
                attachment.setAttachmentType(31);
                attachment.setAtt_linker(linker);
                List<Attachment> attachmentList = new ArrayList<>();
                attachmentList.add(attachment);
                List<Attachment> merged = mergeAttachments(attachmentList);
                setAttachments(merged);
            }
        } else if (requestCode == REQUEST_LOCATION) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Attachment> attachmentList = data.getParcelableArrayListExtra("attachmentList");
                if (attachmentList != null && !attachmentList.isEmpty()) {
                    List<Attachment> merged = mergeAttachments(attachmentList);
                    setAttachments(merged);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no recording active or pending the editor closes at once; otherwise
        // confirmCloseOrSubmit(false) asks first and closes only on OK.
        if (!voicePanelShown && !recordUploading) {
            closeEditor();
        } else {
            confirmCloseOrSubmit(false);
        }
    }

    /**
     * Closes the editor (finishes the activity).
     */
    public void closeEditor() {
        // Back, the title-bar back button and the close dialog all end here, so a subclass that
        // overrides it changes every close path.
        this.finish();
    }

    // -------------------------------------------------------------------------
    // View initialisation
    // -------------------------------------------------------------------------

    /**
     * Initialises all views and calls the abstract configuration hooks.
     */
    public void initView() {
        container = findViewById(R.id.container);
        leftButton = findViewById(R.id.btnLeft);
        // Both title-bar buttons share this activity's onClick, which tells them apart by view id.
        leftButton.setOnClickListener(this);
        titleView = findViewById(R.id.tvTitle);
        // Each setup hook receives its view right after lookup, so a subclass configures it before
        // any data is shown.
        setupTitleView(titleView);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        setupRightButton(rightButton);

        titleEdit = findViewById(R.id.et_title);
        setupTitleEdit(titleEdit);
        contentEdit = findViewById(R.id.et_content);
        setupContentEdit(contentEdit);
        loadingView = findViewById(R.id.loading);

        imageGrid = findViewById(R.id.gv_images);
        // The adapter is built over selectedImages itself; later changes to that list are made in
        // place and followed by refreshImageGrid.
        ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this, selectedImages);
        imageGrid.setAdpter(imageGridAdapter);
        imageGridAdapter.setOptionListener(new ImageGridAdapter.ImageOptionListener() {
            @Override
            public void onImageClick(int index) {
                ImageLoader2.hideSoftInput(ForwardEditorActivity.this, contentEdit);
                openImageGallery(selectedImages, index);
            }

            @Override
            public void onDeleteClick(int index) {
                // Removes by grid position and redraws without any confirmation, unlike the popup
                // path in confirmDeleteImage.
                selectedImages.remove(index);
                refreshImageGrid();
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        hideKeyboardButton = findViewById(R.id.btn_hide_key_board);
        hideKeyboardButton.setOnClickListener(this);
        voiceContainer = findViewById(R.id.fl_container);
        // Hidden until the recorder opens. imageCountView likewise starts hidden and is shown only
        // from the keyboard-show callback while recordUploading is set.
        voiceContainer.setVisibility(View.GONE);
        uploadingView = findViewById(R.id.tvUploading);
        loadingView2 = findViewById(R.id.loading2);
        attachmentLayout = findViewById(R.id.attachmentLayout);
        cameraButton = findViewById(R.id.iv_camera);
        voiceButton = findViewById(R.id.iv_voice);
        imageCountView = findViewById(R.id.tvImageCount);
        imageCountView.setVisibility(View.GONE);
        voiceButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        // Whenever the attach popup closes, the add icon returns to note_panel_open and the camera
        // and voice shortcuts reappear.
        panelController.setOnWindowDismissListener(new OptionsPopupWindow.OnWindowDismissListener() {
            @Override
            public void onWindowDismiss() {
                addButton.setImageResource(R.drawable.note_panel_open);
                setPanelVisibility(View.VISIBLE);
            }
        });
    }

    // -------------------------------------------------------------------------
    // Abstract hooks for subclasses
    // -------------------------------------------------------------------------

    /**
     * Configures the right (send/publish) button label.
     */
    public abstract void setupRightButton(Button rightButton);

    /**
     * Configures the title view label.
     */
    public abstract void setupTitleView(TextView titleView);

    /**
     * Configures the body content EditText hint and styling.
     */
    public abstract void setupContentEdit(EditText contentEdit);

    /**
     * Configures the title EditText visibility and hint.
     */
    public abstract void setupTitleEdit(EditText titleEdit);

    /**
     * Returns the ordered map of attach-menu entries to display.
     * Keys are display labels.
     */
    public abstract LinkedHashMap<String, Integer> getAttachMenuItems();

    /**
     * Returns the initial list of attachments to pre-populate the panel with,
     * or {@code null} if no initial attachments.
     */
    @Nullable
    public abstract List<Attachment> getInitialAttachments();

    /**
     * Called when the remind entry is chosen.
     */
    public void openRemind() {}

    /**
     * Run by the examination, sign-in and red-packet menu entries; unlike openRemind these have no
     * default body, so every subclass must supply them.
     */
    public abstract void openExamination();

    public abstract void openSignIn();

    public abstract void openRedPacket();

    /**
     * Returns the plain-text content typed into the content EditText.
     */
    public String getContentText() {
        // Trimmed, so text of only spaces gives an empty string.
        return contentEdit.getText().toString().trim();
    }

    /**
     * Returns the plain-text content typed into the title EditText.
     */
    public String getTitleText() {
        // Trimmed the same way as the body text.
        return titleEdit.getText().toString().trim();
    }

    public final void setPanelVisibility(int visibility) {
        // The camera and voice shortcuts are shown or hidden together; they are hidden while the
        // recorder or attach menu holds the bottom area.
        cameraButton.setVisibility(visibility);
        voiceButton.setVisibility(visibility);
    }

    /**
     * Events are posted only while voicePanelShown is true and recordUploading false. Showing
     * posts true each time and re-arms the hidden report; hiding posts false once. For example
     * GONE, GONE, VISIBLE, GONE posts false, true, false: the second GONE is skipped because
     * keyboardEventSent is already true.
     */
    public void setVoicePanelVisibility(int visibility) {
        voiceContainer.setVisibility(visibility);
        if (voicePanelShown && !recordUploading) {
            boolean isVisible = visibility == View.VISIBLE;
            if (isVisible) {
                // Showing the recorder first closes the attach popup and the keyboard, leaving
                // only the recorder open.
                panelController.dismiss4();
                hideKeyboard();
                EventBus.getDefault().post(new PanelState(isVisible));
                keyboardEventSent = false;
            } else if (!keyboardEventSent) {
                // Report the hidden state only once
                EventBus.getDefault().post(new PanelState(isVisible));
                keyboardEventSent = true;
            }
        }
    }

    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing happens.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showAttachMenu() {
        // A null or empty map shows no popup and leaves the voice container as it was.
        LinkedHashMap<String, Integer> attachMenuItems = getAttachMenuItems();
        if (attachMenuItems != null && !attachMenuItems.isEmpty()) {
            // Entries are matched by display text against string resources, so keys from
            // getAttachMenuItems must use those exact strings; a key matching none of them does
            // nothing when tapped.
            panelController.setOnItemOperateListener(new OptionsPopupWindow.OnItemOperateListener() {
                @Override
                public void onItemOperate(String operation) {
                    if (StringUtils3.isEqual(operation, getString(R.string.attach_picture))) {
                        openAlbum();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_take_pic))) {
                        openCamera();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_note))) {
                        openNoteList();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_my))) {
                        openResourceSelector();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_yun_pan))) {
                        openDalneTia();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_qa))) {
                        openQaViewer();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_red_packet))) {
                        openRedPacket();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_live))) {
                        openLiveLogin();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_sign_in))) {
                        openSignIn();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_examination))) {
                        openExamination();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_chat_group))) {
                        openChatGroupSelector();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_grouplist))) {
                        openGroupList();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_remind))) {
                        openRemind();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_voice))) {
                        // The voice entry goes through switchPanel, so it is refused during a
                        // voice call just like the toolbar voice button.
                        switchPanel(PANEL_VOICE);
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_video))) {
                        openVideo();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_local_file))) {
                        openLocalFileMenu();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_location))) {
                        openLocation();
                    } else if (StringUtils3.isEqual(operation, getString(R.string.attach_linker))) {
                        openLinker();
                    }
                }
            });
            // The popup opens and the recorder container is then hidden, so the menu takes the
            // place of any open recorder panel.
            panelController.show(this, container, attachMenuItems);
            voiceContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        /* instrumented call */
        NBSActionInstrumentation.onClickEventEnter(view);
        // A click within 300 ms of the previous one is dropped; the early return still calls the
        // exit hook so enter and exit stay paired.
        if (CommonUtils.isFastClick(300L)) {
            /* instrumented call */
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else {
            // Send is gated like back: with a recording active or pending, the dialog asks first
            // and submits only on OK. With no listener set, send does nothing.
            if (viewId == R.id.btnRight) {
                if (voicePanelShown || recordUploading) {
                    confirmCloseOrSubmit(true);
                } else if (submitListener != null) {
                    submitListener.onSubmit();
                }
            } else if (viewId == R.id.btn_add) {
                ImageLoader2.hideSoftInput(this, contentEdit);
                // Three cases: with no recording the attach menu opens; with a recording whose
                // panel is visible the user is asked to discard it; with a recording whose panel
                // is hidden the panel comes back without asking.
                if (!voicePanelShown && !recordUploading) {
                    switchPanel(PANEL_ATTACH);
                } else if (voiceContainer.getVisibility() == View.VISIBLE) {
                    confirmDiscardRecording();
                } else {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setPanelVisibility(View.GONE);
                    setVoicePanelVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.btn_hide_key_board) {
                ImageLoader2.hideSoftInput(this, contentEdit);
            } else if (viewId == R.id.iv_voice) {
                ImageLoader2.hideSoftInput(this, contentEdit);
                // With no recording a fresh recorder opens; otherwise the existing recorder panel
                // is shown again instead of restarting it.
                if (!voicePanelShown && !recordUploading) {
                    switchPanel(PANEL_VOICE);
                } else {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setPanelVisibility(View.GONE);
                    setVoicePanelVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.iv_camera) {
                openCamera();
            }
        }
        /* instrumented call */
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns true when the value string parses into a cloud-file list, which is then merged and
     * stored; a missing bundle or a null parse result returns false and changes nothing.
     */
    @Override
    public boolean onReceiveMessage(int messageType, @Nullable Bundle data) {
        if (data != null) {
            String jsonStr = data.getString("value");
            ArrayList<DalneTiaFile1> cloudFile = DalneTiaFileUtils.parseCloudFileList(jsonStr, AccountManager.getInstance().getAccount());
            if (cloudFile != null) {
                List<Attachment> converted = DalneTiaFileUtils.toAttachmentList(cloudFile);
                List<Attachment> merged = mergeAttachments(converted);
                setAttachments(merged);
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Panel types
    // -------------------------------------------------------------------------

    public void switchPanel(int panelType) {
        // The keyboard is hidden first for every panel type; values other than PANEL_ATTACH and
        // PANEL_VOICE do nothing more.
        hideKeyboard();
        if (panelType == PANEL_ATTACH) {
            showAttachMenu();
            addButton.setImageResource(R.drawable.note_panel_open);
            setPanelVisibility(View.VISIBLE);
        } else if (panelType == PANEL_VOICE) {
            // Recording is refused while a voice call is active; the toast is the only effect, and
            // the shortcuts and add icon stay as they were.
            if (VoiceCallManager.hasInstance()) {
                CxToast.makeText(this, "正在语音通话，请稍后再试").show();
            } else {
                showVoiceRecorder();
                setPanelVisibility(View.GONE);
                addButton.setImageResource(R.drawable.note_panel_close);
            }
        }
    }

    public void showVoiceRecorder() {
        // Each call builds a new fragment with the same recordUuid and the voice listener; replace
        // in fl_container swaps out whatever fragment that container held.
        panelController.dismiss4();
        voiceContainer.setVisibility(View.VISIBLE);
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(voiceFragment);
        }
        RecordVoiceFragment recordVoiceFragment = new RecordVoiceFragment();
        Bundle args = new Bundle();
        args.putString("record_uuid", recordUuid);
        recordVoiceFragment.setArguments(args);
        recordVoiceFragment.setListener(voiceCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, recordVoiceFragment,
                VOICE_FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Toggles only the button's enabled state; onClick still checks the voice flags when send is
     * pressed.
     */
    public void setSendEnabled(boolean enabled) {
        rightButton.setEnabled(enabled);
    }

    /**
     * Used from the add button while the recorder panel is visible. OK releases the shared
     * AudioRecordManager, removes the recorder, clears both flags and reopens the attach menu;
     * Cancel leaves everything as it was.
     */
    public void confirmDiscardRecording() {
        CustomerDialog dialog = new CustomerDialog(this);
        // One message is used while a clip is pending upload, otherwise the not-finished string
        // resource.
        if (recordUploading) {
            dialog.addMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AudioRecordManager.releaseInstance();
                resetVoicePanel();
                switchPanel(PANEL_ATTACH);
            }
        });
        dialog.show();
    }

    /**
     * Shared by back and send: on OK the recorder instance is released and then either the
     * SubmitListener runs or the editor closes. The voice flags and fragment are left untouched,
     * so a submit that keeps the screen open still sees them set.
     */
    public void confirmCloseOrSubmit(final boolean isSubmit) {
        CustomerDialog dialog = new CustomerDialog(this);
        if (recordUploading) {
            dialog.addMessage("录音未上传，是否放弃上传？");
        } else {
            dialog.addMessage(com.elnoren.libhtmleditor.R.string.recode_not_finish_message);
        }
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AudioRecordManager.releaseInstance();
                if (isSubmit) {
                    if (submitListener != null) {
                        submitListener.onSubmit();
                    }
                } else {
                    closeEditor();
                }
            }
        });
        dialog.show();
    }

    /**
     * Removes the recorder fragment if present, clears both voice flags and hides the uploading
     * label; the panel, shortcuts and add icon are left for the caller to set.
     */
    public final void resetVoicePanel() {
        Fragment voiceFragment = getSupportFragmentManager().findFragmentByTag(VOICE_FRAGMENT_TAG);
        if (voiceFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(voiceFragment).commitAllowingStateLoss();
        }
        voicePanelShown = false;
        recordUploading = false;
        uploadingView.setVisibility(View.GONE);
    }

    // -- Loading and attachment state ------------------------------------------

    public void showLoading() {
        // Two independent overlays; each show and hide pair only toggles visibility and keeps no
        // count, so one hide undoes any number of shows.
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showSecondaryLoading() {
        loadingView2.setVisibility(View.VISIBLE);
    }

    public void hideSecondaryLoading() {
        loadingView2.setVisibility(View.GONE);
    }

    /**
     * Returns the live list, not a copy: changes made through it are seen by the editor and by
     * buildSourceInfo, but the view redraws only when refreshAttachmentView runs.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Clears and refills the existing list, so the argument must be another list object; passing
     * attachments itself would leave it empty. mergeAttachments always returns a new list, which
     * is why callers pass its result here.
     */
    public final void setAttachments(List<Attachment> newAttachments) {
        attachments.clear();
        attachments.addAll(newAttachments);
        refreshAttachmentView();
    }

    /**
     * Returns the current items followed by each new item that nothing already in the result
     * matches by compareTo. For example current [A, B] and new [B2, C, C], with B2 matching B and
     * the two C items matching each other, gives [A, B, C]. Order is kept and the current list is
     * not changed.
     */
    public final List<Attachment> mergeAttachments(List<Attachment> newAttachments) {
        List<Attachment> merged = new ArrayList<>();
        merged.addAll(attachments);
        for (Attachment newAttachment : newAttachments) {
            boolean exists = false;
            for (Attachment existing : merged) {
                // The scan continues after a match; only whether any match was found matters.
                if (newAttachment.compareTo(existing)) {
                    exists = true;
                }
            }
            if (!exists) {
                merged.add(newAttachment);
            }
        }
        return merged;
    }

    /**
     * An empty list hides the layout and returns before the removal listener is set. Otherwise the
     * layout receives attachments, and the listener removes the first item that matches the
     * removed one by compareTo, keeping this list in step with what the user deletes.
     */
    public final void refreshAttachmentView() {
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        }
        attachmentLayout.setShowTailView(false);
        attachmentLayout.setEditMode(true);
        attachmentLayout.setAttachmentList(attachments);
        attachmentLayout.setVisibility(View.VISIBLE);
        attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Attachment removed) {
                Iterator<Attachment> iterator = attachments.iterator();
                while (iterator.hasNext()) {
                    Attachment item = iterator.next();
                    if (item.compareTo(removed)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Passes one attachment through noteAttachmentHelper with a converter that wraps it in a
     * single-item list, then merges whatever the helper holds and empties the helper so the next
     * call starts fresh. A null attachment is still handed to the helper, but the method returns
     * before touching the list.
     */
    public final void loadAttachment(Attachment voiceAttachment) {
        noteAttachmentHelper.addAttachment(voiceAttachment, new NoteAttachmentHolder.AttachmentConverter<Attachment>() {
            @Override
            public Class<Attachment> getType() {
                return Attachment.class;
            }

            @Override
            public List<Attachment> toAttachments(Attachment attachment) {
                List<Attachment> converted = new ArrayList<>();
                converted.add(attachment);
                return converted;
            }
        });
        if (voiceAttachment == null) {
            return;
        }
        setAttachments(mergeAttachments(noteAttachmentHelper.getAttachments()));
        noteAttachmentHelper.clear();
    }

    /**
     * Copies the new images into selectedImages and then clears the argument, so the caller's list
     * ends up empty. Passing selectedImages itself would clear it before the copy and leave no
     * images.
     */
    public void setSelectedImages(List<AlbumItem> newImages) {
        selectedImages.clear();
        selectedImages.addAll(newImages);
        newImages.clear();
        refreshImageGrid();
    }

    /**
     * The grid refreshes first, then is hidden when no images remain and shown otherwise.
     */
    public final void refreshImageGrid() {
        imageGrid.refresh();
        if (selectedImages.isEmpty()) {
            imageGrid.setVisibility(View.GONE);
        } else {
            imageGrid.setVisibility(View.VISIBLE);
        }
    }

    public List<AlbumItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Opens the gallery at the tapped image with the current list; its result returns under
     * REQUEST_ALBUM and replaces the selection.
     */
    public final void openImageGallery(List<AlbumItem> selectedImages, int selectIndex) {
        Intent intent = new Intent();
        intent.setClass(this, AlbumGalleryActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("position", selectIndex);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void setSubmitListener(SubmitListener listener) {
        this.submitListener = listener;
    }

    // -------------------------------------------------------------------------
    // Action dispatch
    // -------------------------------------------------------------------------

    public final void confirmDeleteImage(View anchor, final int selectIndex) {
        // Shows a one-button delete popup above the anchor view; tapping it dismisses the popup,
        // removes the image at selectIndex and redraws the grid.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pw_toolbar_1, null);
        // Width and height are WRAP_CONTENT, so the popup sizes itself to the inflated
        // toolbar; the final true makes it focusable so a touch outside can dismiss it.
        final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        pw.setOutsideTouchable(true);
        Button deleteBtn = (Button) contentView.findViewById(R.id.btn);
        deleteBtn.setText(getString(com.gartetor.R.string.common_delete));
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* instrumented call */
                NBSActionInstrumentation.onClickEventEnter(v);
                pw.dismiss();
                selectedImages.remove(selectIndex);
                refreshImageGrid();
                /* instrumented call */
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Measuring with mode 0, which is UNSPECIFIED, gives the popup's natural size. The x
        // offset centres it over wider anchors: anchor width 200 and popup width 120 give 40,
        // while a narrower anchor gives 0. The y offset of -height - anchorHeight lifts it from
        // below the anchor to just above: heights 60 and 100 give -160.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        pw.showAsDropDown(anchor, anchor.getWidth() > width ? (anchor.getWidth() - width) / 2 : 0,
                -height - anchor.getHeight());
        PopupManager.getInstance().addPopup(pw);
    }

    /**
     * One attachment per group, in the groups' order.
     */
    public final List<Attachment> convertGroups(ArrayList<Group> groups) {
        List<Attachment> attachments = new ArrayList<>();
        for (Group group : groups) {
            attachments.add(ForwardAttachmentFactory.createGroupAttachment(group));
        }
        return attachments;
    }

    /**
     * One attachment per conversation, in the order the picker returned them.
     */
    public final List<Attachment> convertConversations(ArrayList<ConversationInfo> conversations) {
        List<Attachment> attachments = new ArrayList<>();
        for (ConversationInfo conversation : conversations) {
            attachments.add(ForwardAttachmentFactory.createConversationAttachment(conversation));
        }
        return attachments;
    }

    // -------------------------------------------------------------------------
    // Pickers
    // -------------------------------------------------------------------------

    public final void openGroupList() {
        // The callback is set on the singleton before launching, since the selector reports
        // through it instead of onActivityResult; onDestroy clears it again.
        GroupSelector.getInstance().setSelectorCallback(groupCallback);
        GroupSelector.launchGroupSelector(this);
    }

    public final void openAlbum() {
        Intent intent = new Intent();
        intent.setClass(this, AlbumActivity.class);
        // The current images and the limit go to the album picker, and its result replaces
        // selectedImages in the REQUEST_ALBUM branch.
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra(PickerIntentKeys.KEY_CAN_CHOOSE_ORIGINAL_IMG, 1);
        intent.putExtra("imgMaxSize", MAX_IMAGE_COUNT);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    public final void openNoteList() {
        Intent intent = new Intent(this, NoteListResultFragment.class);
        // Started through startFragmentForResult with choiceModel set; the chosen notes return
        // under REQUEST_NOTE as a DataHolder id.
        intent.putExtra("choiceModel", true);
        startFragmentForResult(intent, REQUEST_NOTE);
    }

    public final void openChatGroupSelector() {
        Intent intent = new Intent(this, SelectChatFragment.class);
        Bundle bundle = new Bundle();
        // A copy of the current attachments travels with the request under attachmentList.
        ArrayList<Attachment> attachmentList = new ArrayList<>();
        attachmentList.addAll(attachments);
        bundle.putParcelableArrayList("attachmentList", attachmentList);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_CHAT_GROUP);
    }

    public final void openResourceSelector() {
        // Selections arrive through resourceCallback on the ResourceSelectionManager singleton,
        // since onActivityResult has no branch for REQUEST_RESOURCE. The callback is set even when
        // no intent could be built.
        Intent intent = ResourceSelectorFragment.buildIntent(this,
                ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal());
        if (intent != null) {
            startActivityForResult(intent, REQUEST_RESOURCE);
        }
        ResourceSelectionManager.getInstance().setSelectorCallback(resourceCallback);
    }

    public final void openWebAppPicker() {
        // Refused with a toast during a voice call; otherwise the web app viewer opens and its
        // attachmentList returns under REQUEST_WEB_APP.
        if (VoiceCallManager.hasInstance()) {
            CxToast.makeText(this, "正在语音通话，请稍后再试").show();
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.buildNoteLiveUrl(this, 1));
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_WEB_APP);
        }
    }

    public final void openDalneTia() {
        CloudSelectRules cloudSelectRules = new CloudSelectRules();
        // At most 20 files per pick; the other rules go to the cloud-disk service as set here.
        cloudSelectRules.setMaxCount(20);
        cloudSelectRules.setSupportExp(new ArrayList<>());
        cloudSelectRules.setChooseResource(1);
        cloudSelectRules.setChooseSuKe(1);
        cloudSelectRules.setSubscribeSupportExp(ResourceSelectorFragment.getLocalSelectSupports());
        cloudSelectRules.setResourceFolderSelectable(true);
        // The result comes back through a LiveData bound to this activity's lifecycle, not through
        // onActivityResult. Entries that are neither DalneTiaFile1 nor Resource are skipped.
        ARouter.getInstance()
                .navigation(IDalneTiaService.class)
                    .selectFilesFromActivity(this, cloudSelectRules)
                        .observe(
                                this,
                                new Observer<List<Object>>() {
                                    @Override
                                    public void onChanged(@Nullable List<Object> selectedCloudList) {
                                        if (selectedCloudList != null) {
                                            List<Attachment> converted = new ArrayList<>();
                                            for (Object item : selectedCloudList) {
                                                if (item instanceof DalneTiaFile1) {
                                                    converted.add(DalneTiaFileUtils.toForwardAttachment((DalneTiaFile1) item));
                                                } else if (item instanceof Resource) {
                                                    Attachment attachment = ForwardAttachmentFactory.createResourceAttachment((Resource) item, AccountManager.getInstance().getAccount());
                                                    converted.add(attachment);
                                                }
                                            }
                                            // Merged and stored even when nothing converted, which
                                            // just redraws the current list.
                                            List<Attachment> merged = mergeAttachments(converted);
                                            setAttachments(merged);
                                        }
                                    }
                                });
    }

    /**
     * Shares REQUEST_WEB_APP with openWebAppPicker, so both viewers return their attachmentList
     * through the same branch; the post body comes from buildPostParams.
     */
    public final void openQaViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.preAddTestPaperUrl(this, 6));
        params.setPostFields(buildPostParams());
        params.setUseClientTool(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_APP);
    }

    public HashMap<String, String> buildPostParams() {
        // Yields a single field, data, holding the JSON {"general":0}. JSONObject.put declares
        // JSONException, so if it failed the map would be returned empty.
        HashMap<String, String> postParam = new LinkedHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("general", 0);
            postParam.put("data", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postParam;
    }

    public final void openLiveLogin() {
        // The web app picker opens only after the real-name check reports success; no other
        // outcome is handled here.
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openWebAppPicker();
            }
        });
    }

    public final void openCamera() {
        // The camera opens only below the limit. The builder's max caps captures at the number
        // of images still allowed.
        if (selectedImages.size() >= MAX_IMAGE_COUNT) {
            CxToast.makeText(this, "亲，您添加的图片数量已经达到限制了哦~").show();
        } else {
            JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
            // For example 7 selected images allow 2 more captures, and with 9 the camera does not
            // open at all.
            builder.withMaxImage(MAX_IMAGE_COUNT - selectedImages.size());
            // During a voice call the camera still opens, but with a status value and a message
            // passed to it instead of being refused here.
            if (VoiceCallManager.hasInstance()) {
                builder.withStatus(257);
                builder.withSingleOptMessage("正在语音通话，请稍后再试");
            }
            JCameraActivity.startFromActivity(this, builder.build(), REQUEST_CAMERA);
        }
    }

    public final void openLocation() {
        // The map screen returns a ready attachmentList under REQUEST_LOCATION, which is merged
        // only when non-empty.
        Intent intent = new Intent(this, MyLocationMapActivity.class);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Loader callbacks for a DataLoader built from the given bundle. Each finished loader is
     * destroyed before its result is handled, so a later start with the same id runs a new load.
     */
    public class AttachmentLiveLoaderCallBack implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public void onLoaderReset(Loader<Result> loader) {}

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            return new DataLoader(ForwardEditorActivity.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            getSupportLoaderManager().destroyLoader(loader.getId());
            handleLoaderResult(loader.getId(), result);
        }
    }

    // -------------------------------------------------------------------------
    // Video
    // -------------------------------------------------------------------------

    public final void openVideo() {
        VideoUploadHelper.openVideoSelector(this);
    }

    public final void handleVideoUri(final Uri uri) {
        // The helper reports through the listener: an error with an empty message stays silent,
        // and a finished attachment is merged and stored. The title view is passed as its last
        // argument.
        VideoUploadHelper.uploadCompressedVideo(this, uri,
                new VideoUploadHelper.UploadListener() {
                    @Override
                    public void onError(String message) {
                        if (!TextUtils.isEmpty(message)) {
                            CxToast.makeText(ForwardEditorActivity.this, message).show();
                        }
                    }

                    @Override
                    public void onAttachment(Attachment attachment) {
                        List<Attachment> converted = new ArrayList<>();
                        converted.add(attachment);
                        List<Attachment> merged = mergeAttachments(converted);
                        setAttachments(merged);
                    }
                }, this.titleView);
    }

    public final void handleLoaderResult(int id, Result result) {
        // Results from any other loader id are ignored.
        if (id != REQUEST_LOADER_DATA) {
            return;
        }
        handleAttachmentResult(result);
    }

    public final void handleAttachmentResult(Result result) {
        if (result == null) {
            return;
        }
        String rawData = result.getRawData();
        // An empty body shows the result's message as a toast. Otherwise the JSON's message field
        // must be an array of attachments; bad JSON or a missing field raises JSONException, which
        // is printed and leaves the list unchanged.
        if (StringUtils3.isEmpty(rawData)) {
            CxToast.makeText(this, result.getMessage()).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(rawData);
                Gson gson = GsonHolder.gson();
                // The TypeToken subclass carries the full generic type, so Gson builds Attachment
                // objects instead of plain maps.
                Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
                ArrayList<Attachment> attachments = gson.fromJson(jsonObject.getJSONArray("message").toString(), type);
                List<Attachment> merged = mergeAttachments(attachments);
                setAttachments(merged);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final List<String> getLocalFileMenuItems() {
        // The order here is the order shown in the bottom menu, and openLocalFileMenu matches taps
        // against the same strings.
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.pc_file));
        items.add(getResources().getString(R.string.pupop_window_local_file));
        return items;
    }

    public final void openLocalFileMenu() {
        BottomOptionsWindow builder = new BottomOptionsWindow();
        builder.show(this, getLocalFileMenuItems());
        builder.showAtBottom(titleView);
        builder.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String operation) {
                // The local-file entry starts the file picker, whose picks are uploaded to the
                // cloud disk before they become attachments; the other entry opens the upload web
                // page.
                if (StringUtils3.isEqual(operation, getResources().getString(R.string.pupop_window_local_file))) {
                    openFilePicker();
                } else if (StringUtils3.isEqual(operation, getResources().getString(R.string.pc_file))) {
                    openPcFileWebViewer();
                }
            }

            @Override
            public void onCancel() {}
        });
    }

    public final void openPcFileWebViewer() {
        WebViewerParams params = new WebViewerParams();
        // Started with startActivity, so nothing comes back to onActivityResult from this page.
        final String url = DalneTiaUrls.getDefaultUploadKeyUrl();
        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void openFilePicker() {
        // Default options; the chosen URIs return under REQUEST_FILE_PICKER and are passed on to
        // the upload screen.
        SelectOptions selectOptions = new SelectOptions();
        Intent filesIntent = FilesIntents.newFilesIntent(this, selectOptions);
        startActivityForResult(filesIntent, REQUEST_FILE_PICKER);
    }

    public final void openLinker() {
        // The linker screen returns title, text, img and linker_url extras, which become a linker
        // attachment under REQUEST_LINKER.
        startActivityForResult(new Intent(this, NoteLinkerActivity.class), REQUEST_LINKER);
    }

    // -------------------------------------------------------------------------
    // Keyboard Receiver lifecycle
    // -------------------------------------------------------------------------

    @Override
    public void onKeyboardShow() {
        // After a 150 ms delay the bottom area is reset for typing: the popup and recorder close,
        // the shortcuts return and the add icon shows open. The container is hidden before
        // setVoicePanelVisibility(GONE), so that call mostly serves to post the hidden PanelState.
        super.onKeyboardShow();
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                /* instrumented call */
                NBSRunnableInstrumentation.preRunMethod(this);
                panelController.dismiss4();
                voiceContainer.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.note_panel_open);
                setPanelVisibility(View.VISIBLE);
                setVoicePanelVisibility(View.GONE);
                // The image count badge is made visible only here, and only while a clip is
                // pending upload.
                if (recordUploading) {
                    imageCountView.setVisibility(View.VISIBLE);
                }
                /* instrumented call */
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150L);
    }

    @Override
    public void onKeyboardHiden() {
        super.onKeyboardHiden();
        // 150 ms after the keyboard hides, the add icon shows close and the shortcuts hide if the
        // popup or recorder is still open; otherwise the icon shows open. The badge is hidden in
        // both cases.
        handler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                /* instrumented call */
                NBSRunnableInstrumentation.preRunMethod(this);
                if (panelController.isShowing() || voiceContainer.getVisibility() == View.VISIBLE) {
                    addButton.setImageResource(R.drawable.note_panel_close);
                    setPanelVisibility(View.GONE);
                } else {
                    addButton.setImageResource(R.drawable.note_panel_open);
                }
                imageCountView.setVisibility(View.GONE);
                /* instrumented call */
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150L);
    }

    /**
     * Copies the type, source type and live attachment list into a new SourceInfo, then fills the
     * circle, creator and topic fields according to the source type. Source types with no branch,
     * such as 10, leave those three fields unset. Several branches read nested getters of the
     * source data, so that data must be present for those types.
     */
    public SourceInfo buildSourceInfo(ForwardParams forward, int type) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setType(type);
        final int sourceType = forward.getSourceType();
        sourceInfo.setSource_type(sourceType);
        sourceInfo.setAttachment(getAttachments());
        final int TOPIC = 1;                        // 帖子
        final int GROUP = 7;                        // 课程/群
        final int NOTE = 2;                         // 笔记
        final int NOTICE = 8;                       // 通知
        final int RESOURCE = 3;                     // 资料
        final int WORK = 4;                         // 作业
        final int COURSE = 5;                       // 课程
        final int CHAT_MSG = 6;                     // 消息
        final int CHAT_RECEIVER = 9;                // 接收者
        final int EXTERN_COMMON_SHARE = 11;         // 外部操作通用分享
        final int RED_PACKET_SHARE = 16;            // 红包分享
        final int RED_PACKET_USER_INFO_SHARE = 17;  // 红包用户分享
        final int RED_PAPER_LIVE = 18;              // 红包直播分享

        if (sourceType == TOPIC) {
            // Creator and topic ids become strings by concatenation, so a topic id of 42 is stored
            // as "42".
            sourceInfo.setSource_circles(forward.getSourceData().getTopic().getGroup().getId()); //指定来自论坛(群)
            sourceInfo.setSource_createrId("" + forward.getSourceData().getTopic().getCreaterId()); //指定论坛创建者的uid
            sourceInfo.setSource_topicId("" + forward.getSourceData().getTopic().getId()); //指定论坛的id
        } else if (sourceType == GROUP) {
            sourceInfo.setSource_circles(null); //指定来自论坛(群)
            sourceInfo.setSource_createrId(forward.getSourceData().getGroup().getCreaterId()); //指定论坛创建者的uid
            sourceInfo.setSource_topicId(null); //指定论坛的id
        } else if (sourceType == NOTE) {
            sourceInfo.setSource_circles(forward.getSourceData().getNoteInfo().getNotebookCid());
            sourceInfo.setSource_createrId(forward.getSourceData().getNoteInfo().getCreaterId());
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == RESOURCE || sourceType == COURSE || sourceType == CHAT_MSG || sourceType == WORK) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == RED_PACKET_USER_INFO_SHARE) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == RED_PACKET_SHARE) {
            sourceInfo.setSource_circles(null);
            sourceInfo.setSource_createrId(null);
            sourceInfo.setSource_topicId(null);
        } else if (sourceType == NOTICE) {
            sourceInfo.setSource_circles(null); //指定来自论坛(群)
            sourceInfo.setSource_createrId("" + forward.getSourceData().getNoticeInfo().getCreaterPuid());    //指定论坛创建者的uid
            sourceInfo.setSource_topicId("" + forward.getSourceData().getNoticeInfo().getId());     //指定论坛的id
        } else if (sourceType == CHAT_RECEIVER) {
            sourceInfo.setSource_circles(null); //指定来自论坛(群)
            // Receiver, external-share and live red-packet sources take the user from the source
            // data and fall back to the logged-in account when it is null.
            Account account = forward.getSourceData().getUser();
            if (account == null) {
                account = AccountManager.getInstance().getAccount();
            }
            sourceInfo.setSource_createrId(account.getUid()); //指定论坛创建者的uid
            sourceInfo.setSource_topicId(null); //指定论坛的id
        } else if (sourceType == EXTERN_COMMON_SHARE) {
            sourceInfo.setSource_circles(null); //指定来自论坛(群)
            Account account = forward.getSourceData().getUser();
            if (account == null) {
                account = AccountManager.getInstance().getAccount();
            }
            sourceInfo.setSource_createrId(account.getUid()); //指定论坛创建者的uid
            sourceInfo.setSource_topicId(null); //指定论坛的id
        } else if (sourceType == RED_PAPER_LIVE) {
            sourceInfo.setSource_circles(null); //指定来自论坛(群)
            Account account = forward.getSourceData().getUser();
            if (account == null) {
                account = AccountManager.getInstance().getAccount();
            }
            sourceInfo.setSource_createrId(account.getUid()); //指定论坛创建者的uid
            sourceInfo.setSource_topicId(null); //指定论坛的id
        }

        return sourceInfo;
    }
}
