package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.chat.ui.ChatExpressionCallback;
import com.elnoren.mobile.chat.ui.RecentImagePopup;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteAttachmentHolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.widget.ContentTextView;
import com.elnoren.mobile.note.widget.ContentView;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.record.ui.RecordVoiceFragment;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.ImageLoader2;
import app.database.NoteImageDao;
import app.event4.PanelState;
import attachment2.AttachmentParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.greenrobot.eventbus.EventBus;

public class CreateNoteFragment extends BaseFragment2
        implements BackPressHandler, View.OnClickListener, ChatExpressionCallback
        , RecordVoiceFragment.RecordVoiceListener, View.OnTouchListener
        , CoverGuideManager.CoverDismissListener, ContentTextView.OnCursorChangeListener {


    public static String currentNoteCid;
    public static String operationTag = "operation";
    public static String voiceTag = "voice";
    public VoiceUploadManager attachmentUploader;
    public Note note;
    public ImageView closeView;
    public boolean hasOriginalNote;
    public SqliteNoteDao noteDao;
    public NoteDraftDao noteDao2;
    public NoteBookDao attachmentDao;
    public String contentText;
    public NoteImageDao accountManager;
    public PageMark pageMark;
    public TextView headerView;
    public AttachmentViewLayout attachmentLayout;
    public CBook cBook;
    public NoteOperationFragment operationFragment;
    public String noteSyncUrl;
    public ViewGroup bodyLayout;
    public NoteAttachmentHolder attachmentManager;
    public String otherExtra;
    public int resourcesType;
    public ImageView addImageView;
    public int noteMode;
    public String resourcesId;
    public RecentImagePopup chatHelper;
    public String recordSessionId;
    public SharedPreferences preferences;
    public NoteBook noteBook;
    public Note originalNote;
    public FileRelationDao noteCacheDao;
    public ImageView attachIcon;
    public TextView editHintView;
    public TextView countView;
    public TextView backView;
    public TextView footerHint;
    public ContentView contentView;
    public String relationId;
    public EditText editText;
    public boolean isModified;
    public TextView collapseView;
    public PopupWindow popupWindow;
    public File tempFile;
    public boolean showSaveDraftPrompt;
    public boolean readNoteDraft;
    public Animation animation;
    public int loadType;
    public RecordVoiceFragment voiceFragment;
    public boolean isEditing = false;
    public Handler mainHandler = new Handler();
    public boolean autoSave = true;
    public int panelState = 0;
    public Handler delayHandler = new Handler();
    public int editPos = 0;
    public boolean hasContentChanged = false;
    public boolean hasPendingMedia = false;
    public boolean showNoteDetail = false;
    public String action = "";
    public ArrayList<ForwardPictureInfo> forwardPictures = null;
    public boolean canChangeFolder = true;
    public boolean needReturnData = false;
    public boolean autoSave2 = true;
    public int viewHeight = 0;
    public boolean isResetView = true;
    public boolean isDraftSaved = false;

    @Override
    public void onRecordStop() {
        hasContentChanged = false;
        contentView.setIsEdit(true);
        editHintView.setVisibility(View.GONE);
    }

    public final void emptyHook() {
    }

    public final void showDeleteDialog() {
        new CustomerDialog(activity).setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u7b14\u8bb0\uff1f")
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performDelete(CreateNoteFragment.this);
                    }
                }).show();
    }

    @Override
    public void onRecordStart() {
        // Recording marks content as changed and clears pending media. onRecordStop resets the
        // change flag.
        hasContentChanged = true;
        hasPendingMedia = false;
    }

    public void handleBack() {
        // Auto-save is disabled only when nothing changed and autoSave2 is still on. Every other
        // case goes to toggleRecording.
        if (!hasContentChanged && autoSave2) {
            disableAutoSave();
        } else {
            toggleRecording();
        }
    }

    public final void openNoteDetail() {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        NoteBook book = noteBook;
        // No notebook means the root directory. An empty cid is sent in that case.
        if (book == null) {
            intent.putExtra("notebookCid", "");
            intent.putExtra("notebookName", "\u6839\u76ee\u5f55");
        } else {
            intent.putExtra("notebookCid", book.getCid());
            intent.putExtra("notebookName", noteBook.getName());
        }
        int mode = noteMode;
        // The mode extra is passed on only for forwarded notes.
        if (mode == CommonConstants.FORWARDED_NOTE_MODE) {
            intent.putExtra(CommonConstants.NOTE_MODE_KEY, mode);
        }
        intent.putExtra("showNoteDetail", showNoteDetail);
        startActivity(intent);
    }

    @Override
    public void onRecordReady() {
        editHintView.setVisibility(View.VISIBLE);
        contentView.setIsEdit(false);
    }

    public void restoreEditView() {
        if (!autoSave) {
            setEditMode(true);
        }
        contentView.focusItem(-1, true);
    }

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

        // State 0 shows the operation panel. State 2 hides it instead, and other states leave the
        // panel alone. The footer hint returns only if content changed or media is pending.
        if (panelState == 0) {
            getChildFragmentManager().beginTransaction().show(operationFragment).commitAllowingStateLoss();
            showPanel();
        } else if (panelState == 2) {
            hidePanel();
            if (hasContentChanged || hasPendingMedia) {
                footerHint.setVisibility(View.VISIBLE);
            }
        }
        // PanelState(false) is posted only while content has changed and no media is pending.
        // showVoicePanel posts true under the same condition.
        if (hasContentChanged && !hasPendingMedia) {
            EventBus.getDefault().post(new PanelState(false));
        }
    }

    public final void dismissPopupDelayed() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup is fetched again after the 210 ms delay. It may have been cleared or
                // dismissed in the meantime.
                if (getAttachmentPopup(CreateNoteFragment.this) != null
                        && getAttachmentPopup(CreateNoteFragment.this).isShowing()) {
                    getAttachmentPopup(CreateNoteFragment.this).dismiss();
                }
            }
        }, 210L);
    }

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

    public final LiveData<List<AlbumItem>> loadAlbumItems(List<Uri> uriList, boolean isUploadOriginal) {
        // A null or empty uri list gives LiveData that receives an empty list. postValue delivers
        // it asynchronously, not at return.
        if (uriList != null && !uriList.isEmpty()) {
            return Transformations.map(UriFile.factory().converter().convert(getContext(), uriList),
                    list -> convertUriFilesToAlbumItems(isUploadOriginal, list));
        }
        MutableLiveData<List<AlbumItem>> data = new MutableLiveData<>();
        data.postValue(new ArrayList<>());
        return data;
    }

    public void showPanel() {
        LogFacade.get()
                .i(CreateNoteFragment.class.getSimpleName(), "showPanel()()---isResetView=" + isResetView + ", viewHeight=" + viewHeight);
        ImageLoader2.hideSoftInput(activity, editText);
        // panelState becomes 2 at once, but the views switch only after 100 ms. During that gap,
        // state checks already see the panel as shown.
        panelState = 2;
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNoteOperationFragment(CreateNoteFragment.this).setCurrentItem(0);
                getPanelContainer(CreateNoteFragment.this).setVisibility(View.VISIBLE);
                getPanelPlaceholder(CreateNoteFragment.this).setVisibility(View.GONE);
                getRecordIcon(CreateNoteFragment.this).setVisibility(View.GONE);
                getCameraIcon(CreateNoteFragment.this).setVisibility(View.GONE);
                getAlbumIcon(CreateNoteFragment.this).setVisibility(View.GONE);
                getPanelToggleIcon(CreateNoteFragment.this).setImageResource(com.gartetor.R.drawable.icon_note_down);
            }
        }, 100L);
    }

    public final void deleteNote() {
        // A note that has a cid loses its draft, is marked deleted locally and is deleted through
        // NoteDataManager. A note without a cid only gets edit status 2. Both branches finish the
        // activity.
        if (!TextUtils.isEmpty(note.getCid())) {
            noteDao2.removeDraft(note);
            noteDao.markDeleted(note);
            NoteDataManager.getInstance(activity).deleteNote(note.getCid(), null);
        } else {
            note.setEditStatus(2);
        }
        finishActivity();
    }

    public void showDiscardDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage("\u662f\u5426\u653e\u5f03\u7f16\u8f91\uff1f");
        dialog.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a saved draft, that draft is deleted and the current note is inserted in
                // its place before the original is restored. Otherwise the draft is only deleted.
                if (hasSavedDraft(CreateNoteFragment.this)) {
                    getNoteDraftDao(CreateNoteFragment.this).deleteDraft(getNote(CreateNoteFragment.this));
                    getNoteDraftDao(CreateNoteFragment.this).insert(getCurrentNote(CreateNoteFragment.this));
                    afterOriginalRestored(CreateNoteFragment.this);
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
        if (getActivity() instanceof MessageHost) {
            ((MessageHost) getActivity()).addMessageReceiver(dalneTiaResultListener);
        }
        EventBus.getDefault().register(this);
        // Each fragment instance gets a fresh random id for its recording session.
        recordSessionId = UUID.randomUUID().toString();
        attachmentManager = new NoteAttachmentHolder(activity);
        attachmentManager.setAttachmentView(attachmentLayout);
        attachmentDao = NoteBookDao.getInstance(activity);
        noteDao = SqliteNoteDao.getInstance(activity);
        noteDao2 = NoteDraftDao.getInstance(activity);
        accountManager = NoteImageDao.getInstance(activity);
        noteCacheDao = FileRelationDao.getInstance(activity);

        // Recent pictures are kept in a private preferences file shared under the name
        // "recent_picture".
        preferences = activity.getSharedPreferences("recent_picture", Context.MODE_PRIVATE);

        ArrayList<Attachment> list_attachment = null;
        String title = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            autoSave = bundle.getBoolean("editMode", false);
            action = bundle.getString("action", "");
            String id = bundle.getString("_note_holder_id");
            if (!TextUtils.isEmpty(id)) {
                // The note may be handed over through a DataHolder id instead of being parcelled.
                // take() is called once here, and only a non-null result is used.
                DataHolder holder = DataHolder.findById(id, Note.class);
                if (holder != null) {
                    note = (Note) holder.take();
                }
            }
            this.relationId = bundle.getString("releateId", "");
            noteBook = bundle.getParcelable("noteBook");
            // A notebook whose cid is "-1" or empty is treated as no notebook, so later code only
            // has to check for null. Both openNoteDetail and the tag assignment at the end rely on
            // this.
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
            // The noteId lookup runs only when no note came through the holder. If the saved note
            // table has no such cid, an active draft with that cid is used instead.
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
            // When editing, an unsaved active draft takes priority over the stored note.
            // isDraftSaved records that the content came from the draft table.
            Note activeDraft = noteDao2.getActiveDraftByCid(cid);
            if (activeDraft != null) {
                attachToNote(activeDraft.getAttachment(), activeDraft);
                note = activeDraft;
                isDraftSaved = true;
            } else {
                note = noteDao.getNote(cid);
            }
            hasOriginalNote = true;
            // Neither a draft nor a stored note exists for this cid. A blank note keeps the same
            // cid, so later saves land on that id, and hasOriginalNote is cleared.
            if (note == null) {
                note = new Note();
                note.setCid(cid);
                hasOriginalNote = false;
            } else {
                // originalNote is a clone taken before any editing. Later changes to note do not
                // alter the copy that edits are compared against.
                originalNote = (Note) note.clone();
            }
            // Every opened note, new or existing, ends up with edit status 5. deleteNote sets 2
            // instead for a note that has no cid.
            note.setEditStatus(5);
            if (autoSave) {
                // Edit mode is entered after a 300 ms delay rather than at once. This happens only
                // when the "editMode" argument is true.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyEditMode(CreateNoteFragment.this, true);
                        startEditing(CreateNoteFragment.this);
                    }
                }, 300L);
            }
        } else {//新建笔记
            List<Note> draftList = null;
            if (readNoteDraft) {
                // Drafts are reused for a new note only when "isReadNoteDraft" is set. Only the
                // first draft returned for this relation id is taken.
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
            // Attachments passed in the arguments replace those stored on the note. Otherwise the
            // note's serialized attachment string is parsed, and only when it is non-empty.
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
            // Preset content overwrites the content of a reused draft. An empty or null "content"
            // argument leaves the draft untouched.
            if (!TextUtils.isEmpty(contentText)) {
                note.setContent(contentText);
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The panel mode depends on whether a page mark was passed. With a mark, the
                    // second flag is true.
                    if (getPageMark(CreateNoteFragment.this) == null) {
                        applyPanelMode(CreateNoteFragment.this, true, false);
                    } else {
                        applyPanelMode(CreateNoteFragment.this, true, true);
                    }
                }
            }, 100L);
        }

        // This is a static field, so it holds the cid of the most recently opened note across
        // instances of this fragment.
        CreateNoteFragment.currentNoteCid = note.getCid();
        attachmentLayout.setCurrentId(note.getCid());
        attachmentLayout.setCanEdit(true);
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

        // The operation fragment is created here, after setup. showFooterPanel adds it under
        // operationTag only when no fragment with that tag exists yet, so it is never added twice.
        operationFragment = new NoteOperationFragment();
        operationFragment.setItemClickListener(this);

        updateTitle(title);
        // The tag follows the notebook. With no notebook, any tag left from a draft or stored note
        // is cleared.
        if (noteBook != null) {
            note.setTag(noteBook.getTag());
        } else {
            note.setTag(null);
        }
        // Resource type and id are applied only for positive types. Zero, the bundle default,
        // keeps the note's existing values.
        if (resourcesType > 0) {
            note.setResourcesType(resourcesType);
            note.setResourcesId(resourcesId);
        }
    }
}
