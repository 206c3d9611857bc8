/*
 * Handles the CLIENT_SHOW_RESOURCE_QR_CODE call from the web page. execute parses the JSON params.
 * forwardResource picks a forward source type from the cataid and fills a SourceData.
 * startForwardForQrCode turns that into a single Attachment and opens ForwardForQRCodeActivity for
 * a result. The raw params string travels along every path: the chat-course and DalneTia branches
 * re-parse it, and the generic branch stores it whole in the SourceData. The public aid and
 * sourceType fields are overwritten on each forwardResource call.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.ForwardForQRCodeActivity;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_RESOURCE_QR_CODE")
public class ShowResourceQrCodeExecutor extends BaseJsExecutor {

    /**
     * Request code handed to ForwardForQRCodeActivity.start so the returning result can be matched
     * to this request.
     */
    public final static int REQUEST_FORWARD_QR = 0xFE11;
    /**
     * Set from content.aid at the start of each forwardResource call; optString leaves it as an
     * empty string when content has no aid.
     */
    public String aid;
    /**
     * Reset to 0 on every forwardResource call and given a non-zero value only by the cataid table
     * in its last branch; the 100000022 and 100000019 branches leave it at 0.
     */
    public int sourceType;

    public ShowResourceQrCodeExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        // Empty or null params end the call with nothing forwarded.
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        // Any parse failure is printed and swallowed, so nothing is forwarded. This includes a
        // missing content object, which makes forwardResource throw.
        try {
            JSONObject jsonParams = new JSONObject(params);
            String cataid = jsonParams.optString("cataid");
            JSONObject jsonContent = jsonParams.optJSONObject("content");
            forwardResource(jsonContent, cataid, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Example: cataid 100000005 skips the first two branches, maps to sourceType 4, stores params
     * via setSubjectJson and forwards. An unlisted cataid such as 100000099 returns before any
     * SourceData is built.
     */
    public final void forwardResource(JSONObject jsonContent, String cataid, String params) {
        // jsonContent must be non-null here, because calling optString on null throws
        // NullPointerException.
        aid = jsonContent.optString("aid");
        sourceType = 0;
        // Chat-course branch: the attachment is rebuilt from the full params, and the sender is a
        // fresh Account carrying only the current user's uid.
        if ("100000022".equals(cataid)) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(buildChatAttachment(params));
            Account account = new Account();
            account.setUid(AccountManager.getInstance().getAccount().getUid());
            sourceData.setUser(account);
            startForwardForQrCode(sourceData);
        } else if ("100000019".equals(cataid)) {
            // Gson maps the whole params object onto Resource. A null result, or a Resource that
            // DalneTiaFileUtils cannot convert, ends the call silently.
            Resource resource = GsonHolder.gson().fromJson(params, Resource.class);
            if (null == resource)
                return;
            DalneTiaFile1 dalneTiaFile = DalneTiaFileUtils.fromResource(resource);
            if (dalneTiaFile == null)
                return;
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            sourceData.setDalneTiaFile(dalneTiaFile);
            startForwardForQrCode(sourceData);
        } else {
            // 根据 cataid 确定转发类型
            if ("100000001".equals(cataid)) {
                sourceType = 3;
            } else if ("100000005".equals(cataid)) {
                sourceType = 4;
            } else if ("100000008".equals(cataid)) {
                sourceType = 5;
            } else if ("100000006".equals(cataid)) {
                sourceType = 6;
            } else if ("100000018".equals(cataid)) {
                sourceType = 16;
            } else if ("100000015".equals(cataid)) {
                sourceType = 25;
            } else if ("100000026".equals(cataid)) {
                sourceType = 41;
            } else {
                return;
            }

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(sourceType);
            // Only cataid 100000015 builds an AttWebPage from content fields, with toolbarType
            // defaulting to 2 and showContent to 0 when absent; every other mapped cataid passes
            // the raw params as subject JSON.
            if ("100000015".equals(cataid)) {
                AttWebPage object = new AttWebPage();
                String resTitle = jsonContent.optString("resTitle");
                String resUrl = jsonContent.optString("resUrl");
                String resLogo = jsonContent.optString("resLogo");
                int toolbarType = jsonContent.optInt("toolbarType", 2);
                int showContent = jsonContent.optInt("showContent");
                String resContent = jsonContent.optString("resContent");
                object.setContent(resContent);
                object.setTitle(resTitle);
                object.setLogo(resLogo);
                object.setUrl(resUrl);
                object.setShowContent(showContent);
                object.setToolbarType(toolbarType);
                sourceData.setAttWebPage(object);
                sourceData.setResWebJson(params);
            } else {
                sourceData.setSubjectJson(params);
            }
            startForwardForQrCode(sourceData);
        }
    }

    /**
     * A null attachment from the factory stops the forward without opening any screen.
     */
    private void startForwardForQrCode(SourceData sourceData) {
        Attachment attachment = ForwardAttachmentFactory.createAttachmentFromSourceData(activity, sourceData);
        if (attachment == null) {
            return;
        }
        // The list always holds exactly one attachment, the forward mode is fixed at 0, and the
        // ForwardParams travels in the Bundle under the key forwardSource.
        List<Attachment> attachmentList = new ArrayList<>();
        attachmentList.add(attachment);
        ForwardParams forwardParams = new ForwardParams();
        forwardParams.setSourceType(sourceData.getSourceType());
        forwardParams.setForwardMode(0);
        forwardParams.setSourceData(sourceData);
        forwardParams.setAttachmentList(attachmentList);
        Bundle bundle = new Bundle();
        bundle.putParcelable("forwardSource", forwardParams);
        ForwardForQRCodeActivity.start(activity, bundle, REQUEST_FORWARD_QR);
    }

    /**
     * Always returns an attachment of type 15 wrapping an AttChatCourse; the course is filled only
     * when cataid is 100000022 and stays empty otherwise.
     */
    public Attachment buildChatAttachment(String params) {
        AttChatCourse course = new AttChatCourse();
        try {
            JSONObject jsonParams = new JSONObject(params);
            String cataid = jsonParams.optString("cataid");
            JSONObject content = jsonParams.optJSONObject("content");
            // Only JSONException is caught. A missing content or description object raises
            // NullPointerException, which propagates to the caller.
            JSONObject description = content.optJSONObject("description");
            // The description object is converted to a map through Gson to be stored on the
            // course. The title, however, is read from description.liveTitle, while subtitle and
            // logo come from content.
            Map<String, Object> descriptionMap = GsonHolder.gson().fromJson(description.toString(), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if ("100000022".equals(cataid)) {
                course.setDescription((HashMap) descriptionMap);
                course.setSubTitle(content.optString("subTitle"));
                course.setTitle(description.optString("liveTitle"));
                course.setType(4);
                course.setToolbarType(2);
                course.setLogo(content.optString("logo"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(course);
        return attachment;
    }
}
