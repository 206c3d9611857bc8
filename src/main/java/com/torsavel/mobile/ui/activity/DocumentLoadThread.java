/*
 * Loads the phone's document list on a background thread and hands it to the server screen. Each
 * queried FileEntry is copied into a MediaItem, and the list is stored under the key document in
 * the activity's file map. Message 4220 then goes to the activity's handler to signal that the
 * load has ended.
 */
package com.torsavel.mobile.ui.activity;

import android.content.Context;

import com.torsavel.mobile.utils.MediaUtils;
import model.FileEntry;
import media.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentLoadThread extends Thread {
    final Context context;
    final ServerScreenNewActivity serverActivity;
    public DocumentLoadThread(ServerScreenNewActivity serverScreenNewActivity, Context context) { this.serverActivity = serverScreenNewActivity; this.context = context; }

    @Override
    public void run() {
        List<FileEntry> documentEntries = MediaUtils.queryDocuments(context);
        // A null or empty query stores nothing, but the message below is still sent.
        if (documentEntries != null && documentEntries.size() > 0) {
            ArrayList<MediaItem> mediaList = new ArrayList<>();

            for (int i = 0; i < documentEntries.size(); i++) {
                MediaItem item = new MediaItem();
                item.name = documentEntries.get(i).name;
                item.path = documentEntries.get(i).path;
                item.size = documentEntries.get(i).size;
                item.date = documentEntries.get(i).date;
                // The media type is fixed at 4 for every item, while the entry's own type is kept
                // in docType.
                item.type = 4;
                item.docType = documentEntries.get(i).type;
                item.id = documentEntries.get(i).id;
                mediaList.add(item);
            }

            // The map is created the first time a list is stored.
            if (ServerScreenNewActivity.getFileMap(serverActivity) == null) { ServerScreenNewActivity.setFileMap(serverActivity, new HashMap<>()); }
            ServerScreenNewActivity.getFileMap(serverActivity).put("document", mediaList);
        }
        serverActivity.handler.sendEmptyMessage(4220);
    }
}
