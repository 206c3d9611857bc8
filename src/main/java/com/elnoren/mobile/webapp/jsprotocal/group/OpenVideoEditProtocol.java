/*
 * Turns a video description sent by the page into a request to open the upload screen.
 * handleVideoEditRequest reads the JSON fields, fills a DalneTiaFile1 from the nested "content"
 * object, flattens the "label" array into one comma-separated string and reads the optional
 * "videoPack" object. When "operateType" is "add" it opens TopicUploadActivity with only the bbsid
 * and operation. Otherwise it opens the same activity with the file list and metadata. Both routes
 * use REQUEST_VIDEO_EDIT, and onActivityResult answers the page with an empty callback when that
 * request ends with RESULT_OK.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.branch.TopicUploadActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//打开视频编辑
@Protocol(name = "CLIENT_OPEN_VIDEO_EDIT")
public class OpenVideoEditProtocol extends BaseJsExecutor {
    private Activity activity;
    /**
     * Shared by both ways of opening TopicUploadActivity, so one result check covers them.
     */
    public static final int REQUEST_VIDEO_EDIT = 20633;

    public OpenVideoEditProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    private void handleVideoEditRequest(String json) {
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        try {
            // A JSONException here or from parsing the nested videoPack or content abandons the
            // request: nothing is opened and no callback is sent.
            JSONObject videoInfo = new JSONObject(json);
            DalneTiaFile1 file = new DalneTiaFile1();
            String creatorPuid = videoInfo.optString("creatorPuid", "");
            String bbsid = videoInfo.optString("bbsid", "");
            String coverUrl = videoInfo.optString("coverUrl", "");
            String videoTitle = videoInfo.optString("title", "");
            String introduce = videoInfo.optString("introduce", "");
            String uuid = videoInfo.optString("uuid", "");
            String videoPackTitle = "";
            String videoPackUid = "";
            // optString also returns an object value as its JSON text, so videoPack may arrive
            // either as a nested object or as an encoded string; both parse below.
            String strVideoPack = videoInfo.optString("videoPack", "");
            if (!TextUtils.isEmpty(strVideoPack)) {
                JSONObject videoPackObj = new JSONObject(strVideoPack);
                videoPackUid = videoPackObj.optString("uuid", "");
                videoPackTitle = videoPackObj.optString("title", "");
            }
            String tagUuid = "";
            JSONArray tags = videoInfo.optJSONArray("label");
            // Each label entry is split on semicolons and every piece is followed by a comma, with
            // the final comma removed afterwards. For example ["a;b", "c"] gives "a,b,c", while an
            // empty entry contributes just a comma, so ["", "c"] gives ",c".
            if (tags != null && tags.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0; tags.length() > i; i++) {
                    String labels = tags.optString(i);
                    if (!TextUtils.isEmpty(labels) && labels.contains(";")) {
                        String[] tag = labels.split(";");
                        if (tag != null && tag.length > 0) {
                            for (int j=0; j<tag.length; j++) {
                                stringBuilder.append(tag[j] + ",");
                            }
                        }
                    } else {
                        stringBuilder.append(labels + ",");
                    }
                }
                // Every append ends with a comma, so this strips the last one whenever anything
                // was appended.
                if (!TextUtils.isEmpty(stringBuilder.toString())
                        && stringBuilder.substring(stringBuilder.length()-1, stringBuilder.length()).equals(",")) {
                    stringBuilder.deleteCharAt(stringBuilder.length()-1);
                }
                tagUuid = stringBuilder.toString();
            }
            String operateType = videoInfo.optString("operateType", "");
            String content = videoInfo.optString("content", "");
            // "content" is a JSON object encoded as a string describing the video file;
            // a missing or non-numeric videoLength leaves the duration unset.
            if (!TextUtils.isEmpty(content)) {
                JSONObject contentJson = new JSONObject(content);
                contentJson.optString("createTime", "");
                String objectId = contentJson.optString("objectId2", "");
                file.setObjectId(objectId);
                String fileLength = contentJson.optString("fileLength", "");
                file.setSize(fileLength);
                String type = contentJson.optString("type", "");
                file.setSuffix(type);
                String resid = contentJson.optString("resid", "");
                file.setResid(resid);
                // The name is the title plus the type as extension: title "Trip" and type "mp4"
                // give "Trip.mp4", and with no type the name ends in a bare dot.
                file.setName(videoTitle+"."+type);
                String videoLength = contentJson.optString("videoLength", "");
                try {
                    file.setDuration(Long.parseLong(videoLength));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            file.setPuid(creatorPuid);
            file.setIsfile(true);
            file.setThumbnail(coverUrl);
            // The add operation ignores the file built above and passes only bbsid and the
            // operation.
            if (!TextUtils.isEmpty(operateType) && TextUtils.equals(operateType, "add")) {
                openTopicUploadWithOperation(operateType, bbsid);
                return;
            }
            List<DalneTiaFile1> files = new ArrayList<DalneTiaFile1>();
            files.add(file);
            openTopicUploadWithFiles(files, bbsid, introduce, uuid, tagUuid, videoPackUid, videoPackTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openTopicUploadWithOperation(String operation, String bbsid) {
        Intent intent = new Intent(activity, TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bbsid", bbsid);
        bundle.putString("operateType", operation);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_VIDEO_EDIT);
    }

    private void openTopicUploadWithFiles(List<DalneTiaFile1> files,String bbsid, String introduce,
                                          String uuid, String tagUuid, String videoPackUid, String videoPackTitle) {
        Intent intent = new Intent(activity, TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        // The file list is left out of the bundle when null or empty; the one caller in this class
        // always passes a single file.
        if (files != null && !files.isEmpty()) {
            // The list is passed as Serializable, so the list and DalneTiaFile1 must be
            // serializable at runtime.
            bundle.putSerializable("selectCloudDiskFile1", (Serializable) files);
        }
        bundle.putString("bbsid", bbsid);
        bundle.putString("introduce",introduce);
        // Set only on this route; the add route passes no videoEdit value.
        bundle.putInt("videoEdit", 1);
        bundle.putString("uuid",uuid);
        bundle.putString("tagUuid",tagUuid);
        bundle.putString("packUid",videoPackUid);
        bundle.putString("packTitle",videoPackTitle);
        intent.putExtras(bundle);
        startFragmentForResult(intent, REQUEST_VIDEO_EDIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results send nothing back to the page.
        if (requestCode == REQUEST_VIDEO_EDIT
                && resultCode == Activity.RESULT_OK) {
            triggerCallback("");
        }
    }

    @Override
    public void execute(String paramsJson) {
        handleVideoEditRequest(paramsJson);
    }
}
