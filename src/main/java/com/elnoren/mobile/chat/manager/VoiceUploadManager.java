/*
 * Uploads local voice recordings attached to notes and writes the resulting object id back into
 * the attachment, and into the stored note or draft when that is needed. All state is static.
 * pendingAttachments tracks queued uploads, listeners receive UploadCallback events, note database
 * work runs on a dedicated executor, and follow-up calls are posted to the main thread.
 * enqueueVoiceUpload, submitAttachments and addVoiceAttachment check the pending list for
 * duplicates before calling uploadVoiceAttachments, which starts one CloudUploader upload per
 * eligible attachment. On success the voice is either handed to listeners through attachVoice or
 * written into the stored note through updateNoteVoice.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.note.ui.CreateCooperateNoteEditorFragment;
import com.elnoren.mobile.note.ui.CreateNoteEditorFragment;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import app.event2.CidStatus;
import attachment2.UploadCallback;
import app.util4.CommonUtils2;

public class VoiceUploadManager {

    /**
     * Set only by the constructor, so getInstance must have run before any upload or note update
     * reads it through getContext.
     */
    public static Context context;
    public static VoiceUploadManager instance;
    /**
     * An entry leaves this list on a successful upload or when its file is missing. After a failed
     * result it stays here with isUploaded set to 1.
     */
    public static ArrayList<UploadAttachment> pendingAttachments = new ArrayList<>();
    /**
     * A HashSet, so one callback object registered twice is notified once per event. The set is
     * iterated during every notification.
     */
    public static Set<UploadCallback> listeners = new HashSet<>();
    /**
     * Runs the database reads and writes in updateNoteVoice off the calling thread.
     */
    public static Executor executor = ThreadPools.newExecutor(99);
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public VoiceUploadManager(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Same as attachVoice. The note-update paths use it when posting to the main thread.
     */
    public static void deliverVoice(AttVoice voice, UploadAttachment attachment) {
        attachVoice(voice, attachment);
    }

    public static ArrayList getPendingAttachments() {
        return pendingAttachments;
    }

    public static Set getListeners() {
        return listeners;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Only the first call's context is used, and the application context is stored rather than the
     * one passed in.
     */
    public static VoiceUploadManager getInstance(Context context) {
        if (instance == null)
            instance = new VoiceUploadManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Writes an uploaded or cancelled voice into the stored note that owns the attachment, whose
     * cid is uploadAttachment.getId(). The draft source goes through NoteDraftDao,
     * updateTopicAttachment and NoteSyncManager. Every other source goes through SqliteNoteDao,
     * updateNoteAttachment and NoteDataManager. With isRemove the matching voice gets status 2.
     * Otherwise it takes the uploaded objectId2 and type. If no note exists, the voice is
     * delivered to listeners instead.
     */
    public static void updateNoteVoice(final AttVoice attVoice, final UploadAttachment uploadAttachment, final boolean isRemove) {
        if (attVoice == null || uploadAttachment == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The draft branch always ends at the return below, so the note code after it
                // never runs for drafts.
                if (uploadAttachment.getFrom() == CommonConstants.FROM_NOTE_DRAFT) {
                    if (isRemove) {
                        final Note note = NoteDraftDao.getInstance(getContext()).getDraftByCid(uploadAttachment.getId());
                        if (note != null) {
                            ArrayList<Attachment> attachmentList = note.getAttachment();
                            boolean found = false;
                            // A voice is matched by local path among type-26 attachments. Only the
                            // first match is changed.
                            for (Attachment attachment : attachmentList) {
                                if (attachment.getAttachmentType() == 26) {
                                    if (attachment.getAtt_voice() != null && TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                        attachment.getAtt_voice().setStatus(2);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // Nothing to update when the note holds no matching voice
                            if (!found) {
                                return;
                            }
                            note.setAttachment(attachmentList);
                            if (note.getEditorData() != null) {
                                Attachment mAttachment = uploadAttachment.getAttachment();
                                // The editor's copy of the attachment gets the same status before
                                // updateTopicAttachment. The editor data then takes the note's
                                // list, so both hold the same attachments.
                                mAttachment.getAtt_voice().setStatus(2);
                                EditorData editorData = CommonHtmlEditorManager.getInstance(getContext()).updateTopicAttachment(note.getEditorData().getId(), mAttachment);
                                if (null != editorData) {
                                    editorData.setAttachmentList(attachmentList);
                                }
                                note.setEditorData(editorData);
                            }
                            // The draft is written on the executor thread, and the sync is posted
                            // only afterwards.
                            NoteDraftDao.getInstance(getContext()).insert(note);
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    NoteSyncManager.getInstance(getContext()).syncNote(note.getCid());
                                }
                            });
                        }
                    } else {
                        final Note note = NoteDraftDao.getInstance(getContext()).getDraftByCid(uploadAttachment.getId());
                        uploadAttachment.getId();
                        if (note != null) {
                            ArrayList<Attachment> attachmentList = note.getAttachment();
                            if (attachmentList != null && !attachmentList.isEmpty()) {
                                for (Attachment att : attachmentList) {
                                    if (att.getAttachmentType() == 26) {
                                        AttVoice voice = att.getAtt_voice();
                                        if (voice != null && TextUtils.equals(att.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                            // Clears the url, objectId and local path and copies
                                            // objectId2 and type from the uploaded voice. The
                                            // stored attachment then refers only to the uploaded
                                            // object.
                                            voice.setUrl(null);
                                            voice.setObjectId(null);
                                            voice.setObjectId2(attVoice.getObjectId2());
                                            voice.setType(attVoice.getType());
                                            voice.setLocal_Path(null);
                                            att.setAtt_voice(voice);
                                            note.setAttachment(attachmentList);
                                            if (note.getEditorData() != null) {
                                                EditorData editorData = CommonHtmlEditorManager.getInstance(getContext()).updateTopicAttachment(note.getEditorData().getId(), uploadAttachment.getAttachment());
                                                if (null != editorData) {
                                                    editorData.setAttachmentList(attachmentList);
                                                }
                                                note.setEditorData(editorData);
                                            }
                                            NoteDraftDao.getInstance(getContext()).insert(note);
                                            getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NoteSyncManager.getInstance(getContext()).syncNote(note.getCid());
                                                }
                                            });
                                            // Stops after the first matching voice, so a second
                                            // attachment with the same path keeps its old values.
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no draft for that id, the voice goes straight to listeners on
                            // the main thread.
                            getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    deliverVoice(attVoice, uploadAttachment);
                                }
                            });
                        }
                    }
                    return;
                }

                // Same steps as the draft branch, but with the note tables and an upload of the
                // note instead of a draft sync.
                if (isRemove) {
                    final Note note = SqliteNoteDao.getInstance(getContext()).getNote(uploadAttachment.getId());
                    if (note != null) {
                        ArrayList<Attachment> attachmentList = note.getAttachment();
                        boolean found = false;
                        for (Attachment attachment : attachmentList) {
                            if (attachment.getAttachmentType() == 26) {
                                if (attachment.getAtt_voice() != null && TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                    attachment.getAtt_voice().setStatus(2);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // Nothing to update when the note holds no matching voice
                        if (!found) {
                            return;
                        }
                        note.setAttachment(attachmentList);
                        if (note.getEditorData() != null) {
                            Attachment mAttachment = uploadAttachment.getAttachment();
                            // The upload's own attachment copy is marked too before it is passed
                            // to updateNoteAttachment.
                            mAttachment.getAtt_voice().setStatus(2);
                            EditorData editorData = CommonHtmlEditorManager.getInstance(getContext()).updateNoteAttachment(note.getEditorData().getId(), mAttachment);
                            if (null != editorData) {
                                editorData.setAttachmentList(attachmentList);
                            }
                            note.setEditorData(editorData);
                        }
                        // Saved on the executor thread before the upload of the note is posted, so
                        // both writes happen in that order.
                        SqliteNoteDao.getInstance(getContext()).saveNote(note);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                NoteDataManager.getInstance(getContext()).uploadNoteByCid(note.getCid(), null);
                            }
                        });
                    }
                } else {
                    final Note note = SqliteNoteDao.getInstance(getContext()).getNote(uploadAttachment.getId());
                    uploadAttachment.getId();
                    if (note != null) {
                        ArrayList<Attachment> attachmentList = note.getAttachment();
                        if (attachmentList != null && !attachmentList.isEmpty()) {
                            for (Attachment att : attachmentList) {
                                if (att.getAttachmentType() == 26) {
                                    AttVoice voice = att.getAtt_voice();
                                    if (voice != null && TextUtils.equals(att.getAtt_voice().getLocal_Path(), attVoice.getLocal_Path())) {
                                        voice.setUrl(null);
                                        voice.setObjectId(null);
                                        voice.setObjectId2(attVoice.getObjectId2());
                                        voice.setType(attVoice.getType());
                                        voice.setLocal_Path(null);
                                        att.setAtt_voice(voice);
                                        note.setAttachment(attachmentList);
                                        if (note.getEditorData() != null) {
                                            EditorData editorData = CommonHtmlEditorManager.getInstance(getContext()).updateNoteAttachment(note.getEditorData().getId(), uploadAttachment.getAttachment());
                                            if (null != editorData) {
                                                editorData.setAttachmentList(attachmentList);
                                            }
                                            note.setEditorData(editorData);
                                        }
                                        SqliteNoteDao.getInstance(getContext()).saveNote(note);
                                        getMainHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoteDataManager.getInstance(getContext()).uploadNoteByCid(note.getCid(), null);
                                                // In this branch the note upload is scheduled first
                                                // and then the voice is delivered to listeners, both
                                                // in one main-thread post.
                                                deliverVoice(attVoice, uploadAttachment);
                                            }
                                        });
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                deliverVoice(attVoice, uploadAttachment);
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Puts the voice on the attachment and reports it to every listener through onUploadPaused.
     * The local path is cleared only after the loop, so listeners still see it during the
     * callback.
     */
    public static void attachVoice(final AttVoice voice, final UploadAttachment attachment) {
        if (voice == null || attachment == null) {
            return;
        }
        Attachment att = attachment.getAttachment();
        if (att == null) {
            return;
        }
        att.setAtt_voice(voice);
        for (UploadCallback listener : listeners) {
            if (null != listener) {
                listener.onUploadPaused(attachment);
            }
        }
        att.getAtt_voice().setLocal_Path(null);
    }

    public static void syncVoiceToNote(AttVoice attVoice, UploadAttachment attachment, boolean isRemove) {
        updateNoteVoice(attVoice, attachment, isRemove);
    }

    /**
     * Starts uploads for the given list. Each entry needs type 26, a voice with no objectId2, and
     * a non-empty local path. A missing file cancels the entry instead of uploading it. Uploads
     * are started one after another without waiting, and each result arrives on its own callback.
     */
    public static void uploadVoiceAttachments(ArrayList<UploadAttachment> attachments) {
        if (null == attachments || attachments.isEmpty()) {
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            final UploadAttachment attachment = attachments.get(i);
            if (null == attachment || attachment.getAttachmentType() != 26) {
                continue;
            }
            final AttVoice attVoice = attachment.getAttachment().getAtt_voice();
            if (null == attVoice || !TextUtils.isEmpty(attVoice.getObjectId2())) {
                continue;
            }
            final String local_Path = attVoice.getLocal_Path();
            if (TextUtils.isEmpty(local_Path)) {
                continue;
            }
            final File file = new File(local_Path);
            if (!file.exists()) {
                for (UploadCallback listener : listeners) {
                    if (null != listener) {
                        listener.onUploadCanceled(attachment);
                    }
                }
                // Only note and draft sources that have an id own a stored note that needs its
                // voice marked as removed.
                if (!TextUtils.isEmpty(attachment.getId()) && (attachment.getFrom() == CommonConstants.FROM_NOTE || attachment.getFrom() == CommonConstants.FROM_NOTE_DRAFT)) {
                    updateNoteVoice(attVoice, attachment, true);
                }
                // Dropping the entry here means getUnuploadedCount and getUploadStatus stop seeing
                // it.
                pendingAttachments.remove(attachment);
                continue;
            }
            for (UploadCallback listener : listeners) {
                if (null != listener) {
                    listener.onUploadStarted(attachment);
                }
            }
            // Listeners hear onUploadStarted before the upload request is made.
            CloudUploader.getInstance().upload(Uri.fromFile(file), new com.elnoren.mobile.dalnetia.UploadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int progress, int total) {
                    for (UploadCallback listener : listeners) {
                        if (null != listener) {
                            listener.onUploadProgress(attachment, progress, total);
                        }
                    }
                }

                @Override
                public void onResult(Result result) {
                    Context context = getContext();
                    // When this reports true for the stored context, the result is ignored
                    // entirely, including the isUploaded update at the end.
                    if (ImageLoader2.isActivityDestroyed(context)) {
                        return;
                    }
                    // Success needs status 1 and a non-blank object id. Every other outcome takes
                    // one of the two identical failure paths.
                    if (result.getStatus() == 1) {
                        DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                        if (null != dalneTiaFile && !CommonUtils2.isBlank(dalneTiaFile.getObjectId())) {
                            String objectId_2 = dalneTiaFile.getObjectId();
                            String voicePath = file.getPath();
                            // Example: "/sdcard/rec/a1.amr" gives the name "a1.amr" and the type
                            // "amr". A name with no dot becomes its own type, because lastIndexOf
                            // returns -1.
                            String voiceName = voicePath.substring(voicePath.lastIndexOf("/") + 1, voicePath.length());
                            String voiceType = voiceName.substring(voiceName.lastIndexOf(".") + 1, voiceName.length());
                            attVoice.setUrl(null);
                            attVoice.setObjectId(null);
                            attVoice.setObjectId2(objectId_2);
                            attVoice.setType(voiceType);
                            if (!TextUtils.isEmpty(attachment.getId())) {
                                // If the id is the cid open in either editor, the voice is handed
                                // to listeners in memory. Any other id is written into the stored
                                // note. An attachment with no id is always delivered.
                                if (TextUtils.equals(attachment.getId(), CreateCooperateNoteEditorFragment.currentNoteCid)) {
                                    deliverVoice(attVoice, attachment);
                                } else if (TextUtils.equals(attachment.getId(), CreateNoteEditorFragment.lastNoteCid)) {
                                    deliverVoice(attVoice, attachment);
                                } else {
                                    syncVoiceToNote(attVoice, attachment, false);
                                }
                            } else {
                                deliverVoice(attVoice, attachment);
                            }
                            // Removed only on success. A failed entry stays pending, so
                            // enqueueVoiceUpload later replaces it because isUploaded is no longer
                            // 0.
                            getPendingAttachments().remove(attachment);
                        } else {
                            String id = attachment.getId();
                            if (!TextUtils.isEmpty(id)) {
                                // Records status 2 for the cid, resets the current cid to "", and
                                // posts a CidStatus so other screens learn of the failure.
                                NoteUploadingManager.getInstance().putStatus(id, 2);
                                NoteUploadingManager.getInstance().setCurrentCid("");
                                EventBus.getDefault().post(new CidStatus(id, 2));
                            }
                            for (UploadCallback listener : listeners) {
                                if (null != listener) {
                                    listener.onUploadFailed(attachment);
                                }
                            }
                        }
                    } else {
                        String id = attachment.getId();
                        if (!TextUtils.isEmpty(id)) {
                            NoteUploadingManager.getInstance().putStatus(id, 2);
                            NoteUploadingManager.getInstance().setCurrentCid("");
                            EventBus.getDefault().post(new CidStatus(id, 2));
                        }
                        for (UploadCallback listener : listeners) {
                            if (null != listener) {
                                listener.onUploadFailed(attachment);
                            }
                        }
                    }
                    // Set after both success and failure. getUploadStatus reports it, and
                    // getUnuploadedCount stops counting the entry.
                    attachment.setIsUploaded(1);
                }
            });
        }
    }

    /**
     * Assumes attachment and getAttachment() are non-null. A pending entry counts as the same
     * upload when its attachment type, local path, source and id all match. If that entry still
     * has isUploaded 0, nothing happens. Otherwise it is replaced by the new attachment and
     * uploaded again.
     */
    public void enqueueVoiceUpload(UploadAttachment attachment) {
        if (attachment.getAttachment().getAtt_voice() == null || !TextUtils.isEmpty(attachment.getAttachment().getAtt_voice().getObjectId2())) {
            return;
        }
        boolean shouldAdd = true;
        for (UploadAttachment att : pendingAttachments) {
            if (att.getAttachmentType() == attachment.getAttachmentType()) {
                if (TextUtils.equals(attachment.getAttachment().getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path())) {
                    if (attachment.getFrom() == att.getFrom() && TextUtils.equals(att.getId(), attachment.getId())) {
                        if (att.getIsUploaded() == 0) {
                            // 已加入上传队列
                            shouldAdd = false;
                        } else {
                            // 已上传，需要再次加入队列
                            pendingAttachments.remove(att);
                        }
                        // The break comes right after any remove, so the for-each never advances
                        // its iterator over the changed list.
                        break;
                    }
                }
            }
        }
        if (shouldAdd) {
            pendingAttachments.add(attachment);
            // Only this attachment is uploaded, not the whole pending list.
            ArrayList<UploadAttachment> attList = new ArrayList<>();
            attList.add(attachment);
            uploadVoiceAttachments(attList);
        }
    }

    /**
     * Wraps the caller's listener so that it only hears events for this exact attachment object.
     * The wrapper unregisters after paused, failed or canceled, but stays through started and
     * progress.
     */
    public void uploadWithListener(final UploadAttachment attachment, final UploadCallback listener) {
        if (null != listener) {
            addListener(new UploadCallback() {
                @Override
                public void onUploadPaused(UploadAttachment att) {
                    // This is a reference comparison, so an equal but separate UploadAttachment is
                    // not forwarded.
                    if (attachment == att) {
                        listener.onUploadPaused(att);
                        // Removes the registered wrapper from the shared set once the current
                        // notification pass has finished.
                        removeListenerLater(this);
                    }
                }

                @Override
                public void onUploadFailed(UploadAttachment att) {
                    if (attachment == att) {
                        listener.onUploadFailed(att);
                        removeListenerLater(this);
                    }
                }

                @Override
                public void onUploadCanceled(UploadAttachment att) {
                    if (attachment == att) {
                        listener.onUploadCanceled(att);
                        removeListenerLater(this);
                    }
                }

                @Override
                public void onUploadStarted(UploadAttachment att) {
                    if (attachment == att) {
                        listener.onUploadStarted(att);
                    }
                }

                @Override
                public void onUploadProgress(UploadAttachment att, int progress, int total) {
                    if (attachment == att) {
                        listener.onUploadProgress(att, progress, total);
                    }
                }
            });
        }
        // The wrapper is added first because enqueueVoiceUpload can call onUploadStarted or
        // onUploadCanceled synchronously.
        enqueueVoiceUpload(attachment);
    }

    /**
     * Filters the caller's list in place before queueing it as one batch. It drops entries that
     * already have objectId2 or lack a local path, and any that match a pending entry by type,
     * path, source and id, whatever that entry's isUploaded. Assumes every entry has an attachment
     * and a voice.
     */
    public void submitAttachments(ArrayList<UploadAttachment> attachments) {
        if (attachments.isEmpty()) {
            return;
        }
        UploadAttachment myAtt;
        boolean shouldAdd;
        for (int i = 0; i < attachments.size(); i++) {
            myAtt = attachments.get(i);
            if (TextUtils.isEmpty(myAtt.getAttachment().getAtt_voice().getObjectId2())
                    && !TextUtils.isEmpty(myAtt.getAttachment().getAtt_voice().getLocal_Path())) {
                shouldAdd = true;
                for (UploadAttachment att : pendingAttachments) {
                    if (att.getAttachmentType() == myAtt.getAttachmentType()) {
                        if (TextUtils.equals(myAtt.getAttachment().getAtt_voice().getLocal_Path(), att.getAttachment().getAtt_voice().getLocal_Path())) {
                            if (myAtt.getFrom() == att.getFrom() && TextUtils.equals(att.getId(), myAtt.getId())) {
                                // 已加入上传队列
                                shouldAdd = false;
                                break;
                            }
                        }
                    }
                }
                if (!shouldAdd) {
                    attachments.remove(i);
                    // Stepping back keeps the index on the element that shifted into place.
                    // Example: with [A, B], removing A at 0 sets i to -1, the loop moves it to 0,
                    // and B is checked there.
                    i--;
                }
            } else {
                attachments.remove(i);
                i--;
            }
        }
        if (!attachments.isEmpty()) {
            pendingAttachments.addAll(attachments);
            uploadVoiceAttachments(attachments);
        }
    }

    public void addListener(UploadCallback listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Removing from the HashSet inside that loop would make its iterator throw
     * ConcurrentModificationException. Posting delays the removal until after the loop.
     */
    private void removeListenerLater(final UploadCallback callback) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                removeListener(callback);
            }
        });
    }

    /**
     * Turns a raw voice Attachment into a queued upload. It needs type 26, a non-empty id, and no
     * objectId2. A pending entry with the same path, source and id is reused and reset. Otherwise
     * a new UploadAttachment is built with isUploaded 0.
     */
    public void addVoiceAttachment(Attachment attachment, String id, int from) {
        if (attachment == null || attachment.getAttachmentType() != 26 || TextUtils.isEmpty(id)) {
            return;
        }
        if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2())) {
            return;
        }
        UploadAttachment myAtt;
        for (int i = 0; i < pendingAttachments.size(); i++) {
            myAtt = pendingAttachments.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), myAtt.getAttachment().getAtt_voice().getLocal_Path())) {
                if (from == myAtt.getFrom() && TextUtils.equals(id, myAtt.getId())) {
                    // The entry must be removed first. Otherwise enqueueVoiceUpload would find it
                    // with isUploaded 0 and skip it as already queued.
                    pendingAttachments.remove(i);
                    myAtt.setIsUploaded(0);
                    enqueueVoiceUpload(myAtt);
                    return;
                }
            }
        }
        UploadAttachment attch = new UploadAttachment();
        attch.setAttachment(attachment);
        attch.setId(id);
        attch.setFrom(from);
        attch.setAttachmentType(26);
        attch.setIsUploaded(0);
        enqueueVoiceUpload(attch);
    }

    /**
     * Returns -1 for a non-voice attachment or when no pending entry matches. Otherwise it returns
     * that entry's isUploaded. Unlike enqueueVoiceUpload, the match ignores attachment type.
     */
    public int getUploadStatus(Attachment attachment, int from, String attachmentId) {
        int status = -1;
        if (attachment == null || attachment.getAttachmentType() != 26) {
            return status;
        }
        for (int i = 0; i < pendingAttachments.size(); i++) {
            UploadAttachment myAtt = pendingAttachments.get(i);
            if (TextUtils.equals(attachment.getAtt_voice().getLocal_Path(), myAtt.getAttachment().getAtt_voice().getLocal_Path())) {
                if (from == myAtt.getFrom() && TextUtils.equals(attachmentId, myAtt.getId())) {
                    status = myAtt.getIsUploaded();
                    break;
                }
            }
        }
        return status;
    }

    /**
     * Counts pending entries that have no result yet. Example: isUploaded values [0, 1, 0] give 2.
     * A failed entry stays pending with 1 and is not counted.
     */
    public int getUnuploadedCount() {
        int count = 0;
        if (pendingAttachments.isEmpty()) {
            return count;
        }
        for (UploadAttachment attachment : pendingAttachments) {
            if (null != attachment && attachment.getIsUploaded() != 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only empties the list. Uploads already started still reach onResult, where removing from the
     * emptied list finds nothing.
     */
    public void clearPending() {
        pendingAttachments.clear();
    }

}
