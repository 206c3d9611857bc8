/*
 * Runs a note editor page inside a WebView and relays between that page and a host screen.
 * onActivityCreated builds the presenter and JavaScript bridge and loads a URL from
 * EditorUpdateManager. The first onPageFinished sets pageLoaded, hides the loading view and pushes
 * editorData into the page. Host requests go through performAction, which asks the page for the
 * note asynchronously; deliverNote then parses the JSON on the main thread and reports it through
 * onDataSaved and onFullSave. Page notices arrive through the overridden callback methods, and
 * calls that reach the page are gated on presenter being set and pageLoaded being true.
 */
package com.elnoren.libhtmleditor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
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
import androidx.lifecycle.LiveData;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.libhtmleditor.R;
import com.elnoren.libhtmleditor.manager.EditorUpdateManager;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.common.AlbumItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.htmleditor.IdentifiedBase;
import com.elnoren.library.helper.KeyboardUtils;
import attachment2.AttachmentParser;

/**
 * The cooperative note editor page: the note editor script (cxeditor) in a web view, driven by
 * EditorPresenter and answering through CommonJsBridge. The host asks it to save with an action
 * code (0 leave, 1 publish, 2 auto-save, 3 and 4 drafts while recording) and gets the note back
 * through {@link EditorCallback#onFullSave}; an unchanged page on leaving is reported with
 * onSelectionChanged instead.
 */
public class NewCommonHtmlEditorFragment extends BaseFragment implements com.elnoren.libhtmleditor.ui.EditorCallback {
    /**
     * What is sent to updateHandler 3000 ms after an auto-save (action 2) is delivered;
     * discardChanges and onDestroyView remove it from the queue.
     */
    public static final int MSG_AUTO_SAVE = 65368;

    /** What the note screen hosting the editor is told. */
    public interface EditorCallback {
        /**
         * Called once per page load, from the first onPageFinished, after editorData has been
         * pushed into the page.
         */
        void onEditorReady();

        void onEditorClosed();

        void onMediaInserted(int time, String cid, String attachmentStr);

        void onAttachmentAdded(Attachment attachment);

        void onTitleChanged(String type);

        void onSaveRequested();

        /**
         * Fed by setEditable with the page's flag saying whether content exists.
         */
        void onLoadingChanged(boolean isContent);

        /**
         * Always called just before onFullSave, with the same data, recording flag and action.
         */
        void onDataSaved(EditorData editorData, boolean isRecording, int action);

        void onBackPressed();

        /** Leaving a page that did not change: nothing to save. */
        void onSelectionChanged(boolean isContent, int action);

        void onDraftSaved();

        boolean hasPendingUploads();

        /**
         * coopResource, isNewNote, isCover and extension come from the saved JSON; when absent
         * they are null, 1 (0 if fromDraft), 0 and null.
         */
        void onFullSave(EditorData editorData, boolean isRecording, int action, String coopResource,
                        int isNewNote, int isCover, String extension);

        /**
         * Raised when the page calls clearContent.
         */
        void onClear();

        /**
         * Raised after each initDraftEditor in showEditorData.
         */
        void onReset();

        /**
         * Receives true only when the page answers exactly "true" to hasEditorContent.
         */
        void onLoadingChanged2(boolean isChange);

        void onUploadAttachment(UploadAttachment uploadAttachment);
    }

    /**
     * Null until onActivityCreated, so methods the host can call earlier check it before use.
     */
    public EditorPresenter presenter;
    public CommonJsBridge jsBridge;
    public EditorWebView webView;
    public View loadingView;
    public View rootView;
    public EditorCallback editorCallback;
    public EditorData editorData;
    public NoteBook noteBook;
    public boolean cooperate;
    /**
     * While false, deliverNote drops action 2 results and startRecording does not start one.
     */
    public boolean autoSave = true;
    /**
     * Kept current by keyboardListener; it only changes when the visible-frame test flips.
     */
    public boolean keyboardShowing;
    /**
     * Set by the first onPageFinished and cleared in onDestroyView; while false, calls that would
     * reach the page are skipped.
     */
    public boolean pageLoaded;
    /**
     * Set by requestSave; when true, the default isNewNote passed to the host is 0 instead of 1.
     */
    public boolean fromDraft;
    public String titleText;
    /**
     * Main-looper handler: answers from the page are posted here so deliverNote and the host
     * callbacks run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final NewUpdateHandler updateHandler = new NewUpdateHandler(this);
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public NewCommonHtmlEditorFragment() {
    }

    public NewCommonHtmlEditorFragment(Bundle args) {
        setArguments(args);
    }

    public void setEditorCallback(EditorCallback callback) {
        this.editorCallback = callback;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** Once the keyboard is gone (NewPanelShowTask): the host hears whether there is anything to save. */
    public static void refreshDraftState(NewCommonHtmlEditorFragment fragment) {
        // Before the page has loaded there is nothing to ask, so the host hears nothing.
        if (fragment.presenter == null || !fragment.pageLoaded) {
            return;
        }
        fragment.presenter.hasEditorContent(new IdentifiedBase() {
            @Override
            public void process(String value) {
                // Any answer other than exactly "true" after unquote, including null, counts as no
                // content.
                boolean has = TextUtils.equals(CommonHtmlEditorFragment.unquote(value), "true");
                fragment.handler.post(() -> {
                    if (fragment.editorCallback != null) {
                        fragment.editorCallback.onLoadingChanged2(has);
                    }
                });
            }
        });
    }

    /** Auto-save on or off; it comes back on a while after each auto-save (NewUpdateHandler). */
    public static void setAutoSave(NewCommonHtmlEditorFragment fragment, boolean autoSave) {
        fragment.autoSave = autoSave;
    }

    /** The page's whole note (title, content, cids) as JSON. */
    public LiveData<String> getNoteDataLiveData() {
        return presenter.getAllData();
    }

    /** Content handed to the open editor (text, attachments) goes in at the cursor. */
    public void handleNewIntent(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        // Without a presenter the view is not built yet, and the extras are dropped rather than
        // kept for later.
        if (extras == null || presenter == null) {
            return;
        }
        String content = extras.getString("content", null);
        // The content string goes in as HTML unchanged, unlike insertText, which escapes it first.
        if (!TextUtils.isEmpty(content)) {
            presenter.insertHtml(content);
        }
        ArrayList<Attachment> attachments = extras.getParcelableArrayList("listAttachment");
        // The whole list is inserted first; the host is then told of each attachment in list
        // order.
        if (attachments != null && !attachments.isEmpty()) {
            presenter.insertAttachmentList(attachments);
            for (Attachment attachment : attachments) {
                if (editorCallback != null) {
                    editorCallback.onAttachmentAdded(attachment);
                }
            }
        }
    }

    public void hidePanels() {
        KeyboardUtils.hideSoftInput(webView);
    }

    public void refresh() {
        if (presenter != null && pageLoaded) {
            presenter.refresh();
        }
    }

    /** Reads the note from the page and hands it to the host with the action. */
    public void performAction(final int action) {
        // Before the page loads, leaving (action 0) is reported as unchanged, and any other action
        // is dropped with no reply.
        if (presenter == null || !pageLoaded) {
            if (action == 0 && editorCallback != null) {
                editorCallback.onSelectionChanged(false, 0);
            }
            return;
        }
        if (action == 0) {
            // For leaving, the page is first asked whether the note differs; an answer of "true"
            // means unchanged and skips the save, while anything else saves with action 0.
            presenter.contrastContent(new IdentifiedBase() {
                @Override
                public void process(String value) {
                    boolean unchanged = TextUtils.equals(CommonHtmlEditorFragment.unquote(value), "true");
                    handler.post(() -> {
                        if (unchanged) {
                            if (editorCallback != null) {
                                editorCallback.onSelectionChanged(false, 0);
                            }
                        } else {
                            saveNote(0);
                        }
                    });
                }
            });
            return;
        }
        saveNote(action);
    }

    public void requestSave(int action, boolean isFromDraft) {
        fromDraft = isFromDraft;
        performAction(action);
    }

    public final void saveNote(final int action) {
        // The page answers asynchronously; the result is posted to the main handler before
        // deliverNote touches fragment state.
        presenter.saveNoteHandle(new IdentifiedBase() {
            @Override
            public void process(String value) {
                handler.post(() -> deliverNote(CommonHtmlEditorFragment.unquote(value), action));
            }
        });
    }

    public final void deliverNote(String json, int action) {
        // For example, an auto-save (action 2) arriving after discardChanges, or during the 3000
        // ms pause after the previous auto-save, returns here and nothing is reported.
        if (!isAdded() || editorCallback == null || (action == 2 && !autoSave)) {
            return;
        }
        // The existing editorData is reused, so keys missing from the JSON keep their old values
        // through the optString defaults.
        EditorData data = editorData != null ? editorData : new EditorData();
        String coopResource = null;
        int isNewNote = fromDraft ? 0 : 1;
        int isCover = 0;
        String extension = null;
        // Empty JSON skips parsing, and the unchanged data is still reported to the host.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                data.setTitle(object.optString("title", data.getTitle()));
                data.setContent(object.optString("content", data.getContent()));
                data.setNoteContent(object.optString("text", data.getNoteContent()));
                String attachments = object.optString("attachment", null);
                // An empty or missing attachment value leaves the previous attachment list in
                // place.
                if (!TextUtils.isEmpty(attachments)) {
                    data.setAttachmentListStr(attachments);
                }
                // The raw JSON is kept as resultData, which showEditorData later passes back to
                // the page through initDraftEditor.
                data.setResultData(json);
                coopResource = object.optString("coopResource", null);
                data.setCoopResource(coopResource);
                isNewNote = object.optInt("isNewNote", isNewNote);
                isCover = object.optInt("isCover", 0);
                extension = object.optString("extension", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editorData = data;
        // An empty title leaves the previous titleText in place.
        if (!TextUtils.isEmpty(data.getTitle())) {
            titleText = data.getTitle();
        }
        boolean recording = isRecordingOwned();
        editorCallback.onDataSaved(data, recording, action);
        editorCallback.onFullSave(data, recording, action, coopResource, isNewNote, isCover, extension);
        // After each auto-save delivery, further auto-saves are blocked, and MSG_AUTO_SAVE is
        // queued 3000 ms later.
        if (action == 2) {
            autoSave = false;
            updateHandler.sendEmptyMessageDelayed(MSG_AUTO_SAVE, 3000);
        }
    }

    /**
     * True only when a recorder instance exists, its state is 1 or 4, and its pending target
     * equals this note's id; with no editorData the answer is false.
     */
    public final boolean isRecordingOwned() {
        AudioRecordManager manager = AudioRecordManager.peekInstance();
        if (manager == null || editorData == null) {
            return false;
        }
        int state = manager.getState();
        return (state == 1 || state == 4)
                && TextUtils.equals(AudioRecordManager.getPendingTargetValue(), editorData.getId());
    }

    /** A new draft replaces the one in the page; the host hears the page was reset. */
    public void resetEditorData(EditorData data) {
        editorData = data;
        // Before the page loads, the data is only stored; the first onPageFinished shows it.
        if (presenter != null && pageLoaded) {
            showEditorData();
        }
    }

    public final void showEditorData() {
        if (editorData == null) {
            return;
        }
        // The cooperate flag is passed to the page as 1 or 0.
        presenter.initDraftEditor(editorData.getId(), editorData.getResultData(), cooperate ? 1 : 0);
        if (editorCallback != null) {
            editorCallback.onReset();
        }
    }

    public void setCooperate(boolean cooperate) {
        this.cooperate = cooperate;
    }

    public void enableCooperate() {
        if (presenter != null) {
            presenter.createCoopWsConnect();
        }
    }

    public void disableCooperate() {
        if (presenter != null) {
            presenter.closeConnection();
        }
    }

    /** Shows the collection (heji) a note goes into at the top of the page. */
    public void setHejiInfo(String name, String logo, boolean show) {
        if (presenter != null) {
            // Null name or logo are passed to the page as empty strings.
            presenter.setHeji(name == null ? "" : name, logo == null ? "" : logo, show);
        }
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    /** Leaving without keeping the edits: nothing more is saved automatically. */
    public void discardChanges() {
        autoSave = false;
        // Dropping the queued MSG_AUTO_SAVE keeps a pending message from reaching updateHandler
        // after the edits are discarded.
        updateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The note to open and the cooperate flag come from the arguments under "editorData"
            // and "cooperate".
            editorData = args.getParcelable("editorData");
            cooperate = args.getBoolean("cooperate", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_html_editor, container, false);
        webView = rootView.findViewById(R.id.wv_editor);
        loadingView = rootView.findViewById(R.id.viewLoading);
        // Runs on every layout pass of the root view, so it only acts when the keyboard state
        // actually flips.
        keyboardListener = () -> {
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);
            int screen = rootView.getRootView().getHeight();
            // The keyboard counts as showing when more than a quarter of the root height is
            // hidden; for example, with screen 2000 and rect.bottom 1200, 800 > 500 means showing,
            // while rect.bottom 1900 gives 100, which does not.
            boolean showing = screen - rect.bottom > screen / 4;
            if (showing != keyboardShowing) {
                keyboardShowing = showing;
                if (!showing) {
                    // Only a hide starts NewPanelShowTask; a show just updates the flag.
                    new NewPanelShowTask(this).execute();
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is built first because the bridge reports to it and it reports back to
        // this fragment.
        presenter = new EditorPresenter(webView, handler);
        presenter.setCallback(this);
        jsBridge = new CommonJsBridge(getActivity(), EditorPresenter.jsObjectName);
        jsBridge.setCallback(presenter);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        presenter.setupUserAgent();
        // The interface is registered before loadUrl so the page can call it from its first
        // script.
        webView.addJavascriptInterface(jsBridge, EditorPresenter.jsObjectName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire again for later loads, such as loadUrl from the page;
                // only the first one while attached marks the page ready.
                if (pageLoaded || !isAdded()) {
                    return;
                }
                pageLoaded = true;
                loadingView.setVisibility(View.GONE);
                showEditorData();
                if (editorCallback != null) {
                    editorCallback.onEditorReady();
                }
            }
        });
        String url = EditorUpdateManager.getInstance(getContext()).getCooperateEditUrl();
        // With an empty URL nothing loads, pageLoaded stays false, and every gated call stays off.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // The layout listener holds this fragment and must come off the tree before the view goes.
        if (rootView != null && keyboardListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        // Both queues are cleared so no posted answer or auto-save message runs against the
        // destroyed web view.
        updateHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (jsBridge != null) {
            jsBridge.release();
        }
        if (webView != null) {
            // The bridge is detached before destroy so the page can no longer call into it.
            webView.removeJavascriptInterface(EditorPresenter.jsObjectName);
            webView.destroy();
        }
        // A rebuilt view must load its page again before gated calls resume.
        pageLoaded = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The host hears of closing here, once the fragment itself is destroyed, not when only its
        // view goes.
        if (editorCallback != null) {
            editorCallback.onEditorClosed();
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- the page's notices

    @Override
    public void setEditable(boolean contentExists) {
        // The page's content flag is passed straight through to the host.
        if (editorCallback != null) {
            editorCallback.onLoadingChanged(contentExists);
        }
    }

    @Override
    public void setMode(int windowHeight) {
    }

    @Override
    public void insertHtml(String html) {
        presenter.insertHtml(html);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void setCursorPosition(int first, int last) {
    }

    @Override
    public int getCursorPosition() {
        // The vertical scroll offset stands in for the cursor position; the value is 0 when there
        // is no web view.
        return webView == null ? 0 : webView.getScrollY();
    }

    @Override
    public void showToast(String ids) {
    }

    /** The page asks for an auto-save. */
    @Override
    public void startRecording() {
        // Only when auto-save is on, so a request during the 3000 ms pause after an auto-save is
        // ignored.
        if (autoSave) {
            performAction(2);
        }
    }

    @Override
    public void setRecording(boolean titleFocused) {
    }

    @Override
    public void stopRecording() {
    }

    @Override
    public void insertAudio(String path, int time, String host, int type) {
    }

    @Override
    public void showAudio(String html) {
    }

    @Override
    public void playAudio(String url) {
    }

    @Override
    public void hideRecordBar() {
    }

    @Override
    public void clearFocus() {
        if (webView != null) {
            webView.clearFocus();
        }
    }

    @Override
    public void addAlbumImage(AlbumItem item) {
    }

    @Override
    public void insertImage(String html, int centerX, int y) {
    }

    @Override
    public void insertImages(List<String> keys, int index) {
    }

    @Override
    public void updateImages(List<String> ids, int index, int[] imgSize) {
    }

    /** A mark on a recording in the page was tapped: the host plays it from that time. */
    @Override
    public void insertLink(int time, String cid, String attachmentStr) {
        if (editorCallback != null) {
            editorCallback.onMediaInserted(time, cid, attachmentStr);
        }
    }

    @Override
    public void insertLinkWithTitle(String title, String url, String attachmentKey) {
    }

    @Override
    public void insertVideo(String videoKey) {
    }

    @Override
    public void insertAttachment(String html, int y, String src, int position, String id) {
    }

    @Override
    public LiveStatus getLiveStatus(Attachment attachment) {
        return null;
    }

    @Override
    public void removeAttachment(Attachment attachment) {
    }

    @Override
    public void updateProgress(Attachment att, long progress) {
    }

    @Override
    public void renameAttachment(Attachment attachment, String newName) {
    }

    @Override
    public void dismissKeyboard() {
        KeyboardUtils.hideSoftInput(webView);
    }

    @Override
    public void saveDraft(String text, String translatedText) {
    }

    /** The page's focus position (JSON with a status). */
    @Override
    public void setTitle2(String focus) {
    }

    @Override
    public void setTextSize2(int contentHeight) {
    }

    @Override
    public void insertText(String text) {
        // Text is HTML-escaped so it shows literally; for example, "a<b" goes in as "a&lt;b".
        presenter.insertHtml(TextUtils.htmlEncode(text));
    }

    @Override
    public void previewImages(List<String> value, int position) {
    }

    @Override
    public void openAttachment(Attachment attachment, int position) {
        // A null attachment is ignored.
        if (attachment != null) {
            presenter.onAttachmentClicked(attachment);
        }
    }

    @Override
    public void setProgress(int line) {
    }

    @Override
    public void setSelection2(int cursorPos, int windowHeight) {
    }

    @Override
    public void previewOpenImages(ArrayList<com.elnoren.libhtmleditor.bean.OpenImage> images, int index) {
    }

    /** The page's back: leave, saving when it changed. */
    @Override
    public void onBack() {
        if (editorCallback != null) {
            editorCallback.onBackPressed();
        }
    }

    @Override
    public void copyText(String title) {
        // The title is kept locally as well as forwarded, so later saves with an empty title keep
        // it.
        titleText = title;
        if (editorCallback != null) {
            editorCallback.onTitleChanged(title);
        }
    }

    @Override
    public void showError(String content) {
    }

    @Override
    public void playVideo(String json) {
        // The page sends the video as JSON; when it does not parse into an attachment, nothing
        // happens.
        Attachment attachment = AttachmentParser.parseAttachment(json);
        if (attachment != null) {
            presenter.onAttachmentClicked(attachment);
        }
    }

    @Override
    public void clearContent() {
        if (editorCallback != null) {
            editorCallback.onClear();
        }
    }

    @Override
    public void refreshEditor() {
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(webView);
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public void showDialog(String title, String content) {
    }

    /** The page finished its first draw of the note. */
    @Override
    public void onEditorLoaded() {
        // When the page has drawn the note, the host learns whether there is anything to save.
        refreshDraftState(this);
    }

    /** The page asks the host to pick the collection (heji) to save into. */
    @Override
    public void onEditorFinish() {
    }

    @Override
    public void syncJson(String json) {
        // Every sync from the page counts as a saved draft for the host, whatever the JSON holds.
        if (editorCallback != null) {
            editorCallback.onDraftSaved();
        }
    }
}
