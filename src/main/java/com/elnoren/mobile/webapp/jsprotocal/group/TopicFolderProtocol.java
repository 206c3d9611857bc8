/*
 * Handles CLIENT_OPEN_TOPIC_FOLDER by opening TopicListInFolderActivity for one folder. The folder
 * is identified by bbsid, name and folder_uuid from the page JSON. The screen is started for a
 * result with REQUEST_CODE_TOPIC_FOLDER. When it returns RESULT_OK, onActivityResult sets
 * RESULT_OK on the hosting activity and finishes it, passing the result one level further up.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 打开讨论文件夹
 */
@Protocol(name = "CLIENT_OPEN_TOPIC_FOLDER")
public class TopicFolderProtocol extends BaseJsExecutor {
    /**
     * This single value is shared by startFragmentForResult and onActivityResult; both must use it
     * for the finish step to fire.
     */
    public static final int REQUEST_CODE_TOPIC_FOLDER = 4082 - 14;
    /**
     * Reset on each call, so each execute sends a list holding only the folder being opened.
     */
    public ArrayList<TopicFolder> folderlist;

    public TopicFolderProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // The list is allocated once here, so each execute can clear and refill it.
        folderlist = new ArrayList<>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than OK, is left to the base class alone.
        if (requestCode == REQUEST_CODE_TOPIC_FOLDER && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void execute(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jObject = new JSONObject(params);
            String bbsid = jObject.optString("bbsid");
            String folderName = jObject.optString("name");
            String uuid = jObject.optString("folder_uuid");

            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("group_choiceModel", false);
            Group group = new Group();
            // The folder's name is stored as the Group's name, alongside the bbsid.
            group.setName(folderName);
            group.setBbsid(bbsid);
            bundle.putParcelable("groupInfo", group);
            TopicFolder topicFolder = new TopicFolder();
            topicFolder.setFolder_uuid(uuid);
            bundle.putParcelable("folder", topicFolder);
            // The list is cleared first, because it lives across calls; without this, earlier
            // folders would be sent again.
            folderlist.clear();
            folderlist.add(topicFolder);
            bundle.putParcelableArrayList("folderlist", folderlist);
            intent.putExtras(bundle);
            startFragmentForResult(intent, REQUEST_CODE_TOPIC_FOLDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
