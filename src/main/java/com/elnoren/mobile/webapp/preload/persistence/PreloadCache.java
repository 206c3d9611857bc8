/*
 * Stores preload payloads for notes in a local database keyed by note id and turns them into data
 * ready to hand on. There are two kinds of reader: LiveData getters that run the lookup on a new
 * thread and post the result, and direct queries for the stored row or its version. Writers store
 * a payload with a version and a timestamp. updateIfNewer replaces a payload only on a higher
 * version, and on an equal one it keeps the stored content fields. When no usable cached payload
 * exists but the note is in the local note database, a payload is built from that note and the
 * current account.
 */
package com.elnoren.mobile.webapp.preload.persistence;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.UserInfo;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.webapp.preload.bean.PreloadData;
import com.elnoren.mobile.webapp.preload.persistence.db.PreloadCacheDatabase;
import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import app.util4.CommonUtils2;

import app.persistence.preload.PreloadNoteDao;

import app.json.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预加载数据持久化工具
 */
public class PreloadCache {
    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully built object.
     */
    public volatile static PreloadCache instance;

    public static PreloadCache getInstance() {
        if (instance == null) {
            synchronized (PreloadCache.class) {
                if (instance == null) {
                    instance = new PreloadCache();
                }
            }
        }
        return instance;
    }


    /**
     * 获取预加载笔记，同步方法
     */
    private void loadNoteForPreload(String noteId, MutableLiveData<PreloadData> liveData) {
        // Runs on a background thread and always ends in exactly one postValue, either a
        // PreloadData or null.
        try {
            Application application = AppLifecycleManager.getInstance().getApplication();
            PreloadNote preloadNote = PreloadCacheDatabase.getInstance(application).getPreloadNoteDao().queryNote(noteId);
            // With a non-blank cached payload, the local note may still replace it below; with
            // none, only the local note is used.
            if (preloadNote != null && CommonUtils2.isNotBlank(preloadNote.getData())) {
                PreloadData preloadData = new PreloadData();
                try {
                    // The payload is first read as TMsg of CooperateNote. Any Exception in this
                    // try block, not only a parse error, switches to reading it as TData of
                    // NoteInfo.
                    TypeToken<TMsg<CooperateNote>> typeToken = new TypeToken<TMsg<CooperateNote>>() {
                    };
                    TMsg<CooperateNote> tMsg = GsonHolder.gson().fromJson(preloadNote.getData(), typeToken.getType());
                    if (tMsg != null && tMsg.getMsg() != null) {
                        preloadData.setNoteInfo(tMsg.getMsg().getNote());

                        // A payload cached for a different user, compared by puid, is deleted and
                        // yields null. A payload without currentUser skips this check.
                        if (tMsg.getMsg().currentUser != null && !TextUtils.equals(tMsg.getMsg().currentUser.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                            //pu不一致
                            getInstance().deleteNote(noteId);
                            liveData.postValue(null);
                            return;
                        }
                        // The local note is consulted only when the payload has no note or the
                        // current account created it; notes by others keep the cached payload.
                        if (tMsg.getMsg().getNote() == null || TextUtils.equals(tMsg.getMsg().getNote().getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                            //创建者是自己
                            NoteInfo coopNote = tMsg.getMsg().getNote();
                            Note localNote = SqliteNoteDao.getInstance(application).getNote(noteId);
                            // Local data wins when the payload has no note or the local note has a
                            // non-zero edit status; otherwise the cached payload is used as it is.
                            if (localNote != null && (coopNote == null || localNote.getEditStatus() != 0)) {
                                //本地有笔记，且网络笔记不存在或者本地大笔记未与服务器同步
                                NoteInfo noteInfo = NoteInfo.convertFromNote(localNote);
                                // The coop resource comes from the editor data first and then from
                                // the note itself; with neither, the result is null.
                                if (localNote.getEditorData() != null && !TextUtils.isEmpty(localNote.getEditorData().getCoopResource())) {
                                    noteInfo.setCoopResource(localNote.getEditorData().getCoopResource());
                                } else {
                                    if (!TextUtils.isEmpty(localNote.getCoopResource())) {
                                        noteInfo.setCoopResource(localNote.getCoopResource());
                                    } else {
                                        //协同笔记ID为空，取消预加载
                                        liveData.postValue(null);
                                        return;
                                    }
                                }
                                //填充creator信息
                                noteInfo.setExtension(localNote.getExtension());
                                // Creator fields come from the current account, because this
                                // branch is reached only for the user's own notes or notes with no
                                // server copy.
                                noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                                noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                                noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                                noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                                noteInfo.setReadCount(1);
                                noteInfo.setReadPersonCount(1);

                                // buildPreloadJson also sets isNewNote and isRtf to 1 on this
                                // noteInfo before it goes into preloadData.
                                String jsonData = buildPreloadJson(noteInfo);
                                preloadData = new PreloadData();
                                preloadData.setResult(jsonData);
                                preloadData.setNoteInfo(noteInfo);
                                liveData.postValue(preloadData);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // If this parse also throws, the outer catch posts null.
                    TData<NoteInfo> tData = GsonHolder.gson().fromJson(preloadNote.getData(), new TypeToken<TData<NoteInfo>>() {
                    }.getType());
                    if (tData != null && tData.getData() != null) {
                        preloadData.setNoteInfo(tData.getData());
                    }
                }

                // The cached text is passed on unchanged. noteInfo is set only when a parse
                // produced a note, so it may be null here.
                preloadData.setResult(preloadNote.getData());
                liveData.postValue(preloadData);
                return;
            } else {
                //本地是否有笔记
                Note localNote = SqliteNoteDao.getInstance(application).getNote(noteId);
                if (localNote != null) {
                    NoteInfo noteInfo = NoteInfo.convertFromNote(localNote);
                    if (localNote.getEditorData() != null && !TextUtils.isEmpty(localNote.getEditorData().getCoopResource())) {
                        noteInfo.setCoopResource(localNote.getEditorData().getCoopResource());
                    } else {
                        if (!TextUtils.isEmpty(localNote.getCoopResource())) {
                            noteInfo.setCoopResource(localNote.getCoopResource());
                        } else {
                            //协同笔记ID为空，取消
                            liveData.postValue(null);
                            return;
                        }
                    }
                    //填充creator信息
                    noteInfo.setExtension(localNote.getExtension());
                    noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
                    noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
                    noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
                    noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
                    noteInfo.setReadCount(1);
                    noteInfo.setReadPersonCount(1);

                    String jsonData = buildPreloadJson(noteInfo);
                    PreloadData preloadData = new PreloadData();
                    preloadData.setResult(jsonData);
                    preloadData.setNoteInfo(noteInfo);
                    liveData.postValue(preloadData);
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when there is neither a cached payload nor a local note, or after any Throwable.
        liveData.postValue(null);
    }

    /**
     * 获取笔记信息
     */
    public static void loadNoteInfo(String noteId, MutableLiveData<TData<NoteInfo>> liveData) {
        // Unlike loadNoteForPreload, this reads only the cache and never falls back to the local
        // note database.
        try {
            PreloadNote preloadNote = PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao().queryNote(noteId);
            if (preloadNote != null && CommonUtils2.isNotBlank(preloadNote.getData())) {
                // Builds the runtime type TData<NoteInfo> so JsonUtils can parse the generic
                // payload.
                ParameterizedType me = PreloadCache.createParameterizedType(TData.class, NoteInfo.class);
                TData<NoteInfo> tData = JsonUtils.fromJsonType(preloadNote.getData(), me);
                // The raw text is kept on the result. A null parse result fails here, and the
                // catch then posts null.
                tData.setJson(preloadNote.getData());
                liveData.postValue(tData);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        liveData.postValue(null);
    }

    /**
     * 创建具体泛型类型
     */
    public static ParameterizedType createParameterizedType(final Class rawType, final Type... types) {
        // The owner type is null, so the type is top-level. For (TData.class, NoteInfo.class),
        // getRawType gives TData and getActualTypeArguments gives [NoteInfo].
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return types;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    /**
     * 丢弃过期数据
     */
    public void deleteExpired(final long before) {
        try {
            // saveNote gives each row a createTime from System.currentTimeMillis(); failures are
            // only printed.
            PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao().deleteBeforeTime(before);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void deleteNote(String noteId) {
        // A blank id does nothing; database errors are printed and swallowed.
        if (CommonUtils2.isNotBlank(noteId)) {
            try {
                PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao().deleteByNoteId(noteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步获取预加载数据
     */
    public LiveData<PreloadData> getPreloadLiveData(String preloadId) {
        MutableLiveData<PreloadData> liveData = new MutableLiveData<>();
        // A blank id posts null without starting a thread. Otherwise each call starts its own
        // thread, and observers get the value once it is posted.
        if (CommonUtils2.isBlank(preloadId)) {
            liveData.postValue(null);
            return liveData;
        }
        new Thread(() -> loadNoteForPreload(preloadId, liveData)).start();
        return liveData;
    }

    /**
     * 获取预加载内容
     */
    public LiveData<TData<NoteInfo>> getNoteInfoLiveData(String noteId) {
        MutableLiveData<TData<NoteInfo>> liveData = new MutableLiveData<>();
        // Same pattern as getPreloadLiveData, but backed by loadNoteInfo.
        if (CommonUtils2.isBlank(noteId)) {
            liveData.postValue(null);
            return liveData;
        }

        new Thread(() -> PreloadCache.loadNoteInfo(noteId, liveData)).start();
        return liveData;
    }

    /**
     * 获取预加载内容
     */
    public PreloadNote getPreloadNote(String noteId) {
        // Returns null for a blank id, a missing row or a query error.
        if (CommonUtils2.isNotBlank(noteId)) {
            try {
                return PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao().queryNote(noteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取预加载版本号
     */
    public int getVersion(String noteId) {
        // -1 is returned for a blank id or a failed query.
        if (CommonUtils2.isNotBlank(noteId)) {
            try {
                return PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao().queryVersion(noteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public final String buildPreloadJson(NoteInfo _noteInfo) {
        NoteInfo noteInfo = _noteInfo;

        // An empty string, not null, means no payload can be built, either because there is no
        // note or because it has no coop resource.
        if (noteInfo == null) {
            return "";
        }

        if (TextUtils.isEmpty(noteInfo.getCoopResource())) {
            return "";
        }

        // Output shape: {"result":1,"msg":{"note":{...,"cooperate":false},"currentUser":{...}}},
        // where currentUser is a UserInfo built from the account's puid, name and pic.
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("result", 1);

            JSONObject msgJson = new JSONObject();

            // These flags are written onto the caller's NoteInfo itself, since noteInfo is the
            // same reference.
            noteInfo.setIsNewNote(1);
            noteInfo.setIsRtf(1);
            String noteInfoJson = GsonHolder.gson().toJson(noteInfo);

            UserInfo userInfo = new UserInfo(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getName(),
                    AccountManager.getInstance().getAccount().getPic());
            String userInfoJson = GsonHolder.gson().toJson(userInfo);

            JSONObject noteJson = new JSONObject(noteInfoJson);
            JSONObject userJson = new JSONObject(userInfoJson);

            noteJson.put("cooperate", false);
            msgJson.put("note", noteJson);
            msgJson.put("currentUser", userJson);
            resultJson.put("msg", msgJson);
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still returned.
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * 检查笔记预加载数据
     * 如果版本新则更新，版本相同时进行内容merge
     */
    public boolean updateIfNewer(String noteId, int old_version, String data, int new_version) {
        // Example: with stored version 3, a new version 4 saves and returns the save result. A new
        // version 3 merges content and saves but still returns false. A lower version changes
        // nothing, and a blank id or blank data returns false.
        if (!CommonUtils2.isBlank(noteId) && !CommonUtils2.isBlank(data)) {
            if (new_version > old_version) {
                return saveNote(noteId, data, new_version);
            } else if (new_version == old_version) {
                // On equal versions the stored content and rtf_content are kept through
                // mergeContent; a null merge result skips the save.
                PreloadNote preloadNote = PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao().queryNote(noteId);
                if (preloadNote != null && preloadNote.getData() != null) {
                    String content = mergeContent(data, preloadNote);
                    if (CommonUtils2.isNotBlank(content)) {
                        saveNote(noteId, content, new_version);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes a row with the current time as createTime and returns true once insert completes
     * without an exception.
     */
    public boolean saveNote(String noteId, String jsonString, int version) {
        if (CommonUtils2.isNotBlank(noteId) && CommonUtils2.isNotBlank(jsonString)) {
            try {
                PreloadNoteDao preloadNoteDao = PreloadCacheDatabase.getInstance(AppLifecycleManager.getInstance().getApplication()).getPreloadNoteDao();
                PreloadNote preloadNote = new PreloadNote();
                preloadNote.setNoteId(noteId);
                preloadNote.setData(jsonString);
                preloadNote.setVersion(version);
                preloadNote.setCreateTime(System.currentTimeMillis());
                preloadNoteDao.insert(preloadNote);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final String mergeContent(String jsonString, PreloadNote preloadNote) {
        try {
            // Merges only when both payloads have result 1 and a data object, and the new data's
            // version equals the stored row's version.
            JSONObject newJsonObject = new JSONObject(jsonString);
            int newResult = newJsonObject.optInt("result");
            JSONObject newData = newJsonObject.optJSONObject("data");
            if (newResult == 1 && newData != null && newData.optInt("version") == preloadNote.getVersion()) {
                JSONObject oldJsonObject = new JSONObject(preloadNote.getData());
                int oldResult = oldJsonObject.optInt("result");
                JSONObject oldData = oldJsonObject.optJSONObject("data");
                if (oldResult == 1 && oldData != null) {
                    // optString returns an empty string when the old field is missing, so putOpt
                    // then writes "" instead of skipping the field.
                    newData.putOpt("content", oldData.optString("content"));
                    newData.putOpt("rtf_content", oldData.optString("rtf_content"));
                    newJsonObject.put("data", newData);
                    return newJsonObject.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means a parse failure or an unmet condition; updateIfNewer then skips saving.
        return null;
    }
}
