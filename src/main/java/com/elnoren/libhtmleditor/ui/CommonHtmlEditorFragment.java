/*
 * Hosts the editor web page and connects it to the tool bar fragment and to the host's
 * EditorCallback. onCreate reads the arguments. onActivityCreated builds the EditorJsBridge,
 * exposes the page's interface object, adds the tool bar and loads the page. The first
 * onPageFinished sets pageLoaded and fills the page through showEditorData, and most page calls
 * wait on that flag. Content requests chain four asynchronous page queries and post the result to
 * the main handler for the host. Tool screens answer through onActivityResult, and their
 * attachments enter the page through insertToolAttachment.
 */
package com.elnoren.libhtmleditor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.bean.OpenImage;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.Result;
import com.elnoren.files.SelectOptions;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.EditorForHtmlFragment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.ui.CreateNoteFragment;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.note.ui.NoteLinkerActivity;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.ui.MyLocationMapActivity;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.player.course.CoursePlayerWithNoteActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.common.AlbumItem;
import com.elnoren.libhtmleditor.manager.NoteFloatManager;

import app.callback2.CallBackHub;
import app.content.GsonHolder;
import app.htmleditor.IdentifiedBase;
import app.imageedit.UriUtils;
import attachment2.AttachmentParser;
import events.StartDragReceiverEvent;
import resource.cache.CacheFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The HTML editor page: a web view running the editor script (zss_editor) under the tool bar
 * fragment. Hosts ask it for the content with an action code and get it back through
 * {@link EditorCallback#onDataLoaded}: 0 back, 1 save/send, 2 auto-save, 3 recording finished,
 * 4 draft while recording. Subclasses (the notice editor) replace the page layout, the tool bar
 * and the tool choices through the hooks below.
 */
public class CommonHtmlEditorFragment extends BaseFragment implements com.elnoren.libhtmleditor.ui.EditorCallback {

    /**
     * The message the update handler receives 300 ms after reportSendState, when the next
     * send-state report is allowed.
     */
    public static final int MSG_SEND_ENABLED = 65368;
    /**
     * The system content picker's code. onActivityResult handles it after all the other codes.
     */
    public static final int REQUEST_ALBUM = 65330;
    /** The tools' screens, under the codes the first commit's editor (EditorForHtmlFragment) gives them. */
    public static final int REQUEST_CAMERA = EditorForHtmlFragment.REQUEST_CAMERA;
    public static final int REQUEST_FILE = EditorForHtmlFragment.REQUEST_FILE;
    public static final int REQUEST_CLOUD_UPLOAD = EditorForHtmlFragment.REQUEST_CLOUD_UPLOAD;
    public static final int REQUEST_LINKER = EditorForHtmlFragment.REQUEST_LINKER;
    public static final int REQUEST_NOTE_LIST = EditorForHtmlFragment.REQUEST_NOTE_LIST;
    public static final int REQUEST_TOPIC = EditorForHtmlFragment.REQUEST_TOPIC;
    public static final int REQUEST_MICROCOURSE = EditorForHtmlFragment.REQUEST_MICROCOURSE;
    /** The location and vote screens, under the codes the note editor and the chat give them. */
    public static final int REQUEST_LOCATION = 65360;
    /**
     * Topic, location, vote, microcourse and the web tools all return their attachments in one
     * "attachmentList" extra.
     */
    public static final int REQUEST_VOTE = 65318;
    /** The notice editor's web tools (Q&A, Sign in, Buzz in, Grade) all answer under one code (NoticeHtmlEditorFragment). */
    public static final int REQUEST_WEB_TOOLS = 65320;

    /** What the editing host is told about. */
    public interface EditorCallback {
        /**
         * Called once per page load, after showEditorData has filled the page.
         */
        void onEditorReady();

        /**
         * Called from onDestroy, after the event bus registration has been removed.
         */
        void onEditorClosed();

        /**
         * The meaning of the arguments depends on the caller. Unknown tools send (type, null,
         * null), audio sends (type, path, host), links send (0, url, title) and attachments send
         * (type, attachmentId, filePath).
         */
        void onInsert(int type, String data, String extra);

        /**
         * Reported for tool results and panel attachments; a recording's attachment goes through
         * onUploadAttachment instead.
         */
        void onAttachmentAdded(Attachment attachment);

        /**
         * Only refreshEditor calls this, always with null.
         */
        void onTextChanged2(String text);

        void onCancel();

        /**
         * True when the page reports that it has content; reports are at least 300 ms apart.
         */
        void onSendStateChanged(boolean send);

        /**
         * data is null only when going back before the page has loaded. isRecording tells whether
         * the draft owned a running recording when the request started.
         */
        void onDataLoaded(EditorData data, boolean isRecording, int action);

        void onClear();

        /** Nothing changed: the host may leave without saving. */
        void onModeChanged(boolean changed, int action);

        void onRecordStart();

        /**
         * Asked only for action 0; false stops the request before anything is read.
         */
        boolean canLeave();

        void onFinishEditing();

        void onRecordStop();

        void onFocusChanged(boolean hasFocus);

        /**
         * Carries a recording's attachment after it has been placed in the page.
         */
        void onUploadAttachment(UploadAttachment uploadAttachment);
    }

    public interface FinishCallback {
        void onFinish();
    }

    public interface ContentChangeCallback {
        void onChecked(boolean hasContentChange);
    }

    /**
     * Taken in onAttach; the tool screens, toasts and pickers are started with it.
     */
    public Activity activity;
    /** The page area: holds the web view (subclasses put their own page here). */
    public View contentView;
    /** The whole layout: page area, tool bar container and loading view. */
    public View contentView2;
    public View loadingView;
    public EditorWebView webView;
    public EditorJsBridge editorBridge;
    /**
     * Created by the createBottomFragment hook, so a subclass can supply its own tool bar.
     */
    public EditorOperationBottomFragment bottomFragment;
    public EditorCallback editorCallback;
    public FinishCallback finishCallback;
    /**
     * The draft being edited. It comes from the argument's data holder, is replaced by
     * setEditorData and refilled by deliverData, and is created empty in onActivityCreated when
     * none was given.
     */
    public EditorData editorData;
    /**
     * Kept for when the view is ready; onActivityCreated applies it if it arrived before.
     */
    public SelPersonInfo selPersonInfo;
    public SelPersonInfo selPersonInfoCs;
    /**
     * Page query results are posted through this before they touch fragment state or reach the
     * host. onDestroyView clears it, so answers that arrive late are dropped.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final UpdateHandler updateHandler = new UpdateHandler(this);

    public boolean hasAlbumPicker;
    /**
     * Upper limit on pictures per album pick; openAlbum and the album result both subtract
     * pickCount from it in mode 2.
     */
    public int MAX_PIC_COUNT = 20;
    /** Images already in the editor when the album is opened in mode 2. */
    public int pickCount;
    /**
     * Remembers openAlbum's mode until the picker answers, so the result is trimmed by the same
     * limit.
     */
    public int albumMode;

    public String courseId;
    public String classId;
    /**
     * Handed-over HTML waiting for the page; showEditorData inserts it once and clears it.
     */
    public String content;
    public String focusPosition;
    public String titlePlaceholder;
    public String contentPlaceholder;
    public String templateType;
    /**
     * Tool codes from "list_tools", passed to the tool bar; removeVideoBar rebuilds it without the
     * video tool.
     */
    public int[] toolIds;
    public boolean canRecord = true;
    public boolean isFromFloatView;
    public ArrayList<Attachment> listAttachment;

    /**
     * True from the first onPageFinished until onDestroyView. Queries to the page are skipped
     * while it is false.
     */
    public boolean pageLoaded;
    public boolean keyboardShowing;
    /**
     * Throttle flag of reportSendState; setSendEnabled sets it from outside.
     */
    public boolean sendEnabled = true;
    /**
     * Last known title. It is seeded from the draft and updated by the page's title calls and by
     * non-empty titles in deliverData.
     */
    public String titleText = "";
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public CommonHtmlEditorFragment() {
    }

    /**
     * The arguments are read in onCreate by readArguments.
     */
    public CommonHtmlEditorFragment(Bundle args) {
        setArguments(args);
    }

    // ---------------------------------------------------------------- host calls

    public void setEditorCallback(EditorCallback callback) {
        this.editorCallback = callback;
    }

    public void setOnCompleteListener(FinishCallback callback) {
        this.finishCallback = callback;
    }

    /** A new draft replaces the one being edited; the page shows it once loaded. */
    public void setEditorData(EditorData data) {
        this.editorData = data;
        // The tool bar's upload target is keyed by the draft id.
        if (bottomFragment != null && data != null) {
            bottomFragment.setUploadUrl(data.getId());
        }
        // Before the page has loaded, the draft is only stored; onPageFinished shows it through
        // showEditorData.
        if (pageLoaded) {
            showEditorData();
        }
    }

    public void setSelPersonInfo(SelPersonInfo info) {
        this.selPersonInfo = info;
        // Before onCreateView there is no view to show the receivers in; onActivityCreated applies
        // the stored value later.
        if (contentView != null && info != null) {
            selectPerson(info);
        }
    }

    public void setSelPersonInfoCs(SelPersonInfo info) {
        this.selPersonInfoCs = info;
        if (contentView != null && info != null) {
            selectCc(info);
        }
    }

    /** Hook: show the chosen receivers (the plain editor has none). */
    public void selectPerson(SelPersonInfo personInfo) {
    }

    /** Hook: show the chosen copy receivers. */
    public void selectCc(SelPersonInfo personInfo) {
    }

    public String getTitleText() {
        // Never null, so callers can put it into request parameters directly.
        return titleText == null ? "" : titleText;
    }

    /**
     * Reads title, HTML, plain text and attachments from the page and hands them to the host
     * with the action. Before the page has loaded there is nothing to read: only going back (0) is
     * answered, with null data. Going back is asked of the host first.
     */
    public void requestContent(final int action) {
        if (editorCallback == null) {
            return;
        }
        if (action == 0 && !editorCallback.canLeave()) {
            return;
        }
        // Ownership is read before the asynchronous chain, so the host learns the state at the
        // moment of the request.
        final boolean recording = isRecordingOwned();
        if (!pageLoaded || editorBridge == null) {
            if (action == 0) { // only going back is answered: there is nothing to save or send yet
                editorCallback.onDataLoaded(null, recording, action);
            }
            return;
        }
        // The existing draft is filled in, so its id and other fields travel with the new content.
        final EditorData data = editorData != null ? editorData : new EditorData();
        // Four queries run one after another: title, HTML, plain text, then the attachment list.
        // Each starts inside the previous answer, and all four values reach deliverData together.
        editorBridge.getTitle(new IdentifiedBase() {
            @Override
            public void process(final String title) {
                editorBridge.getContent(new IdentifiedBase() {
                    @Override
                    public void process(final String html) {
                        editorBridge.getText(new IdentifiedBase() {
                            @Override
                            public void process(final String text) {
                                editorBridge.getAllAnnex(new IdentifiedBase() {
                                    @Override
                                    public void process(String annex) {
                                        // The last answer is posted to the main thread, and
                                        // deliverData runs there.
                                        mainHandler.post(() -> deliverData(data, title, html, text, annex, recording, action));
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Fills the draft from the page's JSON-quoted answers and hands it to the host.
     */
    public final void deliverData(EditorData data, String title, String html, String text, String annex,
                                  boolean recording, int action) {
        // The fragment may have been removed while the four queries ran; nothing is delivered
        // then.
        if (!isAdded() || editorCallback == null) {
            return;
        }
        data.setTitle(unquote(title));
        data.setContent(unquote(html));
        data.setNoteContent(unquote(text));
        data.setText(data.getNoteContent()); // the notice editor sends the plain text as EditorData.text
        String attachments = unquote(annex);
        // An empty attachment answer keeps the draft's earlier list string instead of blanking it.
        if (!TextUtils.isEmpty(attachments)) {
            data.setAttachmentListStr(attachments);
        }
        // An empty title does not overwrite the last known one.
        if (!TextUtils.isEmpty(data.getTitle())) {
            titleText = data.getTitle();
        }
        editorData = data;
        editorCallback.onDataLoaded(data, recording, action);
    }

    /**
     * Like requestContent, but when the host knows of no change the page is asked first; an
     * unchanged page tells the host it may leave (onModeChanged) instead of handing data.
     */
    public void requestContentIfChanged(final int action, boolean changed) {
        // A known change, or a page that cannot be asked, goes straight to requestContent; it
        // answers only going back before the page is ready.
        if (changed || !pageLoaded || editorBridge == null) {
            requestContent(action);
            return;
        }
        queryContentState(new IdentifiedBase() {
            @Override
            public void process(String value) {
                // The page answers "false" when its content differs from what it was given.
                final boolean dirty = TextUtils.equals(unquote(value), "false");
                mainHandler.post(() -> {
                    if (dirty) {
                        requestContent(action);
                    } else if (editorCallback != null) {
                        editorCallback.onModeChanged(false, action);
                    }
                });
            }
        });
    }

    /** Save (1) or send: a new entry is always taken, an old one only when it changed. */
    public void requestAttachAction(int action, boolean isNew) {
        // isNew forces the content to be read even if the page reports no change.
        requestContentIfChanged(action, isNew);
    }

    public void collectData(int action, boolean force) {
        requestContentIfChanged(action, force);
    }

    public void requestData(int action) {
        requestContent(action);
    }

    /** Back (0), auto-save (2) or recording finished (3) from the host's tool bar and timers. */
    public void onAttachTypeSelected(int action) {
        requestContent(action);
    }

    /** The page compares its content with what it was given: "false" means it changed. */
    public void queryContentState(IdentifiedBase callback) {
        if (editorBridge != null) {
            editorBridge.contrastAllData(callback);
        }
    }

    public void checkContentChanged(final ContentChangeCallback callback) {
        if (callback == null) {
            return;
        }
        // Before the page loads there is nothing to compare, so the answer is "unchanged".
        if (!pageLoaded || editorBridge == null) {
            callback.onChecked(false);
            return;
        }
        queryContentState(new IdentifiedBase() {
            @Override
            public void process(String value) {
                // As in requestContentIfChanged, "false" from the page means changed, and the
                // answer is posted to the main thread.
                final boolean changed = TextUtils.equals(unquote(value), "false");
                mainHandler.post(() -> callback.onChecked(changed));
            }
        });
    }

    /** Shows the collection (heji) name and icon at the top of the page. */
    public void saveDraft(String name, String logo, boolean show) {
        if (editorBridge != null) {
            // show goes to the page as 1 or 0; null name or logo become empty strings.
            editorBridge.executeFormattedJs("zss_editor.setHeji('%s','%s', %d)",
                    name == null ? "" : name, logo == null ? "" : logo, show ? 1 : 0);
        }
    }

    /** New content handed to an open editor is inserted at the cursor. */
    public void readIntentExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        String text = extras.getString("content", null);
        ArrayList<Attachment> attachments = extras.getParcelableArrayList("listAttachment");
        // Not ready yet: the values replace any earlier pending ones, and showEditorData inserts
        // them after load.
        if (editorBridge == null || !pageLoaded) {
            content = text;
            listAttachment = attachments;
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            editorBridge.insertHtml(text);
        }
        if (attachments != null) {
            // Each attachment goes in as handed, without the new cid insertToolAttachment gives.
            for (Attachment attachment : attachments) {
                editorBridge.insertAttachmentJson(attachment, false);
            }
        }
    }

    public void refresh() {
        // Does nothing before the page has loaded. After the refresh, the send state is reported
        // again, subject to the 300 ms throttle.
        if (editorBridge != null && pageLoaded) {
            editorBridge.refreshEditorState();
            reportSendState();
        }
    }

    public void hideBottomFragment() {
        if (bottomFragment != null && bottomFragment.isAdded()) {
            bottomFragment.hideFooterPanel();
        }
    }

    public void requestEditorFocus() {
        if (webView != null) {
            webView.requestFocus();
            // Both the view's focus with the soft keyboard and the page's own editor focus are
            // needed for typing to go to the editor.
            KeyboardUtils.showSoftInput2(webView);
        }
        if (editorBridge != null) {
            editorBridge.executeJs("zss_editor.focusEditor()");
        }
    }

    /** Stops the recorder when the running recording belongs to this editor's draft. */
    public void stopRecordIfOwned() {
        AudioRecordManager manager = AudioRecordManager.peekInstance();
        // Stops only in state 1. State 4 also counts as owned in isRecordingOwned, but it is not
        // stopped here.
        if (manager != null && isRecordingOwned() && manager.getState() == 1) {
            manager.stopRecording();
        }
    }

    public final boolean isRecordingOwned() {
        AudioRecordManager manager = AudioRecordManager.peekInstance();
        if (manager == null || editorData == null) {
            return false;
        }
        int state = manager.getState();
        // A recording belongs to this editor when the recorder's pending target equals the draft
        // id. Without a draft or a recorder the answer is false.
        return (state == 1 || state == 4)
                && TextUtils.equals(AudioRecordManager.getPendingTargetValue(), editorData.getId());
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** Shows the tool panel once the keyboard is gone (PanelShowTask). */
    public static void invokeJd(CommonHtmlEditorFragment fragment) {
        // Skips fragments that are no longer attached, since the task may run after the tool bar
        // has gone.
        if (fragment.bottomFragment != null && fragment.bottomFragment.isAdded()) {
            fragment.bottomFragment.showOperationPanel();
        }
    }

    public static void setSendEnabled(CommonHtmlEditorFragment fragment, boolean enabled) {
        // Sets the flag reportSendState checks, so the next report can run.
        fragment.sendEnabled = enabled;
    }

    // ---------------------------------------------------------------- hooks

    /** Address of the editor page; the notice editor loads its own. */
    public String getEditorDir() {
        // An empty address leaves the page unloaded, and pageLoaded stays false.
        return EditorUpdateManager.getInstance(getContext()).getEditorUrl();
    }

    public void createBottomFragment() {
        bottomFragment = new EditorOperationBottomFragment();
    }

    /** A tool of the tool bar was chosen (its string id). */
    public void onOperationSelected(int type, boolean hasNext) {
        // The multi-picture string opens mode 2, limited by pickCount; the single-picture string
        // opens mode 0.
        if (type == R.string.attach_picture || type == R.string.attach_aubum) {
            openAlbum(type == R.string.attach_aubum ? 2 : 0);
        } else if (type == R.string.attach_live) {
            startLive();
        } else if (type == R.string.attach_take_pic) {
            EditorForHtmlFragment.openCameraCapture(this, REQUEST_CAMERA);
        } else if (type == R.string.attach_video) {
            VideoUploadHelper.openVideoSelectorFragment(this);
        } else if (type == R.string.attach_file) {
            startActivityForResult(FilesIntents.newFilesIntent(activity, new SelectOptions()), REQUEST_FILE);
        } else if (type == R.string.attach_linker) {
            startActivityForResult(new Intent(activity, NoteLinkerActivity.class), REQUEST_LINKER);
        } else if (type == R.string.attach_note) {
            EditorForHtmlFragment.openNoteChooser(this, REQUEST_NOTE_LIST);
        } else if (type == R.string.attach_discuss_mission) {
            EditorForHtmlFragment.openTopicChooser(this, REQUEST_TOPIC);
        } else if (type == R.string.attach_location) {
            startActivityForResult(new Intent(activity, MyLocationMapActivity.class), REQUEST_LOCATION);
        } else if (type == R.string.attach_vote) {
            openVoteCreator();
        } else if (type == R.string.attach_microcourse) {
            EditorForHtmlFragment.openMicroCourseSelector(this, REQUEST_MICROCOURSE);
        } else if (type == com.elnoren.mobile.R.string.attach_yun_pan) {
            // Each picked cloud file or resource becomes an attachment; other types are skipped,
            // and a null list counts as empty.
            CreateNoteFragment.chooseCloudResources(this).observe(this, picked -> {
                for (Object file : picked == null ? new ArrayList<>() : picked) {
                    if (file instanceof DalneTiaFile1) {
                        insertToolAttachment(ForwardAttachmentFactory.createDalneTiaAttachment((DalneTiaFile1) file));
                    } else if (file instanceof Resource) {
                        insertToolAttachment(ForwardAttachmentFactory.createResourceAttachment((Resource) file, AccountManager.getInstance().getAccount()));
                    }
                }
            });
        } else if (type == R.string.attach_grouplist) {
            // The picker fills the holder; when it finishes, each attachment is inserted and the
            // holder is cleared.
            NoteAttachmentHolder picked = new NoteAttachmentHolder(activity);
            CreateNoteFragment.openGroupPickerSecond(activity, CreateNoteFragment.groupAttachCallback(() -> picked, () -> {
                picked.getAttachments().forEach(this::insertToolAttachment);
                picked.clear();
            }));
        } else if (editorCallback != null) {
            // Tools without a case here are left to the host, with only their string id.
            editorCallback.onInsert(type, null, null);
        }
    }

    /**
     * An attachment a tool's screen handed back goes into the page, as the panel's own attachments do
     * (onSendAttachment): the page lists it with the others (getAllAnnex), which the save reads.
     */
    public void insertToolAttachment(Attachment attachment) {
        if (attachment == null || editorBridge == null) {
            return;
        }
        // Every inserted attachment gets a fresh random cid, replacing any cid it carried, so two
        // inserts of the same item stay distinct in the page.
        attachment.setCid(UUID.randomUUID().toString());
        editorBridge.insertAttachmentJson(attachment, false);
        if (editorCallback != null) {
            editorCallback.onAttachmentAdded(attachment);
        }
        // Adding an attachment can make the page sendable, so the state is reported.
        reportSendState();
    }

    /** A video (the video picker's or the camera's) goes to the cloud disk, and its attachment into the page. */
    public void uploadToolVideo(Uri uri) {
        VideoUploadHelper.uploadLocalVideo(activity, uri, new VideoUploadHelper.UploadListener() {
            @Override
            public void onAttachment(Attachment attachment) {
                insertToolAttachment(attachment);
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        }, contentView2, true);
    }

    /** The vote page (preAddVote, as the chat's Vote opens it), which hands its vote back (CLIENT_ATTACHMENT_SELECTED). */
    public void openVoteCreator() {
        WebViewerParams params = new WebViewerParams();
        // The vote page lets the client tool hand its result back under REQUEST_VOTE.
        params.setUrl(ApiUrls.preAddVoteUrl(activity, 1));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_VOTE);
    }

    /** The notes and books the note chooser handed back (in its data holder), as the attachments the note editor made of them. */
    public void insertChosenNotes(Intent data) {
        // The chooser passes a holder id; take() gives the stored selection. A missing holder
        // gives an empty selection and no attachments.
        DataHolder<SelectNoteData> holder = DataHolder.findById(data.getStringExtra("_note_data_holder_id"), SelectNoteData.class);
        SelectNoteData selected = holder == null ? null : holder.take();
        for (Attachment attachment : EditorForHtmlFragment.noteSelectionAttachments(activity,
                selected == null ? new SelectNoteData() : selected)) {
            insertToolAttachment(attachment);
        }
    }

    /** Mode 0 picks one picture, mode 2 several up to MAX_PIC_COUNT with pickCount already there. */
    public void openAlbum(int mode) {
        // Example: limit 20 with 18 already in the editor leaves 2 in mode 2, while mode 0 always
        // has 20. Zero or less shows the limit toast and opens nothing.
        int left = MAX_PIC_COUNT - (mode == 2 ? pickCount : 0);
        if (left <= 0) {
            CxToast.makeText(activity, R.string.choose_pic_max_count_tip).show();
            return;
        }
        albumMode = mode;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is asked for only in mode 2.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == 2);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /** The fields a tool page opened from the editor is posted. */
    public HashMap<String, String> buildEditorParams() {
        HashMap<String, String> params = new HashMap<>();
        // Null ids and titles are sent as empty strings, never left out.
        params.put("courseId", courseId == null ? "" : courseId);
        params.put("classId", classId == null ? "" : classId);
        params.put("editorId", editorData == null || editorData.getId() == null ? "" : editorData.getId());
        params.put("title", getTitleText());
        return params;
    }

    public void startLive() {
        // Nothing starts when the live callback rejects the current state.
        if (!CallBackHub.getLiveCallBack().validateLiveState(true)) {
            return;
        }
        CallBackHub.getLiveCallBack().startLive(new LiveParams(), liveStatus -> {
            // Each status update is written into the page as JSON, while the page is still
            // bridged.
            if (editorBridge != null && liveStatus != null) {
                editorBridge.liveStatus("live", GsonHolder.gson().toJson(liveStatus));
            }
        });
    }

    public void onKeyboardShown() {
        if (bottomFragment != null && bottomFragment.isAdded()) {
            // Shown and hidden keyboards switch the tool bar's keyboard icon, to false and true
            // respectively.
            bottomFragment.updateKeyboardIcon(false);
        }
    }

    public void onKeyboardHidden() {
        if (bottomFragment != null && bottomFragment.isAdded()) {
            bottomFragment.updateKeyboardIcon(true);
        }
    }

    public void onRecordCleared() {
        KeyboardUtils.showSoftInput2(webView);
    }

    public void onRecordPaused() {
    }

    @Subscribe
    public void onStartDragReveiver(StartDragReceiverEvent event) {
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Registered here and unregistered in onDestroy, so the fragment gets bus events for its
        // whole life.
        EventBus.getDefault().register(this);
    }

    public final void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // The draft travels through a data holder id, not in the Bundle; take() hands it over.
        String holderId = args.getString("_editorData_holder_id");
        if (holderId != null) {
            DataHolder<EditorData> holder = DataHolder.findById(holderId, EditorData.class);
            if (holder != null) {
                editorData = holder.take();
            }
        }
        courseId = args.getString("courseId");
        classId = args.getString("classId");
        content = args.getString("content");
        focusPosition = args.getString("focusPosition");
        titlePlaceholder = args.getString("titlePlaceholder");
        contentPlaceholder = args.getString("contentPlaceholder");
        templateType = args.getString("templateType");
        toolIds = args.getIntArray("list_tools");
        // The default allows recording; float view is off by default.
        canRecord = args.getBoolean("canRecord", true);
        isFromFloatView = args.getBoolean("isFromFloatView", false);
        listAttachment = args.getParcelableArrayList("listAttachment");
        // The title is known before the page loads, for buildEditorParams and getTitleText.
        if (editorData != null && editorData.getTitle() != null) {
            titleText = editorData.getTitle();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView2 = inflater.inflate(R.layout.fragment_common_html_editor, container, false);
        contentView = contentView2.findViewById(R.id.ll_container);
        webView = contentView2.findViewById(R.id.wv_editor);
        loadingView = contentView2.findViewById(R.id.viewLoading);
        // Subclasses that bring their own page set their own listener on their web view.
        webView.setOnFocusChangeListener((v, hasFocus) -> {
            if (editorCallback != null) {
                editorCallback.onFocusChanged(hasFocus);
            }
        });
        keyboardListener = () -> {
            Rect rect = new Rect();
            contentView2.getWindowVisibleDisplayFrame(rect);
            int screen = contentView2.getRootView().getHeight();
            // The keyboard counts as shown when more than a quarter of the screen is covered.
            // Example: a root 2000 px high with visible bottom 1200 is covered by 800 > 500, so it
            // shows, and 800 becomes the panel height.
            boolean showing = screen - rect.bottom > screen / 4;
            // Only changes are acted on, since global layout fires for every layout pass.
            if (showing != keyboardShowing) {
                keyboardShowing = showing;
                if (showing) {
                    if (bottomFragment != null && bottomFragment.isAdded()) {
                        bottomFragment.setPanelHeight(screen - rect.bottom);
                    }
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                }
            }
        };
        contentView2.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        return contentView2;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty draft makes later getId calls safe; its id may still be null.
        if (editorData == null) {
            editorData = new EditorData();
        }
        editorBridge = new EditorJsBridge(webView, mainHandler);
        editorBridge.setEditorCallback(this);
        editorBridge.setCourseId(courseId);
        editorBridge.setClassId(classId);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        editorBridge.setUserAgent();
        // The page calls go into this interface object, which forwards them to the bridge, and the
        // bridge forwards them to this fragment.
        NoteEditorJsBridge pageCalls = new NoteEditorJsBridge(getActivity(), EditorJsBridge.JS_INTERFACE_NAME);
        pageCalls.setCallback(editorBridge);
        webView.addJavascriptInterface(pageCalls, EditorJsBridge.JS_INTERFACE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once, for example after the page navigates.
                // Only the first call fills the page, and a detached fragment skips it.
                if (pageLoaded || !isAdded()) {
                    return;
                }
                pageLoaded = true;
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                showEditorData();
                if (editorCallback != null) {
                    editorCallback.onEditorReady();
                }
            }
        });
        createBottomFragment();
        // The tool bar gets its own copy of the arguments, so the two fragments do not share one
        // Bundle.
        Bundle bottomArgs = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bottomFragment.setArguments(bottomArgs);
        bottomFragment.setUploadUrl(editorData.getId());
        if (toolIds != null) {
            bottomFragment.setToolIds(toolIds);
        }
        bottomFragment.setBottomListener(new BottomListener());
        // State-loss-tolerant commit, so adding the tool bar after the state is saved does not
        // throw.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_footer, bottomFragment).commitAllowingStateLoss();

        String url = getEditorDir();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Receivers set before the view existed are shown now.
        if (selPersonInfo != null) {
            selectPerson(selPersonInfo);
        }
        if (selPersonInfoCs != null) {
            selectCc(selPersonInfoCs);
        }
    }

    /** Puts the draft, the handed-over text and attachments into the loaded page. */
    public final void showEditorData() {
        if (editorBridge == null) {
            return;
        }
        if (!TextUtils.isEmpty(contentPlaceholder)) {
            editorBridge.executeFormattedJs("zss_editor.setPlaceholder('%s')", contentPlaceholder);
        }
        if (editorData != null) {
            if (!TextUtils.isEmpty(editorData.getTitle())) {
                editorBridge.setEditorTitle(editorData.getTitle());
            } else {
                editorBridge.setEditorTitle("");
            }
            if (!TextUtils.isEmpty(editorData.getContent())) {
                // The HTML is passed as a JSON string literal, so quotes and line breaks in it
                // reach the script intact; an empty draft sends "".
                editorBridge.setNoteHtml2(GsonHolder.gson().toJson(editorData.getContent()));
            } else {
                editorBridge.setNoteHtml2(GsonHolder.gson().toJson(""));
            }
        }
        // The template goes in before the handed-over content.
        if (!TextUtils.isEmpty(templateType)) {
            editorBridge.insertTemplate(templateType);
        }
        if (!TextUtils.isEmpty(content)) {
            editorBridge.insertHtml(content);
            // Cleared after insertion, so a later showEditorData call from setEditorData does not
            // insert it again.
            content = null;
        }
        if (listAttachment != null) {
            for (Attachment attachment : listAttachment) {
                editorBridge.insertAttachmentJson(attachment, false);
            }
            listAttachment = null;
        }
        reportSendState();
    }

    /**
     * Tells the host whether there is anything to send; after a report the next one waits for
     * UpdateHandler's message, so a burst of edits is reported once.
     */
    public final void reportSendState() {
        // Runs only while the flag is set and both the bridge and the host exist.
        if (!sendEnabled || editorBridge == null || editorCallback == null) {
            return;
        }
        // Example: edits at 0, 100 and 250 ms give one report at 0. The flag waits for the message
        // sent 300 ms later.
        sendEnabled = false;
        updateHandler.sendEmptyMessageDelayed(MSG_SEND_ENABLED, 300);
        editorBridge.hasEditorContent(new IdentifiedBase() {
            @Override
            public void process(String value) {
                // The page answers "true" when it has content; anything else, including a null
                // answer, counts as empty.
                final boolean has = TextUtils.equals(unquote(value), "true");
                mainHandler.post(() -> {
                    if (editorCallback != null) {
                        editorCallback.onSendStateChanged(has);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for every code, the album's included.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            JCameraResult result = data.getParcelableExtra("data");
            // Option mode 2 is a recorded video and is uploaded; otherwise the camera's image uris
            // go in as pictures.
            if (result != null && result.getOptMode() == 2) {
                uploadToolVideo(result.getVideoUri());
            } else if (result != null && result.getImageUris() != null) {
                insertPictures(result.getImageUris());
            }
        } else if (requestCode == VideoUploadHelper.REQUEST_CODE_SELECT_VIDEO_ALT) {
            // The video picker returns a file path, which is turned into a file uri for the
            // upload.
            uploadToolVideo(Uri.fromFile(new File(data.getStringExtra("video_uri"))));
        } else if (requestCode == REQUEST_FILE) {
            Result result = data.getParcelableExtra(FilesIntents.EXTRA_RESULT);
            if (result != null && result.getFileUriList() != null && !result.getFileUriList().isEmpty()) {
                // Picked files are first uploaded to the cloud folder "/Upload-Files". That screen
                // answers under REQUEST_CLOUD_UPLOAD, and its files become attachments.
                UploadParams params = new UploadParams();
                params.setDestination("/Upload-Files");
                params.setMode(2);
                startActivityForResult(DalneTiaIntents.createUploadIntent(activity, result.getFileUriList(), params), REQUEST_CLOUD_UPLOAD);
            }
        } else if (requestCode == REQUEST_CLOUD_UPLOAD) {
            ArrayList<DalneTiaFile1> files = data.getParcelableArrayListExtra("data");
            if (files != null) {
                for (DalneTiaFile1 file : files) {
                    insertToolAttachment(ForwardAttachmentFactory.createDalneTiaAttachment(file));
                }
            }
        } else if (requestCode == REQUEST_LINKER) {
            insertToolAttachment(EditorForHtmlFragment.createLinkerAttachment(data));
        } else if (requestCode == REQUEST_NOTE_LIST) {
            insertChosenNotes(data);
        } else if (requestCode == REQUEST_TOPIC || requestCode == REQUEST_LOCATION || requestCode == REQUEST_VOTE
                || requestCode == REQUEST_MICROCOURSE || requestCode == REQUEST_WEB_TOOLS) {
            ArrayList<Attachment> attachments = data.getParcelableArrayListExtra("attachmentList");
            for (Attachment attachment : attachments == null ? new ArrayList<Attachment>() : attachments) {
                insertToolAttachment(attachment);
            }
        }
        // Every other code has been handled above; only the album result goes on.
        if (requestCode != REQUEST_ALBUM) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // Several picks come as ClipData and a single one as getData.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Example: limit 20, pickCount 18 in mode 2 leaves 2. Five picks show the toast and keep
        // the first two, and a negative remainder keeps none.
        int left = MAX_PIC_COUNT - (albumMode == 2 ? pickCount : 0);
        if (uris.size() > left) {
            CxToast.makeText(activity, R.string.choose_pic_max_count_tip).show();
            uris = uris.subList(0, Math.max(left, 0));
        }
        insertPictures(uris);
    }

    /** Pictures (the album's, the camera's) go into the page as files. */
    public void insertPictures(List<Uri> uris) {
        // The picked pictures are copied to files (as chat sends them), so the note's save uploads them.
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // Each uri gets a cache file path, and the list keeps the order of the uris.
            paths.add(CacheFileUtil.getImagePath(uri.getPath()));
        }
        // Once the copy answers, each path goes into the page as an album item, in pick order.
        UriUtils.saveAllToFiles(activity, uris, paths).observe(this, saved -> {
            for (String path : paths) {
                AlbumItem item = new AlbumItem();
                item.setMediaPath(path);
                addAlbumImage(item);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The layout listener is removed before the view goes, so it cannot call into a dead view.
        if (contentView2 != null && keyboardListener != null) {
            contentView2.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        // Pending throttle messages and posted page answers are dropped, so none reach the host
        // after the view is gone.
        updateHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // The interface object is removed before destroy, so the page can no longer call into
            // the fragment.
            webView.removeJavascriptInterface(EditorJsBridge.JS_INTERFACE_NAME);
            webView.destroy();
        }
        // A later view starts unloaded, and page calls are skipped until its page finishes.
        pageLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (editorCallback != null) {
            editorCallback.onEditorClosed();
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- tool bar

    public class BottomListener implements EditorOperationBottomFragment.BottomFragmentListener {
        @Override
        public void onToolClick(int toolType, boolean hasNext) {
            onOperationSelected(toolType, hasNext);
        }

        @Override
        public void onSendAttachment(Attachment attachment) {
            // The panel's attachment goes in with the cid it carries, and the host is told only
            // when the page took it.
            if (attachment != null && editorBridge != null) {
                editorBridge.insertAttachmentJson(attachment, false);
                if (editorCallback != null) {
                    editorCallback.onAttachmentAdded(attachment);
                }
            }
        }

        @Override
        public void onIndexSelected(int index) {
        }

        @Override
        public void setToolbarVisibility(int visibility) {
        }

        @Override
        public void setFontPanelVisible(boolean visible) {
        }

        @Override
        public void onRecordingStarted() {
            if (editorCallback != null) {
                editorCallback.onRecordStart();
            }
        }

        @Override
        public void onRecordingEnd() {
            if (editorCallback != null) {
                editorCallback.onRecordStop();
            }
        }

        @Override
        public void onRecordingStateChanged(boolean state) {
        }

        @Override
        public void onStartRecording() {
            if (editorBridge != null) {
                // The page marks the current spot before recording starts.
                editorBridge.markVoiceBefore();
            }
        }

        @Override
        public void onRecordingMark() {
        }

        @Override
        public void onClearRecord() {
            onRecordCleared();
        }

        @Override
        public void onRecordStopped() {
            onRecordPaused();
        }

        @Override
        public void onRecordResumed() {
        }

        @Override
        public void onRecordAttachment(Attachment attachment) {
            // A recording's attachment goes into the page; the host gets it wrapped as an upload
            // instead of through onAttachmentAdded.
            if (attachment == null) {
                return;
            }
            if (editorBridge != null) {
                editorBridge.insertAttachmentJson(attachment, false);
            }
            if (editorCallback != null) {
                UploadAttachment upload = new UploadAttachment();
                upload.setAttachment(attachment);
                editorCallback.onUploadAttachment(upload);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            if (throwable != null && activity != null) {
                CxToast.makeText(activity, throwable.getMessage()).show();
            }
        }

        @Override
        public void setRecordingActive(boolean active) {
        }

        @Override
        public void onRecognize() {
        }

        @Override
        public void onDurationUpdated(long duration) {
        }

        @Override
        public void onAudioData(byte[] audioData, double volum) {
        }

        @Override
        public void onUndo() {
            if (editorBridge != null) editorBridge.undo();
        }

        @Override
        public void onRedo() {
            if (editorBridge != null) editorBridge.redo();
        }

        @Override
        public void onStyleChanged(boolean b) {
        }

        @Override
        public void onComposeChanged(boolean b) {
        }

        @Override
        public void onKeyboardClick() {
            // The button toggles: with the keyboard up it hides the keyboard and then shows the
            // tool panel through PanelShowTask; otherwise it hides the panel and brings the
            // keyboard back.
            if (keyboardShowing) {
                KeyboardUtils.hideSoftInput(webView);
                new PanelShowTask(CommonHtmlEditorFragment.this).execute();
            } else {
                hideBottomFragment();
                KeyboardUtils.showSoftInput2(webView);
            }
        }

        @Override
        public void showFontPanel() {
        }

        @Override
        public void onPanelClosed() {
            KeyboardUtils.showSoftInput2(webView);
        }

        @Override
        public void onPanelHidden() {
            if (editorCallback != null) {
                editorCallback.onFinishEditing();
            }
        }

        @Override
        public void onCheckboxChanged(boolean checked) {
            if (editorBridge != null) editorBridge.executeJs("zss_editor.setCheckbox()");
        }

        @Override
        public void onImagePicked(String filePath) {
            AlbumItem item = new AlbumItem();
            item.setMediaPath(filePath);
            addAlbumImage(item);
        }

        @Override
        public void onAnonymityChanged(boolean anonymity) {
        }

        /** The voice input panel takes the keyboard's place. */
        @Override
        public void onVoicePanelShown(boolean shown) {
            // Hiding a panel does not bring the keyboard back here.
            if (shown) {
                KeyboardUtils.hideSoftInput(webView);
            }
        }
    }

    // ---------------------------------------------------------------- the page's calls (EditorJsBridge)

    @Override
    public void setEditable(boolean isEdit) {
        if (webView != null) {
            // A page that is not editable cannot take touch focus.
            webView.setFocusableInTouchMode(isEdit);
        }
    }

    /** The page's window height (page pixels); the notice editor sizes its web view to it. */
    @Override
    public void setMode(int mode) {
    }

    @Override
    public void insertHtml(String html) {
        if (editorBridge != null) editorBridge.insertHtml(html);
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) webView.loadUrl(url);
    }

    /** The visible part of the page changed. */
    @Override
    public void setCursorPosition(int cursorPosition, int length) {
    }

    @Override
    public int getCursorPosition() {
        // The page's vertical scroll in view pixels; 0 when there is no web view.
        return webView == null ? 0 : webView.getScrollY();
    }

    @Override
    public void showToast(String msg) {
        if (activity != null) CxToast.makeText(activity, msg).show();
    }

    /** The page asks for a save: an auto-save round. */
    @Override
    public void startRecording() {
        // Action 2 sends the content to the host as an auto-save.
        requestContent(2);
    }

    /** The page's editable flag. */
    @Override
    public void setRecording(boolean isRecording) {
        setEditable(isRecording);
    }

    /** The page's state was refreshed. */
    @Override
    public void stopRecording() {
        reportSendState();
    }

    @Override
    public void insertAudio(String path, int time, String host, int type) {
        // An inserted audio reaches the host with its path as data and its host as extra.
        if (editorCallback != null) editorCallback.onInsert(type, path, host);
    }

    @Override
    public void showAudio(String path) {
    }

    @Override
    public void playAudio(String path) {
        if (editorBridge != null) editorBridge.playAudio(path);
    }

    @Override
    public void hideRecordBar() {
        hideBottomFragment();
    }

    @Override
    public void clearFocus() {
        if (webView != null) webView.clearFocus();
    }

    @Override
    public void addAlbumImage(AlbumItem item) {
        if (item == null || editorBridge == null) {
            return;
        }
        // The image goes in under the last segment of its path as its name, with no size. Example:
        // a path ending in "a.jpg" is named "a.jpg".
        editorBridge.insertImage(item.getMediaPath(), Uri.parse(item.getMediaPath()).getLastPathSegment(), 0, 0);
        reportSendState();
    }

    /**
     * The page's copy prompt for the text at (centerX, y) (EditorJsBridge.showTextMenu; the note and
     * topic pages answer it the same way): a copy popup 40 dp above that line.
     */
    @Override
    public void insertImage(String html, int centerX, int y) {
        if (webView == null || activity == null) {
            return;
        }
        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        // Page y is scaled to view pixels and moved to screen coordinates, then raised by 40 dp.
        // Example: scale 2, y 300, view top 100 and 40 dp = 120 px give 580; a negative result is
        // clamped to 0.
        int top = (int) (webView.getScale() * y + location[1] - DimensionUtils.dpToPx(activity, 40));
        AttachmentShareHelper.showTextCopyPopup(webView, html, centerX, Math.max(top, 0), activity);
    }

    /** The page's image preview: the urls and the one tapped. */
    @Override
    public void insertImages(List<String> keys, int insertListIndex) {
        previewImages(keys, insertListIndex);
    }

    @Override
    public void updateImages(List<String> upLoadAttachmentIds, int index, int[] imgSize) {
        previewImages(upLoadAttachmentIds, index);
    }

    /** A time mark on a video in the page was tapped (EditorJsBridge.clickVoiceMark): its player at that time. */
    @Override
    public void insertLink(int time, String cid, String attachmentStr) {
        // A tapped mark is given as the attachment's JSON; if that cannot be parsed, nothing
        // opens.
        Attachment attachment = AttachmentParser.parseAttachment(attachmentStr);
        if (attachment != null && getActivity() != null) {
            // The player gets the draft id, or null without a draft, so its notes belong to this
            // draft.
            CoursePlayerWithNoteActivity.launch(getActivity(), attachment, time, cid, editorData == null ? null : editorData.getId());
        }
    }

    @Override
    public void insertLinkWithTitle(String title, String url, String attachmentKey) {
        if (editorCallback != null) editorCallback.onInsert(0, url, title);
    }

    @Override
    public void insertVideo(String videoKey) {
        if (editorCallback != null) editorCallback.onInsert(0, videoKey, null);
    }

    @Override
    public void insertAttachment(String filePath, int type, String fileName, int fileSize, String attachmentId) {
        if (editorCallback != null) editorCallback.onInsert(type, attachmentId, filePath);
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return null;
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        reportSendState();
    }

    @Override
    public void updateProgress(Attachment att, long progress) {
    }

    @Override
    public void renameAttachment(Attachment attachment, String newName) {
        // Rename goes to the page by the attachment's cid.
        if (editorBridge != null && attachment != null) editorBridge.changeVoiceTitle(attachment.getCid(), newName);
    }

    @Override
    public void dismissKeyboard() {
        KeyboardUtils.hideSoftInput(webView);
    }

    /** The page updates one attachment's card: written back into the page. */
    @Override
    public void saveDraft(String title, String text) {
        // Both values go back to the page unchanged.
        if (editorBridge != null) editorBridge.changeAnnex(title, text);
    }

    @Override
    public void setTitle2(String topic) {
        titleText = topic;
    }

    /** Content height (screen pixels). */
    @Override
    public void setTextSize2(int splitStartIndex) {
    }

    @Override
    public void insertText(String text) {
        // The text is HTML-escaped, so it goes in as literal text and not as markup.
        if (editorBridge != null) editorBridge.insertHtml(TextUtils.htmlEncode(text));
    }

    /** The time mark of the video cid at this index is shown as the current one (the player reached it). */
    public void insertText(String cid, int index) {
        if (editorBridge != null) editorBridge.onMarkTimeCur(cid, index);
    }

    /** A time mark of the video cid at time (seconds), stored at this index of its marks. */
    public void notifyUploadProgress(String cid, long time, int index) {
        if (editorBridge != null) editorBridge.videoMark(cid, time, index);
    }

    /** The times of the video cid's marks, as the page's JSON array. */
    public void evaluateJs(String cid, IdentifiedBase callback) {
        if (editorBridge != null) editorBridge.getMarkTimeString(cid, callback);
    }

    /** A picture the host hands over (a frame of its video) goes in as an album pick. */
    public void loadUriItem(Uri uri, boolean original) {
        if (uri == null) {
            return;
        }
        AlbumItem item = new AlbumItem();
        // The uri string is stored as the media path; addAlbumImage takes its name from the last
        // path segment.
        item.setMediaPath(uri.toString());
        item.setUploadOriginal(original);
        addAlbumImage(item);
    }

    public void uploadAlbumItems(List<AlbumItem> items, boolean original) {
        if (items == null) {
            return;
        }
        for (AlbumItem item : items) {
            item.setUploadOriginal(original);
            addAlbumImage(item);
        }
    }

    /** The video tool leaves the editor's tool bar (a video note holds its own video and takes no other). */
    public void removeVideoBar() {
        if (toolIds == null) {
            return;
        }
        // Example: tools [1, video, 3] become [1, 3]; every entry with the video code is removed.
        int[] tools = new int[toolIds.length];
        int count = 0;
        for (int toolId : toolIds) {
            if (toolId != com.elnoren.libhtmleditor.manager.ToolManager.TOOL_VIDEO) {
                tools[count++] = toolId;
            }
        }
        toolIds = java.util.Arrays.copyOf(tools, count);
        if (bottomFragment != null) {
            // The new list goes to the tool bar so the bar matches it.
            bottomFragment.setToolIds(toolIds);
        }
    }

    /** The video cid's current time mark is no longer shown as the one playing. */
    public void cancelMarkTime(String cid) {
        if (editorBridge != null) editorBridge.cancelMarkTime(cid);
    }

    /** The editor goes on as the float view while the host shows something else. */
    public void showFloatView() {
        NoteFloatManager.getInstance(activity).showFloatView();
    }

    @Override
    public void previewImages(List<String> value, int position) {
        // Nothing opens for a missing or empty list.
        if (value == null || value.isEmpty() || editorBridge == null) {
            return;
        }
        editorBridge.showImageGallery(value.toArray(new String[0]), position);
    }

    @Override
    public void openAttachment(Attachment attachment, int position) {
        if (editorBridge != null && attachment != null) editorBridge.openAttachmentAsync(attachment);
    }

    /** The line the cursor is on. */
    @Override
    public void setProgress(int progress) {
    }

    /** Cursor offset and page height: subclasses keep the cursor in view. */
    @Override
    public void setSelection2(int length, int length2) {
    }

    @Override
    public void previewOpenImages(ArrayList<OpenImage> temp, int indexOf) {
    }

    @Override
    public void onBack() {
        // Going back goes through requestContent, so the host's canLeave is asked first.
        requestContent(0);
    }

    /** The page's title changed. */
    @Override
    public void copyText(String value) {
        titleText = value;
    }

    @Override
    public void showError(String content) {
        showToast(content);
    }

    @Override
    public void playVideo(String url) {
        if (editorBridge != null) editorBridge.openVideoUrl2(url);
    }

    @Override
    public void clearContent() {
        // The page empties itself, and the host is told.
        if (editorBridge != null) editorBridge.setContentEmpty();
        if (editorCallback != null) editorCallback.onClear();
    }

    /** Pasted content went in. */
    @Override
    public void refreshEditor() {
        reportSendState();
        if (editorCallback != null) editorCallback.onTextChanged2(null);
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(webView);
    }

    @Override
    public void openUrl(String url) {
        // An empty address is ignored, and a link no app can open shows the error message.
        if (activity != null && !TextUtils.isEmpty(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                showToast(e.getMessage());
            }
        }
    }

    @Override
    public void showDialog(String message, String positiveText) {
        showToast(message);
    }

    /** JS results come JSON-quoted ("\"text\""); plain values are kept. */
    public static String unquote(String value) {
        // A JS null comes back as the text "null" and is turned into a Java null.
        if (value == null || "null".equals(value)) {
            return null;
        }
        // A quoted answer is decoded as JSON, so escapes become characters. Example: "\"a\\nb\""
        // gives a, newline, b. If decoding throws, only the outer quotes are removed.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            try {
                return GsonHolder.gson().fromJson(value, String.class);
            } catch (RuntimeException e) {
                return value.substring(1, value.length() - 1);
            }
        }
        // Unquoted values such as true or a number are returned as they are.
        return value;
    }
}
