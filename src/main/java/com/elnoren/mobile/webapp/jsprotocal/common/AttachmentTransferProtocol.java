/*
 * Handles a web page's request to forward attachments. It parses the JSON parameter string, turns
 * each element of its "attachment" array into an Attachment, and hands the non-null ones, with a
 * SourceData of source type 9, to ForwardAttachmentFactory.startForward. Empty params, an empty
 * array or malformed JSON end the call without forwarding anything.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import attachment2.AttachmentParser;

@Protocol(name = "CLIENT_COMMON_ATTACHMENT_TRANSFER")
public class AttachmentTransferProtocol extends BaseJsExecutor {

    public AttachmentTransferProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void execute(String params) {
        forwardAttachments(params);
    }

    public final void forwardAttachments(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(params);
            // getJSONArray throws JSONException when the key is missing or not an array, so that
            // case ends in the catch below rather than at the emptiness check.
            JSONArray attachmentArr = json.getJSONArray("attachment");
            if (attachmentArr == null || attachmentArr.length() <= 0) {
                return;
            }

            ArrayList<Attachment> attachments = new ArrayList<>();
            for (int i = 0; i < attachmentArr.length(); i++) {
                Attachment attachment = AttachmentParser.parseAttachmentObject(
                        attachmentArr.getJSONObject(i));
                // Elements the parser rejects are dropped, so the list can end up empty and is
                // still passed to startForward.
                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
            SourceData data = new SourceData();
            data.setSourceType(9);

            ForwardAttachmentFactory.startForward(activity, 1, data, attachments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
