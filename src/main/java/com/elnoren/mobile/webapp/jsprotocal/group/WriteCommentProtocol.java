/*
 * Opens the comment editor for a page and returns the written reply to it. execute first requires
 * a user name via UserNameChecker. It then builds a bundle from the page's parameters, including a
 * new Group whose id is tempId and whose bbsid comes from the page, and starts
 * TopicVideoEditorActivity through the fragment with REQUEST_WRITE_COMMENT. When the page passes a
 * "comment" object, a TopicReply prefilled with its creator name, content, images and attachments
 * is added, with its uuid as "updateUUID". onActivityResult sends the editor's "reply" string with
 * the stored operateType back through callbackToJs.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicVideoEditorActivity;
import com.elnoren.mobile.login.UserNameChecker;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

//写评论
@Protocol(name = "CLIENT_WRITE_COMMENT")
public class WriteCommentProtocol extends BaseJsExecutor  {
    /**
     * Fixed per instance: a random long seeded with the construction time, written in decimal as
     * the group's id, so it can be negative.
     */
    private long tempId;//用来创建一个临时BBS
    /**
     * Static, so it is shared by every instance; a later execute anywhere overwrites the value
     * reported with an earlier pending result.
     */
    private static String operateType = "";
    public static final int REQUEST_WRITE_COMMENT = 65417;

    public WriteCommentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        tempId = new Random(System.currentTimeMillis()).nextLong();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is sent unless the result is OK, the intent carries an "args" bundle, and its
        // "reply" is non-empty.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_WRITE_COMMENT && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    String reply = bundle.getString("reply", "");
                    if (!TextUtils.isEmpty(reply)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("operateType",operateType);//当前的操作状态
                            jsonObject.put("data", reply);
                            webClient.callbackToJs(protocolName, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    @Override
    public void execute(final String paramsJson) {
        if (StringUtils3.isEmpty(paramsJson))
            return;
        try {
            // When no user name is ensured, the editor is not opened and the page gets no reply.
            if (!UserNameChecker.ensureUserName(activity, false)) {
                return;
            }
            JSONObject json = new JSONObject(paramsJson);
            // optInt gives 0 for a missing or non-numeric inputType.
            int inputType = json.optInt("inputType");
            String bbsid = json.optString("bbsid");
            String hintText = json.optString("hintText");
            String uuUid = json.optString("dataUuid");
            json.optString("type");
            String replyUid = json.optString("replyUuid");
            operateType = json.optString("operateType");
            JSONObject editReply = json.optJSONObject("comment");

            Group group = new Group();
            group.setId("" + tempId);
            group.setBbsid(bbsid);

            Intent intent = new Intent(activity, TopicVideoEditorActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putInt("from", 1);
            bundle.putInt("commentType", 1);
            bundle.putInt("inputType", inputType);
            bundle.putParcelable("group", group);
            bundle.putString("dataUuid", uuUid);
            bundle.putString("replyUuid", replyUid);
            bundle.putString("hintText", hintText);
            bundle.putInt("canChooseOriginalImg", 1);
            if (editReply != null){
                String topicContent = editReply.optString("content");
                editReply.optString("contentImgs");
                String uuid = editReply.optString("uuid");
                String username = editReply.optString("creatorName");

                JSONArray array = editReply.optJSONArray("imgsArray");
                TopicReply topicReply = new TopicReply();
                topicReply.setCreater_name(username);
                if (!TextUtils.isEmpty(topicContent))
                    topicReply.setContent(topicContent);
                // Blank image URLs are skipped; an empty or missing imgsArray leaves the reply's
                // image data unset.
                if (array != null && array.length() > 0){
                    List<TopicImage> image_data = new ArrayList<TopicImage>();
                    for (int i = 0; i< array.length();i++){
                        String url = array.optString(i);
                        if (!TextUtils.isEmpty(url)) {
                            TopicImage imageUrl = new TopicImage();
                            imageUrl.setImgUrl(url);
                            image_data.add(imageUrl);
                        }
                    }
                    topicReply.setImg_data(image_data);
                }
                // Read as text and reparsed, so the attachment list may come as a JSON array or as
                // a string holding one. Each element must be an object, otherwise the thrown
                // exception stops the editor from opening.
                String mAttaStr = editReply.optString("attachment");//附件资源文件
                if (!TextUtils.isEmpty(mAttaStr)) {
                    JSONArray files = new JSONArray(mAttaStr);
                    List<Attachment> atta = new ArrayList<Attachment>();
                    if (files.length() > 0) {
                        for (int i = 0; i < files.length(); i++) {
                            JSONObject chatjsonObject = files.getJSONObject(i);
                            Attachment attachment = GsonHolder.gson().fromJson(chatjsonObject.toString(), Attachment.class);
                            atta.add(attachment);
                        }
                    }
                    topicReply.setAttachment(atta);
                }

                bundle.putString("updateUUID", uuid);
                bundle.putParcelable("editReply", topicReply);
            }

            intent.putExtra("args", bundle);
            getFragment().startActivityForResult(intent, REQUEST_WRITE_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
