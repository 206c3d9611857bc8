/*
 * Fetches a note over HTTP and stores its JSON in PreloadCache under the note id, together with a
 * version, so the note can later be read locally. getData takes one of two paths, chosen by
 * isCooperateNote. A cooperative note is wrapped in a TMsg<CooperateNote> envelope that carries
 * the current account's user info, and needsRefresh decides whether to fetch by checking both the
 * cached version and which account wrote the cached envelope. Any other note is fetched only when
 * the cached version does not cover the requested one, and the raw response is saved as is.
 * compareWith lets a caller rank two note tasks by version.
 */
package com.elnoren.mobile.webapp.preload.task;

import android.text.TextUtils;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.gartetor.to.TData;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNote;
import com.elnoren.mobile.note.bean.UserInfo;
import com.elnoren.mobile.webapp.preload.PreloadTask;
import com.elnoren.mobile.webapp.preload.persistence.PreloadCache;
import com.elnoren.mobile.webapp.preload.persistence.db.model.PreloadNote;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TMsg;

import app.content.GsonHolder;
import app.sso.HttpHelper;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class NotePreloadTask implements PreloadTask {

    public String noteId;
    public int version;
    public boolean isCooperateNote;//是否是共读笔记


    public NotePreloadTask(String noteId, int version) {
        this.noteId = noteId;
        this.version = version;
        this.isCooperateNote = false;
    }

    public NotePreloadTask(String noteId, int version, boolean isCooperateNote) {
        this.noteId = noteId;
        this.version = version;
        this.isCooperateNote = isCooperateNote;
    }

    @Override
    public int compareWith(PreloadTask newTask) {
        if (newTask instanceof NotePreloadTask) {
            if (version > ((NotePreloadTask) newTask).version) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getId() {
        return noteId;
    }

    @Override
    public PreloadType getType() {
        return PreloadType.NOTE;
    }

    @Override
    public Boolean getData() {
        if(isCooperateNote){
            boolean refresh=needsRefresh();
            if(refresh){
                try {
                    String response=HttpHelper.getText(ApiUrls.openedNoteUrl(
                            AppLifecycleManager.getInstance().getApplication(),noteId,0,1,0,1080,1,0));
                    TData<NoteInfo> data=GsonHolder.gson().fromJson(response,new TypeToken<TData<NoteInfo>>(){}.getType());
                    // A result of 1 with a non-null note counts as success; anything else falls
                    // through to the final return true.
                    if(data!=null&&data.getResult()==1&&data.getData()!=null){
                        TMsg<CooperateNote> cooperateNoteTMsg=new TMsg<>();
                        cooperateNoteTMsg.setResult(data.getResult());
                        cooperateNoteTMsg.setErrorMsg(data.getErrorMsg());
                        CooperateNote cooperateNote=new CooperateNote();
                        // The current account's puid is stored inside the envelope so that
                        // needsRefresh can later spot a cache written under another account.
                        cooperateNote.setCurrentUser(new UserInfo(AccountManager.getInstance().getAccount().getPuid(),
                                AccountManager.getInstance().getAccount().getName(),
                                AccountManager.getInstance().getAccount().getPic()));
                        cooperateNote.setNote(data.getData());
                        cooperateNoteTMsg.setMsg(cooperateNote);
                        String result=GsonHolder.gson().toJson(cooperateNoteTMsg);
                        // The saved version comes from the fetched note, not from this task's
                        // version field.
                        return PreloadCache.getInstance().saveNote(noteId,result,data.getData().getVersion());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }else{
            int localVersion = PreloadCache.getInstance().getVersion(getId());
            // A cached version above 0 that is at least the requested one skips the request. For
            // example, cached 4 and requested 3 return true at once, while a cached 0 always
            // fetches.
            if (localVersion > 0 && localVersion >= version) {
                return true;
            }
            try {
                String response = HttpHelper.getText(ApiUrls.getOpenedNoteUrl(
                        AppLifecycleManager.getInstance().getApplication(),noteId, 0, 1, 0,1080));
                JSONObject object=new JSONObject(response);
                int result=object.optInt("result");
                if(result==1){
                    JSONObject dataObj=object.optJSONObject("data");
                    if(dataObj!=null){
                        // optInt yields 0 when "version" is absent, and that 0 is what gets saved.
                        int dataVersion=dataObj.optInt("version");
                        return PreloadCache.getInstance().saveNote(noteId, response, dataVersion);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when result is not 1, when "data" is missing, or when the request or the
            // parsing throws.
            return false;
        }
    }

    /**
     * Returns true when there is no cached record, or when the cached version is 0 or lower or
     * below this task's version. It also returns true when the cached envelope belongs to a
     * different account or cannot be parsed, and in those two cases it deletes the record first.
     */
    public boolean needsRefresh() {
        PreloadNote pn = PreloadCache.getInstance().getPreloadNote(getId());
        if (pn != null) {
            if (!TextUtils.isEmpty(pn.getData())) {
                try {
                    TMsg<CooperateNote> msg=GsonHolder.gson().fromJson(pn.getData(),new TypeToken<TMsg<CooperateNote>>(){}.getType());
                    // A record with no msg or no currentUser passes this check and is judged by
                    // its version alone.
                    if(msg!=null&&msg.getMsg()!=null&&msg.getMsg().currentUser!=null&&!TextUtils.equals(msg.getMsg().currentUser.getPuid(),AccountManager.getInstance().getAccount().getPuid())){
                        PreloadCache.getInstance().deleteNote(getId());
                        return true;//如果puid不一致，直接刷新
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PreloadCache.getInstance().deleteNote(getId());
                    return true;//转化异常，直接刷新
                }
            }
            int localVersion = pn.getVersion();
            if (localVersion > 0 && localVersion >= version) {
                return false;
            }
            return true;
        }
        return true;
    }
}
