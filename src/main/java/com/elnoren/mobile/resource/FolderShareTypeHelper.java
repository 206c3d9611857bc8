package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;
import app.resource.db.ResourceDao;

import java.util.ArrayDeque;

public class FolderShareTypeHelper {
    public Context appContext;

    public FolderShareTypeHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    public void applyShareType(FolderManager folderManager, FolderInfo editfolder) {
        int newShareType = editfolder.getShareType();
        Folder folder = folderManager.findFolder(editfolder.getCfid());
        if (folder != null) {
            ArrayDeque<Folder> deque = new ArrayDeque<>();
            deque.add(folder);
            while (deque.size() != 0) {
                Folder f = deque.poll();
                updateFolderShareType(f, newShareType);

                if (f.getSubList() != null && !f.getSubList().isEmpty()) {
                    for (Folder subFolder : f.getSubList()) {
                        if (subFolder != null) {
                            deque.add(subFolder);
                        }
                    }
                }
            }
        }
    }

    public final void updateFolderShareType(Folder folder, int newShareType) {
        Resource res = folder.getResource();
        String content = res.getContent();
        String oBlock = "\"shareType\":" + folder.getFolderInfo().getShareType();
        String nBlock = "\"shareType\":" + newShareType;
        StringBuilder sb = new StringBuilder(content);
        sb.replace(content.indexOf(oBlock), content.indexOf(oBlock) + oBlock.length(), nBlock);
        folder.getResource().setContent(sb.toString());
        ResourceDao.getInstance(appContext).updateContent(folder.getResource());
    }

    public void syncShareTypeForMove(Account cur, FolderManager folderManager, long cid, Resource moveRes) {
        if (!StringUtils3.isEqual(moveRes.getCataid(), "100000017"))
            return;

        Resource toFolderRes = ResourceDao.getInstance(appContext).find(cur.getUid(), "100000017", cid + "");
        FolderInfo toFolderInfo = ResourceClassBridge.resourceToFolderInfo(toFolderRes);

        FolderInfo moveFolderInfo = ResourceClassBridge.resourceToFolderInfo(moveRes);
        int toShareType = toFolderInfo.getShareType();
        if (toShareType == moveFolderInfo.getShareType())
            return;

        moveFolderInfo.setShareType(toShareType);
        applyShareType(folderManager, moveFolderInfo);
    }
}
