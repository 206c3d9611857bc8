/*
 * Background loader that fetches a note as JSON and parses it into TData<NoteInfo>, using the
 * element class given at construction. It then reconciles the note with local storage. A note
 * created by the current account is written to the local database when no copy exists, or when its
 * version is higher and its update time is not earlier. Otherwise, a local copy whose edit status
 * is neither 0 nor 5 is queued for upload through the handler. The owner's images are saved with
 * any stored local file info carried over. Notes of other users go to the preload cache instead.
 * Failures become a TData with result 0 and an error message.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import app.database.NoteImageDao;
import app.error.ErrorMessages;
import app.json.JsonUtils;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.manager.NoteDataManager;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class NoteLoader extends AsyncTaskLoader<TData<NoteInfo>> {

    public Context context;
    public String url;
    public String noteId;
    public int preloadNoteVersion;
    public Class dataClass;

    public SqliteNoteDao noteDao;
    public NoteImageDao imageDao;

    /**
     * Bound to the looper of the thread that constructs the loader. Uploads are posted through it
     * rather than run inside loadInBackground.
     */
    public Handler handler = new Handler();


    /**
     * Reads url, noteId and preloadNoteVersion from the bundle; a missing preloadNoteVersion reads
     * as 0. dataClass becomes the type argument of TData when the response is parsed.
     */
    public NoteLoader(Context context, Bundle data, Class dataClass) {
        super(context);
        this.context = context;
        this.url = data.getString("url");
        this.noteId = data.getString("noteId");
        this.preloadNoteVersion = data.getInt("preloadNoteVersion");
        this.dataClass = dataClass;

        noteDao = SqliteNoteDao.getInstance(context);
        imageDao = NoteImageDao.getInstance(context);
    }

    /**
     * When an exception is given, its message is used and msg is ignored. Result 0 marks the
     * failure.
     */
    public TData<NoteInfo> generateErrorResult(Exception exception, String msg) {
        TData<NoteInfo> tData = new TData<>();
        tData.setResult(0);
        if (exception != null) {
            tData.setErrorMsg(ErrorMessages.getMessage(exception));
        } else {
            tData.setErrorMsg(msg);
        }
        return tData;
    }

    @Override
    public void onStartLoading() {
        // Forces a fresh load every time loading starts; no earlier result is delivered first.
        forceLoad();
    }

    @Override
    public TData<NoteInfo> loadInBackground() {
        String jsonText = null;
        TData<NoteInfo> result = null;
        try {
            if (StringUtils3.isEmpty(url)) {
                return generateErrorResult(null, context.getString(R.string.exception_url_is_empty));
            }
            jsonText = HttpHelper.getText(url);
            if (CommonUtils2.isBlank(jsonText)) {
                return generateErrorResult(new ApiDataEmptyException(), null);
            }
            // type() builds TData<dataClass> at runtime so the JSON parser can fill in the generic
            // payload type.
            result = (TData<NoteInfo>) JsonUtils.fromJsonType(jsonText, type(TData.class, dataClass));
        } catch (Exception e) {
            e.printStackTrace();
            result = generateErrorResult(e, null);
        }
        // The raw text is attached even when parsing failed; it is null if the request itself
        // threw.
        result.setJson(jsonText);
        // Local writes happen only for result 1 with non-null data.
        if (result.getResult() == 1) {
            if (result.getData() != null) {
                NoteInfo noteInfo = result.getData();
                // Notes of the current user are synced into the local database
                if (TextUtils.equals(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())
                        || StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(),
                        noteInfo.getCreaterPuid())) {
                    Note existNote = noteDao.getNote(noteInfo.getCid());
                    // Example: local version 3 updated at 100. A server version 4 updated at 120
                    // is saved. A server version 4 updated at 90 passes the version test but fails
                    // the time test, so it is neither saved nor uploaded.
                    if ((existNote != null && noteInfo.getVersion() > existNote.getVersion()) || existNote == null) {
                        if (existNote == null || noteInfo.getUpdateTime() >= existNote.getUpdateTime()) {
                            List<Attachment> attachments = noteInfo.getAttachment();
                            if (attachments != null && !attachments.isEmpty()) {
                                // Non-blank attachment titles are stored as a JSON array string.
                                // If every title is blank, attachTitles is left unset.
                                JSONArray attachTitles = new JSONArray();
                                for (Attachment at : attachments) {
                                    String title = AttachmentHelper.getAttachmentTitle(at);
                                    if (StringUtils3.isBlank(title)) {
                                        continue;
                                    }
                                    attachTitles.put(title);
                                }
                                if (attachTitles.length() > 0) {
                                    noteInfo.setAttachTitles(attachTitles.toString());
                                }
                            }
                            noteDao.saveOrSyncNote(noteInfo);
                        }
                    } else if (existNote.getEditStatus() != 0 && existNote.getEditStatus() != 5) {
                        handler.post(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                NoteDataManager.getInstance(getContext()).uploadNoteByCid(noteInfo.getCid(), null);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        });
                    }
                    // Runs for every note of the current account, whether or not the note itself
                    // was saved. The local path and file time are copied from the stored image
                    // with the same code, so a refetch keeps them.
                    List<NoteImage> imgs = noteInfo.getImgs();
                    if (imgs != null) {
                        for (NoteImage noteImage : imgs) {
                            NoteImage existImage = NoteImageDao.getInstance(getContext()).getById(noteImage.getCode());
                            if (existImage != null) {
                                noteImage.setLocalPath(existImage.getLocalPath());
                                noteImage.setLocalFileTime(existImage.getLocalFileTime());
                            }
                            imageDao.save(noteImage);
                        }
                    }
                } else {
                    // Notes of other users are kept in the preload cache
                    if (CommonUtils2.isNotBlank(noteId)) {
                        PreloadCache.getInstance().updateIfNewer(noteInfo.getCid(), preloadNoteVersion, jsonText, noteInfo.getVersion());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Minimal ParameterizedType with no owner type; for example, type(TData.class, NoteInfo.class)
     * stands for TData<NoteInfo>. equals and hashCode are not overridden, so two calls return
     * unequal objects.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
