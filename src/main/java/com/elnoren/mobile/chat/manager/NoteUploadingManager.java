/*
 * Keeps an upload status per note cid in a map and remembers the cid most recently given a status.
 * A single eagerly created instance serves all callers. An unknown cid reads back as -1.
 */
package com.elnoren.mobile.chat.manager;

import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;

import java.util.HashMap;
import java.util.Map;

public class NoteUploadingManager {
    // cid 对应的上传状态
    public Map<String, Integer> statusMap = new HashMap<>();
    public static NoteUploadingManager instance = new NoteUploadingManager();

    public String currentCid;


    public void clearStatus(){
        statusMap.clear();
    }

    public static NoteUploadingManager getInstance() {
        return instance;
    }

    /**
     * currentCid is updated before the empty check, so an empty cid still becomes current even
     * though no status is stored for it.
     */
    public void putStatus(String cid, int status) {


        LogFacade.createWriter().info("NoteUploadingManager","--------addCid--------cid-----"+cid+"-------status==="+status);
        currentCid=cid;

        if (TextUtils.isEmpty(cid)) {
            return;
        }
        statusMap.put(cid, status);
    }
    public String getCurrentCid(){
        return  currentCid;
    }
    public void setCurrentCid(String cid){
        currentCid=cid;
    }
    /**
     * Returns -1 when the cid has no entry.
     */
    public int getStatus(String cid) {
        int   status=-1;
        if (statusMap.containsKey(cid)) {
            status=statusMap.get(cid);
        }

        LogFacade.createWriter().info("NoteUploadingManager","------getStatus-----cid-----"+cid+"-------status==="+status);

        return status;
    }


    /**
     * currentCid is cleared whenever it equals the argument, and that happens before the empty-cid
     * check.
     */
    public void removeCid(String cid) {

        LogFacade.createWriter().info("NoteUploadingManager","------romoveCid------cid-----"+cid);
        if(TextUtils.equals(cid,currentCid)){
            currentCid="";
        }

        if (TextUtils.isEmpty(cid)) {
            return;
        }
        if (statusMap.containsKey(cid)) {
            statusMap.remove(cid);
        }
    }
}
