package com.elnoren.mobile.note.ui;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.files.FilesIntents;
import com.elnoren.files.SelectOptions;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.ui.ForwardHistoryHelper;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.util.BitmapUtils;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.database.NoteImageDao;
import app.event2.NewNoteInfo;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

/**
 * Fragment for creating or editing a note: text, images, voice and file attachments, with a
 * periodic auto-save, a local draft store and an upload to the sync URL.
 */
@NBSInstrumented
public class CreateNoteFragment extends BaseFragment2 implements BackPressHandler, View.OnClickListener, ChatExpressionCallback, RecordVoiceFragment.RecordVoiceListener, View.OnTouchListener, CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {
    public NoteAttachmentHolder attachmentManager;
    public NoteBookDao attachmentDao;
    public NoteDraftDao noteDao2;
    public TextView headerView;
    public TextView backView;
    public View loadingView;
    public TextView countView;
    public EditText editText;
    public ContentView contentView;
    public View bottomBar;

    public Timer autoSaveTimer;
    public NoteBook noteBook;
    public CBook cBook;
    public PageMark pageMark;
    public String noteSyncUrl;
    public String otherExtra;
    public Handler handler = new Handler();

    public String draftText2;
    public boolean hasOriginalNote;
    public boolean autoSave = true;
    public boolean autoSave2 = true;
    public int maxImageCount = 32;
    public Note note;
    public boolean hasOriginalNote2 = false;
    public int viewHeight = 0;
    public int panelState = 0;
    public boolean hasContentChanged = false;
    public boolean isSubmitting = false;
    public long lastModifiedTime = 0L;
    public boolean needReturnData = false;
    public boolean hasVoiceRecord;
    public TextView collapseView;
    public TextView footerHint;
    public static String currentNoteCid;
    public static String voiceTag = "voice";
    public static final int NOTE_REQUEST_CODE = 61222;
    public static final int REQUEST_CODE_RECORD = 65315;

    public final void handleAlbumResult(AlbumResult result) {
        transformUris(result.getSelectedList(), result.isChooseOriginal())
                .observe(this, new Observer<List<AlbumItem>>() {
                    @Override
                    public void onChanged(@Nullable List<AlbumItem> result) {
                        CreateNoteFragment.applyContentState(CreateNoteFragment.this, false, result, false, "");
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

    public final void openFilePicker() {
        SelectOptions options = new SelectOptions();

        Intent intent = FilesIntents.newFilesIntent(getContext(), options);
        startActivityForResult(intent, 62272);
    }

    /**
     * Starts a Timer that fires every 10 seconds, with the first run after 10 seconds. The save
     * itself is posted to the main handler, so it never runs on the timer thread. Each call
     * creates a new Timer without cancelling the old one.
     */
    public void scheduleAutoSave() {
        autoSaveTimer = new Timer();
        autoSaveTimer.schedule(new TimerTask() {
            public void run() {
                getHandler(CreateNoteFragment.this).post(new Runnable() {
                    public void run() {
                        // 两次保存间隔大于3秒时才触发自动保存
                        if (System.currentTimeMillis() - getLastModifiedTime(CreateNoteFragment.this) > 3000) {
                            applyAutoSave(CreateNoteFragment.this, true);
                        }
                    }
                });
            }
        }, 10000, 10000);
    }

    /**
     * Turns a picked album item into a NoteImage record. A local media path wins over a remote
     * URL. Returns null when there is neither, when the URI cannot be opened, or when no path can
     * be resolved.
     */
    public final NoteImage toNoteImage(AlbumItem item) {
        String mediaPath = item.getMediaPath();
        if (!StringUtils3.isEmpty(mediaPath)) {
            File file = new File(mediaPath);
            Uri uri;
            // A path that exists on disk is wrapped as a file URI. Any other string is parsed as a
            // URI, such as a content URI.
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(mediaPath);
            }
            UriFile uriFile = UriFile.factory().create(getContext(), uri);
            if (uriFile == null) {
                return null;
            }
            String pathResolve;
            // When the original is not requested, files under 200 KB (204,800 bytes) only get
            // their rotation applied. Larger files take the other resolve path. A requested
            // original always takes the rotation-only path.
            if (!item.isUploadOriginal()) {
                if (uriFile.length() < 200 * 1024) {
                    pathResolve = BitmapUtils.resolveRotatedImagePath(getContext(), uriFile);
                } else {
                    pathResolve = BitmapUtils.resolveImagePath(getContext(), uriFile);
                }
            } else {
                pathResolve = BitmapUtils.resolveRotatedImagePath(getContext(), uriFile);
            }
            if (CommonUtils2.hasNonBlankText(pathResolve)) {
                // Looks up an existing row by its resolved local path, so picking the same image
                // again reuses its code instead of adding a duplicate row.
                NoteImage noteImage = NoteImageDao.getInstance(getContext()).getByLocalPath(pathResolve);
                File resolveFile = new File(Uri.parse(pathResolve).toString());
                if (noteImage == null) {
                    noteImage = new NoteImage();
                    noteImage.setCode(UUID.randomUUID().toString());
                    noteImage.setLocalPath(pathResolve);
                    NoteImageDao.getInstance(getContext()).save(noteImage);
                }
                // The size is measured only when a stored dimension is zero and the resolved path
                // is a real file. It is saved again so later loads skip this step.
                if ((noteImage.getWidth() == 0 || noteImage.getHeight() == 0) && resolveFile.isFile()) {
                    int[] imageD = ImageUtils.getImageDimensions(pathResolve);
                    noteImage.setWidth(imageD[0]);
                    noteImage.setHeight(imageD[1]);
                    NoteImageDao.getInstance(getContext()).save(noteImage);
                }

                return noteImage;
            }
        } else if (CommonUtils2.hasNonBlankText(item.getMediaUrl())) {
            // Remote images are deduplicated by URL. Their size comes from the album item and is
            // only set when the row is first created.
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
     * Builds the NoteInfo posted to listeners after a shared note is saved. Text and images are
     * split out of the note content, and the creator fields come from the current account.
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
        // With no notebook, the note is shown as being in the root folder with opened state 0.
        if (noteBook == null) {
            noteInfo.setOpenedState(0);
            noteInfo.setNotebookName("根目录");
        } else {
            noteInfo.setOpenedState(noteBook.getOpenedState());
            noteInfo.setNotebookName(noteBook.getName());
        }
        // The read count is at least 1, so a new note shows its creator as a reader.
        if (noteInfo.getReadPersonCount() <= 0) {
            noteInfo.setReadPersonCount(1);
        }
        noteInfo.setSchoolname(AccountManager.getInstance().getAccount().getSchoolname());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        // A new note gets its permissions here: operation delete is 0, while reply delete, add and
        // top are 1 and reply update is 0. An edited note keeps the auth it was converted with.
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
     * Posts the note summary to noteSyncUrl as a text/plain JSON body. "mark" is 2 when editing an
     * existing note and 1 otherwise. The params list is built but not sent. The loading view stays
     * visible until a success or error arrives.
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
                // On success the Activity may already be finishing, so nothing is touched then. A
                // null payload hides the overlay but leaves the screen open. Only a result of 1
                // sets RESULT_OK and closes the screen. Any other result shows the server's error
                // message.
                if (resource.isSuccess()) {
                    if (ImageLoader2.isActivityDestroyed(getSubmitCheckActivity(CreateNoteFragment.this))) {
                        return;
                    }
                    getOverlayView(CreateNoteFragment.this).setVisibility(View.GONE);
                    applyHasContent(CreateNoteFragment.this, true);
                    TData<String> data = resource.data;
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() == 1) {
                        getSubmitResultActivity(CreateNoteFragment.this).setResult(Activity.RESULT_OK);
                        getSubmitFinishActivity(CreateNoteFragment.this).finish();
                    } else {
                        CxToast.makeText(getSubmitErrorActivity(CreateNoteFragment.this), data.getErrorMsg()).show();
                    }
                } else if (resource.isError()) {
                    getOverlayView(CreateNoteFragment.this).setVisibility(View.GONE);
                    applyHasContent(CreateNoteFragment.this, true);
                    Throwable error = resource.error;
                    String str = "发表失败";
                    if (error != null) {
                        str = error.getMessage();
                    }
                    CxToast.makeText(getSubmitFailActivity(CreateNoteFragment.this), str).show();
                }
            }
        });
    }

    /**
     * Publishing is enabled as soon as any of these is true: the edit box has text, the content
     * view has items, hasContentChanged is set, or there is at least one attachment. A null
     * attachment list counts as empty.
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
     * The content area's minimum height is the view height minus 48 dp, the bottom bar, 20 dp and
     * another 48 dp. Example: with a 1000 px view, a 100 px bar and a density of 2, this gives
     * 1000-96-100-40-96 = 668 px. Values of zero or less are ignored.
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
     * The count view doubles as the publish button. When disabled it turns grey and stops taking
     * clicks.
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
     * Adds the note's temporary attachment to the list, then clears the temp fields so it is not
     * stored twice. The note is written only when a temp attachment exists. A list passed in is
     * changed in place.
     */
    public final void attachToNote(@Nullable ArrayList<Attachment> attachments, Note note) {
        Attachment attachment = buildTempAttachment(note);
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

    public final void ensureLoginThenRun() {
        RealNameHelper.checkCertifyWithNotice(getContext(), new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openWebPageChooser();
            }
        });
    }

    /**
     * When data must be returned, the note, its id and any book context go back with RESULT_OK.
     * Otherwise only RESULT_OK is set. Both paths finish the Activity.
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
    public void onRecordPausedState(boolean paused) {
        // When recording pauses, the voice panel fragment is removed. commitAllowingStateLoss lets
        // this run even after the state has been saved. The hint is shown again only while no
        // panel is open (panelState 0).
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
     * Saves the note on a retry job off the main thread, then does UI follow-up in the callback.
     * It does nothing once the Activity is finishing. An edit status of 2 skips both the save and
     * the follow-up.
     */
    public final void saveNote(final Note note, String str, final boolean autoSave) {
        if (ImageLoader2.isActivityDestroyed(getActivity())) {
            return;
        }
        note.setType(0);
        if (noteBook != null) {
            note.setNotebookCid(noteBook.getCid());
        } else {
            note.setNotebookCid("");
        }

        // For an existing note, the auto-save timer is cancelled here, so no periodic save runs
        // after this point.
        if (hasOriginalNote2) {
            if (isSubmitting) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (autoSaveTimer != null) {
                autoSaveTimer.cancel();
            }
        }
        // Stamped before the background save so the timer's 3-second check counts from this save.
        lastModifiedTime = System.currentTimeMillis();
        // The message carries the caller's tag into the DAO save calls.
        String expMsg = new Exception("saveNote\n" + str).getMessage();
        JobFactory.createRetryJob().submit(new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() {
                if (note.getEditStatus() != 2) {
                    // During a real save the relation id is cleared and the note goes to the
                    // SQLite store. Otherwise it is kept only as a draft.
                    if (isSaving(CreateNoteFragment.this)) {
                        note.setRelationId("");
                    }
                    if (!isSaving(CreateNoteFragment.this)) {
                        getNoteDraftDao(CreateNoteFragment.this).save(note, expMsg);
                    } else {
                        getSqliteNoteDao(CreateNoteFragment.this).saveNoteInThread(note, expMsg);
                    }

                    // New notes record their target folder in the forward history and in the
                    // last-folder record. The root folder uses cid "-1". Group and class sources
                    // are left out.
                    if (!isEditMode(CreateNoteFragment.this)) {
                        NoteBook book = getNoteBook(CreateNoteFragment.this);
                        if (book == null) {
                            book = new NoteBook();
                            book.setCid("-1");
                            book.setName("根目录");
                            book.setOpenedState(0);
                            book.setOperable(1);
                            book.setDisplayable(1);
                        }
                        if (!((getSourceType(CreateNoteFragment.this) == CommonConstants.TYPE_NOTE_GROUP) || (getSourceType(CreateNoteFragment.this) == CommonConstants.TYPE_NOTE_CLASS))) {
                            new ForwardHistoryHelper().addNoteBook(getHelperContext(CreateNoteFragment.this), book);
                            if (getNoteBook(CreateNoteFragment.this) != null) {
                                NoteNavigator.saveFolderRecord(getSaveContext(CreateNoteFragment.this), getNoteBook(CreateNoteFragment.this).getCid());
                            } else {
                                NoteNavigator.saveFolderRecord(getRootSaveContext(CreateNoteFragment.this), "-1");
                            }
                        }
                    }
                }
                return null;
            }
        }).observe(this, new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                if (ImageLoader2.isActivityDestroyed(getSaveCheckActivity(CreateNoteFragment.this))) {
                    return;
                }
                if (note.getEditStatus() != 2) {
                    runPostSaveStep(CreateNoteFragment.this);
                    runPostSaveCleanup(CreateNoteFragment.this);
                    // After a real save, the draft copy is marked deleted and currentNoteCid is
                    // cleared. A serialized copy is passed so the live note is not changed by the
                    // DAO.
                    if (isSaving(CreateNoteFragment.this)) {
                        RecentManager.getInstance().recordNote(getRecentActivity(CreateNoteFragment.this), getNoteBook(CreateNoteFragment.this));
                        Note dupNote = (Note) ObjectSerializer.deepCopy(note);
                        getNoteDraftDao(CreateNoteFragment.this).markDeleted(dupNote);
                        currentNoteCid = null;
                        // Any edit status other than 0 starts a server upload. In publish mode,
                        // unless the source is share, the screen stays showing the sending text
                        // and returns early. The upload result then drives what happens next.
                        if (note.getEditStatus() != 0) {
                            setDraftText(CreateNoteFragment.this, UUID.randomUUID().toString());
                            NoteDataManager.getInstance(getUploadContext(CreateNoteFragment.this))
                                    .uploadNoteByCid(note.getCid(), new TaskCallback<TData<String>>() {
                                        @Override
                                        public void onComplete(TData<String> data) {
                                            onUploadResult(CreateNoteFragment.this, data);
                                        }

                                        @Override
                                        public void onError(Throwable error) {

                                        }
                                    });
                            if ((isPublishMode(CreateNoteFragment.this) && (getSourceType(CreateNoteFragment.this) != CommonConstants.TYPE_NOTE_SHARE))) {
                                getLoadingTextView(CreateNoteFragment.this).setText(CreateNoteFragment.this.getString(R.string.note_isending));
                                return;
                            }
                        }
                        if (isPublishMode(CreateNoteFragment.this)) {
                            removeOriginalDraft(CreateNoteFragment.this);
                        }
                        if (getSourceType(CreateNoteFragment.this) == CommonConstants.TYPE_NOTE_SHARE) {
                            NoteInfo noteInfo = buildNoteInfoOf(CreateNoteFragment.this, note);
                            if (!isEditMode(CreateNoteFragment.this)) {
                                EventBus.getDefault().post(new NewNoteInfo(noteInfo, true));
                            } else {
                                if (getSourceType(CreateNoteFragment.this) == CommonConstants.TYPE_NOTE_SHARE) {
                                    if (isEditMode(CreateNoteFragment.this)) {
                                        EventBus.getDefault().post(new NewNoteInfo(noteInfo, false));
                                    }
                                }
                            }
                        }
                        if (getSourceType(CreateNoteFragment.this) == CommonConstants.TYPE_FORWARD) {
                            CxToast.makeText(getToastContext(CreateNoteFragment.this), R.string.forward_successful).show();
                        }
                        onNoteSaved(CreateNoteFragment.this, note);
                    } else if (!autoSave) {
                        onSaveFailed(CreateNoteFragment.this);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    public void openChatGroupSelector() {
        Intent intent = new Intent(getContext(), MyChatGroupsActivity.class);
        intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_SELECT_GROUP);
        intent.putExtra("choiceModel", true);
        startActivityForResult(intent, 65348);
    }
}
