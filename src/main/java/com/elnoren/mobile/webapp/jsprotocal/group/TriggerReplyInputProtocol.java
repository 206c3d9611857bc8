/*
 * Turns a JSON request from the web page into a launch of TopicReplyEditorActivity, then reports a
 * successful reply back to the page. openReplyEditor parses and checks the request, builds the
 * group, topic and parent reply, and starts the editor for a result, and onActivityResult later
 * reads the editor's bundle. The two public fields carry state between those calls. Both are
 * cleared at the start of each request, and currentTopic is set only just before the editor
 * starts, so a rejected request never produces a callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import org.json.JSONObject;

@Protocol(name = "CLIENT_TRIGGER_REPLY_INPUT")
public class TriggerReplyInputProtocol extends BaseJsExecutor {
    /**
     * 0xFFEE is 65518, which fits within the lower 16 bits that fragment request codes are limited
     * to. onActivityResult ignores results that carry any other code.
     */
    public static final int REPLY_REQUEST_CODE = 0xFFEE;
    public static final String PROTOCOL_NAME = "CLIENT_TRIGGER_REPLY_INPUT";

    public Topic currentTopic;
    public TopicReply parentReply;

    public TriggerReplyInputProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String value) {
        openReplyEditor(value);
    }

    public final void openReplyEditor(String value) {
        currentTopic = null;
        parentReply = null;
        if (StringUtils3.isEmpty(value)) {
            return;
        }

        if (!PROTOCOL_NAME.equals(protocolName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            int inputType = jsonObject.optInt("inputType");
            String groupId = jsonObject.optString("groupId");
            // A missing or empty groupId becomes "0", which the check further down treats as
            // having no group.
            String gid = StringUtils3.isEmpty(groupId) ? "0" : groupId;
            Group group = new Group();
            group.setId(gid);

            TopicBody topicBody = null;
            JSONObject topicInfoObj = jsonObject.optJSONObject("topicInfo");
            if (topicInfoObj != null) {
                topicBody = GsonHolder.gson().fromJson(topicInfoObj.toString(), TopicBody.class);
            }
            // When topicInfo is absent or Gson yields null, an empty body with id 0 is used, so
            // convertToTopic and the id check below never receive null.
            if (topicBody == null) {
                topicBody = new TopicBody();
                topicBody.setId(0L);
            }

            JSONObject objReply = jsonObject.optJSONObject("replyInfo");
            if (objReply != null) {
                parentReply = GsonHolder.gson().fromJson(objReply.toString(), TopicReply.class);
            }
            int replyLevel = jsonObject.optInt("replyLevel");
            int resultImageWidth = jsonObject.optInt("imageWidth");
            String flagInfo = jsonObject.optString("flagInfo");

            // A request without a real group or topic is accepted only with a non-empty flagInfo.
            // For example, groupId "" with topicInfo {"id":5} and no flagInfo is dropped.
            if ("0".equals(group.getId()) || topicBody.getId() == 0) {
                if (StringUtils3.isEmpty(flagInfo)) {
                    return;
                }
            }

            // replyLevel 0 must not come with a parent reply whose id is non-zero, and any other
            // level must come with one. For example, replyLevel 2 with replyInfo {"id":0} fails
            // the second check.
            if (replyLevel == 0 && parentReply != null && parentReply.getId() != 0) {
                return;
            }
            if (replyLevel != 0 && (parentReply == null || parentReply.getId() == 0)) {
                return;
            }
            // This is reachable only at level 0: a parent whose id is 0 is dropped, so the editor
            // and the later callback see no parent at all.
            if (parentReply != null && parentReply.getId() == 0) {
                parentReply = null;
            }

            Intent intent = new Intent(activity, TopicReplyEditorActivity.class);
            Bundle bundle = new Bundle();
            currentTopic = convertToTopic(topicBody);
            bundle.putInt("inputType", inputType);
            bundle.putParcelable("group", group);
            bundle.putParcelable("topic", currentTopic);
            bundle.putParcelable("parentReply", parentReply);
            bundle.putInt("resultImageWidth", resultImageWidth);
            bundle.putString("flagInfo", flagInfo);
            intent.putExtra("args", bundle);
            getFragment().startActivityForResult(intent, REPLY_REQUEST_CODE);
            if (getFragment().getActivity() != null) {
                getFragment().getActivity().overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each field of the body onto a new Topic and also keeps the body itself. The uuid is
     * always "0" whatever the body holds.
     */
    public final Topic convertToTopic(TopicBody body) {
        Topic topic = new Topic();
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setUuid("0");
        return topic;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REPLY_REQUEST_CODE
                && resultCode == Activity.RESULT_OK
                && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle == null) {
                return;
            }
            // resultStatus reads as 0 when absent, so only an editor that sets 1 triggers the
            // callback.
            int ret = bundle.getInt("resultStatus");
            String jsonResult = bundle.getString("resultJson");
            if (ret == 1 && currentTopic != null) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("topicId", currentTopic.getId());
                    // replyID is sent only when there was a parent, so a topic-level reply yields
                    // {"topicId":42,"jsonResult":"..."}. A null jsonResult leaves that key out,
                    // because org.json removes a name when put with null.
                    if (parentReply != null) {
                        jo.put("replyID", parentReply.getId());
                    }
                    jo.put("jsonResult", jsonResult);
                    webClient.callbackToJs(PROTOCOL_NAME, jo.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
