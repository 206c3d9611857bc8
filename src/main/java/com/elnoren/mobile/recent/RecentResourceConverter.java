/*
 * Maps chat attachments and web-page attachments to Resource objects that the recent-resource code
 * can record, and returns the catalog id and key pair that each such Resource carries, so callers
 * can identify a record without building the full resource.
 */
package com.elnoren.mobile.recent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.resource.Resource;

import app.util4.CommonUtils2;

import org.json.JSONObject;

public class RecentResourceConverter {
    public static Resource fromAttachment(Attachment attachment) {
        // Attachment types 3, 7, 18 and 25 are all built by ForwardHeader.buildResource with the
        // same null and 0 arguments, and every other type yields null; the attachment must be
        // non-null because its type is read directly.
        switch (attachment.getAttachmentType()) {
            case 3:
                return ForwardHeader.buildResource(attachment,
                        null,
                        0);
            case 7:
                return ForwardHeader.buildResource(attachment,
                        null,
                        0);
            case 18: {
                return ForwardHeader.buildResource(attachment,
                        null,
                        0);
            }
            case 25:{
                return ForwardHeader.buildResource(attachment,
                        null,
                        0);
            }
            default:
                return null;
        }
    }

    /**
     * Returns the same catalog id and key that weidushuResource sets, so this pair identifies that
     * record.
     */
    public static String[] weidushuIds() {
        return new String[]{"100000009", "weidushu"};
    }

    public static Resource weidushuResource(AttWebPage attWebPage) {
        // A null page or an exception while building gives null; the logo and title come from the
        // page, while the other content fields are fixed values.
        if (attWebPage != null) {
            try {
                Resource body = new Resource();
                String cataId = "100000009";
                String appId = "weidushu";
                body.setCataid(cataId);
                body.setKey(appId);
                // content is json:{"cataid": "100000009","appid": "weidushu","needRegist": 0,"loginId": 0,"needLogin": 1,"logopath": "string", "appname": "string"}
                JSONObject jsObj = new JSONObject();
                jsObj.put("cataid", cataId);
                jsObj.put("appid", appId);
                jsObj.put("needRegist", 0);
                jsObj.put("loginId", 0);
                jsObj.put("needLogin", 1);
                jsObj.put("logopath", attWebPage.getLogo());
                jsObj.put("appname", attWebPage.getTitle());
                body.setContent(jsObj.toString());
                return body;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the catalog id and key that zhishipinResource sets.
     */
    public static String[] zhishipinIds() {
        return new String[]{"100000009", "zhishipin"};
    }

    public static Resource zhishipinResource(AttWebPage attWebPage) {
        // Builds the same kind of content as weidushuResource, adding the page URL and two more
        // fixed flags; a null page or an exception gives null.
        if (attWebPage != null) {
            try {
                Resource body = new Resource();
                String cataId = "100000009";
                String appId = "zhishipin";
                body.setCataid(cataId);
                body.setKey(appId);
                // content is json:{"cataid": "100000009","appid": "zhishipin","needRegist": 0,"loginId": 0,"needLogin": 1,"logopath": "string", "appname": "string","appurl": "string","isWebapp": 1,"useClientTool": 2}
                JSONObject jsObj = new JSONObject();
                jsObj.put("cataid", cataId);
                jsObj.put("appid", appId);
                jsObj.put("needRegist", 0);
                jsObj.put("loginId", 0);
                jsObj.put("needLogin", 1);
                jsObj.put("logopath", attWebPage.getLogo());
                jsObj.put("appname", attWebPage.getTitle());
                jsObj.put("appurl", attWebPage.getUrl());
                jsObj.put("isWebapp", 1);
                jsObj.put("useClientTool", 2);
                body.setContent(jsObj.toString());
                return body;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null when the attachment type is unsupported or the built resource lacks a non-blank
     * catalog id or key; otherwise it returns a two-element array with the catalog id first.
     */
    public static String[] attachmentIds(Attachment attachment) {
        Resource resource = fromAttachment(attachment);
        if (resource != null && CommonUtils2.isNotBlank(resource.getCataid())
                && CommonUtils2.isNotBlank(resource.getKey())) {
            return new String[]{resource.getCataid(), resource.getKey()};
        }

        return null;
    }
}
